package com.ibm.data.xf;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
	The grouping columns of a statistical transformation.
	<p>
	The grouping definition is a comma separated list of column names,
	optionally in parentheses.  The same names are then found in the
	output table, so that each group's values can be written beside its
	statistics.
	@see StatXf
	@see CorrXf
*/
public class StatXfGrouping {

	/**
	   The SCCS ID  
	 */
	private static final String sccsid =
		"@(#) StatXfGrouping.java, vw_jet, vw5j, 93t  99/05/07 14:28:52";

	/** 
	   The copyright notice
	 */
	private static final String copyright_notice =
		"Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998 " +
		"All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The grouping columns
	 */
	private StatXfCol[] myGroupCols;

	/**
	 * The values of the grouping columns in the current group, null before the first row
	 */
	private Object[] myValues;

	private boolean myTraceFlag;
	private XfTableTracer myTracer;

	/**
		Parses the grouping definition and finds its columns in the table.
		@param  aLog        the log
		@param  aDefinition "col[, col...]", optionally in parentheses
		@param  aTable      the table that holds the columns
		@param  aTraceFlag  true when tracing
		@param  aTracer     the tracer
		@throws Exception   a column is not in the table
	*/
	public StatXfGrouping(XfDbLog aLog,
						  String aDefinition,
						  XfDbTable aTable,
						  boolean aTraceFlag,
						  XfTableTracer aTracer) throws SQLException, Exception {
		String methodName = "StatXfGrouping";
		myTraceFlag = aTraceFlag;
		myTracer = aTracer;
		if (myTraceFlag == true) myTracer.entry(1, this, methodName);

		// Only one pair of parentheses is removed, and only when the trimmed text both starts and
		// ends with one. "(A, B)" becomes "A, B".
		String definition = aDefinition.trim();
		if (definition.startsWith("(") && definition.endsWith(")")) {
			definition = definition.substring(1, definition.length() - 1);
		}
		XfStringTokenizer tokens = new XfStringTokenizer(definition, ",", false);
		// There is one grouping column per comma-separated token. Each name must be a column of
		// aTable, or StatXfCol fails the construction.
		myGroupCols = new StatXfCol[tokens.countTokens()];
		for (int i = 0; i < myGroupCols.length; i++) {
			myGroupCols[i] = new StatXfCol(aLog, tokens.nextToken(), aTable, myTraceFlag, myTracer);
		}

		if (myTraceFlag == true) myTracer.exit(1, this, methodName);
	}

	/**
		Finds the columns of another grouping, by name, in the table.
		@param  aLog        the log
		@param  aGrouping   the grouping whose column names are used
		@param  aTable      the table that holds the columns
		@param  aTraceFlag  true when tracing
		@param  aTracer     the tracer
		@throws Exception   a column is not in the table
	*/
	public StatXfGrouping(XfDbLog aLog,
						  StatXfGrouping aGrouping,
						  XfDbTable aTable,
						  boolean aTraceFlag,
						  XfTableTracer aTracer) throws SQLException, Exception {
		// The column names are re-resolved by their quoted form, so the other table must hold
		// columns with the same names.
		this(aLog, aGrouping.getQuotedColNames(), aTable, aTraceFlag, aTracer);
	}

	public StatXfCol[] getGroupCols() {return myGroupCols;}
	public int getNumGroupCols() {return myGroupCols.length;}

	/**
		Returns the quoted grouping column names, comma separated, for a
		select list, GROUP BY or ORDER BY clause.
	*/
	public String getColNames() {
		// This returns the same text as getQuotedColNames.
		return getQuotedColNames();
	}

	/**
		Returns the quoted grouping column names, comma separated, for an
		insert column list.
	*/
	public String getQuotedColNames() {
		StringBuffer names = new StringBuffer(50);
		for (int i = 0; i < myGroupCols.length; i++) {
			if (i != 0) names.append(", ");
			names.append(myGroupCols[i].getQuotedName());
		}
		return names.toString();
	}

	/**
		Returns the SQL values of the grouping columns in the current row
		of the result set, found by column label, comma separated.
		@param  aResultSet  the result set, on a row
		@param  aLabels     the column labels of the result set
		@param  aTypes      the column types of the result set
	*/
	public String getValueList(ResultSet aResultSet, String[] aLabels, int[] aTypes)
		throws SQLException {
		Object[] values = new Object[myGroupCols.length];
		for (int i = 0; i < myGroupCols.length; i++) {
			// JDBC columns are numbered from 1 and findLabel counts from 0, hence the + 1. Labels
			// are matched exactly, including case.
			values[i] = aResultSet.getObject(findLabel(aLabels, myGroupCols[i].getName()) + 1);
		}
		return toValueList(values);
	}

	/**
		Takes the grouping values of a cached row, whose first positions
		hold the grouping columns, and tells whether they start a new group.
		The first row does not.
		@param  aRowCache  the cached row
		@return true when a grouping value differs from the previous row's
	*/
	public boolean isNewGroup(XfRowCache aRowCache) {
		Object[] values = new Object[myGroupCols.length];
		boolean isNew = false;
		for (int i = 0; i < values.length; i++) {
			// Cached row columns are numbered from 1, and the grouping columns must come first, in
			// grouping order.
			values[i] = aRowCache.getColumn(i + 1);
			// Objects.equals treats two nulls as the same group. While myValues is null, on the
			// first row, no row counts as new.
			if (myValues != null && !java.util.Objects.equals(values[i], myValues[i])) {
				isNew = true;
			}
		}
		// The values kept are those of the row just passed. After a true return, getValues gives
		// the new group, not the one that ended.
		myValues = values;
		return isNew;
	}

	/**
		Returns the SQL values of the current group, comma separated.
	*/
	public String getValues() {
		return toValueList(myValues);
	}

	/**
		Returns the index of the label, or -1.
	*/
	static int findLabel(String[] aLabels, String aName) {
		for (int i = 0; i < aLabels.length; i++) {
			if (aLabels[i].equals(aName)) return i;
		}
		return -1;
	}

	/**
		Returns a value as an SQL literal: strings and date/time values
		quoted, NULL as null.
	*/
	static String toSqlLiteral(Object aValue) {
		// A null becomes the unquoted SQL keyword, so a NULL grouping value is written as NULL
		// rather than as text.
		if (aValue == null) return "null";
		// java.sql.Date and Timestamp extend java.util.Date, so they take this quoted branch too.
		if (aValue instanceof String || aValue instanceof java.util.Date) {
			return "'" + XfUtil.tweakSingleQuotes(aValue.toString()) + "'";
		}
		if (aValue instanceof java.math.BigDecimal) {
			// toPlainString avoids exponent notation. A value of 1E+3 is written as 1000, which
			// SQL reads as a plain number.
			return ((java.math.BigDecimal) aValue).toPlainString();
		}
		return aValue.toString();
	}

	private static String toValueList(Object[] aValues) {
		StringBuffer list = new StringBuffer(50);
		for (int i = 0; i < aValues.length; i++) {
			if (i != 0) list.append(", ");
			list.append(toSqlLiteral(aValues[i]));
		}
		return list.toString();
	}

}	// end: class StatXfGrouping
