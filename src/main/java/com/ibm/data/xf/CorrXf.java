package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.NoSuchElementException;

//! This class encapsulates the correlation transformation.  
public class CorrXf {
    // Only want to generate trace messages that you are currently using
    // That is, you do not want to generate trace messages for level 2 
    // if you do not currently trace level 2 statements
    static XfTableTracer tracer = null;  
    static boolean traceFlag;
    
    private static final String sccsid = "@(#) CorrXf.java, vw_jet, vw5j, 93t  99/05/07 14:12:31";
    private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String TYPE_NAME_VARCHAR = "VARCHAR";

    public static final String CORR_XF_NAME = "Correlation";

    private XfDbLog        myLog;        //< for writing log messages to db
    private XfDbTable      myInTable;    //< where to find input data
    private XfDbTable      myOutTable;   //< where to write output data
    private int            myNumSets;    //< number of sets of correlated columns
    private CorrXfSet[]    myStatistics; //< descriptor of what columns to correlate
    private StatXfGrouping myInGrouping;
    private StatXfGrouping myOutGrouping;
    private StatXfCol      myOutXCol;
    private StatXfCol      myOutYCol;

    /**
     *------------------------------------
     * Constructs from parameter values.
     * @param dbConn SQL connection
     * @param myLog wrapper for error log table
     * @param inTableName name of input table
     * @param outTableName name of output table
     *-----------------------------------*/  
    public CorrXf( Connection dbConn, XfDbLog myLog, 
            String inTableName, String outTableName )
            throws SQLException, Exception {
        final String methodName = "CorrXf";
        
        this.myLog = myLog;
        // tracer and traceFlag are static, so every new CorrXf replaces the settings shared by all
        // instances and by CorrXfCalculator.
        tracer = new XfTableTracer( myLog );
        // Tracing is on only at logging level 4 or above; level 4 maps to trace level 0, level 6
        // to trace level 2.
        int traceLevel = myLog.getLoggingLevel() - 4;
        if ( traceLevel >= 0 )
        {
            traceFlag = true;
            tracer.setTraceLevel( traceLevel );
            tracer.setTraceFormat( 9 );
        }
        else
        {
            traceFlag = false;
        }
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }
        if ( traceFlag ) {
            tracer.trace( 0, this, 
                "sccsid: " + sccsid );
        }

        // throw immediately if the input and output table names are identical; 
        // this would result in overwriting the very data we are trying to read
        if ( inTableName.equals( outTableName ) ) {
            Object[] args = { inTableName };
            throw new Exception( MessageFormat.format( 
                XfRes.Bundle.getString( "statTablesIdentical" ), args ) );
        }

        myInTable   = new XfDbTable( dbConn, inTableName );
        myOutTable = new XfDbTable( dbConn, outTableName );
        myInTable.setTracer( tracer );
        myInTable.setIsTracing( traceFlag );
        myOutTable.setTracer( tracer );
        myOutTable.setIsTracing( traceFlag );

        // uninitialized values
        myNumSets     = 0;
        myOutXCol     = null;
        myOutYCol     = null;
        myStatistics  = null;
        myInGrouping  = null;
        myOutGrouping = null;
        if ( traceFlag ) {
            tracer.exit( this, methodName );
        }
    } // end constructor definition

    /**
     *------------------------------------
     * Parses the ';'-separated statistics definitions into CorrXfSet objects.
     * An optional leading "(x,y)" entry names the output columns that receive
     * the X and Y column names; otherwise the first two columns of the output
     * table are used.
     * @param strStatDef the statistics definitions
     *-----------------------------------*/
    public void parseStatistics( String strStatDef )
        throws SQLException, Exception
    {
        final String methodName = "parseStatistics";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }

        StringBuffer sb = null;

        XfStringTokenizer st = null;
        try {
            st = new XfStringTokenizer( strStatDef, ";", false );
            // Counts every set including an optional leading "(x,y)" entry, which is subtracted
            // again below.
            myNumSets = st.countTokens();

            String strXColArg;    //< string specification of X column
            String strYColArg;    //< string specification of Y column

            // a leading parenthesized entry names the output X and Y columns
            if ( strStatDef.trim().charAt(0) == '(' ) {
                // first get first set of columns
                String strColDef = st.nextToken();
                myNumSets --;

                // Delimiters are returned as tokens, so skipOverDelims must step over "(", "," and
                // ")".
                XfStringTokenizer sp = new XfStringTokenizer( strColDef, ",()", true);

                // get pair of columns requested - have to skip over delimiters
                strXColArg = skipOverDelims( sp );
                strYColArg = skipOverDelims( sp );
            }
            // not specified so use 1st 2 colnames of output table
            else {
                ResultSetMetaData md = myOutTable.colInfo();
                // Column positions are one-based; the output table must have at least two columns.
                String sX = md.getColumnName(1);
                // Names are wrapped in double quotes, with embedded quotes handled by
                // tweakDoubleQuotes, so they match as delimited identifiers.
                strXColArg = DOUBLE_QUOTE
                    + XfUtil.tweakDoubleQuotes(sX)
                    + DOUBLE_QUOTE;

                String sY = md.getColumnName(2);
                strYColArg = DOUBLE_QUOTE
                    + XfUtil.tweakDoubleQuotes(sY)
                    + DOUBLE_QUOTE;
            }
            myOutXCol = new StatXfCol( myLog, strXColArg, myOutTable, traceFlag, tracer );
            myOutYCol = new StatXfCol( myLog, strYColArg, myOutTable, traceFlag, tracer );

            // check for valid data types
            if ( myOutXCol.getType() != Types.VARCHAR ) {
                if ( myOutYCol.getType() != Types.VARCHAR ) {
                    Object[] args = { myOutXCol.getName(), 
                                      myOutXCol.getTypeName(),
                                      myOutYCol.getName(), 
                                      myOutYCol.getTypeName(), 
                                      TYPE_NAME_VARCHAR };
                    throw new Exception(
                        MessageFormat.format( XfRes.Bundle.getString( 
                            "corrInvalidDataTypeTwoOutCols" ), args ) );
                } else {
                    Object[] args = { myOutXCol.getName(), 
                                      myOutXCol.getTypeName(),
                                      TYPE_NAME_VARCHAR };
                    throw new Exception(
                        MessageFormat.format( XfRes.Bundle.getString( 
                            "corrInvalidDataTypeOneOutCol" ), args ) );
                }
            } else {	
              if ( myOutYCol.getType() != Types.VARCHAR ) {
                Object[] args = { myOutYCol.getName(), 
                                  myOutYCol.getTypeName(),
                                  TYPE_NAME_VARCHAR };
                throw new Exception(
                    MessageFormat.format( XfRes.Bundle.getString( 
                        "corrInvalidDataTypeOneOutCol" ), args ) );
              }
            }

            if ( traceFlag ) {
                sb = new StringBuffer( "myNumSets = ");
                sb.append( myNumSets );
                tracer.trace( 2, this, sb.toString() );
            }
            // If only the "(x,y)" entry was given, myNumSets is zero and no statistics are
            // computed.
            myStatistics = new CorrXfSet[ myNumSets ];

            int i = 0;
            while ( i < myNumSets ) {
                // Get the next statistics specification from the input string
                strXColArg = st.nextToken();
                // Create the statistics property record for the request
                myStatistics[i] = new CorrXfSet( 
                    myLog, myInTable, myOutTable, strXColArg );
                i++;
            }
        }
        catch( NoSuchElementException e ) {
            Object[] args1 = { XfRes.Bundle.getString( "statDef" ) };
            throw new Exception( MessageFormat.format( 
                XfRes.Bundle.getString( "statUnexpectedEndOfParm" ), args1 ) );
        }
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end parseStatistics() method

    /**
     *------------------------------------
     * Parses the grouping column(s), if any, and checks that no grouping
     * column is also an input or output column of the statistics.
     * @param strGroupingDef the grouping column definition
     *-----------------------------------*/
    public void parseGrouping( String strGroupingDef )
        throws SQLException, Exception
    {
        final String methodName = "parseGrouping";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }

        // The output grouping is derived from the input grouping, so both lists hold the same
        // columns in the same order.
        myInGrouping = new StatXfGrouping( 
            myLog, strGroupingDef, myInTable, traceFlag, tracer );
        myOutGrouping = new StatXfGrouping( 
            myLog, myInGrouping, myOutTable, traceFlag, tracer );

        // check that vars stored in result table are not also in grouping

        StatXfCol[] inGrouping  = myInGrouping.getGroupCols();
        StatXfCol[] outGrouping = myOutGrouping.getGroupCols();
        // Must run after parseStatistics; myOutXCol, myOutYCol and myStatistics are still null
        // before it.
        int outXColIndex        = myOutXCol.getIndex();
        int outYColIndex        = myOutYCol.getIndex();

        int i = 0;
        int k = 0;
        // A grouping column may not also be analysed as X or Y, nor receive an X or Y name or a
        // statistic, because grouping values are written to the same row.
        while ( i < myStatistics.length ) {
            int index   = 0;
            int inXColIndex = myStatistics[ i ].getXCol().getIndex();
            int inYColIndex = myStatistics[ i ].getYCol().getIndex();

            // check grouping list vs input columns
            while ( index < myInGrouping.getNumGroupCols() ) {
                k            = inGrouping[ index ].getIndex();
                if ( k == inXColIndex || k == inYColIndex ) {
                    Object[] args = { inGrouping[ index ].getName() };
                    String msg = MessageFormat.format( 
                        XfRes.Bundle.getString( "statGroupColSameAsInCol" ), args );
                    throw new Exception( msg );
                }
                index++;
            }

            // check grouping list vs output columns
            CorrXfFunction[] funcList   = myStatistics[ i ].getStatistics();
            int              funcIndex  = 0;
            int              funcOutCol = 0;

            while ( funcIndex < funcList.length ) {
                funcOutCol = funcList[ funcIndex ].getOutCol().getIndex();
                index      = 0;
                while ( index < myOutGrouping.getNumGroupCols() ) {
                    k = outGrouping[ index ].getIndex();
                    if ( k == funcOutCol || k == outXColIndex 
                            || k == outYColIndex ) {
                        Object[] args = { outGrouping[ index ].getName() };
                        String msg = MessageFormat.format( XfRes.Bundle.getString( 
                            "statGroupColSameAsOutCol" ), args );
                        throw new Exception( msg );
                    }
                    index ++;
                } // end while() for myOutGrouping
                funcIndex++;
            } // end while() for funcList
            i++;
        } // end while() for myStatistics
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end parseGrouping() method

    /**
     *-------------------------------------
     * Selects and sorts the input data, calculates the requested statistics
     * per group and writes the results to the output table.
     *-----------------------------------*/
    public void run()
        throws SQLException, Exception {
        final String methodName = "run";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }

        XfRowSelector rowSelector = myInTable.getSelector();

        // Input selection must be sorted so calcResults can detect group changes by comparing
        // neighbouring rows.
        try {
          // sortInput selects the needed input columns in sorted order.
          sortInput( rowSelector );

          // calcResults does the statistical calculations for the data read in.
          calcResults( rowSelector );
        }
        finally {
          // we want to make sure we close selectors in a finally clause
          if ( myInTable != null ) { myInTable.release(); }
          // Each release runs in the finally block so that selectors are closed even when sorting
          // or calculation throws.
          if ( rowSelector != null ) { rowSelector.release(); }
          if ( myOutTable != null ) { myOutTable.release(); }
        }
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end run() method

    //! Input data should be sorted so that only one analysis need be maintained at a time.
    /*! 
     * Selects the grouping columns and the X and Y columns of every statistics
     * set, sorted by those same columns.
     */
    private void sortInput( XfRowSelector rowSelector )
        throws SQLException
    {
        final String methodName = "sortInput";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }

        StringBuffer sb         = new StringBuffer( 100 );
        StringBuffer sbTracer   = null;
        String strColumns       = null;
        boolean anyColumns      = false;

        // Build a comma separated list of columns to sort on
        if ( myInGrouping != null ) {
            sb.append( myInGrouping.getColNames() );
            anyColumns = true;
        }

        int i=0;
        while ( i < myNumSets ) {
            if ( anyColumns == true ) {
                sb.append( ", " );
            }
            // Now tack on the name of the columns for which the analysis
            // is to be done
            sb.append( myStatistics[i].getXCol().getQuotedName() );
            sb.append( ", " );
            sb.append( myStatistics[i].getYCol().getQuotedName() );

            anyColumns = true;
            i++;
        }
        strColumns = new String( sb );
        if ( traceFlag ) {
            sbTracer = new StringBuffer( "column names = " );
            sbTracer.append( strColumns );
            tracer.trace( 4, this, sbTracer.toString() );
        }
        // The same list is used for selection and sorting, so result set column order matches it.
        rowSelector.setColumns( strColumns );
        rowSelector.setSortColumns( strColumns );
        rowSelector.rows();
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end sortInput() method

    //! This is the method that does all the actual analysis and writes the results to the output table.
    /*!
     * The sorted input rows are read one at a time and fed to each statistics
     * set. Whenever a new group starts, the results of the previous group are
     * inserted; after the last row the results of the final group are inserted.
     */ 
    private void calcResults( XfRowSelector rowSelector )
        throws SQLException, Exception
    {
        final String methodName = "calcResults";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }

        StringBuffer sbTracer  = null;
        StringBuffer sbCols    = null;
        StringBuffer sbResults = null;
        String       strColumnNames;

        boolean errorOccurred   = false;
        int     index           = 0;
        boolean newGroup        = false;
        // firstTimeFlag captures the values of the first group when its first row does not count
        // as a new group.
        boolean firstTimeFlag   = true;
        String  strGroupColVals = null;
        String  strPrevGroupColVals = null;

        XfRowInserter outTableManager = myOutTable.getInserter();

        sbCols = new StringBuffer( 100 );
        // The fixed column order is: X name column, Y name column, then the grouping columns; each
        // set then adds its own output columns.
        sbCols.append( myOutXCol.getQuotedName() );
        sbCols.append( ", ");
        sbCols.append( myOutYCol.getQuotedName() );
        if ( myOutGrouping != null ) {
            sbCols.append( ", ");
            sbCols.append( myOutGrouping.getQuotedColNames() );
        }
        strColumnNames = sbCols.toString();

        if ( traceFlag ) {
            sbTracer = new StringBuffer( "Output and grouping column names = " );
            sbTracer.append( strColumnNames );
            tracer.trace( 2, this, sbTracer.toString() );
        }

        try {
            // read through the input data
            ResultSet rs = rowSelector.rows();
            ResultSetMetaData md = rs.getMetaData();
            int numCols = md.getColumnCount();
            String[] colTitles = new String[numCols];
            int[]    colTypes = new int[numCols];

            // get column titles and data types
            index = 0;
            while ( index < numCols ) {
                colTitles[index] = md.getColumnLabel( index + 1 ); 
                colTypes[index] = md.getColumnType( index + 1 ); 
                if ( traceFlag ) {
                    sbTracer = 
                        new StringBuffer( "result set column = " );
                    sbTracer.append( colTitles[index] );
                    tracer.trace( 
                        2, 
                        this, 
                        sbTracer.toString() );
                }
                index ++;
            }

            XfRowCache rowCache = new XfRowCache( numCols );

            // Read in data and calculate intermediate results
            while ( rs.next() ) {
                // Save the column data in the row cache.  Basically, read the
                // row into memory.
                rowCache.cacheRow( rs );
                if ( myInGrouping != null ) {
                    newGroup = myInGrouping.isNewGroup( rowCache );
                    // on a group change remember the values of the group
                    // whose results are about to be inserted
                    if ( newGroup ) {
                        // On a group change the finished group's values are kept for insertion,
                        // because the cached row already belongs to the next group.
                        strPrevGroupColVals = strGroupColVals;
                        strGroupColVals = myInGrouping.getValues();
                    }
                    else if ( firstTimeFlag ) { 
                        strGroupColVals = myInGrouping.getValues(); 
                        firstTimeFlag = false;
                    }
                } // end nested if myInGrouping

                // Update statistics
                index = 0;
                while ( index < myNumSets ) {
                    // Results of the previous group are inserted before the current row is fed
                    // into calculate, so the new row counts only toward the new group.
                    if ( newGroup == true ) {
                        sbCols.setLength( 0 );
                        sbCols.append( strColumnNames );
                        sbResults = new StringBuffer( 100 );
                        appendXYColNames( index, sbResults );
                        sbResults.append( ", ");
                        // put end of group column values at end of column
                        // so that row insert will match up values w/column names
                        sbResults.append( strPrevGroupColVals );

                        // A failing set still produces a row, with the exception message in place
                        // of its results; the error is raised once after all rows are written.
                        try {
                            // get all output col names for transformation
                            sbCols.append( ", ");
                            sbCols.append( myStatistics[index].getQuotedOutColNames() );
                            if ( traceFlag ) {
                                sbTracer = new StringBuffer( "Statistics set " );
                                sbTracer.append( index );
                                sbTracer.append( " for columns: " );
                                sbTracer.append( myStatistics[index].getQuotedOutColNames() );
                                tracer.trace( 3, this, sbTracer.toString() );
                            }
                            sbResults.append( ", ");
                            sbResults.append( myStatistics[index].getResults() );
                        } catch (Exception e) {
                            // The message of CorrXfSet.getResults is the set's value list, with
                            // null for each result that could not be computed.
                            sbResults.append( e.getMessage() );
                            errorOccurred = true;
                        }
                        outTableManager.setColumns( sbCols.toString() );
                        outTableManager.insert( sbResults.toString() );
                    }
                    // Calculate results on each pass.
                    myStatistics[index].calculate( rowCache, colTitles );
                    index ++;
                } // end while loop
            } // nested while rs.next()

            // at the end of the result set, generate final results
            //
            if ( traceFlag ) {
                sbTracer = 
                    new StringBuffer( "number statistics sets = ");
                sbTracer.append( myNumSets );
                tracer.trace( 4, this, sbTracer.toString() );
            }
            // After the last row, the final group, or the whole table when there is no grouping,
            // is flushed once for every statistics set.
            index = 0;
            while ( index < myNumSets ) {
                sbCols.setLength( 0 );
                sbCols.append( strColumnNames );
                sbResults = new StringBuffer( 100 );
                appendXYColNames( index, sbResults );

                // put group column values at end of column if exist
                // so that row insert will match up values w/column names
                if ( myInGrouping != null ) {
                    sbResults.append( ", ");
                    sbResults.append( strGroupColVals );
                }
                try {
                    // get all output col names for transformation
                    sbCols.append( ", ");
                    sbCols.append( myStatistics[index].getQuotedOutColNames() );
                    if ( traceFlag ) {
                        sbTracer = new StringBuffer( "Statistics set " );
                        sbTracer.append( index );
                        sbTracer.append( " for columns: " );
                        sbTracer.append( myStatistics[index].getQuotedOutColNames() );
                        tracer.trace( 
                            3, 
                            this, 
                            sbTracer.toString() );
                    }
                    sbResults.append( ", ");
                    sbResults.append( myStatistics[index].getResults() );
                } catch (Exception e) {
                    sbResults.append( e.getMessage() );
                    errorOccurred = true;
                }
                outTableManager.setColumns( sbCols.toString() );
                outTableManager.insert( sbResults.toString() );
                index ++;
            } // end while loop
        } // end try of try-finally block
        finally {
            // The inserter is released even if reading or inserting throws.
            outTableManager.release();
        }
        // Raised only after every row has been inserted, so partial results are kept in the output
        // table.
        if ( errorOccurred ) {
            throw new Exception( XfRes.Bundle.getString( "corrNullResult" ) );
        }
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end calcResults() method

    //! Prints the rows of the selector to standard output.
    /*! 
     * Each column is padded to its display size, below a header of column labels.
     */
    private void printResults( XfRowSelector rowSelector )
    {
        String methodName = "printResults";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }
        try {
            //read through the input data
            ResultSet rs = rowSelector.rows();
            ResultSetMetaData md = rs.getMetaData();
            int numCols = md.getColumnCount();
            String[] colTitles = new String[numCols];
            int[]    colLength = new int[numCols];
            int[]    colTypes = new int[numCols];
            String  prtRecHdr = new String( "");
	    String  underline = new String( "");

            // get column titles and data types
            for (int index=0; index < numCols; index++) {
                    colTitles[index] = md.getColumnLabel( index + 1 ); 
                    colTypes[index] = md.getColumnType( index + 1 ); 
                    // Each column is padded to its display size; values longer than that are
                    // printed unpadded and shift later columns.
                    colLength[index] = md.getColumnDisplaySize(index + 1);
                    prtRecHdr = prtRecHdr + colTitles[index];
                    int l = colTitles[index].length();
                    while (l < colLength[index]) {
                        prtRecHdr = prtRecHdr + " ";
                        l++;
                    }
            } // end for loop
            System.out.println(prtRecHdr);
            // The underline is as long as the padded header line.
            for (int index=0; index < prtRecHdr.length(); index++) {
                underline = underline + "-";
            }
            System.out.println(underline);
            while ( rs.next() ) {
                prtRecHdr = "";
                for (int i=0; i < numCols; i++) {
                    Object x = rs.getObject(i+1);
                    String u;
                    if (x == null) { 
                        u = "-";
                    } else {
                        u = x.toString(); 
                    }
                    int l = u.length();
                    while (l < colLength[i]) {
                            u = u + " ";
                            l++;
                    }
                    prtRecHdr = prtRecHdr + u;

                } // end for loop
                System.out.println(prtRecHdr);
            } // end while loop
        } // end try
        catch ( SQLException e ) {
            e.printStackTrace();
        }
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    } // end printResults() method

    /** 
     *------------------------------------
     * Releases database resources used by this object tree.
     *-----------------------------------*/
    public void release() throws SQLException {
        // cleanup input and output handlers
        if ( myInTable != null ) { myInTable.release(); }
        if ( myOutTable != null ) { myOutTable.release(); }
    }

    //! Appends the quoted names of the X and Y columns of one statistics set.
    /*! 
     * \param index the index into myStatistics from which to get the column names
     * \param sbResults the buffer receiving the column names
     */
    private void appendXYColNames( int index, StringBuffer sbResults ) {
        String methodName = "appendXYColNames";
        if ( traceFlag ) {
            tracer.entry( 1, this, methodName );
        }
        String strXCol = myStatistics[ index ].getXCol().getName();
        String strYCol = myStatistics[ index ].getYCol().getName();
        strXCol = XfUtil.tweakSingleQuotes( strXCol );
        strYCol = XfUtil.tweakSingleQuotes( strYCol );

        // the column names are inserted as SQL string literals
        sbResults.append( "'" );
        sbResults.append( strXCol );
        sbResults.append( "'" );
        sbResults.append( ", " );
        sbResults.append( "'" );
        sbResults.append( strYCol );
        sbResults.append( "'" );
        if ( traceFlag ) {
            tracer.exit( 1, this, methodName );
        }
    }

    //! Skips over the '(', ',' and ')' characters.
    /*! 
     * Expects the next set of character(s) to be a column name.
     * \param st the initialized string tokenizer for the String that contains 
     * the column names.
     */
    private String skipOverDelims( XfStringTokenizer st )
        throws NoSuchElementException
    {
        String strNextToken = st.nextToken();
        // Empty tokens are skipped as well, so whitespace or doubled delimiters between names do
        // not yield an empty column name.
        while ( ( strNextToken.equals( "(" ) )
                || ( strNextToken.equals( ")" ) )
                || ( strNextToken.equals( "" ) )
                || ( strNextToken.equals( "," ) ) )  {
                strNextToken = st.nextToken();
        }

        // throws NoSuchElementException if column not found
        return strNextToken;
    }
} // end CorrXf class
