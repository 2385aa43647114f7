/*
 * Serves as the single place where the app's dialogs, requests, tasks, presenters and helpers are
 * built, reached through a lazily created shared instance. setInstance replaces that instance, so
 * every caller of instance() then gets objects from the substitute. Dialogs and text and file
 * helpers are built with the current context, which activities set on resume, so they attach to
 * the screen most recently resumed. Several request classes start their network call inside their
 * constructor, so creating one also sends it.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class AppFactory {
	/**
	 * Public and static, so it can also be assigned directly; instance() builds a default one only
	 * while it is null.
	 */
	static public AppFactory theInstance;
	
	static public AppFactory instance() {
		if (theInstance == null) {
			theInstance = new AppFactory();
		}
		return theInstance;
	}
	
	public static void setInstance(AppFactory instance) {
		AppFactory.theInstance = instance;
	}
	

	/**
	 * Stays null until setCurrentContext is first called; builders that pass it on before then
	 * receive null.
	 */
	private Context currentContext;
	
	public Context getCurrentContext() {
		return currentContext;
	}

	/**
	 * AboutActivity calls this from onResume, so the context tracks the screen that came forward
	 * last.
	 */
	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	public ReconnectDialog createReconnectDialog(IStartViewModel model) {
		return new ReconnectDialog(currentContext, model);
	}

	public NoWifiDialog createNoWifiDialog(IStartViewModel model) {
		return new NoWifiDialog(currentContext, model);
	}

	public FeedDownloaderTask createFeedDownloaderTasks(BaseDownloaderTask.IObservable observer) {
		return new FeedDownloaderTask(observer);
	}

	/**
	 * The overload chosen depends on whether the caller passes an IObservable or a
	 * DownloadHandler.
	 */
	public FeedDownloaderTask createFeedDownloaderTasks(BaseDownloaderTask.DownloadHandler downloadHandler) {
		return new FeedDownloaderTask(downloadHandler);
	}

	public RouterConnector createRouterConnector(RouterConnector.IObserver observer) {
		return new RouterConnector(observer);
	}

	public RouterSettings createRouterSettings(RouterDevice routerDevice) {
		// Passes this factory along, so settings objects build their own helpers through the same
		// instance, including a substitute set with setInstance.
		return new RouterSettings(routerDevice, this);
	}

	public SettingsStore createSettingsStore() {
		return new SettingsStore(this);
	}

	public AdminWarden createAdminWarden() {
		// A new warden per call, so each caller keeps its own login state.
		return new AdminWarden();
	}

	public FileLoader createFileLoader(String resourceName) {
		return new FileLoader(currentContext, resourceName);
	}

	public WebViewLoginDialog createWebViewLoginDialog(WebViewLoginDialog.IObserver observer) {
		return new WebViewLoginDialog(observer, currentContext);
	}

	public DeviceIdentifier createDeviceIdentifier(DeviceIdentifier.IObserver observer) {
		return new DeviceIdentifier(observer, this);
	}

	public RouterDevice createRouterDevice(String location) {
		// The location string is passed straight to RouterDevice, and this factory is handed over
		// too.
		return new RouterDevice(this, location);
	}

	public PinEntryDialog createPinEntryDialog(PinEntryDialog.IObserver observer) {
		return new PinEntryDialog(observer, currentContext);
	}

	public PinHandler createPinHandler(PinHandler.IObserver observer) {
		return new PinHandler(observer);
	}

	public IncorrectPinDialog createIncorrectPinDialog(IncorrectPinDialog.IObserver observer) {
		return new IncorrectPinDialog(observer, currentContext);
	}

	public SimPukLockedDialog createSimPukLockedDialog(SimPukLockedDialog.IObserver observer) {
		return new SimPukLockedDialog(observer, currentContext);
	}

	public RouterDeviceParcelWrapper createRouterDeviceParcelWrapper(RouterDevice routerDevice) {
		return new RouterDeviceParcelWrapper(routerDevice);
	}

	public ErrorDialog createErrorDialog(int stringResourceId, int errorCode) {
		return new ErrorDialog(currentContext, stringResourceId, errorCode);
	}
	
	public SettingsPresenter createSettingsPresenter(SettingsActivity view, RouterDevice routerDevice) {
		return new SettingsPresenter(view, routerDevice);
	}

	public ResetUsageRequest createResetUsageRequest(ResetUsageRequest.Observer observer, 
			String lanDomain) {
		return new ResetUsageRequest(observer, lanDomain);
	}

	/**
	 * Declared as a plain Dialog, like both createInfoDialog overloads, so callers don't depend on
	 * the concrete dialog classes.
	 */
	public Dialog createSuccessDialog(int descriptionResourceId) {
		return new SuccessDialog(currentContext, descriptionResourceId);
	}
	
	public ResetUsageTask createResetUsageTask(BaseDownloaderTask.IObservable observer) {
		return new ResetUsageTask(observer);
	}
	
	public AboutPresenter createAboutPresenter(AboutActivity view, RouterDevice routerDevice) {
		return new AboutPresenter(view, routerDevice);
	}

	public MsisdnProtectedInfoRequest createMsisdnProtectedInfoRequest(
			ProtectedInfoRequest.Observer observer, 
			String domain,
			String key)
	{
		return new MsisdnProtectedInfoRequest(observer, domain, key);
	}

	public WpaPasswordProtectedInfoRequest createWpaPasswordProtectedInfoRequest(
			ProtectedInfoRequest.Observer observer, 
			String domain, String key) {
		return new WpaPasswordProtectedInfoRequest(observer, domain, key);
	}

	public Dialog createInfoDialog(int titleResourceId, String description) {
		// Takes the description as ready-made text; AboutPresenter formats it with the app name
		// before calling.
		return new InfoDialog(currentContext, titleResourceId, description);
	}


	public Dialog createInfoDialog(int titleResourceId, int descriptionResourceId) {
		return new InfoDialog(currentContext, titleResourceId, descriptionResourceId);
	}

	public SmsInboxDialog createSmsInboxDialog(SmsInboxDialog.IObserver observer) {
		return new SmsInboxDialog(observer, currentContext);
	}
	
	public UnreadSmsRequest createUnreadSmsRequest(UnreadSmsRequest.Observer observer, String lanDomain){
		return new UnreadSmsRequest(observer, lanDomain);
	}

	public TextResourcer createTextResourcer() {
		return new TextResourcer(currentContext);
	}

	public StoredPreferences createStoredPreferences() {
		return new StoredPreferences(currentContext);
	}

	/**
	 * Both the logout and login request constructors start their request at once, so the returned
	 * object is only a handle to work already under way.
	 */
	public AdminLogoutRequest createAdminLogoutRequest(String lanDomain) {
		return new AdminLogoutRequest(lanDomain);
	}

	public AdminLoginRequest createAdminLoginRequest(AdminLoginRequest.Observer observer, String password, String lanDomain) {
		return new AdminLoginRequest(observer, password, lanDomain);
	}

	public CheckingDialog createCheckingDialog() {
		return new CheckingDialog(currentContext);
	}

	public WifiInfo createWifiInfo() {
		return new WifiInfo(this);
	}

	public PostDownloadTask createPostDownloadTask(BaseDownloaderTask.IObservable observer, String url, String params) {
		return new PostDownloadTask (observer, url, params);
	}

	public GetDownloadTask createGetDownloadTask(BaseDownloaderTask.IObservable observer, String url) {
		// GET and POST tasks take the observer that receives downloadResponse with the body and
		// the HTTP status code.
		return new GetDownloadTask(observer, url);
	}

	public PinEntryRequest createPinEntryRequest(PinEntryRequest.Observer observer, String pin, String lanDomain) {
		return new PinEntryRequest(observer, pin, lanDomain);
	}

	public ManualConnectRequest createManualConnectRequest(ManualConnectRequest.Observer observer, String lanDomain) {
		return new ManualConnectRequest(observer, lanDomain);
	}

	public WifiProvisioner createWifiProvisioner(Activity activity, WifiProvisioner.Observer observer) {
		// Each provisioner gets a new WifiManagerWrapper built around the given activity.
		return new WifiProvisioner(observer, new WifiManagerWrapper(activity));
	}

	public DeviceCapabilities createDeviceCapabilities() {
		return new DeviceCapabilities();
	}

	public GooglePlayWrapper createGooglePlayWrapper(Activity activity) {
		// Google Play detection needs the activity; AboutPresenter uses the wrapper to decide
		// whether to hide its rate button.
		return new GooglePlayWrapper(activity);
	}

}
