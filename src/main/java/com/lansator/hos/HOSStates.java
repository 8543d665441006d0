/*
 * Defines int codes for driver states and other entries handled by the hours-of-service engine,
 * with two checks over them. isValidState accepts the broader set of codes, and
 * isAllowedToChangeDriverState accepts a smaller set that lies wholly inside it.
 */
package com.lansator.hos;

/**
 * Description:
 * 	Internal HOS states to handle in the hos engine.
 *
 */
public class HOSStates 
{
	// Driver States
	public static final int HOS_OFF_DUTY =				0x00;
	public static final int HOS_SLEEPER_BERTH =			0x01;
	public static final int HOS_DRIVING =				0x02;
	public static final int HOS_ON_DUTY_NOT_DRIVING =	0x03;
	public static final int HOS_WAITING =				0x04;
	public static final int HOS_FUEL_STOP = 			0x05;
	
	/**
	 * HOS_DOT_STOPPED and HOS_RULESET are declared here, but isValidState returns false for both.
	 */
	public static final int HOS_DOT_STOPPED = 			0x06;
	public static final int HOS_OCCUPANT_ON_DUTY = 		0x07;
	public static final int HOS_OCCUPANT_OFF_DUTY = 	0x08;
	/**
	 * Codes skip 0x09 and 0x0E, so those values are rejected by both checks.
	 */
	public static final int HOS_BOUNDARY_CHANGE = 		0x0A;
	public static final int HOS_TIMESTAMP = 			0x0B;
	public static final int HOS_NEWDRIVER = 			0x0C;
	public static final int HOS_SAFETY_CHECK = 			0x0D;
	public static final int HOS_SECURE_LOAD = 			0x0F;
	public static final int HOS_SECURE_LOAD_CHECKED = 	0x10;
	/**
	 * These sit above 0x15 yet are declared before it; declaration order has no effect because
	 * both checks match by value.
	 */
	public static final int HOS_ALTERNATE_SLEEPING =	0x20;
	public static final int HOS_PROP_CARRY_14HR =	    0x21;
	
	public static final int HOS_SHIFT_EXCEPTION_ADVERSE_DRIVING = 0x15;
	public static final int HOS_SHIFT_EXCEPTION_NPOR = 0x16;
	public static final int HOS_SHIFT_EXCEPTION_EMERGENCY = 0x17;
	public static final int HOS_DEFERRAL = 0x18;
	
	public static final int HOS_OCCUPANT_TRAVEL_TIME = 0x1D;
	public static final int HOS_PERSONAL_USE = 0x1E;
	public static final int HOS_RULESET =  0x1B;
	public static final int HOS_UNKNOWN =  0xFF;
	
	
	/**
	 * Accepts 23 listed codes including HOS_UNKNOWN (0xFF); every other int, such as -1 or 0x100,
	 * returns false.
	 */
	public static boolean isValidState(int state) {
		boolean result;
		switch(state) {
		case HOS_OFF_DUTY:
		case HOS_SLEEPER_BERTH:
		case HOS_DRIVING :
		case HOS_ON_DUTY_NOT_DRIVING:
		case HOS_WAITING :
		case HOS_FUEL_STOP: 
		case HOS_OCCUPANT_ON_DUTY:
		case HOS_OCCUPANT_OFF_DUTY:
		case HOS_NEWDRIVER :
		case HOS_BOUNDARY_CHANGE:
		case HOS_TIMESTAMP :
		case HOS_SAFETY_CHECK : 
		case HOS_SECURE_LOAD :
		case HOS_SECURE_LOAD_CHECKED:
		case HOS_PERSONAL_USE :
		case HOS_OCCUPANT_TRAVEL_TIME:
		case HOS_ALTERNATE_SLEEPING:
		case HOS_PROP_CARRY_14HR:
		case HOS_SHIFT_EXCEPTION_ADVERSE_DRIVING:
		case HOS_SHIFT_EXCEPTION_NPOR:
		case HOS_SHIFT_EXCEPTION_EMERGENCY:
		case HOS_DEFERRAL:
		//Driver remains unknown
		case HOS_UNKNOWN:
			result = true;
			break;
		default: 
			result = false;
		}
		return result;
	}
	
	/**
	 * Accepts ten codes; codes such as HOS_FUEL_STOP, HOS_TIMESTAMP or HOS_DEFERRAL pass
	 * isValidState but return false here.
	 */
	public static boolean isAllowedToChangeDriverState(int state) {
		boolean result;
		switch(state) {
		case HOS_OFF_DUTY:
		case HOS_SLEEPER_BERTH:
		case HOS_DRIVING :
		case HOS_ON_DUTY_NOT_DRIVING:
		case HOS_WAITING :
		case HOS_OCCUPANT_ON_DUTY:
		case HOS_OCCUPANT_OFF_DUTY:
		case HOS_PERSONAL_USE :
		case HOS_ALTERNATE_SLEEPING:
		//Driver remains unknown
		case HOS_UNKNOWN:
			result = true;
			break;
		default: 
			result = false;
		}
		return result;
	}

	/**
	 * Private constructor blocks instantiation; the class holds only static members.
	 */
	private HOSStates() {}

}
