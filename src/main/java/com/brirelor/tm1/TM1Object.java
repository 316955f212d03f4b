package com.brirelor.tm1;

/**
 * This is the base class for TM1 server objects.
 * 
 * @see TM1ObjectType
 */
public class TM1Object extends TM1Val {

	/**
	 * objType keeps the type code in its low six bits, with flag bits above it; 128 is bit 7, the
	 * write flag.
	 */
	private static final int WRITE_MASK = 128;

	/**
	 * Bit 6 (64) is the readable flag that isReadable tests.
	 */
	private static final int READ_MASK = 64;

	/**
	 * The low six bits hold the TM1ObjectType code, so codes run 0 to 63; e.g. objType 72 gives 72
	 * & 63 = 8 (Cube), with the read flag (64) set.
	 */
	private static final int TYPE_MASK = 63;

	/**
	 * The top three bits of majorIx (0xE0000000) hold the registration flags below, one bit each.
	 */
	private static final int REG_MASK = -536870912;

	/**
	 * 0x80000000 is the sign bit, so a test against it must use != 0, since the masked value is
	 * negative and never > 0.
	 */
	private static final int REG_REGISTERED = -2147483648;

	/**
	 * 0x40000000, the private registration bit.
	 */
	private static final int REG_PRIVATE = 1073741824;

	/**
	 * 0x20000000, the lowest of the three registration bits.
	 */
	private static final int REG_UNREGISTERED = 536870912;

	/**
	 * Only the single-int constructor assigns this field; objects built by the other constructors
	 * keep 0, and Equals compares it.
	 */
	private int dbconIx;

	/**
	 * Objects start as Any until a constructor or a server reply gives them a real type.
	 */
	private int objType = TM1ObjectType.Any;

	private int majorIx = 0;

	private int minorIx = 0;

	/**
	 * Off by default, so outputLine prints nothing until setDebug(true) is called.
	 */
	private boolean debugMode = false;

	/**
	 * Set this object to output or not output debug logging information
	 * @param newDebugMode 
	 */
	void setDebug( boolean newDebugMode ) {
		debugMode = newDebugMode;
	}

	/**
	 * Used internally to output debug lines to standard output
	 * @param s
	 */
	void outputLine( String s ) {
		if( debugMode )
			System.out.println( s );
	}
	
	/**
	 * the null or default TM1 object
	 */
	public final static TM1Object NullObject = new TM1Object();

	/**
	 * Constructor for creating the TM1 null object.
	 */
	TM1Object() {
		// Type 5 marks an object value. Every constructor except the (dbconIx, majorIx,
		// isPublicObject) one sets it and points oval at the object itself.
		type = TM1ValType.OBJECT;
		objType = TM1ObjectType.Null;
		oval = this;
	}

	/**
	 * Creates a new object that is bound to a server but not yet
	 * initialised.
	 *
	 * @param newServ a reference to a TM1Server to use this object on
	 */
	TM1Object(TM1Server newServ) {
		// No dbconIx is known yet, so -1 is passed on.
		this(-1, newServ);
	}

	/**
	 * Creates a new unitialised object for use on a server
	 * identified by the dbconIx passed in.
	 *
	 * @param newDbconIx the dbconIndex of the server
	 * @param newServ a reference to a TM1Server to use this object on
	 */
	TM1Object(int newDbconIx, TM1Server newServ) {
		super(newDbconIx, newServ);
		type = TM1ValType.OBJECT;
		oval = this;
	}

	/**
	 * Creates an unbound object for use on a server
	 * identified by the dbconIx passed in.
	 *
	 * @param newDbconIx the dbconIndex of the server
	 */
	public TM1Object(int newDbconIx) {
		dbconIx = newDbconIx;
		type = TM1ValType.OBJECT;
		oval = this;
	}

	/**
	 * Constucts a bound TM1 object
	 *
	 * @param newObjType
	 * @param newMajorIx
	 * @param newMinorIx
	 */
	public TM1Object(int newObjType, int newMajorIx, int newMinorIx) {
		// Passes a null server, so setServer must be called before any request, since every
		// request goes through serv.deferredRequest.
		this(newObjType, newMajorIx, newMinorIx, null);
	}

	/**
	 * Constucts a bound TM1 object
	 *
	 * @param newObjType
	 * @param newMajorIx
	 * @param newMinorIx
	 * @param newServ
	 */
	public TM1Object(int newObjType, int newMajorIx, int newMinorIx,
			TM1Server newServ) {
		objType = newObjType;
		majorIx = newMajorIx;
		minorIx = newMinorIx;
		serv = newServ;
		type = TM1ValType.OBJECT;
		oval = this;
	}

	/**
	 * This constructor is used to create error results in place of an object.
	 * The object type stays at Any.
	 * @param ival the error code
	 * @param type the value type
	 * @param error whether the value is an error
	 */
	TM1Object( int ival, int type, boolean error ) {
		// objType stays Any, and this class's majorIx and minorIx stay 0; the three values go
		// only to the superclass constructor.
		super( ival, type, error );
	}
	
	/**
	 * Internal function used by TM1Server to setup connection to servers.
	 * @param newServ
	 */

	void setServer(TM1Server newServ) {
		// Every request method sends through serv, so this must be set before the first call.
		serv = newServ;
	}

	/**
	 * Returns the TM1 major index of this object.
	 *
	 * @return see above.
	 */

	int getMajorIndex() {
		return majorIx;
	}

	/**
	 * Returns the TM1 minor index of this object.
	 *
	 * @return the minor index of this object.
	 */

	int getMinorIndex() {
		return minorIx;
	}

	/**
	 * Counts the number of objects in a list owned by this object.
	 *
	 * @param listIndex One of the list types.
	 *
	 * @param retcount Where the list count will be stored.
	 *
	 * @return The reqid of the deferred request.
	 */


	int getObjectListCount(int listIndex, TM1Val retcount) {
		// Request layout: code, target object, list number, then the holder the reply is written
		// into.
		TM1Val arg = TM1Val.makeArrayVal(4);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectListCountGet));	// get object list count
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, retcount);

		return serv.deferredRequest(arg);
	}

	/**
	 * Counts the number of "private" objects in a list owned by this object.
	 *
	 * @param listIndex One of the list types.
	 *
	 * @param retcount Where the list count will be stored.
	 *
	 * @return The reqid of the deferred request.
	 */


	int getPrivateObjectListCount(int listIndex, TM1Val retcount) {
		TM1Val arg = TM1Val.makeArrayVal(4);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListCountGet));	// get private object list count
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, retcount);

		return serv.deferredRequest(arg);
	}

	/**
	 * Gets an object from a list of the current object, using the list index
	 * value and numeric index value.
	 *
	 * @param listIndex One of the list properties.
	 *
	 * @param index The index of the object to retrieve.
	 *
	 * @param retobj On return this contains child object.
	 *
	 * @return A reqid to track the deferred request.
	 */
	int getListObject(int listIndex, int index, TM1Val retobj) {

		// Same layout as the count request, with the position added at slot 3.
		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectListHandleByIndexGet));	// get list object by number
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, new TM1Val(index));
		arg.addToArray(4, retobj);

		return serv.deferredRequest(arg);
	}

	/**
	 * Gets an object from a private list of the current object, using
	 * the list index value and numeric index value.
	 *
	 * @param listIndex One of the list properties.
	 *
	 * @param index The index of the object to retrieve.
	 *
	 * @param retobj On return this contains child object.
	 *
	 * @return A reqid to track the deferred request.
	 */
	int getPrivateListObject(int listIndex, int index, TM1Val retobj) {

		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListHandleByIndexGet));	// get private list object by number
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, new TM1Val(index));
		arg.addToArray(4, retobj);

		return serv.deferredRequest(arg);
	}

	/**
	 * Gets an object from list, addressed by a name
	 *
	 * @param listProp The list to retrieve object from
	 * @param name The object name
	 * @param retobj a return parameter
	 *
	 * @return A reqid to follow the deferred request.
	 */

	int getListObject(int listProp, String name, TM1Val retobj) {

		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectListHandleByNameGet));	// get list object by name
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listProp));
		arg.addToArray(3, new TM1Val(name));
		arg.addToArray(4, retobj);

		return serv.deferredRequest(arg);
	}

	/**
	 * Gets an object from a private list addressed by a name.
	 *
	 * @param listProperty The list to retrieve object from
	 * @param name The object name
	 * @param retobj On return this contains child object.
	 *
	 * @return A reqid to follow the deferred request.
	 */

	int getPrivateListObject(int listProperty, String name, TM1Val retobj) {

		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListHandleByNameGet));	// get private list object by name
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listProperty));
		arg.addToArray(3, new TM1Val(name));
		arg.addToArray(4, retobj);

		return serv.deferredRequest(arg);
	}

	// Picks the kind of value to receive an item of the given list
	private TM1Val getReturnObjectForProperty(int listProp) {
		// Picks the class of the holder for a list item, so callers of getListObject can cast the
		// result. Lists 91, 184, 185 and any number not listed get a plain TM1Val.
		switch (listProp) {
			case TM1Properties.ServerClients:
				return new TM1Client(serv);
			case TM1Properties.ServerDirectories:
				return new TM1Val(serv);
			case TM1Properties.ServerDimensions:
			case TM1Properties.CubeDimensions:
				return new TM1Dimension(serv);
			case TM1Properties.ServerGroups:
				return new TM1Group(serv);
			case TM1Properties.ServerConnections:
				return new TM1Connection(serv);
			case TM1Properties.ServerCubes:
				return new TM1Cube(serv);
			case TM1Properties.ServerBlobs:
				return new TM1Blob(serv);
			case TM1Properties.DimensionElements:
			case TM1Properties.SubsetElements:
				return new TM1Element(serv);
			case TM1Properties.DimensionSubsets:
				return new TM1Subset(serv);
			case TM1Properties.ElementComponents:
			case TM1Properties.ElementParents:
				return new TM1Val(serv);
			case TM1Properties.CubeViews:
				return new TM1View(serv);
			case TM1Properties.ViewColumnSubsets:
			case TM1Properties.ViewRowSubsets:
			case TM1Properties.ViewTitleSubsets:
				return new TM1Subset(serv);
			case TM1Properties.ViewTitleElements:
				return new TM1Element(serv);

			default:
				return new TM1Val(serv);
		}
	}

	/**
	 * Gets a property from the current object, using the property index value 
	 * found in TM1Properties.
	 *
	 * @param property One of the object properties from TM1Properties.
	 *
	 * @param retval an object to hold the result.
	 *
	 * @return The reqid of the queued request.
	 */
	public int getProperty(int property, TM1Val retval) {
		TM1Val arg = TM1Val.makeArrayVal(4);

		// Layout: code 35, this, property number, result holder.
		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertyGet));	// get property
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(property));
		arg.addToArray(3, retval);

		return serv.deferredRequest(arg);
	}

	/**
	 * Sets a property on the current object, using the property index value 
	 * found in TM1Properties.
	 *
	 * @param property set the property identified by the property code
	 * @param retval will be filled in with a status
	 * @param newval the new value to set the property to
	 *
	 * @return The reqid of the queued request.
	 */
	public int setProperty(int property, TM1Val retval, TM1Val newval) {
		// Wire order puts newval before retval, the reverse of the parameter order.
		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertySet));	// set property
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(property));
		arg.addToArray(3, newval);
		arg.addToArray(4, retval);

		return serv.deferredRequest(arg);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode 
	 * @param retval
	 * @return the reqid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval) {
		// With no extra parameters the request is just code, this and retval.
		return defReq(retval,
				requestCode,
				TM1Val.makeArrayVal(0));
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode 
	 * @param retval
	 * @param obj1
	 * @return the reqid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval,
			TM1Val obj1) {
		TM1Val pars = TM1Val.makeArrayVal(1);

		pars.addToArray(0, obj1);

		return defReq(retval, requestCode, pars);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode 
	 * @param retval
	 * @param obj1
	 * @param obj2
	 * @return the reqid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval,
			TM1Val obj1, TM1Val obj2) {
		TM1Val pars = TM1Val.makeArrayVal(2);

		pars.addToArray(0, obj1);
		pars.addToArray(1, obj2);

		return defReq( retval, requestCode, pars);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode 
	 * @param retval
	 * @param obj1
	 * @param obj2
	 * @return the reqid of the queued call
	 */

	int defReq1(int requestCode, TM1Val retval,
			TM1Val obj1, TM1Val obj2) {
		// Builds the same request as the two-parameter defReq.
		TM1Val pars = TM1Val.makeArrayVal(2);

		pars.addToArray(0, obj1);
		pars.addToArray(1, obj2);

		return defReq(retval, requestCode, pars);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode 
	 * @param retval
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 * @return the reqid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval,
			TM1Val obj1, TM1Val obj2, TM1Val obj3) {
		TM1Val pars = TM1Val.makeArrayVal(3);

		pars.addToArray(0, obj1);
		pars.addToArray(1, obj2);
		pars.addToArray(2, obj3);

		return defReq(retval, requestCode, pars);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode
	 * @param retval
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 * @param obj4
	 * @return the requid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval,
			TM1Val obj1, TM1Val obj2, TM1Val obj3, TM1Val obj4) {
		TM1Val pars = TM1Val.makeArrayVal(4);

		pars.addToArray(0, obj1);
		pars.addToArray(1, obj2);
		pars.addToArray(2, obj3);
		pars.addToArray(3, obj4);

		return defReq(retval, requestCode, pars);
	}

	/**
	 * Fire off a deferred request
	 * @param requestCode
	 * @param retval
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 * @param obj4
	 * @param obj5
	 * 
	 * @return the reqid of the queued call
	 */

	int defReq(int requestCode, TM1Val retval, 	TM1Val obj1, TM1Val obj2,
			TM1Val obj3, TM1Val obj4, TM1Val obj5) {
		TM1Val pars = TM1Val.makeArrayVal(5);

		pars.addToArray(0, obj1);
		pars.addToArray(1, obj2);
		pars.addToArray(2, obj3);
		pars.addToArray(3, obj4);
		pars.addToArray(4, obj5);

		return defReq(retval, requestCode, pars);
	}

	// Create a deferred request: code, this object, the parameters, then the return value
	private synchronized int defReq(TM1Val retval, int requestCode, TM1Val pars) {
		// Example: two parameters give an array of 5, with the code at 0, this at 1, the
		// parameters at 2 and 3 and retval at 4. The (retval, requestCode, pars) order keeps this
		// overload apart from the public (requestCode, retval, ...) ones, and synchronized makes
		// calls on the same object queue one at a time.
		int n = pars.getArraySize();
		TM1Val args = TM1Val.makeArrayVal(n + 3);

		args.addToArray(0, new TM1Val(requestCode));
		args.addToArray(1, this);
		for (int i = 0; i < n; i++)
			args.addToArray(i + 2, pars.getArrayVal(i));

		args.addToArray(n + 2, retval);

		return serv.deferredRequest(args);
	}


	/**
	 * Throws ClassCastException unless d is a TM1Object.
	 */
	public void copyInto(TM1Val d) { copyInto((TM1Object)d); }
	
	/**
	 * Copies type, indices, server, pending and error state. dbconIx, type and debugMode are not
	 * copied, and d.oval takes this object's oval, which constructors point at the source itself.
	 */
	public void copyInto(TM1Object d) {
		d.objType = this.objType;
		d.majorIx = this.majorIx;
		d.minorIx = this.minorIx;
		d.serv = this.serv;
		d.pendingVal = this.pendingVal;
		d.errorVal = this.errorVal;
		d.oval = this.oval;
	}

	/**
	 * returns the TM1 object type for this object
	 *
	 * @return one of the TM1 object types see TM1ObjectType
	 */

	public int getObjectType() {
		// We'll silently go to the server, decode it into this
		// object and see if we've got something reasonable
		TM1Object refreshed = getObject();
		// A null result keeps the cached fields. Unlike copyInto, pendingVal is not taken over.
		if (refreshed != null) {
			this.objType = refreshed.objType;
			this.majorIx = refreshed.majorIx;
			this.minorIx = refreshed.minorIx;
			this.serv = refreshed.serv;
			this.errorVal = refreshed.errorVal;
			this.oval = refreshed.oval;
		}

		// Remove the readable/writeable flags
		return (this.objType & TYPE_MASK);
	}

	/**
	 * Is this a readable (ie committed) object.
	 *
	 * @return true if it is readable
	 */

	public boolean isReadable() {
		// We'll silently go to the server, decode it into this
		// object and see if we've got something reasonable
		TM1Object refreshed = getObject();
		// Same refresh as getObjectType; the read flag is then tested on the refreshed objType.
		if (refreshed != null) {
			this.objType = refreshed.objType;
			this.majorIx = refreshed.majorIx;
			this.minorIx = refreshed.minorIx;
			this.serv = refreshed.serv;
			this.errorVal = refreshed.errorVal;
			this.oval = refreshed.oval;
		}

		// Test the readable flag
		if ((this.objType & READ_MASK) > 0)
			return true;
		else
			return false;
	}

	/**
	 * Is this a writable (ie uncommitted) object.
	 *
	 * @return true if it is writable
	 */

	public boolean isWritable() {
		// Writability comes from isUpdatable, not from the objType flag bits.
		return isUpdatable();
	}

	/**
	 * Counts the number of objects in a list owned by this object
	 * @param listIndex - one of the list types
	 * @return a TM1Value
	 * @see #getObjectListCount(int, TM1Val)
	 */

	public TM1Val getObjectListCount(int listIndex) {
		// The reqid is dropped; the caller only gets the holder the reply is written into.
		TM1Val retCount = new TM1Val( serv );
		getObjectListCount(listIndex, retCount);
		return retCount;
	}

	/**
	 * Counts the number of "private" objects in a list owned by this object
	 * @param listIndex - one of the list types
	 * @return the number of objects in the list as a TM1Value
	 */

	TM1Val getPrivateObjectListCount(int listIndex) {
		// Same request as getPrivateObjectListCount(int, TM1Val), built inline.
		TM1Val retCount = new TM1Val( serv );
		TM1Val arg = TM1Val.makeArrayVal(4);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListCountGet));	// get private object list count
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, retCount);

		serv.deferredRequest(arg);
		return retCount;
	}

	/**
	 * Gets an item from a private list by index
	 * @param listIndex
	 * @param index
	 * @return the item
	 */
	TM1Val getPrivateListObject( int listIndex, int index ) {
		// Private list items always come back as a plain TM1Val, not the typed holder that
		// getListObject picks.
		TM1Val retVal = new TM1Val( serv );

		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListHandleByIndexGet));	// get private list object by number
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, new TM1Val(index));
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}
	
	/**
	 * Gets an item from a private list by name
	 * @param listIndex
	 * @param name
	 * @return the item
	 */
	TM1Val getPrivateListObject( int listIndex, String name ) {
		TM1Val retVal = new TM1Val(serv);

		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateListHandleByNameGet));	// get private list object by name
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(listIndex));
		arg.addToArray(3, new TM1Val(name));
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}
	
	/**
	 * Gets an item from a list by index
	 * @param listIndex
	 * @param index
	 * @see #getListObject(int, int, TM1Val)
	 * @return the item
	 */

	public TM1Val getListObject( int listIndex, int index ) {
		// The holder's class follows the list number; see getReturnObjectForProperty.
		TM1Val retVal = getReturnObjectForProperty(listIndex);

		getListObject(listIndex, index, retVal);
		return retVal;
	}

	/**
	 * Gets an item from a list by name
	 * @param listProp
	 * @param name
	 * @see #getListObject(int, String, TM1Val)
	 * @return the item
	 */

	public TM1Val getListObject( int listProp, String name ) {
		TM1Val retVal = getReturnObjectForProperty(listProp);;

		getListObject( listProp, name, retVal);
		return retVal;
	}

	/**
	 * Gets the name of this object
	 * @return the name
	 */
	public TM1Val getName() {
		// Property 6 is read as the name.
		return getProperty(TM1Properties.ObjectName);
	}

	/**
	 * Gets the value of any property by number
	 * @param propIndex the property to retrieve
	 * @return the value of the property returned
	 */
	public TM1Val getProperty(int propIndex) {
		// Same request as getProperty(int, TM1Val), but it makes its own holder and drops the
		// reqid.
		TM1Val retVal = new TM1Val(serv);
		TM1Val arg = TM1Val.makeArrayVal(4);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertyGet));	// get property
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(propIndex));
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Gets the value of any property by name
	 * @param propName the name of the property
	 * @return the value of the property returned
	 */

	public TM1Val getPropertyByName(String propName) {
		TM1Val retVal = new TM1Val(serv);
		TM1Val arg = TM1Val.makeArrayVal(4);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertyByNameGet));	// get property by name
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(propName));
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Sets a numbered data property on an object in TM1
	 * @param propIndex the number of the property
	 * @param newVal the value of the property
	 * @return A TM1 error value indicating if successful
	 */

	public TM1Val setProperty(int propIndex, TM1Val newVal)
	{
		TM1Val retVal = new TM1Val(serv);
		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertySet));	// set property
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(propIndex));
		arg.addToArray(3, newVal);
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Sets a named data property on an object in TM1
	 * @param propName the name of the property
	 * @param newVal the value of the property
	 * @return A TM1 error value indicating if successful
	 */

	public TM1Val setPropertyByName( String propName, TM1Val newVal )
	{
		TM1Val retVal = new TM1Val(serv);
		TM1Val arg = TM1Val.makeArrayVal(5);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPropertyByNameSet));	// set property by name
		arg.addToArray(1, this);
		arg.addToArray(2, new TM1Val(propName));
		arg.addToArray(3, newVal);
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Destroys this object (cf. delete).
	 *
	 * @return A TM1 error value indicating if successful
	 */
	public TM1Val destroy() {
		// Three-slot request: code, this, result holder. delete, deleteEx, privateDelete,
		// saveFile, lock, release, reserve and unlock all use this shape with their own codes.
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectDestroy));	// destroy
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/** Deletes an object in TM1
	 * @return A TM1 error value indicating if successful
	 */
	public TM1Val delete() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectDelete));	// delete
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Extended delete.
	 * @return A TM1 error value indicating if successful
	 */

	public TM1Val deleteEx()
	{
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectDeleteEx));	// extended delete
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Deletes a private object in TM1
	 * @return A TM1 error value indicating if successful
	 */
	public TM1Val privateDelete() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectPrivateDelete));	// private delete
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Saves the object to file
	 * @return A TM1 error value indicating if successful
	 */

	public TM1Val saveFile() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectFileSave));	// save to file
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Adds an attribute to an object 
	 *
	 * @param attType The attribute type
	 * @param newVal the value to set the attribute to
	 * @param pos the fifth request argument
	 * @return the result of the operation
	 */


	public TM1Val insertAttribute(TM1Attribute attType, TM1Val newVal, TM1Val pos) {
		// Six slots: code, this, attribute, value, position, result.
		TM1Val arg = TM1Val.makeArrayVal(6);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectAttributeInsert));	// insert attribute
		arg.addToArray(1, this);
		arg.addToArray(2, attType);
		arg.addToArray(3, newVal);
		arg.addToArray(4, pos);
		arg.addToArray(5, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Adds an attribute to an object
	 *
	 * @param attType The attribute type
	 * @param newVal the value to set the attribute to
	 * @param attributeType the attribute type to insert
	 * @return the result of the operation
	 */


	public TM1Val insertAttribute(TM1Attribute attType, String newVal, int attributeType) {
		TM1Val arg = TM1Val.makeArrayVal(6);
		TM1Val retVal = new TM1Val(serv);
		// This overload puts attributeType in slot 4, the slot where the other overload passes
		// pos.
		TM1Val newValObj = new TM1Val(newVal);
		TM1Val typeObj = new TM1Val(attributeType);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectAttributeInsert));	// insert attribute
		arg.addToArray(1, this);
		arg.addToArray(2, attType);
		arg.addToArray(3, newValObj);
		arg.addToArray(4, typeObj);
		arg.addToArray(5, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Deletes an attribute from the object
	 *
	 * @param pathToAttr the attribute to delete
	 * @return the result value of the call
	 */

	public TM1Val deleteAttribute(TM1Attribute pathToAttr) {
		TM1Val arg = TM1Val.makeArrayVal(4);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectAttributeDelete));	// delete attribute
		arg.addToArray(1, this);
		arg.addToArray(2, pathToAttr);
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Gets the value of an attribute of the object
	 *
	 * @param pathToAttr the attribute to read
	 * @return the attribute value
	 */

	public TM1Val getAttributeValue(TM1Attribute pathToAttr) {
		TM1Val arg = TM1Val.makeArrayVal(4);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectAttributeValueGet));	// get attribute value
		arg.addToArray(1, this);
		arg.addToArray(2, pathToAttr);
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Sets the value of an attribute
	 *
	 * @param pathToAttr the attribute to set
	 * @param attributeValue - the value of the attribute
	 * @return the result value of the call
	 */

	public TM1Val setAttributeValue(TM1Attribute pathToAttr, TM1Val attributeValue) {
		TM1Val arg = TM1Val.makeArrayVal(5);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectAttributeValueSet));	// set attribute value
		arg.addToArray(1, this);
		arg.addToArray(2, pathToAttr);
		arg.addToArray(3, attributeValue);
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/** Locks an object for editing
	 * @return the result value of the call
	 */

	public TM1Val lock() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityLock));	// lock
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Releases an object in TM1.
	 * 
	 * @return the result value of the call
	 */

	public TM1Val release() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityRelease));	// release
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/** Reserves the object for the client.
	 * @return the result value of the call
	 */

	public TM1Val reserve() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityReserve));	// reserve
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/** Unlocks the object.
	 *
	 * @return the result value of the call
	 */

	public TM1Val unlock() {
		TM1Val arg = TM1Val.makeArrayVal(3);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityUnLock));	// unlock
		arg.addToArray(1, this);
		arg.addToArray(2, retVal);

		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Gets the security right for a specified group.	
	 *
	 * @param group - the group 
	 * @return the group security level
	 */

	public int getSecurityRight(TM1Group group)
	{
		// Only the int is returned, so the caller cannot see the reply's error state.
		TM1Val arg = TM1Val.makeArrayVal(4);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityRightGet));	// get security right
		arg.addToArray(1, this);
		arg.addToArray(2, group);
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);

		return retVal.getInt();
	}

	/**
	 * Gets the security right for a specified client
	 *
	 * @param client - the client 
	 * @return - the security level of the client
	 */

	public int getSecurityRight(TM1Client client) {
		TM1Val arg = TM1Val.makeArrayVal(4);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityRightGet));	// get security right
		arg.addToArray(1, this);
		arg.addToArray(2, client);
		arg.addToArray(3, retVal);

		serv.deferredRequest(arg);

		return retVal.getInt();
	}

	/**
	 * Sets the security right for a specified group.
	 *		
	 * @param group			- the group  
	 * @param rightsLevel	- the access level the group
	 * @return the result value of the call
	 */

	public TM1Val setSecurityRight(TM1Group group,	TM1Val rightsLevel) {
		TM1Val arg = TM1Val.makeArrayVal(5);
		TM1Val retVal = new TM1Val(serv);

		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityRightSet));	// set security right
		arg.addToArray(1, this);
		arg.addToArray(2, group);
		arg.addToArray(3, rightsLevel);
		arg.addToArray(4, retVal);

		serv.deferredRequest(arg);

		return retVal;
	}

	/**
	 * Sets the security right for a specified group.
	 *		
	 * @param group			- the group  
	 * @param rightsLevel	- the access level the group
	 * @return the result value of the call
	 */

	public TM1Val setSecurityRight(TM1Group group, int rightsLevel) {
		TM1Val arg = TM1Val.makeArrayVal(5);
		TM1Val retVal = new TM1Val(serv);
		TM1Val rightsLevelTM1Val = new TM1Val(rightsLevel);
	
		arg.addToArray(0, new TM1Val(TM1FnCodes.ObjectSecurityRightSet));	// set security right
		arg.addToArray(1, this);
		arg.addToArray(2, group);
		arg.addToArray(3, rightsLevelTM1Val);
		arg.addToArray(4, retVal);
	
		serv.deferredRequest(arg);
		return retVal;
	}

	/**
	 * Returns whether the object has changed since it was loaded
	 *
	 * @return TM1 value
	 */
	public TM1Val changedSinceLoaded() {
		return getProperty(TM1Properties.ObjectChangedSinceLoaded);
	}

	public TM1Val getLastUpdateTime() {
		return getProperty(TM1Properties.ObjectLastTimeUpdated);
	}

	/**
	 * Returns the security status of the current object.
	 *
	 * @return the security status
	 */
	public TM1Val getSecurityStatus() {
		return getProperty(TM1Properties.ObjectSecurityStatus);
	}

	/**
	 * Returns the name of the client who has currently has the current object
	 * reserved or locked.
	 *
	 * @return Name of the client who owns the current object
	 */
	public TM1Val getSecurityOwner() {
		return getProperty(TM1Properties.ObjectSecurityOwner);
	}

	/**
	 * Returns the replication connection of the current object.
	 *
	 * @return the replication connection
	 */
	public TM1Connection getReplication() {

		// Property 14 is written into a TM1Connection so the result can be used as a connection.
		TM1Connection retobj = new TM1Connection(serv);
		getProperty(TM1Properties.ObjectReplication, retobj);

		return retobj;
	}

	/**
	 * Returns the name of the replication source server.
	 *
	 * @return the source server name
	 */
	public TM1Val getReplicationSourceName() {
		return getProperty(TM1Properties.ObjectReplicationSourceName);
	}

	/**
	 * Returns the registration of the object.
	 *
	 * @return the registration property value
	 */
	public TM1Val getRegistration() {
		return getProperty(TM1Properties.ObjectRegistration);
	}

	/**
	 * Gets the count of attributes for this object
	 *
	 * @return the number of attributes
	 */
	public TM1Val getAttributeCount() {
		// List 1 is the attribute list; getAttribute uses the same number.
		return getObjectListCount(TM1Properties.ObjectAttributes);
	}

	/**
	 * Gets an attribute for this object by number
	 *
	 * @param attNum - the number or the attribute
	 * @return a reference to the attribute
	 */

	public TM1Attribute getAttribute(int attNum) {
		// Attribute lookups fill a TM1Attribute directly instead of the holder
		// getReturnObjectForProperty would choose.
		TM1Attribute retobj = new TM1Attribute(serv);
		getListObject(TM1Properties.ObjectAttributes, attNum, retobj);

		return retobj;
	}


	/**
	 * Gets an attribute for this object by name
	 *
	 * @param attName - the name of the attribute
	 * @return a reference to the attribute
	 */

	public TM1Attribute getAttribute(String attName) {
		TM1Attribute retobj = new TM1Attribute(serv);
		getListObject(TM1Properties.ObjectAttributes, attName, retobj);

		return retobj;
	}

	/**
	 * Tests if an object is registered to a server.
	 *
	 * @return True if the object is registered to a server.
	 */

	public boolean isRegisteredPublic() {
		// Sign-bit test; != 0 is needed because the masked value is negative.
		gotoServerIfPending();
		return ((majorIx & REG_REGISTERED ) != 0);
	}

	/**
	 * Tests if an object is private registered to a server.
	 *
	 * @return True if the object is private registered to a server.
	 */

	public boolean isRegisteredPrivate() {
		// The public and private bits are tested separately, so both can report true for one
		// majorIx.
		gotoServerIfPending();
		return ((majorIx & REG_PRIVATE ) != 0);
	}


	/**
	 * Check to see if two TM1 objects are equal: same dbconIx, object type,
	 * major index and minor index.
	 *
	 * @param o the other TM1Obect to compare to
	 * @return true if the objects are equal
	 */
	
	public boolean Equals( Object o) {

		// Callers must use Equals by name: it does not override Object.equals, so hash-based
		// collections do not use it.
		if ( ! ( o instanceof TM1Object)) {
			return false;
		}
		TM1Object tm1o = (TM1Object) o;

		// Both getObjectType calls may refresh their object before comparing. The read and write
		// flags are masked off, so a committed copy and an uncommitted copy of one object compare
		// equal.
		return dbconIx == tm1o.dbconIx
			&& getObjectType() == tm1o.getObjectType()
			&& majorIx == tm1o.majorIx
			&& minorIx == tm1o.minorIx;
	}

	private TM1Val m_voLastObjectInstanceVersion;

	/**
	 * true if the object has changed since we last checked (uses LastObjectInstanceVersion)
	 * 
	 * @return true if changed, or if the version could not be read
	 */

	public boolean isObjectChanged() {
		boolean bChanged = false;

		// An unreadable version counts as a change and leaves the stored baseline as it was.
		TM1Val vo = getLastObjectInstanceVersion_Internal();
		if( vo.isError() )
			return true;
		
		// The first successful call only records a baseline and reports no change.
		if( m_voLastObjectInstanceVersion == null ) {
			// no changes, first time round the loop
			bChanged = false;
		}
		else {
			// m_voLastObjectInstanceVersion is valid so compare to latest version, vo
			bChanged = ( ! vo.toString().equals(m_voLastObjectInstanceVersion.toString()));
		}
		
		// Each call replaces the baseline, so one change is reported once; a second call right
		// after returns false.
		m_voLastObjectInstanceVersion = vo;
		
		return bChanged;
	}

	/** instance version of the object
	 *  
	 * @return the version property value
	 */
	public TM1Val getLastObjectInstanceVersion_Internal() {
		// Property 25 is the instance version that isObjectChanged compares as text.
		return getProperty(TM1Properties.ObjectInstanceVersion);
	}

		
	/**
	 * Check to see if an object is registered
	 *
	 *
	 * @return TRUE if the object is regsistered
	 */

	public boolean IsRegistered() {
		// True if either the public or the private bit of majorIx is set.
		return isRegisteredPublic() || isRegisteredPrivate();
	}

	public int getListObject(int listIdx,TM1Val key,TM1Val retobj)
	{
		 TM1Val args = TM1Val.makeArrayVal(5);


		 // Shares code 40 with the by-number getListObject; the key goes into the index slot, slot
		 // 3.
		 args.addToArray(0,new TM1Val(TM1FnCodes.ObjectListHandleByIndexGet));	// get list object by key
		 args.addToArray(1,this);
		 args.addToArray(2,new TM1Val(listIdx));
		 args.addToArray(3,key);
		 args.addToArray(4,retobj);


		 int reqid = serv.deferredRequest(args);

		 return reqid;

	}


}
