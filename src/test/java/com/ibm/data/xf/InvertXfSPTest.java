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
            assertNull(XfTestSupport.call(conn, "CALL IWH.INVERTDATA('SALES','INV_OUT','XLOG',1,'REGION','SEQ, REGION')"));
            assertEquals(Arrays.asList("1|JAN|10|30", "2|FEB|20|null"),
                XfTestSupport.rows(conn, "SELECT SEQ, ITEM, \"East\", \"West\" FROM INV_OUT ORDER BY SEQ"));
        }
    }

    @Test
    public void emptyInputFailsAndKeepsTheTemplate() throws Exception {
        try (Connection conn = XfTestSupport.install("INVERT")) {
            XfTestSupport.run(conn, "CREATE TABLE EMPTY_IN(REGION VARCHAR(10), JAN INT)",
                "CREATE TABLE TEMPLATE(SEQ INT, ITEM VARCHAR(8))");
            String message = XfTestSupport.call(conn, "CALL IWH.INVERTDATA('EMPTY_IN','TEMPLATE','XLOG',2,'REGION','SEQ, REGION')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("noRowsInTable")));
            assertEquals(Arrays.asList("SEQ", "ITEM"), XfTestSupport.rows(conn, "SELECT C.COLUMNNAME FROM SYS.SYSCOLUMNS C"
                + " JOIN SYS.SYSTABLES T ON C.REFERENCEID = T.TABLEID WHERE T.TABLENAME = 'TEMPLATE' ORDER BY C.COLUMNNUMBER"));
        }
    }
}
