/*
 * Issues a GET to a full URL fixed at construction, ignoring the arguments passed to execute.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;

public class GetDownloadTask extends BaseDownloaderTask {
    private String url;

    /**
     * The strings argument is not read; the request goes to the url field as given.
     */
    @Override
    protected HttpConnectionWrapper createRequest(String... strings) throws IOException {
        HttpConnectionWrapper httpConnectionWrapper = new HttpGetConnectionWrapper(url);
        httpConnectionWrapper.sendRequest(getTimeout());
        return httpConnectionWrapper;
    }

    /**
     * url must be complete, scheme included, since it is opened unchanged.
     */
    public GetDownloadTask(IObservable observer, String url) {
        super(observer);
        this.url = url;
    }

    public GetDownloadTask(DownloadHandler handler){
        super(handler);
    }
}
