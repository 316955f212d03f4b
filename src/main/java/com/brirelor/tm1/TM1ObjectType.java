/*
 * Gives each kind of server object a fixed int code from 0 to 39. TM1Object.getObjectType masks
 * its stored type with 63, which drops the read flag (64) and write flag (128), and returns what
 * remains. That returned value is compared against these codes, so each code must fit in the low
 * six bits.
 */
package com.brirelor.tm1;

/**
 * TM1ObjectType class.
 */

public class TM1ObjectType {

	// ------------------------------------------------------------------------
	// The object types; TM1Object.getObjectType returns one of these.
	// ------------------------------------------------------------------------

	// The Null object
	public final static int Null = 0;

	public final static int Client = 1;

	public final static int Group = 2;

	public final static int Server = 3;

	public final static int Dimension = 4;

	public final static int Query = 5;

	public final static int Connection = 6;
	public final static int Subset = 7;
	public final static int Cube = 8;
	public final static int View = 9;
	public final static int Blob = 10;
	public final static int OldQuery = 11;
	public final static int Rule = 12;
	public final static int RuleCalculation = 13;
	public final static int RuleDrill = 14;
	public final static int Chore = 15;
	public final static int Process = 16;

	public final static int Mark = 17;

	public final static int Attribute = 18;

	public final static int AttributeBoolean = 19;

	public final static int Element = 20;

	public final static int ElementSimple = 21;
	public final static int ElementConsolidated = 22;
	public final static int ElementString = 23;

	public final static int AttributeAlias = 24;

	public final static int AttributeString = 25;

	public final static int AttributeNumeric = 26;

	/**
	 * TM1Object starts its objType at Any, and the error-result constructor leaves it there, so
	 * such results report this code.
	 */
	public final static int Any = 27;

	public final static int Hierarchy = 28;
	public final static int Level = 29;
	public final static int HierarchyMember = 30;
	public final static int HierarchyMemberSet = 31;
	public final static int VariableString = 32;
	public final static int VariableNumeric = 33;
	public final static int Rowset = 34;

	/**
	 * The SQL codes from 36 to 39 stay below 64, so masking in getObjectType leaves them
	 * unchanged.
	 */
	public final static int TypeSQLTable = 36;
	public final static int TypeSQLNumericColumn = 37;
	public final static int TypeSQLStringColumn = 38;
	public final static int constTypeSQLNotSupported = 39;
}
