/*
 * Calls MOVINGAVERAGE on one price table to write a simple average, an exponential average and a
 * rolling sum over three periods. It then checks that a period of 1 is refused.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** MOVINGAVERAGE through CALL. */
public class MovingAverageXfSPTest {

    @Test
    public void simpleExponentialAndRollingSum() throws Exception {
        try (Connection conn = XfTestSupport.install("MOVAVG")) {
            // The IDs are not in date order, so the results only line up if the procedure walks
            // the rows by 'D ASC'.
            XfTestSupport.run(conn, "CREATE TABLE PRICES(ID INT NOT NULL PRIMARY KEY, D DATE, P DOUBLE, SMA3 DOUBLE,"
                + " EMA3 DOUBLE, RS3 DOUBLE)", "INSERT INTO PRICES (ID, D, P) VALUES (1,'1999-01-05',50),"
                + " (2,'1999-01-01',10), (3,'1999-01-03',30), (4,'1999-01-02',20), (5,'1999-01-04',40)");
            assertNull(XfTestSupport.call(conn, "CALL IWH.MOVINGAVERAGE('PRICES','XLOG',1,'D ASC',"
                + "'(P,SMA3,1,3);(P,EMA3,2,3);(P,RS3,3,3)')"));
            // In date order the prices are 10 to 50. SMA3 and RS3 start at the third row:
            // (10+20+30)/3 = 20 and 10+20+30 = 60. EMA3 uses weight 2/(3+1) = 0.5 seeded with 10,
            // giving 0.5*20 + 0.5*10 = 15, then 22.5, 31.25 and 40.625.
            assertEquals(Arrays.asList("null|null|null", "null|15.0|null", "20.0|22.5|60.0", "30.0|31.25|90.0",
                "40.0|40.625|120.0"), XfTestSupport.rows(conn, "SELECT SMA3, EMA3, RS3 FROM PRICES ORDER BY D"));
            String message = XfTestSupport.call(conn, "CALL IWH.MOVINGAVERAGE('PRICES','XLOG',1,'D ASC','(P,SMA3,1,1)')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("MAPeriodInvalid")));
        }
    }
}
