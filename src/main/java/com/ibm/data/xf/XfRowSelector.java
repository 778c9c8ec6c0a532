package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * JETs For Java class XfRowSelector
 *
 * This class provides the ability to get a set of rows
 * from a database table that fit some predicate (that is select
 * certain rows in the table).
 * Data in each column of the row is accessed in its internal format.
 *
 * <pre>
 * 
 * Specify the table from which the rows should be retrieved, column
 * list, predicate, and sort order for the rows, and invoke the rows()
 * method.  The query is issued with FOR FETCH ONLY.
 * <p>
 * This class allows one to access rows in a table either by
 * field name or field number.  When accessing the field by name, the
 * column name is needed.  After getting the rows of interest use
 * the findColumn() method to get the column number
 * for some column name.  Unquoted names are converted to upper case;
 * names in double quotes are matched exactly.  If the
 * column cannot be found an exception will be thrown.
 * 
 * Because this method uses the column names to get data, duplicate
 * column names in different tables within the rows() set may cause
 * some unexpected results.  See findColumn() for more info.
 * 
 *  XfRowSelector rowSelector = new XfRowSelector(customersTable, myTracer, false);
 *  int colNum;
 * 
 *  rowSelector.setRowPredicate("ID = 100");
 * 
 *  ResultSet rows = rowSelector.rows();
 *  colNum = rowSelector.findColumn("ID");
 *
 * </pre>
 *
 * For access by column number, use the resultset's getxxx methods to
 * access the data with relative column numbers starting at 1.
 *
 */


public class XfRowSelector
{


   private XfDbTable myTable;       ///< Table to retrieve rows
   /**
    * "*" by default. A blank list is also turned into "*" when the SQL is built.
    */
   private String myColumnList = "*";  ///< List of columns to retrieve
   private String myRowPredicate = "";  ///< Predicate to select rows
   private String myGroupColumnList = "";  ///< List of columns to group by
   private String mySortColumnList = "";  ///< List of columns to sort by

   private String myWithClause = "";  ///< Holds the WITH expression

   /**
    * Reused for every query. setTable drops it when the new table has a different connection, and
    * only release closes it.
    */
   private Statement myStmt;        ///< Statement to use to generate rows
   private ResultSet myRows;        ///< ResultSet to manage row output
   /**
    * Always describes myRows, and is cleared whenever myRows is replaced or closed.
    */
   private ResultSetMetaData myColInfo; ///< data about the columns in rows

   private XfTracer myTracer;       ///< Log for tracing actions
   private boolean myTraceFlg = false;   ///< Tracing action (turned on or off)

   private static final String sccsid=
      "@(#) XfRowSelector.java, vw_jet, vw5j, 93t  99/05/07 14:31:53";
   private static final String copyright_notice=
      "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1998     All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
      + "Contract with Examplesoft.";


   /**
    * Constructor.
    * The constructor is passed a dbtable object that
    * describes the table from which rows will be retrieved.
    * <p>
    * If the table is not specified, the setter must be called later.
    * <p>
    * Tracing is disabled when no tracer is given.    
    *
    * @param dbTab  table to retrieve rows from
    * @param tracer tracer to log actions to
    * @param isTracing if tracer will trace actions
    *
    */


   public XfRowSelector ( XfDbTable dbTab, XfTracer tracer, boolean isTracing )
   {


      final String methodName="XfRowSelector";


      /*
       * Set the table, tracing information
       */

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
    * Set the table for retrieving rows.
    * 
    * @param dbTab table to retrieve rows from
    */


   public void setTable ( XfDbTable dbTab )
   {
      // the statement of another connection is not reused
      if ( myTable != null && dbTab != null && myTable.getConnection() != dbTab.getConnection() )
         myStmt = null;
      // A held result set is kept across a table change, and rows() still returns it until
      // refresh().
      myTable = dbTab;
   }


   /**
    * Get the table whose rows will be retrieved.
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
    * 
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
    * 
    * @param flag true to enable tracing, false to disable
    */


   public void setIsTracing ( boolean flag )
   {


      if ( myTracer != null )
         myTraceFlg = flag;
      return;
   }


   /**
    * Returns whether the tracer logging object traces actions.
    *
    * @return  boolean
    *
    */


   public boolean getIsTracing ()
   {
      return(myTraceFlg);
   }


   /**
    * Set the column names (unqualified) to retrieve.
    * This list includes the columns to include in the Select clause.
    * The special column list "*" may also be used to access all
    * columns in the table (this is the default).
    * 
    * @param cols comma-separated list of columns to retrieve.
    */


   public void setColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setColumns column list: "+cols);
      myColumnList = cols.trim();
   }


   /**
    * Get the column names (unqualified) to retrieve.  The result may be the
    * special character * to signify all columns of the table.
    *
    * @return  String
    *
    */


   public String getColumns ()
   {
      return(myColumnList);
   }


   /**
    * Set the row predicate (the Where clause predicate) to use in selecting the
    * rows.  Use a valid SQL predicate for the database in use.
    * Note that elements of the predicate must be delimited by single
    * quotation marks as required by the particular SQL grammar.
    * The normal SQL clause comparators should be used.
    * 
    * @param pred predicate for selecting rows
    */


   public void setRowPredicate ( String pred )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setRowPredicate predicate: "+pred);
      // pred must not be null, and a blank predicate leaves out the WHERE clause. Setting it does
      // not rerun a query whose result set is already held.
      myRowPredicate = pred.trim();
   }


   /**
    * Get the predicate used to select the rows.
    *
    * @return  String
    *
    */


   public String getRowPredicate ()
   {
      return(myRowPredicate);
   }


   /**
    * Set the columns by which the rows should be grouped.
    * Note that this can be any column (qualified
    * or not) in any table, or it may also be an expression based
    * on any columns in the row selection.
    * <p>
    * Note that the list is simply placed into the SQL after the Group By
    * phrase.  Thus, the appearance and syntax of the column list must be
    * appropriate for the database grammar in use.
    *
    * @param cols comma-separated list of columns to use in grouping statement.
    *
    */


   public void setGroupColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setGroupColumns column list: "+cols);
      myGroupColumnList = cols.trim();
   }


   /**
    * Get the columns etc. by which the rows are grouped.
    *
    * @return  String
    *
    */


   public String getGroupColumns()
   {
      return(myGroupColumnList);
   }


   /**
    * Set the columns by which the rows should be sorted for final output.
    * Note that this can be any column (qualified
    * or not) in any table, or it may also be an expression based
    * on any columns in the row selection.
    * <p>
    * Note that the list is simply placed into the SQL after the Order By
    * phrase.  Thus, the appearance and syntax of the column list must be
    * appropriate for the database grammar in use.
    *
    * @param cols comma-separated list of columns to use in sorting statement
    *
    */


   public void setSortColumns ( String cols )
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setSortColumns column list: "+cols);
      mySortColumnList = cols.trim();
   }


   /**
    * Get the columns etc. by which the rows are sorted.
    *
    * @return  String
    *
    */


   public String getSortColumns()
   {
      return(mySortColumnList);
   }


   /**
    * Set the WITH expression to precede the select.
    *
    * @param expression
    */


   public void setWithExpression(String expression)
   {

      if ( myTraceFlg ) myTracer.trace(3, this, "setWithExpression expression: "+expression);
      myWithClause = expression.trim();
   }


   /**
    * Get the WITH expression to precede the select.
    *
    * @return  String
    *
    */


   public String getWithExpression()
   {
      return(myWithClause);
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
    * Get the rows that match the specified selection from the
    * specified table.
    * <p>
    * The query is only run when no result set is held yet; otherwise
    * the result set from the earlier call is returned.  Call refresh()
    * to close it so that the query is run again.
    * 
    * @return ResultSet containing the selected rows
    *
    * @throws  SQLException
    *
    */


   public ResultSet rows()
   throws SQLException
   {


      final String methodName="rows";
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);


      /*
       * Execute the query if there is not a ResultSet available
       */

      if ( myRows == null )
         execute();


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      // The held result set is returned as it is, even if the table, columns or predicate have
      // changed since it was run; refresh() forces a new query. It may be null when no table is
      // set.
      return(myRows);
   }


   /**
    * Get a ResultSetMetaData object that can be used to find out about
    * the columns in the result set.
    * <p>
    * Note that the meta data description for the row is cached
    * until the query is run again or refresh() is called.
    * <p>
    * The database driver must support ResultSetMetaData for this 
    * call to return any data.
    * @return  ResultSetMetaData
    * @throws  SQLException
    * @see #refresh()
    */


   public ResultSetMetaData colInfo()
   throws SQLException
   {


      final String methodName="colInfo";
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);


      /*
       * Execute the query and find the column definition for the row
       */

      if ( myColInfo == null )
      {

         if ( myRows == null )
            execute();
         // Metadata is taken from the held result set, so it always describes the rows that rows()
         // returns.
         myColInfo = myRows.getMetaData();
      }


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return(myColInfo);
   }


   /**
    * Get the column index number for some column name.
    * This method is useful when accessing rows by column name, rather
    * than column number.
    * <p>
    * A name in double quotes is matched exactly; any other name is
    * converted to upper case before matching.  The first matching
    * column is returned, so duplicate column names can lead to
    * incorrect results.
    * @param col Name of column to get the column number for
    * @return Column number that corresponds to the column name requested.
    * @throws SQLException
    * @throws Exception
    */
   

   public int findColumn(String col)
   throws Exception
   {


      final String methodName="findColumn";
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);


      /*
       * Check the column's name
       */

      if ( myTraceFlg ) myTracer.trace(3, this, "Column to find: "+col);


      /*
       * If it is not yet defined, define them
       */

      if ( myColInfo == null )
         colInfo();


      /*
       * Get the name to search for
       */

      String name = col.trim();
      // Quotes are stripped only when the name both starts and ends with one, so "\"Last\"" is
      // matched as Last with its case kept. A name with only a leading quote keeps that quote and
      // is not upper-cased.
      if ( name.indexOf('\"') == 0 )
      {

         if ( name.lastIndexOf('\"') == name.length()-1 )
            name = name.substring(1, name.length()-1);
      }
      else
         name = name.toUpperCase();


      /*
       * Search the column names (stored in column order) for a match
       */

      int colnum = 0;
      // Column numbers start at 1, so a colnum still at 0 after the loop means not found.
      int max = myColInfo.getColumnCount();
      for ( int i=1; i<=max; i++ )
      {

         // This is an exact String.equals against the driver's column names, so unquoted input
         // only matches names the driver reports in upper case.
         if ( name.equals(myColInfo.getColumnName(i)) )
         {

            colnum = i;
            // The first match wins. If a join returns two ID columns, the lower column number is
            // returned.
            break;
         }
      }


      /*
       * Send an exception if the column can not be found, otherwise return
       * the column number.
       */


      if ( colnum == 0 )
      {


         try
         {

            // A missing column and a missing message key both end as a plain Exception. The catch
            // handles only the bundle lookup, not the throw above it.
            String msg = MessageFormat.format(XfRes.Bundle.getString("columnNotInTable"),
            myTable.getTableName(), name);
            throw new Exception(msg);
         }
         catch (MissingResourceException e)
         {
            throw new Exception(e.getMessage() + ": " + e.getKey());
         }
      }

      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return(colnum);
   }


   /**
    * Reset the ResultSetMetaData and close the result set (cache clearing).
    *
    * @return  void
    * @throws  SQLException
    */


   public void refresh()
   throws SQLException
   {


      final String methodName="refresh";
      if ( myTraceFlg ) myTracer.entry(2, this, methodName);


      /*
       * Clear the meta data, close the resultset
       */

      myColInfo = null;
      // Metadata is cleared first. With no result set held, that is all refresh does.
      if ( myRows != null )
      {

         myRows.close();
         myRows = null;
      }


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return;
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
      // The result set is closed before its statement.
      refresh();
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
    * @throws Throwable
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
    * Execute the Select SQL statement against the data base.
    *
    * @return  ResultSet
    * @throws  SQLException
    *
    */


   private ResultSet execute ()
   throws SQLException
   {


      final String methodName="execute";


      if ( myTraceFlg ) myTracer.entry(2, this, methodName);
      // With no table nothing runs and myRows keeps its value, which may be null.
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
          * Run the statement and get the results.
          */

         if ( myRows != null )
            myRows.close();

         // The earlier result set was closed above before the statement is reused for the new
         // query.
         myRows = myStmt.executeQuery(sql);
         // The cached metadata described the previous result set, so it is dropped, and colInfo()
         // reads it again on demand.
         myColInfo = null;
      }
      if ( myTraceFlg ) myTracer.exit(2 , this, methodName);
      return(myRows);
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
       * WITH CLAUSE Select Column List
       */

      if ( myTable != null )
      {

         // Clauses are added in SQL order: WITH, SELECT, FROM, WHERE, GROUP BY, ORDER BY, then FOR
         // FETCH ONLY, and empty parts are left out. With the defaults, table T and predicate "ID
         // = 100" the result is "SELECT * FROM T WHERE ID = 100 FOR FETCH ONLY".
         if ( myWithClause.length() != 0 )
         {

            sql.append("WITH ");
            sql.append(myWithClause);
            sql.append(" ");
         }


         /*
          * Select Column List
          */


         sql.append("SELECT ");
         // A blank column list falls back to all columns.
         if ( myColumnList.length() == 0 )
            sql.append("* ");
         else
            sql.append(myColumnList);

         /*
          * Tables from which to get the rows
          */

         sql.append(" FROM ");
         sql.append(myTable.getTableName());

         /*
          * Selection Predicate
          */

         if ( myRowPredicate.length() != 0 )
         {

            sql.append(" WHERE ");
            sql.append(myRowPredicate);
         }

         /*
          * Grouping Expression
          */

         if ( myGroupColumnList.length() != 0 )
         {

            sql.append(" GROUP BY ");
            sql.append(myGroupColumnList);
         }

         /*
          * Sort Expression
          */

         if ( mySortColumnList.length() != 0 )
         {

            sql.append(" ORDER BY ");
            sql.append(mySortColumnList);
         }

         /*
          * Only fetch the rows (no updates here)
          */

         sql.append(" FOR FETCH ONLY");
      }


      /*
       * Trace and exit
       */

      if ( myTraceFlg ) myTracer.trace(3, this, "SQL: "+sql.toString());
      if ( myTraceFlg ) myTracer.exit(2, this, methodName);
      return(sql.toString());
   }
}
