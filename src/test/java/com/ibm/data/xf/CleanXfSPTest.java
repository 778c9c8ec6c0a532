/*
 * Runs the CLEAN stored procedure through CALL with a semicolon separated list of column rules,
 * whose comma separated fields name a rule table and its columns. It checks the cleaned rows
 * copied to the output table and the log entry of a rejected call.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** CLEAN through CALL. */
public class CleanXfSPTest {

    @Test
    public void cleansMapsClipsAndCopiesDates() throws Exception {
        try (Connection conn = XfTestSupport.install("CLEAN")) {
            XfTestSupport.run(conn,
                "CREATE TABLE IN_T(ID INT, CITY VARCHAR(20), AMT DECIMAL(7,2), D DATE)",
                "INSERT INTO IN_T VALUES (1,'new  york ',10.00,'1999-05-07'), (2,'NYC',-5.00,NULL),"
                    + " (3,'boston',250.00,'1999-05-08'), (4,NULL,99.00,NULL), (5,' Chicago  ',NULL,NULL)",
                "CREATE TABLE CITYMAP(FROMV VARCHAR(20), TOV VARCHAR(20))",
                "INSERT INTO CITYMAP VALUES ('NEW%','New York'), ('nyc','New York'), ('BOS%','Boston')",
                "CREATE TABLE AMTCLIP(LO DECIMAL(7,2), LOV DECIMAL(7,2), HI DECIMAL(7,2), HIV DECIMAL(7,2))",
                "INSERT INTO AMTCLIP VALUES (0,0,100,100)",
                "CREATE TABLE OUT_T(ID INT, CITY VARCHAR(20), AMT DECIMAL(7,2), D DATE)");
            // ID and D are copied as they are. CITY is looked up in CITYMAP by the FROMV patterns,
            // and AMT is clipped by the single AMTCLIP range.
            assertNull(XfTestSupport.call(conn, "CALL IWH.CLEAN('IN_T','OUT_T','XLOG',7,'ID; CITY, , CITYMAP, , 1,"
                + " (FROMV, TOV), , , , 0, 1; AMT, , AMTCLIP, , 3, (LO, LOV, HI, HIV); D')"));
            // The expected rows show the mapping matching without regard to case: 'new  york '
            // matches 'NEW%' and 'NYC' matches 'nyc'. The unmatched ' Chicago  ' is trimmed and
            // NULLs are left alone. AMT -5.00 is raised to 0.00 and 250.00 is lowered to 100.00.
            assertEquals(Arrays.asList("1|New York|10.00|1999-05-07", "2|New York|0.00|null",
                "3|Boston|100.00|1999-05-08", "4|null|99.00|null", "5|Chicago|null|null"),
                XfTestSupport.rows(conn, "SELECT * FROM OUT_T ORDER BY ID"));
        }
    }

    @Test
    public void ruleOnDoubleColumn() throws Exception {
        try (Connection conn = XfTestSupport.install("CLEAN")) {
            XfTestSupport.run(conn, "CREATE TABLE DIN(ID INT, X DOUBLE)", "INSERT INTO DIN VALUES (1, -2.5), (2, 7.0)",
                "CREATE TABLE DCLIP(LO DOUBLE, LOV DOUBLE, HI DOUBLE, HIV DOUBLE)", "INSERT INTO DCLIP VALUES (0, 0, 5, 5)",
                "CREATE TABLE DOUT(ID INT, X DOUBLE)");
            assertNull(XfTestSupport.call(conn, "CALL IWH.CLEAN('DIN','DOUT','XLOG',8,'ID; X, , DCLIP, , 3, (LO, LOV, HI, HIV)')"));
            // -2.5 is below LO 0 and becomes LOV 0.0, while 7.0 is above HI 5 and becomes HIV 5.0.
            assertEquals(Arrays.asList("1|0.0", "2|5.0"), XfTestSupport.rows(conn, "SELECT * FROM DOUT ORDER BY ID"));
        }
    }

    @Test
    public void delimitedRuleColumnsAndAPatternLongerThanTheValue() throws Exception {
        try (Connection conn = XfTestSupport.install("CLEAN")) {
            XfTestSupport.run(conn, "CREATE TABLE CIN(ID INT, CITY VARCHAR(20))", "INSERT INTO CIN VALUES (1, 'NEW'), (2, 'BOSTON')",
                "CREATE TABLE CMAP(\"FROM V\" VARCHAR(20), \"TO V\" VARCHAR(20))",
                "INSERT INTO CMAP VALUES ('NEW%K', 'New York'), ('BOS%', 'Boston')", "CREATE TABLE COUT(ID INT, CITY VARCHAR(20))");
            // The rule table's column names contain blanks, so the definition gives them in double
            // quotes.
            assertNull(XfTestSupport.call(conn, "CALL IWH.CLEAN('CIN','COUT','XLOG',9,'ID; CITY, , CMAP, , 1, (\"FROM V\", \"TO V\")')"));
            // 'NEW' is shorter than the pattern 'NEW%K' and stays unmapped, while 'BOSTON' takes
            // 'Boston' from 'BOS%'.
            assertEquals(Arrays.asList("1|NEW", "2|Boston"), XfTestSupport.rows(conn, "SELECT * FROM COUT ORDER BY ID"));
        }
    }

    @Test
    public void blankRuleDefinitionIsLogged() throws Exception {
        try (Connection conn = XfTestSupport.install("CLEAN")) {
            // A definition made only of blanks counts as missing, and this test creates no tables
            // at all.
            String message = XfTestSupport.call(conn, "CALL IWH.CLEAN('IN_T','OUT_T','XLOG',77,'  ')");
            assertTrue(message, message.startsWith(XfTestSupport.shownId("missingReqParm")));
            // The log holds the message id followed by its text, under run id 77.
            assertEquals(Arrays.asList(XfTestSupport.id("missingReqParm") + " The required parameter rule definitions is missing."),
                XfTestSupport.errors(conn, "XLOG", 77));
        }
    }
}
