package com.ibm.data.xf;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/*****
Description:
------------

Implements a retail message logging class for WH application testing.

MSG_ID is the integer message number parsed from the message itself.
If the message is not a valid formatted message, e.g. it is an
exception string, then a zero value is used for MSG_ID.

*****/

public class XfDbLog {

   // db connection to log to
   private java.sql.Connection myConn;

   // table name
   private String myLogTableName;
   private String myLogTableSpaceName;
   private String myLogTableIndexSpaceName;
   private static final String DEFAULT_LOG_NAME = "XF_LOG";

   // caller ID inserted into every logged row (usually test case name)
   private String myCallerID;

   // run ID inserted into every logged row (usually iteration #)
   private int myRunID;

   // max msg type code logged: 0=none, 1=E, 2=E&W, 3=all
   private int myLoggingLevel = 2;

   // log table description
   private XfDbTable myLogTable;

   // row inserter for logging
   private XfRowInserter myInserter;

   // logging control flag
   private boolean myIsLoggingFlg;

   // Wellflet message prefix to parse out messages to be logged
   private String myMsgProductPrefix;
   private int myMsgIDLen;

   // minimum column sizes required on the log table
   private int myNameColLen;
   private int myMsgTextColLen;
  
   // generic exception message text
   private String myGenericMsgText;

   private static final String MSG_MARKER = "%";

   // module identifiers
   private static final String sccsid = "@(#) XfDbLog.java, vw_jet, vw5j, 93t  99/05/07 14:31:33";
   private static final String copyright_notice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


   /**
    * Constructs a new Log object that is logically connected to the designated
    * database table.
    * <p>
    * @param     conn The live JDBC Connection object to use
    * @param     tableDesc A concatenated string containing the database table name
    * @param     caller The name of the case calling the old object
    * @param     run Integer representing the transaction run
    * @exception SQLException Propagated exception from the JDBC methods
    * @exception Exception If the resource file is inaccessible or contains a
    *                      faulty message, or the table is not created or has
    *                      an invalid definition
    */
   public XfDbLog(java.sql.Connection conn, String tableDesc,
         String caller, int run) throws Exception {

      initialize(conn, tableDesc, caller, run);
   }
   /**
    * Older constructor; the doLog flag is ignored. Use above constructor instead.
    * <p>
    * @param     conn The live JDBC Connection object to use
    * @param     tableDesc A concatenated string containing the database table name
    * @param     caller The name of the case calling the old object
    * @param     run Integer representing the transaction run
    * @param     doLog Ignored
    * @exception SQLException Propagated exception from the JDBC methods
    * @exception Exception If the resource file is inaccessible or contains a
    *                      faulty message, or the table is not created or has
    *                      an invalid definition
    */
   public XfDbLog(java.sql.Connection conn, String tableDesc,
         String caller, int run, boolean doLog) throws Exception {

      initialize(conn, tableDesc, caller, run);
   }

   /**
    * Returns the Connection used to connect to the database that holds the
    * log table.
    * <p>
    * @return    A Connection object
    */
   public java.sql.Connection getConnection() {
      return myConn;
   }

   /**
    * Returns the name of the database table to which log records are written.
    * <p>
    * @return    A String containing the table name
    */
   public String getLogTableName() {
      return myLogTableName;
   }

   /**
    * Returns the String being used as the caller ID value that is inserted into
    * every row written to the log table.
    * <p>
    * @return    A String containing the caller ID
    */
   public String getCallerID() {
      return myCallerID;
   }

   /**
    * Sets the String to be used as the caller ID value that is inserted into
    * every row written to the log table.
    * <p>
    * @param     name String used for the caller ID column in log records
    */
   public void setCallerID(String name) {
      myCallerID = name;
   }

   /**
    * Returns the integer being used as the run ID value that is inserted into
    * every row written to the log table.
    * <p>
    * @return    An integer containing the run ID
    */
   public int getRunID()  {
      return myRunID;
   }

   /**
    * Sets the integer to be used as the run ID value that is inserted into
    * every row written to the log table.
    * <p>
    * @param     n An integer representing the transaction run
    */
   public void setRunID(int n) {
      myRunID = n;
   }

   /**
    * Returns the highest type of message being logged.
    * A value of 0 indicates that all logging is inhibited, a value of 1 means
    * that only errors are logged, a value of 2 means that errors and warnings
    * are logged, and any value above 2 (normally 3) means that everything is
    * logged.
    * <p>
  * @return    An integer representing the highest log level
   */
   public int getLoggingLevel() {
    return myLoggingLevel;
   }

   /**
    * Sets the highest type of message that will be written to the database
    * log.
    * A value of 0 inhibits all logging, a value of 1 means that only errors
    * are to be logged, a value of 2 means that errors and warnings are logged,
    * and any value above 2 (normally 3) means that everything is logged.
    * <p>
    * @param     n An integer representing the desired log level
    */
   public void setLoggingLevel(int n) {
      myLoggingLevel = n;
      // A level of 0 also stops logging. Any other value turns logging on, even before a table
      // exists.
      if ( myLoggingLevel == 0 ) {
         myIsLoggingFlg = false;
      }
      else {
         myIsLoggingFlg = true;
      }
   }

   /**
    * Turns on logging if the log has been opened.
    */
   public void start() {
    // Logging is turned back on only while a table is open, so calling this after close() has no
    // effect.
    if ( myLogTable != null ) {
      myIsLoggingFlg = true;
    }
   }

   /**
    * Turns off logging.
    */
   public void stop() {
    myIsLoggingFlg = false;
   }

   /**
    * Deletes all rows in the log table.
    * <p>
    * @exception SQLException Propagated exception from the JDBC methods
    */
   public void clear() throws SQLException {

      // The WHERE 1 = 1 clause matches every row.
      String sql = "DELETE FROM " + myLogTableName
            + " WHERE 1 = 1";

      try {
        Statement stmt = myConn.createStatement();
        stmt.executeUpdate(sql);
        stmt.close();
      }
      catch ( java.sql.SQLWarning w ) { }

   }

   /**
    * Logs a string to the database unless logging has been stopped.
    * If the string starts with &lt;product code&gt;&lt;msg id&gt;&lt;type&gt;
    * (i.e. like IWH14000E), then that is logged as a real log message,
    * otherwise, the entire message text will be logged as a "generic" message.
    * In the above discussion, the product code is the value obtained from
    * the <productPrefix> entry of the logging resource file.
    *<p>
    * @param  txtMsg A string containing the message to be logged;  if it
    *         contains a valid formatted message, then the message ID and
    *         type are taken from it
    */
   public void log(String txtMsg)  {

      if ( !myIsLoggingFlg ) return;

      int    msgID   = 0;
      char   tag     = ' ';
      int    msgLvl;

      // extract msg ID & tag if it is a messsage
      if ( txtMsg.startsWith(myMsgProductPrefix)
           && txtMsg.length() > myMsgProductPrefix.length() + myMsgIDLen ) {
         int i = myMsgProductPrefix.length();
         int j = i + myMsgIDLen;
         try {
            // A non-numeric ID still counts as a message. It is logged with ID 0, and the type
            // character is still taken from the fixed position.
            msgID = (new Integer(txtMsg.substring(i, j))).intValue();
         }
         catch ( NumberFormatException nfe ) {
            msgID = 0;
         }
         tag = txtMsg.charAt(j);
      }

      // do not log if not tagged as being within the acceptable logging level
      msgLvl = 0;
      if ( tag == 'E' ) {
         msgLvl = 1;
      }
      else if ( tag == 'W' ) {
        msgLvl = 2;
      }
      else if ( tag == 'I' ) {
        msgLvl = 3;
      }
      // Levels rise from E=1 to W=2 to I=3. A message is dropped when its level is above the
      // configured maximum.
      if ( msgLvl > myLoggingLevel ) return;

      writeEntry(msgID, tag, txtMsg);
   }

   /**
    * Logs an exception to the database unless logging has been stopped.
    * <p>
    * @param  e The Exception derived object to log;  if its message is a
    *           valid formatted message, then the message ID and type are
    *           taken from it
    */
    public void logException( Exception e ) {
     // An exception without a message is logged by its class name.
     log(e.getMessage() != null ? e.getMessage() : e.toString());
   }

   /**
    * Logs one or more SQL exceptions to the database unless logging has
    * been stopped.
    * <p>
    * @param  exception A SQLException ojbect containing one or more SQL
    *           exceptions to be logged;
    */
   public void logSQLException(java.sql.SQLException exception) {
    // SQL exceptions are always written as type 'E' with the driver's error code, whatever the
    // logging level is. Every exception in the chain gets its own entry.
    if ( !myIsLoggingFlg ) return;

      // scan chain for all SQL exceptions
      while (exception != null) {
         writeEntry(exception.getErrorCode(), 'E', exception.getMessage());
         exception = exception.getNextException();
      }
   }

   /**
    * Logs one or more SQL warnings to the database unless logging has
    * been stopped or is higher than warning level.
    * <p>
    * @param  warning A SQLWarning object containing one or more SQL
    *           warnings to be logged;
    */
   public void logSQLWarning(java.sql.SQLWarning warning) {
    if ( !myIsLoggingFlg ) return;
    // Warnings are skipped when the level is 0 or 1, which matches the 'W' level of 2 used in
    // log().
    if (  myLoggingLevel < 2 ) return;
      
      while (warning != null) {
         writeEntry(warning.getErrorCode(), 'W', warning.getMessage());
         warning = warning.getNextWarning();
      }

   }

   /**
    * Logs an exception stack trace to the database unless logging has
    * been stopped.
    * <p>
    * @param  e The Exception derived object to log
    */
   public void logStackTrace( Exception e ) {

      // get stack trace
      CharArrayWriter caw = new CharArrayWriter();
      PrintWriter     pw  = new PrintWriter(caw);
      e.printStackTrace(pw);
      // Without this flush, buffered text could be missing from caw.toCharArray().
      pw.flush();
      CharArrayReader car = new CharArrayReader(caw.toCharArray());
      BufferedReader  br  = new BufferedReader(car);
      String          txt = null;

      // extract and log each line
      try {
         do {
            txt = br.readLine();
            if (txt != null) {
               log(txt);
            }
         } while(txt != null);
      }
      catch (IOException ioe ) {
      }

   }

   /**
    * Creates an Exception object that contains a pretty formatted message
    * for the message text that was passed in.
    * If the string starts with &lt;product code&gt;&lt;msg id&gt;&lt;type&gt;
    * (i.e. like IWH14000E), then this is considered a real message that
    * will be repackaged in a "generic" exception.  Otherwise, a standard
    * generic message is used.
    * In the above discussion, the product code is the value obtained from
    * the <productPrefix> entry of the logging resource file.
    *<p>
    * @param  e The originating Exception derived object
    *<p>
    * @return A generic version of Exception derived object
    */
   public Exception getGenericException( Exception e ) {

      // create a formatted message
      String msg = "";
      String txt = String.valueOf(e.getMessage());

      // A text that already starts with the marker and prefix is passed through unchanged, so it
      // is not wrapped twice.
      if ( isFormattedMessage(txt) ) {
            msg = txt;
      }
      else if ( txt.startsWith(myMsgProductPrefix) ) {
            // The message key ends at the first space, or with the text.
            int i = txt.indexOf(' ');
            if ( i < 0 ) i = txt.length();
            String s = txt.substring(0, i);
            msg = getFormattedMessage(s) + myGenericMsgText;
      }
      else {
         // Text that is not a product message is wrapped under the fixed 14000E message ID.
         msg = getFormattedMessage(myMsgProductPrefix + "14000E")
               + myGenericMsgText;
      }

      return new Exception(msg);
   }

   /**
    * Creates an Exception object that contains a pretty formatted message
    * for the SQLException that was passed in.
    * <p>
    * @param ex  The originating SQLException object
    * <p>
    * @return  A generic version of Exception object
    */
   public Exception getGenericSQLException(java.sql.SQLException ex) {
    return new Exception(getFormattedSQLMessage(ex.getErrorCode(), myGenericMsgText));
   }


   /**
    * Releases all resources used by this instance.
    * After calling this method, this object is unusable.
    */
   public void close() {

      // Logging is stopped first so no write is attempted on released objects.
      myIsLoggingFlg = false;
      if ( myInserter != null ) {
        try {
          myInserter.release();
          myInserter = null;
        }
        catch ( java.sql.SQLException sqe ) { }
      }
      if ( myLogTable != null ) {
        try {
          myLogTable.release();
          myLogTable = null;
        }
        catch ( java.sql.SQLException sqe ) { }
      }

   }


   //-------------------------------------------------------
   //-------------------------------------------------------
   // private methods
   //-------------------------------------------------------
   //-------------------------------------------------------

   private void initialize(java.sql.Connection conn, String tableDesc,
         String caller, int run) throws Exception {

      int           i, j;
      String        colSpecs;
      String        propVal;
      ResultSetMetaData cmd;

      myConn = conn;

      // set default defaults in terms of the designated current minimums
      myNameColLen    = 25;
      myMsgTextColLen = 254;

      // set standard message defaults;
      // these will be overridden by the resource bundle
      myMsgProductPrefix = "IWH";

      // enable overloading of these defaults from resource file
      propVal            = getResource("productPrefix");
      myMsgProductPrefix = propVal;
      propVal            = getResource("messageIDLength");
      try {
        // A non-numeric messageIDLength falls back to 5 digits. A missing one throws from
        // getResource instead.
        myMsgIDLen         = (new Integer(propVal)).intValue();
      }
      catch ( NumberFormatException nfe ) {
        myMsgIDLen         = 5;
      }

      // generic text message template
      myGenericMsgText = getResource("stdExceptionMsg");

      // extract table name and max logging level
      tableDesc = ( tableDesc == null ? "" : tableDesc);
      parseTableSpec(tableDesc);

      // if no table name, then use default
      if ( myLogTableName.length() == 0 ) {
        myLogTableName = DEFAULT_LOG_NAME;
      }

      // adjust message with table name
      Object objArray[] = { myLogTableName };
      // The template is filled with the table name once, here. The leading space separates it from
      // the formatted message ID it is appended to later.
      myGenericMsgText = " " + MessageFormat.format(myGenericMsgText, objArray );

      // attempt to access it
      myLogTable = null;
      // Opening an existing table is tried first. If that fails, the table is created below with
      // the expected layout.
      try {
         myLogTable = new XfDbTable(myConn, myLogTableName);
      }
      catch ( java.sql.SQLException sqle ) { }

      // create log table definition if it does not exist
      if ( myLogTable == null ) {
         colSpecs = "TSTAMP TIMESTAMP, NAME CHAR(" + myNameColLen + ")"
               + ", RUN_ID INTEGER" + ", MSG_ID INTEGER"
               + ", MSG_TYPE CHAR(1)" + ", MSG_TEXT VARCHAR("
               + myMsgTextColLen + ")";
         try {
            myLogTable = new XfDbTable(myConn, myLogTableName, colSpecs, "",
                  myLogTableSpaceName, myLogTableIndexSpaceName);
         }
         catch (SQLException e) {
            // The driver's error is dropped and only the resource message is thrown.
            throw new Exception(getFormattedMessage(
                  getResource("logTableAccessErr")));
         }
      }

      // if the log table lacks columns or its first six columns do not
      // conform, throw exception
      if ( myLogTable != null ) {
         cmd = myLogTable.colInfo();
         j = cmd.getColumnCount();
         if ( j < 6 ) {
            throw new Exception(getFormattedMessage(
               getResource("logTableDefErr")));
         }

         int[] ctyp = { 0, Types.TIMESTAMP, Types.CHAR,
            Types.INTEGER, Types.INTEGER, Types.CHAR, Types.VARCHAR };
         // Minimum precision per column, indexed 1..6 to match JDBC column numbers (index 0 is
         // unused). The CHAR and VARCHAR minimums are replaced with the configured sizes so an
         // existing table must be at least as wide as one this class would create.
         int[] cprec = { 0, 26, 8, 10, 10, 1, 32767 };
         cprec[2] = myNameColLen;
         cprec[6] = myMsgTextColLen;

         i = 1;
         boolean isOkFlg = true;
         // Only the first six columns are checked, in order, and the loop stops at the first type
         // or precision mismatch. Extra trailing columns are allowed.
         while( isOkFlg && i <= 6 ) {
            if ( cmd.getColumnType(i) != ctyp[i] ) {
               isOkFlg = false;
            }
            else if ( cmd.getPrecision(i) < cprec[i] ) {
               isOkFlg = false;
            }
            else {
               i++;
            }
         }
         if ( !isOkFlg ) {
          throw new Exception(getFormattedMessage(
                  getResource("logTableDefErr")));
         }
      }

      // enable logging only if the log table is available and the
      // logging level is not 0
      if ( myLogTable != null && myLoggingLevel != 0 ) {
        myIsLoggingFlg   = true;
      }
      else {
        myIsLoggingFlg   = false;
      }

      myCallerID = caller;
      if ( myCallerID == null ) {
         myCallerID = "";
      }
      // The caller ID is cut to fit the NAME column so inserts do not overflow it. setCallerID
      // does not do this check.
      if ( myCallerID.length() > myNameColLen ) {
         myCallerID = myCallerID.substring(0, myNameColLen);
      }

      // get run ID
      myRunID = run;

      // create the row inserter
      if ( myLogTable != null ) {
        myInserter = myLogTable.getInserter();
      }

   }

   /**
    * Loads the specified property from the resource bundle. <BR>
    * @param resName     String containing resource name.
    * @return String     String containing resource value.
    * @exception Exception If the resource is missing
    */
   private String getResource(String resName) throws Exception {

      try {
        return XfRes.Bundle.getString(resName);
      }
      catch ( MissingResourceException mre ) {
        String s = getFormattedMessage(myMsgProductPrefix + "14001E") + " " +
            mre.getKey() + ": " + mre.getMessage();
        throw new Exception(s);
      }

   }


   /**
    * Returns a formatted message based on the template message and array
    * of message parameters passed into this method and does proper message
    * ID tagging.
    *<p>
    * @param msgKey The message template
    * @param msgParms Array of message parameters
    *<p>
    * @return The formatted message
    */
   private String getFormattedMessage(String msgKey, Object[] msgParms) {

      int    i, j;
      String s, t, u;
      char   c;

      // strip off message ID and tag, if it is a message
      if ( msgKey.startsWith(myMsgProductPrefix) ) {
         i  = myMsgProductPrefix.length();
         s = msgKey.substring(i, i + myMsgIDLen);
         j  = i + myMsgIDLen;
         c  = msgKey.charAt(j);
         // The output moves the type letter ahead of the ID. For example, "IWH14001E text" becomes
         // "%IWHE14001 text".
         t  = MSG_MARKER + myMsgProductPrefix + c + s;
         u  = msgKey.substring(j + 1);
      }
      else {
         t = "";
         u = msgKey;
      }

      // prettify the message
      if ( msgParms != null ) {
         // MessageFormat treats single quotes and braces in the template as syntax, so literal
         // quotes must be doubled in templates that take parameters.
         u = MessageFormat.format(u, msgParms);
      }

      // return preformatted String that can be embedded in an Exception
      // for retail code conformance
      return t + u;
   }

   /**
    * Returns a formatted message based on the template message passed in
    * into this method and does proper message ID tagging.
    *<p>
    * @param msgKey The message template
    *<p>
    * @return The formatted message
    */
   private String getFormattedMessage(String msgKey) {
      return getFormattedMessage(msgKey, null);
   }

   /**
    * Returns a formatted message based on the SQL message text passed in
    * into this method  and does proper message ID tagging.
    *<p>
    * @param errCode The SQL error code value
    * @param s A freeform message to use as the description
    *<p>
    * @return The formatted message
    */
   private String getFormattedSQLMessage(int errCode, String s) {
    // SQL messages use type 'Q' followed by the driver error code, which can be any length or
    // negative, and are not padded to myMsgIDLen.
    return MSG_MARKER + myMsgProductPrefix + 'Q' + errCode + s;
   }

   /**
    * Returns true if the string looks Xcellet Framework formatted,
    * i.e. starts with "%<myMsgProductPrefix>"; else
    * returns false.
    *<p>
    * @param s A string
    *<p>
    * @return boolean true if an Xcellet formatted message; else false
    */
   private boolean isFormattedMessage(String s) {
      if ( s.startsWith(MSG_MARKER + myMsgProductPrefix) ) {
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Extracts and strips off the table name and max logging level from
    * the specified table specification string;  defaults are filled
    *  in as needed.  An invalid max logging level is ignored.
    * <p>
    *<p>
    * @param  tableSpec The table name and max logging level string;
    */
   private void parseTableSpec(String tableSpec) {

      tableSpec = tableSpec.trim();

      // extract logging level
      int i = tableSpec.lastIndexOf(':');
      // A trailing ":n" sets the level, for example "MYLOG:3" gives level 3. A spec that ends with
      // a double quote is assumed to have a quoted name, so a colon inside it is not read as a
      // level.
      if ( i != -1 && !tableSpec.endsWith("\"") ) {
         try {
           // A level that does not parse is ignored, but the text after the colon is still
           // stripped from the spec.
           myLoggingLevel = (new Integer(tableSpec.substring(i + 1))).intValue();
         }
         catch ( NumberFormatException nfe ) {
         }
         if ( i != 0 ) {
          tableSpec = tableSpec.substring(0, i);
         }
         else {
          // A spec like ":1" sets only the level and leaves the name empty, so the default table
          // name is used.
          tableSpec = "";
         }
       }

      // extract table name and table space attributes
      String[] tblAttribs = XfUtil.getTableAttributeArray(tableSpec);
      myLogTableName           = tblAttribs[XfUtil.TABLE_NAME];
      myLogTableSpaceName      = tblAttribs[XfUtil.TABLE_SPACE_NAME];
      myLogTableIndexSpaceName = tblAttribs[XfUtil.INDEX_TABLE_SPACE_NAME];

   }


   /**
    * Writes the status entry to the log table.
    *<p>
    * @param   msgID Integer message ID
    * @param   tag Char message type, e.g. 'E' for error, 'W' for warning
    * @param   msgTxt A string containing the message to be logged;
    * If the string is too long for the MSG_TEXT column in the
    * current table layout, the rest is inserted as continuation rows
    * marked with the message type 'C'.
    */
   private void writeEntry(int msgID, char tag, String msgTxt) {

      String s;
      String rowStart;
      String quoted;
      boolean isFirst;
      int p;
      int q;
      int n;

      // construct most of the row insert statement text
      rowStart  = "CURRENT TIMESTAMP"
            + ", '" + XfUtil.tweakSingleQuotes(myCallerID) + "'"
            + ", " + myRunID
            + ", " + msgID;

      // create insert statements for all messages, split across rows as needed
      try {

         // loop through, taking off the length of the log table column
         // each time through the loop until finally, less than that remain
         isFirst = true;
         p = 0;
         n = msgTxt.length();
         // An empty message never enters this loop, so nothing is written for it.
         while( p < n ) {

            // the tag value is set to the message type for the first row
            // and is set to the Continuation message type for continuation rows
            if ( isFirst ) {
               s = rowStart + ", '" + tag + "', '";
               isFirst = false;
            }
            else {
               s = rowStart + ", 'C', '";
            }

            // take off the specified number of characters or remaining count
            q = ( ( p + myMsgTextColLen < n ) ? p + myMsgTextColLen : n );

            // double single quotes to allow embedded single quotes;
            // an embedded single quote is preceeded by another single quote
            quoted = XfUtil.tweakSingleQuotes(msgTxt.substring(p, q));
            s += quoted + "'";
            myInserter.insert(s);
            p = q;
         }

      }
      catch(java.sql.SQLException sqle) {
         System.out.println("Write to log failed.");
         System.out.println("Caller ID: " + myCallerID + "  Run ID: "
              + myRunID + "  Msg ID: " + msgID
              + "  Msg Type: " + tag);
         System.out.println("Message: " + msgTxt);
         System.out.println("SQL msg: " + sqle.getMessage());
         sqle.printStackTrace();
      }

   }


}
