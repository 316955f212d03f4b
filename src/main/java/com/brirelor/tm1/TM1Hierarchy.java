package com.brirelor.tm1;

/**
 * A Hierarchy User Defined Object
 * 
 * @see com.brirelor.tm1.TM1Object
 * @see com.brirelor.tm1.TM1Server
 */
public class TM1Hierarchy extends TM1Object {

	/**
	 * The constructor that creates a bound Hierarchy object.
	 * 
	 * @param s
	 *            as TM1Server
	 */
	TM1Hierarchy(TM1Server s) {
		super(s);
	}

    /**
     * Duplicates the Hierarchy  
     * @return the duplicated Hierarchy
     */
        
    public TM1Hierarchy duplicate() {

        // The array has three slots: the code, this hierarchy as source, and a new bound hierarchy
        // to receive the copy.
        TM1Val call   = TM1Val.makeArrayVal(3);
        TM1Hierarchy retHierarchy = new TM1Hierarchy(serv);

        call.addToArray(0,new TM1Val(TM1FnCodes.ObjectDuplicate));
        call.addToArray(1,this);
        call.addToArray(2,retHierarchy );

        serv.deferredRequest(call);
        
        return retHierarchy ;
    }  
    
	/**
	 * Registers the Hierarchy under the given name with the dimension specified.
	 * 
	 * @param dim the dimension to which this is assigned
	 * @param name the name of the hierarchy
	 * @return new hierarchy
	 */
	public TM1Hierarchy register(TM1Dimension dim, String name) {
		// The array has five slots, in this order: code, parent dimension, this hierarchy, name,
		// and the output hierarchy. ObjectRegister depends on that order.
		TM1Val call = TM1Val.makeArrayVal(5);
		TM1Hierarchy hierarchy = new TM1Hierarchy(serv);
		call.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister));
		call.addToArray(1, dim);
		call.addToArray(2, this);
		call.addToArray(3, new TM1Val(name));
		call.addToArray(4, hierarchy);
		// The returned hierarchy is the registered object, not this one. It is valid only after
		// the deferred request is processed.
		serv.deferredRequest(call);
		return hierarchy;
	}

	/**
	 * Obtains the parent dimension to which this hierarchy is assigned.
	 * @return parent dimension
	 * @deprecated
	 */
	@Deprecated
	public TM1Dimension getObjectParent() {
		TM1Dimension exists = new TM1Dimension(serv);
		// Property 7 is also read by getParent. Both methods return the same dimension.
		getProperty(TM1Properties.ObjectParent, exists);
		return exists;
	}

	/**
	 * Obtains the parent dimension to which this hierarchy is assigned.
	 * @return parent dimension
	 */
	public TM1Dimension getParent() {
		TM1Dimension exists = new TM1Dimension(serv);
		getProperty(TM1Properties.ObjectParent, exists);
		return exists;
	}

	/**
	 * Gets the number of available levels in this hierarchy
	 * 
	 * @return the number of available levels in this hierarchy
	 */
	public TM1Val getLevelCount() {
		// List 501 holds the hierarchy levels. getLevel by index and getLevel by name read the
		// same list.
		return this.getObjectListCount(TM1Properties.HierarchyLevels);
	}

    /**
     * Gets the desired hierarchy level in this hierarchy.
     * 
     * @param level the index of the level
     * @return the hierarchy level at the given index
     */
    public TM1HierarchyLevel getLevel(int level) {
        TM1HierarchyLevel exists = new TM1HierarchyLevel(serv);
        getListObject(TM1Properties.HierarchyLevels,level,exists);
        return exists;
    }

	/**
	 * Gets the desired hierarchy level.
	 * 
	 * @param name
	 *            the name of the hierarchy level to be returned
	 * @return the hierarchy level with the given name
	 */
	public TM1HierarchyLevel getLevel(String name) {
		TM1HierarchyLevel exists = new TM1HierarchyLevel(serv);
		getListObject(TM1Properties.HierarchyLevels, name, exists);
		return exists;
	}

    /**
     * Gets the default member for this hierarchy
     * @return default member
     */
    public TM1HierarchyMember getDefaultMember() {
        	TM1HierarchyMember e = new TM1HierarchyMember(serv);
        	// Property 502 gives the default member, and 503 gives the all member.
        	getProperty(TM1Properties.HierarchyDefaultMember,e);
        	return e;
        }

	/**
	 * Gets the all Member for this hierarchy
	 * 
	 * @return All member
	 */
	public TM1HierarchyMember getAllMember() {

		TM1HierarchyMember e = new TM1HierarchyMember(serv);

		getProperty(TM1Properties.HierarchyTopMember, e);

		return e;
	}

	/**
	 * Gets the total number of members in the hierarchy
	 * 
	 * @return number of members
	 */
	public TM1Val getMemberCount() {
		// List 507 holds the members. It is shared by getMember with an index and getMember with a
		// name.
		return this.getObjectListCount(TM1Properties.HierarchyMembers);
	}

	/**
	 * Gets hierarchy member
	 * 
	 * @param index
	 *            index of member to return
	 * @return hierarchy member
	 */
	public TM1HierarchyMember getMember(int index) {
		TM1HierarchyMember member = new TM1HierarchyMember(serv);
		getListObject(TM1Properties.HierarchyMembers, index, member);
		return member;
	}

	/**
	 * Gets hierarchy member with a given name
	 * 
	 * @param name the name of the Hierarchy Member
	 * @return the Hierarchy Member by given name
	 */
	public TM1HierarchyMember getMember(String name) {
		TM1HierarchyMember member = new TM1HierarchyMember(serv);
		getListObject(TM1Properties.HierarchyMembers, name, member);
		return member;
	}    
	}
