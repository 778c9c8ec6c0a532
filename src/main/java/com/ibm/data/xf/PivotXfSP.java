package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Invert rows into columns and columns into rows.
 * Stored procedure wrapper.
 *
 */
public class PivotXfSP extends StoredProc
{
  //debug field
  private static final String sccsid =
      "@(#) PivotXfSP.java, vw_jet, vw5j, 93t  99/05/07 14:23:08";

  private static final String copyright_notice =
      "Licensed Materials - "
      + "Property of IBM "
      + "(c) Copyright IBM Corp. 1998  "
      + "All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or "
      + "disclosure restricted by GSA ADP Schedule Contract with "
      + "IBM Corp.";

  /**
   * Pivot the input table.
   *
   * @param inTab the input table name
   * @param outTab  the output table name
   * @param logTab the log table name
   * @param logLevel activity log mask, also used as the run id
   * @param keep the carry over column pairs
   * @param data the data column names
   * @param dimensions the pivot column groups
   * @param index the sequential column, optionally followed by sort columns
   *
   * @throws SQLException, Exception any exception can be thrown
   */
  public void pivot(String inTab,
                    String outTab,
                    String logTab,
                    int logLevel,
                    String keep,
                    String data,
                     String dimensions,
                    String index)
    throws SQLException, Exception
  {
    Connection db = this.getConnection();
    // The log is built from the log level before validation, so parameter errors are also logged.
    XfDbLog log = new XfDbLog(db, logTab, "Pivot", logLevel);

    try
    {
      // required parameter 1
      if (isNull(1) || inTab.trim().length() == 0)
      {
        Object args[] =
        {XfRes.Bundle.getString("inputTableName")};
        String badParm = XfRes.Bundle.getString("missingReqParm");
        String format = MessageFormat.format(badParm, args);
        throw new Exception(format);
      }
      // required parameter 2
      if (isNull(2) || outTab.trim().length() == 0)
      {
        Object args[] =
        {XfRes.Bundle.getString("outputTableName")};
        String badParm = XfRes.Bundle.getString("missingReqParm");
        String format = MessageFormat.format(badParm, args);
        throw new Exception(format);
      }
      // required parameter 6
      if (isNull(6) || data.trim().length() == 0)
      {
        Object args[] =
        {XfRes.Bundle.getString("dataColumns")};
        String badParm = XfRes.Bundle.getString("missingReqParm");
        String format = MessageFormat.format(badParm, args);
        throw new Exception(format);
      }

      // required parameter 7
      if (isNull(7) || dimensions.trim().length() == 0)
      {
        Object args[] =
        {XfRes.Bundle.getString("pivotColumns")};
        String badParm = XfRes.Bundle.getString("missingReqParm");
        String format = MessageFormat.format(badParm, args);
        throw new Exception(format);

      }
      PivotXf xform = new PivotXf();
      // The log level is also passed as the run number.
      xform.run(db, inTab, outTab, log,
                logLevel,
                keep,
                data,
                dimensions,
                index);
    }
    catch (MissingResourceException mre)
    {
      // A missing message key is turned into a plain exception that names the key. It then
      // propagates directly and is not logged by the handlers below.
      throw new java.lang.Exception(mre.getMessage()+": " + mre.getKey());
    }
    catch (SQLException se)
    {
      // SQL errors are logged with their stack trace, and the caller receives the generic
      // exception built by the log.
      if (log != null)
      {
        log.logSQLException(se);
        log.logStackTrace(se);
        throw log.getGenericSQLException(se);
      }
      else
      {
        throw se;
      }
    }
    catch (java.lang.Exception e)
    {
      if (log != null)
      {
        log.logException(e);
        log.logStackTrace(e);
        throw log.getGenericException(e);
      }
      else
      {
        throw e;
      }
    }
    finally
    {
      if (log != null)
      {
        // The log is closed on every path, including after it has recorded an error.
        log.close();
      }
    }
  }
}
