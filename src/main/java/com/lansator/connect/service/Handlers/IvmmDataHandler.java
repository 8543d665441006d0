/*
 * Parses an IVMM status JSON into IvmmData. When parsing yields an object, it copies 24 of its
 * fields into one reused Bundle and sends it as an IService.MSG_UPDATE message to the messenger
 * given to the constructor; a null result is only logged. Every run that sends writes all 24 keys,
 * so each update carries a full snapshot rather than only the changes.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.IvmmData;
import com.lansator.connect.service.IService;

public class IvmmDataHandler extends ITMHandler 
{
	public static final String CMD = "ivmmData";

	private final Bundle mChanges;
	private final Messenger mMessenger;
		
	public IvmmDataHandler( Messenger messenger )
	{
		mMessenger = messenger;
		mChanges = new Bundle( 24 );  // 24 properties are put below, so this Bundle should be large enough.
	}
	
	@Override
	public void run() 
	{
		final String json = getJson();
		
		final IvmmData data = gson.fromJson( json, IvmmData.class );

		// gson returns null for an empty or null payload, so this branch covers a request with no
		// body.
		if ( data == null )
		{
			Log.i( "lansatorConnect", "IService: IvmmDataHandler: ivmm data from IVMM is null" );
		}
		else
		{
			String s;

			// Null strings become "" so that each string key is always present with a non-null
			// value; for example, a missing trailer ID goes out as trailerID = "".
			s = data.getEmpID();
			if ( s == null ) s = "";
			mChanges.putString( "empID", s );			// employee ID is a String
			s = data.getPrevEmpID();
			if ( s == null ) s = "";
			mChanges.putString( "prevEmpID", s );		// previous employee ID is a String
			// Receivers must use the Bundle key names, not the getter names: getServiceID goes out
			// as "serviceno", getSpeedLimit as "limit", and the two time-remaining getters as
			// "drivingTime" and "onDutyTime".
			s = data.getServiceID();
			if ( s == null ) s = "";
			mChanges.putString( "serviceno", s );		// service Number is a String
			s = data.getVehicleID();
			if ( s == null ) s = "";
			mChanges.putString( "vehicleID", s );		// vehicle ID is a String
			s = data.getTrailerID();
			if ( s == null ) s = "";
			mChanges.putString( "trailerID", s );		// trailer ID is a String
			// Integer and boolean fields are copied as returned, with no substitution or range
			// check.
			mChanges.putInt( "drivingTime", data.getDrivingTimeRemaining() );	// driving time is an Integer
			mChanges.putInt( "onDutyTime", data.getOnDutyTimeRemaining() );		// on duty time is an Integer
			mChanges.putInt( "hosRuleset", data.getHosRuleset() );		// RULESET is an Integer
			mChanges.putBoolean( "hosEnabled", data.isHOSEnabled() );
			mChanges.putInt( "hosState", data.getHosState() );
			mChanges.putBoolean( "onRoad", data.isOnRoad() );
			mChanges.putInt( "lat", data.getLat() );
			mChanges.putInt( "lng", data.getLng() );
			mChanges.putInt( "nsats", data.getNsats() );
			mChanges.putInt( "speed", data.getSpeed() );
			mChanges.putInt( "limit", data.getSpeedLimit() );
			mChanges.putBoolean( "limitUnknown", data.isSpeedLimitUnknown() );
			mChanges.putInt( "odometer", data.getOdometer() );
			mChanges.putBoolean( "safeToOperate", data.isSafeToOperate() );
			mChanges.putBoolean( "summaryPending", data.isSummaryPending() );
			mChanges.putBoolean( "postTripCompleted", data.isPostTripCompleted() );
			mChanges.putBoolean( "dotTrip", data.isDotTrip() );
			mChanges.putBoolean( "fobPending", data.isFobInfoPending() );
			mChanges.putBoolean( "trailerDetect", data.isTrailerAutodetected() );
			// The message is built only after all 24 keys are written, so a partly filled Bundle
			// is never sent.
			Message msg = Message.obtain( null, IService.MSG_UPDATE );
			msg.setData( mChanges );
			try
			{
				mMessenger.send( msg );
			}
			catch( RemoteException e )
			{
				e.printStackTrace();
			}
		}
	}

}
