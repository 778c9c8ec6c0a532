/*
 * Turns a table on its side: each input row becomes an output column and each input column becomes
 * an output row. run reads every row of the input table into memory, optionally ordered by sort
 * columns. It works out one common SQL type for all data columns with determineMaxDataType and
 * maxDataType, and names the new columns from a chosen input column or as 1..n. It then reads the
 * existing output table's pivot and sequence column definitions, drops that table, recreates it,
 * and inserts one row per remaining input column. determineMaxDataType leaves size, precision and
 * scale in instance fields, which run reads afterwards.
 */
package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;

public class InvertXf
implements InvertXfConstants
{
	/**
	 * Each tracer call in this class is guarded by this flag, because myTracer is only created
	 * when the flag is set.
	 */
	private boolean myTraceFlg;	// Trace inp flag for this class
	private XfTracer myTracer;  // Tracer instance for this class

	private XfDbLog     myXfDbLog;

	// Size, scale and precision of the promoted data type,
	// gathered while analysing the input columns.
	private int    myColumnSize;
	private int    myColumnScale;
	private int    myColumnPrecision;

	private static final String sccsid =
	"@(#) InvertXf.java, vw_jet, vw5j, 93t  " +
	"99/05/07 14:14:46";

	private static final String copyright_notice =
	"Licensed Materials - Property of Acme (c) Copyright Acme Corp. 1998  " +
	"All Rights Reserved. US Government Users Restricted Rights - Use, " +
	"duplication or disclosure restricted by GSA ADP Schedule Contract " +
	"with Acme Corp.";

	/**
	 * Raises an exception if the input table is empty or has more rows than the output table could
	 * hold as columns. It rethrows any failure after printing it, and releases every table handle
	 * in the finally block.
	 */
	public void run(Connection inConn, String inTableName,
		String outTableName, XfDbLog inXfDbLog, int inLogLevel, 
		String theInputColumn, String theSeqNumColumn)
	throws SQLException, Exception
	{
		final String METHODNAME= "run";

		ResultSet rows;

		int columnCount;
		int oldColumnCount;
		int outColumnCount;
		int numOldRows;
		int recnum;

		XfDbTable table= null;
		XfRowSelector selector= null;
		XfDbTable tableOut= null;
		XfRowInserter inserter= null;

		XfRowCache[] cachedRows;
		StringBuffer columnDefs;
		StringBuffer outTblColDefs;

		StringBuffer wrk_sbuf;
		String[] outTblAttrs= null;
		
		int theSeqNumColumnPosition;
		int theInputColumnPosition;
		int outTblColPosition;
		String theSeqNumColumnName;
		String sortColumnNames;
		String seqColumnTypeName;

		String outPivotColumnName;
		int outPivotColumnType;
		String outPivotColumnTypeStg;
		int outPivotColumnTypeSize;
		int promotedDataType;
		int startNum;
		StringBuffer promotedDataTypeName;
		int transformedRows;

		// Initialize trace objects and flags for this object,
		//   if the log level is high enough.
		int traceLevel= inXfDbLog.getLoggingLevel() - 4;
		// Tracing starts at log level 4, and the trace level is four less than the log level. For
		// example, log level 5 gives trace level 1, while log level 3 turns tracing off.
		if ( traceLevel >= 0 )
		{
			myTracer= new XfTableTracer(inXfDbLog);
			myTraceFlg= true;
			myTracer.setTraceLevel(traceLevel);
			myTracer.setTraceFormat(
			15);
		}
		else
			myTraceFlg= false;

		if ( myTraceFlg )
		{
			myTracer.entry(
			1, this, METHODNAME);
			myTracer.trace(
			0, this, "sccsid: " +sccsid);
			myTracer.trace(2,
			this, "connection: "
			+ inConn.toString());
			myTracer.trace(2,
			this, "Source tbl: " +inTableName);
			myTracer.trace(2,
			this, "Target tbl: " +outTableName);
			myTracer.trace(2,
			this, "Log tbl: " +inXfDbLog.getLogTableName());
			myTracer.trace(2,
			this, "In col: " +theInputColumn);
			myTracer.trace(2,
			this, "Seq num col: " +theSeqNumColumn);
		}
		try
		{
			// The maximum number of input rows is one less than
			//  the max columns allowed for a table, for the
			//  column name column, and one less again if there
			//  is a sequence number column.
			columnCount= inConn.getMetaData().
				getMaxColumnsInTable();
			// A maximum of 500 columns allows at most 499 input rows, or 498 when a sequence
			// column is also requested. A result of 0 is treated as unlimited, so the cap becomes
			// Integer.MAX_VALUE minus one or two.
			if ( columnCount == 0 )	// no limit, or not known
				columnCount= Integer.MAX_VALUE;
			columnCount--;	// allow for the col name col

			if ( isColSpecified( theSeqNumColumn ))
				columnCount--; // allow for the seq num col

			if ( myTraceFlg )
				myTracer.trace(4, this,
				"  Calulated max rows : " +
				columnCount);

			// Set up local vars for sequence number logic.
			theSeqNumColumnPosition= 0;
			theInputColumnPosition= 0;
			theSeqNumColumnName= null;
			sortColumnNames= null;
			seqColumnTypeName= null;
			outTblColPosition= 1;
			// The sequence argument has the form "seqcol, sort1, sort2" or ", sort1". The first
			// item names the sequence column in the output table, and the rest are passed on as
			// sort columns for the input query.
			if ( isColSpecified( theSeqNumColumn ))
			{
				String trimmedSeqNumColumn= theSeqNumColumn.trim();
				// Here ", A, B" yields sort columns " A, B" and no sequence column, so the output
				// table gets no sequence number values.
				if ( trimmedSeqNumColumn.charAt(0) == ',' )
				{
					// case looks like ", sortcol": only
					//  sort columns, no sequence column.
					sortColumnNames= 
						trimmedSeqNumColumn.substring(1);
					theSeqNumColumnName= null;
				}
				else
				{
					// Uses delimiters to determine
					//  if theSeqNumColumn contains one item,
					//  or the sequence column followed by
					//  sort columns.
					int numItems= 0;

					// Only non-empty tokens are counted, so "SEQ," counts as one item and leaves
					// sortColumnNames null.
					XfStringTokenizer areSeqAndInCols=
						new XfStringTokenizer(
							theSeqNumColumn,",");
					while ( areSeqAndInCols.hasMoreTokens() )
					{
						if ( areSeqAndInCols.nextToken().length() > 0 )
							numItems++;
					}

					// Seq is left hand col, sort cols are the rest.
					areSeqAndInCols=
						new XfStringTokenizer(
							theSeqNumColumn,",");
					theSeqNumColumnName= 
					areSeqAndInCols.nextToken();

					if ( numItems > 1 )
					{
						// Tracing "SEQ, A, B": the first token is "SEQ". Cutting its length off
						// leaves ", A, B", and everything after the first comma, " A, B", becomes
						// the sort column list.
						String wrk_theInputColumn= 
							theSeqNumColumn.substring(
								theSeqNumColumnName.length());
						sortColumnNames= 
							wrk_theInputColumn.substring(
							wrk_theInputColumn.indexOf(",")+1);
					}
					else
					{
						sortColumnNames= null;
					}
				}
			}			

			// Input table processing.
			table= new XfDbTable(inConn, inTableName,
				myTracer, myTraceFlg);
			selector= new XfRowSelector(table,
				myTracer, myTraceFlg);

			// Sorting fixes the order of the cached rows, and that order becomes the left-to-right
			// order of the output data columns.
			if ( sortColumnNames != null )
				selector.setSortColumns(sortColumnNames);
			
			oldColumnCount= 
				selector.colInfo().getColumnCount();
			// The row count is fetched before reading so that it can size the cache and be checked
			// against the column limit.
			numOldRows= (int) table.getRowCount();
			if ( myTraceFlg )
			{
				myTracer.trace(4, this,
					"  In tbl col cnt : " +oldColumnCount);
				myTracer.trace(4, this,
					"  In tbl row cnt : " +numOldRows);
			}

			// Each input row becomes an output column, so the
			// row count is limited by the allowed column count.
			if ( numOldRows < 1 )
			{
				Object[] msgArgs=
					{ inTableName };
				throw new Exception(
				MessageFormat.format(
				XfRes.Bundle.getString("noRowsInTable"), 
					msgArgs));
			}
			if ( numOldRows > columnCount )
			{
				Object[] msgArgs= 
					{ new Integer(numOldRows),
					  new Integer(columnCount) };
				throw new Exception(
				MessageFormat.format(
				XfRes.Bundle.getString("tooManyColumns"), 
					msgArgs));
			}

			// When no input column is given, the position stays 0. No 1-based column has position
			// 0, so every input column is then treated as data.
			if ( isColSpecified( theInputColumn ))
				theInputColumnPosition= 
					selector.findColumn(theInputColumn);

			// Create input rowdata holder.
			cachedRows= new XfRowCache[numOldRows];

			// Do the table buffer cache.
			rows= selector.rows();
			// All rows are held in memory because each output row needs one value from every input
			// row. The loop reads exactly numOldRows rows from the result set.
			for (transformedRows= 0; 
				transformedRows < numOldRows;
				transformedRows++) // rowcnt
			{
				rows.next();
				cachedRows[transformedRows]=
					new XfRowCache(oldColumnCount);
				cachedRows[transformedRows].cacheRow(rows);

				if ( myTraceFlg && theInputColumnPosition > 0 )
				{
					myTracer.trace(4, this,
									"  Future column name (row "+transformedRows+"): " +
									cachedRows[transformedRows].getColumn(theInputColumnPosition).toString() );
				}
			}

			if ( myTraceFlg )
			{
				myTracer.trace(4, this, 
					"  Input table data buffered.");


				for (transformedRows= 0; 
					transformedRows < numOldRows;
					transformedRows++) // rowcnt
				{
					if ( theInputColumnPosition > 0 )
						myTracer.trace(4, this,
							"  Future column name (row "+transformedRows+"): " +
							cachedRows[transformedRows].getColumn(theInputColumnPosition).toString() );
				}
			}

			
			// This promotedDataType will be placed into the
			//   column type definitions of the output table.
			// Determine the promoted data type, from the
			// datatypes of the various columns.

			promotedDataType= determineMaxDataType(
				selector.colInfo(), theInputColumnPosition, 
				oldColumnCount);

			// This must follow determineMaxDataType, which sets myColumnSize, myColumnPrecision
			// and myColumnScale as a side effect. For example, DECIMAL(5,2) and DECIMAL(7,1)
			// inputs give the suffix "(8,2)".
			promotedDataTypeName= 
			new StringBuffer(getColumnTypeName(promotedDataType));
				
			// Only character types get a length and only DECIMAL gets precision and scale. Other
			// types are written as the bare name from DATA_TYPE.
			if ( promotedDataType == Types.CHAR ||
				 promotedDataType == Types.VARCHAR ||
				 promotedDataType == Types.LONGVARCHAR )
			{
				promotedDataTypeName.append("(");
				promotedDataTypeName.append(myColumnSize);
				promotedDataTypeName.append(")");
			}
			else if ( promotedDataType == Types.DECIMAL )
			{
				promotedDataTypeName.append("(");
				promotedDataTypeName.append(
					myColumnPrecision);
				promotedDataTypeName.append(",");
				promotedDataTypeName.append(
					myColumnScale);
				promotedDataTypeName.append(")");
			}

			if ( myTraceFlg )
			{
				myTracer.trace(4, this,
					"  Finished data type promotion analysis" );
				myTracer.trace(4, this,
					"  promotedDataTypeName : " 
					+promotedDataTypeName.toString() );
			}


			// Build the data column definitions for
			// creating the output table.
			columnDefs= 
				new StringBuffer(128);

			// The column names come from the input column,
			// if one was given.

			if ( isColSpecified( theInputColumn ))
			{			
				// Input rows whose name column holds "Q1" and "Q2", with promoted type INTEGER,
				// produce the definitions "Q1" INTEGER, "Q2" INTEGER. Values are trimmed so that
				// blank-padded CHAR names don't carry trailing spaces into identifiers.
				for (recnum= 0; recnum < numOldRows; recnum++)
				{
					if ( recnum != 0 )
						columnDefs.append(
							", ");

					//  Append "colname datatype".
					columnDefs.append(
						new StringBuffer(
						"\"")
						.append(XfUtil.tweakDoubleQuotes(
						(cachedRows[recnum].
							getColumn(theInputColumnPosition).
							toString())).trim())
						.append("\"")
						.append(" ")
						.append(promotedDataTypeName).toString());
				}
			}
			else
			{
				// Use 1, ... m as the output column names.

				for (recnum= 1; recnum <= numOldRows; recnum++)
				{
					// Without a name column, the columns are the quoted numbers "1", "2", … in
					// cached row order.
					if ( recnum != 1 )
						columnDefs.append(
							", ");

					//  Append "colname datatype".
					columnDefs.append(
						new StringBuffer(
						"\"")
						.append(
						Integer.toString(recnum))
						.append("\"")
						.append(" ")
						.append(promotedDataTypeName).toString());
				}
			}
			if ( myTraceFlg )
				myTracer.trace(4, this,
					"  Col def str, data portion : " 
					+columnDefs.toString() );

			// If outTableName is qualified, split it into
			// the object (output table name), 
			// data, and index components.
			outTblAttrs= XfUtil.getTableAttributeArray(outTableName);
			if ( myTraceFlg )
			{
				myTracer.trace(4, this,
					"Out Table Name             : " 
						+outTblAttrs[XfUtil.TABLE_NAME]);
				myTracer.trace(4, this,
					"Out Table Space Name       : " 
						+outTblAttrs[XfUtil.TABLE_SPACE_NAME]);
				myTracer.trace(4, this,
					"Out Index Table Space Name : "
						+outTblAttrs[XfUtil.INDEX_TABLE_SPACE_NAME]);
			}

			// Read the existing output table to find the pivot
			// column and, if requested, the sequence number
			// column; both are kept when the table is recreated.
		
			tableOut= new XfDbTable(inConn, outTblAttrs[XfUtil.TABLE_NAME],
				myTracer, myTraceFlg);
	
			// The existing output table is opened only to copy its leading column definitions. It
			// is dropped and recreated below.
			outColumnCount= tableOut.
				colInfo().getColumnCount();

			if ( myTraceFlg )
				myTracer.trace(4, this,
					"  Out tbl col cnt : " +outColumnCount);

			// The output table must have space for left col
			//   (colname) plus m data cols.
			// Also, a sequence col may be present.
			columnCount= outColumnCount - 1;
			// When a sequence column is named, its position and type are taken from the existing
			// output table, so that column must already be there.
			if ( isColSpecified( theSeqNumColumnName ))
			{
				// take count of the seq col to make
				//   room for the data.
				columnCount--;

				theSeqNumColumnPosition=
					tableOut.findColumn(theSeqNumColumnName);
				seqColumnTypeName= 
					tableOut.colInfo().getColumnTypeName(
					theSeqNumColumnPosition);

				// The pivot column follows a leading seq col.
				if (theSeqNumColumnPosition == 1)
					outTblColPosition= 2;
				else
					outTblColPosition= 1;
			}
			// The pivot column is the first column, or the second if the sequence column is first.
			// It will hold the input column names.
			outPivotColumnName= tableOut.colInfo().getColumnName(
				outTblColPosition);
			outPivotColumnType= tableOut.colInfo().getColumnType(
				outTblColPosition);
			outPivotColumnTypeStg= tableOut.colInfo().getColumnTypeName(
				outTblColPosition);
			outPivotColumnTypeSize= tableOut.colInfo().getColumnDisplaySize(
				outTblColPosition);
			 
			if ( myTraceFlg )
			{
				myTracer.trace(4, this,
					"  local seqColumnName : >" +theSeqNumColumnName+"<");
				myTracer.trace(4, this,
					"  sort col names      : >" +sortColumnNames+"<");
				myTracer.trace(4, this,
					"  seqColumnType       : " +seqColumnTypeName );
				myTracer.trace(4, this,
					"  pivotColumnName     : " +outPivotColumnName );
				myTracer.trace(4, this,
					"  pivotColumnType     : " +outPivotColumnType );
				myTracer.trace(4, this,
					"  pivotColumnTypeSize : " +outPivotColumnTypeSize );
			}

			outTblColDefs= new StringBuffer(64);
			// The rebuilt leading columns keep the old order: either sequence then pivot, or pivot
			// then a sequence column at position 2.
			if (theSeqNumColumnPosition == 1)
			{				
				outTblColDefs.append(
				new StringBuffer("\"")
				.append(theSeqNumColumnName)
				.append("\"")
				.append(" ")
				.append(seqColumnTypeName).toString());
					
				outTblColDefs.append(", ");

				outTblColDefs.append(
				new StringBuffer("\"")
				.append(outPivotColumnName)
				.append("\"")
				.append(" ")
				.append(outPivotColumnTypeStg).toString());

				// Only CHAR and VARCHAR pivot columns carry a length. Other pivot types reuse the
				// bare type name reported by the driver.
				if ( outPivotColumnType == Types.CHAR || 
					outPivotColumnType == Types.VARCHAR )
				{
					outTblColDefs.append(
					new StringBuffer("(")
					.append(outPivotColumnTypeSize)
					.append(")").toString());
				}
			}	
			else
			{
				outTblColDefs.append(
				new StringBuffer("\"")
				.append(outPivotColumnName)
				.append("\"")
				.append(" ")
				.append(outPivotColumnTypeStg).toString());

				if ( outPivotColumnType == Types.CHAR || 
					outPivotColumnType == Types.VARCHAR )
				{
					outTblColDefs.append(
					new StringBuffer("(")
					.append(outPivotColumnTypeSize)
					.append(")").toString());
				}
					
				if (theSeqNumColumnPosition == 2)
				{
					outTblColDefs.append(
						", ");

					outTblColDefs.append(
					new StringBuffer("\"")
					.append(theSeqNumColumnName)
					.append("\"")
					.append(" ")
					.append(seqColumnTypeName).toString());
					
				}
			}

			// Drop the output table.
			if ( myTraceFlg )
				myTracer.trace(4, this, 
					"  Dropping table : " +outTblAttrs[XfUtil.TABLE_NAME]);

			// The handle on the old output table is released before the DROP so that nothing still
			// refers to it.
			if ( tableOut != null )
			{
				tableOut.release();
				tableOut= null;
			}

			// The table is recreated afterwards with the kept leading columns followed by the
			// generated data columns.
			dropTable(inConn, outTblAttrs[XfUtil.TABLE_NAME]);

			// Now, create the output table.

			inserter= new XfDbTable(
				inConn,
				outTblAttrs[XfUtil.TABLE_NAME], 
				outTblColDefs.toString() + 
				", " + 
				columnDefs.toString(),  
				"", 
				outTblAttrs[XfUtil.TABLE_SPACE_NAME],
				outTblAttrs[XfUtil.INDEX_TABLE_SPACE_NAME],
				myTracer, myTraceFlg).getInserter();

			// Now populate the table.
			wrk_sbuf= new StringBuffer(128);
			// Sequence numbers start at 1 and increase by one for each output row.
			startNum= 1;
			// Take input columns NAME, JAN, FEB with rows (Q1,10,20) and (Q2,30,40), name column
			// NAME, and the sequence column first. The output rows are then "1, 'JAN', 10, 30" and
			// "2, 'FEB', 20, 40".
			for (recnum= 1; recnum <= oldColumnCount; recnum++)
			{
				// Skip the column that supplies the
				//  output column names.
				if (recnum != theInputColumnPosition)
				{ 
					wrk_sbuf.setLength(0);
					// The value order must match the column order built in outTblColDefs: sequence
					// before pivot when the sequence column is at position 1, and after it when it
					// is at position 2.
					if (theSeqNumColumnPosition == 1)
					{
						wrk_sbuf.append(startNum++);
						wrk_sbuf.append(", ");
						wrk_sbuf.append("'");
						wrk_sbuf.append(
							XfUtil.tweakSingleQuotes(
						selector.colInfo().getColumnName(recnum)));
						wrk_sbuf.append("'");
					}
					else
					{
						wrk_sbuf.append("'");
						wrk_sbuf.append(
							XfUtil.tweakSingleQuotes(
						selector.colInfo().getColumnName(recnum)));
						wrk_sbuf.append("'");
						if (theSeqNumColumnPosition == 2)
						{
							wrk_sbuf.append(", ");
							wrk_sbuf.append(startNum ++);
						}
					}

					for ( int oldRow= 0; 
					oldRow < numOldRows; oldRow++ )
					{
						wrk_sbuf.append(", ");
						// A null cached value becomes the SQL keyword null, not a quoted string.
						if ( cachedRows[oldRow].getColumn(recnum)!= null )
						{
							// Strings and date/time values are quoted
							//  as literals; other types are inserted
							//  as their string form.
							String className = cachedRows[oldRow].getColumn(recnum).getClass().getName();
							// The type is chosen by the runtime class of the cached value. Strings
							// and JDBC date/time objects become quoted literals. Any other object,
							// for example a number, is written in its toString form unquoted.
							if ( className.equals( "java.lang.String" ) )
							{
								// Escape single quotes and drop
								//  trailing blanks.
								wrk_sbuf.append("'");
								// Trailing blanks are dropped so that values from fixed-length
								// CHAR columns do not keep their padding.
								wrk_sbuf.append(rTrim(XfUtil.tweakSingleQuotes(
								cachedRows[oldRow].getColumn(recnum).
								toString() )));
								wrk_sbuf.append("'");

							}
							else if ( className.equals( "java.sql.Date" ) ||
									  className.equals( "java.sql.Time" ) ||
									  className.equals( "java.sql.Timestamp" ) )
							{
								wrk_sbuf.append("'");
								wrk_sbuf.append(XfUtil.tweakSingleQuotes(
								cachedRows[oldRow].getColumn(recnum).
								toString() ));
								wrk_sbuf.append("'");
							}
							else
								wrk_sbuf.append(cachedRows[oldRow].getColumn(recnum).
									toString() );
						}
						else
							wrk_sbuf.append("null");
					}

					// Each pass of the loop inserts one row, which holds the pivot value and one
					// value per cached input row.
					inserter.insert(wrk_sbuf.toString());
				}
			} // For cols from original table.

			if ( myTraceFlg )
				myTracer.trace(4, this,
				"  finished successfully, table " 
				+outTblAttrs[XfUtil.TABLE_NAME] + " should have been created");

		}
		catch (SQLException sqle)
		{
			// The failure is printed and then rethrown unchanged, so the caller can still log it.
			System.out.println("SQLException...");
			sqle.printStackTrace();
			throw sqle;
		}
		catch (Exception e)
		{
			System.out.println("Exception...");
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Each handle is released only if it was created, so an early failure only releases
			// what exists. The inserter's table is released before the inserter itself.
			if ( selector != null ) selector.release();
			if ( table != null ) table.release();
			if ( tableOut != null ) tableOut.release();
			if ( inserter != null )
			{
				inserter.getTable().release();
				inserter.release();
			}
			
			if ( myTraceFlg )
				myTracer.exit(1, this, METHODNAME);
		} // Finally block.
	}

	/**
	 * Removes trailing characters with codes up to 32, which covers space and control characters.
	 * For example, "ab \t" becomes "ab" and an all-blank string becomes "".
	 */
	private String rTrim(String inStr) 
	{
		int len= inStr.length();
		while ( len > 0 )
		{
			if (inStr.charAt(len-1) > 32)
				break;
			else
				len--;
		}

		return inStr.substring(0,len);
	}

	/*
	 * Use this method to determine the highest common denominator
	 *  of a group of datatypes found in this table.
	 */
	private int determineMaxDataType(
		ResultSetMetaData metaData,
		int               keyColumn,
		int               columnCount)
	throws SQLException, Exception
	{
	final String METHODNAME=
		"determineMaxDataType";

	int row;
	int currentType;
	int rowType;

		if ( myTraceFlg )
			myTracer.entry(
				1, this, METHODNAME);

		// The size starts at 1 and the precision at 1 with scale 0, so the results are never
		// smaller than these even if the metadata reports less.
		myColumnSize= 1;
		myColumnScale= 0;
		myColumnPrecision= 1;

		// Use the first data column of the table as a start point.
		if ( keyColumn == 1 )
			currentType= metaData.getColumnType(2);
		else
			currentType= metaData.getColumnType(1);

		// Columns are checked in order. The running type absorbs each non-key column, and the key
		// column is only traced.
		for (row= 1; row <= columnCount; row++)
		{
			if ( row != keyColumn )
			{
				rowType= metaData.getColumnType(row);
				currentType= maxDataType( currentType, rowType);
				// If any pair of types cannot be merged, 0 is returned and the transform stops
				// with an error. A DATE column mixed with INTEGER columns is one case.
				if ( currentType == 0 )
					throw new Exception( 
						XfRes.Bundle.getString("homogeneousDataType") );
				// Check for data types characterized by a size.

				if ( currentType == Types.CHAR || 
					currentType == Types.VARCHAR ||
					currentType == Types.LONGVARCHAR )
				{
					// The widest display size seen across the character columns becomes the length
					// of the output type.
					int colDispSize= metaData.getColumnDisplaySize(row);
					if ( colDispSize > myColumnSize )
						myColumnSize= colDispSize;
				}
	
				// Check scale and precision, only if
				//  decimal is current.
				if ( currentType == Types.DECIMAL )
				{
					// This keeps the largest count of integer digits and the largest scale.
					// Following DECIMAL(5,2) with DECIMAL(7,1): the integer digits are max(3,6)=6,
					// the scale is max(2,1)=2, and the precision is 6+2=8.
					int curScale= metaData.getScale(row);
					int curPrecision= metaData.getPrecision(row);
	
					// keep the most integer digits and the largest scale
					int intDigits= Math.max( myColumnPrecision - myColumnScale, curPrecision - curScale );
					if ( curScale > myColumnScale )
						myColumnScale= curScale;
					myColumnPrecision= intDigits + myColumnScale;
				}
			}

			if ( myTraceFlg )
			{
				if ( row == keyColumn )
					myTracer.trace(4,
					this, "  The following is a column name column...");
				else
					myTracer.trace(4,
					this, "  The following is a data column...");
				myTracer.trace(4,
					this, "  ColumnNum      : " + row );
				myTracer.trace(4,
					this, "  ColumnName     : " + metaData.getColumnName(row) );
				myTracer.trace(4,
					this, "  ColumnTypeNum  : " + currentType );
				myTracer.trace(4,
					this, "  ColumnTypeName : " + metaData.getColumnTypeName(row) );
				if ( currentType == Types.CHAR ||
					 currentType == Types.VARCHAR ||
					 currentType == Types.LONGVARCHAR )
				{
					myTracer.trace(4,
						this, "  CurColSize     : " + myColumnSize );
				}
				else if ( currentType == Types.DECIMAL )
				{
					myTracer.trace(4,
						this, "  CurColScale    : " + myColumnScale );
					myTracer.trace(4,
						this, "  CurColPrecision: " + myColumnPrecision );
				}
			}
		}

		if ( myTraceFlg )
			myTracer.exit(
				1, this, METHODNAME);

	return currentType;
	}

	/*
	 * Returns the type both types can be promoted to,
	 *  or 0 if they are not compatible.
	 */
	private int maxDataType(
		int t1, int t2)
	{
	final String METHODNAME=
		"maxDataType";
	int max;

		if ( myTraceFlg )
			myTracer.entry(
				1, this, METHODNAME);

		// The result depends on argument order for some pairs. For example, (NUMERIC, DECIMAL)
		// returns DECIMAL, and (DECIMAL, NUMERIC) returns NUMERIC. Character types only merge with
		// character types, numeric types with numeric types, and DATE, TIME and TIMESTAMP only
		// with themselves.
		switch(t1)
		{
			case Types.LONGVARCHAR:
				switch(t2)
				{
					case Types.LONGVARCHAR:
						max = t2;
						break;
					case Types.CHAR:
					case Types.VARCHAR:
						max = t1;
						break;
					default:
						max = 0;
						break;
				}
			break;

			case Types.CHAR:
				switch(t2)
				{
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						max = t2;
						break;
					default:
						max = 0;
						break;
				}
			break;

			case Types.NUMERIC:
			case Types.DECIMAL:
				switch(t2)
				{
					case Types.NUMERIC:
					case Types.DECIMAL:
						max = t2;
						break;
					case Types.SMALLINT:
					case Types.INTEGER:
					// DOUBLE, REAL and FLOAT merged into NUMERIC or DECIMAL keep the exact type.
					case Types.DOUBLE:
					case Types.REAL:
					case Types.FLOAT:
						max = t1;
						break;	
					default:
						max = 0;
						break;
				}
			break;

			case Types.INTEGER:
				switch(t2)
				{
					case Types.INTEGER:
					case Types.FLOAT:
					case Types.DOUBLE:
					case Types.REAL:
					case Types.NUMERIC:
					case Types.DECIMAL:
						max = t2;
						break;
					case Types.SMALLINT:
						max = t1;
						break;	
					default:
						max = 0;
						break;
				}
			break;

			case Types.SMALLINT:
				switch(t2)
				{
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.FLOAT:
					case Types.DOUBLE:
					case Types.REAL:
					case Types.NUMERIC:
					case Types.DECIMAL:
						max = t2;
						break;
					default:
						max = 0;
						break;
				}
			break;

			case Types.FLOAT:
				switch(t2)
				{
					case Types.FLOAT:
					case Types.NUMERIC:
					case Types.DECIMAL:
						max = t2;
						break;
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.DOUBLE:
					case Types.REAL:
						max = t1;
						break;	
					default:
						max = 0;
						break;
				}
			break;

			case Types.REAL:
			case Types.DOUBLE:
				switch(t2)
				{
					case Types.FLOAT:
					case Types.DOUBLE:
					case Types.REAL:
					case Types.NUMERIC:
					case Types.DECIMAL:
						max = t2;
						break;
					case Types.SMALLINT:
					case Types.INTEGER:
						max = t1;
						break;	
					default:
						max = 0;
						break;
				}
			break;

			case Types.VARCHAR:
				switch(t2)
				{
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						max = t2;
						break;
					case Types.CHAR:
						max = t1;
						break;	
					default:
						max = 0;
						break;
				}
			break;

			case Types.DATE:
				switch(t2)
				{
					case Types.DATE:
						max = t2;
						break;
					default:
						max = 0;
						break;
				}
			break;

			case Types.TIME:
				switch(t2)
				{
					case Types.TIME:
						max = t2;
						break;
					default:
						max = 0;
						break;
				}
			break;

			case Types.TIMESTAMP:
				switch(t2)
				{
					case Types.TIMESTAMP:
						max = t2;
						break;
					default:
						max = 0;
						break;
				}
			break;

			default:
				max = 0;
				break;

		}

		if ( myTraceFlg )
			myTracer.exit(
				1, this, METHODNAME);

	return max;
	}

	private String getColumnTypeName(   
		int inColType)
	{
	final String METHODNAME=
		"getColumnTypeName";
	String result;
	int arrIdx;

		if ( myTraceFlg )
			myTracer.entry(
				1, this, METHODNAME);

		// Maps a java.sql.Types code to an index into the DATA_TYPE table in InvertXfConstants.
		// Any code not listed uses index 13.
		switch(inColType)
		{
			case Types.LONGVARCHAR:
				arrIdx= 2;
				break;
			case Types.CHAR:
				arrIdx= 0;
				break;
			case Types.NUMERIC:
				arrIdx= 8;
				break;
			case Types.DECIMAL:
				arrIdx= 9;
				break;
			case Types.INTEGER:
				arrIdx= 4;
				break;
			case Types.SMALLINT:
				arrIdx= 3;
				break;
			case Types.FLOAT:
				arrIdx= 5;
				break;
			case Types.REAL:
				arrIdx= 6;
				break;
			case Types.DOUBLE:
				arrIdx= 7;
				break;
			case Types.VARCHAR:
				arrIdx= 1;
				break;
			case Types.DATE:
				arrIdx= 10;
				break;
			case Types.TIME:
				arrIdx= 11;
				break;
			case Types.TIMESTAMP:
				arrIdx= 12;
				break;
			 default:
				arrIdx=13;
				break;
		}

		result= DATA_TYPE[arrIdx];

		if ( myTraceFlg )
			myTracer.exit(
				1, this, METHODNAME);

	return result;
	}

	/*
	 * Drop an existing table.  
	 */
	private void dropTable(  
		Connection inConn,
		String inTableName)
	throws SQLException
	{
	final String METHODNAME= "dropTable";

	String SQL;

	Statement JDBCStmt= null;

		if ( myTraceFlg )
			myTracer.entry(1, this, METHODNAME);

		// The statement is closed only after a successful execute. If execute throws, the
		// SQLException goes straight to the caller.
		JDBCStmt= inConn.createStatement();

		SQL= "DROP TABLE " + inTableName;

		JDBCStmt.execute( SQL );
	
		JDBCStmt.close();
		JDBCStmt= null;

		if ( myTraceFlg )
			myTracer.exit(1, this, METHODNAME);
	} // Drop method.

	/**
	 * A null, empty or all-blank argument counts as not specified.
	 */
	private boolean isColSpecified (String pCol)
	{
		if ((pCol != null) && (pCol.trim().length() != 0))
			return true;
		return false;
	}
}
