/*
 * Wraps a view extract: destroyExtract and getNextExtract each pass their function code and a
 * fresh result placeholder to defReq, then return that placeholder.
 */
package com.brirelor.tm1;

public class TM1Query extends TM1Object {
    TM1Query(TM1Server s) {
        super(s);
    }

    public TM1Val destroyExtract() {
        int reqId = TM1FnCodes.ViewExtractDestroy;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }

    public TM1Val getNextExtract() {
        int reqId = TM1FnCodes.ViewExtractGetNext;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }
}
