package com.lansator.connect.ui.wizard;

import android.content.Context;

import com.lansator.connect.R;

/**
 * Maps a numeric HOS state code to its localized label. Codes 0 to 3 line up with the HosImageView
 * rows and with the codes HosStatus sends for sleeper, driving and on duty.
 */
public class HosString {

	public static String hosString(Context mContext, int hosState) {
		String ret;
		switch (hosState) {
		case 0:
			ret = mContext.getString(R.string.hos_offduty);
			break;
		case 1:
			ret = mContext.getString(R.string.hos_sleeperberth);
			break;
		case 2:
			ret = mContext.getString(R.string.hos_driving);
			break;
		case 3:
			ret = mContext.getString(R.string.hos_ondutynotdriving);
			break;
		case 4:
			ret = mContext.getString(R.string.hos_waiting);
			break;
		case 5:
			ret = mContext.getString(R.string.hos_fuel);
			break;
		case 7:
			ret = mContext.getString(R.string.hos_ondutyoccupant);
			break;
		case 8:
			ret =mContext.getString(R.string.hos_offdutyoccupant);
			break;
		case 10:
			ret = mContext.getString(R.string.hos_boundarychange);
			break;
		case 11:
			ret = mContext.getString(R.string.hos_timestamp);
			break;
		case 12:
			ret = mContext.getString(R.string.hos_newdriver);
			break;
		case 13:
			ret = mContext.getString(R.string.hos_safetycheck);
			break;
		case 15:
			ret = mContext.getString(R.string.hos_secureload);
			break;
		case 16:
			ret = mContext.getString(R.string.hos_secureloadchecked);
			break;
		case 21:
			ret = mContext.getString(R.string.hos_shiftexcadvdriving);
			break;
		case 22:
			ret = mContext.getString(R.string.hos_shiftexcnpor);
			break;
		case 23:
			ret = mContext.getString(R.string.hos_shiftexcemergency);
			break;
		case 24:
			ret = mContext.getString(R.string.hos_deferral);
			break;
		case 29:
			ret = mContext.getString(R.string.hos_occupanttraveltime);
			break;
		case 30:
			ret = mContext.getString(R.string.hos_personalheading);
			break;
		case 32:
			ret = mContext.getString(R.string.hos_altsleepaccom);
			break;
		case 33:
			ret = mContext.getString(R.string.hos_hos16hr);
			break;
		case 255:
			ret = mContext.getString(R.string.hos_unknown);
			break;
		// Any code without a case, such as 6, 9 or 14, comes back as its decimal digits.
		default:
			ret = String.valueOf(hosState);
		}

		return ret;
	}

}
