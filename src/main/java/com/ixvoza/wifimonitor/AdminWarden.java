/*
 * Gates admin-only features. It runs the caller's Command directly when the router reports an
 * admin login; otherwise it logs in with the saved password or, if none is stored, shows a login
 * dialog. The state field tells a freshly typed password apart from a saved one, so only a new
 * password the user chose to remember is stored. A failed login wipes the stored password and
 * reopens the dialog, while another device holding the session only shows a message and does not
 * run the command.
 */
package com.ixvoza.wifimonitor;

/*
First time:
- userRequest feature
- if no stored admin password, invoke WebViewLoginDialog
- interpret return
- store password if the user asked to remember it
- successCommand.execute();
Later:
- userRequest feature
- if password stored, quietly login
- interpret result
- successCommand.execute();
*/
public class AdminWarden implements WebViewLoginDialog.IObserver {
	enum State {
		IDLE,
		VALIDATING_NEW_PASSWORD,
		VALIDATING_SAVED_PASSWORD
	};
	State currentState = State.IDLE;
	String currentPassword;
	
	Command successCommand;
	WebViewLoginDialog loginDialog;
	RouterDevice routerDevice;
	private boolean userRequestedRememberPassword; //current request

	public void userRequestedAdminFeature(RouterDevice routerDevice, Command successCommand) {
		this.successCommand = successCommand;
		this.routerDevice = routerDevice;
		if (this.routerDevice.adminLoggedIn()) {
			this.successCommand.execute();
		} else {
			//see if we have a stored password
			currentPassword = getAdminPasswordFromSettings();
			currentState = State.IDLE;
			// The stored password must be non-null; an empty string means none is saved.
			if (currentPassword.equals("")) {
				invokeLoginDialog();
			} else {
				currentState = State.VALIDATING_SAVED_PASSWORD;
				sendAdminLoginRequest(currentPassword);
			}
		}
	}

	private void sendAdminLoginRequest(String password) {
		AdminLoginRequest.Observer loginObserver = new AdminLoginRequest.Observer() {
			@Override
			public void success() {
				if (userRequestedRememberPassword 
						&& (currentState == State.VALIDATING_NEW_PASSWORD)) {
					savePasswordToSettings();
				} 
				successCommand.execute();
			}
			@Override
			public void otherDeviceLoggedIn() {
				TextResourcer textResourcer = AppFactory.instance().createTextResourcer();
				String message = textResourcer.getString(R.string.admin_login_error_desc);
				AppFactory.instance().createInfoDialog(R.string.admin_login_error_title, message).show();		
			}
			@Override
			public void error(int sdkErrorCode) {
				// Saving the empty password here clears whatever was stored, so the next request
				// goes straight to the dialog.
				currentPassword = "";
				savePasswordToSettings();
				invokeLoginDialog();
			}
		};
		AppFactory.instance().createAdminLoginRequest(loginObserver, password, routerDevice.getLanDomain());
	}

	@Override
	public void userPressedSkip() {
		// Skip runs the command without logging in; invokeLoginDialog hides this button for
		// ADMIN_ONLY commands.
		successCommand.execute();
	}

	@Override
	public void userPressedLogin(String pw, boolean remember) {
		currentState = State.VALIDATING_NEW_PASSWORD;
		currentPassword = pw;
		userRequestedRememberPassword = remember;
		sendAdminLoginRequest(currentPassword);
	}

	private void invokeLoginDialog() {
		loginDialog = AppFactory.instance().createWebViewLoginDialog(this);
		if (successCommand.requiredPrivilege() == Command.Privilege.ADMIN_ONLY) {
			loginDialog.hideSkipButton();			
		}
		loginDialog.show();
	}
	
	private String getAdminPasswordFromSettings() {
		RouterSettings settings = AppFactory.instance().createRouterSettings(routerDevice);
		return settings.adminPassword();
	}
	
	private void savePasswordToSettings() {
		RouterSettings settings = AppFactory.instance().createRouterSettings(routerDevice);
		settings.setAdminPassword(currentPassword);
	}

	public void viewBecomingHidden() {
		// Only a dialog this warden has opened can be dismissed; before any is shown this does
		// nothing.
		if (loginDialog != null) {
			loginDialog.dismiss();
		} 
	}
}
