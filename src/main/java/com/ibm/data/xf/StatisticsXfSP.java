package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

//! This is the Java Stored Procedure interface to the StatXf class
public class StatisticsXfSP extends StoredProc {
  private static final String sccsid = "@(#) StatisticsXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:12:39";
  private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

  //-----------------------------------------------------------------------------//
  //! This entry-point is used by the Java DB2 Stored procedure infrastructure.
  /*!
   * It receives and validates parameters passed by the caller and creates the 
   * corresponding StatXf object in an attempt to fulfill the caller's request.
   * \param inTableName the name of the input table
   * \param outTableName the name of the table that will hold the results
   * \param logName the name of the table that will hold all the logging
   * \param runId the run id written with every log row
   * \param statistics the statistics definitions
   * \param grouping the grouping columns, or NULL
   */
  public void statistics( String inTableName,
                          String outTableName,
                          String logName,
                          int    runId,
                          String statistics,
                          String grouping )
    throws SQLException, Exception {
    // use this connection for all SQL processing in this method call
    Connection conn = getConnection();

    // The log is opened before the try so that the catch blocks can write to it. It needs a log
    // name and run id, which are not checked.
    XfDbLog logObj = new XfDbLog( conn, logName, StatXf.STAT_XF_NAME, runId );
    StatXf statXf = null;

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

      // statistics definitions are a required parm
      if ( ( isNull(5) ) || ( statistics.trim().length() == 0 ) ) {
        Object[] args = { XfRes.Bundle.getString( "statDef" ) };
        throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "missingReqParm" ), args ) );
      }

      statXf = new StatXf( conn, logObj, inTableName, outTableName );
      statXf.parseStatistics( statistics );
      // grouping is optional
      if ( ( !isNull(6) ) && ( grouping.trim().length() > 0 ) ) {
        statXf.parseGrouping( grouping );
      }
      statXf.run();
    }
    catch( SQLException sqle ) {
      // The exception is logged twice, as a stack trace and as the exception itself, and then
      // replaced by a generic one for the caller.
      logObj.logStackTrace( sqle );
      logObj.logSQLException( sqle );
      throw logObj.getGenericSQLException( sqle );
    }
    catch( Exception e ) {      
      logObj.logStackTrace( e );
      logObj.logException( e );
      throw logObj.getGenericException( e );
    }
    finally {
      // statXf is null when a parameter check or the StatXf constructor failed, so there is then
      // nothing to release.
      if ( statXf != null ) { statXf.release(); }
      // logObj release must be done last (after all DB processing is finished)
      logObj.close();
    }
  } // end statistics() method
} // end StatisticsXfSP
