/*
 * Exercises INVERTDATA through CALL. Each non-key input column becomes an output row, numbered in
 * SEQ and named in ITEM, and each distinct REGION value becomes an output column. The tests cover
 * nulls, mixed decimal scales, a column of another type and an empty input table.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** INVERTDATA through CALL. */
public class InvertXfSPTest {

    @Test
    public void invertsRowsIntoColumns() throws Exception {
        try (Connection conn = XfTestSupport.install("INVERT")) {
            XfTestSupport.run(conn, "CREATE TABLE SALES(REGION VARCHAR(10), JAN INT, FEB INT)",
                "INSERT INTO SALES VALUES ('West',30,NULL), ('East',10,20)",
                "CREATE TABLE INV_OUT(SEQ INT, ITEM VARCHAR(8))");
            // JAN and FEB become rows 1 and 2 in input column order. East and West become columns
            // with those exact mixed-case names, which is why the query quotes them.
            assertNull(XfTestSupport.call(conn, "CALL IWH.INVERTDATA('SALES','INV_OUT','XLOG',1,'REGION','SEQ, REGION')"));
            // West had no FEB value, so its cell in row 2 is null.
            assertEquals(Arrays.asList("1|JAN|10|30", "2|FEB|20|null"),
                XfTestSupport.rows(conn, "SELECT SEQ, ITEM, \"East\", \"West\" FROM INV_OUT ORDER BY SEQ"));
        }
    }

    @Test
    public void decimalColumnsKeepTheirDigitsAndALastOtherTypeFails() throws Exception {
        try (Connection conn = XfTestSupport.install("INVERT")) {
            XfTestSupport.run(conn, "CREATE TABLE DEC_IN(REGION VARCHAR(10), JAN DECIMAL(10,0), FEB DECIMAL(5,4))",
                "INSERT INTO DEC_IN VALUES ('West',1234567890,1.2345)", "CREATE TABLE DEC_OUT(SEQ INT, ITEM VARCHAR(8))",
                "CREATE TABLE MIX_IN(REGION VARCHAR(10), JAN INT, FEB DATE)", "INSERT INTO MIX_IN VALUES ('West',1,'1999-01-01')",
                "CREATE TABLE MIX_OUT(SEQ INT, ITEM VARCHAR(8))");
            assertNull(XfTestSupport.call(conn, "CALL IWH.INVERTDATA('DEC_IN','DEC_OUT','XLOG',3,'REGION','SEQ, REGION')"));
            // JAN is DECIMAL(10,0) and FEB is DECIMAL(5,4), yet both land in one West column. That
            // column shows 1234567890.0000 and 1.2345, so neither value loses digits.
            assertEquals(Arrays.asList("1|JAN|1234567890.0000", "2|FEB|1.2345"),
                XfTestSupport.rows(conn, "SELECT SEQ, ITEM, \"West\" FROM DEC_OUT ORDER BY SEQ"));
            // MIX_IN ends with a DATE column after an INT one, so the columns cannot share one
            // output type and the call fails with homogeneousDataType.
            String message = XfTestSupport.call(conn, "CALL IWH.INVERTDATA('MIX_IN','MIX_OUT','XLOG',4,'REGION','SEQ, REGION')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("homogeneousDataType")));
        }
    }

    @Test
    public void emptyInputFailsAndKeepsTheTemplate() throws Exception {
        try (Connection conn = XfTestSupport.install("INVERT")) {
            XfTestSupport.run(conn, "CREATE TABLE EMPTY_IN(REGION VARCHAR(10), JAN INT)",
                "CREATE TABLE TEMPLATE(SEQ INT, ITEM VARCHAR(8))");
            // EMPTY_IN has no rows, so the call fails with noRowsInTable.
            String message = XfTestSupport.call(conn, "CALL IWH.INVERTDATA('EMPTY_IN','TEMPLATE','XLOG',2,'REGION','SEQ, REGION')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("noRowsInTable")));
            // Reading the catalog confirms that TEMPLATE still has only its SEQ and ITEM columns,
            // in that order, after the failure.
            assertEquals(Arrays.asList("SEQ", "ITEM"), XfTestSupport.rows(conn, "SELECT C.COLUMNNAME FROM SYS.SYSCOLUMNS C"
                + " JOIN SYS.SYSTABLES T ON C.REFERENCEID = T.TABLEID WHERE T.TABLENAME = 'TEMPLATE' ORDER BY C.COLUMNNUMBER"));
        }
    }
}
