/*
 * Reads the admin host, admin SSL port, user and password from the command line, prints every
 * server name the admin host reports, logs in to the first server and prints that session's facts
 * and object counts, then closes the connection through the same bean that opened it.
 */
import com.brirelor.tm1.TM1Bean;
import com.brirelor.tm1.TM1Server;

/**
 * Lists the servers an admin host knows, logs in to the first one, prints the session's facts
 * and closes. Arguments: admin host, admin SSL port, user, password.
 */
public class Example {
    public static void main(String[] args) {
        // Arguments are read by position, so a port can only be given after a host; any missing
        // argument falls back to a default.
        String adminHost = args.length > 0 ? args[0] : "localhost";
        // Integer.parseInt throws NumberFormatException if the port argument is not a whole
        // number.
        int adminPort = args.length > 1 ? Integer.parseInt(args[1]) : 5498;
        String user = args.length > 2 ? args[2] : "admin";
        String password = args.length > 3 ? args[3] : "apple";

        TM1Bean bean = new TM1Bean();
        // The admin host and port must be set before getNumberOfServers, because the server list
        // is asked of them.
        bean.setAdminHost(adminHost);
        bean.setAdminSSLPort(adminPort);
        int count = bean.getNumberOfServers();
        System.out.println("servers: " + count);
        // Server names are indexed from 0 here, while the client and group lists below start at 1.
        for (int i = 0; i < count; i++)
            System.out.println("  " + bean.getServerName(i));
        if (count < 1)
            return;

        // openConnection hands back a server object even when the login fails, so isError must be
        // checked before any other call on it.
        TM1Server server = bean.openConnection(bean.getServerName(0), user, password);
        if (server.isError()) {
            System.out.println("login failed: " + server.getErrorMessage());
            return;
        }
        System.out.println("client: " + server.getClientName().getString()
                + " (" + server.getClientDisplayName().getString() + ")");
        System.out.println("build number: " + server.getBuildNumber());
        System.out.println("server directory: " + server.getServerDirectory().getString());
        System.out.println("current time: " + server.getCurrentTime().getInt());
        System.out.println("clients: " + server.getClientCount().getInt());
        // Client and group indexes run from 1 to the count inclusive, and the count is fetched
        // again on every pass of the loop.
        for (int i = 1; i <= server.getClientCount().getInt(); i++)
            System.out.println("  " + server.getClient(i).getName().getString());
        System.out.println("groups: " + server.getGroupCount().getInt());
        for (int i = 1; i <= server.getGroupCount().getInt(); i++)
            System.out.println("  " + server.getGroup(i).getName().getString());
        System.out.println("cubes: " + server.getCubeCount().getInt()
                + ", dimensions: " + server.getDimensionCount().getInt()
                + ", processes: " + server.getProcessCount().getInt()
                + ", chores: " + server.getChoreCount().getInt()
                + ", blobs: " + server.getBlobCount().getInt()
                + ", connections: " + server.getConnectionCount().getInt());
        bean.closeConnection(server);
        System.out.println("closed");
    }
}
