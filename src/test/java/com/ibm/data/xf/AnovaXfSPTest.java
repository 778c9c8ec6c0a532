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
            XfTestSupport.run(conn, "CREATE TABLE SALES(REGION VARCHAR(10), AMOUNT INT)",
                "INSERT INTO SALES VALUES ('A',3),('A',4),('A',5),('B',6),('B',7),('B',8),('C',9),('C',10),('C',11)",
                "CREATE TABLE ASUM (KEYID INTEGER NOT NULL, SOURCE VARCHAR(20), DF INTEGER, SS DOUBLE, MS DOUBLE,"
                    + " FVALUE DOUBLE, PVALUE DOUBLE, PRIMARY KEY (KEYID))");
            assertNull(XfTestSupport.call(conn, "CALL IWH.ANOVA('SALES','ASUM','ASTAT','XLOG',1,'AMOUNT','REGION')"));
            assertEquals(Arrays.asList("Between Groups", "Within Groups", "Total"),
                XfTestSupport.rows(conn, "SELECT SOURCE FROM ASUM ORDER BY KEYID"));
            double n = Double.NaN;
            assertArrayEquals(new double[] {2, 54, 27, 27, 0.001, 6, 6, 1, n, n, 8, 60, n, n, n},
                XfTestSupport.numbers(conn, "SELECT DF, SS, MS, FVALUE, PVALUE FROM ASUM ORDER BY KEYID"), 1e-6);
            assertEquals(Arrays.asList("A|3|12|4.0|1.0", "B|3|21|7.0|1.0", "C|3|30|10.0|1.0", "Total|9|63|7.0|7.5"),
                XfTestSupport.rows(conn, "SELECT VARIABLE, COUNT, \"SUM\", AVERAGE, VARIANCE FROM ASTAT ORDER BY KEYID"));
            String message = XfTestSupport.call(conn, "CALL IWH.ANOVA('SALES','ASUM','ASTAT','XLOG',2,'AMOUNT','REGION,AMOUNT')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("AVGroupColDataCol")));
        }
    }
}
