/*
 * Calls REGRESSION on one five-point table and checks the three result tables it fills: overall
 * statistics, an analysis of variance and per-variable coefficients. It also checks parameter
 * errors, and a failure on an all-zero independent column whose detail goes to the log table.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.Test;

/** REGRESSION through CALL. */
public class RegressionXfSPTest {

    /**
     * The rows go in, and RSTAT is created, only when the CREATE of RIN succeeds, so an existing
     * RIN is not filled twice.
     */
    private static Connection connect() throws Exception {
        Connection conn = XfTestSupport.install("REGRESS");
        if (XfTestSupport.call(conn, "CREATE TABLE RIN(X INT, Y INT)") == null) {
            XfTestSupport.run(conn, "INSERT INTO RIN VALUES (1,2),(2,4),(3,5),(4,4),(5,5)",
                "CREATE TABLE RSTAT (KEYID INTEGER NOT NULL, STATISTICS VARCHAR(50), VALUE DOUBLE, PRIMARY KEY (KEYID))");
        }
        return conn;
    }

    @Test
    public void simpleLinearRegression() throws Exception {
        try (Connection conn = connect()) {
            assertNull(XfTestSupport.call(conn, "CALL IWH.REGRESSION('RIN','RSTAT','RANOVA','RVAR','XLOG',1,'Y','X')"));
            // With x 1..5 and y 2,4,5,4,5, r = 0.7746 and r squared is 0.6. The adjusted value is
            // 1 - 0.4*4/3 = 0.4667, and the standard error is sqrt(2.4/3) = 0.8944.
            assertArrayEquals(new double[] {0.7745967, 0.6, 0.4666667, 0.8944272},
                XfTestSupport.numbers(conn, "SELECT VALUE FROM RSTAT ORDER BY KEYID"), 1e-6);
            double n = Double.NaN;
            // The rows are regression, residual and total. Regression SS is 3.6 on 1 degree of
            // freedom, and residual SS is 2.4 on 3, giving MS 0.8, so F = 3.6/0.8 = 4.5. The
            // residual row has no F or P, and the total row has only DF 4 and SS 6.0.
            assertArrayEquals(new double[] {1, 3.6, 3.6, 4.5, 0.124027, 3, 2.4, 0.8, n, n, 4, 6.0, n, n, n},
                XfTestSupport.numbers(conn, "SELECT DF, SS, MS, FVALUE, PVALUE FROM RANOVA ORDER BY KEYID"), 1e-6);
            assertEquals(Arrays.asList("Constant", "X"), XfTestSupport.rows(conn, "SELECT VARIABLE FROM RVAR ORDER BY KEYID"));
            // The slope is 6/10 = 0.6 and the constant is 4 - 0.6*3 = 2.2. The slope's standard
            // error is sqrt(0.8/10) = 0.2828, and its t of 2.1213 and p of 0.1240 match the
            // correlation t and p for the same points.
            assertArrayEquals(new double[] {2.2, 0.938083, 2.345208, 0.100743, 0.6, 0.282843, 2.121320, 0.124027},
                XfTestSupport.numbers(conn, "SELECT REG_COEFF, SE_REG_COEFF, TSTAT, PVALUE FROM RVAR ORDER BY KEYID"), 1e-6);
        }
    }

    @Test
    public void dependentAsIndependentAndEmptyTableNameFail() throws Exception {
        try (Connection conn = connect()) {
            // Y is listed among the independent columns while also being the dependent one.
            String message = XfTestSupport.call(conn, "CALL IWH.REGRESSION('RIN','RSTAT','RANOVA','RVAR','XLOG',2,'Y','X,Y')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("RGIndepDataColEQDep")));
            // The empty table name is bound as a parameter, and this failure is caught as a thrown
            // SQLException rather than read from call().
            try (CallableStatement call = conn.prepareCall("CALL IWH.REGRESSION(?,'RSTAT','RANOVA','RVAR','XLOG',3,'Y','X')")) {
                call.setString(1, new String(""));
                call.execute();
                message = null;
            } catch (SQLException e) {
                message = e.getMessage();
            }
            assertTrue(message, message.startsWith(XfTestSupport.shownId("missingReqParm")));
        }
    }

    @Test
    public void allZeroIndependentColumnFailsInTheDecomposition() throws Exception {
        try (Connection conn = connect()) {
            XfTestSupport.run(conn, "CREATE TABLE RZ(X INT, Z INT, Y INT)", "INSERT INTO RZ SELECT X, 0, Y FROM RIN");
            // Z is 0 on every row, so the coefficient step cannot be solved. The call returns the
            // generic XfStatError id, while the specific text is logged under run 4.
            String message = XfTestSupport.call(conn, "CALL IWH.REGRESSION('RZ','RSTAT','RANOVA','RVAR','XLOG',4,'Y','X,Z')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("XfStatError")));
            assertEquals(Arrays.asList("IWH14016E RegressionXfSP.calBCoeff: an input value is not valid"),
                XfTestSupport.errors(conn, "XLOG", 4));
        }
    }
}
