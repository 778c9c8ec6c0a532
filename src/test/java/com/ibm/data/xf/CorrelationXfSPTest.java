/*
 * Runs the CORRELATION procedure over small tables through SQL CALL and checks both the rows it
 * writes and the message it returns. A null message means success, and a non-null one starts with
 * the id of the failure. Each test gets its connection from connect(), which installs the
 * procedure and seeds the shared PTS table.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** CORRELATION through CALL. */
public class CorrelationXfSPTest {

    /**
     * The rows are inserted only when the CREATE TABLE call succeeds, so a PTS table that already
     * exists is not filled a second time.
     */
    private static Connection connect() throws Exception {
        Connection conn = XfTestSupport.install("CORR");
        if (XfTestSupport.call(conn, "CREATE TABLE PTS(G VARCHAR(5), X INT, Y INT)") == null) {
            XfTestSupport.run(conn, "INSERT INTO PTS VALUES ('A',1,2),('A',2,4),('A',3,5),('A',4,4),('A',5,5),"
                + "('B',1,3),('B',2,1),('B',3,2),('B',NULL,9)");
        }
        return conn;
    }

    @Test
    public void correlationPerGroupSkippingNulls() throws Exception {
        try (Connection conn = connect()) {
            XfTestSupport.run(conn, "CREATE TABLE COUT(XNAME VARCHAR(30), YNAME VARCHAR(30), G VARCHAR(5),"
                + " R DOUBLE, COV DOUBLE, T DOUBLE, P DOUBLE)");
            // R, COV, T and P are filled once per G group, and XNAME and YNAME receive the names
            // of the two compared columns.
            assertNull(XfTestSupport.call(conn, "CALL IWH.CORRELATION('PTS','COUT','XLOG',1,"
                + "'(XNAME, YNAME); X, Y, 101, R, 102, COV, 103, T, 104, P','G')"));
            assertEquals(Arrays.asList("X|Y|A", "X|Y|B"), XfTestSupport.rows(conn, "SELECT XNAME, YNAME, G FROM COUT ORDER BY G"));
            // Group A (x 1..5, y 2,4,5,4,5) has cross deviations summing to 6, so COV = 6/5 = 1.2,
            // r = 6/sqrt(10*6) = 0.7746 and t = r*sqrt(3)/sqrt(0.4) = 2.1213. Group B drops its
            // row with a NULL X, leaving three points with r = -0.5 and COV = -1/3, so the Y of 9
            // never enters.
            assertArrayEquals(new double[] {0.774597, 1.2, 2.121320, 0.124027, -0.5, -0.333333, -0.577350, 0.666667},
                XfTestSupport.numbers(conn, "SELECT R, COV, T, P FROM COUT ORDER BY G"), 1e-6);
        }
    }

    @Test
    public void perfectCorrelationWritesNullAndFails() throws Exception {
        try (Connection conn = connect()) {
            XfTestSupport.run(conn, "CREATE TABLE LINE(X INT, Y INT)", "INSERT INTO LINE VALUES (0,2),(0,2),(2,0),(2,0)",
                "CREATE TABLE LOUT(XNAME VARCHAR(30), YNAME VARCHAR(30), R DOUBLE, T DOUBLE)");
            // All four points lie on y = 2 - x, so r is exactly -1 and t divides by zero. The row
            // is still written with R = -1.0 and T null, and the call reports corrNullResult.
            String message = XfTestSupport.call(conn, "CALL IWH.CORRELATION('LINE','LOUT','XLOG',2,'X, Y, 101, R, 103, T',NULL)");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("corrNullResult")));
            assertEquals(Arrays.asList("X|Y|-1.0|null"), XfTestSupport.rows(conn, "SELECT * FROM LOUT"));
            // Feeding the same points to the calculator directly shows that the T value behind
            // that null column is negative infinity.
            CorrXfCalculator calculator = new CorrXfCalculator();
            for (int x : new int[] {0, 0, 2, 2}) {
                calculator.calculate(x, 2 - x);
            }
            assertEquals(Double.NEGATIVE_INFINITY, calculator.getTValue(), 0.0);
        }
    }

    @Test
    public void groupOfTwoRowsWritesANullPValueAndFails() throws Exception {
        try (Connection conn = connect()) {
            XfTestSupport.run(conn, "CREATE TABLE TWO(G VARCHAR(5), X INT, Y INT)", "INSERT INTO TWO VALUES ('A',1,2),('A',2,3)",
                "CREATE TABLE TOUT(XNAME VARCHAR(30), YNAME VARCHAR(30), G VARCHAR(5), P DOUBLE)");
            // With only two rows, n - 2 = 0, so P comes out null and the call fails with
            // corrNullResult.
            String message = XfTestSupport.call(conn, "CALL IWH.CORRELATION('TWO','TOUT','XLOG',4,'(XNAME, YNAME); X, Y, 104, P','G')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("corrNullResult")));
            assertEquals(Arrays.asList("X|Y|A|null"), XfTestSupport.rows(conn, "SELECT * FROM TOUT"));
        }
    }

    @Test
    public void nameColumnThatIsNotVarcharFails() throws Exception {
        try (Connection conn = connect()) {
            // YNAME is CHAR rather than VARCHAR, which the procedure rejects for a name column.
            XfTestSupport.run(conn, "CREATE TABLE COUT2(XNAME VARCHAR(30), YNAME CHAR(30), G VARCHAR(5), R DOUBLE)");
            String message = XfTestSupport.call(conn, "CALL IWH.CORRELATION('PTS','COUT2','XLOG',3,'(XNAME, YNAME); X, Y, 101, R','G')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("corrInvalidDataTypeOneOutCol")));
        }
    }
}
