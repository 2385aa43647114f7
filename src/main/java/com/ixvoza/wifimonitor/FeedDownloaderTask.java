package com.ixvoza.wifimonitor;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

// Get request for the router's client information
public class FeedDownloaderTask extends BaseDownloaderTask {

    @Override
    protected HttpConnectionWrapper createRequest(String... strings) throws IOException {
        // strings[0] must hold the router host; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        String urlAsString = String.format("http://%s/api/client/get", strings[0]);
        Log.d("FeedDownloaderTask", String.format("createRequest: %s", urlAsString));

        HttpConnectionWrapper httpConnectionWrapper = new HttpGetConnectionWrapper(urlAsString);
        // The request is already sent when this returns, so callers only read the response.
        httpConnectionWrapper.sendRequest(getTimeout());
        return httpConnectionWrapper;
    }

    public FeedDownloaderTask(IObservable observer) {
        super(observer);
    }

    public FeedDownloaderTask(BaseDownloaderTask.DownloadHandler handler) {
        super(handler);
    }

    // Check to see if we are connected via wifi (always true on the emulator)
    public boolean isConnectedViaWifi() {
        if (runningOnEmulator()) {
            return true;
        }

        WifiInfo info = new WifiInfo(AppFactory.instance());
        return info.wifiConnected();
    }

    // Emulator builds report "sdk" as the product name
    private boolean runningOnEmulator() {
        // Only an exact, case-sensitive match on the product name counts as the emulator.
        if ("sdk".equals( Build.PRODUCT )) {
            return true;
        }
        return false;
    }

}
