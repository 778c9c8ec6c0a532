package com.ibm.data.xf;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
	A statistics set: one input column and the statistics calculated on it.
	<p>
	The definition is "incol, id, outcol[, id, outcol...]".  The ids are
	1 count, 2 sum, 3 average, 4 variance, 5 standard deviation, 6 standard
	error, 7 minimum, 8 maximum, 9 range and 10 coefficient of variation;
	variance and standard deviation are those of the population.  Each
	statistic is an aggregate of the one query StatXf runs, named by its
	output column.
	@see StatXf
	@see StatXfFunction
*/
public class StatXfSet {

	/**
	   The SCCS ID  
	 */
	private static final String sccsid =
		"@(#) StatXfSet.java, vw_jet, vw5j, 93t  99/05/07 14:28:54";

	/** 
	   The copyright notice
	 */
	private static final String copyright_notice =
		"Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998 " +
		"All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The input column
	 */
	private StatXfCol myInCol;

	/**
	 * The statistics calculated on the input column
	 */
	private StatXfFunction[] myStatistics;

	/**
		<dl><dt><b>Usage:</b></dt><dd>
		Parses a statistics set definition.
		@param  aLog         the log
		@param  aInTable     the input table
		@param  aOutTable    the output table
		@param  aDefinition  "incol, id, outcol[, id, outcol...]"
		@throws NoSuchElementException  the definition ends before a statistic is complete
		@throws Exception  an id is not supported or a column does not fit it
		</dd>
		</dl>
	*/
	public StatXfSet(XfDbLog aLog,
					 XfDbTable aInTable,
					 XfDbTable aOutTable,
					 String aDefinition) throws SQLException, Exception {
		String methodName = "StatXfSet";
		if (StatXf.traceFlag == true) StatXf.tracer.entry(1, this, methodName);

		// The first token is always the input column. The remaining tokens must come in id and
		// output column pairs.
		XfStringTokenizer tokens = new XfStringTokenizer(aDefinition, ",", false);
		myInCol = new StatXfCol(aLog, tokens.nextToken(), aInTable, StatXf.traceFlag, StatXf.tracer);
		Vector statistics = new Vector();
		// The loop runs at least once, so a definition with only the input column fails on
		// nextToken with NoSuchElementException. An id with no output column after it fails the
		// same way.
		do {
			int id = parseId(tokens.nextToken());
			StatXfCol outCol = new StatXfCol(aLog, tokens.nextToken(), aOutTable, StatXf.traceFlag, StatXf.tracer);
			// Each statistic is checked before it is kept, so the first bad pair stops the whole
			// set.
			checkColumns(myInCol, outCol, id);
			statistics.addElement(new StatXfFunction(id, outCol));
		} while (tokens.hasMoreTokens());
		myStatistics = new StatXfFunction[statistics.size()];
		statistics.copyInto(myStatistics);

		if (StatXf.traceFlag == true) StatXf.tracer.exit(1, this, methodName);
	}

	public StatXfCol getInCol() {return myInCol;}
	public StatXfFunction[] getStatistics() {return myStatistics;}

	/**
		Appends the aggregate expression of each statistic, named by its
		output column, comma separated.
		@param  aSelectList  the select list being built
	*/
	public void getDBFuncs(StringBuffer aSelectList) {
		String col = myInCol.getQuotedName();
		String stddev = "STDDEV(" + col + ")";
		for (int i = 0; i < myStatistics.length; i++) {
			if (i != 0) aSelectList.append(", ");
			switch (myStatistics[i].getId()) {
				case 1:  aSelectList.append("COUNT(" + col + ")"); break;
				case 2:  aSelectList.append("SUM(" + col + ")"); break;
				case 3:  aSelectList.append("AVG(" + col + ")"); break;
				case 4:  aSelectList.append("VARIANCE(" + col + ")"); break;
				case 5:  aSelectList.append(stddev); break;
				// Standard error is the deviation over the root of the count. A deviation of 2
				// over 4 values gives 2 / 2 = 1.
				case 6:  aSelectList.append(stddev + " / SQRT(COUNT(" + col + "))"); break;
				case 7:  aSelectList.append("MIN(" + col + ")"); break;
				case 8:  aSelectList.append("MAX(" + col + ")"); break;
				case 9:  aSelectList.append("MAX(" + col + ") - MIN(" + col + ")"); break;
				// Id 10 and any other id not matched above end here. NULLIF turns a zero average
				// into NULL, so the ratio is NULL instead of a division by zero. The CAST keeps an
				// integer column's average from being an integer.
				default: aSelectList.append(stddev + " / NULLIF(AVG(CAST(" + col + " AS DOUBLE)), 0)"); break;
			}
			// The output column name labels each aggregate. getValueList finds the value again by
			// this label, not by its position.
			aSelectList.append(" AS ").append(myStatistics[i].getOutCol().getQuotedName());
		}
	}

	/**
		Returns the quoted output column names, comma separated.
	*/
	public String getQuotedOutColNames() {
		StringBuffer names = new StringBuffer(50);
		for (int i = 0; i < myStatistics.length; i++) {
			if (i != 0) names.append(", ");
			names.append(myStatistics[i].getOutCol().getQuotedName());
		}
		return names.toString();
	}

	/**
		Returns the SQL values of the statistics in the current row of the
		result set, found by column label, comma separated.
		@param  aResultSet  the result set, on a row
		@param  aLabels     the column labels of the result set
		@param  aTypes      the column types of the result set
	*/
	public String getValueList(ResultSet aResultSet, String[] aLabels, int[] aTypes)
		throws SQLException {
		StringBuffer list = new StringBuffer(50);
		for (int i = 0; i < myStatistics.length; i++) {
			if (i != 0) list.append(", ");
			int index = StatXfGrouping.findLabel(aLabels, myStatistics[i].getOutCol().getName());
			list.append(StatXfGrouping.toSqlLiteral(aResultSet.getObject(index + 1)));
		}
		return list.toString();
	}

	/**
		Reads a statistic id; text that is not a number is not supported.
	*/
	static int parseId(String aToken) throws Exception {
		try {
			// Surrounding blanks are allowed: " 3" reads as 3. Range is not checked here.
			return Integer.parseInt(aToken.trim());
		} catch (NumberFormatException e) {
			Object[] os = { aToken.trim() };
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("statIdNotSupported"), os));
		}
	}

	/**
		Fails with a message naming the column when the input or output
		column does not have a type that the statistic accepts.
	*/
	static void checkColumns(StatXfCol aInCol, StatXfCol aOutCol, int aId) throws Exception {
		StatXfCol badCol = null;
		// The input column is tested first, so when both columns are unfit, the message names the
		// input column.
		if (!aInCol.isValidInCol(aId)) {
			badCol = aInCol;
		} else if (!aOutCol.isValidOutCol(aId, aInCol.getType())) {
			badCol = aOutCol;
		}
		if (badCol != null) {
			Object[] os = { badCol.getName(), Integer.toString(aId) };
			throw new Exception(MessageFormat.format(XfRes.Bundle.getString("statColTypeNotValid"), os));
		}
	}

}	// end: class StatXfSet
