/*
 * Frames and carries a binary request/reply protocol over a plain or TLS socket. Outgoing values
 * are written big-endian into m_outBuf after a 6-byte header, and Flush sends them as one packet,
 * Deflate-compressed when compression is on and the payload is large. net_Recv reads one packet
 * into m_inBuf and inflates it when marked. The Get methods then consume it through net_Read,
 * which fetches further packets when a value spans them. Before a reply, any packets flagged as
 * progress messages go to the progress callback and record the job ID that a later cancel through
 * SendClientMessage sends back. Calls go Initialize, Connect, then Put/WriteEOR/Flush and
 * Reset/Get, and finally Disconnect.
 */
package com.brirelor.tm1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TM1NetClass {

    /**
     * Every packet starts with this header: 2 bytes of total packet size (header included), then 4
     * bytes holding a checksum or compression marker.
     */
    private static final int MSG_HEADER_SIZE = 6;
    private static int CMP_BUFFER_SIZE = 32767;
    public static final int NET_BUFFERING = 0;
    public static final int NET_SIGNAL_FLUSH_ONE = 1;
    public static final int NET_SIGNAL_FLUSH_MANY = 2;
    private int m_inBufSize = CMP_BUFFER_SIZE;
    private int m_outBufSize = CMP_BUFFER_SIZE;
    private static int MIN_REQ_SIZE = 3;
    /**
     * With the default sizes this is (32767 - 4) / 3 + 1 = 10921 + 1 = 10922 entries, the count of
     * 3-byte requests that fit in one buffer.
     */
    public static int MAX_PENDING_REQS = ( ( CMP_BUFFER_SIZE - 4 ) / MIN_REQ_SIZE ) + 1;
    /**
     * Request status codes; setRequestStatus accepts only Cancel, Ok and Kill, and Invalid is set
     * by Disconnect.
     */
    public static int rq_ServerRequestInvalid = 0;
    public static int rq_ServerRequestCancel = 1;
    public static int rq_ServerRequestOk = 2;
    public static int rq_ServerRequestKill = 3;

    private Socket m_sock = null;
    private SSLSocket m_sslsocket = null;
    /**
     * Set by net_Write when a value did not fit in the out buffer: FLUSH_ONE when pending requests
     * stopped the write, FLUSH_MANY after an automatic flush. Reset sets it back to NET_BUFFERING.
     */
    private int m_netWriteStatus = NET_BUFFERING;
    private int m_requestStatus = rq_ServerRequestInvalid;
    private int m_currentJobID = 0;
    private TM1ProgressCallback m_cbObj;
    private InputStream m_inStream;
    private OutputStream m_outStream;
    private byte[] m_inBuf;
    private byte[] m_outBuf;
    private int m_inBufIndex = 0; // Index into char vector for incoming messages
    private int m_outBufIndex = 0; // Index into char vector for outgoing messages
    /**
     * IDs added by AddPending, up to MAX_PENDING_REQS of them; Reset clears the count but not the
     * array.
     */
    private int[] m_pendingList = new int[MAX_PENDING_REQS];
    private int m_pendingCount = 0;
    private int m_waitTime = -1;
    private boolean m_readFailed = false; // a packet that a value needed could not be received

    /**
     * Read cursor into m_inBuf; valid data runs from here up to m_inBufIndex, and net_Recv sets it
     * back to the header size for each packet.
     */
    private int m_pos = 0;
    /**
     * 1 turns on Deflate for outgoing packets larger than 1460 payload bytes, and inflation of
     * incoming packets whose checksum field is not 0xFFFF.
     */
    private int m_iCompression = 0;
    /**
     * Slot 0 holds the resolved IPv4 address text, slot 1 the IPv6 one; an empty string means
     * resolution found no address of that family.
     */
    private String[] host = new String[2];
    private String[] name = new String[2]; // the host names given, which an SSL certificate must carry
    private int port;
    private boolean useSSL;
    private short protover;

    public void setSystemProgressHook( TM1ProgressCallback cbObj ) {
        m_cbObj = cbObj;
    }

    public void SetBufferSize( int size ) {
        // The header size is added so that size bytes of payload fit. A fresh array replaces the
        // old one while m_outBufIndex is kept, so call this only when nothing is buffered.
        m_outBufSize = size + MSG_HEADER_SIZE;
        m_outBuf = new byte[m_outBufSize];
    }

    public int GetNetStatus() {
        return m_netWriteStatus;
    }

    /**
     * Returns the text form of the first resolved address whose raw byte length equals iplen, or
     * an empty string if the host is unknown or has no such address.
     */
    private String getIPAddressWrapper(String hostname, int iplen) {
        String sRet = "";
        int ipIdx = 0;
        InetAddress ip = null;
        InetAddress[] ips = null;
        boolean rc = false;

        try {
            ips = InetAddress.getAllByName(hostname);
            for (ipIdx = 0; ipIdx < ips.length; ipIdx++) {
                ip = ips[ipIdx];
                // Raw length tells the family: 4 bytes for IPv4, 16 for IPv6, which is what the
                // two wrappers below pass.
                if (ip.getAddress().length == iplen) {
                    rc = true;
                    break;
                }
            }
            if (rc == true && ip != null)
            sRet = ip.getHostAddress();
        } catch (UnknownHostException e) {
            outputLine( "Brirelor TM1 Error-> Error getting IP of the machine - " + e.toString() );
            e.printStackTrace();
        }
        return sRet;
    }

    private String getIPv4Address(String hostname)
    {
        return getIPAddressWrapper(hostname, 4);
    }

    private String getIPv6Address(String hostname)
    {
        return getIPAddressWrapper(hostname, 16);
    }

    public void Initialize( String[] hostName, int port, boolean useSSL, short protover ) {
        // The array form resolves hostName[0] only as IPv4 and hostName[1] only as IPv6. The given
        // names are kept for TLS certificate checks, since the socket itself goes to the resolved
        // address.
        this.host[0] = getIPv4Address(hostName[0]);
        this.host[1] = getIPv6Address(hostName[1]);
        this.name[0] = hostName[0];
        this.name[1] = hostName[1];
        this.port = port;
        this.useSSL = useSSL;
        this.protover = protover;
    }

    public void Initialize( String hostName, int port, boolean useSSL, short protover ) {
        // The single-name form resolves the same name for both families.
        this.host[0] = getIPv4Address(hostName);
        this.host[1] = getIPv6Address(hostName);
        this.name[0] = hostName;
        this.name[1] = hostName;
        this.port = port;
        this.useSSL = useSSL;
        this.protover = protover;
    }

    public void Disconnect() {
        // The closes run in order. An IOException from one skips the ones after it and leaves
        // m_requestStatus as it was.
        try {
            if (m_inStream != null)
                m_inStream.close();
            if (m_outStream != null)
                m_outStream.close();
            if (m_sock != null)
                m_sock.close();
            if (m_sslsocket != null)
                m_sslsocket.close();
            m_requestStatus = rq_ServerRequestInvalid;
        } catch ( IOException e ) {
            System.out.println( "Brirelor TM1 Error->Error trying to disconnect - " + e.toString() );
        }
    }

    public boolean Connect() {
        // DUAL tries IPv6 first and falls back to IPv4 only if that fails. Any protover value
        // other than the three known ones returns false without connecting.
        if (protover == TM1IPVersion.DUAL) {
            if (ConnectUsingIPv6() == true)
                return true;
            return ConnectUsingIPv4();
        }
        else if (protover == TM1IPVersion.IPV6) {
            return ConnectUsingIPv6();
        }
        else if (protover == TM1IPVersion.IPV4) {
            return ConnectUsingIPv4();
        }
        return false;
    }

    private boolean ConnectUsingIPv4() {
        // An empty address means resolution found nothing for this family, so no connection is
        // attempted.
        if (host[0].length() != 0) {
            return ConnectToHost(host[0], name[0]);
        }
        return false;
    }

    private boolean ConnectUsingIPv6() {
        if (host[1].length() != 0) {
            return ConnectToHost(host[1], name[1]);
        }
        return false;
    }

    private boolean ConnectToHost(String host, String name) {
        try {
            if ( useSSL == true ) {
                SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                // The socket goes to the resolved address; the certificate is checked against the name.
                m_sslsocket = (SSLSocket) factory.createSocket( new Socket( host, port ), name, port, true );
                if ( m_sslsocket == null ) {
                    outputLine( "Brirelor TM1 Error-> Error creating SSL socket" );
                    return false;
                }

                // With endpoint identification set to HTTPS, the handshake fails unless the server
                // certificate matches name; startHandshake makes such failures show up here as an
                // IOException.
                m_sslsocket.setUseClientMode( true );
                SSLParameters params = m_sslsocket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm( "HTTPS" );
                m_sslsocket.setSSLParameters( params );
                m_sslsocket.startHandshake();
                m_inStream = m_sslsocket.getInputStream();
                m_outStream = m_sslsocket.getOutputStream();
            } else {
                m_sock = new Socket( host, port );
                if ( m_sock == null ) {
                    outputLine( "Brirelor TM1 Error-> Error creating socket" );
                    return false;
                }
                m_inStream = m_sock.getInputStream();
                m_outStream = m_sock.getOutputStream();
            }
        } catch ( IOException e ) {
            outputLine( "Brirelor TM1 Error-> Error creating socket - " + e.toString() );
            e.printStackTrace();
            return false;
        }
        // The out cursor starts past the header so the first Put writes payload; the header bytes
        // are filled in only when the packet is flushed.
        m_requestStatus = rq_ServerRequestOk;
        m_outBufIndex = MSG_HEADER_SIZE;
        return true;
    }

    public String GetIPAddress()
    {
        // Returns the local address of whichever socket is open, checking the plain socket first,
        // or null before any connection.
        String sRet = null;
        InetAddress myAddr = null;

        if (m_sock != null)
            myAddr = m_sock.getLocalAddress();
        else if (m_sslsocket != null)
            myAddr = m_sslsocket.getLocalAddress();

        if (myAddr != null)
            sRet = myAddr.getHostAddress();
        return sRet;
    }

    public TM1NetClass() {
        // Both buffers start at CMP_BUFFER_SIZE bytes; SetBufferSize later changes only the out
        // buffer.
        m_outBuf = new byte[m_outBufSize];
        m_inBuf = new byte[m_inBufSize];
    }

    public int GetAt() {
        return m_outBufIndex;
    }

    /**
     * The cursor counts from the start of m_outBuf, so it includes the header bytes.
     */
    public void SetAt( int at ) {
        m_outBufIndex = at;
    }

    public int GetCompression() {
        return m_iCompression;
    }

    public void SetCompression( int comp ) {
        m_iCompression = comp;
    }

    public void SetPort( int port ) {
        this.port = port;
    }

    /**
     * Two bytes are held back so the 0xFFFF end marker written by WriteEOR always fits. Example:
     * with 32767 bytes and the cursor at 6, 32759 bytes are free.
     */
    public int getFreeOutBufferSpace() {
        return ( m_outBufSize - m_outBufIndex - 2 );
    }

    public int GetPendingCount() {
        return m_pendingCount;
    }

    /**
     * There is no bound check; more than MAX_PENDING_REQS entries before a Reset overruns the
     * array.
     */
    public void AddPending( int id ) {
        m_pendingList[ m_pendingCount ] = id;
        m_pendingCount++;
    }

    public int GetPending( int pos ) {
        return m_pendingList[ pos ];
    }

    // Compute a checksum for the received packet
    private long ComputeCheckSum( byte[] buf, int inOffset, int dataSize ) {
        // XORs the bytes into four byte lanes, with byte i going to lane 3 - i % 4, so the first
        // byte lands in the lowest lane. Example: 01 02 03 04 05 gives lanes 04 03 02 04 and the
        // result 0x04030204.
        byte aux[] = new byte[4];

        for ( int i = 0; i < 4; i++ )
            aux[i] = 0;

        for ( int i = 0; i < dataSize; i++ )
            aux[3 - ( i % 4 )] ^= buf[inOffset + i];
        
        // The lanes are combined as an int and then widened to long, so a top lane of 0x80 or more
        // gives a negative value. net_Recv widens the received checksum from an int the same way,
        // so the comparison in ProcessProgressCallback still matches.
        return ( ( ( aux[0] & 0x000000FF ) << 24 ) | ( ( aux[1] & 0x000000FF ) << 16 ) | ( ( aux[2] & 0x000000FF ) << 8 ) | ( aux[3] & 0x000000FF ) );
    }

    private void writePacketSize() {
        // The size is the whole packet, header included, stored big-endian in bytes 0 and 1; only
        // the low 16 bits of the cursor are kept.
        int msgSize = m_outBufIndex;
        m_outBuf[0] = (byte) ( ( msgSize & 0x0000ff00 ) >> 8 );
        m_outBuf[1] = (byte) ( msgSize & 0x000000ff );
    }

    public void WriteEOR() {
        // Appends the two-byte 0xFFFF end-of-record marker into the 2 bytes that
        // getFreeOutBufferSpace keeps in reserve.
        byte[] aux = new byte[2];

        aux[0] = (byte) 0xFF;
        aux[1] = (byte) 0xFF;

        System.arraycopy( aux, 0, m_outBuf, m_outBufIndex, 2 );
        m_outBufIndex += 2;
    }

    private void writeCheckSum() {
        long cs;
        // Checksums only the payload after the header and stores the result big-endian in header
        // bytes 2 to 5.
        cs = ComputeCheckSum( m_outBuf, MSG_HEADER_SIZE, m_outBufIndex - MSG_HEADER_SIZE );
        m_outBuf[2] = (byte) (((cs & 0xff000000L) >> 24) & 0xff);
        m_outBuf[3] = (byte) (((cs & 0x00ff0000) >> 16) & 0xff);
        m_outBuf[4] = (byte) (((cs & 0x0000ff00) >> 8) & 0xff);
        m_outBuf[5] = (byte) (((cs & 0x000000ff) >> 0) & 0xff);
    }

    private void SetCheckSum( long cs ) {
        // Places a fixed marker value in the checksum field. Flush uses 1 to mark a compressed
        // packet and 0xFFFF for an uncompressed one.
        m_outBuf[2] = (byte) ( ( ( cs & 0xff000000 ) >> 24 ) & 0xff );
        m_outBuf[3] = (byte) ( ( ( cs & 0x00ff0000 ) >> 16 ) & 0xff );
        m_outBuf[4] = (byte) ( ( ( cs & 0x0000ff00 ) >> 8 ) & 0xff );
        m_outBuf[5] = (byte) ( ( ( cs & 0x000000ff ) >> 0 ) & 0xff );
    }

    public int ReadShort( byte[] ptr ) {
        int retVal = 0;
        // Big-endian unsigned 16-bit value from the first two bytes, giving 0 to 65535.
        retVal = ( ( ptr[0] & 0x000000ff ) << 8 ) | ( ( ptr[1] & 0x000000ff ) << 0 );
        return retVal;
    }

    public int ReadInt( byte[] ptr ) {
        int retVal = 0;
        int b1, b2, b3, b4;
        // Big-endian 32-bit value from the first four bytes; a top byte of 0x80 or more gives a
        // negative int.
        b1 = ( ptr[0] & 0x000000ff ) << 24;
        b2 = ( ptr[1] & 0x000000ff ) << 16;
        b3 = ( ptr[2] & 0x000000ff ) << 8;
        b4 = ( ptr[3] & 0x000000ff ) << 0;
        retVal = b1 | b2 | b3 | b4;
        return retVal;
    }

    public void Flush()
    {
        // Sends whatever is buffered as one packet; the result of the send is not passed on.
        flushDeferredRequestsAux();
    }

    /**
     * Sends the out buffer as one packet and always rewinds the cursor to just past the header,
     * even on failure. Returns false if compression gave no output or the write threw.
     */
    synchronized boolean flushDeferredRequestsAux() {
        int len;
        int cs = 0;

        /*
         * Note that the buffer doesn't have to be empty to call this method,
         * the buffer could be sent as if these requests were put at the head of
         * the queue
         */

        len = m_outBufIndex - MSG_HEADER_SIZE; // Compute the packet length

        // Locking the stream as well keeps the packet from being interleaved with other writes to
        // the same stream.
        synchronized ( m_outStream ) {
            try {
                // Check to see wether we should compress the packet or not
                if (( m_iCompression == 1 ) && ( len > 1460 )) {
                    // Both scratch buffers are the size of the out buffer, so the compressed
                    // result must fit in that many bytes.
                    byte compressedBufferData[] = new byte[m_outBufSize];
                    byte uncompressedBufferData[] = new byte[m_outBufSize];
                    Deflater c = new Deflater();
                    System.arraycopy( m_outBuf, MSG_HEADER_SIZE, uncompressedBufferData, 0, len );
                    c.setInput( uncompressedBufferData, 0, len );
                    c.finish();
                    int size = c.deflate( compressedBufferData );
                    // This return still passes through the finally block, so the buffered request
                    // is discarded, not kept for a retry.
                    if ( size == 0 )
                        return false;
                    // Replace old request with new compressed one
                    System.arraycopy( compressedBufferData, 0, m_outBuf, MSG_HEADER_SIZE, size );
                    // The cursor is moved to the end of the compressed data so that the size field
                    // and the write below cover exactly the compressed packet.
                    m_outBufIndex = MSG_HEADER_SIZE + size;
                    writePacketSize();
                    SetCheckSum(1);
                } else { // if the packet is not compressed, we have to set it's
                         // size and checksum
                    writePacketSize();
                    // 0xFFFF is the value net_Recv treats as not compressed.
                    SetCheckSum(0xFFFF);
                }
                outputLine( "Brirelor TM1->sending request. size = " + m_outBufIndex );
                m_outStream.write( m_outBuf, 0, m_outBufIndex );
                outputLine( "Brirelor TM1->request sent .. waiting for reply" );
            } catch ( java.io.IOException e ) {
                outputLine( "Brirelor TM1-> During Write/Read" + e.toString() );
                return false;
            } finally {
                // Rewinding here makes the next Put start a new packet whether the send worked or
                // not.
                m_outBufIndex = MSG_HEADER_SIZE; // clear write buffer
            }
        }
        return true;
    }

    // Attempt to send all of the request output buffer to the server
    private int Write( byte[] toWrite, int max ) {
        // Follows the same buffering and auto-flush steps as net_Write.
        int maxFun;
        int lenToWrite = max;
        int here = 0;
        int bufPos;

        bufPos = m_outBufIndex;
        maxFun = getFreeOutBufferSpace();

        while ( maxFun < lenToWrite ) {
            // If we have pending requests, don't flush the buffer now, wait
            // until we receive their results
            if ( m_pendingCount > 0 ) {
                m_netWriteStatus = NET_SIGNAL_FLUSH_ONE;
                return 1;
            }

            // Buffer has been stuffed .. flush it
            System.arraycopy( toWrite, here, m_outBuf, bufPos, maxFun );

            // We might need several rounds to send a large buffer ...
            // Flush these requests
            m_outBufIndex += maxFun;

            // If we have pending requests it would be good to read them now
            // before we flush out the buffer.
            flushDeferredRequestsAux();

            m_netWriteStatus = NET_SIGNAL_FLUSH_MANY;

            lenToWrite -= maxFun;
            here += maxFun;

            // Reset the buffer position counter
            bufPos = m_outBufIndex;

            // Get the free space on the buffer
            maxFun = getFreeOutBufferSpace();
        }

        bufPos = m_outBufIndex;
        System.arraycopy( toWrite, here, m_outBuf, bufPos, lenToWrite );
        m_outBufIndex += lenToWrite;

        return 1;
    }

    /***
     * Get the size of the records to be read from socket.
     */
    public boolean net_Recv() {
        // Get the packet's size
        synchronized ( m_inStream ){
            // Loops over incoming packets: progress packets are consumed and handed to the
            // callback, and the first other packet is kept as the reply.
            int packetSize = 0;
            int rc = 0;
            long cs1 = 0;
            boolean readmore = true;
     
            while (readmore)
            {
                byte[] aux = new byte[4];
                // Each packet is read from the start of m_inBuf, so any unread bytes of the
                // previous packet are overwritten.
                m_inBufIndex = 0;
                rc = bread(m_inBuf, m_inBufIndex, MSG_HEADER_SIZE);
                if (rc != MSG_HEADER_SIZE)
                    return false;
     
                // The size field counts the whole packet, header included.
                packetSize = ReadShort(m_inBuf);
                outputLine( "Brirelor TM1-> Recvd Message size = " + packetSize );
     
                System.arraycopy(m_inBuf, 2, aux, 0, 4);
                // ReadInt gives an int and this assignment sign-extends it to long, which is the
                // same widening ComputeCheckSum uses.
                cs1 = ReadInt(aux); // recall that this is a long
     
                // Bit 0x8000 of the payload length marks a progress message. Example: a size field
                // of 0x8016 gives a payload of 0x8010, so the flag is set and 0x10 = 16 bytes of
                // progress data follow.
                if(((packetSize - MSG_HEADER_SIZE) & 0x00008000) != 0)
                {
                    packetSize = packetSize - MSG_HEADER_SIZE;
                    // The low 15 bits are the progress payload length, and cs1 is the checksum
                    // that payload must match.
                    readmore = ProcessProgressCallback(packetSize & 0x7FFF, cs1);
                    if (readmore == false)
                    {
                        outputLine( "Brirelor TM1 Error -> error processing progress call back" );
                        return false;
                    }
                }
                else
                   break;
            }
            // For a normal packet, the end of valid data is the full packet size, and only the
            // payload that follows the header is read next.
            m_inBufIndex = packetSize;
            packetSize -= MSG_HEADER_SIZE;
            rc = bread(m_inBuf, MSG_HEADER_SIZE, packetSize);
            if (rc != packetSize) {
                outputLine( "Brirelor TM1 Error -> error reading from socket" );
                return false;
            }
     
            // Check to see if we received the packet compressed or not
            if (( m_iCompression == 1 ) && ( cs1 != 0xFFFF )) {
                byte[] decompressedBufferData = new byte[m_inBufSize];
                byte [] compressedBufferData = new byte[m_inBufSize];
     
                Inflater decompresser = new Inflater();
                System.arraycopy(m_inBuf, MSG_HEADER_SIZE, compressedBufferData, 0, packetSize);
                decompresser.setInput(compressedBufferData, 0, packetSize);
                try{
                    // The inflated output is at most m_inBufSize bytes, because that is the size
                    // of the output buffer.
                    packetSize = decompresser.inflate(decompressedBufferData);
                }
                catch( DataFormatException dfe )
                {
                    outputLine( "Brirelor TM1 Error -> error Uncompress from buffer - " + dfe.toString() );
                    return false;
                }
     
                System.arraycopy(decompressedBufferData, 0, m_inBuf, MSG_HEADER_SIZE, packetSize);
                packetSize += MSG_HEADER_SIZE;
                m_inBufIndex = packetSize;
                // The header size is rewritten to the inflated length, so the buffer reads as if
                // the packet had arrived uncompressed.
                m_inBuf[0] = (byte) ((packetSize & 0x0000ff00) >> 8);
                m_inBuf[1] = (byte) (packetSize & 0x000000ff);
            }
     
            outputLine("Brirelor TM1 -> Read message total size of " + packetSize);
            // Reading restarts just past the header for the Get methods.
            m_pos = MSG_HEADER_SIZE;
            return true;
        }
    }

    /**
     * Blocks until all len bytes have arrived. It returns len on success, a negative value if the
     * stream ended, or -1 on an IOException; bytes already read stay in the array.
     */
    int bread( byte[] a, int offset, int len ) {
        /**
         * TODO We need to test here that the inputStream is not giving us
         *      *too* little data.
         **/
        int total_bytes_read = len;

        try {
            while ( len > 0 ) {
                int bytes_read = m_inStream.read( a, offset, len );
                // A negative count from read means end of stream; it is passed back as is, and
                // callers treat any count other than the one they asked for as failure.
                if ( bytes_read < 0 ) {
                    /* got some error or maybe socket closed? */
                    return ( bytes_read );
                }
                len -= bytes_read;
                offset += bytes_read;
            }
        } catch ( java.io.IOException e ) {
            outputLine( "Brirelor TM1 Error -> error reading from socket - "+e.getMessage() );
            return -1;
        }
        return ( total_bytes_read );
    }

    /* Byte Retrieval */

    public int GetByteFromBuf( byte[] buf, int pos ) {
        // Masks the byte to 0 to 255 so that bytes of 0x80 and above are not read as negative.
        return ( buf[pos] & 0xff );
    }

    public int GetByte() {
        byte[] buf = new byte[1];

        // Like the other Get methods, this reads from the current packet through net_Read, which
        // fetches more packets as needed. If that fails, the unfilled bytes stay zero and
        // ReadFailed becomes true.
        net_Read( buf, 1 );
        return ( buf[0] & 0xff );
    }

    public int GetShort() {
        byte[] buf = new byte[2];
        int val;

        net_Read( buf, 2 );
        int pos = 0;
        // Big-endian unsigned 16-bit value.
        val = ( ( buf[pos++] & 0xff ) << 8 );
        val |= ( buf[pos++] & 0xff );
        return val;
    }

    public int GetShortFromBuf( byte[] buf, int pos ) {
        int val = 0;
        val = ( ( buf[pos++] & 0xff ) << 8 );
        val |= ( buf[pos] & 0xff );
        return val;
    }

    public int GetInt() {
        byte[] buf = new byte[4];
        int val;

        net_Read( buf, 4 );
        int pos = 0;
        // Big-endian, high byte first; this matches PutInt.
        val = ( ( buf[pos++] & 0xff ) << 24 );
        val |= ( ( buf[pos++] & 0xff ) << 16 );
        val |= ( ( buf[pos++] & 0xff ) << 8 );
        val |= ( ( buf[pos++] & 0xff ) << 0 );
        return val;
    }

    public int GetIntFromBuf( byte[] buf, int pos ) {
        int val = 0;
        val = ( ( buf[pos + 0] & 0xff ) << 24 );
        val |= ( ( buf[pos + 1] & 0xff ) << 16 );
        val |= ( ( buf[pos + 2] & 0xff ) << 8 );
        val |= ( ( buf[pos + 3] & 0xff ) << 0 );
        return val;
    }

    public static double GetRealFromBuf( byte[] buf, int pos ) {
        long val = 0;
        // Eight big-endian bytes are joined into the raw IEEE 754 bit pattern and then turned into
        // a double.
        val  = ( ( long ) ( buf[ pos + 0 ] & 0xff ) << 56 );
        val |= ( ( long ) ( buf[ pos + 1 ] & 0xff ) << 48 );
        val |= ( ( long ) ( buf[ pos + 2 ] & 0xff ) << 40 );
        val |= ( ( long ) ( buf[ pos + 3 ] & 0xff ) << 32 );
        val |= ( ( long ) ( buf[ pos + 4 ] & 0xff ) << 24 );
        val |= ( ( long ) ( buf[ pos + 5 ] & 0xff ) << 16 );
        val |= ( ( long ) ( buf[ pos + 6 ] & 0xff ) << 8 );
        val |= ( ( long ) ( buf[ pos + 7 ] & 0xff ) << 0 );
        return Double.longBitsToDouble( val );
    }

    public double GetReal() {
        byte[] buf = new byte[8];
        long val;
        int pos = 0;
        net_Read( buf, 8 );
        // Same byte order as GetRealFromBuf, matching PutReal, which sends the high 32 bits first.
        val = ( ( long ) ( buf[ 0 ] & 0xff ) << 56 );
        val |= ( ( long ) ( buf[ 1 ] & 0xff ) << 48 );
        val |= ( ( long ) ( buf[ 2 ] & 0xff ) << 40 );
        val |= ( ( long ) ( buf[ 3 ] & 0xff ) << 32 );
        val |= ( ( long ) ( buf[ 4 ] & 0xff ) << 24 );
        val |= ( ( long ) ( buf[ 5 ] & 0xff ) << 16 );
        val |= ( ( long ) ( buf[ 6 ] & 0xff ) << 8 );
        val |= ( ( long ) ( buf[ 7 ] & 0xff ) << 0 );
        return ( Double.longBitsToDouble( val ) );
    }

    public String GetString() {
        String myString = "";
        int len = 0;

        // Strings arrive as an unsigned 2-byte byte count followed by that many UTF-8 bytes, so a
        // zero count gives an empty string.
        len = GetShort();
        byte[] bytes = new byte[len];
        net_Read( bytes, len );
        try {
            myString = new String( bytes, 0, len, "UTF-8" );
        } catch ( UnsupportedEncodingException ue ) {
            myString = "";
        }
        return ( myString );
    }

    public byte[] GetBytes() {
        int len = GetShort();
        byte[] bytes = new byte[len];
        net_Read( bytes, len );
        return ( bytes );
    }

    public String GetStringFromBuf( byte[] buf, int pos ) {
        // The 2-byte length sits at pos and the UTF-8 bytes start two bytes after it; the bytes
        // are read in place, not from the stream.
        int len = GetShortFromBuf( buf, pos );
        pos += 2;
        String myString = "";
        try {
            myString = new String( buf, pos, len, "UTF-8" );
        } catch ( UnsupportedEncodingException ue ) {
            myString = "";
        }
        return ( myString );
    }

    public boolean GetBool() {
        int i = 0;

        // Booleans travel as a 2-byte short; any value other than zero is true.
        i = GetShort();
        if ( i == 0 )
            return false;
        else
            return true;
    }

    /* Byte Retrieval - Write*/
    public void PutByte( int value ) {
        byte[] buf = new byte[1];
        int pos = 0;

        // Like the other Put methods, this appends through net_Write, so the value is only
        // buffered until a flush.
        buf[pos++] = (byte) ( value & 0xff );
        net_Write( buf, 1 );
    }

    public void PutPendingArg( int value ) {
        PutShort( value );
    }

    public void PutInt( int value ) {
        byte[] buf = new byte[4];
        int pos = 0;

        // Big-endian, high byte first.
        buf[pos++] = (byte) ( ( value & 0xff000000 ) >> 24 );
        buf[pos++] = (byte) ( ( value & 0x00ff0000 ) >> 16 );
        buf[pos++] = (byte) ( ( value & 0x0000ff00 ) >> 8 );
        buf[pos] = (byte) ( value & 0x000000ff );
        net_Write( buf, 4 );
    }

    public void PutShort( int value ) {
        byte[] buf = new byte[2];
        int pos = 0;
        // The cursor starts at index 1 so that the low byte goes to buf[1] and the high byte to
        // buf[0], giving big-endian order.
        pos++;
        buf[pos--] = (byte) ( value & 0xff );
        buf[pos] = (byte) ( ( value & 0xff00 ) >> 8 );
        net_Write( buf, 2 );
    }

    public void PutString( String value ) {
        byte[] bytes = null;
        try {
            // If encoding fails, nothing is written, not even a length.
            bytes = value.getBytes( "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
            return;
        }
        int len = bytes.length;
        // The length is the UTF-8 byte count, not the character count, and PutShort keeps only its
        // low 16 bits.
        PutShort( len );
        net_Write( bytes, len );
    }

    public void PutBytes( byte[] b ) {
        int len = b.length;
        PutShort( len );
        net_Write( b, len );
    }

    public void PutReal( double value ) {
        int val;
        long myLong = Double.doubleToLongBits( value );
        // The IEEE 754 bits are sent as the high int and then the low int, 8 big-endian bytes in
        // total, which GetReal rebuilds.
        val = (int) ( myLong >> 32 );
        PutInt( val );
        val = (int) ( myLong );
        PutInt( val );
    }

    public void PutBool( boolean value ) {
        // Written as a 2-byte short, 1 or 0, to match GetBool.
        if ( value == true )
            PutShort( 1 );
        else
            PutShort( 0 );
    }

    public void PutObject( TM1Object obj ) {
        // An object reference is 9 bytes: a 1-byte type, then the major and minor indexes as
        // 4-byte ints.
        PutByte( obj.getObjectType() );
        PutInt( obj.getMajorIndex() );
        PutInt( obj.getMinorIndex() );
    }

    public void Reset() {
        // Prepares for a new exchange. The read cursor goes back past the header, the pending
        // count and write status are cleared, and so is the read-failure flag; m_inBufIndex and
        // the out buffer are left as they are.
        m_pos = MSG_HEADER_SIZE;
        m_pendingCount = 0;
        m_netWriteStatus = NET_BUFFERING;
        m_readFailed = false;
    }

    // Whether a value read since the last Reset lacked bytes that could not be received.
    public boolean ReadFailed() {
        return m_readFailed;
    }

    /* Bytes Send */
    private int net_Write( byte[] toWrite, int max ) {
        int maxFun;
        int lenToWrite = max;
        int here = 0;
        int bufPos;

        // Appends max bytes to the out buffer. While the data does not fit, it fills the buffer,
        // flushes it and continues in a new packet, so a long value can span several packets.
        bufPos = m_outBufIndex;
        maxFun = getFreeOutBufferSpace();

        // Example: with 10 bytes free and 25 to write, the loop sends a packet holding the first
        // 10 bytes; the remaining 15 then fit in the new packet.
        while ( maxFun < lenToWrite ) {
            // If we have pending requests, don't flush the buffer now, wait
            // until we receive their results
            if ( m_pendingCount > 0 ) {
                // With requests still pending, none of this value is copied; the FLUSH_ONE status
                // is the only sign, so callers check GetNetStatus.
                m_netWriteStatus = NET_SIGNAL_FLUSH_ONE;
                return 1;
            }

            // Buffer has been stuffed .. flush it
            System.arraycopy( toWrite, here, m_outBuf, bufPos, maxFun );

            // We might need several rounds to send a large buffer ...
            // Flush these requests
            m_outBufIndex += maxFun;

            // If we have pending requests it would be good to read them now
            // before we flush out the buffer.
            flushDeferredRequestsAux();
            // Records that at least one automatic flush happened during this write.
            m_netWriteStatus = NET_SIGNAL_FLUSH_MANY;
            lenToWrite -= maxFun;
            here += maxFun;

            // Reset the buffer position counter
            bufPos = m_outBufIndex;

            // Get the free space on the buffer
            maxFun = getFreeOutBufferSpace();
        }

        // The rest that fits is copied in without sending; it waits for the next flush.
        bufPos = m_outBufIndex;
        System.arraycopy( toWrite, here, m_outBuf, bufPos, lenToWrite );
        m_outBufIndex += lenToWrite;
        return 1;
    }

    /**
     * Copies howMuch bytes from the current packet starting at m_pos. If the packet ends first, it
     * takes what is left, receives the next packet and continues from its payload. Returns 1 on
     * success, or 0 after a failed receive.
     */
    public int net_Read( byte[] toReturn, int howMuch ) {
        int  iStringIndex = 0;
        int iNumBytes;

        // Check to see if the string we read includes a full record
        while ( ( m_pos + howMuch ) > m_inBufIndex ) {
            // Whatever remains in this packet goes into the result first; it may be zero bytes.
            iNumBytes = m_inBufIndex - m_pos;
            System.arraycopy( m_inBuf, m_pos, toReturn, iStringIndex, iNumBytes );
            m_pos += iNumBytes;
            // If the last string we read doesn't have an EOR try and read
            // more records
            if ( net_Recv() == false ) {
                // The flag stays set until Reset, so a caller can check once after reading several
                // values.
                m_readFailed = true;
                return 0;
            }
            howMuch -= iNumBytes;
            iStringIndex += iNumBytes;
        }
        // This copies the part that lies wholly inside the current packet.
        System.arraycopy( m_inBuf, m_pos, toReturn, iStringIndex, howMuch );
        m_pos += howMuch;
        return 1;
    }

    private boolean ProcessProgressCallback( int length, long cs1 ) {
        int rc = -1;
        boolean readRC = true;

        // Get the packet's size
        synchronized ( m_inStream )
        {
            int pos;
            // The fixed 1024-byte buffer holds the progress payload, so a payload must fit in it.
            byte [] buf = new byte[1024];

            // bread returns either the full length or a negative value, so rc here is the number
            // of payload bytes to checksum.
            rc = bread(buf, 0, length);
            if ( rc < 0 ){
                outputLine( "Brirelor TM1 Error -> error reading from socket during progress message" );
                return false;
            }

            // The payload must XOR-fold to the checksum sent in the header, or the whole receive
            // fails.
            if ( ComputeCheckSum(buf, 0, rc) != cs1 )
            {
                outputLine( "Brirelor TM1 Error -> error reading progress message, checkSum don't match" );
                return false;
            }

            pos = 0;
            // Payload layout: a 4-byte job ID, a 1-byte object type, a 1-byte attribute type, a
            // 4-byte step, and then a length-prefixed UTF-8 message at offset 10.
            m_currentJobID = GetIntFromBuf(buf, pos);
            pos += 4;

            int objType = GetByteFromBuf(buf, pos);
            pos++;

            int attrType = GetByteFromBuf(buf, pos);
            pos++;

            int step = GetIntFromBuf(buf, pos);
            pos += 4;

            // The message is read from the local buffer, not from the stream.
            String msg = GetStringFromBuf(buf, pos);

            // A progress message means the request is still running, so the status is set back to
            // Ok.
            m_requestStatus = rq_ServerRequestOk;

            if ( readRC == false ) {
                outputLine( "Brirelor TM1 Error -> error sending back connection status" );
                return false;
            } else {
                // Without a registered callback, the message is read and checked but not reported.
                if ( m_cbObj != null ) {
                    TM1Val v = new TM1Val(objType);
                    TM1Val iv = new TM1Val(attrType);
                    TM1Val step2 = new TM1Val(step);
                    m_cbObj.TM1ProgressEvent(v, iv, step2, msg);
                }
            }
            return readRC;
        }
    }

    /**
     * Every trace and error message in this class goes through here; as written it prints nothing.
     */
    public void outputLine( String line ) {
        // Meant to be overridden by consumers that want trace output.
    }
    
    public boolean SendClientMessage( String clientMessageKey, byte[] clientMessageData, int clientMessageDataLength, int serverAction )
    {
        // This function will send the packet information directly to the server
        // minus any header information.
        boolean returnCode = false; // Assume that the operation will fail so we don't have to always set it to false
        // getBytes with no argument uses the platform default charset, unlike PutString, which
        // uses UTF-8.
        byte [] clientMessageKeyBytes = clientMessageKey.getBytes(); // Convert the text message to a byte array
        int clientMessageKeyLength = clientMessageKeyBytes.length; // get the length of the message key

        // Send the message key
        if ( !net_send( clientMessageKeyLength ) ) // Write the length of the key
            return returnCode;
        // Writes go straight to the socket stream, bypassing m_outBuf, the packet header and the
        // checksum. The order is: 4-byte key length, key bytes, raw data, 4-byte data length,
        // 4-byte action.
        if ( !net_send( clientMessageKeyBytes ) ) // Send the key
            return returnCode;

        // Now send the message data
        if ( !net_send( clientMessageData ) ) // Send the data.  This is the raw binary data with no "length" attribute before the data.
            return returnCode;

        // Write the action type
        if ( !net_send( clientMessageDataLength ) )
            return returnCode;
        // The int arguments here select the 4-byte int overload of net_send.
        if ( !net_send( serverAction ) )
            return returnCode;

        // Only a cancel also sends the job ID, which is the one last taken from a progress message
        // or given to setCurrentJobID.
        if ( serverAction == rq_ServerRequestCancel ) {
            if ( !net_send( m_currentJobID ) )
                 return returnCode;
        }

        returnCode = true;
        return returnCode;
    }

    private boolean net_send( int info ) {
        boolean returnCode = true;
        byte [] outInfo = new byte[4];

        // Big-endian 4-byte form, written as a whole and not buffered.
        outInfo[3] = (byte) ( info & 0xff );
        outInfo[2] = (byte) ( ( info & 0xff00 ) >> 8 );
        outInfo[1] = (byte) ( ( info & 0xff0000 ) >> 16 ); 
        outInfo[0] = (byte) ( ( info & 0xff000000 ) >> 24 );         
        try {
            m_outStream.write( outInfo, 0, 4 );
        } catch ( Exception e ) {
            returnCode = false;
        }

        return returnCode;
    }
    
    private boolean net_send( short info ) {
        boolean returnCode = true;
        byte [] outInfo = new byte[2];

        // Big-endian 2-byte form of the value.
        outInfo[1] = (byte) ( info & 0xff );
        outInfo[0] = (byte) ( ( info & 0xff00 ) >> 8 );
    
        try {
            m_outStream.write( outInfo, 0, 2 );
        } catch ( Exception e ) {
            returnCode = false;
        }

        return returnCode;
    }

    private boolean net_send( byte[] info ) {
        boolean returnCode = true;
        
        try {
            // The whole array goes out with no length prefix, so the receiver must learn the
            // length some other way.
            m_outStream.write( info );
        } catch ( Exception e ) {
            returnCode = false;
        }

        return returnCode;
    }

    public void setCurrentJobID( int currentJobID ) {
        m_currentJobID = currentJobID;
    }

    public int getCurrentJobID() {
        return m_currentJobID;
    }

    public void setRequestStatus( int requestStatus ) {
        // Any other value, Invalid included, is ignored and the current status is kept.
        if ( requestStatus == rq_ServerRequestCancel ||
                requestStatus == rq_ServerRequestOk ||
                requestStatus == rq_ServerRequestKill ) {
            m_requestStatus = requestStatus;
        }
    }

    public int getRequestStatus() {
        return m_requestStatus;
    }
}
