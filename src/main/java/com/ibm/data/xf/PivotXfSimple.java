/*
 * Unpivots a source table into a target table. Each source row is read once, and for every data
 * column after the first it inserts one target row. That row holds an optional sequence number,
 * the carry-over values, the data column's name as a string literal, and one value from each pivot
 * column group. doIt first builds matching select and insert column lists and hands them to the
 * selector and inserter. It then walks the result set through an XfRowCache, writing each value as
 * null, a quoted literal or raw text according to quoting flags the owning PivotXf derives from
 * the result set.
 */
package com.ibm.data.xf;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
	Performs the pivot transformation.
	<p>
	This class implements the PivotXfAlgorithmInterface by
	means of an algorithm that is straight forward.  Essentially
	it reads the data in one row at a time and generates an
	insert statement for each data column element found in that row.
	These insert statements are then used to build a target table.
	@see PivotXf
	@see PivotXfAlgorithmInterface
	@see XfTableTracer
*/
public class PivotXfSimple
implements PivotXfAlgorithmInterface {

	// Instance state.
	private PivotXf myPivotXf;

	// SCCS ID.
	private static final String sccsid = 
		"@(#) PivotXfSimple.java, vw_jet, vw5j, 93t  99/05/07 14:23:06";

	// Copyright notice.
	private static final String copyright_notice =
	"Licensed Materials - Property of IBM " + 
	"(c) Copyright IBM Corp. 1998  " +
	"All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
		Constructs a new PivotXfSimple object.
	*/
	public PivotXfSimple(
		PivotXf nPivotXf)
	{
		// The owning PivotXf supplies the trace flag, the tracer and the per-column quoting flags
		// that doIt reads.
		this.myPivotXf = nPivotXf;	
	}

	/**
		Generates a list of inserts statements that can
		be used to populate a target table with the expected
		transformation.
		
		@throws java.sql.SQLException, if a SQL exception occurs during processing.
	*/
	public void doIt(XfRowSelector aSourceSelector
		   ,XfRowInserter aTargetInserter
		   ,String[][] aCarryOverColumns
	   	   ,String[] aDataColumns
	   	   ,String[][] anPivotColumns
	   	   ,String aSequentialColumn) throws SQLException {
	
		StringBuffer columnsToSelect = new StringBuffer(64);
		StringBuffer columnsToInsertTo = new StringBuffer(32);
		StringBuffer rowToInsert = new StringBuffer(32);
		
		String methodName = "doIt";
		if (myPivotXf.myTraceFlg) {
			myPivotXf.myTracer.entry(1, this, methodName);
			myPivotXf.myTracer.trace(0, this, "sccsid: " + PivotXfSimple.sccsid);
			myPivotXf.myTracer.trace(2, this, "Source tbl: " + aSourceSelector.getTable().getTableName());
			myPivotXf.myTracer.trace(2, this, "Target tbl: " + aTargetInserter.getTable().getTableName());
			myPivotXf.myTracer.trace(2, this, "CarryOver cols: ");
			if (aCarryOverColumns != null) {
				for(int i = 0; i < aCarryOverColumns.length; i++) {
					for(int j = 0; j < aCarryOverColumns[i].length; j++) {
						myPivotXf.myTracer.trace(2, this, "  aCarryOverColumns[" + i + "][" + j + "]=" + aCarryOverColumns[i][j]);
					 }
				}
			}
			myPivotXf.myTracer.trace(2, this, "Data cols: ");
			for(int i = 0; i < aDataColumns.length; i++) {
				myPivotXf.myTracer.trace(2, this, "  aDataColumns[" + i + "]=" + aDataColumns[i]);
			}
			myPivotXf.myTracer.trace(2, this, "Pivot cols: ");
			for(int i = 0; i < anPivotColumns.length; i++) {
				for(int j = 0; j < anPivotColumns[i].length; j++) {
					myPivotXf.myTracer.trace(2, this, "  anPivotColumns[" + i + "][" + j + "]=" + anPivotColumns[i][j]);
				 }
			}
			myPivotXf.myTracer.trace(2, this, "Sequential col: " + aSequentialColumn);
		}
		// Form the select list..
		boolean isFirstToInsert = true;
		// The select and insert lists need separate first-item flags. The insert list gets entries
		// the select list never has (the sequential column, aDataColumns[0] and each pivot group's
		// [0] name), so a comma in one list does not imply a comma in the other.
		boolean isFirstToSelect = true;
		if (aSequentialColumn != null) {
			columnsToInsertTo.append(aSequentialColumn);
			isFirstToInsert = false;
		}
		if (aCarryOverColumns != null) {
			for(int i = 0; i < aCarryOverColumns.length; i++) {
				if(isFirstToInsert) {
					isFirstToInsert = false;
				} else {
					columnsToInsertTo.append(", ");
				}
				if(isFirstToSelect) {
					isFirstToSelect = false;
				} else {
					columnsToSelect.append(", ");
				}
				// Each carry-over pair is a source name at [i][0] and a target name at [i][1].
				// Their selected values land at result columns 1 through the number of pairs.
				columnsToSelect.append(aCarryOverColumns[i][0]);
				columnsToInsertTo.append(aCarryOverColumns[i][1]);
			}
		}
		
		if(isFirstToInsert) {
			isFirstToInsert = false;
		} else {
			columnsToInsertTo.append(", ");
		}
		// aDataColumns[0] names the target column that receives a data column name. The remaining
		// entries are the names written into it, one per generated row.
		columnsToInsertTo.append(aDataColumns[0]);
		
		for(int i = 0; i < anPivotColumns.length; i++) {
			if(isFirstToInsert) {
				isFirstToInsert = false;
			} else {
				columnsToInsertTo.append(", ");
			}
			// Element [0] of a pivot group is its target column. Elements [1..] are source
			// columns, selected in order after the carry-over columns.
			columnsToInsertTo.append(anPivotColumns[i][0]);
			for(int j = 1; j < anPivotColumns[i].length; j++) {
				if(isFirstToSelect) {
					isFirstToSelect = false;
				} else {
					columnsToSelect.append(", ");
				}
				columnsToSelect.append(anPivotColumns[i][j]);
			}
		}
		aSourceSelector.refresh();
		aSourceSelector.setColumns(columnsToSelect.toString());
		aTargetInserter.setColumns(columnsToInsertTo.toString());

		ResultSet rSet = aSourceSelector.rows();
		int numOfCols = rSet.getMetaData().getColumnCount();
		if (myPivotXf.myTraceFlg) {
			myPivotXf.myTracer.trace(4, this, "Input table column count=" + numOfCols);		
		}	
		XfRowCache rowCache = new XfRowCache(numOfCols);
		// The quoting flags are indexed by the same 1-based column number as the row cache, so
		// both loops below index them with j and offset.
		boolean[] mustQuote = myPivotXf.getColumnDelimiterQuoteReq(rSet);
		
		// rowCount advances once per inserted row, not per source row. With 2 source rows and 3
		// data columns, the sequence values run 1 through 4.
		int rowCount = 1;
		while (rSet.next()) {
			rowCache.cacheRow(rSet);
			// Index 0 is skipped because aDataColumns[0] is the target column name, not a value to
			// emit.
			for (int i = 1; i < aDataColumns.length; i++) {
				boolean isFirst = true;
				if (aCarryOverColumns != null) {
					for (int j = 1; j <= aCarryOverColumns.length; j++) {
						// The sequence number is written once per target row, ahead of the first
						// carry-over value.
						if (j==1 && aSequentialColumn != null) {
							rowToInsert.append(rowCount++);
							isFirst = false;
						}
						if (isFirst) {
							isFirst = false;
						} else {
							rowToInsert.append(", ");
						}
						Object carryOverElement = rowCache.getColumn(j);
						if (carryOverElement == null) {
							rowToInsert.append("null");
						} else if (mustQuote[j]) {
							rowToInsert.append("'");
							rowToInsert.append(XfUtil.tweakSingleQuotes(carryOverElement.toString()));
							rowToInsert.append("'");
						} else {
							rowToInsert.append(carryOverElement.toString());
						}	
					}
				} else {
					if (aSequentialColumn != null) {
						rowToInsert.append(rowCount++);
						isFirst = false;
					}
				}
				
				if (isFirst) {
					isFirst = false;
				} else {
					rowToInsert.append(", ");
				}
				// The data column name goes in as a literal between single quotes, filling the
				// aDataColumns[0] target column.
				rowToInsert.append("'");
				rowToInsert.append(aDataColumns[i]);
				rowToInsert.append("'");
				for (int j = 0; j < anPivotColumns.length; j++) {
					int offset = 0;
					if (aCarryOverColumns == null) {
						offset = i + (j * (anPivotColumns[j].length -1));
					} else {
						// Picks the result column holding data column i in pivot group j. Example:
						// one carry-over column and two groups each listing two source columns
						// give select columns 1..5. For i=2, group 0 reads 1+2+0=3 and group 1
						// reads 1+2+2=5. The arithmetic lines up only when every group lists one
						// source column per data column after index 0.
						offset = aCarryOverColumns.length + i + (j * (anPivotColumns[j].length -1));
					}
					
					if (isFirst) {
						isFirst = false;
					} else {
						rowToInsert.append(", ");
					}
					
					Object rowElement = rowCache.getColumn(offset);
					if (rowElement == null) {
						rowToInsert.append("null");
					} else {
						if (mustQuote[offset]) {
							rowToInsert.append("'");
							rowToInsert.append(XfUtil.tweakSingleQuotes(rowElement.toString()));
							rowToInsert.append("'");
						} else {
							rowToInsert.append(rowElement.toString());
						}
					}
				}	
				aTargetInserter.insert(rowToInsert.toString());
				// Clearing the buffer lets it be reused for the next target row.
				rowToInsert.setLength(0);
			}
		}
		if (myPivotXf.myTraceFlg) {
			myPivotXf.myTracer.exit(1, this, methodName);
		}
	}
}
