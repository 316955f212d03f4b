// Stand-in server (stubs/): a plain, in-memory replacement of the database server and its admin
// host, which cannot be had here. It speaks the library's wire protocol, keeps what it is sent
// and answers from that. Start: java ... com.brirelor.tm1.standin.StandIn stubs/standin.properties
package com.brirelor.tm1.standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    final Properties settings = new Properties();
    final File home;
    Store store;
    PrintStream log = System.out;
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private final List<Thread> acceptors = new ArrayList<Thread>();
    private final List<Session> sessions = new ArrayList<Session>();
    private SSLContext ssl;
    int adminPort, dataPort, sidePort;
    /** The KDC of the integrated login, when the settings ask for it (kerberos=1). */
    Kdc kdc;

    /** Reads the settings file; ports of 0 are taken when the stand-in starts. */
    public StandIn(File settingsFile) throws IOException {
        InputStream in = new FileInputStream(settingsFile);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        home = settingsFile.getAbsoluteFile().getParentFile();
    }

    String setting(String key, String fallback) {
        return settings.getProperty(key, fallback).trim();
    }

    File file(String key, String fallback) {
        File f = new File(setting(key, fallback));
        return f.isAbsolute() ? f : new File(home, f.getPath());
    }

    boolean flag(String key) {
        String v = setting(key, "0");
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** Changes a setting before start, e.g. a port of 0 for a free one. */
    public StandIn set(String key, String value) {
        settings.setProperty(key, value);
        return this;
    }

    /** Where the stand-in prints its lines (System.out by default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    public int adminPort() { return adminPort; }

    public int dataPort() { return dataPort; }

    public String serverName() { return setting("server.name", "SData"); }

    /** Starts the admin host (SSL), the data port and the side port of client messages. */
    public StandIn start() throws Exception {
        store = new Store(this);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = setting("keystore.password", "").toCharArray();
        InputStream in = new FileInputStream(file("keystore", "standin.p12"));
        try {
            ks.load(in, pw);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        if (flag("kerberos"))
            kdc = Kdc.acquire(this);
        final boolean dataSsl = flag("ssl");
        ServerSocket admin = listen(Integer.parseInt(setting("admin.port", "5498")), true);
        ServerSocket data = listen(Integer.parseInt(setting("data.port", "0")), dataSsl);
        ServerSocket side = listen(Integer.parseInt(setting("side.port", "0")), dataSsl);
        adminPort = admin.getLocalPort();
        dataPort = data.getLocalPort();
        sidePort = side.getLocalPort();
        accept(admin, new Handler() {
            public void handle(Socket s) throws IOException { new AdminHost(StandIn.this).serve(s); }
        });
        accept(data, new Handler() {
            public void handle(Socket s) throws IOException {
                Session session = new Session(StandIn.this, s);
                synchronized (sessions) { sessions.add(session); }
                try {
                    session.run();
                } finally {
                    synchronized (sessions) { sessions.remove(session); }
                    store.loggedOut(session);
                }
            }
        });
        accept(side, new Handler() {
            public void handle(Socket s) throws IOException { clientMessage(s); }
        });
        say("stand-in " + serverName() + ": admin host (SSL) on " + adminPort + ", data port " + dataPort
                + (dataSsl ? " (SSL)" : "") + ", side port " + sidePort);
        return this;
    }

    private ServerSocket listen(int port, boolean useSsl) throws IOException {
        InetAddress host = InetAddress.getByName(setting("host", "localhost"));
        ServerSocket s = useSsl ? ssl.getServerSocketFactory().createServerSocket(port, 50, host)
                : new ServerSocket(port, 50, host);
        listeners.add(s);
        return s;
    }

    interface Handler {
        void handle(Socket s) throws IOException;
    }

    private void accept(final ServerSocket listener, final Handler handler) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!listener.isClosed()) {
                    final Socket s;
                    try {
                        s = listener.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread c = new Thread(new Runnable() {
                        public void run() {
                            try {
                                handler.handle(s);
                            } catch (IOException e) {
                                // the client went away
                            } finally {
                                try { s.close(); } catch (IOException e) { /* closed */ }
                            }
                        }
                    });
                    c.setDaemon(true);
                    c.start();
                }
            }
        });
        t.setDaemon(true);
        t.start();
        acceptors.add(t);
    }

    /**
     * The side connection of TM1NetClass.SendClientMessage: i32 length and user name, the key the
     * session got from 308, i32 thread id, i32 action, and the job id for a cancel (action 1).
     */
    private void clientMessage(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] user = new byte[in.readInt()];
        in.readFully(user);
        byte[] key = new byte[Session.KEY_LENGTH];
        in.readFully(key);
        int thread = in.readInt();
        int action = in.readInt();
        int job = action == 1 ? in.readInt() : 0;
        Session target = null;
        synchronized (sessions) {
            for (Session x : sessions)
                if (x.threadId == thread && java.util.Arrays.equals(x.key, key))
                    target = x;
        }
        String who = new String(user, "UTF-8");
        store.message("client message from " + who + ": thread " + thread + ", action " + action + ", job " + job);
        if (target == null)
            say("client message refused: no session of " + who + " with thread " + thread);
        else
            target.clientMessage(action, job);
    }

    synchronized void say(String line) {
        log.println(line);
    }

    /** Closes the listeners and waits until they no longer accept, so their ports refuse. */
    public void stop() {
        for (ServerSocket s : listeners) {
            try { s.close(); } catch (IOException e) { /* closed */ }
        }
        for (Thread t : acceptors) {
            try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        if (kdc != null)
            Kdc.release();
        kdc = null;
    }

    /** Arguments: the settings file, then settings to change as key=value (e.g. kerberos=1). */
    public static void main(String[] args) throws Exception {
        StandIn standIn = new StandIn(new File(args.length > 0 ? args[0] : "stubs/standin.properties"));
        for (int i = 1; i < args.length; i++)
            standIn.set(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        standIn.start();
        Thread.currentThread().join();
    }
}
