package com.brirelor.tm1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Java-side proxy for a server cube; every request carries this object as its handle, and results
 * come back in the promised object returned by each method.
 */
public class TM1Cube extends TM1Object
{
    /**
     * Constructor
     * This should only be called by other methods within the package
     * Users of this class should always create objects using the
     * TM1Server objects methods.
     */
    TM1Cube(TM1Server server)
    {
        super(server);
    }

    /**
     * Constructor
     * This should only be called by other methods within the package
     * Users of this class should always create objects using the
     * TM1Server objects methods.
     */
    TM1Cube(int ival, int type, boolean error)
    {
        super(ival, type, error);
    }

    // will the current client be allowed to see this cube
    public boolean getAccessPermission()
    {
        return allowAccess();
    }

    // (private) will the current client be allowed to see this cube
    private boolean allowAccess()
    {
        // Starts false so that an error from getCurrentClient returns a refusal rather than
        // access.
        boolean allow = false;
        TM1Client client = serv.getCurrentClient();
        if (client.isError()) return allow; // set allow false
        // Only rights 2 to 6 grant access; any other value, including an error or unknown code,
        // leaves allow false.
        int perm = getSecurityRight(client);
        switch (perm)
        {
            // security rights that grant access
            case TM1SecurityType.SecurityRightRead:
            case TM1SecurityType.SecurityRightWrite:
            case TM1SecurityType.SecurityRightReserve:
            case TM1SecurityType.SecurityRightLock:
            case TM1SecurityType.SecurityRightAdmin:
                allow = true; // ok
                break;
            default:
                allow = false; // not allowed
        }
        return allow;
    }

    /**
     * Load or reload this cube from the file with the same name.
     * This is a deferred method, so not executed immediately
     *
     * @return TM1Cube created by this method
     */
    public TM1Cube loadFile()
    {
        // Six slots in fixed order: request code, source, target, object type, name, and the
        // promised result; the server reads them by position, so adding or reordering slots breaks
        // the request.
        TM1Val deftnArray = TM1Val.makeArrayVal(6);
        // Empty proxy that is filled in only when the deferred request runs; until then it holds
        // no server handle.
        TM1Cube newCube = new TM1Cube(serv);

        // The name is read now, when the request is queued, so a rename before it executes has no
        // effect on which file is loaded.
        String cubeName = getName().getString();
        deftnArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectFileLoad)); // request code -- deferred call
        // The cube goes in both slot 1 and slot 2, so the file is loaded into the same cube it is
        // named after.
        deftnArray.addToArray(1, this);
        deftnArray.addToArray(2, this);
        deftnArray.addToArray(3, new TM1Val(8)); // object type: cube
        deftnArray.addToArray(4, new TM1Val(cubeName));
        deftnArray.addToArray(5, newCube);

        serv.deferredRequest(deftnArray);
        return newCube;
    }

    /**
     * Delete the cube's definition/metadata file from disk.
     * This is a deferred method, so not executed immediately
     *
     * @return TM1Val object containing completion status.
     */
    public TM1Val deleteFile()
    {
        // Three slots: request code, target, and result; the layout matches
        // TM1Dimension.deleteFile, so the same request code works for any file object.
        TM1Val deftnArray = TM1Val.makeArrayVal(3);
        TM1Val result = new TM1Val(serv);

        deftnArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectFileDelete));
        deftnArray.addToArray(1, this); // treat as a file object
        deftnArray.addToArray(2, result);
        serv.deferredRequest(deftnArray);
        return result;
    }

    /**
     * Register this cube with the specified server
     * This is a deferred method, so not executed immediately
     *
     * @param server TM1Server to register cube with
     * @param cubeName String containing cube name to register
     * @return TM1Cube created by this method
     */
    public TM1Cube register(TM1Server server, String cubeName)
    {
        // Slot 1 is the server passed in, which may differ from serv; newCube is still bound to
        // serv.
        TM1Val regArray = TM1Val.makeArrayVal(5);
        TM1Cube newCube = new TM1Cube(serv);

        regArray.addToArray(0, new TM1Val(TM1FnCodes.ObjectRegister)); // request code -- deferred call
        regArray.addToArray(1, server); // the registering server
        regArray.addToArray(2, this); // the cube
        regArray.addToArray(3, new TM1Val(cubeName)); // name of cube to be created
        regArray.addToArray(4, newCube);

        serv.deferredRequest(regArray);
        return newCube;
    }

    /**
     * Get the value of the specified cell.
     * This is a immediately executed method.
     *
     * <p>Example showing a cell value being accessed by path
     * <pre>
     *        TM1Val paths = TM1Val.makeArrayVal(3);
     *        paths.addToArray(0, new TM1Val("Areas"));
     *        paths.addToArray(1, new TM1Val("Sales Regions - Total"));
     *        paths.addToArray(2, new TM1Val("USA"));
     *        TM1Val value = cube.getCellValue(paths);
     * </pre>
     *
     * <p>Example showing a cell value being accessed by ordinal
     * <pre>
     *        TM1Val ords = TM1Val.makeArrayVal(3); // 3-dimensional cube
     *        ords.addToArray(0, new TM1Val(0)); // first element
     *        ords.addToArray(1, new TM1Val(5)); // sixth elemnent
     *        ords.addToArray(2, new TM1Val(3)); // fourth elemnent
     *        TM1Val value = cube.getCellValue(ords);
     * </pre>
     *
     * @param path TM1Val object containing a one-dimensional array TM1Val object with
     *             a path (array of strings corresponding to dimension names), or
     *             one-dimensional array of dimension ordinals specifying the cell.
     * @return TM1Val containing contents of described cell.
     */
    public TM1Val getCellValue(TM1Val path)
    {
        // defReq packs the code, this cube, the result holder and the arguments into one request;
        // the result holder receives the cell value.
        int findAPI = TM1FnCodes.CubeCellValueGet;
        TM1Val value = new TM1Val(serv);
        defReq(findAPI, value, path);
        return value;
    }

    /**
     * Set the value of the specified cell.
     * This is a immediately executed method.
     *
     * @see #getCellValue
     *
     * @param path TM1Val object containing a one-dimensional array TM1Val object with
     *             a path (array of strings corresponding to dimension names), or
     *             one-dimensional array of dimension ordinals specifying the cell.
     * @param value
     * @return TM1Val containing the result of the operation.
     */
    public TM1Val setCellValue(TM1Val path, TM1Val value)
    {
        int findAPI = TM1FnCodes.CubeCellValueSet;
        TM1Val result = new TM1Val(serv);
        // The result is passed before path and value, because defReq takes the result holder ahead
        // of the request arguments.
        defReq(findAPI, result, path, value);
        return result;
    }

    /**
     * Create a perspective for the specified path information.
     * This is a immediately executed method.
     *
     * @param path TM1Val object containing a one-dimensional array TM1Val object with
     *             a path (array of strings corresponding to dimension names), or
     *             one-dimensional array of dimension ordinals specifying the cell.
     * @return TM1Val containing the result of the operation.
     */
    public TM1Val createPerspective(TM1Val path)
    {
        int findAPI = TM1FnCodes.CubePerspectiveCreate;
        TM1Val result = new TM1Val(serv);
        defReq(findAPI, result, path);
        return result;
    }

    /**
     * Destroy a perspective for the specified path information.
     * This is a immediately executed method.
     *
     * @param path TM1Val object containing a one-dimensional array TM1Val object with
     *             a path (array of strings corresponding to dimension names), or
     *             one-dimensional array of dimension ordinals specifying the cell.
     * @return TM1Val containing the result of the operation.
     */
    public TM1Val destroyPerspective(TM1Val path)
    {
        int findAPI = TM1FnCodes.CubePerspectiveDestroy;
        TM1Val result = new TM1Val(serv);
        defReq(findAPI, result, path);
        return result;
    }

    /**
     * Create a view of this cube.
     * This is a immediately executed method.
     *
     * @param viewName TM1Val containing view name.
     * @param isPrivate TM1Val containing private/public status.
     * @param dblClkToDrill TM1Val containing drill by double-click option status.
     * @return TM1View object for newly created view.
     */
    public TM1View createView(TM1Val viewName, TM1Val isPrivate, TM1Val dblClkToDrill)
    {
        int findAPI = TM1FnCodes.ViewCreate;
        TM1View view = new TM1View(serv);
        // The view proxy itself is the result holder, so it is populated only when the request
        // completes.
        defReq(findAPI, view, viewName, isPrivate, dblClkToDrill);
        return view;
    }

    /**
     * Create a rule for this cube.
     * @see #createEmptyRule(int)
     * @see #createEmptyRule(TM1Val)
     *
     * @param dimCnt number of dimensions for empty rule.
     * @return TM1Rule object (empty) associated with this cube.
     */
    public TM1Rule createRule(int dimCnt)
    {
        // Delegates with no extra step, so both names send the same request.
        return createEmptyRule(dimCnt);
    }

    /**
     * Create an empty rule for this cube.
     * This is a immediately executed method.
     * @see #createRule(int)
     * @see #createEmptyRule(TM1Val)
     *
     * @param dimCnt number of dimensions for empty rule.
     * @return TM1Rule object (empty) associated with this cube.
     */
    public TM1Rule createEmptyRule(int dimCnt)
    {
        int findAPI = TM1FnCodes.RuleCreateEmpty;
        TM1Rule rule = new TM1Rule(serv);
        // The int is wrapped into a TM1Val so this overload sends the same request as
        // createEmptyRule(TM1Val).
        defReq(findAPI, rule, new TM1Val(dimCnt));
        return rule;
    }

    /**
     * Create an empty rule for this cube.
     * This is a immediately executed method.
     * @see #createRule(int)
     * @see #createEmptyRule(int)
     *
     * @param dimCnt number of dimensions for empty rule.
     * @return TM1Rule object (empty) associated with this cube.
     */
    public TM1Rule createEmptyRule(TM1Val dimCnt)
    {
        int findAPI = TM1FnCodes.RuleCreateEmpty;
        TM1Rule rule = new TM1Rule(serv);
        defReq(findAPI, rule, dimCnt);
        return rule;
    }

    /**
     * Get the drill-down string associated with the cell specified by the path.
     * This is a immediately executed method.
     *
     * @param cellPath the cell path for which the drill-down string is required.
     * @return TM1Val object containing drill-down string
     */
    public TM1Val getCellDrillString(TM1Val cellPath)
    {
        int findAPI = TM1FnCodes.CubeCellDrillStringGet;
        TM1Val result = new TM1Val(serv);
        defReq(findAPI, result, cellPath);
        return result;
    }

    // Some methods fetching properties of TM1Cube objects

    /**
     * Get the server object associated with this cube.
     *
     * @return TM1Server parent object.
     */
    public TM1Server getParent()
    {
        return serv;
    }

    /**
     * Get the log-changes status.
     * This is a immediately executed method.
     *
     * @return TM1Val object with log change status
     */
    public TM1Val getLogChanges()
    {
        TM1Val v = new TM1Val(serv);
        // 331 is the property id shared by the getter and both setters; changing it in one place
        // desynchronizes them.
        getProperty(TM1Properties.CubeLogChanges, v);
        return v;
    }

    /**
     * Set the log-changes status.
     * @see #setLogChanges(boolean)
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setLogChanges(TM1Val status)
    {
        return setProperty(TM1Properties.CubeLogChanges, status);
    }
    /**
     * Set the log-changes status.
     * @see #setLogChanges(TM1Val)
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setLogChanges(boolean status)
    {
        // The boolean overload wraps its argument and otherwise behaves the same as
        // setLogChanges(TM1Val).
        return setProperty(TM1Properties.CubeLogChanges, new TM1Val(status));
    }

    /**
     * Get the measures-dimension for this cube.
     *
     * @return TM1Dimension the measures-dimension
     */
    public TM1Dimension getMeasuresDimension()
    {
        TM1Dimension dim = new TM1Dimension(serv);
        getProperty(TM1Properties.CubeMeasuresDimension, dim);
        return dim;
    }

    /**
     * Set the measures-dimension for this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setMeasuresDimension(TM1Dimension dim)
    {
        return setProperty(TM1Properties.CubeMeasuresDimension, dim);
    }

    /**
     * Get the time-dimension for this cube.
     *
     * @return TM1Dimension the time-dimension
     */
    public TM1Dimension getTimeDimension()
    {
        TM1Dimension dim = new TM1Dimension(serv);
        getProperty(TM1Properties.CubeTimeDimension, dim);
        return dim;
    }

    /**
     * Set the time-dimension for this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setTimeDimension(TM1Dimension dim)
    {
        return setProperty(TM1Properties.CubeTimeDimension, dim);
    }

    /**
     * Get the maximum memory for perspectives on this cube.
     *
     * @return TM1Val containing maximum memory
     */
    public TM1Val getPerspectiveMaxMemory()
    {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.CubePerspectivesMaxMemory, v);
        return v;
    }

    /**
     * Set the maximum memory for perspectives on this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setPerspectiveMaxMemory(TM1Val maxMemVal)
    {
        return setProperty(TM1Properties.CubePerspectivesMaxMemory, maxMemVal);
    }

    /**
     * Set the maximum memory for perspectives on this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setPerspectiveMaxMemory(int maxMemVal)
    {
        return setProperty(TM1Properties.CubePerspectivesMaxMemory, new TM1Val(maxMemVal));
    }

    /**
     * Get the minimum time for perspectives on this cube.
     *
     * @return TM1Val containing the perspective minimum time
     */
    public TM1Val getPerspectiveMinTime()
    {
        TM1Val v = new TM1Val(serv);
        getProperty(TM1Properties.CubePerspectivesMinTime, v);
        return v;
    }

    /**
     * Set the minimum time for perspectives on this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setPerspectiveMinTime(TM1Val minTimeVal)
    {
        return setProperty(TM1Properties.CubePerspectivesMinTime, minTimeVal);
    }

    /**
     * Set the minimum time for perspectives on this cube.
     *
     * @return TM1Val object with status of set
     */
    public TM1Val setPerspectiveMinTime(int minTimeVal)
    {
        return setProperty(TM1Properties.CubePerspectivesMinTime, new TM1Val(minTimeVal));
    }

    /**
     * Get the rule associated with this cube.
     *
     * @return TM1Rule object
     */
    public TM1Rule getRule()
    {
        TM1Rule rule = new TM1Rule(serv);
        getProperty(TM1Properties.CubeRule, rule);
        return rule;
    }

    /**
     * Get the number of dimensions for this cube.
     *
     * @return TM1Val containing dimension count
     */
    public TM1Val getDimensionCount()
    {
        // 330 identifies the dimension list; the count and both getDimension lookups must use the
        // same id.
        return getObjectListCount(TM1Properties.CubeDimensions);
    }

    /**
     * Get the dimension for this cube by number.
     * @param i int - dimension number (zero-based)
     *
     * @return TM1Dimension object
     */
    public TM1Dimension getDimension(int i)
    {
        TM1Dimension dim = new TM1Dimension(serv);
        // i is zero-based, so valid values run from 0 to the count minus 1; range checking is left
        // to the server.
        getListObject(TM1Properties.CubeDimensions, i, dim);
        return dim;
    }

    /**
     * Get the dimension for this cube by name.
     * @param name name of dimension.
     *
     * @return TM1Dimension object
     */
    public TM1Dimension getDimension(String name)
    {
        TM1Dimension dim = new TM1Dimension(serv);
        getListObject(TM1Properties.CubeDimensions, name, dim);
        return dim;
    }

    /**
     * Get the number of views for this cube.
     *
     * @return TM1Val object with count of views
     */
    public TM1Val getViewCount()
    {
        // 334 identifies the view list and is shared with the private-view methods, which pass it
        // to the private list calls.
        return getObjectListCount(TM1Properties.CubeViews);
    }

    /**
     * Get the view for this cube by number.
     * @param i int - view number (zero-based)
     *
     * @return TM1View object
     */
    public TM1View getView(int i)
    {
        TM1View view = new TM1View(serv);
        getListObject(TM1Properties.CubeViews, i, view);
        return view;
    }

    /**
     * Get the view for this cube by name.
     * @param name view name.
     *
     * @return TM1View object
     */
    public TM1View getView(String name)
    {
        TM1View view = new TM1View(serv);
        getListObject(TM1Properties.CubeViews, name, view);
        return view;
    }

    /**
     * Returns the count of private views for the given cube for the 
     * current session.
     * @return TM1Val object that contains private view count
     */
    public TM1Val getPrivateViewCount()
    {
    	// The count covers only the current session's private views, not the public list that
    	// getViewCount counts.
    	return getPrivateObjectListCount(TM1Properties.CubeViews);
    }

    /**
     * Get the private view in this cube by number.
     * @param i int - view number (zero-based)
     *
     * @return TM1View object
     */
    public TM1View getPrivateView(int i)
    {
        TM1View view = new TM1View(serv);
        getPrivateListObject(TM1Properties.CubeViews, i, view);
        return view;
    }

    /**
     * Get the private view in this cube by name.
     * @param name view name.
     *
     * @return TM1View object
     */
    public TM1View getPrivateView(String name)
    {
        TM1View view = new TM1View(serv);
        getPrivateListObject(TM1Properties.CubeViews, name, view);
        return view;
    }

    /**
     * Check for the existence of the PickList information structure for the
     * current cube.
     *
     * @return TM1Val that contains true if the picklist exists
     */
    public TM1Val isCubePickListExists()
    {
        int findAPI = TM1FnCodes.PickListCubeExists;
        TM1Val status = new TM1Val(serv);
        defReq(findAPI, status);
        return status;
    }

    /**
     * Get the possible values list for an existing cube cell.
     * @see #isCubePickListExists()
     *
     * @param cellPath a TM1Val arrays with the cell path.
     *        e.g. {"elem1", "elem2", "elem3"}
     * @return TM1Val that contains an array of possible values
     */
    public TM1Val getCellsPickList(TM1Val cellPath)
    {
        // Four slots: request code, cube, cell path, result; the cell path array is sent as one
        // nested value.
        TM1Val fetchArray = TM1Val.makeArrayVal(4); // meth array
        TM1Val result = new TM1Val(serv);

        fetchArray.addToArray(0, new TM1Val(TM1FnCodes.CubeCellsPickListGet));
        fetchArray.addToArray(1, this);  // required
        fetchArray.addToArray(2, cellPath); // dim array of dim elements
        fetchArray.addToArray(3, result);
        serv.deferredRequest(fetchArray);
        return result;
    }

    /**
     * Attempts to get a lock on this cube for the given client.
     * @see TM1Val#getBoolean()
     *
     * @param client the client that wants the lock
     * @param allowSubUsers true allows sub-users to share the locks of master.
     * @param objsArr contains immediate parent TM1Objects (no deep collection).
     * @return TM1Val - pass TM1Val to getBoolean() to establish success.
     */
    public TM1Val dataReservationAcquire(TM1Client client, boolean allowSubUsers,
        Vector<TM1Val> objsArr)
    {
        TM1Val statusTM1Val = new TM1Val(serv);
        // Sized from the Vector up front; each slot is filled in Enumeration order, so the server
        // sees the objects in Vector order.
        TM1Val msgArr = TM1Val.makeArrayVal(objsArr.size());

        // copy the Vector to a TM1Val
        Enumeration objsEnum = objsArr.elements();
        int ndx = 0;
        while (objsEnum.hasMoreElements())
        {
            // Each element is cast to TM1Val; an element of another type throws ClassCastException
            // before anything is sent.
            msgArr.addToArray(ndx++, (TM1Val)objsEnum.nextElement());
        }

        TM1Val dataResTM1Val = TM1Val.makeArrayVal(6);

        dataResTM1Val.addToArray(0, new TM1Val(TM1FnCodes.DataReservationAcquire));
        dataResTM1Val.addToArray(1, this);  // required
        dataResTM1Val.addToArray(2, client);  // required
        // Slot 3 exists only in acquire, so this array has six slots while release and conflicts
        // use five.
        dataResTM1Val.addToArray(3, new TM1Val(allowSubUsers));
        dataResTM1Val.addToArray(4, msgArr);
        dataResTM1Val.addToArray(5, statusTM1Val); // get the response into this val
        serv.deferredRequest(dataResTM1Val);
        return statusTM1Val;
    }

    /**
     * Attempts to release the lock on this cube for the given client.
     * @param client the client that holds the lock
     * @param objsArr contains immediate parent TM1Objects (no deep collection).
     * @return TM1Val - pass TM1Val to getBoolean() to establish success.
     */
    public TM1Val dataReservationRelease(TM1Client client, Vector<TM1Val> objsArr)
    {
        TM1Val statusTM1Val = new TM1Val(serv);
        TM1Val msgArr = TM1Val.makeArrayVal(objsArr.size());

        // copy the Vector to a TM1Val
        Enumeration objsEnum = objsArr.elements();
        int ndx = 0;
        while (objsEnum.hasMoreElements())
        {
            msgArr.addToArray(ndx++, (TM1Val)objsEnum.nextElement());
        }

        // Same layout as acquire minus the allowSubUsers slot, which shifts msgArr to slot 3.
        TM1Val dataResTM1Val = TM1Val.makeArrayVal(5);

        dataResTM1Val.addToArray(0, new TM1Val(TM1FnCodes.DataReservationRelease));
        dataResTM1Val.addToArray(1, this);  // required
        dataResTM1Val.addToArray(2, client);  // required
        dataResTM1Val.addToArray(3, msgArr);
        dataResTM1Val.addToArray(4, statusTM1Val); // get the response into this val
        serv.deferredRequest(dataResTM1Val);
        return statusTM1Val;
    }

    /**
     * Detect the lock acquisition conflicts for this cube for the given client.
     * @param client the client that wants to see the conflicts.
     * @param objsArr the objects associated with the data reservation
     * @return TM1Val containing the result of the request.
     */
    public TM1Val dataReservationGetConflicts(TM1Client client, Vector<TM1Val> objsArr)
    {
        TM1Val statusTM1Val = new TM1Val(serv);
        TM1Val msgArr = TM1Val.makeArrayVal(objsArr.size());

        // copy the Vector to a TM1Val
        Enumeration objsEnum = objsArr.elements();
        int ndx = 0;
        while (objsEnum.hasMoreElements())
        {
            msgArr.addToArray(ndx++, (TM1Val)objsEnum.nextElement());
        }

        TM1Val dataResTM1Val = TM1Val.makeArrayVal(5);

        dataResTM1Val.addToArray(0, new TM1Val(TM1FnCodes.DataReservationGetConflicts));
        dataResTM1Val.addToArray(1, this);  // required
        dataResTM1Val.addToArray(2, client);  // required
        dataResTM1Val.addToArray(3, msgArr);
        dataResTM1Val.addToArray(4, statusTM1Val); // get the response into this val
        serv.deferredRequest(dataResTM1Val);
        return statusTM1Val;
    }

    /**
     * Attempts to release all locks on this cube for the given client.
     * A null client sends an empty handle instead.
     * @param client the client whose locks should be released
     * @param objsArr contains immediate parent TM1Objects (no deep collection).
     * @return TM1Val - pass TM1Val to getBoolean() to establish success.
     */
    public TM1Val dataReservationReleaseAll(TM1Client client, Vector<TM1Val> objsArr)
    {
        TM1Val statusTM1Val = new TM1Val(serv);
        TM1Val msgArr = TM1Val.makeArrayVal(objsArr.size());

        // copy the Vector to a TM1Val
        Enumeration objsEnum = objsArr.elements();
        int ndx = 0;
        while (objsEnum.hasMoreElements())
        {
            msgArr.addToArray(ndx++, (TM1Val)objsEnum.nextElement());
        }

        TM1Val dataResTM1Val = TM1Val.makeArrayVal(5);

        dataResTM1Val.addToArray(0, new TM1Val(TM1FnCodes.DataReservationReleaseAll));
        dataResTM1Val.addToArray(1, this);  // required
        // A null client is replaced by an object with zero handles, so slot 2 is never null and
        // the slot positions stay fixed.
        if (client == null)
        {
            dataResTM1Val.addToArray(2, new TM1Object(0,0,0));
        }
        else
        {
            dataResTM1Val.addToArray(2, client);
        }
        dataResTM1Val.addToArray(3, msgArr);
        dataResTM1Val.addToArray(4, statusTM1Val); // get the response into this val
        serv.deferredRequest(dataResTM1Val);
        return statusTM1Val;
    }

    /**
     * Get the client data-reservations.
     * A null client sends an empty handle instead.
     * @param client the client that wants the data reservations.
     * @return TM1Val containing the reservations
     */
    public TM1Val dataReservationGetAll(TM1Client client)
    {
        TM1Val objsTM1Val = new TM1Val(serv);
        TM1Val dataResTM1Val = TM1Val.makeArrayVal(4);

        dataResTM1Val.addToArray(0, new TM1Val(TM1FnCodes.DataReservationGetAll));
        dataResTM1Val.addToArray(1, this);  // required
        if (client == null)
        {
            // As in dataReservationReleaseAll, a zero-handle object stands in for a null client so
            // that slot 2 stays filled.
            dataResTM1Val.addToArray(2, new TM1Object(0,0,0));
        }
        else
        {
            dataResTM1Val.addToArray(2, client);  // required
        }
        dataResTM1Val.addToArray(3, objsTM1Val); // get the response into this val
        serv.deferredRequest(dataResTM1Val);
        return objsTM1Val;
    }

    /**
     * Validates the data-reservations on this cube.
     * @return TM1Val containing the result of the request.
     */
    public TM1Val dataReservationValidate()
    {
        int findAPI = TM1FnCodes.DataReservationValidate;
        TM1Val resultTM1Val = new TM1Val(serv);
        defReq(findAPI, resultTM1Val);
        return resultTM1Val;
    }

    /**
     * Unloads this cube.
     * @return TM1Val - pass TM1Val to getStatus() to establish success.
     */
    public TM1Val unload()
    {
        int findAPI = TM1FnCodes.CubeUnload;
        TM1Val resultTM1Val = new TM1Val(serv);
        defReq(findAPI, resultTM1Val);
        return resultTM1Val;
    }

    /**
     * Sets the order of the dimensions of the cube.
	 * @param dimensionIds Vector<Integer> which specifies the list of dimensions
	 * @param useUnload boolean unload option
	 * 
	 * @return TM1Val The status of the operation.
     */
    public TM1Val setDimensionOrder(Vector<Integer> dimensionIds, boolean useUnload)
    {
        TM1Val statusTM1Val = new TM1Val(serv);
        // The server receives plain ints; a null element in dimensionIds throws
        // NullPointerException on intValue.
        TM1Val dimOrderArr = TM1Val.makeArrayVal(dimensionIds.size());
        for(int i = 0; i < dimensionIds.size(); i++)
        	dimOrderArr.addToArray(i, new TM1Val(dimensionIds.get(i).intValue()));
        TM1Val setDimOrd = TM1Val.makeArrayVal(5);
        setDimOrd.addToArray(0, new TM1Val(TM1FnCodes.CubeDimensionsOrderSet));
        setDimOrd.addToArray(1, this);  // required
        setDimOrd.addToArray(2, dimOrderArr);  // the dimension order array
        setDimOrd.addToArray(3, new TM1Val(useUnload));  // unload
        setDimOrd.addToArray(4, statusTM1Val); // get the response into this val
        serv.deferredRequest(setDimOrd);   
        return statusTM1Val;
    }
    
    /** 
     * Gets the write status of the cell specified by the path.
     * 
	 * @param path TM1Val Array of dimension members
	 * 
     * @return TM1Val Status of the cell
     */
    public TM1Val getCellWriteStatus(TM1Val path) 
    {
        int getStatusAPI = TM1FnCodes.CubeCellWriteStatusGet;
        TM1Val status = new TM1Val(serv);
        defReq(getStatusAPI, status, path);
        return status;    	
    }
    
    /** 
     * Creates a cube security overlay.
     * 
       @param bShared boolean overlay type
       @param ovrlyFlags Vector of boolean overlay flags
	 * @return TM1Val The status of the operation.
    */
    public TM1Val createSecurityOverlayDefault(boolean bShared, Vector<Boolean> ovrlyFlags)
    {
        // Flags are copied in Vector order; a null element throws NullPointerException on
        // booleanValue.
        TM1Val msgArr = TM1Val.makeArrayVal(ovrlyFlags.size());
        for (int i=0; i < ovrlyFlags.size(); i++) {
        	msgArr.addToArray(i, new TM1Val(ovrlyFlags.get(i).booleanValue()));
        }
        int API = TM1FnCodes.SecurityOverlayCreateDefault;
        TM1Val createResultTM1Val = new TM1Val(serv);
        TM1Val createTM1Val = TM1Val.makeArrayVal(5);
        
        // send cube handle, boolean shared, flags
        createTM1Val.addToArray(0, new TM1Val(API));
        createTM1Val.addToArray(1, this);
        createTM1Val.addToArray(2, new TM1Val(bShared)); // shared
        createTM1Val.addToArray(3, msgArr);
        createTM1Val.addToArray(4, createResultTM1Val); // get the response into this val
        serv.deferredRequest(createTM1Val);
        return createResultTM1Val;
    }
    
    /** 
     * Destroys a cube security overlay.
     * 
       @param bShared boolean overlay type
       @return TM1Val The status of the operation.
    */
    public TM1Val destroySecurityOverlayDefault(boolean bShared) 
    {
        int API = TM1FnCodes.SecurityOverlayDestroyDefault;
        TM1Val destroyResultTM1Val = new TM1Val(serv);
        // Four slots, one fewer than the create request because no flag array is sent.
        TM1Val destroyTM1Val = TM1Val.makeArrayVal(4);
        
        // send cube handle, boolean shared
        destroyTM1Val.addToArray(0, new TM1Val(API));
        destroyTM1Val.addToArray(1, this);
        destroyTM1Val.addToArray(2, new TM1Val(bShared)); // shared
        destroyTM1Val.addToArray(3, destroyResultTM1Val); // get the response into this val
        serv.deferredRequest(destroyTM1Val);
        return destroyResultTM1Val;
    }

    /**
     * Builds a drill object for the specified cell.
     */
    public TM1DrillObject cellDrillObjectBuild(TM1Val cellPath, TM1Val consolidatedPos)
    {
        TM1Val msgArr = TM1Val.makeArrayVal(5);
        TM1DrillObject dbObj = new TM1DrillObject(serv);

        msgArr.addToArray(0, new TM1Val(TM1FnCodes.CubeCellDrillObjectBuild));
        msgArr.addToArray(1, this);  // required
        msgArr.addToArray(2, cellPath);
        msgArr.addToArray(3, consolidatedPos);
        msgArr.addToArray(4, dbObj); // get the object
        serv.deferredRequest(msgArr);
        return dbObj;
    }
    
    /**
     * Get the values of cells from the server.
     *
     * @param cellPathArray is an array of strings with dimension elements
     * corresponding to each dimension of the cube.
     * @return TM1Val the {@link TM1Val} object resulting from the call
     * @see #getCellDrillString(TM1Val)
     */
    public TM1Val getCellsValue(TM1Val cellPathArray)
    {
        int api = TM1FnCodes.CubeCellsValueGet;
        TM1Val resultTM1Val = new TM1Val(serv);
        defReq(api, resultTM1Val, cellPathArray);
        return resultTM1Val;
    }

    // Cube Annotations

    /**
     * Indicates whether a cube allows the creation of annotations.
     * @return boolean, false on error
     **/
    public boolean isCubeAnnotationExists()
    {
        int findAPI = TM1FnCodes.AnnotationCubeExists;
        TM1Val resultTM1Val = new TM1Val(serv);
        defReq(findAPI, resultTM1Val);
        // Error is reported as false, so a caller cannot tell an error from a cube without
        // annotations.
        if (resultTM1Val.isError()) return false;
        return resultTM1Val.getBoolean();
    }

    /**
     * Get cell values and optionally their annotations from the server.
     *
     * @param cellPathArray is a Array of strings with dimension elements
     * corresponding to each dimension of the cube.
     * @param fetchAnnCmd the annotation fetch command
     * @return TM1Val with the result of the request
     * @see #getCellDrillString(TM1Val)
     */
    public TM1Val getCellsAnnotation(TM1Val cellPathArray, String fetchAnnCmd)
    {
        // an array with 5 entries
        TM1Val msgArr = TM1Val.makeArrayVal(5);
        TM1Val resultTM1Val = new TM1Val(serv);

        msgArr.addToArray(0, new TM1Val(TM1FnCodes.CubeCellsAnnotationExists));
        msgArr.addToArray(1, this);  // required
        msgArr.addToArray(2, cellPathArray);
        // The fetch command is wrapped in a one-element array because slot 3 expects an array
        // value.
        TM1Val retCont = TM1Val.makeArrayVal(1);
        // return content
        retCont.addToArray(new TM1Val(fetchAnnCmd));
        msgArr.addToArray(3, retCont);
        msgArr.addToArray(4, resultTM1Val);
        serv.deferredRequest(msgArr);
        return resultTM1Val;
    }

    /**
     * Create a cell security cube for this cube.
     *
     * @return TM1Cube - pass to isError() to establish whether an exception.
     */
    public TM1Cube createCellSecurityCube()
    {
        // The new cube proxy is the result holder; check isError on it after the request runs.
        TM1Cube cellsecCube = new TM1Cube(serv);
        int findAPI = TM1FnCodes.CellSecurityCubeCreate;
        defReq(findAPI, cellsecCube);
        return cellsecCube;
    }

    /**
     * Creates a cell security cube over the calling cube.
     * Method uses a boolean array to determine control options.
     *
     * @param secOpts Vector of boolean create options
     * @return TM1Val Status value of the operation
     */
    public TM1Val createCellSecurityCube(Vector<Boolean> secOpts)
    {
        // Options keep their Vector order; a null element throws NullPointerException on
        // booleanValue.
        TM1Val msgArr = TM1Val.makeArrayVal(secOpts.size());
        for (int i=0; i < secOpts.size(); i++)
        {
            msgArr.addToArray(i, new TM1Val(secOpts.get(i).booleanValue()));
        }

        int API = TM1FnCodes.RDCellSecurityCubeCreate;
        TM1Val resultTM1Val = new TM1Val(serv);
        TM1Val cellSecTM1Val = TM1Val.makeArrayVal(4);

        // send cube handle, cube security
        cellSecTM1Val.addToArray(0, new TM1Val(API));
        cellSecTM1Val.addToArray(1, this);
        cellSecTM1Val.addToArray(2, msgArr); // create options
        cellSecTM1Val.addToArray(3, resultTM1Val); // get the response into this val
        serv.deferredRequest(cellSecTM1Val);
        return resultTM1Val;
    }

    /**
     * Get the drill list for the cell specified by the cell path
     * parameter.
     *
     * @param cellPathArray is a array of strings with dimension elements
     * corresponding to each dimension for the cube.
     * @return TM1Val the drill list
     * @see #getCellDrillString(TM1Val)
     */
    public TM1Val getCellDrillList(TM1Val cellPathArray)
    {
        TM1Val msgArr = TM1Val.makeArrayVal(4);
        TM1Val drillList = new TM1Val(serv);

        msgArr.addToArray(0, new TM1Val(TM1FnCodes.CubeCellDrillListGet));
        msgArr.addToArray(1, this);  // required
        msgArr.addToArray(2, cellPathArray);
        msgArr.addToArray(3, drillList);
        serv.deferredRequest(msgArr);
        return drillList;
    }

    /**
     * Get the drill list for the cells specified by the cell path
     * parameter.
     *
     * @param cellPathArray is a array of strings with dimension elements
     * corresponding to each dimension for the cube.
     * @return TM1Val the drill list
     */
    public TM1Val getCellsDrillList(TM1Val cellPathArray)
    {
        TM1Val msgArr = TM1Val.makeArrayVal(4);
        TM1Val drillList = new TM1Val(serv);

        // Same layout as getCellDrillList; only the request code differs (397 here, 198 there), so
        // this variant takes an array of cell paths.
        msgArr.addToArray(0, new TM1Val(TM1FnCodes.CubeCellsDrillListGet));
        msgArr.addToArray(1, this);  // required
        msgArr.addToArray(2, cellPathArray);
        msgArr.addToArray(3, drillList);
        serv.deferredRequest(msgArr);
        return drillList;
    }

    /**
     * Get the caption of this cube.
     */
    public TM1Val getCaption( ) {
    	int api = TM1FnCodes.CubeCaptionGet;
        // The result is returned in a TM1Cube used as a plain TM1Val holder, so callers should
        // read it as a value.
        TM1Cube cube = new TM1Cube(serv);
        defReq(api, cube);
        return cube;
    }

}
