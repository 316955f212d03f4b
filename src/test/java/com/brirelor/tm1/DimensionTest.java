/*
 * Builds dimensions from inserted elements and checks their structure, copies and files, duplicate
 * and invalid edits, typed attributes, subsets with selection, sorting, display data and
 * registration, default and alternate hierarchies, expression subsets, and selection by attribute,
 * hierarchy and security. The helper region inserts Total, North, South and Note in that order, so
 * indexes 1 to 4 follow insertion, and weights Total = North - 0.5 * South. Subset positions also
 * count from 1 and shift on every insertion, which many expected indexes depend on.
 */
package com.brirelor.tm1;

import static org.junit.Assert.*;

import org.junit.Test;

/** J8 dimensions and elements, J9 subsets. */
public class DimensionTest extends StandInTestCase {
    /** Total = North - 0.5 * South, and a string element Note. */
    static TM1Dimension region(String name) {
        TM1Dimension dim = admin.createDimension();
        TM1Element total = dim.insertElement(TM1Element.NullElement, "Total", TM1ObjectType.ElementConsolidated);
        TM1Element north = dim.insertElement(TM1Element.NullElement, "North", TM1ObjectType.ElementSimple);
        TM1Element south = dim.insertElement(TM1Element.NullElement, "South", TM1ObjectType.ElementSimple);
        dim.insertElement(TM1Element.NullElement, "Note", TM1ObjectType.ElementString);
        total.addComponent(north, new TM1Val(1.0));
        total.addComponent(south, new TM1Val(-0.5));
        // check runs before register; an empty dimension fails check with 30.
        assertTrue(dim.check().getBoolean());
        return dim.register(admin, name);
    }

    @Test
    public void dimensionFromInsertedElements() {
        TM1Dimension dim = region("Region");
        assertTrue(dim.isRegisteredPublic());
        assertFalse(dim.isError());
        assertTrue(dim.Equals(admin.getDimension("Region")));
        assertEquals(4, dim.getElementCount().getInt());
        TM1Element total = dim.getElement(1);
        assertEquals("Total", total.getName().getString());
        assertEquals(3, dim.getElement("South").getIndex().getInt());
        assertEquals(1, total.getLevel().getInt());
        assertEquals(0, dim.getElement("North").getLevel().getInt());
        assertEquals(TM1ObjectType.ElementConsolidated, total.getElementType());
        assertEquals(2, total.getComponentCount().getInt());
        assertEquals("South", total.getComponent(2).getName().getString());
        TM1Element south = dim.getElement("South");
        assertEquals("Total", south.getElementParent(1).getName().getString());
        assertEquals("Region", south.getParent().getName().getString());
        assertEquals(-0.5, total.getComponentWeight(south).getReal(), 0);
        assertEquals("Total", dim.getTopElement().getName().getString());
        // Total and Note are the roots, since North and South sit under Total, and the dimension
        // has two levels.
        assertEquals(2, dim.getRootElements().getArraySize());
        assertEquals(5, dim.getWidth().getInt());
        assertEquals(2, dim.getLevelsCount());
        assertEquals("Total", total.getCaption().getString());

        // The registered duplicate is independent: removing South from the original leaves the
        // copy's Total with 2 components until updateDimension copies the new structure over.
        TM1Dimension copy = dim.duplicate().register(admin, "Region Copy");
        assertEquals(4, copy.getElementCount().getInt());
        assertTrue(total.deleteComponent(south).getBoolean());
        assertEquals(1, total.getComponentCount().getInt());
        assertTrue(dim.deleteElement(dim.getElement("Note")).getBoolean());
        assertEquals(3, dim.getElementCount().getInt());
        assertEquals(2, copy.getElement("Total").getComponentCount().getInt());
        assertEquals(3, copy.updateDimension(dim).getElementCount().getInt());
        assertEquals(1, copy.getElement("Total").getComponentCount().getInt());

        // The saved file restores North after its deletion, back to 3 elements with weight 1.0;
        // once the file is deleted a load fails with 40.
        assertTrue(copy.saveFile().getBoolean());
        copy.deleteElement(copy.getElement("North"));
        assertEquals(3, copy.loadFile().getElementCount().getInt());
        assertEquals(1.0, copy.getElement("Total").getComponentWeight(copy.getElement("North")).getReal(), 0);
        assertTrue(copy.deleteFile().getBoolean());
        assertEquals(40, copy.loadFile().getErrorCode());
    }

    @Test
    public void duplicateNamesAndBadComponents() {
        TM1Dimension dim = region("Product");
        // Element names compare without case, so "north" is a duplicate and gives 23.
        assertEquals(23, dim.insertElement(TM1Element.NullElement, "north", 21).getErrorCode());
        TM1Element total = dim.getElement("Total");
        // Adding North to Total again gives 24, North taking Total as component 28, and the weight
        // of Note, not a component, 25.
        assertEquals(24, total.addComponent(dim.getElement("North"), new TM1Val(2.0)).getErrorCode());
        assertEquals(28, dim.getElement("North").addComponent(total, new TM1Val(1.0)).getErrorCode());
        assertEquals(25, total.getComponentWeight(dim.getElement("Note")).getErrorCode());
        TM1Dimension other = admin.createDimension();
        other.insertElement(TM1Element.NullElement, "A", 21);
        // Registering under a name already in use gives 52.
        assertEquals(52, other.register(admin, "Product").getErrorCode());
        assertEquals(30, admin.createDimension().check().getErrorCode());
    }

    @Test
    public void attributesKeepTheirValuesByType() {
        TM1Dimension dim = region("Market");
        assertTrue(dim.insertAttribute(TM1Attribute.NullAttribute, "Manager", TM1ObjectType.AttributeString).getBoolean());
        dim.insertAttribute(TM1Attribute.NullAttribute, "Size", TM1ObjectType.AttributeNumeric);
        TM1Attribute manager = dim.getAttribute("Manager");
        TM1Attribute size = dim.getAttribute("Size");
        assertEquals(TM1ObjectType.AttributeNumeric, size.getAttributeType());
        TM1Element north = dim.getElement("North");
        assertTrue(north.setAttributeValue(manager, new TM1Val("Ann")).getBoolean());
        north.setAttributeValue(size, new TM1Val(12.5));
        assertEquals("Ann", north.getAttributeValue(manager).getString());
        assertEquals(12.5, north.getAttributeValue(size).getReal(), 0);
        // A string into the numeric attribute gives 37, and reading a deleted attribute gives 36.
        assertEquals(37, north.setAttributeValue(size, new TM1Val("big")).getErrorCode());
        assertEquals(2, north.getAttributeCount().getInt());
        assertTrue(dim.deleteAttribute(size).getBoolean());
        assertEquals(36, north.getAttributeValue(size).getErrorCode());
    }

    @Test
    public void subsetSelectionSortAndDisplay() {
        TM1Dimension dim = region("Area");
        TM1Subset subset = dim.createSubset();
        assertTrue(subset.getAll().getBoolean());
        assertEquals(4, subset.getElementCount());
        // "*th" selects North and South, keepSelection drops the rest, and sort(false) orders them
        // descending, South first.
        subset.selectByPattern("*th", false);
        subset.keepSelection();
        subset.sort(false);
        assertEquals("South", subset.getElement(1).getName().getString());
        // Inserting Total at position 1 gives Total, South, North, so North is at 3.
        subset.insertElement(dim.getElement("Total"), 1);
        assertEquals(3, subset.getElementIndex("North"));
        assertEquals("North", subset.getElement("North").getName().getString());

        // South at position 2 sits under Total with level 1, weight -0.5 and the tee flag set;
        // Total at position 1 reports minus.
        TM1Val display = subset.elementDisplay(2);
        assertEquals(1, subset.subsetElementDisplayLevel(display));
        assertEquals(-0.5, subset.subsetElementDisplayWeight(display), 0);
        assertTrue(subset.subsetElementDisplayTee(display));
        assertTrue(subset.subsetElementDisplayMinus(subset.elementDisplay(1)));
        assertEquals(1, subset.getElementParent(3).getInt());
        assertEquals(3, subset.getElementLastSon(1).getInt());
        // The search for "N*" starting at position 1 finds North at 3.
        assertEquals(3, subset.FindIndexByPattern("N*", 1, false));
        // Inserting Note at 1 shifts Total to 2, so its last son moves to position 4; the element
        // overload finds Total wherever it sits.
        subset.insertElement(dim.getElement("Note"), 1);
        assertEquals(4, subset.getElementLastSon(dim.getElement("Total")).getInt());

        // Level 0 takes every leaf, so deleting the selection leaves only Total; with nothing
        // selected the first insertChildrenOfSelection adds nothing.
        subset.selectByLevel(0, false);
        subset.deleteSelection();
        subset.insertChildrenOfSelection();
        assertEquals(1, subset.getElementCount());
        subset.selectByIndex(1, false);
        // With Total selected, its children follow it, so position 2 is North.
        subset.insertChildrenOfSelection();
        assertEquals("North", ((TM1Object) subset.getElementsList(2, 2).getArrayVal(0)).getName().getString());

        TM1Subset named = subset.register(dim, "Top");
        assertFalse(named.isError());
        assertEquals(1, dim.getSubsetCount().getInt());
        assertEquals(3, dim.getSubset("Top").getElementCount());
        TM1Subset mine = dim.createSubset();
        mine.addElement(dim.getElement("Note"));
        // The private subset is invisible to bob, and privatePublish turns it public: 2 public, 0
        // private.
        assertFalse(mine.registerPrivate(dim, "Mine").isError());
        assertEquals(1, dim.getPrivateSubsetCount().getInt());
        assertEquals(0, fixture.login("bob", "builder").getDimension("Area").getPrivateSubsetCount().getInt());
        assertEquals("Public Note", mine.privatePublish("Public Note").getName().getString());
        assertEquals(2, dim.getSubsetCount().getInt());
        assertEquals(0, dim.getPrivateSubsetCount().getInt());

        TM1Subset other = dim.createSubset();
        other.addElement(dim.getElement("South"));
        // Inserting "Top" at 1 puts its three elements before South, keeping the duplicate South,
        // for 4 in all.
        other.insertSubset(named, 1);
        assertEquals(4, other.getElementCount());
        assertEquals(1, other.getRootElements().getArraySize());
        other.selectByIndex(4, false);
        // The parent of the South at 4 is inserted before it, so Total takes position 4 and the
        // count becomes 5.
        other.insertParentsOfSelection();
        assertEquals("Total", other.getElement(4).getName().getString());
        other.sortByIndex(false);
        assertEquals("Total", other.getElement(1).getName().getString());
        assertEquals(2, other.getElementParent(other.getElement(3)).getInt());
        assertEquals(5, named.update(other).getElementCount());
    }

    @Test
    public void hierarchiesLevelsAndMembersFollowTheElements() {
        TM1Dimension dim = region("Zone");
        // The dimension has one default hierarchy bearing its own name.
        assertEquals(1, dim.getHierarchyCount().getInt());
        TM1Hierarchy hierarchy = dim.getHierarchy(1);
        assertEquals("Zone", hierarchy.getName().getString());
        assertEquals("Zone", hierarchy.getParent().getName().getString());
        assertEquals(2, hierarchy.getLevelCount().getInt());
        assertEquals(4, hierarchy.getMemberCount().getInt());
        // Level 1 holds the three leaves, named Level0, while Total is the default member.
        assertEquals(3, hierarchy.getLevel(1).getMemberCount().getInt());
        TM1HierarchyMember total = hierarchy.getMember("Total");
        assertEquals("[Zone].[Total]", total.getUniqueName().getString());
        assertEquals(2, total.getChildMemberCount().getInt());
        TM1HierarchyMember north = total.getChildMember("North");
        assertEquals("Total", north.getParentMember().getName().getString());
        assertEquals("Level0", north.getLevel().getName().getString());
        assertEquals(2, north.getDimensionElement().getIndex().getInt());
        assertEquals("Total", hierarchy.getDefaultMember().getCaption().getString());
        // Total has no parent member, so asking for one gives 108.
        assertEquals(108, total.getParentMember().getErrorCode());

        // The alternate hierarchy is an editable copy: dropping South there leaves the base Total
        // with 2 components.
        TM1Dimension alternate = dim.createAlternateHierarchy();
        alternate.getElement("Total").deleteComponent(alternate.getElement("South"));
        assertFalse(alternate.register(admin, "Zone:North only").isError());
        assertEquals(1, dim.getNamedHierarchyCount().getInt());
        assertEquals(1, dim.getNamedHierarchy("Zone:North only").getElement("Total").getComponentCount().getInt());
        assertEquals(2, dim.getElement("Total").getComponentCount().getInt());
        // An alternate of a named hierarchy is refused with 254.
        assertEquals(254, dim.getNamedHierarchy(1).createAlternateHierarchy().getErrorCode());
    }

    @Test
    public void expressionSubsetsAndSubsetSettings() {
        TM1Dimension dim = region("City");
        TM1Subset byExpression = admin.createSubsetByExpression("{[City].[South], [City].[Total].Children}");
        // The expression yields South, then North and South as Total's children, keeping the
        // repeat, for 3.
        assertEquals(3, byExpression.getElementCount());
        assertEquals("City", byExpression.getParent().getName().getString());
        // Expression subsets refuse addElement with 129; a new expression recomputes the members,
        // here all 4.
        assertEquals(129, byExpression.addElement(dim.getElement("Note")).getErrorCode());
        byExpression.setSubsetExpression("{[City].Members}");
        assertEquals("{[City].Members}", byExpression.getSubsetExpression().getString());
        assertEquals(4, byExpression.getElementCount());
        // An unknown member gives 27 and an unknown dimension 55.
        assertEquals(27, admin.createSubsetByExpression("{[City].[Nowhere]}").getErrorCode());
        assertEquals(55, admin.createSubsetByExpression("{[Nothing].Members}").getErrorCode());

        TM1Subset subset = dim.createSubset();
        subset.getAll();
        assertFalse(subset.getExpandAbove());
        subset.setExpandAbove(true);
        assertTrue(subset.getExpandAbove());
        // The alias must exist as an alias attribute first; before that setAlias fails with 177.
        assertEquals(177, subset.setAlias("Short").getErrorCode());
        dim.insertAttribute(TM1Attribute.NullAttribute, "Short", TM1ObjectType.AttributeAlias);
        assertTrue(subset.setAlias("Short").getBoolean());
        assertEquals("Short", subset.getAlias().getString());
        assertFalse(subset.validateForRegistration().isError());
        // An empty subset fails validation with 51.
        assertEquals(51, dim.createSubset().validateForRegistration().getErrorCode());

        TM1Element udc = subset.createUDC();
        assertFalse(udc.isError());
        assertTrue(udc.isUDC());
        // The UDC built from the four-element subset has 4 components.
        assertEquals(4, udc.getComponentCount().getInt());

        TM1Subset other = dim.createSubset();
        // setSubsetBasis fills other with the 4 elements; subtracting the expression subset, now
        // every member, leaves 0.
        assertTrue(subset.setSubsetBasis(subset, other).getBoolean());
        assertEquals(4, other.getElementCount());
        other.subtract(byExpression);
        assertEquals(0, other.getElementCount());
    }

    @Test
    public void selectionsByAttributeSecurityAndHierarchy() {
        TM1Dimension dim = region("Store");
        dim.insertAttribute(TM1Attribute.NullAttribute, "Size", TM1ObjectType.AttributeNumeric);
        TM1Attribute size = dim.getAttribute("Size");
        dim.getElement("North").setAttributeValue(size, new TM1Val(10.0));
        dim.getElement("South").setAttributeValue(size, new TM1Val(30.0));
        TM1Subset subset = dim.createSubset();
        subset.getAll();
        // Size > 20 selects only South, which keepSelection keeps.
        subset.selectByAttribute(size, new TM1Val(">"), new TM1Val(20.0));
        subset.keepSelection();
        assertEquals("South", subset.getElement(1).getName().getString());
        subset.getAll();
        // Size <= 10 selects North; deleting it leaves Total, South and Note.
        subset.selectByQuery(dim, new TM1Val("Size"), new TM1Val("<="), new TM1Val(10.0));
        subset.deleteSelection();
        assertEquals(3, subset.getElementCount());

        // sort(true) is ascending, so Note comes first; sortByHierarchy puts Total first.
        subset.sort(true);
        assertEquals("Note", subset.getElement(1).getName().getString());
        subset.sortByHierarchy();
        assertEquals("Total", subset.getElement(1).getName().getString());
        subset.selectByIndex(1, false);
        // Deleting Total's children removes South, leaving 2; inserting its descendants adds North
        // and South for 4.
        assertTrue(subset.deleteChildrenOfSelection());
        assertEquals(2, subset.getElementCount());
        subset.selectByIndex(1, false);
        assertTrue(subset.insertDescendentsOfSelection());
        assertEquals(4, subset.getElementCount());

        TM1Group readers = admin.getGroup("Readers");
        // With read right only on North, bob's subset filtered by security keeps 1 element, while
        // admin's subset keeps 4.
        assertTrue(dim.getElement("North").setSecurityRight(readers, TM1SecurityType.SecurityRightRead).getBoolean());
        TM1Server bob = fixture.login("bob", "builder");
        TM1Subset seen = bob.getDimension("Store").createSubset();
        seen.getAll();
        seen.filterBySecurity(TM1SecurityType.SecurityRightRead);
        assertEquals(1, seen.getElementCount());
        assertEquals(4, subset.getElementCount());
        bob.disconnect();
    }
}
