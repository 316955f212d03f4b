/*
 * Integer codes for security rights, numbered one after another from 1 for none to 6 for admin,
 * with no zero.
 */
package com.brirelor.tm1;

public class TM1SecurityType {
	public static final int SecurityRightNone = 1;
	public static final int SecurityRightRead = 2;
	public static final int SecurityRightWrite = 3;
	public static final int SecurityRightReserve = 4;
	public static final int SecurityRightLock = 5;
	public static final int SecurityRightAdmin = 6;
}
