/*
 * Runs in the background to watch the connected router. A RouterConnector polls device data and
 * reports through the IObserver callbacks. Separately, a one-shot Timer task posts
 * UnreadSmsChecker polls through a Handler: every 2 s while a client is bound, 60 s otherwise. A
 * new unread SMS goes to the bound client if there is one, otherwise to a notification. Data
 * updates refresh an ongoing status notification and a low-battery warning. Screen, Wi-Fi and
 * custom broadcasts start or stop connector polling, and SIM lock, lost connection or no Wi-Fi
 * stop it, all sharing currentRouterDevice, isPolling and the notification flags.
 */
package com.ixvoza.wifimonitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SmsBackgroundService extends Service implements UnreadSmsChecker.Observer, RouterConnector.IObserver
{
    private AppFactory appFactory;
	public NotificationManager mNotificationManager;
	private UnreadSmsChecker unreadSmsChecker;
	private RouterConnector routerConnector;
	private RouterDevice currentRouterDevice;

	/**
	 * Shared by every scheduled SMS poll; once onDestroy cancels it, it accepts no more tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Only the latest scheduled poll; scheduleNextPoll cancels and replaces it, so at most one is
	 * pending.
	 */
	private TimerTask timerTask;

	private SmsServiceBinder serviceBinder = new SmsServiceBinder();
	/**
	 * Created in onCreate on the service's main thread. Timer callbacks and the delayed restarts
	 * post here, so polls run on that thread rather than on the Timer's.
	 */
	private Handler pollRouterHandler;

	/**
	 * Fixed ids let notify replace, and cancel remove, the same SMS, status and battery
	 * notifications.
	 */
	private static int SmsNotificationId = 612812898;
	private static int DataNotificationId = 612812999;
	private static int BattNotificationId = 612812899;
	/**
	 * Battery percentage at or below which the warning is shown.
	 */
	private static int lowBatterylevel = 20;

	/**
	 * True once permBuilder is set up for the status notification. disableNotification clears it,
	 * so the next enableNotification sets it up again.
	 */
	private boolean isNotificationPresented = false;
	/**
	 * Keeps routerConnector from being started twice by repeated broadcasts.
	 */
	private boolean isPolling = false;
	/**
	 * Makes the battery warning fire once per low spell; it is cleared when the level rises above
	 * lowBatterylevel.
	 */
	private boolean batteryNotified = false;

	/**
	 * Reused for every status update; warnBuilder is rebuilt for each SMS or battery warning.
	 */
	private NotificationCompat.Builder permBuilder;
	private NotificationCompat.Builder warnBuilder;

	private String PERM_CHANNEL_ID = "PermNotify";
	private String WARN_CHANNEL_ID = "WarnNotify";

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.i("backgroundService", "onCreate starting");

		appFactory = AppFactory.instance();
		// Sets the context only when none is set, so a context set earlier stays.
		if (appFactory.getCurrentContext() == null)
			appFactory.setCurrentContext(this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		unreadSmsChecker = new UnreadSmsChecker(this, appFactory);
		pollRouterHandler = new Handler();
		// No client can be bound yet, so the first SMS poll waits 60 s.
		scheduleNextPoll();
		routerConnector = appFactory.createRouterConnector(this);

		// Notification channels exist only from API 26; on older versions NotificationCompat
		// ignores the channel ids.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence warnName = getString(R.string.warn_channel_name);
			CharSequence permName = getString(R.string.perm_channel_name);

			int warnImportance = NotificationManager.IMPORTANCE_DEFAULT;
			int permImportance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel warnChannel = new NotificationChannel(WARN_CHANNEL_ID, warnName, warnImportance);
			mNotificationManager.createNotificationChannel(warnChannel);

			NotificationChannel permChannel = new NotificationChannel(PERM_CHANNEL_ID, permName, permImportance);
			mNotificationManager.createNotificationChannel(permChannel);
		}

		permBuilder = new NotificationCompat.Builder(this, PERM_CHANNEL_ID);

		// Must come after routerConnector and permBuilder are created, because polling leads to
		// dataUpdated, which uses both.
		startPolling();

		IntentFilter filter = new IntentFilter();
		// A custom action lets other components ask the service to start connector polling.
		filter.addAction("com.ixvoza.wifimonitor.SIGNAL_SERVICE");
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);

		Log.i("backgroundService", "onCreate finished");
	}
	
	@Override
	public void onDestroy()
	{
		// The receiver is unregistered right after, so no broadcast can restart polling once it
		// has stopped.
		stopPolling();
		unregisterReceiver(receiver);
		// Ends the poll timer's thread and drops queued polls and delayed starts.
		timer.cancel();
		pollRouterHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("backgroundService", "onStartCommand");
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.i("backgroundService", "onBind");
		return serviceBinder;
	}

	/**
	 * Returned from onBind. It gives clients the service and holds one observer slot, whose
	 * presence sets both the poll interval and where new SMS go.
	 */
	public class SmsServiceBinder extends Binder
	{
		private SmsBackgroundServiceInterface observer;

		public SmsBackgroundService getService()
		{
			return SmsBackgroundService.this;
		}

		public void registerObserver(SmsBackgroundServiceInterface client)
		{
			observer = client;
			// Replaces any earlier observer and reschedules, so a pending 60 s wait becomes 2 s at
			// once.
			scheduleNextPoll();
		}

		public void unregisterObserver()
		{
			// The already pending poll keeps its interval; the next one scheduled uses 60 s.
			observer = null;
		}

		public boolean updateServiceListenerWithNewSms(SmsWrapper sms)
		{
			if (observer != null)
			{
				observer.smsReceived(sms);
				return true;
			}
			// False tells the caller no client took the SMS, so it falls back to a notification.
			return false;
		}
		
		public boolean clientRegistered()
		{
			return observer != null;
		}
	}

	public SmsWrapper lastUnreadSms()
	{
		return unreadSmsChecker.lastReadSms();
	}

	public int refreshFrequency()
	{
		// Milliseconds until the next SMS poll.
		return isClientRegistered() ? 2000 : 60000;
	}

	@Override
	public void scheduleNextPoll()
	{
		Log.i("backgroundService", "Schedule next poll");
		if (timerTask != null)
			timerTask.cancel();

		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Log.d("backgroundService", "pollExpired");
				// Runs on the Timer thread, so the poll is posted to the handler instead of being
				// run here.
				pollRouterHandler.post(pollRouterTask);
			}
		};
		// One-shot: another scheduleNextPoll call is needed for the next poll. Once onDestroy has
		// cancelled the timer, a poll that was still out schedules none.
		try {
			timer.schedule(timerTask, refreshFrequency());
		} catch (IllegalStateException e) {
			Log.i("backgroundService", "Timer cancelled, no next poll");
		}
	}

	private Runnable pollRouterTask = new Runnable()
	{
		@Override
		public void run()
		{
			unreadSmsChecker.pollRouter();
		}
	};

	private void createNotification(RouterDevice device, String message, String sender)
	{
		// SINGLE_TOP reuses a DashboardActivity already on top; InvokeInbox true, along with the
		// device parcel, goes with the intent.
		Intent intent = new Intent(this, DashboardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("Parcel", appFactory.createRouterDeviceParcelWrapper(device));
		intent.putExtra("InvokeInbox", true);

		// Request code SmsNotificationId keeps this pending intent separate from the status
		// notification's; FLAG_UPDATE_CURRENT gives it this SMS's device.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),
				SmsNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		warnBuilder = new NotificationCompat.Builder(this, WARN_CHANNEL_ID);
		warnBuilder.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.icon_in_app)
			.setContentTitle(message)
			.setContentText(sender)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
			.setContentIntent(pendingNotificationIntent);

		// The fixed id means a newer SMS replaces the previous SMS notification instead of adding
		// another.
		mNotificationManager.notify(SmsNotificationId, warnBuilder.build());
	}
	
	/* 
	 * Hands the sms to a registered client; if no client is registered,
	 * a notification is shown instead.
	 */
	private void updateActivityOrCreateNotification(SmsWrapper sms, RouterDevice device)
	{
		if (!serviceBinder.updateServiceListenerWithNewSms(sms))
		{
			createNotification(device, sms.message(), sms.sender());
		}
	}

	@Override
	public boolean isClientRegistered()
	{
		return serviceBinder.clientRegistered();
	}

	@Override
	public void cancelNotifications()
	{
		// Clears only the SMS notification; the status and battery ones stay.
		mNotificationManager.cancel(SmsNotificationId);
	}
	
    
    /**
     * Wi-Fi connected restarts connector polling after 4 s and screen on after 2 s, both through
     * the handler so onDestroy can drop them. Screen off stops polling, and SIGNAL_SERVICE starts
     * it at once. startPolling does nothing if polling is already on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.i("backgroundService", "onReceive - "+WifiManager.NETWORK_STATE_CHANGED_ACTION);
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null)
                {
                    if (netInfo.isConnected())
                    {
                        // Connected to the SSID
                        pollRouterHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    startPolling();
                            }
                        }, 4000);
                    }
                }
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("backgroundService", "onReceive - "+Intent.ACTION_SCREEN_ON);
                pollRouterHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            startPolling();
                    }
                }, 2000);
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("backgroundService", "onReceive - "+Intent.ACTION_SCREEN_OFF);
                // stopPolling also clears currentRouterDevice, so the next start uses the
                // connector's no-argument form.
                stopPolling();
            }
            if (action.equals("com.ixvoza.wifimonitor.SIGNAL_SERVICE")) {
                Log.i("backgroundService", "onReceive - com.ixvoza.wifimonitor.SIGNAL_SERVICE");
                startPolling();
            }
        }
    };

    @Override
	public void newUnreadSmsReceived(SmsWrapper sms, RouterDevice device)
	{
		updateActivityOrCreateNotification(sms, device);
	}

	/**
	 * Removes the status notification and forces permBuilder to be set up again next time.
	 */
	private void disableNotification()
	{
        mNotificationManager.cancel(DataNotificationId);
		isNotificationPresented = false;
	}

	/**
	 * An empty message shows device status; any other message becomes the text under the app name.
	 */
	private void enableNotification(String message)
	{
		Log.i("backgroundService", "enableNotification");
		// Setup runs once per showing, so the content intent keeps the currentRouterDevice present
		// at that time, with InvokeInbox false.
		if (!isNotificationPresented)
		{
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (currentRouterDevice != null)
			{
				intent.putExtra("Parcel", appFactory.createRouterDeviceParcelWrapper(currentRouterDevice));
			}
			intent.putExtra("InvokeInbox", false);

			// Request code DataNotificationId keeps this pending intent apart from the SMS one.
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),
					DataNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			permBuilder.setContentIntent(pendingNotificationIntent);
			permBuilder.setSmallIcon(R.drawable.icon_in_app);
			permBuilder.setContentTitle(getString(R.string.app_name));
			permBuilder.setOnlyAlertOnce(true);
			permBuilder.setOngoing(true);
			permBuilder.setPriority(Notification.PRIORITY_MIN);

			isNotificationPresented = true;
		}

		if (message != ""){
			setMessage(message);
		}else if (currentRouterDevice == null)
		{
			disableNotification();
			return;
		}
		else if (currentRouterDevice.connectionState().equals("connected"))
		{
			// For example, signal 80 and battery 55 are passed as "80%" and "55%" into the
			// status_overview template.
			permBuilder.setContentTitle(currentRouterDevice.networkName() + " ("
					+ currentRouterDevice.bearer() + ")");
			permBuilder.setContentText(String.format(getString(R.string.status_overview),
					currentRouterDevice.signalStrength() + "%", currentRouterDevice.batteryLevel()
							+ "%"));
		}
		else
		{
			setMessage(getString(R.string.not_connected));
		}

		permBuilder.setWhen(System.currentTimeMillis());

		// Each call reposts under DataNotificationId; setOnlyAlertOnce keeps later updates silent.
		mNotificationManager.notify(DataNotificationId, permBuilder.build());
	}
    
    private void setMessage(String message){
        permBuilder.setContentTitle(getString(R.string.app_name));
        permBuilder.setContentText(message);
    }

    /**
     * At level 20 or below the warning is posted once; further low readings post nothing. At 21 or
     * above it is cancelled and re-armed.
     */
    private void checkBattery(RouterDevice currentRouterDevice)
    {
        int batteryLevel = currentRouterDevice.batteryLevel();

        String batNotify = getString(R.string.battery_notification_title);
        String batNotifyText = getString(R.string.battery_notification);
    
        if (batteryLevel <= lowBatterylevel)
        {
            if (!batteryNotified)
            {
                warnBuilder = new NotificationCompat.Builder(this, WARN_CHANNEL_ID);

                warnBuilder.setContentTitle(batNotify)
                    .setContentText(batNotifyText)
                    .setSmallIcon(R.drawable.icon_in_app)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(batNotifyText));

                mNotificationManager.notify(BattNotificationId, warnBuilder.build());
                batteryNotified = true;
            }
        }
        else
        {
            mNotificationManager.cancel(BattNotificationId);
            batteryNotified = false;
        }
    }
		
	private void startPolling()
	{
		Log.i("backgroundService", "startPolling");

		// The preference is read on every call. When background polling is off, this removes the
		// status notification and stops any polling.
		StoredPreferences storedPreferences = AppFactory.instance().createStoredPreferences();
		if (storedPreferences.getBackgroundSmsPollingEnabled())
		{
			if (!isPolling)
			{
				// Passes the last known device if there is one, otherwise calls the no-argument
				// start.
				if (currentRouterDevice != null)
				{
					routerConnector.startPolling(currentRouterDevice);
				}
				else
				{
					routerConnector.startPolling();
				}
				
				isPolling = true;
			}
		}
		else
		{
			disableNotification();
			stopPolling();
		}
	}

	private void stopPolling()
	{
		Log.i("backgroundService", "stopPolling");
		if (isPolling)
		{
			routerConnector.stopPolling();
			// Forgetting the device means status is not shown again until a new dataUpdated
			// arrives.
			currentRouterDevice = null;
			isPolling = false;
		}
	}

	@Override
	public void dataUpdated(RouterDevice router)
	{
		Log.i("backgroundService", "dataUpdated");
		// Stored first, because both checkBattery and enableNotification read this device.
		currentRouterDevice = router;
		
		checkBattery(currentRouterDevice);
		// The empty message selects the device-status branch.
		enableNotification("");
	}

	@Override
	public void connectionLost()
	{
		Log.i("backgroundService", "connectionLost");
		// Stops only connector polling; the SMS poll timer keeps its schedule.
		disableNotification();
		stopPolling();
	}

	@Override
	public void noWifiConnection()
	{
		Log.i("backgroundService", "noWifiConnection");
		disableNotification();
		stopPolling();
	}

	@Override
	public void simPinLocked(RouterDevice router)
	{
		Log.i("backgroundService", "simPinLocked");
		// enableNotification runs before stopPolling clears currentRouterDevice, so a first-time
		// setup can still put the device into the content intent.
		enableNotification(getString(R.string.enter_pin));
		stopPolling();
	}
	
	@Override
	public void simPukLocked(RouterDevice router)
	{
		Log.i("backgroundService", "simPukLocked");
		enableNotification(getString(R.string.enter_puk));
		stopPolling();
	}

	@Override
	public void simPinInvalid(RouterDevice router)
	{
		Log.i("backgroundService", "simPinInvalid");
		// An invalid PIN gets the same enter-PIN prompt as a locked one.
		enableNotification(getString(R.string.enter_pin));
		stopPolling();
	}

}
