package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.NoSuchElementException;

/**
	The Statistical Transformation class.
	<p>
	This class provides the functions necessary to conduct a statistical
	calculation on a source table and copy the results to a designated
	target table.
	<p>
	The statistics definitions are separated by semicolons; each
	definition is parsed into a StatXfSet.  An optional grouping
	definition causes the source rows to be grouped and sorted by
	the grouping columns before the statistics are calculated.
	@see StatXfSet
	@see StatXfGrouping
*/

public class StatXf {

	/**
	   The name of this transformation 
	 */
	public static final String	STAT_XF_NAME = "Calculate Statistics";

	// Debug and debug trace switches.
	static XfTableTracer	tracer = null;
	/**
	 * Both tracer and traceFlag are static, so each new StatXf resets tracing for every instance.
	 */
	static boolean traceFlag;
	
	/**
	   The SCCS ID  
	 */
	private static final String sccsid =
		"@(#) StatXf.java, vw_jet, vw5j, 93t  99/05/07 14:28:46";
		
	/** 
	   The copyright notice
	 */
	private static final String copyright_notice =
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1998 " +
		"All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with IBM Corp.";
		
	/**
	 * The logging mechanism
	 */
	private XfDbLog myLog;
	
	/**
	 * The input table with the data from which to calculate statistics
	 */
	private XfDbTable myInTable;
	
	/**
	 * The output table for the statistics data
	 */
	private XfDbTable myOutTable;
	
	/**
	 * The number of statistics sets parsed from the statistics definitions
	 */
	private int myNumSets;
	
	/**
	 * The statistics to be calculated on the input table
	 */
	private StatXfSet[] myStatistics;
	
	/**
	 * The means by which the input table is to be grouped for the purpose
	 * of calculating the statistics
	 */
	private StatXfGrouping myInGrouping;

	/**
	 * The means by which the output table is to be grouped for the purpose
	 * of calculating the statistics
	 */
	private StatXfGrouping myOutGrouping;
	
	/**
		<dl><dt><b>Usage:</b></dt><dd>
		Constructs StatXf object.
		<dt><b>Preconditions:</b></dt><dd>
		@param  aConnObj		Connection used to access the database
		@param  aLogObj			XfDbLog object used to log messages
		@param  aSourceTableName	the name of the input table with the data to be analyzed
		@param  aTargetTableName	the name of the output table for the result data
		@throws Exception
		@throws SQLException
		</dd>
		</dl>
	*/
	public StatXf(Connection aConnObj,
				  XfDbLog aLogObj,
				  String aSourceTableName,
				  String aTargetTableName) throws SQLException, Exception {
		
		String methodName = "StatXf";
		
		this.myLog = aLogObj;
		tracer = new XfTableTracer(myLog);
		
		// Set instance trace switch and trace level.
		int traceLevel;
		// Trace level is the logging level minus 4; any logging level below 4 turns tracing off.
		traceLevel = (this.myLog.getLoggingLevel() - 4);
		if (traceLevel >= 0) {
			traceFlag = true;
			tracer.setTraceLevel(traceLevel);
			tracer.setTraceFormat(9);
		} else {
			traceFlag = false;
		}	
		
		// Trace entry.
		if (traceFlag == true)
			tracer.entry(1, this, methodName);
			
		// Trace SCCS ID.
		if (traceFlag == true)
			tracer.trace(0, this, "sccsid: " + sccsid);

		// Assure source and target table names are not identical.
		if (aSourceTableName.equals(aTargetTableName)) {
			// Identical source and target names are rejected before either table is opened.
			Object[] os = new Object[1];
			os[0] = aSourceTableName;
			throw new Exception(
				MessageFormat.format(
					XfRes.Bundle.getString("statTablesIdentical")
					, os
				)
			);
		}
				
		// Get interface to source table.
		myInTable = new XfDbTable(
			aConnObj
			, aSourceTableName);
		
		// Get interface to target table.
		myOutTable = new XfDbTable(
			aConnObj
			, aTargetTableName);

		// Set tracing and tracer.
		myInTable.setTracer(tracer);
		myInTable.setIsTracing(traceFlag);
		myOutTable.setTracer(tracer);
		myOutTable.setIsTracing(traceFlag);
		
		myNumSets = 0;
		myStatistics = null;
		myInGrouping = null;
		myOutGrouping = null;
		
		// Trace exit.
		if (traceFlag == true)
			tracer.exit(1, this, methodName);
		
	}
	
	//____________________________________________________________________________________
	//
	/** 
		Parses the statistical definitions and options contained in the parmString paramter

		@param parmString  The statistical definitions and associated options
		@return void
		@throws Exception
		@throws SQLException
	*/
	//
	
	public void parseStatistics(String parmString) throws SQLException, Exception {
	
		String methodName = "parseStatistics";
		if (traceFlag == true) tracer.entry(1, this, methodName);
		
		try {
			// Each semicolon-separated token becomes one StatXfSet; an empty parameter string
			// yields zero sets.
			XfStringTokenizer parmTokens = new XfStringTokenizer(parmString, ";", false);
			
			myNumSets = parmTokens.countTokens();
			myStatistics = new StatXfSet[myNumSets];
			for (int i = 0; i < myNumSets; i++) {
				parmString = parmTokens.nextToken();
				myStatistics[i] = new StatXfSet(myLog, myInTable, myOutTable, parmString);
			}
			
		} catch (NoSuchElementException e) { 
			// A token shortage while parsing is reported as an unexpected end of the statistics
			// definition.
			Object[] os = new Object[1];
			os[0] = XfRes.Bundle.getString("statDef");
			
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("statUnexpectedEndOfParm"), os));
		}
		
		if (traceFlag == true) tracer.exit(1, this, methodName);
	}
	
	//____________________________________________________________________________________
	//
	/** 
		Parses the grouping definition.  An instance of StatXfGrouping is also created
		for the input and output tables.
	
		@param parmString  The grouping specification. 
		@return void
		@throws Exception
		       <dl><dt><b>Error 1:</b></dt><dd>A statistics column is also used as a grouping column.</dd></dl>
		@throws SQLException
	*/
	//
	
	public void parseGrouping(String parmString) throws SQLException, Exception {
	
		String methodName = "parseGrouping";
		if (traceFlag == true) tracer.entry(1, this, methodName);
		
    	// The output grouping is derived from the input grouping so both name matching columns.
    	myInGrouping = new StatXfGrouping(myLog, parmString, myInTable, traceFlag, tracer);
		myOutGrouping = new StatXfGrouping(myLog, myInGrouping, myOutTable, traceFlag, tracer);
	
		// There can't be any input column in the input grouping columns or
		// an output column in the output grouping columns.
		StatXfCol inGroupColObj[] = myInGrouping.getGroupCols();
		StatXfCol outGroupColObj[] = myOutGrouping.getGroupCols();
		// parseStatistics must run first: myStatistics is read here and would be null otherwise.
		for(int i = 0; i < myStatistics.length; i++) {

			// Check for input column defined in input grouping column.
			int inColIdx = myStatistics[i].getInCol().getIndex();
			for(int j = 0; j < myInGrouping.getNumGroupCols(); j++) {
				if(inGroupColObj[j].getIndex() == inColIdx) {
					Object[] msgParms = new Object[1];
					msgParms[0] = inGroupColObj[j].getName();
					String errMsg = MessageFormat.format(XfRes.Bundle.getString("statGroupColSameAsInCol"), msgParms);
					throw new Exception(errMsg);
				}
			}
			
			// Check for output column defined in output grouping column.
			StatXfFunction statsObjs[] = myStatistics[i].getStatistics();
			for(int j = 0; j < statsObjs.length; j++) {
				int outColIdx = statsObjs[j].getOutCol().getIndex();
				for(int k = 0; k < myOutGrouping.getNumGroupCols(); k++) {
					if(outGroupColObj[k].getIndex() == outColIdx) {
						Object[] msgParms = new Object[1];
						msgParms[0] = outGroupColObj[k].getName();
						String errMsg = MessageFormat.format(XfRes.Bundle.getString("statGroupColSameAsOutCol"), msgParms);
						throw new Exception(errMsg);
					}
				}
			}
		}
	
		if (traceFlag == true) tracer.exit(1, this, methodName);
	
	}
	
	//____________________________________________________________________________________
	//
	/** 
	    Controls the execution of the statistical transformation
		<p>
		Processing steps include:
		<ul>
		<LI>Calculate the statistics.
		<LI>Save the result data generated by the calculations in the target table.
		</ul>

		@return void
	*/
	//

	public void run()
		throws SQLException
	{
		String methodName = "run";
		if (traceFlag == true) tracer.entry(1, this, methodName);

		// Get selector to scan source table.
		XfRowSelector sourceSelector = myInTable.getSelector();
		
		// Resources are released in finally so a failed calculation or save still frees the query
		// and inserter.
		try {

			// Generate statisical columns.
			calculateStats(sourceSelector);

			// Write statisical columns.
			saveResults(sourceSelector);
											
		} finally {
			
			// Release resources held by query.
			if (myInTable != null) myInTable.release();
			
			// If there is a leftover selection on the source table, release it.
			if (sourceSelector != null) sourceSelector.release();
			
			// If there is a pending insert on the target statisics, release it.
			if (myOutTable != null) myOutTable.release();
				
		}
		
		if (traceFlag == true) tracer.exit(1, this, methodName);
	}

	//____________________________________________________________________________________
	//
	/** 
	    Calculate the values in the statistical columns by running
		a query against the source table.
		<p>
		Processing steps include:
		<ul>
		<LI>Build the query.
		<LI>Execute the query.
		</ul>

		@param aSourceSelector The XfRowSelector object representing the source table.
		@return void
	*/
	//

	private void calculateStats(XfRowSelector aSourceSelector)
		throws SQLException
	{
		String methodName = "calculateStats";
		if (traceFlag == true) tracer.entry(1, this, methodName);

		// Append the statistics functions to the select list.
		StringBuffer selectList = new StringBuffer(100);
		String groupCols = null;
		String sortCols = null;
		// Grouping columns come first in the select list and also serve as the sort order, so
		// result rows arrive grouped.
		if(myInGrouping != null) {
			groupCols = myInGrouping.getColNames();
			sortCols = groupCols;
			selectList.append(sortCols);
		}
		if(myNumSets > 0) {
			if(myInGrouping != null) {
				selectList.append(", ");
			}
			myStatistics[0].getDBFuncs(selectList);
		}
		for(int i = 1; i < myNumSets; i++) {
			// The first set is appended without a leading comma; every later set adds one.
			selectList.append(",");
			myStatistics[i].getDBFuncs(selectList);
		}					
	
		// Finish the query build.
		aSourceSelector.setColumns(selectList.toString());
		if(myInGrouping != null) {
			aSourceSelector.setGroupColumns(groupCols);
			aSourceSelector.setSortColumns(sortCols);
		}
		
		// Execute the query.
		if (traceFlag == true) tracer.trace(4, this, "groups: " + groupCols);
		if (traceFlag == true) tracer.trace(4, this, "sort:   " + sortCols);
		// Runs the query now; saveResults calls rows() again on the same selector to read the
		// results.
		aSourceSelector.rows();
	
		if (traceFlag == true) tracer.exit(1, this, methodName);
	}	// end: calculateStats

	//____________________________________________________________________________________
	//
	/** 
		Save the calculated results in the target table.

		@param aSourceSelector The XfRowSelector object representing the source table.
		@return void
	*/
	//

	private void saveResults(XfRowSelector aSourceSelector)
		throws SQLException
	{
		String methodName = "saveResults";
		if (traceFlag == true) tracer.entry(1, this, methodName);
	
		// Get inserter for output table.
		XfRowInserter inserter = myOutTable.getInserter();
		
		// Set the column list to pass to the inserter based on output
		// grouping and statistics columns.
		StringBuffer columnList = new StringBuffer(100);
		// The insert column order, grouping columns then each set's output columns, must match the
		// value order built per row.
		if(myOutGrouping != null) {
			columnList.append(myOutGrouping.getQuotedColNames());
			columnList.append(", ");
		}
		for(int i = 0; i < myNumSets; i++) {
			if(i != 0) {
				columnList.append(", ");
			}
			columnList.append(myStatistics[i].getQuotedOutColNames());
		}
		inserter.setColumns(columnList.toString());
		
		try {
			
			// Execute the query.
			ResultSet rSet = aSourceSelector.rows();
			ResultSetMetaData oRsetDesc = rSet.getMetaData();
			int resultSetSize = oRsetDesc.getColumnCount();          
			String[] colNames = new String[resultSetSize];
			int[] colTypes = new int[resultSetSize];	
			
			// For each column in the result set
			for(int i = 0; i < resultSetSize; i++) {
				// ResultSetMetaData is 1-based, while these arrays are 0-based.
				colNames[i] = oRsetDesc.getColumnLabel(i + 1);
				colTypes[i] = oRsetDesc.getColumnType(i + 1);
			
				if (traceFlag == true) tracer.trace(4, this, "colName = " + colNames[i]);
			
			}	// end for each column
			
			// For each row in the result set,
			while (rSet.next()) {
			
				// Generate a statement to populate a row in the target
				// table.
				StringBuffer rowValuesList = new StringBuffer(100);
				boolean printedFirst = false;
				
				// List values for output group by columns first.
				if(myOutGrouping != null) {
					// Values follow the insert column order: grouping values, then each statistics
					// set.
					rowValuesList.append(myOutGrouping.getValueList(rSet, colNames, colTypes));
					printedFirst = true;
				}
				
				// List value for first statistics column.
				if(myNumSets > 0) {
					if(printedFirst) {
						rowValuesList.append(",");
					}
					rowValuesList.append(myStatistics[0].getValueList(rSet, colNames, colTypes));
				}
				
				// List values for remaining statistics columns.
				for(int i = 1; i < myNumSets; i++) {
					rowValuesList.append(",");
					rowValuesList.append(myStatistics[i].getValueList(rSet, colNames, colTypes));
				}
				
				// Save row.
				inserter.insert(rowValuesList.toString());

			}	// end for each row in the result set
		
		} finally {
			// Release the inserter for the statistics.
			inserter.release();
		}
	
		if (traceFlag == true) tracer.exit(1, this, methodName);
	}	// end: saveResults

	//____________________________________________________________________________________
	//
	/** 
		Releases resouces associated with the tables.
		@return void
		@throws SQLException
	*/
	//
	
	public void release() throws SQLException
	{
		// If there is a stillborn pending selection on the source table,
		// release it.
		if (myInTable != null) myInTable.release();
		
		// If there is a pending insertion on the target table,
		// release it.
		if (myOutTable != null) myOutTable.release();		

	}

	//____________________________________________________________________________________
	//
	/** 
		Prints the results from the passed in XfRowSelector object

		@param selector A XfRowSelector object from which to get results
		@return void
	*/
	//
	
	private void printResults(XfRowSelector selector)
	    throws SQLException
	{
		String methodName = "printResults";
		if (traceFlag == true) tracer.entry(1, this, methodName);
		
		// Execute the query.
		ResultSet rSet = selector.rows();
		ResultSetMetaData oRsetDesc = rSet.getMetaData();
		
		int resultSetSize = oRsetDesc.getColumnCount();
		String[] colLabels = new String[resultSetSize];
		int[] colDispSizes = new int[resultSetSize];
		int[] colTypes = new int[resultSetSize];
		String[] colNames = new String[resultSetSize];
		String colValue;
		
		// Print the column headings
		String header = new String("");
		String dash = new String("");		
		for(int i = 0; i < resultSetSize; i++) {
			colLabels[i] = oRsetDesc.getColumnLabel(i + 1); // Starts at 1
			colTypes[i] = oRsetDesc.getColumnType(i+1);	
			colDispSizes[i] = oRsetDesc.getColumnDisplaySize(i+1);
			String col = colLabels[i];
			header = header + col;
			for(int j = colLabels[i].length(); j < colDispSizes[i]; j++) 
				header = header + " ";
		}			

		System.out.println(header);
		for(int s = 0; s < header.length(); s++) dash = dash + "-";
		System.out.println(dash);

		// Print out each row in the result set
		String outRow = "";
		while (rSet.next()) {	
			outRow = "";
			for (int i = 0; i < resultSetSize; i++) {
				colValue = rSet.getString(i + 1);
				// A null value prints as "-" so the column width stays intact.
				if(colValue == null)
					colValue = "-";
				for( int j = colValue.length(); j < colDispSizes[i]; j++) 
					colValue = colValue + " ";
				outRow = outRow +  colValue;					
			}
		System.out.println(outRow);
		}
		
		if (traceFlag == true) tracer.exit(1, this, methodName);
	
	}	// end: printResults

}	// end: class StatXf
