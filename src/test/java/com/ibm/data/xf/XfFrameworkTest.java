/*
 * Drives the tracing calls, the database log and the table-spec parser directly, without a
 * procedure. XfTrace holds a global tracer and on/off state, so the first test swaps in a
 * writer-backed tracer and restores both in finally. The log tests create log tables through
 * XfDbLog and read back what it kept.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Arrays;
import org.junit.Test;

/** The tracing API, the log table and the table spec, as the transformers use them. */
public class XfFrameworkTest {

    @Test
    public void tracesOnlyWhileOnAndUpToTheLevel() {
        StringWriter out = new StringWriter();
        XfFileTracer tracer = new XfFileTracer(new PrintWriter(out, true));
        // Format 0 writes bare text, so the lines compare exactly.
        tracer.setTraceFormat(0);
        XfTracer before = XfTrace.getTracer();
        XfTrace.setTracer(tracer);
        try {
            // Tracing is off, so this line is dropped even at level 0.
            XfTrace.trace(0, this, "while off");
            // From here only levels up to 2 pass: the entry and exit at level 1 and the level-2
            // line print, but the level-3 line does not.
            XfTrace.turnTracingOn(2);
            XfTrace.entry(1, "Clazz", "run");
            XfTrace.trace(2, "Clazz", "level two");
            XfTrace.trace(3, "Clazz", "level three");
            XfTrace.exit(1, "Clazz", "run");
            XfTrace.turnTracingOff();
            XfTrace.trace(0, "Clazz", "off again");
        } finally {
            // Turning tracing off and restoring the previous tracer here keeps other tests from
            // writing into this StringWriter, even if a trace call above throws.
            XfTrace.turnTracingOff();
            XfTrace.setTracer(before);
        }
        // \\R splits on any line-break sequence, whatever the platform separator.
        String[] lines = out.toString().split("\\R");
        assertArrayEquals(new String[] {"==> run", "level two", "<== run"}, lines);
    }

    @Test
    public void logTableIsCreatedAndTheLevelFiltersMessages() throws Exception {
        try (Connection conn = XfTestSupport.install("FRAMEWORK")) {
            // ':1' after the table name sets logging level 1, and 5 is the run id the query
            // filters on.
            XfDbLog log = new XfDbLog(conn, "FWLOG:1", "Test", 5);
            log.log(XfTestSupport.id("missingReqParm") + " an error");
            // At level 1 only the error is kept; the warning and the first information message are
            // dropped. The second information message is kept once the level is raised to 3.
            log.log("IWH14063W a warning");
            log.log("IWH14999I information");
            log.setLoggingLevel(3);
            log.log("IWH14998I more information");
            log.close();
            // SUBSTR from position 11 drops the ten characters of the message id and its trailing
            // space.
            assertEquals(Arrays.asList("E|an error", "I|more information"), XfTestSupport.rows(conn,
                "SELECT MSG_TYPE, SUBSTR(MSG_TEXT, 11) FROM FWLOG WHERE RUN_ID = 5 ORDER BY TSTAMP"));
        }
    }

    @Test
    public void genericExceptionNamesTheLogTable() throws Exception {
        try (Connection conn = XfTestSupport.install("FRAMEWORK")) {
            XfDbLog log = new XfDbLog(conn, "FWLOG2", "Test", 1);
            String text = XfTestSupport.id("missingReqParm") + " anything";
            // A message that starts with a known id is reduced to its shown id plus a pointer to
            // the log table.
            String message = log.getGenericException(new Exception(text)).getMessage();
            assertEquals(XfTestSupport.shownId("missingReqParm") + " See the log table FWLOG2 for details.", message);
            // Text with no id gets the generic %IWHE14000 prefix.
            assertTrue(log.getGenericException(new Exception("plain")).getMessage().startsWith("%IWHE14000 "));
            log.close();
        }
    }

    @Test
    public void emptyLogTableSpecUsesTheDefaultTable() throws Exception {
        // An empty spec still yields three empty parts. Commas split the parts, and surrounding
        // spaces are trimmed.
        assertArrayEquals(new String[] {"", "", ""}, XfUtil.getTableAttributeArray(""));
        assertArrayEquals(new String[] {"T", "TS", "ITS"}, XfUtil.getTableAttributeArray("T, TS, ITS"));
        try (Connection conn = XfTestSupport.install("FRAMEWORK")) {
            // A null spec, an empty one and one with only a level all fall back to XF_LOG. Each
            // logs one error under run 9, so the count is 3.
            for (String spec : new String[] {null, "", ":3"}) {
                XfDbLog log = new XfDbLog(conn, spec, "Test", 9);
                assertEquals("XF_LOG", log.getLogTableName());
                log.log(XfTestSupport.id("missingReqParm") + " default");
                log.close();
            }
            assertEquals(Arrays.asList("3"), XfTestSupport.rows(conn, "SELECT COUNT(*) FROM XF_LOG WHERE RUN_ID = 9"));
        }
    }
}
