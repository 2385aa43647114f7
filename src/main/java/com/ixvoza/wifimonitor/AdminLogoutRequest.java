/*
 * Sends a GET to the router's admin logout address for the given LAN domain, and fires the request
 * from its constructor.
 */
package com.ixvoza.wifimonitor;

public class AdminLogoutRequest implements BaseDownloaderTask.IObservable {

	public AdminLogoutRequest(String lanDomain) {
		GetDownloadTask task = 
				AppFactory.instance().createGetDownloadTask(
						this, 
						url(lanDomain));
		task.execute();
	}
	
	private String url(String lanDomain) {
		return String.format("http://%s/api/client/logout_admin", lanDomain);
	}

	// the logout response is ignored
	@Override
	public void downloadResponse(String response, int responseCode) {
	}
}
