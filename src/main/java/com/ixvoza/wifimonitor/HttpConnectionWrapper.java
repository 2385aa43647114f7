/*
 * Abstract HTTP request that holds its target URL while subclasses choose the method. Callers set
 * any payload, then call sendRequest, then read the response code and stream, then disconnect.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;
import java.io.InputStream;

public abstract class HttpConnectionWrapper {

    protected String url;

    HttpConnectionWrapper(String url) {
        this.url = url;
    }

    public abstract void sendRequest(int timeout) throws IOException;
    public abstract int getResponseCode() throws IOException;
    public abstract InputStream getInputStream() throws IOException;
    public abstract void disconnect();
    public abstract void setPayload(String payload) throws IOException;
}
