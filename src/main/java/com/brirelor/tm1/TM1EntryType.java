/*
 * Integer codes for folder entry types, matched against getEntryType() when folder listings choose
 * which typed entry class to build.
 */
package com.brirelor.tm1;

/**
 * This class defines TM1 object types
 *
 */
public class TM1EntryType {

	/**
	 * Zero means no type; the remaining codes run consecutively from 1 to 10.
	 */
	static public final int Null					= 0;
	static public final int EntryTypeFolder			= 1;
	static public final int EntryTypeCube			= 2;
	static public final int EntryTypeDimension		= 3;
	static public final int EntryTypeProcess		= 4;
	static public final int EntryTypeChore			= 5;
	static public final int EntryTypeView			= 6;
	static public final int EntryTypeSubset			= 7;
	static public final int EntryTypeBlob			= 8;
	static public final int EntryTypeExternal		= 9;
	static public final int EntryTypeFolderReference= 10;
}
