/*
 * Runs the ANOVA stored procedure through CALL on small tables and checks the summary rows in
 * ASUM, the per-group statistics in ASTAT and the message ids of rejected calls. Each test
 * installs the procedures into its own database. The tests expect call to return null when the
 * procedure succeeds and, when it fails, a message that starts with the shown form of a message
 * id.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** ANOVA through CALL. */
public class AnovaXfSPTest {

    @Test
    public void oneWayAnalysisOfVariance() throws Exception {
        try (Connection conn = XfTestSupport.install("ANOVA")) {
            // Groups A, B and C hold 3..5, 6..8 and 9..11, so their means are 4, 7 and 10 around a
            // grand mean of 7.
            XfTestSupport.run(conn, "CREATE TABLE SALES(REGION VARCHAR(10), AMOUNT INT)",
                "INSERT INTO SALES VALUES ('A',3),('A',4),('A',5),('B',6),('B',7),('B',8),('C',9),('C',10),('C',11)",
                "CREATE TABLE ASUM (KEYID INTEGER NOT NULL, SOURCE VARCHAR(20), DF INTEGER, SS DOUBLE, MS DOUBLE,"
                    + " FVALUE DOUBLE, PVALUE DOUBLE, PRIMARY KEY (KEYID))");
            assertNull(XfTestSupport.call(conn, "CALL IWH.ANOVA('SALES','ASUM','ASTAT','XLOG',1,'AMOUNT','REGION')"));
            assertEquals(Arrays.asList("Between Groups", "Within Groups", "Total"),
                XfTestSupport.rows(conn, "SELECT SOURCE FROM ASUM ORDER BY KEYID"));
            double n = Double.NaN;
            // Between groups, SS = 3*(9+0+9) = 54 on 2 df, so MS is 27. Within groups, each group
            // adds 1+0+1, giving SS 6 on 6 df and MS 1, so F = 27/1 = 27. The total SS is 60 on 8
            // df. Within Groups and Total carry no F or p value, so the expected array holds NaN
            // in those places.
            assertArrayEquals(new double[] {2, 54, 27, 27, 0.001, 6, 6, 1, n, n, 8, 60, n, n, n},
                XfTestSupport.numbers(conn, "SELECT DF, SS, MS, FVALUE, PVALUE FROM ASUM ORDER BY KEYID"), 1e-6);
            // VARIANCE divides by n-1: group A gives (1+0+1)/2 = 1.0, and the total gives 60/8 =
            // 7.5.
            assertEquals(Arrays.asList("A|3|12|4.0|1.0", "B|3|21|7.0|1.0", "C|3|30|10.0|1.0", "Total|9|63|7.0|7.5"),
                XfTestSupport.rows(conn, "SELECT VARIABLE, COUNT, \"SUM\", AVERAGE, VARIANCE FROM ASTAT ORDER BY KEYID"));
            // AMOUNT is both the data column and a grouping column here, and the call is expected
            // to fail with AVGroupColDataCol.
            String message = XfTestSupport.call(conn, "CALL IWH.ANOVA('SALES','ASUM','ASTAT','XLOG',2,'AMOUNT','REGION,AMOUNT')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("AVGroupColDataCol")));
        }
    }

    private static final String ROWS = "('a','x','p',1),('a','x','q',2),('a','y','p',3),('a','y','q',3.5),"
        + "('b','x','p',4),('b','x','q',5),('b','y','p',6),('b','y','q',8),"
        + "('c','x','p',2),('c','x','q',2.2),('c','y','p',2.5),('c','y','q',3)";

    /** AIN with the twelve rows, and an empty ASUM. */
    private static Connection twelveRows(String database) throws Exception {
        Connection conn = XfTestSupport.install(database);
        XfTestSupport.run(conn, "CREATE TABLE AIN(G VARCHAR(3), H VARCHAR(3), I VARCHAR(3), V DOUBLE)",
            "INSERT INTO AIN VALUES " + ROWS,
            "CREATE TABLE ASUM (KEYID INTEGER NOT NULL, SOURCE VARCHAR(20), DF INTEGER, SS DOUBLE, MS DOUBLE,"
                + " FVALUE DOUBLE, PVALUE DOUBLE, PRIMARY KEY (KEYID))");
        return conn;
    }

    @Test
    public void twoWayAnalysisOfVariance() throws Exception {
        try (Connection conn = twelveRows("ANOVA2")) {
            assertNull(XfTestSupport.call(conn, "CALL IWH.ANOVA('AIN','ASUM','ASTAT','XLOG',2,'V','G,H')"));
            // The within df of 6 is the 12 rows less the 6 G,H cells, and the total df is 12 - 1.
            assertEquals(Arrays.asList("G|2", "H|1", "(G)x(H)|2", "Within Groups|6", "Total|11"),
                XfTestSupport.rows(conn, "SELECT SOURCE, DF FROM ASUM ORDER BY KEYID"));
            double n = Double.NaN;
            // The four SS values add up to the total: 29.931667 + 8.003333 + 1.731667 + 3.27 =
            // 42.936667. The F for G is (29.931667/2)/(3.27/6) = 27.460245.
            assertArrayEquals(new double[] {29.931667, 27.460245, 0.000955, 8.003333, 14.685015, 0.008638,
                1.731667, 1.588685, 0.279447, 3.27, n, n, 42.936667, n, n},
                XfTestSupport.numbers(conn, "SELECT SS, FVALUE, PVALUE FROM ASUM ORDER BY KEYID"), 1e-6);
            assertEquals(12, XfTestSupport.rows(conn, "SELECT * FROM ASTAT").size());
        }
    }

    @Test
    public void threeWayAnalysisOfVarianceNeedsTwoValuesACell() throws Exception {
        try (Connection conn = twelveRows("ANOVA3")) {
            String message = XfTestSupport.call(conn, "CALL IWH.ANOVA('AIN','ASUM','ASTAT','XLOG',3,'V','G,H,I')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("AVCellCountBad")));
            // Adding a copy of every row with V + 0.5 gives each cell two values, each 0.25 from
            // the cell mean. The within SS is then 12 cells * 2 * 0.0625 = 1.5 on 12 df, and the
            // factor sums of squares double against the two-way run, as 29.931667 * 2 = 59.863333
            // for G.
            XfTestSupport.run(conn, "INSERT INTO AIN SELECT G, H, I, V + 0.5 FROM AIN");
            assertNull(XfTestSupport.call(conn, "CALL IWH.ANOVA('AIN','ASUM','ASTAT','XLOG',4,'V','G,H,I')"));
            assertEquals(Arrays.asList("G|2", "H|1", "I|1", "(G)x(H)|2", "(G)x(I)|2", "(H)x(I)|1", "(G)x(H)x(I)|2",
                "Within Groups|12", "Total|23"), XfTestSupport.rows(conn, "SELECT SOURCE, DF FROM ASUM ORDER BY KEYID"));
            assertArrayEquals(new double[] {59.863333, 16.006667, 4.506667, 3.463333, 1.363333, 0.106667, 0.563333,
                1.5, 87.373333}, XfTestSupport.numbers(conn, "SELECT SS FROM ASUM ORDER BY KEYID"), 1e-6);
        }
    }
}
