/*
 * Calls PERIODTABLE to fill calendar tables with one row per date or timestamp step, plus derived
 * columns named in a spec string. The tests cover a daily table with sequence and cycling period
 * columns, monthly timestamps that stop at an end value, and month-end steps with week numbers.
 * They also cover failures from bad parameters and a wrong column type.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** PERIODTABLE through CALL. */
public class PeriodTableXfSPTest {

    @Test
    public void daysWithDerivedSequenceAndPeriodColumns() throws Exception {
        try (Connection conn = XfTestSupport.install("PERIOD")) {
            XfTestSupport.run(conn, "CREATE TABLE CAL(D DATE, JUL INTEGER, DOW INTEGER, DNAME VARCHAR(10),"
                + " MNAME VARCHAR(10), SEQ INTEGER, PER INTEGER)");
            // Five daily rows start at 1999-01-30. JUL rises by one per day, DOW is 7 on Saturday
            // and 1 on Sunday, and SEQ starts at 10 and adds 5. PER holds 1 for two rows, then 2
            // for two rows, then wraps back to 1.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PERIODTABLE('CAL','XLOG',1,'D','1999-01-30',NULL,5,1,"
                + "'JUL,1;DOW,3;DNAME,11;MNAME,12;SEQ,13;PER,14',10,5,1,2,1,2)"));
            assertEquals(Arrays.asList("1999-01-30|2451209|7|Saturday|January|10|1",
                "1999-01-31|2451210|1|Sunday|January|15|1", "1999-02-01|2451211|2|Monday|February|20|2",
                "1999-02-02|2451212|3|Tuesday|February|25|2", "1999-02-03|2451213|4|Wednesday|February|30|1"),
                XfTestSupport.rows(conn, "SELECT * FROM CAL ORDER BY D"));
        }
    }

    @Test
    public void monthlyTimestampsUpToTheEnd() throws Exception {
        try (Connection conn = XfTestSupport.install("PERIOD")) {
            XfTestSupport.run(conn, "CREATE TABLE CAL2(TS TIMESTAMP, Q INTEGER, Y INTEGER)");
            // Months step from 1999-11-15 08:00 and stop before 2000-03-15, which lies past the
            // end value. Q and Y give the quarter and the year, so the step into January moves Q
            // from 4 to 1.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PERIODTABLE('CAL2','XLOG',1,'TS','1999-11-15 08:00:00',"
                + "'2000-03-01 00:00:00',NULL,3,'Q,9;Y,10',NULL,NULL,NULL,NULL,NULL,NULL)"));
            assertEquals(Arrays.asList("1999-11-15 08:00:00.0|4|1999", "1999-12-15 08:00:00.0|4|1999",
                "2000-01-15 08:00:00.0|1|2000", "2000-02-15 08:00:00.0|1|2000"),
                XfTestSupport.rows(conn, "SELECT * FROM CAL2 ORDER BY TS"));
        }
    }

    @Test
    public void monthEndStepsFromTheStartAndWeeksStartOnSunday() throws Exception {
        try (Connection conn = XfTestSupport.install("PERIOD")) {
            XfTestSupport.run(conn, "CREATE TABLE CAL3(D DATE, W INTEGER, WM INTEGER)");
            // Each step is measured from the start date, so 31 January gives 28 February and then
            // 31 March rather than 28 March. Weeks start on Sunday: 1999-01-01 is a Friday, so
            // week 2 begins on 3 January, and 31 January is week 6 of both the year and the month.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PERIODTABLE('CAL3','XLOG',1,'D','1999-01-31',NULL,3,3,"
                + "'(W,7);(WM,6)',NULL,NULL,NULL,NULL,NULL,NULL)"));
            assertEquals(Arrays.asList("1999-01-31|6|6", "1999-02-28|10|5", "1999-03-31|14|5"),
                XfTestSupport.rows(conn, "SELECT * FROM CAL3 ORDER BY D"));
        }
    }

    @Test
    public void conflictingOrBadParametersFail() throws Exception {
        try (Connection conn = XfTestSupport.install("PERIOD")) {
            XfTestSupport.run(conn, "CREATE TABLE CAL4(TS TIMESTAMP, Q INTEGER)");
            // Each case pairs the expected id with start, end, count and step values. End and
            // count together conflict, 10 is not an accepted step, and '1999-11-xx' is not a
            // timestamp.
            String[][] cases = {
                {"mutExclusiveParm", "'1999-11-15 08:00:00','2000-03-01 00:00:00',4,3"},
                {"badParmValue", "'1999-11-15 08:00:00',NULL,4,10"},
                {"badParmValue", "'1999-11-xx',NULL,4,1"},
            };
            for (String[] c : cases) {
                String message = XfTestSupport.call(conn, "CALL IWH.PERIODTABLE('CAL4','XLOG',1,'TS'," + c[1]
                    + ",NULL,NULL,NULL,NULL,NULL,NULL,NULL)");
                assertTrue(message, message != null && message.startsWith(XfTestSupport.shownId(c[0])));
            }
            // Q is an INTEGER, so using it as the date column fails with badColType.
            String message = XfTestSupport.call(conn, "CALL IWH.PERIODTABLE('CAL4','XLOG',1,'Q','1999-11-15',NULL,4,1,"
                + "NULL,NULL,NULL,NULL,NULL,NULL,NULL)");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("badColType")));
            // None of the failing calls left a row behind.
            assertEquals(Arrays.asList("0"), XfTestSupport.rows(conn, "SELECT COUNT(*) FROM CAL4"));
        }
    }
}
