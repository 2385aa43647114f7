/*
 * Runs an HTTP request off the UI thread and passes the response body and status code to a
 * callback. A subclass builds the connection in createRequest; sendRequestGetResponse reads the
 * whole body line by line, and onPostExecute, on the UI thread, hands the result to the observer
 * if one was given, otherwise to the handler. A protocol, I/O or state failure yields a null
 * result, with the status code still zero unless it was read before the failure.
 */
package com.ixvoza.wifimonitor;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProtocolException;

/** Common code for tasks that send a request to a server in the background and get a response
 */
public abstract class BaseDownloaderTask extends AsyncTask<String, Integer, String>
{
    public interface IObservable
	{
		void downloadResponse(String response, int httpStatusCode);
	}

	public static abstract class DownloadHandler
	{
		public abstract void response(String response, int httpStatusCode);
	}

	/**
	 * Each constructor sets one of these two; onPostExecute uses the observer when present.
	 */
	IObservable observer = null;
	DownloadHandler handler = null;

	/**
	 * Zero until getResponseCode succeeds.
	 */
	int httpStatusCode = 0;
    private static final int THREE_SECONDS = 3000;
    /**
     * Only stored here and returned by getTimeout.
     */
    private int connectTimeout = THREE_SECONDS;

    public BaseDownloaderTask(DownloadHandler _handler)
	{
        handler = _handler;
	}

    public BaseDownloaderTask(IObservable _observer)
    {
        observer = _observer;
    }

    public void setTimeout(int milliseconds)
    {
        connectTimeout = milliseconds;
    }

    public int getTimeout()
    {
        return connectTimeout;
    }

	abstract HttpConnectionWrapper createRequest(String... params) throws IOException;

    @Override
    protected String doInBackground(String... params)
    {
        return sendRequestGetResponse(params);
    }

    /**
     * Can also be called directly to run the request on the current thread, bypassing the
     * AsyncTask.
     */
    public String sendRequestGetResponse(String... params)
    {
        String res = null;

        try 
		{
            HttpConnectionWrapper conn = createRequest(params);

            try
            {
                httpStatusCode = conn.getResponseCode();

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine drops line terminators, so each line gets the platform separator
                // appended; a body "a\r\nb" becomes "a" + NL + "b" + NL, and an empty body gives
                // "".
                String NL = System.getProperty("line.separator");
                while ((line = br.readLine()) != null) {
                    sb.append(line + NL);
                }
                br.close();

                res = sb.toString();
            }
            finally
            {
                // Runs even when reading throws, so the connection is released before the outer
                // catch logs the error.
                conn.disconnect();
            }
		} 
        catch (ProtocolException e) 
		{
			Log.d("sendRequestGetResponse", String.format("ClientProtocolException:%s", e.getMessage()));
		} 
        catch (IOException e) 
		{
			Log.d("sendRequestGetResponse", String.format("IOException:%s", e.getMessage()));
		} 
        catch (IllegalStateException e) 
		{
			Log.d("sendRequestGetResponse", String.format("IllegalStateException:%s", e.getMessage()));
		}

		Log.d("sendRequestGetResponse", String.format("Completed request"));

		return res;
    }

    @Override
    public void onPostExecute(String result) 
	{
		if (isCancelled())
		{
			Log.d("BaseDownloaderTask", "Cancelled");
		}
		else
		{
            if (result != null)
            {
                // Line breaks are removed so the whole body fits on one log line.
                Log.d("BaseDownloaderTask", String.format("onPostExecute: %s", result.replace("\r","").replace("\n","")));
            }
            else
            {
                Log.d("BaseDownloaderTask", String.format("onPostExecute: null"));
            }

            if (observer != null)
            {
                observer.downloadResponse(result, httpStatusCode);
            }
            else
            {
                handler.response(result, httpStatusCode);
            }
		}
    }
}
