package com.brirelor.tm1;

/**
 * Folder entry Cube
 *
 */
public class TM1EntryCube extends TM1ApplicationEntry {

	private String _svrrefname; //name of the server that this EntryCube is pointing to
	private String _cuberefname; //name of the cube that this EntryCube is pointing to
	/**
	 * Set only by parseEntryReference, so it reads false until a name getter has run.
	 */
	private boolean _isPublic; //flag if this is an Entry Cube from a server view or a Private folder
	
	
	public TM1EntryCube(TM1Server s) {
		super(s);
		_svrrefname = null;
		_cuberefname = null;
		_isPublic = false;
	}
	
	/**
	 * This constructor leaves the cached names null, so they are parsed on first request.
	 */
	public TM1EntryCube(int ival, int type, boolean error) {
		super(ival, type, error);
	}
	/**
	 * get the name of the Cube this entry is referencing
	 */
	public String getEntryCubeName()
	{
		if (_cuberefname == null)
		{
			parseEntryReference();
		}
		return _cuberefname;
	}
	/**
	 * get the name of the server this entry is pointing to
	 */
	public String getEntryServerName()
	{
		if (_svrrefname == null)
		{
			parseEntryReference();
		}
		return _svrrefname;
	}
	/**
	 * is this a public Entry or private entry?
	 */
	public boolean getIsPublic()
	{
		if (_svrrefname == null)
		{
			parseEntryReference();
		}
		return _isPublic;
	}
	/**
	 * parse the EntryReference and find out referenced server(since we could be pointing to a remote server) and the referenced cube
	 */
	private void parseEntryReference()
	{
		String entryref = null;
		
		//cube
		entryref = this.getEntryReference().substring(6);
		// Needs at least four parts; part 0 is the server, part 2 the PUBLIC marker, part 3 the
		// cube.
		String[] parts = entryref.split("/");
		_svrrefname = parts[0];
		if (parts[2].equalsIgnoreCase("PUBLIC"))
			_isPublic = true;
		else
			_isPublic = false;
		_cuberefname = parts[3];

	}

}
