package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.time.temporal.JulianFields;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 *  Transformation class that fills a period table: one row per date/time
 *  value, from a start value in steps of the date/time resolution, for a
 *  number of rows or up to an end value, with optional columns derived from
 *  each value (Julian day, day of week, month name, ...), a sequence number
 *  and a period number.<P>
 *  The rows are not committed by this class.
 */

public class PeriodTableXf
    implements PeriodTableXfConstants
{
  private static final String sccsid =
          "@(#) PeriodTableXf.java, vw_jet, vw5j, 93t  99/05/07 14:21:50";
  private static final String copyright_notice =
          "Licensed Materials - Property of Example Corp. " +
          "(c) Copyright Example Corp. 1998 " +
          "All Rights Reserved. " +
          "US Government Users Restricted Rights - " +
          "Use, duplication or disclosure restricted by " +
          "GSA ADP Schedule Contract with Example Corp.";

  private final static String theMethName   = "PeriodTableXf";

  // DB2 type names of the date/time column, for the message of a bad type
  private final static String theDateTimeTypeNames = "DATE, TIME, TIMESTAMP";

  /**
   * Set only while the constructor runs; findColumn reads it, and the finally block releases it
   * and sets it to null.
   */
  private XfDbTable myOutputTable;

  /**
   *  Class constructor: does all the work.
   *  @param myConnection Open Connection object
   *  @param myTracer XfTableTracer object to use for logging trace messages
   *  @param outputTableName Name of the period table to be filled
   *  @param runId Run ID management program uses for this table
   *  @param dateTimeColName Name of the DATE, TIME or TIMESTAMP column
   *  @param startDateTime First value, in the JDBC form of the column's type
   *  @param endDateTime Last value, or null when numberOfRows is given
   *  @param numberOfRows Number of rows, used when endDateTime is null
   *  @param dateTimeResolution Step between rows (DAY_RESOLUTION ... MINUTE_RESOLUTION)
   *  @param optColumnList "col, code[; col, code...]" of optional columns
   *  @param sequenceStart First sequence number
   *  @param seqNumIncr Sequence number increment
   *  @param perNumStart First period number
   *  @param perNumRep Rows on which each period number is repeated
   *  @param perNumIncr Period number increment
   *  @param numPerValuesInSeq Period numbers before they start again
   *  @throws SQLException
   */
  public PeriodTableXf(Connection myConnection
                      ,XfTableTracer myTracer
                      ,String       outputTableName
                      ,int          runId
                      ,String       dateTimeColName
                      ,String       startDateTime
                      ,String       endDateTime
                      ,int          numberOfRows
                      ,int          dateTimeResolution
                      ,String       optColumnList
                      ,int          sequenceStart
                      ,int          seqNumIncr
                      ,int          perNumStart
                      ,int          perNumRep
                      ,int          perNumIncr
                      ,int          numPerValuesInSeq
                      )
                      throws Exception
                     ,SQLException
                     ,MissingResourceException
  {
    // Declared outside the try so that the finally block can close it whatever fails.
    PreparedStatement myInsertStatement = null;

    try {

      myTracer.entry(2,this,theMethName);
      myTracer.trace(2,this,"sccsid "+sccsid);
      myTracer.trace(3,this,"Parameter values at entry to: "+theMethName);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("outputTableName")
                            +": "+outputTableName);
      myTracer.trace(3,this,"  Run ID: "+runId);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("outputColNameDateTimeValue")
                            +": "+dateTimeColName);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("startDateTimeValue")
                            +": "+startDateTime);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("endDateTimeValue")
                            +": "+endDateTime);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("numberOfRows")
                            +": "+numberOfRows);
      myTracer.trace(3,this,"  "+XfRes.Bundle.getString("dateTimeResolution")
                            +": "+dateTimeResolution);
      myTracer.trace(3,this,"  Optional Column List: "+optColumnList);
      myTracer.trace(3,this,"End of parameter values at entry to: "+theMethName);

      // Create and prepare a table object
      try
      {
        myTracer.trace(3,this,"Get table object for: "+outputTableName);
        // An SQLException here is replaced by a message naming the table, and its own text is
        // dropped.
        myOutputTable = new XfDbTable(myConnection,outputTableName);
      } //try
      catch(SQLException e)
      {
        throw new Exception(MessageFormat.format(
                              XfRes.Bundle.getString("errAccessingTable"),
                              new Object[]{outputTableName}));
      } //catch
      ResultSetMetaData myMetaData = myOutputTable.colInfo();

      // The date/time column decides the kind of value: DATE, TIME or TIMESTAMP.
      int dateTimeColIndex = findColumn(outputTableName, dateTimeColName);
      // The index comes from findColumn and is used directly with ResultSetMetaData, which counts
      // columns from 1.
      int dateTimeType = myMetaData.getColumnType(dateTimeColIndex);
      myTracer.trace(3,this,"JDBC type of date/time column: "+dateTimeType);
      if (dateTimeType != DATE_TYPE && dateTimeType != TIME_TYPE
          && dateTimeType != DATE_TIME_TYPE)
      {
        Object[] parms = { dateTimeColName, theDateTimeTypeNames };
        throw new Exception(MessageFormat.format(
                               XfRes.Bundle.getString("badColType")
                              ,parms));
      } //if

      // A TIME value is placed on epoch day 0. Stepping past midnight therefore moves to the next
      // day, but toSqlValue keeps only the time: for example, 23:00 with hourly steps gives 23:00,
      // 00:00, 01:00.
      LocalDateTime start = parseDateTime(startDateTime, dateTimeType,
                                          "startDateTimeValue");
      LocalDateTime end = null;
      // With no end value, numberOfRows alone decides how many rows are written.
      if (endDateTime != null)
        end = parseDateTime(endDateTime, dateTimeType, "endDateTimeValue");

      // step treats any resolution it doesn't name as minutes, so this check must keep out every
      // value outside that set.
      if (dateTimeResolution < DAY_RESOLUTION
          || dateTimeResolution > MINUTE_RESOLUTION)
      {
        Object[] parms = { XfRes.Bundle.getString("dateTimeResolution")
                         , String.valueOf(dateTimeResolution) };
        throw new Exception(MessageFormat.format(
                               XfRes.Bundle.getString("badParmValue")
                              ,parms));
      } //if

      // Optional columns: their index, JDBC type and period code.
      Vector optColumns = parseOptColumns(outputTableName, optColumnList);
      int optCount = optColumns.size();
      int[] optIndex = new int[optCount];
      int[] optType = new int[optCount];
      int[] optCode = new int[optCount];

      // One INSERT with parameter markers for the date/time column and
      // each optional column.
      StringBuffer columns = new StringBuffer(100);
      // The first marker is for the date/time column, so optional column i binds to parameter i +
      // 2.
      StringBuffer markers = new StringBuffer("?");
      columns.append(quote(myMetaData.getColumnName(dateTimeColIndex)));
      for (int i = 0; i < optCount; i++)
      {
        int[] optColumn = (int[]) optColumns.elementAt(i);
        optIndex[i] = optColumn[0];
        optCode[i] = optColumn[1];
        optType[i] = myMetaData.getColumnType(optIndex[i]);
        columns.append(", ").append(quote(myMetaData.getColumnName(optIndex[i])));
        markers.append(", ?");
      } //for
      // The table name is used exactly as passed; only the column names taken from the metadata
      // are quoted.
      String sql = "INSERT INTO " + outputTableName + " (" + columns
                   + ") VALUES (" + markers + ")";
      myTracer.trace(3,this,"Insert rows using SQL: "+sql);
      myInsertStatement = myConnection.prepareStatement(sql);

      // The k-th row holds the start value plus k steps of the resolution.
      int row = 0;
      // When an end is given, numberOfRows is ignored and the loop stops only at the end value. An
      // end before the start writes no rows. With no end, a numberOfRows of 0 or less also writes
      // no rows.
      while (end != null || row < numberOfRows)
      {
        // Each value is computed from the start, not from the previous row, so month steps don't
        // drift: 31 Jan, 28 Feb, 31 Mar. On a DATE column, hour or minute steps repeat the same
        // date, for example 24 hourly rows per day.
        LocalDateTime value = step(start, dateTimeResolution, row);
        if (end != null && value.isAfter(end))
          break;

        PTColumn dateTime = new PTColumn(toSqlValue(value, dateTimeType), dateTimeType);
        myInsertStatement.setObject(1, dateTime.getObject(), dateTime.getType());
        for (int i = 0; i < optCount; i++)
        {
          Object optValue;
          if (optCode[i] == SEQUENCE_NUMBER)
            optValue = Integer.valueOf(sequenceStart + row * seqNumIncr);
          else if (optCode[i] == PERIOD_NUMBER)
            optValue = Integer.valueOf(perNumStart
                         + ((row / perNumRep) % numPerValuesInSeq) * perNumIncr);
          else
            optValue = periodValue(value, optCode[i]);
          // The value is bound with the column's JDBC type, so an Integer or a name can go into a
          // column of another type.
          myInsertStatement.setObject(i + 2, optValue, optType[i]);
        } //for
        // Rows are inserted one at a time and never committed here.
        myInsertStatement.executeUpdate();
        row++;
      } //while
      myTracer.trace(3,this,"Rows inserted: "+row);

      myTracer.exit(2,this,theMethName);
    }
    finally
    {
      if (myInsertStatement != null) {
        myInsertStatement.close();
      }
      if (myOutputTable != null) {
        myOutputTable.release();
        myOutputTable = null;
      }
    }
  } //PeriodTableXf()

  // Index of the named column of the output table; a missing column
  // fails with a message naming it.
  private int findColumn(String tableName, String columnName)
    throws Exception
  {
    try
    {
      return myOutputTable.findColumn(columnName);
    } //try
    catch(Exception e)
    {
      throw new Exception(MessageFormat.format(
                            XfRes.Bundle.getString("columnNotInTable"),
                            new Object[]{tableName,columnName}));
    } //catch
  } //findColumn()

  // Reads a date/time parameter in the JDBC form of the column's type:
  // yyyy-mm-dd, hh:mm:ss or yyyy-mm-dd hh:mm:ss[.f...].
  private LocalDateTime parseDateTime(String text, int dateTimeType, String parmKey)
    throws Exception
  {
    try
    {
      if (dateTimeType == DATE_TYPE)
        return java.sql.Date.valueOf(text.trim()).toLocalDate().atStartOfDay();
      if (dateTimeType == TIME_TYPE)
        return LocalDate.ofEpochDay(0).atTime(Time.valueOf(text.trim()).toLocalTime());
      // Any type that is not DATE or TIME reaches here as TIMESTAMP, in the form yyyy-mm-dd
      // hh:mm:ss[.f...].
      return Timestamp.valueOf(text.trim()).toLocalDateTime();
    } //try
    catch(IllegalArgumentException e)
    {
      Object[] parms = { XfRes.Bundle.getString(parmKey), text };
      throw new Exception(MessageFormat.format(
                             XfRes.Bundle.getString("badParmValue")
                            ,parms));
    } //catch
  } //parseDateTime()

  // Parses "col, code[; col, code...]"; an entry may be in parentheses.
  // Each element of the result is { column index, period code }.
  private Vector parseOptColumns(String tableName, String optColumnList)
    throws Exception
  {
    Vector optColumns = new Vector();
    // A null or blank list means no optional columns.
    if (optColumnList == null || optColumnList.trim().length() == 0)
      return optColumns;

    XfStringTokenizer entries = new XfStringTokenizer(optColumnList, ";");
    while (entries.hasMoreTokens())
    {
      String entry = entries.nextToken().trim();
      // The parentheses are removed only when both are present.
      if (entry.startsWith("(") && entry.endsWith(")"))
        entry = entry.substring(1, entry.length() - 1);
      XfStringTokenizer parts = new XfStringTokenizer(entry, ",");
      int code = 0;
      // Code stays 0 unless exactly one token follows the name, so "col" or "col, 1, 2" falls to
      // the range check, as does a code that is not a number.
      String columnName = parts.hasMoreTokens() ? parts.nextToken() : "";
      try
      {
        if (parts.countTokens() == 1)
          code = Integer.parseInt(parts.nextToken().trim());
      } //try
      catch(NumberFormatException e)
      {
        code = 0;
      } //catch
      // Codes from JULIAN_PERIOD to PERIOD_NUMBER are taken as one contiguous range.
      if (code < JULIAN_PERIOD || code > PERIOD_NUMBER)
      {
        Object[] parms = { entry };
        throw new Exception(MessageFormat.format(
                               XfRes.Bundle.getString("invalidParm")
                              ,parms));
      } //if
      // The code is checked before the column is looked up, so a bad code is reported ahead of a
      // missing column.
      optColumns.addElement(new int[] { findColumn(tableName, columnName), code });
    } //while
    return optColumns;
  } //parseOptColumns()

  // The start value plus count steps of the resolution; months are added
  // from the start, so 31 January gives 28 February, then 31 March.
  private static LocalDateTime step(LocalDateTime start, int resolution, int count)
  {
    switch (resolution)
    {
      case DAY_RESOLUTION:       return start.plusDays(count);
      case WEEK_RESOLUTION:      return start.plusWeeks(count);
      case MONTH_RESOLUTION:     return start.plusMonths(count);
      // 3L and the other long factors keep the multiplication in long.
      case QUARTER_RESOLUTION:   return start.plusMonths(3L * count);
      case YEAR_RESOLUTION:      return start.plusYears(count);
      case BI_WEEKLY_RESOLUTION: return start.plusWeeks(2L * count);
      case QUAD_WEEK_RESOLUTION: return start.plusWeeks(4L * count);
      case HOUR_RESOLUTION:      return start.plusHours(count);
      default:                   return start.plusMinutes(count);
    } //switch
  } //step()

  // The value of a date/time column of the given JDBC type.
  private static Object toSqlValue(LocalDateTime value, int dateTimeType)
  {
    if (dateTimeType == DATE_TYPE)
      return java.sql.Date.valueOf(value.toLocalDate());
    if (dateTimeType == TIME_TYPE)
      return Time.valueOf(value.toLocalTime());
    return Timestamp.valueOf(value);
  } //toSqlValue()

  // The period of a value: weeks start on Sunday and week 1 holds the
  // first day, as DB2's DAYOFWEEK and WEEK count.
  private static Object periodValue(LocalDateTime value, int code)
  {
    LocalDate day = value.toLocalDate();
    // getValue gives 1 for Monday through 7 for Sunday; this maps Sunday to 1, Monday to 2 and
    // Saturday to 7.
    int dayOfWeek = day.getDayOfWeek().getValue() % 7 + 1;   // 1 = Sunday
    switch (code)
    {
      case JULIAN_PERIOD:
        // Julian day number, for example 2451545 for 2000-01-01.
        return Integer.valueOf((int) day.getLong(JulianFields.JULIAN_DAY));
      case HOUR_PERIOD:
        return Integer.valueOf(value.getHour());
      case DAY_IN_WEEK_PERIOD:
        return Integer.valueOf(dayOfWeek);
      case DAY_IN_MONTH_PERIOD:
        return Integer.valueOf(day.getDayOfMonth());
      case DAY_IN_YEAR_PERIOD:
        return Integer.valueOf(day.getDayOfYear());
      case WEEK_IN_MONTH_PERIOD:
        return Integer.valueOf(weekOf(day.getDayOfMonth(), dayOfWeek));
      case WEEK_IN_YEAR_PERIOD:
        return Integer.valueOf(weekOf(day.getDayOfYear(), dayOfWeek));
      case MONTH_IN_YEAR_PERIOD:
        return Integer.valueOf(day.getMonthValue());
      case QUARTER_PERIOD:
        // For example, May gives (5 - 1) / 3 + 1 = 2.
        return Integer.valueOf((day.getMonthValue() - 1) / 3 + 1);
      case YEAR_PERIOD:
        return Integer.valueOf(day.getYear());
      case DAY_NAME_PERIOD:
        // The day and month names are always English, whatever the default locale.
        return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
      default:
        // Every code in range that is not named above gets the month name.
        return day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    } //switch
  } //periodValue()

  // Week number of the n-th day of a month or year, weeks starting on
  // Sunday: the week of day 1 is week 1.
  private static int weekOf(int dayNumber, int dayOfWeek)
  {
    // The weekday of day 1, with 0 for Sunday; the + 7 corrects Java's negative remainder.
    // Example: day 10, a Tuesday (3), gives ((3 - 1 - 9) % 7 + 7) % 7 = 0, so day 1 was a Sunday
    // and day 10 is in week (9 + 0) / 7 + 1 = 2.
    int firstDayOfWeek = ((dayOfWeek - 1 - (dayNumber - 1)) % 7 + 7) % 7;  // 0 = Sunday
    return (dayNumber - 1 + firstDayOfWeek) / 7 + 1;
  } //weekOf()

  // A column name of the metadata, quoted for SQL.
  private static String quote(String columnName)
  {
    // Delimited identifiers keep the metadata name's case and any special characters.
    return "\"" + XfUtil.tweakDoubleQuotes(columnName) + "\"";
  } //quote()
} //class PeriodTableXf
