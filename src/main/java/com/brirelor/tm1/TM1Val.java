/*
 * Holds one value of a dynamically typed result: a number, string, int, boolean, binary buffer,
 * object reference, error code or array of further values, with `type` choosing which field is
 * live. A value can be pending, holding a message index and a server. Every public getter first
 * calls gotoServerIfPending so that the server's deferred requests are flushed before fields are
 * read. Arrays are filled in order through addToArray, and children inherit the parent's server.
 * Conversions between kinds happen in the getters, and Encryption swaps a string for a reversible
 * byte encoding and back.
 */
package com.brirelor.tm1;

public class TM1Val {
    protected TM1Server serv;
    /**
     * Starts as PROGRESS, so a value made with the no-argument constructor reports PROGRESS until
     * a factory or copyFrom sets another type.
     */
    protected int type = TM1ValType.PROGRESS;
    /**
     * Bit flags read by isUpdatable, isUndefined and isChanged through UPDT_MASK, UNDF_MASK and
     * CHNG_MASK.
     */
    protected int TypeMask;
    protected TM1Object oval;
    /**
     * Volatile because the pending flag is read on each getter call and may be set from other code
     * paths.
     */
    protected volatile boolean pendingVal = false;
    protected boolean errorVal = false;
    /* This is either the error code or the remote val index, depending upon the val state. */
    protected int ival;
    /**
     * Cell flags tested against the CELL_ masks below; only copyInto and copyFrom move them
     * between instances.
     */
    protected int m_properties;
    private double dval;
    private boolean bval;
    private String sval;
    private TM1Val[] aval;
    
    /**
     * Usable element count of the array; addToArray clamps its index to this.
     */
    private int uSize;
    
    private int aSize;
    
    /**
     * For BINARY values this is what getBytes returns, and getString decodes it into sval on first
     * use.
     */
    private byte[] byteVal = null;
    /*
    Holds binary and encrypted string values.
    */
    private int nextIx;
    private boolean bEncrypt = false;

    private static final int UPDT_MASK = 0x80;
    private static final int UNDF_MASK = 0x40;
    private static final int CHNG_MASK = 0x20;

    // Bitmasks for accessing the Properties field
    private static final int CELL_RULEDERIVED = 0x01;
    /* true if this cell is rule-derived */
    private static final int CELL_CONSOLIDATED = 0x02;
    /* true if this cell is a consolidation */
    private static final int CELL_NOT_ENABLED_SECURE = 0x04;
    /* true if this cell is not enabled secure */
    
    public static  TM1Val TM1Val_NULL = new TM1Val();
    /**
     * Clears pending and error state and the type mask, so constructors that pass a mask must set
     * TypeMask after calling this.
     */
    private void TM1Init() {
        serv = null;
        pendingVal = false;
        errorVal = false;
        TypeMask = 0;
        bEncrypt = false;
    }
    
    public TM1Val() {        
        TM1Init();
    }
    public TM1Val(int ival) {
        type = TM1ValType.INT;
        this.ival = ival;
        TM1Init();
    }
    
    public TM1Val(byte[] bytes, int sTypeMask) {
        type = TM1ValType.BINARY;
        this.byteVal = bytes;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(byte[] bytes) {
        type = TM1ValType.BINARY;
        this.byteVal = bytes;
        this.TM1Init();
    }
    
    protected TM1Val(int ival, int sTypeMask) {
        type = TM1ValType.INT;
        this.ival = ival;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(boolean bval) {
        type = TM1ValType.BOOL;
        this.bval = bval;
        this.TM1Init();
    }
    
    protected TM1Val(boolean bval, int sTypeMask) {
        type = TM1ValType.BOOL;
        this.bval = bval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(double dval) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
    }
    
    protected TM1Val(double dval, int sTypeMask) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(Double dval) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
    }
    
    protected TM1Val(Double dval, int sTypeMask) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(float dval) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
    }
    
    protected TM1Val(float dval, int sTypeMask) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    public TM1Val(Float dval) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
    }
    
    protected TM1Val(Float dval, int sTypeMask) {
        type = TM1ValType.FLOAT;
        this.dval = dval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    
    /**
     * A null string is stored as "", so getString on such a value yields an empty string, not
     * null.
     */
    public TM1Val(String sval) {
        type = TM1ValType.STRINGW;
        if (null == sval) {
            sval = "";
        }
        this.sval = sval;
        this.TM1Init();
    }
    
    protected TM1Val(String sval, int sTypeMask) {
        type = TM1ValType.STRINGW;
        if (null == sval) {
            sval = "";
        }
        this.sval = sval;
        this.TM1Init();
        this.TypeMask = sTypeMask;
    }
    
    /**
     * Copies the object's server, pending, error and index state so that this wrapper reports the
     * same status as the object it holds.
     */
    public TM1Val(TM1Object oval) {
        type = TM1ValType.OBJECT;
        serv = oval.serv;
        pendingVal = oval.pendingVal;
        errorVal = oval.errorVal;
        ival = oval.ival;
        this.oval = oval;
    }
    
    protected TM1Val(TM1Object oval, int sTypeMask) {
        type = TM1ValType.OBJECT;
        TypeMask = sTypeMask;
        serv = oval.serv;
        pendingVal = oval.pendingVal;
        errorVal = oval.errorVal;
        ival = oval.ival;
        this.oval = oval;
    }
    
    /**
     * Every slot starts as TM1Val_NULL, and the value has no server, so children added later keep
     * whatever server they already had.
     */
    public static TM1Val makeArrayVal(int i) {
        TM1Val val = new TM1Val();
        val.type = TM1ValType.ARRAY;
        val.setSize(i);
        return val;
    }  
    
    @Deprecated
    public static TM1Val MakeArrayVal(int i) {
        TM1Val val = new TM1Val();
        val.type = TM1ValType.ARRAY;
        val.setSize(i);
        return val;
    }
    
    /**
     * Attaches the server before any elements are added, so addToArray gives it to each child
     * whose server is null.
     */
    static TM1Val makeArrayVal(int i, TM1Server serv) {
        TM1Val val = new TM1Val();
        val.type = TM1ValType.ARRAY;
        val.serv = serv;
        val.setSize(i);
        return val;
    }
  
    /**
     * TM1Init runs first, so errorVal stays false unless error is true.
     */
    TM1Val(int ival, int type, boolean error) {
        TM1Init();
        this.type = type;
        this.ival = ival;
        if (error) {
            this.errorVal = true;
        }
    }
    
    TM1Val(TM1Server server) {
        this(-1, server);
    }
  
    /**
     * Makes a pending value whose ival is the remote message index; the one-argument server
     * constructor uses -1 for it.
     */
    TM1Val(int ival, TM1Server serv) {
        this.serv = serv;
        this.ival = ival;
        pendingVal = true;
    }
    
    void setPendingMsgIndex(int MsgIndex) {
        ival = MsgIndex;
        pendingVal = true;
    }
  
    /**
     * An index above uSize is clamped to uSize, and nextIx becomes i + 1 so a later
     * addToArray(val) continues after this slot.
     */
    public void addToArray(int i, TM1Val val) {
        if (i > uSize) {
            i = uSize;
        }
        aval[i] = val;
        if (aval[i].serv == null) {
            aval[i].serv = serv;
        }
        nextIx = i + 1;
        return;
    }
    
    /**
     * Appends at nextIx after the same clamp and child-server inheritance as the indexed form.
     */
    public void addToArray(TM1Val val) {
        if (nextIx > uSize) {
            nextIx = uSize;
        }
        aval[nextIx] = val;
        if (aval[nextIx].serv == null) {
            aval[nextIx].serv = serv;
        }
        nextIx++;
    }
    public int getArraySize() {
        gotoServerIfPending();
        return uSize;
    }
    
    public TM1Val getArrayVal(int i) {
        gotoServerIfPending();
        return aval[i];
    }
    
    /**
     * With flag false the element is read without flushing pending requests; with true it behaves
     * like the public getter.
     */
    TM1Val getArrayVal(int i, boolean flag) {
        if (flag) {
            return getArrayVal(i);
        }
        else {
            return aval[i];
        }
    }
    
    int getArraySize(boolean flag) {
        if (flag) {
            return getArraySize();
        }
        else {
            return uSize;
        }
    }
    
    public void setArrayVal(int i, TM1Val val) {
        aval[i] = val;
    }
    void setConnectionError() {
        type = TM1ValType.ERROR;
        this.errorVal = true;
        ival = 85;
    }
    
    void setServer(TM1Server server) {
        serv = server;
    }
    /**
     * Copies by reference, so the array, byte buffer and object are shared with the target, not
     * duplicated. The common fields are copied first, and the switch then adds the field that
     * belongs to the type.
     */
    void copyInto(TM1Val val) {
        val.type = type;
        val.TypeMask = TypeMask;
        val.m_properties = m_properties;
        val.serv = serv;
        val.pendingVal = pendingVal;
        val.errorVal = errorVal;
        val.ival = ival;
        val.uSize = uSize;
        val.aSize = aSize;
        val.bEncrypt = bEncrypt;
        val.byteVal = byteVal;
        switch (type) {
        // REAL and FLOAT share the same constant, so this case covers float values too.
        case TM1ValType.REAL: 
            val.dval = dval;
            break;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
            val.sval = sval;
            break;
        case TM1ValType.INT: 
            val.ival = ival;
            break;
        case TM1ValType.BOOL: 
            val.bval = bval;
            break;
        case TM1ValType.ARRAY: 
            val.aval = aval;
            break;
        case TM1ValType.OBJECT: 
            val.oval = oval;
            break;
        case TM1ValType.BINARY: 
            val.byteVal = byteVal;
            break;
        case TM1ValType.ERROR: 
            val.ival = ival;
            break;
        case TM1ValType.PENDING: 
            val.ival = ival;
            val.serv = serv;
            break;
        }
    }
    
    /**
     * Mirror of copyInto: this instance takes every field of val and shares its array, bytes and
     * object by reference.
     */
    void copyFrom(TM1Val val) {
        serv = val.serv;
        type = val.type;
        TypeMask = val.TypeMask;
        m_properties = val.m_properties;
        pendingVal = val.pendingVal;
        errorVal = val.errorVal;
        ival = val.ival;
        uSize = val.uSize;
        aSize = val.aSize;
        bEncrypt = val.bEncrypt;
        byteVal = val.byteVal;
        switch (type) {
        case TM1ValType.REAL: 
            dval = val.dval;
            break;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
            sval = val.sval;
            break;
        case TM1ValType.INT: 
            ival = val.ival;
            break;
        case TM1ValType.BOOL: 
            bval = val.bval;
            break;
        case TM1ValType.ARRAY: 
            aval = val.aval;
            break;
        case TM1ValType.OBJECT: 
            oval = val.oval;
            break;
        case TM1ValType.BINARY: 
            byteVal = val.byteVal;
            break;
        case TM1ValType.ERROR: 
            ival = val.ival;
            break;
        case TM1ValType.PENDING: 
            ival = val.ival;
            serv = val.serv;
            break;
        }
    }
    
    /**
     * FLOAT equals REAL, so both branches test the same type. A call on any other type is ignored
     * without error.
     */
    public void setReal(double val) {
        if (type == TM1ValType.REAL) {
            dval = val;
        }
        else if (type == TM1ValType.FLOAT) {
            dval = val;
        }
    }
    
    /**
     * Setters change nothing when the type does not match, so a setInt on a string value leaves it
     * unchanged.
     */
    public void setInt(int i) {
        if (type == TM1ValType.INT) {
            ival = i;
        }
    }
    
    public void setBool(boolean flag) {
        if (type == TM1ValType.BOOL) {
            bval = flag;
        }
    }
    
    public void setString(String val) {
        if (type == TM1ValType.STRING || type == TM1ValType.STRINGW) {
            sval = val;
        }
    }
    
    public TM1Object getObject() {
        gotoServerIfPending();
        if (type == TM1ValType.OBJECT) {
            return oval;
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns -1 when not pending, because ival then holds a value or error code and not a message
     * index.
     */
    public int getPendingIndex() {
        if (isPending()) {
            return ival;
        }
        else {
            return -1;
        }
    }
    
    /**
     * Converts by type: a real is rounded with Math.round (2.5 gives 3, -2.5 gives -2), a string
     * is parsed as a decimal int, and the other types give 0.
     */
    public int getInt() {
        int val = 0;
        gotoServerIfPending();
        switch (type) {
        case TM1ValType.REAL: 
            val = (int)Math.round(dval);
             break;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
            // Fills sval from byteVal when needed; an empty string gives 0, and non-numeric text
            // makes Integer.valueOf throw NumberFormatException.
            getString();
            if (null == sval || "".equals(sval)) {
                return 0;
            }
            val = Integer.valueOf(sval).intValue();
            break;
        case TM1ValType.INT: 
            val = ival;
            break;
        case TM1ValType.BOOL: 
            break;
        case TM1ValType.ARRAY: 
            break;
        case TM1ValType.OBJECT: 
            break;
        case TM1ValType.ERROR: 
            break;
        case TM1ValType.PENDING: 
            break;
        }
        return val;
    }
    
    /**
     * Only BOOL values yield their flag; each other type, STRINGW included, returns false.
     */
    public boolean getBoolean() {
        boolean val = false;
        gotoServerIfPending();
        switch (type) {
        case TM1ValType.REAL: 
            break;
        case TM1ValType.STRING: 
            break;
        case TM1ValType.INT: 
            break;
        case TM1ValType.BOOL: 
            val = bval;
            break;
        case TM1ValType.ARRAY: 
            break;
        case TM1ValType.OBJECT: 
            break;
        case TM1ValType.ERROR: 
            break;
        case TM1ValType.PENDING: 
            break;
        }
        return val;
    }
    
    /**
     * A string or binary value without sval builds it once from byteVal using the platform default
     * charset and caches it, so later calls return the same string.
     */
    public String getString() {
        String val = "";
        gotoServerIfPending();
        switch (type) {
        case TM1ValType.REAL: 
            val = String.valueOf(dval);
            break;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
        case TM1ValType.BINARY: 
            if (null == sval && null != byteVal) {
                sval = new String(byteVal);
            }
            if (null == sval) {
                sval = "";
            }
            val = sval;
            break;
        case TM1ValType.INT: 
            val = String.valueOf(ival);
            break;
        case TM1ValType.BOOL: 
            break;
        case TM1ValType.ARRAY: 
            break;
        case TM1ValType.OBJECT: 
    	    val = "";
            break;
        case TM1ValType.ERROR: 
            // Switches on the raw type, so a value flagged as an error but carrying another type
            // takes that type's branch here.
            val = getErrorMessage();
            break;
        case TM1ValType.PENDING: 
            break;
        }
        return val;
    }
   
    public byte[] getBytes() {
        gotoServerIfPending();
        switch (type) {
        case TM1ValType.BINARY: 
            return byteVal;
        default: 
            return null;
        }
    }
    
    
    public double getReal() {
        gotoServerIfPending();
        switch (type) {
        case TM1ValType.REAL: 
            return dval;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
            getString();
            if (null == sval || "".equals(sval)) {
                return 0;
            }
            // Parsed with Double.valueOf, so "1.5" gives 1.5 and non-numeric text throws
            // NumberFormatException.
            return Double.valueOf(sval).doubleValue();
        case TM1ValType.INT: 
            return Integer.valueOf(ival).doubleValue();
        case TM1ValType.BOOL: 
            break;
        case TM1ValType.ARRAY: 
            break;
        case TM1ValType.OBJECT: 
            break;
        case TM1ValType.ERROR: 
            break;
        case TM1ValType.PENDING: 
            break;
        default: 
            break;
        }
        return 0;
    }
    
    /**
     * Looks up the code in TM1ErrorMsgs.strs; a code at or past the end of that table gets a
     * generated message naming the code.
     */
    public String getErrorMessage() {
        if (!isError()) {
            return "";
        }
        if (ival >= TM1ErrorMsgs.strs.length) {
            return "No message defined for error code: " + Integer.toString(ival);
        }
        return TM1ErrorMsgs.strs[ival];
    }
    
    public int getErrorCode() {
        if (!isError()) {
            return 0;
        }
        return ival;
    }
    
    /**
     * An error overrides the stored type, and STRINGW is reported as STRING because callers
     * outside the package cannot see STRINGW.
     */
    public int getType() {
        gotoServerIfPending();
        if (isError()) {
            return TM1ValType.ERROR;
        }
        if (type == TM1ValType.STRINGW) {
            return TM1ValType.STRING;
        }
        return type;
    }
    
    public boolean isUpdatable() {
        gotoServerIfPending();
        return (TypeMask & UPDT_MASK) > 0;
    }
    
    public boolean isChanged() {
        gotoServerIfPending();
        return (TypeMask & CHNG_MASK) > 0;
    }   
   
    public boolean IsConsolidated() {
        gotoServerIfPending();
        return (m_properties & CELL_CONSOLIDATED) > 0;
    }
    
    public boolean IsNotEnabledSecure() {
        gotoServerIfPending();
        return (m_properties & CELL_NOT_ENABLED_SECURE) > 0;
    }
    public boolean IsRuleDerived() {
        gotoServerIfPending();
        return (m_properties & CELL_RULEDERIVED) > 0;
    }
    
    public boolean isUndefined() {
        gotoServerIfPending();
        return (TypeMask & UNDF_MASK) > 0;
    }
    
    void makePending(TM1Server server, int msgIndex) {
        pendingVal = true;
        ival = msgIndex;
        serv = server;
    }
    public boolean isError() {
        gotoServerIfPending();
        return errorVal;
    }
    boolean isPending() {
        return pendingVal;
    }
    
    /**
     * For a different server the value flushes through its own server and reports false; only a
     * value bound to the given server reports its pending flag.
     */
    boolean isPendingForServer(TM1Server serv) {
        if (this.serv == null) {
            return false;
        }
        if (this.serv != serv) {
            gotoServerIfPending();
            return false;
        }
        else {
            return isPending();
        }
    }
    
    /**
     * Sets both size counters to i and restarts filling at slot 0; with i of 0 the array is empty
     * and any addToArray call goes out of bounds.
     */
    private void setSize(int i) {
        uSize = i;
        aSize = i;
        nextIx = 0;
        aval = new TM1Val[i];
        for (int j = 0; j < i; j++) {
            aval[j] = TM1Val_NULL;
        }
    }
    /**
     * Prints a message and returns when a pending value has no server, so its fields keep whatever
     * they held.
     */
    void gotoServerIfPending() {
        if (!isPending()) {
            return;
        }
        if (this.serv == null) {
            System.out.println("ERROR: Pending val without server");
            return;
        }
        serv.flushDeferredRequests();
    }
    public TM1Server getServer() {
        return serv;
    }
    public boolean isEncrypted() {
        gotoServerIfPending();
        return bEncrypt;
    }
    /**
     * Encoding works only on string or binary values: each byte is XORed with a running key that
     * starts at 5 and becomes the last output byte. Bytes that would encode to -1 or 0 are
     * escaped. The result becomes a BINARY value ending in -1, 0. Turning it off reverses this and
     * restores a STRINGW value.
     */
    public void Encryption(boolean flag) {
        byte firstKey = 5;/* First key char */
        if ((type != TM1ValType.STRING && type != TM1ValType.STRINGW) && type != TM1ValType.BINARY) {
            return;
        }
        if (!bEncrypt && flag) {
            byte plain[] = sval.getBytes();
            // Length of the plain text plus two, for the trailing -1 and 0; each escaped byte
            // grows it by one more.
            byte encoded[] = new byte[(plain.length + 1) + 1];
            /* room for the plain bytes plus the trailing -1 and 0; grown by one for each escaped byte */
            byte key = firstKey;/* "IV" */
            int out = 0;
            int in = 0;
            for(; in < plain.length; in++) {
                // A byte equal to the key would encode to 0, and its complement would encode to
                // -1. Both are written as -1 followed by byte ^ (key - 1) and leave the key
                // unchanged, so -1 appears only as a marker.
                if (plain[in] == key || (byte)(plain[in] ^ key) == -1) {
                    encoded[out] = -1;
                    byte grown[] = new byte[encoded.length + 1];
                    System.arraycopy(encoded, 0, grown, 0, encoded.length);
                    encoded = grown;
                    encoded[out + 1] = (byte)(plain[in] ^ (key - 1));
                    out++;
                }
                else {
                    // Example: the byte 65 with key 5 is written as 65 ^ 5 = 68, and 68 becomes
                    // the key for the next byte.
                    encoded[out] = (byte)(plain[in] ^ key);
                    key = (byte)(plain[in] ^ key);
                }
                out++;
            }

            // The trailing pair is written at the end of the grown buffer, after the last encoded
            // byte.
            encoded[encoded.length - 2] = -1;
            encoded[encoded.length - 1] = 0;
            sval = null;
            byteVal = encoded;
            type = TM1ValType.BINARY;
            bEncrypt = true;
        }
        else if (bEncrypt && !flag) {
            if (type != TM1ValType.BINARY) {
                return;
            }
            byte encoded[] = byteVal;
            // Decodes only buffers whose second-to-last byte is the -1 marker; otherwise only the
            // encrypted flag is cleared and the bytes stay as they are.
            if (encoded.length > 1 && encoded[encoded.length - 2] == -1) {
                int length = encoded.length - 2;
                byte decoded[] = new byte[length];
                byte key = firstKey;
                int out = 0;
                int in = 0;
                // Walks the body without the trailing pair. A -1 consumes the next byte as an
                // escaped one and shortens the result by one, and any other byte is XORed with the
                // key and becomes the next key, mirroring the encoder.
                for(; in < decoded.length; in++) {
                    if (encoded[in] == -1) {
                        decoded[out] = (byte)(encoded[in + 1] ^ (key - 1));
                        length--;
                        in++;
                    }
                    else {
                        decoded[out] = (byte)(encoded[in] ^ key);
                        key = encoded[in];
                    }
                    out++;
                }

                // Drops the unused tail left by escapes, so a body with one escape yields one byte
                // fewer than its length.
                if (length < decoded.length) {
                    byte trimmed[] = new byte[length];
                    System.arraycopy(decoded, 0, trimmed, 0, length);
                    decoded = trimmed;
                }
                sval = new String(decoded);
                byteVal = null;
                type = TM1ValType.STRINGW;
            }
            bEncrypt = false;
        }
    }
    /**
     * Walks arrays recursively, so an array holding 3 and "x" prints as "Array: { Int: 3, String:
     * x }".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toStringR(buffer);
        return buffer.toString();
    }
    
    private void toStringR(StringBuffer buffer) {
        // Uses getType, so a flagged error prints as Error whatever its stored type, and STRINGW
        // prints as String.
        switch (getType()) {
        case TM1ValType.REAL: 
            buffer.append(" Real: " + getReal());
            break;
        case TM1ValType.STRING: 
        case TM1ValType.STRINGW: 
            buffer.append(" String: " + getString());
            break;
        case TM1ValType.INT: 
            buffer.append(" Int: " + getInt());
            break;
        case TM1ValType.BOOL: 
            buffer.append(" Bool: " + getBoolean());
            break;
        case TM1ValType.ARRAY: 
            buffer.append("Array: {");
            for (int i = 0; i < getArraySize(); i++) {
                getArrayVal(i).toStringR(buffer);
                if (i < getArraySize() - 1) {
                    buffer.append(",");
                }
            }
            buffer.append(" }");
            break;
        case TM1ValType.BINARY: 
            buffer.append(" Binary");
            break;
        case TM1ValType.OBJECT: 
            // A subclass instance describes itself; a plain wrapper describes the object it holds.
            TM1Object obj = this instanceof TM1Object ? (TM1Object)this : oval;
            buffer.append(" Object: " + getObjectTypeString(obj) +": " + getObjectNameString(obj));
            break;
        case TM1ValType.ERROR: 
            buffer.append(" Error: " + getErrorMessage());
            break;
        case TM1ValType.PROGRESS: 
            buffer.append(" Progress");
            break;
        case TM1ValType.UNDEFINED: 
            buffer.append(" Undefined");
            break;
        case TM1ValType.ANY: 
            buffer.append(" Any");
            break;
        }
    }
    /**
     * Maps the object's type constant to a label, and types not listed give "".
     */
    private String getObjectTypeString(TM1Object tm1object) {
        switch (tm1object.getObjectType()) {
        case TM1ObjectType.Null: 
            return "Null";
        case TM1ObjectType.Client: 
            return "Client";
        case TM1ObjectType.Group: 
            return "Group";
        case TM1ObjectType.Server: 
            return "Server";
        case TM1ObjectType.Dimension: 
            return "Dimension";
        case TM1ObjectType.Query: 
            return "Query";
        case TM1ObjectType.Connection: 
            return "Connection";
        case TM1ObjectType.Subset: 
            return "Subset";
        case TM1ObjectType.Cube: 
            return "Cube";
        case TM1ObjectType.View: 
            return "View";
        case TM1ObjectType.Blob: 
            return "Blob";
        case TM1ObjectType.OldQuery: 
            return "OldQuery";
        case TM1ObjectType.Rule: 
            return "Rule";
        case TM1ObjectType.RuleCalculation: 
            return "RuleCalculation";
        case TM1ObjectType.RuleDrill: 
            return "RuleDrill";
        case TM1ObjectType.Chore: 
            return "Chore";
        case TM1ObjectType.Process: 
            return "Process";
        case TM1ObjectType.Mark: 
            return "Mark";
        case TM1ObjectType.Attribute: 
            return "Attribute";
        case TM1ObjectType.AttributeBoolean: 
            return "AtrributeBoolean";
        case TM1ObjectType.Element: 
            return "Element";
        case TM1ObjectType.Any: 
            return "Any";
        case TM1ObjectType.Hierarchy: 
            return "Hierarchy";		
        case TM1ObjectType.Level: 
            return "Level";
        case TM1ObjectType.HierarchyMember: 
            return "HierarchyMember";
        case TM1ObjectType.HierarchyMemberSet: 
            return "HierarchyMemberSet";
        case TM1ObjectType.VariableString: 
            return "VariableString";
        case TM1ObjectType.VariableNumeric: 
            return "VariableNumeric";
    	case TM1ObjectType.Rowset:
    		return "Rowset";
        }
        return "";
    }
    
    /**
     * Only the listed object types have their name read; the others, and any empty name, print as
     * "(Unregistered)".
     */
    private String getObjectNameString(TM1Object tm1object) {
    	String sName = "";
        switch (tm1object.getObjectType()) {
            
        case TM1ObjectType.Client: 
        case TM1ObjectType.Group: 
        case TM1ObjectType.Server: 
        case TM1ObjectType.Dimension: 
        case TM1ObjectType.Query: 
        case TM1ObjectType.Connection: 
        case TM1ObjectType.Subset: 
        case TM1ObjectType.Cube: 
        case TM1ObjectType.View: 
        case TM1ObjectType.Blob: 
        case TM1ObjectType.OldQuery: 
        case TM1ObjectType.Rule: 
        case TM1ObjectType.Chore: 
        case TM1ObjectType.Process: 
        case TM1ObjectType.Element: 
        case TM1ObjectType.Hierarchy:
        case TM1ObjectType.Level:
        case TM1ObjectType.HierarchyMember:
        case TM1ObjectType.Rowset:        	
             sName = tm1object.getName().getString();
        }
        if ("".equals(sName)) {
        	sName = "(Unregistered)";
        }
        return sName;
    }
}
