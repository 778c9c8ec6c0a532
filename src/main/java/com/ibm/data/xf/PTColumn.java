package com.ibm.data.xf;

/**
* Holds a column value together with its date/time type.
*/
class PTColumn
{
    private static final String sccsid = "@(#) PTColumn.java, vw_jet, vw5j, 93t  99/05/07 14:24:33";
    private static final String copyright_notice = "Licensed Materials - Property of IBM "+
    "(c) Copyright IBM Corp. 1998 All Rights Reserved. " +
                     "US Government Users Restricted Rights - Use, duplication or " +
                     "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// Column information
	private final Object myObject;
	/**
	 * Both fields are set once in the constructor and never change.
	 */
	private final int myDateTimeType;
	
	// constructor
	PTColumn(Object obj, int dateTimeType)
	{
		// The object is stored as passed, null included.
		this.myObject = obj;
		this.myDateTimeType = dateTimeType;
		return;
	}

	// get column type
	int getType()
	{
		return(myDateTimeType);
	}

	// get column object
	Object getObject()
	{
		return(myObject);
	}

} // end of class PTColumn
