/*
 * POST form of the HTTP wrapper that sends the stored payload as an XML body. setPayload must come
 * before sendRequest, which encodes the payload, connects and writes the body; the response code
 * and stream are then read from the same connection.
 */
package com.ixvoza.wifimonitor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostConnectionWrapper extends HttpConnectionWrapper {

    private HttpURLConnection urlConnection;
    private String payload;

    public HttpPostConnectionWrapper(String urlAsString) {
        super(urlAsString);
    }

    @Override
    public void setPayload(String payload) throws IOException {
        // Only stored here; nothing is sent until sendRequest.
        this.payload = payload;
    }

    @Override
    public void sendRequest(int timeout) throws IOException {
        // A malformed URL throws here, before anything is opened.
        URL url = new URL(this.url);
        urlConnection = (HttpURLConnection) url.openConnection();

        // The body is the payload in UTF-8, and Content-Length counts its bytes.
        byte[] body = payload.getBytes("UTF-8");
        urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/xml");
        urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        // setDoOutput is needed so the body can be written after connect.
        urlConnection.setDoOutput(true);

        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.connect();

        // The body goes out only after connect; closing the stream ends the request so the
        // response can be read.
        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
        dos.write(body);
        dos.flush();
        dos.close();
    }

    @Override
    public int getResponseCode() throws IOException {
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
