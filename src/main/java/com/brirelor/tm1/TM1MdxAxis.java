package com.brirelor.tm1;

import java.util.ArrayList;
import java.util.Hashtable;

/** 
*	This class represents an Axis within a TM1MdxView.
*/
public class TM1MdxAxis
{
	/**
	 * Reads this axis's tuple and dimension counts from arrays 1 and 2 of axisInfo, and its
	 * per-dimension data from the pair starting at 2*axisIndex+3; for example, axis 1 uses entries
	 * 5 and 6.
	 */
	TM1MdxAxis(TM1Val axisInfo, TM1View view, int axisIndex)
	{
		m_view = view;
		m_tupleCount = axisInfo.getArrayVal(1).getArrayVal(axisIndex).getInt();
		m_dimensionCount = axisInfo.getArrayVal(2).getArrayVal(axisIndex).getInt();

		final int MemberUniqueName_PropertyCount = 5;
		int axisInfoIndex = 2 * axisIndex + 3;
		TM1Val memberPropCounts = axisInfo.getArrayVal(axisInfoIndex);
		TM1Val dimNames = axisInfo.getArrayVal(++axisInfoIndex);

		// allocate the property and dimension arrays
		m_numProps = new int[m_dimensionCount];
		m_dimNames = new String[m_dimensionCount];

		int numCols = 1;  // include the column added by OLAP
		for ( int dim=0; dim<m_dimensionCount; dim++ )
		{
			// Each dimension gets its own property count plus 5 standard member columns; for
			// example, 2 extra properties give 7 columns.
			m_numProps[dim] = memberPropCounts.getArrayVal(dim).getInt() + MemberUniqueName_PropertyCount;
			m_dimNames[dim] = dimNames.getArrayVal(dim).getString();

			numCols += m_numProps[dim];
		}
		// The row cache width is the OLAP column plus every dimension's properties; for example,
		// dimensions of 7 and 5 give 13.
		m_rowCache = new RowCache(this, numCols, m_tupleCount);
	}

///Gets the number of tuples along this axis
	public int getTupleCount()
	{
		return m_tupleCount;
	}

///Gets the number of dimensions along this axis
	public int getDimensionCount()
	{
		return m_dimensionCount;
	}


///Gets the name of the dimension at given index
	public String GetDimensionName( int dim )
	{
		return m_dimNames[dim];
	}


///Gets the number of properties for the given dimension
	public int GetPropertyCount( int dim )
	{
		return m_numProps[dim];
	}


///Gets the names of the properties for the specified dimension along this axis
	public ArrayList GetPropertyNames( int dim )
	{
		// Stays null until setAxisRowsetColumnsHeader has run with at least one dimension.
		return m_propertyNames[dim];
	}


///Gets the value for the specified Axis position
/**
*@param tuple	index of the tuple
*@param dimension	index of the dimension in the tuple
*@param propertyName	name of the property 
*/
	public TM1Val GetAxisValue( int tuple,
												int dimension,
												String propertyName )
	{
		// Returns -1 for an unknown name, and the caller then gives TM1Val_NULL rather than
		// throwing.
		int propertyIndex = GetPropertyIndex( propertyName, dimension );

		if ( 0 <= propertyIndex )
			return GetAxisValue( tuple, dimension, propertyIndex );

		return TM1Val.TM1Val_NULL;
	}


///Gets the value for the specified Axis position using the property index
/**
*@param tuple    index of the tuple
*@param dimension index of the dimension in the tuple
*@param propertyIndex index of the property
*/
		public TM1Val GetAxisValue(  int tuple,
														 int dimension,
														 int propertyIndex )
	{
		// Goes through the row cache; the rowset handle must already be set, or the fetch has no
		// handle to use.
		return m_rowCache.GetValue( m_axisRowsetHandle, m_view, tuple, dimension, propertyIndex );
	}


	// package-private; not meant to be called by clients
	TM1Object getAxisRowsetHandle() { return m_axisRowsetHandle; }
	TM1Val getAxisRowsetColumnsHeader() { return m_axisRowsetColumnsHeader; }

	void setAxisRowsetHandle( TM1Object handle )
	{
		m_axisRowsetHandle = handle;
	}
	void setAxisRowsetColumnsHeader( TM1Val columnsHeader )
	{
		m_axisRowsetColumnsHeader = columnsHeader;

		// With no dimensions the property maps are never built, so lookups by name on such an axis
		// fail.
		if ( 0 < getDimensionCount() )
			InitMemberProperties( columnsHeader );
	}

	private int GetPropertyIndex( String name, int dim )
	{
		int nRet = -1;

		if ( m_propertyIndices[dim].containsKey(name) )
		{
			Integer ndex = (Integer) m_propertyIndices[dim].get(name);
			// hashCode of an Integer equals its int value.
			nRet = ndex.hashCode();
		}
		return nRet;
	}

	private void InitMemberProperties( TM1Val columnsHeader )
	{
		int dimCount = getDimensionCount();

		m_propertyNames = new ArrayList[dimCount];
		m_propertyIndices = new Hashtable[dimCount];

		// The header holds 3 entries per column and index 0 is the OLAP column, so the first
		// property name is at index 3.
		int nextProp = 3;

		for ( int dim=0; dim<dimCount; dim++ )
		{
			m_propertyNames[dim] = new ArrayList();
			m_propertyIndices[dim] = new Hashtable();

			int numProps = GetPropertyCount(dim);

			for ( int prop=0; prop<numProps; prop++ )
			{
				String s = columnsHeader.getArrayVal(nextProp).getString();

				// Keeps only the text after the first "].[", minus the final character; for
				// example, "[d].[Name]" becomes "Name". Names without that pattern are kept as
				// they are.
				int ndex = s.indexOf("].[");
				if ( 0 < ndex )
					s = s.substring(ndex+3, s.length() - 1);  // strip leading and trailing delimiters

				m_propertyNames[dim].add(s);
				m_propertyIndices[dim].put(s, Integer.valueOf(prop));
				nextProp += 3;
			}
		}
	}


	//---------------------------------------------------------
	// This is used to cache rows for GetOLEDBRowsetData calls.
	//---------------------------------------------------------
	class RowCache 
	{
		RowCache(TM1MdxAxis axis, int numCols, int totalRowCount )
		{
			m_axis = axis;
			m_columnCount = numCols;
			m_totalRowCount = totalRowCount;
			m_lastRowDex = -1;
			m_firstRowDex = -1;
		}

		public TM1Val GetValue(TM1Object rowsetHandle,
												TM1View view,
												int tuple,
												int dimension,
												int propertyIndex )
		{
			GetRow( rowsetHandle, view, tuple );

			// The whole axis is cached from row 0, so the offset is the tuple times the row width.
			int rowOffset = (tuple - m_firstRowDex) * m_columnCount;

			int valOffset = 1;  // skip the column added by OLAP
			for ( int dim=0; dim<dimension; dim++ )
				valOffset += m_axis.GetPropertyCount(dim);

			return m_rowData.getArrayVal(rowOffset + valOffset + propertyIndex);
		}

		private TM1Val GetRow(TM1Object rowsetHandle, TM1View view, int rowDex )
		{
			// Both bounds at -1 means nothing is fetched yet; the first call loads every row in
			// one request.
			if ( -1 == m_firstRowDex && -1 == m_lastRowDex )  // cache all the rows
			{
				TM1Val colsMat = TM1Val.makeArrayVal(m_columnCount);
				for ( int col=0; col<m_columnCount; col++ )
					colsMat.addToArray(col, new TM1Val(col));  // the index here corresponds to the ordinal of the columns defined in the row set

				// Row numbers in the request start at 1, so rows 1 through totalRowCount are
				// fetched.
				m_rowData = view.GetOLEDBRowsetData(rowsetHandle, 1, m_totalRowCount, colsMat );

				m_firstRowDex = 0;
				m_lastRowDex = m_totalRowCount - 1;
			}

			return m_rowData;
		}

		private TM1MdxAxis m_axis;
		private int m_columnCount;
		private int m_totalRowCount;
		private int m_firstRowDex;
		private int m_lastRowDex;
		private TM1Val m_rowData;
	};


///the name type constant for {Dimension}.CurrentMember.UniqueName
	public static String MemberUniqueName = "MEMBER_UNIQUE_NAME";
///the name type constant for {Dimension}.CurrentMember.Name
	public static String MemberCaption = "MEMBER_CAPTION";
///the name type constant for {Dimension}.CurrentMember.Level.UniqueName
	public static String LevelUniqueName = "LEVEL_UNIQUE_NAME";
///the name type constant for {Dimension}.CurrentMember.LEVEL_NUMBER
	public static String LevelNumber = "LEVEL_NUMBER";
///the name type constant for {Dimension}.CurrentMember.DISPLAY_INFO
	public static String DisplayInfo = "DISPLAY_INFO";

	private int m_tupleCount;
	private int m_dimensionCount;
	private int[] m_numProps;
	private String[] m_dimNames;
	private ArrayList[] m_propertyNames;
	private Hashtable[] m_propertyIndices;
	private TM1Object m_axisRowsetHandle;
	private TM1Val m_axisRowsetColumnsHeader;
	private TM1View m_view;
	private RowCache m_rowCache;
};
