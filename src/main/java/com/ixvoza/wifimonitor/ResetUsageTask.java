/*
 * Sends a GET to the reset_usage path on the LAN domain passed as the first execute argument.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;

public class ResetUsageTask extends BaseDownloaderTask {
    public ResetUsageTask(IObservable observable) {
        super(observable);
    }

    public ResetUsageTask(DownloadHandler handler) {
        super(handler);
    }

    @Override
    protected HttpConnectionWrapper createRequest(String... params) throws IOException {
    	// At least one parameter is required; executing with none throws
    	// ArrayIndexOutOfBoundsException.
    	String url = String.format ("http://%s/api/client/reset_usage", params[0]);
        HttpConnectionWrapper request = new HttpGetConnectionWrapper(url);
        request.sendRequest(getTimeout());
        return request;
    }

}
