/*
 * Drives the router dashboard screen: it builds the status pods, a navigation drawer opened from
 * the end edge (start edge when isRTL holds) and two sliding share drawers, and forwards user
 * actions to an IDashboardViewModel, which pushes display values back through the IDashboardView
 * setters. At creation the router device from the launching intent's "Parcel" extra shapes the
 * battery and usage pods and the first connection state. It is then handed once to the view model
 * on resume. An SMS background service is started and bound, and it reports incoming messages
 * through an observer registered while the screen is resumed. Drawer choices are recorded on click
 * and acted on only after the drawer has finished closing.
 */
package com.ixvoza.wifimonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends BaseActivity implements IDashboardView, OnClickListener {

	/**
	 * Receives user requests and lifecycle notices; created in onCreate but can be replaced
	 * through setViewModel.
	 */
	private IDashboardViewModel viewModel;
	/**
	 * Read by initView and its pods during onCreate, then passed to the view model on the first
	 * onResume and cleared.
	 */
	RouterDevice routerDevice;
	ImageView batteryStrengthImage;
	ImageView signalStrengthImage;
	TextView operatorText;
	TextView bearerText;
	private TextView roamingIndicator;
	TextView batteryStrengthText;
	TextView connectedDevicesText;
	TextView timeConnectedText;
	private TextView connectedStateText;
	TextView smsReceivedText;	
	ImageView pageIndicator;
	private LinearLayout noSimLayout;
	private View connectedLayout;
	private View connectionNeededLayout;
	private View notConnectedLayout;
	private Button btnShareWpaViaQR;
	
	UsageAdapter usagePageAdapter;
	/**
	 * Non-null only while the charging animation runs; setBatteryLevel and onDestroy cancel and
	 * clear it.
	 */
	Timer chargingTimer; 
	
	SmsServiceListener smsServiceListener = new SmsServiceListener();
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so each use checks it
	 * first.
	 */
	private SmsBackgroundService.SmsServiceBinder smsServiceBinder = null;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * from the Timer thread run on the UI thread, where view changes must happen.
	 */
	private final Handler uiHandler = new Handler();
	

	private SlidingDrawer mShareAPPDrawer;

	private SlidingDrawer mShareWPADrawer;

	
	private Intent svc;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawerView;

	private ImageButton mMenuButton;

	private ImageView mLogo;

	private CharSequence mDrawerTitle;

	private CharSequence mTitle;

	/**
	 * Pixel width for the navigation drawer panel; set by setDrawerWidth and, in landscape, by
	 * onConfigurationChanged.
	 */
	private double mDrawerWidth;

	/**
	 * Id of the navigation item tapped before the drawer closed, or 0 when none is pending; read
	 * and reset in onDrawerClosed.
	 */
	private int mDrawerItemClicked;

	/**
	 * Overlay shown while a share drawer is open; tapping it closes whichever share drawer is
	 * open.
	 */
	private View mShareOverlay;
	
    /**
     * Order matters: the router device must be read before initView, whose battery, usage and
     * connection setup look at it. The share drawers must exist before any drawer callback or
     * showShareWpaOption reaches them. The service is bound last, so its connection callback finds
     * the view model and the launching intent ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        removeTitleBar();
        viewModel = new DashboardViewModel(this);
        retrieveCurrentRouterDevice();
        onlyAllowLandscapeOnTablets();
        setupTitleBar(R.layout.main);
        setUpNavigationDrawer();
        setUpShareDrawers();
        initView();
        initSmsBackgroundService();        
    }
    
    /**
     * Each share button forwards its request to the view model and then closes its own drawer,
     * which also hides the overlay. The QR button is kept in a field because
     * showShareWpaOptionInShareDrawer reveals it later.
     */
    private void setUpShareDrawers() {
    	this.mShareAPPDrawer = findViewById(R.id.shareAPPDrawer);
    	Button btnShareAppViaRouterSms = this.mShareAPPDrawer.findViewById(R.id.btnItemShareAppViaSms);
    	Button btnShareAppViaApp = this.mShareAPPDrawer.findViewById(R.id.btnItemShareAppViaApp);
    	btnShareAppViaRouterSms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DashboardActivity.this.viewModel.userRequestedShareAppViaRouterSms();
				closeShareAPPDrawer();				
			}
		});
    	btnShareAppViaApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DashboardActivity.this.viewModel.userRequestedShareAppViaApp();
				closeShareAPPDrawer();
			}
		});
    	
    	this.mShareWPADrawer = findViewById(R.id.shareWPADrawer);
    	Button btnShareWpaViaRouterSms = this.mShareWPADrawer.findViewById(R.id.btnItemShareWpaViaSms);
    	Button btnShareWpaViaApp = this.mShareWPADrawer.findViewById(R.id.btnItemShareWpaViaApp);
    	this.btnShareWpaViaQR = this.mShareWPADrawer.findViewById(R.id.btnItemShareWpaViaQRCode);
    	btnShareWpaViaRouterSms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DashboardActivity.this.viewModel.userRequestedShareWifiKeyViaRouterSms();
				closeShareWPADrawer();
			}
		});
    	btnShareWpaViaApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DashboardActivity.this.viewModel.userRequestedShareWifiKeyViaApp();
				closeShareWPADrawer();
			}
		});
    	this.btnShareWpaViaQR.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DashboardActivity.this.viewModel.userRequestedShareWifiKeyViaQRCode();
				closeShareWPADrawer();
			}
		});
    	
    	
    	// A tap on the overlay outside the drawer closes whichever share drawer is open; closing
    	// either one hides the overlay again.
    	this.mShareOverlay = findViewById(R.id.shareOverlay);
    	this.mShareOverlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DashboardActivity.this.mShareAPPDrawer.isOpened()) {
					closeShareAPPDrawer();
				}
				if (DashboardActivity.this.mShareWPADrawer.isOpened()) {
					closeShareWPADrawer();
				}				
			}
		});
	}

	/**
	 * Both close helpers hide the same overlay, keeping it in step with the drawers.
	 */
	private void closeShareAPPDrawer() {
    	this.mShareAPPDrawer.animateClose();
    	this.mShareOverlay.setVisibility(View.GONE);
	}
	
	private void closeShareWPADrawer() {
    	this.mShareWPADrawer.animateClose();
    	this.mShareOverlay.setVisibility(View.GONE);
	}

	/**
	 * Sizes the drawer panel and the logo so they split the screen width. A 1080 px phone gives a
	 * drawer of (int)(1080 / 1.33) = 812 px and a logo of (int)(1080 - 812.03) = 267 px. The
	 * transparent scrim leaves the dashboard undimmed behind the open drawer.
	 */
	private void setUpNavigationDrawer() {
		this.mDrawerLayout = findViewById(R.id.drawer_layout);		
		this.mDrawerView = findViewById(R.id.right_drawer);
		this.mLogo = findViewById(R.id.image_logo);
		LayoutParams layoutParams = (LayoutParams) this.mDrawerView.getLayoutParams();
		setDrawerWidth();
		layoutParams.width = (int) this.mDrawerWidth;		
		this.mDrawerView.setLayoutParams(layoutParams);
		this.mLogo.requestLayout();
		this.mLogo.getLayoutParams().width = (int) (getScreenWidth() - this.mDrawerWidth);
		addNavigationDrawerOptions();
		this.mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		// Opening the navigation drawer closes any open share drawer. The tapped item's action
		// runs only in onDrawerClosed, so it starts after the close animation has ended.
		this.mDrawerLayout.setDrawerListener(new DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				if (DashboardActivity.this.mShareAPPDrawer.isOpened()) {
					closeShareAPPDrawer();
				}
				if (DashboardActivity.this.mShareWPADrawer.isOpened()) {
					closeShareWPADrawer();
				}
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				if (DashboardActivity.this.mDrawerItemClicked == R.id.share_wpa_layout_drawer) {
					animateShareWPADrawer();
				} else if (DashboardActivity.this.mDrawerItemClicked == R.id.nav_shareApp) {
					animateShareAPPDrawer();
				} else if (DashboardActivity.this.mDrawerItemClicked == R.id.about_layout_drawer){
					viewModel.userRequestedAboutView();
				} else if (DashboardActivity.this.mDrawerItemClicked == R.id.settings_option) {
					viewModel.userRequestedSettingsView();					
				} else if (DashboardActivity.this.mDrawerItemClicked == R.id.topup_layout) {
					viewModel.userClickedTopup();
				}
				// Cleared so that a later close without a tap, for example through
				// toggleNavigation, runs no action.
				DashboardActivity.this.mDrawerItemClicked = 0;
			}
		});
	}

	/**
	 * Phones get 1/1.33 of the width; tablets get a fifth in landscape and a third otherwise. A
	 * 1920 px landscape tablet gets 384 px, and a 1200 px portrait tablet gets 400 px.
	 */
	private void setDrawerWidth() {
		if (isRunningOnPhone()) {
			this.mDrawerWidth = getScreenWidth() / 1.33; // take only 75% of screen width
		} else {
			if (isLandscapeOnTablet()) {
				this.mDrawerWidth = getScreenWidth() / 5.0;
			} else {
				this.mDrawerWidth = getScreenWidth() / 3.0;
			}			
		}
	}

	private void animateShareAPPDrawer() {
		this.mShareOverlay.setVisibility(View.VISIBLE);
		this.mShareAPPDrawer.animateOpen();
	}
	
	private void animateShareWPADrawer() {
		this.mShareOverlay.setVisibility(View.VISIBLE);
		this.mShareWPADrawer.animateOpen();
	}

	/**
	 * Returned as a double, so the divisions in setDrawerWidth keep their fraction until the cast
	 * to int.
	 */
	private double getScreenWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * Each item only records its own view id and closes the drawer; the DrawerListener's
	 * onDrawerClosed picks the matching action from that id.
	 */
	private void addNavigationDrawerOptions() {
		final LinearLayout settingsLayout = findViewById(R.id.settings_option);
		final LinearLayout aboutLayout = findViewById(R.id.about_layout_drawer);		
		final LinearLayout shareAppLayout = findViewById(R.id.nav_shareApp);
		final LinearLayout topupLayout = findViewById(R.id.topup_layout);
		
		settingsLayout.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				setNavigationItemClicked(settingsLayout);
				closeDrawer();				
			}
		});
		
		aboutLayout.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				setNavigationItemClicked(aboutLayout);
				closeDrawer();				
			}
		});
		
		
		shareAppLayout.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				setNavigationItemClicked(shareAppLayout);
				closeDrawer();				
			}
		});

		topupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNavigationItemClicked(topupLayout);
				closeDrawer();
			}
		});
	}

	/**
	 * The stored id must match one of the ids tested in onDrawerClosed; otherwise the tap only
	 * closes the drawer.
	 */
	private void setNavigationItemClicked(View v) {
		this.mDrawerItemClicked  = v.getId();
	}

	/**
	 * Replaces the view model created in onCreate; later callbacks and lifecycle calls use the new
	 * one.
	 */
	public void setViewModel(IDashboardViewModel model) {
		this.viewModel = model;
	}

    /**
     * Starting the service as well as binding it keeps it running after the unbind in onDestroy;
     * BIND_AUTO_CREATE creates it if it is not yet running.
     */
    private void initSmsBackgroundService() {
        svc = new Intent(this, SmsBackgroundService.class);
        startService(svc);
		bindService(svc, smsConnection, Context.BIND_AUTO_CREATE);
   	}
    
    private ServiceConnection smsConnection = new ServiceConnection() {
		// Registers the SMS observer and then checks the launch intent, because onResume may have
		// run before the binder existed and skipped both steps.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d("ServiceConnection", "service now connected_devices");
			if (binder != null) {
				smsServiceBinder = (SmsBackgroundService.SmsServiceBinder) binder;
				smsServiceBinder.registerObserver(smsServiceListener);
				checkIfLaunchedBySmsNotification();
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Log.d("ServiceConnection", "service disconnected");
			// With the binder dropped, onResume, onPause and the inbox check skip the service
			// until it reconnects.
			smsServiceBinder = null;
		}
	};

	/**
	 * Without an intent or a "Parcel" extra, routerDevice stays null and the pods keep their
	 * default setup.
	 */
	private void retrieveCurrentRouterDevice() {
		Intent intent = getIntent();
		if (intent != null) {
			RouterDeviceParcelWrapper wrapper = intent.getParcelableExtra("Parcel");
			if (wrapper != null) {
				routerDevice = wrapper.routerDevice();
			}
		}
	}
	
	/**
	 * Runs from both onServiceConnected and onResume. Removing the "InvokeInbox" extra before
	 * passing the last unread SMS to the view model means a notification launch is handled only by
	 * whichever call comes first.
	 */
	private void checkIfLaunchedBySmsNotification() {
		Intent intent = getIntent();
		if (smsServiceBinder != null && intent != null && intent.getBooleanExtra("InvokeInbox", false)){
			intent.removeExtra("InvokeInbox");
			SmsWrapper lastUnreadSms = smsServiceBinder.getService().lastUnreadSms();
			viewModel.launchedBySmsNotification(lastUnreadSms);
		}
	}
	
	/**
	 * Makes this activity the factory's current context, delivers any pending router device and
	 * notification launch, and re-registers the observer removed in onPause. It then rebuilds the
	 * options menu so the share items follow the view model's current answers.
	 */
	public void onResume(){
		super.onResume();
		Log.d("onResume", "started resume code");
		AppFactory.instance().setCurrentContext(this);
		checkIfLaunchedWithRouterDevice();
		checkIfLaunchedBySmsNotification();
		registerAsServiceObserver();
		viewModel.viewBecomingVisible();
		invalidateOptionsMenu(); // re-create menu
		Log.d("onResume", "finished resume code");
	}
	
	/**
	 * Unbinds the connection made in initSmsBackgroundService and cancels the charging timer so it
	 * schedules no more frames once the views are gone.
	 */
	public void onDestroy() {
		Log.d("onDestroy", "unbinding service");
		unbindService(smsConnection);
		if (chargingTimer != null) {
			chargingTimer.cancel();
			chargingTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on every resume but passes the device only on the first.
	 */
	private void checkIfLaunchedWithRouterDevice() {
		if (routerDevice != null) {
			viewModel.createdWithRouterDevice(routerDevice);
			routerDevice = null; // stop processing the supplied router device more than once
		}		
	}
	
	private void registerAsServiceObserver(){
		if (smsServiceBinder != null) {
			smsServiceBinder.registerObserver(smsServiceListener);
		}
	}
		
	/**
	 * Replacing the stored intent lets the next onResume see the new intent's "InvokeInbox" extra
	 * instead of the old one.
	 */
	public void onNewIntent(Intent newIntent){
		super.onNewIntent(newIntent);
		setIntent(newIntent);
	}
		
	/**
	 * Mirrors onResume: the view model hears that the view is hidden, and the binder's observer is
	 * unregistered until the next onResume registers it again.
	 */
	public void onPause(){
		super.onPause();
		viewModel.viewBecomingHidden();
		if (smsServiceBinder != null) {
			smsServiceBinder.unregisterObserver();
		}
	}
	
	/**
	 * The share-key item is shown only when the view model allows it, and the QR item only under
	 * that condition plus its own check; otherwise both keep the visibility from the menu
	 * resource.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        if (viewModel != null && viewModel.showShareWifiKeyMenu()) {
            menu.findItem(R.id.itemShareWpa).setVisible(true);
            if (viewModel.showShareWifiKeyViaQRMenu()) {
            	menu.findItem(R.id.itemShareWpaViaQRCode).setVisible(true);
            }
        }
        return true;
    }
			
	/**
	 * Binds the pod views to fields and routes their clicks to onClick. When a router device is
	 * present, it sets the first connection state before the view model reports one.
	 */
	private void initView() {
		final ImageButton webActivity = findViewById(R.id.button_web_activity);
		webActivity.setOnClickListener(this);
		
		this.mMenuButton = findViewById(R.id.button_menu);		 
		this.mMenuButton.setOnClickListener(this);          
		
		View signalSubview = findViewById(R.id.signal_subview);
		signalStrengthImage = signalSubview.findViewById(R.id.image_signal);
		operatorText = signalSubview.findViewById(R.id.text_operator);
		// Looked up on the whole layout, not inside the signal subview like its neighbours.
		bearerText = findViewById(R.id.image_bearer);
		roamingIndicator = signalSubview.findViewById(R.id.text_roaming);
		roamingIndicator.setText(getString(R.string.roaming));
		
		TextView bottomText = signalSubview.findViewById(R.id.bottom_text);
		// Only this subview's bottom text is checked for null; the other subviews below use theirs
		// directly.
		if(bottomText!=null){
			bottomText.setText(R.string.network);
		}
		
		setupBatteryPod();
		
		View devicesSubview = findViewById(R.id.connected_devices_subview);
		devicesSubview.setOnClickListener(this);
		ImageView imageSmallSubview = devicesSubview.findViewById(R.id.small_image);
		imageSmallSubview.setImageResource(R.drawable.connected_devices);
		connectedDevicesText = devicesSubview.findViewById(R.id.middle_text);
		TextView connectedDevicesBottomText = devicesSubview.findViewById(R.id.bottom_text);
		connectedDevicesBottomText.setText(R.string.devices_connected);
		
		View smsSubview = findViewById(R.id.sms_received_subview);
		smsSubview.setOnClickListener(this);
		ImageView smsImageSmallSubview = smsSubview.findViewById(R.id.small_image);
		smsImageSmallSubview.setImageResource(R.drawable.sms_small);
		smsReceivedText = smsSubview.findViewById(R.id.middle_text);
		TextView receivedSmsBottomText = smsSubview.findViewById(R.id.bottom_text);
		receivedSmsBottomText.setText(R.string.received);
		
		Resources res = getResources();
		String additionalSettingsMessage = String.format(res.getString(R.string.to_view_additional_settings), res.getString(R.string.app_name));
		TextView additionalSettings = findViewById(R.id.addition_settings);
		additionalSettings.setText(additionalSettingsMessage);
		
		setupUsagePod();

		View timeConnected = findViewById(R.id.time_connected_subview);
		timeConnected.setOnClickListener(this);
		timeConnectedText = timeConnected.findViewById(R.id.connected_time_text);
		this.connectedStateText = timeConnected.findViewById(R.id.connected_state_text);
		this.connectedLayout = timeConnected.findViewById(R.id.connected_layout);
		this.connectionNeededLayout = timeConnected.findViewById(R.id.connection_needed_layout);
		this.noSimLayout = timeConnected.findViewById(R.id.no_sim);
		this.notConnectedLayout = timeConnected.findViewById(R.id.not_connected_layout);
		
		Button connectButton = findViewById(R.id.connect);
		connectButton.setOnClickListener(this);
		
		if(routerDevice != null) {
		 updateConnectionState(routerDevice.connectionState());
		}		
	}
	
	/**
	 * Starts the pod at the full battery image with a formatted label. It hides the pod and its
	 * separator when the router reports nobattery; with no router device the pod stays visible as
	 * laid out.
	 */
	private void setupBatteryPod(){
		View batterySubview = findViewById(R.id.battery_subview);
		batteryStrengthImage = batterySubview.findViewById(R.id.mainImage);
		batteryStrengthImage.setImageResource(R.drawable.battery_100);
		batteryStrengthText = batterySubview.findViewById(R.id.main_text);
		if (batteryStrengthText != null) {
			Resources res = getResources();
			String mainText = String.format(res.getString(R.string.battery_level), res.getString(R.string.wifi));
			batteryStrengthText.setText(mainText);
		}
		
		if (routerDevice != null) {
			if (routerDevice.batteryChargeState() == RouterDevice.BatteryChargeState.nobattery) {
				setNoBattery();
			} else {
				setBattery();
			}
		}
	}
	
/**
 * Picks the adapter mode from the router's capabilities. Independent roaming usage gives two pages
 * and keeps the page indicator; the reset-capable and plain home-only modes hide it. With no
 * router device the plain home-only mode is used.
 */
private void setupUsagePod(){
		
		pageIndicator = findViewById(R.id.pageIndicator);
		ViewPager usage = findViewById(R.id.usage_pager);
		
		usage.setOnPageChangeListener(new UsagePageChangeListener());
				
		if(routerDevice != null && routerDevice.supportsIndependentRoamingUsage()){
			usagePageAdapter = new UsageAdapter(this, UsageAdapter.Mode.HOME_AND_ROAMING_USAGE);	
		} else {
			if(routerDevice != null && routerDevice.supportsResetUsage()) {
				usagePageAdapter = new UsageAdapter(this, UsageAdapter.Mode.HOME_USAGE_ONLY_WITH_RESET);
			} else {
				usagePageAdapter = new UsageAdapter(this, UsageAdapter.Mode.HOME_USAGE_ONLY);
			}
			pageIndicator.setVisibility(View.INVISIBLE);
		}
		
		usage.setAdapter(usagePageAdapter);		
	}
	
/**
 * Dispatches by view id; a click from a view with no matching id does nothing.
 */
public void onClick(View v) {
	if(v.getId() == R.id.button_web_activity) {
		viewModel.userRequestedWebApplicationView();
	} else if(v.getId() == R.id.connect) {
		viewModel.userRequestedManualConnect();
	} else if(v.getId() == R.id.connected_devices_subview) {
		viewModel.userClickedConnectedDevices();
	} else if(v.getId() == R.id.sms_received_subview) {
		viewModel.userClickedSmsReceivedPanel();
	} else if(v.getId() == R.id.time_connected_subview) {
		viewModel.userClickedTimeConnectedPanel();
	} else if (v.getId() == R.id.button_menu) {
		toggleNavigation();
	}
		
}

	/**
	 * Chooses by whether mDrawerView is currently open, so the menu button alternates between
	 * opening and closing.
	 */
	private void toggleNavigation() {
		if(this.mDrawerLayout.isDrawerOpen(this.mDrawerView)){
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	private void openDrawer() {
		if(isRTL()){
			this.mDrawerLayout.openDrawer(Gravity.START);
		} else {
			this.mDrawerLayout.openDrawer(Gravity.END);
		}
	}

	private void closeDrawer() {
		if(isRTL()) {
			this.mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			this.mDrawerLayout.closeDrawer(Gravity.END);	
		}		
	}

/**
 * Forwards to the adapter built in setupUsagePod, so this must not be called before onCreate has
 * run.
 */
public void setHomeUsage(String volume, String units, String date) {
	usagePageAdapter.setHomeUsage(volume, units, date);
}

public void setRoamingUsage(String volume, String units, String date) {
	usagePageAdapter.setRoamingUsage(volume, units, date);
}
	
/**
 * A fixed level replaces any charging animation: the timer is cancelled first so it schedules no
 * further frames over the new image.
 */
public void setBatteryLevel(int imageResource, String text) {
	if (chargingTimer != null) {
		chargingTimer.cancel();
		chargingTimer = null;
	}
	
	batteryStrengthImage.setImageResource(imageResource);
	batteryStrengthText.setText(text);
}

/**
 * Only the first call starts the animation; repeat calls while charging just update the text, so
 * timers do not pile up.
 */
public void setBatteryCharging(String text) {
	if (chargingTimer == null) {
		initialiseChargingTimer();
	}
	batteryStrengthText.setText(text);
}

/**
 * Ticks at once and then every 500 ms on the Timer's own thread, handing each frame to uiHandler
 * because views may only be changed on the UI thread.
 */
private void initialiseChargingTimer() {
	chargingTimer = new Timer();
	chargingTimer.scheduleAtFixedRate(new TimerTask() {					
		@Override
		public void run() {
			uiHandler.post(updateBatteryChargingImageRunnable);
		}
	}, 0, 500); // half second interval
}	
	
/**
 * Advances the index before use, so starting from 0 the frames run battery_50, battery_75,
 * battery_100, battery_25, battery_50 and so on. The index lives in this single runnable, so a
 * restarted timer resumes from where the last one stopped.
 */
final Runnable updateBatteryChargingImageRunnable = new Runnable() {
	int batteryDrawableIndex = 0;
	int[] batteryDrawables = { R.drawable.battery_25, R.drawable.battery_50, R.drawable.battery_75, R.drawable.battery_100 };
	@Override
	public void run() {
		batteryDrawableIndex++;
		if (batteryDrawableIndex == 4) {
			batteryDrawableIndex = 0;
		}
		batteryStrengthImage.setImageResource(batteryDrawables[batteryDrawableIndex]);
	}
};	
	
	/**
	 * A simStatus of "nosim" replaces the bearer text with the no-SIM string and hides the roaming
	 * marker whatever roaming says. Any other status shows the given bearer text and the roaming
	 * flag. simStatus must not be null.
	 */
	public void setNetworkInfo(int imageResource, String text, boolean roaming, String bearerText, String simStatus) {
		signalStrengthImage.setImageResource(imageResource);		
		operatorText.setText(text);
		
		if(simStatus.equals("nosim"))
		{
			this.bearerText.setText(getResources().getString(R.string.no_sim));
			roamingIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.bearerText.setText(bearerText);
			if(roaming){
				roamingIndicator.setVisibility(View.VISIBLE);
			} else {
				roamingIndicator.setVisibility(View.INVISIBLE);	
			}
		}
	}
	
	public void setConnectedDevices(String text) {
		connectedDevicesText.setText(text);
	}
		
	public void setSmsReceived(String text) {
		smsReceivedText.setText(text);
	}

	public void setTimeConnected(String text) {
		timeConnectedText.setText(text);
	}
	
	public void finishActivity() {
		this.finish();
	}

	public void startActivity(Class<? extends Activity> activity, Bundle bundle) {
		Intent intent = new Intent(this, activity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Wraps the plain-text ACTION_SEND in a chooser titled chooserTitle, so the user picks the
	 * receiving app each time.
	 */
	public void createSendIntent(String text, String chooserTitle) {
		Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, chooserTitle));
	}

	/**
	 * Only when the view model allows sharing does this show the share-key drawer item and wire it
	 * like the other drawer items; otherwise nothing changes here. The QR button in the share
	 * drawer is revealed in the same pass.
	 */
	public void showShareWpaOption() {
		final LinearLayout shareWPALayout = findViewById(R.id.share_wpa_layout_drawer);
		final TextView shareWPAText = findViewById(R.id.share_wpa_text_drawer);
		if (this.viewModel != null && this.viewModel.showShareWifiKeyMenu()) {
			shareWPALayout.setVisibility(View.VISIBLE);
			shareWPALayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setNavigationItemClicked(shareWPALayout);
					closeDrawer();					
				}
			});
			showShareWpaOptionInShareDrawer();
			shareWPAText.setText(getString(R.string.share_wpa));
		}
		
    	
	}

	/**
	 * The QR button needs both view model checks to appear, and nothing here hides it again.
	 */
	private void showShareWpaOptionInShareDrawer() {
		if (this.viewModel != null && this.viewModel.showShareWifiKeyMenu()) {			
			if (this.viewModel.showShareWifiKeyViaQRMenu()){			
				this.btnShareWpaViaQR.setVisibility(View.VISIBLE);
			}
		}
    			
	}
	
	public void hideUsagePod() {
		findViewById(R.id.usage_subview).setVisibility(View.INVISIBLE);
	}

	public void showErrorDialog(int stringResourceId, int errorCode) {
		Dialog errorDialog = AppFactory.instance().createErrorDialog(stringResourceId, errorCode);
		errorDialog.show();
	}

	/**
	 * The separator is hidden along with the pod, and setBattery shows both again.
	 */
	public void setNoBattery() {
		findViewById(R.id.battery_subview).setVisibility(View.GONE);
		findViewById(R.id.connected_battery_separator).setVisibility(View.GONE);
	}

	public void setBattery() {
		findViewById(R.id.battery_subview).setVisibility(View.VISIBLE);
		findViewById(R.id.connected_battery_separator).setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the state text and the no-SIM, connection-needed and not-connected layouts, but not
	 * connectedLayout. Then connected shows connectedLayout with the time, while connecting,
	 * limitedservice and searching show it with their own label and no time. simactivation and
	 * nosim show the no-SIM layout, and manualconnectionneeded shows the connection-needed one.
	 * notconnected, pukblocked, networklocked and unknown strings show the not-connected layout.
	 * pinlocked and puklocked get only the resets, so connectedLayout keeps its earlier
	 * visibility. state must not be null.
	 */
	public void updateConnectionState(String state) {		
		this.connectedStateText.setVisibility(View.GONE);
		this.noSimLayout.setVisibility(View.GONE);
		this.connectionNeededLayout.setVisibility(View.GONE);
		this.notConnectedLayout.setVisibility(View.GONE); 
		if(state.equals("connected")) { 
			this.connectedLayout.setVisibility(View.VISIBLE); 
			this.noSimLayout.setVisibility(View.GONE);
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE); 
			this.setConnectedStateText(R.string.time_connected); 
			this.showConnectedStateText(); 
			this.showTimeConnected();				
		} else if(state.equals("notconnected")) { 
			this.connectedLayout.setVisibility(View.GONE); 
			this.noSimLayout.setVisibility(View.GONE);
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.VISIBLE);
		} else if(state.equals("simactivation")) {
			this.connectedLayout.setVisibility(View.GONE); 			
			this.noSimLayout.setVisibility(View.VISIBLE);
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE);						
		} else if(state.equals("nosim")) { 
			this.connectedLayout.setVisibility(View.GONE); 			
			this.noSimLayout.setVisibility(View.VISIBLE);
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE);			
		} else if(state.equals("manualconnectionneeded")) {
			this.connectedLayout.setVisibility(View.GONE); 
			this.noSimLayout.setVisibility(View.GONE);			
			this.connectionNeededLayout.setVisibility(View.VISIBLE);
			this.notConnectedLayout.setVisibility(View.GONE); 
		} else if(state.equals("connecting")) { 
			this.connectedLayout.setVisibility(View.VISIBLE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE); 
			this.setConnectedStateText(R.string.connecting); 
			this.showConnectedStateText(); 
			this.hideConnectionTime();
		} else if(state.equals("limitedservice")) {
			this.connectedLayout.setVisibility(View.VISIBLE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE); 
			this.setConnectedStateText(R.string.limited_service); 
			this.showConnectedStateText(); 
			this.hideConnectionTime();
		} else if(state.equals("searching")) { 
			this.connectedLayout.setVisibility(View.VISIBLE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.GONE); 
			this.setConnectedStateText(R.string.searching); 
			this.showConnectedStateText(); 
			this.hideConnectionTime();			
		} else if(state.equals("pukblocked")){
			this.connectedLayout.setVisibility(View.GONE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.VISIBLE);
		} else if(state.equals("pinlocked")){
			
		} else if(state.equals("networklocked")){
			this.connectedLayout.setVisibility(View.GONE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.VISIBLE);
		} else if(state.equals("puklocked")){
			
		} else { 
			this.connectedLayout.setVisibility(View.GONE); 
			this.noSimLayout.setVisibility(View.GONE);	
			this.connectionNeededLayout.setVisibility(View.GONE);
			this.notConnectedLayout.setVisibility(View.VISIBLE); 
			} 
	}
	
	private void setConnectedStateText(int resId) {
		this.connectedStateText.setText(resId);		
	}

	private void showNoSimLayout() {
		this.noSimLayout.setVisibility(View.VISIBLE);
	}

	
	private void showConnectedStateText() {
		this.connectedStateText.setVisibility(View.VISIBLE);		
	}
	
	private void hideConnectionTime() {
		this.timeConnectedText.setVisibility(View.GONE);		
	}
	
	private void showTimeConnected() {
		this.timeConnectedText.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Formats the share phrase with the app name and the key, then offers it through the chooser
	 * built by createSendIntent.
	 */
	public void shareWpaPassword(String wpa) {
		Resources res = getResources();
		String chooserTitle = res.getString(R.string.share_wpa);
		String shareText = String.format(res.getString(R.string.share_wpa_phrase), res.getString(R.string.app_name), wpa);		
		createSendIntent(shareText, chooserTitle);
	}
	/**
	 * The web UI divider is shown and hidden together with the top-up item.
	 */
	public void setButtonTopupVisible(boolean button)
	{
		LinearLayout topupLayout = findViewById(R.id.topup_layout);
		View webUILayout = findViewById(R.id.webui_divider);
		if(button)
		{
			topupLayout.setVisibility(View.VISIBLE);
			webUILayout.setVisibility(View.VISIBLE);
		}
		else
		{
			topupLayout.setVisibility(View.GONE);
			webUILayout.setVisibility(View.GONE);
		}		
	}
	
	
	/**
	 * Relays each SMS reported by the service to the view model; registered in onServiceConnected
	 * and onResume, removed in onPause.
	 */
	private class SmsServiceListener implements SmsBackgroundServiceInterface {
		@Override
		public void smsReceived(SmsWrapper smsWrapper) {
			viewModel.smsReceived(smsWrapper);
		}
	}
	
	/**
	 * Position 0 shows the first-of-two indicator and any other position the second; the indicator
	 * is visible only in the two-page roaming mode.
	 */
	private class UsagePageChangeListener extends SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if(position==0) {
				pageIndicator.setImageResource(R.drawable.pager1of2indicator);
			} else {
				pageIndicator.setImageResource(R.drawable.pager2of2indicator);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * In landscape only the stored drawer width is recomputed, as a third of the new width, so
     * 1920 px gives 640. Portrait keeps the previous value.
     */
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           this.mDrawerWidth = getScreenWidth() / 3.0;
        }
    }
	

}
