// Stand-in server (stubs/): one client connection of the data port. It reads each batch (requests
// with exactly the arguments the library's senders write, ended by 0xFFFF), serves the requests
// in order and answers one value per request.
package com.brirelor.tm1.standin;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Session {
    static final int KEY_LENGTH = 16;
    private static int threads = 100;

    /** Values each request code carries (../shared/requests.md), and 136 and 276 of TM1View. */
    private static final Map<Integer, Integer> ARGS = new HashMap<Integer, Integer>();
    static {
        String table = "1:6,2:1,4:6,5:6,6:2,8:5,9:5,11:2,12:1,13:1,14:3,15:4,16:2,17:5,18:1,19:1,22:1,23:1,"
            + "24:1,25:4,26:1,27:1,28:1,29:1,30:1,31:2,32:3,33:3,34:1,35:2,36:2,37:3,38:3,39:2,40:3,41:3,47:3,"
            + "48:1,49:2,50:2,51:3,52:3,53:4,54:2,55:2,56:3,57:2,58:2,59:2,60:2,61:2,63:2,64:1,65:4,66:1,67:3,"
            + "68:2,69:2,70:1,71:2,72:2,73:2,74:3,76:1,77:1,78:1,79:1,80:2,81:1,82:3,83:3,84:1,85:3,86:3,87:3,"
            + "88:5,89:4,90:3,91:1,92:1,93:1,94:1,95:2,96:2,97:1,98:2,99:2,100:2,101:2,102:2,103:2,104:2,105:2,"
            + "106:2,107:2,108:2,109:3,112:1,113:1,114:1,121:2,135:4,136:1,137:1,138:1,139:2,140:1,141:1,146:2,"
            + "147:1,148:1,149:1,150:1,154:1,155:1,156:1,157:1,158:2,164:1,165:3,166:4,167:2,180:1,190:2,191:4,"
            + "192:2,193:2,194:2,196:2,197:2,198:2,199:3,202:3,207:1,211:1,212:1,215:3,224:1,229:4,231:3,233:1,"
            + "238:4,242:2,275:2,276:1,292:4,302:1,303:1,308:1,309:3,326:5,340:3,342:2,348:3,349:3,350:4,351:1,"
            + "352:2,366:1,368:2,369:1,370:1,371:3,372:1,373:2,374:1,375:1,378:1,387:1,388:1,389:2,397:2,399:2,"
            + "401:2,409:5,411:3,413:5,418:4,419:3,420:2,421:1,422:3,425:3,426:4,436:3,440:2,448:3,449:1,452:3,"
            + "453:2,455:2,456:2,457:1,458:5,459:3,460:3,461:2,462:2,465:1,467:1";
        for (String pair : table.split(",")) {
            String[] p = pair.split(":");
            ARGS.put(Integer.valueOf(p[0]), Integer.valueOf(p[1]));
        }
    }

    final StandIn standIn;
    final Store store;
    final Wire wire;
    private final Requests requests;
    Obj client;
    String displayName;
    int threadId;
    byte[] key;
    /** The active sandbox, if any. */
    Obj sandbox;
    /** The cell changes of the open change set: cube, path, old value, sandbox. */
    List<Object[]> changeSet;
    /** The entries of the open transaction or message log not read yet. */
    List<Object> cursor;
    /** The job id of the last run, and the server files this session opened. */
    int job;
    final java.util.Set<String> files = new java.util.HashSet<String>();
    /** The session locale (setSessionLocale), used for formatted values. */
    java.util.Locale locale = java.util.Locale.US;
    /** Set by a cancel on the side connection; an operation in progress checks it. */
    volatile boolean cancelled;
    volatile boolean running;

    Session(StandIn standIn, Socket socket) throws IOException {
        this.standIn = standIn;
        this.store = standIn.store;
        this.wire = new Wire(socket.getInputStream(), socket.getOutputStream());
        this.wire.compression = standIn.flag("compression");
        this.requests = new SignIn(this);
    }

    String clientName() {
        return client == null ? "" : client.name;
    }

    void run() throws IOException {
        while (true) {
            int code;
            try {
                code = wire.u16();
            } catch (EOFException e) {
                return;
            }
            List<Object> results = new ArrayList<Object>();
            while (code != 0xFFFF) {
                Integer n = ARGS.get(code);
                if (code == 15 && requests.oldBlobProtocol())
                    n = 3;
                if (n == null) {
                    standIn.say(code + " " + Names.code(code) + ": unknown request code, connection closed");
                    return;
                }
                Object[] a = new Object[n];
                for (int i = 0; i < n; i++)
                    a[i] = wire.value(results, store);
                Object r;
                synchronized (store) {
                    try {
                        r = requests.serve(code, a);
                    } catch (Requests.Fail f) {
                        r = new Wire.Err(f.code);
                    } catch (RuntimeException e) {
                        r = new Wire.Err(178);
                        standIn.say("  failed: " + e);
                    }
                    String line = code + " " + Names.code(code) + " " + Names.show(java.util.Arrays.asList(a))
                            + " -> " + Names.show(r instanceof Wire.Cell ? ((Wire.Cell) r).value : r);
                    store.message(clientName() + ": " + line);
                    standIn.say(line);
                }
                results.add(r);
                code = wire.u16();
            }
            for (Object r : results)
                wire.put(r);
            wire.flush();
        }
    }

    /** The reply of 308: the side port, this session's thread id and its key. */
    List<Object> clientMessagePort() {
        synchronized (Session.class) {
            threadId = ++threads;
        }
        key = new byte[KEY_LENGTH];
        new Random().nextBytes(key);
        List<Object> r = new ArrayList<Object>();
        r.add(standIn.sidePort);
        r.add(threadId);
        r.add(key);
        return r;
    }

    /** A client message from the side connection: a cancel or kill ends what is running. */
    void clientMessage(int action, int job) {
        if (action == 1 || action == 3) {
            cancelled = running;
            standIn.say(running ? "cancel: job " + job + " of " + clientName() + " is being ended"
                    : "cancel: nothing in progress for " + clientName());
        }
    }
}
