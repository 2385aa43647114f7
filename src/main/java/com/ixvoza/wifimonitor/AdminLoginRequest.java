/*
 * Logs in to the router's admin account by posting an XML document that carries the Base64-encoded
 * password, and starts the request as soon as it is constructed. The reply is read for an error
 * code. The Observer is then told of success, of another device holding the admin session, or of
 * an error code.
 */
package com.ixvoza.wifimonitor;

public class AdminLoginRequest implements BaseDownloaderTask.IObservable {
	Observer observer;

	public interface Observer {
		void success();
		void error(int sdkErrorCode);
		void otherDeviceLoggedIn();
	}
	
	public AdminLoginRequest(Observer observer, String password, String lanDomain) {
		// Set before the task is started, so the response callback always has an observer to
		// report to.
		this.observer = observer;
		PostDownloadTask task = 
				AppFactory.instance().createPostDownloadTask(
						this, 
						url(lanDomain), 
						payload(password));
		task.execute();
	}
	
	private String url(String lanDomain) {
		return String.format("http://%s/api/client/post", lanDomain);
	}
	
	private String payload(String password) {
		String base64Admin = Base64.encodeBytes(password.getBytes());
		return PAYLOAD_TEMPLATE.replace("ADMIN_PASSWORD", base64Admin );
	}
	
	@Override
	public void downloadResponse(String response, int responseCode) {
		if ((responseCode == 200) && (response != null)) {
			parseXml(response);
		} else {
			observer.error(Errors.ERROR_FEED_RESPONSE);
		}
	}

	private void parseXml(String xmlString) {
		try {
			XmlParser parser = new XmlParser(xmlString);
			// Reads a lowercase "error" element first, with -99 marking it absent, then falls back
			// to "Error". If neither parses, the thrown exception is reported as
			// ERROR_INVALID_XML.
			int error = parser.getIntegerElementValueAndDefault("error", -99);
			if (error == -99) {
				error = parser.getIntegerElementValue("Error");
			}
			if (error == Errors.VALID_PASSWORD_OTHER_USER_LOGGED_IN) {
				observer.otherDeviceLoggedIn();
				return;
			}
			if (error != 0) {
				observer.error(error);
				return;
			}
		} catch (Exception e) {
			observer.error(Errors.ERROR_INVALID_XML);
			return;
		}
		observer.success();
	}

	final private static String PAYLOAD_TEMPLATE = 
		"<?xml version='1.0' encoding='UTF-8'?>"
		+ "<MobileWi-Fi_security version='1.1'>"
		+ "<SimPin></SimPin>"
		+ "<AdminUserId>admin</AdminUserId>"
		+ "<AdminPassword>ADMIN_PASSWORD</AdminPassword>"
		+ "</MobileWi-Fi_security>";

}
