/*
 * Immutable acknowledgement carrying one int state; the no-argument form and the shared DEFAULT
 * report ACK_CONFIRM.
 */
package com.lansator.commands;

public final class Acknowledge extends LansatorDataType {

	public static final int ACK_REJECT = 0;
	public static final int ACK_CONFIRM = 1;
	public static final int ACK_CLOSE = 2;
	
	public static final transient Acknowledge DEFAULT = new Acknowledge();
	
	public final int state;
	
	
	public Acknowledge()
	{
		state = ACK_CONFIRM;
	}

	/**
	 * Stores any value unchecked, even one outside the three constants.
	 */
	public Acknowledge(int state)
	{
		this.state = state;
	}
	
}
