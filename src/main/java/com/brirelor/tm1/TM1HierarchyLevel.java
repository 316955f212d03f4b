package com.brirelor.tm1;

/** 
*	This class represents a TM1 Hierarchy Level within a TM1 server.
*/
public class TM1HierarchyLevel extends TM1Object{

	TM1HierarchyLevel(TM1Server serv)
	{
		super (serv);
	}


	/**
	 * Queues a copy request and returns the new level at once; it is only filled once the server
	 * runs the deferred request.
	 */
	public TM1HierarchyLevel duplicate()
	{
		int OP = TM1FnCodes.ObjectDuplicate;

		TM1Val operation = TM1Val.makeArrayVal(3);
		TM1HierarchyLevel level = new TM1HierarchyLevel(this.serv);
		// Slot layout is fixed: opcode, source object, then the empty result object the server
		// writes into.
		operation.addToArray(0,new TM1Val(OP));
		operation.addToArray(1,this);
		operation.addToArray(2,level);
		this.serv.deferredRequest(operation);
		return level;
	}


	/**
	 * Registers this level under the dimension with the given name; the returned level is only
	 * populated after the deferred request runs.
	 */
	public TM1HierarchyLevel register(TM1Dimension dim, String name)	
	{
		int OP = TM1FnCodes.ObjectRegister;

		// Five slots: opcode, dimension, this level, name, and the empty result object, in that
		// order.
		TM1Val operation = TM1Val.makeArrayVal(5);
		TM1HierarchyLevel level = new TM1HierarchyLevel(this.serv);
		operation.addToArray(0,new TM1Val(OP));
		operation.addToArray(1,dim);
		operation.addToArray(2,this);
		operation.addToArray(3,new TM1Val(name));
		operation.addToArray(4,level);
		this.serv.deferredRequest(operation);
		return level;
	}

/**
*	Gets the parent <B>TM1Hierarchy</B> of this <B>TM1HierarchyLevel</B>
*	@return a <B>TM1Hierarchy</B> object
*/
	public TM1Hierarchy getParent() {

		// The empty hierarchy is passed to getProperty, which fills it with the parent.
		TM1Hierarchy hier = new TM1Hierarchy(this.serv);
		this.getProperty(TM1Properties.ObjectParent,hier);
		return hier;
	}

/**
*	Gets the count of TM1HierarchyMember objects of this  <B>TM1HierarchyLevel</B>
*	@return a <B>TM1Val</B> object containing the count
*/
	public TM1Val getMemberCount () {
		// 0x1F9 is the member list id, shared with both getMember overloads, so the count and the
		// indices refer to the same list.
		TM1Val count =this.getObjectListCount(0x1F9) ;
		return count;
	}

/**
*	Gets the TM1HierarchyMember having the specified index
*	@return a <B>TM1HierarchyMember</B> object
*/
	public TM1HierarchyMember getMember (int index) {
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		this.getListObject(0x1f9, index, member);
		return member;
	}

/**
*	Gets the TM1HierarchyMember with the specified name
*	@return a <B>TM1HierarchyMember</B> object
*/
	public TM1HierarchyMember getMember (String name) {
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		this.getListObject(0x1f9, name, member);
		return member;
	}

/**
*	Gets the parent <B>TM1Hierarchy</B> of this <B>TM1HierarchyLevel</B>
*	This method is deprecated.
*	Use the method <B>getParent()</b> in its place.
*	@return a <B>TM1Hierarchy</B> object
*/
	@Deprecated
	public TM1Hierarchy getObjectParent() {
		return getParent();
	}


}
