/*
 * Names four object registration states as fixed int codes, numbered 0 to 3.
 */
package com.brirelor.tm1;

/**
 * Object registration states.
 */

public class TM1ObjectRegistration {

	public final static int ObjectRegisteredNull = 0;

	public final static int ObjectRegisteredPublic = 1;

	public final static int ObjectRegisteredPrivate = 2;
	
	public final static int ObjectRegisteredUnregistered = 3;
}
