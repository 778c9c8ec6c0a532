package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

//! This is the Java Stored Procedure interface to the CleanXf class
public class CleanXfSP extends StoredProc {
  private static final String sccsid = "@(#) CleanXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:11:16";
  private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

  //-----------------------------------------------------------------------------//
  //! This entry-point is used by the Java DB2 Stored procedure infrastructure.
  /*!
   * It receives and validates parameters passed by the caller and creates the 
   * corresponding CleanXf object in an attempt to fulfill the caller's request.
   * \param inTableName the name of the input table
   * \param outTableName the name of the table that will hold the cleaned data
   * \param logName the name of the table that will hold all the logging
   * \param loggingLevel the minimum "level" of messages to be placed in the log table
   * \param ruleDefinitions the string specifying the cleaning rules to apply
   */
  public void clean( String inTableName,
                          String outTableName,
                          String logName,
                          int    loggingLevel,
                          String ruleDefinitions )
    throws SQLException, Exception {
    // use this connection for all SQL processing in this method call
    Connection conn = getConnection();

    /* creating the logObj can throw an SQLException or Exception
     * this object gives us a way to (a) log exceptions, and (b) obtain the
     * exception to return to the caller
     */    
    XfDbLog logObj = new XfDbLog( conn, logName, "Clean", loggingLevel );

    // Any failure below is logged and rethrown through logObj, and the finally block closes it
    // after all database work.
    try {
      // input table name is a required parm
      if ( ( isNull(1) ) || ( inTableName.trim().length() == 0 ) ) {
        Object[] args = { XfRes.Bundle.getString( "inputTableName" ) };
        throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "missingReqParm" ), args ) );
      }

      // output table name is a required parm
      if ( ( isNull(2) ) || ( outTableName.trim().length() == 0 ) ) {
        Object[] args = { XfRes.Bundle.getString( "outputTableName" ) };
        throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "missingReqParm" ), args ) );
      }

      // rule definitions are a required parm
      if ( ( isNull(5) ) || ( ruleDefinitions.trim().length() == 0 ) ) {
        Object[] args = { XfRes.Bundle.getString( "ruleDefinitions" ) };
        throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "missingReqParm" ), args ) );
      }

      // execution is now fully delegated to the CleanXf class
      CleanXf execObj = new CleanXf();
      execObj.run( conn, inTableName, outTableName, logObj, loggingLevel, ruleDefinitions );
    }
    catch( SQLException sqle ) {
      // logObj is assigned before the try, so inside the handlers it is never null; the else
      // branch cannot be reached.
      if ( logObj != null ) { 
        logObj.logStackTrace( sqle );
        logObj.logSQLException( sqle );
        // The caller receives the generic exception built by logObj rather than the original one,
        // whose details stay in the log table.
        throw logObj.getGenericSQLException( sqle );
      } else { throw sqle; }
    }
    catch( Exception e ) {      
      if ( logObj != null ) { 
        logObj.logStackTrace( e );
        logObj.logException( e );
        throw logObj.getGenericException( e );
      } else { throw e; }
    }
    finally {
      // logObj release must be done last (after all DB processing is finished)
      if ( logObj != null ) { logObj.close(); }
    }
  } // end clean() method
} // end CleanXfSP
