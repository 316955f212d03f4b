package com.brirelor.tm1;

/** 
*	This class represents a TM1 Hierarchy Member within a TM1 server.
*/
public class TM1HierarchyMember extends TM1Object{


	TM1HierarchyMember(TM1Server s)
	{
		super (s);
	}



	/**
	 * Queues a copy request and returns the new member before the server has filled it; the
	 * contents only exist after the deferred request runs.
	 */
	public TM1HierarchyMember duplicate()
	{
		int OP = TM1FnCodes.ObjectDuplicate;

		TM1Val operation = TM1Val.makeArrayVal(3);
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		// Slot order is opcode, source, result; the server reads the slots by position.
		operation.addToArray(0,new TM1Val(OP));
		operation.addToArray(1,this);
		operation.addToArray(2,member);
		this.serv.deferredRequest(operation);
		return member;
	}

/**
*	This method is used to register the HierarchyMember with the given parent Dimension
*	@param parent
*	@param name the caption
*/
	public TM1HierarchyMember register(TM1Dimension parent, String name)
	{
		// Five slots: opcode, parent dimension, this member, caption, and the empty result object
		// the server writes into.
		int OP = TM1FnCodes.ObjectRegister;

		TM1Val operation = TM1Val.makeArrayVal(5);
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		operation.addToArray(0,new TM1Val(OP));
		operation.addToArray(1,parent);
		operation.addToArray(2,this);
		operation.addToArray(3,new TM1Val(name));
		operation.addToArray(4,member);
		this.serv.deferredRequest(operation);
		return member;
	}


/**
*	Gets the parent <B>TM1Hierarchy</B> of this <B>TM1HierarchyMember</B>
*	@return a <B>TM1Hierarchy</B> object
*/
	public TM1Hierarchy getParent() {

		TM1Hierarchy hier = new TM1Hierarchy(this.serv);
		this.getProperty(TM1Properties.ObjectParent,hier);
		return hier;
	}

/**
*	Gets the parent <B>TM1Hierarchy</B> of this <B>TM1HierarchyMember</B>
*	This method is deprecated.
*	Use the method <B>getParent()</b> in its place.
*	@return a <B>TM1Hierarchy</B> object
*/
	@Deprecated
	public TM1Hierarchy getObjectParent() {
		return getParent();
	}

/**
*	Gets the level of this <B>TM1HierarchyMember</B>
*	@return a <B>TM1HierarchyLevel</B> object
*/
	public TM1HierarchyLevel getLevel() {
		// Each getter builds an empty object of the expected type and lets getProperty fill it;
		// the hex id picks which property is read.
		TM1HierarchyLevel lvl = new TM1HierarchyLevel(this.serv);
		this.getProperty(0x1fd, lvl);
		return lvl;
	}

/**
*	Gets the parent the <B>TM1HierarchyMember</B> of this <B>TM1HierarchyMember</B>
*	@return a <B>TM1HierarchyMember</B> object
*/
	public TM1HierarchyMember getParentMember() {
		TM1HierarchyMember parentMember = new TM1HierarchyMember(this.serv);
		this.getProperty(0x1fe, parentMember);
		return parentMember;
	}

/**
*	Gets the unique name of this  <B>TM1HierarchyMember</B>
*	@return a <B>TM1Val</B> object containing the name as a string
*/
	public TM1Val getUniqueName() { 
		TM1Val uname = new TM1Val(this.serv);
		this.getProperty(0x206, uname);
		return uname;
	}

/**
*	Gets the caption of this  <B>TM1HierarchyMember</B>
*	@return a <B>TM1Val</B> object containing the caption as a string
*/
	public TM1Val getCaption() {
		TM1Val caption = new TM1Val(this.serv);
		this.getProperty(0x205, caption);
		return caption;
	}

/**
*	Gets the dimension element corresponding to this  <B>TM1HierarchyMember</B>
*	@return a <B>TM1Element</B> object
*/
	public TM1Element getDimensionElement() {
		TM1Element element = new TM1Element(this.serv); 
		this.getProperty(0x200, element);
		return element;
	}


/**
*	Gets the count of child TM1HierarchyMember objects of this  <B>TM1HierarchyMember</B>
*	@return a <B>TM1Val</B> object containing the count
*/
	public TM1Val getChildMemberCount () {
		// 0x1ff is the child list id, shared with both getChildMember overloads, so the count and
		// the indices refer to the same list.
		TM1Val childCount =this.getObjectListCount(0x1ff) ;
		return childCount;
	}

/**
*	Gets the child TM1HierarchyMember having the specified index 
*	@return a <B>TM1HierarchyMember</B> object
*/
	public TM1HierarchyMember getChildMember (int index) {
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		this.getListObject(0x1ff, index, member);
		return member;
	}

/**
*	Gets the child HierarchyMember with the specified name
*	@return a <B>TM1HierarchyMember</B> object
*/
	public TM1HierarchyMember getChildMember (String name) {
		TM1HierarchyMember member = new TM1HierarchyMember(this.serv);
		this.getListObject(0x1ff, name, member);
		return member;
	}

}
