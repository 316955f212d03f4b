package com.brirelor.tm1;

/**
 * Proxy for a server dimension; each method queues a request and returns a promised holder that is
 * filled later.
 */
public class TM1Dimension extends TM1Object
{
    /**
     * Constructor
     * This should only be called by other methods within the package
     * Users of this class should always create objects using the
     * TM1Server objects methods.
     */
    TM1Dimension(TM1Server server)
    {
        super(server);
    }

    /**
     * Constructor
     * This should only be called by other methods within the package
     * Users of this class should always create objects using the
     * TM1Server objects methods.
     */
    TM1Dimension(int ival, int type, boolean error)
    {
        super(ival, type, error);
    }

    // wraps the contents of an existing TM1Val as a dimension
    public TM1Dimension(TM1Server theServer, TM1Val value)
    {
        super(theServer);
        // Takes the contents of value, so this proxy refers to whatever object value holds.
        this.copyFrom(value);
    }

    /**
     * Load or reload this dimension from the file with the same name.
     * This is a deferred method, so not executed immediately
     *
     * @return TM1Dimension created by this method
     */
    public TM1Dimension loadFile()
    {
        TM1Val deftnArray = TM1Val.makeArrayVal(6);
        TM1Dimension newDimension = new TM1Dimension(serv);


        // The name is fixed when the request is queued, not when it executes.
        String dimensionName = getName().getString();
        deftnArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectFileLoad)); // request code -- deferred call
        deftnArray.addToArray(1, this);
        // As with cubes, the dimension is both source and target, so the load goes into the same
        // dimension.
        deftnArray.addToArray(2, this);
        // Object type 4 here against 8 in TM1Cube.loadFile; the server uses this slot to tell the
        // object kinds apart.
        deftnArray.addToArray(3, new TM1Val(4)); // object type: dimension
        deftnArray.addToArray(4, new TM1Val(dimensionName));
        deftnArray.addToArray(5, newDimension);

        serv.deferredRequest(deftnArray);
        return newDimension;
    }

    /**
     * Delete the dimension's definition/metadata file from disk.
     * This is a deferred method, so not executed immediately
     *
     * @return TM1Val object containing completion status.
     */
    public TM1Val deleteFile()
    {
        TM1Val deftnArray = TM1Val.makeArrayVal(3);
        TM1Val result = new TM1Val(serv);

        deftnArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectFileDelete));
        deftnArray.addToArray(1, this); // treat as a file object
        deftnArray.addToArray(2, result);
        serv.deferredRequest(deftnArray);
        return result;
    }

    /**
     * Insert an element into the dimension.
     * This is a immediately executed method.
     *
     * @param parent TM1Element parent (or this for root level).
     * @param name String containing name of element
     * @param type int containing type of new element
     * @return Promised TM1Element for the newly created element.
     */
    public TM1Element insertElement(TM1Element parent, String name, int type)
    {
        int findAPI = TM1FnCodes.DimensionElementInsert;
        TM1Element element = new TM1Element(serv);
        // Passing this dimension as parent inserts at the root; name and type are wrapped to match
        // the TM1Val overload.
        defReq(findAPI, element, parent, new TM1Val(name), new TM1Val(type));
        return element;
    }

    /**
     * Insert an element into the dimension.
     * This is a immediately executed method.
     *
     * @param parent TM1Element parent (or this for root level).
     * @param nameVal TM1Val containing name of element
     * @param typVal TM1Val containing type of new element
     * @return Promised TM1Element for the newly created element.
     */
    public TM1Element insertElement(TM1Element parent, TM1Val nameVal, TM1Val typVal)
    {
        int findAPI = TM1FnCodes.DimensionElementInsert;
        TM1Element element = new TM1Element(serv);
        defReq(findAPI, element, parent, nameVal, typVal);
        return element;
    }

    /**
     * Delete an element from the dimension.
     * This is a deferred method, so not executed immediately
     *
     * @param element TM1Element to delete from the dimension.
     * @return TM1Val yielding an execution status.
     */
    public TM1Val deleteElement(TM1Element element)
    {
        TM1Val delArray = TM1Val.makeArrayVal(3);
        TM1Val result = new TM1Val(serv);

        delArray.addToArray(0, new TM1Val(TM1FnCodes.DimensionElementDelete));
        // Only the element is sent; the server finds its dimension from it, so this dimension is
        // not in the request.
        delArray.addToArray(1, element);
        delArray.addToArray(2, result);

        serv.deferredRequest(delArray);
        return result;
    }

    /**
     * Run a check on the dimension.
     * This is a immediately executed method.
     *
     * @return Promised TM1Val yielding the check status.
     */
    public TM1Val check()
    {
        int findAPI = TM1FnCodes.DimensionCheck;
        TM1Val resultVal = new TM1Val(serv);
        defReq(findAPI, resultVal);
        return resultVal;
    }

    /**
     * Update this dimension from another dimension.
     * This is a immediately executed method.
     *
     * @param newDimVal TM1Dimension object to update the dimension
     * @return Promised TM1Dimension object with the required updates.
     */
    public TM1Dimension updateDimension(TM1Dimension newDimVal)
    {
        int findAPI = TM1FnCodes.DimensionUpdate;
        TM1Dimension dim = new TM1Dimension(serv);
        // The returned dimension is a new proxy, not this one; this object is not rebound to the
        // update result.
        defReq(findAPI, dim, newDimVal);
        return dim;
    }

    /**
     * Register this dimension with the specified server
     * This is a deferred method, so not executed immediately
     *
     * @param server TM1Server to register dimension with
     * @param dimName String containing dimension name to register
     * @return TM1Dimension created by this method
     */
    public TM1Dimension register(TM1Server server, String dimName)
    {
        TM1Val regArray = TM1Val.makeArrayVal(5);
        TM1Dimension newDim = new TM1Dimension(serv);

        regArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister)); // request code -- deferred call
        regArray.addToArray(1, server); // the registering server
        regArray.addToArray(2, this); // the dimension
        regArray.addToArray(3, new TM1Val(dimName)); // name of dim to be created
        regArray.addToArray(4, newDim);

        serv.deferredRequest(regArray);
        return newDim;
    }

    /**
     * Duplicate this dimension, i.e. make a copy
     * This is a deferred method, so not executed immediately
     *
     * @return TM1Dimension created by this method
     */
    public TM1Dimension duplicate()
    {
        TM1Val deftnArray = TM1Val.makeArrayVal(3);
        TM1Dimension newDimension = new TM1Dimension(serv);

        deftnArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectDuplicate)); // request code -- deferred call
        // The copy is returned in newDimension and this dimension is left as it was.
        deftnArray.addToArray(1, this); // extract handle from this
        deftnArray.addToArray(2, newDimension);

        serv.deferredRequest(deftnArray);
        return newDimension;
    }

    /**
     * Create an unattached subset for this dimension.
     * This is a immediately executed method.
     *
     * @return TM1Subset object that can be used to back a TM1View.
     */
    public TM1Subset createSubset()
    {
        int findAPI = TM1FnCodes.SubsetCreateEmpty;
        TM1Subset subset = new TM1Subset(serv);
        defReq(findAPI, subset);
        return subset;
    }

    /**
     * Get the parent server object for this dimension.
     *
     * @return TM1Server object of the parent.
     */
    public TM1Server getObjectParent()
    {
        return serv;
    }

    /**
     * Get the parent server object for this dimension.
     *
     * @return TM1Server object of the parent.
     */
    public TM1Server getParent()
    {
        return serv;
    }

    /**
     * Get the width for the dimension.
     * This is a immediately executed method.
     *
     * @return Promised TM1Val containing the width.
     */
    public TM1Val getWidth()
    {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.DimensionWidth, v);
        return v;
    }

    /**
     * Get the top element of the dimension.
     *
     * @return TM1Element for the top elemnt of this dimension.
     */
    public TM1Element getTopElement()
    {
        TM1Element element = new TM1Element(serv);
        getProperty(TM1Properties.DimensionTopElement, element);
        return element;
    }

    /**
     * Get the number of elements in the dimension.
     * This is a immediately executed method.
     *
     * @return TM1Val containing an int value corresponding to the number of
     * elements in the value.
     */
    public TM1Val getElementCount()
    {
        return getObjectListCount(TM1Properties.DimensionElements);
    }

    /**
     * Get an element from the dimension.
     * This is a immediately executed method.
     *
     * @param elemNum the element's number.
     * @return TM1Element corresponding to dimensions element (0 - number of
     * elements - 1)
     */
    public TM1Element getElement(int elemNum)
    {
        TM1Element element = new TM1Element(serv);
        // elemNum is zero-based, from 0 to the element count minus 1.
        getListObject(TM1Properties.DimensionElements, elemNum, element);
        return element;
    }

    /**
     * Get an element from the dimension.
     * This is a immediately executed method.
     *
     * @param name element name.
     * @return TM1Element corresponding to dimensions corresponding to the Element
     *         name.
     */
    public TM1Element getElement(String name)
    {
        TM1Element element = new TM1Element(serv);
        getListObject(TM1Properties.DimensionElements, name, element);
        return element;
    }

    /**
     * Get the number of defined subsets for the dimension.
     * This is a immediately executed method.
     *
     * @return TM1Val number of subsets.
     */
    public TM1Val getSubsetCount()
    {
        return getObjectListCount(TM1Properties.DimensionSubsets);
    }

    /** Get a subset from the dimension.
     * This is a immediately executed method.
     *
     * @param setNum number of the subset required.
     * @return TM1Subset promised.
     */
    public TM1Subset getSubset(int setNum)
    {
        TM1Subset subset = new TM1Subset(serv);
        getListObject(TM1Properties.DimensionSubsets, setNum, subset);
        return subset;
    }

    /**
     * Get a subset from the dimension.
     * This is a immediately executed method.
     *
     * @param name subset name required.
     * @return TM1Subset promised.
     */
    public TM1Subset getSubset(String name)
    {
        TM1Subset subset = new TM1Subset(serv);
        getListObject(TM1Properties.DimensionSubsets, name, subset);
        return subset;
    }

    /**
     * Gets the private subset count in a dimension for the current client session.
     * @return TM1Val object that contains private subsets in the dimension
     *         per client session
     */
    public TM1Val getPrivateSubsetCount() 
    {
    	return getPrivateObjectListCount(TM1Properties.DimensionSubsets);
    }
    /** 
     * Gets the private subset in a dimension by ordinal number for the
     * current client session.
     * @param i number of the subset in the subset list 
     */
    public TM1Subset getPrivateSubset(int i) 
    {
        TM1Subset subset = new TM1Subset(serv);
        getPrivateListObject(TM1Properties.DimensionSubsets, i, subset);
        return subset;    	
    }
    
    /** 
     * Gets the private subset in a dimension by name for the
     * current client session.
     * @param name name of the subset in the subset list
     */
    public TM1Subset getPrivateSubset(String name) 
    {
        TM1Subset subset = new TM1Subset(serv);
        getPrivateListObject(TM1Properties.DimensionSubsets, name, subset);
        return subset;    	
    }
    
    /**
     * Get the number of hierarchies defined for the dimension.
     * This is a immediately executed method.
     *
     * @return TM1Val number of hierarchies for the dimension.
     */
    public TM1Val getHierarchyCount()
    {
        return getObjectListCount(TM1Properties.DimensionHierarchies);
    }

    /**
     * Get a hierarchy from the dimension.
     * This is a immediately executed method.
     *
     * @param hierarchyNum specify hierarchy number required.
     * @return TM1Hierarchy promised.
     */
    public TM1Hierarchy getHierarchy(int hierarchyNum)
    {
        TM1Hierarchy hierarchy = new TM1Hierarchy(serv);
        getListObject(TM1Properties.DimensionHierarchies, hierarchyNum, hierarchy);
        return hierarchy;
    }

    /**
     * Get a hierarchy from the dimension.
     * This is a immediately executed method.
     *
     * @param name specify hierarchy name requested.
     * @return TM1Hierarchy promised.
     */
    public TM1Hierarchy getHierarchy(String name)
    {
        TM1Hierarchy hierarchy = new TM1Hierarchy(serv);
        getListObject(TM1Properties.DimensionHierarchies, name, hierarchy);
        return hierarchy;
    }

    /**
     * Get the number of cubes that use this dimension.
     * This is a immediately executed method.
     *
     * @return Promised TM1Val for number of cubes using this dimension.
     */
    public TM1Val getCubesUsingCount()
    {
        return getObjectListCount(TM1Properties.DimensionCubesUsing);
    }

    /**
     * Get a cube that uses this dimension.
     * This is a immediately executed method.
     *
     * @param cubeNum number specifying cube required
     * @return TM1Cube promised.
     */
    public TM1Cube getDimensionCubesUsing(int cubeNum)
    {
        TM1Cube cube = new TM1Cube(serv);
        getListObject(TM1Properties.DimensionCubesUsing, cubeNum, cube);
        return cube;
    }

    /**
     * Get a cube that uses this dimension.
     * This is a immediately executed method.
     *
     * @param name cube name requested.
     * @return TM1Cube promised.
     */
    public TM1Cube getDimensionCubesUsing(String name)
    {
        TM1Cube cube = new TM1Cube(serv);
        getListObject(TM1Properties.DimensionCubesUsing, name, cube);
        return cube;
    }

    /**
     * Get the number of levels of the dimension.
     * This is a immediately executed method.
     *
     * @return int for the levels of the dimension, 0 on error
     */
    public int getLevelsCount()
    {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.DimensionNofLevels, v);
        if (v.isError()) return 0; // plausible result
        else return v.getInt();
    }

    /**
     * Create an alternate hierarchy for the dimension.
     *
     * @return TM1Dimension promised.
     */
    public TM1Dimension createAlternateHierarchy()
    {
        TM1Dimension dim = new TM1Dimension(serv);
        // Same request path as the other promised-object methods; the hierarchy is returned as a
        // TM1Dimension.
        defReq(TM1FnCodes.DimensionAlternateHierarchyCreate, dim);
        return dim;
    }

    /**
     * Get the number of alternate hierarchies defined for the dimension.
     * This is a immediately executed method.
     *
     * @return TM1Val number of alternate hierarchies for the dimension.
     */
    public TM1Val getNamedHierarchyCount()
    {
        return getObjectListCount(TM1Properties.DimensionNamedHierarchies);
    }

    /**
     * Get an alternate hierarchy from the dimension.
     * This is a immediately executed method.
     *
     * @param hierarchyNum specify hierarchy number required.
     * @return TM1Dimension promised.
     */
    public TM1Dimension getNamedHierarchy(int hierarchyNum)
    {
        TM1Dimension dim = new TM1Dimension(serv);
        // Named hierarchies use list 168, separate from list 160 used by getHierarchy.
        getListObject(TM1Properties.DimensionNamedHierarchies, hierarchyNum, dim);
        return dim;
    }

    /**
     * Return a list of the root elements within the dimension.
     */
    public TM1Val getRootElements()
    {
        int findAPI = TM1FnCodes.DimensionRootElementsGet;
        TM1Val dimRootArr = new TM1Val(serv);
        defReq(findAPI, dimRootArr);
        return dimRootArr;
    }

    /**
     * Get an alternate hierarchy from the dimension given a name.
     * This is a immediately executed method.
     *
     * @param name specify hierarchy name requested.
     * @return TM1Dimension promised.
     */
    public TM1Dimension getNamedHierarchy(String name)
    {
        TM1Dimension dim = new TM1Dimension(serv);
        getListObject(TM1Properties.DimensionNamedHierarchies, name, dim);
        return dim;
    }
}
