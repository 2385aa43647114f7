/*
 * Asks the router's reset_usage endpoint to reset usage and reports success or an error code to an
 * Observer. The constructor starts the task at once, passing lanDomain as its only parameter. A
 * non-200 status or null body gives ERROR_FEED_RESPONSE. An Error element of 0 gives success, any
 * other value is passed on, and unparseable XML gives ERROR_INVALID_XML.
 */
package com.ixvoza.wifimonitor;

public class ResetUsageRequest implements BaseDownloaderTask.IObservable {
    public static interface Observer {
        public void success();
        public void error(int code);
    }
    Observer observer;
    String key;

    public ResetUsageRequest(Observer observer, String lanDomain) {
        this.observer = observer;
        AppFactory.instance().createResetUsageTask(this).execute(lanDomain);
    }

    @Override
    public void downloadResponse(String response, int responseCode) {
        if ((responseCode == 200) && (response != null))
            parseXml(response);
        else
            observer.error(Errors.ERROR_FEED_RESPONSE);
    }

    private void parseXml(String response) {
        try {
            XmlParser xml = new XmlParser(response);
            int errorCode = xml.getIntegerElementValue("Error");
            if (errorCode == 0)
                observer.success();
            else
                observer.error(errorCode);
        }
        catch (Exception e) {
            observer.error(Errors.ERROR_INVALID_XML);
        }
    }
}
