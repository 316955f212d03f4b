/*
 * Browses the admin session's client and group lists by count, index from 1 and name, checks
 * object properties and the one-shot change flag, and checks how TM1Val converts, names errors and
 * prints arrays. Lookups that miss return error objects with a code rather than throwing.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import org.junit.Test;

/** J6 browsing the server's lists and objects, J25 values. */
public class BrowsingTest extends StandInTestCase {
    @Test
    public void listsByCountIndexAndName() {
        assertEquals(3, admin.getClientCount().getInt());
        assertEquals(4, admin.getGroupCount().getInt());
        TM1Client alice = admin.getClient("alice");
        assertEquals("alice", alice.getName().getString());
        // Equals compares server objects: alice is client 2, not 3.
        assertTrue(alice.Equals(admin.getClient(2)));
        assertFalse(alice.Equals(admin.getClient(3)));
        assertEquals(TM1ObjectType.Client, alice.getObjectType());
        assertTrue(alice.isReadable());
        assertTrue(alice.isRegisteredPublic());
        assertFalse(alice.isRegisteredPrivate());
        // The printed form has a leading space and is the same when the object is wrapped in a
        // TM1Val.
        assertEquals(" Object: Client: alice", alice.toString());
        assertEquals(" Object: Client: alice", new TM1Val(alice).toString());
        assertEquals("Readers", admin.getGroup(3).getName().getString());
        // An index past the four groups gives 44, and an unknown cube name gives 55.
        assertEquals(44, admin.getGroup(9).getErrorCode());
        assertEquals(55, admin.getCube("Missing").getErrorCode());
    }

    @Test
    public void propertiesAndChanges() {
        TM1Group group = admin.getGroup("Writers");
        assertFalse(group.isObjectChanged());
        assertTrue(group.setProperty(2, new TM1Val("may write")).getBoolean());
        assertEquals("may write", group.getProperty(2).getString());
        // isObjectChanged reports a change once and then clears, so the second call is false.
        assertTrue(group.isObjectChanged());
        assertFalse(group.isObjectChanged());
        group.setPropertyByName("Owner", new TM1Val(7));
        assertEquals(7, group.getPropertyByName("Owner").getInt());
        // An unknown property name gives 58.
        assertEquals(58, group.getPropertyByName("Unknown").getErrorCode());
        // The update time is in seconds, so it is compared with currentTimeMillis / 1000 and
        // allowed 60 seconds of drift.
        assertTrue(Math.abs(group.getLastUpdateTime().getInt() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void valuesConvertAndPrint() {
        assertEquals(42, new TM1Val("42").getInt());
        assertEquals(2.5, new TM1Val("2.5").getReal(), 0);
        assertEquals("3", new TM1Val(3).getString());
        assertEquals("ObjectNotFound", new TM1Val(55, 6, true).getErrorMessage());
        // A code with no defined message gets a generic text that includes the number.
        assertEquals("No message defined for error code: 999", new TM1Val(999, 6, true).getErrorMessage());
        TM1Val array = TM1Val.makeArrayVal(2);
        array.addToArray(new TM1Val(1));
        array.addToArray(new TM1Val("a"));
        assertEquals("Array: { Int: 1, String: a }", array.toString());
        assertEquals(2, new TM1Element(admin, array).getArraySize());
        TM1Val text = new TM1Val("a");
        text.setString("b");
        assertEquals("b", text.getString());
    }
}
