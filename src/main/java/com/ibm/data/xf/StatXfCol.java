/*
 * Wraps one column of an XfDbTable. The constructor resolves the column name to its 1-based
 * position and caches the JDBC type, name and type name from the table's metadata. Callers use the
 * type checks to decide whether this column may feed or receive a numbered statistic. They use
 * getValue to pull this column's numeric value out of a cached result row by matching its name.
 * Tracing happens only when the flag passed to the constructor is set.
 */
package com.ibm.data.xf;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;

/**
	A column definition.
	@see XfDbTable
*/
public class StatXfCol {
    /*************
     * Constants *
     *************/
	private static final String sccsid =
		"@(#) StatXfCol.java, vw_jet, vw5j, 95o  99/05/21 18:04:06";
	private static final String copyright_notice =
		"Licensed Materials - Property of IBM "
		+ "(c) Copyright IBM Corp. 1998 All Rights Reserved. "
		+ "US Government Users Restricted Rights - Use, duplication "
		+ "or disclosure restricted by GSA ADP Schedule Contract with "
		+ "IBM Corp.";
    /**
     * Used by getQuotedName to wrap the escaped name as a delimited SQL identifier.
     */
    private static final String DOUBLE_QUOTE = "\"";

    /*******************
     * Instance Fields *
     *******************/
	private int myIndex;
	/**
	 * Name as reported by the table metadata, which getValue matches exactly against result column
	 * names.
	 */
	private String myName;
	private String myTypeName;
	/**
	 * JDBC type code from java.sql.Types. It drives the numeric check, the output type check and
	 * the cast in getValue.
	 */
	private int myType;
	private ResultSetMetaData myColInfo;
	private XfDbLog myLog;
	private XfTableTracer myTracer;
	private boolean myTraceFlag;

    /*******************
     * Instance Methods *
     *******************/
    /**
    * <dl><dt><b>Usage:</b></dt><dd>
    * Constructs an object based on the column name and 
    * information about the table.
    * <dt><b>Preconditions:</b></dt><dd>
    * column name must be valid, table must contain an
    * active connection..
    */
	public StatXfCol(
		XfDbLog nLog
		,String aColName
		,XfDbTable aTable
		,boolean aTraceFlag
		,XfTableTracer aTracer
	) throws SQLException, Exception {
		String methodName = "StatXfCol";
		this.myTraceFlag = aTraceFlag;
		this.myTracer = aTracer;
		if (myTraceFlag == true) 
			myTracer.entry(
				1
				, this
				, methodName);
		// A failed lookup is turned into a plain Exception carrying the localized columnNotInTable
		// message with the table and column names.
		try {
			this.myLog = nLog;
			myIndex = aTable.findColumn(aColName);
		} catch (SQLException aSQLEx) {  // Can't find column.
			Object[] os = new Object[2];
			os[0] = aTable.getTableName();
			os[1] = aColName;
			String errMsg = MessageFormat.format(XfRes.Bundle.getString("columnNotInTable"), os);
			throw new Exception(errMsg);
		}	

		// Describe the column.
		try {	
			// The position from findColumn is used directly as the 1-based metadata column index.
			ResultSetMetaData colInfo = aTable.colInfo();
			myType = colInfo.getColumnType(myIndex);
			myName = colInfo.getColumnName(myIndex);
			myTypeName = colInfo.getColumnTypeName(myIndex);

			if (myTraceFlag == true) 
				myTracer.trace(
					4
					, this
					, "column name = " + aColName);	
			if (myTraceFlag == true) 
				myTracer.trace(
					4
					, this
					, "column index = " + myIndex);	
			if (myTraceFlag == true) 
				myTracer.trace(
					4
					, this
					, "table name = " + aTable.getTableName());	
		} catch (SQLException aSQLEx) {
			if (myTraceFlag == true) 
				myTracer.trace(0, this, aSQLEx.getMessage()); 
			if (myTraceFlag == true) 
				myTracer.trace(
					0
					, this
					, "Error obtaining column information for table named "
						+ aTable.getTableName()); 
			// Metadata failures, unlike the lookup failure above, propagate as the original
			// SQLException.
			throw aSQLEx;
		}
		if (myTraceFlag == true) 
			myTracer.exit(
				1
				, this
				, methodName); 
	}

    /*******************
     * Accessor Methods *
     *******************/
    public int getIndex() {return myIndex;}
    public int getType() {return myType;}
    public String getName() {return myName;}
    public String getQuotedName() {
    	// XfUtil.tweakDoubleQuotes processes double quotes inside the name before it is wrapped,
    	// so the result can serve as a quoted identifier in generated SQL.
    	String escapedName = XfUtil.tweakDoubleQuotes(myName);
    	return DOUBLE_QUOTE 
    		+ escapedName 
    		+ DOUBLE_QUOTE;
    }
    public String getTypeName() {return myTypeName;}

    /*******************
     * Utility Methods *
     *******************/
    /**
       <dl><dt><b>Purpose:</b></dt><dd>
       Checks to see if the specified type is numeric
       <dt><b>Parms:</b></dt><dd>
       int, a number indicating a type
       <dt><b>Preconditions:</b></dt><dd>
       Class initialized.
       <dt><b>Postconditions:</b></dt><dd>
       </dd></dl>
    */
	public boolean isNumeric(int type) {

		// Setup for method.
		String methodName = "isNumeric";
		if (myTraceFlag == true) 
			myTracer.entry(
				3
				, this
				, methodName);
		
		boolean retVal = false;

		// Check for numeric.
		switch(type) {
			// Only these nine integer, fixed-point and floating codes count as numeric. Character,
			// date, bit and every other type return false.
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				retVal = true;
				break;
		}	

		if (myTraceFlag == true) 
			myTracer.exit(
				3
				, this
				, methodName);
		return retVal;
	}

	public boolean isValidInCol(int aStatId) throws Exception {

		// Setup for method.
		String methodName = "isValidInCol";
		if (myTraceFlag == true) 
			myTracer.entry(
				3
				, this
				, methodName);

		boolean isValidIn = false;

		// Check the input column type against the statistic id.
		switch (aStatId) {
		
			// Statistic 1 accepts an input column of any type.
			case 1:
				isValidIn = true;
				break;
		
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 101:
			case 102:
			case 103:
			case 104:
				// The other supported ids need a numeric input column, judged from this column's
				// own type rather than from any argument.
				isValidIn = isNumeric(myType);
				break;

			case 7:
			case 8:
			case 9:
				if(isNumeric(myType)) {
					isValidIn = true;
				} else {
					isValidIn = false;
				}
				break;
							
			// An id outside the listed set raises the localized statIdNotSupported message instead
			// of returning false.
			default:
				Object[] os = new Object[1];
				os[0] = Integer.toString(aStatId);
				String errMsg = MessageFormat.format(XfRes.Bundle.getString("statIdNotSupported"), os);
				throw new Exception(errMsg);	
		}	

		if (myTraceFlag == true) 
			myTracer.exit(
				3
				, this
				, methodName);
		return isValidIn;
	}

	public boolean isValidOutCol(int aStatId, int aStatColType) throws Exception {

		// Setup for method.
		String methodName = "isValidOutCol";
		if (myTraceFlag == true) 
			myTracer.entry(
				3
				, this
				, methodName);

		// Derives the type this output column must have, then demands an exact match with myType.
		// Statistic 1 always requires INTEGER.
		int checkType = Types.INTEGER;
		boolean isValidOut = false;

		// Determine the type expected for the statistic id.
		switch (aStatId) {

			case 1:
				switch(myType) {
					default:
						checkType = Types.INTEGER;
						break;
				}
				break;

			case 2:
			case 3:
				// Ids 2 and 3 take the required type from aStatColType, widening SMALLINT to
				// INTEGER and REAL to DOUBLE. For example, a SMALLINT statistic type requires an
				// INTEGER output column.
				switch(aStatColType) {
					case Types.SMALLINT:
						checkType = Types.INTEGER;
						break;
					case Types.REAL:
						checkType = Types.DOUBLE;
						break;
					default:
						checkType = aStatColType;
						break;
				}
				break;

			case 4:
			case 5:
			case 6:
			case 10:
			case 101:
			case 102:
			case 103:
			case 104:
				// Here the required type comes from this column's own type: NUMERIC, DECIMAL and
				// DOUBLE map to themselves and anything else to FLOAT. So the check passes only
				// for NUMERIC, DECIMAL, DOUBLE or FLOAT output columns, and aStatColType is
				// ignored.
				switch(myType) {
					case Types.NUMERIC:
						checkType = Types.NUMERIC;
						break;
					case Types.DECIMAL:
						checkType = Types.DECIMAL;
						break;
					case Types.DOUBLE:
						checkType = Types.DOUBLE;
						break;
					default:
						checkType = Types.FLOAT;
				}
				break;

			case 7:
			case 8:
			case 9:
				// Ids 7, 8 and 9 need the output type to equal aStatColType exactly, with no
				// widening.
				checkType = aStatColType;
				break;

			default:
				
				Object[] os = new Object[1];
				os[0] = Integer.toString(aStatId);
				String errMsg = MessageFormat.format(XfRes.Bundle.getString("statIdNotSupported"), os);
				throw new Exception(errMsg);	
		}

		if (checkType == myType) isValidOut = true;
				
		if (myTraceFlag == true) 
			myTracer.exit(
				3
				, this
				, methodName);
				
		return isValidOut;
	}

	public double getValue(XfRowCache aRowCache, String[] aNameArray) {

		// Setup for method.
		String methodName = "getValue";
		if (myTraceFlag == true) 
			myTracer.entry(
				3
				, this
				, methodName);

		double value = 0.0;
		int colIndex = 0;
		int elementCount = aNameArray.length;
		// Finds this column in the result by exact, case-sensitive name match and converts the
		// match to the 1-based position the row cache uses. If no name matches, colIndex stays 0.
		for(int i = 0; i < elementCount; i++) {
			if(aNameArray[i].equals(myName)) {
				colIndex = i + 1;
				break;
			}
		}
		Object element = aRowCache.getColumn(colIndex);
		// Each numeric type is cast to the wrapper class the cache is expected to hold. TINYINT,
		// SMALLINT and INTEGER are Integer; BIGINT is Long; NUMERIC and DECIMAL are BigDecimal;
		// FLOAT and DOUBLE are Double; REAL is Float. A different wrapper raises
		// ClassCastException.
		switch (myType) {

			case Types.TINYINT:
				value = ((java.lang.Integer) element).doubleValue();
				break;

			case Types.BIGINT:
				value = ((java.lang.Long) element).doubleValue();
				break;

			case Types.NUMERIC:
			case Types.DECIMAL:
				value = ((BigDecimal) element).doubleValue();
				break;

			case Types.INTEGER:
				value = ((java.lang.Integer) element).doubleValue();
				break;

			case Types.SMALLINT:
				value = ((java.lang.Integer) element).doubleValue();
				break;

			case Types.FLOAT:
			case Types.DOUBLE:
				value = ((java.lang.Double) element).doubleValue();
				break;

			case Types.REAL:
				value = ((java.lang.Float) element).doubleValue();
				break;
										
			// Non-numeric types fall through and yield 0.0.
			default:
				break;
		}
		
		if (myTraceFlag == true) 
			myTracer.exit(
				3
				, this
				, methodName);
				
		return value;
	} // end: getValue
		
}
