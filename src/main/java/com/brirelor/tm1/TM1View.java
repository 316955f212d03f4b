package com.brirelor.tm1;

/**
 * A view of a cube (object type 9). Besides the generic object calls it starts view extracts and
 * opens the OLEDB dataset and axis rowsets that TM1MdxView and TM1MdxAxis read.
 */
public class TM1View extends TM1Object {
    TM1View(TM1Server serv) {
        super(serv);
    }

    TM1View(int ival, int type, boolean error) {
        super(ival, type, error);
    }

    /**
     * Starts an extract of this view; read it with TM1Query.getNextExtract and end it with
     * destroyExtract.
     */
    public TM1Query createExtract() {
        // The caller owns the returned query. It reads rows with getNextExtract and must end it
        // with destroyExtract.
        int reqId = TM1FnCodes.ViewExtractCreate;
        TM1Query query = new TM1Query(serv);
        defReq(reqId, query);
        return query;
    }

    /**
     * Opens the dataset of the view: request 165 on the view with an empty filter.
     */
    TM1Object GetOLEDBDataset(TM1View view) {
        // This works on the view passed in, not on this one. The empty array filter picks the
        // whole dataset.
        return serv.getOLEDBRowset(0, view, TM1Val.makeArrayVal(0));
    }

    /**
     * The axis information array of a dataset: axis count, tuple counts, dimension counts, then
     * per axis its property counts and dimension names.
     */
    TM1Val GetOLEDBAxisInfo(TM1Object dataset) {
        int reqId = TM1FnCodes.OLEDBMDDatasetGetAxisInfo;
        TM1Val resultVal = new TM1Val(serv);
        // The request is sent on the dataset object, so that dataset must already be open.
        dataset.defReq(reqId, resultVal);
        return resultVal;
    }

    /**
     * Opens the rowset of one axis of the view: request 165 with the axis number as its filter
     * (the slicer is 0).
     */
    TM1Object GetOLEDBAxisRowset(TM1View view, int axis) {
        // An int filter where GetOLEDBDataset passes an empty array is the only difference between
        // the two requests.
        return serv.getOLEDBRowset(0, view, new TM1Val(axis));
    }

    /**
     * Rows firstRow to lastRow (from 1) of a rowset, with the given columns; rows 0 to 0 with no
     * columns give the column header, three entries per column.
     */
    TM1Val GetOLEDBRowsetData(TM1Object rowset, int firstRow, int lastRow, TM1Val columns) {
        return serv.getOLEDBRowsetData(rowset, firstRow, lastRow, columns);
    }
}
