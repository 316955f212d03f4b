package com.brirelor.tm1;

import java.util.Hashtable;

/** 
*	This class represents an MDX View within a TM1 server.
*/
public class TM1MdxView {

	/** the name type constant for cell.FormattedValue. Used in GetCellValue()*/
	public static String FormattedValue = "FORMATTED_VALUE";
	/** the name type constant for cell.Value. Used in GetCellValue() */
	public static String Value = "VALUE";
	/** the name type constant for cell.CellOrdinal. Used in GetCellValue */
	public static String CellOrdinal = "CELL_ORDINAL";

/**
*	Constructor for TM1MdxView
*	@param serv the server on which the view is created
*	@param expression the MDX expression associated to the MDX View
*/

	public TM1MdxView(TM1Server serv, String expression) throws Exception
	{
		m_view = serv.createViewByExpression(expression);
		// An object is the view and an error carries its message; any other type gets the
		// generic error.
		if ( TM1ValType.OBJECT != m_view.getType() )
		{
			if( TM1ValType.ERROR == m_view.getType() )
			{
				Exception ex = new Exception( m_view.getErrorMessage() );
				throw ex;
			}
			else
			{
				Exception ex = new Exception( ERROR_CONSTRUCTING_VIEW );
				throw ex;
			}
		}

		m_dataset = GetDataset(m_view);
		m_axes = GetAxisRowsets(m_view, m_dataset);
		m_cellCache = new CellCache(m_view, this);
	}

/**
*	Returns the index of the Slicer axis. This method could return -1 if the view has no Slicer
*	@return the index of the Slicer axis. 
*/
	public int getSlicerAxisIndex()
	{ 
		// The slicer is taken to be the last axis; with a single axis the view is treated as
		// having none.
		return ( getAxisCount() > 1 ) ? m_axes.length-1 : -1;
	}

/**
*	The index of the Columns axis
*/
	public int ColumnsAxisIndex = 0;

/**
*	Returns the index of the Rows axis. This method could return -1 if the view has no Rows
*	@return the index of the Rows axis. 
*/
	public int getRowsAxisIndex()
	{ 
		// Rows exist only when there are at least columns, rows and the slicer.
		return ( getAxisCount() > 2 ) ? 1 : -1;
	}

///Returns the number of axis in the view
	public int getAxisCount()
	{
		return m_axes.length;
	}


//  the Slicer must be accessed through GetAxis( getSlicerAxisIndex() )
	public TM1MdxAxis GetAxis (int axis)
	{
		if ( 0 <= axis && axis < m_axes.length )
			return m_axes[axis];
		return null;
	}

/// Retrieves the number of tuples for the specified axis
	public int GetTupleCount(int axis)
	{
		// Unlike GetAxis, the axis index is not range-checked here.
		return ( m_axes[axis].getTupleCount() );
	}


///Retrieves the number of dimensions within the specified axis
	public int GetDimensionCount(int axis)
	{
		return ( m_axes[axis].getDimensionCount() );
	}

///Retrieves the MDX properties count for the specified axis dimension
	public int GetPropertyCount(int axis, int dimension)
	{
		return ( m_axes[axis].GetPropertyCount(dimension) );
	}

	//--------------------------------------------------------------------------
	// get the dimension name for this axis. used to access the properties from
	// within the axis rowset
	//--------------------------------------------------------------------------
///Retrieves the dimension name for the specified axis dimension
	public String GetDimensionName(int axis, int dimension)
	{
		return ( m_axes[axis].GetDimensionName(dimension) );
	}

///Retrieves the cell value for the specified rows/columns location for 2 Axes MDX views
/**
*@param row the row location
*@param column	the column location
*/
	public TM1Val GetCellValue(int row, int column)
	{
		int coords[] = ConvertToCoordArray( row, column );
		TM1Val value;
		try
		{
			value = GetCellValue(coords, Value);
		}
		catch (Exception ex)
		{
			// Every failure is turned into the same error value instead of being thrown to the
			// caller.
			value = new TM1Val(178, TM1ValType.INT, true);
		}

		return value;
	}

///Retrieves the formatted value for the specified rows/columns location for 2 Axes MDX views
/**
*@param row the row location
*@param column	the column location
*/
	public TM1Val GetCellFormattedValue(int row, int column)
	{
		int coords[] = ConvertToCoordArray( row, column );
		TM1Val value;
		try
		{
			value = GetCellValue(coords, FormattedValue);
		}
		catch (Exception ex)
		{
			value = new TM1Val(178, TM1ValType.INT, true);
		}

		return value;
	}

/// Gets the cell value for the specified axes positions.
/**
*@param position collection of axis positions, where position[0] corrisponds to Columns, position[1] corrisponds to Rows, position[2] corrisponds to the first Pages axis, and so on
*@param propertyName the MdxView property name for which the view value must be retrieved
*/
	public TM1Val GetCellValue(int[] position, String propertyName)
	{
		TM1Val value;
		try
		{
			value = GetCellValue(m_dataset, m_axes, position, propertyName);
		}
		catch (Exception ex)
		{
			value = new TM1Val(178, TM1ValType.INT, true);
		}

		return value;
	}

/**
*	Destroys this MdxView object. 
*/
	public void Destroy()
	{ 
		if ( null != m_dataset )
			m_dataset.destroy();

		// The view is destroyed last, after the dataset and rowsets that were opened from it.
		for ( int axisDex = 0; axisDex < m_axes.length; axisDex++ )
		{
			TM1Object rowset = m_axes[axisDex].getAxisRowsetHandle();
			if ( null != rowset )
				rowset.destroy();
		}

		if ( null != m_view )
			m_view.destroy();
	}


	static private String ERROR_CONSTRUCTING_VIEW = "Error constructing MDXView";

	//--------------------------------------------------------------------------
	//  Opens the result of a query (as dataset)
	//--------------------------------------------------------------------------
	private TM1Object GetDataset (TM1View view)
	{
		return view.GetOLEDBDataset( view );
	}

	private TM1MdxAxis[] GetAxisInfo(TM1View view, TM1Object dataset) throws Exception
	{
		TM1Val axisInfo = view.GetOLEDBAxisInfo( dataset );
		if ( TM1ValType.ERROR == axisInfo.getType() )
		{
			Exception ex = new Exception( axisInfo.getErrorMessage() );
			throw ex;
		}

		// Entry 0 of axisInfo holds the axis count, which includes the slicer.
		TM1MdxAxis[] axes = new TM1MdxAxis[axisInfo.getArrayVal(0).getInt()];

		for ( int axisDex = 0; axisDex < axes.length; axisDex++ )
			axes[axisDex] = new TM1MdxAxis(axisInfo, view, axisDex);

		return axes;
	}

	private TM1MdxAxis[] GetAxisRowsets (TM1View view, TM1Object dataset) throws Exception
	{
		TM1MdxAxis[] axes = GetAxisInfo(view, dataset);

		for ( int axisDex = 0; axisDex < axes.length; axisDex++ )
		{
			// TM1 and OLAP order the axes differently, so the index is mapped before the rowset is
			// requested.
			TM1Val handleVal = view.GetOLEDBAxisRowset(view, GetTm1AxisIndex( axisDex, axes.length ) );
			if( TM1ValType.ERROR == handleVal.getType() )
			{
				Exception ex = new Exception( handleVal.getErrorMessage() );
				throw ex;
			}

			TM1Object axisRowsetHandle = (TM1Object) handleVal;
			axes[axisDex].setAxisRowsetHandle( axisRowsetHandle );

			// Asking for rows 0 to 0 with no columns returns only the column header.
			TM1Val columnsHeader = view.GetOLEDBRowsetData( axisRowsetHandle,  0, 0, TM1Val.makeArrayVal(0));
			if(TM1ValType.ERROR == columnsHeader.getType() )
			{
				Exception ex = new Exception( columnsHeader.getErrorMessage() );
				throw ex;
			}

			axes[axisDex].setAxisRowsetColumnsHeader( columnsHeader );
		}

		return axes;
	}

	private int GetTm1AxisIndex( int current, int count )
	{
		// For example, with 3 axes, OLAP 0 maps to 1, 1 to 2, and the slicer at 2 maps to 0.
		if ( count-1 == current )
			return 0;  // for OLAP, the slicer is always the last axis and for TM1 it is always the first axis in the list of axes returned in a dataset

		return ++current;  // the first 'axis' is returned as the 'columns header' and then the first axis as per OLAP is at index 0
	}


	private int[] ConvertToCoordArray( int row, int column )
	{
		int[] coords = null;

		// With a rows axis, coordinates are given columns first, then rows.
		if ( getRowsAxisIndex() > 0 )
		{
			coords = new int[2];

			coords[0] = column;
			coords[1] = row;
		}
		else
		{
			coords = new int[1];
			coords[0] = column;
		}

		return coords;
	}


	//--------------------------------------------------------------------------
	// Gets the ordinal value for the cell
	//--------------------------------------------------------------------------
	private TM1Val GetCellValue(TM1Object dataset, TM1MdxAxis[] axes, int[] coords, String propertyName) throws Exception
	{
		// pad or truncate the coord array to one entry per non-slicer axis
		int[] coordAry = coords;
		int slicerIndex = getAxisCount() - 1;

		// Missing coordinates become 0 and extra ones are dropped, giving exactly one entry per
		// non-slicer axis.
		if ( coords.length != slicerIndex )
		{
			coordAry = new int[slicerIndex];
			int lastValid = Math.min(coords.length, coordAry.length);

			for ( int dex=0; dex<lastValid; dex++ )
				coordAry[dex] = coords[dex];

			for ( int dex=coords.length; dex<coordAry.length; dex++ )
				coordAry[dex] = 0;
		}

		// since we select all the rows in one query, the ordinal can be calculated
		// from the coordinates. A large number of axes could overflow the ordinal.
		//
		int ordinal = 0;
		// Row-major ordinal with columns varying fastest; for example, 4 columns, column 2 and row
		// 3 give 2 + 3*4 = 14.
		for( int dex=0; dex<slicerIndex; dex++ )
		{
			int mult = 1;
			if( dex > 0 )
			{
				for ( int count=0; count<dex; count++ )
					mult *= axes[count].getTupleCount();
			}
			ordinal += coordAry[dex] * mult;
		}

		return m_cellCache.GetValue( m_dataset, ordinal, propertyName );
	}

	//--------------------------------------------------------------------------
	// This class manages a cache of items returned by GetOLEDBRowsetData.
	// The row data is kept, and a hashtable maps each cell ordinal to its
	// offset in that data, so that most cell values can be returned without
	// a new query.
	//
	// 'cacheWindow' rows are fetched at a time; when the column count exceeds
	// MaxCacheWindow, one row is fetched at a time.
	//--------------------------------------------------------------------------

	private class CellCache {

		private final long MaxCacheWindow = 100;
		private TM1View m_view;
		private Hashtable m_columnIndices;
		private Hashtable m_rowsHash;
		private TM1Val	m_rowData = null;

		private long m_cacheWindow = 1;
		private long m_totalRowCount = -1;
		private long m_lastReturnedOrdinal = -1;
		private long m_hiOrdinal;
		private long m_loOrdinal;

		CellCache(TM1View view, TM1MdxView mdxView) 
		{
			m_view = view;
			InitializeCache(mdxView);
		}

		public TM1Val GetValue( TM1Object dataset, long ordinal, String propertyName ) throws Exception
		{

			// get the column indices matrix
			if ( null == m_columnIndices )  // only do it once
			{
				TM1Val columnInfo = m_view.GetOLEDBRowsetData( dataset, 0, 0, TM1Val.makeArrayVal(0));
				if ( TM1ValType.ERROR == columnInfo.getType() )
				{
					Exception ex = new Exception ( columnInfo.getErrorMessage() );
					throw ex;
				}

				int columnIndex = 0;
				m_columnIndices = new Hashtable();
				int arraySize = columnInfo.getArraySize();

				// The header has 3 entries per column, so each step of 3 gives the next column's
				// index.
				for( int index = 0; index < arraySize; index += 3)		// 3 entries per result 
				{
					String columnName = columnInfo.getArrayVal(index).getString();
					m_columnIndices.put( columnName, new Integer(columnIndex++) );
				}
			}


			// determine if this ordinal is in the cache.
			//
			if (0 <= ordinal && ordinal < m_totalRowCount && !m_rowsHash.containsKey(ordinal))
			{
				// determine target rows to pull into cache
				//
				long firstRow = (ordinal / m_cacheWindow) * m_cacheWindow;
				long lastRow = Math.min(firstRow + m_cacheWindow - 1, m_totalRowCount -1);

				// we want to get sequential rows so just use a simple array matrix
				// to define the rows to get.
				//
				int columnCount = m_columnIndices.size();
				TM1Val rowIndices = TM1Val.makeArrayVal( columnCount );

				for ( int index = 0; index < columnCount; index++ )
					rowIndices.addToArray( index, new TM1Val( index ) );  // note - this is order of column not sequence of dimension in View query

				// get row data
				//
				m_rowData = m_view.GetOLEDBRowsetData(dataset, (int) firstRow + 1, (int) lastRow + 1, rowIndices );
				if ( TM1ValType.ERROR == m_rowData.getType() )
				{
					// The cache is cleared on error as well, so no stale offsets stay mapped to
					// old data.
					ResetRowsHash();

					m_lastReturnedOrdinal = -1;

					Exception ex = new Exception( m_rowData.getErrorMessage() );
					throw ex;
				}
				else
				{
					ResetRowsHash();
					// add the rows to the hash table
					//

					int arraySize = m_rowData.getArraySize();
					// The data must be whole rows; a partial row would put every offset out of
					// line.
					if (0 != arraySize % columnCount )
					{
						Exception ex = new Exception("Unexpected return from GetOLEDBRowsetData");
						throw ex;
					}

					for( int rowStart = 0; rowStart < arraySize; rowStart += columnCount )
					{
						int ordDex = rowStart + ((Integer)m_columnIndices.get(CellOrdinal)).intValue();
						long cellOrd = m_rowData.getArrayVal( ordDex ).getInt();

						m_rowsHash.put(cellOrd, new Integer( rowStart) );

						m_hiOrdinal = Math.max( m_hiOrdinal, cellOrd ); 
						m_loOrdinal = Math.min( m_loOrdinal, cellOrd ); 
					}
				}
			}

			m_lastReturnedOrdinal = ordinal;

			// return the row
			//
			if ( !m_columnIndices.containsKey(propertyName) )
			{
				Exception ex = new Exception("MDX Property not found");
				throw ex;
			}

			// get the row data
			int rowIndex = ((Integer)m_rowsHash.get(ordinal)).intValue();
			int colIndex = ((Integer)m_columnIndices.get(propertyName)).intValue();

			return m_rowData.getArrayVal(rowIndex + colIndex);
		}

		// initialize the total row count, the cache window and the rows hash
		//
		private void InitializeCache(TM1MdxView mdxview)
		{
			TM1MdxAxis rowsAxis = mdxview.GetAxis(mdxview.getRowsAxisIndex());
			TM1MdxAxis colsAxis = mdxview.GetAxis(mdxview.ColumnsAxisIndex);

			// Row count is the product of the tuple counts of every non-slicer axis; with no rows
			// axis, rows count as 1.
			m_totalRowCount = (null != rowsAxis ? rowsAxis.getTupleCount() : 1) *
			colsAxis.getTupleCount();

			// determine if pages are involved
			//
			if( mdxview.getAxisCount() > 3 )  // > 3 as Slicer is included
			{
				for (int axisDex = 2; axisDex < mdxview.getAxisCount() - 1; axisDex++)
					m_totalRowCount *= mdxview.GetAxis( axisDex ).getTupleCount();
			}

			SetCacheWindow(mdxview);

			// initialize the rows cache
			//
			m_rowsHash = new Hashtable();
		}

		private void SetCacheWindow(TM1MdxView mdxview)
		{
			int columnCount = mdxview.GetAxis( mdxview.ColumnsAxisIndex ).getTupleCount();

			// Windows are whole rows of columns when they fit within 100 cells; wider rows are
			// fetched one at a time.
			if ( columnCount <= 1 )
				m_cacheWindow = MaxCacheWindow;  // only rows in use
			else if ( columnCount > MaxCacheWindow )
				m_cacheWindow = 1;  // get one row at a time
			else
				m_cacheWindow = columnCount;  // get whole rows that fit in the cache
		}

		private void ResetRowsHash()
		{
			// clear the rows cache
			//
			m_rowsHash.clear();
			m_hiOrdinal = -1;
			m_loOrdinal = -1;
		}
	}

	private TM1Object m_dataset;
	private TM1View m_view;
	private TM1MdxAxis[] m_axes;
	private CellCache m_cellCache;
};
