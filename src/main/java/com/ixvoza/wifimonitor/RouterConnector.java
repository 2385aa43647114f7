/*
 * Keeps track of the router device and polls it every two seconds, reporting connection and SIM
 * state to an IObserver. startPolling with a LAN domain checks Wi-Fi and hands off to
 * DeviceIdentifier, whose deviceFound callback runs PinHandler.checkSimPin. startPolling with a
 * device skips discovery and only arms the timer. Each poll downloads the feed; a valid reply with
 * the same IMEI replaces currentDevice and goes through checkSimPin again. Only simPinValid
 * re-arms the timer, so a PIN- or PUK-locked SIM leaves polling paused until a PIN succeeds.
 * Invalid data or a different IMEI stops polling and reports the connection as lost.
 */
package com.ixvoza.wifimonitor;

import android.os.Handler;
import android.util.Log;

public class RouterConnector implements BaseDownloaderTask.IObservable, DeviceIdentifier.IObserver, PinHandler.IObserver {
	/**
	 * Delay in milliseconds between a successful SIM check and the next feed download.
	 */
	protected static final int POLL_INTERVAL = 2000;
	
	protected Handler pollRouterHandler;
	protected IObserver observer;

    private PinHandler pinHandler;
    private DeviceIdentifier deviceIdentifier;

	private RouterDevice currentDevice;

    private FeedDownloaderTask currentDownloadTask;
    /**
     * Guards downloadResponse, so a feed reply that arrives after stopPolling is ignored.
     */
    private boolean currentlyPolling = false;
	
	public static interface IObserver {
		public void noWifiConnection();
        public void connectionLost();
        public void dataUpdated(RouterDevice device);
        public void simPukLocked(RouterDevice device);
        public void simPinLocked(RouterDevice device);
        public void simPinInvalid(RouterDevice device);
    }
	
	public RouterConnector(IObserver observer) {
		Log.d("RouterConnector", String.format("constructor"));
		this.observer = observer;
        // new Handler() binds to the constructing thread's Looper, so the connector must be built
        // on a thread that has one, such as the main thread.
        this.pollRouterHandler = new Handler();
        pinHandler = AppFactory.instance().createPinHandler(this);
        deviceIdentifier = AppFactory.instance().createDeviceIdentifier(this);
    }

    public void setRouterDevice(RouterDevice device) {
        currentDevice = device;
    }

	public void startPolling(String lanDomain) {
		Log.d("RouterConnector", String.format("startPolling"));
        currentlyPolling = true;
        // The feed task is created here only to ask whether the connection is over Wi-Fi; it is
        // not executed.
        if (AppFactory.instance().createFeedDownloaderTasks(this).isConnectedViaWifi())
            deviceIdentifier.findDevice(lanDomain);
        else
            observer.noWifiConnection();
    }

    public void startPolling() {
        // The empty domain is passed unchanged to DeviceIdentifier.findDevice.
        startPolling("");
	}

    public void startPolling(RouterDevice device) {
        currentlyPolling = true;
        currentDevice = device;
        restartPollTimer();
    }
	
	public void stopPolling() {
		Log.d("RouterConnector", String.format("stopPolling"));
		// Cancelling the in-flight download and removing the queued poll both stop further work,
		// while the cleared flag drops any reply that still arrives.
		if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentlyPolling = false;
        pollRouterHandler.removeCallbacks(pollRouterTask);
    }

    private void restartPollTimer(){
    	Log.d("RouterConnector", String.format("restartPollTimer"));
        // Nothing removes an earlier posting first, so each call queues one more run of the poll.
        pollRouterHandler.postDelayed(pollRouterTask, POLL_INTERVAL);
    }
    
    private Runnable pollRouterTask = new Runnable(){ 
		@Override 
        public void run() {
    		Log.d("RouterConnector", String.format("in pollRouterTask run"));
            downloadFeed();
        }
    };

    public void downloadFeed() {
        currentDownloadTask = AppFactory.instance().createFeedDownloaderTasks(this);
        // currentDevice must already be set, either by setRouterDevice, a startPolling overload or
        // deviceFound, or this throws NullPointerException.
        currentDownloadTask.execute(currentDevice.getLanDomain());
    }
    
    public void downloadFeed(BaseDownloaderTask.DownloadHandler responseHandler) {
        currentDownloadTask = AppFactory.instance().createFeedDownloaderTasks(responseHandler);
        currentDownloadTask.execute(currentDevice.getLanDomain());
    }
    
    @Override
    public void downloadResponse(String response, int responseCode) {
    	Log.d("RouterConnector", String.format("downloadedFeed"));

        if (currentlyPolling) {
            RouterDevice aDevice = AppFactory.instance().createRouterDevice(response);
            // The IMEI check catches a different router answering on the same domain. Data that
            // fails the check stops polling instead of being shown.
            if (aDevice.validData() && aDevice.IMEI().equals(currentDevice.IMEI())) {
                currentDevice = aDevice;
                pinHandler.checkSimPin(currentDevice);
            } else {
                stopPolling();
                observer.connectionLost();
            }
        }
    }

    @Override
    public void deviceFound(RouterDevice device) {
        currentDevice = device;
        // Discovery moves straight into the SIM check, whose simPinValid result starts the poll
        // timer.
        pinHandler.checkSimPin(currentDevice);
    }

    @Override
    public void noDeviceFound() {
        observer.connectionLost();
    }

    @Override
    public void simPukLocked() {
        observer.simPukLocked(currentDevice);
    }

    @Override
    public void simPinValid() {
        observer.dataUpdated(currentDevice);
        // This is the only place a completed check re-arms the poll.
        restartPollTimer();
    }

    @Override
    public void simPinLocked() {
        observer.simPinLocked(currentDevice);
    }

    public void enterPin(String pin, boolean userStorePin) {
        // Uses currentDevice, so the device the PIN is checked against is the one from the latest
        // feed reply.
        pinHandler.enterPin(pin, userStorePin, currentDevice);
    }

    @Override
    public void incorrectSimPin() {
        // After a wrong PIN, the feed is fetched again with its own handler, which bypasses
        // downloadResponse and does not re-arm the timer. Still PIN-locked gives simPinInvalid,
        // PUK-locked gives simPukLocked, and any other state or invalid data gives connectionLost.
        downloadFeed(new BaseDownloaderTask.DownloadHandler() {
            @Override
            public void response(String response, int responseCode) {
                // currentDevice is replaced even when the new data is invalid.
                currentDevice = AppFactory.instance().createRouterDevice(response);
                if (currentDevice.validData()) {
                    if (pinHandler.deviceIsPinLocked(currentDevice)) {
                        observer.simPinInvalid(currentDevice);
                        return;
                    }
                    else if (pinHandler.deviceIsPukLocked(currentDevice)) {
                        observer.simPukLocked(currentDevice);
                        return;
                    }
                }
                observer.connectionLost();
            }
        });
    }

    public void userAcknowledgesIncorrectPin() {
        // Reports the device as PIN-locked again so the user can make another attempt.
        observer.simPinLocked(currentDevice);
    }

    public RouterDevice getCurrentDevice() {
        return currentDevice;
    }

}
