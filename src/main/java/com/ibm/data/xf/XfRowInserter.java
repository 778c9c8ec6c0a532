package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JETs For Java class XfRowInserter
 *
 * This class provides methods to add a row to a database.
 * 
 * Specify the insert by
 * specifying the table to change, a column list, and
 * a value list.  SQL is then built to insert a row with
 * those columns' values.  The SQL is built dynamically and executed using
 * a Statement.  To change existing rows, use XfRowUpdater.
 *
 * Example:
 * <pre>
 * XfRowInserter insertNewRow = new XfRowInserter(testStudents, 
 *                                                myTracer,
 *                                                false);
 * 
 * insertNewRow.setColumns("ID, LAST, FIRST"); 
 * insertNewRow.insert("200, 'last name', 'first name'");
 * insertNewRow.release();
 * 
 * </pre>
 *
 */


public class XfRowInserter
{


   private XfDbTable myTable;       ///< Table to insert rows into
   /**
    * Created on the first insert and reused for every later one; only release closes it.
    */
   private Statement myStmt;        ///< Statement to use
   private String myColumnList = ""; ///< List of columns to set
   private String myValueList = ""; ///< List of values to assign to columns

   private XfTracer myTracer;       ///< Log for tracing actions
   private boolean myTraceFlg = false;   ///< Tracing action (turned on or off)

   private static final String sccsid=
      "@(#) XfRowInserter.java, vw_jet, vw5j, 93t  99/05/07 14:31:51";
   private static final String copyright_notice=
      "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1998     All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
      + "Contract with Examplesoft.";


   /**
    * Constructor.
    * The constructor is passed a dbtable object that
    * describes the table that rows will be inserted into.
    * <p>
    * Tracing is disabled when no tracer is given.
    *
    * @param dbTab  table to insert into
    * @param tracer tracer to log actions to
    * @param isTracing if tracer will trace actions
    *
    */


   public XfRowInserter ( XfDbTable dbTab, XfTracer tracer, boolean isTracing)
   {


      final String methodName="XfRowInserter";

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
    * Set the table that the XfRowInserter object will insert rows into.
    * <p>
    * This can be set on a per transaction basis.
    * @param dbTab table to insert rows into
    */


   public void setTable ( XfDbTable dbTab )
   {
      myTable = dbTab;
   }


   /**
    * Get the table that the XfRowInserter object will insert rows into.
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


      // The flag cannot be turned on without a tracer, which keeps the rule set in the
      // constructor.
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
    * The column names (unqualified) to insert.  The value assigned
    * to the column will be given in the insert string.
    * @param cols comma-separated list of columns to insert.
    */


   public void setColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setColumns column list: "+cols);
      // cols must not be null. Trimming means a blank list counts as empty in buildSQL and the
      // column list is left out.
      myColumnList = cols.trim();
   }


   /**
    * Get the column names (unqualified) to insert.
    * The value assigned to the column will be given in the insert string.
    *
    * @return  String
    *
    */


   public String getColumns()
   {
      return(myColumnList);
   }


   /**
    * Insert a new row into the table using the columns given
    * previously and the values given in this call.
    * The values of the columns must be given in the correct order
    * for the values assigned.
    * The value string is placed into the SQL as given, so string
    * elements need the normal SQL quotes.
    * @param vals values to assign to columns in the insert
    * @throws  SQLException
    */
   

   public void insert (String vals )
   throws SQLException
   {

      final String methodName="insert";

      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      if ( myTraceFlg ) myTracer.trace(3, this, "insert values list: "+vals);
      // buildSQL reads the field rather than the argument, so the values are stored first. They
      // are kept afterwards, so getSQL shows the last insert.
      setValues(vals);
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
    * @throws  SQLException
    */


   public void release()
   throws SQLException
   {


      final String methodName="release";


      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      // Resetting to null makes a second release close nothing. Clearing the table also stops
      // further inserts.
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
    * @throws  Throwable
    */


   protected void finalize()
   throws Throwable
   {


      try
      {
         // super.finalize runs even if closing the statement throws.
         release();
      }
      finally
      {
         super.finalize();
      }
   }


   /**
    * Load the values to assign to the previous set of columns.
    *
    * @param vals values to assign to the columns
    *
    */


   private void setValues ( String vals )
   {

      myValueList = vals;
      return;
   }


   /**
    * Run the INSERT SQL string against the data base.
    *
    */


   private void execute ()
   throws SQLException
   {


      final String methodName="execute";


      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      // With no table nothing is run and no error is raised, so an insert after release does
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
       * INSERT INTO table (column list) VALUES (value list)
       */

      if ( myTable != null )
      {

         sql.append("INSERT INTO ");
         sql.append(myTable.getTableName());

         // With an empty column list the parenthesised list is left out, so the values must then
         // cover the table's columns in table order. Columns "ID, LAST" and values "200, 'x'" on
         // table T give "INSERT INTO T ( ID, LAST )  VALUES ( 200, 'x' )".
         if ( myColumnList.length() != 0 )
         {

            sql.append(" ( ");
            sql.append(myColumnList);
            sql.append(" ) ");
         }

         sql.append(" VALUES ( ");
         // The value string is copied into the SQL unchanged, so quoting and comma separators come
         // from the caller.
         sql.append(myValueList);
         sql.append(" )");
      }


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.trace(3, this, "SQL: "+sql.toString());
      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return(sql.toString());
   }


}
