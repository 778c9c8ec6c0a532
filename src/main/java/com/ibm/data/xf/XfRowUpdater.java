package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JETs For Java class XfRowUpdater
 *
 * This class provides methods to update rows in a database.
 * There is currently no checking for a locked row.
 * 
 * Specify the table to change, a key column list, a key value
 * list, a column list to change to new values, the new value list, and
 * invoke the update() method.  SQL is then built to update
 * the appropriate rows with the new values for the columns.  The SQL
 * is built dynamically and executed using a Statement.
 *
 * <pre>
 * 
 *  XfRowUpdater updateRow = new XfRowUpdater(testStudents,
 *                                            myTracer,
 *                                            false);
 * 
 *  updateRow.setKeyColumns("ID");
 *  updateRow.setUpdateColumns("LAST,FIRST");
 * 
 *  updateRow.update("100", "'last name','first name'");
 *  updateRow.release();
 * 
 * </pre>
 *
 */


public class XfRowUpdater
{


   private XfDbTable myTable;       ///< Table to update rows
   /**
    * Created on the first update and reused for every later one. setTable drops it when the
    * connection changes, and release closes it.
    */
   private Statement myStmt;        ///< Statement to use
   private String myKeyColList = ""; ///< List of columns to use for keys
   private String myKeyValList = ""; ///< List of key values for key columns
   /**
    * Both counts are recomputed from the column lists each time the SQL is built, and they are not
    * compared with the value lists.
    */
   private int myKeyColCount;       ///< Number of key columns
   private String myUpdateColList = ""; ///< List of columns to set to new values
   private String myUpdateValList = ""; ///< List of new values to use for updated columns
   private int myUpdateColCount;    ///< Number of columns to update

   private XfTracer myTracer;       ///< Log for tracing actions
   private boolean myTraceFlg = false;   ///< Tracing action (turned on or off)

   private static final String sccsid=
      "@(#) XfRowUpdater.java, vw_jet, vw5j, 93t  99/05/07 14:31:55";
   private static final String copyright_notice=
      "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1998     All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
      + "Contract with Examplesoft.";


   /**
    * Constructor.
    * The constructor is passed a dbtable object that
    * describes the table that will be updated.
    * <p>
    * Tracing is disabled when no tracer is given.
    *
    * @param dbTab  table to update rows in
    * @param tracer tracer to log actions to
    * @param isTracing if tracer will trace actions
    *
    */


   public XfRowUpdater  ( XfDbTable dbTab, XfTracer tracer, boolean isTracing)
   {


      final String methodName="XfRowUpdater";

      myTable = dbTab;

      myTracer = tracer;
      myTraceFlg = isTracing;
      // Forcing the flag off when there is no tracer lets every later check test only myTraceFlg
      // before calling myTracer.
      if ( myTracer == null )
         myTraceFlg = false;
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      if ( myTraceFlg ) myTracer.trace(2, this, "sccsid: "+sccsid);
      if ( myTraceFlg ) myTracer.trace(3, this, "table: "+dbTab);
      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return;
   }


   /**
    * Set the table whose rows the XfRowUpdater object will update.
    * <p>
    * This can be set on a per transaction basis.
    * @param dbTab table to update rows in
    */


   public void setTable ( XfDbTable dbTab )
   {
      // the statement of another connection is not reused
      if ( myTable != null && dbTab != null && myTable.getConnection() != dbTab.getConnection() )
         myStmt = null;
      // The key and update column lists are kept across a table change.
      myTable = dbTab;
   }


   /**
    * Get the table whose rows the XfRowUpdater object will update.
    *
    * @return  XfDbTable
    *
    */


   public XfDbTable getTable ()
   {
      return(myTable);
   }


   /**
    * Set the tracer logging object.
    * Passing in a null disables tracing.
    * @param tracer tracer to log actions to
    */


   public void setTracer ( XfTracer tracer )
   {


      myTracer = tracer;
      if ( myTracer == null )
         myTraceFlg = false;
      return;
   }


   /**
    * Set whether actions are traced.
    * This can be used to enable or disable the trace on the fly.
    * <p>
    * A tracer must be in effect for this call to have an effect.
    * @param flag true to enable tracing, false to disable
    */


   public void setIsTracing ( boolean flag )
   {


      // The flag cannot be turned on without a tracer.
      if ( myTracer != null )
         myTraceFlg = flag;
      return;
   }


   /**
    * Returns whether the tracer logging object traces actions.
    *
    * @return  boolean true if tracer is recording actions
    *
    */


   public boolean getIsTracing ()
   {
      return(myTraceFlg);
   }


   /**
    * The key column names (unqualified) to use in locating the rows to
    * update.  The values to match the columns must be given in the 
    * update() call.
    * @param cols comma-separated list of columns to use in defining a key set.
    */ 


   public void setKeyColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setKeyColumns column list: "+cols);
      // cols must not be null. It is trimmed, and the list is split on commas when the SQL is
      // built.
      myKeyColList = cols.trim();
   }


   /**
    * Get the key column names (unqualified) used to locate rows.
    *
    * @return String containing the list of columns to use to define a key set.
    */


   public String getKeyColumns()
   {
      return(myKeyColList);
   }


   /**
    * The column names (unqualified) to update.  The new values to assign
    * to these columns must be given in the update() call.
    * @param cols comma-separated list of columns to update.
    */


   public void setUpdateColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setUpdateColumns column list: "+cols);
      myUpdateColList = cols.trim();
   }


   /**
    * Get the column names (unqualified) to update.
    *
    * @return String containing the list of columns to be updated.
    */


   public String getUpdateColumns()
   {
      return(myUpdateColList);
   }


   /**
    * Update the rows that match the keys given previously and in
    * this call.
    * The values for the keys and the updated columns must be
    * in the correct order for the values assigned.
    * Numerical elements in the value string do not need the normal
    * quotes around strings.
    * @param keyValList values for the key columns
    * @param updateValList values to assign to the updated columns
    * @throws SQLException
    */
   

   public void update (String keyValList, String updateValList )
   throws SQLException
   {

      final String methodName="update";

      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      if ( myTraceFlg ) myTracer.trace(3, this, "key value list: "+keyValList);
      if ( myTraceFlg ) myTracer.trace(3, this, "update value list: "+updateValList);
      // buildSQL reads the fields, so both lists are stored before execute. They stay set
      // afterwards, so getSQL shows the last update.
      setKeyValues(keyValList);
      setUpdateValues(updateValList);
      execute();
      if ( myTraceFlg ) myTracer.exit(2 , this, methodName);
      return;
   }


   /**
    * Get the SQL that will be used.
    * @return String containing the SQL.
    */


   public String getSQL()
   {
      return(buildSQL());
   }


   /** 
    * Release all of the resources used by this object.  The
    * table itself is not released.
    * @throws SQLException
    */


   public void release()
   throws SQLException
   {


      final String methodName="release";


      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      // Resetting to null makes a second release close nothing. Clearing the table also stops
      // further updates.
      if ( myStmt != null )
      {

         myStmt.close();
         myStmt = null;
      }
      myTable = null;
      if ( myTraceFlg ) myTracer.exit(2 , this, methodName);
      return;
   }


   /**
    * Finalizer.
    * Releases the statement and any other resources that were created.
    */


   protected void finalize()
   throws Throwable
   {


      try
      {
         // super.finalize runs even if release throws.
         release();
      }
      finally
      {
         super.finalize();
      }
   }


   /**
    * Load the values to use in matching the rows to update.
    *
    * @param keyVals key values for a match
    */


   private void setKeyValues ( String keyVals )
   {

      myKeyValList = keyVals;
      return;
   }


   /**
    * Load the values to assign to the previous set of columns.
    *
    * @param updateVals values to assign to the columns defined for update.
    */


   private void setUpdateValues ( String updateVals )
   {

      myUpdateValList = updateVals;
      return;
   }


   /**
    * Run the UPDATE SQL string against the data base.
    *
    */


   private void execute ()
   throws SQLException
   {


      final String methodName="execute";


      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      // With no table nothing is run and no error is raised, so an update after release does
      // nothing until setTable is called.
      if ( myTable != null )
      {

         Connection con = myTable.getConnection();

         /*
          * Get the SQL to execute
          */

         String sql = buildSQL();

         /*
          * Establish a statement if one has not been established already
          */

         if ( myStmt == null )
            myStmt = con.createStatement();

         /*
          * Run the statement.
          */

         myStmt.executeUpdate(sql);
      }
      if ( myTraceFlg ) myTracer.exit(2 , this, methodName);
      return;
   }


   /**
    * Builds the SQL for the current state of the object, and
    * returns it.
    *
    * @return  String
    *
    */


   private String buildSQL()
   {


      final String methodName="buildSQL";
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);


      // Returns an empty string when no table is set.
      StringBuffer sql = new StringBuffer(100);


      /*
       *  UPDATE table SET UpdatedColumn = NewValue [,...] WHERE KeyColumn = Keyvalue [AND ...]
       */

      if ( myTable != null )
      {

         sql.append("UPDATE ");
         sql.append(myTable.getTableName());

         /*
          * Set the new values for the updated columns
          */

         XfStringTokenizer colList = new XfStringTokenizer(myUpdateColList, ",");
         // The loop runs once per update column and pairs columns and values by position, so the
         // value list needs one value per column; values past the column count are not used.
         // Columns "LAST,FIRST" with values "'a','b'" on table T give "UPDATE T SET LAST = 'a',
         // FIRST = 'b'".
         myUpdateColCount = colList.countTokens();
         XfStringTokenizer valList = new XfStringTokenizer(myUpdateValList, ",");

         sql.append(" SET ");
         for ( int i=0; i < myUpdateColCount; i++)
         {

            if ( i != 0 )
               sql.append(", ");
            sql.append(colList.nextToken()).append(" = ");
            sql.append(valList.nextToken());
         }

         /*
          * Set the key columns and their values.
          */

         colList = new XfStringTokenizer(myKeyColList, ",");
         // Keys are joined with AND, so a row must match every key. Keys "ID,TERM" with values
         // "100,2" add " WHERE ID = 100 AND TERM = 2".
         myKeyColCount = colList.countTokens();
         valList = new XfStringTokenizer(myKeyValList, ",");

         sql.append(" WHERE ");
         for ( int i=0; i < myKeyColCount; i++)
         {

            if ( i != 0 )
               sql.append(" AND ");
            sql.append(colList.nextToken()).append(" = ");
            sql.append(valList.nextToken());
         }
      }


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.trace(3, this, "SQL: "+sql.toString());
      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return(sql.toString());
   }


}
