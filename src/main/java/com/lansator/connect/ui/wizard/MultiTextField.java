/*
 * Holds the settings for one text input: its prompt, default value, and flags for required,
 * numeric, password and lowercase entry.
 */
package com.lansator.connect.ui.wizard;

public class MultiTextField {

	public String prompt;
	public String defaultValue;
	public boolean required;
	public boolean password;
	public boolean numeric;
	public boolean lowercaseAllowed;
	/**
	 * The constructor never sets length, so it stays 0 unless assigned directly.
	 */
	public int length;
	
	public MultiTextField(String prompt, String defaultvalue, boolean required, boolean numeric, boolean password, boolean lowercaseAllowed) {
		this.prompt = prompt;
		this.defaultValue = defaultvalue;
		this.required = required;
		this.numeric = numeric;
		this.password = password;
		this.lowercaseAllowed = lowercaseAllowed;
	}
	
}
