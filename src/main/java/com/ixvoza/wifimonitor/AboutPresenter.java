/*
 * Drives the about screen. On construction it hides the phone-number controls when the router
 * can't supply them, and hides the rate button when Google Play is missing. A retrieve tap goes
 * through AdminWarden, which runs RetrieveMsisdnCommand once admin access is settled. The command
 * asks the router for the number, and on success or error it shows the outcome and then logs the
 * admin out.
 */
package com.ixvoza.wifimonitor;

public class AboutPresenter {
	private AboutActivity view;
	private RouterDevice routerDevice;
	private AdminWarden adminWarden;
	private GooglePlayWrapper googlePlay;
	
	public AboutPresenter(AboutActivity view, RouterDevice routerDevice) {
		this.view = view;
		this.routerDevice = routerDevice;
		adminWarden = AppFactory.instance().createAdminWarden();
		googlePlay = AppFactory.instance().createGooglePlayWrapper(this.view);
		checkMsisdnSupport();
		checkRateAppSupported();
	}
	
	void checkRateAppSupported() {
		if (!googlePlay.isInstalled()) {
			view.hideRateAppControls();
		}
	}

	private void checkMsisdnSupport() {
		if (!routerDevice.supportsProtectedInfo()) {
			view.hideMsisdnControls();
			return;
		}
		
		// A router with connection state "nosim" has no number to report, so the controls are
		// hidden in that case too.
		if (routerDevice.connectionState().equals("nosim")) {
			view.hideMsisdnControls();
			return;
		}
		
	}

	public void retrieveMsisdnButtonClicked() {
		adminWarden.userRequestedAdminFeature(routerDevice, new RetrieveMsisdnCommand());
	}
	
	public class RetrieveMsisdnCommand implements Command, ProtectedInfoRequest.Observer {
		@Override
		public void execute() {
			AppFactory.instance().createMsisdnProtectedInfoRequest(this, 
					routerDevice.getLanDomain(), 
					routerDevice.IMEI());
		}

		@Override
		public Privilege requiredPrivilege() {
			// ADMIN_ONLY makes AdminWarden hide the login dialog's skip button, so the user can't
			// skip the login for this command.
			return Privilege.ADMIN_ONLY;
		}

		@Override
		public void success(String result) {
			view.showMsisdn(result);
			adminLogout();
		}

		@Override
		public void error(int code) {
			TextResourcer textResourcer = AppFactory.instance().createTextResourcer();
			String message = String.format(
					textResourcer.getString(R.string.msisdn_error_description), 
					textResourcer.getString(R.string.app_name));
			view.showInfoDialog(R.string.msisdn_error_title, message);
			adminLogout();
		}
		
		private void adminLogout() {
			AppFactory.instance().createAdminLogoutRequest(routerDevice.getLanDomain());
		}
		
	}
}
