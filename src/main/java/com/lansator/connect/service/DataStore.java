/*
 * Holds the live state of the connection service in one atomic holder per field and tracks which
 * fields changed so that only those are pushed to a client Messenger. Most setters swap in the new
 * value with getAndSet and, when it differs from the old one, record it in the mChanges bundle
 * under its FieldNames key. sendChanges takes that bundle out under mSendLock, sends it as
 * MSG_DATASTORE_UPDATE and then writes the typeByName fields to the content provider through save.
 * sendFull instead sends a snapshot of every field from toBundle and drops the pending deltas.
 * load reads the persisted rows back, adjusts the app state for the device configuration and sends
 * them once as IService.MSG_UPDATE.
 */
package com.lansator.connect.service;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.lansator.Forms.Route;
import com.lansator.connect.DeviceConfigurer;
import com.lansator.connect.R;
import com.lansator.hos.HOSStates;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the live state as atomics and records in mChanges which fields changed since the last
 * send. Fields registered in typeByName are persisted through the com.lansator.Connect content
 * provider.
 */
public class DataStore
{
	/**
	 * Used in this class only as the initial capacity hint for the Bundles built in toBundle, the
	 * constructor and load.
	 */
	public static final int NUMOF_FIELDS = 52;
	/**
	 * Equals the number of LoginState constants, which run from 0 through 6.
	 */
	public static final int NumofLoginStates = 7;
	public static final String DATA = "data";
	
	/**
	 * Value-type tags held in typeByName; load and save switch on them to pick the cursor getter
	 * and the Bundle or ContentValues accessor for each row.
	 */
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_STRING = 3;
	/**
	 * Membership here decides both which stored rows load accepts and which changed keys save
	 * writes, so a field missing from this map is still sent to clients but is never persisted.
	 */
	public static final Map<String, Integer> typeByName;

	/**
	 * These keys are shared by the Bundles sent to clients, the mChanges delta set and the
	 * provider's name column, so renaming a string stops load from finding rows that were saved
	 * under the old key.
	 */
	public static class FieldNames
	{
		public static final String ALLOW_HOS_WAITING = "allowHosWaiting";
		public static final String APP_STATE = "appState";
		public static final String ASA_PROHIBITED = "altSleepAccomProhibited";
		public static final String CHECKHOURS = "checkHours";
		public static final String CONNECTED = "connected";
		public static final String DESIRED_ROUTE_ID = "desiredRouteID";
		public static final String DEVICE_LANGUAGE = "devLang";
		public static final String DOT_TRIP = "dotTrip";
		public static final String DRIVING_TIME = "drivingTime";
		public static final String DVIR_POSTTRIP = "dvirPostTrip";
		public static final String DVIR_PRETRIP = "dvirPreTrip";
		public static final String DVIR_PREV_EMP_DROVE = "dvirPrevEmpDrove";
		public static final String EMPID = "empID";
		public static final String EMP_NAME = "empName";
		public static final String EXT_PROVIDER_URI = "extProviderURI";
		public static final String FOB = "fob";
		public static final String FOB_PENDING = "fobPending";
		public static final String FORM_ID = "formID";
		public static final String FORM_SETTING = "formSetting";
		public static final String FOURTEEN_HOUR = "fourteenhour";
		public static final String GATEWAYIP = "gatewayIP";
		public static final String GPRS_SERVICE_STATUS = "gprsServiceStatus";
		public static final String GPRS_SIGNAL_STRENGTH = "gprsSigStrength";
		public static final String HOS_ENABLED = "hosEnabled";
		public static final String HOS_LOG_DATA = "hosLogData";
		public static final String HOS_RULESET = "hosRuleset";
		public static final String HOS_SETTING = "hosSetting";
		public static final String HOS_STATE = "hosState";
		public static final String IGN_STATE = "ignState";
		public static final String INSTANCE_ID = "instanceID";
		public static final String IVMMIP = "ivmmIP";
		public static final String LATITUDE = "lat";
		public static final String LIMIT = "limit";
		public static final String LIMIT_UNKNOWN = "limitUnknown";
		public static final String LOCALIP = "localIP";
		public static final String LOGIN_STATE = "loginState";
		public static final String LONGITUDE = "lng";
		public static final String MCMID = "mcmid";
		public static final String NETWORK_INFO = "networkInfo";
		public static final String NSATS = "nsats";
		public static final String OCCUPANTID = "occupantID";
		public static final String OCCUPANTS = "occupants";
		public static final String ODOMETER = "odometer";
		public static final String ON_DUTY_TIME = "onDutyTime";
		public static final String ON_ROAD = "onRoad";
		public static final String POSTTRIP_COMPLETED = "postTripCompleted";
		public static final String PREV_EMPID = "prevEmpID";
		public static final String PROGRAM_TRAILER_ID_STATE = "programTrailerIdState";
		public static final String SAFE_TO_OPERATE = "safeToOperate";
		public static final String SERVICENO = "serviceno";
		public static final String SPEED = "speed";
		public static final String SSID = "ssid";
		public static final String STATUSMSG = "statusmsg";
		public static final String STATUSTIME = "statustime";
		public static final String SUMMARY_PENDING = "summaryPending";
		public static final String TAB_EMPID = "tabempid";
		public static final String TICKET_NO_FIELD = "ticketNoField";
		public static final String TIMEZONE = "timezone";
		public static final String TRAILERDETECT = "trailerDetect";
		public static final String TRAILERID = "trailerID";
		public static final String VEHICLEID = "vehicleID";
		public static final String WIFI_SIGNAL_STRENGTH = "wifiSigStrength";
	}
		
	// Fields persisted in the content provider, with their stored value type
	static
	{
		// Filled once at class load. Keys absent from this map, such as DEVICE_LANGUAGE,
		// FORM_SETTING, LIMIT_UNKNOWN, TRAILERID, TRAILERDETECT and DESIRED_ROUTE_ID, are skipped
		// by save with a warning and ignored by load.
		typeByName = new ArrayMap<String, Integer>();
		typeByName.put(FieldNames.APP_STATE, TYPE_INTEGER);
		typeByName.put(FieldNames.CONNECTED, TYPE_BOOLEAN);
		typeByName.put(FieldNames.DOT_TRIP, TYPE_BOOLEAN);
		typeByName.put(FieldNames.DRIVING_TIME, TYPE_INTEGER);
		typeByName.put(FieldNames.DVIR_POSTTRIP, TYPE_INTEGER);
		typeByName.put(FieldNames.DVIR_PRETRIP, TYPE_INTEGER);
		typeByName.put(FieldNames.EMPID, TYPE_STRING);
		typeByName.put(FieldNames.EMP_NAME, TYPE_STRING);
		typeByName.put(FieldNames.PREV_EMPID, TYPE_STRING);
		typeByName.put(FieldNames.FOB, TYPE_STRING);
		typeByName.put(FieldNames.FOB_PENDING, TYPE_BOOLEAN);
		typeByName.put(FieldNames.FOURTEEN_HOUR, TYPE_BOOLEAN);
		typeByName.put(FieldNames.GATEWAYIP, TYPE_STRING);
		typeByName.put(FieldNames.HOS_ENABLED, TYPE_BOOLEAN);
		typeByName.put(FieldNames.HOS_RULESET, TYPE_INTEGER);
		typeByName.put(FieldNames.HOS_SETTING, TYPE_INTEGER);
		typeByName.put(FieldNames.HOS_STATE, TYPE_INTEGER);
		typeByName.put(FieldNames.IGN_STATE, TYPE_INTEGER);
		typeByName.put(FieldNames.IVMMIP, TYPE_STRING);
		typeByName.put(FieldNames.LIMIT, TYPE_INTEGER);
		// Latitude and longitude are held as int in their atomics, so they go through the integer
		// column without conversion.
		typeByName.put(FieldNames.LATITUDE, TYPE_INTEGER);
		typeByName.put(FieldNames.LOCALIP, TYPE_STRING);
		typeByName.put(FieldNames.LOGIN_STATE, TYPE_INTEGER);
		typeByName.put(FieldNames.LONGITUDE, TYPE_INTEGER);
		typeByName.put(FieldNames.NETWORK_INFO, TYPE_STRING);
		typeByName.put(FieldNames.NSATS, TYPE_INTEGER);
		typeByName.put(FieldNames.MCMID, TYPE_STRING);
		typeByName.put(FieldNames.ODOMETER, TYPE_INTEGER);
		typeByName.put(FieldNames.ON_DUTY_TIME, TYPE_INTEGER);
		typeByName.put(FieldNames.ON_ROAD, TYPE_BOOLEAN);
		typeByName.put(FieldNames.POSTTRIP_COMPLETED, TYPE_BOOLEAN);
		typeByName.put(FieldNames.SAFE_TO_OPERATE, TYPE_BOOLEAN);
		typeByName.put(FieldNames.SERVICENO, TYPE_STRING);
		typeByName.put(FieldNames.EXT_PROVIDER_URI, TYPE_STRING);
		typeByName.put(FieldNames.SPEED, TYPE_INTEGER);
		typeByName.put(FieldNames.SSID, TYPE_STRING);
		typeByName.put(FieldNames.STATUSMSG, TYPE_STRING);
		typeByName.put(FieldNames.STATUSTIME, TYPE_INTEGER);
		typeByName.put(FieldNames.SUMMARY_PENDING, TYPE_BOOLEAN);
		typeByName.put(FieldNames.TAB_EMPID, TYPE_STRING);
		typeByName.put(FieldNames.TICKET_NO_FIELD, TYPE_STRING);
		typeByName.put(FieldNames.TIMEZONE, TYPE_STRING);
		typeByName.put(FieldNames.VEHICLEID, TYPE_STRING);
		typeByName.put(FieldNames.GPRS_SIGNAL_STRENGTH, TYPE_INTEGER);
		typeByName.put(FieldNames.WIFI_SIGNAL_STRENGTH, TYPE_INTEGER);
		typeByName.put(FieldNames.ASA_PROHIBITED, TYPE_BOOLEAN);
		typeByName.put(FieldNames.ALLOW_HOS_WAITING, TYPE_BOOLEAN);
		typeByName.put(FieldNames.GPRS_SERVICE_STATUS, TYPE_BOOLEAN);
		typeByName.put(FieldNames.DVIR_PREV_EMP_DROVE, TYPE_BOOLEAN);
	}

	/**
	 * Maps an HOSStates code to its localized label through the context's string resources. Any
	 * code outside the five cases leaves ret null, so callers must be ready for a null result.
	 */
	public static String HosString(Context context, int hosState)
	{								
		String ret = null;
	    switch (hosState)
		{
		case HOSStates.HOS_OFF_DUTY:
			ret = context.getString(R.string.soff);
			break;
		case HOSStates.HOS_SLEEPER_BERTH:
			ret = context.getString(R.string.ssleeper);
			break;
		case HOSStates.HOS_DRIVING:
			ret = context.getString(R.string.sdriving);
			break;
		case HOSStates.HOS_ON_DUTY_NOT_DRIVING:
			ret = context.getString(R.string.hos_ondutynotdriving);
			break;
		case HOSStates.HOS_WAITING:
			ret = context.getString(R.string.swaiting);
			break;
		}
			
		return ret;
	}
	
	/**
	 * Splits a second count into hours and minutes and drops leftover seconds through integer
	 * division. For 9000 seconds, hr = 9000 / 3600 = 2 and min = (9000 % 3600) / 60 = 1800 / 60 =
	 * 30, which gives "02:30".
	 */
	public static String formatTimeRemaining(int secondsLeft)
	{
		int hr = 0;
		int min = 0;

		hr = (secondsLeft / (60 * 60));
		min = (secondsLeft % (60 * 60)) / 60;
    	// %02d pads to at least two digits but does not cap them, so 360000 seconds prints as
    	// "100:00".
    	return String.format("%02d:%02d", hr, min);
	}
	
	/**
	 * Sends a bare MSG_SUBSCRIBE that has no data and no replyTo. A null messenger or a
	 * RemoteException is only logged, so the caller gets no sign that the request failed.
	 */
	public static void subscribe(Messenger messenger)
	{
		if (messenger != null)
		{
			Message msg = Message.obtain(null, IService.MSG_SUBSCRIBE);
			try
			{
				messenger.send(msg);
			}
			catch (RemoteException err)
			{
				Log.e("lansatorConnect", String.format("subscribe: send failed, err=%s", err.getLocalizedMessage()));
			}
		}
		else
		{
			Log.e("lansatorConnect", "subscribe: encountered a null Messenger");
		}
	}
	
	/**
	 * Works like subscribe but sends MSG_UNSUBSCRIBE, and it also handles a null messenger or a
	 * send failure only by logging.
	 */
	public static void unsubscribe(Messenger messenger)
	{
		if (messenger != null)
		{
			Message msg = Message.obtain(null, IService.MSG_UNSUBSCRIBE);
			try
			{
				messenger.send(msg);
			}
			catch (RemoteException err)
			{
				Log.e("lansatorConnect", String.format("unsubscribe: send failed, err=%s", err.getLocalizedMessage()));
			}
		}
		else
		{
			Log.e("lansatorConnect", "unsubscribe: encountered a null Messenger");
		}
	}
	
	/**
	 * MSG_DATASTORE_FULL tags the snapshots that sendFull sends and MSG_DATASTORE_UPDATE tags the
	 * deltas that sendChanges sends; load uses IService.MSG_UPDATE instead.
	 */
	public final static int MSG_DATASTORE_FULL = 1;
	public final static int MSG_DATASTORE_UPDATE = 2;
	public final static int MSG_DATASTORE_PASSTHROUGH = 3;
	public final static int NOTIFICATION_IVMM = 1;
	public final static int MSG_DATA_ALERTDRIVER = 21;
	public final static int MSG_DATA_RESULT = 22;
	public final static int MSG_DATA_TEXTMSGS = 23;
	public final static int MSG_DATA_TEXTMSGS_DEL = 24;
	public final static int MSG_DATA_WATIME = 25;
	public final static int MSG_DATA_CMD = 26;
	public final static int MSG_DATA_PROGRAM_TRAILER = 27;

	/**
	 * Single-permit semaphore that serializes sendFull and sendChanges, so a snapshot and a delta
	 * never interleave their take, send and restore steps. Setters never take it and lock only
	 * mChanges.
	 */
	private final Semaphore mSendLock = new Semaphore(1);
	
	private final Context mContext;	
	/**
	 * load and save each acquire a new provider client through this resolver every time they are
	 * called.
	 */
	private final ContentResolver mResolver;		
	/**
	 * Pending deltas keyed by FieldNames. Every access is inside synchronized (mChanges) because
	 * setters and senders run on different threads. A second put of the same key overwrites the
	 * first, so only the latest value of each field is sent.
	 */
	private final Bundle mChanges;
	
	/**
	 * Each field gets its own atomic, so getters need no lock, and getAndSet hands setters the
	 * previous value in the same step that installs the new one.
	 */
	private final AtomicInteger mAppState;	
	private final AtomicBoolean mConnected;
	private final AtomicInteger mDevLanguage;
	private final AtomicBoolean mDotTrip;
	private final AtomicInteger mDrivingTime;
	private final AtomicInteger mDvirPostTrip;
	private final AtomicInteger mDvirPreTrip;
	private final AtomicReference<String> mEmpID;
	private final AtomicReference<String> mPrevEmpID;
	private final AtomicReference<String> mEmployeeName;
	private final AtomicReference<String> mExtProviderURI;
	private final AtomicReference<String> mFob;	
	private final AtomicBoolean mFobPending;
	private final AtomicInteger mFormSetting;
	private final AtomicBoolean mFourteenHour;
	private final AtomicReference<String> mGatewayIP;
	private final AtomicBoolean mHosEnabled;
	private final AtomicInteger mHosRuleset;
	private final AtomicInteger mHosSetting;
	private final AtomicInteger mHosState;
	private final AtomicInteger mIgnState;
	private final AtomicReference<String> mIvmmIP;
	private final AtomicInteger mLatitude;
	private final AtomicInteger mLimit;
	private final AtomicReference<String> mLocalIP;
	private final AtomicInteger mLoginState;
	private final AtomicInteger mLongitude;
	private final AtomicReference<String> mMcmid;
	private final AtomicReference<String> mNetworkInfo;
	private final AtomicInteger mNSats;
	private final AtomicInteger mOdometer;
	private final AtomicInteger mOnDutyTime;
	private final AtomicBoolean mOnRoad;
	private final AtomicBoolean mPostTripCompleted;
	private final AtomicBoolean mSafeToOperate;
	private final AtomicReference<String> mServiceno;
	private final AtomicInteger mSpeed;
	private final AtomicBoolean mSpeedLimitUnknown;
	private final AtomicReference<String> mSSID;
	private final AtomicReference<String> mStatusMsg;
	private final AtomicInteger mStatusTime;
	private final AtomicBoolean mSummaryPending;
	private final AtomicReference<String> mTabEmpID;
	private final AtomicReference<String> mTicketNoField;
	private final AtomicReference<String> mTimezone;
	private final AtomicReference<String> mTrailerID;
	private final AtomicReference<String> mVehicleID;
	private final AtomicInteger mGprsSignalStrength;
	private final AtomicInteger mWifiSignalStrength;
	
	private final AtomicBoolean mIsAsaProhibited;
	private final AtomicBoolean mHosWatingAllowed;
	/**
	 * mGprsServiceStatus and mDvirPrevEmpDrove get no explicit value in the constructor, so they
	 * start at AtomicBoolean's default of false.
	 */
	private final AtomicBoolean mGprsServiceStatus;
	private final AtomicBoolean mTrailerAutodetected;
	private final AtomicBoolean mDvirPrevEmpDrove;
	
	/**
	 * Each state carries a numeric index and a prompt string for display. The indexes 0 to 8
	 * follow declaration order, but lookupByIndex matches on the stored index rather than
	 * ordinal(), so reordering the constants does not change lookups.
	 */
	public enum ProgramTrailerIdState {
		FAILED(0, "Install Failed"),
		PROGRAMMED(1, "Success"),
		PROGRAMMING(2, "Installing Trailer ID..."),
		UNKNOWN(3, ""),
		UNPROGRAMMED(4, "Unprogrammed"),
		ILLEGALID(5, "Illegal ID"),
		NOTMATCH(6, "Trailer IDs not match"),
		TIMEOUT(7, "Install Timeout"),
		READY_TO_CLOSE(8, "Ready");
	
		private final int index;
		private final String prompt;
		
		private ProgramTrailerIdState(int index, String prompt) {
			this.index = index;
			this.prompt = prompt;
		}
		
		public int getIndex() {
			return this.index;
		}

		public String getPrompt() {
			return this.prompt;
		}

		/**
		 * Scans values() in a line. An index with no match, such as 9 or -1, returns UNKNOWN
		 * rather than null, so callers never need a null check.
		 */
		public static ProgramTrailerIdState lookupByIndex(int index) {
	         ProgramTrailerIdState programTrailerIdState = UNKNOWN;
	         for(ProgramTrailerIdState state: ProgramTrailerIdState.values()) {
		            if(index == state.getIndex()) {
		            	programTrailerIdState = state;
		                break;
		            }
		        }
	         return programTrailerIdState;
		}

	}

	
	/**
	 * Plain int codes that match the values held in mLoginState; the constructor starts that field
	 * at 0, which is Loading here.
	 */
	public class LoginState
	{
		public final static int Loading = 0;
		public final static int Login = 1;
		public final static int LoggingIn = 2;
		public final static int FobPending = 3;
		public final static int Logout = 4;
		public final static int LoggingOut = 5;
		public final static int CantVerify = 6;
	};

	public static class Compare
	{
		// Null-safe inequality check
		public static boolean isNotEqual(Object a, Object b)
		{
			// When a is null the result is true unless b is also null; otherwise equals decides,
			// so two distinct String objects with the same text count as equal. Primitive
			// arguments from the int and boolean setters are autoboxed first, and the wrapper
			// equals compares values.
			boolean ret = true;
			if (a == null)
			{
				ret = a != b;
			}
			else
			{
				ret = !a.equals(b);
			}
			return ret;
		}
	}
	
	/**
	 * Builds a full snapshot that also includes fields with no typeByName entry, such as
	 * DEVICE_LANGUAGE, LIMIT_UNKNOWN and DESIRED_ROUTE_ID. Each value is read from its own atomic
	 * in turn, so every value is current at the moment it is read but the bundle as a whole is not
	 * one atomic view.
	 */
	public Bundle toBundle()
	{
		Bundle b = new Bundle(NUMOF_FIELDS);
		b.putBoolean(FieldNames.ALLOW_HOS_WAITING, mHosWatingAllowed.get());
		b.putInt(FieldNames.APP_STATE, mAppState.get());
		b.putBoolean(FieldNames.ASA_PROHIBITED, mIsAsaProhibited.get());
		b.putBoolean(FieldNames.CONNECTED, mConnected.get());
		b.putInt(FieldNames.DEVICE_LANGUAGE, mDevLanguage.get());
		b.putBoolean(FieldNames.DOT_TRIP, mDotTrip.get());
		b.putInt(FieldNames.DRIVING_TIME, mDrivingTime.get());
		b.putInt(FieldNames.DVIR_POSTTRIP, mDvirPostTrip.get());
		b.putInt(FieldNames.DVIR_PRETRIP, mDvirPreTrip.get());
		b.putString(FieldNames.DESIRED_ROUTE_ID, mDesiredRouteID.get());
		b.putBoolean(FieldNames.DVIR_PREV_EMP_DROVE, mDvirPrevEmpDrove.get());
		b.putString(FieldNames.EMPID, mEmpID.get());
		b.putString(FieldNames.EMP_NAME, mEmployeeName.get());
		b.putString(FieldNames.EXT_PROVIDER_URI, mExtProviderURI.get());
		b.putString(FieldNames.FOB, mFob.get());
		b.putBoolean(FieldNames.FOB_PENDING, mFobPending.get());
		b.putInt(FieldNames.FORM_SETTING, mFormSetting.get());
		b.putBoolean(FieldNames.FOURTEEN_HOUR, mFourteenHour.get());
		b.putString(FieldNames.GATEWAYIP, mGatewayIP.get());
		b.putInt(FieldNames.GPRS_SIGNAL_STRENGTH, mGprsSignalStrength.get());
		b.putBoolean(FieldNames.GPRS_SERVICE_STATUS, mGprsServiceStatus.get());
		b.putBoolean(FieldNames.HOS_ENABLED, mHosEnabled.get());
		b.putInt(FieldNames.HOS_RULESET, mHosRuleset.get());
		b.putInt(FieldNames.HOS_SETTING, mHosSetting.get());
		b.putInt(FieldNames.HOS_STATE, mHosState.get());
		b.putInt(FieldNames.IGN_STATE, mIgnState.get());
		b.putString(FieldNames.IVMMIP, mIvmmIP.get());
		b.putInt(FieldNames.LIMIT, mLimit.get());
		b.putBoolean(FieldNames.LIMIT_UNKNOWN, mSpeedLimitUnknown.get());
		b.putInt(FieldNames.LATITUDE, mLatitude.get());
		b.putString(FieldNames.LOCALIP, mLocalIP.get());
		b.putInt(FieldNames.LOGIN_STATE, mLoginState.get());
		b.putInt(FieldNames.LONGITUDE, mLongitude.get());
		b.putString(FieldNames.MCMID, mMcmid.get());
		b.putString(FieldNames.NETWORK_INFO, mNetworkInfo.get());
		b.putInt(FieldNames.NSATS, mNSats.get());
		b.putInt(FieldNames.ODOMETER, mOdometer.get());
		b.putInt(FieldNames.ON_DUTY_TIME, mOnDutyTime.get());
		b.putBoolean(FieldNames.ON_ROAD, mOnRoad.get());
		b.putBoolean(FieldNames.POSTTRIP_COMPLETED, mPostTripCompleted.get());
		b.putString(FieldNames.PREV_EMPID, mPrevEmpID.get());
		b.putBoolean(FieldNames.SAFE_TO_OPERATE, mSafeToOperate.get());
		b.putString(FieldNames.SERVICENO, mServiceno.get());
		b.putInt(FieldNames.SPEED, mSpeed.get());
		b.putString(FieldNames.SSID, mSSID.get());
		b.putString(FieldNames.STATUSMSG, mStatusMsg.get());
		b.putInt(FieldNames.STATUSTIME, mStatusTime.get());
		b.putBoolean(FieldNames.SUMMARY_PENDING, mSummaryPending.get());
		b.putString(FieldNames.TAB_EMPID, mTabEmpID.get());
		b.putString(FieldNames.TICKET_NO_FIELD, mTicketNoField.get());
		b.putString(FieldNames.TIMEZONE, mTimezone.get());
		b.putString(FieldNames.TRAILERID, mTrailerID.get());
		b.putBoolean(FieldNames.TRAILERDETECT, mTrailerAutodetected.get());
		b.putString(FieldNames.VEHICLEID, mVehicleID.get());
		b.putInt(FieldNames.WIFI_SIGNAL_STRENGTH, mWifiSignalStrength.get());
		return(b);
	}
        
    /**
     * Creates every atomic and gives it its starting value. Persisted values are not applied here;
     * load sends them to a Messenger instead of writing them into these fields.
     */
    public DataStore(final Context context)
	{   
		mContext = context;
		mResolver = mContext.getContentResolver();
		// Starts empty, so sendChanges has nothing to send until some setter records a change.
		mChanges = new Bundle(NUMOF_FIELDS);
		
		mAppState = new AtomicInteger();
		mConnected = new AtomicBoolean();
		mDevLanguage = new AtomicInteger();
		mDotTrip = new AtomicBoolean();
		mDrivingTime = new AtomicInteger();
		mDvirPostTrip = new AtomicInteger();
		mDvirPreTrip = new AtomicInteger();
		mDvirPrevEmpDrove = new AtomicBoolean();
		mEmpID = new AtomicReference<String>();
		mEmployeeName = new AtomicReference<String>();
		mExtProviderURI = new AtomicReference<String>();
		mFob = new AtomicReference<String>();	
		mFobPending = new AtomicBoolean();
		mFormSetting = new AtomicInteger();
		mFourteenHour = new AtomicBoolean();
		mGatewayIP = new AtomicReference<String>();
		mHosEnabled = new AtomicBoolean();
		mHosRuleset = new AtomicInteger();
		mHosSetting = new AtomicInteger();
		mHosState = new AtomicInteger();
		mIgnState = new AtomicInteger();
		mIvmmIP = new AtomicReference<String>();
		mLimit = new AtomicInteger();
		mLatitude = new AtomicInteger();
		mLocalIP = new AtomicReference<String>();
		mLoginState = new AtomicInteger();
		mLongitude = new AtomicInteger();
		mNetworkInfo = new AtomicReference<String>();
		mNSats = new AtomicInteger();
		mMcmid = new AtomicReference<String>();
		mOdometer = new AtomicInteger();
		mOnDutyTime = new AtomicInteger();
		mOnRoad = new AtomicBoolean();
		mPostTripCompleted = new AtomicBoolean();
		mPrevEmpID = new AtomicReference<String>();
		mRoute = new AtomicReference<Route>();
		mDesiredRouteID = new AtomicReference<String>();
		mRouteDownloadStatus = new AtomicInteger();
		mSafeToOperate = new AtomicBoolean();
		mServiceno = new AtomicReference<String>();
		mSpeed = new AtomicInteger();
		mSpeedLimitUnknown = new AtomicBoolean();
		mSSID = new AtomicReference<String>();
		mStatusMsg = new AtomicReference<String>();
		mStatusTime = new AtomicInteger();
		mSummaryPending = new AtomicBoolean();
		mTabEmpID = new AtomicReference<String>();
		mTimezone = new AtomicReference<String>();
		mTicketNoField = new AtomicReference<String>();
		mTrailerID = new AtomicReference<String>();
		mVehicleID = new AtomicReference<String>();
		mGprsSignalStrength = new AtomicInteger();
		mWifiSignalStrength = new AtomicInteger();
		
		mIsAsaProhibited = new AtomicBoolean();
		mHosWatingAllowed = new AtomicBoolean();
		mGprsServiceStatus = new AtomicBoolean();
		mTrailerAutodetected = new AtomicBoolean();
		
		// These starting values are written straight into the atomics and bypass the setters, so
		// none of them lands in mChanges or is saved on its own.
		mAppState.set(2);
		mConnected.set(false);
		mDevLanguage.set(1);
		mDotTrip.set(true);
		mDrivingTime.set(0);
		mDvirPostTrip.set(0);
		mDvirPreTrip.set(0);
		mEmpID.set("");
		mEmployeeName.set("");
		mExtProviderURI.set("");
		mFob.set("");
		mFobPending.set(false);
		mFormSetting.set(0);
		mFourteenHour.set(false);
		mGatewayIP.set("");
		mHosEnabled.set(false);
		mHosRuleset.set(0);
		mHosSetting.set(0);
		mHosState.set(0);
		mIgnState.set(2);
		mIvmmIP.set("");
		mSpeed.set(0);
		mSpeedLimitUnknown.set(true);
		mLatitude.set(0);
		mLimit.set(75);
		mLocalIP.set("");
		mLoginState.set(0);
		mLongitude.set(0);
		// Stores the enum constant's name as text, so the field holds "UNKNOWN" until
		// setNetworkInfo replaces it.
		mNetworkInfo.set(NetworkInfo.State.UNKNOWN.name());
		mNSats.set(0);
		mMcmid.set("");
		mOdometer.set(0);
		mOnDutyTime.set(0);
		mOnRoad.set(true);
		mPostTripCompleted.set(true);
		mPrevEmpID.set("");
		mSafeToOperate.set(true);
		mServiceno.set("");
		mSSID.set("");
		mStatusMsg.set("");
		mStatusTime.set(0);
		mSummaryPending.set(true);
		mTabEmpID.set("");
		mTicketNoField.set("");
		// An IANA zone ID string used as the default until setTimezone is called.
		mTimezone.set("America/Denver");
		mTrailerID.set("");
		mVehicleID.set("");
		mGprsSignalStrength.set(99);
		mWifiSignalStrength.set(-200);
		mIsAsaProhibited.set(false);
		mHosWatingAllowed.set(true);
		mTrailerAutodetected.set(false);
	}
	
	/**
	 * Reads every persisted name and value row and sends the typed results to aMessenger as one
	 * message. It never writes into this object's atomics. When no provider client can be
	 * acquired, nothing is read, sent or logged.
	 */
	public void load(Messenger aMessenger)
	{
		ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
		if (cpc != null)
		{
			Cursor cursor = null;
			
			String[] projection = new String[]{"name", "value"};
			Uri uri = Uri.parse("content://com.lansator.Connect/data");

			Bundle b = new Bundle(NUMOF_FIELDS);
			
			try
			{
				// With no selection, the query returns every row. A RemoteException is printed and
				// the bundle, which may be only partly filled, is still handled and sent below.
				cursor = cpc.query(uri, projection, null, null, null);
				// An empty table leaves b empty, but the app-state step below puts APP_STATE on
				// every path, so the b.size() > 0 test further down always passes.
				if (cursor.moveToFirst())
				{
					// The column indexes are looked up once, outside the row loop.
					int namColumn = cursor.getColumnIndex("name");
					int valColumn = cursor.getColumnIndex("value");
					do
					{
						String name = cursor.getString(namColumn);
						// Rows whose names are not registered in typeByName are skipped, so
						// unknown keys in the table never reach the client.
						if (typeByName.containsKey(name))
						{
							int type = typeByName.get(name);
							switch (type)
							{
							case TYPE_INTEGER:
								{
									int ival = cursor.getInt(valColumn);
									b.putInt(name, ival);
									break;
								}
							case TYPE_BOOLEAN:
								{
									// Booleans are read back as integers: 0 gives false and any
									// nonzero value gives true.
									int btmp = cursor.getInt(valColumn);
									b.putBoolean(name, btmp != 0 ? true : false);
									break;
								}
							case TYPE_STRING:
								{
									String sval = cursor.getString(valColumn);
									b.putString(name, sval);
									break;
								}
							}
						}
					} while (cursor.moveToNext());
				}
			}
			catch (RemoteException err)
			{
				err.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}

			// Falls back to 2, the same start value the constructor gives mAppState, when no
			// APP_STATE row was stored.
			int appState = 2;
			if (b.containsKey(FieldNames.APP_STATE))
			{
				appState = b.getInt(FieldNames.APP_STATE);
			}

			// devConfig 6: IVMM paired with a tablet
			if (DeviceConfigurer.getDevConfig() == 6)
			{
				Log.d("lansatorConnect", "DataStore: devConfig is IVMM with Tablet");

				// In this configuration a stored or default app state of 2 is rewritten to 0 in
				// the outgoing bundle, and any other stored value passes through. For example,
				// stored 2 is sent as 0, stored 1 is sent as 1, and no row gives 2, which is sent
				// as 0.
				if (appState == 2)
				{
						appState = 0;
						b.putInt(FieldNames.APP_STATE, appState);
				}
			}
			else
			{
				// Every other configuration forces APP_STATE and IGN_STATE to 2 in the outgoing
				// bundle, whatever was stored. The local appState keeps the stored value, and that
				// value is what the log line below prints.
				Log.d("lansatorConnect", "DataStore: devConfig is Tablet");
				
				b.putInt(FieldNames.APP_STATE, 2);
				b.putInt(FieldNames.IGN_STATE, 2);
			}

			Log.d("lansatorConnect", String.format("DataStore: initial value for appState is %d", appState));
					
			// A null aMessenger skips the send, but the provider client is still released below.
			if (b.size() > 0 && aMessenger != null)
			{
				Message msg = Message.obtain(null, IService.MSG_UPDATE);
				msg.setData(b);
				try
				{
					Log.d("lansatorConnect", String.format("DataStore: sending initial (%d items)...", b.size()));
					aMessenger.send(msg);
				}
				catch (RemoteException err)
				{
					Log.e("lansatorConnect", String.format("DataStore: sendInitial() failed, err=%s", err.getLocalizedMessage()));
				}
			}
	
			// One client serves both the query and the send, and it is released when the method
			// completes normally.
			cpc.release();
		}
	}
        
	/**
	 * Writes each persisted key of a change set as a provider row, with one update call and
	 * possibly one insert call per key. In this class it is called only from sendChanges, after a
	 * successful send.
	 */
	private void save(Bundle changes)
	{
		if (changes != null && changes.size() > 0)
		{
			Set<String> keyNames = changes.keySet();
			if (keyNames != null && keyNames.size() > 0)
			{
				ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
				if (cpc != null)
				{
					// One ContentValues is reused for every key. Each entry in typeByName has one
					// of the three handled types, so every pass overwrites "value" before the
					// update runs.
					ContentValues updateValues = new ContentValues(2);
					for (String name : keyNames)
					{
						// Keys with no typeByName entry, for example DEVICE_LANGUAGE or TRAILERID,
						// are logged and skipped here even though the send already delivered them
						// to the client.
						if (typeByName.containsKey(name) == false)
						{
							Log.w("lansatorConnect", String.format("DataStore: save: field %s not saved", name));
							continue;
						}	
						
						// The row is addressed by appending its name to the data path as the last
						// path segment.
						Uri uriName = Uri.parse("content://com.lansator.Connect/data/name/" + name);
						int type = typeByName.get(name);
                        switch (type)
                        {
                        case TYPE_BOOLEAN:
							// Bundle getters return a default of false, 0 or null when the stored
							// value has a different type, so each setter's put type has to match
							// the field's typeByName entry.
							updateValues.put("value", changes.getBoolean(name));
                            break;

						case TYPE_INTEGER:
							updateValues.put("value", changes.getInt(name));
							break;

						case TYPE_STRING:
							updateValues.put("value", changes.getString(name));
							break;
						}
                        
                        // Update the existing row, or insert it when it doesn't exist yet
                        try
                        {
							// Any count other than exactly 1, including 0 when the row does not
							// exist yet, leads to an insert. For example, the first save of "ssid"
							// updates 0 rows and then inserts one.
							if (cpc.update(uriName, updateValues, null, null) != 1)
							{
								Uri uriTable = Uri.parse("content://com.lansator.Connect/data");
								// The insert uses a copy, so the "name" column is not added to the
								// reused updateValues and does not travel with the next key's
								// update.
								ContentValues insertValues = new ContentValues(updateValues);
								insertValues.put("name", name);
								cpc.insert(uriTable, insertValues);
							}
						}
						catch (RemoteException err)
						{
							// A failure on one key is logged and the loop moves on to the next
							// key. That key's change is not put back into mChanges, so it is not
							// saved again until the field changes again.
							Log.e("lansatorConnect", String.format("DataStore: save: key=%s, err=%s", name, err.getLocalizedMessage()));
						}
					}
					cpc.release(); 
				}
			}		
		}
	}
		
	/**
	 * Sends the complete toBundle snapshot as MSG_DATASTORE_FULL and discards the pending deltas.
	 * A null messenger does nothing at all and leaves mChanges as it is.
	 */
	public void sendFull(Messenger actMessenger)
	{
		if (actMessenger != null)
		{
			boolean locked = false;
    		try
    		{
    			// Blocks while a sendChanges is in progress. If the wait is interrupted, the send
    			// is skipped, and because locked stays false, the finally block does not release a
    			// permit that was never taken.
    			mSendLock.acquire();
    			locked = true;
    			
	    		Message msg = Message.obtain(null, MSG_DATASTORE_FULL);
	    		// The full snapshot supersedes any pending deltas, so they are dropped in the same
	    		// step: a setter's change after it waits for the next send. Values dropped here are
	    		// never passed to save(), which only sendChanges calls.
	    		Bundle b, pending;
	    		// The copy in pending keeps the dropped deltas so that the catch block can restore
	    		// them if the send fails.
	    		synchronized (mChanges) { b = toBundle(); pending = new Bundle(mChanges); mChanges.clear(); }
	    		msg.setData(b);
	    		try
	    		{
					Log.d("lansatorConnect", String.format("DataStore: sending full (%d items)...", b.size()));
					actMessenger.send(msg);
	    		}
	    		catch (RemoteException err)
	    		{
					Log.e("lansatorConnect", String.format("DataStore: sendFull() failed, err=%s", err.getLocalizedMessage()));
					// pending.putAll(mChanges) runs first so that deltas recorded during the
					// failed send override the older ones, and then the merged set goes back into
					// mChanges. If pending held speed 40 and a setter meanwhile put 45, mChanges
					// ends up holding 45.
					synchronized (mChanges) { pending.putAll(mChanges); mChanges.putAll(pending); }
	    		}
    		}
			catch (InterruptedException err)
			{
				err.printStackTrace();
			}
			finally
			{
				// Releases the permit only when acquire succeeded.
				if (locked) mSendLock.release();
			}
		}
	}

	/**
	 * Sends the accumulated deltas as MSG_DATASTORE_UPDATE and then persists them. An empty change
	 * set sends nothing and touches no storage. Unlike sendFull, this method takes the lock before
	 * it checks the messenger, so a null messenger still waits for the lock.
	 */
	public void sendChanges(Messenger actMessenger)
	{
		boolean locked = false;
		try
		{
			mSendLock.acquire();
			locked = true;

			if (actMessenger != null)
			{
				// The changes are taken out at once: setters on the other threads keep putting
				// while this sends and saves, and what they put waits for the next call.
				Bundle changes;
				synchronized (mChanges) { changes = new Bundle(mChanges); mChanges.clear(); }
				if (changes.size() > 0)
				{
					Message msg = Message.obtain(null, MSG_DATASTORE_UPDATE);
					msg.setData(changes);
					try
					{
						String extra = " [";
						String sep = "";
						Set<String> keys = changes.keySet();
						for(String key: keys)
						{
							extra += sep + key;
							sep = ",";
						}
						extra += "]";
						actMessenger.send(msg);
						
						// Persisting happens only after the send succeeds. If send throws, the
						// changes go back, so both the send and the save are retried on the next
						// call.
						save(changes);
					}
					catch (RemoteException err)
					{
						Log.e("lansatorConnect", String.format("DataStore: sendChanges() failed, err=%s", err.getLocalizedMessage()));
						// changes.putAll(mChanges) lets any value set during the failed send win
						// over the unsent one, and then the merged set is put back into mChanges.
						synchronized (mChanges) { changes.putAll(mChanges); mChanges.putAll(changes); }
					}
				}
			}
		}
		catch (InterruptedException err)
		{
			err.printStackTrace();
		}
		finally
		{
			if (locked) mSendLock.release();
		}
	}

	public int getAppState()
	{
		return(mAppState.get());
	}

	/**
	 * getAndSet swaps the value in one step, so two threads that race each see a distinct previous
	 * value. Only a real change, such as 2 to 0, is queued; setting 2 again queues nothing.
	 */
	public void setAppState(int state)
	{
		int oldState = mAppState.getAndSet(state);
		if (oldState != state)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.APP_STATE, state); }
		}
	}

	public String getStatusMsg()
	{
		return(mStatusMsg.get());
	}
	
	/**
	 * Unlike most setters, this records the value even when it is unchanged, so repeating the same
	 * message still produces a delta for the next sendChanges.
	 */
	public void setStatusMsg(String statusMsg)
	{
		mStatusMsg.set(statusMsg);
		synchronized (mChanges) { mChanges.putString(FieldNames.STATUSMSG, statusMsg); }
	}

	public Integer getStatusTime()
	{
		return(mStatusTime.get());
	}
	
	/**
	 * Also queued without a change check. The Integer argument is unboxed by set, so passing null
	 * throws NullPointerException before anything is recorded.
	 */
	public void setStatusTime(Integer statusTime)
	{
		mStatusTime.set(statusTime);
		synchronized (mChanges) { mChanges.putInt(FieldNames.STATUSTIME, statusTime); }
	}

	public Boolean isConnected()
	{
		return(mConnected.get());
	}

	/**
	 * The Boolean argument is unboxed for getAndSet, so a null argument throws
	 * NullPointerException before the field or mChanges is touched; the other Boolean and Integer
	 * setters below behave the same way.
	 */
	public void setConnected(Boolean connected)
	{
		boolean oldConnected = mConnected.getAndSet(connected);
		if (oldConnected != connected)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.CONNECTED, connected); }
		}
	}

	public Integer getDevLanguage()
	{
		return(mDevLanguage.get());
	}
	
	/**
	 * Queued under DEVICE_LANGUAGE, which has no typeByName entry, so the value is sent to clients
	 * but never persisted.
	 */
	public void setDevLanguage(Integer language)
	{
		int oldLang = mDevLanguage.getAndSet(language);
		if (oldLang != language)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.DEVICE_LANGUAGE, language); }
		}
	}

	public Boolean getDotTrip()
	{
		return(mDotTrip.get());
	}
	
	public void setDotTrip(Boolean dotTrip)
	{
		boolean oldDotTrip = mDotTrip.getAndSet(dotTrip);
		if (oldDotTrip != dotTrip)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.DOT_TRIP, dotTrip); }
		}
	}

	public Integer getDrivingTime()
	{
		return(mDrivingTime.get());
	}
	
	public void setDrivingTime(Integer drivingTime)
	{
		int oldDrivingTime = mDrivingTime.getAndSet(drivingTime);
		if (oldDrivingTime != drivingTime)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.DRIVING_TIME, drivingTime); }
		}
	}
	
	public String getEmpID()
	{
		return(mEmpID.get());
	}
	
	/**
	 * Compare.isNotEqual handles null on either side: a change from null to "" is queued, while
	 * null to null or "A1" to an equal "A1" is not.
	 */
	public void setEmpID(String empID)
	{
		String oldEmpID = mEmpID.getAndSet(empID);
		if (Compare.isNotEqual(oldEmpID, empID))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.EMPID, empID); }
		}
	}
	
	public String getEmployeeName()
	{
		return(mEmployeeName.get());
	}
	
	public void setEmployeeName(String employeeName)
	{
		String oldEmpName = mEmployeeName.getAndSet(employeeName);
		if (Compare.isNotEqual(oldEmpName, employeeName))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.EMP_NAME, employeeName); }
		}
	}
	
	public String getPrevEmpID()
	{
		return(mPrevEmpID.get());
	}
	
	public void setPrevEmpID(String prevEmpID)
	{
		String oldPrevEmpID = mPrevEmpID.getAndSet(prevEmpID);
		if (Compare.isNotEqual(oldPrevEmpID, prevEmpID))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.PREV_EMPID, prevEmpID); }
		}
	}
	
	public String getFob()
	{
		return(mFob.get());
	}
	
	public void setFob(String fob)
	{
		String oldFob = mFob.getAndSet(fob);
		if (Compare.isNotEqual(oldFob, fob))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.FOB, fob); }
		}
	}
	
	public Boolean isFobPending()
	{
		return(mFobPending.get());
	}

	public void setFobPending(Boolean fobPending)
	{
		boolean oldFobPending = mFobPending.getAndSet(fobPending);
		if (oldFobPending != fobPending)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.FOB_PENDING, fobPending); }
		}
	}

	public int getDvirPreTripSetting()
	{
		return(mDvirPreTrip.get());
	}
	
	/**
	 * The primitive int parameter cannot be null, and the change is persisted as TYPE_INTEGER
	 * under DVIR_PRETRIP.
	 */
	public void setDvirPreTripSetting(int NewSetting)
	{
		int oldSetting = mDvirPreTrip.getAndSet(NewSetting);
		if (oldSetting != NewSetting)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.DVIR_PRETRIP, NewSetting); }
		}
	}
	
	public int getDvirPostTripSetting()
	{
		return(mDvirPostTrip.get());
	}
	
	public void setDvirPostTripSetting(int NewSetting)
	{
		int oldSetting = mDvirPostTrip.getAndSet(NewSetting);
		if (oldSetting != NewSetting)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.DVIR_POSTTRIP, NewSetting); }
		}
	}

	public Integer getFormSetting()
	{
		return(mFormSetting.get());
	}
	
	/**
	 * FORM_SETTING is absent from typeByName, so this change reaches clients but is not saved.
	 */
	public void setFormSetting(Integer formsetting)
	{
		int oldFormSetting = mFormSetting.getAndSet(formsetting);
		if (oldFormSetting != formsetting)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.FORM_SETTING, formsetting); }
		}
	}
	public Boolean getFourteenHour()
	{
		return(mFourteenHour.get());
	}
	
	public void setFourteenHour(Boolean fourteenHour)
	{
		boolean oldFourteenHour = mFourteenHour.getAndSet(fourteenHour);
		if (oldFourteenHour != fourteenHour)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.FOURTEEN_HOUR, fourteenHour); }
		}
	}
	
	public String getGatewayIP()
	{
		return(mGatewayIP.get());
	}
	
	public void setGatewayIP(String gatewayIP)
	{
		String oldGatewayIP = mGatewayIP.getAndSet(gatewayIP);
		if (oldGatewayIP.compareTo(gatewayIP) != 0)
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.GATEWAYIP, gatewayIP); }
		}
	}
	
	public Boolean getHosEnabled()
	{
		return(mHosEnabled.get());
	}

	public void setHosEnabled(Boolean hosEnabled)
	{
		boolean oldHosEnabled = mHosEnabled.getAndSet(hosEnabled);
		if (oldHosEnabled != hosEnabled)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.HOS_ENABLED, hosEnabled); }
		}
	}

	public int getHosRuleset()
	{
		return(mHosRuleset.get());
	}
	
	/**
	 * The previous value is boxed to Integer and compared with equals, which gives the same result
	 * as an int comparison: 3 replacing 3 queues nothing.
	 */
	public void setHosRuleset(int hosRuleset)
	{
		Integer oldRuleset = mHosRuleset.getAndSet(hosRuleset);
		if (! oldRuleset.equals(hosRuleset))
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.HOS_RULESET, hosRuleset); }
		}
	}
	
	public int getHosSetting()
	{
		return(mHosSetting.get());
	}
	
	public void setHosSetting(int hosSetting)
	{
		Integer oldSetting = mHosSetting.getAndSet(hosSetting);
		if (! oldSetting.equals(hosSetting))
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.HOS_SETTING, hosSetting); }
		}					
	}
	
	public int getHosState()
	{
		return(mHosState.get());
	}

	public void setHosState(int hosState)
	{
		Integer oldState = mHosState.getAndSet(hosState);
		if (! oldState.equals(hosState))
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.HOS_STATE, hosState); }
		}				
	}

	public int getIgnState()
	{
		return(mIgnState.get());
	}

	public void setIgnState(int state)
	{
		int oldState = mIgnState.getAndSet(state);
		if (oldState != state)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.IGN_STATE, state); }
		}
	}

	public String getIvmmIP()
	{
		return(mIvmmIP.get());
	}
	
	/**
	 * Same compareTo rule as setGatewayIP: the argument must be non-null and only differing text
	 * is queued.
	 */
	public void setIvmmIP(String ivmmIP)
	{
		String oldIvmmIP = mIvmmIP.getAndSet(ivmmIP);
		if (oldIvmmIP.compareTo(ivmmIP) != 0)
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.IVMMIP, ivmmIP); }
		}
	}

	public String getLocalIP()
	{
		return(mLocalIP.get());
	}
	
	/**
	 * Same compareTo rule as setGatewayIP, so the argument must not be null.
	 */
	public void setLocalIP(String localIP)
	{
		String oldLocalIP = mLocalIP.getAndSet(localIP);
		if (oldLocalIP.compareTo(localIP) != 0)
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.LOCALIP, localIP); }
		}
	}	
	
	public int getLoginState()
	{
		return(mLoginState.get());
	}
	
	public void setLoginState(int loginState)
	{
		int oldState = mLoginState.getAndSet(loginState);
		if (oldState != loginState)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.LOGIN_STATE, loginState); }
		}
	}

	public Integer getLatitude()
	{
		return(mLatitude.get());
	}
	
	public void setLatitude(Integer latitude)
	{
		int oldLatitude = mLatitude.getAndSet(latitude);
		if (oldLatitude != latitude)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.LATITUDE, latitude); }
		}		
	}
	
	public Integer getLimit()
	{
		return(mLimit.get());
	}
	
	public void setLimit(Integer limit)
	{
		int oldLimit = mLimit.getAndSet(limit);
		if (oldLimit != limit)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.LIMIT, limit); }
		}		
	}
	
	public Integer getLongitude()
	{
		return(mLongitude.get());
	}
	
	public void setLongitude(Integer longitude)
	{
		int oldLongitude = mLongitude.getAndSet(longitude);
		if (oldLongitude != longitude)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.LONGITUDE, longitude); }
		}		
	}
	
	public String getMcmid()
	{
		return(mMcmid.get());
	}
	
	public void setMcmid(String mcmid)
	{
		String oldMcmid = mMcmid.getAndSet(mcmid);
		if (Compare.isNotEqual(oldMcmid, mcmid))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.MCMID, mcmid); }
		}		
	}

	public String getNetworkInfo()
	{
		return(mNetworkInfo.get());
	}
	
	/**
	 * The test is on reference identity. Passing NetworkInfo.State.UNKNOWN.name() again returns
	 * the same String object and queues nothing, while an equal string built some other way counts
	 * as a change and is queued.
	 */
	public void setNetworkInfo(String info)
	{
		String oldNetworkInfo = mNetworkInfo.getAndSet(info);
		if (oldNetworkInfo != info)
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.NETWORK_INFO, info); }
		}		
	}

	public Integer getNSats()
	{
		return(mNSats.get());
	}
	
	public void setNSats(Integer nsats)
	{
		int oldNSats = mNSats.getAndSet(nsats);
		if (oldNSats != nsats)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.NSATS, nsats); }
		}		
	}

	public Integer getOdometer()
	{
		return(mOdometer.get());
	}
	
	public void setOdometer(Integer odometer)
	{
		int oldOdometer = mOdometer.getAndSet(odometer);
		if (oldOdometer != odometer)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.ODOMETER, odometer); }
		}		
	}
	
	public Integer getOnDutyTime()
	{
		return(mOnDutyTime.get());
	}
	
	public void setOnDutyTime(Integer onDutyTime)
	{
		int oldOnDutyTime = mOnDutyTime.getAndSet(onDutyTime);
		if (oldOnDutyTime != onDutyTime)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.ON_DUTY_TIME, onDutyTime); }
		}
	}

	public Boolean getOnRoad()
	{
		return(mOnRoad.get());
	}
	
	public void setOnRoad(Boolean onRoad)
	{
		boolean oldOnRoad = mOnRoad.getAndSet(onRoad);
		if (oldOnRoad != onRoad)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.ON_ROAD, onRoad); }
		}
	}

	public Boolean getPostTripCompleted()
	{
		return(mPostTripCompleted.get());
	}
	
	public void setPostTripCompleted(Boolean postTripComplete)
	{
		boolean oldPostTripComplete = mPostTripCompleted.getAndSet(postTripComplete);
		if (oldPostTripComplete != postTripComplete)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.POSTTRIP_COMPLETED, postTripComplete); }
		}
	}
	
	public Boolean getSafeToOperate()
	{
		return(mSafeToOperate.get());
	}
	
	public void setSafeToOperate(Boolean safeToOperate)
	{
		boolean oldSafeToOperate = mSafeToOperate.getAndSet(safeToOperate);
		if (oldSafeToOperate != safeToOperate)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.SAFE_TO_OPERATE, safeToOperate); }
		}
	}

	public String getServiceno()
	{
		return(mServiceno.get());
	}
	
	public void setServiceno(String serviceno)
	{
		String oldServiceno = mServiceno.getAndSet(serviceno);
		if (Compare.isNotEqual(oldServiceno, serviceno))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.SERVICENO, serviceno); }
		}		
	}	
	
	public String getExtProviderURI()
	{
		return(mExtProviderURI.get());
	}
	
	public void setExtProviderURI(String extProviderURI)
	{
		String oldExtProviderURI = mExtProviderURI.getAndSet(extProviderURI);
		if (Compare.isNotEqual(oldExtProviderURI, extProviderURI))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.EXT_PROVIDER_URI, extProviderURI); }
		}		
	}	
	
	public String getSSID()
	{
		return(mSSID.get());
	}
	
	/**
	 * Same compareTo rule as setGatewayIP: the argument must be non-null and equal text queues
	 * nothing.
	 */
	public void setSSID(String ssid)
	{
		String oldSSID = mSSID.getAndSet(ssid);
		if (oldSSID.compareTo(ssid) != 0)
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.SSID, ssid); }
		}		
	}
	
	public Integer getSpeed()
	{
		return(mSpeed.get());
	}

	public void setSpeed(Integer speed)
	{
		int oldSpeed = mSpeed.getAndSet(speed);
		if (oldSpeed != speed)
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.SPEED, speed); }
		}
	}
	

	public Boolean isSpeedLimitUnknown(){
		return(mSpeedLimitUnknown.get());
	}
	
	/**
	 * LIMIT_UNKNOWN is sent to clients but has no typeByName entry, so it is not persisted.
	 */
	public void setSpeedLimitUnknown(boolean speedLimitUnknown){
		boolean oldSpeedLimitUnknown = mSpeedLimitUnknown.getAndSet(speedLimitUnknown);
		if (oldSpeedLimitUnknown != speedLimitUnknown)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.LIMIT_UNKNOWN, speedLimitUnknown); }
		}
	}
	
	public Boolean getSummaryPending()
	{
		return(mSummaryPending.get());
	}

	public void setSummaryPending(Boolean summaryPending)
	{
		boolean oldSummaryPending = mSummaryPending.getAndSet(summaryPending);
		if (oldSummaryPending != summaryPending)
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.SUMMARY_PENDING, summaryPending); }
		}
	}
	
	public String getTabEmpID()
	{
		return(mTabEmpID.get());
	}

	public void setTabEmpID(String tabEmpID)
	{
		String oldTabEmpID = mTabEmpID.getAndSet(tabEmpID);
		if (Compare.isNotEqual(oldTabEmpID, tabEmpID))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.TAB_EMPID, tabEmpID); }
		}
	}
	
	public String getTicketNoField()
	{
		return(mTicketNoField.get());
	}

	public void setTicketNoField(String ticketNoField)
	{
		String oldTicketNoField = mTicketNoField.getAndSet(ticketNoField);
		if (Compare.isNotEqual(oldTicketNoField, ticketNoField))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.TICKET_NO_FIELD, ticketNoField); }
		}
	}

	public String getTimezone()
	{
		return(mTimezone.get());
	}
	
	public void setTimezone(String timezone)
	{
		String oldTimezone = mTimezone.getAndSet(timezone);
		if (Compare.isNotEqual(oldTimezone, timezone))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.TIMEZONE, timezone); }
		}
	}
	
	public String getTrailerID()
	{
		return(mTrailerID.get());
	}

	/**
	 * TRAILERID has no typeByName entry, so a new trailer ID reaches clients but is not saved.
	 */
	public void setTrailerID(String trailerID)
	{
		String oldTrailerID = mTrailerID.getAndSet(trailerID);
		if (Compare.isNotEqual(oldTrailerID, trailerID))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.TRAILERID, trailerID); }
		}
	}
		
	public String getVehicleID()
	{
		return(mVehicleID.get());
	}
	
	public void setVehicleID(String vehicleID)
	{
		String oldVehicleID = mVehicleID.getAndSet(vehicleID);
		if (Compare.isNotEqual(oldVehicleID, vehicleID))
		{
			synchronized (mChanges) { mChanges.putString(FieldNames.VEHICLEID, vehicleID); }
		}
	}

	public int getGprsSignalStrength()
	{
		return(mGprsSignalStrength.get());
	}
	
	/**
	 * The ints are autoboxed for Compare.isNotEqual, and Integer.equals compares values, so 20
	 * replacing 20 queues nothing.
	 */
	public void setGprsSignalStrength(int rssi)
	{
		int oldGprsSignalStrength = mGprsSignalStrength.getAndSet(rssi);
		if (Compare.isNotEqual(oldGprsSignalStrength, rssi))
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.GPRS_SIGNAL_STRENGTH, rssi); }
		}
	}
	
	public boolean getGprsServiceStatus()
	{
		return(mGprsServiceStatus.get());
	}
	
	public void setGprsServiceStatus(boolean gprsServiceStatus)
	{
		boolean oldGprsServiceStatus = mGprsServiceStatus.getAndSet(gprsServiceStatus);
		if (Compare.isNotEqual(oldGprsServiceStatus, gprsServiceStatus))
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.GPRS_SERVICE_STATUS, gprsServiceStatus); }
		}
	}
	
	public int getWifiSignalStrength()
	{
		return(mWifiSignalStrength.get());
	}
	
	public void setWifiSignalStrength(int rssi)
	{
		int oldWifiSignalStrength = mWifiSignalStrength.getAndSet(rssi);
		if (Compare.isNotEqual(oldWifiSignalStrength, rssi))
		{
			synchronized (mChanges) { mChanges.putInt(FieldNames.WIFI_SIGNAL_STRENGTH, rssi); }
		}
	}
	
	public boolean isAsaProhibited()
	{
		return(mIsAsaProhibited.get());
	}

	public void setAsaProhibited(boolean isAsaProhibited)
	{
		boolean oldRestriction = mIsAsaProhibited.getAndSet(isAsaProhibited);
		if (Compare.isNotEqual(oldRestriction, isAsaProhibited))
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.ASA_PROHIBITED, isAsaProhibited); }
		}
	}
	
	public boolean isHosWaitingAllowed()
	{
		return(mHosWatingAllowed.get());
	}
	
	public void setHosWaitingAllowed(boolean hosWaitingAllowed)
	{
		boolean oldRestriction = mHosWatingAllowed.getAndSet(hosWaitingAllowed);
		if (Compare.isNotEqual(oldRestriction, hosWaitingAllowed))
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.ALLOW_HOS_WAITING, hosWaitingAllowed); }
		}
	}
	
	public Boolean isTrailerAutodetected()
	{
		return(mTrailerAutodetected.get());
	}

	/**
	 * Logs each real change. TRAILERDETECT is not in typeByName, so the flag is sent but never
	 * persisted, and a null argument throws when getAndSet unboxes it.
	 */
	public void setTrailerAutodetected(Boolean autodetected)
	{
		boolean oldTrailerAutodetected = mTrailerAutodetected.getAndSet(autodetected);
		if (Compare.isNotEqual(oldTrailerAutodetected, autodetected))
		{
			Log.d("lansatorConnect", String.format("DataStore autodetected:%s", String.valueOf(autodetected)));
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.TRAILERDETECT, autodetected); }
		}
	}
	
	
	/**
	 * These are declared after the methods but assigned in the constructor like the others. Of the
	 * three, only mDesiredRouteID goes into toBundle.
	 */
	private final AtomicReference<Route> mRoute;
	private final AtomicReference<String> mDesiredRouteID;
	private final AtomicInteger mRouteDownloadStatus;
	
	/**
	 * Returns "" while no Route is held; otherwise it returns whatever the held Route's
	 * getExternalRouteId gives.
	 */
	public String getExternalRouteID(){
		String routeID = "";
		Route route = mRoute.get();
		if(route != null){
			routeID = route.getExternalRouteId();
		}
		return(routeID);
	}
	
	/**
	 * The constructor gives this field no starting value, so it returns null until
	 * setDesiredRouteID is called, and toBundle sends that null.
	 */
	public String getDesiredRouteID(){
		return(mDesiredRouteID.get());
	}
	
	public void setDesiredRouteID(String routeID)
	{		
		// Because the field starts as null, the first non-null ID always queues a change through
		// isNotEqual's null branch.
		String oldDesiredRouteID = mDesiredRouteID.getAndSet(routeID);
		if (Compare.isNotEqual(oldDesiredRouteID, routeID))
		{
			// desiredRouteID has no typeByName entry, so the change is sent but not saved.
			synchronized (mChanges) { mChanges.putString(FieldNames.DESIRED_ROUTE_ID, routeID); }
		}
	}
	
	public boolean getDvirPrevEmpDrove()
	{
		return(mDvirPrevEmpDrove.get());
	}

	/**
	 * Starts as false and is persisted as TYPE_BOOLEAN under DVIR_PREV_EMP_DROVE whenever the
	 * value actually changes.
	 */
	public void setDvirPrevEmpDrove(boolean drove)
	{
		boolean oldDvirPrevEmpDrove = mDvirPrevEmpDrove.getAndSet(drove);
		if (Compare.isNotEqual(oldDvirPrevEmpDrove, drove))
		{
			synchronized (mChanges) { mChanges.putBoolean(FieldNames.DVIR_PREV_EMP_DROVE, drove); }
		}
	}
}
