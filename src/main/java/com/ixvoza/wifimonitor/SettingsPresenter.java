/*
 * Drives the settings screen for one router. It hides the reset-usage button when the device lacks
 * that feature. On a click it hands a ResetUsageCommand, which declares ADMIN_ONLY privilege, to
 * the admin warden. When run, the command sends a reset request for the device's LAN domain, shows
 * a result dialog and then sends an admin logout.
 */
package com.ixvoza.wifimonitor;

public class SettingsPresenter
{
	private AdminWarden adminWarden;
	private RouterDevice routerDevice;
	private SettingsActivity view;
	
	public SettingsPresenter(SettingsActivity view, RouterDevice routerDevice)
	{
		this.view = view;
		this.routerDevice = routerDevice;
		adminWarden = AppFactory.instance().createAdminWarden();
		// Visibility is set only once, here, so the view must already be able to hide the button
		// when the presenter is built.
		setResetUsageButtonVisibility();
	}
	
	private void setResetUsageButtonVisibility()
	{
		if(routerDevice.supportsResetUsage() == false)
		{
			view.hideResetUsageButton();
		}
	}

	public void resetUsageButtonClicked()
	{
		adminWarden.userRequestedAdminFeature(routerDevice, new ResetUsageCommand());
	}
	
	
	public class ResetUsageCommand implements Command, ResetUsageRequest.Observer
	{ 
		@Override
		public void execute()
		{
			// The command passes itself as the request's observer, so the outcome comes back
			// through success or error below.
			AppFactory.instance().createResetUsageRequest(this,
					routerDevice.getLanDomain());
		}

		@Override
		public Privilege requiredPrivilege()
		{
			return Privilege.ADMIN_ONLY;
		}

		@Override
		public void success()
		{
			view.showSuccessDialog(R.string.reset_usage_success);
			adminLogout();
		}

		@Override
		public void error(int errorCode)
		{
			view.showErrorDialog(R.string.reset_usage_error, errorCode);
			adminLogout();
		}
		
		/**
		 * Called after both outcomes, so the logout request is sent whether or not the reset
		 * worked.
		 */
		private void adminLogout()
		{
			AppFactory.instance().createAdminLogoutRequest(routerDevice.getLanDomain());
		}
	}

}
