/*
 * Runs as a sticky Android service that links an activity, a local web server that receives pushed
 * commands, and a remote unit reached over HTTP at the IVMM address. The first start registers
 * broadcast receivers, schedules periodic settings checks and driver-name lookups, and starts
 * worker pools and web servers; every start then queues a background refresh of IP addresses and
 * connection state. Most results, from pool threads or broadcasts, are posted as MSG_UPDATE
 * bundles to this service's own Messenger, so MsgHandler applies them to the shared DataStore on
 * one thread and forwards the accumulated changes to the activity. Subscriptions to pushed data
 * are posted to the unit and withdrawn after 60 seconds without traffic, with a 5 second grace
 * period that a new subscribe cancels.
 */
package com.lansator.connect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.ExecutorsWithLog;
import com.lansator.Forms.FormConstants;
import com.lansator.LogUncaughtExceptionHandler;
import com.lansator.commands.City;
import com.lansator.commands.DataRequest;
import com.lansator.commands.TabletInfo;
import com.lansator.connect.Command;
import com.lansator.connect.DeviceConfigurer;
import com.lansator.connect.cp.CityProviderClient;
import com.lansator.connect.forms.ITFormManager;
import com.lansator.connect.service.Handlers.AlertDriverHandler;
import com.lansator.connect.service.Handlers.CmdHandler;
import com.lansator.connect.service.Handlers.CmdResultHandler;
import com.lansator.connect.service.Handlers.FourteenHourHandler;
import com.lansator.connect.service.Handlers.HosLogDataHandler;
import com.lansator.connect.service.Handlers.ITMHandler;
import com.lansator.connect.service.Handlers.IgnitionHandler;
import com.lansator.connect.service.Handlers.IvmmDataHandler;
import com.lansator.connect.service.Handlers.OccupantListHandler;
import com.lansator.connect.service.Handlers.ParamReplyHandler;
import com.lansator.connect.service.Handlers.ProgramTrailerHandler;
import com.lansator.connect.service.Handlers.RulesInfoHandler;
import com.lansator.connect.service.Handlers.TextMsgsHandler;
import com.lansator.connect.service.Handlers.TimeRemainingHandler;
import com.lansator.connect.service.Handlers.WorkAloneHandler;
import com.lansator.inthincapilib.APIClient;
import com.lansator.inthincapilib.APIReply;
import com.lansator.inthincapilib.APIRouterData;
import com.lansator.inthincapilib.APIStatus;
import com.lansator.settingslib.Settings;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IService extends Service {
	/**
	 * Message codes exchanged with the activity: MSG_FROM_SERVER hands the activity this service's
	 * Messenger, and MSG_FINISH is sent when ACTION_STOP arrives.
	 */
	public static final int MSG_FROM_ACTIVITY = 12;
	public static final int MSG_FROM_SERVER = 13;
    public static final int MSG_FINISH = 14;
	public static final int MSG_STATUSREPLY = 15;
	public static final String TAG = "lansatorConnect";
	/**
	 * Sizes both the scheduled task pool and the worker pool behind the web server on SERVER_PORT.
	 */
	public static final int NUMOF_WORKERS = 4;
	public static final String MESSENGER = "messenger";
	public static final String WHO = "who";
	public static final int SERVER_PORT = 8291;				// android tablet server port
	public static final int J44_PORT_REMOTE = 80;				// android cradle server port
	/**
	 * backgroundSetup compares this against the seconds since mLastCommTime and unsubscribes once
	 * the gap is larger.
	 */
	public static final int SINCE_LAST_COMM_TIMEOUT = 60;		// seconds
	public static final int LATEST_CITIES_LIMIT = 5;

	public static final String ACTION_PING = "com.lansator.connect.PING";
	public final static String ACTION_STOP = "com.lansator.connect.STOP";
	public static final String ACTION_HALT = "com.lansator.connect.HALT";
	public static final String ACTION_STATUSREPLY = "com.lansator.connect.STATUSREPLY";
	public static final String ACTION_CHECK_SETTINGS = "com.lansator.connect.CHECKSETTINGS";
	public static final String ACTION_GET_FORMS = "com.lansator.connect.GET_FORMS";
	public static final String ACTION_FETCH_OCCUPANTS = "com.lansator.connect.FETCH_OCCUPANTS";
	public static final String PERMISSION_BROADCAST = "com.lansator.connect.permission.BROADCAST";	// signature level, in the manifest
	public static final int MSG_SUBSCRIBE = 16;
	public static final int MSG_UNSUBSCRIBE = 17;
	public static final int MSG_POST_TO_IVMM = 18;
	public static final int MSG_UPDATE = 11;
	public static final int MSG_HISTORICAL_UPDATE = 19;
	public static final int MSG_WIFI_SCAN = 20;
	public static final int MSG_HISTORICAL_REFRESH = 21;
	public static final String HISTORICAL_OBJECTS_DATE_FORMAT= "yyyy-MM-dd HH:mm:ss";

	
	/**
	 * onStartCommand overwrites this from DeviceConfigurer and then from a "devConfig" extra; the
	 * value 6 switches to loopback addresses and starts the J44 server on port 8290.
	 */
	public int mDevConfig = 2;		// assumes Truck.  Tablet sends Tablet devConfig.

	private Handler mMsgHandler = null;
	private Messenger mMessenger = null;
	private Messenger mActMessenger = null;
	private ExecutorService mWorkerPool = null;
	private WebServer mWebServer = null;
	private ExecutorService mJ44WorkerPool = null;
	private J44WebServer mJ44WebServer = null;
	private boolean mRunning = false;	
	private ScheduledExecutorService mThreadPool = null;
	private Boolean mLastCommCleared = false;
	/**
	 * Refreshed when a pushed command finds a handler and when a subscription is posted;
	 * backgroundSetup reads it to decide on unsubscribing.
	 */
	private Long mLastCommTime = 0L;
	private DataStore mDataStore;
	private DataChangeSender mChangeSender;
	/**
	 * Shared with ITFormManager; starts true, and a wifi connect only requests forms while it is
	 * still true.
	 */
	public AtomicBoolean mNeedForms;
	/**
	 * Port used for REST calls to the gateway: 8290 when mDevConfig is 6, otherwise
	 * J44_PORT_REMOTE.
	 */
	private int mJ44Port = J44_PORT_REMOTE;

	private TabletReceiver mReceiver = null;
	/**
	 * subscribe sets this to 1 and unsubscribe to 0; the delayed actualUnsubscribe proceeds only
	 * while it is still 0, so a subscribe inside the 5 second delay cancels the pending
	 * unsubscribe.
	 */
	private final AtomicInteger mSubscribeCount = new AtomicInteger(0);
	private final Gson mGson = new Gson();
	/**
	 * Holds this service's Messenger under MESSENGER and is reused for every MSG_FROM_SERVER reply
	 * to an activity.
	 */
	private final Bundle mBundleOfMessenger = new Bundle(5);
	/**
	 * Set when an activity hands over its Messenger or wifi state changes; backgroundSetup
	 * subscribes while it is set and the unit is reachable, and subscribe clears it.
	 */
	private final AtomicBoolean mNeedSubscribe = new AtomicBoolean(false);
    /**
     * Keyed by command name, the path with its four-character prefix removed; one handler instance
     * is reused for every message of its command.
     */
    private final HashMap<String, ITMHandler> mHandlers = new HashMap<String, ITMHandler>();


	/**
	 * mMessenger must exist before DataStore.load and before the handlers that take it are built,
	 * which is why it is created first.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUncaughtExceptionHandler.INSTANCE.init(getApplicationContext());
		mReceiver = new TabletReceiver();
		mDataStore = new DataStore(this);
		mChangeSender = new DataChangeSender();
		mMsgHandler = new MsgHandler();
		mMessenger = new Messenger(mMsgHandler);
		mBundleOfMessenger.putParcelable(MESSENGER, mMessenger);
		// Starting the silence timer now keeps the first background pass from unsubscribing at
		// once.
		mLastCommTime = System.currentTimeMillis();
		mDataStore.load(mMessenger);
		mNeedForms = new AtomicBoolean();
		mNeedForms.set(true);
		// Each handler is registered under its own CMD key; a second handler with the same key
		// would replace the first.
		mHandlers.clear();
		mHandlers.put(AlertDriverHandler.CMD, new AlertDriverHandler(mDataStore));
		mHandlers.put(CmdHandler.CMD, new CmdHandler(mDataStore));
		mHandlers.put(CmdResultHandler.CMD, new CmdResultHandler(mDataStore));
		mHandlers.put(FourteenHourHandler.CMD, new FourteenHourHandler(mMessenger));
		mHandlers.put(HosLogDataHandler.CMD, new HosLogDataHandler());
		mHandlers.put(IgnitionHandler.CMD, new IgnitionHandler(mMessenger));
		mHandlers.put(IvmmDataHandler.CMD, new IvmmDataHandler(mMessenger));
		mHandlers.put(OccupantListHandler.CMD, new OccupantListHandler());
		mHandlers.put(ParamReplyHandler.CMD, new ParamReplyHandler(mDataStore));
		mHandlers.put(RulesInfoHandler.CMD, new RulesInfoHandler(mDataStore));
		mHandlers.put(TextMsgsHandler.CMD, new TextMsgsHandler(mMessenger));
		mHandlers.put(TimeRemainingHandler.CMD, new TimeRemainingHandler());
		mHandlers.put(WorkAloneHandler.CMD, new WorkAloneHandler(mDataStore));
        mHandlers.put(ProgramTrailerHandler.CMD, new ProgramTrailerHandler());
	}

	/**
	 * Forwards to onStartCommand with flags 0 so both start paths share one setup.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
        onStartCommand(intent, 0, startId);
	}

	/**
	 * Returns START_STICKY, so the system may restart the service with a null intent, which the
	 * intent check below allows for.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The block runs once per run of the service; later starts only process extras and queue a
		// background refresh.
		if (!mRunning) {
			mRunning = true;
			Context ctx = getBaseContext();
			int n = 0;
			// Yields up to 32 times waiting for a context; if it stays null, null is passed on to
			// the worker thread factories.
			while (ctx == null && n < 32) {
				if (n == 0) Log.e(TAG, "IService: Context was null from getBaseContext()");
				Thread.yield();				// give another chance
				ctx = getBaseContext();
				n++;
			}
			IntentFilter intentFilter = new IntentFilter(ACTION_PING);
			intentFilter.addAction(ACTION_STOP);
			intentFilter.addAction(ACTION_HALT);
			intentFilter.addAction("com.lansator.REQ_RFSWITCH");
			intentFilter.addAction("com.lansator.STATUS");
			intentFilter.addAction(ACTION_STATUSREPLY);
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("com.lansator.OSUPGRADE_AVAILABLE");
			// These actions come from the system and other apps, so no sender permission is
			// required.
			registerReceiver(mReceiver, intentFilter);			// the suite's other apps and the system send these
			IntentFilter ownFilter = new IntentFilter(ACTION_CHECK_SETTINGS);
			ownFilter.addAction(ACTION_GET_FORMS);
			ownFilter.addAction(ACTION_FETCH_OCCUPANTS);
			// Same receiver registered again, but these actions are only delivered from senders
			// holding PERMISSION_BROADCAST.
			registerReceiver(mReceiver, ownFilter, PERMISSION_BROADCAST, null);		// this app's own: from it and apps signed like it
			// checkSettings first runs after 10 seconds and then every 300; lookupDriverName after
			// 15 seconds and then every 60. Both share the pool with the one-off tasks queued
			// elsewhere.
			if (mThreadPool == null) {
				mThreadPool = ExecutorsWithLog.newScheduledThreadPool(NUMOF_WORKERS);
				mThreadPool.scheduleAtFixedRate(new Runnable() {
					public void run() {
						checkSettings();
					}
				}, 10, 300, TimeUnit.SECONDS);
				mThreadPool.scheduleAtFixedRate(new Runnable() {
					public void run() {
						lookupDriverName();
					}
				}, 15, 60, TimeUnit.SECONDS);
			}
			if (mWorkerPool == null) {
				mWorkerPool = ExecutorsWithLog.newFixedThreadPool(NUMOF_WORKERS, new WorkerThreadFactory(ctx, 
						mMessenger));
			}
			if (mWebServer == null) {
				mWebServer = new WebServer(SERVER_PORT, mWorkerPool);
				mWebServer.start();
			}
			// Uses the DeviceConfigurer value because the "devConfig" extra is read only further
			// down; that extra therefore affects later address lookups, not whether the J44 server
			// starts.
			mDevConfig = DeviceConfigurer.getDevConfig();
			if (mDevConfig == 6) {
				mJ44Port = 8290;
				if (mJ44WorkerPool == null) {
					mJ44WorkerPool = ExecutorsWithLog.newFixedThreadPool(2, new J44WorkerThreadFactory(ctx));
				}
				if (mJ44WebServer == null) {
					mJ44WebServer = new J44WebServer(mJ44Port, mJ44WorkerPool);
					mJ44WebServer.start();
				}
			}
			// Runs on the calling thread so the local and gateway addresses are in DataStore
			// before any background task reads them.
			getLocalIPData();
		}

		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey(WHO)) {
					// The value under WHO is read but not stored.
					extras.getString(WHO);
				}				
				if (extras.containsKey("devConfig")) {
					mDevConfig = extras.getInt("devConfig");
					Log.d(TAG, String.format("IService: devConfig=%d", mDevConfig));
				}
				// When an activity passes its Messenger, it gets this service's Messenger and then
				// the full DataStore state; mNeedSubscribe is set even if either send fails.
				if (extras.containsKey(MESSENGER)) {
					mActMessenger = (Messenger)extras.get(MESSENGER);
					Message msg = Message.obtain(null, MSG_FROM_SERVER);
					msg.setData(mBundleOfMessenger);
					try {
						mActMessenger.send(msg);
						mDataStore.sendFull(mActMessenger);		// do full state
					} catch (RemoteException e) {
						Log.e(TAG, String.format("IService: failed to send messenger to Activity, err=%s", 
								  e.getLocalizedMessage()));
					}
					mNeedSubscribe.set(true);
				}
			}
		}

		// Every start, including repeats, queues one refresh of addresses, connection state and
		// subscription on the pool.
		mThreadPool.execute(new RunBackgroundSetup());
		return START_STICKY;
	}

	/**
	 * destroyed is 0 when called directly, in which case stopSelf follows; onDestroy passes 1 so
	 * the service does not ask to stop itself while already being destroyed.
	 */
	public void handleStop(int destroyed) {
		if (mRunning) {
			// Clearing mRunning first makes the handler, backgroundSetup, checkSettings and
			// lookupDriverName do nothing from here on.
			mRunning = false;
			if (mThreadPool != null) {
				mThreadPool.shutdown();
				mThreadPool = null;
			}
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			mActMessenger = null;
			mMessenger = null;
			// Web servers stop accepting before their worker pools are shut down, and each pool
			// gets up to 30 seconds to finish its current requests.
			if (mWebServer != null) {
				mWebServer.stopRunning();
				mWebServer = null;
			}
			
			/* wait for workerpool to die */
			if (mWorkerPool != null) {
				mWorkerPool.shutdown();
				try {
					mWorkerPool.awaitTermination(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Log.w(TAG, "Worker pool shutdown was Interrupted");
				}
				mWorkerPool = null;
			}
			if (mJ44WebServer != null) {
				mJ44WebServer.stopRunning();
				mJ44WebServer = null;
			}
			
			/* wait for j44workerpool to die */
			if (mJ44WorkerPool != null) {
				mJ44WorkerPool.shutdown();
				try {
					mJ44WorkerPool.awaitTermination(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Log.w(TAG, "J44Worker pool shutdown was Interrupted");
				}
				mJ44WorkerPool = null;
			}
		}
		if (destroyed == 0) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handleStop(1);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return  mMessenger.getBinder();
	}

	/**
	 * Created in onCreate, so it runs on that thread's Looper; messages are dropped until the
	 * service is running and an activity Messenger is known.
	 */
	class MsgHandler extends Handler {
		/**
		 * Makes only the first "/it/ivmmData" message after the handler is created trigger an
		 * extra checkSettings.
		 */
		boolean firstReceived = true;
		@Override
		public void handleMessage(Message msg) {
			if (mRunning && mActMessenger != null) {
				if (msg.what == MSG_FROM_ACTIVITY) {
					Bundle b = msg.getData();
					if (b != null) {
						if (b.containsKey(MESSENGER)) {
							mActMessenger = (Messenger)b.getParcelable(MESSENGER);
						}
					}
				} else if (msg.what == MSG_SUBSCRIBE) {
					subscribe();
				} else if (msg.what == MSG_UNSUBSCRIBE) {
					unsubscribe();
				} else if (msg.what == MSG_POST_TO_IVMM) {
					Bundle b = msg.getData();
					if (b != null && b.containsKey("path") && b.containsKey("body")) {
						final String path = b.getString("path");
						final String json = b.getString("body");
						final Command cmd = new Command(path, json);
						// The post goes to the IVMM over the network, so it runs on the pool
						// rather than in the handler.
						mThreadPool.submit(new Runnable() {
							public void run() {
								postCmdsToIVMM("Attempt to post "+path+" to ivmm, failed", cmd);
							}
						});
					}
				} else if (msg.what == MSG_WIFI_SCAN) {
					startWifiScan();
				} else if (msg.what == 1 || msg.what == 4) {
					Bundle b = msg.getData();
					if (b != null && b.containsKey("path") && b.containsKey("body")) {
						String path = b.getString("path");
						String json = b.getString("body");
						
						if (firstReceived && path.equals("/it/ivmmData")) {
							firstReceived = false;
							mThreadPool.submit(new Runnable() {
								public void run() {
									checkSettings();
								}
							});
						}
						
						if (path.startsWith("/id/") || path.startsWith("/it/")) {
							// "/it/ivmmData" becomes "ivmmData"; only the prefixes "/id/" and
							// "/it/" are accepted, and any other path is logged and dropped.
							String cmd = path.substring(4);		// cmd is without prefix of "/??/" , e.g. "/it/cmd" ==> "cmd"
							if (mHandlers.containsKey(cmd)) {
								mLastCommTime = System.currentTimeMillis();
								ITMHandler h = mHandlers.get(cmd);
								// The handler is given the current activity Messenger and body,
								// then run synchronously on this thread before the changes are
								// sent below.
								h.init(mActMessenger, json, getBaseContext());
								h.run();
							} else {
								Log.i(TAG, String.format("IService: no handler for command %s", cmd));
							}
						} else {
							Log.i(TAG, String.format("IService: invalid path %s, not handled", path));
						}
					} 
					else {
						Log.i(TAG, "IService: msg_driver is missing data");
					}
				} else if (msg.what == MSG_UPDATE) {
					Bundle b = msg.getData();
					if (b.containsKey("fourteenhour")) {
						boolean enabled = b.getBoolean("fourteenhour");
						mDataStore.setFourteenHour(enabled);
					}
					if (b.containsKey("hosEnabled")) {
						boolean hosEnabled = b.getBoolean("hosEnabled");
						mDataStore.setHosEnabled(hosEnabled);
					}
					if (b.containsKey("hosSetting")) {
						mDataStore.setHosSetting(b.getInt("hosSetting"));
					}
					if (b.containsKey("formSetting")) {
						mDataStore.setFormSetting(b.getInt("formSetting"));
					}
                    if (b.containsKey("loginState")) {
                        Log.d(TAG, String.format("IService: set loginState to %d", b.getInt("loginState")));
						mDataStore.setLoginState(b.getInt("loginState"));
                    }
					if (b.containsKey("hosState")) {
						int hosState = b.getInt("hosState");
						mDataStore.setHosState(hosState);
					}
					if (b.containsKey("hosRuleset")) {
						mDataStore.setHosRuleset(b.getInt("hosRuleset"));
					}
					if (b.containsKey("postTripCompleted")) {
						mDataStore.setPostTripCompleted(b.getBoolean("postTripCompleted"));
					}
					if (b.containsKey("dvirPrevEmpDrove")) {
						mDataStore.setDvirPrevEmpDrove(b.getBoolean("dvirPrevEmpDrove"));
					}
					if (b.containsKey("tabempid")) {
						mDataStore.setTabEmpID(b.getString("tabempid"));
					}
					// Compares old and new IDs case-insensitively. Example: "" to "123" is a log
					// in, "123" to "456" a new employee, and both set Logout, clear the name and
					// queue a lookup; "123" to "" sets Login and clears the name.
					if (b.containsKey("empID")) {
						String oldID = mDataStore.getEmpID();
						String newID = b.getString("empID");
						mDataStore.setEmpID(newID);
						boolean newEmp = false;
						if (oldID.length() > 0 && newID.length() > 0) {
							if (!oldID.equalsIgnoreCase(newID)) {
								Log.d(TAG, String.format("IService: empID changed from %s to %s", oldID, newID));
								newEmp = true;
							}
						} else if (oldID.length() > 0) {			// driver logged out
							Log.d(TAG, String.format("IService: %s logged out", oldID));
							mDataStore.setLoginState(DataStore.LoginState.Login);
							mDataStore.setEmployeeName("");
						} else if (newID.length() > 0) {			// driver logged in
							Log.d(TAG, String.format("IService: %s logged in", newID));
							newEmp = true;
						}
						if (newEmp) {
							mDataStore.setLoginState(DataStore.LoginState.Logout);
							mDataStore.setEmployeeName("");
							mThreadPool.execute(new Runnable() {
								public void run() {
									lookupDriverName();
								}
							});
						}
					}
					// Read after empID, so a bundle carrying both a new ID and a name keeps the
					// name instead of the cleared value.
					if (b.containsKey("empName")) {
						mDataStore.setEmployeeName(b.getString("empName"));
					}
					if (b.containsKey("mcmid")) {
						mDataStore.setMcmid(b.getString("mcmid"));
					}
					if (b.containsKey("prevEmpID")) {
						mDataStore.setPrevEmpID(b.getString("prevEmpID"));
					}
					if (b.containsKey("trailerID")) {
						mDataStore.setTrailerID(b.getString("trailerID"));
					}
					if (b.containsKey("trailerDetect")) {
						mDataStore.setTrailerAutodetected(b.getBoolean("trailerDetect"));
					}
					if (b.containsKey("vehicleID")) {
						mDataStore.setVehicleID(b.getString("vehicleID"));
					}
					if (b.containsKey("safeToOperate")) {
						mDataStore.setSafeToOperate(b.getBoolean("safeToOperate"));
					}
					if (b.containsKey("serviceno")) {
						mDataStore.setServiceno(b.getString("serviceno"));
					}
					if (b.containsKey("speed")) {
						mDataStore.setSpeed(b.getInt("speed"));
					}
					if (b.containsKey("summaryPending")) {
						mDataStore.setSummaryPending(b.getBoolean("summaryPending"));
					}					
					if (b.containsKey("limit")) {
						mDataStore.setLimit(b.getInt("limit"));
					}
					if (b.containsKey("limitUnknown")) {
						mDataStore.setSpeedLimitUnknown(b.getBoolean("limitUnknown"));
					}
					if (b.containsKey("odometer")) {
						mDataStore.setOdometer(b.getInt("odometer"));
					}
					if (b.containsKey("onDutyTime")) {
						mDataStore.setOnDutyTime(b.getInt("onDutyTime"));
					}
					if (b.containsKey("drivingTime")) {
						mDataStore.setDrivingTime(b.getInt("drivingTime"));
					}
					if (b.containsKey("onRoad")) {
						mDataStore.setOnRoad(b.getBoolean("onRoad"));
					}
					if (b.containsKey("lat")) {
						mDataStore.setLatitude(b.getInt("lat"));
					}
					if (b.containsKey("lng")) {
						mDataStore.setLongitude(b.getInt("lng"));
					}
					if (b.containsKey("nsats")) {
						mDataStore.setNSats(b.getInt("nsats"));
					}
					if (b.containsKey("networkInfo")) {
						mDataStore.setNetworkInfo(b.getString("networkInfo"));
					}
					if (b.containsKey("statusmsg")) {
						mDataStore.setStatusMsg(b.getString("statusmsg"));
					}
					if (b.containsKey("statustime")) {
						mDataStore.setStatusTime(b.getInt("statustime"));
					}
					if (b.containsKey("timezone")) {
						mDataStore.setTimezone(b.getString("timezone"));
					}
					if (b.containsKey("dvirPreTrip")) {
						mDataStore.setDvirPreTripSetting(b.getInt("dvirPreTrip"));
					}
					if (b.containsKey("dvirPostTrip")) {
						mDataStore.setDvirPostTripSetting(b.getInt("dvirPostTrip"));
					}
					if (b.containsKey("dotTrip")) {
						mDataStore.setDotTrip(b.getBoolean("dotTrip"));
					}
					if (b.containsKey("gprsSigStrength")) {
						mDataStore.setGprsSignalStrength(b.getInt("gprsSigStrength"));
					}
					if (b.containsKey("gprsServiceStatus")) {
						mDataStore.setGprsServiceStatus(b.getBoolean("gprsServiceStatus"));
					}
					if (b.containsKey("wifiSigStrength")) {
						mDataStore.setWifiSignalStrength(b.getInt("wifiSigStrength"));
					}
					if (b.containsKey("altSleepAccomProhibited")) {
						mDataStore.setAsaProhibited(b.getBoolean("altSleepAccomProhibited"));
					}
					if (b.containsKey("allowHosWaiting")) {
						mDataStore.setHosWaitingAllowed(b.getBoolean("allowHosWaiting"));
					}
					if (b.containsKey("extProviderURI")) {
						mDataStore.setExtProviderURI(b.getString("extProviderURI"));
					}
					if (b.containsKey("ticketNoField")) {
						mDataStore.setTicketNoField(b.getString("ticketNoField"));
					}
                    // Rewrites ignState in this same bundle before the ignState block reads it:
                    // appState 0 always forces 0, and appState 1 turns an ignState of 2 (from the
                    // bundle or DataStore) into 0. Example: checkIgnitionState sends appState 0
                    // and ignState 2, and 0 is stored.
                    if (b.containsKey("appState")) {
                        int appState = b.getInt("appState");
                        Log.d(TAG, String.format("IService: appState=%d", appState));
                        mDataStore.setAppState(appState);
                        if (appState == 1) {
                            int ignState = mDataStore.getIgnState();
                            if (b.containsKey("ignState")) {
                                ignState = b.getInt("ignState");
                            }
                            if (ignState == 2) {
                                b.putInt("ignState", 0);
                            }
                        } else if (appState == 0) {
                            b.putInt("ignState", 0);
                        }
                    }
					if (b.containsKey("ignState")) {
						int ignState = b.getInt("ignState");
						Log.d(TAG, String.format("IService: ignState=%d", ignState));
						mDataStore.setIgnState(ignState);
					}
					if (b.containsKey("fobPending")) {
						boolean fobPending = b.getBoolean("fobPending");
						mDataStore.setFobPending(fobPending);
					}
					if (b.containsKey("fob")) {
						String s = b.getString("fob");
                        if (s == null) s = "";
						mDataStore.setFob(s);
					}
					// Runs on every MSG_UPDATE: a pending fob forces the FobPending state, and
					// once it is no longer pending the fob is cleared and the state falls back to
					// Login without an employee ID or Logout with one.
					if (mDataStore.isFobPending()) {
						if (mDataStore.getLoginState() != DataStore.LoginState.FobPending) {
							mDataStore.setLoginState(DataStore.LoginState.FobPending);
						}
					} else if (mDataStore.getLoginState() == DataStore.LoginState.FobPending) {
						mDataStore.setFob("");
						if (mDataStore.getEmpID().length() == 0)
							mDataStore.setLoginState(DataStore.LoginState.Login);
						else
							mDataStore.setLoginState(DataStore.LoginState.Logout);
					}
					if (b.containsKey("devLang")) {
				        mDataStore.setDevLanguage(b.getInt("devLang"));
			        }
				}
                else if (msg.what == MSG_HISTORICAL_UPDATE) {
                    Bundle b = msg.getData();
                    if (b.containsKey("cities")){
                        City city = (City) b.getParcelable("cities");
                        if (city != null) {
                            Log.d(TAG, String.format("City handleMessage():%s ", city.toString()));
                            new CityProviderClient(getBaseContext(), mGson).save(b);
                        }
                    }
                    return;
                } else if (msg.what == MSG_HISTORICAL_REFRESH) {
                    Bundle b = msg.getData();
                    if (b.containsKey("cities")){
                        refreshLocation();
                	}
                    return;
                }
				mDataStore.sendChanges(mActMessenger);
			}
		}
	
	}
	
	/**
	 * Never writes DataStore itself; it posts an "empName" MSG_UPDATE to its own handler so the
	 * write happens on the handler thread. A driver with no ID gets the name cleared; a driver
	 * with an ID and no name gets a lookup.
	 */
	public void lookupDriverName() {
		if (mRunning) {
			String empID = mDataStore.getEmpID();
			String empName = mDataStore.getEmployeeName();
			if (empID.isEmpty()) {
				if (!empName.isEmpty()) {			// clear name
					Bundle changes = new Bundle(1);
					changes.putString("empName", "");
					Message msg = Message.obtain(null, MSG_UPDATE);
					msg.setData(changes);
					try {
						mMessenger.send(msg);
					} catch (Exception e) {
						Log.e(TAG, String.format("IService: lookupDriverName: failed(clr) to send changes to Handler, err=%s", 
								e.getLocalizedMessage()));
					}
				}
			} else if (empName.isEmpty()) {
				String ivmmIP = mDataStore.getIvmmIP();
				if (!ivmmIP.isEmpty()) {
					String path = "/ep/getByEmpid/"+empID;
					// GET /ep/getByEmpid/<empID> on port 8080 and reads "name"; an empty result
					// sends nothing, so the next 60 second run tries again.
					empName = fetchRESTful(ivmmIP, 8080, path, "name");
					if (!empName.isEmpty()) {
						Bundle changes = new Bundle(1);
						changes.putString("empName", empName);
						Message msg = Message.obtain(null, MSG_UPDATE);
						msg.setData(changes);
						try {
							mMessenger.send(msg);
						} catch (Exception e) {
							Log.e(TAG, String.format("IService: lookupDriverName: failed(set) to send changes to Handler, err=%s", 
									e.getLocalizedMessage()));
						}
					}
				}
			}
		}
	}

	/**
	 * Scans visible networks, merges them with stored spots, and connects to the last one in
	 * sorted order whose SSID matches case-insensitively.
	 */
	private void startWifiScan() {
		SpotStore spots = new SpotStore(this, SpotStore.DataType.TAB);
		SpotScan scan = new SpotScan(this);
		List<Spot> list = scan.scan();
		spots.fetchSpots(list);
		Collections.sort(list);
		Spot toUse = null;
		for (Spot s : list) {
			Log.d(TAG, String.format("startWifiScan: %s", s.toString()));
			if (s.getSsid().equalsIgnoreCase("StoryWifi")) {
				toUse = s;
			}
		}
		if (toUse != null) {
			// An id below zero marks a spot not yet in the store; it is given credentials and a
			// timestamp and inserted before connecting.
			if (toUse.get_id() < 0) {
				toUse.setPass("PASSWORD");
				toUse.setCrypt("psk-mixed");
				toUse.setLasttime(new Date(System.currentTimeMillis()));
				spots.insertSpot(toUse);
			}
			int netID = scan.connect(toUse);
			// connect returns -1 when the network could not be joined; either way the result is
			// only logged.
			if (netID == -1) {
				Log.d(TAG, String.format("startWifiScan: failed to connect to %s", toUse.getSsid()));
			} else {
				Log.d(TAG, String.format("startWifiScan: successfully connected to %s", toUse.getSsid()));
			}
		}
		
	}

	/**
	 * Needs a local IP to tell the unit where to push; without one nothing is posted and
	 * mNeedSubscribe stays set.
	 */
	private void subscribe() {
		String localIP = mDataStore.getLocalIP();
		if (!localIP.isEmpty()) {
			// Cleared before posting, so a failed post is not retried by backgroundSetup until a
			// wifi change or a new activity Messenger sets the flag again.
			mNeedSubscribe.set(false);
			mSubscribeCount.set(1);
			mLastCommTime = System.currentTimeMillis();		// the unit's silence is timed from here
			Log.d(TAG, "IService: subscribe "+localIP+" for ivmmData, alertDriver");
			String json = mGson.toJson(new TabletInfo(localIP, "ivmmData", SERVER_PORT, 5));
			Command getivmmdata = new Command("/api/subscribe/ivmmData",json);
			json = mGson.toJson(new TabletInfo(localIP, "alertDriver", SERVER_PORT, 0));
			Command getalerts = new Command("/api/subscribe/alertDriver",json);
            //add program trailer subscription to the list
            json = mGson.toJson(new TabletInfo(localIP, "programTrailer", SERVER_PORT, 0));
            Command programTrailer = new Command("/api/subscribe/programTrailer",json);
			// Posts ivmmData, alertDriver and programTrailer in that order and stops at the first
			// failed post.
			postCmdsToIVMM("IService: Could not subscribe", getivmmdata, getalerts, programTrailer);
		}
	}

	private void unsubscribe() {
		final String localIP = mDataStore.getLocalIP();
		if (!localIP.isEmpty()) {
			// Zeroing the count arms the delayed unsubscribe; a subscribe within the next 5
			// seconds sets it back to 1 and cancels it.
			mSubscribeCount.set(0);			// clear subscribe count
			mThreadPool.schedule(new Runnable() {
				public void run() {
					actualUnsubscribe(localIP);
				}
			}, 5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs on the pool 5 seconds after unsubscribe, with the IP captured at that time rather than
	 * the current one.
	 */
	private void actualUnsubscribe(String localIP) {
		if (localIP != null && !localIP.isEmpty()) {
			int n = mSubscribeCount.get();
			if (n == 0) {
				Log.d(TAG, "IService: unsubscribe "+localIP+" from ivmmData, alertDriver");
				String json = mGson.toJson(new TabletInfo(localIP, "ivmmData", SERVER_PORT, 10));
				Command getivmmdata = new Command("/api/unsubscribe/ivmmData",json);
				json = mGson.toJson(new TabletInfo(localIP, "alertDriver", SERVER_PORT, 0));
				Command getalerts = new Command("/api/unsubscribe/alertDriver",json);
                //add program trailer unsubscription to the list
                json = mGson.toJson(new TabletInfo(localIP, "programTrailer", SERVER_PORT, 0));
                Command programTrailer = new Command("/api/unsubscribe/programTrailer",json);
                postCmdsToIVMM("IService: Could not unsubscribe", getivmmdata, getalerts, programTrailer);
			} else Log.d(TAG, String.format("IService: do not unsubscribe because count=%d", n));
		}
	}
	
	/**
	 * Posts a bundle to a Messenger under the given message code, logging and returning when
	 * either argument is null or the send fails.
	 */
	private class DataChangeSender {
		public void send(Messenger messenger, Bundle changes, int msgType) {
			if (messenger == null) {
				Log.e(TAG, String.format("messenger is null"));
				return;
			}
			if (changes == null) {
				Log.e(TAG, String.format("changes bundle is null"));
				return;
			}
			Message msg = Message.obtain(null, msgType);
			msg.setData(changes);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, String.format("send() failed, err=%s", e.getLocalizedMessage()));
			}
		}
	}
	
	/**
	 * GET request that accepts only status 200 and parses the body as a JSON object with Gson; it
	 * returns null for other statuses or an encoding failure.
	 */
	private HashMap<String, String> fetchRESTful(String host, int port, String path) {
		LinkedHashMap<String, String> map = null;
		APIReply reply = new APIReply();
		int rc = APIClient.serverGet(TAG, host, port, path, reply);
		if (rc == 200) {
			try {
				String json = new String(reply.content, "UTF-8");
				map = mGson.fromJson(json, LinkedHashMap.class);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, String.format("IServer: fetchRESTful: Encoding not supported for response from %s", path));
			}
		} else {
			Log.w(TAG, String.format("IService: fetchRESTful: received error %d for %s:%d%s", rc, host, port, path));
		}
		return map;
	}
	
	/**
	 * Returns "" when the request fails or the key is absent, so callers can test isEmpty instead
	 * of null.
	 */
	private String fetchRESTful(String host, int port, String path, String key) {
		String value = "";
		HashMap<String, String> map = fetchRESTful(host, port, path);
		if (map != null && map.containsKey(key)) {
			value = map.get(key);
		}
		return value;
	}
	
	/**
	 * Posts each non-null command to the IVMM on port 8080 in order and returns the first status
	 * other than 200. Example: if the second of three posts returns 404, the third is skipped and
	 * 404 is returned. With no IVMM IP or only null commands the result stays 500.
	 */
	public int postCmdsToIVMM(String errMsg, Command... cmds) {
		int rc = 500;			// assume error
		String ivmmIP = mDataStore.getIvmmIP();
		if (!ivmmIP.isEmpty()) {
			int port = 8080;
			for (Command cmd : cmds) {
				if (cmd != null) {
					Log.d(TAG, String.format("IService: posting %s:%d%s", ivmmIP, port, cmd.getPath()));
					rc = APIClient.serverPost(TAG, ivmmIP, port, cmd.getPath(), cmd.getBody());
					if (rc != 200) {
						Log.e(TAG, errMsg);
						return rc;
					}
				}
			}
		} else Log.w(TAG, "IService: postCmdsToIVMM: no IP address for the IVMM");
		return rc;
	}

	
	/**
	 * With mDevConfig 6 both addresses are loopback; otherwise they come from the wifi DHCP info,
	 * where 0 means none and becomes "". DataStore is written only when a value changed.
	 */
	private void getLocalIPData() {
		String gwStr, locStr;
		if (mDevConfig == 6) {
			// use local loopback
			mJ44Port = 8290;
			gwStr = "127.0.0.1";	
			locStr = "127.0.0.1";
		} else {
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			int gwIP = wm.getDhcpInfo().gateway;
			int locIP = wm.getDhcpInfo().ipAddress;

			mJ44Port = J44_PORT_REMOTE;			// remote cradle port
			if (gwIP == 0) gwStr = "";
			else gwStr = Formatter.formatIpAddress(gwIP);
			if (locIP == 0) locStr = "";
			else locStr = Formatter.formatIpAddress(locIP);
		}
		if (gwStr.compareTo(mDataStore.getGatewayIP()) != 0) {
			Log.d(TAG, "IServer: setting: gatewayIP = " + gwStr);
			mDataStore.setGatewayIP(gwStr);
		}
		if (locStr.compareTo(mDataStore.getLocalIP()) != 0) {
			Log.d(TAG, "IServer: setting: localIP = " + locStr);
			mDataStore.setLocalIP(locStr);
		}
	}

	/**
	 * With no gateway, the unit is marked disconnected and the IVMM IP, SSID and login state are
	 * reset. Otherwise the gateway is asked for the IVMM address and SSID on mJ44Port.
	 */
	private void getRemoteIPData() {
		String gwIP = mDataStore.getGatewayIP();		// returns "" or a gateway ip.
		if (gwIP.isEmpty()) {													
			mDataStore.setConnected(false);
			mDataStore.setIvmmIP("");
			mDataStore.setSSID("");
			mDataStore.setLoginState(DataStore.LoginState.Loading);
		} else {
			String ivmmIP = fetchRESTful(gwIP, mJ44Port, APIRouterData.RouterParam.ivmm_ipaddr.getPath(), "ipaddr");
			if (ivmmIP.compareTo(mDataStore.getIvmmIP()) != 0) {
				Log.d(TAG, "IServer: setting: ivmmIP = " + ivmmIP);
				mDataStore.setIvmmIP(ivmmIP);
			}
			if (!ivmmIP.isEmpty()) {
				mDataStore.setConnected(true);
				// Loading leaves only once an IVMM IP is found, becoming Login without an employee
				// ID or Logout with one; losing the IP puts it back to Loading.
				if (mDataStore.getLoginState() == DataStore.LoginState.Loading) {
					if (mDataStore.getEmpID().length() == 0) {
						mDataStore.setLoginState(DataStore.LoginState.Login);
					} else {
						mDataStore.setLoginState(DataStore.LoginState.Logout);
					}
				}
			} else {
				mDataStore.setConnected(false);
				mDataStore.setLoginState(DataStore.LoginState.Loading);
			}
			String ssid = fetchRESTful(gwIP, mJ44Port, APIRouterData.RouterParam.wifi_ssid.getPath(), "ssid");
			// Tries a second path when the router parameter gives no SSID.
			if (ssid == null || ssid.isEmpty()) {
				ssid = fetchRESTful(gwIP, mJ44Port, "/lansator/ssid", "ssid");
			}
			if (ssid != null && ssid.compareTo(mDataStore.getSSID()) != 0) {
				Log.d(TAG, "IServer: setting: ssid = " + ssid);
				mDataStore.setSSID(ssid);
				// Only a changed SSID marks the current access point, so this runs once per new
				// network rather than on every refresh.
				markWifiConnection();
			}
		}
	}

	/**
	 * Looks up the stored spot by the connected BSSID; a network not yet in the store is left
	 * unmarked.
	 */
	private void markWifiConnection() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID();
				String mac = wifiInfo.getBSSID();
				if (mac != null && !mac.isEmpty()) {
					SpotStore spots = new SpotStore(this, SpotStore.DataType.TAB);
					Spot spot = spots.fetchSpot(null, mac);
					if (spot != null) {
						Log.d(TAG, String.format("IServer: marking ssid(%s) as a J44", ssid));
						spot.setIsJ44(1);
						spot.setLasttime(System.currentTimeMillis());
						spots.updateSpot(spot);
					}
				}
			}
		}
	}

	private class RunBackgroundSetup implements Runnable {

		public void run() {
			backgroundSetup();
		}
	}
	
	/**
	 * Runs on the pool: refreshes local then remote addresses, because the remote lookup needs the
	 * gateway found first; then, while an activity is connected, pushes changes and manages the
	 * subscription.
	 */
	public void backgroundSetup() {
			
		if (mRunning) {
			getLocalIPData();
			getRemoteIPData();
			
			if (mActMessenger != null) {
				mDataStore.sendChanges(mActMessenger);
				if (mNeedSubscribe.get() && mDataStore.isConnected()) subscribe();
				// Both times are cut to whole seconds. Example: last traffic at 1,000,000 ms and
				// now 1,061,000 ms gives 1061 - 1000 = 61, which is over 60, so unsubscribe runs;
				// a gap of exactly 60 does not.
				int lastCommTimeSeconds = (int) TimeUnit.SECONDS.convert(mLastCommTime, TimeUnit.MILLISECONDS);
				int timeNowSeconds = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if ((timeNowSeconds - lastCommTimeSeconds) > SINCE_LAST_COMM_TIMEOUT) {
					unsubscribe();
				}
			}
		}
	}
	
	/**
	 * Asks the IVMM for the ignition state and gives it this device's address and the
	 * "/it/ignition" path, where the answer is to be pushed later. Only a missing IVMM IP or a
	 * status other than 200 causes a local update.
	 */
	public void checkIgnitionState() {
			
		boolean appsRunning = false;
		String ivmmIP = mDataStore.getIvmmIP();
		if (!ivmmIP.isEmpty()) {
			int port = 8080;
			DataRequest dr = new DataRequest(mDataStore.getLocalIP(), SERVER_PORT, "/it/ignition");
			String json = mGson.toJson(dr);
			Log.d(TAG, "CheckIgnitionState: Query LansatorVehicle /iv/getIgnitionState");
			int rc = APIClient.serverPost(TAG, ivmmIP, port, "/iv/getIgnitionState", json);
			Log.d(TAG, String.format("CheckIgnitionState: Query LansatorVehicle /iv/getIgnitionState.  rc=%d", rc));
			if (rc == 200) {
				appsRunning = true;
			}
		}
		if (!appsRunning) {
			Log.d(TAG, String.format("CheckIgnitionState: LansatorApps are NOT running"));
			// Handled by the MSG_UPDATE branch, which turns this appState 0 into ignState 0 before
			// storing it.
			Bundle b = new Bundle(2);
			b.putInt("appState", 0);
			b.putInt("ignState", 2);
			Message msg = Message.obtain(null, MSG_UPDATE);
			msg.setData(b);
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	
	// checkSettings: check to see if user has made any changes to their settings at the ivmm
	public void checkSettings() {

		if (mRunning) {
			Log.d(TAG, String.format("IService: checkSettings: devConfig=%d", mDevConfig));
			backgroundSetup();							// refresh our ip addresses first
			if (mDevConfig == 6) {
                checkIgnitionState();
			}		
			Context context = getBaseContext();
			Settings settings = new Settings(context, mDevConfig);
			// Requests the numbered settings from the IVMM; the returned map is keyed by the same
			// numbers.
			Settings.SettingsMap map = settings.getConfigSettings(mDataStore.getIvmmIP(),
										new int[]{10029, 10039, 10004, 10046, 10028, 10049, 10057, 10069, 10117,
										10110, 10111, 10119, 10144, 10159, 10164, 10179, 10180});
			settings.close();
			if (map.size() == 0) {
				Log.d(TAG, "IService: checkSettings: No settings returned");
			} else {
				// Every setting except the two string URIs is added only when it differs from
				// DataStore, so an unchanged configuration posts nothing. Changes go through the
				// handler rather than straight into DataStore.
				Bundle changes = new Bundle();
				String value;
				if ((value = map.get(10179)) != null)
					changes.putString("extProviderURI", value);
				if ((value = map.get(10180)) != null)
					changes.putString("ticketNoField", value);
				if ((value = map.get(10029)) != null) {
					int hosSetting = Integer.parseInt(value);
					if (hosSetting != mDataStore.getHosSetting()) 
						changes.putInt("hosSetting", hosSetting);
				}
				if ((value = map.get(10039)) != null) {
					int formSetting = Integer.parseInt(value);
					if (formSetting != mDataStore.getFormSetting()) 
						changes.putInt("formSetting", formSetting);
				}
				if ((value = map.get(10004)) != null) {
					if (!value.equals(mDataStore.getMcmid())) 
						changes.putString("mcmid", value);
				}
				if ((value = map.get(10028)) != null) {
					if (!value.equals(mDataStore.getTimezone())) 
						changes.putString("timezone", value);
				}
				if ((value = map.get(10164)) != null)	{
					int devlang = Integer.parseInt(value);
					if (devlang!=mDataStore.getDevLanguage())
						changes.putInt("devLang", devlang);
				}
				if ((value = map.get(10110)) != null)	{
					int dvirPreTrip = Integer.parseInt(value);
					if(dvirPreTrip != mDataStore.getDvirPreTripSetting())
						changes.putInt("dvirPreTrip", dvirPreTrip);
				}
				if ((value = map.get(10111)) != null)	{
					int dvirPostTrip = Integer.parseInt(value);
					if(dvirPostTrip != mDataStore.getDvirPostTripSetting())
						changes.putInt("dvirPostTrip", dvirPostTrip);
				}
				if ((value = map.get(10144)) != null) {
					// Only the value "1" means true; any other number gives false. Example: "1"
					// while DataStore holds false adds altSleepAccomProhibited = true.
					boolean asaProhibited = (Integer.parseInt(value)==1) ? true : false;
					if (asaProhibited != mDataStore.isAsaProhibited()) 
						changes.putBoolean("altSleepAccomProhibited", asaProhibited);
				}
				if ((value = map.get(10159)) != null) {
					boolean allowHosWaiting = (Integer.parseInt(value)==1) ? true : false;
					if (allowHosWaiting != mDataStore.isHosWaitingAllowed()) 
						changes.putBoolean("allowHosWaiting", allowHosWaiting);
				}
				if (!changes.isEmpty()) {
					Message msg = Message.obtain(null, MSG_UPDATE);
					msg.setData(changes);
					try {
						mMessenger.send(msg);
					} catch (RemoteException e) {
						Log.e(TAG, String.format("IService: checkSettings: failed to send changes to Handler, err=%s", 
								e.getLocalizedMessage()));
					}
				}	
			}
		}
	}
	
	/**
	 * Takes the DataStore values at call time and runs the form manager on the pool; mNeedForms is
	 * passed so the manager can change it.
	 */
	private void getForms(Context context) {
		ITFormManager fmgr = new ITFormManager(context, mMessenger, mNeedForms, mDataStore.getExternalRouteID(),
				mDataStore.getDesiredRouteID(), mDataStore.getTrailerID(), mDataStore.getOdometer(),
				mDataStore.getMcmid(), mDataStore.getIvmmIP(), FormConstants.LCR_SERVERCALL_PORT_FORM);
		mThreadPool.execute(fmgr);
	}

    /**
     * Schedules with no delay on the pool and sends any result to this service's own Messenger as
     * MSG_HISTORICAL_UPDATE, where MsgHandler saves it.
     */
    private void refreshLocation() {
        if (mRunning) {
            mThreadPool.schedule(new Runnable() {
                public void run() {
                    DataRefresher dataRefresher = new CityDataRefresher();
                    Bundle changes = dataRefresher.refresh(getBaseContext(), mDataStore);

                    if (changes != null) {
                        mChangeSender.send(mMessenger, changes, MSG_HISTORICAL_UPDATE);
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

	/**
	 * Actions registered without a branch below, such as ACTION_PING and ACTION_HALT, are only
	 * logged.
	 */
	public class TabletReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, String.format("IService: %s received", action));
			// Only tells the activity to finish; the service itself keeps running here.
			if (action.equals(ACTION_STOP)) {
				try {
					if (mActMessenger != null) {
						Message msg = Message.obtain(null, MSG_FINISH);
						mActMessenger.send(msg);
					}
				} catch (RemoteException e) {
					Log.e(TAG, String.format("IService: send Finish failed, err=%s", e.getLocalizedMessage()));
				}
			} else if (action.equals("com.lansator.inthincapi.PING")) {
				// ignored
			} else if (action.equals("com.lansator.STATUS")) {
				String replyTo = intent.getStringExtra("replyTo");
				String targetApp = intent.getStringExtra("targetApp");	// Package of app we are sending back to (their package name)
				// Replies only when a reply address is given and the request names no target app
				// or names this package.
				if (replyTo != null && (targetApp == null || targetApp.equals( context.getPackageName()))) {
					Bundle extras = new Bundle();
					APIStatus.sendReply(context, replyTo, extras);
				}								
			} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (intent.hasExtra("networkInfo")) {
					NetworkInfo ni = (NetworkInfo)intent.getExtras().get("networkInfo");
					// Any wifi state change, connect or disconnect, requests a new subscription
					// and queues a refresh; forms are fetched only on connect and only while still
					// needed.
					if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
						if (ni.getState() == NetworkInfo.State.CONNECTED) {
							if (mNeedForms.get()) getForms(context);
						}
						mNeedSubscribe.set(true);
						mThreadPool.execute(new RunBackgroundSetup());
					}
				}
			} else if (action.equals(ACTION_GET_FORMS)) {
				getForms(context);
			} else if (action.equals(ACTION_CHECK_SETTINGS)) {
				mThreadPool.submit(new Runnable() {
					public void run() {
						checkSettings();
					}
				});
			} else if (action.equals(ACTION_FETCH_OCCUPANTS)) {
				// Sends this device's local IP and port so the occupant list is pushed back to the
				// local web server.
				if (mDataStore != null && mGson != null && mThreadPool != null) {
					String localIP = mDataStore.getLocalIP();
					String json = mGson.toJson(new TabletInfo(localIP, "", SERVER_PORT));
					final Command getOccupants = new Command("/iv/getOccupants", json);
					mThreadPool.submit(new Runnable() {
						public void run() {
							postCmdsToIVMM("IService: " + ACTION_FETCH_OCCUPANTS + ": Attempt to post "
									+ "/iv/getOccupants to ivmm, failed", getOccupants);
						}
					});
				}
			}
		}
	}
}
