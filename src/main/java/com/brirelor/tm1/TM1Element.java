package com.brirelor.tm1;

/**
* Class for an element object.
*/
public class TM1Element extends TM1Object {
    public TM1Element (TM1Server s) {
        super(s);
    }
    public TM1Element ( TM1Server s, TM1Val v) {
        super(s);
        copyFrom(v);
    }
    TM1Element () {
    }
    /**
     * Shared placeholder built with the package-private constructor, so it has no server attached.
     */
    public static final TM1Element NullElement = new TM1Element();
    /**
     * Sends request 67 with the child and weight; the returned value is filled in by the server
     * request rather than on return.
     */
    public TM1Val addComponent( TM1Element child, TM1Val weight) {
        int id = TM1FnCodes.DimensionElementComponentAdd;
        TM1Val resp = new TM1Val(serv);
        defReq(id,resp,child,weight);
        return resp;
    }
    /**
     * Request 68 takes only the child; the outcome arrives in the returned value.
     */
    public TM1Val deleteComponent( TM1Element child) {
        int id = TM1FnCodes.DimensionElementComponentDelete;
        TM1Val resp = new TM1Val(serv);
        defReq(id,resp,child);
        return resp;
    }
    /**
     * Request 69 reads the weight the child carries under this element.
     */
    public TM1Val getComponentWeight( TM1Element child) {
        int id=TM1FnCodes.DimensionElementComponentWeightGet;
        TM1Val resp = new TM1Val(serv);
        defReq(id,resp,child);
        return resp;
    }
    /**
    * Duplicate an element, create a new element in the server
    * @return the copy of the element
    */
    @Deprecated
    public TM1Element duplicate() {
        // Request array laid out as request id, source element, then the target that receives the
        // copy.
        TM1Val m = TM1Val.makeArrayVal(3);
        TM1Element e= new TM1Element(serv);
        m.addToArray(0,new TM1Val(TM1FnCodes.ObjectDuplicate));
        m.addToArray(1,this);
        m.addToArray(2,e);
        // Deferred, so the returned element is a holder that is only filled once the server
        // answers.
        serv.deferredRequest(m);
        return e;
    }
    /**
    * Get the parent of the element
    * @return the parent dimension object
    */
    public TM1Dimension getParent() {
        TM1Dimension d = new TM1Dimension(serv);
        getProperty(TM1Properties.ObjectParent,d);
        return d;
    }
    /**
    * Ordinal position of the element within the dimension
    */
    public TM1Val getIndex() {
        TM1Val rc = new TM1Val(serv);
        getProperty(TM1Properties.ElementIndex,rc);
        return rc;
    }
    /**
    * The level of the element within the dimension
    */
    public TM1Val getLevel() {
        TM1Val rc = new TM1Val(serv);
        getProperty(TM1Properties.ElementLevel,rc);
        return rc;
    }

    /**
     * Reads property 183 and unwraps it to an int; use getElementTypeVal to keep the raw value.
     */
    public int getElementType() {
        TM1Val rc = new TM1Val(serv);
        getProperty(TM1Properties.ElementType,rc);
        return rc.getInt();
    }
    public TM1Val getElementTypeVal() {
        TM1Val rc = new TM1Val(serv);
        getProperty(TM1Properties.ElementType,rc);
        return rc;
    }
    /**
    * Number of components of an element
    */
    public TM1Val getComponentCount() {
        // Property 184 is the component list; getComponent indexes the same list.
        return getObjectListCount(TM1Properties.ElementComponents);
    }
    /**
    * The child components of the element
    * @param ndx -- index of the dependant (1-based)
    * @return the TM1Element object
    */
    public TM1Element getComponent(int ndx) {
        TM1Element e = new TM1Element(serv);
        // Index is 1-based, matching the list counted by getComponentCount.
        getListObject(TM1Properties.ElementComponents,ndx,e);
        return e;
    }
    /**
    * The child components of the element by name
    * @param nm -- name of the dependant
    * @return the TM1Element object
    */
    public TM1Element getComponent(String nm) {
        TM1Element e = new TM1Element(serv);
        getListObject(TM1Properties.ElementComponents,nm,e);
        return e;
    }
    /**
    * Number of parent elements
    */
    public TM1Val getElementParentCount() {
        // Property 185 is the parent list, shared by both getElementParent overloads.
        return getObjectListCount(TM1Properties.ElementParents);
    }
    /**
    * Get the parent of an element
    * @param ndx -- the index of the parent to fetch
    * @return the parent element
    */
    public TM1Element getElementParent(int ndx) {
        TM1Element e = new TM1Element(serv);
        getListObject(TM1Properties.ElementParents,ndx,e);
        return e;
    }
    public TM1Element getElementParent(String parentnm) {
        TM1Element e = new TM1Element(serv);
        getListObject(TM1Properties.ElementParents,parentnm,e);
        return e;
    }
    /**
    * Is the element a UDC type
    * @return is the object a UDC?
    */
    public boolean isUDC() { // returns true if it's a udc
        // A minor index of -1 marks the element as a UDC; any other value means it is not.
        gotoServerIfPending();
        if ( getMinorIndex() == -1 ) {
            return true;
        }
        return false;
    }
    /**
    * Get the caption of the element (same as element name unless there's an alias defined)
    * @return Element caption
    */
    public TM1Val getCaption() {
        // Caption comes from request 467, not from a property read.
        int id=TM1FnCodes.DimensionElementCaptionGet;
        TM1Val rc = new TM1Val(serv);
        defReq(id,rc);
        return rc;
    }
}
