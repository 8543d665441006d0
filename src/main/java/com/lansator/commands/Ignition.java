/*
 * Holds one public integer state, with -1 marking the default instance built without a value.
 */
package com.lansator.commands;

public final class Ignition extends LansatorDataType {
    public static final transient Ignition DEFAULT = new Ignition();

    public final int state;

    public Ignition() {
        state = -1;
    }

    public Ignition(int value) {
        state = value;
    }
}
