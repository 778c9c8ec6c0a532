package com.ibm.data.xf;

/**
	A statistic of a statistics set: its id and the output column that
	receives its value.
	@see StatXfSet
*/
public class StatXfFunction {

	/**
	   The SCCS ID  
	 */
	private static final String sccsid =
		"@(#) StatXfFunction.java, vw_jet, vw5j, 93t  99/05/07 14:28:50";

	/** 
	   The copyright notice
	 */
	private static final String copyright_notice =
		"Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998 " +
		"All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The statistic id, for example 1 for count
	 */
	private int myId;

	/**
	 * The output column of the statistic
	 */
	private StatXfCol myOutCol;

	/**
		Constructs a statistic.
		@param  aId      the statistic id
		@param  aOutCol  the output column that receives its value
	*/
	public StatXfFunction(int aId, StatXfCol aOutCol) {
		// The constructor does no checking. StatXfSet calls checkColumns on the id and the column
		// before it builds each instance.
		myId = aId;
		myOutCol = aOutCol;
	}

	/**
	 * Both fields are only set in the constructor, so an id stays paired with the output column it
	 * was checked against.
	 */
	public int getId() {return myId;}
	public StatXfCol getOutCol() {return myOutCol;}

}	// end: class StatXfFunction
