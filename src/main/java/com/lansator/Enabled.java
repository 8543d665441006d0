/*
 * Holds one immutable flag, set by the constructor and readable through either the public field or
 * the getter.
 */
package com.lansator;

import com.lansator.commands.LansatorDataType;

/**
 * The JSON body of /it/14hour: whether the 14 hour rule is enabled.
 */
public final class Enabled extends LansatorDataType {
	public final boolean enabled;

	public Enabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
