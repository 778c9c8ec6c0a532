/*
 * Holds the ordered rules for one output column, together with the index of the input column they
 * read from. process takes that input value from a cached row and passes it through each rule in
 * turn. It also combines each rule's write decision into myWriteRow, which the caller reads
 * afterwards through isWriteRow.
 */
package com.ibm.data.xf;

import java.sql.SQLException;
import java.util.Vector;

public class CleanXfColumn 
{

  /**
   * Rules are kept in the order they were added, and process applies them in that same order.
   */
  private Vector    myRule = new Vector();
  private int       myInputTableColumnIndex;
  private String    myName;
  private boolean   myWriteRow;
  private int       myColumnType;
   
   private static final String sccsid = "@(#) CleanXfColumn.java, vw_jet, vw5j, 93t  99/05/07 14:10:59";

   private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

//------------------------------------------------------------------------------
//  Class constructor. Pairs an output column name with an input table column index.
//------------------------------------------------------------------------------

  public CleanXfColumn ( String _name, int _inputTableColumnNameIndex ) {

     myName = _name;
     myInputTableColumnIndex  = _inputTableColumnNameIndex;
  }

  public String getName()
  {
    return myName;
  }

  public boolean isWriteRow()
  {
    return myWriteRow;
  }

  public void setWriteRow(boolean _writeRow) 
  {
    myWriteRow = _writeRow;
  }

  public int getColumnType() 
  {
    return myColumnType;
  }
 
  public void setColumnType( int _columnType ) 
  {
    myColumnType = _columnType;
  }

  public void setInputTableColumnIndex( int _inputTableColumnIndex )
  {
    myInputTableColumnIndex = _inputTableColumnIndex;
  }

  public int getInputTableColumnIndex()
  {
    return myInputTableColumnIndex;
  }

  public CleanXfRule ruleAt( int _index )
  { 
    return (CleanXfRule) myRule.elementAt( _index );
  }

  public void add( CleanXfRule _rule )
  {
    // Null rules are ignored, so numRules counts only rules that were actually added.
    if ( _rule != null )
    {
      myRule.addElement( _rule );
    }
  }

  public void remove( CleanXfRule _rule )
  {
    if ( ! myRule.isEmpty() )
    {
      myRule.removeElement( _rule );
    }
  }

  public int numRules()
  {
    return myRule.size();
  }

  public Object process( XfRowCache _rows ) throws SQLException
  {

    Object processedData = _rows.getColumn( myInputTableColumnIndex );
    // The flag is reset for each row so that an earlier row's rejection does not carry over; with
    // no rules, the input value is returned unchanged and the row is written.
    myWriteRow = true;

    for ( int i=0; i < myRule.size() ; i++ )
     {

       // Each rule receives the previous rule's output, so with rules A then B the result is
       // B.crunch(A.crunch(input)).
       processedData = 
       ((CleanXfRule) myRule.elementAt(i)).crunch( processedData );
       // The flag ends up true only if every rule wants the row written.
       myWriteRow = (myWriteRow & ((CleanXfRule) myRule.elementAt(i)).isWriteThisRow());
     } 
    return processedData;
  }

  void trace ( XfTracer _tracer )
  {
     _tracer.trace( 3, this, "Input table column index: " + myInputTableColumnIndex );
     _tracer.trace( 3, this, "Column name             : " + myName );
     _tracer.trace( 3, this, "Column type             : " + myColumnType );
     _tracer.trace( 3, this, "Number of rules         : " + numRules() );
     _tracer.trace( 3, this, "Write row flag          : " + myWriteRow );
     for ( int i=0; i < myRule.size() ; i++ ) {
        ((CleanXfRule) myRule.elementAt(i)).trace( _tracer );
     }
  }

}
