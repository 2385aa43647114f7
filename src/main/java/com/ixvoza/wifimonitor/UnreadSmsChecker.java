package com.ixvoza.wifimonitor;

/**
 * One background poll: finds the router and passes on its newest unread SMS when it is newer than
 * the last one passed on. Every outcome ends by scheduling the next poll.
 */
public class UnreadSmsChecker implements DeviceIdentifier.IObserver, UnreadSmsRequest.Observer {

    public interface Observer {
        void scheduleNextPoll();
        boolean isClientRegistered();
        void cancelNotifications();
        void newUnreadSmsReceived(SmsWrapper sms, RouterDevice device);
    }

    private Observer observer;
    private AppFactory appFactory;
    private RouterDevice device;
    private SmsWrapper lastReadSms;

    public UnreadSmsChecker(Observer observer, AppFactory appFactory) {
        this.observer = observer;
        this.appFactory = appFactory;
    }

    public void pollRouter() {
        // With background SMS checks turned off, the router is asked only while a client shows the SMS.
        if (!observer.isClientRegistered() && !appFactory.createStoredPreferences().getBackgroundSmsPollingEnabled()) {
            observer.scheduleNextPoll();
            return;
        }
        appFactory.createDeviceIdentifier(this).findDevice("");
    }

    public SmsWrapper lastReadSms() {
        return lastReadSms;
    }

    @Override
    public void deviceFound(RouterDevice router) {
        device = router;
        if (router.supportsUnreadSmsRequest()) {
            appFactory.createUnreadSmsRequest(this, router.getLanDomain());
        } else {
            observer.scheduleNextPoll();
        }
    }

    @Override
    public void noDeviceFound() {
        observer.scheduleNextPoll();
    }

    @Override
    public void success(SmsWrapper sms) {
        if (sms.newerThan(lastReadSms)) {
            observer.newUnreadSmsReceived(sms, device);
            lastReadSms = sms;
        }
        // A registered client shows the SMS itself.
        if (observer.isClientRegistered()) {
            observer.cancelNotifications();
        }
        observer.scheduleNextPoll();
    }

    @Override
    public void error(int errorcode) {
        observer.scheduleNextPoll();
    }

    @Override
    public void nounreadsms() {
        observer.cancelNotifications();
        observer.scheduleNextPoll();
    }
}
