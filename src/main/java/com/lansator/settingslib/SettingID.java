package com.lansator.settingslib;

/**
 * Integer keys for every setting. Each value must be unique: the provider table and SettingsMap
 * both key on this number, so a reused value would make two names read and write the same setting.
 * Declaration order carries no meaning, and several blocks below run out of numeric order. The
 * nested classes are static, so their codes are read as SettingID.Gpio.NONE with no instance.
 */
public class SettingID {
	// Device specific I.D.s
	public static final int DEBUG_MODE					= 10000;
	/**
	 * Every device ID here lies from 10000 to 10185; the 11000 block at the end is kept apart from
	 * them.
	 */
	public static final int IMEI_SAT					= 10001;
	public static final int IMEI_GPRS					= 10002;
	public static final int DEVICE_ENABLED				= 10003;
	public static final int MCMID						= 10004;
	public static final int DEVICE_TYPE					= 10005;
	public static final int SERVERURL					= 10006;
	public static final int SERVERPORT					= 10007;
	
	/**
	 * 10008 is not bound to any name in this class.
	 */
	public static final int GPRS_APN					= 10009;
	public static final int WIFI_SSID					= 10010;
	public static final int WIFI_KEY					= 10011;
	public static final int WIFI_SECURITY				= 10012;
	public static final int AGPS_SERVER					= 10013;
	public static final int AGPS_PORT					= 10014;
	public static final int SILENCE_MENTORING			= 10015;
	public static final int STEALTH_MODE				= 10016;
	public static final int BREADCRUMB_INTERVAL			= 10017;
	public static final int BREADCRUMB_MIN_DIST			= 10018;	
	public static final int SMARTZONES_ENABLED			= 10019;
	public static final int SBS_ENABLED					= 10020;
	public static final int NOTES_PER_PACKET 			= 10021;
	public static final int DOWNLOAD_URL				= 10022;
	public static final int DOWNLOAD_PORT				= 10023;
	public static final int SBS_BASELINE				= 10024;
	public static final int SBS_MAX_WINDOW				= 10025;
	public static final int SBS_MAX_ANGLE				= 10026;
	public static final int SBS_PREFIX					= 10027;
	public static final int TIMEZONE					= 10028;
	/**
	 * Holds 0 to 3, from NON_HOS up to HEAVY_DUTY.
	 */
	public static final int HOS_SETTING					= 10029; // see HOSSettings
	public static final int MAX_SPEEDLIMIT				= 10030;
	public static final int LOW_POWER_TIMEOUT			= 10031;
	
	public static final int SEATBELT_MENTORING_ENABLED	= 10032;
	public static final int SEATBELT_MENTORING_AUDIO	= 10033;
	public static final int SEATBELT_SPEED_THRESHOLD	= 10034;
	public static final int SEATBELT_VIOLATION_DURATION	= 10035;
	public static final int SBS_SUBSCRIPTION_SERVER_WINDOW	= 10036;
	public static final int SBS_SUBSCRIPTION_DEVICE_WINDOW	= 10037;
	public static final int SBS_DOWNLOAD_MISSING_MAPS	= 10038;	
	/**
	 * Holds 0 to 2: DISABLED, FORMS or FORMS_ROUTE.
	 */
	public static final int FORM_SETTING				= 10039; // see FormSettings
	
	public static final int SBS_ENTRYCOUNT				= 10040;
		
	public static final int FORMS_PORT					= 10041;
	public static final int GPS_FILTER_ENABLED			= 10042; //0=disabled,1=enabled strict,2=enabled filter logging
	public static final int GPS_FILTER_MAX_SPEED		= 10043; //anything over this is considered noise 
	public static final int GPS_FILTER_AVG_SPD_AGRMT	= 10044; //1-99 means how agreeable average speeds are
	public static final int GPS_FILTER_IND_SPD_AGRMT	= 10045; //1-99 how each speed has to agree and heading agree
		
	public static final int VENDOR_ROOT					= 10046; //Vendor Root Directory
	public static final int MAX_NOTES_PER_PACKET 		= 10047;
	public static final int NOTE_BACKUP_LOCATION		= 10048; //1=Internal Flash, 2=SDCard
	public static final int NAVIGATION_ENABLED			= 10049; //0=disabled, 1=enabled
	public static final int DRIVER_LOGIN_MENTORING		= 10050; //0=disabled, 1=enabled
	public static final int DRIVER_LOGIN_MENTORING_AUDIO= 10051; //0=disabled, 1=enabled
	public static final int DRIVER_LOGIN_MAX_SPEED		= 10052; //limit for the driverLoginMentoring
	public static final int SPEED_VIOLATION_DURATION	= 10053; //Number of seconds to wait before the speed violation starts to warn
	public static final int VARIABLE_SPEEDLIMITS		= 10054; //0=disabled, 1=enabled
	public static final int SPEED_MENTORING_ENABLED		= 10055;
	public static final int SPEED_MENTORING_AUDIO		= 10056;
	public static final int ROAD_HAZARD_ENABLED			= 10057; //0=disabled, 1=enabled
	public static final int SEVERE_SPEED_THRESHOLD		= 10058; //In KPH
	public static final int SEVERE_SPEED_DURATION		= 10059; //In Seconds
	public static final int IDLE_VIOLATION_DURATION		= 10060; //In Minutes
	
	/**
	 * All four hard-event sliders share the same 1 to 100 scale.
	 */
	public static final int HARD_ACCEL_SLIDER			= 10061; // 1 to 100
	public static final int HARD_BRAKE_SLIDER			= 10062; // 1 to 100
	public static final int HARD_TURN_SLIDER			= 10063; // 1 to 100
	public static final int HARD_BUMP_SLIDER			= 10064; // 1 to 100
	public static final int SBS_SUBSCRIPTION_INTERVAL	= 10065; // in hours
	
	public static final int WS850_SERIAL_NUM  		= 10066; // (user/log read)
	public static final int HMI200_SERIAL_NUM 		= 10067; // (user/log read)
	public static final int INTHINCVEHICLE_VER		= 10068;
	public static final int INTHINCDRIVER_VER 		= 10069;
	public static final int INTHINCPROVIDER_VER 	= 10070;
	public static final int INTHINCHOS_VER			= 10071;
	public static final int INTHINCAPI_HMI_VER		= 10072;
	public static final int INTHINCAPI_WS850_VER	= 10073;
	public static final int INTHINCLCR_VER			= 10074;
	public static final int INTHINCNOTE_VER			= 10075;

	public static final int AUTO_MANDOWN_TIMEOUT	= 10076; //In Seconds
	public static final int AUTO_MANDOWN_WARNING	= 10077; //In Seconds
		
	public static final int ON_DUTY_TIMEOUT			= 10078; // How long to wait (of inactivity) before going to off duty (in Seconds) 
	public static final int ON_DUTY_IDLE_TIMEOUT	= 10079; // How long to wait (of continous idle - no movement) before 
															 // going to off duty (in Seconds)
	public static final int SEND_NO_TRAILER			= 10080;
	public static final int RELEASE_FOLDER			= 10081; // When downloading Software updates from the server,
																	//use this release folder name
	
	public static final int SAFETY_CHECK_TIME		= 10082;
	public static final int SAFETY_CHECK_DISTANCE	= 10083; // Distance the vehicle needs to travel before safety checks alarm
	public static final int SAFETY_CHECK_ALARM_INTERVAL = 10084; // How often safety checks go off
	public static final int EXTERNAL_GPIO_HARDWARE  = 10085; // Which device (if any) is hooked up to HMI200 wire harness pins:
																// 0 - None
																// 1 - ex-seatbelt
																// 2 - amb-w/backaudible int
																// 3 - amb-w/o/backaudible ext
																
	public static final int IVMM_ORIENTATION		= 10086; // vehicle orientation info downloaded into ivmm
	public static final int IVMM_DMM_OFFSET_U		= 10087; // single word - DMM u offset of calibration data (DMM Calibration)
	public static final int IVMM_DMM_OFFSET_V		= 10088; // single word - DMM v offset of calibration data (DMM Calibration)
	public static final int IVMM_DMM_OFFSET_W		= 10089; // single word - DMM w offset of calibration data (DMM Calibration)
	public static final int IVMM_ORIENTATION_VALIDATED = 10090; // single byte - downloaded data must be validated, validated data saved in flash to avoid future recalibration
	public static final int IVMM_DMM_CALIBRATED		= 10091; // single byte - 0=not calibrated, 1=calibrated
	/**
	 * The range 1-98 in hundredths means 0.01 G to 0.98 G.
	 */
	public static final int IVMM_CRASH_DELTAV_X		= 10092; // single word - 1/100ths of G's, 1-98
	public static final int IVMM_CRASH_DELTAV_Y		= 10093; // single word - 1/100ths of G's, 1-6 (ignored for now)
	public static final int IVMM_CRASH_DELTAV_Z		= 10094; // single word - 1/100ths of G's, 1-6 (ignored for now)
	public static final int IVMM_CRASH_TRIGGER_LEVEL= 10095; // single byte - 1-7
	/**
	 * For example, 1200 hundredths is 12.00 volts, and 1150 would be 11.50 volts.
	 */
	public static final int LOW_VEHICLE_BATTERY_THRESHOLD = 10096; // single word - hundredths of a volt (typically 1200)
	public static final int VEHICLE_BUS_DISABLED	= 10097; // single boolean - if set, no MCM requests are done for vehicle bus data (currently only fuel used data)
	public static final int POTENTIAL_CRASH_CONFIRM_MIN_WAIT_TIME	= 10098; // In Seconds
	public static final int POTENTIAL_CRASH_CONFIRM_MAX_RADIUS		= 10099; // In Miles
	public static final int HARD_BUMP_SPEED_THRESHOLD	= 10100; // In Kilometers per Hour
	public static final int VB_CONFIG_FILE				= 10101; // string
	public static final int VB_CONFIG_PATH				= 10102; // path relative to VENDOR_ROOT, i.e. "/ivmm"
	public static final int PANIC_ENABLED				= 10103; // 1=enabled, 0=disabled
	public static final int PANIC_SEND_CRASH_DATA		= 10104; // 1=send the data, 0=don't send the data
	public static final int INTHINCHEADLESS_VER		= 10105;
	public static final int INTHINCEMPPROVIDER_VER	= 10106;
	public static final int NO_HOURS_AUDIO			= 10107; // 1=Play audio if driver has no hours a available, 0=No audio
	public static final int VERIFIED_ROADS_ONLY		= 10108; // 0=There ARE required informtional or regulatory roads, 1=There are NO 
																	// 		regulatory roads and the informational roads are all verified
	public static final int SIM_CCID			= 10109; // RO SIM Card Id number (only ASCII digits + letter F (for padding))
	
	public static final int DVIR_PRETRIP			= 10110; // Determines if user should be prompted to do pretrip inspection: 1 for Yes, 0 for No, 2 for Disabled

	public static final int DVIR_POSTTRIP			= 10111; // Determines if user should be prompted to do posttrip inspection: 1 for Yes, 0 for No, 2 for Disabled
	public static final int HOS_2013_EFFECTIVE_DATE	= 10112; // HOS2013EffectiveDate - In miliseconds
	public static final int TTS_VOLUME				= 10113;
	public static final int HARDWARE_REV			= 10114; // HMI Hardware Revision - To further distinguish HMI Hardware
	public static final int PTO_ENABLED				= 10115; // 1 for enabled, 0 for disabled
	public static final int IDLE_MENTORING_AUDIO_ENABLED = 10116; //1 for playing audio when the idle event is received, otherwise 0
	public static final int INTHINCDRIVERSYGIC_VER	= 10117;
	public static final int CLEAR_DRIVER_TIMEOUT	= 10118; // How long to wait (of inactivity) before clearing out the current driver 
															// (in Seconds) 
	public static final int SILENT_MODE				= 10119; // 1 for silent mode, 0 for not
	public static final int OS_UPDATE_FOLDER		= 10120; // Folder OS updates to be found within Releases
	public static final int FIRST_MOVE_FORWARD		= 10121;
	public static final int OS_VER_IVMM				= 10122;
	public static final int OS_VER_HMI				= 10123;
	public static final int SAT_NOTE_LIMITS			= 10124;
	public static final int P3NOTE_ESCALATION		= 10125;
	
	public static final int ROAMING_USAGE			= 10126; // 0 for Satellite, 1 for GPRS
	public static final int PRODUCT_TYPE_IVMM		= 10127; // String to report back the firmware type used
	public static final int PRODUCT_TYPE_HMI		= 10128; // String to report back the device type used
	public static final int WAIT_FOR_RESUME			= 10129; // 0=don't wait for driver to press "Resume" to save Stealth Mode, 1=do wait
	
	/**
	 * At 10185 this is the highest ID here. From this point the values are declared downward,
	 * reaching 10142 at VB_CABLE_TYPE, so scan the whole class before taking a new number.
	 */
	public static final int SIREN_ON_SPEEDLIMIT_PADDING	= 10185;

	public static final int COACH_SEATBELT_ENABLED	= 10170; // 0=disabled, 1=enabled
	/**
	 * Declared after 10170 but numbered one lower; only the value matters.
	 */
	public static final int COACH_SPEEDING_CONFIG_TYPE = 10169; /*	0=USE_SPEED_LIMIT_ONLY, 1=USE_LOCAL_SPEED_LIMIT, 
																	2=USE_SPEED_LIMIT_1_PLUS_X_PERCENT, 
																	3=USE_SPEED_LIMIT_1_PLUS_X_UNITS*/
	public static final int HOS_DETAILS_VIA_SATELLITE_ENABLED = 10168;
	public static final int UNPLUGGED_MIN_DISTANCE_TO_REPORT = 10167;
	public static final int IGNITION_NOTE_ENABLED 	= 10166;
	public static final int LOW_POWER_NOTE_ENABLED 	= 10165;
	/**
	 * In the listed codes an odd value selects NonStandardMetric, and 2 or 3 selects Spanish, so 3
	 * is Spanish with NonStandardMetric.
	 */
	public static final int DEVICE_LANGUAGE = 10164; // 0=English/StandardMetric,1=English/NonStandardMetric,2=Spanish/StandardMetric,3=Spanish/NonStandardMetric


	public static final int VERSION_NOTES = 10163;

	public static final int OFFROAD_MPH_THRESHOLD = 10158; // when ECM speed is below this speed, do NOT downlod speed limits and check for off road
	public static final int ZONES_REVISION = 10157;
	
	/**
	 * The REMOTE_MD group counts down from 10156 to 10147 with no gaps.
	 */
	public static final int REMOTE_MD_AACK = 10156;
	public static final int REMOTE_MD_LOW_BATT = 10155;
	public static final int REMOTE_MD_DEVICE_OFF = 10154;
	public static final int REMOTE_MD_DEVICE_ON = 10153;
	public static final int REMOTE_MD_MANOK = 10152;
	public static final int REMOTE_MD_AUTO_DOWN = 10151;
	public static final int REMOTE_MD_MANUAL_DOWN = 10150;
	public static final int REMOTE_MD_SYSID = 10149;
	public static final int REMOTE_MD_OEM_CODE = 10148;
	public static final int REMOTE_MD_MODULE_ENABLED = 10147;
	public static final int STATISTICS_NOTE_INTERVAL = 10146;
	/**
	 * 10145 is skipped between STATISTICS_NOTE_INTERVAL and ASA_PROHIBITED.
	 */
	public static final int ASA_PROHIBITED = 10144; 
	public static final int AUTO_UPLOAD_LOGS = 10143;
	public static final int VB_CABLE_TYPE = 10142;
	
	public static final int ALLOW_HOS_WAITING = 10159;	// Allow OD vehicles stopped for more than 2
														// hours without taking a qualifying exception,
														// at the end of his shift to declare his VIR 
														// and OO period and indicate he is leaving 
														// the final off-duty period.
	
	public static final int IVMM_CACHE_PARTITION_SIZE = 10160; // configurable pre-warm cache size
															   // 0=None, 200KB increments (0,200,400,...KB)
															   // 0 is stored as 10200.
	
public static final int HOS_2_HOURS_DRIVING_BREAK_ENABLED = 10183;
/**
 * A count of hours, unlike the minute-based HOS_2013 timers below.
 */
public static final int MAX_DRIVING_HOURS_PER_DAY = 10182; // In hrs
public static final int MOVEMENT_STOP_SECONDS = 10181; // How long we must stop, before considering stopped for rule checking).
public static final int PRODUCT_TYPE_ROUTER = 10178;
public static final int TICKET_NO_FIELD_NAME = 10180;   // This string is used as the name of the Ticket Number field in the App
															// If not present, then we do not display the field, just "Ticket" 
public static final int EXT_PROVIDER_URI = 10179;	// The URI used by Setting Screen to check 
														// for Content Provided Items to display on Settings Screen
public static final int HOS_2013_TIME_OCCUPANT_EXCEPTION = 10177;// In Minutes
public static final int HOS_2013_TIME_REST_BREAK_8_HRS = 10176;// In Minutes
public static final int HOS_2013_TIME_BIG_RESET_1AM_5AM = 10175; // In Hrs; 24hr format
public static final int ROUTER_API_VER = 10174;
public static final int ROUTER_IHSERVER_VER = 10173;
public static final int ROUTER_OS_VER = 10172;
public static final int ROUTER_WIFI_MAC = 10171;

	/**
	 * These two sit apart at 11000 and up. Settings reads LASTDUMPED as the lower bound when
	 * asking the provider for changed settings, compared against the modified column, so it must
	 * hold a value in that column's format.
	 */
	public static final int LASTDUMPED = 11000;
	public static final int LASTREQSET = 11001;

// Form Shortcut states
public static class FormSettings {
	private FormSettings() {} // unable to instantiate
			
    /**
     * Values for FORM_SETTING.
     */
    public static final int DISABLED	= 0;
    public static final int FORMS		= 1;
    public static final int FORMS_ROUTE	= 2;
};

// Driver HOS settings
public static class HOSSettings {
	/**
	 * Values for HOS_SETTING, ordered from no HOS up to heavy duty.
	 */
	public static final int NON_HOS				= 0;
	public static final int LIGHT_DUTY_PROMPT	= 1;
	public static final int LIGHT_DUTY			= 2;
	public static final int HEAVY_DUTY			= 3;
};	
// DVIR settings
public static class DVIRSettings {
	/**
	 * Values for DVIR_PRETRIP and DVIR_POSTTRIP: the same 0, 1 and 2 those settings list as No,
	 * Yes and Disabled.
	 */
	public static final int DOT						= 0;
	public static final int ENABLED					= 1;
	public static final int DISABLED				= 2;
}

public static class Gpio {
	/**
	 * Values for EXTERNAL_GPIO_HARDWARE, in the same order as the codes listed with it.
	 */
	public static final int NONE					= 0;
	public static final int EXTERNAL_SEATBELT		= 1;
	public static final int AMBULANCE_WITH_BACKING	= 2; 	// w/ backaudible int
	public static final int AMBULANCE_WITHOUT_BACKING	= 3; // w/o backaudible external
}
	
	private SettingID(){} // unable to instantiate
}
