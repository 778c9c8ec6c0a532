package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;

/**
 * Stored procedure that reads the input table in the order given by the caller, computes one
 * moving-average value per block and row, and writes each result back to that row, locating it by
 * its primary key.
 */
public class MovingAverageXfSP extends StoredProc
{
	// static information
    private static final String sccsid = "@(#) MovingAverageXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:21:12";
    private static final String copyright_notice = "Licensed Materials - Property of IBM "+
    "(c) Copyright IBM Corp. 1998 All Rights Reserved. " +
                     "US Government Users Restricted Rights - Use, duplication or " +
                     "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// transformation name
	private static final String xfName = "MovingAverage";

	// parms
	private String inTable;	// input table
	private String logTable;		// log table
	private int logRunId;		// log Run ID
	private String orderByCols;	// order by columns
	private String inParms;		// input parms
	
	// derived parms (ie parsed input parms)
	private String tableCatalog;
	private String tableSchema;
	private String tableName;
	private int PKColCount;
	private String PKColArray[];
	private int PKTypeArray[];		// data types
	private boolean PKQuoteArray[];	// quote flags
	private int OBColCount;
	private String OBColArray[];
	private String OBSortArray[];
	private int maBlkCount;
	private MAParmBlk maBlkArray[];

	// environmental & processing parms
	private Connection con;
	private XfDbLog xfLog;
	private int logLevel;
	private boolean DEBUG = false;
	private XfTableTracer tracer;
	private int traceLevel;
	private boolean traceFlag = false;
	private boolean updateFlag = true;

	// MA functions
	private static int SMA_FTN = 1;		// simple moving average
	private static int EMA_FTN = 2;		// exponential moving average
	private static int RS_FTN = 3;		// rolling sum
	// a column name: an ordinary or a delimited identifier, nothing else goes into the SQL
	private static final String NAME = "([A-Za-z@#$][A-Za-z0-9@#$_]*|\"([^\"]|\"\")+\")";
	
	// constructor
	public MovingAverageXfSP() throws Exception
	{
	}
	
	// transformation method
	public void MovingAverage(String tableArg, String logTableArg, int logRunId, 
		String orderByArg, String inParmsArg)
		throws java.lang.Exception, java.sql.SQLException
	{
		try {

			// obtain logging table and run id before connecting to the database.
			
    		if (isNull(2) || (logTableArg.length() == 0)) 
    			// log table is optional
    			logTable = null;
    		else
    			logTable = new String(logTableArg);
    		
    		// isNull takes the parameter position, counted from 1 in argument order.
    		if (isNull(3)) 
    			// no run id specified
     			this.logRunId = 0;
    		else
     			// this must be done before opening the DbLog
    			this.logRunId = logRunId;

			// obtain a default connection to the database
			con = getConnection(); 

			// now we have a DbLog object
			xfLog = new XfDbLog(con, logTable, xfName, this.logRunId);
			logLevel = xfLog.getLoggingLevel();

			// tracer
			tracer = new XfTableTracer(xfLog);

			// tracing is enabled at the logging level
			traceLevel = logLevel - 4;
			if (traceLevel >= 0) {
				traceFlag = true;
				tracer.setTraceLevel(traceLevel);
				tracer.setTraceFormat(9);
				}
			if (traceFlag)
				tracer.trace(1, this, "Start "+xfName);
			if (traceFlag)
				tracer.trace(1, this, "sccsid: "+sccsid);

			// validate, parse and store passed input parms
	       	if (isNull(1) || (tableArg.length() == 0)) {
	           	Object[] options = new Object[] {XfRes.Bundle.getString("inputTableName")};
	           	throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), options));
	       	}
	       	inTable = new String(tableArg);
	       	// One to three names joined by dots, e.g. SCHEMA.TABLE. The same text is used as is in
	       	// every generated statement.
	       	if (!inTable.matches(NAME+"(\\."+NAME+"){0,2}")) {
	           	Object[] options = new Object[] {XfRes.Bundle.getString("inputTableName")};
	           	throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), options));
	       	}

	       	if (isNull(4) || (orderByArg.length() == 0)) {
	           	Object[] options = new Object[] {XfRes.Bundle.getString("orderByColumns")};
	           	throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), options));
	       	}
	       	orderByCols = new String(orderByArg);

	       	if (isNull(5) || (inParmsArg.length() == 0)) {
	           	Object[] options = new Object[] {XfRes.Bundle.getString("movingAverageColumns")};
	           	throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), options));
	       	}
	       	inParms = new String(inParmsArg);

			// parsing of input parms
            getPrimaryKeyCols();
            getOrderByCols();
            getParms();

			// check parms
            checkParms();

			// initialize functions
			initFtns();

			// system is ready to process the request
            processRequest();

			if (traceFlag)
				tracer.trace(1, this, "End "+xfName);
			}

		// log and rethrow errors
        catch (SQLException e) { 
            // xfLog is still null when the connection or log setup failed, so the original
            // exception is rethrown unchanged.
            if (xfLog != null) {
                xfLog.logSQLException(e);
                xfLog.logStackTrace(e);
                throw xfLog.getGenericSQLException(e);
            } else {
                throw e;
            	}
        	}

        catch (java.lang.Exception e) { 
            if (xfLog != null) {
                xfLog.logException(e);
                xfLog.logStackTrace(e);
                throw xfLog.getGenericException(e);
            } else {
                throw e;
            	}
        	}

        finally {
			// The log is closed on success and on every error path.
			if (xfLog != null)
				xfLog.close();
        	}

		return;
	}
	
	/**
	* Retrieve the columns of the primary key of an input table.
	* @exception Exception
	*/
	private void getPrimaryKeyCols() throws Exception
	{
		String methodName = "getPrimaryKeyCols";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		// check that table exists and is accessible
		DatabaseMetaData dmd = null;
		ResultSet rs = null;
		if (!tableExists(inTable)) {
			Object options[] = new Object[] {XfRes.Bundle.getString("inputTable")};
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("errAccessingTable"), options));
			}
				
		// get meta data
		dmd = con.getMetaData();
		parseTableName(inTable);
		rs = dmd.getPrimaryKeys(tableCatalog, tableSchema, tableName);

		// get column count
		PKColCount = 0;
		while(rs.next())
			PKColCount++;
		rs.close();
		rs = null;
		// A primary key is required, since every update finds its row by key.
		if (PKColCount == 0) {
			Object options[] = new Object[] {XfRes.Bundle.getString("inputTable")};
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("noPrimaryKey"), options));
			}
			
		// get column name
    	PKColArray = new String[PKColCount];
		rs = dmd.getPrimaryKeys(tableCatalog, tableSchema, tableName);
		int ordPosition = 0;
		String inCol = null;
		while (rs.next()) {
        	inCol = rs.getString("COLUMN_NAME");
        	// Key names are stored in DB2 form because they are pasted into the SELECT and UPDATE
        	// text.
        	PKColArray[ordPosition] = convertJDBCtoDB2(inCol);
        	ordPosition++;
			}		
		rs.close();
		rs = null;
		
		// get column data types and quote flags
		PKTypeArray = new int[PKColCount];
		for (int i = 0; i < PKColCount; i++) {
			// getColumns needs the bare name, so the DB2-form quotes are stripped again.
			String jdbcCol = convertDB2toJDBC(PKColArray[i]);
			rs = dmd.getColumns(tableCatalog, tableSchema, tableName, jdbcCol);
			if (rs.next()) {
				PKTypeArray[i] = rs.getInt("DATA_TYPE");
				}
			else {
				Object options[] = new Object[] {XfRes.Bundle.getString("inputTable")};
				throw new Exception(MessageFormat.format(XfRes.Bundle.getString("noPrimaryKey"), options));
				}
			rs.close();
			rs = null;
			}
		PKQuoteArray = new boolean[PKColCount];
		for (int i = 0; i < PKColCount; i++) {
			PKQuoteArray[i] = false;
			// Character and date/time keys get quoted literals in the WHERE clause. All other
			// types are written unquoted.
			if ((PKTypeArray[i] == Types.CHAR) ||
				(PKTypeArray[i] == Types.VARCHAR) ||
				(PKTypeArray[i] == Types.LONGVARCHAR) ||
				(PKTypeArray[i] == Types.DATE) ||
				(PKTypeArray[i] == Types.TIME) ||
				(PKTypeArray[i] == Types.TIMESTAMP))
				PKQuoteArray[i] = true;
			}
				
		// release references and leave	
		rs = null;
		dmd = null;
		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
		
	/**
	* Parse a table name.
	* @param qualifiedName - table name
	* @exception Exception
	*/
	private void parseTableName(String qualifiedName)	throws Exception 
	{
		String methodName = "parseTableName";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		tableCatalog = null;
		tableSchema = null;
		tableName = null;
		XfStringTokenizer parser = new XfStringTokenizer(qualifiedName, ".");
		int itemCount = parser.countTokens();
		// One part is the table, two are schema.table, three are catalog.schema.table. Parts left
		// out stay null, so the metadata calls do not filter on them.
		if (itemCount == 1)
			// the item is the tableName
			tableName = new String(parser.nextToken());
		else if (itemCount == 2) {
			// the first is the tableSchema
			tableSchema = new String(parser.nextToken());
			// the second is the tableName
			tableName = new String(parser.nextToken());
			}
		else if (itemCount == 3) {
			// the first is the tableCatalog
			tableCatalog = new String(parser.nextToken());
			// the second is the tableSchema
			tableSchema = new String(parser.nextToken());
			// the third is the tableName
			tableName = new String(parser.nextToken());
			}
		else {
			Object options[] = new Object[] {XfRes.Bundle.getString("inputTableName")};
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), options));
			}

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}

	/**
	* Parse the passed table order by columns.
	* @exception Exception
	*/
	private void getOrderByCols()
		throws Exception
	{
		String methodName = "getOrderByCols";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		// strip away parens
		orderByCols = removeParens(orderByCols);

		// break the input parameter into secondary parms
		XfStringTokenizer parser;
		parser = new XfStringTokenizer(orderByCols, ",");
		int itemCount = parser.countTokens();
		if (itemCount == 0) {
			Object options[] = new Object[] {XfRes.Bundle.getString("orderByColumns")};
            throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), options));		
			}
		String tmpArray[] = new String[itemCount];
		for (int i = 0; i < itemCount; i++)
			tmpArray[i] = parser.nextToken();

		// break the secondary parms into primary parms
		OBColCount = itemCount;
		OBColArray = new String[OBColCount];
		OBSortArray = new String[OBColCount];
		// Each item is COL or COL ASC|DESC, and the sort is blank when omitted. Three or more
		// words leave the column null, which the check below rejects.
		for (int i = 0; i < OBColCount; i++) {
			tmpArray[i] = tmpArray[i].trim();
			XfStringTokenizer parser2 = new XfStringTokenizer(tmpArray[i], " ");
			int itemCount2 = parser2.countTokens();
			if (itemCount2 == 1) {
				OBColArray[i] = new String(parser2.nextToken());
				OBSortArray[i] = new String(" ");
			}
			else if (itemCount2 == 2) {
				String tmpCol = new String(parser2.nextToken());
				// The sort keyword is upper-cased first, so asc and Desc are accepted.
				String tmpSort = new String(parser2.nextToken().toUpperCase());
				if ((tmpSort.equals("ASC")) ||
					(tmpSort.equals("DESC"))) {
					OBColArray[i] = new String(tmpCol);
					OBSortArray[i] = new String(tmpSort);
					}
				else {
					Object options[] = new Object[] {XfRes.Bundle.getString("orderByColumns")};
                	throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), options));		
					}
				}
			if (OBColArray[i] == null || !OBColArray[i].matches(NAME)) {
				Object options[] = new Object[] {XfRes.Bundle.getString("orderByColumns")};
                throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), options));		
				}
			}
			
		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
		
	/**
	* Parse the passed MA parms.
	* @exception Exception
	*/
	private void getParms()
		throws Exception
	{
		String methodName = "getParms";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		// break the input parameter into secondary parms
		XfStringTokenizer parser;
		// Blocks are separated by ';', each as (in,out,type,n), e.g.
		// (PRICE,PRICE_MA,1,5);(VOL,VOL_RS,3,10). A non-integer type or n makes parseInt throw.
		parser = new XfStringTokenizer(inParms, ";");
		int itemCount = parser.countTokens();
		if (itemCount == 0) {
			Object options[] = new Object[] {XfRes.Bundle.getString("movingAverageColumns")};
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), options));		
			}
		String tmpArray[] = new String[itemCount];
		for (int i = 0; i < itemCount; i++)
			tmpArray[i] = parser.nextToken();

		// break the secondary parms into an MA Parm block object
		maBlkCount = itemCount;
     	maBlkArray = new MAParmBlk[maBlkCount];
		for (int i = 0; i < maBlkCount; i++) {
			tmpArray[i] = removeParens(tmpArray[i]);
			XfStringTokenizer parser2 = new XfStringTokenizer(tmpArray[i], ",");
			int itemCount2 = parser2.countTokens();
			if (itemCount2 == 4) {
				maBlkArray[i] = new MAParmBlk();
				maBlkArray[i].inColumn = parser2.nextToken();
				maBlkArray[i].outColumn = parser2.nextToken();
				maBlkArray[i].maType = Integer.parseInt(parser2.nextToken());
				maBlkArray[i].maNValue = Integer.parseInt(parser2.nextToken());
				}
			// The count test comes first, so a block left null by a wrong count is never
			// dereferenced.
			if (itemCount2 != 4 || !maBlkArray[i].inColumn.matches(NAME) || !maBlkArray[i].outColumn.matches(NAME)) {
				Object options[] = new Object[] {XfRes.Bundle.getString("movingAverageColumns")};
				throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), options));		
				}
			}

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
		
	/**
	* Check MA Parms.
	* @exception Exception
	*/
	private void checkParms()
		throws Exception
	{
		String methodName = "checkParms";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		for (int i = 0; i < maBlkCount; i++) {
			// Valid MA Type?
			boolean validType = false; 
			// Accepted types are 1 (simple), 2 (exponential) and 3 (rolling sum).
			if ((maBlkArray[i].maType == SMA_FTN) ||
				(maBlkArray[i].maType == EMA_FTN) ||
				(maBlkArray[i].maType == RS_FTN))
				validType = true;
			if (!validType)
				throw new Exception(XfRes.Bundle.getString("MATypeInvalid"));
		
			// Valid MA period?
			if (maBlkArray[i].maNValue <= 1)
				throw new Exception(XfRes.Bundle.getString("MAPeriodInvalid"));
					
			// MA Data Columns cannot overlap order by columns
			if (OBColCount != 0) {
				for (int j = 0; j < OBColCount; j++) {
					// Neither the input nor the output column may equal an order-by column,
					// compared case-insensitively.
					if (maBlkArray[i].inColumn.equalsIgnoreCase(OBColArray[j]) ||
						maBlkArray[i].outColumn.equalsIgnoreCase(OBColArray[j]))
						throw new Exception(XfRes.Bundle.getString("MADataColOrderCol"));
					}
				}
			}

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
			
	/**
	* Initialize MA functions.
	* @exception Exception
	*/
	private void initFtns()
		throws Exception
	{
		String methodName = "initFtns";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		// One function object per block. It is called once per row in select order.
		for (int i = 0; i < maBlkCount; i++)
			maBlkArray[i].maFtn = new MAFunction(maBlkArray[i].maType, maBlkArray[i].maNValue);

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
			
	/**
	* Perform the processing of the request.
	* @exception Exception
	*/
	private void processRequest()
		throws Exception
	{
		String methodName = "processRequest";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		ResultSet rsSel = null;
		Statement stmtSel = null;
		Statement stmtUpd = null;

		// begin processing
		stmtSel = con.createStatement();
		stmtUpd = con.createStatement();

			
		// execute the select and update for each row of the result set
		rsSel = stmtSel.executeQuery(buildSelect());
		// Rows are handled strictly in ORDER BY order, and each row's UPDATE runs on a second
		// statement while the select cursor stays open. Clearing updateFlag after the first row
		// limits buildUpdate tracing to the first statement.
		while (rsSel.next()) {
			getColValues(rsSel);
			stmtUpd.executeUpdate(buildUpdate(rsSel));
			updateFlag = false;
			}
		rsSel.close();
		rsSel = null;
		stmtSel.close();
		stmtSel = null;
		stmtUpd.close();
		stmtUpd = null;

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
		
	/**
	* Build a Select SQL statement.
	* @exception Exception
	*/
	private String buildSelect()
		throws Exception
	{
		String methodName = "buildSelect";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		String sql = null;
		StringBuffer sbSQL = null;
		
	   	// construct the select statement
		sbSQL = new StringBuffer(100);
		sbSQL.append("SELECT ");
		// The select list is key columns, then MA inputs, then order-by columns. It never ends in
		// a comma, because at least one order-by column always exists.
		for (int i = 0; i < PKColCount; i++) {
			sbSQL.append(PKColArray[i]);
			sbSQL.append(", ");
			}
		for (int i = 0; i < maBlkCount; i++) {
			sbSQL.append(maBlkArray[i].inColumn);
			sbSQL.append(", ");
			}
		for (int i = 0; i < OBColCount; i++) {
			sbSQL.append(OBColArray[i]);
			if (i != (OBColCount-1))
				sbSQL.append(", ");
			}
		sbSQL.append(" FROM "+inTable);
		// ORDER BY uses the paren-stripped argument text as is, including any ASC/DESC words.
		sbSQL.append(" ORDER BY "+orderByCols);
		sql = sbSQL.toString();
		if (traceFlag)
			tracer.trace(1, this, "Select SQL = "+sql);

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return (sql);
	}

	/**
	* Get values of the input columns of the MA Parm blocks from the current resultset.
	* Assign values to the appropriate entry (or entries if the input column is 
	* duplicated) in the MAParmBlk (in the case of duplicated input columns, the first
	* MAParmBlk is the original).
	* @param rs - resultset containing the MA data columns.
	* @exception Exception
	*/
	private void getColValues(ResultSet rs)
		throws Exception
	{
		// reset MA parm block values and flags
		for (int i = 0; i < maBlkCount; i++) {
			// Values and flags are reset for every row, so no value carries over from the previous
			// row.
			maBlkArray[i].inValue = 0.0;
			maBlkArray[i].inFlag = false;
			}

		// set MA parm block values
		for (int i = 0; i < maBlkCount; i++) {
			// if not already set, get column value from result set
			if (!maBlkArray[i].inFlag) {
				String jdbcCol = convertDB2toJDBC(maBlkArray[i].inColumn);
				// JDBC getDouble returns 0.0 for SQL NULL, so a null input is fed to the function
				// as 0.0.
				maBlkArray[i].inValue = rs.getDouble(jdbcCol);
				maBlkArray[i].inFlag = true;
				// if necessary, look for MA parm blocks with dup input columns 
				if ((i+1) != maBlkCount) {
					// Later blocks that share this input column (case-insensitive) take the value
					// already read, so each column is fetched once per row.
					for (int j = (i+1); j < maBlkCount; j++) {
						if (maBlkArray[j].inColumn.equalsIgnoreCase(maBlkArray[i].inColumn)) {
							maBlkArray[j].inValue = maBlkArray[i].inValue;
							maBlkArray[j].inFlag = true;
							}
						}
					}
				}
			}

		return;
	}
		
	/**
	* Build an Update SQL statement.
	* @param rs - resultset row with columns and values.
	* @exception Exception
	*/
	private String buildUpdate(ResultSet rs)
		throws Exception
	{
		String methodName = "buildUpdate";
		if (updateFlag && traceFlag)
			tracer.entry(1, this, methodName);

		String sql = null;
		StringBuffer sbSQL = null;
		
   		// construct standard statement
		sbSQL = new StringBuffer(100);
		sbSQL.append("UPDATE "+inTable+" SET ");
		for (int i = 0; i < maBlkCount; i++) {
			double val = maBlkArray[i].inValue;
			// The function is fed one input value per row, in select order. When it reports null,
			// the output column is set to SQL NULL rather than to the returned number.
			val = maBlkArray[i].maFtn.getMAValue(val);
			if (maBlkArray[i].maFtn.isNull()) {
				sbSQL.append(maBlkArray[i].outColumn+" = NULL");
				}
			else {
				sbSQL.append(maBlkArray[i].outColumn+" = "+val);
				}
			if (i != (maBlkCount-1))
				sbSQL.append(", ");
			}

		sbSQL.append(" WHERE ");
		for (int i = 0; i < PKColCount; i++) {
			sbSQL.append(PKColArray[i]+" = ");
			// The key value is rendered as text from getObject. A key whose quote flag is false is
			// pasted unquoted.
			String pkValue = String.valueOf(rs.getObject(convertDB2toJDBC(PKColArray[i])));
			if (PKQuoteArray[i]) {
				// escape embedded quotes in the literal
				pkValue = pkValue.replace("'", "''");
				sbSQL.append("'");
				}
			sbSQL.append(pkValue);
			if (PKQuoteArray[i]) sbSQL.append("'");
			if (i != (PKColCount-1))
				sbSQL.append(" AND ");
					
			}
		sql = sbSQL.toString();
		if (updateFlag) {
			if (traceFlag)
				tracer.trace(1, this, "Update SQL = "+sql);
			if (traceFlag)
				tracer.exit(1, this, methodName);
			}

		return (sql);
	}
		
	/**
	* Clear MA output columns.
	* @exception Exception
	*/
	private void clearOutputCols()
		throws Exception
	{
		String methodName = "clearOutputCols";
		if (traceFlag)
			tracer.entry(1, this, methodName);
		
		Statement stmt = con.createStatement();
		stmt.executeUpdate(buildUpdateClear());
		stmt.close();
		stmt = null;
		
		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}
		
	/**
	* Build an UPDATE SQL statement to clear output columns (zero).
	* @exception Exception
	*/
	private String buildUpdateClear()
		throws Exception
	{
		String methodName = "buildUpdateClear";
		if (traceFlag)
			tracer.entry(1, this, methodName);

		String sql = null;
		StringBuffer sbSQL = null;
		
   		// construct standard statement
		sbSQL = new StringBuffer(100);
		// No WHERE clause, so the output columns of every row are set to 0.
		sbSQL.append("UPDATE "+inTable+" SET ");
		for (int i = 0; i < maBlkCount; i++) {
			sbSQL.append(maBlkArray[i].outColumn+" = 0 ");
			if (i != (maBlkCount-1))
				sbSQL.append(", ");
			}
		sql = sbSQL.toString();

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return (sql);
	}
		
	/**
	* Is the specified table accessible?
	* @param tableRef - name of the table (could be with table schema).
	* @exception Exception
	*/
	private boolean tableExists(String tableRef)
		throws Exception
	{
		String methodName = "tableExists";
		if (traceFlag)
			tracer.entry(1, this, methodName);
			
		boolean tableOK = false;
		Statement stmt = con.createStatement();
		StringBuffer sbSQL = new StringBuffer(100);
		// WHERE 1 = 2 returns no rows, so only whether the statement can run is tested. Any
		// exception counts as not accessible.
		sbSQL.append("SELECT COUNT (*) FROM "+tableRef+" WHERE 1 = 2 ");
		String sql = sbSQL.toString();
		try {
			stmt.executeQuery(sql).close();
			tableOK = true;
		}
		catch (Exception e) {
			tableOK = false;
		}
		
		stmt.close();
		stmt = null;

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return (tableOK);
	}

	/**
	* Delete the specified table.
	* @param tableRef - name of the table (could be with table schema).
	* @exception Exception
	*/
	private void deleteTable(String tableRef)
		throws Exception
	{
		String methodName = "deleteTable";
		if (traceFlag)
			tracer.entry(1, this, methodName);
			
		Statement stmt = con.createStatement();
		StringBuffer sbSQL = new StringBuffer(100);
		// Removes all rows and keeps the table itself.
		sbSQL.append("DELETE FROM "+tableRef);
		String sql = sbSQL.toString();
		stmt.executeUpdate(sql);
		stmt.close();
		stmt = null;

		if (traceFlag)
			tracer.exit(1, this, methodName);
		return;
	}

	/**
	* Convert DB2 column name to JDBC column name. Strip off leading and 
	* trailing double quotes if present.
	* @param db2Col - DB2 column name.
	*/
	private String convertDB2toJDBC(String db2Col)
	{
		String jdbcCol = new String(db2Col);
		
		// At most one leading and one trailing double quote are removed, e.g. "MY COL" becomes MY
		// COL. The name must not be empty.
		if (jdbcCol.charAt(0) == '\"')
			jdbcCol = jdbcCol.substring(1);
		int len = jdbcCol.length();
		if (jdbcCol.charAt(len-1) == '\"')
			jdbcCol = jdbcCol.substring(0, len-1);
		
		return (jdbcCol);
	}
	
	/**
	* Convert JDBC column name to DB2 column name. Enclose the name in double quotes
	* if the column name:
	* - has a blank
	* - has a single quote
	* Else return the column name as is.
	* @param jdbcCol - JDBC column name.
	*/
	private String convertJDBCtoDB2(String jdbcCol)
	{
		String db2Col = null;

		// Only a blank or a single quote causes quoting. Every other name is returned unchanged.
		if ((jdbcCol.indexOf(' ') != -1) ||
			(jdbcCol.indexOf('\'') != -1)) {
			// enclose in double quotes
			StringBuffer sb = new StringBuffer();
			sb.append("\""+jdbcCol+"\"");
			db2Col = new String(sb.toString());
			}
		else {
			// just return the input name
			db2Col = new String(jdbcCol);
			}

		return (db2Col);
	}
	
	/**
	* Parse and remove parentheses from an input parm.
	* @param inputParm - input parameter to parse.
	*/
	private String removeParens(String inputParm)
	{
		String outputParm = new String(inputParm);

		// Every parenthesis, inner ones included, becomes a blank before trimming, e.g. "(A, B)"
		// becomes "A, B".
		outputParm = outputParm.replace('(', ' ');
		outputParm = outputParm.replace(')', ' ');
		outputParm = outputParm.trim();

		return (outputParm);
	}
	
   	/**
   	 * Requires xfLog to have been created.
   	 */
   	private void writeLog(String msg) throws Exception {
		xfLog.log (msg);
	}	
	
}
