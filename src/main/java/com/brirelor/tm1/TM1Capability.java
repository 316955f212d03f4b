/*
 * Shared string constants: five permission names, then the policy values that can be recorded for
 * a permission.
 */
package com.brirelor.tm1;

public class TM1Capability {
	public static String PERMISSION_READ = "Read";
	public static String PERMISSION_WRITE = "Write";
	public static String PERMISSION_EXECUTE = "Execute";
	public static String PERMISSION_SETPOLICY = "Set Policy";
	public static String PERMISSION_TRAVERSE = "Traverse";
	/**
	 * Policy values, kept apart from the permission names above.
	 */
	public static String POLICY_GRANT = "GRANT";
	public static String POLICY_DENY = "DENY";
	public static String POLICY_NOTSET = "";
	
}
