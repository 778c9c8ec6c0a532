package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 *  Transformation class that is used to replace NULL values in a key column
 *  with a value that is units (or some other incremental factor) higher than
 *  the previous key value.<P>
 *  This class encapsulates the KeyTableXf class by implementing StoredProc so
 *  that when this class is deployed as a stored procedure and bound to a
 *  database, its method "keyTable" can be registered as the
 *  executable routine of an SQL stored procedure.
 */

public class KeyTableXfSP extends StoredProc
{
  private static final String sccsid =
          "@(#) KeyTableXfSP.java, KeyTable, aspen  98/10/06 16:13:01";
  private static final String copyright_notice =
          "Licensed Materials - Property of IBM " +
          "(c) Copyright IBM Corp. 1998 " +
          "All Rights Reserved. " +
          "US Government Users Restricted Rights - " +
          "Use, duplication or disclosure restricted by " +
          "GSA ADP Schedule Contract with IBM Corp.";

   // Default constructor
   public KeyTableXfSP()
          throws Exception
         ,SQLException {
   }

   /*
    * The database connection makes it possible to execute SQL statements
    * via JDBC.  The connection is associated with the stored procedure
    * for the length of the execution.
    */
   private Connection myDBConnection = getConnection();   // re: StoredProc api

   /**
    * Assigned on each call; the catch and finally blocks test it for null to know whether logging
    * is available.
    */
   XfDbLog myXfDbLog;

  /**
   *  Transformation executable method used to replace NULL values in a key column.
   *  @param inputOutputTableName Name of the table to be checked and updated
   *  @param logTableName Name of the table into which logging records will be inserted
   *  @param runID Run ID management program uses for this table.
   *               If not specified, defaults to 1.
   *  @param keyColumnName Name of the column in which to check and replace
   *                       missing key values
   *  @param keyStartValue Initial key value to use for replacing key values.
   *                       If not specified, defaults to 1.
   *                       Cannot be specified when keyStartTableName is specified.
   *  @param keyStartTableName Name of table from which maximum key value will be
   *                   retrieved when a key start value is being calculated.
   *                   Cannot be specified when keyStartValue is specified.
   *                   Cannot be specified when overwriteFlag is 1.
   *                   If specified, keyStartColumnName must also be specified.
   *  @param keyStartColumnName Name of column from which maximum value will be
   *                            retrieved when key start value is being calculated.
   *                            If specified, keyStartTableName must also be specified.
   *  @param keyIncrement Incremental value to use for replacing missing key values.
   *                      If not specified, defaults to 1; must be greater than 0.
   *  @param overwriteFlag True (1) to update all rows, regardless of whether or not
   *                            they contain a null value in the key column.
   *                       False (0) to only update rows that have a null value in the
   *                            key column. If not specified, defaults to 0.
   *  @throws Exception
   *  @throws SQLException
   */
  public void keyTable(String inputOutputTableName
                      ,String logTableName
                      ,int    runID
                      ,String keyColumnName
                      ,int    keyStartValue
                      ,String keyStartTableName
                      ,String keyStartColumnName
                      ,int    keyIncrement
                      ,int    overwriteFlag
                      ) throws Exception
                              ,SQLException
                              {

      try
      {
      // isNull takes the 1-based procedure parameter position: 1 table, 2 log table, 3 run ID, 4
      // key column, 5 start value, 6 start table, 7 start column, 8 increment, 9 overwrite flag.
      if (isNull(2)) logTableName = null; //if

      // Obtain a logger object for optional logging of messages.
      myXfDbLog = new XfDbLog(
                    myDBConnection
                   ,logTableName
                   ,"KeyTable"
                   ,runID
                   );
      String methodName = "keyTable";
      boolean tracing = false;
      XfTableTracer myTracer = new XfTableTracer(myXfDbLog);

      // Tracing begins at logging level 4: level 4 gives trace level 0 and level 6 gives 2. Below
      // 4 the tracer level is not set and tracing stays false.
      int traceLevel = myXfDbLog.getLoggingLevel() - 4;
      if (traceLevel >= 0)
      {
        tracing = true;
        myTracer.setTraceLevel(traceLevel);
        myTracer.setTraceFormat(9);
      } /* endif */

      if (tracing)
      {
        myTracer.trace(this,"Execution beginning...");

        myTracer.entry(1,this,methodName);
        myTracer.trace(1,this,"sccsid "+sccsid);

        myTracer.trace(2,this,"Parameter values at entry:");
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("inputOutputTableName")
                    +": "+inputOutputTableName);
        myTracer.trace(2,this,"  Log Table: "+logTableName);
        myTracer.trace(2,this,"  Run ID: "+runID);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("keyColumnName")
                    +": "+keyColumnName);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("keyStartValue")
                    +": "+keyStartValue);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("keyStartTableName")
                    +": "+keyStartTableName);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("keyStartColumnName")
                    +": "+keyStartColumnName);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("keyIncrementValue")
                    +": "+keyIncrement);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("overwriteFlag")
                    +": "+overwriteFlag);
        myTracer.trace(2,this,"End of parameter values");
      } /* endif */

      // Required parameters are checked after the entry trace, so rejected calls still have their
      // values traced.
      if (isNull(1))
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("missingReqParm")
                             ,new Object[]{XfRes.Bundle.getString(
                              "inputOutputTableName")}
                           ));

      // Integer parameters arrive as plain ints, so SQL NULL is detected with isNull and replaced
      // with a default.
      if (isNull(3)) runID = 1;

      if (isNull(4))
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("missingReqParm")
                             ,new Object[]{XfRes.Bundle.getString(
                              "keyColumnName")}
                           ));

      // keyStartValue and keyStartTableName are mutually
      // exclusive.
      if ((!isNull(5)) && (!isNull(6)))
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("mutExclusiveParm")
                             ,new Object[]{XfRes.Bundle.getString("keyStartValue")
                                          ,XfRes.Bundle.getString("keyStartTableName")}
                           ));

      // With overwriteFlag 0 the start key comes from a table maximum, so an explicit start value
      // is refused.
      if((!isNull(5)) && (overwriteFlag == 0))
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("mutExclusiveParm")
                             ,new Object[]{XfRes.Bundle.getString("keyStartValue")
                                          ,XfRes.Bundle.getString("overwriteFlagNot")}
                           ));

      // This check applies only when an overwrite flag was passed.
      if((!isNull(9)) && (overwriteFlag != 0) && (!isNull(6)))
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("mutExclusiveParm")
                             ,new Object[]{XfRes.Bundle.getString("keyStartTableName")
                                          ,XfRes.Bundle.getString("overwriteFlag")}
                           ));

      // Defaults are applied after the exclusivity checks, so those checks see only what the
      // caller supplied.
      if(isNull(5)) keyStartValue = 1;

      // Start table and start column must come together; this branch rejects a table without a
      // column, and the next rejects a column without a table.
      if (isNull(6))
        keyStartTableName = null;
      else
        if (keyStartColumnName == null)
        {
          throw new Exception(MessageFormat.format(
                                XfRes.Bundle.getString("bothParmsReq")
                               ,new Object[]{XfRes.Bundle.getString("keyStartTableName")
                               ,XfRes.Bundle.getString("keyStartColumnName")}
                             ));
        }; //if

      if (isNull(7))
        keyStartColumnName = null;
      else
        if (isNull(6))
        {
          throw new Exception(MessageFormat.format(
                                XfRes.Bundle.getString("bothParmsReq")
                               ,new Object[]{XfRes.Bundle.getString("keyStartTableName")
                               ,XfRes.Bundle.getString("keyStartColumnName")}
                             ));
        }; //if

      if (isNull(8)) keyIncrement = 1;

      // A positive increment keeps each new key above the previous one and above the queried
      // maximum.
      if (keyIncrement <= 0) {
        Object[] parmlist = { XfRes.Bundle.getString("keyIncrementValue"),
                              String.valueOf(keyIncrement) };
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("badParmValue")
                             ,parmlist));
      } // endif

      if (isNull(9)) overwriteFlag = 0;

      // KeyTableXf only compares the flag with 0, so any other value would act as overwrite; only
      // 0 and 1 get through.
      if ((overwriteFlag != 0) && (overwriteFlag != 1)) {
        Object[] parmlist = { XfRes.Bundle.getString("overwriteFlag"),
                              String.valueOf(overwriteFlag) };
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("badParmValue")
                             ,parmlist));
      } // endif

      // All work happens in the constructor, and the object is not used afterwards. KeyTableXf
      // does not commit its updates.
      KeyTableXf myKeyTableXf = new KeyTableXf(
                                  myDBConnection
                                 ,myTracer
                                 ,inputOutputTableName
                                 ,runID
                                 ,keyColumnName
                                 ,keyStartValue
                                 ,keyStartTableName
                                 ,keyStartColumnName
                                 ,keyIncrement
                                 ,overwriteFlag
                                );

      if (tracing)
      {
        myTracer.exit(1,this,methodName);
        myTracer.trace(this,"Execution completed OK...");
      } //if
      }
      catch(SQLException e)
      {
        // Logs the failure and throws a generic SQLException in its place. If the log object was
        // never created, the original exception propagates.
        if (myXfDbLog != null) {
          myXfDbLog.logSQLException(e);
          myXfDbLog.logStackTrace(e);
          throw myXfDbLog.getGenericSQLException(e);
        }
        throw e;
      }
      catch(Exception e)
      {
        // Same handling for non-SQL failures, replaced by a generic Exception.
        if (myXfDbLog != null) {
          myXfDbLog.logException(e);
          myXfDbLog.logStackTrace(e);
          throw myXfDbLog.getGenericException(e);
        }
        throw e;
      }
      finally
      {
        // Closes the log on every path, including failures.
        if (myXfDbLog != null)
          myXfDbLog.close();
      }
    return;
  } //keyTable
}
