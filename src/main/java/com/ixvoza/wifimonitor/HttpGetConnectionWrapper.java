/*
 * GET form of the HTTP wrapper: sendRequest opens and connects the link, and the remaining methods
 * read from that same connection.
 */
package com.ixvoza.wifimonitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetConnectionWrapper extends HttpConnectionWrapper {

    private HttpURLConnection urlConnection;

    public HttpGetConnectionWrapper(String url) {
        super(url);
    }

    /**
     * Ignored, so a GET never carries a body.
     */
    @Override
    public void setPayload(String payload) throws IOException {
        // no-op : Gets dont have a payload
    }

    @Override
    public void sendRequest(int timeout) throws IOException {
        URL url = new URL(this.url);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        // connection: close asks the server not to keep the socket open after the response.
        urlConnection.setRequestProperty("connection", "close");
        urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        // The same timeout, in milliseconds, bounds both connecting and each read.
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.connect();
    }

    @Override
    public int getResponseCode() throws IOException {
        // This and the two methods below use the connection made in sendRequest, so they must come
        // after it.
        return urlConnection.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return urlConnection.getInputStream();
    }

    @Override
    public void disconnect() {
        urlConnection.disconnect();
    }
}
