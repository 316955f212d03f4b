/*
 * Client-side session with a remote server. It opens a framed connection, logs in with a user name
 * and password, with a caller-supplied request, or with a Kerberos or SPNEGO ticket, and exposes
 * server operations as methods that queue requests and return result holders. A request is an
 * array: element 0 is a function code, the middle elements are arguments, and the last element is
 * the holder for the result. deferredRequest packs the request into nh's buffer and records the
 * holder in pendingList. flushDeferredRequests sends the batch, waits for the reply and copies
 * each decoded value into its holder, in request order. Many operations first check
 * alreadyConnected, which only a login reply without error sets, and return an error value
 * carrying code 79 when it is false. A second connection, clientMessageConnection, is opened only
 * for out-of-band messages such as a cancel, using a port, thread ID and key obtained right after
 * login.
 */
package com.brirelor.tm1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class TM1Server extends TM1Object {
    /**
     * Result holders of the requests queued in the current batch. Slot i is the pending position
     * passed to nh.AddPending, and flushDeferredRequests maps each reply back to its holder
     * through that position. addPendingVal fills the slots; clearPendingList empties them after
     * every flush or connection failure.
     */
    private TM1Val pendingList[] = new TM1Val[TM1NetClass.MAX_PENDING_REQS];
    /**
     * Number of holders in pendingList, which is also the next free slot. Every flush or
     * connection failure resets it to 0, so slot numbers restart with each batch.
     */
    private int pendingListSize = 0;
    /**
     * Keeps the low four bits of a received type byte. getTM1ValFromInbuf switches on the masked
     * value but passes the full byte to the values it builds, so any higher bits stay in their
     * type.
     */
    private int valTypeMask = 15;
	/**
	 * sServ is the server name that every login request and getServerConfig send, and that
	 * yourName returns. sCli is the user name that connect sends; PerformSingleSignOn replaces it
	 * with an empty string.
	 */
	private TM1Val sServ, sCli;
	/**
	 * Password value, marked for encryption in connect before first_msg packs it. getPassword
	 * reads it back through a copy, so the flag on this value stays set.
	 */
	private TM1Val sPasswd;
    /**
     * Progress callback, also handed to nh. Both decoders call it when they read a PROGRESS
     * record.
     */
    private TM1ProgressCallback cbObj;
    /**
     * Set only after a login reply that left no error on this object. The connect methods return
     * early while it is true, many operations refuse to run while it is false, and disconnect
     * clears it.
     */
    private boolean alreadyConnected = false;
	/**
	 * Local user name. getCurrentClient, clientIsInAdminGroup, ClientMessage and the name callback
	 * of the integrated login all read it.
	 */
	private String m_userName;
	private String m_pw;               // used for integrated login
	private String m_userDisplayName;
	/**
	 * userThreadID and userSecretKey are set by setClientMessageInfo from the login follow-up
	 * reply, and ClientMessage sends both with each message.
	 */
	private int userThreadID;
	private byte userSecretKey[];
	/**
	 * Used only by ClientMessage. Initialize gives it port -1; setClientMessageInfo supplies the
	 * real port once the server reports it.
	 */
	private TM1NetClass clientMessageConnection;
    private TM1NetClass nh;
    /**
     * Cache filled by the first getCurrentClient call after login.
     */
    private TM1Client m_currentClient = null;
	/**
	 * When true, PerformSingleSignOn prints the service names it receives and the ticket it
	 * obtains. Nothing in this class sets it.
	 */
	private boolean debugMode = false;

    /**
     * Client version sent in each login request. ParseVersionString turns it into 10*10000000 +
     * 2*100000 + 100 = 100200100.
     */
    private static final String TM1VERSION = "10.2.00100.";
    	
    /**
     * Counts TM1Init calls across all instances. It is only incremented.
     */
    private static int Id = 0;    

   	/**
   	 * Together these pack a version into one int as major*10000000 + minor*100000 + build.
   	 * Dividing by TM1_SP_VERSION_FACTOR drops the last four digits before versionIsLess compares
   	 * two versions.
   	 */
   	private static final int TM1_MAX_VERSION_MULTIPLIER = 10000000;
	private static final int TM1_MIN_VERSION_MULTIPLIER = 100000;
	private static final int TM1_SP_VERSION_FACTOR = 10000;

    /**
     * Security mode codes for callers. ITEGRATED_SECURITY_MODE and INTEGRATED_SECURITY_MODE share
     * the value 3.
     */
    public static int TRADITIONAL_SECURITY_MODE = 1;
    public static int MIXED_SECURITY_MODE = 2;
    /**
     * @deprecated Use INTEGRATED_SECURITY_MODE
     */
    @Deprecated
	public static int ITEGRATED_SECURITY_MODE = 3;
    public static int INTEGRATED_SECURITY_MODE = 3;
    public static int CAM_SECURITY_MODE = 4;
    public static int CAM_SECURITY_MIXED_MODE = 5;
    public static int DISTRIBUTED_SECURITY_MODE = 6;

	/**
	 * Size in bytes of each piece of a REST request body in executeRESTRequest. Only the last
	 * piece can be shorter.
	 */
	public static final int CHUNK_SIZE = 3000;

    // Finalize is called when the server is discarded.
    @Override
    protected void finalize() {
    	// disconnect has no alreadyConnected check, so this runs the full disconnect request,
    	// flush and close whatever state the object is in.
    	disconnect();
    }

    // disconnect is called when an open server needs to be closed.
    // After this is called the TM1Server object should be discarded, any further requests submitted might fail.
    public synchronized void disconnect()
    {
		// Three-slot request: the function code, the server itself as the argument, and ret last.
		// deferredRequest registers the last slot as the pending holder and does not pack it.
		TM1Val o = TM1Val.makeArrayVal(3);
		TM1Val ret = new TM1Val();
		o.addToArray(0, new TM1Val(TM1FnCodes.SystemServerDisconnect));
		o.addToArray(1, this);
		o.addToArray(2, ret);
        deferredRequest(o);
		// The flush sends the disconnect request and reads its reply before the socket is closed
		// below. Without it the request would stay queued in the buffer.
		flushDeferredRequests();
		// Cleared so that a later connect logs in again instead of returning early.
		alreadyConnected = false;
		CloseSockets();
    }

	/**
	 * Closes nh only. clientMessageConnection is connected and disconnected around each message by
	 * ClientMessage.
	 */
	void CloseSockets()
	{
		nh.Disconnect();
	}

    /**
     * Builds an object handle that belongs to ts. Through TM1Init it still gets its own nh and
     * clientMessageConnection.
     */
    public TM1Server(int objType, int majorIx, int minorIx, TM1Server ts) {
        super(objType, majorIx, minorIx);
        setServer(ts);
        TM1Init();
    }

    /**
     * Builds an error or scalar value bound to itself. This is the only constructor that does not
     * call TM1Init, so nh and clientMessageConnection stay null here.
     */
    TM1Server(int ival, int type, boolean error) {
        super(ival, type, error);
        setServer(this);
    }

    /**
     * TM1Init increments Id and creates both connection objects; neither is connected yet.
     */
    public TM1Server() {
        TM1Init();
    }

    /**
     * TM1Init must run first because it creates nh, whose buffer size is then set.
     */
    public TM1Server(int bufblksize) {
        TM1Init();
        nh.SetBufferSize(bufblksize);
    }

    /**
     * The copy gets new connection objects from TM1Init rather than sharing those of o.
     */
    public TM1Server(TM1Server o) {
        super(o);
        TM1Init();
    }

    // do server-specific initialization -- place here to avoid duplicate
    // code in constructors
    void TM1Init() {
        // increment server counter
        Id++;
        // instantiate NetClass
        nh = new TM1NetClass();
        
    	// Prepare a socket pair for sending client messages
        clientMessageConnection = new TM1NetClass();
    }

    /**
     * The hook is stored here for the decoders of this class and is also passed to nh.
     */
    public void setSystemProgressHook(TM1ProgressCallback cb)
    {
        cbObj = cb;
        nh.setSystemProgressHook(cb);
    }

    // Return application name.
    String yourName() {
        // Returns the server name given to the last connect or getServerConfig call.
        return sServ.getString();
    }

    /**
     * Applies to both connections, so out-of-band messages use the same compression as requests.
     */
    public void setCompression(int newcompress) {
    	nh.SetCompression(newcompress);
    	clientMessageConnection.SetCompression(newcompress);
    }

    // Connect to a new server.
    synchronized TM1Server connect(String hosts[], int port,
    		String ServerName, String UserName,
			String Password, int newcompress, boolean useAltAuth, boolean encrypt,
			short to) {

    	// A second call on a connected object returns at once and ignores the new hosts and
    	// credentials.
    	if (alreadyConnected)
        	return this;

		// Initiate connection first
    	nh.SetCompression(newcompress);
    	nh.Initialize(hosts, port, encrypt, to);
        // If the connection fails, the error is set on this object and returned, and the message
        // connection is left uninitialized; the caller checks isError.
        if (!nh.Connect()) {
        	setConnectionError();
        	return this;
        }
        
    	// Prepare a socket pair for sending client messages
        clientMessageConnection.SetCompression(newcompress);
        // Port -1 is only a placeholder, because the message port is known only after login, when
        // setClientMessageInfo reads it from the server.
        clientMessageConnection.Initialize(hosts, -1, encrypt, to);

		// These fields feed the argument array that first_msg builds. The user and display names
		// start equal; setClientDisplayName can change the display name later.
		sServ = new TM1Val(ServerName);
        sCli = new TM1Val(UserName);
		m_userName = UserName;
		m_userDisplayName = UserName;
        sPasswd = new TM1Val(Password);
        sPasswd.Encryption(true);

    	// useAltAuth selects SystemServer1001 instead of SystemServerConnect. The argument layout
    	// is the same for both, and thread id 0 goes into slot 1.
    	first_msg(0, (useAltAuth ? TM1FnCodes.SystemServer1001 : TM1FnCodes.SystemServerConnect),null);

		// setClientMessageInfo needs a logged-in session, so it runs only when the login reply
		// left no error on this object.
		if (!isError())
			setClientMessageInfo();

        return this;
    }
    
    /**
     * Same steps as the password connect, but the login code and its payload come from the caller.
     * Only the two CAM codes place request in the array. With any other code first_msg sends sCli
     * and sPasswd as an earlier connect left them.
     */
    synchronized TM1Server connect(String hosts[], int port, String ServerName, int newcompress, 
            boolean encrypt, short to, TM1Val request, int requestCode) {

        if (alreadyConnected)
            return this;

        // Initiate connection first
        nh.SetCompression(newcompress);
        nh.Initialize(hosts, port, encrypt, to);
        if (!nh.Connect()) {
            setConnectionError();
            return this;
        }
        
        // Prepare a socket pair for sending client messages
        clientMessageConnection.SetCompression(newcompress);
        clientMessageConnection.Initialize(hosts, -1, encrypt, to);

        sServ = new TM1Val(ServerName);
        
        // Thread id 0 again. The reply is copied into this object, and isError then decides
        // alreadyConnected.
        first_msg(0, requestCode, request);

        if (!isError())
            setClientMessageInfo();

        return this;
    }


    // Called for authentication.
    TM1Val first_msg(int thread_id, int msg_id, TM1Val request) {
        // The thread id is wrapped as an object argument for slot 1 of the login request.
        TM1Object obj0 = new TM1Object(thread_id);
        TM1Val tobj0 = new TM1Val(obj0);
        TM1Val vers = new TM1Val(ParseVersionString(TM1VERSION));
        // nh reports the local address, which is sent as a string argument.
        String IPStr = nh.GetIPAddress();
        TM1Val locAddr = new TM1Val(IPStr);
        // Eight slots: code, thread object, server name, user, password, address, version and
        // holder. The two CAM codes replace user and password with the single request value, so
        // they need seven.
        int NumArgs = 8;

        if (msg_id == TM1FnCodes.SystemServerConnectWithCAMPassport || msg_id == TM1FnCodes.SystemServerConnectWithCAMNamespace)
        	NumArgs = 7;
        
        int index = 0;
       	TM1Val o = TM1Val.makeArrayVal(NumArgs);
        o.addToArray(index++, new TM1Val(msg_id));
        o.addToArray(index++, tobj0);
        o.addToArray(index++, sServ);
        
        if (msg_id == TM1FnCodes.SystemServerConnectWithCAMPassport || msg_id == TM1FnCodes.SystemServerConnectWithCAMNamespace) {
        	o.addToArray(index++, request);        	
        }        else {
        	o.addToArray(index++, sCli);
        	o.addToArray(index++, sPasswd);        	
        }
        o.addToArray(index++, locAddr);
        o.addToArray(index++, vers);
        // The server itself is the last slot, so the login reply is copied into this object and
        // isError on it reports a refused login.
        o.addToArray(index++, this);

        outputLine("Args size in first_msg before def_req= " + o.getArraySize());

        deferredRequest(o);

   		outputLine("Args size in first_msg= " + o.getArraySize());

		// The flush happens inside this method so that the reply is in place before
		// alreadyConnected is decided.
		flushDeferredRequests();

        if (!isError())
        	alreadyConnected = true;

        return this;
    }

    /**
     * Opens nh, asks for the server configuration and closes nh again, without logging in or
     * changing alreadyConnected. The five slots are code, thread object 0, server name, version
     * and this object as holder, so the returned object carries the configuration reply or an
     * error.
     */
    synchronized TM1Val getServerConfig(String hosts[], int port, String ServerName, int newcompress,  
			boolean encrypt, short to) {
		// Initiate connection first
    	nh.SetCompression(newcompress);
    	nh.Initialize(hosts, port, encrypt, to);
        if (!nh.Connect()) {
        	setConnectionError();
        	// A failed connection returns this object with the error set, before sServ is
        	// replaced.
        	return this;
        }
		sServ = new TM1Val(ServerName);

        TM1Object obj0 = new TM1Object(0);
    	TM1Val tobj0 = new TM1Val(obj0);
        TM1Val vers = new TM1Val(ParseVersionString(TM1VERSION));		
        String IPStr = nh.GetIPAddress();
        TM1Val locAddr = new TM1Val(IPStr);
        int NumArgs = 5;

        int index = 0;
       	TM1Val o = TM1Val.makeArrayVal(NumArgs);
        o.addToArray(index++, new TM1Val(TM1FnCodes.SystemGetServerConfig));
        o.addToArray(index++, tobj0);
        o.addToArray(index++, sServ);        
        o.addToArray(index++, vers);
        o.addToArray(index++, this);

        outputLine("Args size in getServerConfig before def_req= " + o.getArraySize());

        deferredRequest(o);

		outputLine("Args size in getServerConfig= " + o.getArraySize());

		flushDeferredRequests();
		// nh is disconnected as soon as the reply has been read. A later connect calls
		// nh.Initialize and nh.Connect again.
		nh.Disconnect();
		return this;
    }

    //----------------------------------------------------------------------------
    // Manipulate object references.
    //----------------------------------------------------------------------------
    synchronized int deferredRequest(TM1Val o) {
        // Packs the whole request first. If packing signals FLUSH_ONE, packRequestIntoBuffer has
        // already rewound the write position, so the batch so far is flushed and the recursive
        // call packs the same request into the emptied buffer.
        packRequestIntoBuffer(o);
        int stat = nh.GetNetStatus();
        if (stat == TM1NetClass.NET_SIGNAL_FLUSH_ONE) {
            flushDeferredRequests();
            return deferredRequest(o);
        }
        // The last element is the result holder. It is registered, not packed, so
        // flushDeferredRequests can copy the matching reply into it.
        TM1Val a = o.getArrayVal(o.getArraySize()-1);
        // The slot index is also given to nh as this request's pending position;
        // flushDeferredRequests reads it back with nh.GetPending(i).
        int pos = addPendingVal(a);
        nh.AddPending(pos);
        // FLUSH_MANY means the request fitted but the batch should go now. The holder was
        // registered just above, so it receives its reply in this flush.
        if (stat == TM1NetClass.NET_SIGNAL_FLUSH_MANY)
            flushDeferredRequests();
        // The returned slot means something only until the next flush clears the list, which has
        // already happened when the FLUSH_MANY branch ran.
        return pos;
    }

    /**
     * Besides storing the holder, this tells it its slot. If the holder is then passed as an
     * argument to a later request in the same batch, packValIntoBuffer sends a PENDING reference
     * to that slot instead of a value.
     */
    private int addPendingVal(TM1Val a) {
        pendingList[pendingListSize] = a;
        a.makePending(this, pendingListSize);
        pendingListSize++;
        return pendingListSize-1;
    }
    
    /**
     * Drops the references so finished holders are not kept alive by the server object. Setting
     * the size to 0 restarts slot numbering for the next batch.
     */
    private void clearPendingList() {
        for (int i = 0; i < pendingListSize; i++) {
            pendingList[i] = null;
        }
        pendingListSize = 0;
    }

    /**
     * Writes one request: the function code as a short, then elements 1 to size-2. For [code, a,
     * b, holder], end is 3 and only a and b are packed; the holder in the last slot is skipped.
     */
    private void packRequestIntoBuffer(TM1Val o) {
        // Write position before this request. It is restored on FLUSH_ONE so that no partial
        // request stays in the batch.
        int currentIndex = nh.GetAt();

        int end = o.getArraySize()-1;
        TM1Val rqVal = o.getArrayVal(0);
        nh.PutShort(rqVal.getInt());
    	outputLine("Args size is " + end);
       // The loop stops at the first FLUSH_ONE, because the rewind below discards the whole
       // request anyway.
       for (int i = 1; i < end; i++) {
            packValIntoBuffer(o.getArrayVal(i, false));
            if (nh.GetNetStatus() == TM1NetClass.NET_SIGNAL_FLUSH_ONE)
                break;
        }
        int stat = nh.GetNetStatus();
        if (stat == TM1NetClass.NET_SIGNAL_FLUSH_ONE)
            nh.SetAt(currentIndex);
    }
    
    /**
     * Writes a type byte, then the payload for that type. A holder still pending for this server
     * goes out as a PENDING reference to its slot, which lets one batched request use the result
     * of another. A type with no case here gets its type byte and nothing more.
     */
    private void packValIntoBuffer(TM1Val v) {
        int type;
        if (v.isPendingForServer(this))
            type = TM1ValType.PENDING;
        else
            type = v.getType();
        // Strings are always tagged STRINGW on the wire, so the STRING label below is reached only
        // through the branch it shares with STRINGW.
        if (type == TM1ValType.STRING)
            type = TM1ValType.STRINGW;
        nh.PutByte(type);
        switch(type) {
            case TM1ValType.INT:
                nh.PutInt(v.getInt());
                break;
            case TM1ValType.REAL:
                nh.PutReal(v.getReal());
                break;
            case TM1ValType.BOOL:
                nh.PutBool(v.getBoolean());
                break;
            case TM1ValType.STRINGW:
            case TM1ValType.STRING:
                nh.PutString(v.getString());
                break;
            case TM1ValType.ARRAY:
                // An array goes out as a count followed by each element, packed recursively. The
                // early return leaves the rest unwritten, since the caller rewinds on FLUSH_ONE.
                nh.PutInt(v.getArraySize());
                for (int i = 0; i < v.getArraySize(); i++) {
                    packValIntoBuffer(v.getArrayVal(i));
                    if (nh.GetNetStatus() == TM1NetClass.NET_SIGNAL_FLUSH_ONE)
                        return;
                }
                break;
            case TM1ValType.PENDING:
                // Sends only the slot number that addPendingVal assigned, not the value itself.
                nh.PutPendingArg(v.getPendingIndex());
                break;
            case TM1ValType.ERROR:
                nh.PutInt(v.getErrorCode());
                break;
            case TM1ValType.BINARY:
                nh.PutBytes(v.getBytes());
                break;
            case TM1ValType.OBJECT:
                nh.PutObject(v.getObject());
                break;
        }
    }
    
    /**
     * Sends everything queued since the last flush and blocks for the reply. With nothing pending
     * it does nothing. If sending or receiving fails, every pending holder is marked with a
     * connection error and the queue and nh are cleared.
     */
    synchronized void flushDeferredRequests()
    {
        // The count comes from nh's pending record rather than pendingListSize, and the reply loop
        // below reads exactly that many values.
        int numPendings = nh.GetPendingCount();
        if (0==numPendings)
          return;
        // An end-of-record marker closes the batch before it is sent.
        nh.WriteEOR();

        if (!nh.flushDeferredRequestsAux())
        {
           returnConnectionErrors();
           return;
        }
        
        // Wait for reply
        if (!nh.net_Recv()) {
            returnConnectionErrors();
            return;
        }
        
        // Process results -- responses should be in the same order
        // as the requests were made
        for (int i = 0; i < numPendings; i++) {
            // Maps reply i to its holder through the pending position recorded by deferredRequest.
            // copyInto overwrites the holder in place, so every caller that kept the holder sees
            // the result.
            int index = nh.GetPending(i);
            TM1Val pending = getPendingVal(index);
            TM1Val newVal = getTM1ValFromInbuf();
            newVal.copyInto(pending);
        }
        // A reply cut off before its last value is a connection error for every holder.
        if (nh.ReadFailed())
            returnConnectionErrors();
        // Clears the batch state only after every reply has been copied, so that numPendings and
        // nh.GetPending stay valid during the loop.
        clearPendingList();
        nh.Reset();
    }

    /**
     * No bounds check: index must be a slot filled since the last clearPendingList.
     */
    private TM1Val getPendingVal(int index) {
        return pendingList[index];
    }

    /**
     * Every holder in the batch gets a connection error, including those that already received a
     * reply. The batch state is then dropped, so the next request starts a new batch.
     */
    private void returnConnectionErrors() {
        for (int i = 0; i < pendingListSize; i++) {
            TM1Val pending = getPendingVal(i);
            pending.setConnectionError();
        }        
        clearPendingList();
        nh.Reset();
    }

    /**
     * Decodes one value from nh's input and recurses for array elements. Unknown types, PENDING,
     * ANY, ARRAYEND, a negative array count, an empty ARRAYBEGIN list and progress records all
     * yield the shared TM1Val_NULL.
     */
    private TM1Val getTM1ValFromInbuf() {
        TM1Val newVal = null;
        int type = nh.GetByte();
        newVal = TM1Val.TM1Val_NULL;
        // For example, a received byte 0x13 masks to 3. The switch uses 3, while the constructors
        // below get 0x13, so the built value keeps the high bits in its type.
        int maskedType = type & valTypeMask;
        int properties = 0;
        // a zero type is followed by a properties short and the actual type byte
        if (maskedType == TM1ValType.EXTENDED) {
        	properties = nh.GetShort();
        	// After the extended prefix the real type byte is used without masking.
        	maskedType = nh.GetByte();
        }
        switch (maskedType) {
            // Reached only when the byte after an extended prefix is itself EXTENDED; the result
            // is TM1Val_NULL.
            case TM1ValType.EXTENDED:
            	break;
            case TM1ValType.INT:
                int i = nh.GetInt();
                // Each scalar keeps the raw type byte and is bound to this server.
                newVal = new TM1Val(i, type);
                newVal.setServer(this);
                break;
            case TM1ValType.REAL:
                double d = nh.GetReal();
                newVal = new TM1Val(d, type);
                newVal.setServer(this);
                break;
            case TM1ValType.BOOL:
                boolean b = nh.GetBool();
                newVal = new TM1Val(b, type);
                newVal.setServer(this);
                break;
            case TM1ValType.STRINGW:
            case TM1ValType.STRING:
            	String s = nh.GetString();
                newVal = new TM1Val(s, type);
                newVal.setServer(this);
                break;
            case TM1ValType.ARRAY:
                // A negative count leaves TM1Val_NULL and reads no elements.
                int size = nh.GetInt();
                if (size < 0)
                    break;
                // read the elements before allocating the array, so its size follows the data received
                ArrayList<TM1Val> elems = new ArrayList<TM1Val>();
                for (int j = 0; j < size; j++) {
                    elems.add(getTM1ValFromInbuf());
                }
                // This array is bound to this server, unlike the ARRAYBEGIN array below.
                newVal = TM1Val.makeArrayVal(elems.size(), this);
                for (int j = 0; j < elems.size(); j++) {
                    newVal.addToArray(j, elems.get(j));
                }
                break;
            case TM1ValType.ARRAYBEGIN:
                // values follow until a NULL or an end marker of type 9
                ArrayList<TM1Val> list = new ArrayList<TM1Val>();
                // An element that decodes to TM1Val_NULL, such as a progress record or an unknown
                // type, also ends the list. The comparison is by identity with the shared
                // instance.
                while (true) {
                    TM1Val v = getTM1ValFromInbuf();
                    if (TM1Val.TM1Val_NULL == v || TM1ValType.ARRAYEND == v.getType())
                        break;
                    list.add(v);
                }
                // A list with no elements yields TM1Val_NULL rather than an empty array.
                if (list.size() > 0) {
                    int count = list.size();
                    newVal = TM1Val.makeArrayVal(count);
                    for (int j = 0; j < count; j++) {
                        newVal.addToArray(j, list.get(j));
                    }
                }
                break;
            case TM1ValType.PENDING:
                break;
            case TM1ValType.ARRAYEND:
            case TM1ValType.ANY:
                break;
            case TM1ValType.ERROR:
                int errCode = nh.GetInt();
                // The third argument marks the value as an error; it carries the received error
                // code.
                newVal = new TM1Val(errCode, type, true);
                newVal.setServer(this);
                break;
            case TM1ValType.BINARY:
                byte bytes[] = nh.GetBytes();
                newVal = new TM1Val(bytes, type);
                newVal.setServer(this);
                break;
            case TM1ValType.OBJECT:
                // An object handle arrives as a type byte and two indices and is rebuilt as a
                // TM1Object owned by this server.
                int objType = nh.GetByte();
                int majorIx = nh.GetInt();
                int minorIx = nh.GetInt();
                newVal = new TM1Object(objType, majorIx, minorIx, this);
                newVal.setServer(this);
                break;
            case TM1ValType.PROGRESS:
                // All three bytes are consumed even when no callback is set, to keep the stream
                // aligned. The string passed to the callback is always empty.
                int cbstatus = nh.GetByte();
                int cbtype = nh.GetByte();
                int pad = nh.GetByte();
                String cbarg = "";
                if (cbObj != null) {
                    TM1Val cbstat, cbty, cbpad;
                    cbstat = new TM1Val(cbstatus);
                    cbty = new TM1Val(cbtype);
                    cbpad = new TM1Val(pad);
                    cbObj.TM1ProgressEvent(cbstat,
                            cbty, cbpad, cbarg);
                }
                // The progress record takes the place of a value, and that place receives
                // TM1Val_NULL.
                newVal = TM1Val.TM1Val_NULL;
                break;
            default:
                newVal = TM1Val.TM1Val_NULL;
        }
        // Properties come from the extended prefix and are 0 otherwise. They are set on whatever
        // value is returned, including the shared TM1Val_NULL.
        newVal.m_properties = properties;
        return newVal;
    }

    /**
     * Same batch send and receive as flushDeferredRequests. The difference is that each top-level
     * reply is decoded by TM1ValFromInbufForBlob, so string replies arrive as raw bytes.
     */
    synchronized void flushDeferredRequestsForBlob()
    {
        int numPendings = nh.GetPendingCount();
        if (0==numPendings)
          return;
        nh.WriteEOR();

        if (!nh.flushDeferredRequestsAux())
        {
           returnConnectionErrors();
           return;
        }
        
        // Wait for reply
        if (!nh.net_Recv()) {
            returnConnectionErrors();
            return;
        }
        
        // Process results -- responses should be in the same order
        // as the requests were made
        for (int i = 0; i < numPendings; i++) {
            int index = nh.GetPending(i);
            TM1Val pending = getPendingVal(index);
            // One top-level value is decoded per pending request, in the same order the requests
            // were queued.
            TM1Val newVal = TM1ValFromInbufForBlob();
            newVal.copyInto(pending);
        }
        if (nh.ReadFailed())
            returnConnectionErrors();
        clearPendingList();
        nh.Reset();
    }
    
    /**
     * Variant decoder in which STRING is read as bytes into a byte-array value. STRINGW,
     * ARRAYBEGIN and ARRAYEND have no case here, so they produce TM1Val_NULL. Array elements go
     * through getTM1ValFromInbuf, so only the top-level value uses byte strings.
     */
    private TM1Val TM1ValFromInbufForBlob() {
    	TM1Val newVal = null;
    	int type = nh.GetByte();
    	newVal = TM1Val.TM1Val_NULL;
        int maskedType = type & valTypeMask;
        int properties = 0;
        if (maskedType == TM1ValType.EXTENDED) {
        	properties = nh.GetShort();
        	maskedType = nh.GetByte();
        }
        switch (maskedType) {
            case TM1ValType.INT:
                int i = nh.GetInt();
                newVal = new TM1Val(i, type);
                newVal.setServer(this);
                break;
            case TM1ValType.REAL:
                double d = nh.GetReal();
                newVal = new TM1Val(d, type);
                newVal.setServer(this);
                break;
            case TM1ValType.BOOL:
                boolean b = nh.GetBool();
                newVal = new TM1Val(b, type);
                newVal.setServer(this);
                break;
            case TM1ValType.STRING:
            	// The payload is read with GetBytes rather than GetString, and the value is built
            	// from the raw bytes.
            	byte bytes[] = nh.GetBytes();
                newVal = new TM1Val(bytes, type);
                newVal.setServer(this);
                break;
            case TM1ValType.ARRAY:
                int size = nh.GetInt();
                if (size < 0)
                    break;
                // read the elements before allocating the array, so its size follows the data received
                ArrayList<TM1Val> elems = new ArrayList<TM1Val>();
                for (int j = 0; j < size; j++) {
                    // Nested elements use the ordinary decoder, so strings inside an array stay
                    // strings.
                    elems.add(getTM1ValFromInbuf());
                }
                newVal = TM1Val.makeArrayVal(elems.size(), this);
                for (int j = 0; j < elems.size(); j++) {
                    newVal.addToArray(j, elems.get(j));
                }
                break;
            case TM1ValType.PENDING:
                break;
            case TM1ValType.ANY:
                break;
            case TM1ValType.ERROR:
                int errCode = nh.GetInt();
                newVal = new TM1Val(errCode, type, true);
                newVal.setServer(this);
                break;
            case TM1ValType.BINARY:
                byte b2[] = nh.GetBytes();
                newVal = new TM1Val(b2, type);
                newVal.setServer(this);
                break;
            case TM1ValType.OBJECT:
                int objType = nh.GetByte();
                int majorIx = nh.GetInt();
                int minorIx = nh.GetInt();
                newVal = new TM1Object(objType, majorIx, minorIx, this);
                newVal.setServer(this);
                break;
            case TM1ValType.PROGRESS:
                int cbstatus = nh.GetByte();
                int cbtype = nh.GetByte();
                int pad = nh.GetByte();
                String cbarg = "";
                if (cbObj != null) {
                    TM1Val cbstat, cbty, cbpad;
                    cbstat = new TM1Val(cbstatus);
                    cbty = new TM1Val(cbtype);
                    cbpad = new TM1Val(pad);
                    cbObj.TM1ProgressEvent(cbstat,
                            cbty, cbpad, cbarg);
                }
                newVal = TM1Val.TM1Val_NULL;
                break;
            default:
                newVal = TM1Val.TM1Val_NULL;
        }
        newVal.m_properties = properties;
        return newVal;
    }

    // Client funcs.
    public String clientName() {
		// Returns the name from connect or setClientName. No server call is made.
		return m_userName;
	}

    public void setClientName(String pName) {
        // Changes only the local name. It affects later ClientMessage calls, clientIsInAdminGroup,
        // the integrated-login name callback, and getCurrentClient if that has not cached a client
        // yet.
        m_userName = pName;
    }
    
    public void setClientDisplayName(String pDisplayName) {
        // Only getUserDisplayName reads this value.
        m_userDisplayName = pDisplayName;
    }

    /**
     * Queues a password change and returns the holder. It turns on encryption on the caller's own
     * pPassword before queuing. When not connected it sends nothing and returns an error value
     * with code 79.
     */
    public TM1Val changePassword(TM1Val pPassword) {
        int action = TM1FnCodes.ServerPasswordChange;

        if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);

        TM1Val ret = new TM1Val(serv);
        pPassword.Encryption(true);
        defReq(action, ret, pPassword);
        return ret;
    }

    /**
     * The string is wrapped in a new encrypted value, so no caller object is changed.
     */
    public TM1Val changePassword(String pPassword) {
        int action = TM1FnCodes.ServerPasswordChange;

        if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);

        TM1Val ret = new TM1Val(serv);
        TM1Val npPassword = new TM1Val(pPassword);
        npPassword.Encryption(true);
        defReq(action, ret, npPassword);
        return ret;
    }
    
    /**
     * Passes log file, start, stop and dept in that order. This overload sends the caller's values
     * as given.
     */
    public TM1Val openLog(TM1Val logFile, TM1Val logStart, TM1Val logStop, TM1Val dept) {
        int action = TM1FnCodes.ServerLogOpen;
        
    	if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, logFile, logStart, logStop, dept);
        return ret;
    }
    
    /**
     * Wraps each string in its own value. The argument order is the same as in the TM1Val
     * overload.
     */
    public TM1Val openLog(String logFile, String logStart, String logStop, String dept) {
        int action = TM1FnCodes.ServerLogOpen;
        
    	if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, new TM1Val(logFile), new TM1Val(logStart), 
        		new TM1Val(logStop), new TM1Val(dept));
        return ret;
    }

    /**
     * nextLog and closeLog carry no arguments, only the function code and a fresh holder.
     */
    public TM1Val nextLog() {
        int action = TM1FnCodes.ServerLogNext;

    	if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }

    public TM1Val closeLog() {
        int action = TM1FnCodes.ServerLogClose;

    	if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }

    /**
     * When not connected the error result is a TM1Client carrying code 79, although a successful
     * call returns a plain TM1Val holder.
     */
    public TM1Val addClient(TM1Val cliname) {
        int action = TM1FnCodes.ClientAdd;

    	if (!alreadyConnected)
    		return new TM1Client(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, cliname);
        return ret;
    }
    
    public TM1Val addClient(String cliname) {
        int action = TM1FnCodes.ClientAdd;

    	if (!alreadyConnected)
    		return new TM1Client(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, new TM1Val(cliname));
        return ret;
    }

    // Group funcs.
    public TM1Val addGroup(TM1Val groupname) {
        // The not-connected result is a TM1Group error value; otherwise the name goes out as the
        // only argument.
        int action = TM1FnCodes.GroupAdd;

    	if (!alreadyConnected)
    		return new TM1Group(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, groupname);
        return ret;
    }
    
    public TM1Val addGroup(String groupname) {
        int action = TM1FnCodes.GroupAdd;

    	if (!alreadyConnected)
    		return new TM1Group(79, TM1ValType.INT, true);
    	     	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, new TM1Val(groupname));
        return ret;
    }

    /**
     * The TM1Subset passed to defReq as holder is the object returned, so the subset is the object
     * the server's answer is placed into.
     */
    public TM1Subset createSubsetByExpression(String expression) {
        int action = TM1FnCodes.SubsetCreateByExpression;

        if (!alreadyConnected)
        	return new TM1Subset(79, TM1ValType.INT, true);

        TM1Val re = new TM1Val(expression);
        TM1Subset temp = new TM1Subset(serv);
        defReq(action, temp, re);
        return temp;
    }

    /**
     * Same pattern: the expression is the only argument and a fresh TM1View is the holder.
     */
    public TM1View createViewByExpression(String expression) {
        int action = TM1FnCodes.ViewCreateByExpression;

        if (!alreadyConnected)
        	return new TM1View(79, TM1ValType.INT, true);

        TM1View temp = new TM1View(serv);
        TM1Val tbl = new TM1Val(expression);
        defReq(action, temp, tbl);
        return temp;
    }

    /**
     * An empty view has no arguments. The holder TM1View is bound to serv.
     */
    public TM1View createEmptyView() {
        int action = TM1FnCodes.ViewCreateEmpty;

        if (!alreadyConnected)
        	return new TM1View(79, TM1ValType.INT, true);

       	TM1View temp = new TM1View(serv);
        defReq(action, temp);
        return temp;
    }

    /**
     * An empty dimension has no arguments. When not connected a TM1Dimension error is returned
     * instead.
     */
    public TM1Dimension createDimension() {
        int action = TM1FnCodes.DimensionCreateEmpty;

        if (!alreadyConnected)
        	return new TM1Dimension(79, TM1ValType.INT, true);

        TM1Dimension temp = new TM1Dimension(serv);
        defReq(action, temp);
        return temp;
    }
    
    /**
     * The cube name is sent as given; the TM1Cube holder is returned.
     */
    public TM1Cube createCube(TM1Val CubeName) {
        int action = TM1FnCodes.CubeCreate;

        if (!alreadyConnected)
        	return new TM1Cube(79, TM1ValType.INT, true);

        TM1Cube temp = new TM1Cube(serv);
        defReq(action, temp, CubeName);
        return temp;

    }

    /**
     * Creates a blob by name. The string overload below only wraps the name in a new value.
     */
    public TM1Blob createBlob(TM1Val CubeName) {
        int action = TM1FnCodes.BlobCreate;

        if (!alreadyConnected)
        	return new TM1Blob(79, TM1ValType.INT, true);

        TM1Blob temp = new TM1Blob(serv);
        defReq(action, temp, CubeName);
        return temp;
    }    
    public TM1Blob createBlob(String CubeName) {
        int action = TM1FnCodes.BlobCreate;

        if (!alreadyConnected)
        	return new TM1Blob(79, TM1ValType.INT, true);

        TM1Blob temp = new TM1Blob(serv);
        defReq(action, temp, new TM1Val(CubeName));
        return temp;
    }  

    /**
     * createEmptyChore and createEmptyProcess queue the code with a typed holder and no arguments.
     */
    public TM1Chore createEmptyChore() {
        int action = TM1FnCodes.ChoreCreateEmpty;

        if (!alreadyConnected)
        	return new TM1Chore(79, TM1ValType.INT, true);

        TM1Chore temp = new TM1Chore(serv);
        defReq(action, temp);
        return temp;
    }

    public TM1Process createEmptyProcess() {
        int action = TM1FnCodes.ProcessCreateEmpty;

        if (!alreadyConnected)
        	return new TM1Process(79, TM1ValType.INT, true);

        TM1Process temp = new TM1Process(serv);
        defReq(action, temp);
        return temp;
    }

    /**
     * Opens the server message log. The string overload wraps the name; nextErrorLog and
     * closeErrorLog follow with no arguments.
     */
    public TM1Val openErrorLog(TM1Val ElogName) {
        int action = TM1FnCodes.ServerMessageLogOpen;

        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, ElogName);
        return ret;
    }
    
    public TM1Val openErrorLog(String ElogName) {
        int action = TM1FnCodes.ServerMessageLogOpen;

        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, new TM1Val(ElogName));
        return ret;
    }
    
    public TM1Val nextErrorLog() {
        int action = TM1FnCodes.ServerMessageLogNext;
        
        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }

    public TM1Val closeErrorLog() {
        int action = TM1FnCodes.ServerMessageLogClose;

        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }
    
    /**
     * The flag string is sent as the only argument. The string overload wraps it first.
     */
    public TM1Val setLogFlagString(TM1Val flagStr) {
        int action = TM1FnCodes.ServerLogSetFlagString;
        
        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, flagStr);
        return ret;
    }
    
    public TM1Val setLogFlagString(String flagStr) {
        int action = TM1FnCodes.ServerLogSetFlagString;
        
        if (!alreadyConnected)
    		return new TM1Val(79, TM1ValType.INT, true);
    	
        TM1Val ret = new TM1Val(serv);
        defReq(action, ret, new TM1Val(flagStr));
        return ret;
    }

    /**
     * getCurrentTime, writeLock and writeRelease each queue a bare function code with a fresh
     * holder.
     */
    public TM1Val getCurrentTime() {
        int action = TM1FnCodes.ServerCurrentTimeGet;

        if (!alreadyConnected)
   			return new TM1Val(79, TM1ValType.INT, true);

       	TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }

    public TM1Val writeLock() {
        int action = TM1FnCodes.ServerWriteLock;

        if (!alreadyConnected)
   			return new TM1Val(79, TM1ValType.INT, true);

       	TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }

    public TM1Val writeRelease() {
        int action = TM1FnCodes.ServerWriteRelease;

        if (!alreadyConnected)
   			return new TM1Val(79, TM1ValType.INT, true);

       	TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
        return ret;
    }
    
    /**
     * Counts come from getObjectListCount with the property code for the list. When not connected,
     * each count method returns an error object typed like the list's items.
     */
    public TM1Val getClientCount() {
        if (!alreadyConnected)
        	return new TM1Client(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerClients);
    }

    /**
     * Lookup by position in the client list. The name overload below uses the same property with a
     * string key.
     */
    public TM1Client getClient(int num) {
        if (!alreadyConnected)
        	return new TM1Client(79, TM1ValType.INT, true);

       	TM1Client temp = new TM1Client(serv);
        getListObject(TM1Properties.ServerClients, num, temp);
    	return temp;
        
    }

    public TM1Client getClient(String name) {
        if (!alreadyConnected)
        	return new TM1Client(79, TM1ValType.INT, true);

       	TM1Client temp = new TM1Client(serv);
        getListObject(TM1Properties.ServerClients, name, temp);
    	return temp;
        
    }
    
    /**
     * Property reads fill a fresh holder through getProperty and return it.
     */
    public TM1Val getServerDirectory() {
        if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);
     
        TM1Val ret = new TM1Val(serv);
        getProperty(TM1Properties.ServerDirectories, ret);
        return ret;
    }

    public TM1Val getClientName() {
        if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);

        TM1Val ret = new TM1Val(serv);
        getProperty(TM1Properties.ServerClientName, ret);
        return ret;
    }
    
    public TM1Val getClientDisplayName() {
        if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);

        TM1Val ret = new TM1Val(serv);
        getProperty(TM1Properties.ServerClientDisplayName, ret);
        return ret;
    }

    /**
     * Group count, then lookups by position or name, follow the client pattern with TM1Group
     * holders.
     */
    public TM1Val getGroupCount() {
        if (!alreadyConnected)
        	return new TM1Group(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerGroups);
    }

    public TM1Group getGroup(int num) {
        if (!alreadyConnected)
        	return new TM1Group(79, TM1ValType.INT, true);

       	TM1Group temp = new TM1Group(serv);
        getListObject(TM1Properties.ServerGroups, num, temp);
    	return temp;
        
    }

    public TM1Group getGroup(String name) {
        if (!alreadyConnected)
        	return new TM1Group(79, TM1ValType.INT, true);

       	TM1Group temp = new TM1Group(serv);
        getListObject(TM1Properties.ServerGroups, name, temp);
    	return temp;
        
    }

    /**
     * Connection list methods use ServerConnections and TM1Connection holders.
     */
    public TM1Val getConnectionCount() {
        if (!alreadyConnected)
        	return new TM1Connection(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerConnections);
    }

    public TM1Connection getConnection(int num) {
        if (!alreadyConnected)
        	return new TM1Connection(79, TM1ValType.INT, true);

       	TM1Connection temp = new TM1Connection(serv);
        getListObject(TM1Properties.ServerConnections, num, temp);
    	return temp;
        
    }

    public TM1Connection getConnection(String name) {
        if (!alreadyConnected)
        	return new TM1Connection(79, TM1ValType.INT, true);

       	TM1Connection temp = new TM1Connection(serv);
        getListObject(TM1Properties.ServerConnections, name, temp);
    	return temp;
        
    }
    /**
     * Cube list methods use ServerCubes and TM1Cube holders.
     */
    public TM1Val getCubeCount() {
        if (!alreadyConnected)
        	return new TM1Cube(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerCubes);
    }

    public TM1Cube getCube(int num) {
        if (!alreadyConnected)
        	return new TM1Cube(79, TM1ValType.INT, true);

       	TM1Cube temp = new TM1Cube(serv);
        getListObject(TM1Properties.ServerCubes, num, temp);
    	return temp;        
    }
    
    public TM1Cube getCube(String name) {
        if (!alreadyConnected)
        	return new TM1Cube(79, TM1ValType.INT, true);

       	TM1Cube temp = new TM1Cube(serv);
        getListObject(TM1Properties.ServerCubes, name, temp);
    	return temp;        
    }
    
    /**
     * There is no connection check, so this queues the request in any state.
     */
    public TM1Val CubeCellSpreadStatusGet(TM1Val cube, TM1Val address) {
        int action = TM1FnCodes.CubeCellSpreadStatusGet;

    	TM1Val ret = new TM1Val(serv);
        defReq(action, ret,cube, address);
        return ret;
    }

    /**
     * Dimension list methods use ServerDimensions and TM1Dimension holders.
     */
    public TM1Val getDimensionCount() {
        if (!alreadyConnected)
        	return new TM1Dimension(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerDimensions);
    }

    public TM1Dimension getDimension(int num) {
        if (!alreadyConnected)
        	return new TM1Dimension(79, TM1ValType.INT, true);

       	TM1Dimension temp = new TM1Dimension(serv);
        getListObject(TM1Properties.ServerDimensions, num, temp);
    	return temp;
        
    }

    public TM1Dimension getDimension(String name) {
        if (!alreadyConnected)
        	return new TM1Dimension(79, TM1ValType.INT, true);

       	TM1Dimension temp = new TM1Dimension(serv);
        getListObject(TM1Properties.ServerDimensions, name, temp);
    	return temp;
        
    }

    /**
     * Blob list methods use ServerBlobs and TM1Blob holders.
     */
    public TM1Val getBlobCount() {
        if (!alreadyConnected)
        	return new TM1Blob(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerBlobs);
    }

    public TM1Blob getBlob(int num) {
        if (!alreadyConnected)
        	return new TM1Blob(79, TM1ValType.INT, true);

       	TM1Blob temp = new TM1Blob(serv);
        getListObject(TM1Properties.ServerBlobs, num, temp);
    	return temp;
        
    }

    public TM1Blob getBlob(String name) {
        if (!alreadyConnected)
        	return new TM1Blob(79, TM1ValType.INT, true);

       	TM1Blob temp = new TM1Blob(serv);
        getListObject(TM1Properties.ServerBlobs, name, temp);
    	return temp;
        
    }

	/**
	 * Returns true only if the client named by clientName is found, a group named "ADMIN" is
	 * found, and the membership query answers with a BOOL true. Any error along the way gives
	 * false.
	 */
	public boolean clientIsInAdminGroup()
	{
		yourName();
		String name = clientName();

		// The group is looked up by this literal name, so the name has to match what the server
		// reports.
		String Admin = new String("ADMIN");

        TM1Client aClient = getClient(name);
		if ( aClient.isError() )
			return false;

       	TM1Group aGroup = getGroup(Admin);
		if ( aGroup.isError() )
			return false;

		// An answer that is not a BOOL, including an error value, counts as not a member.
		TM1Val isMember = aClient.isAssignedToGroup(aGroup);
		if ( isMember.getType() != TM1ValType.BOOL)
			return false;

		return isMember.getBoolean();
	}

    /**
     * Process list methods use ServerProcesses and TM1Process holders.
     */
    public TM1Val getProcessCount() {
        if (!alreadyConnected)
        	return new TM1Process(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerProcesses);
    }

	/**
	 * True when the server's build, ignoring its last four digits, is below testVersion. Not
	 * connected or an unreadable build gives a build number of 0, which makes any parsable test
	 * version compare as newer.
	 */
	public boolean versionIsLess(String testVersion)
	{
		int thisVersion = getBuildNumber();
		
		int testVersionCombinedWithSp = ParseVersionString(testVersion);

		// For example, "10.2.00100." parses to 100200100, which divided by 10000 gives 10020.
		int testVersionDesiredPrecision = testVersionCombinedWithSp / TM1_SP_VERSION_FACTOR;

		// NormalizeVersion returns values of 10000000 and above unchanged, so a build of 100200100
		// also gives 10020 and the result is false.
		int thisVersionDesiredPrecision = NormalizeVersion(thisVersion) / TM1_SP_VERSION_FACTOR;

		if ( thisVersionDesiredPrecision < testVersionDesiredPrecision )
			return true;

		return false;
	}

    public TM1Process getProcess(int num) {
        if (!alreadyConnected)
        	return new TM1Process(79, TM1ValType.INT, true);

       	TM1Process temp = new TM1Process(serv);
        getListObject(TM1Properties.ServerProcesses, num, temp);
    	return temp;
        
    }

    public TM1Process getProcess(String name) {
        if (!alreadyConnected)
        	return new TM1Process(79, TM1ValType.INT, true);

       	TM1Process temp = new TM1Process(serv);
        getListObject(TM1Properties.ServerProcesses, name, temp);
    	return temp;
        
    }

    /**
     * Chore lookups use ServerChores and TM1Chore holders, by name or by position.
     */
    public TM1Val getChoreCount() {
        if (!alreadyConnected)
        	return new TM1Chore(79, TM1ValType.INT, true);
    	     	
        return getObjectListCount(TM1Properties.ServerChores);
    }

    public TM1Chore getChore(String name) {
        if (!alreadyConnected)
        	return new TM1Chore(79, TM1ValType.INT, true);

       	TM1Chore temp = new TM1Chore(serv);
        getListObject(TM1Properties.ServerChores, name, temp);
    	return temp;
    }

    public TM1Chore getChore(int num) {
        if (!alreadyConnected)
        	return new TM1Chore(79, TM1ValType.INT, true);

       	TM1Chore temp = new TM1Chore(serv);
        getListObject(TM1Properties.ServerChores, num, temp);
    	return temp;
        
    }

    /**
     * Returns 0 when not connected, when the property read returns an error, or when its string
     * does not parse.
     */
    public int getBuildNumber() {
        if (!alreadyConnected)
        	return 0;

        TM1Val ret = getProperty(TM1Properties.ServerBuildNumber);
        if (ret.isError())
        	return 0;
        	
        return ParseVersionString(ret.getString());
    }

	/**
	 * Packs "major.minor.build" into one int. At least two dots are needed; the build part ends at
	 * a third dot or at the end of the string, and anything after it is ignored. "10.2.00100."
	 * gives 10*10000000 + 2*100000 + 100 = 100200100, while "10.2" or any non-numeric part gives
	 * 0.
	 */
	private int ParseVersionString(String tm1VersionStr)
	{
		int previousIndex = 0;
		int endIndex = tm1VersionStr.indexOf(".", previousIndex);

		if (endIndex < 0)
			return 0;

		int major;
		String majorStr = tm1VersionStr.substring(previousIndex,endIndex);
		try
		{
			major = Integer.parseInt(majorStr);
		} catch(Exception e)
		{
			return 0;
		}

		previousIndex = endIndex + 1;
		endIndex = tm1VersionStr.indexOf(".", previousIndex);

		if (endIndex < 0)
			return 0;

		int minor;
		String minorStr = tm1VersionStr.substring(previousIndex,endIndex);
		try
		{
			minor = Integer.parseInt(minorStr);
		} catch(Exception e)
		{
			return 0;
		}

		// the version part ends at the next '.' or at the end of the string
		previousIndex = endIndex + 1;
		endIndex = tm1VersionStr.indexOf(".", previousIndex);

		String versionStr;

		if (endIndex < 0)
			versionStr = tm1VersionStr.substring(previousIndex);
		else
			versionStr = tm1VersionStr.substring(previousIndex,endIndex);

		int version;
		try
		{
			version = Integer.parseInt(versionStr);
		} catch(Exception e)
		{
			return 0;
		}

		return (major * TM1_MAX_VERSION_MULTIPLIER + minor * TM1_MIN_VERSION_MULTIPLIER + version);
	}

	// handle 9.5.271 case 271 * 10 --> will put 2 in correct position

	private int NormalizeVersion(int orig)
	{
		// Brings a shorter build number into the major*10000000 + minor*100000 + build layout.
		// Values of 10000000 or more pass through unchanged.
		int original = orig;
		int versionNum = 0;
		int release = 0, maint = 0, iter = 0;

		if ( original < 1000 )				// there is no major major version, so release number > 9 (10, 11, 12, 13...
		{
			// For example, 271 gives release 2, maint 7 and iter 1, so the result is 20000000 +
			// 700000 + 1 = 20700001.
			release = original / 100;
			original = original - release * 100;
			maint = original / 10;
			iter = original - maint * 10;
		}
		else if ( original < 10000000)		// there is a major number, so maint digit has dropped and can be re-calculated
		{
			// Between 1000 and 9999999, release comes from the millions and maint from the
			// thousands. For 2012345: release 2, remainder 12345, maint 12, which is above 10 and
			// so becomes 2, and iter is 12345 - 2000 = 10345, giving 20210345.
			release = original / 1000000;
			original = original - release * 1000000;
			maint = original / 1000;
			if ( maint > 10 )
			{
				maint = maint % 10;
				iter = original - maint * 1000;
			}
			else
			{
				// A maint of 10 or less scales the remaining digits by 10000. For 2005: release 0,
				// maint 2, and iter (2005 - 2000) * 10000 = 50000, giving 250000.
				iter = (original - maint * 1000) * 10000;
			}
		}
		else
			return original;

		versionNum = release * TM1_MAX_VERSION_MULTIPLIER + maint * TM1_MIN_VERSION_MULTIPLIER + iter;

		return versionNum;
	}

	// GLOBAL SERVER FILE ACCESS FUNCTIONS

    public TM1Val ServerFileOpen(String fileName) {
		// The server file methods have no connection check. The file name is sent as a string, and
		// ServerFileNextLinesGet also sends the start line and the line count.
		int action = TM1FnCodes.ServerFileOpen;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret,new TM1Val(fileName));
		return ret;
    }

    public TM1Val ServerFileClose(String fileName) {
		int action = TM1FnCodes.ServerFileClose;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret,new TM1Val(fileName));
		return ret;
    }

    public TM1Val ServerFileNumberOfLines(String fileName) {
		int action = TM1FnCodes.ServerFileNumberOfLines;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret,new TM1Val(fileName));
		return ret;
    }

    public TM1Val ServerFileNextLinesGet(String fileName, int startLine, int nOfLines) {
		int action = TM1FnCodes.ServerFileNextLinesGet;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret,new TM1Val(fileName), new TM1Val(startLine), new TM1Val(nOfLines));
		return ret;
    }

	// Client message handling code

	private boolean setClientMessageInfo()
	{
		// Asks for the out-of-band message details right after login. The reply array must hold
		// the port, the user thread ID and the secret key in slots 0, 1 and 2. It returns false,
		// changing nothing, when the holder reports an error.
		int action = TM1FnCodes.ClientMessagePort;

        TM1Val ret = new TM1Val(serv);
        defReq(action, ret);
		
		if ( ret.isError() )
			return false;

		TM1Val val;

		// get port and userThreadid from return arguments
		val = ret.getArrayVal(0);
		// This port replaces the -1 given at Initialize.
		clientMessageConnection.SetPort(val.getInt());

		val = ret.getArrayVal(1);
		userThreadID = val.getInt();

		val = ret.getArrayVal(2);
		userSecretKey = val.getBytes();

		return true;
	}

	private TM1Val ClientMessage(int MessageCode)
	{
		// Before login this returns an error value with code 79. It returns TM1Val(false) when
		// connecting or sending fails, and TM1Val(true) after a successful send and disconnect.
		if (!alreadyConnected)
			return new TM1Val(79, TM1ValType.INT, true);

		// This one is to test if we are connected to the server, thereby avoiding the socket error on TCP output
		if ( !clientMessageConnection.Connect() )
			return new TM1Val(false);

        // The message carries nh's current job ID, copied just before sending.
        clientMessageConnection.setCurrentJobID(nh.getCurrentJobID());
        
		// Sends the user name together with the key and thread ID from setClientMessageInfo.
		if ( !clientMessageConnection.SendClientMessage(m_userName, userSecretKey, userThreadID, MessageCode) )
			return new TM1Val(false);

		clientMessageConnection.Disconnect();
		
		return new TM1Val(true);
	}

	public TM1Val CancelTransaction()
	{
		return ClientMessage(TM1NetClass.rq_ServerRequestCancel);
	}

	public TM1Val UserKill()
	{
        // Sends the same rq_ServerRequestCancel code as CancelTransaction.
        return ClientMessage(TM1NetClass.rq_ServerRequestCancel);
	}

	// get view from the server by name
    public TM1Val getViewByName(String viewName, String cubeName, boolean isNative, int viewType) {
		// No connection check. The four arguments are view name, cube name, the native flag and
		// the view type.
		int action = TM1FnCodes.GetViewByName;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, new TM1Val(viewName), new TM1Val(cubeName), new TM1Val(isNative), new TM1Val(viewType));
		return ret;
	}
	
	/**
	 * Gets a collection of features (and values) supported by the server
	 * 
	 * @return a TM1Val of type TM1Val.ARRAY. 
	 * Each element in it is a TM1Val.ARRAY as well, with two elements: 
	 * the first one is a TM1Val.STRING with the name of the feature, 
	 * the second one is TM1Val of any type; it is the value of the feature.
	 */
 	public TM1Val getCapabilityFeatures() {
		// No connection check: the bare function code and a fresh holder are queued.
		int action = TM1FnCodes.CapabilityGetFeatures;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret);
		return ret;
	}
 
	/**
	 * Get the list of permissions of a capability in this server
	 * 
	 * @param capabilityId The name of the capability 
	 * @return  a TM1Val of type TM1Val.ARRAY. 
	 * Each element in it is a TM1Val.ARRAY as well, with two elements: 
	 * the first one is a TM1Val.STRING with the name of the feature, 
	 * the second one is TM1Val of any type; it is the value of the permission.
	 */
 	public TM1Val getCapabilityPermissions(String capabilityId) {
		int action = TM1FnCodes.CapabilityGetPermissions;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, new TM1Val(capabilityId));
		return ret;
	}
	
	/**
	 * Gets the sandbox-object representing a sandbox by its index
	 * 
	 * @param sandboxIndex 
	 * @return the TM1Sandbox object with index <code>sandboxIndex</code>, or 
	 * a TM1 object with error if the <code>sandboxIndex</code> doesn't correspond to a valid sandbox
	 */
	public TM1Sandbox getSandbox(int sandboxIndex) {
        if (!alreadyConnected)
        	return new TM1Sandbox(79, TM1ValType.INT, true);

       	// The holder is a TM1Sandbox bound to serv, and getPrivateListObject is used instead of
       	// getListObject.
       	TM1Sandbox temp = new TM1Sandbox(serv);
       	// sandboxIndex is zero-based on the Java side, but 1-based on the server
        getPrivateListObject(TM1Properties.ServerSandboxes, sandboxIndex+1, temp);
    	return temp;
	}

	/**
	 * Gets the sandbox-object representing a sandbox on the server
	 * @param sandboxName 
	 * @return the TM1Sandbox object with name <code>sandboxName</code>, or 
	 * a TM1 object with error if the <code>sandboxName</code> doesn't correspond to a valid sandbox
	 */
	public TM1Sandbox getSandbox(String sandboxName) {
        if (!alreadyConnected)
        	return new TM1Sandbox(79, TM1ValType.INT, true);

       	// Lookup by name in the same private sandbox list, with no index shift.
       	TM1Sandbox temp = new TM1Sandbox(serv);
        getPrivateListObject(TM1Properties.ServerSandboxes, sandboxName, temp);
    	return temp;
	}

	/**
	 * Gets the current active sandbox for the client
	 * 
	 * @return the current active sandbox, or <code>null</code> if sandboxing is not enabled
	 */
	public TM1Sandbox getActiveSandbox() {

		if (!alreadyConnected)
        	return new TM1Sandbox(79, TM1ValType.INT, true);

        // The ServerUseSandboxes property decides whether the active sandbox is asked for at all.
        TM1Val isSandboxing = getProperty(TM1Properties.ServerUseSandboxes);
        if (isSandboxing.isError())      
        	return new TM1Sandbox(isSandboxing.getErrorCode(), 3, true);

        // A value that is not a BOOL, or is false, returns null rather than an error object, so
        // callers must check for null as well as isError.
        if (isSandboxing.getType() != TM1ValType.BOOL)
        	return null;
        
        if (!isSandboxing.getBoolean())
        	return null;

        // Only when sandboxing is on is the active sandbox requested, with a TM1Sandbox holder.
        int action = TM1FnCodes.ServerActiveSandboxGet;

        TM1Sandbox ret = new TM1Sandbox(serv);
    	defReq(action, ret);
    	return ret;

	}

	/**
	 * Makes the <code>sandbox</code> the active sandbox for this client on this server
	 * The <code>sandbox</code> param can be <code>null</code> to disable sandboxing
	 *     
	 * @param sandbox 
	 * The new active sandbox. Can be null
	 * 
	 */
	public TM1Val setActiveSandbox(TM1Sandbox sandbox) {
    	// No connection check. A null sandbox is sent as an empty TM1Object.
    	int action = TM1FnCodes.ServerActiveSandboxSet;

    	TM1Val ret = new TM1Val(serv);

    	// set active sandbox to none
    	if (sandbox == null)  
    		defReq(action, ret, new TM1Object());
    	else	
    		defReq(action, ret, sandbox);
    	return ret;
	}

	/**
	 * Creates a new empty sandbox object with the corresponding name
	 * 
	 * @param sandboxName
	 * The new sandbox name.
	 * 
	 * @return 
	 * The result object. If it is of type TM1Sandbox and it is not an error (see {@link TM1Object} {@link #isError()}) 
	 * then it is a valid TM1Sandbox object ready to be used. 
	 * Otherwise, it is an error.
	 *  
	 */
	public TM1Sandbox createSandbox(String sandboxName) {
        // The sandbox name is the only argument, and the new TM1Sandbox is the holder that is
        // returned.
        if (!alreadyConnected)
        	return new TM1Sandbox(79, TM1ValType.INT, true);
    	     	
        int action = TM1FnCodes.ServerSandboxCreate;
        
        TM1Sandbox temp = new TM1Sandbox(serv);

        defReq(action, temp, new TM1Val(sandboxName));
        return temp;
    }
  
	/**
	 * False covers not connected, a property error, a non-BOOL answer and sandboxing turned off.
	 */
	public boolean isSandboxEnabled() {
        if (!alreadyConnected)
        	return false;

    	TM1Val isSandboxingEnabled = getProperty(TM1Properties.ServerUseSandboxes);
        if (isSandboxingEnabled.isError())      
        	return false;

        if (isSandboxingEnabled.getType() != TM1ValType.BOOL)
        	return false;
        
        return isSandboxingEnabled.getBoolean();
	}

	/**
	 * A result of 0 can mean not connected, an error, or a real count of zero.
	 */
	public int getSandboxesCount() {
        if (!alreadyConnected)
        	return 0;

    	TM1Val isSandboxingEnabled = getPrivateObjectListCount(TM1Properties.ServerSandboxes);
        if (isSandboxingEnabled.isError())      
        	return 0;

        return isSandboxingEnabled.getInt();
	}
	
	/**
	 * Asks the server about committing the sandbox named <code>sourceSandbox</code> 
	 * to each of the sandboxes in the <code>vTargetSandboxNames</code> vector 
	 *     
	 * @param sourceSandbox 
	 * A sandbox to be committed
	 * @param vTargetSandboxNames 
	 * The names of the target sandboxes
	 * @return 
	 * The server's answer
	 */  
	public TM1Val isSandboxQueued(String sourceSandbox, Vector<String> vTargetSandboxNames) {
		// Sends the source sandbox name and an array of target names, and returns the holder with
		// the server's merge status.
		if (!alreadyConnected)
        	return new TM1Val(79, TM1ValType.INT, true);

		int action = TM1FnCodes.IsSandboxQueued;

		TM1Val mergeStatusArray = new TM1Val(serv);
		// The Vector is copied into an array value element by element. An empty vector sends a
		// zero-length array.
		TM1Val vTargetSandboxNamesTM1Val = TM1Val.makeArrayVal(vTargetSandboxNames.size());
		for (int i = 0; i < vTargetSandboxNames.size(); i++)
		{
			vTargetSandboxNamesTM1Val.addToArray(i, new TM1Val(vTargetSandboxNames.get(i)));        	
		}

		defReq(action, mergeStatusArray, new TM1Val(sourceSandbox), vTargetSandboxNamesTM1Val);
		return mergeStatusArray;
	}
	
	/**
	 * Asks the server for the merge status of a cube
	 *     
	 * @param cubeName The name of the cube on which the comparison is done
	 * @param recordsLimit The max number of differences that will be answered back to client
	 * @param summaryOnly True if only a summary is requested
	 * @param compareWithBase True if the diff is not between 2 sandboxes
	 * @return 
	 * The server's answer
	 */
	public TM1Val getSandboxMergeStatus(String cubeName, int recordsLimit, boolean summaryOnly, boolean compareWithBase)
	{
		// Arguments in order: cube name, record limit, summary-only flag and compare-with-base
		// flag.
		if (!alreadyConnected)
			return new TM1Val(79, TM1ValType.INT, true);

		int action = TM1FnCodes.GetSandboxMergeStatus;

		TM1Val ret = new TM1Val(serv);
		
		defReq(action, ret, new TM1Val(cubeName), new TM1Val(recordsLimit), new TM1Val(summaryOnly), new TM1Val(compareWithBase));
		return ret;
	}

	/**
	 *  gets a TM1 interface client object to represent the client in use in the current connection to the server
	 * @return TM1Client
	 * 
	 *  Note: zero latency on second call and then
	 */
	public TM1Client getCurrentClient() {
        if (!alreadyConnected)
        	return new TM1Client(79, TM1ValType.INT, true);

        // The first result is cached even if it is an error. Later calls reuse it even after
        // m_userName has changed.
        if (m_currentClient == null)
        {
        	m_currentClient = new TM1Client(serv);
            getListObject(TM1Properties.ServerClients, m_userName, m_currentClient);
        }

    	return m_currentClient;
    }

	/**
	 * The server folder is read as a property into a TM1EntryFolder holder.
	 */
	public TM1EntryFolder getApplication() {
        if (!alreadyConnected)
        	return new TM1EntryFolder(79, TM1ValType.INT, true);

        TM1EntryFolder ret = new TM1EntryFolder(serv);
        getProperty(TM1Properties.ServerFolder, ret);
        return ret;
	}

	/**
	 * changeSetBegin, changeSetEnd and changeSetUndo queue their codes with a fresh holder. Only
	 * the undo call takes an argument.
	 */
	public TM1Val changeSetBegin()
	{
		int action = TM1FnCodes.ChangeSetBegin;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret);
		return ret;
	}

	public TM1Val changeSetEnd()
	{
		int action = TM1FnCodes.ChangeSetEnd;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret);
		return ret;
	}

	public TM1Val changeSetUndo(TM1Val changeSetToUndo)
	{
		int action = TM1FnCodes.ChangeSetUndo;

		TM1Val ret = new TM1Val(serv);

		defReq(action, ret, changeSetToUndo);
		return ret;
	}

	/**
	 * Builds the request array by hand: code, rowset handle, cube handle, filter type, filter
	 * description, and ret in the last slot as holder. The array goes to serv.deferredRequest; no
	 * flush happens in this method.
	 */
	public TM1Val getOLEDBRowsetData(TM1Object rowSetHandle, int cubeHandle, int filterType, TM1Val filterDesc)
	{
		int action = TM1FnCodes.OLEDBRowsetGetData;

		TM1Val o = TM1Val.makeArrayVal(6);

		o.addToArray(0, new TM1Val(action));
		o.addToArray(1, rowSetHandle);
		o.addToArray(2, new TM1Val(cubeHandle));
		o.addToArray(3, new TM1Val(filterType));
		o.addToArray(4, filterDesc);

		TM1Val ret = new TM1Val(serv);
		o.addToArray(5, ret);
		serv.deferredRequest(o);
		return ret;
	}

	/**
	 * Five slots: code, rowset handle, cube handle, filter description, and a TM1Object holder in
	 * the last slot.
	 */
	public TM1Object getOLEDBRowset(int cubeHandle, TM1Object paramRowSetHandle, TM1Val filterDesc)
	{
		int action = TM1FnCodes.OLEDBRowsetGet;

		TM1Val o = TM1Val.makeArrayVal(5);

		o.addToArray(0, new TM1Val(action));
		o.addToArray(1, paramRowSetHandle);
		o.addToArray(2, new TM1Val(cubeHandle));
		o.addToArray(3, filterDesc);

		TM1Object ret = new TM1Object(serv);
		o.addToArray(4, ret);
		serv.deferredRequest(o);
		return ret;
	}
	
	/**
	 * The test number goes first, followed by the caller's string and int parameter values.
	 */
	public TM1Val runUnitTests(int testNumber, TM1Val stringParams, TM1Val intParams)
	{
		int action = TM1FnCodes.RunUnitTests;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, new TM1Val(testNumber), stringParams, intParams);
		
		return ret;
	}

	/**
	 * Sends the target, the value text and the delta mode in that order.
	 */
	public TM1Val dataSpread(TM1Val target, TM1Val txtval, TM1Val deltamode)
	{
		int action = TM1FnCodes.CubeCellSpread;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, target, txtval, deltamode);
		return ret;
	}

	/**
	 * The holder is a TM1Blob, although the declared return type is TM1Val.
	 */
	public TM1Val SystemServerURLHandleGet(TM1Val url)
	{
		int action = TM1FnCodes.SystemServerURLHandleGet;

		TM1Blob ret = new TM1Blob(serv);
		defReq(action, ret,url);
		return ret;
	}

	/**
	 * The CAM association methods pass their TM1Val arguments unchanged, in parameter order, with
	 * a fresh holder.
	 */
	public TM1Val AssociateCAMIDToGroup(TM1Val camID, TM1Val tm1Group, TM1Val domain, TM1Val useCAMPasswordFlag)
	{
		int action = TM1FnCodes.AssociateCAMIDToGroup;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, camID, tm1Group, domain, useCAMPasswordFlag);
		return ret;
	}

	public TM1Val RemoveCAMIDAssociationFromGroup(TM1Val camID, TM1Val tm1Group)
	{
		int action = TM1FnCodes.RemoveCAMIDAssociationFromGroup;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, camID, tm1Group);
		return ret;
	}

	public TM1Val RemoveCAMIDAssociation(TM1Val camID, TM1Val domain)
	{
		int action = TM1FnCodes.RemoveCAMIDAssociation;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, camID, domain);
		return ret;
	}

	public TM1Val GetCAMIDsAssociatedWithGroup(TM1Val tm1Group)
	{
		int action = TM1FnCodes.GetCAMIDsAssociatedWithGroup;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, tm1Group);
		return ret;
	}

	public TM1Val GetGroupsAssociatedWithCAMID(TM1Val camID)
	{
		int action = TM1FnCodes.GetGroupsAssociatedWithCAMID;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, camID);
		return ret;
	}

	/**
	 * Sends an HTTP-style request as two arguments. The first is a header array of method name,
	 * url, content type, message header and session context. The second is an array of byte values
	 * holding the body in CHUNK_SIZE pieces.
	 */
	public TM1Val executeRESTRequest(NGRequestMethod httpMethod, String url,
			String contentType,
			String msgHeader, String sessionContext, byte[] byteArrayBody) {
		TM1Val ret = new TM1Val(serv);
		int action = TM1FnCodes.ExecuteRESTRequest;
		int chunks, remainder;
		TM1Val chunkVals;
		
		TM1Val oHeaders = TM1Val.MakeArrayVal(5);
		oHeaders.addToArray(new TM1Val(httpMethod.toString()));
		oHeaders.addToArray(new TM1Val(url));
		oHeaders.addToArray(new TM1Val(contentType));
		oHeaders.addToArray(new TM1Val(msgHeader));
		oHeaders.addToArray(new TM1Val(sessionContext));

		int bodyLen = byteArrayBody.length;
		// For example, a 7000-byte body gives 2 full chunks with remainder 1000, so 3 values of
		// 3000, 3000 and 1000 bytes. An empty body gives 0 chunks and an empty array.
		chunks = bodyLen / CHUNK_SIZE;
		remainder = bodyLen % CHUNK_SIZE;
		if(remainder > 0)
			chunks++;

		int currPos = 0;
		byte[] byteArray = null;
		chunkVals = TM1Val.makeArrayVal(chunks);

		// currPos advances only after full chunks, because the short chunk is always the last one.
		for(int i=0; i<chunks; i++){  
			// Only the final piece is shorter, and only when the length is not a multiple of
			// CHUNK_SIZE. Each piece gets its own buffer, as the values keep them.
			if(i==(chunks - 1) && remainder > 0){
				byteArray = new byte[remainder];
				System.arraycopy(byteArrayBody, currPos, byteArray, 0, remainder); 
			}else{ //Copy 3000 bytes at a time
				byteArray = new byte[CHUNK_SIZE];
				System.arraycopy(byteArrayBody, currPos, byteArray, 0, CHUNK_SIZE); 
				currPos += CHUNK_SIZE;
			}
			chunkVals.addToArray(new TM1Val(byteArray));
		}

		defReq(action, ret, oHeaders, chunkVals);
		return ret;
	}

	public TM1Val executeRESTRequest(NGRequestMethod httpMethod, String url,
			String contentType,
			String msgHeader, String sessionContext,
			String requestBody) { //Overloaded to accept a String body
		byte[] byteArrayBody;
		try {
			// The body string is encoded as UTF-8 before chunking; the catch branch sends an empty
			// body instead.
			byteArrayBody = requestBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			byteArrayBody = new byte[0];
		}
		return executeRESTRequest(httpMethod, url, contentType, msgHeader, sessionContext, byteArrayBody);
	}

	/**
	 * securityRefresh queues the bare code. setSessionLocale sends the desired locale as its only
	 * argument.
	 */
	public TM1Val securityRefresh()
	{
		int action = TM1FnCodes.ServerSecurityRefresh;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret);
		return ret;
	}

	public TM1Val setSessionLocale(TM1Val desiredLocale)
	{
		int action = TM1FnCodes.SessionLocaleSet;

		TM1Val ret = new TM1Val(serv);
		defReq(action, ret, desiredLocale);
		return ret;
	}
	
    /**
     * Logs in with a Kerberos or SPNEGO ticket instead of sending a password. It connects nh and
     * prepares clientMessageConnection like connect, then PerformSingleSignOn runs a two-request
     * exchange. alreadyConnected and the message details are set only if no error ended up on this
     * object.
     */
    synchronized TM1Server connectIntegrated(String hosts[], int port,
    		String ServerName, String UserName,
			String Password, int newcompress, boolean encrypt,
			short to, int camSecurityMode, String integratedSecurityCamNamespace) {

    	if (alreadyConnected)
        	return this;

		// Initiate connection first
    	nh.SetCompression(newcompress);
    	nh.Initialize(hosts, port, encrypt, to);
        if (!nh.Connect()) {
        	setConnectionError();
        	return this;
        }
        
    	// Prepare a socket pair for sending client messages
        clientMessageConnection.SetCompression(newcompress);
        clientMessageConnection.Initialize(hosts, -1, encrypt, to);

		sServ = new TM1Val(ServerName);

        // The name and password are stored in fields because the login callback reads them through
        // getUserName and getPW while getClientToken runs.
        m_userName = UserName;
		// password to be cleared after we get a ticket
		m_pw = Password; 

 		// The return value is ignored. Success is judged by isError on this object, which
 		// PerformSingleSignOn's login request uses as holder.
 		PerformSingleSignOn(camSecurityMode, m_userName, m_pw, integratedSecurityCamNamespace);

		// clear the password ASAP
        m_pw = null;
        
        if (!isError())
        {
        	alreadyConnected = true;
			setClientMessageInfo();
        }

        return this;
    }

	/**
	 * Gets the first GSS-API context token for serviceName. A JAAS login under the configuration
	 * named contextName takes its name and password from m_userName and m_pw through the callback
	 * handler; the username and password parameters are not read. A camNamespace of "negotiate",
	 * in any letter case, switches from Kerberos to SPNEGO. Login and GSS failures propagate as
	 * exceptions.
	 */
	public byte[] getClientToken(final String username, final String password, final String contextName, String serviceName,
			final String camNamespace) throws Exception {

			final String service = serviceName;

			CallbackHandler callbackHandler = getUsernamePasswordHandler();
			LoginContext lc = new LoginContext(contextName, callbackHandler);
		     
		
		    // attempt authentication
			lc.login();
		     
		    // The Subject filled by the login carries the Kerberos credentials used inside doAs
		    // below.
		    final Subject clientSubject = lc.getSubject();
		
		    // Standard object identifiers of the Kerberos V5 and SPNEGO mechanisms.
		    final Oid kerb5Oid = new Oid("1.2.840.113554.1.2.2");   
		    final Oid spnegoOid = new Oid("1.3.6.1.5.5.2");
		        
		    final boolean isNegotiateEnabled = camNamespace.toLowerCase().equals("negotiate");
		    
		        final GSSManager manager = GSSManager.getInstance();
		       
		    // The credential is created inside Subject.doAs, so the GSS provider can use the
		    // credentials of the logged-in subject.
		    GSSCredential cred = (GSSCredential) Subject.doAs(clientSubject,new PrivilegedExceptionAction() {
		        public Object run() throws GSSException, Exception { 
		        	GSSCredential cred = null;
                    try {
			            // get credentials
			            GSSName serverName = manager.createName(getUserName(), GSSName.NT_USER_NAME, kerb5Oid);
			            // A Kerberos credential for the user name in m_userName, canonicalized for
			            // Kerberos, with the default lifetime, usable only to start contexts.
			            cred = manager.createCredential(serverName.canonicalize(kerb5Oid), GSSCredential.DEFAULT_LIFETIME, kerb5Oid, GSSCredential.INITIATE_ONLY);
                    
                        if (isNegotiateEnabled)
                        {
                            // Adds the SPNEGO mechanism to the same credential, so that the SPNEGO
                            // context below can use it.
                            cred.add(serverName, GSSCredential.INDEFINITE_LIFETIME, GSSCredential.INDEFINITE_LIFETIME, spnegoOid, GSSCredential.INITIATE_ONLY);
                        }
                    } catch (GSSException e) {
                    	throw e;
                    } catch (Exception e) {
                    	throw e;
                    }
                    return cred;
		        }
		      }       
		    );
		
		    // With a null name type, the provider's default name type applies to the service name.
		    GSSName sname = manager.createName(service,null);
		    GSSContext context=null;
		    // The context's mechanism matches the credential: Kerberos alone, or SPNEGO when
		    // negotiate was chosen.
		    if(!isNegotiateEnabled){  //Kerberos
		    	context = manager.createContext(sname.canonicalize(kerb5Oid), kerb5Oid,cred, GSSContext.DEFAULT_LIFETIME);
		    }else{ //SPNEGO
		    	context = manager.createContext(sname.canonicalize(spnegoOid), spnegoOid,cred, GSSContext.DEFAULT_LIFETIME);
		    }
		    // No mutual authentication
		    context.requestMutualAuth(false);
		
		    // No credential delegation
		    context.requestCredDeleg(false);
		
		    // An empty input token yields the first token of the exchange. Only that token is
		    // returned, and the context is disposed right after.
		    byte[] token = new byte[0];
		    byte[] retval = context.initSecContext(token, 0, token.length);
		    context.dispose();
		    return retval;
		 
    }

    /**
     * Sends two requests on the open nh. SystemServerGetSSPIInfo returns a service name and an
     * spn; a context token is then obtained and sent, with flags, its length and the spn, in a
     * SystemServerConnectIntegratedLogin request whose holder is this server. If either reply
     * decodes as an error, the method returns an error value built from 152 and 6; otherwise it
     * returns the second decoded value.
     */
    TM1Val PerformSingleSignOn(int camSecurityMode, String UserName,
			String Password, String camNamespace) {

		TM1Object obj0 = new TM1Object(0);
   		TM1Val tobj0 = new TM1Val(obj0);
        TM1Val vers = new TM1Val(ParseVersionString(TM1VERSION));
        byte[] ticket = null;		
        String IPStr = nh.GetIPAddress();
        TM1Val locAddr = new TM1Val(IPStr);
        int action;
        int NumArgs = 8;

        if (camSecurityMode == 8 || camSecurityMode == 9)
        	NumArgs = 7;

        action = TM1FnCodes.SystemServerGetSSPIInfo;

        int index = 0;
       	// This request has three real elements. The fourth slot is its own result holder, so the
       	// reply does not fill the shared TM1Val_NULL.
       	TM1Val o = TM1Val.makeArrayVal(4);
        o.addToArray(index++, new TM1Val(action));
        o.addToArray(index++, tobj0);
        o.addToArray(index++, sServ);
        o.addToArray(index++, new TM1Val());

	    outputLine("Args size in first_msg before def_req= " + o.getArraySize());

         deferredRequest(o);

		outputLine("Args size in first_msg= " + o.getArraySize());

		flushDeferredRequests();
        // After the flush, one more value is decoded from nh's input and used as the service info
        // reply. Its slots 0 and 1 are read as strings.
        TM1Val ret = getTM1ValFromInbuf();
        if (ret.isError()) {
        	ret.copyInto(this); // the server's refusal is the connection's error
        	return new TM1Val(152, 6);
        }

 		String versPrin = ret.getArrayVal(0).getString();
 		String spn = ret.getArrayVal(1).getString();

		if (debugMode)
		{
	 		System.out.println(versPrin);
	 		System.out.println(spn);
		}
	 		try{
			    // By argument position, camNamespace becomes getClientToken's login configuration
			    // name, versPrin its service name, and spn its camNamespace, so the spn decides
			    // between Kerberos and SPNEGO.
			    ticket = getClientToken(UserName, Password, camNamespace, versPrin, spn );
				 if (debugMode)
				    System.out.println("Brirelor TM1->got serviceTicket " + ticket);
			 }catch(LoginException le){
			 System.out.println("Brirelor TM1->PerformSingleSignOn login Exception " + le.toString() );
			}catch(GSSException ge){
			 System.out.println("Brirelor TM1->PerformSingleSignOn Exception " + ge.toString() );
			}catch(Exception pe){
			 System.out.println("Brirelor TM1->PerformSingleSignOn Exception " + pe.toString() );
			}
		// Without a ticket an empty token is sent, and the server's refusal becomes the error.
		if (ticket == null)
			ticket = new byte[0];

 		// build the login argument array
 		boolean IntegratedLogin = true;
   		// Login flags for the payload below: the integrated flag is true and the second flag is
   		// false.
   		boolean UseIbmLogin = false;

   		TM1Val tIntegratedLogin = new TM1Val( IntegratedLogin );
   		TM1Val tUseIbmLogin = new TM1Val( UseIbmLogin );
   		int stringArrayIndex = 0;
       	// Five-slot login payload: the two flags, the ticket bytes, the ticket length and spn. An
       	// empty ticket is sent with length 0.
       	TM1Val stringArray = TM1Val.makeArrayVal(5);
        stringArray.addToArray(stringArrayIndex++, tIntegratedLogin);
        stringArray.addToArray(stringArrayIndex++, tUseIbmLogin);
        TM1Val tTicket = new TM1Val( ticket );
        stringArray.addToArray(stringArrayIndex++, tTicket );
        TM1Val tTicketLen = new TM1Val( ticket.length );
        stringArray.addToArray(stringArrayIndex++, tTicketLen );
        TM1Val tSpn = new TM1Val( spn );
        stringArray.addToArray(stringArrayIndex++, tSpn );

 		// The user slot is sent as an empty string.
 		sCli = new TM1Val("");
        index = 0;
       	TM1Val cli = TM1Val.makeArrayVal(NumArgs);
        cli.addToArray(index++, new TM1Val(TM1FnCodes.SystemServerConnectIntegratedLogin));
        cli.addToArray(index++, tobj0);
        cli.addToArray(index++, sServ);
        cli.addToArray(index++, sCli);
        cli.addToArray(index++, stringArray);
        cli.addToArray(index++, locAddr);
        cli.addToArray(index++, vers);
        // This server is the last slot, so the login reply is copied into it and connectIntegrated
        // reads the outcome with isError.
        cli.addToArray(index++, this);

        outputLine("Args size in first_msg before def_req= " + cli.getArraySize());

        deferredRequest(cli);

		outputLine("Args size in first_msg= " + cli.getArraySize());

		flushDeferredRequests();
        // After the second flush, one more value is decoded and used as this method's result.
        TM1Val ret2 = getTM1ValFromInbuf();

        if (ret2.isError())
        	return new TM1Val(152, 6);

 		if(ret2.type == TM1ValType.OBJECT)
		    return ret2;
   		else
			return ret2;

    }

    /** 
     * Creates a CallbackHandler object that the caller can use 
     * for deferred username and password login to work
     * 
     * 
     * @return CallbackHandler that that contains the username 
     * and password of the user attempting to log in
     */
    private CallbackHandler getUsernamePasswordHandler() {   
       // The handler reads getUserName and getPW when the login calls it, not when it is created.
       // Callbacks other than name and password are skipped without an
       // UnsupportedCallbackException.
       return new CallbackHandler () {
           public void handle(Callback[] callbacks)
               throws IOException, UnsupportedCallbackException {
               for (int i =0; i<callbacks.length;i++) {
                   if (callbacks[i] instanceof NameCallback) {
                       ((NameCallback)callbacks[i]).setName(getUserName());   
                   } else if (callbacks[i] instanceof PasswordCallback) {
                       ((PasswordCallback)callbacks[i]).setPassword(getPW().toCharArray());
                    
                   }
               }                    
           }               
       };
   }
    public String getUserName() {
        return m_userName;
    }
    
    public String getUserDisplayName() {
        return m_userDisplayName;
    }
    
    /**
     * Returns m_pw, which is set only while connectIntegrated runs and is null again after it
     * returns.
     */
    public String getPW() {
        return m_pw;
    }
   
    /**
     * Decrypts through a copy, so sPasswd keeps its encryption flag for any later send.
     */
    public String getPassword() {
        TM1Val pw = new TM1Val();
        pw.copyFrom(sPasswd);
        pw.Encryption(false);
        return pw.getString();
    }

	/**
	 * No connection check. The context string is the only argument, and the holder is returned
	 * under the name error.
	 */
	public TM1Val setClientContext(String newContext)
	{
		int action = TM1FnCodes.SetClientContext;

		TM1Val locale = new TM1Val(newContext);
		TM1Val error = new TM1Val(serv);

		defReq(action, error, locale);
		return error;
	}
	

}
