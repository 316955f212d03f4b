/*
 * Integer codes for resolving conflicts by source, by target, or individually.
 */
package com.brirelor.tm1;

public class TM1ConflictResolutionType {

	public static final int RESOLVE_CONFLICTS_USING_SOURCE = 1;
	public static final int RESOLVE_CONFLICTS_USING_TARGET = 2;
	public static final int RESOLVE_CONFLICTS_INDIVIDUALLY = 3;


}
