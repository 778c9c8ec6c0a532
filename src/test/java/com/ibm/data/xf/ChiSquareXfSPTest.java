/*
 * Runs the CHISQUARE stored procedure through CALL for a cross-tabulated test and a
 * one-dimensional test. It checks the degrees of freedom, statistic and significance written to
 * the output table, the copy table of observed and expected counts, and the message ids of
 * rejected calls.
 */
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
            // Row totals 30 and 70 and column totals 40 and 60 over 100 give expected counts 12,
            // 18, 28 and 42. Each cell is 2 away from its expected count, so chi = 4/12 + 4/18 +
            // 4/28 + 4/42 = 0.7936508 on (2-1)*(2-1) = 1 df.
            assertArrayEquals(new double[] {1.0, 0.7936508, 0.3729985},
                XfTestSupport.numbers(conn, "SELECT DF, CHI, SIG FROM CHIOUT"), 1e-6);
            assertEquals(Arrays.asList("A|X|10.0|12.0", "A|Y|20.0|18.0", "B|X|30.0|28.0", "B|Y|40.0|42.0"),
                XfTestSupport.rows(conn, "SELECT * FROM CHICPY ORDER BY 1, 2"));
            // Passing OBS again as the sixth argument, together with copy table CPY2, is expected
            // to fail with CSCpyNotValid2.
            String message = XfTestSupport.call(conn, "CALL IWH.CHISQUARE('CT','CHIOUT','XLOG',2,'OBS','OBS','R','C','CPY2')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("CSCpyNotValid2")));
        }
    }

    @Test
    public void oneDimensionalReadsTheNamedColumnsAndCreatesTheOutputTable() throws Exception {
        try (Connection conn = XfTestSupport.install("CHISQ")) {
            XfTestSupport.run(conn, "CREATE TABLE C1(EX DOUBLE, NAME VARCHAR(5), OBS DOUBLE)",
                "INSERT INTO C1 VALUES (25,'a',20), (25,'b',30), (50,'c',50)", "CREATE TABLE C1OUT (DF DOUBLE, CHI DOUBLE, SIG DOUBLE)");
            assertNull(XfTestSupport.call(conn, "CALL IWH.CHISQUARE('C1','C1OUT','XLOG',3,'OBS','EX','NAME',NULL,NULL)"));
            // Expected counts 25, 25, 50 against observed counts 20, 30, 50 give chi = 1 + 1 + 0 =
            // 2 on 3 - 1 = 2 df. With two df the significance is e^-1 = 0.3678794.
            assertArrayEquals(new double[] {2.0, 2.0, 0.3678794}, XfTestSupport.numbers(conn, "SELECT * FROM C1OUT"), 1e-6);
            // The test never creates C1NEW, so reading it back shows that the call made the output
            // table.
            assertNull(XfTestSupport.call(conn, "CALL IWH.CHISQUARE('C1','C1NEW','XLOG',4,'OBS','EX','NAME',NULL,NULL)"));
            assertArrayEquals(new double[] {2.0, 2.0, 0.3678794}, XfTestSupport.numbers(conn, "SELECT * FROM C1NEW"), 1e-6);
        }
    }

    @Test
    public void nullCategoryCannotBeCrossTabulated() throws Exception {
        try (Connection conn = XfTestSupport.install("CHISQ")) {
            XfTestSupport.run(conn, "CREATE TABLE C2(R VARCHAR(3), C VARCHAR(3), N INT)",
                "INSERT INTO C2 VALUES ('A','X',10), ('A','Y',20), ('B','X',30), ('B','Y',NULL), (NULL,'X',5)",
                "CREATE TABLE C2OUT (DF DOUBLE, CHI DOUBLE, SIG DOUBLE)");
            // C2 has a row whose R is NULL, and the call is expected to fail with
            // CSCannotCrossTab.
            String message = XfTestSupport.call(conn, "CALL IWH.CHISQUARE('C2','C2OUT','XLOG',5,'N',NULL,'R','C',NULL)");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("CSCannotCrossTab")));
        }
    }
}
