/*
 * Holds a UI-side snapshot of connection, employee, vehicle, GPS, hours-of-service and settings
 * state, and carries it across processes as a Parcelable. The Parcel constructor and writeToParcel
 * must process the fields in one shared order. applyChanges merges incremental Bundles whose keys
 * often differ from the field names. Small query helpers derive driver, GPS and motion status from
 * the stored values.
 */
package com.lansator.connect.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.Cmd;
import com.lansator.commands.CmdResult;
import com.lansator.connect.service.DataStore;
import com.lansator.hos.HOSStates;

public class UIData implements Parcelable {
	/**
	 * These values are used for appState and ignState, and both fields start as STATE_UNKNOWN.
	 */
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	public static final int STATE_UNKNOWN = 2;
	


	/**
	 * The field initializers below run before this empty body, so a new instance holds those
	 * defaults.
	 */
	public UIData() {
	}

	// Parcelling part
	public UIData(Parcel in){
			// A Parcel stores no field names, so the read order must match writeToParcel exactly.
			// Adding, removing or reordering a field on one side only shifts every later value.
			// Booleans travel as a byte where any nonzero value means true.
			isConnected = (in.readByte() != 0);
			tabEmpID = in.readString();


			empID = in.readString();
			empName = in.readString();
			vehicleID = in.readString();
			trailerID = in.readString();
			serviceNo = in.readString();
			extProviderURI = in.readString();
			ticketNoField = in.readString();
			
			ssid = in.readString();
			localIP = in.readString();
			gwIP = in.readString();
			ivmmIP = in.readString();
			
			nSats = in.readInt();
			latitude = in.readInt();
			longitude = in.readInt();

			odometer = in.readInt();
			speed = in.readInt();
			safeToOperate = in.readByte() != 0;
			onRoad = in.readByte() != 0;
			summaryPending = in.readByte() != 0;
			
			hosEnabled = in.readByte() != 0;
			loginState = in.readInt();
            hosState = in.readInt();
			hosRuleSet = in.readInt();
			drivingTimeRemaining = in.readInt();
			onDutyTimeRemaining = in.readInt();
			
			appState = in.readInt();
			ignState = in.readInt();
			
			occupants = in.readString();
			occupantID = in.readString();
			trailerAutodetect = in.readByte() != 0;
			formID = in.readInt();
			
			
			hossetting = in.readInt();
			formssetting = in.readInt();
			pretripsetting = in.readInt();
			posttripsetting = in.readInt();
			dottrip = in.readByte() != 0;
			
			prevempdrove = in.readByte() != 0;
			posttripcompleted = in.readByte() != 0;
			prevempid = in.readString();
			
			devlanguage = in.readInt();
            instanceID = in.readInt();
            // This is the last value read, matching the last write; the private trailer state is
            // restored here like the public fields.
            programTrailerIdState = in.readInt();
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags ){
		// true is written as 1 and false as 0, which the reading side turns back into booleans
		// with != 0.
		out.writeByte(isConnected ? ((byte) 1) : ((byte) 0));
		out.writeString(tabEmpID);
		
		
		out.writeString(empID);
		out.writeString(empName);
		out.writeString(vehicleID);
		out.writeString(trailerID);
		out.writeString(serviceNo);
		out.writeString(extProviderURI);
		out.writeString(ticketNoField);

		out.writeString(ssid);
		out.writeString(localIP);
		out.writeString(gwIP);
		out.writeString(ivmmIP);
		
		out.writeInt(nSats);
		out.writeInt(latitude);
		out.writeInt(longitude);


		out.writeInt(odometer);
		out.writeInt(speed);
		out.writeByte(safeToOperate ? ((byte) 1) : ((byte) 0));
		out.writeByte(onRoad ? ((byte) 1) : ((byte) 0));
		out.writeByte(summaryPending ? ((byte) 1) : ((byte) 0));
		out.writeByte(hosEnabled ? ((byte) 1) : ((byte) 0));
		out.writeInt(loginState);
		out.writeInt(hosState);
		out.writeInt(hosRuleSet);
		out.writeInt(drivingTimeRemaining);
		out.writeInt(onDutyTimeRemaining);
		
		out.writeInt(appState);
		out.writeInt(ignState);

		out.writeString(occupants);
		out.writeString(occupantID);
		out.writeByte(trailerAutodetect ? ((byte) 1) : ((byte) 0));
		out.writeInt(formID);
		
		out.writeInt(hossetting);
		out.writeInt(formssetting);
		out.writeInt(pretripsetting);
		out.writeInt(posttripsetting);
		out.writeByte(dottrip ? ((byte) 1) : ((byte) 0));;
		
		out.writeByte(prevempdrove ? ((byte) 1) : ((byte) 0));
		out.writeByte(posttripcompleted ? ((byte) 1) : ((byte) 0));
		out.writeString(prevempid);
		out.writeInt(devlanguage);
        out.writeInt(instanceID);
        out.writeInt(programTrailerIdState);
	}
	
	/**
	 * Android rebuilds instances through this CREATOR. createFromParcel defers to the Parcel
	 * constructor, and newArray only allocates an empty array of the requested length.
	 */
	public static final Parcelable.Creator<UIData> CREATOR = new Parcelable.Creator<UIData>(){

		@Override
		public UIData createFromParcel(Parcel parcel) {
			return new UIData(parcel);
		}

		@Override
		public UIData[] newArray(int size) {
			return new UIData[size];
		}};
		
	/**
	 * Although these are declared after the constructors, the initializers run before each
	 * constructor body, so the Parcel constructor overwrites every one of them.
	 */
	public boolean isConnected = false;

	/**
	 * isDriver compares this against empID; with both left at "" it reports true.
	 */
	public String tabEmpID = "";
	public String empID = "";
	public String empName = "";
	public String vehicleID = "";
	public String trailerID = "";
	public String serviceNo = "";
	public String extProviderURI = "";
	public String ticketNoField = "";

	public String ssid = "";
	public String localIP = "";
	public String gwIP = "";
	public String ivmmIP = "";
	

	public int nSats = 0;
	public int latitude = 0;
	public int longitude = 0;
	
	
	public int odometer = 0;
	public int speed = 0;
	/**
	 * safeToOperate and onRoad default to true, unlike the other flags, until a parcel or Bundle
	 * sets them.
	 */
	public boolean safeToOperate = true;
	
	public boolean onRoad = true;
	public boolean summaryPending = false;
	public boolean hosEnabled = false;
	public int loginState = 0;
	public int hosState = HOSStates.HOS_UNKNOWN;
	public int hosRuleSet = 0;
	
	public int drivingTimeRemaining = 0;
	public int onDutyTimeRemaining  = 0;
	
	
	public int appState = UIData.STATE_UNKNOWN;
	public int ignState = UIData.STATE_UNKNOWN;
		
	public String occupants = "";
	public String occupantID = "";
	/**
	 * formID starts at -1 and instanceID also starts at -1 until they are set.
	 */
	public int formID = -1;
	public boolean trailerAutodetect = false;

	//setting values
	public int hossetting = 2;
	/**
	 * These settings take their values from the hosSetting, formSetting, dvirPreTrip, dvirPostTrip
	 * and dotTrip keys in applyChanges.
	 */
	public int formssetting = 1;
	public int pretripsetting = 0;
	public int posttripsetting = 0;
	public boolean dottrip = true;
	
	public boolean prevempdrove = false;
	public boolean posttripcompleted = false;
	public String prevempid = "";
	
	
	public int devlanguage = 1;
    public int instanceID = -1;

    /**
     * This field is private and read through getProgramTrailerIdState. It holds an enum index,
     * starting at the UNKNOWN index.
     */
    private int programTrailerIdState = DataStore.ProgramTrailerIdState.UNKNOWN.getIndex();

	/**
	 * At least three satellites count as a fix; for example nSats 2 gives false and 3 gives true.
	 */
	public boolean gpsLocked() {
		return nSats >= 3;
	}

	public boolean isMoving() {
		// Motion requires a fix as well as speed; nSats 4 with speed 4 gives false, and nSats 3
		// with speed 5 gives true.
		return nSats >= 3 && speed >= 5;
	}
	public boolean isDriver() {
		// Matching ignores case, so "ab12" equals "AB12".
		return tabEmpID.equalsIgnoreCase(empID);
	}
	
	public String employeeName() {
		// An empty name falls back to the id, so an empName of "" with an empID of "E7" yields
		// "E7".
		return empName.isEmpty() ? empID : empName;
	}
	
	public boolean isTrailerAutodetect() {
		return trailerAutodetect;
	}
	
	public String getTrailerID() {
		return trailerID;
	}

    public int getProgramTrailerIdState() {
        return programTrailerIdState; //return the raw state (a number) - for processing internal logic cases
    }

	/**
	 * Only the "programTrailerIdState" field produces text; any other field yields "". field must
	 * be non-null because equals is called on it. An int under that key wins over a CmdResult
	 * under "data". Without either, the UNKNOWN prompt is returned.
	 */
	public static String getUpdateByField(Bundle data, String field) {
        String fieldDisplay = "";

        if (field.equals("programTrailerIdState")) {
            DataStore.ProgramTrailerIdState trailerIdState = DataStore.ProgramTrailerIdState.UNKNOWN;
            if (data.containsKey(field)) {
                int trailerState = data.getInt(field);
                trailerIdState = DataStore.ProgramTrailerIdState.lookupByIndex(trailerState);
            } else if (data.containsKey("data")) {
                // The value stored under "data" is assumed to be a CmdResult.
                CmdResult callResult = (CmdResult) data.getParcelable("data");
                // 28: program trailer detect command
                if (callResult.getCmd() == Cmd.PROGRAM_TRAILER) {
                    // Only a program-trailer result changes the state: success maps to PROGRAMMED
                    // and failure to FAILED. Any other command leaves UNKNOWN.
                    trailerIdState = callResult.isSuccess() ?
                            DataStore.ProgramTrailerIdState.PROGRAMMED : DataStore.ProgramTrailerIdState.FAILED;
                }
            }
            //translate the enum to a string - for display only
            fieldDisplay = trailerIdState.getPrompt();
        }
        return fieldDisplay;
    }

	
	/**
	 * Merges a partial update: only the keys present overwrite fields, and absent keys keep their
	 * values. Key names are case-sensitive and often differ from the fields, such as "tabempid",
	 * "serviceno", "gatewayIP" for gwIP, "nsats", "hosRuleset" and "devLang".
	 */
	public void applyChanges(Bundle data) {
		if (data.containsKey("connected"))
			isConnected = data.getBoolean("connected");
		
		if (data.containsKey("tabempid"))
			tabEmpID = data.getString("tabempid");
		
		if (data.containsKey("empID")) {
			empID = data.getString("empID");
		}
		if (data.containsKey("empName")) {
			empName = data.getString("empName");
		}
		if (data.containsKey("vehicleID")) {
			vehicleID = data.getString("vehicleID");
		}
		if (data.containsKey("trailerID")) {
			trailerID = data.getString("trailerID");
		}
		if (data.containsKey("serviceno")) {
			serviceNo = data.getString("serviceno");
		}
		if (data.containsKey("extProviderURI")) {
			extProviderURI = data.getString("extProviderURI");
		}
		if (data.containsKey("ticketNoField")) {
			ticketNoField = data.getString("ticketNoField");
		}
		
		if (data.containsKey("ssid"))
			ssid = data.getString("ssid");
		if (data.containsKey("localIP"))
			localIP = data.getString("localIP");
		if (data.containsKey("gatewayIP"))
			gwIP = data.getString("gatewayIP");
		if (data.containsKey("ivmmIP"))
			ivmmIP = data.getString("ivmmIP");

		if (data.containsKey("nsats"))
			nSats = data.getInt("nsats");
		if (data.containsKey("lat"))
			latitude = data.getInt("lat");
		if (data.containsKey("lng"))
			longitude = data.getInt("lng");

		if (data.containsKey("odometer"))
			odometer = data.getInt("odometer");
		if (data.containsKey("speed"))
			speed = data.getInt("speed");
		if (data.containsKey("safeToOperate"))
			safeToOperate = data.getBoolean("safeToOperate");

		if (data.containsKey("onRoad"))
			onRoad = data.getBoolean("onRoad");
		if (data.containsKey("summaryPending"))
			summaryPending = data.getBoolean("summaryPending");
		if (data.containsKey("hosEnabled"))
			hosEnabled = data.getBoolean("hosEnabled");
		if (data.containsKey("loginState"))
			loginState = data.getInt("loginState");
		if (data.containsKey("hosState"))
			hosState = data.getInt("hosState");
		if (data.containsKey("hosRuleset"))
			hosRuleSet = data.getInt("hosRuleset");
		if (data.containsKey("drivingTime"))
			drivingTimeRemaining = data.getInt("drivingTime");
		if (data.containsKey("onDutyTime"))
			onDutyTimeRemaining = data.getInt("onDutyTime");

		if (data.containsKey("appState"))
			appState = data.getInt("appState");
		if (data.containsKey("ignState"))
			ignState = data.getInt("ignState");

		if (data.containsKey("occupants"))
			occupants = data.getString("occupants");
		if (data.containsKey("occupantID"))
			occupantID = data.getString("occupantID");
		if (data.containsKey("formID"))
			formID = data.getInt("formID");
		// A true detect flag marks the trailer state as PROGRAMMED, while false leaves that state
		// as it was.
		if (data.containsKey("trailerDetect")) {
			trailerAutodetect = data.getBoolean("trailerDetect");
            if (trailerAutodetect) {
                programTrailerIdState = DataStore.ProgramTrailerIdState.PROGRAMMED.getIndex();
            }
        }

        // An explicit state index overrides whatever the trailerDetect step just set.
        if (data.containsKey("programTrailerIdState"))
            programTrailerIdState = data.getInt("programTrailerIdState");

        // This step runs after both earlier trailer-state sources, so a program-trailer result has
        // the last word. For example, trailerDetect true with a failed PROGRAM_TRAILER result ends
        // as FAILED. Results for other commands leave the state alone.
        if (data.containsKey("data")) {
            CmdResult callResult = (CmdResult) data.getParcelable("data");
            // 28: program trailer detect command
            if (callResult.getCmd() == Cmd.PROGRAM_TRAILER)
               programTrailerIdState = callResult.isSuccess() ?
                DataStore.ProgramTrailerIdState.PROGRAMMED.getIndex() : DataStore.ProgramTrailerIdState.FAILED.getIndex();
        }

		if (data.containsKey("hosSetting"))
			hossetting = data.getInt("hosSetting");
		if (data.containsKey("formSetting"))
			formssetting = data.getInt("formSetting");
		if(data.containsKey("dvirPreTrip"))
			pretripsetting = data.getInt("dvirPreTrip");
		if(data.containsKey("dvirPostTrip"))
			posttripsetting = data.getInt("dvirPostTrip");
		if(data.containsKey("dotTrip"))
			dottrip = data.getBoolean("dotTrip");
		
		// Previous-employee DVIR values are matched on their own keys, "dvirPrevEmpDrove",
		// "postTripCompleted" and "prevEmpID".
		if(data.containsKey("dvirPrevEmpDrove"))
			prevempdrove = data.getBoolean("dvirPrevEmpDrove");
		if(data.containsKey("postTripCompleted"))
			posttripcompleted = data.getBoolean("postTripCompleted");
		if(data.containsKey("prevEmpID"))
			prevempid = data.getString("prevEmpID");
		if (data.containsKey("devLang"))
			devlanguage = data.getInt("devLang");
        // instanceID is merged last; it is set only when the Bundle carries the key, so the -1
        // default otherwise stays.
        if (data.containsKey("instanceID"))
            instanceID = data.getInt("instanceID");
	}
}
