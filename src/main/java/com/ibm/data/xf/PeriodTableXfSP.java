/*
 * Runs as a database stored procedure that validates the period table transformer's arguments,
 * replaces SQL nulls in the optional ones with defaults, and passes them to PeriodTableXf, whose
 * constructor is invoked only for its side effects. A database log object built from the log table
 * name and run id comes first, and a table tracer writes through it. Tracing is turned on only
 * when the log's level is high enough. Any failure is written to the log and rethrown as the log's
 * generic exception, and the log is closed when the method leaves the try block.
 */
package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

// This file serves as driver for the java "stored procedure" part
// of the Period Table Transformer.

public class PeriodTableXfSP
    extends StoredProc
    implements PeriodTableXfConstants
{
    /**
     * This private sccsid hides the interface's field of the same name, so the entry trace reports
     * this class's identifier.
     */
    private static final String
        sccsid = "@(#) PeriodTableXfSP.java, PeriodTable, aspen  98/10/06 16:00:17",
        copyright_notice = "Licensed Materials - Property of IBM " +
                   "(c) Copyright IBM Corp. 1998 " +
                   "All Rights Reserved. " +
                   "US Government Users Restricted Rights - " +
                   "Use, duplication or disclosure restricted by " +
                   "GSA ADP Schedule Contract with IBM Corp.";

    //------------------------------
    // Constructor for StoredProc classes.
    //------------------------------
    public PeriodTableXfSP() throws Exception, SQLException
    {
        // The base StoredProc constructor runs before the field initializers below, so the
        // getConnection call that fills myDBConnection runs against a fully constructed base
        // class.
        super();
    }

    // Connection to the database.
    private Connection myDBConnection = getConnection();

    // Object for managing the log table.
    private XfDbLog myXfDbLog;

    //--------===================================================
    // Stored procedure entry point.
    // The job of this method is to set up the logging and
    // tracing for this run of the Transformer, check the
    // parameters and invoke the main code for the Transformer.
    //--------===================================================
    public void periodTable(
                                 String outputTableName
                                ,String logTableName
                                ,int    runId
                                ,String dateTimeColName
                                ,String startDateTime
                                ,String endDateTime
                                ,int    numberOfRows
                                ,int    dateTimeResolution
                                ,String optColumnList
                                ,int    sequenceStart
                                ,int    seqNumIncr
                                ,int    perNumStart
                                ,int    perNumRep
                                ,int    perNumIncr
                                ,int    numPerValuesInSeq
                            )
                            throws Exception, SQLException {

        // All the work sits in this try, so each exception goes through the log handling below,
        // and the finally closes the log whenever it exists.
        try {
          // isNull takes the 1-based position of a procedure parameter: 2 is logTableName, 3 is
          // runId, and so on up to 15 for numPerValuesInSeq. A null log table name is forced to a
          // Java null before the log object is built.
          if ( isNull( 2 ) )
              logTableName = null;

          // The log is created before any parameter check, so validation failures below can
          // already be logged. It receives runId as passed, before the default for a null run id
          // is applied further down.
          myXfDbLog = new XfDbLog( myDBConnection, logTableName, "PeriodTable", runId);

          //----> Set up tracing information.
          final String methodName = "periodTable";
          boolean tracingOn = false;
          XfTableTracer tracer = new XfTableTracer( myXfDbLog );

          // The trace level is derived from the log's level: a logging level of 6 gives trace
          // level 2, so both the entry trace and the parameter traces appear. Any level below 4
          // leaves tracingOn false, and the tracer is then passed to the worker without any level
          // being set.
          int     traceLevel  = myXfDbLog.getLoggingLevel() - 4;
          if ( traceLevel >= 0 )
          {
            tracingOn = true;
            tracer.setTraceLevel( traceLevel);
            tracer.setTraceFormat( 9 );
          }

          if (tracingOn) {
            tracer.trace(this, "Execution beginning...");
            tracer.entry(1,
                         this,
                         methodName);
            tracer.trace(1,
                         this,
                         "sccsid " + sccsid );

            // Parameter values are traced before validation, so a rejected call still records what
            // was received.
            tracer.trace( 2, this, "Parameter values at entry:" );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "outputTableName" ) + ": " + outputTableName );
            tracer.trace(  2, this, "  Log Table: " + logTableName );
            tracer.trace(  2, this, "  Run ID: " + runId );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "outputColNameDateTimeValue" ) + ": " + dateTimeColName );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "startDateTimeValue" ) + ": " + startDateTime );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "endDateTimeValue" ) + ": " + endDateTime );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "numberOfRows" ) + ": " + numberOfRows );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "dateTimeResolution" ) + ": " + dateTimeResolution );
            tracer.trace(  2, this, "  Optional Column List: " + optColumnList );
            tracer.trace(  2, this, "  Sequence start: " + sequenceStart );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "seqNumIncrValue" ) + ": " + seqNumIncr );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "perNumStartValue" ) + ": " + perNumStart );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "perNumRepValue" ) + ": " + perNumRep );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "perNumIncrValue" ) + ": " + perNumIncr );
            tracer.trace(  2, this, "  " + XfRes.Bundle.getString( "numPerValuesInSeq" ) + ": " + numPerValuesInSeq );
            tracer.trace( 2, this, "End of parameter values" );
          }

          // Check for invalid/missing parameter values
          if ( isNull( 1 ) || outputTableName.equals( "" ))
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "outputTableName" )
              };
              // MessageFormat fills the placeholders of the missingReqParm pattern from
              // messageArgs in order, and both the pattern and the parameter label come from the
              // XfRes bundle.
              throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "missingReqParm" ), messageArgs ));
          }

          // A null run id defaults to 1 for the worker only, because the log object above already
          // holds the value as passed.
          if ( isNull( 3 ))
              runId = 1;
          // isNull is tested first and || short-circuits, so equals is never called on a null
          // string, and an empty string is rejected just like a null.
          if ( isNull( 4 ) || dateTimeColName.equals( "" ))
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "outputColNameDateTimeValue" )
              };
              throw new Exception( MessageFormat.format(
                        XfRes.Bundle.getString( "missingReqParm" ), messageArgs ));
          }
          if ( isNull( 5 ) || startDateTime.equals( "" ))
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "startDateTimeValue" )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "missingReqParm" ), messageArgs ));
          }
          // Only the nullness of dateTimeResolution is checked here, and its value goes to
          // PeriodTableXf unchanged.
          if ( isNull( 8 ))
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "dateTimeResolution" )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "missingReqParm" ), messageArgs ));
          }

          // Check "one and only one of the end date and number of rows"
          // parameters for null values.
          if ( !isNull( 6 ) && !isNull( 7 ))
          {
              // endDateTime (position 6) and numberOfRows (position 7) are mutually exclusive. If
              // both are present this branch fails, and if both are null the next branch fails, so
              // past this point exactly one of them is given.
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "endDateTimeValue" ),
                  XfRes.Bundle.getString( "numberOfRows" )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "mutExclusiveParm" ), messageArgs ));
          }
          else if ( isNull( 6 ) && isNull( 7 ))
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "numberOfRows" ),
                  XfRes.Bundle.getString( "endDateTimeValue" )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "oneOfTwoReq" ), messageArgs ));
          }

          // numberOfRows is range-checked only when it was supplied. When endDateTime is used
          // instead, whatever int arrived for the null parameter is passed on.
          if ( !isNull( 7 ) && numberOfRows <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "numberOfRows" ),
                  String.valueOf( numberOfRows )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          // sequenceStart only gets a default, so a zero or negative start is not rejected.
          if ( isNull( 10 ))
              sequenceStart = 1;    // Default

          if ( isNull( 11 ))
              seqNumIncr = 1;       // Default
          // Each later optional numeric parameter is defaulted before its range check, so a null
          // becomes 1 and passes, while an explicit 0 or negative value fails with badParmValue.
          // For example, seqNumIncr given as -2 produces a message built from its label and "-2".
          if ( seqNumIncr <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "seqNumIncrValue" ),
                  String.valueOf( seqNumIncr )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          if ( isNull( 12 ))
              perNumStart = 1;      // Default
          if ( perNumStart <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "perNumStartValue" ),
                  String.valueOf( perNumStart )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          if ( isNull( 13 ))
              perNumRep = 1;        // Default
          if ( perNumRep <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "perNumRepValue" ),
                  String.valueOf( perNumRep )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          if ( isNull( 14 ))
              perNumIncr = 1;       // Default
          if ( perNumIncr <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "perNumIncrValue" ),
                  String.valueOf( perNumIncr )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          // The same default-then-check order applies to the count of period values in each
          // sequence.
          if ( isNull( 15 ))
              numPerValuesInSeq = 1;
          if ( numPerValuesInSeq <= 0 )
          {
              Object[] messageArgs = {
                  XfRes.Bundle.getString( "numPerValuesInSeq" ),
                  String.valueOf( numPerValuesInSeq )
              };
              throw new Exception( MessageFormat.format(
                  XfRes.Bundle.getString( "badParmValue" ), messageArgs ));
          }

          // Invoke the main worker for this Transformer
          // and get all of the important work (of the Transformer) done...
          new PeriodTableXf( myDBConnection
                                     ,tracer
                                     ,outputTableName
                                     ,runId
                                     ,dateTimeColName
                                     ,startDateTime
                                     ,endDateTime
                                     ,numberOfRows
                                     ,dateTimeResolution
                                     ,optColumnList
                                     ,sequenceStart
                                     ,seqNumIncr
                                     ,perNumStart
                                     ,perNumRep
                                     ,perNumIncr
                                     ,numPerValuesInSeq
                                    );

          // Exit tracing runs only after PeriodTableXf returns normally, and an exception skips it
          // and goes to the handlers below.
          if (tracingOn) {
            tracer.exit(1,
                        this,
                        methodName);
            tracer.trace(this, "Execution completed OK...");
          }
        } catch ( SQLException sqe )             {
          // Do what is needed to pass the SQLException to
          // the caller of the SP with the message text intact.
          // Let Log write out the message before it is passed back
          // to the caller.
          if ( myXfDbLog != null ) {
              // The SQLException handler has to come before the Exception handler because
              // SQLException is a subclass, and the reverse order would not compile. The log
              // records the message and stack trace before the generic SQLException it builds is
              // thrown to the caller.
              myXfDbLog.logSQLException( sqe );
              myXfDbLog.logStackTrace( sqe );
              throw myXfDbLog.getGenericSQLException( sqe );
          } else                                                    {
              // With no log object to record it, the original exception is rethrown unchanged.
              throw sqe;
          }

        } catch ( Exception e )
        {
          if ( myXfDbLog != null )
          {
              myXfDbLog.logException( e );
              myXfDbLog.logStackTrace( e );
              // The throw expression is evaluated before the finally block runs, so the generic
              // exception is built while the log is still open.
              throw myXfDbLog.getGenericException( e );
          }
          else
              throw e;

        } finally {
          // This runs on success and on both failure paths, and the null check covers failures
          // that happened before the log object existed.
          if (myXfDbLog != null)
              myXfDbLog.close();  // Shut down logging.
        }
    }

}
