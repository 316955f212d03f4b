/*
 * Wraps a server-side chore: each action builds a request array of function code, target object
 * and result slot, queues it with the server's deferredRequest, and returns the result object from
 * the array's last slot.
 */
package com.brirelor.tm1;

/**
 * Defines a chore in the Tm1 system
 * 
 */
public class TM1Chore extends TM1Object {
	public TM1Chore(TM1Server serv){
		super(serv);
	}

	public TM1Chore(int ival, int type, boolean error){
		super(ival, type, error);
	}

	/** 
	 * Executes a TM1 chore. 
	 * @return TM1Val holding the result of the execution.
	 */
	public TM1Val execute(){
		// Three slots: function code, this chore, then the TM1Val that is returned to the caller.
		TM1Val pArry = TM1Val.makeArrayVal(3);
		TM1Val result = new TM1Val(serv);
		pArry.addToArray(0, new TM1Val(TM1FnCodes.ChoreExecute));
		pArry.addToArray(1, this);
		pArry.addToArray(2, result);
		serv.deferredRequest(pArry);
		return result;
	}
	public TM1Chore duplicate(){
		TM1Val pArry = TM1Val.makeArrayVal(3);
		TM1Chore dupChore = new TM1Chore(serv);
		pArry.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
		pArry.addToArray(1, this);
		pArry.addToArray(2, dupChore);
		serv.deferredRequest(pArry);
		return dupChore;
	}
	/**
	 * The parameter server goes into the request as the registration target, while this chore's
	 * own server creates regVal and queues the request.
	 */
	public TM1Chore register(TM1Server serv, String name){
		TM1Val pArry = TM1Val.makeArrayVal(5);
		TM1Chore regVal = new TM1Chore(this.serv);
		pArry.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister));
		pArry.addToArray(1, serv);
		pArry.addToArray(2, this);
		pArry.addToArray(3, new TM1Val(name));
		pArry.addToArray(4, regVal);
		this.serv.deferredRequest(pArry);
		return regVal;
	}
}
