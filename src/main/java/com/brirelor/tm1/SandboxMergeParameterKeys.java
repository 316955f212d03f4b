package com.brirelor.tm1;

/**
 * Class containing supported 'Sandbox merge' parameter keys
 *
 */
public class SandboxMergeParameterKeys
{
	/**
	 * Holds the Sandbox merge conflict resolution type
	 */
	public final static int KEY_CONFLICT_RESOLUTION_TYPE = 1;
	
	/**
	 * Holds the forceSynchronousMerge flag.
	 */
	public final static int KEY_FORCE_SYNCHRONOUS_MERGE = 2;
	
	/**
	 * Holds a boolean value indicating whether the source sandbox should be cleared after the merge operation.
	 */
	public final static int KEY_CLEAR_SOURCE_SANDBOX_AFTER_MERGE = 3;
	
	/**
	 * Holds the name of an arbitrary TI process to run following the merge operation.
	 */
	public final static int KEY_ARBITRARY_POST_MERGE_TI_PROCESS = 4;
	
	/**
	 * Holds the arguments to pass to the arbitrary post-merge TI process
	 */
	public final static int KEY_ARBITRARY_POST_MERGE_TI_PROCESS_ARGUMENTS = 5;
}
