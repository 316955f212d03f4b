/*
 * Typed folder entry for blobs; both constructors only pass their arguments to
 * TM1ApplicationEntry.
 */
package com.brirelor.tm1;

/**
 * Folder entry Blob
 *
 */
public class TM1EntryBlob extends TM1ApplicationEntry {

	public TM1EntryBlob(TM1Server s) {
		super(s);
	}
	
	public TM1EntryBlob(int ival, int type, boolean error) {
		super(ival, type, error);
	}


}
