package com.brirelor.tm1;

/** 
 * A class representing a TM1 Replication.
 */
public class TM1Connection extends TM1Object {
	TM1Connection(TM1Server serv){
		super(serv);
	}

	TM1Connection(int ival, int type, boolean error){
		super(ival, type, error);
	}

	/** 
	 * Deletes a TM1Replication. 
	 * @return TM1Val associated with the TM1Connection.
	 */
	@Override
	public TM1Val delete(){
		TM1Val result = new TM1Val(serv);
		defReq(TM1FnCodes.ConnectionDelete, result);
		return result;
	}

	public TM1Val establish(){
		TM1Val result = new TM1Val(serv);
		defReq(TM1FnCodes.ConnectionEstablish, result);
		return result;
	}

	public TM1Val replicate(){
		// The result holder is a new TM1Connection, returned typed as TM1Val.
		TM1Connection result = new TM1Connection(serv);
		defReq(TM1FnCodes.ConnectionReplicate, result);
		return result;
	}

	/** 
	 * Returns the TM1Server associated with 
	 * the TM1 Replication instance.
	 */
	public TM1Server getParent(){
		return serv;
	}

	/** 
	 * Gets the connection user name.
	 */	
	public TM1Val  getUserName(){
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ConnectionUserName, result);
		return result;
	}

	/** 
	 * Sets the connection user name.
	 */

	public TM1Val  setUserName(TM1Val  pVal){
		// Each setter writes the same property code its getter reads: 241, 242, 243, 244 and 245.
		return setProperty(TM1Properties.ConnectionUserName, pVal);
	}

	/** 
	 * Returns the password of the connection.
	 */ 
	public TM1Val  getPassword(){
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ConnectionPassword, result);
		return result;
	}
	/** 
	 * Sets the Connection Password
	 * @param pVal
	 * @return TM1Val 
	 */
	public TM1Val  setPassword(TM1Val  pVal){
		// Sets the encryption flag on the caller's pVal itself, so it stays set after this call.
		pVal.Encryption(true);
		return setProperty(TM1Properties.ConnectionPassword, pVal);
	}	
	
	/** 
	 * Returns the frequency with which the source TM1 server is synchronized with the target TM1 server.
	 * @return TM1Val
	 */
	public TM1Val  getFrequency(){
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ConnectionFrequency, result);
		return result;
	}
	/** 
	 * Sets the frequency with which the source TM1 server is synchronized with the target TM1 server.
	 * @param pVal
	 * @return TM1Val 
	 */	
	public TM1Val  setFrequency(TM1Val  pVal){
		// The value is passed through unchanged; its unit is whatever the server expects for
		// property 243.
		return setProperty(TM1Properties.ConnectionFrequency, pVal);
	}
	
	/** 
	 * Returns the recorded time of the last synchronization.
	 * @return TM1Val
	 */
	public TM1Val  getLastSyncTime(){
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ConnectionLastSyncTime, result);
		return result;
	}
	/** 
	 * Sets the time of the last synchronization.
	 * @param pVal
	 * @return TM1Val 
	 */	
	public TM1Val  setLastSyncTime(TM1Val  pVal){
		return setProperty(TM1Properties.ConnectionLastSyncTime, pVal);
	}	
	
	/** 
	 * Returns the number of synchronization errors.
	 * @return TM1Val
	 */
	public TM1Val  getSyncErrorCount(){ 
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ConnectionSyncErrorCount, result);
		return result;
	}
	/** Sets the number of synchronization errors.
	 * @param pVal
	 * @return TM1Val 
	 */	
	public TM1Val  setSyncErrorCount(TM1Val  pVal){ 
		return setProperty(TM1Properties.ConnectionSyncErrorCount, pVal);
	}	
}
