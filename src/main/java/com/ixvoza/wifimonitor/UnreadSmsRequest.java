/*
 * Sends a GET to the router's unread SMS address as soon as it is built. It then reports one
 * outcome to its observer: success with the parsed SMS, nounreadsms, or error with a code.
 */
package com.ixvoza.wifimonitor;

/**
 * Asks the router for its newest unread SMS.
 */
public class UnreadSmsRequest implements BaseDownloaderTask.IObservable {
    Observer observer;

    public UnreadSmsRequest(Observer observer, String lanDomain) {
        this.observer = observer;
        AppFactory.instance().createGetDownloadTask(this, url(lanDomain)).execute(new String[0]);
    }

    private String url(String lanDomain) {
        return String.format("http://%s/api/client/unread_sms", lanDomain);
    }

    @Override
    public void downloadResponse(String data, int responseCode) {
        // A null body, or any status other than 200, gives ERROR_FEED_RESPONSE without any
        // parsing.
        if (responseCode == 200 && data != null) {
            parseXml(data);
        } else {
            observer.error(Errors.ERROR_FEED_RESPONSE);
        }
    }

    private void parseXml(String xml) {
        SmsWrapper sms;
        try {
            XmlParser parser = new XmlParser(xml);
            int error = parser.getIntegerElementValue("Error");
            // A non-zero Error element passes the router's own code straight to the observer.
            if (error != 0) {
                observer.error(error);
                return;
            }
            if (!parser.hasElements("Message")) {
                observer.nounreadsms();
                return;
            }
            // A missing TotalUnread element gives null.
            sms = new SmsWrapper(parser.getElementValue("Message"), parser.getElementValue("DateTime"),
                    parser.getElementValue("Sender"), parser.getElementValueAndDefault("TotalUnread", null));
        } catch (Exception e) {
            observer.error(Errors.ERROR_INVALID_XML);
            return;
        }
        // Called outside the try, so an exception thrown by the observer is not reported as
        // invalid XML.
        observer.success(sms);
    }

    public interface Observer {
        void success(SmsWrapper sms);
        void error(int errorcode);
        void nounreadsms();
    }
}
