package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;

/**
 * SubtotalXfSP
 *
 * Subtotal stored procedure that will subtotal data, based on the
 * specified periods.
 */
public class SubtotalXfSP extends StoredProc {
   private static final String sccsid = "@(#) SubtotalXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:29:49";
   private static final String copyright_notice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1998 " +
           "All Rights Reserved. US Government Users Restricted Rights - Use, " +
           "duplication or disclosure restricted by GSA ADP Schedule Contract " +
           "with Examplesoft.";

   private static final String xfName = "Subtotal";  // Name of this transformer

   // Input parameters
   private String  inTable = null;     // Input table name
   private String  logTable = null;    // Log table name
   private int     logRunId = 0;       // Log run identifier
   private String  dateCol = null;     // Date column name
   private String  groupCols = null;   // Group-by column list
   private String  inParms = null;     // Subtotal parms

   // Fully qualified table name (catalog/schema/table)
   private String  tableCatalog = null;
   private String  tableSchema = null;
   private String  tableName = null;

   // Primary Key Members
   private int     PKColCount;         // Number of PK columns
   private String[] PKColArray;        // PK column list
   private int[]   PKTypeArray;        // PK data types
   private boolean[] PKQuoteArray;     // PK requires quotes in SQL

   // Group-by Members
   private int     GBColCount;         // Number of GB columns
   private String[] GBColArray;        // GB column list
   private Object[] GBObjArray;        // GB data objects

   // Subtotal Members
   private int     stBlkCount;         // Number of subtotal parms
   private STParmBlk[]  stBlkArray;    // Subtotal parm block array

   // Database/logging support members
   private Connection con;
   private XfDbLog xfLog;
   private int     logLevel;

   // Debug level (pre-logging)
   private boolean DEBUG = false;

   // Tracing support members
   private XfTableTracer tracer;
   private int      traceLevel;
   private boolean  traceFlag = false;

   // Update flag: only the first update statement is traced
   private boolean  updateFlag = true;

   // Period constants
   private static int WEEK = 1;
   private static int SEMIMONTH = 2;
   private static int MONTH = 3;
   private static int QUARTER = 4;
   private static int YEAR = 5;

/**
 * SubtotalXfSP
 *
 * Standard constructor.
 */
public SubtotalXfSP() throws Exception {
}

/**
 *  Subtotal
 *
 *  Stored Procedure Interface method.
 *
 *      inTableName    Table to be subtotaled
 *      logTableName   "Tx" Database Logging to use (null for none)
 *      logRunId       Log run identifier
 *      dateColName    Input date column name
 *      groupColList   Group-by column list
 *      subtotalParms  Subtotal specifications
 *
 *  Exceptions:
 *
 *    Parms not supplied
 *    Driver internal error
 *
 */
public void Subtotal(
      String  inTableName,
      String  logTableName,
      int     logRunId,
      String  dateColName,
      String  groupColList,
      String  subTotalParms
   ) throws Exception, SQLException {

   try {
      // isNull is tested first so length() is only called on a supplied argument. An empty log
      // table name also turns logging off.
      if ((isNull(2)) || (logTableName.length() == 0))  // Logging? (yes - optional)
         logTable = null;
      else
         logTable = new String(logTableName);           // Save Table Name
      if (isNull(3))                                    // Run Identifier? (yes - optional)
         this.logRunId = 0;
      else
         this.logRunId = logRunId;                      // Save Run Identifier
      // Logging is set up before the required parameters are checked, so the handlers below also
      // log a missing-parameter exception.
      con = getConnection();                            // Connect to database
      xfLog = new XfDbLog(con, logTable, xfName, this.logRunId);  // Log support
      logLevel = xfLog.getLoggingLevel();               // Get log level set
      tracer = new XfTableTracer(xfLog);                // Tracing support
      // Log levels below 4 leave tracing off. Level 4 maps to trace level 0 and level 6 to trace
      // level 2.
      traceLevel = logLevel - 4;                        // Trace level
      if (traceLevel >= 0) {
         traceFlag = true;
         tracer.setTraceLevel(traceLevel);
         tracer.setTraceFormat(9);
      }
      if (traceFlag) tracer.trace(1, this, "Start Subtotal");
      if (traceFlag) tracer.trace(1, this, "sccsid: " + sccsid);

      // Check required parameters
      // Input Table Name
      if ((isNull(1)) || (inTableName.length() == 0)) {
         Object[] args = new Object[1];
         args[0] = XfRes.Bundle.getString("inputTableName");
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), args));
      }
      inTable = new String(inTableName);

      // Date Column Name
      if ((isNull(4)) || (dateColName.length() == 0)) {
         Object[] args = new Object[1];
         args[0] = XfRes.Bundle.getString("dateColumn");
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), args));
      }
      dateCol = new String(dateColName);

      // Group-by Columns
      if (isNull(5))
         {
         groupCols = null;
         GBColCount = 0;    // default
      } else groupCols = new String(groupColList);

      // Subtotal Parms
      if ((isNull(6)) || (subTotalParms.length() == 0)) {
         Object[] args = new Object[1];
         args[0] = XfRes.Bundle.getString("subTotalColumns");
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), args));
      }
      inParms = new String(subTotalParms);

      // Get supporting information for the request
      getPrimaryKeyCols();
      getGroupCols();
      getParms();
      checkParms();
      initFtns();

      // Process the request
      processRequest(); 

      if (traceFlag) tracer.trace(1, this, "End Subtotal");
   }
   catch (SQLException e) {
      // With a log available, the exception is logged and replaced by a generic one. Failures
      // before the log exists are rethrown unchanged.
      if (xfLog != null) {
         xfLog.logSQLException(e);
         xfLog.logStackTrace(e);
         throw (xfLog.getGenericSQLException(e));
      }
      else
         throw(e);
   }
   catch (Exception e) {
         if (xfLog != null) {
            xfLog.logException(e);
            xfLog.logStackTrace(e);
            throw (xfLog.getGenericException(e));
         }
         else
            throw(e);
   }
   finally {
      // The log is closed on every path, including failures.
      if (xfLog != null)
         xfLog.close();
   }
}

/**
 * getPrimaryKeyCols
 *
 * Load the primary key information for the input table.
 *
 */
private void getPrimaryKeyCols()
   throws Exception {

   String methodName = "getPrimaryKeyCols";
   if (traceFlag) tracer.entry(1, this, methodName);
   ResultSet rs = null;

   // Determine if the table exists.
   if (tableExists(inTable) == false) {
      Object[] args = new Object[1];
      args[0] = XfRes.Bundle.getString("inputTable");
      throw new Exception(MessageFormat.format(XfRes.Bundle.getString("errAccessingTable"), args));
   }

   // Get the metadata for the table
   DatabaseMetaData dbMetaData = con.getMetaData();

   // Parse the table name into CATALOG.SCHEMA.TABLENAME.
   parseTableName(inTable);

   // Build an array of the primary key column names.
   // Loop 1:  Get number of columns in the primary key.
   rs = dbMetaData.getPrimaryKeys(tableCatalog, tableSchema, tableName);
   // The empty loop only counts rows. The key metadata is read a second time below because this
   // first pass sizes the arrays.
   for (PKColCount = 0; rs.next(); PKColCount++);
   rs.close();
   rs = null;

   // Check for valid primary key.
   if (PKColCount == 0) {
      Object[] args = new Object[1];
      args[0] = XfRes.Bundle.getString("inputTable");
      throw new Exception(MessageFormat.format(XfRes.Bundle.getString("noPrimaryKey"), args));
   }

   // Loop 2:  Create an array of the primary key column names.
   PKColArray = new String[PKColCount];
   rs = dbMetaData.getPrimaryKeys(tableCatalog, tableSchema, tableName);
   int i = 0;
   while (rs.next()) {
      String colName = rs.getString("COLUMN_NAME");
      // Names with a blank or single quote get double quotes so they can be placed directly into
      // SQL text. convertDB2toJDBC strips the quotes again for metadata lookups.
      PKColArray[i] = convertJDBCtoDB2(colName);
      i++;
   }
   rs.close();
   rs = null;

   // Build an array of the primary key column data types.
   PKTypeArray = new int[PKColCount];
   for (int j = 0; j < PKColCount; j++) {
      String jdbcName = convertDB2toJDBC(PKColArray[j]);
      rs = dbMetaData.getColumns(tableCatalog, tableSchema, tableName, jdbcName);
      // A key column missing from the column metadata is reported as a missing primary key.
      if (!rs.next()) {
         Object[] args = new Object[1];
         args[0] = XfRes.Bundle.getString("inputTable");
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("noPrimaryKey"), args));
      }
      PKTypeArray[j] = rs.getInt("DATA_TYPE");
      rs.close();
      rs = null;
   }

   // Initialize the array of data type quote requirements.
   PKQuoteArray = new boolean[PKColCount];
   for (int j = 0; j < PKColCount; j++) {
      PKQuoteArray[j] = false;
      // Character and date/time keys need quoted literals in the generated WHERE clause. All other
      // types are written bare.
      if ((PKTypeArray[j] == Types.CHAR) || (PKTypeArray[j] == Types.VARCHAR) ||
          (PKTypeArray[j] == Types.LONGVARCHAR) || (PKTypeArray[j] == Types.DATE) ||
          (PKTypeArray[j] == Types.TIME) || (PKTypeArray[j] == Types.TIMESTAMP))
         PKQuoteArray[j] = true;
   }

   rs = null;
   if (traceFlag) tracer.exit(1, this, methodName);

}

/**
 * parseTableName
 *
 * Helper method that decomposes the fully-qualified table name into
 * its component parts.  Only called once per execution.
 *
 *    The format is:
 *
 *      catalog.schema.table or schema.table or table
 *
 *    If either the catalog or schema is omitted, it is set to null.
 */
private void parseTableName(String fullTableName)
   throws Exception
{
   String methodName = "parseTableName";
   if (traceFlag) tracer.entry(1, this, methodName);

   // Initialize catalog, schema and table name.
   tableCatalog = null;
   tableSchema  = null;
   tableName    = null;

   // Parse the fully-qualified table name.
   XfStringTokenizer st;
   st = new XfStringTokenizer(fullTableName, ".");
   int numTokens = st.countTokens();
   // Anything other than one, two or three dot-separated parts is rejected. An omitted catalog or
   // schema stays null, which the JDBC metadata calls take as no restriction.
   if (numTokens == 1)
      tableName = new String(st.nextToken());
   else if (numTokens == 2) {
      tableSchema = new String(st.nextToken());
      tableName = new String(st.nextToken());
   }
   else if (numTokens == 3) {
      tableCatalog = new String(st.nextToken());
      tableSchema = new String(st.nextToken());
      tableName = new String(st.nextToken());
   }
   else {
      Object[] args = new Object[1];
      args[0] = XfRes.Bundle.getString("inputTableName");
      throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), args));
   }

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * getGroupCols
 *
 * Load the group-by columns.
 *
 */
private void getGroupCols()
   throws Exception {

   String methodName = "getGroupCols";
   if (traceFlag) tracer.entry(1, this, methodName);
   XfStringTokenizer st;

   // If group by parm was omitted, return.
   if (groupCols == null) {
      GBColCount = 0;
      return;
   }

   // Parse the group by columns.  Remove parens (actually replace with a blank)
   groupCols = removeParens(groupCols);
   st = new XfStringTokenizer(groupCols, ",");
   GBColCount = st.countTokens();
   // A list with no names leaves the group arrays null. Every later use is guarded by GBColCount.
   if (GBColCount == 0) return;

   // Create arrays for the group-by columns and group objects.
   GBColArray = new String[GBColCount];
   // Each column gets two slots for checkGroup: the even one holds the current row's value, the
   // odd one the previous row's.
   GBObjArray = new Object[GBColCount * 2];  // double entry size for comparisons

   // Process each group by column
   for (int i = 0; i < GBColCount; i++) {

      int j = i * 2;  // index into GBObjArray

      // Save the group by column and initialize the array entry
      GBColArray[i] = new String(st.nextToken().trim());
      GBObjArray[j] = null;
      GBObjArray[j + 1] = null;

      // Check that the group by column is not the date column
      if (GBColArray[i].equalsIgnoreCase(dateCol)) {
         throw new Exception(XfRes.Bundle.getString("STGroupColDateCol"));
      }

   }  // end for

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * getParms
 *
 * Load the subtotal information.  The subtotal parms are delimited
 * by semicolons (;).  Each parameter has three subparms that are
 * delimited by commas (,).
 *
 */
private void getParms()
   throws Exception {

   String methodName = "getParms";
   if (traceFlag) tracer.entry(1, this, methodName);
   String[] tempStringArray;

   // Determine how many subtotal parameter blocks were specified.
   String delim = ";";
   // The expected form is in,out,period blocks separated by semicolons, for example
   // "(SALES,SALES_MTD,3);(QTY,QTY_YTD,5)".
   XfStringTokenizer st = new XfStringTokenizer(inParms, delim);
   int numBlks = st.countTokens();
   if (numBlks == 0) {
      Object[] args = new Object[1];
      args[0] = XfRes.Bundle.getString("subTotalColumns");
      throw new Exception(MessageFormat.format(XfRes.Bundle.getString("missingReqParm"), args));
   }
   tempStringArray = new String[numBlks];
   for (int i = 0; i < numBlks; i++)
         tempStringArray[i] = st.nextToken();
   stBlkCount = numBlks;
   stBlkArray = new STParmBlk[stBlkCount];   // create the correct size array

   // Process each subtotal block
   for (int i = 0; i < stBlkCount; i++) {

      // Split the block into its various parts, then verify the
      // correct number of subparms was supplied.  Remove parens
      // before proceeding.
      String stBlk = tempStringArray[i];
      stBlk = removeParens(stBlk);
      delim = ",";
      st = new XfStringTokenizer(stBlk, delim);
      int numParms = st.countTokens();
      // Each block needs exactly an input column, an output column and a period, in that order.
      if (numParms != 3) {
          Object[] args = new Object[1];
          args[0] = XfRes.Bundle.getString("subTotalColumns");
          throw new Exception(MessageFormat.format(XfRes.Bundle.getString("invalidParm"), args));
      }

      // Allocate the parm block
      stBlkArray[i] = new STParmBlk();

      // Move the subparms into the parm block
      stBlkArray[i].inColumn = st.nextToken();
      stBlkArray[i].outColumn = st.nextToken();
      // A non-numeric period throws NumberFormatException, which Subtotal logs like any other
      // failure.
      stBlkArray[i].stPeriod = Integer.parseInt(st.nextToken());

   }  // end for

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * checkParms
 *
 */
private void checkParms()
   throws Exception {

   String methodName = "checkParms";
   if (traceFlag) tracer.entry(1, this, methodName);

   for (int i = 0; i < stBlkCount; i++) {

      // Verify the period specification.
      boolean validPeriod = false;
      // Only the period codes WEEK through YEAR, 1 to 5, are accepted.
      if ((stBlkArray[i].stPeriod == WEEK)  ||
          (stBlkArray[i].stPeriod == SEMIMONTH) ||
          (stBlkArray[i].stPeriod == MONTH) ||
          (stBlkArray[i].stPeriod == QUARTER) ||
          (stBlkArray[i].stPeriod == YEAR))
          validPeriod = true;
      if (!validPeriod) throw new Exception (XfRes.Bundle.getString("STPeriodInvalid"));

      // Check that the date column names were not specified
      // for the subtotal columns.  Also check that the
      // subtotal column names were not specified as a group
      // by column.
      if ((stBlkArray[i].inColumn.equalsIgnoreCase(dateCol)) ||
          (stBlkArray[i].outColumn.equalsIgnoreCase(dateCol)))
         throw new Exception(XfRes.Bundle.getString("STDataColDateCol"));
      for (int j = 0; j < GBColCount; j++)
         if ((stBlkArray[i].inColumn.equalsIgnoreCase(GBColArray[j])) ||
             (stBlkArray[i].outColumn.equalsIgnoreCase(GBColArray[j])))
            throw new Exception(XfRes.Bundle.getString("STDataColGroupCol"));
   
   }

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * initFtns
 *
 */
private void initFtns()
   throws Exception {

   String methodName = "initFtns";
   if (traceFlag) tracer.entry(1, this, methodName);

   // This runs after checkParms, so every STFunction gets one of the five valid periods. One
   // function per block keeps each running subtotal separate.
   for (int i = 0; i < stBlkCount; i++)
      stBlkArray[i].stFtn = new STFunction(stBlkArray[i].stPeriod);

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * processRequest
 *
 */
private void processRequest()
   throws Exception {

   String methodName = "processRequest";
   if (traceFlag) tracer.entry(1, this, methodName);
   String sqlString;
   ResultSet rs = null;
   Statement selStmt = null;
   Statement updtStmt = null;

   // Create statements to execute the select and update commands.
   selStmt = con.createStatement();
   updtStmt = con.createStatement();

   // Build the select SQL string and execute.
   sqlString = buildSelect();
   rs = selStmt.executeQuery(sqlString);

   // Process the selected rows.
   while (rs.next()) {

      // Fetch the column values.
      getColValues(rs);

      // Build the update SQL string and execute.
      sqlString = buildUpdate(rs);
      // Each row is updated by key through a second statement while the select cursor on the same
      // table stays open.
      updtStmt.executeUpdate(sqlString);

      // Clear the update SQL string print flag.
      updateFlag = false;

   }

   // End processing.
   rs.close();
   rs = null;
   selStmt.close();
   selStmt = null;
   updtStmt.close();
   updtStmt = null;

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * buildSelect
 *
 */
private String buildSelect()
   throws Exception {

   String methodName = "buildSelect";
   if (traceFlag) tracer.entry(1, this, methodName);
   String sqlString = null;

   // Use a StringBuffer.
   StringBuffer sBuf = new StringBuffer(100);
   sBuf.append("SELECT ");

   // Add the primary key columns to the SQL string.
   for (int i = 0; i < PKColCount; i++) {
      sBuf.append(PKColArray[i]);
      sBuf.append(", ");
   }

   // Add the input columns to the SQL string.
   for (int i = 0; i < stBlkCount; i++) {
      sBuf.append(stBlkArray[i].inColumn);
      sBuf.append(", ");
   }

   // Add the group by columns to the SQL string.
   if (GBColCount != 0) {
      for (int i = 0; i < GBColCount; i++) {
         sBuf.append(GBColArray[i]);
         sBuf.append(", ");
      }
   }

   // Add the date column.
   sBuf.append(dateCol);
   sBuf.append(" ");

   // Build the FROM table clause.
   String suffix = new String(" FROM ").concat(inTable);
   sBuf.append(suffix);

   // Build the ORDER BY clause.
   if (GBColCount == 0) {
      suffix = new String(" ORDER BY ").concat(dateCol);
      sBuf.append(suffix);
   } else {
      // The raw group-by text, with its parentheses already blanked, is reused as the sort list.
      // Ordering by group, then date, then key lets a running subtotal be computed row by row.
      suffix = new String(" ORDER BY ").concat(groupCols).
                concat(", ").concat(dateCol);
      sBuf.append(suffix);
   }

   // Add the primary key columns to the SQL string.
   for (int i = 0; i < PKColCount; i++) {
      sBuf.append(", ");
      sBuf.append(PKColArray[i]);
   }

   // Convert the StringBuffer to a String.
   sqlString = sBuf.toString();
   if (traceFlag) tracer.trace(1, this, "Select SQL = " + sqlString);

   if (traceFlag) tracer.exit(1, this, methodName);
   return(sqlString);
}

/**
 * getColValues
 *
 */
private void getColValues(ResultSet rs)
   throws Exception {

   // Initialize period subtotal columns.
   for (int i = 0; i < stBlkCount; i++) {
      // Reset on every row so a block never keeps the previous row's value.
      stBlkArray[i].inValue = 0.0;
      stBlkArray[i].inFlag = false;
   }

   // Retrieve the column values.
   int i = 0;
   // i only advances once the current block has been read. Each distinct input column is fetched
   // once and copied into every later block naming it, compared case-insensitively. rs.getDouble
   // yields 0 for SQL NULL.
   while (i < stBlkCount) {
      if (!stBlkArray[i].inFlag) {
         String jdbcName = convertDB2toJDBC(stBlkArray[i].inColumn);
         stBlkArray[i].inValue = rs.getDouble(jdbcName);
         stBlkArray[i].inFlag = true;
         // Stop after the last block, since there is nothing after it to copy into.
         if (i + 1 == stBlkCount) break;
         for (int j = i + 1; j < stBlkCount; j++) {
            if (stBlkArray[j].inColumn.equalsIgnoreCase(stBlkArray[i].inColumn)) {
               stBlkArray[j].inValue = stBlkArray[i].inValue;
               stBlkArray[j].inFlag = true;
            }
         }
         continue;
      }
      else i++;
   }

}

/**
 * buildUpdate
 *
 */
private String buildUpdate(ResultSet rs)
   throws Exception {

   String methodName = "buildUpdate";
   // Entry and exit are traced only for the first row's update.
   if ((updateFlag) && (traceFlag)) tracer.entry(1, this, methodName);
   String sqlString = null;

   // Use a StringBuffer.
   StringBuffer sBuf = new StringBuffer(100);

   // Check if the group by column values are unchanged.
   boolean sameGroup = checkGroup(rs);

   // Build the UPDATE clause.
   String suffix = "UPDATE ".concat(inTable).concat(" SET ");
   sBuf.append(suffix);

   // Build the SET clause.
   java.sql.Date sqlDate = rs.getDate(convertDB2toJDBC(dateCol));
   for (int j = 0; j < stBlkCount; j++) {

      double inValue = stBlkArray[j].inValue;
      // Rows arrive ordered by group, date and key, so each function sees its running total in
      // sequence. A false sameGroup lets it start over for a new group.
      double subValue = stBlkArray[j].stFtn.getSTValue(inValue, sqlDate, sameGroup);
      // The double is written in Java's text form, for example 1250.0, or 1.0E7 for ten million.
      suffix = stBlkArray[j].outColumn.concat(" = ").concat(subValue+"");
      sBuf.append(suffix);
      if (j != stBlkCount - 1) sBuf.append(", ");

   }  // end for

   // Build the WHERE clause
   sBuf.append(" WHERE ");
   for (int i = 0; i < PKColCount; i++) {

      // Save the equality expression for the primary key column.
      suffix = PKColArray[i].concat(" = ");
      sBuf.append(suffix);
      if (PKQuoteArray[i]) sBuf.append("'");
      String keyValue = String.valueOf(rs.getObject(convertDB2toJDBC(PKColArray[i])));
      // Quoted key values have embedded quotes doubled, so O'Neil becomes 'O''Neil'. Keys of other
      // types are written bare.
      if (PKQuoteArray[i]) keyValue = keyValue.replace("'", "''");  // escape embedded quotes
      sBuf.append(keyValue);
      if (PKQuoteArray[i]) sBuf.append("'");

      // Append an "AND" to all but the last key entry.
      if (i != PKColCount - 1) sBuf.append(" AND ");

   }  // end for

   // Convert StringBuffer to a String.
   sqlString = sBuf.toString();
   if (updateFlag) {
      if (traceFlag) tracer.trace(1, this, "Update SQL = " + sqlString);
      if (traceFlag) tracer.exit(1, this, methodName);
   }

   return(sqlString);
}

/**
 * checkGroup
 *
 */
private boolean checkGroup(ResultSet rs)
   throws Exception {

   boolean sameGroup = true;
   // With no group-by columns every row is in the same group, so only the period can restart a
   // subtotal.
   if (GBColCount == 0) return(sameGroup);

   for (int i = 0; i < GBColCount; i++) {
      // Slot j holds this row's value and slot j + 1 holds the previous row's. On the first row
      // the previous slots are still null, so the row counts as a new group unless every group
      // value is null.
      int j = i * 2;
      String jdbcName = convertDB2toJDBC(GBColArray[i]);
      GBObjArray[j] = rs.getObject(jdbcName);
      // Objects.equals treats two SQL NULLs as equal, so consecutive rows with null group values
      // stay in one group.
      if (!java.util.Objects.equals(GBObjArray[j], GBObjArray[j + 1]))
         sameGroup = false;
      // The current value is copied into the odd slot so the next row compares against it. Calling
      // checkGroup more than once per row would make every later call report the same group.
      GBObjArray[j + 1] = GBObjArray[j];
   }

   return(sameGroup);
}

/**
 * clearOutputCols
 *
 */
@SuppressWarnings("unused")
private void clearOutputCols()
   throws Exception {

   String methodName = "clearOutputCols";
   if (traceFlag) tracer.entry(1, this, methodName);

   Statement stmt = con.createStatement();
   String sqlString = buildUpdateClear();
   stmt.executeUpdate(sqlString);
   stmt.close();
   stmt = null;

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * buildUpdateClear
 *
 */
private String buildUpdateClear()
   {
   
   String methodName = "buildUpdateClear";
   if (traceFlag) tracer.entry(1, this, methodName);
   String sqlString;

   // Use a StringBuffer.
   StringBuffer sBuf = new StringBuffer(100);

   // Build the UPDATE clause.
   String suffix = "UPDATE ".concat(inTable).concat(" SET ");
   sBuf.append(suffix);

   // Build the SET clause.
   for (int i = 0; i < stBlkCount; i++) {

      // Every output column is set to 0 on every row of the input table, since there is no WHERE
      // clause.
      suffix = stBlkArray[i].outColumn.concat(" = 0 ");
      sBuf.append(suffix);
      if (i != stBlkCount - 1) sBuf.append(", ");

   }

   /* Convert StringBuffer to a String. */
   sqlString = sBuf.toString();
   if (traceFlag) tracer.exit(1, this, methodName);

   return(sqlString);
}

/**
 * tableExists
 *
 */
private boolean tableExists(String tableName)
   throws Exception {

   String methodName = "tableExists";
   if (traceFlag) tracer.entry(1, this, methodName);
   boolean exists;

   Statement stmt = con.createStatement();
   // WHERE 1 = 2 matches no rows, so the query only tests that the table name resolves and can be
   // read. Any exception counts as not existing.
   String sqlString = new StringBuffer("SELECT COUNT (*) FROM ").append(tableName).append(" WHERE 1 = 2 ").toString();
   try {
      stmt.executeQuery(sqlString).close();
      exists = true;
   }

   catch(Exception e) {
      exists = false;
   }

   stmt.close();
   stmt = null;

   if (traceFlag) tracer.exit(1, this, methodName);
   return(exists);
}

/**
 * deleteTable
 *
 */
@SuppressWarnings("unused")
private void deleteTable(String tableName)
   throws Exception {

   String methodName = "deleteTable";
   if (traceFlag) tracer.entry(1, this, methodName);
   String sqlString;

   Statement stmt = con.createStatement();
   sqlString = new StringBuffer("DELETE FROM ").append(tableName).toString();
   stmt.executeUpdate(sqlString);
   stmt.close();
   stmt = null;

   if (traceFlag) tracer.exit(1, this, methodName);
}

/**
 * convertDB2toJDBC
 *
 * Convert dbColumnName to jdbcName.
 *
 * If captialization is required, surrounding double-quotes will
 * be included in dbColumnName.  The JDBC Driver requires the
 * double quotes to be removed.
 */
private String convertDB2toJDBC(String dbColumnName) {

   // Local variables
   String jdbcName = new String(dbColumnName);  // to be returned

   // Inspect the first character.  If a double
   // quote, remove it.
   char c = jdbcName.charAt(0);
   // One leading and one trailing double quote are removed independently. An empty name throws
   // StringIndexOutOfBoundsException.
   if (c == '\"')
      jdbcName = jdbcName.substring(1);

   // Inspect the last character.  If a double
   // quote, remove it.
   int index = jdbcName.length() - 1;
   c = jdbcName.charAt(index);
   if (c == '\"')
      jdbcName = jdbcName.substring(0, index);

   return jdbcName;  // return converted column name
}

/**
 * convertJDBCtoDB2
 *
 * Convert jdbcName to dbColumnName.
 *
 * Names containing a blank or a single quote are enclosed
 * in double quotes.
 */
private String convertJDBCtoDB2(String jdbcName) {

   // Local variables
   String dbColumnName; // to be returned

   // If the name contains a blank or a single
   // quote, surround it with double quotes.
   if ((jdbcName.indexOf(' ') != -1) || (jdbcName.indexOf('\'') != -1)) {
      // For example, MY COL becomes "MY COL". Other names are returned unchanged.
      StringBuffer sb = new StringBuffer("\"").append(jdbcName);
      dbColumnName = new String(sb.append("\"").toString());
   }
   else 
      dbColumnName = new String(jdbcName);

   return (dbColumnName);  // return converted column name
}

/**
 * removeParens
 *
 * Helper method that replaces parentheses in a string (aString)
 * with blanks and trims the result.
 */
private String removeParens(String aString) {

   // Every parenthesis, including inner ones, becomes a blank before trimming, so "(A,B)" gives
   // "A,B".
   String retString = new String(aString);
   retString = retString.replace('(', ' ');
   retString = retString.replace(')', ' ');
   retString = retString.trim();

   return retString;
}

/**
 * writeLog
 *
 * Writes a message to the log.
 */
private void writeLog(String message) throws Exception {
   // This needs the log created in Subtotal, which is null before that point.
   xfLog.log(message);
}

} // end class SubtotalXfSP
