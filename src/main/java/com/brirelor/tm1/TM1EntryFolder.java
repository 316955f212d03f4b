package com.brirelor.tm1;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder entry Folder
 *
 */
public class TM1EntryFolder extends TM1ApplicationEntry {

	private ArrayList<TM1ApplicationEntry> _privateChildren; //PRIVATE folder objects
	private ArrayList<TM1ApplicationEntry> _publicChildren; //PUBLIC folder objects
	/**
	 * -1 means not yet fetched; the count is read from the server once and then cached.
	 */
	private int _privateObjectCount = -1; //private object count
	private int _objectCount	= -1; //public object count

	/**
	 * Unlike getPrivateObjectsCount, this asks the server every time.
	 */
	public TM1Val getPrivateObjectCount()
	{
		return this.getPrivateObjectListCount(TM1Properties.FolderEntries);
	}
	
	public TM1Val getObjectCount()
	{
		return this.getObjectListCount(TM1Properties.FolderEntries);
	}
	
	/**
	 * return the number of private objects in this folder
	 */
	public int getPrivateObjectsCount()
	{
		if (_privateObjectCount == -1)
		{
			// Cached after the first call, so later changes in the folder are not seen here.
			_privateObjectCount = this.getPrivateObjectCount().getInt();
		}
		return _privateObjectCount;
	}

	public int getPublicObjectsCount()
	{
		if (_objectCount == -1)
		{
			_objectCount = this.getObjectCount().getInt();
		}
		return _objectCount;
	}
	
	public TM1EntryFolder(TM1Server s) {
		super(s);
	}

	public TM1EntryFolder(int ival, int type, boolean error) {
		super(ival, type, error);
	}
	/**
	 * get all the private children in this folder
	 */
	public void getPrivateChildren()
	{
		int i;
		
		// Counts are re-read on each call; the list stays null when the folder is empty.
		int cnt = this.getPrivateObjectCount().getInt();
		
		if ( cnt > 0)
		{
			_privateChildren = new ArrayList<TM1ApplicationEntry>();
		}
		
		// Indexes run from 1 to cnt inclusive, as the server list is 1-based.
		for(i =1; i <= cnt; i++)
		{
			TM1ApplicationEntry e = this.getPrivateObject(i);
			this.addChild(_privateChildren, e);
		}
	}
	/**
	 * add the child to the list of children
	 */
	private void addChild(List<TM1ApplicationEntry> l, TM1ApplicationEntry e)
	{
		if ( e != null)
		{
			// The child added is a new empty typed entry; data from e is not copied into it, and
			// unknown types are dropped.
			switch (e.getEntryType())
			{
			case TM1EntryType.EntryTypeFolder:
				TM1EntryFolder f = new TM1EntryFolder(serv);
				l.add(f);
				break;
			case TM1EntryType.EntryTypeCube:
				TM1EntryCube c = new TM1EntryCube(serv);
				l.add(c);
				break;
			case TM1EntryType.EntryTypeView:
				TM1EntryView v = new TM1EntryView(serv);
				l.add(v);
				break;
			case TM1EntryType.EntryTypeBlob:
				TM1EntryBlob b = new TM1EntryBlob(serv);
				l.add(b);
				break;
			case TM1EntryType.EntryTypeExternal:
				TM1EntryExternal x = new TM1EntryExternal(serv);
				l.add(x);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * get all the children in this folder
	 */
	public void getPublicChildren()
	{
		int i;
		
		// With a count of zero the public list is left as it was, possibly null.
		int cnt = this.getObjectCount().getInt();
		if ( cnt > 0)
		{
			_publicChildren = new ArrayList<TM1ApplicationEntry>();
		}
		for(i =1; i <= cnt; i++)
		{
			TM1ApplicationEntry e = this.getPublicObject(i);
			
			this.addChild(_publicChildren, e);
		}
	}
	
	/**
	 * get the private object at index based on the server type
	 */
	public TM1ApplicationEntry getPrivateObject(int i)
	{
		// The anonymous getter lets private and public lookups share the type dispatch in
		// getObjects.
		return getObjects(i, new ObjectsGetters() {
			public int getObjects(int idx, TM1Val val) {
				return TM1EntryFolder.this.getPrivateListObject(TM1Properties.FolderEntries, idx, val);
			}
		});
		
	}
	
	private interface ObjectsGetters {
		public int getObjects (int i, TM1Val v);
	}
	
	private TM1ApplicationEntry getObjects (int i, ObjectsGetters objectsGetters){
		// An untyped holder is filled first so the entry type can be read before choosing the
		// subclass.
		TM1ApplicationEntry holder = new TM1ApplicationEntry(serv);
		objectsGetters.getObjects(i, holder);
		
		TM1ApplicationEntry finholder = null;
		
		switch (holder.getEntryType())
		{
		case TM1EntryType.EntryTypeFolder:
			TM1EntryFolder f = new TM1EntryFolder(serv);
			//transfer data to the typed entry
			holder.copyInto(f);
			finholder = f;
			break;
		case TM1EntryType.EntryTypeCube:
			TM1EntryCube c = new TM1EntryCube(serv);
			//transfer data to the typed entry
			holder.copyInto(c);
			finholder = c;
			break;
		case TM1EntryType.EntryTypeView:
			TM1EntryView v = new TM1EntryView(serv);
			//transfer data to the typed entry
			holder.copyInto(v);
			finholder = v;
			break;
		case TM1EntryType.EntryTypeBlob:
			TM1EntryBlob b = new TM1EntryBlob(serv);
			//transfer data to the typed entry
			holder.copyInto(b);
			finholder = b;
			break;
		case TM1EntryType.EntryTypeExternal:
			TM1EntryExternal x = new TM1EntryExternal(serv);
			//transfer data to the typed entry
			holder.copyInto(x);
			finholder = x;
			break;
		default:
			// Unlisted types, such as dimensions, are returned as the untyped holder.
			finholder = holder;
			break;
		}
		return finholder;
	}
	/**
	 * get the public object at index based on the server type
	 */
	public TM1ApplicationEntry getPublicObject(int i)
	{
		return getObjects(i, new ObjectsGetters() {
			public int getObjects(int idx, TM1Val val) {
				return TM1EntryFolder.this.getListObject(TM1Properties.FolderEntries, idx, val);
			}
		});
	}
	
	
	public TM1ApplicationEntry FolderEntryAdd(String server, boolean isprivate, String reference)
	{
		TM1ApplicationEntry e = null;
		// Request array: id, folder, server name, private flag, reference string, then the result
		// holder.
		TM1Val m = TM1Val.makeArrayVal(6);
		e = new TM1ApplicationEntry(serv);
		m.addToArray(0,new TM1Val(TM1FnCodes.FolderEntryAdd)); //request id
		m.addToArray(1,this); //folder
		m.addToArray(2,new TM1Val(server)); //server name
		m.addToArray(3,new TM1Val(isprivate)); //private flag
		m.addToArray(4,new TM1Val(reference)); //object return string or property return string
		m.addToArray(5,e); //attach the return value 
		// Deferred, so the returned entry is filled only when the server answers.
		serv.deferredRequest(m);
		return e;
	}
	
	public TM1EntryFolder getEntryFolder(String fldr)
	{
		TM1EntryFolder f = new TM1EntryFolder(serv);
		// Looks up the named entry in the public list 640; the private variant uses the private
		// list.
		getListObject(TM1Properties.FolderEntries, fldr, f);

		return f;
	}
	
	public TM1EntryFolder getPrivateEntryFolder(String fldr)
	{
		TM1EntryFolder f = new TM1EntryFolder(serv);
		getPrivateListObject(TM1Properties.FolderEntries, fldr, f);

		return f;
	}
	
	
	
}
