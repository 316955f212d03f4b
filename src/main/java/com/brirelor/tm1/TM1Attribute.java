package com.brirelor.tm1;

public class TM1Attribute extends TM1Object {
    
    /** Null Attribute Object */
    public static final TM1Attribute NullAttribute;
    
    /**
     * Static Initializer for the Null Attribute.
     */
    static {
        // Shared sentinel built with the no-argument constructor, so it has no server.
        NullAttribute = new TM1Attribute();
    }
    
    /**
     * <p>Constructs a null TM1Attribute.</p>
     */
    TM1Attribute() {
    }
    /**
     * <p>Retrieves the attribute type of this attribute.</p>
     *
     * @return the attribute type of this attribute
     */
    public int getAttributeType() {

        return getProperty(TM1Properties.AttributeType).getInt();
    }

    /**
     * <p>
     * Constructs the TM1Attribute object.
     * </p>
     *
     * @param serv - TM1Server
     */
    TM1Attribute(TM1Server serv) {
        super(serv);
    }
    
    
    /**
     * <p>
     * Creates a duplicate of this attribute through a deferred request to the TM1 server.
     * </p>
     *
     * @return TM1Attribute that is the duplicate of the current attribute
     */
    @Deprecated
    public TM1Attribute duplicate() {

        // Request layout: the value 34, then this attribute, then the new target.
        TM1Val valArr = TM1Val.makeArrayVal(3);
        // Bound to the same server as the source.
        TM1Attribute cl = new TM1Attribute(this.serv);

        valArr.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
        valArr.addToArray(1, this);
        valArr.addToArray(2, cl);

        // The new attribute is returned straight after the request is queued.
        serv.deferredRequest(valArr);
        return cl;
    }
}
