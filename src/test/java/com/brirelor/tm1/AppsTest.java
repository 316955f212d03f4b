/*
 * Drives sandboxes, application folder entries, the REST pass-through, change sets, write locks
 * and session settings through the admin session, with bob logged in as a second session to see
 * what other users see. Each test builds its own cube with CubeTest.cube, whose Total cell is
 * North + 2 * South, so every expected total follows from that weighting. Cell addresses come from
 * CubeTest.path.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;
import static com.brirelor.tm1.CubeTest.path;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** J19 sandboxes, J20 applications, J23 REST pass-through, J24 session utilities. */
public class AppsTest extends StandInTestCase {
    /**
     * Reads the Sales cell of one region as a double, so sandbox and base values can be compared
     * in one call.
     */
    static double value(TM1Cube cube, String region) {
        return cube.getCellValue(path(region, "Sales")).getReal();
    }

    @Test
    public void sandboxValuesStayApartUntilMerge() {
        TM1Cube cube = CubeTest.cube(admin, "Box");
        cube.setCellValue(path("North", "Sales"), new TM1Val(1.0));
        assertTrue(admin.isSandboxEnabled());
        // Until a sandbox is made active, getActiveSandbox returns an error object with code 227
        // instead of a sandbox.
        assertEquals(227, admin.getActiveSandbox().getErrorCode());
        int before = admin.getSandboxesCount();
        TM1Sandbox sandbox = admin.createSandbox("WhatIf");
        assertEquals("WhatIf", sandbox.getSandboxName());
        assertEquals(before + 1, admin.getSandboxesCount());
        // getSandbox by index counts from 0 here: the new sandbox sits at the old count.
        assertTrue(sandbox.Equals(admin.getSandbox(before)));
        assertTrue(sandbox.Equals(admin.getSandbox("WhatIf")));
        // Sandbox names compare without case, so "whatif" clashes with "WhatIf" and gives 52.
        assertEquals(52, admin.createSandbox("whatif").getErrorCode());

        assertTrue(admin.setActiveSandbox(sandbox).getBoolean());
        assertEquals("WhatIf", admin.getActiveSandbox().getSandboxName());
        // With the sandbox active, the write lands in the sandbox: North = 5 and Total = 5 + 2 * 0
        // = 5.
        cube.setCellValue(path("North", "Sales"), new TM1Val(5.0));
        assertEquals(5.0, value(cube, "North"), 0);
        assertEquals(5.0, value(cube, "Total"), 0);
        TM1Server bob = fixture.login("bob", "builder");
        // Bob still reads the base value 1.0 and sees none of admin's sandboxes, so the sandbox is
        // private to admin's session.
        assertEquals(1.0, value(bob.getCube("Box"), "North"), 0);
        assertEquals(0, bob.getSandboxesCount());
        // Index 0 of the merge status holds the number of changed cells (1 here), and index 1
        // lists each changed cell as a comma-joined path.
        TM1Val status = admin.getSandboxMergeStatus("Box", 10, false, true);
        assertEquals(1, status.getArrayVal(0).getInt());
        assertEquals("North,Sales", status.getArrayVal(1).getArrayVal(0).getString());
        // Passing null returns admin to base data, which still holds 1.0.
        assertTrue(admin.setActiveSandbox(null).getBoolean());
        assertEquals(1.0, value(cube, "North"), 0);

        // Merging with the source winning copies the sandbox's 5.0 into base, where bob now reads
        // it.
        assertTrue(sandbox.merge(null, TM1ConflictResolutionType.RESOLVE_CONFLICTS_USING_SOURCE));
        assertEquals(5.0, value(bob.getCube("Box"), "North"), 0);
        bob.disconnect();
    }

    @Test
    public void sandboxLifecycle() {
        TM1Cube cube = CubeTest.cube(admin, "Life");
        TM1Sandbox sandbox = admin.createSandbox("Draft");
        admin.setActiveSandbox(sandbox);
        cube.setCellValue(path("South", "Sales"), new TM1Val(2.0));
        // saveSession keeps 2.0, so the discard two lines on drops only the unsaved 3.0.
        assertTrue(sandbox.saveSession().getBoolean());
        cube.setCellValue(path("South", "Sales"), new TM1Val(3.0));
        assertTrue(sandbox.discard().getBoolean());
        assertEquals(2.0, value(cube, "South"), 0);
        // The clone is made before discardAllChanges, so the copy keeps the saved 2.0 while the
        // original falls back to 0.
        TM1Sandbox copy = sandbox.clone("Draft copy");
        assertTrue(sandbox.discardAllChanges().getBoolean());
        assertEquals(0.0, value(cube, "South"), 0);
        admin.setActiveSandbox(copy);
        assertEquals(2.0, value(cube, "South"), 0);
        assertTrue(copy.load().getBoolean());
        assertTrue(copy.unload().getBoolean());

        // mergeQ queues the merge; it is reported queued for target "Base" while the copy is
        // active, and once base is active again the value 2.0 is in base and the queue is empty.
        assertTrue(copy.mergeQ(null, 1).getBoolean());
        Vector<String> targets = new Vector<String>();
        targets.add("Base");
        assertTrue(admin.isSandboxQueued("Draft copy", targets).getArrayVal(0).getBoolean());
        admin.setActiveSandbox(null);
        assertEquals(2.0, value(cube, "South"), 0);
        assertFalse(admin.isSandboxQueued("Draft copy", targets).getArrayVal(0).getBoolean());
        assertTrue(copy.delete().getBoolean());
        // After delete, a lookup by name gives 55, the same code a missing cube gives.
        assertEquals(55, admin.getSandbox("Draft copy").getErrorCode());
    }

    @Test
    public void applicationFoldersAndEntries() {
        TM1EntryFolder root = admin.getApplication();
        // Public entries are indexed from 1; the root holds only the Finance folder.
        assertEquals(1, root.getPublicObjectsCount());
        TM1EntryFolder finance = root.getEntryFolder("Finance");
        assertEquals(TM1EntryType.EntryTypeFolder, finance.getEntryType());
        assertEquals(3, finance.getPublicObjectsCount());
        assertEquals(TM1EntryType.EntryTypeExternal, finance.getPublicObject(1).getEntryType());
        // The cast relies on entry 3 being a cube entry; a different entry order throws
        // ClassCastException.
        TM1EntryCube sales = (TM1EntryCube) finance.getPublicObject(3);
        assertEquals("Sales", sales.getEntryCubeName());
        assertEquals("SData", sales.getEntryServerName());
        assertTrue(sales.getIsPublic());
        assertEquals("Sales.cube", sales.getRealName());
        assertEquals("Sales", sales.getShortName());

        TM1EntryFolder reports = finance.getEntryFolder("Reports");
        assertTrue(((TM1EntryView) reports.getPublicObject(2)).getIsPublic());
        assertTrue(((TM1EntryCube) finance.getPublicObject(3)).getIsPublic());
        assertTrue(reports.getPublicObject(1) instanceof TM1EntryBlob);
        TM1EntryView view = (TM1EntryView) reports.getPublicObject(2);
        assertEquals("ByRegion", view.getEntryViewName());
        assertFalse(view.getDisplayTitleBar());
        assertTrue(view.getHasDisplayTitleTag());
        assertTrue(view.getDisplayToolbar());
        assertEquals(3, view.getMaxPrintSheet());
        assertEquals(2, view.getDimensionProperties().size());
        assertEquals("Region", view.getDimensionProperties().get(0).getDimensionName());
        assertFalse(view.getDimensionProperties().get(0).getDisplaySubnm());
        assertTrue(view.getAccessPermission());
        TM1ApplicationEntry intranet = finance.getPublicObject(1);
        // Property 644 is read back through getEntryPublishUrl.
        intranet.setProperty(644, new TM1Val("http://intranet/finance"));
        assertEquals("http://intranet/finance", intranet.getEntryPublishUrl());
        // With empty max_print_sheet and display_toolbar tags in property 643, the entry reads 0
        // and false.
        intranet.setProperty(643, new TM1Val("<entry><max_print_sheet/><display_toolbar/></entry>"));
        assertEquals(0, intranet.getMaxPrintSheet());
        assertFalse(intranet.getDisplayToolbar());

        CubeTest.cube(admin, "Linked");
        // Adding by a URL to an existing cube creates a private cube entry; the second add names a
        // cube that does not exist and fails with 55.
        TM1ApplicationEntry added = finance.FolderEntryAdd("SData", true, "tm1://SData/cube/PUBLIC/Linked");
        assertEquals(TM1EntryType.EntryTypeCube, added.getEntryType());
        assertEquals(1, finance.getPrivateObjectsCount());
        assertEquals("Linked", ((TM1EntryCube) finance.getPrivateObject(1)).getEntryCubeName());
        assertFalse(finance.getPrivateEntryFolder("Linked").isError());
        assertEquals(55, finance.FolderEntryAdd("SData", false, "tm1://SData/cube/PUBLIC/Nothing").getErrorCode());
        TM1Server bob = fixture.login("bob", "builder");
        // Bob has no access permission on the Finance folder.
        assertFalse(bob.getApplication().getEntryFolder("Finance").getAccessPermission());
        bob.disconnect();
    }

    @Test
    public void restBodiesArriveWhole() throws Exception {
        // The reply array holds the method at index 1, the path at 2, the body length at 4 and the
        // body as an array of byte chunks at 5.
        TM1Val small = admin.executeRESTRequest(NGRequestMethod.POST, "/api/v1/Cubes", "application/json", "", "",
                "{\"Name\":\"Sales\"}");
        assertEquals("POST", small.getArrayVal(1).getString());
        assertEquals("/api/v1/Cubes", small.getArrayVal(2).getString());
        assertEquals("{\"Name\":\"Sales\"}", new String(small.getArrayVal(5).getArrayVal(0).getBytes()));
        // A body of 10001 bytes is split into chunks, 4 according to the log line checked below;
        // appending them in order must give back the exact bytes.
        byte[] body = new byte[10001];
        new Random(3).nextBytes(body);
        TM1Val big = admin.executeRESTRequest(NGRequestMethod.PUT, "/api/v1/Files", "application/octet-stream", "", "", body);
        assertEquals(body.length, big.getArrayVal(4).getInt());
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        for (int i = 0; i < big.getArrayVal(5).getArraySize(); i++)
            back.write(big.getArrayVal(5).getArrayVal(i).getBytes(), 0, big.getArrayVal(5).getArrayVal(i).getBytes().length);
        assertArrayEquals(body, back.toByteArray());
        assertTrue(fixture.said("REST PUT /api/v1/Files: 10001 bytes in 4 chunks"));
    }

    @Test
    public void changeSetsLocksAndSessionSettings() throws Exception {
        TM1Cube cube = CubeTest.cube(admin, "Changes");
        cube.setCellValue(path("North", "Sales"), new TM1Val(1.0));
        TM1Val id = admin.changeSetBegin();
        // A second changeSetBegin while one is open fails with 220, and changeSetEnd returns the
        // id that begin gave.
        assertEquals(220, admin.changeSetBegin().getErrorCode());
        cube.setCellValue(path("North", "Sales"), new TM1Val(7.0));
        cube.setCellValue(path("South", "Sales"), new TM1Val(8.0));
        assertEquals(id.getInt(), admin.changeSetEnd().getInt());
        // Total = 7 + 2 * 8 = 23; undoing the change set restores North 1.0 and South 0, so Total
        // = 1.0.
        assertEquals(23.0, value(cube, "Total"), 0);
        assertTrue(admin.changeSetUndo(id).getBoolean());
        assertEquals(1.0, value(cube, "Total"), 0);
        // With no change set open, changeSetEnd fails with 219.
        assertEquals(219, admin.changeSetEnd().getErrorCode());

        assertTrue(admin.writeLock().getBoolean());
        TM1Server bob = fixture.login("bob", "builder");
        // While admin holds the write lock, bob's write fails with 146 and bob's own lock request
        // with 62; after the release the same write succeeds.
        assertEquals(146, bob.getCube("Changes").setCellValue(path("North", "Sales"), new TM1Val(2.0)).getErrorCode());
        assertEquals(62, bob.writeLock().getErrorCode());
        assertTrue(admin.writeRelease().getBoolean());
        assertTrue(bob.getCube("Changes").setCellValue(path("North", "Sales"), new TM1Val(2.0)).getBoolean());
        bob.disconnect();

        cube.setCellValue(path("South", "Units"), new TM1Val(1234.5));
        // Under de_DE, 1234.5 is formatted as "1.234,50": a period groups thousands, a comma marks
        // decimals and two places are shown.
        assertTrue(admin.setSessionLocale(new TM1Val("de_DE")).getBoolean());
        TM1MdxView view = new TM1MdxView(admin, "SELECT {[ChangesMeasure].[Units]} ON COLUMNS, {[ChangesRegion].[South]} "
                + "ON ROWS FROM [Changes]");
        assertEquals("1.234,50", view.GetCellFormattedValue(0, 0).getString());
        assertTrue(admin.setClientContext("Excel").getBoolean());
        TM1Val ints = TM1Val.makeArrayVal(2);
        ints.addToArray(new TM1Val(2));
        ints.addToArray(new TM1Val(3));
        // Here index 0 of the result echoes the first argument 4, and index 2 holds 5.0 for the
        // integers 2 and 3.
        TM1Val result = admin.runUnitTests(4, TM1Val.makeArrayVal(0), ints);
        assertEquals(4, result.getArrayVal(0).getInt());
        assertEquals(5.0, result.getArrayVal(2).getReal(), 0);
        TM1Val blob = admin.SystemServerURLHandleGet(new TM1Val("notes.txt"));
        // The handle comes back as a TM1Val that is a TM1Blob, so it must be cast to read its
        // size, 102 bytes for notes.txt.
        assertEquals(102, ((TM1Blob) blob).getSize().getInt());
    }
}
