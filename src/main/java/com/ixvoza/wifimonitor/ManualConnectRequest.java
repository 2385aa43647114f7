/*
 * Sends a GET to the router's connect endpoint as soon as it is constructed and turns the reply
 * into one observer callback. A non-200 code or null body gives ERROR_FEED_RESPONSE; an XML Error
 * element other than 0 is passed on as the code; unparsable XML gives ERROR_INVALID_XML; anything
 * else calls success.
 */
package com.ixvoza.wifimonitor;

public class ManualConnectRequest implements BaseDownloaderTask.IObservable {
    Observer observer;

    public ManualConnectRequest(Observer observer, String lanDomain) {
        this.observer = observer;
        // Constructing the object starts the request; execute gets an empty argument array because
        // the URL is already set.
        AppFactory.instance().createGetDownloadTask(this, url(lanDomain)).execute(new String[0]);
    }

    private String url(String lanDomain) {
       return String.format("http://%s/api/client/connect", lanDomain);
    }

    @Override
    public void downloadResponse(String data, int responseCode) {
        if (responseCode == 200 && data != null) {
            parseXml(data);
        } else {
            observer.error(Errors.ERROR_FEED_RESPONSE);
        }
    }

    private void parseXml(String xml) {
        try {
            XmlParser parser = new XmlParser(xml);
            int error = parser.getIntegerElementValue("Error");
            if (error != 0) {
                observer.error(error);
                return;
            }
        } catch (Exception e) {
            observer.error(Errors.ERROR_INVALID_XML);
            return;
        }
        // Kept outside the try, so an exception thrown inside the observer's success is not
        // reported as invalid XML.
        observer.success();
    }

    public interface Observer {
        void error(int errorCode);
        void success();
    }
}
