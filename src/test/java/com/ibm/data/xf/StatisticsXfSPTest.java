/*
 * Calls STATISTICS, whose spec names a source column followed by pairs of a statistic number and
 * an output column, with an optional group column. The tests check grouped and overall results, a
 * set of derived statistics, tracing of the generated query and each kind of bad definition.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** STATISTICS through CALL. */
public class StatisticsXfSPTest {

    /**
     * The inserts and the two output tables are created only when the CREATE of SALES succeeds.
     */
    private static Connection connect() throws Exception {
        Connection conn = XfTestSupport.install("STATS");
        if (XfTestSupport.call(conn, "CREATE TABLE SALES(REGION VARCHAR(10), AMOUNT INTEGER)") == null) {
            XfTestSupport.run(conn, "INSERT INTO SALES VALUES ('EAST',10), ('EAST',20), ('WEST',5)",
                "CREATE TABLE SOUT(REGION VARCHAR(10), N INTEGER, TOTAL INTEGER, HIGH INTEGER)",
                "CREATE TABLE SALL(N INTEGER, TOTAL INTEGER, HIGH INTEGER)");
        }
        return conn;
    }

    @Test
    public void countSumAndMaximumPerGroupAndOverall() throws Exception {
        try (Connection conn = connect()) {
            // EAST has 10 and 20, giving N 2, TOTAL 30 and HIGH 20. WEST has only 5, so all three
            // of its columns are 1, 5 and 5.
            assertNull(XfTestSupport.call(conn, "CALL IWH.STATISTICS('SALES','SOUT','XLOG:8',1,"
                + "'AMOUNT, 1, N, 2, TOTAL, 8, HIGH','REGION')"));
            assertEquals(Arrays.asList("EAST|2|30|20", "WEST|1|5|5"), XfTestSupport.rows(conn, "SELECT * FROM SOUT ORDER BY 1"));
            // With a NULL group column, all three rows form one group: 3 values, a sum of 35 and a
            // maximum of 20.
            assertNull(XfTestSupport.call(conn, "CALL IWH.STATISTICS('SALES','SALL','XLOG',2,'AMOUNT, 1, N, 2, TOTAL, 8, HIGH',NULL)"));
            assertEquals(Arrays.asList("3|35|20"), XfTestSupport.rows(conn, "SELECT * FROM SALL"));
            // at logging level 8 the tables trace the query they run
            assertEquals(Arrays.asList("1"), XfTestSupport.rows(conn,
                "SELECT COUNT(*) FROM XLOG WHERE RUN_ID = 1 AND MSG_TEXT LIKE '%SQL: SELECT \"REGION\", COUNT(\"AMOUNT\")%'"));
        }
    }

    @Test
    public void populationVarianceAndDerivedStatistics() throws Exception {
        try (Connection conn = XfTestSupport.install("STATS")) {
            XfTestSupport.run(conn, "CREATE TABLE V(X DOUBLE)", "INSERT INTO V VALUES (2),(4),(4),(4),(5),(5),(7),(9)",
                "CREATE TABLE VOUT(VA DOUBLE, SD DOUBLE, SE DOUBLE, CV DOUBLE, R DOUBLE, A DOUBLE, LO DOUBLE)");
            // The eight values have a mean of 5 and squared deviations summing to 32, so the
            // variance 32/8 = 4 divides by n, not n - 1. SD is 2, SE is 2/sqrt(8), CV is 2/5 =
            // 0.4, R is 9 - 2 = 7, A is 5 and LO is 2.
            assertNull(XfTestSupport.call(conn, "CALL IWH.STATISTICS('V','VOUT','XLOG',3,"
                + "'X, 4, VA, 5, SD, 6, SE, 10, CV, 9, R, 3, A, 7, LO',NULL)"));
            assertArrayEquals(new double[] {4.0, 2.0, 2.0 / Math.sqrt(8), 0.4, 7.0, 5.0, 2.0},
                XfTestSupport.numbers(conn, "SELECT * FROM VOUT"), 1e-9);
        }
    }

    @Test
    public void badDefinitionsFail() throws Exception {
        try (Connection conn = connect()) {
            // The cases, in order: input and output are the same table; the spec ends after a
            // statistic number with no output column; 44 is refused as unsupported; REGION is a
            // VARCHAR that statistic 2 rejects; and a blank spec counts as missing.
            String[][] cases = {
                {"statTablesIdentical", "'SALES','SALES','XLOG',4,'AMOUNT, 1, N'"},
                {"statUnexpectedEndOfParm", "'SALES','SALL','XLOG',4,'AMOUNT, 1'"},
                {"statIdNotSupported", "'SALES','SALL','XLOG',4,'AMOUNT, 44, N'"},
                {"statColTypeNotValid", "'SALES','SALL','XLOG',4,'REGION, 2, N'"},
                {"missingReqParm", "'SALES','SALL','XLOG',4,' '"},
            };
            for (String[] c : cases) {
                // Every case appends a NULL group column and runs under id 4, so the log query
                // below finds the single message with id 14078.
                String message = XfTestSupport.call(conn, "CALL IWH.STATISTICS(" + c[1] + ",NULL)");
                assertTrue(c[0] + ": " + message, message != null && message.startsWith(XfTestSupport.shownId(c[0])));
            }
            assertEquals(Arrays.asList("IWH14078E The column REGION does not have a data type that statistic 2 accepts."),
                XfTestSupport.rows(conn, "SELECT MSG_TEXT FROM XLOG WHERE RUN_ID = 4 AND MSG_ID = 14078"));
        }
    }
}
