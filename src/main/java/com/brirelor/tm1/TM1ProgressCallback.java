package com.brirelor.tm1;

/**
 * Callback used to report progress of long server operations.
 */
public interface TM1ProgressCallback {
    /**
     * The three values presumably carry codes from TM1ProgressCodes; the string is free text.
     */
    public abstract void TM1ProgressEvent(TM1Val tm1val, TM1Val tm1val1,
					  TM1Val tm1val2, String string);
}
