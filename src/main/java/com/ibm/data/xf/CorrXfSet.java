package com.ibm.data.xf;

import java.sql.SQLException;
import java.util.Vector;

//! A correlation set: a pair of columns and the statistics calculated on them.
/*!
 * The definition is "xcol, ycol, id, outcol[, id, outcol...]".  The ids are
 * 101 correlation coefficient, 102 population covariance, 103 t value and
 * 104 p value.  Rows where x or y is NULL are skipped.
 */
public class CorrXfSet {

    private static final String sccsid = "@(#) CorrXfSet.java, vw_jet, vw5j, 93t  99/05/07 14:12:37";
    private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

    private StatXfCol        myXCol;        //< first column of the pair
    private StatXfCol        myYCol;        //< second column of the pair
    private CorrXfFunction[] myStatistics;  //< statistics requested on the pair
    private CorrXfCalculator myCalculator;  //< sums of the current group

    /**
     *------------------------------------
     * Parses a correlation set definition.
     * @param myLog wrapper for error log table
     * @param inTable table with the x and y columns
     * @param outTable table with the output columns
     * @param strDef the set definition
     *-----------------------------------*/
    public CorrXfSet( XfDbLog myLog, XfDbTable inTable, XfDbTable outTable,
            String strDef )
            throws SQLException, Exception {
        final String methodName = "CorrXfSet";
        if ( CorrXf.traceFlag ) {
            CorrXf.tracer.entry( 1, this, methodName );
        }

        // After x and y, the do-while reads at least one id and output column pair, so a
        // definition needs at least four tokens.
        XfStringTokenizer st = new XfStringTokenizer( strDef, ",", false );
        myXCol = new StatXfCol( myLog, st.nextToken(), inTable, CorrXf.traceFlag, CorrXf.tracer );
        myYCol = new StatXfCol( myLog, st.nextToken(), inTable, CorrXf.traceFlag, CorrXf.tracer );
        Vector statistics = new Vector();
        do {
            int id = StatXfSet.parseId( st.nextToken() );
            StatXfCol outCol = new StatXfCol( myLog, st.nextToken(), outTable, CorrXf.traceFlag, CorrXf.tracer );
            // Each output column is checked against both input columns for its statistic id.
            StatXfSet.checkColumns( myXCol, outCol, id );
            StatXfSet.checkColumns( myYCol, outCol, id );
            statistics.addElement( new CorrXfFunction( id, outCol ) );
        } while ( st.hasMoreTokens() );
        myStatistics = new CorrXfFunction[ statistics.size() ];
        statistics.copyInto( myStatistics );
        myCalculator = new CorrXfCalculator();

        if ( CorrXf.traceFlag ) {
            CorrXf.tracer.exit( 1, this, methodName );
        }
    } // end constructor definition

    public StatXfCol getXCol() { return myXCol; }
    public StatXfCol getYCol() { return myYCol; }
    public CorrXfFunction[] getStatistics() { return myStatistics; }

    //! Returns the quoted output column names, comma separated.
    public String getQuotedOutColNames() {
        StringBuffer sb = new StringBuffer( 50 );
        for ( int i = 0; i < myStatistics.length; i++ ) {
            if ( i != 0 ) { sb.append( ", " ); }
            sb.append( myStatistics[i].getOutCol().getQuotedName() );
        }
        return sb.toString();
    }

    //! Adds the x and y values of a cached row to the current group.
    /*!
     * \param rowCache the cached row
     * \param colTitles the column labels of the row, which locate x and y
     */
    public void calculate( XfRowCache rowCache, String[] colTitles ) {
        // The label index is shifted by one for getColumn, as the cached row's columns are counted
        // from 1 here.
        int xIndex = StatXfGrouping.findLabel( colTitles, myXCol.getName() ) + 1;
        int yIndex = StatXfGrouping.findLabel( colTitles, myYCol.getName() ) + 1;
        // A row with NULL x or y adds nothing to the sums, so x and y always cover the same rows.
        if ( rowCache.getColumn( xIndex ) == null || rowCache.getColumn( yIndex ) == null ) {
            return;
        }
        myCalculator.calculate( myXCol.getValue( rowCache, colTitles ),
                                myYCol.getValue( rowCache, colTitles ) );
    }

    //! Returns the SQL values of the statistics of the current group and starts a new group.
    /*!
     * A result that is not a number or is infinite is written as null; the
     * value list then comes back as the message of the exception thrown.
     */
    public String getResults() throws Exception {
        StringBuffer sb = new StringBuffer( 50 );
        boolean isNullResult = false;
        // Values come in definition order, the same order as getQuotedOutColNames, so the two
        // lists line up.
        for ( int i = 0; i < myStatistics.length; i++ ) {
            double value;
            switch ( myStatistics[i].getId() ) {
                case 101: value = myCalculator.getCorrCoef(); break;
                case 102: value = myCalculator.getPopCovar(); break;
                case 103: value = myCalculator.getTValue(); break;
                default:
                    // a p value that XfStat cannot compute (fewer than three rows) is null too
                    try { value = myCalculator.getPValue(); } catch ( Exception e ) { value = Double.NaN; }
                    break;
            }
            if ( i != 0 ) { sb.append( ", " ); }
            if ( Double.isNaN( value ) || Double.isInfinite( value ) ) {
                sb.append( "null" );
                isNullResult = true;
            } else {
                // Written in Double.toString form, for example 1.0E-5.
                sb.append( value );
            }
        }
        // Reset runs before the throw, so the next group starts empty even when a result was null.
        myCalculator.reset();
        if ( isNullResult ) {
            // Callers tell a group with null results by this exception; its message still holds
            // the whole value list, nulls included.
            throw new Exception( sb.toString() );
        }
        return sb.toString();
    }
} // end CorrXfSet class
