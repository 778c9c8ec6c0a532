/*
 * Reads a parameter string of semicolon-separated cleansing definitions and turns each one into a
 * CleanXfRule. Each rule is attached to a CleanXfColumn stored at its output column index, and the
 * input table, output table and that column array are then handed to CleanXfAlgorithm. Within a
 * definition, the position of each comma-separated value decides its meaning: input column, output
 * column, rule table, key column, rule number, rule table columns, then flags. Rule table rows are
 * loaded into the rule while its definition is parsed, so the rule table selector is shared state
 * carried from one definition to the next. The tables and the current selector are released in a
 * finally block, and tracing runs only when the logging level is at least 4.
 */
package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * The rule number constants used in the rule table column switch (NUMERIC_CLIP, DISCRETIZATION,
 * FIND_AND_REPLACE) are not declared in this class, so they come through CleanXfRuleSupport.
 */
public class CleanXf implements CleanXfRuleSupport
{

//
// Standard tracing support
//

   boolean     myTraceFlg;

   /**
    * Assigned only when tracing is on; every use in run is guarded by myTraceFlg.
    */
   XfTracer    myTracer; 

//
// Algorithm support
//

  public CleanXfAlgorithm myAlgorithm;

//
// Parm Parsing
//

  private final static byte PARM                       = 0;

  /**
   * Positions of the values inside one definition, counted from 1 because parmNumber is
   * incremented before the switch, so PARM (0) never matches a value.
   */
  private final static byte INPUT_DATA_COLUMN_NAME     = 1;

  private final static byte OUTPUT_DATA_COLUMN_NAME    = 2;

  private final static byte RULE_TABLE_NAME            = 3;

  private final static byte RULE_TABLE_KEY_COLUMN      = 4;

  private final static byte RULE                       = 5;

  private final static byte RULE_TABLE_COLUMNS         = 6;

  private final static byte ROW_CLEAN                  = 7;

  private final static byte RULE_ESCAPE_CHARACTER      = 8;

  private final static byte IGNORE_WHITE_SPACE         = 9;

  private final static byte RESPECT_CASE               = 10;

  private final static byte COMPRESS_WHITE_SPACE       = 11;

  private final static byte NUMERIC_TOLERANCE          = 12;


  /**
   * Both error codes start at zero, so ruleColumnError staying NO_ERROR means every check passed.
   */
  private final static byte ERROR_CODES                       = 0;

  private final static byte NO_ERROR                          = 0;

  /**
   * Set when the rule table column list runs out before the rule has read all the columns it
   * needs.
   */
  private final static byte WRONG_NUMBER_OF_RULE_TABLE_COLUMNS= 1;

  /**
   * Set when a rule table column's type does not fit the input or output data column it is checked
   * against.
   */
  private final static byte DATA_AND_RULE_TABLE_TYPE_MISMATCH = 2;

  private static final String sccsid = "@(#) CleanXf.java, vw_jet, vw5j, 93t  99/05/07 14:10:53";

  private static final String copyright_notice = 
      "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Every definition is parsed and checked before doIt is called, so a bad definition throws
   * before any row is written to the output table.
   */
  public void run
  (
    Connection _connection,
    String     _inputDataTableName,
    String     _outputDataTableName,
    XfDbLog    _loggingTable,
    int        _runId,
    String     _parameter
  ) throws
      SQLException,
      Exception
  {

    final String methodName = "run" ;

    XfDbTable     inputDataTable = null;
    int           inputTableColumn = 0;
    String        inputTableColumnName = null;
    XfDbTable     outputDataTable = null;
    int           outputTableColumn = 0; 
    // Declared outside the definition loop, so a definition whose rule table name is empty keeps
    // using the selector opened by an earlier definition.
    XfRowSelector tableSelector    = null;
    String        ruleTableName    = null;
    String        ruleTableColumns = null;
    // Counts definitions from 1; it is used only to identify the definition in error messages.
    int           ruleNumber       = 0;
    // Any value other than NO_ERROR leads straight to an exception, so it is still NO_ERROR
    // whenever a new definition starts.
    int           ruleColumnError = NO_ERROR;

    CleanXfParm      parm = null;
    int          parmNumber = 0; 

// Tracing is switched on for logging levels of 4 and above; the trace level
// is the logging level shifted down by 4.

    int traceLevel = (_loggingTable.getLoggingLevel() - 4);
    if ( traceLevel >= 0 )
      {
         // The tracer writes its entries through the logging table passed in.
         myTracer = new XfTableTracer( _loggingTable);
         myTraceFlg = true;
         myTracer.setTraceLevel( traceLevel );
         myTracer.setTraceFormat( 15 );
      } 
    else
      {
         myTraceFlg = false;
      }
    
    if ( myTraceFlg ) 
       {
         myTracer.entry ( 1, this, methodName );
         myTracer.trace ( 0, this, "sccsid: " +sccsid );
         myTracer.trace ( 0, this, "trace level: " + traceLevel );
         myTracer.trace ( 2, this, "connection: " + _connection.toString());
         myTracer.trace ( 2, this, "Source tbl: " + _inputDataTableName);
         myTracer.trace ( 2, this, "Target tbl: " + _outputDataTableName);
         myTracer.trace ( 2, this, "Log tbl: " + _loggingTable.getLogTableName());
         myTracer.trace ( 2, this, "Run Id: " + _runId );
         myTracer.trace ( 2, this, "Parameter: " + _parameter );
       }
   
    try
     {
       inputDataTable = new XfDbTable( _connection, _inputDataTableName );

       outputDataTable = new XfDbTable( _connection, _outputDataTableName );

       // An empty input table ends the run before the parameter string is even parsed.
       if ( inputDataTable.getRowCount() < 1 )
          {
            Object[] arguments = { _inputDataTableName };
            throw new Exception( MessageFormat.format(XfRes.Bundle.getString( "noRowsInTable"),arguments));
          } 

       //
       // Setup the columns that will be in the output table
       // The reason this appears as outputDataTable.colInfo().getColumnCount()  + 1 
       // is that there is no "Column 0".
       // 

       // This is the column array on which we will do all of our work
       // Its the array of CleanXfColumn objects. Each describes (by CleanXfRule objects) how to 
       // transform the data in the input table column.

       CleanXfColumn[] column = new CleanXfColumn[outputDataTable.colInfo().getColumnCount() + 1];

       // One parser walks the whole parameter string; isEndOfDefinition marks a semicolon and
       // isEndOfString marks the end of the text.
       parm = new CleanXfParm( _parameter );

       //
       // Main parm loop, one pass per definition
       //
       do
       {
         // Each definition gets a fresh rule, and parmNumber restarts so the first value of the
         // definition is read as the input column name.
         CleanXfRule cleanXfRule = new CleanXfRule();
         parmNumber = 0;

         ruleNumber++;

         //
         // loop parsing through the parameter values of one definition. 
         //
         do 
           {
             String localParmValue;
             // The meaning of this value depends only on its position; values at position 13 and
             // beyond match no case and are ignored.
             localParmValue = new String( parm.nextParm() );

             parmNumber++;

             switch ( parmNumber )
             {
               case INPUT_DATA_COLUMN_NAME:
                      if ( localParmValue.length() == 0 )
                       {
                         Object[] arguments = { new Integer(ruleNumber) };
                         throw new Exception(
                           MessageFormat.format(
                           XfRes.Bundle.getString( "noRuleInputDataColumn"),
                           arguments)); 
                       }
                      inputTableColumnName    = localParmValue;
                      // This index is what the CleanXfColumn later uses to pick the value out of
                      // each cached input row.
                      inputTableColumn    = inputDataTable.findColumn( localParmValue );

                      break; 

               case OUTPUT_DATA_COLUMN_NAME:
                      // With an empty output name, the output column is looked up by the input
                      // column's name; unlike the named branch, no type compatibility check is
                      // made here.
                      if ( localParmValue.length() == 0 )
                       {
                         // no output column given, use the input column name

                         outputTableColumn = outputDataTable.findColumn( inputTableColumnName );

                         // The first definition for an output column creates its CleanXfColumn;
                         // later definitions for the same output column add rules to it and must
                         // read the same input column, or inputColumnMismatch is thrown.
                         if
                         ( 
                           column[ outputTableColumn ] == null 
                         )
                         {
                           column[ outputTableColumn ] = new CleanXfColumn( inputTableColumnName, inputTableColumn );
                           column[ outputTableColumn ].setColumnType( 
                             outputDataTable.colInfo().getColumnType( outputTableColumn ) 
                           );
                         }
                         else // column object does exists, lets insure input/output column names match
                         {
                           if ( inputTableColumn != column[ outputTableColumn].getInputTableColumnIndex() )
                           {
                             Object[] arguments = { inputTableColumnName };
                             throw new Exception( 
                             MessageFormat.format(
                             XfRes.Bundle.getString( "inputColumnMismatch"),
                             arguments));
                           } 
                         }
                       }
                      else
                       {
                         String localOutputTableColumnName = localParmValue;

                         outputTableColumn = outputDataTable.findColumn( localParmValue );

                         // An explicitly named output column must accept the input column's type
                         // before any CleanXfColumn is created or reused for it.
                         if
                         ( 
                           inputDataTable.isTypeCompatible( 
                             inputTableColumn,
                             outputDataTable.colInfo().getColumnType( outputTableColumn ) 
                           )
                         )
                         {
                           if
                           ( 
                             column[ outputTableColumn ] == null 
                           )
                           {
                             column[ outputTableColumn ] = new CleanXfColumn( localOutputTableColumnName, inputTableColumn );
                             column[ outputTableColumn ].setColumnType( 
                               outputDataTable.colInfo().getColumnType( outputTableColumn ) 
                             );
                           }
                           else // column object does exists, lets make sure we have matching input columns
                           {
                             if ( inputTableColumn != column[ outputTableColumn].getInputTableColumnIndex() )
                             {
                               Object[] arguments = { localOutputTableColumnName };
                               throw new Exception(
                               MessageFormat.format(
                               XfRes.Bundle.getString( "inputColumnMismatch"),
                               arguments));
                             }
                           }
                         }
                         else
                         {
                           Object[] arguments = { inputTableColumnName, localOutputTableColumnName };
                           throw new Exception(
                           MessageFormat.format(
                           XfRes.Bundle.getString( "inputOutputColumnTypeMismatch"),
                           arguments));
                         }
                       }

                      break; 

               case RULE_TABLE_NAME:
                      // An empty name leaves the current selector open; a non-empty one replaces
                      // it.
                      ruleTableName = new String( localParmValue ); 
                      if ( ruleTableName.length() > 0 )
                       {
                         // The previous rule table and its selector are released before a new one
                         // is opened, so only one rule table is held at a time.
                         if ( tableSelector != null )
                          {
                            tableSelector.getTable().release();
                            tableSelector.release();
                          } 
                         tableSelector = (new XfDbTable( _connection, ruleTableName ) ).getSelector();
                       }
                      break; 

               case RULE_TABLE_KEY_COLUMN:
                      {
                        String localRuleTableKeyColumn = new String( localParmValue ); 
                        if ( localRuleTableKeyColumn != null && localRuleTableKeyColumn.length() > 0 )
                         {
                           // Sort columns are set only when a key column is given; they order the
                           // rule table rows that are later loaded into the rule.
                           tableSelector.setSortColumns( localRuleTableKeyColumn );
                         }
                      }
                      break; 

               case RULE:
                       // A rule number and a rule table name must both be given or both be empty;
                       // either mismatch throws with the definition number.
                       if ( localParmValue.length() == 0 )
                        {
                          if ( ruleTableName.length() > 0 )
                           {
                             Object[] arguments = { new Integer(ruleNumber), ruleTableName };
                             throw new Exception(
                             MessageFormat.format(
                             XfRes.Bundle.getString( "noRuleNumTableName1"),
                             arguments));
                           }
                        }
                       else if ( localParmValue.length() > 0 )
                        {
                          if ( ruleTableName.length() == 0 )
                           {
                             Object[] arguments = { new Integer(ruleNumber), localParmValue };
                             throw new Exception( 
                             MessageFormat.format(
                             XfRes.Bundle.getString( "noRuleNumTableName2"),
                             arguments));
                           } 
                        }
                       // Byte.decode accepts decimal, a 0x or # prefix for hex, and a leading 0
                       // for octal, and throws NumberFormatException for text it cannot parse.
                       cleanXfRule.setRuleNumber( Byte.decode( localParmValue ).byteValue() );
                       break; 

               case RULE_TABLE_COLUMNS:
                      // As with the rule number, the rule table column list and the rule table
                      // name must be both present or both empty.
                      if ( (localParmValue.length() == 0) && (ruleTableName.length() > 0) )
                       {
                        Object[] arguments = { new Integer(ruleNumber), ruleTableName };
                         throw new Exception( 
                         MessageFormat.format(
                         XfRes.Bundle.getString( "noRuleColTableName1"),
                         arguments));
                       } 
                      else if ( (localParmValue.length() > 0) && (ruleTableName.length() == 0) )
                       {
                         Object[] arguments = { new Integer(ruleNumber), localParmValue };
                         throw new Exception( 
                         MessageFormat.format(
                         XfRes.Bundle.getString( "noRuleColTableName2"),
                         arguments));
                       } 
                      ruleTableColumns = new String( localParmValue ); 
                      // The selector is told to return exactly these columns, in this order, which
                      // is why the type checks below refer to them by positions 1 to 4.
                      tableSelector.setColumns( localParmValue  );

                      // A second parser splits the column list on commas, only to count its
                      // entries against what the rule needs.
                      CleanXfParm ruleColumnParsedValue = new  CleanXfParm( localParmValue ); 

                      String[] ruleColumnValue = new String[4];

                      // a rule needs rule number + 1 rule table columns
                      switch ( cleanXfRule.getRuleNumber() )
                      {
                        // Cases fall through deliberately: NUMERIC_CLIP reads four column names,
                        // DISCRETIZATION three and FIND_AND_REPLACE two, each filling the end of
                        // ruleColumnValue. For example, DISCRETIZATION with the list a,b reads a
                        // and b, hits the end of the list after b and sets the error.
                        case NUMERIC_CLIP :
                          ruleColumnValue[0] = (new String( ruleColumnParsedValue.nextParm() ) );
                          if ( ruleColumnParsedValue.isEndOfDefinition() ) 
                          {
                            ruleColumnError = WRONG_NUMBER_OF_RULE_TABLE_COLUMNS;
                            // This break leaves only the inner switch; the error is reported by
                            // the check that follows it.
                            break;
                          } 
                        case DISCRETIZATION :
                          ruleColumnValue[1] = (new String( ruleColumnParsedValue.nextParm() ) );
                          if ( ruleColumnParsedValue.isEndOfDefinition() ) 
                          {
                            ruleColumnError = WRONG_NUMBER_OF_RULE_TABLE_COLUMNS;
                            break;
                          } 
                        case FIND_AND_REPLACE :
                          ruleColumnValue[2] = (new String( ruleColumnParsedValue.nextParm() ) );
                          if ( ruleColumnParsedValue.isEndOfDefinition() )
                          {
                            ruleColumnError = WRONG_NUMBER_OF_RULE_TABLE_COLUMNS; 
                          } 
                          else
                          { 
                            // The last column is read without an end-of-list check, so a list
                            // shorter than needed is caught only at the earlier reads.
                            ruleColumnValue[3] = (new String( ruleColumnParsedValue.nextParm() ) );
                          }
                      } 
                      // The expected count in the message is the rule number plus one; for
                      // example, a rule number of 2 reports that 3 columns are needed.
                      if ( ruleColumnError != NO_ERROR )
                      {
                        Object[] arguments = { new Integer( ruleNumber ), localParmValue, new Integer( cleanXfRule.getRuleNumber() + 1 ) };
                        throw new Exception( 
                        MessageFormat.format(
                        XfRes.Bundle.getString( "ruleColNum"),
                        arguments));
                      }

                      // Each rule table column is type-checked against the data column it will be
                      // compared with or written to. FIND_AND_REPLACE needs column 1 to fit the
                      // input and column 2 the output. DISCRETIZATION needs columns 1 and 2 to fit
                      // the input and column 3 the output. NUMERIC_CLIP needs columns 1 and 3 to
                      // fit the input and columns 2 and 4 the output.
                      switch (cleanXfRule.getRuleNumber())
                      {
                        case FIND_AND_REPLACE:
                          if 
                          (
                            ! ( 
                              inputDataTable.isTypeCompatible( inputTableColumn, tableSelector.colInfo().getColumnType( 1 ) ) &&
                              outputDataTable.isTypeCompatible( outputTableColumn,tableSelector.colInfo().getColumnType( 2 ) )
                            ) 
                          )
                          {
                            ruleColumnError = DATA_AND_RULE_TABLE_TYPE_MISMATCH;
                          }
                          break;
                        case DISCRETIZATION:
                          if 
                          (
                            ! (
                              inputDataTable.isTypeCompatible( inputTableColumn, tableSelector.colInfo().getColumnType( 1 ) ) &&
                              inputDataTable.isTypeCompatible( inputTableColumn, tableSelector.colInfo().getColumnType( 2 ) ) &&
                              outputDataTable.isTypeCompatible( outputTableColumn, tableSelector.colInfo().getColumnType( 3 ) ) 
                            )
                          )
                          {
                            ruleColumnError = DATA_AND_RULE_TABLE_TYPE_MISMATCH;
                          }
                          break;

                        case NUMERIC_CLIP:
                          if 
                          (
                            ! (
                              inputDataTable.isTypeCompatible( inputTableColumn, tableSelector.colInfo().getColumnType( 1 ) ) &&
                              inputDataTable.isTypeCompatible( inputTableColumn, tableSelector.colInfo().getColumnType( 3 ) ) &&
                              outputDataTable.isTypeCompatible( outputTableColumn, tableSelector.colInfo().getColumnType( 2 ) ) && 
                              outputDataTable.isTypeCompatible( outputTableColumn, tableSelector.colInfo().getColumnType( 4 ) ) 
                            ) 
                          )
                          {
                            ruleColumnError = DATA_AND_RULE_TABLE_TYPE_MISMATCH;
                          }
                      }

                      if ( ruleColumnError != NO_ERROR )
                      {
                        Object[] arguments = { new Integer( ruleNumber ) };
                        throw new Exception( 
                        MessageFormat.format(
                        XfRes.Bundle.getString( "ruleColTypeMismatch"),
                        arguments));
                      } 

                      // First, we set the data type of the column 
                      cleanXfRule.setDataType( inputDataTable.colInfo().getColumnType(inputTableColumn ) ); 
                      // The row count comes from the rule table as a long and is narrowed to int
                      // to size the array.
                      int rowCount = (new Long(tableSelector.getTable().getRowCount())).intValue();
                      byte currentColumn = 0;
                      // One more column than the rule number is loaded per row, matching the count
                      // checked above.
                      currentColumn = (byte) (cleanXfRule.getRuleNumber()+1) ;

                      // Create and allocate the array
                      cleanXfRule.setObjData( new Object[rowCount][ currentColumn ] );
                      // Populate the array from the selection results
                      for ( int currentRow = 0; (currentRow < rowCount && tableSelector.rows().next()); currentRow++ )
                       {
                         for ( int i = 0; i < currentColumn; i++)
                           {
                             // JDBC columns start at 1, so array column i holds selected column
                             // i+1.
                             cleanXfRule.setDataElement( currentRow, i, tableSelector.rows().getObject( i + 1 ) );
                             // After wasNull the stored value is replaced with null explicitly, so
                             // the rule sees null rather than whatever value getObject produced
                             // for a SQL NULL.
                             if (tableSelector.rows().wasNull() )
                               {
                                cleanXfRule.setDataElement(currentRow, i, null );
                               } 
                           } 
                       }
                      break; 

               case ROW_CLEAN:
                      // An empty value or "0" leaves row cleaning at the rule's default; only "1"
                      // turns it on, and anything else throws.
                      if ( localParmValue.length() != 0)
                       {
                         if ( localParmValue.equals("1") )
                          {
                            cleanXfRule.setRowClean( true );
                          }
                         else if ( localParmValue.equals("0") )
                          {
                          }
                         else
                          {
                            Object[] arguments = { new Integer(ruleNumber), localParmValue };
                            throw new Exception( 
                            MessageFormat.format(
                            XfRes.Bundle.getString( "invalidRowCleanParm"),
                            arguments));
                          } 
                       }
                      break; 

               case RULE_ESCAPE_CHARACTER:
                      if ( localParmValue.length() != 0 )
                       {
                         // Only the first character of the value is used as the escape character.
                         cleanXfRule.setEscapeCharacter( localParmValue.charAt(0) );
                       }
                      break; 

               case IGNORE_WHITE_SPACE:
                      if ( localParmValue.length() != 0 )
                       {
                         if ( localParmValue.equals("1") )
                           {
                            cleanXfRule.setIgnoreWhiteSpace( true );
                           }
                         else if ( localParmValue.equals("0") )
                           {
                             // nothing to set
                           }
                         else
                          {
                            Object[] arguments = { new Integer ( ruleNumber ), localParmValue };
                            throw new Exception( 
                            MessageFormat.format(
                            XfRes.Bundle.getString( "invalidWhiteSpaceParm"),
                            arguments));
                          }
                       }
                      break; 

               case RESPECT_CASE:
                      if ( localParmValue.length() != 0 )
                       {
                         // This flag works the other way round from the others: only "0" changes
                         // the rule, turning case respect off, while "1" keeps the default.
                         if ( localParmValue.equals("0") )
                          {
                            cleanXfRule.setRespectCase( false );
                          } 
                         else if ( localParmValue.equals("1") )
                          {
                            // nothing to set
                          } 
                         else 
                          {
                            Object[] arguments = { new Integer( ruleNumber), localParmValue };
                            throw new Exception( 
                            MessageFormat.format(
                            XfRes.Bundle.getString( "invalidRespectCaseParm"),
                            arguments));
                          };
                       }
                      break; 

               case COMPRESS_WHITE_SPACE:
                      if ( localParmValue.length() != 0 )
                       {
                         if ( localParmValue.equals("1") )
                          {
                            cleanXfRule.setCompressWhiteSpace( true );
                          } 
                         else if ( localParmValue.equals("0") )
                          {
                            // nothing to set
                          } 
                         else 
                          {
                            Object[] arguments = { new Integer( ruleNumber), localParmValue };
                            throw new Exception( 
                            MessageFormat.format(
                            XfRes.Bundle.getString( "invalidCompressWhiteSpaceParm"),
                            arguments));
                          };
                       }
                      break; 

 
               case NUMERIC_TOLERANCE:
                      if ( localParmValue.length() != 0 )
                       {
                         try
                          {
                            // The tolerance is parsed as a float and must not be negative; the
                            // negative-value exception raised inside the try is not a
                            // NumberFormatException, so it passes through the catch unchanged.
                            cleanXfRule.setNumericTolerance( (new Float( localParmValue )).floatValue() );
                            if ( cleanXfRule.getNumericTolerance() < 0 )
                             {
                               Object[] arguments = { new Integer ( ruleNumber), localParmValue };
                               throw new Exception( 
                               MessageFormat.format(
                               XfRes.Bundle.getString( "invalidNumericTolerance"),
                               arguments));
                             }
                          } catch ( NumberFormatException e )
                              {
                                // Non-numeric text such as "abc" is reported with the same message
                                // as a negative tolerance.
                                Object[] arguments = { new Integer ( ruleNumber), localParmValue };
                                throw new Exception( 
                                MessageFormat.format(
                                XfRes.Bundle.getString( "invalidNumericTolerance"),
                                arguments)); 
                              }
                       }
                      break; 
            } // end switch (parmNumber)

           } while ( ! parm.isEndOfDefinition() ); // inner do for parsing variable length parm values

          // The inner loop exits only at the end of a definition, so this block runs once for
          // every definition.
          if ( parm.isEndOfDefinition() )
            {
              // parmNumber now holds how many values the definition had, which tells whether the
              // definition was a plain copy or stopped before its rule table columns.
              switch ( parmNumber )
              {
                // only an input column given: a simple copy of the column
                case INPUT_DATA_COLUMN_NAME:
                       {
                         outputTableColumn = outputDataTable.findColumn( inputTableColumnName );
                         // A one-value definition replaces any CleanXfColumn already stored for
                         // that output column, and its rule is marked as a straight copy.
                         column[ outputTableColumn ] = new CleanXfColumn( inputTableColumnName, inputTableColumn );
                         column[ outputTableColumn ].setColumnType( 
                           outputDataTable.colInfo().getColumnType( outputTableColumn ) 
                         );
                         cleanXfRule.setCopy( true );
                       }
                       break;
                // definition ended before the rule table columns were given
                case RULE_TABLE_NAME:
                // Ending after the rule table name, key column or rule number means no rule table
                // columns were given in this definition; ruleTableColumns keeps its value from
                // earlier definitions, so this check sees only what was last set.
                case RULE_TABLE_KEY_COLUMN:
                case RULE:
                       if ( ruleTableColumns == null )
                        {
                          Object[] arguments = { new Integer( ruleNumber ), ruleTableName };
                             throw new Exception( 
                             MessageFormat.format(
                               XfRes.Bundle.getString( "noRuleColTableName1"),
                               arguments));
                        } 
                       else if ( ruleTableColumns.length() == 0 )
                        {
                          Object[] arguments = { new Integer( ruleNumber ), ruleTableName };
                          throw new Exception( 
                             MessageFormat.format(
                               XfRes.Bundle.getString( "noRuleColTableName1"),
                               arguments));
                        }
                       break;

                default:
              }

              //
              // We always add the rule 
              //
              column[outputTableColumn].add( cleanXfRule );
           } // if ( parm.isEndOfDefinition() )

       } while ( ! parm.isEndOfString() ); // do main parm loop
 
    // At trace levels above 2, each configured output column and its rules are written out before
    // any data is processed.
    if ( myTraceFlg && myTracer.getTraceLevel()>2 )
       {
         for ( int i=1; i<column.length; i++ ) {
             if ( column[i] != null ) {
             myTracer.trace( 3, this, "Column: " + i );
             column[i].trace( myTracer );
             }
          }
       }
 
    // The algorithm runs only after the whole parameter string has been parsed without an
    // exception.
    myAlgorithm = new CleanXfAlgorithm();

    myAlgorithm.doIt( inputDataTable, outputDataTable, column );

   } 
   finally 
   {
     // Each release is guarded because an exception can leave any of these unset; the exit trace
     // is written whether the run succeeds or fails.
     if ( inputDataTable != null ) inputDataTable.release();
     if ( outputDataTable != null ) outputDataTable.release();
     if ( tableSelector != null )
      {
        tableSelector.getTable().release();
        tableSelector.release();
      }

     if ( myTraceFlg )
     {
       myTracer.exit ( 1, this, methodName );
     }

   }
 }

}
