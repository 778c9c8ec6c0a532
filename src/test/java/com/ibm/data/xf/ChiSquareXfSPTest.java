package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** CHISQUARE through CALL. */
public class ChiSquareXfSPTest {

    @Test
    public void crossTabulatedTestAndCopyTable() throws Exception {
        try (Connection conn = XfTestSupport.install("CHISQ")) {
            XfTestSupport.run(conn, "CREATE TABLE CT(R VARCHAR(5), C VARCHAR(5), OBS INT)",
                "INSERT INTO CT VALUES ('A','X',10), ('A','Y',20), ('B','X',30), ('B','Y',40)",
                "CREATE TABLE CHIOUT (DF DOUBLE, CHI DOUBLE, SIG DOUBLE)");
            assertNull(XfTestSupport.call(conn, "CALL IWH.CHISQUARE('CT','CHIOUT','XLOG',1,'OBS',NULL,'R','C','CHICPY')"));
            assertArrayEquals(new double[] {1.0, 0.7936508, 0.3729985},
                XfTestSupport.numbers(conn, "SELECT DF, CHI, SIG FROM CHIOUT"), 1e-6);
            assertEquals(Arrays.asList("A|X|10.0|12.0", "A|Y|20.0|18.0", "B|X|30.0|28.0", "B|Y|40.0|42.0"),
                XfTestSupport.rows(conn, "SELECT * FROM CHICPY ORDER BY 1, 2"));
            String message = XfTestSupport.call(conn, "CALL IWH.CHISQUARE('CT','CHIOUT','XLOG',2,'OBS','OBS','R','C','CPY2')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("CSCpyNotValid2")));
        }
    }
}
