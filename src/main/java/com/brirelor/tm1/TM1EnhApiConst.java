/*
 * Holds int constants for enhanced API selections, each defined as an offset from BASE_INDEX.
 */
package com.brirelor.tm1;

/** 
* Constants for enhanced api features
*/


public class TM1EnhApiConst {
    public static final int BASE_INDEX = 0;
    public static final int SEL_HANDLE = (BASE_INDEX + 0);
    public static final int SEL_NAME   = (BASE_INDEX + 1);
    public static final int SEL_TYPE   = (BASE_INDEX + 2);
    public static final int SEL_INDEX  = (BASE_INDEX + 3);  
    public static final int SEL_DISPLAYINFO = (BASE_INDEX + 4);
    public static final int SEL_LEVEL = (BASE_INDEX + 5);   
    public static final int SEL_ALIAS = (BASE_INDEX + 6);   
    /**
     * At BASE_INDEX plus 7, this equals the number of the seven offsets above it.
     */
    public static final int SEL_BLOCK_SIZE  = (BASE_INDEX + 7);
}
