package com.brirelor.tm1;

/**
 * Wraps a drill result table and exposes its rows, columns and column types as properties.
 */
public class TM1DrillObject extends TM1Object
{
	public TM1DrillObject(TM1Server server) {
        super(server);
    }
    /**
     * Set the rows in the rowset for this drill object.
     * @param rows int - Rowset size
     */
    public void setRowSetSize(int rows)
    {
        setProperty(TM1Properties.SQLTableRowsetSize, new TM1Val(rows));
    }

    /**
     * Gets the number of columns in the drill object.
     * @return int - Number of columns in the drill object, 0 on error
     */
    public int getSQLTableNumberOfColumns()
    {
        TM1Val v = getProperty(TM1Properties.SQLTableNumberOfColumns);
        // Error is reported as 0 columns, so a caller cannot tell it from an empty table.
        if (v.isError()) return 0; // plausible result
        return v.getInt();
    }

    /**
     * Get the column names in this drill-object.
     * @return TM1Val containing array of string column names
     */
    public TM1Val getSQLTableColumnNames()
    {
        TM1Val v = getProperty(TM1Properties.SQLTableColumnNames);
        return v;
    }

    /**
     * Gets the TM1Val which stores the columns types of the list
     * as received over the communication.
     * @return TM1Val object that holds the list of columns
     */
    public TM1Val getSQLTableColumnTypes()
    {
        TM1Val v = getProperty(TM1Properties.SQLTableColumnTypes);
        return v;
    }

    /**
     * Fetches the next rows of the drill object's table.
     * This is a deferred method, so not executed immediately
     */
    public TM1Val getSQLTableGetNextRows()
    {
        TM1Val resultTM1Val = new TM1Val(serv);
        // An empty array fills slot 2 so the request keeps its four-slot layout.
        TM1Val arrayTM1Val = TM1Val.MakeArrayVal(0);
        TM1Val msgArr = TM1Val.makeArrayVal(4);
        msgArr.addToArray(0, new TM1Val(TM1FnCodes.SQLTableGetNextRows));
        msgArr.addToArray(1, this);
        msgArr.addToArray(2, arrayTM1Val);
        msgArr.addToArray(3, resultTM1Val);
        serv.deferredRequest(msgArr);
        return resultTM1Val;
    }
}
