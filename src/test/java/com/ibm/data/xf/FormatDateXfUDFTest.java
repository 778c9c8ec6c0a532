/*
 * Calls the installed FORMATDATE function from SQL. It checks a row-by-row conversion from one
 * date pattern to another and the error raised for text that does not match the input pattern.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import org.junit.Test;

/** FORMATDATE as the installer registers it, called in SQL. */
public class FormatDateXfUDFTest {

    @Test
    public void convertsEachRowAndKeepsNull() throws Exception {
        try (Connection conn = XfTestSupport.install("FMTDATE")) {
            XfTestSupport.run(conn, "CREATE TABLE DATES (ID INT, S VARCHAR(20))",
                "INSERT INTO DATES VALUES (1, '07/05/1999'), (2, '31/12/1998'), (3, NULL)");
            // Putting IWH on the function path lets the query below call FORMATDATE without a
            // schema.
            XfTestSupport.run(conn, "SET CURRENT FUNCTION PATH = IWH, SYSTEM PATH");
            // '07/05/1999' read as dd/MM/yyyy is 7 May, so it becomes 1999-05-07. The NULL row
            // stays null instead of failing.
            assertEquals(Arrays.asList("1|1999-05-07", "2|1998-12-31", "3|null"), XfTestSupport.rows(conn,
                "SELECT ID, FORMATDATE(S, 'dd/MM/yyyy', 'yyyy-MM-dd') FROM DATES ORDER BY ID"));
        }
    }

    @Test
    public void valueNotMatchingThePatternFails() throws Exception {
        try (Connection conn = XfTestSupport.install("FMTDATE")) {
            // The value is in yyyy-MM-dd form and cannot be read with dd/MM/yyyy, so the query
            // throws.
            XfTestSupport.rows(conn, "VALUES IWH.FORMATDATE('1999-05-07', 'dd/MM/yyyy', 'yyyy-MM-dd')");
            fail("no exception");
        } catch (SQLException e) {
            // String.valueOf guards against a null message or chain. The chained exception is
            // added because the detail may sit only there.
            String message = String.valueOf(e.getMessage()) + String.valueOf(e.getNextException());
            assertTrue(message, message.contains("1999-05-07") && message.contains("dd/MM/yyyy"));
        }
    }
}
