package com.ibm.data.xf;

/**
	Subtotal parameter block.
	<p>
	This class describes the subtotal parameter block resulting from
	the parsing of a subtotal parameter.
*/

public class STParmBlk {
	/**
	 * Fields are package-private and set directly by the parser.
	 */
	String 	inColumn;	// Name of input column
	String 	outColumn;	// Name of output column
	double	inValue;	// Secondary input value
	/**
	 * Marks whether inValue was supplied, since 0.0 is a valid value.
	 */
	boolean inFlag = false;		// inValue flag
	int		stPeriod;		// Period of subtotal
	STFunction stFtn;	// Subtotal function
	
	public STParmBlk() {
		inColumn = null;
		outColumn = null;
		inValue = 0.0;
		inFlag = false;
		stPeriod = 0;
		stFtn = null;
	}
}
