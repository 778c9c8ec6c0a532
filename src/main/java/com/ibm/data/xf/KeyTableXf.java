package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 *  Transformation class that is used to replace NULL values in a key column
 *  with a value that is units (or some other incremental factor) higher than
 *  the previous key value.<P>
 *  The key column changes are not committed by this class.
 */

public class KeyTableXf
{
  private static final String sccsid =
          "@(#) KeyTableXf.java, vw_jet, vw5j, 93t  99/05/07 14:16:49";
  private static final String copyright_notice =
          "Licensed Materials - Property of IBM " +
          "(c) Copyright IBM Corp. 1998 " +
          "All Rights Reserved. " +
          "US Government Users Restricted Rights - " +
          "Use, duplication or disclosure restricted by " +
          "GSA ADP Schedule Contract with IBM Corp.";

  private final static String theMethName   = "KeyTableXf";

  private XfDbTable myKeyTable;
  private XfDbTable myForeignKeyTable;
  private int colIndex;         // Relative column position in returned recordset
  private int foreignColIndex;  // Relative column position in returned recordset
  /**
   * Starts as keyStartValue; each MAX branch below replaces it with the queried maximum plus
   * keyIncrement.
   */
  private int myKeyStart;

  /**
   *  Class constructor.
   *  @param myConnection Open Connection object
   *  @param myTracer XfTableTracer object to use for logging trace messages
   *  @param inputOutputTableName Name of the table to be checked and updated
   *  @param runID Run ID management program uses for this table.
   *               Not currently used.
   *  @param keyColumnName Name of the column in which to check and replace
   *                       missing key values
   *  @param keyStartValue Initial key value to use for replacing key values.
   *                       Only used when overwriteFlag is 1 and no
   *                       keyStartTableName is given; otherwise the start
   *                       value is the highest key value found plus the
   *                       key increment value.
   *  @param keyStartTableName Name of table from which maximum key value will be
   *                   retrieved when a key start value is being calculated.
   *                   If specified, keyStartColumnName must also be specified.
   *  @param keyStartColumnName Name of column from which maximum value will be
   *                            retrieved when key start value is being calculated.
   *                            If specified, keyStartTableName must also be specified.
   *  @param keyIncrement Incremental value to use for replacing missing key values
   *  @param overwriteFlag True (1) to update all rows, regardless of whether or not
   *                            they contain a null value in the key column.
   *                       False (0) to only update rows that have a null value in the
   *                            key column.
   *  @throws SQLException
   */
  public KeyTableXf(Connection myConnection
                   ,XfTableTracer myTracer
                   ,String       inputOutputTableName
                   ,int          runID
                   ,String       keyColumnName
                   ,int          keyStartValue
                   ,String       keyStartTableName
                   ,String       keyStartColumnName
                   ,int          keyIncrement
                   ,int          overwriteFlag
                   )
                   throws Exception
                  ,SQLException
                  ,MissingResourceException
  {
    // This value is kept only when no key start table is named and overwriteFlag is not 0.
    this.myKeyStart = keyStartValue;
    boolean tracing = false;

    try {

      if (myTracer.getTraceLevel() >= 0) tracing = true;

      if (tracing)
      {
        myTracer.entry(1,this,theMethName);
        myTracer.trace(1,this,"sccsid "+sccsid);

        myTracer.trace(2,this,"Parameter values at entry to: "
                              +theMethName);
        myTracer.trace(2,this,"  "
                    +XfRes.Bundle.getString("inputOutputTableName")
                    +": "+inputOutputTableName);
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
        myTracer.trace(2,this,"End of parameter values at entry to: "
                              +theMethName);
      } /* endif */

      // Create and prepare a table object
      try
      {
        myTracer.trace(2,this,
                 "Get table object for: "+inputOutputTableName);
        // Any SQLException here becomes a generic errAccessingTable message; the original
        // exception is not attached as a cause.
        myKeyTable = new XfDbTable(myConnection,inputOutputTableName);
      } //try
      catch(SQLException e)
      {
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("errAccessingTable"),
                              new Object[]{inputOutputTableName}));
      } //catch
      ResultSetMetaData myMetaData;
      myTracer.trace(2,this,
               "Get ResultSetMetaData for: "+inputOutputTableName);
      myMetaData = myKeyTable.colInfo();

      try
      {
        myTracer.trace(2,this,
                 "Get column index for: "+keyColumnName);
        // colIndex goes straight to ResultSetMetaData.getColumnType, which counts from 1, so
        // findColumn must return the position within colInfo().
        colIndex = myKeyTable.findColumn(keyColumnName);
        myTracer.trace(2,this,
                 "Key column index: "+colIndex);
      } //try
      catch(Exception e)
      {
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("columnNotInTable"),
                              new Object[]{inputOutputTableName,keyColumnName}));
      } //catch

      // Verify that column type of the key column is Integer.
      int colType;

      myTracer.trace(2,this,
                 "Get JDBC type of key column (index: "
                 +colIndex+")");
      colType = myMetaData.getColumnType(colIndex);
      myTracer.trace(2,this,
                 "JDBC type of key column: "+colType);

      // Only INTEGER is accepted because the maximum is read with getInt and new keys are
      // generated as int values.
      if(colType != Types.INTEGER)
      {
        Object[] parms = { XfRes.Bundle.getString("keyStartColumnName")
                         , XfRes.Bundle.getString("integer") };
        throw new Exception(MessageFormat.format(
                               XfRes.Bundle.getString("badColType")
                              ,parms));
      } //if

      // If the key start table name was specified,
      // then we will use it as the key start table
      if (keyStartTableName != null)
      {
        // Create and prepare a table object
          myTracer.trace(2,this,
                   "Get table object for: "+keyStartTableName);
          // A named start table takes precedence over both keyStartValue and overwriteFlag when
          // choosing the first key.
          myForeignKeyTable = new XfDbTable(myConnection,keyStartTableName);
        ResultSetMetaData myForeignMetaData;
        myTracer.trace(2,this,
                 "Get ResultSetMetaData for: "+keyStartTableName);
        myForeignMetaData = myForeignKeyTable.colInfo();

        try
        {
          myTracer.trace(2,this,
                   "Get foreign column index for: "+keyStartColumnName);
          foreignColIndex = myForeignKeyTable.findColumn(keyStartColumnName);
          myTracer.trace(2,this,
                   "Foreign key column index: "+foreignColIndex);
        } //try
        catch(Exception e)
        {
          Object[] parms = { keyStartTableName,keyStartColumnName };
          throw new Exception(MessageFormat.format(
                                XfRes.Bundle.getString("columnNotInTable")
                               ,parms));
        } //catch

        // Verify that specified key column is an Integer field.
        int foreignColType;

        myTracer.trace(2,this,
                 "Get JDBC type of foreign key column (index: "
                 +foreignColIndex+")");
        foreignColType = myForeignMetaData.getColumnType(foreignColIndex);
        myTracer.trace(2,this,
                 "JDBC type of foreign key column: "+foreignColType);

        if(foreignColType != Types.INTEGER)
        {
          Object[] parms =
            { XfRes.Bundle.getString("keyStartColumnName")
            , XfRes.Bundle.getString("integer") };
          throw new Exception(MessageFormat.format(
                                 XfRes.Bundle.getString("badColType")
                                ,parms));
        } //if

        // Before we start updating the table, determine the maximum
        // key column value in the foreign table
        Statement myByPassStatement;
        ResultSet myByPassResultSet;
        myByPassStatement = myConnection.createStatement();

        myTracer.trace(2,this,
                 "Getting max key value from foreign table: "
                 +keyStartTableName+" using SQL: "
                 +"SELECT MAX("+keyStartColumnName
                 +") FROM "+keyStartTableName
                 +" FOR FETCH ONLY"
                 );

        // FOR FETCH ONLY declares this cursor read-only; it is never used for positioned updates.
        myByPassResultSet = myByPassStatement.
          executeQuery("SELECT MAX("+keyStartColumnName
                       +") FROM "+keyStartTableName
                       +" FOR FETCH ONLY"
                      );
        // An aggregate without GROUP BY always returns exactly one row, so next() is not checked.
        // On an empty table MAX is NULL, getInt returns 0, and keys start at keyIncrement.
        myByPassResultSet.next();
        myKeyStart = myByPassResultSet.getInt(1);
        // The number we really want is the key start value plus the key
        // increment value.
        myKeyStart += keyIncrement;
        // Example: a maximum of 40 and an increment of 5 give a first key of 45; the trace
        // subtracts the increment to report 40.
        myTracer.trace(2,this,
                 "Got max key value: "+(myKeyStart - keyIncrement)
                 +" from foreign table");
        myByPassResultSet.close(); myByPassResultSet = null;
        myByPassStatement.close(); myByPassStatement = null;
      } //if
      // If only null keys are replaced, then start after the maximum value
      // in the key column of the current table
      else if (overwriteFlag == 0)
      {
        // Before we start updating the table, determine the maximum
        // key column value in the table
        Statement myByPassStatement;
        // With only NULL keys replaced, new keys continue past the table's own maximum, so with a
        // positive increment they stay above every existing key.
        ResultSet myByPassResultSet;
        myByPassStatement = myConnection.createStatement();

        myTracer.trace(2,this,
                 "Getting max key value from primary table: "
                 +inputOutputTableName+" using SQL: "
                 +"SELECT MAX("+keyColumnName
                 +") FROM "+inputOutputTableName
                 +" FOR FETCH ONLY"
                 );

        myByPassResultSet = myByPassStatement.
          executeQuery("SELECT MAX("+keyColumnName
                       +") FROM "+inputOutputTableName
                       +" FOR FETCH ONLY"
                      );
        myByPassResultSet.next();
        myKeyStart = myByPassResultSet.getInt(1);
        // The number we really want is the key start value plus the key
        // increment value.
        myKeyStart += keyIncrement;
        myTracer.trace(2,this,
                 "Got max key value: "+(myKeyStart - keyIncrement)
                 +" from primary table");
        myByPassResultSet.close();  myByPassResultSet = null;
        myByPassStatement.close(); myByPassStatement = null;
      } //else

      // Now run through the result set and replace the key values,
      // using a cursor declared FOR UPDATE OF the key column.
      Statement myStatement;
      Statement myUpdateStatement;
      ResultSet myResultSet;
      myStatement = myConnection.createStatement();
      // This name must match the WHERE CURRENT OF mycursor clause in the positioned UPDATEs below.
      myStatement.setCursorName("mycursor");
      // The UPDATEs need a second statement, because executing on myStatement would close the
      // result set that the cursor is walking.
      myUpdateStatement = myConnection.createStatement();

      // -1 is never written, because both branches assign myKeyStart before their loop.
      int nextKey = -1;

      // If the overwriteFlag was not enabled, then just select all rows
      // with a null value in the key column.
      if (overwriteFlag == 0)
      {
        myTracer.trace(2,this,
                 "Obtain rows with NULL values, if any, using SQL: "
                 +"SELECT "+keyColumnName+" FROM "
                 +inputOutputTableName+" WHERE "+keyColumnName
                 +" IS NULL"
                 +" FOR UPDATE OF "+keyColumnName
                 );

        // FOR UPDATE OF the key column is what allows the positioned UPDATE ... WHERE CURRENT OF
        // on each fetched row.
        myResultSet = myStatement.
          executeQuery("SELECT "+keyColumnName+" FROM "
                       +inputOutputTableName+" WHERE "+keyColumnName
                       +" IS NULL"
                       +" FOR UPDATE OF "+keyColumnName
                      );

        nextKey = myKeyStart;

        // Loop through each selected row and update the key column with the
        // next key value.
        myTracer.trace(2,this,
                 "Start replacing NULL values, if any");
        while(myResultSet.next())
        {
          // Each fetched row gets the current nextKey. For example, start 45 and increment 5 give
          // 45, 50, 55 in fetch order, and without ORDER BY that order is not defined.
          myUpdateStatement.executeUpdate("UPDATE "+inputOutputTableName
                             +" SET "+keyColumnName+" = "+nextKey
                             +" WHERE CURRENT OF mycursor"
                            );
          // int addition wraps past Integer.MAX_VALUE without raising an error.
          nextKey += keyIncrement;
        } //while

        myTracer.trace(2,this,
                 "Finished replacing NULL values");

        // Close the result set
        myResultSet.close(); myResultSet = null;
      } //if

      // If overwrite was enabled, then select all rows in the table
      // and overwrite the current key value.
      else
      {
        myTracer.trace(2,this,
                 "Obtain all rows, if any, using SQL: "
                 +"SELECT "+keyColumnName+" FROM "
                 +inputOutputTableName
                 +" FOR UPDATE OF "+keyColumnName
                 );

        // Every row is renumbered, including rows that already hold a key.
        myResultSet = myStatement.
          executeQuery("SELECT "+keyColumnName+" FROM "
                       +inputOutputTableName
                       +" FOR UPDATE OF "+keyColumnName
                      );

        nextKey = myKeyStart;

        // Loop through each selected row and update the key column with the
        // next key value.
        myTracer.trace(2,this,
                 "Start replacing all values");
        while(myResultSet.next())
        {
          myUpdateStatement.executeUpdate("UPDATE "+inputOutputTableName
                             +" SET "+keyColumnName+" = "+nextKey
                             +" WHERE CURRENT OF mycursor"
                            );
          nextKey += keyIncrement;
        } //while

        myTracer.trace(2,this,
                 "Finished replacing all values");

        // Close the result set
        myResultSet.close(); myResultSet = null;
      } //else

      // Close the statement and update statement before we leave the transformation.
      myStatement.close();       myStatement       = null;
      myUpdateStatement.close(); myUpdateStatement = null;

      // The exit trace is written only when the constructor completes normally.
      if (tracing)
      {
        myTracer.exit(1,this,theMethName);
      } //if
    }
    finally
    {
      // This runs on success and on failure; it releases both tables but neither commits nor rolls
      // back.
      if (myKeyTable != null) {
        myKeyTable.release();
        myKeyTable = null;
      }
      if (myForeignKeyTable != null) {
        myForeignKeyTable.release();
        myForeignKeyTable = null;
      }
    }
  } //KeyTableXf()
} //class KeyTableXf
