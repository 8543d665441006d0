/*
 * Abstract base joining LansatorDataType with Android Parcelable, adding no members.
 */
package com.lansator.commands;

import android.os.Parcelable;

public abstract class LansatorParcelable extends LansatorDataType implements Parcelable {
}
