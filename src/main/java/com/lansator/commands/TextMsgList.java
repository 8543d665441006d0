/*
 * Holds a non-empty array of TextMsg objects and moves it through an Android Parcel as one untyped
 * array. Both constructors reject null or empty input, so every instance has at least one message.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextMsgList extends LansatorParcelable {
	private final TextMsg [] messages;
	
	public TextMsgList(List<TextMsg> list) throws IllegalArgumentException {
		if (list == null || list.size() == 0)
			throw new IllegalArgumentException();
		// Copies the list's references into a new array of the same size, so later changes to the
		// list itself do not reach this object.
		messages  = new TextMsg[list.size()];
		for (int i=0; i<messages.length; ++i)
			messages[i] = list.get(i);
	}

	public TextMsgList(TextMsg [] array) throws IllegalArgumentException {
		if (array == null || array.length == 0)
			throw new IllegalArgumentException();
		messages  = array;
	}

	public TextMsg [] getTextMsgArray() {
		// Returns a new array that holds the same TextMsg references, so the messages themselves
		// are shared with this object.
		TextMsg [] array = new TextMsg[messages.length];
		System.arraycopy(messages, 0, array, 0, messages.length);
		return array;
	}

	public List<TextMsg> getTextMsgs() {
		List<TextMsg> l = new ArrayList<TextMsg>(messages.length);
		// Unlike getTextMsgArray, each element here is a new TextMsg built by its copy
		// constructor.
		for (TextMsg o : messages)
			l.add(new TextMsg(o));
		return l;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(messages);
	}

	public static final Parcelable.Creator<TextMsgList> CREATOR = new Parcelable.Creator<TextMsgList>() {
		public TextMsgList createFromParcel(Parcel in) {
			// readArray returns a plain Object[], so the elements are copied into a TextMsg[]
			Object [] items = in.readArray(TextMsg.class.getClassLoader());
			TextMsg [] messages = (items == null) ? null : Arrays.copyOf(items, items.length, TextMsg[].class);
			// A null or empty array read back makes this constructor throw
			// IllegalArgumentException.
			return new TextMsgList(messages);
		}

		public TextMsgList[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

}
