package com.lansator.settingslib;

/**
 * Static default values only; read them as Defaults.NAME, there is nothing to construct.
 */
public class Defaults {
	// Defaults
	public static final int DEFAULT_VOLUME = 15;
	// Private to prevent this class from being instantiated
	private Defaults(){}
}
