/*
 * Sends an HTTP POST of a preset body to a preset URL as a BaseDownloaderTask. The first
 * constructor supplies both values; the handler constructor sets neither. createRequest ignores
 * its params and sends with the task's timeout.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;

public class PostDownloadTask extends BaseDownloaderTask {
    
    private String url;
    private String payload;

    public PostDownloadTask(IObservable observable, String url, String payload) {
        super(observable);
        this.url = url;
        this.payload = payload;
    }

    public PostDownloadTask(DownloadHandler handler) {
        super(handler);
    }

    @Override
    protected HttpConnectionWrapper createRequest(String... params) throws IOException {
        // url and payload come from the fields, not from the execute arguments.
        HttpConnectionWrapper request = new HttpPostConnectionWrapper(url);
        request.setPayload(payload);
        request.sendRequest(this.getTimeout());
        return request;
    }
}
