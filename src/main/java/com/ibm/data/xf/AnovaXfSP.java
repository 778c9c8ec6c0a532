/*
 * Runs a one-, two- or three-way analysis of variance inside DB2 as a Java stored procedure,
 * reading an input table and writing a summary table and a statistics table. Anova checks the
 * call's parameters, counts the comma-separated grouping columns to pick the design, then runs a
 * fixed chain of aggregate SQL passes. Each pass fills shared instance fields: grand totals, the
 * total sum of squares, then per-level and per-combination blocks sorted by the grouping values.
 * Each pass relies on fields set by the passes before it, so the passes must run in that order. A
 * final calculation turns the fields into sums of squares, degrees of freedom, mean squares, F
 * values and p-values. The output tables are then emptied or created and filled row by row over
 * the same connection, with logging and tracing set up first and the log closed whenever it was
 * created.
 */
package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

/** Anova Transformer, run through the DB2 Java Stored Procedure interface.
 <p>
 * Do not change any method signatures in this class because this class is
 * used by the DB2 Java Stored Procedure interface.
 */
public class AnovaXfSP extends StoredProc {
    private static final String sccsid = "@(#) AnovaXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:07:57";
    private static final String copyright_notice =
        "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Transformer name handed to XfDbLog so that log entries from this procedure are tagged with
     * it.
     */
    private static final String xfName = "Anova";
    
    /** Components of Input/Output Table Names.  */
    private String inTable;
    /**
     * Table-name part of the summary table specification. tableSpace and indexSpace come from the
     * same specification and are only used when a table has to be created.
     */
    private String anovaTable;
    /**
     * Name of the statistics table, possibly dotted. parseTableName splits it into catalog, schema
     * and name for the metadata lookup.
     */
    private String statTable;

    /**
     * Logging Table. Optional parameter.
     */
    private String logTable;
    /**
     * Run id passed to XfDbLog. It is 0 when the fifth procedure parameter arrives as SQL NULL.
     */
    private int logRunId;
    
    /**
     * Process Control.
     */
    private String dataColumn;
    /**
     * Raw grouping-column list as passed in. getGroupCols strips its parentheses and splits it on
     * commas.
     */
    private String groupCols;
    private String tableSpace;
    private String indexSpace;
    /**
     * Equals the number of grouping columns, 1 to 3. Every data pass, the final calculation and
     * the label-width rule branch on it.
     */
    private int anovaType;
    private int groupColCount;
    /**
     * Trimmed grouping column names in the order given. Unused slots are null. The names are
     * pasted as-is into SQL text and, with surrounding double quotes removed, into output labels.
     */
    private String groupColumn1;
    private String groupColumn2;
    private String groupColumn3;
    
    /** Database Connection passed in by DB2 via getConnection().
        It is used by both the logging and data processing. */
    private Connection con;
    
    /**
     * Logging Control and Objects.
     */
    private XfDbLog xfLog;
    /**
     * Level reported by XfDbLog. Tracing is derived from it rather than configured separately.
     */
    private int logLevel;
    
    private boolean DEBUG = false;

    /**
     * Tracing Control and Objects.
     */
    private XfTableTracer tracer;
    /**
     * Logging level minus 4. For example, logging level 6 gives trace level 2 and turns tracing
     * on, while level 3 gives -1 and leaves traceFlag false.
     */
    private int traceLevel;
    private boolean traceFlag = false;

    /**
     * Key ID Generation variables
     */
    private int anovaTableKey;
    /**
     * Last KEYID written to each output table. The setup methods reset both to 0 and every insert
     * pre-increments, so keys run 1, 2, 3 in insert order.
     */
    private int statTableKey;

    /**
     * Stat Table identification and column info
     */
    private String tableCatalog;
    /**
     * Parts of statTable set by parseTableName. Parts the name does not supply stay null, so
     * DatabaseMetaData.getColumns does not narrow the search on them.
     */
    private String tableSchema;
    private String tableName;
    /**
     * The statistics table always has seven columns. getStatTableInfo reads exactly this many, and
     * recreateStatTable addresses statColArray positions 0 to 6 directly.
     */
    private int statColCount = 7;
    /**
     * Column names of an existing statistics table in ordinal order; statLenArray holds their
     * sizes. Index 1 is the label column, whose size is compared with the width the current run
     * needs.
     */
    private String[] statColArray;
    private int[] statLenArray;

    /**
     * Statistical Data
     */
    private int DFA, DFB, DFC, DFAB, DFAC, DFBC, DFABC, DFE, DFT;
    private double SSA, SSB, SSC, SSAB, SSAC, SSBC, SSABC, SSE, SST;
    private double MSA, MSB, MSC, MSAB, MSAC, MSBC, MSABC, MSE;
    private double FValueA, FValueB, FValueC, FValueAB, FValueAC, FValueBC, FValueABC;
    private double PValueA, PValueB, PValueC, PValueAB, PValueAC, PValueBC, PValueABC;

    /**
     * Grand figures from dataPass1 over the whole input table. totalVariance is converted there to
     * a sample variance before anything else reads it.
     */
    private int totalCount;
    private int totalSum;
    private double totalAverage;
    private double totalVariance;
    private double totalStdDev;

    /**
     * Number of distinct non-null values of each grouping column, from COUNT(DISTINCT). These
     * counts size the block arrays and the degrees of freedom.
     */
    private int C1GroupCount;
    private int C2GroupCount;
    private int C3GroupCount;
    /**
     * Products of the level counts. For example, 3 and 4 levels give 12 combinations.
     */
    private int C12GroupCount;
    private int C13GroupCount;
    private int C23GroupCount;
    private int C123GroupCount;
    /**
     * Rows per cell in the balanced two- and three-way designs, set by getCellCount. The factor
     * sums of squares are scaled by it.
     */
    private int cellDataCount;
    /**
     * Length of the longest value text per grouping column, found in dataPass3. It sizes the label
     * column of the statistics table.
     */
    private int C1MaxValueLen;
    private int C2MaxValueLen;
    private int C3MaxValueLen;

    /**
     * One block per distinct value of the first grouping column, in ascending ORDER BY order, so
     * index i names the same level in every array that uses that column.
     */
    private int C1BlkCount;
    private AnovaBlk[] C1BlkArray;
    private int C2BlkCount;
    private AnovaBlk[] C2BlkArray;
    private int C3BlkCount;
    private AnovaBlk[] C3BlkArray;
    private int C12BlkCount;
    /**
     * Indexed as [level of column 1][level of column 2]. The pairing with C1BlkArray and
     * C2BlkArray holds because the combined query sorts on the same columns and each combination
     * must return a row.
     */
    private AnovaBlk[][] C12BlkArray;
    private int C13BlkCount;
    private AnovaBlk[][] C13BlkArray;
    private int C23BlkCount;
    private AnovaBlk[][] C23BlkArray;
    private int C123BlkCount;
    /**
     * Indexed as [level 1][level 2][level 3], filled only for the three-way design in dataPass5.
     */
    private AnovaBlk[][][] C123BlkArray;

/**
 * Constructor.
 *
 * @exception Exception declared by the signature.
 */
    public AnovaXfSP() throws Exception {
    }

/**
 * Anova XF Stored Procedure Method.
 *
 * This method has a 1 for 1 correspondence with the DB2 Stored Procedure call,
 * i.e., the arguments are the same.
 * The method signature should not be changed, as this defines the Transformer
 * Interface that DB2 expects.
 *
 * @param inTableName          Input DB2 Table Name.
 * @param anovaTableSpec       Anova Summary Table.
 * @param statTableName        ANOVA Statistical Data Table.
 * @param logTableName         optional Logging Table Name.  
 *  May be null.
 * @param logRunId             optional Logging Run Id.  
 * @param dataColumnName	   Dependent Data Column.
 * @param groupColumnsSpec	   Independent Data Columns.
 * @throws Exception           All exceptions are re-thrown.
 *		<br>For SQLExceptions, they're re-thrown after being passed to
 *			<code>XfDbLog.logSQLException</code>
 *		<br>For all other exceptions, they're re-thrown after being passed to
 *			<code>XfDbLog.logException</code> 
 */
    public void Anova(
        String inTableName,
        String anovaTableSpec,
        String statTableName,
        String logTableName,
        int logRunId,
        String dataColumnName,
        String groupColumnsSpec
    ) throws Exception, SQLException {

		// Parameter checks run inside this try as well, so once xfLog exists, a missing or bad
		// parameter is logged the same way as an SQL failure.
		try {

            /**
          	 * Optional logging table processing.
          	 */
        	if (isNull( 4 ) || logTableName.length() == 0)
            	logTable = null;
            else 
            	logTable = new String( logTableName );
            
            // isNull takes the procedure parameter position, counting from 1, and reports whether
            // DB2 passed SQL NULL. The int parameter cannot carry null itself, so the log run id
            // falls back to 0 here, just as a null or empty log table name turns logging to a
            // table off above.
            if (isNull( 5 ))
            	this.logRunId = 0;
            else
             	this.logRunId = logRunId;
                
            // Connection supplied by DB2 for this call. Every query, every DDL statement and the
            // logger share it.
            con = getConnection();	// Database connection passed in by DB2
    
            //
            // Initialize logging and tracing objects as early as possible.
            //
            xfLog = new XfDbLog( con, logTable, xfName, this.logRunId );
            // Logging and tracing are built before any parameter is checked so that validation
            // errors are already recorded through xfLog.
            logLevel = xfLog.getLoggingLevel();
            tracer = new XfTableTracer( xfLog );
            // Tracing is on only at logging level 4 or higher, with trace level = logging level -
            // 4.
            traceLevel = logLevel - 4;
            if (traceLevel >= 0) {
                traceFlag = true;
                tracer.setTraceLevel( traceLevel );
                tracer.setTraceFormat( 9 );
            }
    
            if (traceFlag) tracer.trace( 1, this, "Start Anova");
            
            //  Display module name and version when tracing is enabled.
            if (traceFlag) tracer.trace( 1, this, "sccsid: " + sccsid );
    
            //
            // Required input table.
            //
            if (isNull( 1 ) || inTableName.length() == 0) {
                // Each required parameter is checked in turn, and the first one missing throws at
                // once with a localized message naming it. Later parameters are then never
                // examined.
                Object args[] = { XfRes.Bundle.getString("inputTableName") };
                throw new Exception(
                    MessageFormat.format(
                    XfRes.Bundle.getString("missingReqParm"), args
                ));
            }
            else
                inTable = new String( inTableName );	
    
            //
            // Required output tables.
            //
            if (isNull( 2 ) || anovaTableSpec.length() == 0) {
                Object args[] = { XfRes.Bundle.getString("anovaSummaryTable") };
                throw new Exception(
                    MessageFormat.format(
                    XfRes.Bundle.getString("missingReqParm"), args
                ));
            }
            else {
            	// removeParens drops the enclosing parentheses; XfUtil then splits the
            	// specification into table name, table space and index table space. The table
            	// spaces matter only if the summary table gets created.
            	String splitInfo[] = XfUtil.getTableAttributeArray( removeParens( anovaTableSpec ) );
            	anovaTable = splitInfo[XfUtil.TABLE_NAME];
            	tableSpace = splitInfo[XfUtil.TABLE_SPACE_NAME];
            	indexSpace = splitInfo[XfUtil.INDEX_TABLE_SPACE_NAME];
            }    
            if (isNull( 3 ) || statTableName.length() == 0) {
                Object args[] = { XfRes.Bundle.getString("anovaStatTable") };
                throw new Exception(
                    MessageFormat.format(
                    XfRes.Bundle.getString("missingReqParm"), args
                ));
            }
            else
            	statTable = new String( statTableName );
    
            //
            // Other Required input parameters. 
            //
   
            if (isNull( 6 ) || dataColumnName.length() == 0) {
                Object args[] = { XfRes.Bundle.getString("dataColumn") };
                throw new Exception(
                    MessageFormat.format(
                    XfRes.Bundle.getString("missingReqParm"), args
                ));
            }
            else
                dataColumn = new String( dataColumnName );  
            
            // Only presence is checked here. getGroupCols later checks the count, duplicates and
            // overlap with the data column.
            if (isNull( 7 ) || groupColumnsSpec.length() == 0) {
                Object args[] = { XfRes.Bundle.getString("groupingColumns") };
                throw new Exception(
                    MessageFormat.format(
                    XfRes.Bundle.getString("missingReqParm"), args
                ));
            }
            else
                groupCols = new String( groupColumnsSpec );    

            //
            // Input table must exist.
            //
            if (!tableExists( inTable ))  {
                // The input table is probed with a query that returns no rows, so a wrong name
                // fails here with errAccessingTable instead of midway through a data pass.
                Object args[] = { inTable };
                throw new Exception(MessageFormat.format(
                    XfRes.Bundle.getString("errAccessingTable"), args
                ));
            }
            //
            // Anova summary table must exist.
            //
            if (!tableExists( anovaTable ))  {
                // The summary table must already be readable before the passes run.
                Object args[] = { anovaTable };
                throw new Exception(MessageFormat.format(
                    XfRes.Bundle.getString("errAccessingTable"), args
                ));
            }
    
            //
            // Get the grouping columns, which decide between 1-way, 2-way or 3-way Anova.
            //
            getGroupCols();
            
            //
            // Do the 1-way, 2-way or 3way Anova.
            //
            if (anovaType == 1)
                oneWayAnova();
            else if (anovaType == 2)
                twoWayAnova();
            else if (anovaType == 3)
                threeWayAnova();
    
            // Reached only when the selected design finishes without throwing. An anovaType
            // outside 1 to 3 cannot get here because getGroupCols rejects it.
            if (traceFlag) tracer.trace( 1, this, "End Anova");
        }
        catch (SQLException sqlX) {
			// With logging available, the SQL error and its stack trace are recorded, and xfLog's
			// generic SQLException is thrown in place of the original. Before xfLog is built, the
			// original exception propagates unchanged.
			if (xfLog != null) {
            	xfLog.logSQLException( sqlX );
                xfLog.logStackTrace( sqlX );
                throw xfLog.getGenericSQLException( sqlX );
			} else
				throw sqlX;
        }           
        catch (Exception x) {
           	// Non-SQL failures follow the same pattern: they are logged with a stack trace and
           	// replaced by xfLog's generic exception once logging exists.
           	if (xfLog != null) {
           		xfLog.logException( x );
           		xfLog.logStackTrace( x );
            	throw xfLog.getGenericException( x );
   			} else
				throw x;
        }
        finally {
            // Runs on success and on failure, closing the logger only if it was created.
            if (xfLog != null) xfLog.close();
       }
       
    }

    /**
     * Splits the grouping list into one to three trimmed names and sets anovaType to their count.
     * For example, "(REGION, PRODUCT)" becomes "REGION, PRODUCT", which gives two tokens and
     * anovaType 2. Zero tokens throws missingReqParm and more than three throws AVGroupColMax.
     */
    private void getGroupCols() throws Exception {

        final String methodName = "getGroupCols";
        if (traceFlag) tracer.entry( 1, this, methodName );

        groupCols = removeParens( groupCols );
        XfStringTokenizer tok = new XfStringTokenizer( groupCols, "," );
        
        groupColCount = tok.countTokens();

        // The number of grouping columns decides the Anova type.
        anovaType = groupColCount;
		if (groupColCount == 1) {
        	groupColumn1 = new String( tok.nextToken().trim());
        	groupColumn2 = null;
        	groupColumn3 = null;
        }
        else if (groupColCount == 2) {
        	groupColumn1 = new String( tok.nextToken().trim());
        	groupColumn2 = new String( tok.nextToken().trim());
        	groupColumn3 = null;
        }
        else if (groupColCount == 3) {
        	groupColumn1 = new String( tok.nextToken().trim());
        	groupColumn2 = new String( tok.nextToken().trim());
        	groupColumn3 = new String( tok.nextToken().trim());
        }
        else if (groupColCount == 0) {
        	Object args[] = { XfRes.Bundle.getString("groupingColumns") };
            throw new Exception(
                MessageFormat.format(
                XfRes.Bundle.getString("missingReqParm"), args
            ));
        }
		else
            	throw new Exception( XfRes.Bundle.getString("AVGroupColMax"));

		// No grouping column may equal the data column, compared without regard to case, because
		// the queries would then group by the very values they aggregate.
		if ((groupColumn1 != null && groupColumn1.equalsIgnoreCase(dataColumn))
		|| (groupColumn2 != null && groupColumn2.equalsIgnoreCase(dataColumn))
		|| (groupColumn3 != null && groupColumn3.equalsIgnoreCase(dataColumn)))
            throw new Exception( XfRes.Bundle.getString("AVGroupColDataCol"));

		// Duplicate grouping columns, compared without regard to case, are rejected with
		// invalidParm. Null slots are skipped, so a one-way call never fails this test.
		if ((groupColumn1 != null && groupColumn2 != null && groupColumn1.equalsIgnoreCase(groupColumn2))
		|| (groupColumn1 != null && groupColumn3 != null && groupColumn1.equalsIgnoreCase(groupColumn3))
		|| (groupColumn2 != null && groupColumn3 != null && groupColumn2.equalsIgnoreCase(groupColumn3))) {
        	Object args[] = { XfRes.Bundle.getString("groupingColumns") };
            throw new Exception(
                MessageFormat.format(
                XfRes.Bundle.getString("invalidParm"), args
            ));
		}

        // Traces the chosen design and all three column slots, nulls included, for diagnosis.
        if (traceFlag) tracer.trace( 1, this, 
			"anovaType = " + anovaType );
        if (traceFlag) tracer.trace( 1, this, 
			"groupColumn1 = " + groupColumn1 );
        if (traceFlag) tracer.trace( 1, this, 
			"groupColumn2 = " + groupColumn2 );
        if (traceFlag) tracer.trace( 1, this, 
			"groupColumn3 = " + groupColumn3 );

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * The order is fixed. dataPass1 sets totalAverage and C1GroupCount; dataPass2 needs
     * totalAverage to compute SST; dataPass3 sizes its array from C1GroupCount; and
     * oneWayFinalCalc needs all three. Tables are set up after the passes because the statistics
     * label width comes from C1MaxValueLen.
     */
    private void oneWayAnova() throws Exception {
		final String methodName = "oneWayAnova";
		if (traceFlag) tracer.entry( 1, this, methodName );

		dataPass1();
		dataPass2();
		dataPass3();
        oneWayFinalCalc();
        
        setupAnovaTable();
        setupStatTable();
        oneWayWriteAnovaTable();
        oneWayWriteStatTable();

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Adds dataPass4 for the level-pair blocks. getCellCount must run before twoWayFinalCalc
     * because it sets cellDataCount, which scales every factor sum of squares.
     */
    private void twoWayAnova() throws Exception {
		final String methodName = "twoWayAnova";
		if (traceFlag) tracer.entry( 1, this, methodName );

		dataPass1();
		dataPass2();
		dataPass3();
		dataPass4();
		getCellCount();
        twoWayFinalCalc();
        
        setupAnovaTable();
        setupStatTable();
        twoWayWriteAnovaTable();
        twoWayWriteStatTable();

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * dataPass5 must precede getCellCount, which checks the three-way blocks. dataPass4 supplies
     * the pair blocks that the interaction terms subtract.
     */
    private void threeWayAnova() throws Exception {
		final String methodName = "threeWayAnova";
		if (traceFlag) tracer.entry( 1, this, methodName );

		dataPass1();
		dataPass2();
		dataPass3();
		dataPass4();
		dataPass5();
		getCellCount();
        threeWayFinalCalc();
        
        setupAnovaTable();
        setupStatTable();
        threeWayWriteAnovaTable();
        threeWayWriteStatTable();

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Reads the single row of whole-table aggregates into the total fields and the distinct level
     * counts. Throws noRowsInTable if the query yields no row.
     */
    private void dataPass1() throws Exception {
		final String methodName = "dataPass1";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
        Statement stmt = null;
        String query;
        ResultSet rs = null;
       	
        stmt = con.createStatement();
        query = buildP1Select();
        if (traceFlag) tracer.trace( 1, this, query);
        rs = stmt.executeQuery( query );

		// Columns 6 to 8 are the COUNT(DISTINCT) terms. Only those that buildP1Select appended for
		// the active design are read, so column positions match.
		if (rs.next()) {
        	totalCount= rs.getInt(1);
        	totalSum= rs.getInt(2);
        	totalAverage = rs.getDouble(3);
        	totalVariance = rs.getDouble(4);
        	totalStdDev = rs.getDouble(5);

        	C1GroupCount= rs.getInt(6);
        	if (anovaType > 1)
        		C2GroupCount= rs.getInt(7);
        	if (anovaType > 2)
        		C3GroupCount= rs.getInt(8);
			
			// Convert Population Variance into Sample Variance.
			totalVariance = getSampleVariance( totalCount, totalVariance );
		}
		else {
			Object args[] = { inTable };
            throw new Exception(
                MessageFormat.format(
                XfRes.Bundle.getString("noRowsInTable"), args
            ));
		}

		// Result set and statement are closed before the next pass opens its own.
		rs.close();	
		rs = null;
		stmt.close();	
		stmt = null;

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Builds the whole-table query. For data column X, grouping columns A and B and table T it
     * gives roughly "SELECT COUNT (X), SUM (X), AVG (CAST (X AS DOUBLE)), VAR (X), STDDEV (X),
     * COUNT (DISTINCT A), COUNT (DISTINCT B) FROM T FOR READ ONLY".
     */
    private String buildP1Select() {
        final String methodName = "buildP1Select";
        if (traceFlag) tracer.entry( 1, this, methodName );
            
        StringBuffer query = new StringBuffer( 200 );
        
		query.append( "SELECT "  );
		query.append(new StringBuffer()
		  .append(" COUNT (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" SUM   (").append(dataColumn).append("),").toString());
		// The CAST to DOUBLE keeps the mean fractional when the data column is an integer type.
		// The other aggregates run on the column's own type.
		query.append(new StringBuffer()
		  .append(" AVG (CAST (").append(dataColumn).append(" AS DOUBLE)),").toString());
		query.append(new StringBuffer()
		  .append(" VAR   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" STDDEV (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" COUNT (DISTINCT ").append(groupColumn1).append(") ").toString());
		if (anovaType > 1)
			query.append(new StringBuffer()
			  .append(", COUNT (DISTINCT ").append(groupColumn2).append(") ").toString());
		if (anovaType > 2)
			query.append(new StringBuffer()
			  .append(", COUNT (DISTINCT ").append(groupColumn3).append(") ").toString());
		query.append(new StringBuffer()
		  .append(" FROM ").append(inTable).toString());
		// Declares the cursor read-only, since the rows are only fetched.
		query.append(" FOR READ ONLY ");
		
		if (traceFlag) 
			tracer.exit( 1, this, methodName );
		
		return query.toString();

	}

    /**
     * Sets SST, the sum of squared deviations from the grand mean, in one query. For example,
     * values 2, 4 and 6 with mean 4 give 4 + 0 + 4 = 8.
     */
    private void dataPass2() throws Exception {
		final String methodName = "dataPass2";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
        Statement stmt = null;
        String query;
        ResultSet rs = null;
       	
        stmt = con.createStatement();
        query = buildP2Select();
        if (traceFlag) tracer.trace( 1, this, query);
        rs = stmt.executeQuery( query );

		if (rs.next())
        	SST = rs.getDouble(1);
		else {
			Object args[] = { inTable };
            throw new Exception(
                MessageFormat.format(
                XfRes.Bundle.getString("noRowsInTable"), args
            ));
		}

		rs.close();	
		rs = null;
		stmt.close();	
		stmt = null;

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * totalAverage is written into the SQL as Java's decimal text of the double, so dataPass1 must
     * already have run. A mean of 4.0 yields "SUM( POWER(( X - 4.0 ),2) )".
     */
    private String buildP2Select() {
        final String methodName = "buildP2Select";
        if (traceFlag) tracer.entry( 1, this, methodName );
            
        StringBuffer query = new StringBuffer( 100 );
        
		query.append( "SELECT SUM( POWER(( "  );	
		query.append(
			new StringBuffer( ).append(dataColumn).append(" - ").append(totalAverage).toString());
		query.append( " ),2) ) "  );	
		query.append(new StringBuffer()
		  .append(" FROM ").append(inTable).toString());
		query.append( " FOR READ ONLY "  );
			
		if (traceFlag) 
			tracer.exit( 1, this, methodName );
		
		return query.toString();
	}

    /**
     * Runs one grouped query per active grouping column and fills the level blocks in ascending
     * value order, converting each level's variance to a sample variance and recording the longest
     * value text.
     */
    private void dataPass3() throws Exception {
		final String methodName = "dataPass3";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
        Statement stmt = null;
        String query;
        ResultSet rs = null;
		
       	
        stmt = con.createStatement();
        // Array length comes from the distinct count of dataPass1, so the grouped query is
        // expected to return exactly that many rows.
        C1BlkCount = C1GroupCount;
        C1BlkArray = new AnovaBlk[ C1BlkCount ];
        C1MaxValueLen = 0;
        int thisLen;
        query = buildP3Select( groupColumn1 );
        if (traceFlag) 
        	tracer.trace( 1, this, 
        	  "C1 SQL = " + query);
        rs = stmt.executeQuery( query );
		// Reads one row per expected level. If the query returns fewer rows, the else branch
		// throws AVInvalidResultSet. Any rows past the expected count are left unread.
		for (int i = 0; i < C1BlkCount; i++) {
			C1BlkArray[i] = new AnovaBlk();

			if (rs.next()) {
				C1BlkArray[i].avValue1 = rs.getString(1);
				C1BlkArray[i].avValue2 = null;
				C1BlkArray[i].avValue3 = null;
				C1BlkArray[i].avCount = rs.getInt(2);
				C1BlkArray[i].avSum = rs.getInt(3);
				C1BlkArray[i].avAverage = rs.getDouble(4);
				C1BlkArray[i].avVariance = rs.getDouble(5);
				C1BlkArray[i].avStdDev = rs.getDouble(6);
				// Convert Population Variance into Sample Variance.
				C1BlkArray[i].avVariance = getSampleVariance( C1BlkArray[i].avCount, 
					C1BlkArray[i].avVariance );
				// The longest level text per column feeds getVariableLength, which sizes the
				// statistics table label column.
				thisLen = C1BlkArray[i].avValue1.length();
				if (C1MaxValueLen < thisLen)
					C1MaxValueLen = thisLen;
				}
			else {
				Object args[] = { "Group Column 1" };
				throw new Exception(
					MessageFormat.format(
					XfRes.Bundle.getString("AVInvalidResultSet"), args
				));
			}
		}
		
		rs.close();
		rs = null;		

        // The second grouping column exists only in two- and three-way designs.
        if (anovaType > 1) {
        	C2BlkCount = C2GroupCount;
        	C2BlkArray = new AnovaBlk[ C2BlkCount ];
	        C2MaxValueLen = 0;
       	 	query = buildP3Select( groupColumn2 );
        	if (traceFlag) 
        		tracer.trace( 1, this, 
        		  "C2 SQL = " + query);
        	rs = stmt.executeQuery( query );
			for (int i = 0; i < C2BlkCount; i++) {
				C2BlkArray[i] = new AnovaBlk();

				if (rs.next()) {
					C2BlkArray[i].avValue1 = rs.getString(1);
					C2BlkArray[i].avValue2 = null;
					C2BlkArray[i].avValue3 = null;
					C2BlkArray[i].avCount = rs.getInt(2);
					C2BlkArray[i].avSum = rs.getInt(3);
					C2BlkArray[i].avAverage = rs.getDouble(4);
					C2BlkArray[i].avVariance = rs.getDouble(5);
					C2BlkArray[i].avStdDev = rs.getDouble(6);
					// Convert Population Variance into Sample Variance.
					C2BlkArray[i].avVariance = getSampleVariance( C2BlkArray[i].avCount, 
						C2BlkArray[i].avVariance );
					thisLen = C2BlkArray[i].avValue1.length();
					if (C2MaxValueLen < thisLen)
						C2MaxValueLen = thisLen;
					}
				else {
					Object args[] = { "Group Column 2" };
					throw new Exception(
						MessageFormat.format(
						XfRes.Bundle.getString("AVInvalidResultSet"), args
					));
				}
			}
			rs.close();
			rs = null;		
		}

        // The third grouping column exists only in the three-way design.
        if (anovaType == 3) {
        	C3BlkCount = C3GroupCount;
        	C3BlkArray = new AnovaBlk[ C3BlkCount ];
	        C3MaxValueLen = 0;
        	query = buildP3Select( groupColumn3 );
        	if (traceFlag) 
        		tracer.trace( 1, this, 
        		  "C3 SQL = " + query);
        	rs = stmt.executeQuery( query );
			for (int i = 0; i < C3BlkCount; i++) {
				C3BlkArray[i] = new AnovaBlk();

				if (rs.next()) {
					C3BlkArray[i].avValue1 = rs.getString(1);
					C3BlkArray[i].avValue2 = null;
					C3BlkArray[i].avValue3 = null;
					C3BlkArray[i].avCount = rs.getInt(2);
					C3BlkArray[i].avSum = rs.getInt(3);
					C3BlkArray[i].avAverage = rs.getDouble(4);
					C3BlkArray[i].avVariance = rs.getDouble(5);
					C3BlkArray[i].avStdDev = rs.getDouble(6);
					// Convert Population Variance into Sample Variance.
					C3BlkArray[i].avVariance = getSampleVariance( C3BlkArray[i].avCount, 
						C3BlkArray[i].avVariance );
					thisLen = C3BlkArray[i].avValue1.length();
					if (C3MaxValueLen < thisLen)
						C3MaxValueLen = thisLen;
					}
				else {
					Object args[] = { "Group Column 3" };
					throw new Exception(
						MessageFormat.format(
						XfRes.Bundle.getString("AVInvalidResultSet"), args
					));
				}
			}			
			rs.close();
			rs = null;		
		}

		// One statement serves all queries of this pass. Each result set is closed before the
		// statement is reused.
		stmt.close();	
		stmt = null;

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Builds the per-level query for one column, e.g. "SELECT A, COUNT (X), SUM (X), AVG (CAST (X
     * AS DOUBLE)), VAR (X), STDDEV (X) FROM T GROUP BY A ORDER BY A FOR READ ONLY". The ORDER BY
     * is what lets index i line up with the combined queries.
     */
    private String buildP3Select( String columnName ) {
        final String methodName = "buildP3Select";
        if (traceFlag) tracer.entry( 1, this, methodName );
            
        StringBuffer query = new StringBuffer( 200 );
        
		query.append( "SELECT "  );
		query.append(new StringBuffer()
		  .append(columnName).append(",").toString());
		query.append(new StringBuffer()
		  .append(" COUNT (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" SUM   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" AVG (CAST (").append(dataColumn).append(" AS DOUBLE)),").toString());
		query.append(new StringBuffer()
		  .append(" VAR   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" STDDEV (").append(dataColumn).append(") ").toString());
		query.append(new StringBuffer()
		  .append(" FROM ").append(inTable).toString());
		query.append(new StringBuffer()
		  .append(" GROUP BY ").append(columnName).toString());
		query.append(new StringBuffer()
		  .append(" ORDER BY ").append(columnName).toString());
		query.append(" FOR READ ONLY "  );
			
		if (traceFlag) 
			tracer.exit( 1, this, methodName );
		
		return query.toString();
	}

    /**
     * Fills the two-column combination blocks: column 1 by column 2 for two- and three-way, plus 1
     * by 3 and 2 by 3 for three-way.
     */
    private void dataPass4() throws Exception {
		final String methodName = "dataPass4";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
        Statement stmt = null;
        String query;
        ResultSet rs = null;
       	
        stmt = con.createStatement();

        if (anovaType > 1) {	
        	// Combination count is the product of the level counts. A missing combination leaves
        	// fewer rows than cells, and the inner loop then throws AVCellCountNotEqual.
        	C12GroupCount = C1GroupCount * C2GroupCount;
        	C12BlkCount = C12GroupCount;
        	C12BlkArray = new AnovaBlk[ C1BlkCount ][ C2BlkCount ];
        	query = buildP4Select( groupColumn1, groupColumn2 );
        	if (traceFlag) 
        		tracer.trace( 1, this, 
        		  "C12 SQL = " + query);
        	rs = stmt.executeQuery( query );
			// With ORDER BY c1, c2 the second column varies fastest, matching j as the inner
			// index. For 2 by 3 levels the rows arrive as (a1,b1), (a1,b2), (a1,b3), (a2,b1), and
			// so on.
			for (int i = 0; i < C1BlkCount; i++) {
				for (int j = 0; j < C2BlkCount; j++) {
					C12BlkArray[i][j] = new AnovaBlk();

					if (rs.next()) {
						C12BlkArray[i][j].avValue1 = rs.getString(1);
						C12BlkArray[i][j].avValue2 = rs.getString(2);
						C12BlkArray[i][j].avValue3 = null;
						C12BlkArray[i][j].avCount = rs.getInt(3);
						C12BlkArray[i][j].avSum = rs.getInt(4);
						C12BlkArray[i][j].avAverage = rs.getDouble(5);
						C12BlkArray[i][j].avVariance = rs.getDouble(6);
						C12BlkArray[i][j].avStdDev = rs.getDouble(7);
						// Convert Population Variance into Sample Variance.
						C12BlkArray[i][j].avVariance = getSampleVariance( C12BlkArray[i][j].avCount, 
							C12BlkArray[i][j].avVariance );
					}
					else
						throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
				}
			}
			rs.close();
			rs = null;		
		}

        // Only the three-way design needs the column 1 by 3 and column 2 by 3 tables for the AC
        // and BC interactions.
        if (anovaType == 3) {
        	C13GroupCount = C1GroupCount * C3GroupCount;
        	C13BlkCount = C13GroupCount;
        	C13BlkArray = new AnovaBlk[ C1BlkCount ][ C3BlkCount ];
        	query = buildP4Select( groupColumn1, groupColumn3 );
        	if (traceFlag) 
        		tracer.trace( 1, this, 
        		  "C13 SQL = " + query);
        	rs = stmt.executeQuery( query );
			for (int i = 0; i < C1BlkCount; i++) {
				for (int j = 0; j < C3BlkCount; j++) {
					C13BlkArray[i][j] = new AnovaBlk();

					if (rs.next()) {
						C13BlkArray[i][j].avValue1 = rs.getString(1);
						C13BlkArray[i][j].avValue2 = rs.getString(2);
						C13BlkArray[i][j].avValue3 = null;
						C13BlkArray[i][j].avCount = rs.getInt(3);
						C13BlkArray[i][j].avSum = rs.getInt(4);
						C13BlkArray[i][j].avAverage = rs.getDouble(5);
						C13BlkArray[i][j].avVariance = rs.getDouble(6);
						C13BlkArray[i][j].avStdDev = rs.getDouble(7);
						// Convert Population Variance into Sample Variance.
						C13BlkArray[i][j].avVariance = getSampleVariance( C13BlkArray[i][j].avCount, 
							C13BlkArray[i][j].avVariance );
					}
					else
						throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
				}
			}
			rs.close();
			rs = null;		
			
			// The 2 by 3 table is indexed [level of column 2][level of column 3], matching how
			// threeWayFinalCalc and threeWayWriteStatTable read it.
			C23GroupCount = C2GroupCount * C3GroupCount;
			C23BlkCount = C23GroupCount;
        	C23BlkArray = new AnovaBlk[ C2BlkCount ][ C3BlkCount ];
        	query = buildP4Select( groupColumn2, groupColumn3 );
        	if (traceFlag) 
        		tracer.trace( 1, this, 
        		  "C23 SQL = " + query);
        	rs = stmt.executeQuery( query );
			for (int i = 0; i < C2BlkCount; i++) {
				for (int j = 0; j < C3BlkCount; j++) {
					C23BlkArray[i][j] = new AnovaBlk();

					if (rs.next()) {
						C23BlkArray[i][j].avValue1 = rs.getString(1);
						C23BlkArray[i][j].avValue2 = rs.getString(2);
						C23BlkArray[i][j].avValue3 = null;
						C23BlkArray[i][j].avCount = rs.getInt(3);
						C23BlkArray[i][j].avSum = rs.getInt(4);
						C23BlkArray[i][j].avAverage = rs.getDouble(5);
						C23BlkArray[i][j].avVariance = rs.getDouble(6);
						C23BlkArray[i][j].avStdDev = rs.getDouble(7);
						// Convert Population Variance into Sample Variance.
						C23BlkArray[i][j].avVariance = getSampleVariance( C23BlkArray[i][j].avCount, 
							C23BlkArray[i][j].avVariance );
					}
					else
						throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
				}
			}
			rs.close();
			rs = null;		
		}

		stmt.close();	
		stmt = null;

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Builds the grouped query over two columns. Grouping and ordering use the same column order,
     * so rows come back in row-major order for [column1][column2].
     */
    private String buildP4Select( String column1, String column2 ) {
        final String methodName = "buildP4Select";
        if (traceFlag) tracer.entry( 1, this, methodName );
            
        StringBuffer query = new StringBuffer( 200 );
        
		query.append( "SELECT "  );
		query.append(new StringBuffer()
		  .append(column1).append(",").toString());
		query.append(new StringBuffer()
		  .append(column2).append(",").toString());
		query.append(new StringBuffer()
		  .append(" COUNT (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" SUM   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" AVG (CAST (").append(dataColumn).append(" AS DOUBLE)),").toString());
		query.append(new StringBuffer()
		  .append(" VAR   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" STDDEV (").append(dataColumn).append(") ").toString());
		query.append(new StringBuffer()
		  .append(" FROM ").append(inTable).toString());
		query.append(new StringBuffer()
		  .append(" GROUP BY ").append(column1).append(", ").append(column2).toString());
		query.append(new StringBuffer()
		  .append(" ORDER BY ").append(column1).append(", ").append(column2).toString());
		query.append(" FOR READ ONLY "  );
			
		if (traceFlag) 
			tracer.exit( 1, this, methodName );
		
		return query.toString();
	}

    /**
     * Fills the full three-column cell blocks for the three-way design. ORDER BY on all three
     * columns makes k vary fastest, then j, then i, matching the nested loops.
     */
    private void dataPass5() throws Exception {
		final String methodName = "dataPass5";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
        Statement stmt = null;
        String query;
        ResultSet rs = null;
       	
        stmt = con.createStatement();

        // A missing cell means the query returns fewer rows than this product, and the loop throws
        // AVCellCountNotEqual.
        C123GroupCount = C1GroupCount * C2GroupCount * C3GroupCount;
        C123BlkCount = C123GroupCount;
        C123BlkArray = new AnovaBlk[ C1BlkCount ][ C2BlkCount ][ C3BlkCount ];
        query = buildP5Select();
        if (traceFlag) 
        	tracer.trace( 1, this, 
        	  "C123 SQL = " + query);
        rs = stmt.executeQuery( query );
		for (int i = 0; i < C1BlkCount; i++) {
			for (int j = 0; j < C2BlkCount; j++) {
				for (int k = 0; k < C3BlkCount; k++) {
					C123BlkArray[i][j][k] = new AnovaBlk();

					if (rs.next()) {
						C123BlkArray[i][j][k].avValue1 = rs.getString(1);
						C123BlkArray[i][j][k].avValue2 = rs.getString(2);
						C123BlkArray[i][j][k].avValue3 = rs.getString(3);
						C123BlkArray[i][j][k].avCount = rs.getInt(4);
						C123BlkArray[i][j][k].avSum = rs.getInt(5);
						C123BlkArray[i][j][k].avAverage = rs.getDouble(6);
						C123BlkArray[i][j][k].avVariance = rs.getDouble(7);
						C123BlkArray[i][j][k].avStdDev = rs.getDouble(8);
						// Convert Population Variance into Sample Variance.
						C123BlkArray[i][j][k].avVariance = getSampleVariance( C123BlkArray[i][j][k].avCount, 
							C123BlkArray[i][j][k].avVariance );
					}
					else
						throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
				}
			}
		}
		
		rs.close();
		rs = null;		
		stmt.close();	
		stmt = null;

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Builds the three-column grouped query with the grouping columns in order 1, 2, 3 for both
     * GROUP BY and ORDER BY.
     */
    private String buildP5Select() {
        final String methodName = "buildP5Select";
        if (traceFlag) tracer.entry( 1, this, methodName );
            
        StringBuffer query = new StringBuffer( 200 );
        
		query.append( "SELECT "  );
		query.append(new StringBuffer()
		  .append(groupColumn1).append(",").toString());
		query.append(new StringBuffer()
		  .append(groupColumn2).append(",").toString());
		query.append(new StringBuffer()
		  .append(groupColumn3).append(",").toString());
		query.append(new StringBuffer()
		  .append(" COUNT (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" SUM   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" AVG (CAST (").append(dataColumn).append(" AS DOUBLE)),").toString());
		query.append(new StringBuffer()
		  .append(" VAR   (").append(dataColumn).append("),").toString());
		query.append(new StringBuffer()
		  .append(" STDDEV (").append(dataColumn).append(") ").toString());
		query.append(new StringBuffer()
		  .append(" FROM ").append(inTable).toString());
		query.append(new StringBuffer()
		  .append(" GROUP BY ").append(groupColumn1).append(", ").append(groupColumn2)
		  .append(", ").append(groupColumn3).toString());
		query.append(new StringBuffer()
		  .append(" ORDER BY ").append(groupColumn1).append(", ").append(groupColumn2)
		  .append(", ").append(groupColumn3).toString());
		query.append(" FOR READ ONLY "  );
			
		if (traceFlag) 
			tracer.exit( 1, this, methodName );
		
		return query.toString();
	}

    /**
     * Enforces a balanced, replicated design: every cell must hold the same number of rows as the
     * first cell, at least two. For example, a 3 by 2 layout with 4 rows in each cell gives
     * cellDataCount 4.
     */
    private void getCellCount() throws Exception {
		final String methodName = "getCellCount";
		if (traceFlag) tracer.entry( 1, this, methodName );
		
		if (anovaType == 2) {
			cellDataCount = C12BlkArray[0][0].avCount;

			// One row per cell would leave no within-cell error degrees of freedom, since DFE = N
			// - cells would be 0, so counts below 2 are rejected.
			if (cellDataCount < 2)
				throw new Exception(XfRes.Bundle.getString("AVCellCountBad"));

			for (int i = 0; i < C1BlkCount; i++)
				for (int j = 0; j < C2BlkCount; j++)
					if (C12BlkArray[i][j].avCount != cellDataCount)
						throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
		}	
		
		// Same rule over the three-way cells, with C123BlkArray[0][0][0] as the reference count.
		if (anovaType == 3) {
			cellDataCount = C123BlkArray[0][0][0].avCount;

			if (cellDataCount < 2)
				throw new Exception(XfRes.Bundle.getString("AVCellCountBad"));

			for (int i = 0; i < C1BlkCount; i++)
				for (int j = 0; j < C2BlkCount; j++)
					for (int k = 0; k < C3BlkCount; k++)
						if (C123BlkArray[i][j][k].avCount != cellDataCount)
							throw new Exception(XfRes.Bundle.getString("AVCellCountNotEqual"));
		}

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

	/**
	 * One-way partition of SST into between-group and within-group parts. For groups {1,3} and
	 * {5,7} the grand mean is 4 and the group means are 2 and 6, so SSB = 2*4 + 2*4 = 16, SST =
	 * 20, SSE = 4, DFB = 1, DFE = 2, MSB = 16, MSE = 2 and F = 8.
	 */
	private void oneWayFinalCalc() throws Exception {
		final String methodName = "oneWayFinalCalc";
		if (traceFlag) tracer.entry( 1, this, methodName );

		// Factor B - Between Column Values

		SSB = 0;
		// Each squared deviation is weighted by that group's own row count, so the one-way design
		// accepts unequal group sizes without the balance check.
		for (int i = 0; i < C1BlkCount; i++)
			SSB += C1BlkArray[i].avCount * Math.pow( (C1BlkArray[i].avAverage - totalAverage), 2 );
		
		// Within Colum Values

		SSE = SST - SSB;

		// Degrees of Freedom

		DFB = C1GroupCount - 1;
		// Error degrees of freedom are rows minus groups, e.g. 4 rows in 2 groups give 2.
		DFE = totalCount - C1GroupCount;
		DFT = totalCount - 1;
		
		// SS means square

		MSB = SSB / DFB;
		// These are double divisions, so a zero degree of freedom gives Infinity or NaN rather
		// than an exception. getSQLValueOf later writes such values as NULL.
		MSE = SSE / DFE;
		
		// F - Value

		FValueB = MSB / MSE;

		// Probability

		PValueB =  XfStat.PValueFtn( DFB, DFE, FValueB );

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Two-way partition of SST into A, B, AB and error using the balanced formulas, which is why
     * getCellCount must already have checked that every cell holds cellDataCount rows.
     */
    private void twoWayFinalCalc() throws Exception {
		final String methodName = "twoWayFinalCalc";
		if (traceFlag) tracer.entry( 1, this, methodName );

		// Factor A - Between Row Values

		SSA = 0;
		for (int i = 0; i < C1BlkCount; i++)
			SSA += Math.pow( (C1BlkArray[i].avAverage - totalAverage), 2 );
		// The unweighted sum is scaled by the rows per level of column 1. With 4 rows per cell and
		// 3 levels of column 2 the factor is 12.
		SSA *= (cellDataCount * C2BlkCount );

		// Factor B - Between Column Values

		SSB = 0;
		for (int i = 0; i < C2BlkCount; i++)
			SSB += Math.pow( (C2BlkArray[i].avAverage - totalAverage), 2 );
		SSB *= (cellDataCount * C1BlkCount );

		// Interaction Value

		SSAB = 0;
		// Interaction term: cell mean minus both marginal means plus the grand mean. The term is
		// zero for every cell when the two factors' effects simply add.
		for (int i = 0; i < C1BlkCount; i++)
			for (int j = 0; j < C2BlkCount; j++)				
				SSAB += Math.pow(
					  (C12BlkArray[i][j].avAverage
					- C1BlkArray[i].avAverage
					- C2BlkArray[j].avAverage
					+ totalAverage), 2 );
		SSAB *= cellDataCount;

		
		// Within Colum Values

		SSE = SST - (SSA + SSB + SSAB);

		// Degrees of Freedom

		DFA = C1GroupCount - 1;
		DFB = C2GroupCount - 1;
		DFAB = (C1GroupCount - 1) * (C2GroupCount - 1);
		// Error degrees of freedom are total rows minus cells, e.g. 24 rows in a 3 by 2 layout
		// give 24 - 6 = 18.
		DFE = totalCount - C1GroupCount * C2GroupCount;
		DFT = totalCount - 1;
		
		// SS means square

		MSA = SSA / DFA;
		MSB = SSB / DFB;
		MSAB = SSAB / DFAB;
		MSE = SSE / DFE;
		
		// F - Value

		FValueA = MSA / MSE;
		FValueB = MSB / MSE;
		FValueAB = MSAB / MSE;

		// Probability

		PValueA =  XfStat.PValueFtn( DFA, DFE, FValueA );
		// Each effect is tested against the same within-cell mean square, hence DFE is the second
		// degree of freedom in every p-value.
		PValueB =  XfStat.PValueFtn( DFB, DFE, FValueB );
		PValueAB =  XfStat.PValueFtn( DFAB, DFE, FValueAB );

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Three-way partition of SST into three main effects, three two-way interactions, the
     * three-way interaction and error, again relying on the balanced cell count.
     */
    private void threeWayFinalCalc() throws Exception {
		final String methodName = "threeWayFinalCalc";
		if (traceFlag) tracer.entry( 1, this, methodName );

		// Factor A - Between Row Values

		SSA = 0;
		for (int i = 0; i < C1BlkCount; i++)
			SSA += Math.pow( (C1BlkArray[i].avAverage - totalAverage), 2 );
		// The multiplier is the number of rows per level of column 1. For example, 2 rows per cell
		// with 3 and 4 levels of the other columns gives 2*3*4 = 24.
		SSA *= (cellDataCount * C2BlkCount * C3BlkCount);

		// Factor B - Between Column Values

		SSB = 0;
		for (int i = 0; i < C2BlkCount; i++)
			SSB += Math.pow( (C2BlkArray[i].avAverage - totalAverage), 2 );
		SSB *= (cellDataCount * C1BlkCount * C3BlkCount);

		// Factor C - Between Third Dimension Values

		SSC = 0;
		for (int i = 0; i < C3BlkCount; i++)
			SSC += Math.pow( (C3BlkArray[i].avAverage - totalAverage), 2 );
		SSC *= (cellDataCount * C1BlkCount * C2BlkCount);

		// Interaction AB Values

		SSAB = 0;
		for (int i = 0; i < C1BlkCount; i++)
			for (int j = 0; j < C2BlkCount; j++)				
				SSAB += Math.pow(
					  (C12BlkArray[i][j].avAverage
					- C1BlkArray[i].avAverage
					- C2BlkArray[j].avAverage
					+ totalAverage), 2 );
		// A pair interaction is scaled by the rows behind each pair cell, i.e. cellDataCount times
		// the levels of the remaining column.
		SSAB *= (cellDataCount * C3BlkCount);
		
		// Interaction AC Values

		SSAC = 0;
		for (int i = 0; i < C1BlkCount; i++)
			for (int j = 0; j < C3BlkCount; j++)				
				SSAC += Math.pow(
					  (C13BlkArray[i][j].avAverage
					- C1BlkArray[i].avAverage
					- C3BlkArray[j].avAverage
					+ totalAverage), 2 );
		SSAC *= (cellDataCount * C2BlkCount);
		
		// Interaction BC Values

		SSBC = 0;
		for (int i = 0; i < C2BlkCount; i++)
			for (int j = 0; j < C3BlkCount; j++)				
				SSBC += Math.pow(
					  (C23BlkArray[i][j].avAverage
					- C2BlkArray[i].avAverage
					- C3BlkArray[j].avAverage
					+ totalAverage), 2 );
		SSBC *= (cellDataCount * C1BlkCount);
		
		// Interaction ABC Values

		SSABC = 0;
		// Three-way residual per cell: the cell mean minus the three pair means, plus the three
		// level means, minus the grand mean.
		for (int i = 0; i < C1BlkCount; i++)
			for (int j = 0; j < C2BlkCount; j++)
				for (int k = 0; k < C3BlkCount; k++)
					SSABC += Math.pow(
						  (C123BlkArray[i][j][k].avAverage
						 - C12BlkArray[i][j].avAverage
						 - C13BlkArray[i][k].avAverage
						 - C23BlkArray[j][k].avAverage
					+ C1BlkArray[i].avAverage
					+ C2BlkArray[j].avAverage
					+ C3BlkArray[k].avAverage
					- totalAverage), 2 );
		SSABC *= cellDataCount;
		
		// Within Colum Values

		SSE = SST - (SSA + SSB + SSC + SSAB + SSAC + SSBC + SSABC);

		// Degrees of Freedom

		DFA = C1GroupCount - 1;
		DFB = C2GroupCount - 1;
		DFC = C3GroupCount - 1;
		DFAB = (C1GroupCount - 1) * (C2GroupCount - 1);
		DFAC = (C1GroupCount - 1) * (C3GroupCount - 1);
		DFBC = (C2GroupCount - 1) * (C3GroupCount - 1);
		DFABC = (C1GroupCount - 1) * (C2GroupCount - 1)* (C3GroupCount - 1);
		// Error degrees of freedom are total rows minus cells, e.g. 48 rows in 2 by 3 by 4 cells
		// give 24.
		DFE = totalCount - C1GroupCount * C2GroupCount * C3GroupCount;
		DFT = totalCount - 1;
		
		// SS means square

		MSA = SSA / DFA;
		MSB = SSB / DFB;
		MSC = SSC / DFC;
		MSAB = SSAB / DFAB;
		MSAC = SSAC / DFAC;
		MSBC = SSBC / DFBC;
		MSABC = SSABC / DFABC;
		MSE = SSE / DFE;
		
		// F - Value

		FValueA = MSA / MSE;
		FValueB = MSB / MSE;
		FValueC = MSC / MSE;
		FValueAB = MSAB / MSE;
		FValueAC = MSAC / MSE;
		FValueBC = MSBC / MSE;
		FValueABC = MSABC / MSE;

		// Probability

		PValueA =  XfStat.PValueFtn( DFA, DFE, FValueA );
		PValueB =  XfStat.PValueFtn( DFB, DFE, FValueB );
		PValueC =  XfStat.PValueFtn( DFC, DFE, FValueC );
		PValueAB =  XfStat.PValueFtn( DFAB, DFE, FValueAB );
		PValueAC =  XfStat.PValueFtn( DFAC, DFE, FValueAC );
		PValueBC =  XfStat.PValueFtn( DFBC, DFE, FValueBC );
		PValueABC =  XfStat.PValueFtn( DFABC, DFE, FValueABC );

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Resets the KEYID counter, then empties an existing summary table or creates a new one.
     * Emptying keeps any column layout the table already has.
     */
    private void setupAnovaTable() throws Exception {
		final String methodName = "setupAnovaTable";
		if (traceFlag) tracer.entry( 1, this, methodName );

		anovaTableKey = 0;

        // A DELETE that fails is only traced, so rows can remain and the later inserts from key 1
        // may then collide.
        if (tableExists( anovaTable ))
            deleteTable( anovaTable );
        else
            createAnovaTable();

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

    /**
     * Prepares the statistics table. An existing table is emptied, and dropped and recreated under
     * its own column names if its label column is narrower than this run needs; otherwise a new
     * table is created.
     */
    private void setupStatTable() throws Exception {
		final String methodName = "setupStatTable";
		if (traceFlag) tracer.entry( 1, this, methodName );

		statTableKey = 0;

        if (tableExists( statTable )){
            deleteTable( statTable );
            getStatTableInfo();
            // Index 1 is the label column. For example, a two-way run with value lengths 5 and 7
            // needs 5 + 7 + 6 = 18, so an existing VARCHAR(12) is replaced.
            if (getVariableLength() > statLenArray[1]){
                dropTable( statTable );
                recreateStatTable();
            }
        }
        else
            createStatTable();

		if (traceFlag) 
			tracer.exit( 1, this, methodName );
	}

/**
 * Check whether the given table can be queried.
 *
 * @param table     The given input table.
 */
    private boolean tableExists( String table ) throws Exception {
        final String methodName = "tableExists";
        if (traceFlag) tracer.entry( 1, this, methodName );

        Statement stmt = null;
        String query;
        
        boolean exists = true;

        stmt = con.createStatement();

        // WHERE 1 = 2 matches no row, so the query only proves the table can be compiled against
        // and read. Any exception, not only a missing table, yields false.
        query = new StringBuffer()
          .append("SELECT COUNT (*) FROM ").append(table).append(" WHERE 1 = 2 ")
          .toString();
        if (traceFlag) tracer.trace( 1, this, query);

        try {
            stmt.executeQuery(query).close();
        } catch (Exception e) {
            exists = false;
        }

        stmt.close();
        stmt = null;

        if (traceFlag) tracer.exit( 1, this, methodName );

        return exists;
        
    }    

    /**
     * Removes all rows but keeps the table definition. A failing DELETE is only traced and the
     * caller continues.
     */
    private void deleteTable (String tableName) throws Exception {

        final String methodName = "deleteTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        Statement stmt = null;
        String query;
        
        stmt = con.createStatement();
        query = new StringBuffer()
          .append("DELETE FROM ").append(tableName)
          .toString();
        if (traceFlag) tracer.trace( 1, this, query);

        try{
            stmt.executeUpdate(query);
        }catch (Exception e) {
            if (traceFlag) tracer.trace( 1, this, "Delete table failed.");
        }
        stmt.close();
        stmt = null;

        if (traceFlag) tracer.exit( 1, this, methodName );
    }

    /**
     * Drops the table. A failure is only traced, and recreateStatTable then runs regardless.
     */
    private void dropTable (String tableName) throws Exception {

        final String methodName = "dropTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        Statement stmt = null;
        String query;
        
        stmt = con.createStatement();
        query = new StringBuffer()
          .append("DROP TABLE ").append(tableName)
          .toString();
        if (traceFlag) tracer.trace( 1, this, query);
        
        try{
            stmt.executeUpdate(query);
        }catch (Exception e) {
            if (traceFlag) tracer.trace( 1, this, "Drop table failed.");
        }
        stmt.close();
        stmt = null;

        if (traceFlag) tracer.exit( 1, this, methodName );
    }
    
/**
 * Read the column names and sizes of the stat table from its meta data.
 */
    private void getStatTableInfo() throws Exception {

        final String methodName = "getStatTableInfo";
        if (traceFlag) tracer.entry( 1, this, methodName );

        DatabaseMetaData meta = con.getMetaData();
        // Splits statTable into catalog, schema and name parts for the metadata call below.
        parseTableName( statTable );
        statColArray = new String[ statColCount ];
        statLenArray = new int[ statColCount ];
        // JDBC returns the column rows ordered by catalog, schema, table and ordinal position, so
        // index i of the arrays is the i-th column.
        ResultSet rs = meta.getColumns(tableCatalog, tableSchema, tableName, null);
        // The table must have at least seven columns. A shorter result throws errAccessingTable,
        // and columns past the seventh are not read.
        for (int i = 0; i < statColCount; i++) {
            if (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                // Names holding a space or apostrophe are wrapped in double quotes so they can be
                // reused as identifiers in the CREATE TABLE built by recreateStatTable.
                statColArray[ i ] = convertJDBCtoDB2(columnName);
                statLenArray[ i ] = rs.getInt("COLUMN_SIZE");
            }
            else {
                Object args[] = { XfRes.Bundle.getString("anovaStatTable") };
                throw new Exception(MessageFormat.format(
                    XfRes.Bundle.getString("errAccessingTable"), args
                ));
            }
        }
        rs.close();
        rs = null;

        if (traceFlag) tracer.exit( 1, this, methodName );
    }
/**
 * Get the catalog, schema, name portion of the table.
 *
 * @param table	The given table name.
 */     
    private void parseTableName( String table ) throws Exception {

        final String methodName = "parseTableName";
        if (traceFlag) tracer.entry( 1, this, methodName );
        
        tableCatalog = null;
        tableSchema = null;
        tableName = null;

        // Splits on dots into one to three parts, e.g. "SCH.STATS" gives schema SCH and name
        // STATS. Any other count throws invalidParm.
        XfStringTokenizer tok = new XfStringTokenizer( table, "." );

        int count = tok.countTokens();
        if (count == 1)
            tableName = new String( tok.nextToken() );
        else if (count == 2) {
            tableSchema = new String( tok.nextToken() );
            tableName = new String( tok.nextToken() );
        }
        else if (count == 3) {
            tableCatalog = new String( tok.nextToken() );
            tableSchema = new String( tok.nextToken() );
            tableName = new String( tok.nextToken() );
        }
        else {
            Object args[] = { XfRes.Bundle.getString("anovaStatTable") };
            throw new Exception( MessageFormat.format(
              XfRes.Bundle.getString("invalidParm"), args));
        }

        if (traceFlag) tracer.exit( 1, this, methodName );
    }


    /**
     * Creates the summary table with an integer key, a source label and the DF, SS, MS, F and P
     * columns, placed in the given table space if one was specified.
     */
    private void createAnovaTable () throws Exception {

        final String methodName = "createAnovaTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        StringBuffer query = new StringBuffer ( 200 );
        Statement stmt = con.createStatement();
        int sourceLength = getSourceLength();
        
        query.append(new StringBuffer()
              .append("CREATE TABLE ").append(anovaTable).toString());
        query.append(" (KEYID   INTEGER  NOT NULL,")       
        .append(new StringBuffer()
              .append("  SOURCE  VARCHAR(").append(sourceLength).append("),").toString())       
        .append("  DF      INTEGER,")            
        .append("  SS      DOUBLE,")  
        .append("  MS      DOUBLE,")  
        .append("  FVALUE  DOUBLE,")  
        .append("  PVALUE  DOUBLE,")   
        .append("  PRIMARY KEY (KEYID)) ");  
			
        // The index table space clause is added only together with a table space, never on its
        // own.
        if (tableSpace != null && tableSpace.length() != 0){
			query.append(new StringBuffer()
			  .append(" IN ").append(tableSpace).toString());
			if (indexSpace != null && indexSpace.length() != 0)
				query.append(new StringBuffer()
			  .append(" INDEX IN ").append(indexSpace).toString());
		}

        String sql = query.toString();
        if (traceFlag) tracer.trace( 1, this, sql);

        stmt.executeUpdate(sql);

        stmt.close();
        stmt = null;
        if (traceFlag) tracer.exit( 1, this, methodName );
    }

    /**
     * Fixed width of the SOURCE label column. Interaction labels built from column names, such as
     * "(A)x(B)x(C)", have to fit in 64 characters.
     */
    private int getSourceLength(){
        
        // Fixed length of the Source column
        int sourceLength = 64;
        return sourceLength;
    }
    
    /**
     * Creates the statistics table with the default column names and a label column sized by
     * getVariableLength.
     */
    private void createStatTable () throws Exception {

        final String methodName = "createStatTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        StringBuffer query = new StringBuffer ( 200 );
        Statement stmt = con.createStatement();
        int varLen = getVariableLength();
        query.append(new StringBuffer()
              .append("CREATE TABLE ").append(statTable).toString());
			
        query.append(" (KEYID    INTEGER  NOT NULL,")     
          .append(new StringBuffer()
              .append("  VARIABLE VARCHAR(").append(varLen).append("),").toString())        
        .append("  COUNT    INTEGER,")
		.append("  SUM      INTEGER,")
		.append("  AVERAGE  DOUBLE,")
		.append("  VARIANCE DOUBLE,")
		.append("  STDDEV   DOUBLE,")
        .append("  PRIMARY KEY (KEYID)) ");       

        if (tableSpace != null && tableSpace.length() != 0){
			query.append(new StringBuffer()
			  .append(" IN ").append(tableSpace).toString());
			if (indexSpace != null && indexSpace.length() != 0)
				query.append(new StringBuffer()
			  .append(" INDEX IN ").append(indexSpace).toString());
		}
        
        String sql = query.toString();
        if (traceFlag) tracer.trace( 1, this, sql);

        stmt.executeUpdate(sql);

        stmt.close();
        stmt = null;
        if (traceFlag) tracer.exit( 1, this, methodName );
    }


    /**
     * Recreates the statistics table under the column names read from the dropped one, with fixed
     * types and a label column widened to the needed length.
     */
    private void recreateStatTable () throws Exception {

        final String methodName = "recreateStatTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        StringBuffer query = new StringBuffer ( 200 );
        Statement stmt = con.createStatement();
        int varLen = getVariableLength();
        query.append(new StringBuffer()
          .append("CREATE TABLE ").append(statTable).toString());
        query.append(new StringBuffer()
          .append(" (").append(statColArray[0]).append(" INTEGER  NOT NULL,").toString())     
        .append(new StringBuffer()
          .append("  ").append(statColArray[1]).append(" VARCHAR(").append(varLen).append("),").toString())
        .append(new StringBuffer()
          .append("  ").append(statColArray[2]).append(" INTEGER,").toString())
        .append(new StringBuffer()
          .append("  ").append(statColArray[3]).append(" INTEGER,").toString())
        .append(new StringBuffer()
          .append("  ").append(statColArray[4]).append(" DOUBLE,").toString())
        .append(new StringBuffer()
          .append("  ").append(statColArray[5]).append(" DOUBLE,").toString())
        .append(new StringBuffer()
		  .append("  ").append(statColArray[6]).append(" DOUBLE,").toString())
        .append(new StringBuffer()
          .append("  PRIMARY KEY (").append(statColArray[0]).append(")) ").toString());       

        if (tableSpace != null && tableSpace.length() != 0){
			query.append(new StringBuffer()
			  .append(" IN ").append(tableSpace).toString());
			if (indexSpace != null && indexSpace.length() != 0)
				query.append(new StringBuffer()
			  .append(" INDEX IN ").append(indexSpace).toString());
		}
        
        String sql = query.toString();
        if (traceFlag) tracer.trace( 1, this, sql);

        stmt.executeUpdate(sql);
        stmt.close();
        stmt = null;
        if (traceFlag) tracer.exit( 1, this, methodName );
    }

    /**
     * Width the statistics label column needs, at least 10. For example, a one-way run with
     * longest value 4 gives 10, and a three-way run with lengths 3, 5 and 2 gives 3 + 5 + 2 + 8 =
     * 18.
     */
    private int getVariableLength(){
        
        int maxlen = 10;  // minimum length of the variable column
        int max =0;
        if (anovaType == 1){
            max = C1MaxValueLen;
        } else if (anovaType == 2){
            // The added 6 in the two-way case and 8 in the three-way case leave room for the
            // parentheses and "x" separators of combination labels such as "(a)x(b)".
            max =C1MaxValueLen + C2MaxValueLen + 6 ;
        } else if (anovaType == 3){
            max =C1MaxValueLen + C2MaxValueLen + C3MaxValueLen + 8; 
        }
        return (max < maxlen) ? maxlen : max;
    }

/**
 *  Load the Anova Summary Table
 */      
    private void insertAnovaRecord(String source, String df, String ss, 
    							   String ms, String f, String p) throws Exception {
                                   
        StringBuffer query = new StringBuffer ( 200 );
        Statement stmt = con.createStatement();
        
        // Pre-increments so the first row after setupAnovaTable gets key 1.
        ++anovaTableKey;

        query.append(new StringBuffer()
             .append("INSERT INTO ").append(anovaTable).append(" VALUES( ").toString());
        query.append(new StringBuffer()
             .append(anovaTableKey).append(", ").toString());
        query.append(new StringBuffer()
             .append("'").append(escapeQuotes(source)).append("', ").toString());
        // The numeric arguments are inserted as unquoted SQL text, so callers pass String.valueOf
        // of a number or the word NULL. Only the source label is quoted.
        query.append(new StringBuffer()
              .append(df).append(", ").toString());
        query.append(new StringBuffer()
              .append(ss).append(", ").toString());
        query.append(new StringBuffer()
              .append(ms).append(", ").toString());
        query.append(new StringBuffer()
              .append(f).append(", ").toString());
		query.append(new StringBuffer()
		  .append(p).append(") ").toString()); 
		  
        stmt.executeUpdate(query.toString());
        stmt.close();
        stmt = null;  
  }

/**
 * Load the ANOVA Statistical Data Table
 */	 
	private void insertStatRecord(String var, String c, String s, 
								  String a, String v, String sd) throws Exception {

        StringBuffer query = new StringBuffer ( 200 );
        Statement stmt = con.createStatement();
        
        // Pre-increments so the statistics rows also get keys 1, 2, 3 in insert order.
        ++statTableKey;

        query.append(new StringBuffer()
              .append("INSERT INTO ").append(statTable).append(" VALUES( ").toString());
        query.append(new StringBuffer()
             .append(statTableKey).append(", ").toString());
        // Only the label is quoted and has its quotes doubled; count, sum and the three doubles
        // are placed as plain SQL literals.
        query.append(new StringBuffer()
             .append("'").append(escapeQuotes(var)).append("', ").toString());
        query.append(new StringBuffer()
              .append(c).append(", ").toString());
        query.append(new StringBuffer()
              .append(s).append(", ").toString());
        query.append(new StringBuffer()
              .append(a).append(", ").toString());
        query.append(new StringBuffer()
              .append(v).append(", ").toString());
		query.append(new StringBuffer()
		  .append(sd).append(") ").toString()); 
		  
        stmt.executeUpdate(query.toString());
        stmt.close();
        stmt = null;
    }

/**
 * Double single quotes so the value can be used inside an SQL string literal.
 */
    private String escapeQuotes(String value) {
        // Doubles each single quote, e.g. O'Brien becomes O''Brien. String.valueOf turns a null
        // value into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

/**
 * Load the Anova Summary Table for One-Way Anova
 */ 
    private void  oneWayWriteAnovaTable() throws Exception {

        final String methodName = "oneWayWriteAnovaTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        // One-way rows in fixed order: between groups, within groups, then total. Only the between
        // row gets an F value and a p-value.
        insertAnovaRecord("Between Groups", String.valueOf(DFB), String.valueOf(SSB),
            getSQLValueOf(MSB), getSQLValueOf(FValueB), getSQLValueOf(PValueB));

        // The within-groups row has no F value or p-value, so both are written as SQL NULL.
        insertAnovaRecord("Within Groups", String.valueOf(DFE), String.valueOf(SSE),
            getSQLValueOf(MSE), "NULL", "NULL");

        insertAnovaRecord("Total", String.valueOf(DFT), String.valueOf(SST),
            "NULL", "NULL", "NULL");
        if (traceFlag) tracer.exit( 1, this, methodName );
    }

/**
 * Load the ANOVA Statistical Data Table for One-Way Anova
 */	 
   private void oneWayWriteStatTable() throws Exception {

    final String methodName = "oneWayWriteStatTable";
    if (traceFlag) tracer.entry( 1, this, methodName );

    // One row per level in ascending value order, followed by a "Total" row with the grand
    // figures.
    for( int i =0; i < C1BlkCount; i++){
        insertStatRecord(C1BlkArray[i].avValue1, String.valueOf(C1BlkArray[i].avCount),
            String.valueOf(C1BlkArray[i].avSum), String.valueOf(C1BlkArray[i].avAverage),
            String.valueOf(C1BlkArray[i].avVariance), String.valueOf(C1BlkArray[i].avStdDev));
    }
    insertStatRecord("Total", String.valueOf(totalCount), String.valueOf(totalSum),
        String.valueOf(totalAverage), String.valueOf(totalVariance), String.valueOf(totalStdDev));
    if (traceFlag) tracer.exit( 1, this, methodName );
  }

/**
 * Load the Anova Summary Table for Two-Way Anova
 */ 
    private void  twoWayWriteAnovaTable() throws Exception {

        final String methodName = "twoWayWriteAnovaTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        // Surrounding double quotes are stripped so a quoted column name shows as plain text in
        // the labels.
        String colName1 = convertDB2toJDBC(groupColumn1);
        String colName2 = convertDB2toJDBC(groupColumn2);
        
        insertAnovaRecord(colName1, String.valueOf(DFA), String.valueOf(SSA), getSQLValueOf(MSA),
        	getSQLValueOf(FValueA), getSQLValueOf(PValueA));

        insertAnovaRecord(colName2, String.valueOf(DFB), String.valueOf(SSB), getSQLValueOf(MSB),
        	getSQLValueOf(FValueB), getSQLValueOf(PValueB));

        // Interaction label, e.g. columns REGION and PRODUCT give "(REGION)x(PRODUCT)".
        insertAnovaRecord(new StringBuffer()
          .append("(").append(colName1).append(")x(")
          .append(colName2).append(")").toString(), String.valueOf(DFAB), 
			String.valueOf(SSAB), getSQLValueOf(MSAB), getSQLValueOf(FValueAB)
			, getSQLValueOf(PValueAB));

        insertAnovaRecord("Within Groups", String.valueOf(DFE), String.valueOf(SSE),
            getSQLValueOf(MSE), "NULL", "NULL");

        insertAnovaRecord("Total", String.valueOf(DFT), String.valueOf(SST),
            "NULL", "NULL", "NULL");
        if (traceFlag) tracer.exit( 1, this, methodName );
    }

 /**
 * Load the ANOVA Statistical Data Table for Two-Way Anova
 */	 
   private void twoWayWriteStatTable() throws Exception {

    final String methodName = "twoWayWriteStatTable";
    if (traceFlag) tracer.entry( 1, this, methodName );

    for( int i =0; i < C1BlkCount; i++){
        insertStatRecord(C1BlkArray[i].avValue1, String.valueOf(C1BlkArray[i].avCount),
            String.valueOf(C1BlkArray[i].avSum), String.valueOf(C1BlkArray[i].avAverage),
            String.valueOf(C1BlkArray[i].avVariance), String.valueOf(C1BlkArray[i].avStdDev));
    }
    for( int j =0; j < C2BlkCount; j++){
        insertStatRecord(C2BlkArray[j].avValue1, String.valueOf(C2BlkArray[j].avCount),
            String.valueOf(C2BlkArray[j].avSum), String.valueOf(C2BlkArray[j].avAverage),
            String.valueOf(C2BlkArray[j].avVariance), String.valueOf(C2BlkArray[j].avStdDev));
    }

    // Combination rows follow the level rows, labelled by both values, e.g. "(EAST)x(A)", in
    // row-major order of C12BlkArray.
    for( int i =0; i < C1BlkCount; i++)
    	for( int j =0; j < C2BlkCount; j++){
        insertStatRecord(new StringBuffer()
          .append("(").append(C12BlkArray[i][j].avValue1)
          .append(")x(")
          .append(C12BlkArray[i][j].avValue2)
          .append(")").toString(), 
          String.valueOf(C12BlkArray[i][j].avCount), String.valueOf(C12BlkArray[i][j].avSum), String.valueOf(C12BlkArray[i][j].avAverage), 
			String.valueOf(C12BlkArray[i][j].avVariance), String.valueOf(C12BlkArray[i][j].avStdDev));
	}
	
    insertStatRecord("Total", String.valueOf(totalCount), String.valueOf(totalSum),
        String.valueOf(totalAverage), String.valueOf(totalVariance), String.valueOf(totalStdDev));
    if (traceFlag) tracer.exit( 1, this, methodName );
  }

/**
 * Load the Anova Summary Table for Three-Way Anova
 */ 
    private void  threeWayWriteAnovaTable() throws Exception {

        final String methodName = "threeWayWriteAnovaTable";
        if (traceFlag) tracer.entry( 1, this, methodName );

        // Rows in fixed order: the three main effects, the three pair interactions, the three-way
        // interaction, within groups and total.
        String colName1 = convertDB2toJDBC(groupColumn1);
        String colName2 = convertDB2toJDBC(groupColumn2);
        String colName3 = convertDB2toJDBC(groupColumn3);
        
        insertAnovaRecord(colName1, String.valueOf(DFA), String.valueOf(SSA), getSQLValueOf(MSA),
        	getSQLValueOf(FValueA), getSQLValueOf(PValueA));

        insertAnovaRecord(colName2, String.valueOf(DFB), String.valueOf(SSB), getSQLValueOf(MSB),
        	getSQLValueOf(FValueB), getSQLValueOf(PValueB));

        insertAnovaRecord(colName3, String.valueOf(DFC), String.valueOf(SSC), getSQLValueOf(MSC),
        	getSQLValueOf(FValueC), getSQLValueOf(PValueC));

        insertAnovaRecord(new StringBuffer()
          .append("(").append(colName1).append(")x(")
          .append(colName2).append(")").toString(), String.valueOf(DFAB), 
			String.valueOf(SSAB), getSQLValueOf(MSAB), getSQLValueOf(FValueAB)
			, getSQLValueOf(PValueAB));

        insertAnovaRecord(new StringBuffer()
          .append("(").append(colName1).append(")x(")
          .append(colName3).append(")").toString(), String.valueOf(DFAC), 
			String.valueOf(SSAC), getSQLValueOf(MSAC), getSQLValueOf(FValueAC)
			, getSQLValueOf(PValueAC));

        insertAnovaRecord(new StringBuffer()
          .append("(").append(colName2).append(")x(")
          .append(colName3).append(")").toString(), String.valueOf(DFBC), 
			String.valueOf(SSBC), getSQLValueOf(MSBC), getSQLValueOf(FValueBC)
			, getSQLValueOf(PValueBC));

        insertAnovaRecord(new StringBuffer()
          .append("(").append(colName1).append(")x(")
          .append(colName2).append(")x(")
          .append(colName3).append(")").toString(), String.valueOf(DFABC), 
			String.valueOf(SSABC), getSQLValueOf(MSABC), getSQLValueOf(FValueABC)
			, getSQLValueOf(PValueABC));

        insertAnovaRecord("Within Groups", String.valueOf(DFE), String.valueOf(SSE),
            getSQLValueOf(MSE), "NULL", "NULL");

        insertAnovaRecord("Total", String.valueOf(DFT), String.valueOf(SST),
            "NULL", "NULL", "NULL");
        if (traceFlag) tracer.exit( 1, this, methodName );
    }

/**
 * Load the ANOVA Statistical Data Table for Three-Way Anova
 */	 
   private void threeWayWriteStatTable() throws Exception {

    final String methodName = "threeWayWriteStatTable";
    if (traceFlag) tracer.entry( 1, this, methodName );

    // Writes every block the passes collected, levels first, then pairs 1x2, 1x3 and 2x3, then
    // full cells, and finally the grand total.
    for( int i =0; i < C1BlkCount; i++){
        insertStatRecord(C1BlkArray[i].avValue1, String.valueOf(C1BlkArray[i].avCount),
            String.valueOf(C1BlkArray[i].avSum), String.valueOf(C1BlkArray[i].avAverage),
            String.valueOf(C1BlkArray[i].avVariance), String.valueOf(C1BlkArray[i].avStdDev));
    }
    for( int j =0; j < C2BlkCount; j++){
        insertStatRecord(C2BlkArray[j].avValue1, String.valueOf(C2BlkArray[j].avCount),
            String.valueOf(C2BlkArray[j].avSum), String.valueOf(C2BlkArray[j].avAverage),
            String.valueOf(C2BlkArray[j].avVariance), String.valueOf(C2BlkArray[j].avStdDev));
    }
    for( int k =0; k < C3BlkCount; k++){
        insertStatRecord(C3BlkArray[k].avValue1, String.valueOf(C3BlkArray[k].avCount),
            String.valueOf(C3BlkArray[k].avSum), String.valueOf(C3BlkArray[k].avAverage),
            String.valueOf(C3BlkArray[k].avVariance), String.valueOf(C3BlkArray[k].avStdDev));
	}
    for( int i =0; i < C1BlkCount; i++)
    	for( int j =0; j < C2BlkCount; j++){
        insertStatRecord(new StringBuffer()
          .append("(").append(C12BlkArray[i][j].avValue1)
          .append(")x(")
          .append(C12BlkArray[i][j].avValue2)
          .append(")").toString(), 
          String.valueOf(C12BlkArray[i][j].avCount), String.valueOf(C12BlkArray[i][j].avSum), String.valueOf(C12BlkArray[i][j].avAverage), 
			String.valueOf(C12BlkArray[i][j].avVariance), String.valueOf(C12BlkArray[i][j].avStdDev));
    }
    for( int i =0; i < C1BlkCount; i++)
    	for( int k =0; k < C3BlkCount; k++){
        insertStatRecord(new StringBuffer()
          .append("(").append(C13BlkArray[i][k].avValue1)
          .append(")x(")
          .append(C13BlkArray[i][k].avValue2)
          .append(")").toString(), 
          String.valueOf(C13BlkArray[i][k].avCount), String.valueOf(C13BlkArray[i][k].avSum), String.valueOf(C13BlkArray[i][k].avAverage), 
			String.valueOf(C13BlkArray[i][k].avVariance), String.valueOf(C13BlkArray[i][k].avStdDev));
    }
    for( int j =0; j < C2BlkCount; j++)
    	for( int k =0; k < C3BlkCount; k++){
        insertStatRecord(new StringBuffer()
          .append("(").append(C23BlkArray[j][k].avValue1)
          .append(")x(")
          .append(C23BlkArray[j][k].avValue2)
          .append(")").toString(), 
          String.valueOf(C23BlkArray[j][k].avCount), String.valueOf(C23BlkArray[j][k].avSum), String.valueOf(C23BlkArray[j][k].avAverage), 
			String.valueOf(C23BlkArray[j][k].avVariance), String.valueOf(C23BlkArray[j][k].avStdDev));
    }
    for( int i =0; i < C1BlkCount; i++)
    	for( int j =0; j < C2BlkCount; j++)
    		for( int k =0; k < C3BlkCount; k++){
        insertStatRecord(new StringBuffer()
          .append("(").append(C123BlkArray[i][j][k].avValue1)
          .append(")x(")
          .append(C123BlkArray[i][j][k].avValue2)
          .append(")x(")
          .append(C123BlkArray[i][j][k].avValue3)
          .append(")").toString(), 
          String.valueOf(C123BlkArray[i][j][k].avCount), String.valueOf(C123BlkArray[i][j][k].avSum), String.valueOf(C123BlkArray[i][j][k].avAverage), 
			String.valueOf(C123BlkArray[i][j][k].avVariance), String.valueOf(C123BlkArray[i][j][k].avStdDev));
		}
    insertStatRecord("Total", String.valueOf(totalCount), String.valueOf(totalSum),
        String.valueOf(totalAverage), String.valueOf(totalVariance), String.valueOf(totalStdDev));
    if (traceFlag) tracer.exit( 1, this, methodName );
  }

	/**
	 * Strips a leading and a trailing double quote independently, e.g. "\"My Col\"" becomes My
	 * Col. An unquoted name comes back unchanged.
	 */
	private String convertDB2toJDBC(String column){

		String result = new String(column);
		if (result.charAt(0) == '\"' )
			result = result.substring(1);
		int endIndex = result.length()-1;
		if ( result.charAt(endIndex) == '\"')
			result = result.substring(0,endIndex);
		return result;
	}
	
	/**
	 * Wraps a name in double quotes only if it contains a space or an apostrophe, e.g. My Col
	 * becomes "\"My Col\"", so it stays one identifier in DDL.
	 */
	private String convertJDBCtoDB2(String column){

		String result;
		if (column.indexOf(' ') != -1 || column.indexOf('\'') != -1)
			result = new String(new StringBuffer()
				.append("\"").append(column).append("\"").toString());
		else
			result = new String(column);
		return result;
	}
	
	/**
	 * Turns a population variance into a sample variance by the factor n/(n-1). For example, 2.0
	 * over 4 rows gives 2.0 * 4/3, about 2.667. Counts of 0 or 1 return 0.
	 */
	private double getSampleVariance( int dataCount, double populationVariance ) {

		double result = 0;
		
		if (dataCount > 1) {
			// Adjust Population Variance into Sample Variance.
			double n = dataCount;
			result = populationVariance * (n / (n-1));
		}
			
		return result;

	}

	/**
	 * Maps NaN and infinite results, as produced by a division by zero degrees of freedom, to the
	 * SQL word NULL. Any other value becomes Java's decimal text.
	 */
	private String getSQLValueOf( double value ) {
		String result;
		
		if (Double.isNaN(value) || Double.isInfinite(value))
			result = "NULL";
		else {
			result = String.valueOf(value);
			if (result.equals("NaN")) result = "NULL";
		}
		return result;

	}

    /**
     * Turns every parenthesis into a space and trims the ends, e.g. "(A,B)" becomes "A,B". Spaces
     * left inside are removed later by trimming each token.
     */
    private String removeParens(String inputParm) {
        return new String( inputParm ).replace('(', ' ').replace(')',' ').trim();
    }

	/**
	 * Passes a message to xfLog, which exists only after Anova has created it.
	 */
	private void writeLog( String msg )  throws Exception {
    	xfLog.log( msg );
    }
    

}
