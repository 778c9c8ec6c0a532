package com.ibm.data.xf;

import java.sql.SQLException;

/**
	The algorithm that moves the rows of the pivot transformation.
	PivotXf hands it the source selector, the target inserter and
	the column lists it has checked.
	@see PivotXf
	@see PivotXfSimple
*/
public interface PivotXfAlgorithmInterface {

	// SCCS ID.
	static final String sccsid =
		"@(#) PivotXfAlgorithmInterface.java, vw_jet, vw5j, 93t  99/05/07 14:23:03";

	// Copyright notice.
	static final String copyright_notice =
	"Licensed Materials - Property of Example Corp. " +
	"(c) Copyright Example Corp. 1998  " +
	"All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
		Populates the target table with the pivoted rows of the source.
		@param aSourceSelector selector over the source table
		@param aTargetInserter inserter into the target table
		@param aCarryOverColumns pairs of source and target carry-over columns
		@param aDataColumns the target pivot column followed by its values
		@param anPivotColumns per target data column, the source columns pivoted into it
		@param aSequentialColumn the target sequence column, or null
		@throws java.sql.SQLException, if a SQL exception occurs during processing.
	*/
	void doIt(XfRowSelector aSourceSelector
		   ,XfRowInserter aTargetInserter
		   ,String[][] aCarryOverColumns
		   ,String[] aDataColumns
		   ,String[][] anPivotColumns
		   ,String aSequentialColumn) throws SQLException;
}
