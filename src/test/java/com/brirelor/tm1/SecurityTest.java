/*
 * Tests security administration through the admin session: clients and group membership, passwords
 * and logins, per-group rights on a group object and its lock, capabilities, and links between
 * CAMIDs and groups. Changes are checked from a second session opened with fixture.login, so rules
 * that apply to other users are seen from their side. Failed calls are checked by their error
 * codes.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import org.junit.Test;

/** J7 security administration. */
public class SecurityTest extends StandInTestCase {
    @Test
    public void clientsGroupsAndPasswords() {
        assertTrue(admin.addClient("carol").getBoolean());
        // Adding an existing client fails with 18, and adding an existing group fails with 33.
        assertEquals(18, admin.addClient(new TM1Val("carol")).getErrorCode());
        assertTrue(admin.addGroup("Planners").getBoolean());
        assertEquals(33, admin.addGroup(new TM1Val("Planners")).getErrorCode());
        TM1Client carol = admin.getClient("carol");
        TM1Group planners = admin.getGroup("Planners");
        assertTrue(carol.assignToGroup(planners).getBoolean());
        assertTrue(carol.isAssignedToGroup(planners).getBoolean());
        // removeFromGroup and assignGroup undo and then redo the membership.
        carol.removeFromGroup(planners);
        assertFalse(carol.isAssignedToGroup(planners).getBoolean());
        carol.assignGroup(planners);
        assertTrue(carol.isAssignedToGroup(planners).getBoolean());
        // A client that has not logged in is INACTIVE; the login below makes it ACTIVE.
        assertEquals("INACTIVE", carol.getStatus().getString());

        assertTrue(carol.assignPassword("first").getBoolean());
        TM1Val encoded = new TM1Val("first");
        encoded.Encryption(true);
        // The password is read back encoded, so the expected value is encoded the same way.
        assertArrayEquals(encoded.getBytes(), carol.getPassword().getBytes());
        TM1Server session = fixture.login("carol", "first");
        assertFalse(session.isError());
        assertEquals("ACTIVE", carol.getStatus().getString());
        assertFalse(session.clientIsInAdminGroup());
        assertTrue(admin.clientIsInAdminGroup());
        assertEquals("carol", session.getCurrentClient().getName().getString());
        assertTrue(session.changePassword("second").getBoolean());
        session.disconnect();
        // After changePassword, the old password fails with 81 and the new one logs in.
        assertEquals(81, fixture.login("carol", "first").getErrorCode());
        assertFalse(fixture.login("carol", "second").isError());
    }

    @Test
    public void rightsComeFromGroupsAndLocksKeepOthersOut() {
        admin.addGroup("Auditors");
        admin.addClient("dave");
        TM1Client dave = admin.getClient("dave");
        TM1Group auditors = admin.getGroup("Auditors");
        dave.assignToGroup(auditors);
        dave.assignToGroup(admin.getGroup("Readers"));
        dave.assignPassword("pw");
        TM1Group secured = admin.getGroup("DataAdmin");
        secured.setSecurityRight(auditors, TM1SecurityType.SecurityRightWrite);
        secured.setSecurityRight(admin.getGroup("Readers"), new TM1Val(TM1SecurityType.SecurityRightRead));
        // dave's right on DataAdmin equals that of Auditors, one of his two groups. Writers, which
        // is given no right here, reads 1.
        assertEquals(3, secured.getSecurityRight(auditors));
        assertEquals(3, secured.getSecurityRight(dave));
        assertEquals(6, secured.getSecurityRight(admin.getClient("admin")));
        assertEquals(1, secured.getSecurityRight(admin.getGroup("Writers")));

        // While admin holds the lock, dave's session can neither change the group (62) nor lock it
        // (64). After unlock, the same change goes through.
        assertTrue(secured.lock().getBoolean());
        assertEquals(5, secured.getSecurityStatus().getInt());
        assertEquals("admin", secured.getSecurityOwner().getString());
        TM1Server other = fixture.login("dave", "pw");
        TM1Group seen = other.getGroup("DataAdmin");
        assertEquals(62, seen.setProperty(2, new TM1Val("x")).getErrorCode());
        assertEquals(64, seen.lock().getErrorCode());
        assertTrue(secured.unlock().getBoolean());
        assertTrue(seen.setProperty(2, new TM1Val("x")).getBoolean());
        assertTrue(admin.securityRefresh().getBoolean());
        other.disconnect();
    }

    @Test
    public void capabilitiesAndCamIds() {
        admin.addGroup("Modelers");
        admin.addClient("erin");
        TM1Group modelers = admin.getGroup("Modelers");
        admin.getClient("erin").assignToGroup(modelers);
        assertTrue(modelers.setCapability("LDAP", "ManageData", "GRANT").getBoolean());
        assertEquals("GRANT", modelers.getCapability("ManageData", "").getString());
        // erin gets the GRANT policy through Modelers; a capability with no policy set fails with
        // 218.
        assertEquals("GRANT", admin.getClient("erin").getCapabilityPolicy("ManageData", "").getString());
        assertEquals(218, admin.getClient("erin").getCapabilityPolicy("Other", "").getErrorCode());
        TM1Val features = admin.getCapabilityFeatures();
        assertEquals("ManageData", features.getArrayVal(0).getArrayVal(0).getString());
        assertEquals("Modelers", admin.getCapabilityPermissions("ManageData").getArrayVal(0).getArrayVal(0).getString());

        TM1Val id = new TM1Val("CAMID(\"ns:u:42\")");
        assertTrue(admin.AssociateCAMIDToGroup(id, new TM1Val("Modelers"), new TM1Val("ns"), new TM1Val(false)).getBoolean());
        assertEquals("Modelers", admin.GetGroupsAssociatedWithCAMID(id).getArrayVal(0).getString());
        assertEquals(id.getString(), admin.GetCAMIDsAssociatedWithGroup(new TM1Val("Modelers")).getArrayVal(0).getString());
        assertTrue(admin.RemoveCAMIDAssociationFromGroup(id, new TM1Val("Modelers")).getBoolean());
        // Removing the link a second time fails with 261, and the group lookup then comes back
        // empty.
        assertEquals(261, admin.RemoveCAMIDAssociationFromGroup(id, new TM1Val("Modelers")).getErrorCode());
        assertEquals(0, admin.GetGroupsAssociatedWithCAMID(id).getArraySize());
    }
}
