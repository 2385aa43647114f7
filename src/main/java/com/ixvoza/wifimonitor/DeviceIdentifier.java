/*
 * Finds a router by trying candidate LAN domains one at a time. Stored domains come first,
 * followed by either the given domain or the defaults, with duplicates removed. Each attempt
 * starts a feed download task that calls back downloadResponse. That callback builds a router
 * device from the domain and checks its data. A valid device is stored and passed to the observer;
 * otherwise the next domain is tried, and deviceFound never fires.
 */
package com.ixvoza.wifimonitor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DeviceIdentifier implements BaseDownloaderTask.IObservable {
    private AppFactory appFactory;
    private IObserver observer;
    private List<String> lanDomains = new ArrayList<String>();

    public DeviceIdentifier(IObserver observer) {
        super();
        appFactory = AppFactory.instance();
        this.observer = observer;
    }

    public DeviceIdentifier(IObserver observer, AppFactory appFactory) {
        super();
        this.appFactory = appFactory;
        this.observer = observer;
    }

    public void findDevice(String lanDomain) {
        collectLanDomains(lanDomain);
        connectToNextLanDomain();
    }

    private void collectLanDomains(String lanDomain) {
        // Cleared first, so each findDevice call starts from a fresh candidate list.
        lanDomains.clear();
        lanDomains.addAll(retrieveStoredLanDomains());

        if (lanDomain != null && lanDomain.length() > 0) {
            lanDomains.add(lanDomain);
        } else {
            // The defaults are used only when no non-empty domain was given.
            lanDomains.addAll(AppSettings.defaultLanDomains());
        }

        removeDuplicateDomains();
    }

    private void removeDuplicateDomains() {
        // LinkedHashSet keeps the first occurrence in order; for example, stored [a, b] plus given
        // b stays [a, b].
        LinkedHashSet<String> domains = new LinkedHashSet<String>(lanDomains);
        lanDomains.clear();
        lanDomains.addAll(domains);
    }

    private void connectToNextLanDomain() {
        // The domain is removed before the attempt, so an empty list at callback time means every
        // candidate has been tried.
        attemptDownloadFeed(lanDomains.remove(0));
    }

    private void attemptDownloadFeed(String lanDomain) {
        appFactory.createFeedDownloaderTasks(this).execute(lanDomain);
    }

    private List<String> retrieveStoredLanDomains() {
        return appFactory.createSettingsStore().getAllLanDomains();
    }

    @Override
    public void downloadResponse(String lanDomain, int errorcode) {
        // The outcome is judged from the device's data for this domain; the error code is not
        // consulted.
        if (deviceFound(lanDomain)) return;

        if (lanDomains.size() > 0) {
            connectToNextLanDomain();
        } else {
            observer.noDeviceFound();
        }
    }

    private boolean deviceFound(String lanDomain) {
        RouterDevice device = appFactory.createRouterDevice(lanDomain);

        if (device.validData()) {
            // Remembers this domain so later searches try it first.
            device.storeLanDomain();
            device.checkNetworkSpecificSettings();
            observer.deviceFound(device);
            return true;
        }

        return false;
    }


    public interface IObserver {
        void deviceFound(RouterDevice router);

        void noDeviceFound();
    }
}
