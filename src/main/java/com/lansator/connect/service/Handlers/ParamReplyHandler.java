/*
 * Handles paramReply commands; the constructor keeps nothing and run does no work.
 */
package com.lansator.connect.service.Handlers;

import com.lansator.connect.service.DataStore;

/**
 * Not required.
 */
public class ParamReplyHandler extends ITMHandler 
{
	public static final String CMD = "paramReply";

	public ParamReplyHandler( DataStore dataStore )
	{
	}
	
	@Override
	public void run() 
	{
	}
}
