/*
 * Typed folder entry for external items; both constructors only forward their arguments to
 * TM1ApplicationEntry.
 */
package com.brirelor.tm1;

/**
 * Folder entry External
 *
 */
public class TM1EntryExternal extends TM1ApplicationEntry {
	
	public TM1EntryExternal(TM1Server s) {
		super(s);
	}

	
	public TM1EntryExternal(int ival, int type, boolean error) {
		super(ival, type, error);
	}

}
