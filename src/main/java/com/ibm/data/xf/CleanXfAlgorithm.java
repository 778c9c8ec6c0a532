/*
 * Writes cleansed rows into the output table. It first builds a comma-separated list of the output
 * column names that have a CleanXfColumn, then reads the input table row by row. For each row,
 * every such column runs its rules over the cached row, and the results become a comma-separated
 * SQL value list for the inserter. A row is inserted only if every column's rules leave their
 * write flag set.
 */
package com.ibm.data.xf;

import java.sql.SQLException;

public class CleanXfAlgorithm {

  private static final String sccsid = "@(#) CleanXfAlgorithm.java, vw_jet, vw5j, 93t  99/05/07 14:10:56";

  private static final String copyright_notice = 
  "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public void doIt
  (
    XfDbTable      _inputTable,
    XfDbTable      _outputTable,
    CleanXfColumn  _column[] 
  ) throws
    SQLException 
  {

    XfRowInserter  inserter = null ;

    boolean  firstOutputColumn      = true;
    StringBuffer columnScript       = new StringBuffer();
    StringBuffer rowScript  = null;
    boolean  firstRowElement        = true; // var applies to rows as well
    
    // Index 0 of _column is never used, and output columns without a definition stay null and are
    // left out of both the column list and each row's values, so names and values line up in the
    // same order.
    for ( int i=1; i<=_outputTable.colInfo().getColumnCount();i++ )
     {
       if ( _column[i] != null )
        {
          if ( !firstOutputColumn ) columnScript.append(", ");
          firstOutputColumn = false;
          columnScript.append( _column[i].getName() );
        }
     }
    
    try
     {
       inserter = _outputTable.getInserter();
       inserter.setColumns( columnScript.toString() );

      XfRowCache inputRow = new XfRowCache( _inputTable.colInfo().getColumnCount() );

      while (_inputTable.rows().next() )
       {
          firstRowElement = true;
          boolean putRow = true; 
          // The current row is copied into inputRow, which each CleanXfColumn.process call then
          // reads from.
          inputRow.cacheRow( _inputTable.rows() );

          rowScript = new StringBuffer();

          for ( int i=1; i<=_outputTable.colInfo().getColumnCount(); i++ ) 
            {
              if ( _column[i] != null ) 
              {
                if ( ! firstRowElement ) rowScript.append(", ");
                else firstRowElement = false;

                // CleanXf algorithm returns the output data column element / insertable element 
                Object insertableObject =  null;
                insertableObject = _column[i].process( inputRow );
                // A single column whose rules clear the write flag drops the whole row, although
                // values are still computed for the remaining columns.
                putRow &= _column[i].isWriteRow();
                if ( insertableObject == null )
                { 
                  // A null result becomes the unquoted SQL keyword null.
                  rowScript.append( "null" );
                } else
                  {
                    // String and date/time values are quoted; any other type is written through toString.
                    if ( insertableObject.getClass().getName().equals("java.lang.String")
                         || insertableObject instanceof java.util.Date )
                    {
                      rowScript.append("'");
                      // double any single quotes inside the string literal
                      rowScript.append( XfUtil.tweakSingleQuotes( insertableObject.toString() ) );
                      rowScript.append("'");
                    } 
                    else
                    {
                       rowScript.append( insertableObject.toString() );
                    }
                  }
              }
            }

            if ( putRow ) 
              {
                 inserter.insert( rowScript.toString() ); 
              }
       } // end while row

     } // Matches try above in method body
     finally 
     {
        // The inserter is released even when a rule or an insert throws.
        if ( inserter != null ) inserter.release();
     } 
  } 

}
