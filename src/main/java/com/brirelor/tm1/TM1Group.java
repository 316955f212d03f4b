package com.brirelor.tm1;

/**
 * A Group User Defined Object
 * 
 * @see com.brirelor.tm1.TM1Object
 * @see com.brirelor.tm1.TM1Server
 */
public class TM1Group
extends TM1Object {

    /**
     * The constructor that creates a bound Group object.
     * @param s The server to which the object will be bound
     */
    TM1Group(TM1Server s) {
	// A bound object is tied to server s. Its handle is filled in later, when a deferred request
	// that names it as an output runs.
	super(s);
    }
    /**
     * The constructor that creates an unbound Group object that holds an error.
     * @param ival the error code
     * @param type the value type
     * @param error whether the value is an error
     */
    TM1Group(int ival, int type, boolean error) {
	// An unbound object carries only an error code, value type and error flag. It has no server
	// reference at construction time.
	super(ival,type,error);
    }
    /**
     * Duplicates this Group.
     * @return the duplicated Group
     */
    public TM1Group duplicate() {
        // The request layout is fixed: slot 0 holds the function code, slot 1 the source, slot 2
        // the output object.
        TM1Val call   = TM1Val.makeArrayVal(3);
        TM1Group ret = new TM1Group(serv);
        call.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
        call.addToArray(1, this);
        call.addToArray(2, ret);
        // The request is queued, not run at once. The returned Group is a placeholder until the
        // server processes the call.
        serv.deferredRequest(call);
        return ret;
        }
    /**
     * The request sends the capability name and the parameter. The result value is filled only
     * after the deferred call runs.
     */
    public TM1Val getCapability(String capname, String parm) {
        int index = TM1FnCodes.CapabilityGet;
        TM1Val ret = new TM1Val(serv);
        defReq(index,ret,new TM1Val(capname),new TM1Val(parm));
        return ret;
    }
  /**
   * Sets the value of a user capability.
   * 
     * @param namespace user namespace
     * @param capname user capability name 
     * @param capvalue user capability value
     * 
     * @return code indicating the result of setting capability 
     */
    
    public TM1Val setCapability(String namespace, String capname, String capvalue)  {
        int index = TM1FnCodes.CapabilitySet;
        TM1Val ret = new TM1Val(serv);
        // The argument order is namespace, capability name, then value. This order must match the
        // CapabilitySet code.
        defReq(index,ret,new TM1Val(namespace),new TM1Val(capname),new TM1Val(capvalue));
        return ret;
    }
    
};
