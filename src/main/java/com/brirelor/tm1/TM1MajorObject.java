package com.brirelor.tm1;

/***********************************************************************
 * This class defines a TM1 object that is "important" enough to be given a
 * unique object ID.
 *
 */

public class TM1MajorObject extends TM1Object {

	TM1MajorObject(int objectType, int objectId, int serverId, TM1Server serv)
	{
		super(objectType, objectId, serverId, serv);
	}

	/**
	 * Builds the object without a server reference.
	 */
	TM1MajorObject(int objectType, int objectId, int serverId)
	{
		this(objectType, objectId, serverId, null);
	}

	/**
	 * Leaves every field at its default.
	 */
	TM1MajorObject() {}

}
