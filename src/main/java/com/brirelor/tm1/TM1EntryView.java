package com.brirelor.tm1;

/**
 * Folder entry View
 *
 */
public class TM1EntryView extends TM1ApplicationEntry {

	private String _svrrefname; //name of the server that this EntryView is pointing to
	private String _cuberefname; //name of the cube that this EntryView is pointing to
	private String _viewrefname; //name of the view that this EntryView is pointing to
	private boolean _isPublic; //flag if this is an Entry View from a server view or a Private folder

	public TM1EntryView(TM1Server s) {
		super(s);
		_svrrefname = null;
		_cuberefname = null;
		_viewrefname = null;
		_isPublic = false;
	}
	
	public TM1EntryView(int ival, int type, boolean error) {
		super(ival, type, error);
	}
	/**
	 * get the name of the view this entry is pointing to
	 */
	public String getEntryViewName()
	{
		if (_viewrefname == null)
		{
			parseEntryReference();
		}
		return _viewrefname;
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
	 * parse the EntryReference and find out referenced server(since we could be pointing to a remote server) and the referenced view and cube
	 */
	private void parseEntryReference()
	{
		String entryref = null;
		
		//view
		entryref = this.getEntryReference().substring(6);
		// Needs at least five parts: server, unused, PUBLIC marker, cube, then view.
		String[] parts = entryref.split("/");
		_svrrefname = parts[0];
		if (parts[2].equalsIgnoreCase("PUBLIC"))
			_isPublic = true;
		else
			_isPublic = false;
		_cuberefname = parts[3];
		// Part 4 holds the view; a cube-style reference with only four parts would throw here.
		_viewrefname = parts[4];

	}
	

}
