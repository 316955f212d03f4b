package com.brirelor.tm1;

/** 
*	This class represents a TM1 Hierarchy Member Set within a TM1 server.
*/
public class TM1HierarchyMemberSet extends TM1Object{

	/**
	 * Package-private, so instances are only created inside this package.
	 */
	TM1HierarchyMemberSet(TM1Server s)
	{
		super (s);
	}

};
