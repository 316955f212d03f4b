/*
 * Integer codes for progress reporting, split by name prefix into Message, Type and Action groups
 * that run consecutively from 1 to 27.
 */
package com.brirelor.tm1;

public class TM1ProgressCodes {
    /**
     * Message codes 1–3 and Type codes 4–5 share one number space with the Action codes, so a
     * value alone tells which group it belongs to.
     */
    public static final int MessageOpening = 1;
    public static final int MessageRunning = 2;
    public static final int MessageClosing = 3;
    public static final int TypePercent = 4;
    public static final int TypeCounter = 5;
    /**
     * Action codes continue without gaps from 6 to 27, so a new code needs 28 or above to keep
     * every value distinct.
     */
    public static final int ActionLoadingCube = 6;
    public static final int ActionLoadingDimension = 7;
    public static final int ActionRunningQuery = 8;
    public static final int ActionCalculatingView = 9;
    public static final int ActionLoadingSubset = 10;
    public static final int ActionSavingSubset = 11;
    public static final int ActionSortingSubset = 12;
    public static final int ActionCalculatingSubsetAll = 13;
    public static final int ActionInsertingSubset = 14;
    public static final int ActionDuplicatingSubset = 15;
    public static final int ActionCalculatingSubsetHierarchy = 16;
    public static final int ActionSelectingSubsetElements = 17;
    public static final int ActionDeletingSelection = 18;
    public static final int ActionKeepingSelection = 19;
    public static final int ActionSavingHierarchy = 20;
    public static final int ActionLoadingHierarchy = 21;
    public static final int ActionFilteringSubset = 22;
    public static final int ActionCopyingCube = 23;
    public static final int ActionCopyingDimension = 24;
    public static final int ActionCopyingRule = 25;
    public static final int ActionProcessExecutingMetadata = 26;
    public static final int ActionProcessExecutingData = 27;
}
