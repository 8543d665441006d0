/*
 * Orders HOS records by ascending timestamp, comparing the long values directly rather than
 * subtracting them.
 */
package com.lansator.hosapi;

import java.util.Comparator;

public class HosComparator implements Comparator<HOSRecord>
{
	public int compare(HOSRecord lhs, HOSRecord rhs) {
		return (lhs.getTimestampSeconds() < rhs.getTimestampSeconds() ? -1 : (lhs.getTimestampSeconds() > rhs.getTimestampSeconds() ? 1 : 0));
	}
}
