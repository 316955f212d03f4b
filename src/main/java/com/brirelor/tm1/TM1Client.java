package com.brirelor.tm1;

/**
 * Represents All user / clients working with TM1
 */
public class TM1Client extends TM1Object{

	TM1Client(TM1Server serv){
		super(serv);
	}
	TM1Client(int ival, int type, boolean error){
		super(ival, type, error);
	}
	
	/** 
	 * Duplicates this TM1 client.  
	 * @return a TM1Client object
	 */    
	public TM1Client duplicate(){
		TM1Val pArry = TM1Val.makeArrayVal(3);
		TM1Client dupVal = new TM1Client(serv);
		pArry.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate));
		pArry.addToArray(1, this);
		pArry.addToArray(2, dupVal);
		serv.deferredRequest(pArry);
		return dupVal;
	}
	/**
	 * Request codes 58, 59 and 60 are shared with the deprecated TM1Val overloads below.
	 */
	public TM1Val assignToGroup(TM1Group group){
		int request = TM1FnCodes.ClientGroupAssign; // set Group
		TM1Val result = new TM1Val(serv);
		defReq(request, result, group);
		return result;
	}
	/** 
	 * Assign a group to a Tm1 client.  
	 * @return a TM1Val
	 * @deprecated 
	 */    
	@Deprecated
	public TM1Val assignGroup(TM1Val group){
		int request = TM1FnCodes.ClientGroupAssign; // set Group
		TM1Val result = new TM1Val(serv);
		defReq(request, result, group);
		return result;
	}
	public TM1Val removeFromGroup(TM1Group group){
		int request = TM1FnCodes.ClientGroupRemove; // remove Group
		TM1Val result = new TM1Val(serv);
		defReq(request, result, group);
		return result;
	}
	/** 
	 * Removes a group assignment from a Tm1 client.  
	 * @return a TM1Val
	 * @deprecated 
	 */    
	@Deprecated
	public TM1Val removeGroup(TM1Val group){
		int request = TM1FnCodes.ClientGroupRemove; // remove Group
		TM1Val result = new TM1Val(serv);
		defReq(request, result, group);
		return result;
	}
	public TM1Val isAssignedToGroup(TM1Group group){
		int request = TM1FnCodes.ClientGroupIsAssigned; // Assigned to group
		TM1Val result = new TM1Val(serv);
		defReq(request, result, group);
		return result;
	}
	/** Assign a password to a TM1 client. 
	 * @return a TM1Val
	 */
	public TM1Val assignPassword(TM1Val tmPass){
		//to set a new password, pass in the new password. To set an empty password, pass in an empty string.
		int request = TM1FnCodes.ClientPasswordAssign; // set password
		TM1Val result = new TM1Val(serv);
		// Sets the encryption flag on the caller's own TM1Val before it is queued.
		tmPass.Encryption(true);
		defReq(request, result, tmPass);
		return result;
	}
	public TM1Val assignPassword(String tmPass){
		//to set a new password, pass in the new password. To set an empty password, pass in an empty string.
		int request = TM1FnCodes.ClientPasswordAssign; // set password
		TM1Val result = new TM1Val(serv);
		// Wrapped in a new TM1Val so the flag is set on that object rather than on a caller's
		// value.
		TM1Val tmp = new TM1Val(tmPass);
		tmp.Encryption(true);
		defReq(request, result, tmp);
		return result;
	}
	/** 
	 * Gets the password of a TM1Client. 
	 */
	public TM1Val getPassword(){
		// Uses the same property code, 61, that assignPassword sends as its request code.
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ClientPassword, result);
		return result;
	}
	public TM1Val getStatus(){
		TM1Val result = new TM1Val(serv);
		getProperty(TM1Properties.ClientStatus, result);
		return result;
	}
	/**
	 * Both arguments are sent as string values, and the policy arrives in result once the request
	 * is processed.
	 */
	public TM1Val getCapabilityPolicy(String capability, String priv_name){
		int request = TM1FnCodes.CapabilityGetPolicy;
		TM1Val result = new TM1Val(serv);
		defReq(request, result, new TM1Val(capability), new TM1Val(priv_name));
		return result;
	}
}
