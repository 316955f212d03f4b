/*
 * Builds small two-dimension cubes and checks cell reads and writes, consolidated sums, spreading,
 * cube files, dimension order, logging, pick lists, reservations, security cubes, drill tables,
 * views with extracts, and rules. The static helpers path and cube are shared with other tests.
 * path turns names or indexes into a cell address, and cube registers a Region dimension with
 * Total = North + 2 * South and a Measure dimension, so every expected total traces back to that
 * weighting. Failures arrive as error objects whose codes the tests compare.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** J10 cubes and cells, J11 views, J13 rules. */
public class CubeTest extends StandInTestCase {
    /**
     * Integer keys become indexes counting from 1, and every other key is cast to String, so any
     * other type throws ClassCastException.
     */
    static TM1Val path(Object... keys) {
        // The array is sized to the key count, so no keys give an empty address, which a cube read
        // rejects (as the missing-key case with 13 shows).
        TM1Val p = TM1Val.makeArrayVal(keys.length);
        for (Object k : keys)
            p.addToArray(k instanceof Integer ? new TM1Val((Integer) k) : new TM1Val((String) k));
        return p;
    }

    /** Region: Total = North + 2 * South; Measure: Sales, Units and the string Comment. */
    static TM1Cube cube(TM1Server admin, String name) {
        // NullElement appends each element, so Total, North and South get indexes 1, 2 and 3,
        // which path(3, 1) and path(2, 1) rely on.
        TM1Dimension region = admin.createDimension();
        TM1Element total = region.insertElement(TM1Element.NullElement, "Total", TM1ObjectType.ElementConsolidated);
        total.addComponent(region.insertElement(TM1Element.NullElement, "North", TM1ObjectType.ElementSimple), new TM1Val(1.0));
        total.addComponent(region.insertElement(TM1Element.NullElement, "South", TM1ObjectType.ElementSimple), new TM1Val(2.0));
        // register returns the registered dimension, which replaces the local handle; the cube
        // must be built from the registered ones.
        region = region.register(admin, name + "Region");
        TM1Dimension measure = admin.createDimension();
        measure.insertElement(TM1Element.NullElement, "Sales", TM1ObjectType.ElementSimple);
        measure.insertElement(TM1Element.NullElement, "Units", TM1ObjectType.ElementSimple);
        measure.insertElement(TM1Element.NullElement, "Comment", TM1ObjectType.ElementString);
        // Dimension names carry the cube name as prefix, so several cubes can exist side by side
        // on one server.
        measure = measure.register(admin, name + "Measure");
        // The order in this array fixes the order of keys in every path: region first, then
        // measure.
        TM1Val dims = TM1Val.makeArrayVal(2);
        dims.addToArray(region);
        dims.addToArray(measure);
        return admin.createCube(dims).register(admin, name);
    }

    @Test
    public void cellsAndConsolidatedSums() {
        TM1Cube cube = cube(admin, "Sales");
        assertFalse(cube.isError());
        assertTrue(cube.Equals(admin.getCube("Sales")));
        assertEquals(2, cube.getDimensionCount().getInt());
        assertEquals("SalesMeasure", cube.getDimension(2).getName().getString());
        assertEquals("Sales", admin.getDimension("SalesRegion").getDimensionCubesUsing(1).getName().getString());
        assertTrue(cube.setCellValue(path("North", "Sales"), new TM1Val(10.0)).getBoolean());
        // path(3, 1) is South and Sales, so Total Sales = 10 + 2 * 20 = 50.
        assertTrue(cube.setCellValue(path(3, 1), new TM1Val(20.0)).getBoolean());
        assertTrue(cube.setCellValue(path("North", "Comment"), new TM1Val("good")).getBoolean());
        TM1Val leaf = cube.getCellValue(path(2, 1));
        assertEquals(10.0, leaf.getReal(), 0);
        assertTrue(leaf.isUpdatable());
        TM1Val total = cube.getCellValue(path("Total", "Sales"));
        assertEquals(50.0, total.getReal(), 0);
        assertFalse(total.isUpdatable());
        assertTrue(total.IsConsolidated());
        assertEquals("good", cube.getCellValue(path("North", "Comment")).getString());
        TM1Val paths = TM1Val.makeArrayVal(2);
        paths.addToArray(path("South", "Sales"));
        paths.addToArray(path("Total", "Units"));
        TM1Val values = cube.getCellsValue(paths);
        assertEquals(20.0, values.getArrayVal(0).getReal(), 0);
        // Total Units has no leaf values, so it reads 0.0.
        assertEquals(0.0, values.getArrayVal(1).getReal(), 0);
        // Write status is 148 for the consolidated cell and 0 for a leaf.
        assertEquals(148, cube.getCellWriteStatus(path("Total", "Sales")).getInt());
        assertEquals(0, cube.getCellWriteStatus(path("North", "Units")).getInt());
    }

    @Test
    public void wrongKeysTypesAndConsolidations() {
        TM1Cube cube = cube(admin, "Errors");
        // An unknown element gives 12, too few keys 13, a value of the wrong type 9 either way,
        // and a write to a consolidation 111.
        assertEquals(12, cube.getCellValue(path("West", "Sales")).getErrorCode());
        assertEquals(13, cube.getCellValue(path("North")).getErrorCode());
        assertEquals(9, cube.setCellValue(path("North", "Sales"), new TM1Val("text")).getErrorCode());
        assertEquals(9, cube.setCellValue(path("North", "Comment"), new TM1Val(1.0)).getErrorCode());
        assertEquals(111, cube.setCellValue(path("Total", "Sales"), new TM1Val(5.0)).getErrorCode());
        TM1Val one = TM1Val.makeArrayVal(1);
        one.addToArray(admin.getDimension("ErrorsRegion"));
        // A one-dimension cube is refused with 14, and a dimension in use by a cube cannot be
        // deleted (31).
        assertEquals(14, admin.createCube(one).getErrorCode());
        assertEquals(31, admin.getDimension("ErrorsRegion").delete().getErrorCode());
    }

    @Test
    public void spreadFilesAndCubeSettings() {
        TM1Cube cube = cube(admin, "Plan");
        TM1Val target = TM1Val.makeArrayVal(2);
        target.addToArray(cube);
        target.addToArray(path("Total", "Units"));
        assertEquals(2, admin.CubeCellSpreadStatusGet(cube, path("Total", "Units")).getInt());
        // Spreading "S30" onto Total Units gives South 15 and Total 45, so North is 45 - 2 * 15 =
        // 15.
        assertTrue(admin.dataSpread(target, new TM1Val("S30"), new TM1Val(false)).getBoolean());
        assertEquals(15.0, cube.getCellValue(path("South", "Units")).getReal(), 0);
        assertEquals(45.0, cube.getCellValue(path("Total", "Units")).getReal(), 0);

        // saveFile writes Plan.cub in the fixture directory; loadFile then overwrites the 1.0 with
        // the saved 15, and after deleteFile a load fails with 40.
        assertTrue(cube.saveFile().getBoolean());
        assertTrue(new File(fixture.directory, "Plan.cub").exists());
        cube.setCellValue(path("South", "Units"), new TM1Val(1.0));
        assertFalse(cube.loadFile().isError());
        assertEquals(15.0, cube.getCellValue(path("South", "Units")).getReal(), 0);
        assertTrue(cube.deleteFile().getBoolean());
        assertEquals(40, cube.loadFile().getErrorCode());

        Vector<Integer> order = new Vector<Integer>();
        order.add(2);
        order.add(1);
        // The vector lists current positions from 1 in the new order, so 2, 1 puts the measure
        // first and paths become (Units, South).
        assertTrue(cube.setDimensionOrder(order, false).getBoolean());
        assertEquals("PlanMeasure", cube.getDimension(1).getName().getString());
        assertEquals(15.0, cube.getCellValue(path("Units", "South")).getReal(), 0);

        // Before a measures dimension is set, reading it fails with 211.
        assertEquals(211, cube.getMeasuresDimension().getErrorCode());
        assertTrue(cube.setMeasuresDimension(admin.getDimension("PlanMeasure")).getBoolean());
        assertEquals("PlanMeasure", cube.getMeasuresDimension().getName().getString());
        // PlanMeasure, now the measures dimension, is refused as time dimension with 113, and
        // SalesRegion, not one of this cube's dimensions, with 11.
        assertEquals(113, cube.setTimeDimension(admin.getDimension("PlanMeasure")).getErrorCode());
        assertEquals(11, cube.setTimeDimension(admin.getDimension("SalesRegion")).getErrorCode());
        cube.setPerspectiveMaxMemory(64);
        assertEquals(64, cube.getPerspectiveMaxMemory().getInt());
        assertTrue(cube.createPerspective(path("Units", "Total")).getBoolean());
        // The perspective on Total is accepted, while one on the leaf North fails with 15.
        assertEquals(15, cube.createPerspective(path("Units", "North")).getErrorCode());
        assertTrue(cube.destroyPerspective(path("Units", "Total")).getBoolean());
        assertTrue(cube.unload().getBoolean());
        assertEquals("Plan", cube.getCaption().getString());
    }

    @Test
    public void logPickListsAnnotationsReservationsAndSecurityCubes() {
        TM1Cube cube = cube(admin, "Budget");
        // Logging starts on, so only the first write (1.0) is logged and exactly one entry names
        // the cube.
        assertTrue(cube.getLogChanges().getBoolean());
        cube.setCellValue(path("North", "Sales"), new TM1Val(1.0));
        assertTrue(cube.setLogChanges(false).getBoolean());
        cube.setCellValue(path("North", "Sales"), new TM1Val(2.0));
        assertTrue(admin.openLog("", "", "", "").getBoolean());
        int entries = 0;
        // nextLog returns an empty array after the last entry; field 2 of an entry is the cube
        // name.
        for (TM1Val e = admin.nextLog(); e.getArraySize() > 0; e = admin.nextLog())
            if (e.getArrayVal(2).getString().equals("Budget"))
                entries++;
        assertEquals(1, entries);
        admin.openLog("", "29990101000000", "", "");
        assertEquals(0, admin.nextLog().getArraySize());
        assertTrue(admin.closeLog().getBoolean());

        assertFalse(cube.isCubePickListExists().getBoolean());
        TM1Val dims = TM1Val.makeArrayVal(2);
        dims.addToArray(admin.getDimension("BudgetRegion"));
        dims.addToArray(admin.getDimension("BudgetMeasure"));
        // The pick list is a separate cube named "}PickList_" plus the cube name, over the same
        // dimensions; isCubePickListExists turns true once it is registered.
        TM1Cube pick = admin.createCube(dims).register(admin, "}PickList_Budget");
        pick.setCellValue(path("North", "Comment"), new TM1Val("static:yes:no"));
        assertTrue(cube.isCubePickListExists().getBoolean());
        assertEquals("static:yes:no", cube.getCellsPickList(path("North", "Comment")).getString());
        assertFalse(cube.isCubeAnnotationExists());

        TM1Client admin1 = admin.getCurrentClient();
        Vector<TM1Val> area = new Vector<TM1Val>();
        area.add(new TM1Val("Total"));
        // While admin's reservation from "Total" holds, bob's write fails with 239 and reports one
        // conflict; after the release the write succeeds.
        assertTrue(cube.dataReservationAcquire(admin1, false, area).getBoolean());
        assertEquals("admin", cube.dataReservationGetAll(null).getArrayVal(0).getArrayVal(0).getString());
        TM1Server bob = fixture.login("bob", "builder");
        TM1Cube seen = bob.getCube("Budget");
        assertTrue(cube.getAccessPermission());
        assertFalse(seen.getAccessPermission());
        // Granting Readers write right on the cube gives bob access permission.
        assertTrue(cube.setSecurityRight(admin.getGroup("Readers"), TM1SecurityType.SecurityRightWrite).getBoolean());
        assertTrue(seen.getAccessPermission());
        assertEquals(239, seen.setCellValue(path("South", "Units"), new TM1Val(3.0)).getErrorCode());
        assertEquals(1, seen.dataReservationGetConflicts(bob.getCurrentClient(), area).getArraySize());
        assertTrue(cube.dataReservationRelease(admin1, area).getBoolean());
        assertTrue(seen.setCellValue(path("South", "Units"), new TM1Val(3.0)).getBoolean());
        assertTrue(cube.dataReservationValidate().getBoolean());
        bob.disconnect();

        Vector<Boolean> flags = new Vector<Boolean>();
        flags.add(true);
        flags.add(false);
        // With flags true and false the global overlay cube has one dimension, while
        // createCellSecurityCube without flags uses both.
        assertTrue(cube.createSecurityOverlayDefault(true, flags).getBoolean());
        assertEquals(1, admin.getCube("}SecurityOverlayGlobal_Budget").getDimensionCount().getInt());
        assertTrue(cube.destroySecurityOverlayDefault(true).getBoolean());
        assertEquals(55, admin.getCube("}SecurityOverlayGlobal_Budget").getErrorCode());
        assertEquals(2, cube.createCellSecurityCube().getDimensionCount().getInt());
        assertTrue(cube.createCellSecurityCube(flags).getBoolean());
        assertEquals(1, admin.getCube("}CellSecurity_Budget").getDimensionCount().getInt());
    }

    @Test
    public void drillTablesOfACell() {
        TM1Cube cube = cube(admin, "Drill");
        cube.setCellValue(path("North", "Sales"), new TM1Val(4.0));
        cube.setCellValue(path("South", "Sales"), new TM1Val(5.0));
        // The drill string shows Total = 4 + 2 * 5 = 14.
        assertEquals("Drill(Total,Sales)=14.0", cube.getCellDrillString(path("Total", "Sales")).getString());
        assertEquals("Components", cube.getCellDrillList(path("Total", "Sales")).getArrayVal(0).getString());
        TM1Val paths = TM1Val.makeArrayVal(1);
        paths.addToArray(path("North", "Sales"));
        assertEquals(1, cube.getCellsDrillList(paths).getArrayVal(0).getArraySize());
        TM1DrillObject drill = cube.cellDrillObjectBuild(path("Total", "Sales"), new TM1Val(0));
        // The drill table has three columns: column 0 is named after the region dimension and
        // column 2 is numeric.
        assertEquals(3, drill.getSQLTableNumberOfColumns());
        assertEquals("DrillRegion", drill.getSQLTableColumnNames().getArrayVal(0).getString());
        assertEquals(TM1ObjectType.TypeSQLNumericColumn, drill.getSQLTableColumnTypes().getArrayVal(2).getInt());
        // With a row set size of 1 each call returns one row; two rows come back, then an empty
        // array ends the table.
        drill.setRowSetSize(1);
        TM1Val rows = drill.getSQLTableGetNextRows();
        assertEquals(1, rows.getArraySize());
        assertEquals(1, drill.getSQLTableGetNextRows().getArraySize());
        assertEquals(0, drill.getSQLTableGetNextRows().getArraySize());
    }

    @Test
    public void viewsAndTheirExtracts() {
        TM1Cube cube = cube(admin, "Views");
        cube.setCellValue(path("South", "Units"), new TM1Val(7.0));
        cube.setCellValue(path("North", "Comment"), new TM1Val("note"));
        TM1View view = cube.createView(new TM1Val("All"), new TM1Val(false), new TM1Val(false));
        assertFalse(view.isError());
        // A true second argument makes the view private, so one public and one private view exist,
        // and a second "All" fails with 52.
        assertFalse(cube.createView(new TM1Val("Mine"), new TM1Val(true), new TM1Val(false)).isError());
        assertEquals(1, cube.getViewCount().getInt());
        assertEquals(1, cube.getPrivateViewCount().getInt());
        assertTrue(view.Equals(cube.getView("All")));
        assertEquals("Mine", cube.getPrivateView(1).getName().getString());
        assertEquals("Mine", cube.getPrivateView("Mine").getName().getString());
        assertEquals(52, cube.createView(new TM1Val("All"), new TM1Val(false), new TM1Val(false)).getErrorCode());
        // getViewByName returns an array whose first entry is the view object.
        TM1Val byName = admin.getViewByName("All", "Views", true, 0);
        assertEquals("All", ((TM1Object) byName.getArrayVal(0)).getName().getString());
        assertFalse(admin.createEmptyView().isError());

        // The extract here yields two rows, with the region at index 0 and the value at index 2,
        // then an empty array; destroyExtract ends it.
        TM1Query extract = cube.getView(1).createExtract();
        TM1Val row = extract.getNextExtract();
        assertEquals("North", row.getArrayVal(0).getString());
        assertEquals("note", row.getArrayVal(2).getString());
        row = extract.getNextExtract();
        assertEquals("South", row.getArrayVal(0).getString());
        assertEquals(7.0, row.getArrayVal(2).getReal(), 0);
        assertEquals(0, extract.getNextExtract().getArraySize());
        assertTrue(extract.destroyExtract().getBoolean());
    }

    @Test
    public void rulesKeepTheirLinesAndCheckThem() {
        TM1Cube cube = cube(admin, "Rules");
        TM1Rule rule = cube.createEmptyRule(2);
        rule.insertLine(1, "SKIPCHECK;");
        rule.insertLine(2, "['Total'] = N: 0;");
        rule.insertLine(2, "# a comment");
        assertEquals(3, rule.getNumberOfLines().getInt());
        assertEquals("# a comment", rule.getLine(2).getString());
        assertEquals(74, rule.getLine(9).getErrorCode());
        // attach fails with 73 until check has passed.
        assertEquals(73, rule.attach().getErrorCode());
        assertTrue(rule.check().getBoolean());
        assertTrue(rule.attach().getBoolean());
        assertEquals(3, cube.getRule().getNumberOfLines().getInt());
        assertEquals("Rules", rule.getParent().getName().getString());

        TM1Rule copy = rule.duplicate();
        copy.insertLine(0, "this is not a rule");
        assertEquals(73, copy.check().getErrorCode());
        assertEquals(4, copy.getErrorLine().getInt());
        assertTrue(copy.getErrorString().getString().contains("not a rule"));
        assertEquals(73, copy.attach().getErrorCode());
        TM1Rule empty = cube.createEmptyRule(2);
        assertTrue(empty.check().getBoolean());
        // An empty rule passes check but attach refuses it with 71.
        assertEquals(71, empty.attach().getErrorCode());
        assertTrue(rule.detach().getBoolean());
        assertEquals(55, cube.getRule().getErrorCode());
    }
}
