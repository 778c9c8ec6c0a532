/*
 * Serves as the stored procedure entry point for the invert transform. invert takes its connection
 * from the stored procedure base class and opens a log for the run. It requires non-blank input
 * and output table names, then hands the work to InvertXf.run. Failures are written to the log
 * table and rethrown as generic exceptions, and the log is closed in every case.
 */
package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;

public class InvertXfSP
extends StoredProc
{
	private static final String sccsid =
	"@(#) InvertXfSP.java, vw_jet, vw5j, 93t  " +
	"99/05/07 14:14:53";

	private static final String copyright_notice =
	"Licensed Materials - Property of Acme (c) Copyright Acme Corp. 1998  " +
	"All Rights Reserved. US Government Users Restricted Rights - Use, " +
	"duplication or disclosure restricted by GSA ADP Schedule Contract " +
	"with Acme Corp.";

	/**
	 * Stored procedure entry point for the Invert transformer.
	 */
	public void invert( 
		String inTableName,
		String outTableName,
		String inLogTableName,  // log table
		int    inLogLevel,
		String theDataColumn, // column to create new table cols
		String theCategoryColumn) // sequence number column, optionally followed by sort columns
	throws SQLException, Exception
	{
	Connection inConn;
	XfDbLog xfDbLog;
	boolean isRequiredParmMissing;

		inConn= getConnection();

		xfDbLog= new XfDbLog(inConn,
			inLogTableName, "Invert", 
		inLogLevel);

		try
		{
			// isNull(1) tests whether the first procedure parameter arrived as SQL null. A blank
			// string is rejected in the same way.
			if ( isNull(1) || 
			inTableName == null ||
				inTableName.trim().length() == 0 )
			{
				isRequiredParmMissing= true;
			}
			else
				isRequiredParmMissing= false;

			if ( isRequiredParmMissing )
			{
				Object[] msgArgs=
				{ XfRes.Bundle.getString("inputTableName") };
				throw new Exception ( 
					MessageFormat.format(
					XfRes.Bundle.getString("missingReqParm"), msgArgs));
			}				

			if ( isNull(2) || 
				 outTableName == null ||
				 outTableName.trim().length() == 0 )
				isRequiredParmMissing= true;
			else
				isRequiredParmMissing= false;

			if ( isRequiredParmMissing )
			{
				Object[] msgArgs=
				{ XfRes.Bundle.getString("outputTableName") };
				throw new Exception ( 
					MessageFormat.format(
					XfRes.Bundle.getString("missingReqParm"), msgArgs));
			}				


			// The data column and the category column are passed on as run's name column and
			// sequence/sort argument.
			new InvertXf().run(inConn, inTableName, outTableName, 
				xfDbLog, inLogLevel, theDataColumn, 
				theCategoryColumn);

		} // The try block.
		catch (MissingResourceException mre)
		{
			// Missing message texts are reported as a plain exception holding the resource key,
			// without going through the log.
			throw new Exception(mre.getMessage() + ": " + mre.getKey());
		}
		catch (SQLException sqle)
		{
			if ( xfDbLog != null )
			{
				xfDbLog.logSQLException(sqle);
				xfDbLog.logStackTrace(sqle);
				// The detailed error and stack trace go to the log table. The caller receives the
				// generic exception built by the log object instead.
				throw xfDbLog.getGenericSQLException(sqle);
			}	
			else
				throw sqle;
		}
		catch (Exception e)
		{
			if ( xfDbLog != null )
			{
				xfDbLog.logException(e);
				xfDbLog.logStackTrace(e);
				throw xfDbLog.getGenericException(e);
			}
			else
				throw e;
		}
		finally
		{
			if ( xfDbLog != null )
				xfDbLog.close();
		} // finally block.

	} // End of the SP.

}
