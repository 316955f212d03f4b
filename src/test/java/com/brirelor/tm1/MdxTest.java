/*
 * Checks MDX views over cubes built in fillTheCube and in one test of their own: axis layout,
 * tuple and member properties, cell values by position and by ordinal, and errors from bad
 * queries. Each test builds a TM1MdxView from a query string and reads it through GetAxis,
 * GetCellValue and related calls; views that were created are ended with Destroy. Cell ordinals
 * count columns fastest, then rows, then pages.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** J12 MDX views. */
public class MdxTest extends StandInTestCase {
    /**
     * Runs once before all tests. CubeTest.cube builds the Mdx cube over MdxRegion and MdxMeasure;
     * then North gets a Manager string attribute, and the cube gets four numbers and one string
     * cell.
     */
    @BeforeClass
    public static void fillTheCube() {
        TM1Cube cube = CubeTest.cube(admin, "Mdx");
        admin.getDimension("MdxRegion").insertAttribute(TM1Attribute.NullAttribute, "Manager", TM1ObjectType.AttributeString);
        admin.getDimension("MdxRegion").getElement("North").setAttributeValue(
                admin.getDimension("MdxRegion").getAttribute("Manager"), new TM1Val("Ann"));
        cube.setCellValue(CubeTest.path("North", "Sales"), new TM1Val(1.0));
        cube.setCellValue(CubeTest.path("South", "Sales"), new TM1Val(2.0));
        cube.setCellValue(CubeTest.path("North", "Units"), new TM1Val(3.0));
        cube.setCellValue(CubeTest.path("South", "Units"), new TM1Val(1234.5));
        assertTrue(cube.setCellValue(CubeTest.path("North", "Comment"), new TM1Val("ok")).getBoolean());
    }

    @Test
    public void axesTuplesAndCells() throws Exception {
        TM1MdxView view = new TM1MdxView(admin, "SELECT {[MdxMeasure].[Sales], [MdxMeasure].[Units]} ON COLUMNS, "
                + "{[MdxRegion].Members} ON ROWS FROM [Mdx]");
        // Columns, rows and the slicer make three axes, with the slicer last.
        assertEquals(3, view.getAxisCount());
        assertEquals(1, view.getRowsAxisIndex());
        assertEquals(2, view.getSlicerAxisIndex());
        assertEquals(2, view.GetTupleCount(0));
        // The rows hold Total, North and South, in that order.
        assertEquals(3, view.GetTupleCount(1));
        assertEquals("MdxRegion", view.GetDimensionName(1, 0));
        // Each member has six properties, and the Manager attribute is the last one, at index 5.
        assertEquals(6, view.GetPropertyCount(1, 0));
        assertEquals("Manager", view.GetAxis(1).GetPropertyNames(0).get(5));
        TM1MdxAxis rows = view.GetAxis(1);
        assertEquals("[MdxRegion].[South]", rows.GetAxisValue(2, 0, TM1MdxAxis.MemberUniqueName).getString());
        assertEquals("Total", rows.GetAxisValue(0, 0, TM1MdxAxis.MemberCaption).getString());
        assertEquals("[MdxRegion].[Level1]", rows.GetAxisValue(0, 0, TM1MdxAxis.LevelUniqueName).getString());
        assertEquals(0, rows.GetAxisValue(1, 0, TM1MdxAxis.LevelNumber).getInt());
        assertEquals(2, rows.GetAxisValue(0, 0, TM1MdxAxis.DisplayInfo).getInt());
        assertEquals("Ann", rows.GetAxisValue(1, 0, "Manager").getString());
        assertEquals(5.0, view.GetCellValue(0, 0).getReal(), 0);
        // GetCellValue takes the row first: row 2 (South) and column 1 (Units) give 1234.5, which
        // is formatted with a thousands separator and two decimals.
        assertEquals(1234.5, view.GetCellValue(2, 1).getReal(), 0);
        assertEquals("1,234.50", view.GetCellFormattedValue(2, 1).getString());
        // The array lists the column first: ordinal = column + row × 2 columns = 1 + 2 × 2 = 5.
        assertEquals(5, view.GetCellValue(new int[] { 1, 2 }, TM1MdxView.CellOrdinal).getInt());
        view.Destroy();
    }

    @Test
    public void ordinalsAcrossPagesAndCacheWindows() throws Exception {
        TM1Dimension year = admin.createDimension();
        year.insertElement(TM1Element.NullElement, "Y1", TM1ObjectType.ElementSimple);
        year.insertElement(TM1Element.NullElement, "Y2", TM1ObjectType.ElementSimple);
        // The Paged cube adds a Year dimension with Y1 and Y2; only the cell South, Units, Y2 is
        // set.
        TM1Val dims = TM1Val.makeArrayVal(3);
        dims.addToArray(admin.getDimension("MdxRegion"));
        dims.addToArray(admin.getDimension("MdxMeasure"));
        dims.addToArray(year.register(admin, "Year"));
        TM1Cube cube = admin.createCube(dims).register(admin, "Paged");
        TM1Val path = TM1Val.makeArrayVal(3);
        path.addToArray(new TM1Val("South"));
        path.addToArray(new TM1Val("Units"));
        path.addToArray(new TM1Val("Y2"));
        assertTrue(cube.setCellValue(path, new TM1Val(42.0)).getBoolean());

        TM1MdxView view = new TM1MdxView(admin, "SELECT {[MdxRegion].[North], [MdxRegion].[South]} ON COLUMNS, "
                + "{([MdxMeasure].[Sales]), ([MdxMeasure].[Units])} ON ROWS, {[Year].Members} ON PAGES FROM [Paged]");
        // Columns, rows, pages and the slicer make four axes.
        assertEquals(4, view.getAxisCount());
        // With 2 tuples on each axis, ordinal = 1 + 1 × 2 + 1 × 4 = 7.
        assertEquals(7, view.GetCellValue(new int[] { 1, 1, 1 }, TM1MdxView.CellOrdinal).getInt());
        assertEquals(42.0, view.GetCellValue(new int[] { 1, 1, 1 }, TM1MdxView.Value).getReal(), 0);
        // The same cell on page Y1 was never set and reads 0.
        assertEquals(0.0, view.GetCellValue(new int[] { 1, 1, 0 }, TM1MdxView.Value).getReal(), 0);
        // With the page coordinate left out, the lookup still returns a value, 0 here.
        assertEquals(0.0, view.GetCellValue(new int[] { 1, 0 }, TM1MdxView.Value).getReal(), 0);
        view.Destroy();
    }

    @Test
    public void columnsOnlyAndTheSlicer() throws Exception {
        TM1MdxView view = new TM1MdxView(admin, "SELECT {[MdxRegion].[North], [MdxRegion].[South]} ON COLUMNS "
                + "FROM [Mdx] WHERE ([MdxMeasure].[Units])");
        assertEquals(2, view.getAxisCount());
        // With no rows axis the index is -1, and the slicer takes index 1.
        assertEquals(-1, view.getRowsAxisIndex());
        // Column 1 is South, and the WHERE clause fixes the measure to Units.
        assertEquals(1234.5, view.GetCellValue(0, 1).getReal(), 0);
        TM1MdxAxis slicer = view.GetAxis(view.getSlicerAxisIndex());
        assertEquals("[MdxMeasure].[Units]", slicer.GetAxisValue(0, 0, TM1MdxAxis.MemberUniqueName).getString());
        view.Destroy();
    }

    @Test
    public void aBadExpressionGivesTheServersError() {
        // The constructor throws, with the server's error name as the message.
        try {
            new TM1MdxView(admin, "SELECT {[MdxRegion].[West]} ON COLUMNS FROM [Mdx]");
            fail();
        } catch (Exception e) {
            assertEquals("DimensionElementDoesNotExist", e.getMessage());
        }
        try {
            new TM1MdxView(admin, "SELEKT nothing");
            fail();
        } catch (Exception e) {
            assertEquals("SystemValueInvalid", e.getMessage());
        }
    }
}
