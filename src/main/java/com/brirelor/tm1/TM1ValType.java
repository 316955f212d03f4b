/*
 * Integer codes for the kinds of value a TM1Val can hold. REAL and FLOAT share 1, so they count as
 * one type, and STRINGW is internal: getType reports it as STRING.
 */
package com.brirelor.tm1;

public class TM1ValType {
    public final static int EXTENDED = 0;
    public final static int REAL = 1;
    public final static int FLOAT = 1;
    public final static int STRING = 2;
    public final static int INT = 3;
    public final static int BOOL = 4;
    public final static int OBJECT = 5;
    public final static int ERROR = 6;
    public final static int ARRAY = 7;
    public final static int ARRAYBEGIN = 8;
    public final static int ARRAYEND = 9;
    public final static int PENDING = 10;
    public final static int UNDEFINED = 11;
    public final static int ANY = 12;
    public final static int PROGRESS = 13;
    protected final static int STRINGW = 14;
    public final static int BINARY = 15;    
}
