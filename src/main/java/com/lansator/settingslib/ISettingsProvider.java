/*
 * Declares typed lookups of a setting by integer ID, each returning a caller-supplied default.
 */
package com.lansator.settingslib;

public interface ISettingsProvider {
	int getIntSetting(int settingID, int defaultInt);
	String getStringSetting(int settingID, String defaultString);
	boolean getBoolSetting(int settingID, boolean defaultBool);
	double getDoubleSetting(int settingID, double defaultDouble);	
}
