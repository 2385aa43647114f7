/*
 * Sends a SIM PIN to the router as an XML POST and reports the result to an Observer. The
 * constructor starts the request at once, so creating the object is the only call needed, and the
 * download task later calls back into downloadResponse. The PIN is Base64-encoded into a fixed XML
 * body with empty admin fields. The reply's error element then decides between success and error.
 */
package com.ixvoza.wifimonitor;

public class PinEntryRequest implements BaseDownloaderTask.IObservable {
    public static interface Observer {
    	public void success();
    	public void error(int code);
    }

    /**
     * The timeout is in milliseconds and is applied to the POST task before it runs.
     */
    private static final int EIGHT_SECOND_TIMEOUT = 8000;
    Observer observer;

	public PinEntryRequest(Observer observer, String pin, String lanDomain) {
        this.observer = observer;
        sendPostRequest(pin, lanDomain);
    }

    private void sendPostRequest(String pin, String lanDomain) {
        PostDownloadTask task = AppFactory.instance().createPostDownloadTask(this, url(lanDomain), payload(pin));
        task.setTimeout(EIGHT_SECOND_TIMEOUT);
        task.execute();
    }

    private String url(String lanDomain) {
        return String.format("http://%s/api/client/post", lanDomain);
    }

    private String payload(String pin) {
        // getBytes() uses the platform's default charset before the Base64 encoding.
        String base64Pin = Base64.encodeBytes(pin.getBytes());
        return "<?xml version='1.0' encoding='UTF-8'?><MobileWi-Fi_security version='1.1'>"+
                "<SimPin>"+ base64Pin +"</SimPin>"+
                "<AdminUserId></AdminUserId>"+
                "<AdminPassword></AdminPassword>"+
                "</MobileWi-Fi_security>";
    }

    @Override
    public void downloadResponse(String response, int responseCode) {
        // Any status other than 200, or a null body, is reported as ERROR_FEED_RESPONSE without
        // parsing.
        if ((responseCode == 200) && (response != null))
            parseXml(response);
        else
            observer.error(Errors.ERROR_FEED_RESPONSE);
    }

    private void parseXml(String response) {
        try {
            XmlParser xml = new XmlParser(response);
            int errorCode;
            // The reply may spell the element as error or Error; the lowercase form is used when
            // present.
            if (xml.hasElements("error")) {
                errorCode = xml.getIntegerElementValue("error");
            } else {
                errorCode = xml.getIntegerElementValue("Error");
            }
            if (errorCode != 0) {
                observer.error(errorCode);
                return;
            }
        }
        catch (Exception e) {
            observer.error(Errors.ERROR_INVALID_XML);
            return;
        }
        // Reached only when the parsed error code is 0.
        observer.success();
    }
}
