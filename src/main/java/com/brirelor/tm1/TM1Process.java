/*
 * Wraps a server-side process so it can be run, checked, registered and copied. Each operation
 * builds an array request whose slot 0 is a TM1FnCodes value, hands it to the shared serv
 * connection, and returns the placeholder that the request carries. Both execute paths first read
 * the parameter names so that a caller's arguments can be trimmed, or padded with default values,
 * before sending.
 */
package com.brirelor.tm1;

public class TM1Process extends TM1Object {
    TM1Process(TM1Server s) {
        super(s);
    }

    TM1Process(int ival, int type, boolean error) {
        super(ival, type, error);
    }

    @Deprecated
    public TM1Val execute(TM1Val input) {
        return execute(input, false);
    }

    /**
     * Unlike execute(input), this passes doAdjust true, so arguments are fitted to the parameter
     * count.
     */
    public TM1Val executeEx(TM1Val input) {
        return executeEx(input, true);
    }

    @Deprecated
    public TM1Val execute(TM1Val input, boolean doAdjust) {
        int procParamsSize = 0;
        int inputSize = 0;
        // The parameter names give the expected count; if reading them fails, that error value is
        // returned and no request is sent.
        TM1Val names = getProperty(TM1Properties.ProcessParametersNames);
        if (names.isError())
            return names;
        procParamsSize = names.getArraySize(false);
        // A null input becomes an empty array, so with doAdjust set every parameter takes its
        // default.
        if (input != null)
            inputSize = input.getArraySize(false);
        else
            input = TM1Val.makeArrayVal(0);
        if (procParamsSize != inputSize && doAdjust)
            input = adjustParameters(procParamsSize, input);
        // Request layout: slot 0 the function code, slot 1 this process, slot 2 the arguments,
        // slot 3 the result placeholder returned to the caller.
        TM1Val reqVal = TM1Val.makeArrayVal(4);
        TM1Val retVal = new TM1Val(serv);
        reqVal.addToArray(0, new TM1Val(TM1FnCodes.ProcessExecute));
        reqVal.addToArray(1, this);
        reqVal.addToArray(2, input);
        reqVal.addToArray(3, retVal);
        serv.deferredRequest(reqVal);
        return retVal;
    }

    public TM1Val executeEx(TM1Val input, boolean doAdjust) {
        int procParamsSize = 0;
        int inputSize = 0;
        TM1Val names = getProperty(TM1Properties.ProcessParametersNames);
        if (names.isError())
            return names;
        procParamsSize = names.getArraySize(false);
        if (input != null)
            inputSize = input.getArraySize(false);
        else
            input = TM1Val.makeArrayVal(0);
        if (procParamsSize != inputSize && doAdjust)
            input = adjustParameters(procParamsSize, input);
        TM1Val reqVal = TM1Val.makeArrayVal(4);
        TM1Val retVal = new TM1Val(serv);
        reqVal.addToArray(0, new TM1Val(TM1FnCodes.ProcessExecuteEx));
        reqVal.addToArray(1, this);
        reqVal.addToArray(2, input);
        reqVal.addToArray(3, retVal);
        serv.deferredRequest(reqVal);
        // After the request call, an array-typed retVal is unwrapped to its first element; any
        // other type is returned as it is.
        TM1Val finalRetVal;
        if (retVal.getType() == TM1ValType.ARRAY)
            finalRetVal = retVal.getArrayVal(0);
        else
            finalRetVal = retVal;
        return finalRetVal;
    }

    /**
     * Both callers reach this only when the counts differ. With 5 arguments and 3 parameters the
     * first 3 are kept; with 2 arguments and 4 parameters, slots 0–1 come from input and slots 2–3
     * from the default values at the same indexes.
     */
    private TM1Val adjustParameters(int procParamsSize, TM1Val input) {
        TM1Val defVals = null;
        int inputSize = input.getArraySize();
        TM1Val result = TM1Val.makeArrayVal(procParamsSize);
        if (procParamsSize < inputSize) {
            for (int i = 0; i < procParamsSize; i++)
                result.addToArray(i, input.getArrayVal(i));
        } else if (procParamsSize > inputSize) {
            defVals = getProperty(TM1Properties.ProcessParametersDefaultValues);
            for (int i = 0; i < procParamsSize; i++) {
                TM1Val val;
                if (i < inputSize)
                    val = input.getArrayVal(i);
                else
                    val = defVals.getArrayVal(i);
                result.addToArray(val);
            }
        }
        return result;
    }

    public TM1Val check() {
        int reqId = TM1FnCodes.ProcessCheck;
        TM1Val resultVal = new TM1Val(serv);
        defReq(reqId, resultVal);
        return resultVal;
    }

    /**
     * The five-slot request carries the server argument, this process and the name, but the
     * returned process is built on this object's own serv.
     */
    public TM1Process register(TM1Server server, String name) {
        TM1Val call = TM1Val.makeArrayVal(5);
        TM1Process proc = new TM1Process(serv);
        call.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister));
        call.addToArray(1, server);
        call.addToArray(2, this);
        call.addToArray(3, new TM1Val(name));
        call.addToArray(4, proc);
        serv.deferredRequest(call);
        return proc;
    }

    public TM1Process duplicate() {
        TM1Val call = TM1Val.makeArrayVal(3);
        TM1Process proc = new TM1Process(serv);
        call.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
        call.addToArray(1, this);
        call.addToArray(2, proc);
        serv.deferredRequest(call);
        return proc;
    }
}
