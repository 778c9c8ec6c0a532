/*
 * Calls SUBTOTAL, which writes a running total of one column into another. The total restarts at
 * each period boundary of a date column and within each value of an optional group column. The
 * tests check monthly and weekly totals per store, week and half-month boundaries, and failures
 * for a bad period and a table without a primary key.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** SUBTOTAL through CALL. */
public class SubtotalXfSPTest {

    /**
     * The rows go in only when the CREATE of SALES succeeds. Two of them have a NULL store, and
     * those still form their own group.
     */
    private static Connection connect() throws Exception {
        Connection conn = XfTestSupport.install("SUBTOTAL");
        if (XfTestSupport.call(conn, "CREATE TABLE SALES(ID INT NOT NULL PRIMARY KEY, STORE VARCHAR(5), SDATE DATE,"
            + " AMT DOUBLE, MTD DOUBLE)") == null) {
            XfTestSupport.run(conn, "INSERT INTO SALES (ID, STORE, SDATE, AMT) VALUES (1,'S1','1998-01-05',10),"
                + " (2,'S1','1998-01-20',20), (3,'S1','1998-02-03',5), (4,'S2','1998-01-07',7), (5,'S2','1998-01-09',3),"
                + " (6,NULL,'1998-01-08',1), (7,NULL,'1998-01-09',2)");
        }
        return conn;
    }

    private static final String MTD = "SELECT MTD FROM SALES ORDER BY ID";

    @Test
    public void monthToDateTotalsPerGroup() throws Exception {
        try (Connection conn = connect()) {
            // Period 3 restarts each month. S1 gives 10, then 10 + 20 = 30, then 5 in February; S2
            // gives 7 and 10; the NULL-store rows give 1 and 3.
            assertNull(XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('SALES','XLOG',1,'SDATE','STORE','(AMT,MTD,3)')"));
            assertEquals(Arrays.asList("10.0", "30.0", "5.0", "7.0", "10.0", "1.0", "3.0"), XfTestSupport.rows(conn, MTD));
            // Period 1 restarts each week, and this second call overwrites MTD. 1998-01-05 and
            // 1998-01-20 fall in different weeks, so S1's second row drops from 30 to 20, while
            // the S2 rows and the NULL-store rows each share a week.
            assertNull(XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('SALES','XLOG',1,'SDATE','STORE','(AMT,MTD,1)')"));
            assertEquals(Arrays.asList("10.0", "20.0", "5.0", "7.0", "10.0", "1.0", "3.0"), XfTestSupport.rows(conn, MTD));
        }
    }

    @Test
    public void weekStartsOnSundayAndSemiMonthOnThe16th() throws Exception {
        try (Connection conn = XfTestSupport.install("SUBTOTAL")) {
            XfTestSupport.run(conn, "CREATE TABLE DAYS(ID INT NOT NULL PRIMARY KEY, D DATE, AMT DOUBLE, TOT DOUBLE)",
                "INSERT INTO DAYS (ID, D, AMT) VALUES (1,'1998-01-10',1), (2,'1998-01-11',2), (3,'1998-01-15',4),"
                    + " (4,'1998-01-16',8), (5,'1998-01-31',16), (6,'1998-02-01',32)");
            // With no group column, 1998-01-11 is a Sunday and starts a new week, so the totals
            // run 1, 2, 2 + 4 = 6 and 6 + 8 = 14. 1998-01-31 and 1998-02-01 each fall in a later
            // week.
            assertNull(XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('DAYS','XLOG',1,'D',NULL,'(AMT,TOT,1)')"));
            assertEquals(Arrays.asList("1.0", "2.0", "6.0", "14.0", "16.0", "32.0"),
                XfTestSupport.rows(conn, "SELECT TOT FROM DAYS ORDER BY ID"));
            // Period 2 splits the month at the 16th. The total reaches 1 + 2 + 4 = 7 by the 15th,
            // restarts at 8 on the 16th, reaches 8 + 16 = 24 on the 31st, and February starts
            // again at 32.
            assertNull(XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('DAYS','XLOG',1,'D',NULL,'(AMT,TOT,2)')"));
            assertEquals(Arrays.asList("1.0", "3.0", "7.0", "8.0", "24.0", "32.0"),
                XfTestSupport.rows(conn, "SELECT TOT FROM DAYS ORDER BY ID"));
        }
    }

    @Test
    public void badPeriodAndMissingKeyFail() throws Exception {
        try (Connection conn = connect()) {
            // 6 is refused as a period.
            String message = XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('SALES','XLOG',1,'SDATE','STORE','(AMT,MTD,6)')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("STPeriodInvalid")));
            XfTestSupport.run(conn, "CREATE TABLE NOKEY(ID INT, SDATE DATE, AMT DOUBLE, MTD DOUBLE)");
            // NOKEY has no primary key, so the call fails with noPrimaryKey.
            message = XfTestSupport.call(conn, "CALL IWH.SUBTOTAL('NOKEY','XLOG',1,'SDATE',NULL,'(AMT,MTD,3)')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("noPrimaryKey")));
        }
    }
}
