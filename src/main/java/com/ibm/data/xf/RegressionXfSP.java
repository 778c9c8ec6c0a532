/*
 * Fits a multiple linear regression inside a database stored procedure: it reads one dependent
 * column and a list of independent columns from an input table, finds least squares coefficients
 * with an intercept, and writes summary statistics, an ANOVA breakdown and per-variable
 * coefficients to three output tables. Regression checks the parameters and sets up logging and
 * tracing. doRegression then runs three SQL passes (count, sum and average; total sum of squares;
 * all rows loaded into memory), solves the normal equations through an LU decomposition, computes
 * the ANOVA and coefficient standard errors, and finally empties or creates each output table
 * before inserting rows. Each step leaves its results in instance fields that the next step reads,
 * so the call order fixed in doRegression must be kept. Every SQL statement is built as text from
 * the caller's table and column names.
 */
package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class RegressionXfSP extends StoredProc {

	/**
	 * Version string; Regression traces it at level 1 right after tracing starts.
	 */
	private static final String sccsid =
		"@(#) RegressionXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:24:57";

	private static final String copyright_notice = 
		"Licensed Materials - Property of Example Corp " +
		"(c) Copyright Example Corp. 1998 All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Passed to XfDbLog together with the log table and run id.
	 */
	private static final String xfName = "Regression";

	/**
	 * Output and input table names used as SQL text; statTable is only the name part split out of
	 * the stat table parameter, while the other names are used exactly as passed.
	 */
	private String inTable;
	private String statTable;
	private String anovaTable;
	private String variableTable;
	private String logTable;
	/**
	 * Run id handed to XfDbLog; 0 when the parameter is SQL NULL.
	 */
	private int    logRunId;
	private String dataColumn;
	private String indepDataCols;
	/**
	 * Parsed from the stat table parameter and reused by all three create methods; the index space
	 * is applied only when a tablespace is also present.
	 */
	private String tableSpace;
	private String indexSpace;
	/**
	 * COUNT(*) of the input table; a zero stops the procedure before any calculation.
	 */
	private int    rowCount;

	/**
	 * Connection from getConnection, shared by every statement this class runs.
	 */
	private Connection con;

	private XfDbLog   xfLog;          // Log to write messages to
	private int       logLevel;       // Log level

	private boolean DEBUG   = false;

	// Table Tracer
	private XfTableTracer tracer;
	/**
	 * traceLevel is the log level minus 4, and traceFlag guards every tracer call, so tracing
	 * costs nothing below log level 4.
	 */
	private int            traceLevel;
	private boolean        traceFlag = false;

	// Catalog table components
	private String tableCatalog;
	private String tableSchema;
	private String tableName;
	private String tableType;

	// Table keys for inserted records
	private int statTableKey;
	/**
	 * Last key inserted into each output table; the setup methods reset them to 0 and each insert
	 * pre-increments, so keys run 1, 2, 3 and so on.
	 */
	private int anovaTableKey;
	private int variableTableKey;

	// IDCol count and array
	private int IDColCount;
	/**
	 * Length of the longest independent column name. IDColArray keeps the trimmed names in caller
	 * order, and name i maps to column i+1 of indepVar and to entry i+1 of the coefficient arrays.
	 */
	private int IDColMaxLen;
	private String [ ] IDColArray;
	/**
	 * Set by calcAnova: degrees of freedom for regression, error and total; SST comes from
	 * dataPass2, SSE from calcBetaCoeffs and SSR is their difference; then mean squares and the F
	 * value with its p-value.
	 */
	int				 DFR;
	int				 DFE;
	int				 DFT;
	double			 SSR;
	double			 SSE;
	double			 SST;
	double			 MSR;
	double          MSE;
	double          FValueR;
	double          PValueR;
	/**
	 * Fit statistics written by writeStatTable: MCC is the square root of CMD, CMD is SSR/SST,
	 * ACMD is its adjusted form and SDE is the square root of MSE.
	 */
	double          MCC;
	double          CMD;
	double          ACMD;
	double          SDE;

	// For phase 1 & 2.
	int                 totalCount;
	/**
	 * Filled by dataPass1; the SUM result is read with getInt, and totalAverage is pasted into the
	 * dataPass2 SQL as text.
	 */
	int                 totalSum;
	double              totalAverage;
	// For phase 3 of regression.
	double[]          depVar;
	/**
	 * indepVar is totalCount by countCols, and column 0 of every row is 1.0 so that coefficient 0
	 * is the intercept; countCols is IDColCount + 1.
	 */
	double[][]        indepVar;
	int                 countCols;
	// For storing calculated params
	double[]          XPrimeY;
	/**
	 * IXPrimeX is the inverse of X'X. XPrimeY holds X'y until calBCoeff overwrites it with the
	 * coefficients. seb, tb and pt hold the standard error, t value and p-value of each
	 * coefficient, in the same index order.
	 */
	double[][]        IXPrimeX;
	double[]          seb;
	double[]          tb;
	double[]          pt;


	/**
	 * Does nothing; all state is set during a Regression call.
	 */
	public RegressionXfSP() throws Exception {
	}



	/**
	 * Stored procedure entry point. isNull(n) is called with each parameter's 1-based position in
	 * this signature, so 1 to 8 match inTableName through indepDataColsName. The log and tracer
	 * are set up before the required-parameter checks, so those failures reach the log.
	 */
	public void Regression(
				String inTableName,
				String statTableName,
				String anovaTableName,
				String variableTableName,
				String logTableName,
				int    logRunId,
				String dataColumnName,
				String indepDataColsName)
				throws Exception {

		try {

			// Log Table is possibly NULL
			if (this.isNull(5) || logTableName.length() == 0) {
				// A NULL or empty name leaves logTable null for XfDbLog; because ||
				// short-circuits, length() is only called when isNull(5) is false.
				logTable = null;
			} else {
				logTable = new String(logTableName);
			}

			// Log Table number is possibly NULL
			if (this.isNull(6)) {
				this.logRunId = 0;
			} else {
				this.logRunId = logRunId;
			}

			con       = getConnection();
			xfLog     = new XfDbLog(con, logTable, xfName, this.logRunId);
			logLevel  = xfLog.getLoggingLevel();
			tracer    = new XfTableTracer(xfLog);
			// Example: log level 6 gives traceLevel 2 and tracing on; log level 3 gives -1 and
			// tracing stays off.
			traceLevel = logLevel - 4;
			if (traceLevel >= 0) {
				traceFlag = true;
				tracer.setTraceLevel(traceLevel);
				tracer.setTraceFormat(9);
			}
			if (traceFlag) tracer.trace(1, this, "Start Regression");

			if (traceFlag) tracer.trace(1, this, "sccsid: " + sccsid);

			// Input Table Name is REQUIRED
			if (this.isNull(1) || inTableName.length() == 0) {
				// Each missing required parameter throws missingReqParm, formatted with that
				// parameter's resource label; the catch below logs it.
				Object [] args = { XfRes.Bundle.getString("inputTable")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				inTable = new String(inTableName);
			}

			// Statistics Table Name is REQUIRED
			if (this.isNull(2) || statTableName.length() == 0) {
				Object [] args = { XfRes.Bundle.getString("regressStatTable")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				// Break out all tokens in the string
				String [ ] tableAttributeArray =
					XfUtil.getTableAttributeArray(statTableName);
				// getTableAttributeArray splits the parameter into table name, tablespace and
				// index tablespace; only the name is checked further.
				statTable  = tableAttributeArray[XfUtil.TABLE_NAME];
				tableSpace = tableAttributeArray[XfUtil.TABLE_SPACE_NAME];
				indexSpace = tableAttributeArray[XfUtil.INDEX_TABLE_SPACE_NAME];
				if (traceFlag) tracer.trace(2, this, "statTable  = " + statTable);
				if (traceFlag) tracer.trace(2, this, "tableSpace = " + tableSpace);
				if (traceFlag) tracer.trace(2, this, "indexSpace = " + indexSpace);
			}

			// Anova Table Name is REQUIRED
			if (this.isNull(3) || anovaTableName.length() == 0) {
				Object [] args = { XfRes.Bundle.getString("regressAnovaTable")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				anovaTable = new String(anovaTableName);
			}

			// Variable Table Name is REQUIRED
			if (this.isNull(4) || variableTableName.length() == 0) {
				Object [] args = { XfRes.Bundle.getString("regressVariableTable")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				variableTable = new String(variableTableName);
			}

			// dataColumn is REQUIRED
			if ( this.isNull(7) || dataColumnName.length() == 0) {
				Object [] args = { XfRes.Bundle.getString("dataColumn")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				dataColumn = new String(dataColumnName);
			}

			// indepDataCols is REQUIRED
			if (this.isNull(8) || indepDataColsName.length() == 0) {
				Object [] args = { XfRes.Bundle.getString("regressIndepDataCols")  };
				throw new Exception(
						MessageFormat.format(
							XfRes.Bundle.getString("missingReqParm"),
							args));
			} else {
				indepDataCols = new String(indepDataColsName);
			}

			// Make sure inTable exists.
			if (tableExists(inTable) == false) {
				// tableExists returns false on any query failure, so a missing table and a table
				// that cannot be read both end here.
				Object [] args = { inTable };
				throw new Exception(
					MessageFormat.format(
						XfRes.Bundle.getString("errAccessingTable"),
						args));
			}

			// Make sure statTable exists.
			if (tableExists(statTable) == false) {
				// Unlike the ANOVA and variable tables, which the setup methods create when
				// absent, the stat table must already exist at this point.
				Object [] args = { statTable };
				throw new Exception(
					MessageFormat.format(
						XfRes.Bundle.getString("errAccessingTable"),
						args));
			}

			// Make sure inTable has at least one row in it.
			rowCount = getRowCount(inTable);
			// Stops an empty input before any work is done, so later passes can assume rows exist.
			if (rowCount == 0) {
				Object [] args = { inTable };
				throw new Exception(
					MessageFormat.format(
						XfRes.Bundle.getString("noRowsInTable"),
						args));
			}

			// Call subroutine to break independent columns string into tokens.
			getIndepDataCols();

			// Call subroutine to start Regression functionality.
			doRegression();

			if (traceFlag) tracer.trace(1, this, "End Regression");
		} catch (SQLException sqlex) {
			// SQLException is caught before Exception because it is a subclass. When the log
			// exists, details and the stack trace are written and XfDbLog's generic exception is
			// thrown in place of the original. When it does not, for example because getConnection
			// or the XfDbLog constructor failed, the original is rethrown.
			if (xfLog != null) {
				xfLog.logSQLException(sqlex);
				xfLog.logStackTrace(sqlex);
				throw xfLog.getGenericSQLException(sqlex);
			} else {
				throw sqlex;
			}
		} catch (Exception ex) {
			if (xfLog != null) {
				xfLog.logException(ex);
				xfLog.logStackTrace(ex);
				throw xfLog.getGenericException(ex);
			} else {
				throw ex;
			}
		} finally {
			// Runs on success and on failure, so the log is closed whichever way the call ends.
			if (xfLog != null) {
				xfLog.close();
			}
		}
	}



	/**
	 * COUNT(*) returns a single row; if none comes back, the method traces it and returns 0, which
	 * Regression treats as an empty table.
	 */
	private int getRowCount(String tableName) throws Exception {

		String methodName   = "getRowCount";
		if (traceFlag) tracer.entry(1, this, methodName);

		int		 rowCount   = 0;
		Statement stmt       = null;
		String    SQLcmd     = null;
		ResultSet rs         = null;

		// Select count (*) from the desired table.
		stmt = con.createStatement();
		SQLcmd = new String("SELECT COUNT (*) FROM " + tableName);
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		rs = stmt.executeQuery(SQLcmd);
		if (rs.next() == true) {
			rowCount = rs.getInt(1);
		} else {
			if (traceFlag) tracer.trace(1, this, "Query failed.");
		}

		rs.close();
		rs = null;

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);

		return rowCount;
	}



	/**
	 * Splits indepDataCols into IDColArray. Example: "(X1, X2 ,X3)" has its parentheses blanked
	 * and is trimmed to "X1, X2 ,X3", split on commas and trimmed again to "X1", "X2", "X3",
	 * giving IDColCount 3 and IDColMaxLen 2.
	 */
	private void getIndepDataCols() throws Exception {

		String methodName   = "getIndepDataCols";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i,j;

		indepDataCols = indepDataCols.replace('(',' ');
		indepDataCols = indepDataCols.replace(')',' ');
		indepDataCols = indepDataCols.trim();
		XfStringTokenizer strTok =
			new XfStringTokenizer(indepDataCols, ",");

		// No tokens at all is reported as the same missing-parameter error used for a NULL or
		// empty argument.
		IDColCount = strTok.countTokens();
		// Make sure we found some indep columns.
		if (IDColCount == 0) {
			Object [] args = { XfRes.Bundle.getString("regressIndepDataCols")  };
			throw new Exception(
				 MessageFormat.format(
				 XfRes.Bundle.getString("missingReqParm"),
				args));
		} else {
			// Allocate String array of indep data names.
			IDColArray = new String[IDColCount];
		}

		// Init max length of any column name to zero.
		IDColMaxLen = 0;
		for (i = 0; i < IDColCount; i++) {
			// All IDColArray strings will contain no leading or trailing
			// blanks.
			IDColArray[i] = new String(strTok.nextToken().trim());
			// Find max length of any column name.
			int tempLen = IDColArray[i].length();
			if (IDColMaxLen < tempLen) {
				IDColMaxLen = tempLen;
			}

			// Make sure none of the IDCols is equal to the DepCol.
			if (IDColArray[i].equals(dataColumn) != false) {
				// The comparison is exact and case-sensitive, so "y" is not rejected when the
				// dependent column is "Y".
				throw new Exception(XfRes.Bundle.getString("RGIndepDataColEQDep"));
			}

			// Ensure no duplicates exist in the list.
			if (i > 0) {
				// Each name is compared only with the earlier ones, so every pair is checked once;
				// "A,B,A" fails at i = 2.
				for (j = 0; j < i; j++) {
					if (IDColArray[i].equals(IDColArray[j]) != false) {
							throw new Exception(XfRes.Bundle.getString("RGDupIndepDataCols"));
					}
				}
			}
		}   // end-for IDColCount

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Drives the whole calculation. Each step reads fields set by the ones before it, so the order
	 * below is required.
	 */
	private void doRegression() throws Exception {

		String methodName   = "doRegression";
		if (traceFlag) tracer.entry(1, this, methodName);

		// Phase 1:
		//   Compute count, sum, and average.
		// Phase 2:
		//   Compute sum of squares for SST.
		// Phase 3:
		//    Get dependent and independent variable columns.
		//    Perform Regression End Calculations.
		// Write to output tables.

		dataPass1();
		dataPass2();
		dataPass3();

		// calcBetaCoeffs needs depVar and indepVar from dataPass3, calcAnova needs SST and SSE,
		// and calcBetaStdError needs MSE from calcAnova and IXPrimeX from calcBetaCoeffs.
		calcBetaCoeffs();
		calcAnova();
		calcBetaStdError();

		// The output tables are touched only after every calculation has succeeded, so a failed
		// fit leaves the previous output rows in place.
		setupStatTable();
		setupAnovaTable();
		setupVariableTable();

		writeStatTable();
		writeAnovaTable();
		writeVariableTable();

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * COUNT on the data column skips NULLs, and totalCount then sets the array sizes in dataPass3.
	 */
	private void dataPass1() throws Exception {

		String methodName   = "dataPass1";
		if (traceFlag) tracer.entry(1, this, methodName);

		Statement stmt = null;
		ResultSet rs   = null;
		String SQLcmd  = null;

		stmt = con.createStatement();
		SQLcmd = buildP1Select();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		rs = stmt.executeQuery(SQLcmd);

		// An aggregate without GROUP BY returns one row, so the else branch covers only an
		// unexpected empty result.
		if (rs.next() == true) {
			totalCount   = rs.getInt(1);
			totalSum     = rs.getInt(2);
			totalAverage = rs.getDouble(3);
		} else {
			Object [] args = {inTable};
			throw new Exception(
					MessageFormat.format(
						XfRes.Bundle.getString("noRowsInTable"),
						args));
		}

		rs.close();
		rs = null;

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}


	private String buildP1Select() {

		String methodName   = "buildP1Select";
		if (traceFlag) tracer.entry(1, this, methodName);

		StringBuffer SQLcmd = new StringBuffer(200);

		SQLcmd.append("SELECT ");
		SQLcmd.append(new StringBuffer(" COUNT (").append(dataColumn).append("),").toString());
		SQLcmd.append(new StringBuffer(" SUM   (").append(dataColumn).append("),").toString());
		// The CAST keeps an integer column from giving an integer average; for the values 1 and 2
		// the average is 1.5 rather than 1.
		SQLcmd.append(new StringBuffer(" AVG (CAST (").append(dataColumn).append(" AS DOUBLE)) ").toString());
		SQLcmd.append(new StringBuffer(" FROM ").append(inTable).toString());
		SQLcmd.append(" FOR READ ONLY ");

		if (traceFlag) tracer.exit(1, this, methodName);

		return SQLcmd.toString();
	}


	/**
	 * Stores the total sum of squares around the mean in SST; it must run after dataPass1 because
	 * the query uses totalAverage.
	 */
	private void dataPass2() throws Exception {

		String methodName   = "dataPass2";
		if (traceFlag) tracer.entry(1, this, methodName);

		Statement stmt = null;
		ResultSet rs   = null;
		String SQLcmd  = null;

		stmt = con.createStatement();
		SQLcmd = buildP2Select();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		rs = stmt.executeQuery(SQLcmd);

		if (rs.next() == true) {
			SST = rs.getDouble(1);
		} else {
			Object [] args = {inTable};
			throw new Exception(
					MessageFormat.format(
						XfRes.Bundle.getString("noRowsInTable"),
						args));
		}

		rs.close();
		rs = null;

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}

	private String buildP2Select() {

		String methodName   = "buildP2Select";
		if (traceFlag) tracer.entry(1, this, methodName);

		StringBuffer SQLcmd = new StringBuffer(100);

		SQLcmd.append("SELECT SUM( POWER(( ");
		// With average 2.5 and column Y the statement reads SELECT SUM( POWER(( Y - 2.5 ),2) )
		// FROM T FOR FETCH ONLY; rows where Y is NULL drop out of the SUM.
		SQLcmd.append(new StringBuffer(dataColumn + " - ").append(totalAverage).toString());
		SQLcmd.append(" ),2) ) ");
		SQLcmd.append(new StringBuffer(" FROM ").append(inTable).toString());
		SQLcmd.append(" FOR FETCH ONLY ");

		if (traceFlag) tracer.exit(1, this, methodName);

		return SQLcmd.toString();
	}


	/**
	 * Loads every input row into depVar and indepVar, which are sized from totalCount.
	 */
	private void dataPass3() throws Exception {

		String methodName   = "dataPass3";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i;
		int count;
		Statement stmt = null;
		ResultSet rs   = null;
		String SQLcmd  = null;

		count = 0;

		stmt = con.createStatement();
		SQLcmd = buildP3Select();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		rs = stmt.executeQuery(SQLcmd);

		if (traceFlag) tracer.trace(1, this, "dataPass3 totalCount = " + totalCount);
		if (traceFlag) tracer.trace(1, this, "dataPass3 IDColCount = " + IDColCount);
		depVar = new double[totalCount];
		countCols = IDColCount + 1;
		indepVar = new double[totalCount][countCols];
		while (rs.next() == true) {
			// The query returns every row, while totalCount counts only rows with a non-NULL
			// dependent value, so any such NULL pushes the row count past totalCount and raises
			// this error.
			if (count >= totalCount) {
				throw new Exception(XfRes.Bundle.getString("RGResultSetandTotalCountMismatch"));
			}
			depVar[count] = rs.getDouble(1);
			// Constant 1.0 column whose coefficient is the intercept.
			indepVar[count][0] = 1.0;
			for (i = 1; i <= IDColCount; i++) {
				// Column i+1 of the result holds IDColArray[i-1]; a SQL NULL is read as 0.0 by
				// getDouble.
				indepVar[count][i] = rs.getDouble(i + 1);
			}
			count++;
		}

		rs.close();
		rs = null;

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}

	/**
	 * Lists the dependent column first and then the independent columns in IDColArray order,
	 * matching the getDouble positions in dataPass3; for example SELECT Y, X1, X2 FROM T FOR READ
	 * ONLY.
	 */
	private String buildP3Select() {

		String methodName   = "buildP3Select";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i;
		StringBuffer SQLcmd = new StringBuffer(100);

		SQLcmd.append(new StringBuffer("SELECT ").append(dataColumn).append(", ").toString());

		for (i = 0; i < IDColCount; i++ ) {
			SQLcmd.append(IDColArray[i]);
			if (i != (IDColCount - 1)) {
				SQLcmd.append(", ");
			}
		}

		SQLcmd.append(new StringBuffer(" FROM ").append(inTable).toString());
		SQLcmd.append(" FOR READ ONLY ");

		if (traceFlag) tracer.exit(1, this, methodName);

		return SQLcmd.toString();
	}


	/**
	 * Resets the key, then empties an existing table with DELETE, keeping its definition, or
	 * creates the table when it is absent.
	 */
	private void setupStatTable() throws Exception {

		String methodName   = "setupStatTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		statTableKey = 0;

		if (tableExists(statTable) != false) {
			deleteTable(statTable);
		} else {
			// Now Create Desired Table.
			createStatTable();
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Same pattern as setupStatTable for the ANOVA table.
	 */
	private void setupAnovaTable() throws Exception {

		String methodName   = "setupAnovaTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		anovaTableKey = 0;

		if (tableExists(anovaTable) != false) {
			deleteTable(anovaTable);
		} else {
			// Now Create Desired Table.
			createAnovaTable();
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Same pattern as setupStatTable for the variable table.
	 */
	private void setupVariableTable() throws Exception {

		String methodName   = "setupVariableTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		variableTableKey = 0;

		if (tableExists(variableTable) != false) {
			deleteTable(variableTable);
		} else {
			// Now Create Desired Table.
			createVariableTable();
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * WHERE 1 = 2 matches no rows, yet the statement still fails if the table cannot be resolved;
	 * any exception becomes false.
	 */
	private boolean tableExists(String targetTableName) throws Exception {

		String methodName   = "tableExists";
		if (traceFlag) tracer.entry(1, this, methodName);

		int rowCount        = 0;
		Statement stmt      = null;
		String SQLcmd       = null;
		boolean tabExFlag   = false;

		stmt = con.createStatement();
		SQLcmd = new StringBuffer("SELECT COUNT (*) FROM ").append(targetTableName).append(" WHERE 1 = 2 ").toString();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		try {
			stmt.executeQuery(SQLcmd).close();
			tabExFlag = true;
		} catch (Exception e) {
			tabExFlag = false;
		}

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);

		return tabExFlag;
	}




	/**
	 * Removes all rows; a failure is only traced, so the caller goes on as if the delete had
	 * worked.
	 */
	private void deleteTable(String targetTableName) throws Exception {

		String methodName   = "deleteTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		Statement stmt    = null;
		String SQLcmd     = null;

		stmt = con.createStatement();
		SQLcmd = new StringBuffer("DELETE FROM ").append(targetTableName).toString();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		try {
			stmt.executeUpdate(SQLcmd);
		} catch (Exception e) {
			if (traceFlag) tracer.trace(1, this, "Delete table failed.");
		}
		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}


	/**
	 * Drops the table; a failure is only traced and swallowed, as in deleteTable.
	 */
	private void dropTable(String targetTableName) throws Exception {

		String methodName   = "dropTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		Statement stmt    = null;
		String SQLcmd     = null;

		stmt = con.createStatement();
		SQLcmd = new StringBuffer("DROP TABLE ").append(targetTableName).toString();
		if (traceFlag) tracer.trace(1, this, SQLcmd);
		try {
			stmt.executeUpdate(SQLcmd);
		} catch (Exception e) {
			if (traceFlag) tracer.trace(1, this, "Drop table failed.");
		}
		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}




	/**
	 * Builds a three-column table keyed on KEYID; with tablespace TS1 and index space TS2 the
	 * statement ends with IN TS1 INDEX IN TS2.
	 */
	private void createStatTable() throws Exception {

		String methodName   = "createStatTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		StringBuffer SQLcmd = new StringBuffer(200);
		Statement stmt      = null;
		String SQLcmdStr    = null;

		stmt = con.createStatement();

		SQLcmd.append(new StringBuffer("CREATE TABLE ").append(statTable).toString());
		SQLcmd.append(" (KEYID      INTEGER  NOT NULL, ");
		SQLcmd.append("  STATISTICS VARCHAR(50), ");
		SQLcmd.append("  VALUE      DOUBLE, ");
		SQLcmd.append("  PRIMARY KEY (KEYID)) ");

		if ((tableSpace != null) && (tableSpace.length() != 0)) {
			SQLcmd.append(new StringBuffer(" IN ").append(tableSpace).toString());
			// If a tablespace is specified, then use any index space.
			if ((indexSpace != null) && (indexSpace.length() != 0)) {
				SQLcmd.append(new StringBuffer(" INDEX IN ").append(indexSpace).toString());
			}
		}

		SQLcmdStr = SQLcmd.toString();
		if (traceFlag) tracer.trace(1, this, SQLcmdStr);

		stmt.executeUpdate(SQLcmdStr);

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Same tablespace handling as createStatTable, with DF, SS, MS, FVALUE and PVALUE columns.
	 */
	private void createAnovaTable() throws Exception {

		String methodName   = "createAnovaTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		StringBuffer SQLcmd = new StringBuffer(200);
		Statement stmt      = null;
		String SQLcmdStr    = null;

		stmt = con.createStatement();

		SQLcmd.append(new StringBuffer("CREATE TABLE ").append(anovaTable).toString());
		SQLcmd.append(" (KEYID   INTEGER  NOT NULL, ");
		SQLcmd.append("  SOURCE  VARCHAR(20), ");
		SQLcmd.append("  DF      INTEGER, ");
		SQLcmd.append("  SS      DOUBLE, ");
		SQLcmd.append("  MS      DOUBLE, ");
		SQLcmd.append("  FVALUE  DOUBLE, ");
		SQLcmd.append("  PVALUE  DOUBLE, ");
		SQLcmd.append("  PRIMARY KEY (KEYID)) ");

		if ((tableSpace != null) && (tableSpace.length() != 0)) {
			SQLcmd.append(new StringBuffer(" IN ").append(tableSpace).toString());
			// If a tablespace is specified, then use any index space.
			if ((indexSpace != null) && (indexSpace.length() != 0)) {
				SQLcmd.append(new StringBuffer(" INDEX IN ").append(indexSpace).toString());
			}
		}

		SQLcmdStr = SQLcmd.toString();
		if (traceFlag) tracer.trace(1, this, SQLcmdStr);

		stmt.executeUpdate(SQLcmdStr);

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Same tablespace handling as createStatTable, with REG_COEFF, SE_REG_COEFF, TSTAT and PVALUE
	 * columns.
	 */
	private void createVariableTable() throws Exception {

		String methodName   = "createVariableTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		StringBuffer SQLcmd = new StringBuffer(200);
		Statement stmt      = null;
		String SQLcmdStr    = null;

		stmt = con.createStatement();

		SQLcmd.append(new StringBuffer("CREATE TABLE ").append(variableTable).toString());
		SQLcmd.append(" (KEYID         INTEGER  NOT NULL, ");
		SQLcmd.append("  VARIABLE      VARCHAR(20), ");
		SQLcmd.append("  REG_COEFF     DOUBLE, ");
		SQLcmd.append("  SE_REG_COEFF  DOUBLE, ");
		SQLcmd.append("  TSTAT         DOUBLE, ");
		SQLcmd.append("  PVALUE        DOUBLE, ");
		SQLcmd.append("  PRIMARY KEY (KEYID)) ");

		if ((tableSpace != null) && (tableSpace.length() != 0)) {
			SQLcmd.append(new StringBuffer(" IN ").append(tableSpace).toString());
			// If a tablespace is specified, then use any index space.
			if ((indexSpace != null) && (indexSpace.length() != 0)) {
				SQLcmd.append(new StringBuffer(" INDEX IN ").append(indexSpace).toString());
			}
		}

		SQLcmdStr = SQLcmd.toString();
		if (traceFlag) tracer.trace(1, this, SQLcmdStr);

		stmt.executeUpdate(SQLcmdStr);

		stmt.close();
		stmt = null;

		if (traceFlag) tracer.exit(1, this, methodName);
	
	}


	/**
	 * Values are spliced in as SQL text, so passing the string "NULL" stores SQL NULL. statistic
	 * is quoted exactly as given, and the fixed labels from writeStatTable contain no quotes.
	 */
	private void insertStatRecord(
			String		statistic,
			String		value)
			throws Exception {

		StringBuffer SQLcmd = new StringBuffer(100);

		Statement stmt    = con.createStatement();

		statTableKey++;
		SQLcmd.append(new StringBuffer("INSERT INTO ").append(statTable).append(" VALUES( ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(statTableKey)).append(", ").toString());
		SQLcmd.append(new StringBuffer("'").append(statistic).append("', ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(value)).append(") ").toString());
		stmt.executeUpdate(SQLcmd.toString());

		stmt.close();
		stmt = null;
	}


	/**
	 * All numeric arguments are inserted unquoted, so each must be a numeric literal or NULL.
	 */
	private void insertAnovaRecord(
			String		source,
			String		df,
			String		ss,
			String		ms,
			String		fvalue,
			String		pvalue)
			throws Exception {

		StringBuffer SQLcmd = new StringBuffer(200);

		Statement stmt    = con.createStatement();

		anovaTableKey++;
		SQLcmd.append(new StringBuffer("INSERT INTO ").append(anovaTable).append(" VALUES( ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(anovaTableKey)).append(", ").toString());
		SQLcmd.append(new StringBuffer("'").append(source).append("', ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(df)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(ss)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(ms)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(fvalue)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(pvalue)).append(") ").toString());
		stmt.executeUpdate(SQLcmd.toString());

		stmt.close();
		stmt = null;
	}


	/**
	 * Like insertAnovaRecord, but the variable name is quote-escaped: O'Brien becomes 'O''Brien'.
	 */
	private void insertVariableRecord(
			String		variable,
			String		regCoeff,
			String		seRegCoeff,
			String		tstat,
			String		pvalue)
			throws Exception {

		StringBuffer SQLcmd = new StringBuffer(200);

		Statement stmt    = con.createStatement();

		variableTableKey++;
		SQLcmd.append(new StringBuffer("INSERT INTO ").append(variableTable).append(" VALUES( ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(variableTableKey)).append(", ").toString());
		// Column names come from the caller; double any quotes inside the literal.
		SQLcmd.append(new StringBuffer("'").append(variable.replace("'", "''")).append("', ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(regCoeff)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(seRegCoeff)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(tstat)).append(", ").toString());
		SQLcmd.append(new StringBuffer(String.valueOf(pvalue)).append(") ").toString());
		String SQLcmdStr = SQLcmd.toString();
		if (traceFlag) tracer.trace(3, this, SQLcmdStr);
		stmt.executeUpdate(SQLcmdStr);

		stmt.close();
		stmt = null;
	}




	/**
	 * Writes four rows with keys 1 to 4; non-finite values become NULL through getSQLValueOf.
	 */
	private void writeStatTable() throws Exception {

		String methodName   = "writeStatTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		insertStatRecord("Multiple Correlation Coefficient", getSQLValueOf(MCC));

		insertStatRecord("Coefficient of Determination", getSQLValueOf(CMD));

		insertStatRecord("Adjusted Coefficient of Determination", getSQLValueOf(ACMD));

		insertStatRecord("Standard Error", getSQLValueOf(SDE));

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Writes three rows. The F and p-value appear only on the Regression row, and the Total row
	 * carries only DF and SS.
	 */
	private void writeAnovaTable() throws Exception {

		String methodName   = "writeAnovaTable";
		if (traceFlag) tracer.entry(1, this, methodName);

		insertAnovaRecord("Regression",
				String.valueOf(DFR),
				String.valueOf(SSR),
				getSQLValueOf(MSR),
				getSQLValueOf(FValueR),
				getSQLValueOf(PValueR));

		insertAnovaRecord("Residual",
				String.valueOf(DFE),
				String.valueOf(SSE),
				getSQLValueOf(MSE),
				"NULL",
				"NULL");

		insertAnovaRecord("Total",
				String.valueOf(DFT),
				String.valueOf(SST),
				"NULL",
				"NULL",
				"NULL");

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * The Constant row takes index 0 (the column of ones), so the variable table has countCols
	 * rows with keys 1 to countCols.
	 */
	private void writeVariableTable() throws Exception {

		String methodName   = "writeVariableTable";
		if (traceFlag) tracer.entry(1, this, methodName);
	
		insertVariableRecord("Constant", 
				getSQLValueOf(XPrimeY[0]),
				getSQLValueOf(seb[0]),
				getSQLValueOf(tb[0]),
				getSQLValueOf(pt[0]));

		for (int i = 0; i < IDColCount; i++) {

			// Independent column i takes its values from position i+1, after the intercept.
			insertVariableRecord(String.valueOf(IDColArray[i]),
					getSQLValueOf(XPrimeY[i+1]),
					getSQLValueOf(seb[i+1]),
					getSQLValueOf(tb[i+1]),
					getSQLValueOf(pt[i+1]));
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Strips one leading and one trailing double quote, so "\"My Col\"" becomes My Col; an empty
	 * string throws StringIndexOutOfBoundsException at charAt(0).
	 */
	private String convertDB2toJDBC(String targetStr) {

		String tempStr1 = new String(targetStr);

		if (tempStr1.charAt(0) == '"') {
			tempStr1 = tempStr1.substring(1);
		}

		int len = tempStr1.length();
		if (tempStr1.charAt(len-1) == '"') {
			tempStr1 = tempStr1.substring(0,len-1);
		}

		return tempStr1;
	}


	/**
	 * Wraps a name in double quotes only if it contains a blank or an apostrophe; MY COL becomes
	 * "MY COL", while MYCOL stays unchanged.
	 */
	private String convertJDBCtoDB2(String targetStr) {

		String tempStr1 = null;

		if (targetStr.indexOf(' ') == -1 && targetStr.indexOf('\'') == -1) {
			tempStr1 = new String(targetStr);
		} else {
			tempStr1 = new String("\"" + targetStr + "\"");
		}

		return tempStr1;
	}

	/**
	 * Turns NaN or infinity into the SQL literal NULL and any other value into its Double text;
	 * for example 1.0/0 gives NULL and 0.5 gives 0.5.
	 */
	private String getSQLValueOf(double value) {

		String tempStr1 = null;

		if (Double.isNaN(value) || Double.isInfinite(value)) {
			tempStr1 = "NULL";
		} else {
			tempStr1 = String.valueOf(value);
			if (tempStr1.equals("NaN")) {
				tempStr1 = "NULL";
			}
		}

		return tempStr1;
	}


	/**
	 * Passes the message to the procedure's XfDbLog.
	 */
	private void writeLog(String message) throws Exception {
		xfLog.log(message);
	}


	/*********************************************************************
	 * Computes the beta coefficients (stored in XPrimeY), the inverse of
	 * X'X (stored in IXPrimeX) and the sum of squared errors SSE from
	 * depVar and indepVar.
	 */
	private void calcBetaCoeffs() throws Exception {

		String methodName   = "calcBetaCoeffs";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i, j;


		/* verify the regression variables*/
		// number of row
		if (traceFlag) tracer.trace(2, this, "calRegress totalCount = " + totalCount );
		// number of independent variables
		if (traceFlag) tracer.trace(2, this, "calRegress countCols  = " + countCols);


		/* init local matrix */
		XPrimeY = new double [countCols];

		// Example with y = [1,2,3] and x = [0,1,2]: X has rows [1,0], [1,1], [1,2], and
		// multiVector gives X'y = [6,8].
		for (i=0; i< countCols; i++)  XPrimeY[i] = 0.0;

		/* compute XPrimeY column vector */
		multiVector(XPrimeY, depVar, indepVar, totalCount, countCols);

		/* compute XPrimeX matrix */
		double [][] XPrimeX = new double [totalCount][countCols];

		// XPrimeX has totalCount rows, but only the first countCols rows are written by
		// multiMatrix and read by calBCoeff.
		for (i=0; i< totalCount; i++)
			for (j=0; j<countCols; j++)
				 XPrimeX[i][j] =0.0;


		// For the example, X'X is [[3,3],[3,5]].
		multiMatrix(XPrimeX,indepVar,totalCount,countCols);

		/* compute (XPrimeX)-1 inverse of XPrimeX matrix */
		IXPrimeX = new double [countCols][countCols];

		for (i=0; i< countCols; i++)
			 for (j=0; j<countCols; j++)
				  IXPrimeX[i][j] = 0.0;

		// Solves [[3,3],[3,5]]b = [6,8], giving b = [1,1] in XPrimeY, and the inverse
		// [[5/6,-1/2],[-1/2,1/2]] in IXPrimeX.
		calBCoeff(XPrimeX, countCols, XPrimeY,IXPrimeX);

		/* display the results */
		for (i=0; i < countCols; i++) {
			if (traceFlag) tracer.trace(2, this, "BetaCoeff[ "+i+" ] "+ XPrimeY[i]);
		}

		// For the example the fit is exact, so every residual is 0 and SSE is 0.
		double [] residual = new double[totalCount];
		for (i=0; i<totalCount; i++) residual[i] = 0.0;

		/* compute the residuals */
		calResidual(depVar, indepVar, XPrimeY, totalCount,countCols,residual);

		/* display the results */
		for (i=0; i<totalCount; i++) {
			if (traceFlag) tracer.trace(2, this, "Residual[ "+i+" ] "+ residual[i]);
		}

		/* compute the squared errors */
		SSE = calSSE(residual, totalCount);

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/**
	 * Example: SST 100, SSE 20, 10 rows and 2 independent columns give SSR 80, DFR 2, DFE 7, DFT
	 * 9, MSR 40, MSE about 2.857, F 14, CMD 0.8, MCC about 0.894, ACMD about 0.743 and SDE about
	 * 1.690.
	 */
	private void calcAnova() throws Exception {

		String methodName   = "calcAnova";
		if (traceFlag) tracer.entry(1, this, methodName);

		/* compute ANOVA table */
		SSR = SST - SSE;

		DFR = IDColCount;		/* degree of freedom */
		// When totalCount equals IDColCount + 1, DFE is 0; the double divisions that follow give
		// infinity or NaN, which getSQLValueOf writes as NULL.
		DFE = totalCount - IDColCount - 1;
		DFT = totalCount - 1;

		MSR = SSR/DFR;		/* mean squared */
		MSE = SSE/DFE;

		FValueR = MSR/MSE;		/* F value computation */

		/* compute probability of F value */
		PValueR = XfStat.PValueFtn(DFR, DFE, FValueR);

		MCC  = Math.sqrt((1.0 - SSE/SST));	/* MCC and related computation */
		CMD  = (SSR/SST);
		ACMD = (1.0 - ((SSE/DFE)/(SST/DFT)));
		SDE  = Math.sqrt((SSE/DFE));

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/* compute the standard error of beta coeff and t Statistics of beta */
	private void calcBetaStdError() throws Exception {

		String methodName   = "calcBetaStdError";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i;

		if (traceFlag) tracer.trace(2, this, "SSE "+SSE);
		if (traceFlag) tracer.trace(2, this, "DFE "+DFE);
		if (traceFlag) tracer.trace(2, this, "MSE "+MSE);

		seb = new double[countCols];   /* standard error of beta coeff [j] */
		tb   = new double[countCols];   /* t value of beta coeff [j] */
		pt   = new double[countCols];   /* probability of t-value    */

		// Equals DFE, because countCols is IDColCount + 1.
		double dof = totalCount - countCols;   /* degree of freedom of ttail */
		for (i =0; i<countCols; i++) {
			if (traceFlag) tracer.trace(2, this, "IXPrimeX[ "+ i +" ] "+ IXPrimeX[i][i]);
			if (traceFlag) tracer.trace(2, this, "XPrimeY[ "+ i +" ] "+ XPrimeY[i]);
			// The standard error of coefficient i is the square root of MSE times the i-th
			// diagonal entry of the inverse of X'X; with MSE 2 and a diagonal of 0.5, seb is 1,
			// and a coefficient of 3 gives t 3.
			seb[i] = Math.sqrt(MSE * IXPrimeX[i][i]);
			tb[i]  = XPrimeY[i]/seb[i];
			try  {
				  // The arguments follow the incomplete beta form of a two-sided Student t tail
				  // probability.
				  pt[i] = XfStat.BetaI((dof/2.0),(0.5),(dof/(dof + tb[i]*tb[i])));
			} catch (Exception e) {
				  // Any failure in XfStat.BetaI stores NaN, which is later written as NULL.
				  pt[i] = Double.NaN;
			}
		}

		/* display the outcomes */
		for (i =0; i<countCols; i++) {
			if (traceFlag) tracer.trace(2, this, "std-err-beta[ "+ i + " ] "+seb[i]);
		}

		for (i =0; i<countCols; i++) {
			if (traceFlag) tracer.trace(2, this, "tstat-beta[ "+ i + " ] "+tb[i]);
		}

		for (i =0; i<countCols; i++) {
			if (traceFlag) tracer.trace(2, this, "pvalue-tstat-beta[ "+ i + " ] "+pt[i]);
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}



	/* multiply the transpose of matrix pX by vector pV -> rX */
	private void multiVector(double [] rX,
							   double [] pV,
							   double [][] pX,
							   int pRow,
							   int pCol)
				  throws Exception {

		String methodName   = "multiVector";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i,j;

		// Computes X'y: rX[j] is the sum over rows of column j times pV; for the example, column 1
		// gives 0*1 + 1*2 + 2*3 = 8.
		for (j=0; j<pCol; j++) {
			double temp = 0.0;
			for (i =0; i< pRow; i++) {
				temp +=(pX[i][j] * pV[i]);
			}
			rX[j] = temp;
		}
		if (traceFlag) tracer.exit(1, this, methodName);
	}





	/* multiply the transpose of matrix pX by pX -> rX */
	private void multiMatrix(double [][] rX,
							   double [][] pX,
							   int pPRow,
							   int pPCol)
				  throws Exception {

		String methodName   = "multiMatrix";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i,j,k;

		// Computes X'X, whose entry (i,j) is the dot product of columns i and j, so the result is
		// symmetric; only the top pPCol rows of rX are written.
		for (i=0; i<pPCol; i++) {
			for (j=0; j<pPCol; j++) {
				double temp = 0.0;
				for(k=0; k< pPRow; k++) {
					temp += (pX[k][i] * pX[k][j]);
				}
				rX[i][j] = temp;
			}
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}




	/*
	 * Calculates the beta coefficients with the LU decomposition method.
	 * Solves (pX)b = rBCoeff, overwriting rBCoeff with b, and fills rIX
	 * with the inverse of pX. pX is overwritten by its LU decomposition.
	 */
	private void calBCoeff(double[][] pX,
							int pPCol,
							double[] rBCoeff,
							double [][] rIX)
						   throws Exception {

		String methodName   = "calBCoeff";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i,j;

		double [] dummy = new double [pPCol];
		int [] permutation = new int [pPCol];


		/*     decompose pX into L and U; a zero row leaves no solution   */
		if (luDecomposition(pX,pPCol,permutation) != 0) {
			// luDecomposition fails only when a whole row is exactly zero, such as an independent
			// column that is 0 in every row.
			Object[] args = {"RegressionXfSP", methodName, XfRes.Bundle.getString("errorInputValue")};
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
		}

		// Solves the coefficients first, reusing the factored pX; luBack leaves pX and permutation
		// unchanged.
		luBack(pX,pPCol,permutation, rBCoeff);


		/*     rIX equals pX-1, solved one unit column at a time          */
		for (j=0; j<pPCol; j++) {
			for(i=0; i<pPCol; i++) {
				dummy[i]=0.0;
			}
			// Column j of the inverse is the solution for the unit vector e_j; dummy is reset each
			// time because luBack overwrites it with its result.
			dummy[j]=1.0;
			luBack(pX,pPCol,permutation,dummy);
			for(i=0;i<pPCol;i++) {
				rIX[i][j]=dummy[i];
			}
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}




	/*     LU factorization of real matrix pX,                          */
	/*     overwrites pX  and records pivoting in permutation.          */
	/*                                                                  */
	/*         for no singular matrix input. pX is return in which the  */
	/*         lower triangle is replaced by the corresponding rows of  */
	/*         the unit lower triangular matrix L, and the diagonal and */
	/*         upper triangle of pX contains U.                         */
	/*         if a row of pX is all zero, -1 is returned and pX and    */
	/*         permutation are left unchanged.                          */
	private int luDecomposition(double[][] pX,
								int pPCol,
								int [] permutation)
				throws Exception {

		String methodName   = "luDecomposition";
		if (traceFlag) tracer.entry(1, this, methodName);

		int       index           = 0;
		int       i               = 0;
		int       j               = 0;
		int       k               = 0;
		boolean  singular         = false;
		int       permutationSign = 1;
		double    tolerance       = 0.000001;
		double    TINY            = 1.0e-20;


		// vv[i] is 1 over the largest absolute value in row i and scales the pivot choice; for row
		// [2,-8], vv is 0.125.
		double [] vv = new double[pPCol];

		for (i = 0; i < pPCol; i++) {
			double theBig = 0.0;
			for (j = 0; j < pPCol; j++) {
				double temp = Math.abs(pX[i][j]);
				if (temp > theBig) {
					theBig = temp;
				}
			}

			// Because of the == 0.0 term, the method returns -1 only when every entry of the row
			// is exactly zero.
			singular = ((Math.abs(theBig) < tolerance) && (theBig == 0.0));

			if (singular) {
				if (traceFlag) tracer.trace(1, this, "luDecomposition: matrixNearSingular" );
				if (traceFlag) tracer.exit(1, this, methodName);
				return -1;
			} else {
				// implicit scaling factor of the row
				vv[i] = 1.0/theBig;
			}
		}


		// This is the loop over columns
		for (j = 0; j < pPCol; j++) {

			// Crout step: the entries above the diagonal in column j are reduced by the products
			// of L and U already computed.
			for (i = 0; i < j ; i++) {
				double sum = pX[i][j];
				for (k = 0; k < i ; k++) {
					sum -= pX[i][k] * pX[k][j];
				}
				pX[i][j] = sum;
			}


			// The diagonal and lower entries are reduced the same way, and the row with the
			// largest scaled magnitude becomes the pivot; because the test is >=, the later row
			// wins a tie.
			double theBig = 0.0;
			for (i = j ; i < pPCol ; i++) {
				double sum = pX[i][j];
				for (k = 0 ; k < j ; k++) {
					sum -= pX[i][k] * pX[k][j];
				}
				pX[i][j] = sum;
				double dumb = vv[i]*(Math.abs(sum));
				if (dumb >= theBig) {
					theBig = dumb;
					index = i;
				}
			}


			permutationSign = 1;
			if (j != index) {
				permutationSign = -1;
				// swap the pivot row into place
				for (k = 0 ; k < pPCol ; k++) {
					double save    = pX[index][k];
					pX[index][k]   = pX[j][k];
					pX[j][k]       = save;
				}
				// After the swap, the scale factor follows its row; the pivot row's own factor is
				// no longer needed.
				vv[index] = vv[j];
			}

			// permutation[j] records the row swapped into position j, which luBack replays in
			// order.
			permutation[j] = index;
			if (Math.abs(pX[j][j]) < tolerance) {
				singular = ((Math.abs(pX[j][j]) < tolerance) && (pX[j][j] == 0.0 ));
				if (singular) {
					// Only an exact zero pivot is replaced, with TINY, so the divisions that
					// follow stay finite; pivots that are small but nonzero are kept.
					pX[j][j] = TINY;
				}
			}

			// The last column has no rows below its diagonal to divide.
			if (j != (pPCol - 1)) {
				double dumb = 1.0/(pX[j][j]);
				for (i = j+1 ; i < pPCol ; i++) {
					pX[i][j] *= dumb;
				}
			}
		}    // end-for
		if (traceFlag) tracer.exit(1, this, methodName);
		return 0;
	}




	/*       Solves the set of pPCol linear equations A*x = rBCoeff.      *|
	 |*       pX holds the LU decomposition of A and permutation the row  *|
	 |*       pivots, both as produced by luDecomposition.                *|
	 |*       rBCoeff is input as the right-hand side vector and returns  *|
	 |*       with the solution vector x; pX and permutation are not      *|
	 |*       modified and can be reused for other right-hand sides.      */
	private void luBack(double[][] pX,
						int pPCol,
						int [] permutation,
						double [] rBCoeff)
				throws Exception {

		String methodName   = "luBack";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i;    // to be used in loop body
		int index;  // to be used in loop body
		int ii;    // used in loop body
		int ll;    // used in loop body
		double sum;  // used both in loop body and after

		//  do the forward transformation
		for (i = 0, ii = 0; i < pPCol; i++) {
			// Each step applies the recorded row swap to the right-hand side as it goes, instead
			// of permuting it beforehand.
			index         = permutation[i];
			sum           = rBCoeff[index];
			rBCoeff[index] = rBCoeff[i];
			// ii starts at 0 and changes only when it is already nonzero, so every row subtracts
			// all earlier entries; L has a unit diagonal, so no division is needed here.
			if (ii == 0) {
				for (ll = ii ; ll < i ; ll++) {
					sum -= pX[i][ll] * rBCoeff[ll];
				}
			} else if (sum != 0.0) {
				ii = i;
			}
			rBCoeff[i] = sum;
		}

		//  now do the back substitution
		for (i = pPCol-1 ; i >= 0 ; i--) {
			sum = rBCoeff[i];
			for (ll = i+1 ; ll < pPCol ; ll++) {
				sum -= pX[i][ll] * rBCoeff[ll];
			}
			// Back substitution through U; each step divides by the pivot stored on the diagonal.
			rBCoeff[i] = sum/pX[i][i];
		}
		if (traceFlag) tracer.exit(1, this, methodName);
	}




	/* compute the residuals pV - pX*pB -> rR */
	private void calResidual(double[] pV,
							   double[][] pX,
							   double[] pB,
							   int pRow,
							   int pPCol,
							   double [] rR)
						   throws Exception {

		String methodName   = "calResidual";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i,k;

		// Example: y = [3,5], rows [1,1] and [1,2], b = [1,2] give predictions 3 and 5, so both
		// residuals are 0.
		for (i =0; i<pRow; i++) {
			double temp = 0.0;
			for (k =0; k<pPCol; k++) {
				temp = temp + pX[i][k]*pB[k];
			}
			rR[i] = (pV[i] - temp);
		}

		if (traceFlag) tracer.exit(1, this, methodName);
	}




	private double calSSE(double [] pR, int pRow)
				  throws Exception {

		String methodName   = "calSSE";
		if (traceFlag) tracer.entry(1, this, methodName);

		int i;
		double result;

		result = 0.0;
		// Sum of squared residuals; residuals [0.5,-0.5] give 0.5.
		for (i=0; i<pRow; i++) {
			result +=(pR[i]*pR[i]);
		}

		if (traceFlag) tracer.exit(1, this, methodName);
		return result;
	}


}
