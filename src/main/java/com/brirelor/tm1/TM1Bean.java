package com.brirelor.tm1;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Keeps the list of TM1 servers reported by the admin hosts, with one AdmFileInfo entry per server
 * name. Each entry holds at most one open connection, shared through a reference count.
 */
public class TM1Bean
{
    private static final int TM1_VERSION_NUMBER   = 3;

    private static final int MAX_SERVERS            = 200;

    private static final int    TCP_MTU              = 1460;
    /**
     * Admin hosts past the tenth in the ';'-separated list are ignored.
     */
    private final         int    MAX_ADMIN_HOSTS      = 10;
    private static int    ADM_HOST_PORT        = 5495; // default value is 5495, and can be set by using setAdminPort function
    /**
     * This is static, so setAdminSSLPort changes the port for every TM1Bean in the process. The
     * server list is fetched from this port.
     */
    private static int    ADM_HOST_SSL_PORT    = 5498;
    private static final int    MAX_LINE_LENGTH       = 1024;
    // #defines for ADM host commands
    private static final int        TM1ADM_SVRTOCL_SERVER_DESCR         = 5;
    private static final int        TM1ADM_SVRTOCL_SERVER_LIST_END      = 6;
    private static final int       TM1ADM_CLTOSVR_CLOSE_CONNECTION     = 7;
    private static final int   TM1ADM_CLTOSVR_SERVER_LIST_GETW     = 12;
    private static final int        ADM_ENTRY_TOKENS                    = 17;
    private TM1Server[]	servers = new TM1Server[MAX_SERVERS];
    /**
     * -1 means the list has not been loaded. Otherwise this is the number of valid entries at the
     * front of admInfo; slots past it may hold stale entries.
     */
    private int		m_numberOfServers = -1;
    private TM1ProgressCallback cbObj;
    private String[]	m_adminHosts;
    private int		m_nAdminHosts;
    private AdmFileInfo[]	admInfo = new AdmFileInfo[MAX_SERVERS];
    private String		m_hostNameList;

    public TM1Bean()												   
    {
        m_numberOfServers = -1;
        m_nAdminHosts = 0;
        m_adminHosts = new String[MAX_ADMIN_HOSTS];
    }

    private boolean debugMode = false;

/* 
 *   Given server information, create a connection with the specified server and client.
 *  
 *   Parameters:
 *   @param HostAddress - String[2]- IP address of the server on which TM1 server is residing
 *   @param PortNum -  the server port number. 
 *   @param ServerName - the name of the TM1 server
 *   @param ClientName- the client name
 *   @param ClientPassword - password for the client
 *   @param Compression - data compression method for TM1 communications
 *   @param HostName1001 - true when called from openConnection1001
 *   @param usingSSL - whether the connection uses SSL
 *   @param protocolVer - the IP protocol version
 *   
 *   Returns:
 *   TM1Server - an object of TM1Server class  
 */
    
    private synchronized TM1Server openConnection(String[] HostAddress, int PortNum, String ServerName, String ClientName, String ClientPassword, int Compression,
            boolean HostName1001, boolean usingSSL, short protocolVer) {
        AdmFileInfo op;
        TM1Server temp;
        String[] IP = new String[2];

        // does this server info exist already
        op = findEntryByServerName(ServerName);
        // An open connection is shared. The same client name gets the existing server and one more
        // reference. A different client name gets error 78 until every reference is closed.
        if ((op!=null) && (op.server!=null)) {
            
            if (op.client!=null && !op.client.equals(ClientName)) {
                // already connected with another client
                return new TM1Server(78, TM1ValType.ERROR, true);
            } else {
                (op.refc)++;
                return op.server;
            }
        }
        // A nonzero address count sends the connection to the admin host that listed the server
        // instead of the listed host address. Slot 0 is used for IPv4 and slot 1 for IPv6. A
        // dual-stack entry gets the admin host in both slots.
        if (op.countIPAddress!=0){

            // 2 = dual stack, 1 = IPv6, otherwise IPv4
            if(op.protocolVer == TM1IPVersion.DUAL){

                IP[0] = op.admIPAddress;
                IP[1] = op.admIPAddress;
            }
            else if(op.protocolVer == TM1IPVersion.IPV6){

                IP[1] = op.admIPAddress;
            }
            else{

                IP[0] = op.admIPAddress;
            }
        }
        else{

            IP = HostAddress;
        }
        // create a pool entry for the connection details
        op = addToAdmInfo(ServerName, "tcp", IP, PortNum, TCP_MTU, ClientName, Compression, usingSSL, protocolVer);

        // create a connection with server
        temp = (new TM1Server()).connect(IP, PortNum, ServerName, ClientName, ClientPassword, op.iCompression, HostName1001, op.bUsingSSL, protocolVer);

        // connection made ?
        if (temp.getType() == TM1ValType.OBJECT) {

            TM1Val val = new TM1Val();
            // property 113 holds the compression
            temp.getProperty(TM1Properties.ServerCompressionFlag, val);
            // The compression the server reports replaces the one requested in the connect call.
            temp.setCompression(val.getInt());

            (op.refc)++;
            // The reference and client are recorded only on success, so a failed attempt leaves
            // the entry free for any client.
            op.server = temp;
            op.client = ClientName;
            temp.setSystemProgressHook(cbObj);
        } else if (temp.getType() == TM1ValType.ERROR) {

            // Error results have their sockets closed before being returned. Results of any other
            // type are returned untouched.
            temp.CloseSockets();
        }

        return(temp);
    }

	/*_*
    * Open a connection with the specified server.
    * <p>
    * The returned TM1Server is an error object if the server is not known.
    * Null is returned if an exception occurred.
    * <p>
    * @param ServerName is a string indicating server name.
    * @param ClientName is a string indicating client name.
    * @param ClientPassword is a string indicating client password.
    * @return TM1Server  an object of TM1Server class.
    *
    */
    public synchronized TM1Server openConnection(String ServerName, String ClientName, String ClientPassword) {

        AdmFileInfo op;
        TM1Server rc=null;

        op = findEntryByServerName(ServerName);
        try {
            if (op!=null) {
                rc = openConnection(op.hostAddress, op.port, ServerName, ClientName, ClientPassword, op.iCompression, false, op.bUsingSSL, op.protocolVer);
            } else {
                // server not found
                rc = new TM1Server(87, TM1ValType.ERROR, true);
            }
        } catch (Exception e) {

            System.out.println("Brirelor TM1->OpenConnection Exception " + e.toString());
        }
        return (rc);
    }

	/*_*
    * Open an integrated connection with the specified server.
    * <p>
    * The returned TM1Server is an error object if the server is not known.
    * <p>
    * @param ServerName is a string indicating server name.
    * @param ClientName is a string indicating client name.
    * @param ClientPassword is a string indicating client password.
    * @param VMName is passed on to the integrated connection.
    * @return TM1Server  an object of TM1Server class.
    *
    */
    public synchronized TM1Server openConnection(String ServerName,String ClientName, String ClientPassword,String VMName) {

        String[] IP = new String[2];
        AdmFileInfo op;
        TM1Server temp;
        String ClientPlatform="TM1_INTEGRATED_CONNECTION"; // use this defined value for the client connection

        op = findEntryByServerName(ServerName);
        if (op==null) {
            // server not found
            return new TM1Server(87, TM1ValType.ERROR, true);
        }
        // The client is recorded as ClientPlatform, not ClientName. Any integrated open therefore
        // shares an existing integrated connection whatever its client name. It is refused with 78
        // while a connection under another client name holds the server.
        if (op.server!=null) {
            if (op.client!=null && !op.client.equals(ClientPlatform)) {
                // already connected with another client
                return new TM1Server(78, TM1ValType.ERROR, true);
            } else {
                (op.refc)++;
                return op.server;
            }
        }



        if (op.countIPAddress!=0){

            // 2 = dual stack, 1 = IPv6, otherwise IPv4
            if(op.protocolVer == TM1IPVersion.DUAL){

                IP[0] = op.admIPAddress;
                IP[1] = op.admIPAddress;
            }
            else if(op.protocolVer == TM1IPVersion.IPV6){

                IP[1] = op.admIPAddress;
            }
            else{

                IP[0] = op.admIPAddress;
            }
        }
        else{

            IP = op.hostAddress;
        }

        // create a connection with server
        op = addToAdmInfo(ServerName, "tcp", IP, op.port, TCP_MTU, ClientPlatform, op.iCompression, op.bUsingSSL, op.protocolVer);
        // op is the existing entry here, since addToAdmInfo finds ServerName again and returns it
        // unchanged.
        temp = (new TM1Server()).connectIntegrated(IP, op.port, ServerName, ClientName, ClientPassword, op.iCompression, op.bUsingSSL, op.protocolVer, 5, VMName);
        if (temp.getType() == TM1ValType.OBJECT) {
            TM1Val val = new TM1Val();
            // property 126 holds the client name, 113 the compression
            temp.getProperty(TM1Properties.ServerClientName,val);
            temp.setClientName(val.getString());
            temp.getProperty(TM1Properties.ServerCompressionFlag,val);
            temp.setCompression(val.getInt());

            (op.refc)++;
            op.server = temp;
            op.client = ClientPlatform;
            temp.setSystemProgressHook(cbObj);
        } else if (temp.getType() == TM1ValType.ERROR) {
            temp.CloseSockets();
        }
        return(temp);
    }

	/*_*
    * Open a connection with the specified server, passing the 10.01 flag on to the connection.
    * <p>
    * The returned TM1Server is an error object if the server is not known.
    * Null is returned if an exception occurred.
    * <p>
    * @param ServerName is a string indicating server name.
    * @param ClientName is a string indicating client name.
    * @param ClientPassword is a string indicating client password.
    * @return TM1Server  an object of TM1Server class.
    *
    */
    public synchronized TM1Server openConnection1001(String ServerName,String ClientName, String ClientPassword) {
        AdmFileInfo op;
        TM1Server rc=null;

        op = findEntryByServerName(ServerName);
        try {
            if (op!=null) {
                rc = openConnection(op.hostAddress,op.port,ServerName,ClientName,ClientPassword,op.iCompression,true,op.bUsingSSL,op.protocolVer);
            } else {
                // server not found
                rc = new TM1Server(87, TM1ValType.ERROR, true);
            }
        } catch (Exception e) {
            System.out.println("Brirelor TM1->OpenConnection Exception " + e.toString());
        }
        return (rc);
	}

	/*_*
    * Close connection to a TM1Server.
    * <p>
    * The connection is disconnected once its reference count drops to zero.
    * @param t is a server object to close connection.
    * @return TM1Val   true if the server was found and false otherwise.
    *
    */
    public synchronized TM1Val closeConnection(TM1Server t) {
        AdmFileInfo op;
        // The server is matched, case-insensitively, by the name the server object reports.
        op = findEntryByServerName(t.yourName());
        if (op==null)
            return (new TM1Val(false));
        (op.refc)--;
        // Only the last close disconnects. The entry stays in the list, so the server can be
        // opened again.
        if (op.refc == 0) {
            t.disconnect();
            op.server = null;
            op.client=null;
        }
        return (new TM1Val(true));
    }

	/*_*
    * Get the number of available TM1 Servers.
    * <p>
    * @return int	number of available TM1 Servers
    *
    */
    public synchronized int getNumberOfServers() {

        // The list is loaded lazily. While no admin host has answered, the count stays -1, is
        // returned as such, and every later call queries the hosts again.
        if (-1 == m_numberOfServers) {
            // With no admin host configured, the local host is queried.
            if (m_hostNameList==null || m_hostNameList.length()==0)
                m_hostNameList = addLocalHost(m_hostNameList);
            getAdmEntryList();
        }
        return(m_numberOfServers);
    }

	/*_*
    * Refresh number of servers.
    * <p>
    *
    */
    public synchronized void refreshServers() {
        // This copy is taken before reloading because getAdmEntryList refills admInfo from index 0
        // and would overwrite these entries. Math.max covers a count of -1. The copy shares the
        // entry objects.
        AdmFileInfo[] old = Arrays.copyOf(admInfo, Math.max(m_numberOfServers, 0));
        m_numberOfServers = -1;
        getNumberOfServers();
        // An entry that holds a connection stays as it is, with its server and reference count.
        for (AdmFileInfo o : old) {
            if (o.server == null)
                continue;
            int i = 0;
            // A connected server that is still listed replaces its fresh entry, keeping its server
            // and reference count. One no longer listed is appended after the last entry. If the
            // reload found nothing, the count of -1 is first set to 0, so the connected entries
            // still form the list.
            while (i < m_numberOfServers && !admInfo[i].serverName.equalsIgnoreCase(o.serverName))
                i++;
            if (i >= m_numberOfServers) {
                m_numberOfServers = i;
                ensureAdmCapacity();
                m_numberOfServers++;
            }
            admInfo[i] = o;
        }
    }

	/*_*
    * Get the specified TM1Server object.
    * <p>
    * An error TM1Server is returned if the server is not known or not connected.
    * <p>
    * @param ServerName the name of the required TM1Server
    * @return tm1Server  an object of TM1Server class.
    *
    */
    public TM1Server getServer(String ServerName) {
        AdmFileInfo op;
        TM1Server rc;
        op = findEntryByServerName(ServerName);
        if (op==null)
            rc = new TM1Server(87, TM1ValType.ERROR, true);
        else if (op.server==null)
            rc= new TM1Server(79, TM1ValType.ERROR, true);
        else
            rc=op.server;
        return (rc);
    }
    
    /*_*
    * Get the specified TM1Server object.
    * <p>
    * An error TM1Server is returned if the server list is not loaded or the server is not connected.
    * <p>
    * @param number index of the required TM1Server
    * @return tm1Server  an object of TM1Server class.
    *
    */
    public TM1Server getServer(int number) {
        TM1Server rc;
        // This does not load the list, so before any lookup every index answers error 87.
        if (m_numberOfServers==-1)
            rc = new TM1Server(87, TM1ValType.ERROR, true);
        else if (admInfo[number].server==null)
            rc= new TM1Server(79, TM1ValType.ERROR, true);
        else
            rc=admInfo[number].server;
        return(rc);
    }

	/*_*
    * Get the specified TM1Server name.
    * <p>
    * @param index number of the required TM1Server in the list
    * @return String specified TM1Server name.
    *
    */
    public String getServerName(int index) {
        // The list is loaded if needed. "" is returned when no admin host answered.
        getNumberOfServers();
        if (m_numberOfServers==-1)
            return ("");
        return(admInfo[index].serverName);
    }
    
	/*_*
    * Append the local host name to a ';'-separated list of host names.
    * <p>
    * @param szList list of host names
    * @return String appended string.
    *
    */
    private String addLocalHost(String szList) {
        InetAddress me;
        String szLocalHostName;
        try {
            me = InetAddress.getLocalHost();
            szLocalHostName = me.getHostName();
            // A null list becomes the host name alone. Otherwise ";name" is appended, so an empty
            // list becomes ";name" and the tokenizer drops the leading empty token.
            if (szList==null)
                szList = new String(szLocalHostName);
            else {
                szList = szList.concat(";");
                szList = szList.concat(szLocalHostName);
            }
        } catch (UnknownHostException e) {
        }
        return szList;
    }

	/*_*
    * Set the ';'-separated list of administration hosts.
    * <p>
    * An empty list means the local host.
    * @param szList list of host names
    *
    */
    public void setAdminHost(String szList) {

        m_hostNameList = new String(szList);
        if (m_hostNameList.length()==0)
            m_hostNameList = addLocalHost(m_hostNameList);
        // This forces the next lookup to reload from index 0. Entries holding a connection are
        // carried over only by refreshServers.
        m_numberOfServers = -1;
    }

	/*_*
    * Set directory used for administration.
    * <p>
    * This method does nothing.
    * @param path path to administration directory on disk.
    *
    */
    public void setAdminDirectory(String path) {}


    /**
     * True when ip equals any address bound to the given interfaces.
     */
    private boolean isSameMachine(Enumeration<NetworkInterface> en, InetAddress ip)
    {
        while (en.hasMoreElements()) {
            NetworkInterface intf = en.nextElement();
            Enumeration<InetAddress> adds = intf.getInetAddresses();
            while (adds.hasMoreElements()) {
                InetAddress addr = adds.nextElement();
                if (addr.equals(ip))
                    return true;
            }
        }
        return false;
    }

    /**
     * Queries every configured admin host over SSL on ADM_HOST_SSL_PORT and appends each server
     * description it gets to admInfo. The count stays -1 unless some host answers with an
     * end-of-list or a usable entry.
     */
    private void getAdmEntryList() {
        TM1NetClass tmNetSock;
        InetAddress me;
        byte[] receiveBuf;
        int messageType,messageSize;
        boolean isLocalHostQueried = false;
        boolean isLocal;
        ArrayList<NetworkInterface> nicEls;

        tmNetSock = new TM1NetClass();
        receiveBuf = new byte[MAX_LINE_LENGTH];
        // A null host list yields no admin hosts, which leaves the count at -1.
        m_nAdminHosts = m_hostNameList == null ? 0 : str_to_tokens(m_hostNameList, m_adminHosts,MAX_ADMIN_HOSTS, ';');
        try{
            // The interfaces are read once. If they cannot be listed, no host counts as local and
            // every host name is queried.
            nicEls = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e){
            nicEls = new ArrayList<NetworkInterface>();
        }
        String[] sTokens = new String[ADM_ENTRY_TOKENS];
        for (int i=0; i<m_nAdminHosts; i++) {
            // check if server is on the local machine
            try {
                me = InetAddress.getByName(m_adminHosts[i]);
                // A fresh enumeration is needed for each host because isSameMachine consumes it.
                isLocal = isSameMachine(Collections.enumeration(nicEls), me);
                if (isLocal) {

                    // Several names of this machine would return the same list, so only the first
                    // one is queried and its entries are not duplicated. Remote hosts are not
                    // checked against each other, and a lookup returns the first entry of a
                    // duplicated name.
                    if (isLocalHostQueried == true)
                        continue;
                    isLocalHostQueried = true;
                }
            } catch (UnknownHostException e) {
                // A host name that does not resolve is skipped without error.
                continue;
            }
            // Check if TCP socket valid (may have to resolve server's name).
            tmNetSock.Initialize(m_adminHosts[i], ADM_HOST_SSL_PORT, true, TM1IPVersion.DUAL);
            if (tmNetSock.Connect()) {
                // Send server list request
                tmNetSock.PutShort(TM1ADM_CLTOSVR_SERVER_LIST_GETW);
                tmNetSock.PutString(tmNetSock.GetIPAddress());
                tmNetSock.Flush();
                messageType = (tmNetSock.GetShort());
                // An end-of-list as the first reply still marks the list as loaded, with no
                // servers.
                if (messageType == TM1ADM_SVRTOCL_SERVER_LIST_END && m_numberOfServers == -1)
                    m_numberOfServers = 0;
                // Only decode "server description" messages. Wait until an "end of list" message.
                while (messageType == TM1ADM_SVRTOCL_SERVER_DESCR) {
                    messageSize = tmNetSock.GetShort();
                    // A negative size ends reading with the message type still at description, so
                    // the list is reported as broken below.
                    if (messageSize < 0)
                        break;
                    if (messageSize > receiveBuf.length)
                        receiveBuf = new byte[messageSize];
                    tmNetSock.net_Read(receiveBuf, messageSize);
                    String fileString=null;
                    try {
                        // Only messageSize bytes are decoded, so bytes left from a longer earlier
                        // message are ignored.
                        fileString = new String(receiveBuf, 0, messageSize, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        fileString = "";
                    }
                    // Tokens an older admin host does not send stay null, not those of the entry before.
                    Arrays.fill(sTokens, null);
                    // Fields 0 to 7 are required: name, protocol, host address, port, MTU, address
                    // count, address list and compression. Field 8 is the SSL flag, 15 the second
                    // host address and 16 the IP version. Fields 9 to 14 are not read.
                    if (str_to_tokens(fileString, sTokens, ADM_ENTRY_TOKENS, ',', true) >= 8) {
                        if (m_numberOfServers == -1)
                            m_numberOfServers = 0;
                        ensureAdmCapacity();
                        try {
                            admInfo[m_numberOfServers] = new AdmFileInfo();
                            admInfo[m_numberOfServers].serverName = strip_quotes(sTokens[0]);
                            admInfo[m_numberOfServers].protocol = strip_quotes(sTokens[1]);
                            admInfo[m_numberOfServers].hostAddress[0] = strip_quotes(sTokens[2]);
                            // A field that is not a number throws here and drops the whole entry.
                            // The count is not advanced, so the next entry overwrites the
                            // half-filled slot.
                            admInfo[m_numberOfServers].port = Integer.valueOf(strip_quotes(sTokens[3])).intValue();
                            admInfo[m_numberOfServers].mtu = Integer.valueOf(strip_quotes(sTokens[4])).intValue();
                            admInfo[m_numberOfServers].countIPAddress = Integer.valueOf(strip_quotes(sTokens[5])).intValue();
                            admInfo[m_numberOfServers].listIPAddress = strip_quotes(sTokens[6]);
                            admInfo[m_numberOfServers].iCompression = Integer.valueOf(strip_quotes(sTokens[7])).intValue();

                            // SSL is turned on only by a numeric nonzero flag. An absent flag
                            // leaves it off.
                            if (sTokens[8] != null && Integer.valueOf(strip_quotes(sTokens[8])).intValue() != 0)
                                admInfo[m_numberOfServers].bUsingSSL = true;
                            admInfo[m_numberOfServers].hostAddress[1] = strip_quotes(sTokens[15]);
                            String version = strip_quotes(sTokens[16]);
                            // 0 = IPv4, 1 = IPv6, 2 = dual stack
                            admInfo[m_numberOfServers].protocolVer = TM1IPVersion.IPV4;
                            if (null != version) {
                                // The version is compared case-sensitively. A missing or other
                                // value leaves IPv4.
                                if (version.equals("ipv6"))
                                    admInfo[m_numberOfServers].protocolVer = TM1IPVersion.IPV6;
                                if (version.equals("dual"))
                                    admInfo[m_numberOfServers].protocolVer = TM1IPVersion.DUAL;
                            }


                            // Recording the admin host lets connections go through it when the
                            // address count is nonzero, and lets getAdminHost report it.
                            admInfo[m_numberOfServers].admIPAddress = m_adminHosts[i];

                            (m_numberOfServers)++;
                        } catch (NumberFormatException e) {
                            // an entry with a field that is not a number is left out
                            postError("Brirelor TM1->Error reading server description " + fileString);
                        }

                    }
                    messageType = tmNetSock.GetShort();
                }
                if (messageType != TM1ADM_SVRTOCL_SERVER_LIST_END)
                    postError("Brirelor TM1->Error reading list of servers");
                // Disconnect from admin host
                tmNetSock.PutShort(TM1ADM_CLTOSVR_CLOSE_CONNECTION);
                tmNetSock.Flush();
                tmNetSock.Disconnect();
            }
        }
    }

    /**
     * The match is case-insensitive. The list is loaded first, so a lookup can contact the admin
     * hosts. Returns the first match, or null.
     */
    private AdmFileInfo findEntryByServerName(String searchStr) {
        int i;
        getNumberOfServers();
        for (i = 0; i < m_numberOfServers; i++) {
            if ((admInfo[i].serverName).equalsIgnoreCase(searchStr)) {
                return (admInfo[i]);

            }
        }
        return (null);
    }

    /**
     * This must run before writing admInfo[m_numberOfServers]. The array doubles: with length 200
     * and a count of 200 it grows to 400.
     */
    private void ensureAdmCapacity() {
        if (m_numberOfServers >= admInfo.length)
            admInfo = Arrays.copyOf(admInfo, Math.max(admInfo.length * 2, m_numberOfServers + 1));
    }

    /**
     * If an entry of that name exists it is returned unchanged and every other argument is
     * ignored. Only a new name is appended with these values. Callers therefore read compression
     * and SSL back from the returned entry, not from their own arguments.
     */
    private AdmFileInfo addToAdmInfo(String serverName, String Protocol, String[] HostAddress, int portNum, int mtu, String ClientName, int Compression, boolean usingSSL, short protocolVer) {
        AdmFileInfo op;
        if ((op=findEntryByServerName(serverName))!=null)
            return(op);
        ensureAdmCapacity();
        int index = m_numberOfServers;
        admInfo[m_numberOfServers] = new AdmFileInfo();
        admInfo[m_numberOfServers].serverName = serverName;
        admInfo[m_numberOfServers].protocol   = Protocol;
        admInfo[m_numberOfServers].hostAddress = HostAddress;
        admInfo[m_numberOfServers].port = portNum;
        admInfo[m_numberOfServers].mtu = mtu;
        admInfo[m_numberOfServers].client = ClientName;
        admInfo[m_numberOfServers].iCompression = Compression;
        admInfo[m_numberOfServers].bUsingSSL=usingSSL;
        admInfo[m_numberOfServers].protocolVer=protocolVer;
        m_numberOfServers++;
        return(admInfo[index]);
    }


    /**
     * This follows the same rule as the overload above, and also stores the address count, the
     * admin host and the address list for a new name.
     */
    private AdmFileInfo addToAdmInfo(String serverName, String Protocol, String[] HostAddress, int portNum, int mtu, String ClientName, int Compression, int ccountIPAddress,  String hadmIPAddress, String listIP, boolean usingSSL, short protocolVer) {
        AdmFileInfo op;
        if ((op=findEntryByServerName(serverName))!=null)
            return(op);
        ensureAdmCapacity();
        int index = m_numberOfServers;
        admInfo[m_numberOfServers] = new AdmFileInfo();
        admInfo[m_numberOfServers].serverName = serverName;
        admInfo[m_numberOfServers].protocol   = Protocol;
        admInfo[m_numberOfServers].hostAddress = HostAddress;
        admInfo[m_numberOfServers].port = portNum;
        admInfo[m_numberOfServers].mtu = mtu;
        admInfo[m_numberOfServers].client = ClientName;
        admInfo[m_numberOfServers].iCompression = Compression;
        admInfo[m_numberOfServers].countIPAddress = ccountIPAddress;	       
        admInfo[m_numberOfServers].admIPAddress = hadmIPAddress;
        admInfo[m_numberOfServers].listIPAddress = listIP;
        admInfo[m_numberOfServers].bUsingSSL=usingSSL;
        admInfo[m_numberOfServers].protocolVer=protocolVer;
        m_numberOfServers++;
        return(admInfo[index]);
    }


	/*_*
    * Set the progress callback object.
    * <p>
    * @param progress is a progress callback object that implements the TM1ProgressCallback interface.
    */
    public void setProgressHook(TM1ProgressCallback progress) {
        // The hook is also applied to connections already open. Connections opened later get it
        // when they connect.
        cbObj = progress;
        for (int i = 0; i < m_numberOfServers; i++)
            if (admInfo[i].server != null)
                admInfo[i].server.setSystemProgressHook(cbObj);
    }

	/*_*
    * Get the version number of this bean.
    * <p>
    * @return int version number
    *
    */
    public int getVersion() {
        return(TM1_VERSION_NUMBER);
    }

    /**
     * Splits szText at iDelimiter into at most iMaxTokens trimmed tokens and returns how many were
     * stored. Empty tokens between delimiters are dropped. The text after the last delimiter is
     * always stored if there is room, even when it is empty. For "h1; h2;;h3" with ';' this stores
     * h1, h2, h3 and returns 3. Once iMaxTokens is reached, the rest of the text is ignored.
     */
    private int str_to_tokens(String szText, String[] pToken, int iMaxTokens, int iDelimiter, boolean gettingXLN) {

        int start=0;
        int ind;
        int tokencount=0;

        ind = szText.indexOf(iDelimiter,start);
        while (ind!=-1) {
            // In gettingXLN mode a delimiter splits only when the character before it is a double
            // quote, or when it opens the text. Delimiters inside quoted fields therefore stay in
            // their field, and every field must be quoted to be split off.
            if (gettingXLN) {
                if (ind<=0 || (ind>0 && (szText.charAt(ind-1)=='\"'))) {
                    pToken[tokencount] = szText.substring(start, ind);
                    start = ind+1 ;
                    pToken[tokencount] = pToken[tokencount].trim();
                    if (pToken[tokencount].length()>0)
                        tokencount++;
                    if (tokencount >= iMaxTokens)
                        break;
                } else {
                    // delimiter not preceded by a closing quote: keep scanning for the next one
                    ind = szText.indexOf(iDelimiter, ind+1);
                    continue;
                }
            } else {
                pToken[tokencount] = szText.substring(start, ind);
                start = ind+1;
                pToken[tokencount] = pToken[tokencount].trim();
                if (pToken[tokencount].length()>0)
                    tokencount++;
                if (tokencount >= iMaxTokens)
                    break;
            }
            ind = szText.indexOf(iDelimiter,start);
        }
        if (tokencount<iMaxTokens) {
            pToken[tokencount] = szText.substring(start,szText.length()).trim();
            tokencount++;
        }

        return tokencount;
    }

    private int str_to_tokens(String szText, String[] pToken, int iMaxTokens, int iDelimiter) {
        return str_to_tokens(szText,pToken,iMaxTokens,iDelimiter,false);
    }


    /**
     * Removes one pair of surrounding double quotes, only when both ends have one. null is
     * returned as is.
     */
    private String strip_quotes(String str) {

        int len;
        if (null!=str) {
            len = str.length();
            if (str.charAt(0)=='\"' && str.charAt(len-1)=='\"') {
                return str.substring(1,len-1);
            }
        }
        return str;

    }
    
    /**
     * Errors are printed only in debug mode; otherwise they are dropped.
     */
    private void postError(String szError) {

        if (debugMode)
            System.out.println(szError);
    }

	/*_*
    * Set debug output to System.out.
    * <p>
    * @param debug  true if debug information is to be sent to System.out
    *
    */
    public void setDebugMode(boolean debug) {
        debugMode=debug;
    }

	/*_*
    * Set administration port.
    *
    * @param serverPort administration port.
    *
    */
    public void setAdminPort (int serverPort)
    {
        ADM_HOST_PORT = serverPort;

    }
	
	/*_*
    * Sets administration SSL port.
    *
    * @param serverPort administration SSL port, used to fetch the list of servers.
    *
    */

    public void setAdminSSLPort (int serverPort)
    {
        ADM_HOST_SSL_PORT = serverPort;

    }

	/*_*
    * Open a CAM connection with the specified server using a passport.
    * <p>
    * The returned TM1Server is an error object if the server is not known.
    * Null is returned if an exception occurred.
    * <p>
    * @param ServerName is a String indicating server name.
    * @param ClientName is a String indicating client name.
    * @param passport is the CAM passport.
    * @return TM1Server  an object of TM1Server class.
    *
    */

    public synchronized TM1Server openCAMConnectionWithPassport (String ServerName, String ClientName, TM1Val passport)
    {
        AdmFileInfo op;
        TM1Server rc=null;
        op = findEntryByServerName(ServerName);
        try {
            if (op!=null) {
                rc = openCAMConnection(op.hostAddress, op.port, ServerName, ClientName, op.iCompression, op.bUsingSSL, op.protocolVer, passport, TM1FnCodes.SystemServerConnectWithCAMPassport);
            } else {
                // server not found
                rc = new TM1Server(87, TM1ValType.ERROR, true);
            }
        } catch (Exception e) {
            System.out.println("Brirelor TM1->OpenConnection Exception " + e.toString());
        }
        return (rc);
    }

	/*_*
    * Open a CAM connection with the specified server by giving a namespace.
    * <p>
    * The returned TM1Server is an error object if the server is not known.
    * Null is returned if an exception occurred.
    * <p>
    * @param ServerName is a String indicating server name.
    * @param ClientName is a String indicating client name.
    * @param namespace is a String indicating namespace of the server.
    * @return TM1Server  an object of TM1Server class.
    *
    */
    public synchronized TM1Server openCAMConnectionWithNamespace (String ServerName, String ClientName, TM1Val namespace)
    {
        AdmFileInfo op;
        TM1Server rc=null;
        op = findEntryByServerName(ServerName);
        try {
            if (op!=null) {
                rc = openCAMConnection(op.hostAddress, op.port, ServerName, ClientName, op.iCompression, op.bUsingSSL, op.protocolVer, namespace, TM1FnCodes.SystemServerConnectWithCAMNamespace);
            } else {
                // server not found
                rc = new TM1Server(87, TM1ValType.ERROR, true);
            }
        } catch (Exception e) {
            System.out.println("Brirelor TM1->OpenConnection Exception " + e.toString());
        }
        return (rc);
    }

	/*_*
    * Get server configuration values returned from a connection.
    * <p>
    * @param ServerName the name of the server
    * @param ClientName the client name
    *
    * @return TM1Val containing values returned from the connection.
    *
    */
    public synchronized TM1Val getServerConfig(String ServerName, String ClientName){
        TM1Server server;
        String[] IP = new String[2];
        AdmFileInfo op;
        TM1Val rc=null;
        op = findEntryByServerName(ServerName);
        try {
            if (op!=null) {
                // The stored config is reused only while the entry holds a connection. Otherwise
                // it is fetched again and replaces the stored one.
                if (op.server != null &&  op.vSvrConfig != null)
                    rc = op.vSvrConfig;
                else {
                    server = new TM1Server();
                    if (op.countIPAddress != 0) {

                        // 2 = dual stack, 1 = IPv6, otherwise IPv4
                        if (op.protocolVer == TM1IPVersion.DUAL) {

                            IP[0] = op.admIPAddress;
                            IP[1] = op.admIPAddress;
                        } else if (op.protocolVer == TM1IPVersion.IPV6) {

                            IP[1] = op.admIPAddress;
                        } else {

                            IP[0] = op.admIPAddress;
                        }
                    } else {

                        IP = op.hostAddress;
                    }
                    op = addToAdmInfo(ServerName, "tcp", IP, op.port, TCP_MTU, ClientName, op.iCompression, op.bUsingSSL, op.protocolVer);
                    op.vSvrConfig = server.getServerConfig(IP, op.port, ServerName, op.iCompression, op.bUsingSSL, op.protocolVer);
                    rc = op.vSvrConfig;
                }
            } else {
                // server not found
                rc = new TM1Val(87, TM1ValType.INT, true);
            }
        } catch (Exception e) {
            System.out.println("Brirelor TM1->GetServerConfig Exception " + e.toString());
        }
        return (rc);
    }

    /**
     * This follows the same sharing and address rules as the private openConnection. The passport
     * or namespace is sent with the given request code instead of a password.
     */
    private synchronized TM1Server openCAMConnection(String[] HostAddress, int PortNum, String ServerName, String ClientName, int Compression, boolean usingSSL, short protocolVer, TM1Val passport, int requestCode)
    {
        AdmFileInfo op;
        TM1Server temp;
        String[]  IP = new String[2] ;

        // does this server info exist already

        op = findEntryByServerName(ServerName);
        if ((op!=null) && (op.server!=null)) {
            if (op.client!=null && !op.client.equals(ClientName)) {
                // already connected with another client
                return new TM1Server(78, TM1ValType.ERROR, true);
            } else {
                (op.refc)++;
                return op.server;
            }
        }

        if (op.countIPAddress!=0){

            // 2 = dual stack, 1 = IPv6, otherwise IPv4
            if(op.protocolVer == TM1IPVersion.DUAL){

                IP[0] = op.admIPAddress;
                IP[1] = op.admIPAddress;
            }
            else if(op.protocolVer == TM1IPVersion.IPV6){

                IP[1] = op.admIPAddress;
            }
            else{

                IP[0] = op.admIPAddress;
            }
        }
        else{

            IP = HostAddress;
        }
        // create a pool entry for the connection details

        op = addToAdmInfo(ServerName, "tcp", IP, PortNum, TCP_MTU, ClientName, Compression, usingSSL, protocolVer);

        // create a connection with server
        temp = (new TM1Server()).connect(IP, PortNum, ServerName, op.iCompression, op.bUsingSSL, protocolVer, passport, requestCode);

        // connection made ?
        if (temp.getType() == TM1ValType.OBJECT) {
            TM1Val val = new TM1Val();
            // property 126 holds the client name, 127 the display name, 113 the compression
            temp.getProperty(TM1Properties.ServerClientName, val);
            temp.setClientName(val.getString());
            temp.getProperty(TM1Properties.ServerClientDisplayName, val);
            temp.setClientDisplayName(val.getString());
            temp.getProperty(TM1Properties.ServerCompressionFlag, val);
            temp.setCompression(val.getInt());
            (op.refc)++;
            op.server = temp;
            op.client = ClientName;
            temp.setSystemProgressHook(cbObj);
        } else if (temp.getType() == TM1ValType.ERROR) {
            temp.CloseSockets();
        }
        return temp;
    }

    /**
     * Returns the admin host that listed the server, or null for an unknown name.
     */
    public String getAdminHost(String serverName){

        AdmFileInfo op;
        op = findEntryByServerName(serverName);
        return op == null ? null : op.admIPAddress;
    }
}
