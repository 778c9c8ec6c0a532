/*
 * Installs a set of Java stored procedures and one user-defined function into a target database.
 * Unless -xcd is given, it then links them to warehouse resources recorded in a VW control
 * database. main parses the flags and connects to the target through jdbc:db2. It drops and
 * re-creates each procedure from three parallel arrays (name, parameter list, class!method), does
 * the same for the function, sets the function path and calls XFTEST as a test. It then reconnects
 * to the control database and runs getResource, checkPrograms and registerTransformers in that
 * order, all through the shared static stmt and sql fields, with each failing stage ending the
 * process with an exit code from 1 to 10.
 */
package com.ibm.data.xf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class XfInstall
{
 private static final String     sccsid = "@(#) XfInstall.java, Installation, aspen  98/10/21 10:00:37";
 private static final String     copyright_notice =
  "Licensed Materials - Property of Northwind " +
  "(c) Copyright Northwind Ltd. 1998 All Rights Reserved. " +
  "US Government Users Restricted Rights - " +
  "Use, duplication or disclosure restricted by " +
  "GSA ADP Schedule Contract with Northwind Ltd.";

 /**
  * Holds the target connection first and is reassigned to the control database connection later in
  * main; each is closed before main finishes, except when the control update fails.
  */
 private static Connection con=null;
 /**
  * Used only for the single CALL of the test procedure.
  */
 private static CallableStatement callStmt=null;
 /**
  * Shared by main and all three helpers, so it must point at the control database connection
  * before getResource, checkPrograms or registerTransformers runs.
  */
 private static Statement stmt = null;
 /**
  * Holds the most recently built SQL text; main reads it back to print the failing CALL, and each
  * helper overwrites it.
  */
 private static String sql = null;
 /**
  * Set by -t; controls the short progress messages.
  */
 private static boolean trace;
 /**
  * Set by -g; controls echoing of every generated SQL statement and each retrieved ID.
  */
 private static boolean debug;

 /**
  * Index i here matches index i in STORED_PROC_PARMS and STORED_PROC_CLASS, so all three arrays
  * must keep the same length (13) and order; entry 0 is also the procedure main calls as a test
  * after registration.
  */
 private static final String [] STORED_PROC_NAMES =
 {
  "XFTEST",
  "PERIODTABLE",
  "KEYTABLE",
  "CHISQUARE",
  "ANOVA",
  "SUBTOTAL",
  "MOVINGAVERAGE",
  "CORRELATION",
  "STATISTICS",
  "CLEAN",
  "INVERTDATA",
  "PIVOTDATA",
  "REGRESSION"
 };

 // Stored Procedure Parameter lists  (order paralells the names above)
 final static String []STORED_PROC_PARMS = {

          " IN DUMMY INTEGER                    ",
          " IN OUTPUTTABLENAME    VARCHAR(100),  " +
          " IN LOGTABLENAME       VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN DATETIMECOLUMN     VARCHAR(65),   " +
          " IN DATETIMESTART      VARCHAR(50),   " +
          " IN DATETIMEEND        VARCHAR(50),   " +
          " IN NUMBEROFROWS       INTEGER,       " +
          " IN RESOLUTION         INTEGER,       " +
          " IN OPTIONALCOLUMNLIST VARCHAR(500),  " +
          " IN SEQUENCESTART      INTEGER,       " +
          " IN SEQUENCEINCREMENT  INTEGER,       " +
          " IN PERIODSTART        INTEGER,       " +
          " IN PERIODREPEAT       INTEGER,       " +
          " IN PERIODINCREMENT    INTEGER,       " +
          " IN PERIODNUMSEQUENCE  INTEGER       ",
          " IN INOUTTABLE         VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN KEYCOLUMN          VARCHAR(50),   " +
          " IN KEYSTART           INTEGER,       " +
          " IN KEYSTARTTABLE      VARCHAR(100),  " +
          " IN KEYSTARTCOLUMN     VARCHAR(50),   " +
          " IN KEYINCREMENT       INTEGER,       " +
          " IN OVERWRITEFLAG      INTEGER       ",
          " IN INTABLE            VARCHAR(100),  " +
          " IN OUTTABLE           VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN DATACOL            VARCHAR(40),   " +
          " IN EXPECTEDCOL        VARCHAR(40),   " +
          " IN ROWCOL             VARCHAR(40),   " +
          " IN COLCOL             VARCHAR(40),   " +
          " IN CPYTABLE           VARCHAR(100)  ",
          " IN INTABLE            VARCHAR(100),  " +
          " IN ANOVATABLE         VARCHAR(100),  " +
          " IN STATTABLE          VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN DATACOLUMN         VARCHAR(40),   " +
          " IN GROUPCOLS          VARCHAR(4000) ",
          " IN INTABLE            VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN DATECOL            VARCHAR(40),   " +
          " IN GROUPCOLS          VARCHAR(4000), " +
          " IN STPARMS            VARCHAR(4000) ",
          " IN INTABLE            VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN ORDERBYCOLS        VARCHAR(4000), " +
          " IN MAPARMS            VARCHAR(4000) ",
          " IN IN_TABLE           VARCHAR(100),  " +
          " IN OUT_TABLE          VARCHAR(100),  " +
          " IN LOG_TABLE          VARCHAR(100),  " +
          " IN RUN_ID             INTEGER,       " +
          " IN STATISTICS         VARCHAR(4000), " +
          " IN GROUPING           VARCHAR(4000) ",
          " IN IN_TABLE           VARCHAR(100),  " +
          " IN OUT_TABLE          VARCHAR(100),  " +
          " IN LOG_TABLE          VARCHAR(100),  " +
          " IN RUN_ID             INTEGER,       " +
          " IN STATISTICS         VARCHAR(4000), " +
          " IN GROUPING           VARCHAR(4000) ",
          " IN IN_TABLE           VARCHAR(100),  " +
          " IN OUT_TABLE          VARCHAR(100),  " +
          " IN LOG_TABLE          VARCHAR(100),  " +
          " IN RUN_ID             INTEGER,       " +
          " IN RULE_DEFS          VARCHAR(4000) ",
          " IN IN_TABLE           VARCHAR(100),  " +
          " IN OUT_TABLE          VARCHAR(100),  " +
          " IN LOG_TABLE          VARCHAR(100),  " +
          " IN RUN_ID             INTEGER,       " +
          " IN IN_COL_NAME        VARCHAR(65),   " +
          " IN SEQ_COL_NAME       VARCHAR(65)   ",
          " IN IN_TABLE           VARCHAR(100),  " +
          " IN OUT_TABLE          VARCHAR(100),  " +
          " IN LOG_TABLE          VARCHAR(100),  " +
          " IN RUN_ID             INTEGER,       " +
          " IN CARRY_COLS         VARCHAR(400),  " +
          " IN PIVOT_COLS         VARCHAR(400),  " +
          " IN AGGREG_COLS        VARCHAR(400),  " +
          " IN SEQ_COL_NAME       VARCHAR(65)   ",
          " IN INTABLE            VARCHAR(100),  " +
          " IN STATTABLE          VARCHAR(100),  " +
          " IN SUMMARYTABLE       VARCHAR(100),  " +
          " IN VARIABLETABLE      VARCHAR(100),  " +
          " IN LOGTABLE           VARCHAR(100),  " +
          " IN RUNID              INTEGER,       " +
          " IN DATACOLUMN         VARCHAR(40),   " +
          " IN INDEPDATACOLS      VARCHAR(240)  "
 };
 //----------------------------------------------------------------+
 //  When adding a new XF, add entry here in STORED_PROC_NAMES     |
 //  and corresponding entries in STORED_PROC_PARMS and            |
 //  STORED_PROC_CLASS                                             |
 //----------------------------------------------------------------+

 final static String []STORED_PROC_CLASS = {
    "XfTestSP!xfTestSP",
    "PeriodTableXfSP!periodTable",  // generates sequential timeperiods
    "KeyTableXfSP!keyTable",        // generates key column data
    "ChiSquareXfSP!ChiSquare",
    "AnovaXfSP!Anova",
    "SubtotalXfSP!Subtotal",
    "MovingAverageXfSP!MovingAverage", // average data over a moving window
    "CorrelationXfSP!correlation",
    "StatisticsXfSP!statistics",
    "CleanXfSP!clean",
    "InvertXfSP!invert",
    "PivotXfSP!pivot",
    "RegressionXfSP!Regression"
 };


 //------------------------------------------------------------------+
 // When adding a new UDF, add entry here in FUNC_NAMES and complementary
 //    entry in FUNC_PARMS.  Finally the FUNC_CLASS entry is class name
 //------------------------------------------------------------------+
 final static String []FUNC_NAMES = {
    "FORMATDATE"
 };

 /**
  * Each entry supplies the function's argument types and also the closing parenthesis and RETURNS
  * clause, because the CREATE FUNCTION builder appends no ")" after this text.
  */
 final static String []FUNC_PARMS = {
   "VARCHAR(254),                        VARCHAR(254),                        VARCHAR(254))                        RETURNS VARCHAR(254)                 "
 };

 /**
  * The text is placed after the package path inside EXTERNAL NAME, so the entry here becomes
  * 'com/ibm/data/xf/FormatDateXfUDF!FormatDate'.
  */
 final static String []FUNC_CLASS = {
    "FormatDateXfUDF!FormatDate"
  };

 /**
  * Indexed by the numeric -dt argument, and the chosen string is matched against the SUBDBTYPE
  * column in getResource; for example, "-dt 9" selects "DB2 NT".
  */
 final static String []DB_SUBTYPES = {
   "DB2/2",
   "DB2 MVS",
   "AS/400 CISC",
   "AS/400 RISC",
   "DB2/6000",
   "DB2 HP",
   "DB2 SUN",
   "DB2 SCO",
   "DB2 EEE",
   "DB2 NT",
   "DB2 SINIX",
   "DataJoiner",
   "DB2 Family"
 };

 /**
  * One entry per transformer procedure except XFTEST (12 in all); each is matched against the
  * VBFORM column of PROGFUNC2 in checkPrograms and registerTransformers.
  */
 final static String []FORM_NAMES = {
     "frmPeriodTable",
     "frmKeyTable",
     "frmChiSquare",
     "frmANOVA",
     "frmSubTotal",
     "frmMovingAvg",
     "frmCorrelation",
     "frmStatistics",
     "frmClean",
     "frmInvertData",
     "frmPivot",
     "frmRegression"
 };


 /**
  * Runs the whole install in one pass: load the driver, parse and check the flags, register the
  * procedures and the function on the target, test one procedure, then optionally update the
  * control database, exiting with a nonzero status at the first failing stage.
  */
 public static void main(String[] argv)

 {
   try
   {
    // Any failure to load or instantiate the driver class ends the run with exit code 1 before any
    // argument is read.
    Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
   }
   catch (Exception e)
   {
    System.out.println(
     "\n Error loading DB2 Driver...\n");
    System.exit(1);
   }

   String targetDb=null;
   String controlDb=null;
   String userId=null;
   String password=null;
   String schema=null;
   String fenced=null;
   String system=null;
   // 0 means the control database is updated; -xcd sets it to 1, which skips the whole
   // control-database stage.
   int    xcdFlag=0;   // update the control DB, by default
   // Stays 99 unless -dt is given, in which case dbSubtype also stays null.
   int    vwDbSubtype = 99;
   String dbSubtype = null;

   /*
   *  Check for parameters
   */
   if (argv.length == 0)
   {
    // With no arguments only the syntax is shown, and the run exits with status 2 without touching
    // any database.
    System.out.println("The parameters are: \n" +
      "-s system          <VW System Name (hostname) for warehouse>\n" +
      "-td database       <target database name>\n" +
      "-dt database_type  <database sub-type indicator, as follows>\n\n" +
      "   0  =  DB2/2\n" +
      "   1  =  DB2 MVS\n" +
      "   2  =  AS/400 CISC\n" +
      "   3  =  AS/400 RISC\n" +
      "   4  =  DB2/6000 <use for AIX>\n" +
      "   5  =  DB2 HP\n" +
      "   6  =  DB2 SUN\n" +
      "   7  =  DB2 SCO\n" +
      "   8  =  DB2 EEE\n" +
      "   9  =  DB2 NT\n" +
      "   10 =  DB2 SINIX\n" +
      "   11 =  DataJoiner\n" +
      "   12 =  DB2 Family\n\n" +
      "-tq schema         <schema (VW Table Qualifer) to install in>\n" +
      "-f fenced | notfenced  <fenced | notfenced install option>\n" +
      "-cd database       <VW control database>\n" +
      "-u user_ID         <auth_id for control database>\n" +
      "-p password        <password for control database>\n" +
      "-xcd               <don't update control database if present>\n" +
      "-t                 <display trace info; default is 'quiet'>\n" +
      "-g                 <display debug info; default is 'quiet'>\n\n" +
      "All parameters except \"system\" (default is local system)\n"+
      "and \"fenced | notfenced\" (\"fenced\" is default) are required\n\n" +
      "Invocation with no parameters displays the syntax\n\n");
    System.exit(2);
   }

   /*
    * Parse command line to get system, fenced parms for DB connection
    * and -cd dbname -u user_ID -p password for the VW CONTROL DB connection
    */
   for (int i=0; i<argv.length; i++)
   {
     // Each flag that takes a value reads it with ++i, so the loop skips over that value;
     // targetDb, schema and controlDb are upper-cased, while system, user ID, password and the
     // fenced value are kept as typed here.
     if (argv[i].equals("-td"))
       targetDb  = argv[++i].toUpperCase();

     else if (argv[i].equals("-s"))
       system  = argv[++i];

     else if (argv[i].equals("-dt"))
       try
       {
         // A non-numeric value, a value outside 0..12 or a missing value after -dt all reach one
         // of the two catches below and exit with 2; for example, "-dt 4" stores 4 and "DB2/6000".
         vwDbSubtype  = Integer.valueOf(argv[++i]).intValue();
         dbSubtype = DB_SUBTYPES[vwDbSubtype];
       }
       catch (NumberFormatException e)
       {
         System.out.println("\n Error, invalid database sub-type\n");
         System.exit(2);
       }
       catch (ArrayIndexOutOfBoundsException e)
       {
         System.out.println("\n Error, invalid database sub-type\n");
         System.exit(2);
       }
     else if (argv[i].equals("-tq"))
       schema  = argv[++i].toUpperCase();

     else if (argv[i].equals("-p"))
      password = argv[++i];

     else if (argv[i].equals("-u"))
      userId = argv[++i];

     else if (argv[i].equals("-cd"))
       controlDb  = argv[++i].toUpperCase();

     else if(argv[i].equals("-f"))
       fenced = argv[++i];

     else if(argv[i].equals("-t"))
       trace = true;

     else if(argv[i].equals("-g"))
       debug = true;

     else if(argv[i].equals("-xcd"))
       xcdFlag = 1;

     else
     {
       // Any unrecognised token, including a stray value, stops the run with status 2.
       System.out.println(
         "\nParameter error...run with no parameters for syntax\n\n");

       System.exit(2);
     }
   }

   if (targetDb == null)
   {
     System.out.println("\n Error, \"target database\" not specified\n");
     System.exit(2);
   }

   if (system == null)
   {
     // An empty host name is then matched literally in the HOSTNAME condition of getResource.
     system = "";   // use default if not specified
   }

   if (schema == null)
   {
     System.out.println("\n Error, \"schema\" not specified\n");
     System.exit(2);
   }

   // default to "FENCED" if not specified
   if (fenced != null)
   {
     // The value is compared case-insensitively; "notfenced" becomes "NOT FENCED" because it is
     // inserted verbatim as a clause of each CREATE statement.
     fenced = fenced.toUpperCase();
     if (!(fenced.equals("FENCED") || fenced.equals("NOTFENCED")))
     {
       System.out.println("\n Error, \"fenced\" specified incorrectly\n");
       System.exit(2);
     }
     else if (fenced.equals("NOTFENCED"))
       fenced = "NOT FENCED";
   }
   else
     fenced = "FENCED";

   if (controlDb == null)
   {
     System.out.println("\n Error, \"control database\" not specified\n");
     System.exit(2);
   }

   if (userId == null)
   {
     System.out.println("\n Error, \"user ID\" not specified\n");
     System.exit(2);
   }

   if (password == null)
   {
      System.out.println("\n Error, \"password\" not specified\n");
      System.exit(2);
   }
   /*
    * Make connection to warehouse db
    */
   String url = new StringBuffer("jdbc:db2:").append(targetDb).toString();
   try
   {
     // Passes null user and password; the -u and -p values are used only for the control database
     // connection.
     con = DriverManager.getConnection(url, null, null);
   }
   catch (SQLException SQLe)
   {
     System.out.println("\n Error connecting to the database\n");
     System.err.println("SQL Error: " + SQLe.getMessage() + ": State "
       + SQLe.getSQLState() + "\nVendor code: " + SQLe.getErrorCode() + "\n");
     System.exit(3);
   }
   /*
    * Drop Specific Procedures if they exist and
    * then Create Procedures for each of the Stored Procedures
    */
   try
   {
    /*---------------------------------------------------------------+
    | First drop all the transformer stored procedures (if they exist)|
    +---------------------------------------------------------------*/
    stmt = con.createStatement();
    // Try to DROP any existing transformer stored procedures
    for (int k=0; k<STORED_PROC_NAMES.length; k++)
    {
      // Builds the qualified name, e.g. schema MYSCHEMA and "ANOVA" give "MYSCHEMA.ANOVA", which
      // is also the SPECIFIC name given at creation, so the DROP SPECIFIC targets exactly the
      // earlier registration.
      String transformProcedure = new StringBuffer(schema).append(".")
                                            .append(STORED_PROC_NAMES[k])
                                            .toString();
      try
      {
        // Each DROP has its own catch, so a procedure that is not yet registered does not prevent
        // the later ones from being dropped.
        stmt.executeUpdate(new StringBuffer("DROP SPECIFIC PROCEDURE ")
                                 .append(transformProcedure).toString());
      }
      catch (SQLException SQLe01)
      {
        // A procedure that is not registered does not stop the others from being dropped
      }

    } // end for
   } // end try
   catch (SQLException SQLe00)
   {
    // Ignore unsuccessful DROPS
   }
   // Runs after all drops so that each CREATE finds no procedure with the same specific name.
   for (int i=0; i < STORED_PROC_NAMES.length; i++)
   {
    String transformProcedure = new StringBuffer(schema).append(".")
                                            .append(STORED_PROC_NAMES[i])
                                            .toString();

    // For entry 0 and schema S this yields "CREATE PROCEDURE S.XFTEST( IN DUMMY INTEGER ) SPECIFIC
    // S.XFTEST LANGUAGE JAVA PARAMETER STYLE DB2GENERAL FENCED EXTERNAL NAME
    // 'com/ibm/data/xf/XfTestSP!xfTestSP'".
    sql = new StringBuffer("CREATE PROCEDURE ")
                               .append(transformProcedure).append("(")
                               .append(STORED_PROC_PARMS[i]).append(")")
                               .append(" SPECIFIC ")
                               .append(transformProcedure)
                               .append(" LANGUAGE JAVA ")
    // register with "parameter style db2general"
                               .append(" PARAMETER STYLE DB2GENERAL ")
                               .append(fenced)
                               .append(" EXTERNAL NAME 'com/ibm/data/xf/")
                               .append(STORED_PROC_CLASS[i])
                               .append("'")
                               .toString();
    try
    {

    /***************************************************************
     * -debug implementation                                        *
     * Tells Installer program to display SQL statement to install  *
     * stored procedures while they're being installed              *
     ***************************************************************/
     if( debug == true )
     {
      System.out.println(new StringBuffer("\nRegistering: ").append(sql)
                                              .append("\n").toString());
     }

     // The first failing CREATE exits with 4; procedures created before it stay registered.
     stmt.executeUpdate(sql);
    }
    catch (SQLException SQLe01)
    {
     System.out.println("\nError registering the stored procedures\n");
     System.err.println("SQL Error: " + SQLe01.getMessage() + ": State "
       + SQLe01.getSQLState() + "\nVendor code: " + SQLe01.getErrorCode()
       + "\n");
     System.exit(4);
    }
  } // end for register transformers as stored procedures

  /*
   * Register each of the user defined functions
  */
  try
  {
    /*---------------------------------------------------------------+
    | First drop all the UDF tranformers (if they exist)              |
    +---------------------------------------------------------------*/
    // Try to DROP any existing transformer user defined functions
    for (int k=0; k<FUNC_NAMES.length; k++)
    {
      // Here the try encloses the whole loop, so the first DROP that fails ends the loop.
      String transformUDF = new StringBuffer(schema).append(".")
                                            .append(FUNC_NAMES[k])
                                            .toString();
      stmt.executeUpdate(new StringBuffer("DROP SPECIFIC FUNCTION ")
                                 .append(transformUDF).toString());

    } // end for
   } // end try
   catch (SQLException SQLe00)
   {
    // Ignore unsuccessful DROPS
   }

    for (int i=0; i < FUNC_NAMES.length; i++)
    {
      String transformUDF = new StringBuffer(schema).append(".")
                                            .append(FUNC_NAMES[i])
                                            .toString();

      // With FUNC_PARMS closing the argument list and adding RETURNS VARCHAR(254), the result
      // reads "CREATE FUNCTION S.FORMATDATE(VARCHAR(254), VARCHAR(254), VARCHAR(254)) RETURNS
      // VARCHAR(254) SPECIFIC S.FORMATDATE LANGUAGE JAVA ..." followed by the DBINFO,
      // DETERMINISTIC, NULL CALL, NO SQL and EXTERNAL ACTION options.
      sql = new StringBuffer("CREATE FUNCTION ")
                               .append(transformUDF).append("(")
                               .append(FUNC_PARMS[i])
                               .append(" SPECIFIC ")
                               .append(transformUDF)
                               .append(" LANGUAGE JAVA ")
                               .append(" PARAMETER STYLE DB2GENERAL ")
                               .append(fenced)
                               .append(" DBINFO ")
                               .append(" DETERMINISTIC ")
                               .append(" NULL CALL ")
                               .append(" NO SQL ")
                               .append(" EXTERNAL ACTION ")
                               .append(" EXTERNAL NAME 'com/ibm/data/xf/")
                               .append(FUNC_CLASS[i])
                               .append("'")
                               .toString();

      try
      {
    /***************************************************************
     * -debug implementation                                        *
     * Tells Installer program to display SQL statement to install  *
     * user defined functions while they're being installed         *
     ***************************************************************/
        if( debug == true )
        {
         System.out.println(new StringBuffer("\nRegistering: ")
                                .append(sql)
                                .append("\n").toString());
        }
        stmt.executeUpdate(sql);

      }
      catch (SQLException SQLex03)
      {
        System.out.println("\nError registering the user defined functions\n");
        System.err.println("SQL Error: " + SQLex03.getMessage() +
                          ": State "
                          + SQLex03.getSQLState() + "\nVendor code: " +
                          SQLex03.getErrorCode()
                          + "\n");
        // Function registration failures share exit code 4 with procedure failures.
        System.exit(4);
      }

  }// end for register  User defined functions

  if( trace == true )
  {
    System.out.println("\nTransformers registered with database OK!\n");
  }

  try
  {
  // set the function path to allow for all user defined functions and
  // transformer stored procedures to be called using unqualified
  // function names in either SQL or VW.
   stmt.executeUpdate(new StringBuffer("SET CURRENT FUNCTION PATH=")
                         .append(schema).append(", SYSTEM PATH")
                         .toString());
  }
  catch (SQLException SQLex06)
  {
   System.out.println("\nError setting current function path\n");
   System.err.println("SQL Error: " + SQLex06.getMessage() + ": State "
     + SQLex06.getSQLState() + "\nVendor code: " + SQLex06.getErrorCode()
     + "\n");
   System.exit(6);
  }

  // Builds "Call XFTEST(?)" without a schema, and keeps it in sql so the error message can show
  // it.
  sql = new StringBuffer("Call ").append(STORED_PROC_NAMES[0]).append("(?)")
                                                           .toString();
  try
  {

    // 999 is bound to the single DUMMY INTEGER parameter declared for XFTEST; any failure in
    // prepare, bind, execute or close exits with 5.
    callStmt = con.prepareCall(sql);

    // The first parameter to xfTest is an int.
    callStmt.setInt(1, 999);

    // Run the SP call
    callStmt.execute();
    //Tidy up
    callStmt.close();
    // Closes the target connection; con and stmt are both reassigned below before the control
    // database is used.
    con.close();
  }
  catch (SQLException SQLe)
  {
    System.out.println("\nError CALLing test stored procedure: "+sql+"\n");
    System.err.println("SQL Error: " + SQLe.getMessage() + ": State "
     + SQLe.getSQLState() + "\nVendor code: " + SQLe.getErrorCode() + "\n");
    System.exit(5);
  }

  if( trace == true )
  {
    System.out.println("\nCALLing the test stored procedure worked!\n");
  }

  /*--------------------------------------------------------------------+
   | Registration of XF stored procedures with VW is now complete       |
   | Unless -xcd is specified, now update the VW control database using |
   | the CD, User ID and password parameters                            |
   +--------------------------------------------------------------------*/
  if (xcdFlag == 0)     // update the VW control db
  {
    try
    {
      // Only the control database connection uses the -u and -p credentials; a failure to connect
      // or create the statement exits with 7.
      if( trace == true )
      {
       System.out.println(new StringBuffer("\nConnecting to control DB : ")
                     .append(controlDb).append("\n").toString());
      }
      /*
       * Get a connection to the VW control DB
       */
      con = DriverManager.getConnection(
       new StringBuffer("jdbc:db2:").append(controlDb).toString(),
       userId, password);

      // Replaces the shared stmt so that the helper methods query the control database.
      stmt = con.createStatement();

    }
    catch (SQLException trow)
    {
      System.out.println("\n Error connecting to the control database\n");
      System.err.println("SQL Error: " + trow.getMessage() + ": State "
        + trow.getSQLState() + "\nVendor code: " + trow.getErrorCode()
        + "\n");
      System.exit (7);
    }

    // Get Resources IDs for targetDb in VW control db

    Vector rsIds = null;
    try
    {
     // Returns the IDs of every warehouse resource matching the target database, subtype and host;
     // a query failure exits with 8.
     rsIds = getResource(schema, targetDb, system, dbSubtype);
    }
    catch (SQLException e1)
    {
     System.out.println(
       "\n Error, target database resource is not properly defined " +
       "in Visual Warehouse\n");
     System.out.println("SQL Error: " + e1.getMessage() + ": State "
        + e1.getSQLState() + "\nVendor code: " + e1.getErrorCode() + "\n");
     System.exit(8);
    }


    try
    {
     // Confirms that each form in FORM_NAMES has a program entry before any row is inserted; a
     // failure exits with 9.
     checkPrograms(schema, FORM_NAMES);
    }
    catch (SQLException e1)
    {
     System.out.println(
       "\n Error, VW programs for transformers not properly defined " +
       "in Visual Warehouse\n");
     System.out.println("SQL Error: " + e1.getMessage() + ": State "
        + e1.getSQLState() + "\nVendor code: " + e1.getErrorCode() + "\n");
     System.exit(9);
    }

    try
    {
     // Inserts one relationship per resource ID and form name; any error other than a duplicate
     // row exits with 10.
     registerTransformers(schema, FORM_NAMES, rsIds);
    }
    catch (SQLException e1)
    {
     System.out.println(
       "\n Error, VW programs for transformers could not be registered " +
       "in Visual Warehouse\n");
     System.out.println("SQL Error: " + e1.getMessage() + ": State "
        + e1.getSQLState() + "\nVendor code: " + e1.getErrorCode() + "\n");
     System.exit(10);
    }

    // Clean up
    try
    {
     // Errors while closing are ignored because every change has already been made.
     stmt.close();
     con.close();
    }
    catch (SQLException e1)
    {
    }

 if( trace == true )
  {
   System.out.println(
    "\n The transformer registration with Visual Warehouse went OK!\n");
  }

} // end if -xcdFlag not specified

/*
 * Everything went fine, so finish
 */
if( debug == true )
{
 // Only printed under -g, and only on a run that reached the end without exiting.
 System.out.println("\n EVERYTHING went OK! Done!\n");
}

}  // End main


   /**
    * Builds a SELECT of IWHID from schema.INFORESOURCE filtered by DBNAME, SUBDBTYPE,
    * ISWAREHOUSE=1 and HOSTNAME, runs it on the shared stmt and returns every IWHID as a String in
    * a Vector. For example, two matching rows give a two-element Vector, and each element later
    * receives its own set of relationship rows. Values are spliced into the SQL text as quoted
    * literals; any SQLException is passed to main.
    */
   private static Vector getResource(
     String schema,
     String dbName,
     String hostName,
     String dbSubType)
   throws SQLException
   {
    if( debug == true )
    {
     System.out.println(
      new StringBuffer("\n Parms passed to getResource:\n")
                 .append("schema: ").append(schema).append("\n")
                 .append("database: ").append(dbName).append("\n")
                 .append("system: ").append(hostName).append("\n")
                 .append("dbTypeVWString: ").append(dbSubType).append("\n")
                 .toString());
    }
    Vector rsIds = new Vector();
    String rsId;
    ResultSet rs = null;

    // The dbSubType string comes straight from DB_SUBTYPES, so it must match the SUBDBTYPE text
    // stored in the control database exactly.
    sql = new StringBuffer("SELECT IWHID FROM ")
              .append(schema)
              .append(".INFORESOURCE WHERE ")
              .append("DBNAME='").append(dbName).append("' ")
              .append("AND SUBDBTYPE='").append(dbSubType).append("' ")
              .append("AND ISWAREHOUSE=1 ")
              .append("AND HOSTNAME='").append(hostName).append("'").toString();
    if(debug == true)
    {
     System.out.println(
       new StringBuffer("\nobtaining VW resource ID: ")
                .append(sql).append("\n").toString());
    }
    rs = stmt.executeQuery(sql);
    // This first next() positions on the first row, which the do-while reads before testing for
    // more, so n matching rows add exactly n IDs.
    rs.next();
    do
    {
     rsId = rs.getString(1);
     rsIds.addElement(rsId);
     if(debug == true)
     {
      System.out.println(
        new StringBuffer("\nobtained VW resource ID: ")
                .append(rsId).append("\n").toString());
     }
    }
    while (rs.next());

    return rsIds;
}


/**
 * Checks each form name in turn. For each, it selects the PROGFUNC2 row with that VBFORM and
 * UNIQUEKEY 'ProgFunc' whose IWHID is the source of a 'UDP_TO_ProgType' relationship to a PROGTYPE
 * with PROGNUM=4, and reads the first row's IWHID. The ID is only printed under -g and nothing is
 * returned, so the method acts as a check whose SQLException goes to main.
 */
private static void checkPrograms(String schema, String[] progNames)
    throws SQLException
{
    String rsId;
    ResultSet rs = null;
    for (int i=0; i < progNames.length; i++)
    {

    // Find id's of newly registered program functions
    sql = new StringBuffer("SELECT IWHID FROM ")
        .append(schema)
        .append(".PROGFUNC2 WHERE ")
        .append("VBFORM='").append(progNames[i]).append("' ")
        .append("AND UNIQUEKEY='ProgFunc' ")
        .append("AND IWHID IN ")
        .append("(SELECT SOURCE_IWHID FROM ")
        .append(schema)
        .append(".RELATIONSHIP ")
        .append("WHERE RELATION_NAME='UDP_TO_ProgType' ")
        .append("AND TARGET_IWHID IN ")
        .append("(SELECT IWHID FROM ")
        .append(schema)
        .append(".PROGTYPE ")
        .append("WHERE PROGNUM=4))")
        .toString();

    if(debug == true)
    {
      System.out.println(new StringBuffer(
         "\nfinding VW program resource ID for transformer: " )
          .append(progNames[i] )
          .append("\n with sql: " )
          .append(sql )
          .append("\n" )
          .toString());
    }
    // Each form gets its own query on the shared stmt, replacing the previous ResultSet.
    rs = stmt.executeQuery(sql);
    rs.next();
    rsId = rs.getString(1);
        if(debug == true)
        {
          System.out.println(
             new StringBuffer("\nobtained VW resource ID: ")
             .append(rsId).append("\n").toString());
        }

    } // end for

} // end checkPrograms

/**
 * Pairs every resource ID with every form name and inserts a 'UDP_TO_IR' relationship from the
 * matching program to the resource. The program is selected with the same PROGFUNC2, RELATIONSHIP
 * and PROGTYPE filter as checkPrograms. For example, 2 resource IDs and 12 forms produce 24 INSERT
 * ... SELECT statements. Duplicates are tolerated so the install can be rerun; any other
 * SQLException ends the method and reaches main.
 */
private static void registerTransformers(String schema, String[] progNames,
      Vector resources )
    throws SQLException
{
    String rsId;
    Enumeration e;
    e = resources.elements();
    while (e.hasMoreElements())
    {
      rsId = (String) e.nextElement();
      /*
       * Register each program functions to the VW control database
       */
      for (int i=0; i<progNames.length; i++)
      {
        // The INSERT takes its rows from a SELECT, so it inserts one relationship row for each
        // matching program, and none if no program matches.
        sql = new StringBuffer("INSERT INTO ")
         .append(schema)
         .append(".RELATIONSHIP ")
         .append("(RELATION_NAME, TARGET_IWHID, SOURCE_IWHID) ")
         .append("(SELECT 'UDP_TO_IR', '")
         .append(rsId)
         .append("', PROG.IWHID FROM ")
         .append(schema)
         .append(".PROGFUNC2 PROG ")
         .append("WHERE PROG.IWHID IN (")
         .append("SELECT PG.IWHID FROM ")
         .append(schema)
         .append(".PROGFUNC2 PG WHERE ")
         .append("VBFORM='").append(progNames[i]).append("' ")
         .append("AND UNIQUEKEY='ProgFunc' ")
         .append("AND IWHID IN ")
         .append("(SELECT SOURCE_IWHID FROM ")
         .append(schema)
         .append(".RELATIONSHIP ")
         .append("WHERE RELATION_NAME='UDP_TO_ProgType' ")
         .append("AND TARGET_IWHID IN ")
         .append("(SELECT IWHID FROM ")
         .append(schema)
         .append(".PROGTYPE ")
         .append("WHERE PROGNUM=4)")
         .append("))")
         .append(")")
         .toString();

        if(debug == true)
        {
          System.out.println(new StringBuffer(
             "\nregistering transformer: " )
              .append(progNames[i] )
              .append("\n with sql: " )
              .append(sql )
              .append("\n" )
              .toString());
        }
        try
        {
         // Each INSERT runs separately, so rows inserted before a failing one remain.
         stmt.executeUpdate(sql);
        }
        catch(SQLException E)
        {
          // SQLCODE -803: the relationship row is already present
          if (E.getErrorCode() == -803)
          {
           if(debug == true)
           {
            System.out.println(new StringBuffer(
             "\nRELATIONSHIP table not updated because entry already exists (SQLCODE=")
             .append(E.getErrorCode())
             .append("). This is NOT an error!\n").toString());
           }
          }
          else
          {
            // Rethrowing stops both loops, leaving the remaining pairs unregistered.
            throw (E);
          }
        }

      } // end for
    } // end while

}  // end register Transformers


}
