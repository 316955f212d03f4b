// Stand-in server (stubs/): the admin host that lists the stand-in's server, over SSL, as
// TM1Bean.getAdmEntryList asks it: request 12 with the client's address, replies 5 (one server
// line each) and 6 (end of list), then the client's 7 (close).
package com.brirelor.tm1.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class AdminHost {
    private final StandIn standIn;

    AdminHost(StandIn standIn) {
        this.standIn = standIn;
    }

    /**
     * The 17 quoted tokens of a server line; tokens 9 to 14 are not read by the client. An older
     * admin host sends only the first admin.fields of them.
     */
    String serverLine() {
        String host = standIn.setting("host", "localhost");
        String[] t = { standIn.serverName(), "tcp", host, String.valueOf(standIn.dataPort), "1460", "0", host,
            standIn.flag("compression") ? "1" : "0", standIn.flag("ssl") ? "1" : "0",
            "0", "0", "0", "0", "0", "0", host, "ipv4" };
        StringBuilder b = new StringBuilder();
        for (String s : Arrays.copyOf(t, Integer.parseInt(standIn.setting("admin.fields", "17"))))
            b.append(b.length() > 0 ? "," : "").append('"').append(s).append('"');
        return b.toString();
    }

    void serve(Socket s) throws IOException {
        Wire in = new Wire(s.getInputStream(), null);
        int request = in.u16();
        if (request != 12) {
            standIn.say("admin host: unknown request " + request);
            return;
        }
        String address = in.string();
        byte[] line = serverLine().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0); b.write(5);
        b.write(line.length >> 8); b.write(line.length);
        b.write(line);
        b.write(0); b.write(6);
        Wire.adminPacket(s.getOutputStream(), b.toByteArray());
        standIn.say("admin host: listed " + standIn.serverName() + " for " + address);
        try {
            if (in.u16() == 7)
                standIn.say("admin host: client closed");
        } catch (IOException e) {
            // the client may close without a word
        }
    }
}
