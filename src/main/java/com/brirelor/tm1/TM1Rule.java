/*
 * Wraps a rule object. Line edits, check, attach and detach pass a TM1FnCodes value, a new result
 * placeholder and any arguments to defReq. The getters pass a placeholder and a rule property id
 * to getProperty. duplicate builds its own three-slot request for serv.
 */
package com.brirelor.tm1;

public class TM1Rule extends TM1Object {
    TM1Rule(TM1Server s) {
        super(s);
    }

    public TM1Rule duplicate() {
        TM1Val call = TM1Val.makeArrayVal(3);
        TM1Rule dup = new TM1Rule(serv);
        call.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
        call.addToArray(1, this);
        call.addToArray(2, dup);
        serv.deferredRequest(call);
        return dup;
    }

    public TM1Val getLine(TM1Val line) {
        int reqId = TM1FnCodes.RuleLineGet;
        TM1Val v = new TM1Val(serv);
        defReq(reqId, v, line);
        return v;
    }

    /**
     * Sends the same RuleLineGet request as the TM1Val overload, after wrapping the int in a
     * TM1Val.
     */
    public TM1Val getLine(int line) {
        int reqId = TM1FnCodes.RuleLineGet;
        TM1Val v = new TM1Val(serv);
        defReq(reqId, v, new TM1Val(line));
        return v;
    }

    public TM1Val insertLine(TM1Val line, TM1Val lineText) {
        int reqId = TM1FnCodes.RuleLineInsert;
        TM1Val v = new TM1Val(serv);
        defReq(reqId, v, line, lineText);
        return v;
    }

    /**
     * Same request as the TM1Val overload, with both arguments wrapped as TM1Val.
     */
    public TM1Val insertLine(int line, String lineString) {
        int reqId = TM1FnCodes.RuleLineInsert;
        TM1Val v = new TM1Val(serv);
        defReq(reqId, v, new TM1Val(line), new TM1Val(lineString));
        return v;
    }

    public TM1Val check() {
        int reqId = TM1FnCodes.RuleCheck;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }

    public TM1Val attach() {
        int reqId = TM1FnCodes.RuleAttach;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }

    public TM1Val detach() {
        int reqId = TM1FnCodes.RuleDetach;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }

    /**
     * The parent is read through ObjectParent into a new TM1Cube placeholder rather than a plain
     * TM1Val.
     */
    public TM1Cube getParent() {
        TM1Cube ct = new TM1Cube(serv);
        getProperty(TM1Properties.ObjectParent, ct);
        return ct;
    }

    /**
     * RuleErrorLine and RuleErrorString are read separately, each into its own placeholder.
     */
    public TM1Val getErrorLine() {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.RuleErrorLine, v);
        return v;
    }

    public TM1Val getErrorString() {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.RuleErrorString, v);
        return v;
    }

    public TM1Val getNumberOfLines() {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.RuleNofLines, v);
        return v;
    }
}
