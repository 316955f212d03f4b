// Stand-in server (stubs/): the other logins: integrated (Kerberos or SPNEGO, its token accepted
// against the KDC's keytab) and CAM, a sign-in service whose passports and namespaces the
// settings list (cam.passport.<passport> / cam.namespace.<namespace> = client, display name).
package com.brirelor.tm1.standin;

import java.util.List;

/**
 * Answers sign-in calls after checking the server name: code 6 reports the KDC service, code 5
 * accepts a token and maps its principal minus realm to a client, others map a CAM key through
 * settings.
 */
class SignIn extends Apps {
    SignIn(Session session) {
        super(session);
    }

    @Override
    Object signIn(int code, Object[] a) {
        if (!str(a, 1).equalsIgnoreCase(standIn.serverName()))
            return new Wire.Err(87);   // SystemServerNotFound
        switch (code) {
            case 6:
                if (standIn.kdc == null)
                    return new Wire.Err(159);   // SystemServerIntegratedSecurityRefused
                return list(standIn.kdc.service, standIn.setting("kerberos.mechanism", "kerberos"));
            case 5: {
                if (standIn.kdc == null)
                    return new Wire.Err(159);
                List<Object> login = list(a, 3);
                byte[] token = login.size() > 2 && login.get(2) instanceof byte[] ? (byte[]) login.get(2) : new byte[0];
                String principal;
                try {
                    if (token.length == 0)
                        throw new IllegalArgumentException("no token");
                    principal = standIn.kdc.accept(token, standIn.setting("kerberos.mechanism", "").equalsIgnoreCase("negotiate"));
                } catch (Exception e) {
                    standIn.say("integrated login refused: " + e);
                    return new Wire.Err(154);   // AuthorizedConnectionFailed
                }
                Obj client = store.client(principal.replaceAll("@.*$", ""));
                if (client == null)
                    return new Wire.Err(80);   // SystemServerClientNotFound
                return loggedIn(client, principal);
            }
            default: {   // 8 passport, 9 namespace
                String key = (code == 8 ? "cam.passport." : "cam.namespace.") + str(a, 2);
                String[] v = standIn.setting(key, "").split(",");
                Obj client = v[0].isEmpty() ? null : store.client(v[0].trim());
                if (client == null)
                    return new Wire.Err(154);   // AuthorizedConnectionFailed
                return loggedIn(client, v.length > 1 ? v[1].trim() : client.name);
            }
        }
    }
}
