/*
 * Public mutable fields with no methods; callers set and read each one directly.
 */
package com.brirelor.tm1;

class AdmFileInfo {
    public TM1Server server;
    public String serverName;
    public String protocol;
    public short protocolVer;
    /**
     * Always a two-slot array whose entries start null until assigned.
     */
    public String[] hostAddress = new String[2];
    public int port;
    public int mtu;
    public String client;
    public int refc = 0;
    public int countIPAddress;
    public String listIPAddress;
    public int iCompression;
    public String admIPAddress;

    public boolean bUsingSSL = false;
    public TM1Val vSvrConfig = null;
}
