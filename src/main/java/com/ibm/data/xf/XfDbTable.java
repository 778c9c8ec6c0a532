package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Vector;

public class XfDbTable {

  // Globals
  private Connection myConn;
  private String myDbProdName;  // e.g. "DB2/NT"; we will set this if needed
  private String myTableName;
  private String myTableSchema;
  private String myTableCatalog;
  private String myTableSpace;
  private String myIndexTableSpace;
  private Statement myStmt;
  private ResultSet myRows;
  private ResultSet myColInfoRS;
  private ResultSetMetaData myColInfo;

  // Tracing
  private XfTracer myTracer;
  private boolean myTraceFlg = false;

  // ID
  private static final String sccsid = "@(#) XfDbTable.java, vw_jet, vw5j, 93t  99/05/07 14:31:35";
  private static final String copyright_notice = "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1998     All Rights Reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
    "with IBM Corp.";

  // Constructors

  // If table exists and row/column info is desired
  public XfDbTable (Connection dbConn, String tableName, XfTracer tracer,
      boolean isTracing) throws SQLException {

    String me = "XfDbTable";

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Set up the tracing
    myTracer = tracer;
    myTraceFlg = isTracing;

    // Tracing is forced off when there is no tracer, so every later check of myTraceFlg can use
    // myTracer without a null check.
    if (myTracer == null) {
      myTraceFlg = false;
    }

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    if (myTraceFlg) {
      myTracer.trace(2, this, "sccsid: " + sccsid);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Connection: " + dbConn);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Table name: " + tableName);
    }

    // Generate the column info
    genColInfo();

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // If table exists and row/column info is desired, without tracing
  public XfDbTable (Connection dbConn, String tableName)
      throws SQLException {

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Generate the column info
    genColInfo();

    return;
  }

  // Public constructor used to create the table
  public XfDbTable (Connection dbConn, String tableName, String colDefList,
      String primaryKeyList, XfTracer tracer, boolean isTracing)
      throws SQLException {

    String me = "XfDbTable";

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Set up the tracing
    myTracer = tracer;
    myTraceFlg = isTracing;

    if (myTracer == null) {
      myTraceFlg = false;
    }

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    if (myTraceFlg) {
      myTracer.trace(2, this, "sccsid: " + sccsid);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Connection: " + dbConn);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Table name: " + tableName);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Col def list: " + colDefList);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Primary key list: " + primaryKeyList);
    }

    // Create the table
    createTable(colDefList, primaryKeyList, "", "");

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Public constructor used to create the table, without tracing
  public XfDbTable (Connection dbConn, String tableName, String colDefList,
		      String primaryKeyList) throws SQLException {

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Create the table
    createTable(colDefList, primaryKeyList, "", "");

    return;
  }

  // Public constructor used to create the table with table space(s)
  public XfDbTable (Connection dbConn, String tableName, String colDefList,
      String primaryKeyList, String tableSpace, String indexTableSpace,
      XfTracer tracer, boolean isTracing)
      throws SQLException {

    String me = "XfDbTable";

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Set up the tracing
    myTracer = tracer;
    myTraceFlg = isTracing;

    if (myTracer == null) {
      myTraceFlg = false;
    }

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    if (myTraceFlg) {
      myTracer.trace(2, this, "sccsid: " + sccsid);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Connection: " + dbConn);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Table name: " + tableName);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Col def list: " + colDefList);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Primary key list: " + primaryKeyList);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Table space name: " + tableSpace);
    }
    if (myTraceFlg) {
      myTracer.trace(3, this, "Index space name: " +
	indexTableSpace);
    }

    // Create the table
    createTable(colDefList, primaryKeyList, tableSpace, indexTableSpace);

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Public constructor used to create the table, without tracing
  public XfDbTable (Connection dbConn, String tableName, String colDefList,
		      String primaryKeyList, String tableSpace,
		      String indexTableSpace)
		      throws SQLException {

    // Set up global values
    myConn = dbConn;
    myTableName = tableName;

    // Create the table
    createTable(colDefList, primaryKeyList, tableSpace, indexTableSpace);

    return;
  }

  // Globals getters and setters

  // DB connection
  public Connection getConnection () {

    return myConn;
  }

  // Table name
  public String getTableName () {

    return myTableName;
  }

  // Table space name
  public String getTableSpace () {

    return myTableSpace;
  }

  // Index table space name
  public String getIndexTableSpace () {

    return myIndexTableSpace;
  }

  // Tracer
  public void setTracer (XfTracer tracer) {

    myTracer = tracer;

    return;
  }

  // Tracer
  public XfTracer getTracer () {

    return myTracer;
  }

  // Tracing flag
  public void setIsTracing (boolean isTracing) {

    // The flag can only be turned on when a tracer is set. A tracer set to null later leaves the
    // flag as it was.
    if (myTracer != null) {
      myTraceFlg = isTracing;
    }

    return;
  }

  // Tracing flag
  public boolean getIsTracing () {

    return myTraceFlg;
  }

  // Constructors for other objects

  // Creates and returns a row selector
  public XfRowSelector getSelector () {

    String me = "getSelector";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    XfRowSelector sel = new XfRowSelector (this, myTracer, myTraceFlg);

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return sel;
  }

  // Creates and returns a row inserter
  public XfRowInserter getInserter () {

    String me = "getInserter";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    XfRowInserter ins = new XfRowInserter (this, myTracer, myTraceFlg);

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return ins;
  }

  // Creates and returns a row updater
  public XfRowUpdater getUpdater () throws SQLException, Exception {

    String me = "getUpdater";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // First, create the row updater
    XfRowUpdater upd = new XfRowUpdater (this, myTracer, myTraceFlg);

    // Find the table's primary key
    // Parse the table name
    XfStringTokenizer tableNameParser =
      new XfStringTokenizer (myTableName, ".");
    String catalogName = "";
    String schemaName = "";
    String tableName = "";
    int tableStringCount = tableNameParser.countTokens();

    // The name is read from left to right. "CAT.SCH.TAB" gives catalog CAT, schema SCH and table
    // TAB; "SCH.TAB" gives schema and table; "TAB" gives only the table. A name with four or more
    // parts matches no branch and leaves all three empty.
    if (tableStringCount == 3) {
      catalogName = tableNameParser.nextToken();
      tableStringCount--;
    }

    if (tableStringCount == 2) {
      schemaName = tableNameParser.nextToken();
      tableStringCount--;
    }

    if (tableStringCount == 1) {
      tableName = tableNameParser.nextToken();
    }

    if (myTraceFlg) {
      myTracer.trace(3, this, "catalog: " + catalogName +
	"  schema: " + schemaName + "  table: " + tableName);
    }

    // Now, gather the columns which comprise the primary key
    Vector keyColsVector = new Vector();
    StringBuffer colNameList = new StringBuffer (100);

    // Get the primary keys columns
    DatabaseMetaData metaData = myConn.getMetaData();
    // The catalog and schema narrow the lookup when the name gives them.
    ResultSet rs = metaData.getPrimaryKeys (catalogName.length() == 0 ? null : catalogName,
      schemaName.length() == 0 ? null : schemaName, tableName);

    // Parse the names into a list
    String keyColName;

    while (rs.next()) {
      keyColName = rs.getString("COLUMN_NAME");
      keyColsVector.addElement (keyColName);

      if (myTraceFlg) {
	myTracer.trace(3, this, "Key col name: " + keyColName);
      }
    }

    rs.close();

    // Raise an exception if no primary key columns
    if (keyColsVector.size() == 0) {
      MessageFormat msgFmt;
      String baseMsg;
      String errorKey;

      try {
	errorKey = "noKeyColumn";
	msgFmt = new MessageFormat (XfRes.Bundle.getString(errorKey));
	Object msgDta[] = { myTableName };
	baseMsg = msgFmt.format (msgDta);
	throw new Exception (baseMsg);
      }
      catch (MissingResourceException mre) {
	baseMsg = mre.getMessage() + ": " + mre.getKey();
	throw new Exception(baseMsg);
      }
    }

    // Build the columns list
    for (int i = 0; i < keyColsVector.size(); i++) {
      if (i != 0) {  // put in a comma separator
	colNameList.append (", ");
      }

      keyColName = (String) keyColsVector.elementAt(i);
      colNameList.append (keyColName);
    }

    if (myTraceFlg) {
      myTracer.trace(3, this, "Key col name list: " +
	colNameList.toString());
    }

    // Now we have the info we need; set updater's key column list
    upd.setKeyColumns (colNameList.toString());

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return upd;
  }

  // Dynamically generate the result set for the database table
  // This result set has "select *" columns for all the tables rows
  public ResultSet rows () throws SQLException {

    String me = "rows";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // The result set is cached and built only on first use or after refresh(). Callers share one
    // cursor, so rows already read are not read again until refresh().
    if (myRows == null) {  // need to generate a fresh result set
      genRows();
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return myRows;
  }

  // Dynamically generate the table's column info
  public ResultSetMetaData colInfo () throws SQLException {

    String me = "colInfo";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Column info is built only when missing. refresh() clears it so the next call requeries the
    // table.
    if (myColInfo == null) {  // need to generate col info
      genColInfo();
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return myColInfo;
  }

  // Method to get the number of rows in the table
  public long getRowCount() throws SQLException {

    String me = "getRowCount";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    String query;
    ResultSet result;
    Statement stmt;
    long rowCount = 0;

    // Create and execute a select count query
    query = "SELECT COUNT(*) FROM " + myTableName;
    stmt = myConn.createStatement();
    result = stmt.executeQuery(query);

    // Get the resultant row count
    if (result.next()) {
      rowCount = result.getLong(1);
    }

    // Cleanup
    result.close();
    stmt.close();

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return rowCount;
  }

  // Methods to manage the table

  // Adds a single column to the table
  public void addColumn (String colDef) throws SQLException {

    String me = "addColumn";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Column def: " + colDef);
    }

    // Generate the ALTER TABLE statement for one column;
    // addColumns handles a list of columns
    final String addColStatement = "ALTER TABLE ";
    String command;

    // With table T and column "C INT", this gives "ALTER TABLE T ADD C INT".
    command = addColStatement + myTableName + " ADD " + colDef;

    if (myTraceFlg) {
      myTracer.trace(3, this, "SQL = " + command);
    }

    // Execute the ALTER TABLE statement via a Statement
    Statement stmt = myConn.createStatement();
    stmt.executeUpdate (command);
    stmt.close();

    // Refresh jdbc result set/table info if we changed the table
    refresh();

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Adds a list of columns to the table--if the DB doesn't allow
  // multiple adds, they are added via subsequent calls to addColumn
  public void addColumns (String colDefList) throws SQLException {

    String me = "addColumns";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Column def list: " + colDefList);
    }

    // Set up the column def list tokenizer
    XfStringTokenizer colDefParser =
      new XfStringTokenizer (colDefList, ",");

    // Get the database product name if necessary
    if (myDbProdName == null) {
      // The product name is fetched once per object and cached.
      myDbProdName = getDbProdName();
    }

    // Generate the ALTER TABLE statement
    final String addColStatement = "ALTER TABLE ";

    // This is an exact match on "DB2". Other names, such as "DB2/NT", take the single-statement
    // branch.
    if (myDbProdName.equals("DB2")) {  // can't add multiple columns in one cmd
      while (colDefParser.hasMoreTokens()) {
	// Each column runs through addColumn, which refreshes the cached info after every column.
	addColumn (colDefParser.nextToken());  // one at a time
      }
    }
    else {  // let the database internally handle multiple columns
      StringBuffer command = new StringBuffer (100);
      command.append (addColStatement + myTableName);

      while (colDefParser.hasMoreTokens()) {
	// Definitions are joined as "ALTER TABLE T ADD c1 ADD c2". A comma inside one definition, such
	// as DECIMAL(10,2), would split it into two tokens.
	command.append (" ADD " + colDefParser.nextToken());
      }

      if (myTraceFlg) {
	myTracer.trace(3, this, "SQL = " + command);
      }

      // Execute the ALTER TABLE statement via a Statement
      Statement stmt = myConn.createStatement();
      stmt.executeUpdate (command.toString());
      stmt.close();

      // Refresh jdbc result set/table info if we changed the table
      refresh();
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Returns index of named column
  public int findColumn (String colName) throws Exception {

    String me = "findColumn";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Log the params
    if (myTraceFlg) {
      myTracer.trace (3, this, "Column to find: " + colName);
    }

    // Generate the col info if necessary
    if (myColInfo == null) {
      genColInfo();
    }

    // Search through the col names for name given
    String locColName = colName.trim();  // remove any surrounding whitespace
    String tmpColName;
    int colIndex = 0;  // Col index of found column (0 if not found)
 
    // Column names should be uppercase unless enclosed in quotes
    if (locColName.indexOf ('\"') == 0) {  // quoted name
      if (locColName.lastIndexOf ('\"') == locColName.length() - 1) {
	locColName = locColName.substring (1, locColName.length() - 1);
      }
    }
    else {  // make it upper case
      locColName = locColName.toUpperCase();
    }

    // Search...
    int colCount = myColInfo.getColumnCount();

    // Metadata column indexes run from 1 to the column count, so 0 is free to mean not found.
    for (int i = 1; i <= colCount; i++) {  // col info is 1 based
      tmpColName = myColInfo.getColumnName (i);

      // This is an exact, case-sensitive match against the metadata name, after the quote and case
      // handling above.
      if (locColName.equals(tmpColName)) {
	colIndex = i;
	break;
      }
    }

    // Raise an exception if the desired column not found
    if (colIndex == 0) {
      MessageFormat msgFmt;
      String baseMsg;
      String errorKey;

      try {
	errorKey = "columnNotInTable";
	msgFmt = new MessageFormat (XfRes.Bundle.getString(errorKey));
	Object msgDta[] = { myTableName, locColName };
	baseMsg = msgFmt.format (msgDta);
	throw new Exception (baseMsg);
      }
      catch (MissingResourceException mre) {
	baseMsg = mre.getMessage() + ": " + mre.getKey();
	throw new Exception(baseMsg);
      }
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return colIndex;
  }

  // Is column of desired type?
  public boolean isTypeCompatible (int colIndex, int neededType)
      throws SQLException {

    String me = "isTypeCompatible";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Log the parms
    if (myTraceFlg) {
      myTracer.trace(3, this, "Col Index: " + colIndex);
    }

    if (myTraceFlg) {
      myTracer.trace(3, this, "Compare type: " + neededType);
    }

    // Get the desired column
    boolean isCompatible = false;
    ResultSetMetaData colInfo = colInfo();
    // colIndex must be a valid 1-based metadata index; findColumn supplies one.
    int colType = colInfo.getColumnType (colIndex);

    if (myTraceFlg) {
      myTracer.trace(3, this, "Col type: " + colType);
    }

    // Determine if desired column's type is of needed type
    switch (colType) {
    case Types.LONGVARCHAR:  // -1
    case Types.VARCHAR:      // 12
    case Types.CHAR:         //  1
      if ((neededType == Types.LONGVARCHAR) ||
	  (neededType == Types.VARCHAR) ||
	  (neededType == Types.CHAR)) {

	isCompatible = true;
      }
      break;
    case Types.SMALLINT:  // 5
    case Types.TINYINT:   // -6
      if ((neededType == Types.SMALLINT) ||
	  (neededType == Types.TINYINT)) {

	isCompatible = true;
      }
      break;
    case Types.INTEGER:  // 4
      if (neededType == Types.INTEGER) {
	isCompatible = true;
      }
      break;
    case Types.REAL:     // 7
    case Types.DOUBLE:   // 8
      if ((neededType == Types.DOUBLE) ||
	  (neededType == Types.REAL)) {

	isCompatible = true;
      }
      break;
    case Types.DATE:         // 91
    case Types.TIME:         // 92
    case Types.TIMESTAMP:    // 93
      if ((neededType == Types.DATE) ||
	  (neededType == Types.TIME) ||
	  (neededType == Types.TIMESTAMP)) {

	isCompatible = true;
      }
      break;
    case Types.NUMERIC:  // 2
    case Types.DECIMAL:  // 3
      if ((neededType == Types.NUMERIC) ||
	  (neededType == Types.DECIMAL)) {

	isCompatible = true;
      }
      break;
    case Types.FLOAT:    // 6
      if (neededType == Types.FLOAT) {
	isCompatible = true;
      }
      break;
    default:  // Not compatible--leave isCompatible set "false"
      break;
    }  // end switch

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return isCompatible;
  }

  // Refreshes the row and column info we keep in memory
  public void refresh () throws SQLException {

    String me = "refresh";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // The cached result sets are closed and nulled so that the next rows() or colInfo() call
    // requeries the table. This is needed after ALTER TABLE changes the columns.
    if (myColInfoRS != null) {
      myColInfoRS.getStatement().close();
      myColInfoRS = null;
    }

    myColInfo = null;  // JDBC metadata has no close() method

    if (myRows != null) {
      myRows.close();
      myRows = null;
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Free internal resources
  public void release () throws SQLException {

    String me = "release";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // refresh() first closes the result sets, the column info with its own Statement, and then
    // the Statement of the rows is closed.
    refresh();

    if (myStmt != null) {
      myStmt.close();
      myStmt = null;
    }

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Make certain we get all resources local to this object
  protected void finalize () throws Throwable {

    try {
      // The finally block makes sure super.finalize runs even if release throws.
      release();
    }
    finally {
      super.finalize();
    }

    return;
  }

  // Private support methods

  private void createTable (	String colDefList, String primaryKeyList,
				String tableSpace, String indexTableSpace )
				throws SQLException {

    String me = "createTable";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    // Generate this create table statement
    StringBuffer command = new StringBuffer (100);

    // First, set up the columns
    command.append ("CREATE TABLE " + myTableName + " (" + colDefList);

    // Next, add the primary key support
    if (primaryKeyList.length() > 0) {
      command.append (", PRIMARY KEY( " + primaryKeyList + " )");
    }

    // Need to right parenthasize the primary key or column list
    command.append (" )");

    // If there's a table space, append the table space
    if ( ( (tableSpace != null) && (tableSpace.length() > 0) ) ) {
      command.append (" IN " + tableSpace);

      // If there's an index table space, also name it if this db allows it
      if ( ( (indexTableSpace != null) && (indexTableSpace.length() > 0) ) ) {
        // If we don't have the product name, get it
        if (myDbProdName == null) {
          myDbProdName = getDbProdName();
        }

        // Now, append the index clause as needed
	if ((myDbProdName.equals("DB2/NT")) || (myDbProdName.equals("DB2/AIX")) ||
	    (myDbProdName.equals("DB2/OS2"))) {
          command.append (" INDEX IN " + indexTableSpace);
        }
      }  // end if we have a separate index table space
    }  // end if we have a table space

    if (myTraceFlg) {
      myTracer.trace(3, this, "SQL = " + command);
    }

    // Now, create the table
    Statement stmt = myConn.createStatement();
    stmt.executeUpdate (command.toString());

    // Added a PK; if the product name is "DB2", also create the unique index
    if (primaryKeyList.length() > 0) {
      //need database product name
      if (myDbProdName == null) {
        myDbProdName = getDbProdName();
      }

      // For the exact product name "DB2", a unique index is created on the key columns and given
      // the table's own name.
      if ((myDbProdName.equals("DB2"))) {
        command.setLength (0);
        command.append ("CREATE UNIQUE INDEX " + myTableName + " ON " +
        myTableName + " (" + primaryKeyList + ")");
        // This reuses the same Statement after the CREATE TABLE. If this step fails, the table
        // already exists.
        stmt.executeUpdate (command.toString());
      }
    }

    // Cleanup
    stmt.close();

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Returns the database product name
  private String getDbProdName () throws SQLException {

    // Get the product name
    DatabaseMetaData metaData = myConn.getMetaData();
    String prodName = metaData.getDatabaseProductName();

    if (myTraceFlg) {
      myTracer.trace(3, this, "DB prod name: " + prodName);
    }

    // Return the string
    return prodName;
  }

  // Get the table's column info
  private void genColInfo() throws SQLException {

    String me = "genColInfo";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    if (myColInfoRS != null) {
      myColInfoRS.getStatement().close();
      myColInfoRS = null;
    }

    // Generate the desired select statement
    final String colInfoStatement = " WHERE 1 = 2 ";
    // The WHERE 1 = 2 condition is never true, so the query returns no rows but still yields full
    // column metadata; FOR FETCH ONLY marks the cursor read-only.
    String query = "SELECT * FROM " + myTableName + colInfoStatement +
      "FOR FETCH ONLY";
    ResultSet result;

    // Execute the query via a Statement of its own, kept open with the column info. Under JDBC,
    // running a new query on a Statement closes the ResultSet it returned before, so the Statement
    // of genRows would close the result set behind the column info.
    result = myConn.createStatement().executeQuery (query);
    myColInfoRS = result;
    myColInfo = result.getMetaData();

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

  // Get the table's rows
  private void genRows() throws SQLException {

    String me = "genRows";

    if (myTraceFlg) {
      myTracer.entry(2, this, me);
    }

    if (myRows != null) {
      myRows.close();
      myRows = null;
    }

    // Generate the desired select statement
    String query = "SELECT * FROM " + myTableName + " FOR FETCH ONLY";

    // Execute the query via a Statement
    if (myStmt == null) {
      myStmt = myConn.createStatement();
    }

    // Running this query closes any open result set from the shared Statement, including the one
    // genColInfo opened.
    myRows = myStmt.executeQuery (query);

    if (myTraceFlg) {
      myTracer.exit(2, this, me);
    }

    return;
  }

}
