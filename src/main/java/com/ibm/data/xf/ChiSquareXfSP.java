/*
 * Computes a chi-square statistic inside a database stored procedure and writes one row of degrees
 * of freedom, statistic and significance to an output table. ChiSquare checks the call parameters,
 * sets up logging and tracing, checks the input table, clears or creates the output table and the
 * optional copy table, and then branches on whether a column-name column was given. Without one,
 * oneSample sums (observed - expected)^2 / expected over every input row. With one, multSample
 * builds row and column totals through a series of aggregate queries, and calcChi adds up the same
 * term over every cell. Counts, distinct names, marginal sums, the running chi and df live in
 * instance fields that each step fills for the next, so the steps must run in the order multSample
 * calls them, and the significance comes from ChiValue through ChiSquareP, Gser, Gcf and Gamma.
 */
package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/****************************************************************************
  Name: ChiSquare

  Description: Calculate a one or two dimensional Chi square statistic.

  Parms:
    IN  : ${inputTableName}     VARCHAR  Input table name
    IN  : ${outputTableName}    VARCHAR  Output table name
    IN  : ${logTableName}       VARCHAR  Logger table name
    IN  : ${runId}              INTEGER  User assigned identifier for this run
    IN  : ${dataColumn}         VARCHAR  Data values
    IN  : ${expDataColumn}      VARCHAR  Expected values
    IN  : ${rowNameColumn}      VARCHAR  Row name values
    IN  : ${colNameColumn}      VARCHAR  Column name values
    IN  : ${copyExpTableName}   VARCHAR  Copy expected values table name

  Output: outputtable            One Record
     DF    DOUBLE   degrees of freedom
     CHI   DOUBLE   chi-square statistic
     SIG   DOUBLE   significance

  Function: This stored procedure calculates a Chi-Square statistic.
  
  Input Parameters:
     inputtable - The input table name that contains one of two forms
        of information, either the expected value or not. If the table
        does not contained expected values then the expected value is
        calculated from the row and column data. If expected values are
        passed in then they are used and the calculation is done for only
        one dimension.

     outputtable - The output table name that contains one record with
        one-dimensional statistics.

     logtable - The name of the table where log records will be written.

     runid - The user assigned identifier for this run.

     datacol - A column name that contains the observed count for a
        particular row and column cell.

     expdatacol - A column name that contains the expected count for
        a particular row and column cell. If this value is not present
        and only a rowcol and colcol are passed the expected value is
        calculated for each joint cell.

     rowcol - A column name that specifies all possible values for the
        column row.

     colcol - A column name that specifies all possible values for the
        column column. If the colcol and expdatacol are not specified then
        only the one-dimensional form of the statistic is calculated.

     copyexptable - A table may be specified to contain copies of four variables
         rowcol, colcol, datacol and expdatacol. The
         length of each variable is the same as the input table.

****************************************************************************/
public class ChiSquareXfSP extends StoredProc {

   /*========================================================================
    *   Variables
    *=======================================================================*/

   private static final String sccsid = "@(#) ChiSquareXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:09:15";
   private static final String copyright_notice =
      "Licensed Materials - Property of Example Corp " +
      "(c) Copyright Example Corp. 1998 All Rights Reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Corp.";

   /*========================================================================
    *   Constants
    *=======================================================================*/

   private static final String xfName = "ChiSquare";
   /**
    * Used only as the first argument of the XfStatError messages raised by Gser, Gcf and
    * ChiSquareP.
    */
   private static final String className = "ChiSquareXfSP";

   /*========================================================================
    *   User Input Variables
    *=======================================================================*/

   private String  inTable;
   /**
    * Bare table name taken from the output-table argument; tableSpace and indexSpace below hold
    * the other two parts split off by XfUtil and feed the IN and INDEX IN clauses of every CREATE
    * TABLE built here.
    */
   private String  outTable;
   private String  logTable;
   /**
    * Becomes 0 when parameter 4 is SQL NULL, and is passed as given to XfDbLog.
    */
   private int     logRunId;
   private String  dataCol;
   /**
    * Null means expected values are derived from row and column totals; ChiSquare allows that only
    * when colCol is set.
    */
   private String  expectedCol;
   private String  rowCol;
   /**
    * Null selects the one-dimensional path in oneSample; non-null selects multSample.
    */
   private String  colCol;
   /**
    * Non-null only in the two-dimensional case without an expected column, because ChiSquare
    * rejects a copy table in every other case.
    */
   private String  copyTable;
   private String  tableSpace;
   private String  indexSpace;

   /*========================================================================
    *   Working Variables
    *=======================================================================*/

   private int     rowCount;
   /**
    * colCount and rowCount come from COUNT(DISTINCT ...), so NULL names are not counted; tblCount
    * is COUNT(dataCol), which multSample compares with rowCount * colCount.
    */
   private int     colCount;
   private int     tblCount;
   /**
    * Grand total of the data column, used in calcChi as the divisor for derived expected values.
    */
   private long    tabSum;
   /**
    * Sized from rowCount and colCount in multSample; rowSum[i] belongs to rowNames[i] and
    * colSum[j] to colNames[j], in the order the DISTINCT queries returned the names.
    */
   private String  rowNames[];
   private String  colNames[];
   private long    rowSum[];
   private long    colSum[];

   /**
    * Obtained once in ChiSquare and shared by every query method, the logger and the metadata
    * lookups.
    */
   private Connection     con;                         // Database connection

   /*========================================================================
    *   Trace and Logging Variables
    *=======================================================================*/

   private XfDbLog    xfLog;                           // Logger object
   /**
    * Tracing is switched on when this level is 4 or more; see the traceLevel step in ChiSquare.
    */
   private int        logLevel;                        // Logger level
   private boolean    DEBUG = false;

   /**
    * Every call on the tracer is guarded by traceFlag, so with tracing off the tracer is built but
    * never written to.
    */
   private XfTableTracer tracer;
   private int traceLevel;
   private boolean traceFlag = false;

   /*========================================================================
    *   Used for Get Table Info
    *=======================================================================*/

   private String  tableCatalog; 
   /**
    * tableCatalog, tableSchema and tableName are reset and refilled by each parseTableName call
    * and read right after by DatabaseMetaData.getColumns, so they only hold the last table parsed.
    */
   private String  tableSchema; 
   private String  tableName;
   /**
    * Declared sizes of the input row and column columns, found by getInTableInfo; 0 means no
    * column matched.
    */
   private int     inRowColLength;
   private int     inColColLength;
   private int     copyRowColLength;
   private int     copyColColLength;

   /*========================================================================
    *   Copy Table Column Info
    *=======================================================================*/

   private int     copyColNameCount = 4;
   /**
    * Names and sizes of the copy table's first four columns, filled by getCopyTableInfo; entries 0
    * and 1 are compared with the input widths, and all four names are reused by recreateCopyTable.
    */
   private String  copyColNameArray[];
   private int     copyColLenArray[];

   /*========================================================================
    *   Variables for DB Output
    *=======================================================================*/

   private float   chi;
   /**
    * df is rowCount - 1 in one dimension or (rowCount - 1) * (colCount - 1) in two; chi above is a
    * float accumulator that starts at 0 and grows by one term per input row.
    */
   private int     df;
   /**
    * Upper-tail probability returned by ChiValue; a NaN or infinite value is written to the output
    * table as SQL NULL.
    */
   private double  sig1;
   /**
    * Set, together with msg, by writeOutputTable when sig1 is NaN or infinite.
    */
   private boolean invalidResultDetected = false;
   private String  msg;

   /*========================================================================
    *   Class Variables
    *=======================================================================*/
  static private int ITERMAX = 100;
  /**
   * ITERMAX above caps the iterations in Gser and Gcf, and EPS is the relative change below which
   * either one is taken as converged.
   */
  static private double EPS = 3.e-7;

   /*========================================================================
    *   Constructor
    *=======================================================================*/

   public ChiSquareXfSP() throws Exception
   {
   }

   /*****************************************************************
    *  This is the Chi Square function that executes when called.
    ****************************************************************/
   public void ChiSquare ( String aInTable,
                           String aOutTable,
                           String aLogTable,
                           int    aLogRunId,
                           String aDataCol,
                           String aExpectedCol,
                           String aRowCol,
                           String aColCol,
                           String aCopyTable
                         ) throws Exception
      {
      // Every failure below reaches one of the catch blocks: a missing resource key becomes a
      // plain exception, and SQL or other errors are logged and replaced by the logger's generic
      // exception once xfLog exists.
      try
         {
         /******************************************************
          *  Logging parameter assignment
          *  These parms will be the first ones checked
          *  because if they don't exist and logging is on
          *  then there will be no place to write to
          *  for other parms. Obviously if logging is off
          *  then this one may not be needed.
          *****************************************************/

         if ( isNull(3) || (aLogTable.length() == 0 ))
          {
            // A null or empty log-table argument leaves logTable null, and that null is handed to
            // XfDbLog as it is.
            logTable = null;
          }
         else
          {
            logTable = new String(aLogTable);
          }

         // Parameter 4 is an INTEGER, so only the SQL NULL test applies; a missing run id becomes
         // 0.
         if ( isNull(4) )
          {
            logRunId = 0;
          }
         else
          {
            logRunId = aLogRunId; 
          }

         /******************************************************
          *  Get my Connection  and set up all logging stuff.
          *****************************************************/

         con = getConnection();
         // The logger needs the connection, so it is built right after it and before the required
         // parameters are checked, so that their errors can be logged.
         xfLog = new XfDbLog(con, logTable, xfName, logRunId);
         logLevel = xfLog.getLoggingLevel();

         tracer = new XfTableTracer( xfLog );

         // Logger levels map onto trace levels with an offset of 4: level 5 gives trace level 1,
         // level 4 gives 0, and any lower level leaves traceFlag false.
         traceLevel  = logLevel - 4;

         if (traceLevel >= 0) {
             traceFlag = true;
             tracer.setTraceLevel(traceLevel);
             tracer.setTraceFormat(9);
         }

         if (traceFlag)
         {
             tracer.trace(1, this, "Start "+xfName);
         }

         if (traceFlag)
         {
             tracer.trace(1, this, "sccsid: " + sccsid);
         }

          if (traceFlag)
          {
             String  traceInput = xfName+" aInTable " + aInTable;
             tracer.trace(2, this, traceInput);
          }

          if (traceFlag)
          {
             String traceInput = xfName+" aOutTable " + aOutTable;
             tracer.trace(2, this, traceInput);
          }

         /******************************************************
          *  If one of the required parms is missing, we need
          *  to throw an exception and get out of here.
          *****************************************************/

         if ( isNull(1) || (aInTable.length() == 0 ))
          {
            // Parameter 1, the input table, is required; an empty string counts as missing, and
            // the message names the parameter through its resource key.
            Object[] msgParms = { XfRes.Bundle.getString("inputTableName"),
                                };

          throw new Exception(
                 MessageFormat.format( XfRes.Bundle.getString("missingReqParm") ,
                                        msgParms) );
          }
         else
          {
            inTable = new String(aInTable);
          }

         if ( isNull(2) || (aOutTable.length() == 0))
          {
             Object[] msgParms1 = { XfRes.Bundle.getString("outputTableName"), };

            throw new Exception(
               MessageFormat.format( XfRes.Bundle.getString("missingReqParm"),
                                     msgParms1) );
          }
         else
          {
            // The output-table argument can carry a table space and an index space as well as the
            // name; each part is picked out by its index, and an empty or null tableSpace leaves
            // CREATE TABLE without an IN clause.
            String[] parseTableName = XfUtil.getTableAttributeArray(aOutTable);
            outTable = parseTableName[XfUtil.TABLE_NAME];         /* output table name    */
            tableSpace = parseTableName[XfUtil.TABLE_SPACE_NAME];       /* table space name     */
            indexSpace = parseTableName[XfUtil.INDEX_TABLE_SPACE_NAME];       /* index space name     */

            if (traceFlag)
            {
               String traceInput = "outTable   = " + outTable;
               tracer.trace(2, this, traceInput);
            }
            if (traceFlag)
            {
               String traceInput = "tableSpace = " + tableSpace;
               tracer.trace(2, this, traceInput);
            }
            if (traceFlag)
            {
               String traceInput = "indexSpace = " + indexSpace;
               tracer.trace(2, this, traceInput);
            }
          }

         // The data column, parameter 5, is required on both paths.
         if ( isNull(5) || (aDataCol.length() == 0 ))
         {
          Object[] msgParms2 = { XfRes.Bundle.getString("dataColumn"),
                               };
          throw new Exception(
                 MessageFormat.format( XfRes.Bundle.getString("missingReqParm"),
                                        msgParms2) );
          }
         else
          {
            dataCol = new String(aDataCol);
          }

         // The row-name column, parameter 7, is required on both paths, because rowCount and every
         // row lookup depend on it.
         if ( isNull(7) || (aRowCol.length() == 0 ))
          {
            Object[] msgParms3 = { XfRes.Bundle.getString("rowNameColumn"),
                                };
            throw new Exception(
                    MessageFormat.format( XfRes.Bundle.getString("missingReqParm"),
                                           msgParms3) );
          }
         else
          {
            rowCol = new String(aRowCol);
          }

         // A missing column-name column is allowed and selects the one-dimensional statistic.
         if ( isNull(8) || (aColCol.length() == 0))
          {
            colCol = null;
          }
         else
          {
            colCol = new String(aColCol);
          }

         // An expected column is required only when colCol is missing, since one dimension has no
         // way to derive expected values; in two dimensions a missing one means calcChi derives
         // them from the totals.
         if ( isNull(6) || (aExpectedCol.length() == 0))
          {
            if (colCol == null)
             {
               Object[] msgParms4 = { XfRes.Bundle.getString("expDataColumn"),
                                   };
               throw new Exception(
                       MessageFormat.format( XfRes.Bundle.getString("missingReqParm"),
                                              msgParms4) );
             }
             else
             {
               expectedCol = null;
             }
          }
         else
          {
           expectedCol = new String(aExpectedCol);
          }

          /******************************************************
           *  A copy table is only valid for a two dimensional
           *  table without provided expected values.
           *****************************************************/
          if ( isNull(9) || (aCopyTable.length() == 0))
          {
            copyTable = null;
          }
          else
          {
              // A copy table is refused with a separate message for each invalid case: no
              // column-name column (CSCpyNotValid1), or expected values supplied (CSCpyNotValid2).
              if (colCol == null)
              {
                  throw new Exception(XfRes.Bundle.getString("CSCpyNotValid1"));
              }
              else 
              {
                  if (expectedCol != null)
                  {
                      throw new Exception(XfRes.Bundle.getString("CSCpyNotValid2"));
                  }
                  else
                  {
                      copyTable = new String(aCopyTable);
                  }
              }
          }

          /**************************************************
           * Check for validity of input table.
           * The output table is cleared, or created, by setupOutputTable.
           **************************************************/

           if ( !tableExists( inTable ))
            {
                // The input table must answer a probe query; otherwise the call stops before any
                // table is cleared or created.
                Object[] msgParm5 = { inTable };
              throw new Exception( MessageFormat.format(
                   XfRes.Bundle.getString("errAccessingTable"), msgParm5) );
            }

           // rowCount is the number of distinct non-null row names; 0 means the table is empty or
           // its row column is all NULL, and the call fails before the output table is touched.
           rowCount = countRows();
           if ( rowCount == 0 ) {
                Object[] msgParm7 = { inTable };
               throw new Exception ( MessageFormat.format(
                       XfRes.Bundle.getString("noRowsInTable"), msgParm7) );
           }

           // clear output table

           setupOutputTable();

           // The copy table is prepared after the output table and before the calculation, because
           // calcChi inserts one copy row per cell as it goes.
           if (copyTable != null)
           {
               setupCopyTable();
           }

           /**************************************************
            * Test if there is one, or two dimensional input.
            * Branch accordingly, calculate, write to out table
            *************************************************/

           if (colCol == null)
              { oneSample(); }
             else
              { multSample(); }

            if (traceFlag)
            {
                tracer.trace(1, this, "End "+xfName);
            }
         } /* end try */

      catch (MissingResourceException err)
         {
            // A missing resource key is reported as its message plus the key, without going
            // through the logger.
            throw new Exception(
                  err.getMessage() + ": " + err.getKey());
         }

         catch (SQLException err)
         {
            // SQL errors are logged with their stack trace and rethrown as the logger's generic
            // SQL exception; if they happen before the logger exists they propagate unchanged.
            if ( xfLog != null )
             {
               xfLog.logSQLException(err);
               xfLog.logStackTrace(err);
               throw xfLog.getGenericSQLException(err);
             }
            else
             { throw err; }
         }

         catch (Exception err)
         {
            // Any other exception gets the same treatment: it is logged and replaced once xfLog
            // exists, and rethrown as it is before that.
            if ( xfLog != null )
             {
               xfLog.logException(err);
               xfLog.logStackTrace(err);
               throw xfLog.getGenericException(err);
             }
            else
             { throw err; }
         }

         finally
         {
            // The logger is closed on every exit path, including after an exception rethrown
            // above.
            if ( xfLog != null )
             {
               xfLog.close();
             }
         }
      }

      /*******************************************************
       *  OneSample get file, calculate and write results
       *  Note: this part is used for a one dimensional table
       ******************************************************/

       private void oneSample() throws Exception
       {
           // Reads every input row and adds (observed - expected)^2 / expected to chi; for
           // example, observed 10 and expected 8 give d = 2 and a term of 4 / 8 = 0.5.
           String     methodName = "oneSample";
           String       rowName;
           float        data, ex, d;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           rs = stmt.executeQuery(
                 new String("SELECT * FROM "+inTable));

           while (rs.next()) {
              // Columns are fetched by label, so convertDB2toJDBC first strips the double quotes a
              // delimited name such as "Sales Qty" was passed with.
              rowName = new String(rs.getString(convertDB2toJDBC(rowCol)));

              data    = rs.getFloat(convertDB2toJDBC(dataCol));
              ex      = rs.getFloat(convertDB2toJDBC(expectedCol));
              if (traceFlag)
              {
                String  debugMsg = "oneSample - calc for row "+rowName+" data "+data+" expected "+ex;
                tracer.trace(3, this, debugMsg);
              }

              d = data - ex;
              if (traceFlag)
              {
                String  debugMsg = "oneSample - d = " + d;
                tracer.trace(3, this, debugMsg);
              }
              chi = chi + d*d/ex;
              if (traceFlag)
              {
                String  debugMsg = "oneSample - d*d/ex = " + d*d/ex;
                tracer.trace(3, this, debugMsg);
              }
              if (traceFlag)
              {
                String  debugMsg = "oneSample - intermediate result for chi = "+chi;
                tracer.trace(3, this, debugMsg);
              }
            } /* end while */

          if (traceFlag)
          {
            String  debugMsg = "oneSample - final result for chi = "+chi;
            tracer.trace(2, this, debugMsg);
          }

           // Degrees of freedom use the distinct row count from ChiSquare, so three categories
           // give df = 2; a single category gives df = 0, which ChiSquareP rejects with an
           // exception.
           df = rowCount - 1;
           sig1 = ChiValue( df, chi );

           // Inserts the single output row of df, chi and sig1.
           writeOutputTable();
           rs.close();
           stmt.close();

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

       }


     /*******************************************************
      *  Multiple Samples get file, calculate and write results
      *  Note: this part is for a two dimensional table.
      ******************************************************/

       private void multSample() throws Exception
       {
           String       methodName = "multSample";

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           // colCount must be known before the cross-tabulation check and before colNames and
           // colSum are sized.
           colCount = countColumns();
           df       = rowCount - 1;
           // A full cross tabulation has one non-null data value per row and column pair; for
           // example, 3 row names and 2 column names need COUNT(dataCol) = 6, and any other count
           // fails with CSCannotCrossTab.
           tblCount = countTable();
           if ( tblCount != colCount*rowCount )
           {
           if (traceFlag)
           {
                String debugMsg = "multSample - " +
                "The input table " + inTable +
                " cannot be cross tabulated and is invalid";
                tracer.trace(2, this, debugMsg);
            }
               throw new Exception ( XfRes.Bundle.getString("CSCannotCrossTab") );
           }
           // tabSum must be set before calcChi, which divides by it when expected values are
           // derived.
           tabSum = sumTable();

           // The arrays are sized from the distinct counts; getRows and getCols throw if their
           // DISTINCT queries return more names than that.
           rowNames = new String[rowCount];
           colNames = new String[colCount];
           rowSum   = new long[rowCount];
           colSum   = new long[colCount];

           // The names must be loaded before the sums, because sumCols and sumRows query one name
           // at a time by its array position.
           getRows();
           getCols();
           sumCols();
           sumRows();

           // calcChi also computes df and sig1 and writes the output row, so nothing is left to do
           // here afterwards.
           calcChi();

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

       }

    /****************************************************************
     * Get the value for the cross product count
     * "SELECT  COUNT (datacol) FROM tablen"
     ****************************************************************/

     private int countTable() throws Exception
     {
           // Returns COUNT(dataCol), which skips NULL data values; the 0 default stays only if the
           // query returns no row.
           String       methodName = "countTable";
           int result = 0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query = new String
               ("SELECT COUNT ("+dataCol+") FROM "+inTable);
           if (traceFlag != false)
           {
               tracer.trace(2, this, query);
           }
           rs = stmt.executeQuery( query) ;

           if ( rs.next() ) {
              result = rs.getInt(1);
           }
           else
           {
            if (traceFlag)
            {
                String debugMsg = "countTable - query failed no result set";
                tracer.trace(2, this, debugMsg);
            }
           }

           rs.close();
           stmt.close();

           if (traceFlag)
           {
              String debugMsg = "table count = "+result;
              tracer.trace(2, this, debugMsg);
           }

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

           return result;
     }

    /****************************************************************
     * Get the value for the column count
     *
     ****************************************************************/

    private int countColumns() throws Exception
     {
           // Counts the distinct non-null values of colCol; the result sizes colNames and colSum
           // and enters df.
           String       methodName = "countColumns";
           int result = 0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query = new String
               ("SELECT COUNT (DISTINCT " + colCol +
                ") " + " FROM " + inTable);
           if (traceFlag != false)
           {
               tracer.trace(2, this, query);
           }
           rs = stmt.executeQuery( query );

           if ( rs.next() ) {
                 result = rs.getInt(1);
	         }
           else
             {
              if (traceFlag)
              {
                String debugMsg = "countCols - query failed no result set";
                tracer.trace(2, this, debugMsg);
              }
             }

           rs.close();
           stmt.close();

           if (traceFlag)
           {
              String debugMsg = "column count = "+result;
              tracer.trace(2, this, debugMsg);
           }

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

           return result;
     }

    /****************************************************************
     * Get the value for the row count
     *
     ****************************************************************/

    private int countRows() throws Exception
     {
           // Counts the distinct non-null values of rowCol; the result is the df base in one
           // dimension and the size of the row arrays in two.
           String       methodName = "countRows";
           int result = 0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query = new String
               ("SELECT COUNT (DISTINCT " + rowCol +
                ") " + " FROM " + inTable );
           if (traceFlag != false)
           {
               tracer.trace(2, this, query);
           }
           rs = stmt.executeQuery( query) ;

           if ( rs.next() ) {
              result = rs.getInt(1);
           }
           else
           {
            if (traceFlag)
            {
                String debugMsg = "countRows - query failed no result set";
                tracer.trace(2, this, debugMsg);
            }
           }

           rs.close();
           stmt.close();

           if (traceFlag)
           {
              String debugMsg = "row count = "+result;
              tracer.trace(2, this, debugMsg);
           }

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

           return result;
     }

    /****************************************************************
     * Get the value for the grand total sum
     * "SELECT SUM(datacol) FROM tablen"
     ****************************************************************/

    private long sumTable() throws Exception
     {
           // Returns the grand total of dataCol as a long; if every data value is NULL, the SUM is
           // NULL and getLong reads it as 0.
           String       methodName = "sumTable";
           long result = 0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query1 = new String
               ("SELECT SUM ("+dataCol+") FROM "+inTable);
           if (traceFlag != false)
           {
               tracer.trace(2, this, query1);
           }
           // A failing query here is taken to mean the data column is missing, so the SQL error is
           // replaced by a columnNotInTable message naming the input table.
           try {
             rs = stmt.executeQuery(query1);
           }
           catch (Exception e)
           {
              if (traceFlag)
              {
                 String traceInput = "error accessing datacol: "+dataCol;
                 tracer.trace(2, this, traceInput);
              }
              Object[] msgParms7 = { inTable, XfRes.Bundle.getString("dataColumn"),
                                   };

              throw new Exception(
               MessageFormat.format( XfRes.Bundle.getString("columnNotInTable"),
                                     msgParms7) );
           }

           if ( rs.next() ) {
              result = rs.getLong(1);
           }
           else
           {
            if (traceFlag)
            {
                String debugMsg = "sumTable - query failed no result set";
                tracer.trace(2, this, debugMsg);
            }
           }
           rs.close();
           stmt.close();
           if (traceFlag)
           {
              String debugMsg = "table sum  = "+result;
              tracer.trace(2, this, debugMsg);
           }
           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }
           return result;
     }

     /****************************************************************
      * Establish all distinct row values
      *
      ****************************************************************/

    private void getRows() throws Exception
     {
           // Fills rowNames in the order the DISTINCT query returns them; that order fixes the
           // index each name keeps in rowSum and in calcChi's search.
           String    methodName = "getRows";
           int       r=0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query = new String
             ("SELECT DISTINCT " + rowCol + " FROM " + inTable);

           if (traceFlag != false)
           {
               tracer.trace(2, this, query);
           }

           rs = stmt.executeQuery( query) ;

           while ( rs.next() ) {
             // a NULL row name, which COUNT (DISTINCT) leaves out: no cross tabulation
             if (r == rowCount)
               throw new Exception ( XfRes.Bundle.getString("CSCannotCrossTab") );
             if(traceFlag)
               tracer.trace(2, this, "get row name ");
              rowNames[r] = rs.getString(1);
             if(traceFlag)
               tracer.trace(2, this, "row get = "+rowNames[r]);

              r=r+1;
	         }

           rs.close();
           stmt.close();

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }
     }

     /****************************************************************
      * Establish all distinct column values
      *
      ****************************************************************/

    private void getCols() throws Exception
      {
           // Fills colNames the same way, in the order the DISTINCT query returns them; that order
           // fixes each name's index in colSum.
           String    methodName = "getCols";
           int       c=0;
           Statement    stmt = null;
           ResultSet    rs;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           stmt = con.createStatement();
           String query1 = new String(
               "SELECT DISTINCT " + colCol + " FROM " + inTable);

           if (traceFlag != false)
           {
               tracer.trace(2, this, query1);
           }

           rs = stmt.executeQuery( query1) ;

           while ( rs.next() ) {
             // a NULL column name, which COUNT (DISTINCT) leaves out: no cross tabulation
             if (c == colCount)
               throw new Exception ( XfRes.Bundle.getString("CSCannotCrossTab") );
             if(traceFlag)
               tracer.trace(3, this, "get col name ");
              colNames[c] = rs.getString(1);
             if(traceFlag)
               tracer.trace(3, this, "col get = "+colNames[c]);
              c=c+1;
	         }

           rs.close();
           stmt.close();

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

      }

     /****************************************************************
      *  Sum across all rows
      *  "SELECT SUM(datacol) FROM tablen
      *   WHERE rowcol = r"
      ****************************************************************/

    private void sumRows() throws Exception
      {
           // Runs one SUM query per row name and stores the result at the same index; for example,
           // row A with cells 10 and 20 and row B with 5 and 15 give rowSum {30, 20}.
           String       methodName = "sumRows";
           int          r=0;       /* counter for rows    */
           Statement    stmt = null;
           ResultSet    rs = null;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           /**********************************************
            *  Step r at a time and sum, store result
            *********************************************/

           stmt = con.createStatement();

           try {

           for (r=0; r<rowCount; r++) {

             if (traceFlag)
             {
                 tracer.trace(2, this, "sum row "+rowNames[r]);
             }

           // The name goes into a quoted SQL literal with its single quotes doubled, so a name
           // such as it's is sent as 'it''s'.
           String query4 = new String(
               "SELECT SUM ("+dataCol+") "+
               " FROM "+inTable+
               " WHERE "+rowCol+" = "+"'"+escapeQuotes(rowNames[r])+"'");

           if (traceFlag != false)
           {
               tracer.trace(2, this, query4);
           }

         // As in sumTable, a failing query is reported as a missing data column, not as the SQL
         // error.
         try {
              rs = stmt.executeQuery(query4);
         }
         catch (Exception e)
          {
            if (traceFlag)
            {
                String traceInput = "error accessing datacol: "+dataCol;
                tracer.trace(2, this, traceInput);
              }
                Object[] msgParms8 = { inTable, XfRes.Bundle.getString("dataColumn"),
                                   };

            throw new Exception(
               MessageFormat.format( XfRes.Bundle.getString("columnNotInTable"),
                                     msgParms8) );
          }

           if ( rs.next() ) {
               if(traceFlag)
               {
                   tracer.trace(2, this, "get row sum ");
               }
              // A row whose data values are all NULL gets a SUM of NULL, which getLong stores as
              // 0.
              rowSum[r] = rs.getLong(1);
               if(traceFlag)
               {
                   tracer.trace(2, this, "row sum for row "+r+" "+rowNames[r]+" = "+rowSum[r]);
               }
           }
           else
             {
               if (traceFlag)
               {
                   String debugMsg = "sumRows - query failed no result set";
                   tracer.trace(2, this, debugMsg);
               }
              }

           } /* end for */

           rs.close();

           stmt.close();
           if (traceFlag)
           {
               String debugMsg = "row sum complete for "+r+" rows ";
               tracer.trace(2, this, debugMsg);
            }

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }

           }
           catch (SQLException err)
             {
               // SQL errors are traced with code, state and message and then rethrown unchanged to
               // ChiSquare's handler.
               if(traceFlag)
               {
                  String sqlMsg = "SQL Error Code = "+err.getErrorCode();
                  tracer.trace(2, this, sqlMsg);
                  sqlMsg = "SQL State      = "+err.getSQLState();
                  tracer.trace(2, this, sqlMsg);
                  sqlMsg = "SQL Message    = "+err.getMessage();
                  tracer.trace(2, this, sqlMsg);
               }
               throw err;
             }
      }

     /****************************************************************
      *  Sum across all cols
      *  "SELECT SUM(datacol) FROM tablen
      *   WHERE colcol = c"
      ****************************************************************/
    private void sumCols() throws Exception
      {
           // Works like sumRows but over column names: one SUM query per entry of colNames, stored
           // at the same index of colSum.
           String    methodName = "sumCols";
           int       c=0;
           Statement    stmt = null;
           ResultSet    rs = null;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           /**********************************************
            *  Step c at a time and sum, store result
            *********************************************/

           stmt = con.createStatement();

           for (c=0; c<colCount; c++) {

             if (traceFlag)
             {
                 tracer.trace(2, this, "sum col "+colNames[c]);
             }

           String query2a = new String(
               "SELECT SUM ("+dataCol+") "+
               " FROM "+inTable+
               " WHERE "+colCol+" = "+"'"+escapeQuotes(colNames[c])+"'");

           if (traceFlag != false)
           {
               tracer.trace(2, this, query2a);
           }
          try {
           rs = stmt.executeQuery( query2a) ;
          }
          catch (Exception e)
          {
            if (traceFlag)
            {
                String traceInput = "error accessing datacol: "+dataCol;
                tracer.trace(2, this, traceInput);
              }
                Object[] msgParms9 = { inTable, XfRes.Bundle.getString("dataColumn"),
                                   };

            throw new Exception(
               MessageFormat.format( XfRes.Bundle.getString("columnNotInTable"),
                                     msgParms9) );
          }


           if ( rs.next() ) {
               if(traceFlag)
               {
                   tracer.trace(2, this, "get col sum ");
               }
              colSum[c] = rs.getLong(1);
               if(traceFlag)
               {
                   tracer.trace(2, this, "col sum for col "+c+" "+colNames[c]+" = "+colSum[c]);
               }
           }
           else
             {
               if (traceFlag)
               {
                   String debugMsg = "sumCols - query failed no result set";
                   tracer.trace(2, this, debugMsg);
               }
              }

           } /* end for */

           rs.close();
           stmt.close();

           if (traceFlag)
           {
               String debugMsg = "col sum complete for "+c+" cols ";
               tracer.trace(2, this, debugMsg);
            }

           if (traceFlag != false)
           {
               tracer.exit(1, this, methodName);
           }


      }



     /**********************************************
      * Calculate the chi-squared statistic for a two
      * dimensional table and write the result to the
      * output table.
      **********************************************/

    private void calcChi() throws Exception
      {
           // Makes one pass over all input rows and finds each row's row and column index by
           // linear search. It then derives or reads the expected value, optionally records the
           // cell in the copy table, and adds (observed - expected)^2 / expected to chi before
           // writing the output row.
           String       methodName = "calcChi";

           String       rowName;
           String       colName;
           float        dataValue;
           float        ev;
           float        d;

           int          r;   /* position of data row in rowName array */
           int          c;           /* position of data col in colName array */
           Statement    stmt = null;
           ResultSet    rs = null;

           if (traceFlag != false)
           {
               tracer.entry(1, this, methodName);
           }

           /**********************************************
            *  Get the string row and column values.
            *  For each row, step through col and calculate
            *  expected value which is num in row * num in
            *  col divided by grand total.
            *********************************************/

           stmt = con.createStatement();

           try
            {

           // Without an expected column only three columns are selected; with one, it comes fourth
           // and is read by position further down.
           if (expectedCol == null)
             {
             String query5 = new String
              ("SELECT "+rowCol+", "+colCol+", "+
               dataCol+" "+
               " FROM "+inTable);
             if (traceFlag != false)
             {
                tracer.trace(2, this, query5);
             }
                rs = stmt.executeQuery(query5);
             }
            else
             {
               String query6 = new String
              ("SELECT "+rowCol+", "+colCol+", "+
               dataCol+", "+expectedCol+" "+
               " FROM "+inTable);
             if (traceFlag != false)
             {
                tracer.trace(2, this, query6);
             }
             rs = stmt.executeQuery(query6);
              }

             while ( rs.next() ) {

               // Values are read by position, matching the column order of whichever SELECT ran
               // above.
               rowName   = new String(rs.getString(1));
               colName   = new String(rs.getString(2));
               dataValue = rs.getFloat(3);
               if (traceFlag)
               {
                   String debugMsg = "calcChi - calc for row "+rowName+" col "+colName+" data "+dataValue;
                   tracer.trace(3, this, debugMsg);
                }

               // Linear search for the row name; when it matches, r holds its index into rowNames
               // and rowSum.
               for (r=0; r<rowCount; r++) {

                 if(traceFlag)
                   {
                     String debugMsg = "calcChi - look for row "+rowName+" in "+rowNames[r]+" r = "+r;
                     tracer.trace(3, this, debugMsg);
                    }
                    if (rowName.equals(rowNames[r]))
                    {
                       if (traceFlag)
                        {
                           String debugMsg = "calcChi - match";
                           tracer.trace(3, this, debugMsg);
                        }
                       break;
                    }
                   else
                    {
                       if (traceFlag)
                       {
                          String debugMsg = "calcChi - no match";
                          tracer.trace(3, this, debugMsg);
                       }
                      }
                  }

                 if (traceFlag)
                 {
                     String debugMsg = "calcChi - end of loop";
                     tracer.trace(3, this, debugMsg);
                 }

                 if ((r>=rowCount)) {
                   if (traceFlag)
                   {
                      String debugMsg = "calcChi - Could not find row name "+rowName;
                      tracer.trace(3, this, debugMsg);
                   }
                  rs.close();
                      return;
                  } /* end if */

                 // Linear search over colNames; the equals test inside stops the loop with c at
                 // the matching index, and c reaching colCount means no name matched.
                 for (c=0; c<colCount && colNames[c] != colName; c++)
                  {

                       if (traceFlag)
                      {
                          String debugMsg = "calcChi - look for col "+colName+" in "+colNames[c]+" c = "+c;
                          tracer.trace(3, this, debugMsg);
                       }

                            if( colName.equals ( colNames[c]))
                            {
                               if (traceFlag)
                               {
                                 String debugMsg = "calcChi - match";
                                 tracer.trace(3, this, debugMsg);
                               }
                             break;
                             }
                     }

                 if (traceFlag)
                 {
                     String debugMsg = "calcChi - end of loop";
                     tracer.trace(3, this, debugMsg);
                 }

                 if ((c>=colCount)) {
                  if (traceFlag)
                  {
                   String debugMsg = "calcChi - Could not find col name "+colName;
                   tracer.trace(2, this, debugMsg);
                   }
                  rs.close();
                  return;
                 }

                 if (traceFlag)
                 {
                    String debugMsg = "calcChi - calculate r = "+r+" c = "+c+
                               " rowSum "+rowSum[r]+" colSum "+colSum[c]+" sumTab "+tabSum;
                    tracer.trace(3, this, debugMsg);
                 }

                 // A derived expected value is row total times column total over the grand total,
                 // computed in float; for example, rowSum 30, colSum 40 and tabSum 100 give ev =
                 // 1200 / 100 = 12.
                 if ( expectedCol == null )
                 {
                     ev = (((float)rowSum[r]*(float)colSum[c])/(float)tabSum);
                     if (traceFlag)
                     {
                        String debugMsg = "calcChi - expected value calculated = "+ev;
                        tracer.trace(3, this, debugMsg);
                     }
                 }
                 else
                 {
                     // A supplied expected value is taken from the fourth selected column of the
                     // same input row.
                     ev = rs.getFloat(4);
                     if (traceFlag)
                     {
                        String debugMsg = "calcChi - expected value provided = "+ev;
                        tracer.trace(3, this, debugMsg);
                     }
                 }

                 /* write results of this cycle to the copy table */
                 if( copyTable != null )
                 {
                    if (traceFlag)
                    {
                       String  debugMsg = "calcChi - write expected value to "+copyTable;
                       tracer.trace(3, this, debugMsg);
                    }
                    // The copy row holds the matched row and column names, which equal the current
                    // row's names, plus the observed and expected values as decimal text.
                    insertCopyRecord(rowNames[r], colNames[c],String.valueOf(dataValue), 
                       String.valueOf(ev));
                 }

                 // Continuing the example, observed 15 against ev 12 gives d = 3 and adds 9 / 12 =
                 // 0.75 to chi.
                 d = dataValue - ev;
                 chi = chi + d*d/ev;

              } /* end while */

                 if (traceFlag)
                 {
                    String debugMsg = "calcChi - final result for chi = "+chi;
                    tracer.trace(2, this, debugMsg);
                 }

                 // Two-dimensional degrees of freedom; for example, 3 rows and 2 columns give (3 -
                 // 1) * (2 - 1) = 2, and with chi = 4 ChiValue then returns about 0.135.
                 df = (rowCount-1)*(colCount-1);

                 /* write it to the outtable */

                 sig1 = ChiValue( df, chi );

                if (traceFlag)
                  {
                    String traceInput = "calcChi - write chi values to: "+outTable;
                    tracer.trace(2, this, traceInput);
                  }

                 writeOutputTable();

                 rs.close();
                 stmt.close();

                if (traceFlag != false)
                 {
                  tracer.exit(1, this, methodName);
                 }
               } /* end try  */

                 catch (Exception e)
                   { /* any exception should get to the top */
                      // Any failure is traced and rethrown unchanged, so ChiSquare's handlers log
                      // it.
                      if (traceFlag)
                      {
                          String debugMsg = "calcChi exception";
                          tracer.trace(2, this, debugMsg);
                      }
                      if (traceFlag)
                      {
                          String debugMsg = "SQL Message    = "+e.getMessage();
                          tracer.trace(2, this, debugMsg);
                      }
                      throw e;
                   }
      }

   /****************************************************************
    *  Dump results to outtable, leave this method.
    ****************************************************************/

    private void writeOutputTable() throws Exception
    {
        // Inserts df, chi and sig1 as one output row; getSQLValueOf turns a NaN or infinite
        // significance into the literal NULL so the INSERT text stays valid SQL.
        String    methodName = "writeOutputTable";
        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

        /**********************************************
         *  Dump the results out to the database
         *********************************************/

        insertOutputRecord(String.valueOf(df), String.valueOf(chi), getSQLValueOf(sig1));

	  /*--------------------------------------------------------
	   *  Check for valid statistical value.
	   *-------------------------------------------------------*/

        if ( Double.isNaN(sig1) || Double.isInfinite(sig1) )
	  {
	  	// The flag and message are recorded only after the row has already been written with a
	  	// NULL significance.
	  	invalidResultDetected = true;
        	msg = XfRes.Bundle.getString("invalidStatsValue");

		   if (traceFlag)
		 	{
		   	String debugMsg = "ChiValue() returned NaN or Infinity. Sig1 = NULL.";
		   	tracer.trace(2, this, debugMsg);
			}
		   if (traceFlag)
		 	{
	   		String debugMsg = msg;
	   		tracer.trace(2, this, debugMsg);
			}
	  }

        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }

    }

    /****************************************************************
     *  Set up the output tables by  clearing the tables
     *  for re-population.
     *
     ****************************************************************/

    private void setupOutputTable() throws Exception {

        // An existing output table is emptied so that it holds only this run's row; a missing one
        // is created with DF, CHI and SIG columns.
        String          methodName  = "setupOutputTable";
        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

	  /**********************************************
        * Check for the output table and its validity.
        *********************************************/

        if ( tableExists ( outTable ))
		{ deleteTable ( outTable ); }
        else
		{ createOutputTable(); }


        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }
     }

    /****************************************************************
     *  Setup the copy table
     *
     ****************************************************************/

    private void setupCopyTable() throws Exception {

        // The input column widths are read first, because both creating the table and the width
        // check below need them.
        String          methodName  = "setupCopyTable";
        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

	  /**********************************************
        * Check for the copy table and its validity.
        *********************************************/
        getInTableInfo();

        // An existing copy table is emptied and its first four column names and sizes are read, so
        // it can be checked against the input widths.
        if ( tableExists ( copyTable ))
        { 
            deleteTable ( copyTable ); 
            getCopyTableInfo();
            // An existing copy table is kept only if its first two columns are at least as wide as
            // the input row and column columns; for example, an input row column of size 30
            // against a copy column of size 20 forces a drop and a recreate at width 30.
            if (inRowColLength > copyColLenArray[0] || inColColLength > copyColLenArray[1])
            {
                dropTable ( copyTable );
                recreateCopyTable();
            }
        }
        else
		{ createCopyTable(); }


        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }
     }

  /**************************************************
   *  Check for the existence of a table
   *************************************************/

    private boolean tableExists( String className ) throws Exception
      {
        // Tests whether a table exists by running a query that returns no data; any exception,
        // such as one for an unknown name, gives false.
        String       methodName = "tableExists";
        int result = 0;
        Statement    stmt = null;
        boolean      retVal;

        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

        stmt = con.createStatement();

        String query = new String(
               "SELECT COUNT (*)"+
               " FROM "+className+
               " WHERE 1 = 2 ");

        if (traceFlag != false)
        {
            tracer.trace(2, this, query);
        }

        try
          {
            // The result set is closed at once, because only whether the query runs matters.
            stmt.executeQuery (query).close();
            retVal = true;
       } /* end try */

        catch (Exception err)
          { retVal = false; }

        stmt.close();
        stmt = null;

        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }

        return (retVal);

        }

  /**************************************************
   *  Delete all rows of a table.
   *
   ************************************************/
    private void deleteTable( String tableName ) throws Exception
      {
        // Removes every row with DELETE FROM; a failure is only traced, not thrown, so the caller
        // goes on with the table as it was.
        String       methodName = "deleteTable";

        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

        Statement    stmt = null;
        stmt = con.createStatement();
        String query4 = new String ("DELETE FROM " + tableName);
        if (traceFlag)
        {
            tracer.trace(1,this,query4);
        }

	try
	  {
	    stmt.executeUpdate ( query4 );
	  }

	catch ( Exception e )
	{
         if (traceFlag)
         {
            String debugMsg = "Delete table failed.";
            tracer.trace(1, this, debugMsg);
         }
	}

        stmt.close();
        stmt = null;

        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }

      }

  /**************************************************
   *  Drop a table.
   *
   ************************************************/
    private void dropTable( String tableName ) throws Exception
      {
        // Runs DROP TABLE; as in deleteTable, a failure is only traced and the caller goes on.
        String       methodName = "dropTable";

        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

        Statement    stmt = null;
        stmt = con.createStatement();
        String query4 = new String ("DROP TABLE " + tableName);
        if (traceFlag)
        {
            tracer.trace(1,this,query4);
        }

	try
	  {
	    stmt.executeUpdate ( query4 );
	  }

	catch ( Exception e )
	{
         if (traceFlag)
         {
            String debugMsg = "Drop table failed.";
            tracer.trace(1, this, debugMsg);
         }
	}

        stmt.close();
        stmt = null;

        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }

      }

   /**************************************************
   *  get Table Info - calls to dbmd
   *  catalog, schema, tableName
   ************************************************/
   private void getInTableInfo() throws Exception
    {
        // Looks up the declared sizes of the input table's row and column columns through JDBC
        // metadata. A name that starts with a double quote must match exactly, and any other name
        // matches ignoring case.
        String       methodName = "getInTableInfo";
        if (traceFlag != false)
        {
            tracer.entry(1, this, methodName);
        }

        ResultSet rs = null;
        DatabaseMetaData dbmd = null;

        dbmd = con.getMetaData();
        // parseTableName fills tableCatalog, tableSchema and tableName, which getColumns reads on
        // the next step.
        parseTableName(inTable);
        String InTableRowCol = rowCol;
        String InTableColCol = colCol;
        inRowColLength = 0;
        inColColLength = 0;

        // A null column-name pattern makes getColumns return every column of the table.
        rs = dbmd.getColumns(tableCatalog, tableSchema, tableName, null);

        while (rs.next())
        {
            String columNameJDBC = rs.getString("COLUMN_NAME");
            // Metadata returns bare names; convertJDBCtoDB2 quotes those that contain a space or
            // an apostrophe, so they can be compared with a quoted parameter.
            String columName = convertJDBCtoDB2(columNameJDBC);
            if (InTableRowCol.charAt(0) == '"')
            {
                if(InTableRowCol.equals(columName))
                {
                    inRowColLength = rs.getInt("COLUMN_SIZE");
                }
            }
            else
            {
                if (InTableRowCol.equalsIgnoreCase(columName))
                {
                    inRowColLength = rs.getInt("COLUMN_SIZE");
                }
            }
            if (InTableColCol != null)
            {
                if (InTableColCol.charAt(0) == '"')
                {
                    if(InTableColCol.equals(columName))
                    {
                        inColColLength = rs.getInt("COLUMN_SIZE");
                    }
                }
                else
                {
                    if (InTableColCol.equalsIgnoreCase(columName))
                    {
                        inColColLength = rs.getInt("COLUMN_SIZE");
                    }
                }
            }
        }
        // A size still 0 means no column matched, so the column is reported as missing; the
        // column-name check applies only when colCol is set.
        if (inRowColLength == 0)
        {
            Object[] msgParms10 = { inTable, rowCol,};
            throw new Exception(MessageFormat.format( XfRes.Bundle.getString("columnNotInTable"),
                msgParms10));
        }
        if (InTableColCol != null && inColColLength == 0)
        {
            Object[] msgParms11 = { inTable, colCol,};
            throw new Exception(MessageFormat.format( XfRes.Bundle.getString("columnNotInTable"),
                msgParms11));
        }

        rs.close();
        rs = null;

        if (traceFlag != false)
        {
            tracer.exit(1, this, methodName);
        }
    }

    /****************************************
    *   Get Copy Table Info to get column names
    ****************************************/
   private void getCopyTableInfo() throws Exception
   {
      // Reads the names and sizes of the existing copy table's first four columns; JDBC orders
      // getColumns rows by ordinal position, so these are the table's first four columns.
      String        methodName = "getCopyTableInfo";
      if (traceFlag != false)
      {
         tracer.entry(1, this, methodName);
      }

      ResultSet rs = null;
      DatabaseMetaData dbmd = null;

      dbmd = con.getMetaData();
      parseTableName(copyTable);
      int i = 0;
      copyColNameArray = new String[copyColNameCount];
      copyColLenArray = new int[copyColNameCount];

      rs = dbmd.getColumns(tableCatalog, tableSchema, tableName, null);

      for (i = 0; i < copyColNameCount; i++)
      {
         // A copy table with fewer than four columns is reported as an error accessing the copy
         // table.
         if (rs.next())
         {
            String columName = rs.getString("COLUMN_NAME");
            copyColNameArray[i] = convertJDBCtoDB2(columName);
            copyColLenArray[i] = rs.getInt("COLUMN_SIZE");
         }
         else
         {
            Object[] msgParms = { copyTable };
            throw new Exception( MessageFormat.format(
               XfRes.Bundle.getString("errAccessingTable"), msgParms) );
         }
      } /* end for */

      rs.close();
      rs = null;

      if (traceFlag != false)
      {
         tracer.exit(1, this, methodName);
      }
   }

   /**************************************************
   *  Parse table name into 3 parts:
   *  catalog, schema, table name
   ************************************************/
   private void parseTableName(String name) throws Exception
   {
      // Splits a dotted name into catalog, schema and table: T sets only the table, S.T adds the
      // schema, C.S.T sets all three, and any other number of parts throws invalidParm.
      String methodName = "parseTableName";
      if (traceFlag != false)
      {
         tracer.entry(1, this, methodName);
      }

      // All three parts are cleared first, so that a shorter name leaves no catalog or schema from
      // an earlier call.
      tableCatalog = null;
      tableSchema = null;
      tableName = null;

      XfStringTokenizer nameTokens = new XfStringTokenizer(name, ".");

      int numTokens = nameTokens.countTokens();
      if (numTokens == 1)
          tableName = new String(nameTokens.nextToken());
      else if (numTokens == 2)
      {
          tableSchema = new String(nameTokens.nextToken());
          tableName = new String(nameTokens.nextToken());
      }
      else if (numTokens == 3)
      {
          tableCatalog = new String(nameTokens.nextToken());
          tableSchema = new String(nameTokens.nextToken());
          tableName = new String(nameTokens.nextToken());
      }
      else
      {
          Object[] msgParms12 = { name,};
          throw new Exception(MessageFormat.format( XfRes.Bundle.getString("invalidParm"), msgParms12));
      }

      if (traceFlag != false)
      {
         tracer.exit(1, this, methodName);
      }
   }

   /***************************************************
    * creates the output table if needed
    **************************************************/

   private void createOutputTable() throws Exception
   {
      String methodName = "createOutputTable";
      if (traceFlag != false)
      {
          tracer.entry(1, this, methodName);
      }

      Statement stmt = con.createStatement();

      StringBuffer create = new StringBuffer(200);
  
      create.append (new StringBuffer("CREATE TABLE ").append(outTable).toString());
      create.append (" (DF   DOUBLE,");
      create.append ("  CHI  DOUBLE,");
      create.append ("  SIG  DOUBLE) ");

      /*  append table space and index space info */

      if ((tableSpace != null) && (tableSpace.length() != 0)) 
      {
          // The IN clause is added only when a table space is given, and INDEX IN only together
          // with it.
          create.append (new StringBuffer(" IN ").append(tableSpace).toString());
          if ((indexSpace != null) && (indexSpace.length() != 0)) 
             create.append (new StringBuffer(" INDEX IN ").append(indexSpace).toString());
      }

      String query = create.toString();

      if (traceFlag != false)
      {
          tracer.trace(2, this, query);
      }
      
      stmt.executeUpdate(query);

      stmt.close();
      stmt = null;

      if (traceFlag != false)
      {
          tracer.exit(1, this, methodName);
      }
   }

   /***************************************************
    * creates the copy table if needed
    **************************************************/

   private void createCopyTable() throws Exception
   {
      // Creates the copy table with VARCHAR widths taken from the input row and column columns, so
      // any name read from the input fits.
      String methodName = "createCopyTable";
      if (traceFlag != false)
      {
          tracer.entry(1, this, methodName);
      }

      Statement stmt = con.createStatement();

      StringBuffer create = new StringBuffer(200);
  
      // A width of 0 would be an invalid VARCHAR length, so it is raised to 1.
      if (inRowColLength == 0)
      {
          inRowColLength = 1;
      }
      if (inColColLength == 0)
      {
          inColColLength = 1;
      }
      create.append (new StringBuffer("CREATE TABLE ").append(copyTable).toString());
      create.append(new StringBuffer(" (ROWCOL  VARCHAR(").append(inRowColLength).append("),").toString());
      create.append(new StringBuffer("  COLCOL  VARCHAR(").append(inColColLength).append("),").toString());
      create.append ("  DATACOL DOUBLE, ");
      create.append ("  EXPCOL  DOUBLE) ");

      /*  append table space and index space info */

      if ((tableSpace != null) && (tableSpace.length() != 0)) 
      {
          create.append (new StringBuffer(" IN ").append(tableSpace).toString());
          if ((indexSpace != null) && (indexSpace.length() != 0)) 
             create.append (new StringBuffer(" INDEX IN ").append(indexSpace).toString());
      }

      String query = create.toString();

      if (traceFlag != false)
      {
          tracer.trace(2, this, query);
      }
      
      stmt.executeUpdate(query);

      stmt.close();
      stmt = null;

      if (traceFlag != false)
      {
          tracer.exit(1, this, methodName);
      }
   }

  /***************************************************
   * recreates the copy table if needed
   **************************************************/

   private void recreateCopyTable() throws Exception
   {
      // Recreates the dropped copy table with its previous column names and the wider of the old
      // and the input widths; a width that is 0 on both sides becomes 20.
      String methodName = "recreateCopyTable";
      if (traceFlag != false)
      {
          tracer.entry(1, this, methodName);
      }
      StringBuffer create = new StringBuffer(200);
      Statement stmt = con.createStatement();

      // For example, an input width of 30 and an old width of 20 give VARCHAR(30).
      int rowLength = Math.max(inRowColLength, copyColLenArray[0]);
      int colLength = Math.max(inColColLength, copyColLenArray[1]);
      if (rowLength == 0)
      {
          rowLength = 20;
      }
      if (colLength == 0)
      {
          colLength = 20;
      }
      create.append (new StringBuffer("CREATE TABLE ").append(copyTable).toString());
      create.append(new StringBuffer(" (").append(copyColNameArray[0]).append(" VARCHAR(").append(rowLength).append("),").toString());
      create.append(new StringBuffer("  ").append(copyColNameArray[1]).append(" VARCHAR(").append(colLength).append("),").toString());
      create.append(new StringBuffer("  ").append(copyColNameArray[2]).append(" DOUBLE, ").toString());
      create.append(new StringBuffer("  ").append(copyColNameArray[3]).append(" DOUBLE) ").toString());

      /*  append table space and index space info */

      if ((tableSpace != null) && (tableSpace.length() != 0)) 
      {
          create.append (new StringBuffer(" IN ").append(tableSpace).toString());
          if ((indexSpace != null) && (indexSpace.length() != 0)) 
             create.append (new StringBuffer(" INDEX IN ").append(indexSpace).toString());
      }

      String query = create.toString();

      if (traceFlag)
      {
          tracer.trace(2, this, query);
      }
      
      stmt.executeUpdate(query);

      stmt.close();
      stmt = null;

      if (traceFlag != false)
      {
          tracer.exit(1, this, methodName);
      }
   }

   /***************************************************
    *   Insert a record into the output table.
    **************************************************/
    private void insertOutputRecord( String dataCol1,
                                     String dataCol2,
                                     String dataCol3
                                   ) throws Exception
    {
     // Values are placed without quotes, so callers pass numeric text or the literal NULL.
     StringBuffer insParms = new StringBuffer(200);
     Statement stmt = con.createStatement();
     insParms.append (new StringBuffer("INSERT INTO ").append(outTable).append(" VALUES( ").toString());
     insParms.append (new StringBuffer(String.valueOf(dataCol1)).append(", ").toString());
     insParms.append (new StringBuffer(String.valueOf(dataCol2)).append(", ").toString());
     insParms.append (new StringBuffer(String.valueOf(dataCol3)).append(") ").toString());

     stmt.executeUpdate ( insParms.toString() );
     stmt.close();
     stmt = null;
    }

   /***************************************************
    *   Insert a record into the copy table.
    **************************************************/
    private void insertCopyRecord( String dataCol1,   // rowCol
                                     String dataCol2,   // colCol,
                                     String dataCol3,   // data col
                                     String dataCol4    // expected col 
                                   ) throws Exception
    {
     // The two names become quoted literals with single quotes doubled; the data and expected
     // values are numeric text placed without quotes; one INSERT runs per cell.
     StringBuffer insParms = new StringBuffer(200);
     Statement stmt = con.createStatement();
     insParms.append (new StringBuffer("INSERT INTO ").append(copyTable).append(" VALUES( ").toString());
     insParms.append (new StringBuffer("'").append(escapeQuotes(dataCol1)).append("', ").toString());
     insParms.append (new StringBuffer("'").append(escapeQuotes(dataCol2)).append("', ").toString());
     insParms.append (new StringBuffer(String.valueOf(dataCol3)).append(", ").toString());
     insParms.append (new StringBuffer(String.valueOf(dataCol4)).append(") ").toString());

     stmt.executeUpdate ( insParms.toString() );
     stmt.close();
     stmt = null;

    }

    /* doubles single quotes so a value can be used inside an SQL string literal */
    private String escapeQuotes ( String value )
    {
        // A null value passes through as null; otherwise, for example, a'b becomes a''b.
        if (value == null)
        {
           return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Strips one leading and one trailing double quote, so "Sales Qty" becomes Sales Qty; an
     * unquoted name comes back unchanged.
     */
    private String convertDB2toJDBC ( String name )
    {
        String result;
        int nameLength;
        result = new String(name);
        if (name == null)
        {
           return null;
        }
        if (result.charAt(0) == '"')
        {
            result = result.substring(1);
        }
        nameLength = result.length();
        if (result.charAt(nameLength - 1) == '"')
        {
            result = result.substring(0,(nameLength - 1));
        }
        return result;
    }
    /**
     * Wraps a name in double quotes when it contains a space or an apostrophe, the opposite
     * direction of convertDB2toJDBC; other names come back unchanged.
     */
    private String convertJDBCtoDB2 ( String name )
    {
        String result;
        if (name == null)
        {
           return null;
        }
        if ((name.indexOf(' ') == -1) && (name.indexOf('\'') == -1))
        {
            result = new String(name);
        }
        else /* need delimiters added */
        {
            result = new String("\""+name+"\"");
        }
        return result;
    }

    /**
     * Renders a double as SQL text and uses NULL for NaN or infinity; for example, 0.135 becomes
     * the text 0.135.
     */
    private String getSQLValueOf(double value)
    {
        String result;

        /* catch separate NaNs and Infinity values */

        if ( Double.isNaN(value) || Double.isInfinite(value) )
        {
           result = new String("NULL");
        }
        else result = String.valueOf(value);
        if ( result.equals("NaN") )
        {
           result = new String("NULL");
        }

        return result;
    }

    /*----------------------------------------------------------*/
    /*  Routines to carry out the various programming           */
    /*  functions required to compute the chi-square function   */
    /*----------------------------------------------------------*/

    /*  The following function calculates ln of the Gamma function */

    public double Gamma(double xx)
    {
	  // Returns ln Gamma(xx) from a six-term series in xx, xx + 1, ..., xx + 5 plus a leading log
	  // term; for xx = 1 the result is close to 0, since Gamma(1) = 1.
	  double ln_gammaG; 
        double x,tmp,ser;
        double [] cof = new double[6];
        int j;

        /*----------------------------------------------------------*/
        /*  check for values close to 0                             */
        /*----------------------------------------------------------*/


	  if ( xx < 1.e-9 ) { return 0.0;}

        // From here xx is at least 1e-9; x is xx - 1, and tmp = x + 5.5 gives the leading term tmp
        // - (x + 0.5) ln tmp, which is subtracted at the end.
        x=xx-1.0;

        tmp=x+5.5;

	  ln_gammaG = tmp - (x+0.5)*Math.log(tmp);

        ser=1.0;

        cof[0]=76.18009173;
        cof[1]=-86.50532033;
        cof[2]=24.01409822;
        cof[3]=-1.231739516;
        cof[4]=0.00120858003;
        cof[5]=-5.36382e-6;

        // Each pass adds cof[j] / (xx + j), for j = 0 to 5, to ser, which starts at 1.
        for (j=0; j<=5; j++)
        {
            x = x + 1.0;

            ser = ser + cof[j]/x;
        }

        // The result is ln(constant * ser) minus the leading term kept in ln_gammaG.
        return -ln_gammaG + Math.log(2.50662827465 * ser);
    }


    /*  The following functions calculate the Gser and Gcf of Numerical Recipes */


    public double Gser (double a, double x) throws Exception
    {
        // Returns the regularized lower incomplete gamma P(a, x) by summing its power series until
        // a term falls below EPS times the sum; ChiSquareP uses it only when x < a + 1.
        String    methodName = "Gser";
      double gser;
      int n;
      double ap,sum,del;

      double ln_gamma_a;

      /* call Gamma to get ln(Gamma(a)) which appears in the exponent expression */

	ln_gamma_a  = Gamma(a);

	gser = 0.0;

      // An x of 0 or below returns 0, the value of P(a, 0).
      if ( x <= 0.0 )
      {
          if ( x < 0.0 )
          {
              return 0.0;
          }
          else
          {
              return 0.0;
          }
      }

      ap=a;
      // The series starts at 1 / a, and each term is multiplied by x / (a + n); for a = 2 and x =
      // 1 the terms 0.5, 0.1667, 0.0417, ... sum toward 0.718, giving P = 0.718 * exp(-1) /
      // Gamma(2), about 0.264.
      del = sum = 1.0/a;

      for ( n=1; n<= ITERMAX; n++)
      {
          ++ap;
          del *= x/ap;
          sum += del;

          if ( Math.abs(del) < Math.abs(sum)*EPS)
          {
              // The sum is scaled by exp(-x) * x^a / Gamma(a), computed as a single exp of logs
              // with ln_gamma_a from Gamma.
              gser = sum*Math.exp(-x+a*Math.log(x)-ln_gamma_a);
              if (traceFlag)
              {
                  String  debugMsg = "gser ret = "+gser;
                  tracer.trace(2, this, debugMsg);
              }
              return gser;
          }
      }

        // No convergence within ITERMAX terms is reported as an XfStatError naming this class and
        // method.
        Object[] msgParms13 = { className, methodName, XfRes.Bundle.getString("errorInputValue") };

        throw new Exception( MessageFormat.format(
       		    XfRes.Bundle.getString("XfStatError"), msgParms13) );
    }

    public double Gcf (double a, double x) throws Exception
    {
        // Returns the upper regularized incomplete gamma Q(a, x) from a continued fraction, whose
        // successive convergents g = b1 / a1 are compared until they settle; ChiSquareP uses it
        // when x >= a + 1.
        String    methodName = "Gcf";
	  double gcf;

        int
            n;

        double
            an, ana, anf, fac, g, gold,
            a0, a1, b0, b1, ln_gamma_a;

        b0   = 0.0;
        gold = 0.0;
        a0   = 1.0;
        b1   = 1.0;
        fac  = 1.0;

	  /* call Gamma to get ln(Gamma(a)) which appears in the exponent expression */

        ln_gamma_a = Gamma(a);

        // For a = 1 and x = 2 the first step gives a1 = 6 and b1 = 3, so g = 0.5, the value of the
        // limit 1 / x; the second step changes nothing, and Q = exp(-2 + ln 2) * 0.5 = exp(-2),
        // about 0.135.
        a1 = x;

        /*  continued fraction evaluated by its convergents */

	for ( n=1; n< ITERMAX; n++)
        {
            an  = n;
            ana = an - a;

            a0 = (a1 + a0*ana)*fac;
            b0 = (b1 + b0*ana)*fac;

            anf = an*fac;

            a1 = x*a0 + anf*a1;
            b1 = x*b0 + anf*b1;

            // The convergence test runs only when a1 is positive; fac is set there and rescales
            // the next step's recurrence.
            if ( a1 > 0.0 )
            {
                /* renormalize to keep the convergents in range */
                fac = 1.0/a1;
                g = b1*fac;

                // Convergence is a relative change in g below EPS between two positive-a1 steps.
                if ( Math.abs((g - gold)/g) < EPS )
                {
                    gcf = Math.exp(-x + a*Math.log(x) - ln_gamma_a)*g;
                    if (traceFlag)
                    {
                        String  debugMsg = "gcf ret = "+gcf;
                        tracer.trace(2, this, debugMsg);
                    }
                    return gcf;
                }
                gold = g;
            }
        }

    	// If no convergence comes within ITERMAX - 1 steps, the same XfStatError is raised as in
    	// Gser.
    	Object[] msgParms14 = { className, methodName, XfRes.Bundle.getString("errorInputValue") };

          throw new Exception(
            MessageFormat.format( XfRes.Bundle.getString("XfStatError"), msgParms14) );
    }

    /*  the following function calculates the significance */
    /*  of a chi-square statistic value   */

   public double  ChiSquareP(double a, double x) throws Exception
    {
     // Returns the upper-tail probability Q(a, x): 1 - P from the series when x < a + 1, and the
     // continued fraction otherwise; for example, a = 2 and x = 1 take the series branch and give
     // 1 - 0.264 = 0.736.
     String    methodName = "ChiSquareP";
     double ret;

	// A negative x or an a of 0 or below is rejected; a = 0 arises when df is 0.
	if ( x < 0.0 || a <= 0.0 )
	{
    	Object[] msgParms15 = { className, methodName, XfRes.Bundle.getString("errorInputValue") };
          throw new Exception(
            MessageFormat.format( XfRes.Bundle.getString("XfStatError"), msgParms15) );
	}

        if ( x < (a+1.0) )
        {
            /* use the series representation */

            ret = 1.0 - Gser(a,x);
      	    return ret;
        }
        else
        {
            /* use the continued fraction representation */

    	    ret = Gcf(a,x);
	    return ret;

        }
    }

   /*  Finally, the ChiValue is computed */
   public  double  ChiValue( int df, double cs) throws Exception
    {

      // The chi-square significance is Q(df / 2, chi / 2); for example, df = 2 and chi = 4 give
      // Q(1, 2) = exp(-2), about 0.135, the probability of a statistic at least that large.
      double  d_df, d_cs, P;

      d_df = df;

      d_cs = cs;

      // Both arguments are halved in double precision, so an odd df gives a half-integer a, for
      // example df = 3 gives a = 1.5.
      P = ChiSquareP(d_df/2.0, d_cs/2.0);

      return P;

    }


}
