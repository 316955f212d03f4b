// Stand-in server (stubs/): a real KDC (Apache Kerby's SimpleKdcServer, a test-scope dependency)
// on loopback for the integrated login, with a principal for each user of the settings and the
// stand-in's service principal in a keytab; it writes the krb5.conf and JAAS files clients use.
// One KDC serves the JVM; it stops with the last stand-in that uses it.
package com.brirelor.tm1.standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

final class Kdc {
    static final String CLIENT_ENTRY = "StandInClient", SERVICE_ENTRY = "StandInService";
    private static Kdc running;
    private static int users;

    final String realm, service;
    final File dir;
    private final SimpleKdcServer kdc;

    private Kdc(StandIn standIn) throws Exception {
        realm = standIn.setting("kerberos.realm", "EXAMPLE.COM");
        String host = standIn.setting("host", "localhost");
        service = "tm1/" + host + "@" + realm;
        dir = standIn.file("kerberos.dir", "../target/kdc");
        dir.mkdirs();
        int port;
        ServerSocket free = new ServerSocket(0);
        try {
            port = free.getLocalPort();
        } finally {
            free.close();
        }
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcRealm(realm);
        kdc.setKdcHost(host);
        kdc.setAllowUdp(false);
        kdc.setAllowTcp(true);
        kdc.setKdcTcpPort(port);
        kdc.init();
        kdc.start();
        for (String key : standIn.settings.stringPropertyNames())
            if (key.startsWith("user."))
                kdc.createPrincipal(key.substring(5) + "@" + realm, standIn.setting(key, "").split(",")[0].trim());
        File keytab = new File(dir, "standin.keytab");
        keytab.delete();
        kdc.createPrincipal(service);
        kdc.exportPrincipal(service, keytab);
        File krb5 = new File(dir, "krb5.conf"), jaas = new File(dir, "jaas.conf");
        write(krb5, "[libdefaults]\n    default_realm = " + realm + "\n    udp_preference_limit = 1\n"
                + "    dns_lookup_realm = false\n    dns_lookup_kdc = false\n[realms]\n    " + realm
                + " = {\n        kdc = " + host + ":" + port + "\n    }\n");
        write(jaas, CLIENT_ENTRY + " {\n    com.sun.security.auth.module.Krb5LoginModule required"
                + " useTicketCache=false refreshKrb5Config=true;\n};\n" + SERVICE_ENTRY + " {\n"
                + "    com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true storeKey=true"
                + " isInitiator=false refreshKrb5Config=true keyTab=\"" + keytab.getAbsolutePath().replace('\\', '/')
                + "\" principal=\"" + service + "\";\n};\n");
        System.setProperty("java.security.krb5.conf", krb5.getAbsolutePath());
        System.setProperty("java.security.auth.login.config", jaas.getAbsolutePath());
        standIn.say("KDC for " + realm + " on " + host + ":" + port + "; krb5.conf and jaas.conf (entry "
                + CLIENT_ENTRY + ") in " + dir);
    }

    private static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static synchronized Kdc acquire(StandIn standIn) throws Exception {
        if (running == null)
            running = new Kdc(standIn);
        users++;
        return running;
    }

    static synchronized void release() {
        if (--users == 0 && running != null) {
            try {
                running.kdc.stop();
            } catch (Exception e) {
                // stopping anyway
            }
            running = null;
        }
    }

    /**
     * Accepts a client's GSS token as the service principal (keys from the keytab), with the
     * Kerberos or the SPNEGO mechanism; gives the ticket's client principal.
     */
    String accept(final byte[] token, boolean spnego) throws Exception {
        LoginContext login = new LoginContext(SERVICE_ENTRY);
        login.login();
        final Oid mechanism = new Oid(spnego ? "1.3.6.1.5.5.2" : "1.2.840.113554.1.2.2");
        try {
            return Subject.doAs(login.getSubject(), new PrivilegedExceptionAction<String>() {
                public String run() throws Exception {
                    GSSManager manager = GSSManager.getInstance();
                    GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
                            mechanism, GSSCredential.ACCEPT_ONLY);
                    GSSContext context = manager.createContext(credential);
                    try {
                        context.acceptSecContext(token, 0, token.length);
                        return context.getSrcName().toString();
                    } finally {
                        context.dispose();
                    }
                }
            });
        } finally {
            login.logout();
        }
    }
}
