/*
 * Single-method callback for progress events: three TM1Val values and a text message.
 */
package com.brirelor.tm1;

public interface TM1ProgressCallback {
    public abstract void TM1ProgressEvent(TM1Val type, TM1Val kind,
					  TM1Val step, String message);
}
