/*
 * Turns a numeric hours-of-service state into the label to show by looking up each known HOSStates
 * constant in the given context's string resources. A value with no matching case comes back as
 * its decimal digits, so callers always get non-null text.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;

import com.lansator.connect.R;
import com.lansator.hos.HOSStates;

public class HosString {

	/**
	 * Case labels must be compile-time constants, so every HOSStates value used here is one. The
	 * personal-use state shares its label with the personal-use choice on the HosStatus page,
	 * which that wizard maps back to the same constant.
	 */
	public static String hosString(Context mContext, int hosState) {
		String ret;
		switch (hosState) {
		case HOSStates.HOS_OFF_DUTY:
			ret = mContext.getString(R.string.hos_offduty);
			break;
		case HOSStates.HOS_SLEEPER_BERTH:
			ret = mContext.getString(R.string.hos_sleeperberth);
			break;
		case HOSStates.HOS_DRIVING:
			ret = mContext.getString(R.string.hos_driving);
			break;
		case HOSStates.HOS_ON_DUTY_NOT_DRIVING:
			ret = mContext.getString(R.string.hos_ondutynotdriving);
			break;
		case HOSStates.HOS_WAITING:
			ret = mContext.getString(R.string.hos_waiting);
			break;
		case HOSStates.HOS_FUEL_STOP:
			ret = mContext.getString(R.string.hos_fuel);
			break;
		case HOSStates.HOS_OCCUPANT_ON_DUTY:
			ret = mContext.getString(R.string.hos_ondutyoccupant);
			break;
		case HOSStates.HOS_OCCUPANT_OFF_DUTY:
			ret =mContext.getString(R.string.hos_offdutyoccupant);
			break;
		case HOSStates.HOS_BOUNDARY_CHANGE:
			ret = mContext.getString(R.string.hos_boundarychange);
			break;
		case HOSStates.HOS_TIMESTAMP:
			ret = mContext.getString(R.string.hos_timestamp);
			break;
		case HOSStates.HOS_NEWDRIVER:
			ret = mContext.getString(R.string.hos_newdriver);
			break;
		case HOSStates.HOS_SAFETY_CHECK:
			ret = mContext.getString(R.string.hos_safetycheck);
			break;
		case HOSStates.HOS_SECURE_LOAD:
			ret = mContext.getString(R.string.hos_secureload);
			break;
		case HOSStates.HOS_SECURE_LOAD_CHECKED:
			ret = mContext.getString(R.string.hos_secureloadchecked);
			break;
		case HOSStates.HOS_SHIFT_EXCEPTION_ADVERSE_DRIVING:
			ret = mContext.getString(R.string.hos_shiftexcadvdriving);
			break;
		case HOSStates.HOS_SHIFT_EXCEPTION_NPOR:
			ret = mContext.getString(R.string.hos_shiftexcnpor);
			break;
		case HOSStates.HOS_SHIFT_EXCEPTION_EMERGENCY:
			ret = mContext.getString(R.string.hos_shiftexcemergency);
			break;
		case HOSStates.HOS_DEFERRAL:
			ret = mContext.getString(R.string.hos_deferral);
			break;
		case HOSStates.HOS_OCCUPANT_TRAVEL_TIME:
			ret = mContext.getString(R.string.hos_occupanttraveltime);
			break;
		case HOSStates.HOS_PERSONAL_USE:
			ret = mContext.getString(R.string.hos_personalheading);
			break;
		case HOSStates.HOS_ALTERNATE_SLEEPING:
			ret = mContext.getString(R.string.hos_altsleepaccom);
			break;
		case HOSStates.HOS_PROP_CARRY_14HR:
			ret = mContext.getString(R.string.hos_hos16hr);
			break;
		case HOSStates.HOS_UNKNOWN:
			ret = mContext.getString(R.string.hos_unknown);
			break;
		// Fallback for values with no case: the state number itself, as text.
		default:
			ret = String.valueOf(hosState);
		}

		return ret;
	}

}
