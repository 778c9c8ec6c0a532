/*
 * Calls KEYTABLE on one table three times: once to fill only the NULL keys, once to rewrite every
 * key, and once with a zero step that is refused.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** KEYTABLE through CALL. */
public class KeyTableXfSPTest {

    @Test
    public void fillsMissingKeysThenOverwritesAll() throws Exception {
        try (Connection conn = XfTestSupport.install("KEYTABLE")) {
            XfTestSupport.run(conn, "CREATE TABLE T(K INT, NAME VARCHAR(5))",
                "INSERT INTO T VALUES (1,'a'), (NULL,'b'), (5,'c'), (NULL,'d')");
            // Existing keys 1 and 5 stay. The two NULL keys become 15 and 25, counting up in steps
            // of 10 from the highest key, 5.
            assertNull(XfTestSupport.call(conn, "CALL IWH.KEYTABLE('T','XLOG',1,'K',NULL,NULL,NULL,10,0)"));
            assertEquals(Arrays.asList("1|a", "15|b", "5|c", "25|d"), XfTestSupport.rows(conn, "SELECT * FROM T ORDER BY NAME"));
            // This time every row is renumbered from 100 in steps of 1, so a, b, c and d get 100
            // to 103.
            assertNull(XfTestSupport.call(conn, "CALL IWH.KEYTABLE('T','XLOG',1,'K',100,NULL,NULL,1,1)"));
            assertEquals(Arrays.asList("100|a", "101|b", "102|c", "103|d"), XfTestSupport.rows(conn, "SELECT * FROM T ORDER BY NAME"));
            // A step of 0 is refused with badParmValue.
            String message = XfTestSupport.call(conn, "CALL IWH.KEYTABLE('T','XLOG',2,'K',100,NULL,NULL,0,1)");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("badParmValue")));
        }
    }
}
