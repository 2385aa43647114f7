/*
 * Fetches the router's protected_info document and passes one decrypted value to an Observer. The
 * constructor stores the key and starts a GET at once. On a 200 reply the Error element must be 0.
 * The subclass's getEncryptedField then picks the ciphertext out of the parsed XML, and
 * AESDecrypter decrypts it with the key.
 */
package com.ixvoza.wifimonitor;

public abstract class ProtectedInfoRequest implements BaseDownloaderTask.IObservable {
	String key;
    Observer observer;

    public interface Observer {
        public void success(String value);
        public void error(int code);
    }

	public ProtectedInfoRequest(Observer observer, String lanDomain, String key) {
        this.observer = observer;
		// The key is set before the task starts because parseXml reads it when the response
		// arrives.
		this.key = key;
		AppFactory.instance().createGetDownloadTask(this, url(lanDomain)).execute();
	}

    private String url(String lanDomain) {
        return String.format("http://%s/api/client/protected_info", lanDomain);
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
            if (errorCode != 0)
                observer.error(errorCode);
            else {
                String encryptedField = getEncryptedField(xml);
            	// This inner try reports decryption failures as ERROR_DECRYPTING_DATA rather than
            	// letting them fall to the outer invalid-XML catch.
            	try {
	            	String decrypted = AESDecrypter.decrypt (encryptedField, key);
	            	observer.success(decrypted);
            	}
            	catch (Exception e) {
            		observer.error(Errors.ERROR_DECRYPTING_DATA);
            	}
            }
        }
        catch (Exception e) {
            // A parse failure, a missing Error element, or an exception from getEncryptedField
            // ends here.
            observer.error(Errors.ERROR_INVALID_XML);
        }
    }

    public abstract String getEncryptedField(XmlParser xml);

}
