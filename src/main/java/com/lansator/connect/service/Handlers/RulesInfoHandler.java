/*
 * Handles rulesInfo commands; the constructor keeps nothing and run does no work.
 */
package com.lansator.connect.service.Handlers;

import com.lansator.connect.service.DataStore;

/**
 * Not required.
 */
public class RulesInfoHandler extends ITMHandler 
{
	public static final String CMD = "rulesInfo";

	public RulesInfoHandler( DataStore dataStore )
	{
	}
	
	@Override
	public void run() 
	{
	}
}
