package com.brirelor.tm1;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J4 integrated (Kerberos, SPNEGO) login through a real KDC, J5 CAM logins. */
public class SignInTest {
    /**
     * Started once for the class with integrated login on, and shared by the tests that need no
     * other setting.
     */
    static StandInFixture fixture;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new StandInFixture("kerberos", "1");
    }

    @AfterClass
    public static void stop() {
        fixture.stop();
    }

    @Test
    public void kerberosLoginTakesTheTicketsClient() {
        TM1Server server = fixture.bean().openConnection("SData", "alice", "secret", "StandInClient");
        assertFalse(server.isError());
        assertEquals("alice", server.getClientName().getString());
        // The display name keeps the realm, while the client name drops it.
        assertEquals("alice@EXAMPLE.COM", server.getClientDisplayName().getString());
        assertEquals("alice", server.getCurrentClient().getName().getString());
        assertEquals(TM1ValType.PROGRESS, TM1Val.TM1Val_NULL.getType());
        server.disconnect();
    }

    @Test
    public void spnegoAndAWrongPassword() throws Exception {
        StandInFixture negotiate = new StandInFixture("kerberos", "1", "kerberos.mechanism", "negotiate");
        try {
            TM1Server server = negotiate.bean().openConnection("SData", "bob", "builder", "StandInClient");
            assertFalse(server.isError());
            assertEquals("bob", server.getClientName().getString());
            TM1Server refused = negotiate.bean().openConnection("SData", "bob", "wrong", "StandInClient");
            assertEquals(154, refused.getErrorCode());
            assertTrue(negotiate.said("integrated login refused"));
        } finally {
            negotiate.stop();
        }
    }

    @Test
    public void aServerWithoutIntegratedLoginRefusesIt() throws Exception {
        StandInFixture plain = new StandInFixture();
        try {
            // Without the kerberos setting, the same call that succeeds above is refused with 159.
            assertEquals(159, plain.bean().openConnection("SData", "alice", "secret", "StandInClient").getErrorCode());
        } finally {
            plain.stop();
        }
    }

    @Test
    public void camPassportsAndNamespaces() {
        TM1Server alice = fixture.bean().openCAMConnectionWithPassport("SData", "alice", new TM1Val("PP-alice-1"));
        assertFalse(alice.isError());
        assertEquals("alice", alice.getClientName().getString());
        assertEquals("Alice Liddell", alice.getClientDisplayName().getString());
        TM1Server bob = fixture.bean().openCAMConnectionWithNamespace("SData", "bob", new TM1Val("LDAP"));
        assertEquals("Bob the Builder", bob.getClientDisplayName().getString());
        assertEquals(154, fixture.bean().openCAMConnectionWithPassport("SData", "alice", new TM1Val("forged")).getErrorCode());
        alice.disconnect();
        bob.disconnect();
    }
}
