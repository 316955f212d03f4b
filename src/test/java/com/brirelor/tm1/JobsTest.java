/*
 * Exercises processes, chores, blobs, replication connections, the message log, server files and
 * progress callbacks against the inherited admin session and fixture. The helpers array and
 * process build parameter arrays and a registered two-parameter process, which the chore, progress
 * and cancel tests reuse. Results are checked through booleans, error codes and the lines the
 * fixture reports through said. Two tests start their own StandInFixture with changed settings and
 * stop it in a finally block, so it ends even when an assertion fails.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** J14 processes, J15 chores, J16 blobs, J17 connections, J18 logs and files, J22 progress. */
public class JobsTest extends StandInTestCase {
    /**
     * Wraps each argument as one array element: a TM1Val goes in as it is, and anything else goes
     * in as the text from String.valueOf, so a number is sent as its decimal digits.
     */
    static TM1Val array(Object... values) {
        TM1Val a = TM1Val.makeArrayVal(values.length);
        for (Object v : values)
            a.addToArray(v instanceof TM1Val ? (TM1Val) v : new TM1Val(String.valueOf(v)));
        return a;
    }

    /**
     * Property 560 takes the parameter names and 590 their defaults, as the tests below show.
     * check must pass before register, and callers use the registered process that register
     * returns rather than p.
     */
    static TM1Process process(TM1Server server, String name) {
        TM1Process p = server.createEmptyProcess();
        p.setProperty(560, array("pRegion", "pYear"));
        p.setProperty(590, array("North", "2026"));
        assertTrue(p.check().getBoolean());
        return p.register(server, name);
    }

    @Test
    public void processParametersAreAdjustedBothWays() throws Exception {
        TM1Process load = process(admin, "Load");
        assertEquals("pYear", load.getProperty(560).getArrayVal(1).getString());
        // Only one value is given, so the missing pYear is filled from its default and the fixture
        // receives both values.
        assertTrue(load.executeEx(array("South")).getBoolean());
        assertTrue(fixture.said("received [\"South\", \"2026\"]"));
        // A third value beyond the two declared parameters is dropped.
        assertTrue(load.executeEx(array("East", "2025", "extra")).getBoolean());
        assertTrue(fixture.said("received [\"East\", \"2025\"]"));
        // execute passes the values as given, while the fixture reports the full parameter list
        // with the default added.
        assertTrue(load.execute(array("West")).getBoolean());
        assertTrue(fixture.said("received [\"West\"], parameters [\"West\", \"2026\"]"));
        // The copy registers under its own name, which makes two processes; index 1 still yields
        // Load.
        assertFalse(load.duplicate().register(admin, "Load Copy").isError());
        assertEquals(2, admin.getProcessCount().getInt());
        assertEquals("Load", admin.getProcess(1).getName().getString());
        TM1Process broken = admin.createEmptyProcess();
        // A process with one name and no defaults set fails check with error 122.
        broken.setProperty(560, array("only"));
        assertEquals(122, broken.check().getErrorCode());
    }

    @Test
    public void choresRunTheirProcesses() throws Exception {
        TM1Process step = process(admin, "Step");
        TM1Chore chore = admin.createEmptyChore();
        // Each step is itself an array: the process, followed by the values the chore passes to
        // it, here a single region.
        TM1Val steps = TM1Val.makeArrayVal(1);
        steps.addToArray(array(step, "Chore region"));
        assertTrue(chore.setProperty(532, steps).getBoolean());
        TM1Chore nightly = chore.register(admin, "Nightly");
        // Running the chore runs Step with the chore's value in place of the process defaults.
        assertTrue(nightly.execute().getBoolean());
        assertTrue(fixture.said("process Step run"));
        assertTrue(fixture.said("received [\"Chore region\"]"));
        assertEquals(1, admin.getChoreCount().getInt());
        assertTrue(nightly.Equals(admin.getChore(1)));
        assertFalse(admin.getChore("Nightly").duplicate().isError());
        // A process used by a registered chore cannot be deleted; the call returns 70.
        assertEquals(70, admin.getProcess("Step").delete().getErrorCode());
    }

    /**
     * Records each callback as type/kind/step followed by the message. Both methods lock the
     * object because callbacks can arrive on the thread running the process while the test thread
     * calls count.
     */
    static class Events implements TM1ProgressCallback {
        final List<String> seen = new ArrayList<String>();

        public synchronized void TM1ProgressEvent(TM1Val type, TM1Val kind, TM1Val step, String message) {
            seen.add(type.getInt() + "/" + kind.getInt() + "/" + step.getInt() + " " + message);
        }

        synchronized int count() {
            return seen.size();
        }
    }

    @Test
    public void progressReachesTheHookOfTheBeanAndOfTheServer() {
        Events events = new Events();
        TM1Bean bean = fixture.bean();
        // A hook set on the bean before openConnection is used by the connections it opens.
        bean.setProgressHook(events);
        TM1Server bob = bean.openConnection("SData", "bob", "builder");
        TM1Process p = process(bob, "Progress");
        assertTrue(p.executeEx(array("A", "B")).getBoolean());
        // Step numbers are percentages truncated from i of 3: 1/3 gives 33, 2/3 gives 66 and 3/3
        // gives 100.
        assertEquals(Arrays.asList("16/1/33 Process Progress: step 1 of 3", "16/2/66 Process Progress: step 2 of 3",
                "16/3/100 Process Progress: step 3 of 3"), events.seen);
        Events direct = new Events();
        // A hook set on the server itself also receives all three events of the next run.
        bob.setSystemProgressHook(direct);
        p.executeEx(array("A", "B"));
        assertEquals(3, direct.count());
        bean.closeConnection(bob);
    }

    @Test
    public void cancelEndsARunInProgress() throws Exception {
        // Fifty steps of 100 ms make the run last about five seconds, which leaves time to cancel
        // it.
        StandInFixture slow = new StandInFixture("process.steps", "50", "process.step.ms", "100");
        try {
            final Events events = new Events();
            TM1Bean bean = slow.bean();
            bean.setProgressHook(events);
            final TM1Server server = bean.openConnection("SData", "admin", "apple");
            final TM1Process p = process(server, "Long");
            // A one-element array lets the anonymous Runnable hand its result back, because it may
            // only capture final locals.
            final TM1Val[] result = new TM1Val[1];
            Thread run = new Thread(new Runnable() {
                public void run() {
                    result[0] = p.executeEx(array("A", "B"));
                    result[0].isError();
                }
            });
            run.start();
            // Waits at most 100 × 20 ms = 2 s for the first progress event, so the cancel is sent
            // after the run has begun.
            for (int i = 0; i < 100 && events.count() == 0; i++)
                Thread.sleep(20);
            assertTrue(server.CancelTransaction().getBoolean());
            run.join(10000);
            // join waits up to 10 s. A cancelled run returns error 174 instead of true.
            assertEquals(174, result[0].getErrorCode());
            assertTrue(slow.said("ended by a cancel"));
            // Fewer than 50 events show that the run stopped early.
            assertTrue(events.count() < 50);
        } finally {
            slow.stop();
        }
    }

    @Test
    public void blobsKeepTheirBytes() throws Exception {
        TM1Blob blob = admin.createBlob("notes.bin");
        assertTrue(blob.open().getBoolean());
        // put of a string returns the number of bytes written, 5 for hello.
        assertEquals(5, blob.put("hello"));
        assertEquals(5, blob.getSize().getInt());
        assertEquals("hello", blob.getString());
        byte[] big = new byte[200000];
        // A fixed seed gives the same 200,000 bytes on every run.
        new Random(7).nextBytes(big);
        assertEquals(big.length, blob.put(0, big.length, big));
        assertArrayEquals(big, blob.getBytes());
        assertArrayEquals(Arrays.copyOfRange(big, 250, 260), blob.getBytes(250, 10));
        ArrayList<Object> pieces = new ArrayList<Object>();
        // get reads 600 bytes from offset 100 in 250-byte pieces: 100–350, 350–600 and 600–700.
        // Piece 1 therefore equals bytes 350 to 600.
        assertEquals(600, blob.get(100, 600, pieces));
        assertEquals(3, pieces.size());
        assertArrayEquals(Arrays.copyOfRange(big, 350, 600), (byte[]) pieces.get(1));
        assertTrue(blob.close().getBoolean());
        // After close, reads return an empty array.
        assertEquals(0, blob.getBytes(0, 10).length);
        assertTrue(new File(fixture.directory, "notes.bin").exists());
        // Creating a second blob with the same name fails with 52.
        assertEquals(52, admin.createBlob(new TM1Val("notes.bin")).getErrorCode());
        assertTrue(admin.getBlob("notes.bin").deleteFile().getBoolean());
        assertFalse(new File(fixture.directory, "notes.bin").exists());
        // deleteFile removes the file from the fixture directory, but the blob is still counted.
        assertEquals(1, admin.getBlobCount().getInt());
    }

    @Test
    public void blobsOfAnOldServerArePutInPieces() throws Exception {
        // This fixture reports an older server version, and for that version puts are split into
        // pieces.
        StandInFixture old = new StandInFixture("version", "8.3.00100.");
        try {
            TM1Server server = old.admin();
            assertTrue(server.versionIsLess("8.4.4"));
            TM1Blob blob = server.createBlob("old.txt");
            blob.open();
            StringBuilder text = new StringBuilder();
            // Appends numbered lines until the text reaches at least 1000 characters.
            for (int i = 0; text.length() < 1000; i++)
                text.append("line ").append(i).append('\n');
            assertEquals(text.length(), blob.put(text.toString()));
            assertEquals(text.toString(), blob.GetString(0, text.length()));
            // The fixture log shows the string data sent in 250-byte pieces.
            assertTrue(old.said("BlobStringPut [Blob:old.txt, 250, bytes[250]]"));
            blob.put(1000, 4, new byte[] {11, 22, 33, 44});
            assertArrayEquals(new byte[] {11, 22, 33, 44}, blob.getBytes(1000, 4));
            // an array shorter than len: only the first whole piece is there to send
            assertEquals(250, blob.put(0, 600, new byte[300]));
        } finally {
            old.stop();
        }
    }

    @Test
    public void replicationConnections() {
        // The fixture starts with one connection, Planning, which can be reached by name and by
        // index 1.
        assertEquals(1, admin.getConnectionCount().getInt());
        TM1Connection c = admin.getConnection("Planning");
        assertTrue(c.Equals(admin.getConnection(1)));
        assertEquals("admin", c.getUserName().getString());
        assertEquals(3600, c.getFrequency().getInt());
        TM1Val apple = new TM1Val("apple");
        // The password comes back encoded, so the expected value is encoded the same way with
        // Encryption(true) before the bytes are compared.
        apple.Encryption(true);
        assertArrayEquals(apple.getBytes(), c.getPassword().getBytes());
        c.setUserName(new TM1Val("bob"));
        assertTrue(c.setPassword(new TM1Val("builder")).getBoolean());
        TM1Val pw = new TM1Val("builder");
        pw.Encryption(true);
        assertArrayEquals(pw.getBytes(), c.getPassword().getBytes());
        c.setFrequency(new TM1Val(60));
        c.setSyncErrorCount(new TM1Val(2));
        assertEquals("bob", c.getUserName().getString());
        assertEquals(60, c.getFrequency().getInt());
        assertEquals(2, c.getSyncErrorCount().getInt());
        // Replicating before establish fails with 84. After establish, replication succeeds and
        // sets a 14-character last sync time.
        assertEquals(84, c.replicate().getErrorCode());
        assertTrue(c.establish().getBoolean());
        assertFalse(c.replicate().isError());
        assertEquals(14, c.getLastSyncTime().getString().length());
        c.setLastSyncTime(new TM1Val("20260101000000"));
        assertEquals("20260101000000", c.getLastSyncTime().getString());
        assertTrue(c.delete().getBoolean());
        assertEquals(0, admin.getConnectionCount().getInt());
    }

    @Test
    public void messageLogAndServerFiles() {
        // This call must appear in the log read below, as a line that names ServerCurrentTimeGet.
        admin.getCurrentTime().getInt();
        assertTrue(admin.setLogFlagString("all").getBoolean());
        assertTrue(admin.openErrorLog("tm1server.log").getBoolean());
        boolean seen = false;
        // nextErrorLog returns an empty string after the last line, and that empty string ends the
        // loop.
        for (String line = admin.nextErrorLog().getString(); !line.isEmpty(); line = admin.nextErrorLog().getString())
            seen |= line.contains("147 ServerCurrentTimeGet");
        assertTrue(seen);
        assertTrue(admin.closeErrorLog().getBoolean());

        // Counting the lines of a file that is not yet open fails with 56.
        assertEquals(56, admin.ServerFileNumberOfLines("notes.txt").getErrorCode());
        assertTrue(admin.ServerFileOpen("notes.txt").getBoolean());
        assertEquals(3, admin.ServerFileNumberOfLines("notes.txt").getInt());
        TM1Val lines = admin.ServerFileNextLinesGet("notes.txt", 2, 5);
        assertEquals(2, lines.getArraySize());
        assertEquals("Third line.", lines.getArrayVal(1).getString());
        assertTrue(admin.ServerFileClose("notes.txt").getBoolean());
        assertEquals(40, admin.ServerFileOpen("missing.txt").getErrorCode());
        // A path that climbs out of the directory is refused with the same error 40 as a missing
        // file.
        assertEquals(40, admin.ServerFileOpen("../standin.properties").getErrorCode());
    }
}
