package com.brirelor.tm1;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** J1 discovery, J2 login and session, J3 configuration, J21 cancel, J25 values. */
public class SessionTest extends StandInTestCase {
    @Test
    public void discoveryListsTheServersOfTheAdminHost() {
        TM1Bean bean = fixture.bean();
        assertEquals(1, bean.getNumberOfServers());
        assertEquals("SData", bean.getServerName(0));
        // Refreshing the list must not add a second entry for the same server.
        bean.refreshServers();
        assertEquals(1, bean.getNumberOfServers());
        assertEquals("localhost", bean.getAdminHost("SData"));
        // Before any login, the listed server gives 79, while a name that is not listed gives 87.
        assertEquals(79, bean.getServer("SData").getErrorCode());
        assertEquals(87, bean.getServer("Nowhere").getErrorCode());
        // the admin host's certificate names localhost, not its address
        bean.setAdminHost("127.0.0.1");
        assertEquals(-1, bean.getNumberOfServers());
    }

    @Test
    public void anOlderAdminHostSendsFewerFields() throws Exception {
        // With admin.fields 8, the admin host sends only the first 8 of its 17 tokens (name
        // through the compression flag), so the SSL flag and later tokens are missing and the
        // client must still list the server and log in.
        StandInFixture older = new StandInFixture("admin.fields", "8");
        try {
            assertEquals(1, older.bean().getNumberOfServers());
            assertFalse(older.admin().isError());
        } finally {
            older.stop();
        }
    }

    @Test
    public void aServerThatIsDownGivesAConnectionError() throws Exception {
        StandInFixture down = new StandInFixture();
        TM1Bean bean = down.bean();
        assertEquals(1, bean.getNumberOfServers());
        down.stop();
        assertEquals(85, bean.openConnection("SData", "admin", "apple").getErrorCode());
        assertEquals(85, bean.openConnection("SData", "alice", "secret", "StandInClient").getErrorCode());
    }

    @Test
    public void aReplyCutOffIsAConnectionError() throws Exception {
        // Port 0 takes any free port, and the backlog of 1 is enough for the single connection
        // this test makes.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        new Thread() {
            public void run() {
                try {
                    Socket s = listener.accept();
                    // Reads the client's first request without parsing it, so the reply below
                    // comes at whatever point the client expects one.
                    s.getInputStream().read(new byte[32767]);
                    // a packet of 8 bytes that holds a type 3 (int) and only the first of its 4 bytes
                    s.getOutputStream().write(new byte[] {0, 8, 0, 0, -1, -1, 3, 0});
                    s.close();
                } catch (IOException e) {
                    // the test fails on the client's side
                }
            }
        }.start();
        // Connects directly to the listener's port, with no bean and no admin host involved.
        TM1Server server = new TM1Server().connect(new String[] {"localhost", "localhost"}, listener.getLocalPort(),
                "SData", "admin", "apple", 0, false, false, (short) 0);
        listener.close();
        assertEquals(85, server.getErrorCode());
    }

    @Test
    public void anotherServerObjectsBufferSizeLeavesThisOneAsItIs() {
        TM1Server server = fixture.admin();
        // The buffer size given to this discarded object must not change the admin connection,
        // which then sends and reads back a 36000-character value (3600 ten-character appends).
        new TM1Server(40000);
        StringBuilder text = new StringBuilder();
        while (text.length() < 36000)
            text.append("0123456789");
        assertTrue(server.setPropertyByName("Large", new TM1Val(text.toString())).getBoolean());
        assertEquals(text.toString(), server.getPropertyByName("Large").getString());
    }

    @Test
    public void loginGivesTheSessionFacts() {
        TM1Server server = fixture.login("alice", "secret");
        assertFalse(server.isError());
        assertEquals("alice", server.getClientName().getString());
        assertEquals("alice", server.getClientDisplayName().getString());
        assertEquals(110801300, server.getBuildNumber());
        assertTrue(server.versionIsLess("12.0.0"));
        assertFalse(server.versionIsLess("8.4.4"));
        // The fixture's temporary copy of stubs/data is the server directory.
        assertEquals(fixture.directory.getAbsolutePath(), server.getServerDirectory().getString());
        // The server time is in seconds, so the local clock is divided by 1000 and a minute of
        // skew is allowed.
        assertTrue(Math.abs(server.getCurrentTime().getInt() - System.currentTimeMillis() / 1000) < 60);
        assertEquals("secret", server.getPassword());
        server.disconnect();
    }

    @Test
    public void loginErrors() {
        TM1Bean bean = fixture.bean();
        assertEquals(87, bean.openConnection("Nowhere", "admin", "apple").getErrorCode());
        assertEquals(80, bean.openConnection("SData", "nobody", "apple").getErrorCode());
        // A wrong password must give both code 81 and this message text.
        TM1Server wrong = bean.openConnection("SData", "admin", "pear");
        assertEquals(81, wrong.getErrorCode());
        assertEquals("SystemServerClientPasswordInvalid", wrong.getErrorMessage());
    }

    @Test
    public void secondUserIsRefusedAndCloseCountsReferences() {
        TM1Bean bean = fixture.bean();
        TM1Server first = bean.openConnection1001("SData", "bob", "builder");
        assertFalse(first.isError());
        bean.refreshServers();
        // A refresh must keep the connected server object rather than replace it with a fresh list
        // entry.
        assertSame(first, bean.getServer("SData"));
        // While bob is connected, a second user is refused with 78, but bob logging in again gets
        // the same object back.
        assertEquals(78, bean.openConnection("SData", "alice", "secret").getErrorCode());
        assertSame(first, bean.openConnection("SData", "bob", "builder"));
        // The first close only drops one of bob's two references, so the object stays connected.
        assertTrue(bean.closeConnection(first).getBoolean());
        assertSame(first, bean.getServer("SData"));
        assertEquals("bob", first.getClientName().getString());
        // The second close releases the connection, after which the server reads as listed but not
        // connected (79) and another user can log in.
        bean.closeConnection(first);
        assertEquals(79, bean.getServer("SData").getErrorCode());
        assertFalse(bean.openConnection("SData", "alice", "secret").isError());
    }

    @Test
    public void compressionAndSslDataPortFromTheAdminEntry() throws Exception {
        // The compression and SSL flags go into tokens 7 and 8 of the server line that the client
        // reads.
        StandInFixture secure = new StandInFixture("compression", "1", "ssl", "1");
        try {
            TM1Server server = secure.admin();
            assertFalse(server.isError());
            StringBuilder text = new StringBuilder();
            // Builds text of at least 5000 characters ("row 0;row 1;…") so the value crosses the
            // path that these flags change.
            for (int i = 0; text.length() < 5000; i++)
                text.append("row ").append(i).append(';');
            assertTrue(server.setPropertyByName("Note", new TM1Val(text.toString())).getBoolean());
            assertEquals(text.toString(), server.getPropertyByName("Note").getString());
        } finally {
            secure.stop();
        }
    }

    @Test
    public void serverConfigurationBeforeLogin() {
        TM1Val config = fixture.bean().getServerConfig("SData", "admin");
        // The configuration comes back as an array of name/value pairs, and the first pair is
        // ServerName with the server's name.
        assertEquals("ServerName", config.getArrayVal(0).getArrayVal(0).getString());
        assertEquals("SData", config.getArrayVal(0).getArrayVal(1).getString());
        assertEquals(87, fixture.bean().getServerConfig("Nowhere", "admin").getErrorCode());
    }

    @Test
    public void cancelReachesTheServerOnTheSideConnection() throws Exception {
        TM1Server server = fixture.login("bob", "builder");
        assertTrue(server.CancelTransaction().getBoolean());
        assertTrue(server.UserKill().getBoolean());
        assertTrue(fixture.said("cancel: nothing in progress for bob"));
        server.disconnect();
    }
}
