/*
 * Calls PIVOTDATA, which turns groups of input columns into rows. It writes one output row per
 * input row and per label, carries key columns across and numbers the rows in a sequence column.
 * connect() resets the output table, so each test starts with an empty PIV_OUT and the shared
 * SALES_W rows.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** PIVOTDATA through CALL. */
public class PivotXfSPTest {

    private static final String SETUP_OUT = "CREATE TABLE PIV_OUT(SEQ INT, STORE_ID VARCHAR(5), MON VARCHAR(5), SALES INT, UNITS INT)";

    private static Connection connect() throws Exception {
        Connection conn = XfTestSupport.install("PIVOT");
        // call() returns failures as messages instead of throwing. A DROP of an absent PIV_OUT, or
        // a CREATE of an existing SALES_W, therefore does not stop the setup. The final CREATE
        // uses run() and must succeed.
        XfTestSupport.call(conn, "DROP TABLE PIV_OUT");
        XfTestSupport.call(conn, "CREATE TABLE SALES_W(STORE VARCHAR(5), S_JAN INT, S_FEB INT, U_JAN INT, U_FEB INT)");
        // The NOT EXISTS guard inserts the two rows only into an empty SALES_W. The NULL is cast
        // so that this VALUES column has a type.
        XfTestSupport.call(conn, "INSERT INTO SALES_W SELECT * FROM (VALUES ('B',200,CAST(NULL AS INT),20,21),"
            + " ('A',100,110,10,11)) V WHERE NOT EXISTS (SELECT 1 FROM SALES_W)");
        XfTestSupport.run(conn, SETUP_OUT);
        return conn;
    }

    @Test
    public void pivotsColumnGroupsIntoRows() throws Exception {
        try (Connection conn = connect()) {
            // STORE is copied to STORE_ID, MON gets the labels JAN and FEB, and SALES and UNITS
            // each take one input column per label. Output follows STORE order, so A precedes B
            // even though B was inserted first.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PIVOTDATA('SALES_W','PIV_OUT','XLOG',3,'STORE,STORE_ID',"
                + "'MON,JAN,FEB','SALES,S_JAN,S_FEB;UNITS,U_JAN,U_FEB','SEQ,STORE')"));
            // Store B has no S_FEB, so its FEB row keeps a null SALES next to UNITS 21.
            assertEquals(Arrays.asList("1|A|JAN|100|10", "2|A|FEB|110|11", "3|B|JAN|200|20", "4|B|FEB|null|21"),
                XfTestSupport.rows(conn, "SELECT * FROM PIV_OUT ORDER BY SEQ"));
        }
    }

    @Test
    public void groupWithTooFewColumnsFailsAndInsertsNothing() throws Exception {
        try (Connection conn = connect()) {
            // SALES lists one input column for two labels, so the call fails with
            // pivotAggregationCount.
            String message = XfTestSupport.call(conn, "CALL IWH.PIVOTDATA('SALES_W','PIV_OUT','XLOG',4,'STORE,STORE_ID',"
                + "'MON,JAN,FEB','SALES,S_JAN;UNITS,U_JAN,U_FEB','SEQ,STORE')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("pivotAggregationCount")));
            // The count shows that no partial rows were written before the failure.
            assertEquals(Collections.singletonList("0"), XfTestSupport.rows(conn, "SELECT COUNT(*) FROM PIV_OUT"));
        }
    }

    @Test
    public void delimitedCarryOverTrailingCommaAndALastOtherType() throws Exception {
        try (Connection conn = XfTestSupport.install("PIVOT")) {
            XfTestSupport.run(conn, "CREATE TABLE PIN(\"Store Id\" VARCHAR(5), JAN INT, FEB INT)", "INSERT INTO PIN VALUES ('A',1,2)",
                "CREATE TABLE POUT(SEQ INT, STORE_ID VARCHAR(5), MON VARCHAR(5), VAL INT)",
                "CREATE TABLE PMIX(STORE VARCHAR(5), S_JAN INT, S_FEB DATE)", "INSERT INTO PMIX VALUES ('B',3,'1999-01-01')");
            // A delimited input column name is accepted. With only MON and VAL given, the labels
            // and values come from the remaining columns, JAN and FEB.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PIVOTDATA('PIN','POUT','XLOG',5,'\"Store Id\",STORE_ID','MON','VAL','SEQ')"));
            assertEquals(Arrays.asList("1|A|JAN|1", "2|A|FEB|2"), XfTestSupport.rows(conn, "SELECT * FROM POUT ORDER BY SEQ"));
            XfTestSupport.run(conn, "DELETE FROM POUT");
            // A trailing comma after FEB is ignored, giving the same two rows.
            assertNull(XfTestSupport.call(conn, "CALL IWH.PIVOTDATA('PIN','POUT','XLOG',6,'\"Store Id\",STORE_ID','MON,JAN,FEB,','VAL,JAN,FEB','SEQ')"));
            assertEquals(Arrays.asList("1|A|JAN|1", "2|A|FEB|2"), XfTestSupport.rows(conn, "SELECT * FROM POUT ORDER BY SEQ"));
            // PMIX mixes INT and DATE in its value columns, so the call fails with
            // homogeneousDataType, and POUT keeps the rows from the previous call.
            String message = XfTestSupport.call(conn, "CALL IWH.PIVOTDATA('PMIX','POUT','XLOG',7,'STORE,STORE_ID','MON,JAN,FEB','VAL,S_JAN,S_FEB','SEQ')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("homogeneousDataType")));
            assertEquals(Arrays.asList("1|A|JAN|1", "2|A|FEB|2"), XfTestSupport.rows(conn, "SELECT * FROM POUT ORDER BY SEQ"));
        }
    }
}
