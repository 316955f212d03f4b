package com.brirelor.tm1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.brirelor.tm1.standin.StandIn;

/** Starts the stand-in of stubs/ in-process on free ports and logs in through TM1Bean. */
class StandInFixture {
    final StandIn standIn;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    final File directory;

    /** The server directory is a copy of stubs/data, so that tests leave the repository as it is. */
    StandInFixture(String... settings) throws Exception {
        // Each fixture gets its own temporary directory, so fixtures running one after another
        // start from the same files.
        directory = Files.createTempDirectory("standin").toFile();
        // The relative path needs the project root as working directory; otherwise listFiles gives
        // null and this loop throws.
        for (File f : new File("stubs/data").listFiles())
            Files.copy(f.toPath(), new File(directory, f.getName()).toPath());
        standIn = new StandIn(new File("stubs/standin.properties")).set("admin.port", "0").set("data.port", "0")
                .set("directory", directory.getAbsolutePath());
        // Settings are read as key and value pairs; a key left over at the end is ignored.
        for (int i = 0; i + 1 < settings.length; i += 2)
            standIn.set(settings[i], settings[i + 1]);
        // Auto-flush makes each printed line visible to said at once.
        standIn.setLog(new PrintStream(output, true));
        standIn.start();
    }

    TM1Bean bean() {
        TM1Bean bean = new TM1Bean();
        // The name must be localhost, because an address fails the certificate check, as
        // discoveryListsTheServersOfTheAdminHost shows.
        bean.setAdminHost("localhost");
        bean.setAdminSSLPort(standIn.adminPort());
        return bean;
    }

    TM1Server login(String user, String password) {
        return bean().openConnection(standIn.serverName(), user, password);
    }

    TM1Server admin() {
        return login("admin", "apple");
    }

    /** Whether the stand-in printed the text, waiting a little for lines of other threads. */
    boolean said(String text) throws InterruptedException {
        // This polls for at most 50 times 100 ms, which is about 5 seconds.
        for (int i = 0; i < 50 && !new String(output.toByteArray()).contains(text); i++)
            Thread.sleep(100);
        return new String(output.toByteArray()).contains(text);
    }

    void stop() {
        standIn.stop();
    }
}

/** A test class against one stand-in, started for the class, with the admin logged in. */
abstract class StandInTestCase {
    /**
     * This static field is shared by every subclass, and each test class's start replaces it.
     */
    static StandInFixture fixture;
    static TM1Server admin;

    @BeforeClass
    public static void startStandIn() throws Exception {
        fixture = new StandInFixture();
        admin = fixture.admin();
    }

    @AfterClass
    public static void stopStandIn() {
        fixture.stop();
    }
}
