/*
 * Exercises the XfInstall installer against Derby databases opened through the jdbc:db2 driver.
 * Control databases are built from stubs/vwcontrol.sql with ij and can be given a warehouse row in
 * INFORESOURCE. The installer then runs either in this JVM through main or in a child JVM through
 * install, which reports its exit status. Before a child JVM opens a database, the test shuts it
 * down here. The assertions then reopen the databases to count the UDP_TO_IR links and to call the
 * installed routines.
 */
package com.ibm.data.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import org.apache.derby.tools.ij;
import org.junit.Test;

/** The installer against a prepared control database, as the README runs it. */
public class XfInstallTest {

    /**
     * With a null warehouse, no INFORESOURCE row is inserted, which is how the missing-warehouse
     * case is built.
     */
    private static void prepareControl(String control, String warehouse) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:db2:" + control)) {
            ij.runScript(conn, new java.io.FileInputStream("stubs/vwcontrol.sql"), "UTF-8",
                new java.io.ByteArrayOutputStream(), "UTF-8");
            if (warehouse != null) {
                XfTestSupport.run(conn, "INSERT INTO IWH.INFORESOURCE VALUES ('W1', '" + warehouse + "', 'DB2 Family', 1, '')");
            }
        }
    }

    private static int install(String... args) throws Exception {
        // There are six fixed slots: the java launcher of the running JRE, this JVM's class path,
        // Derby's home and error log, and the main class. The installer's arguments follow from
        // index 6.
        String[] command = new String[args.length + 6];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "-Dderby.system.home=" + XfTestSupport.HOME;
        command[4] = "-Dderby.stream.error.file=" + new File(XfTestSupport.HOME, "install.log");
        command[5] = XfInstall.class.getName();
        System.arraycopy(args, 0, command, 6, args.length);
        // inheritIO shows the child's output in the test log, and waitFor returns the child's exit
        // status.
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void installsAndLinksTheProgramsOnce() throws Exception {
        prepareControl("INSTCTL", "INSTWH");
        String[] args = {"-td", "INSTWH", "-dt", "12", "-tq", "IWH", "-cd", "INSTCTL", "-u", "U", "-p", "P"};
        // Running main twice checks that a reinstall neither fails nor duplicates the UDP_TO_IR
        // rows counted below.
        XfInstall.main(args);
        XfInstall.main(args);
        try (Connection ctl = DriverManager.getConnection("jdbc:db2:INSTCTL");
             Connection wh = DriverManager.getConnection("jdbc:db2:INSTWH")) {
            assertEquals(Arrays.asList("12"), XfTestSupport.rows(ctl,
                "SELECT COUNT(*) FROM IWH.RELATIONSHIP WHERE RELATION_NAME = 'UDP_TO_IR' AND TARGET_IWHID = 'W1'"));
            // A null result means the CALL threw no SQLException.
            assertNull(XfTestSupport.call(wh, "CALL IWH.XFTEST(1)"));
            // The input is read as day 07, month 05, so the output is 1999-05-07.
            assertEquals(Arrays.asList("1999-05-07"), XfTestSupport.rows(wh,
                "VALUES IWH.FORMATDATE('07/05/1999', 'dd/MM/yyyy', 'yyyy-MM-dd')"));
        }
    }

    @Test
    public void otherTableQualifierAndReinstallWithAProcedureNotRegistered() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:db2:QCTL")) {
            // The same script is used with every IWH. qualifier replaced by VW., so the installer
            // must honour -tq VW.
            String script = new String(java.nio.file.Files.readAllBytes(new File("stubs/vwcontrol.sql").toPath()), "UTF-8");
            ij.runScript(conn, new java.io.ByteArrayInputStream(script.replace("IWH.", "VW.").getBytes("UTF-8")), "UTF-8",
                new java.io.ByteArrayOutputStream(), "UTF-8");
            XfTestSupport.run(conn, "INSERT INTO VW.INFORESOURCE VALUES ('W1', 'QWH', 'DB2 Family', 1, '')");
        }
        // An embedded Derby database is booted by one JVM at a time, so it is shut down here
        // before the child JVM opens it.
        shutdown("QCTL");
        String[] args = {"-td", "QWH", "-dt", "12", "-tq", "VW", "-cd", "QCTL", "-u", "U", "-p", "P"};
        assertEquals(0, install(args));
        try (Connection wh = DriverManager.getConnection("jdbc:db2:QWH")) {
            // Removing only the registration checks that the second install registers the
            // procedure again, which the CALL below proves.
            XfTestSupport.run(wh, "DROP SPECIFIC PROCEDURE VW.XFTEST");
        }
        shutdown("QWH");
        assertEquals(0, install(args));
        try (Connection ctl = DriverManager.getConnection("jdbc:db2:QCTL");
             Connection wh = DriverManager.getConnection("jdbc:db2:QWH")) {
            assertEquals(Arrays.asList("12"), XfTestSupport.rows(ctl,
                "SELECT COUNT(*) FROM VW.RELATIONSHIP WHERE RELATION_NAME = 'UDP_TO_IR' AND TARGET_IWHID = 'W1'"));
            assertNull(XfTestSupport.call(wh, "CALL VW.XFTEST(1)"));
        }
    }

    private static void shutdown(String database) {
        try {
            // Derby reports a successful shutdown of one database by throwing SQLState 08006; any
            // other state fails the test.
            DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
        } catch (SQLException expectedOnShutdown) {
            assertEquals("08006", expectedOnShutdown.getSQLState());
        }
    }

    @Test
    public void exitCodesOfBadArgumentsAndAMissingWarehouse() throws Exception {
        // An empty option list and an incomplete one must both exit with 2.
        assertEquals(2, install());
        assertEquals(2, install("-tq", "IWH"));
        prepareControl("NOWHCTL", null);
        shutdown("NOWHCTL");
        // NOWHCTL has control tables but no warehouse row, so the installer must exit with 8.
        assertEquals(8, install("-td", "NOWH", "-dt", "12", "-tq", "IWH", "-cd", "NOWHCTL", "-u", "U", "-p", "P"));
    }

    @Test
    public void nullArgumentReachesIsNullAndTheLogRowStays() throws Exception {
        try (Connection conn = XfTestSupport.install("INSTNULL")) {
            // The NULL first argument must reach the procedure as SQL NULL. The error row written
            // before the failure stays in NLOG because the driver commits after a CALL in
            // autocommit mode, even when the procedure throws.
            String message = XfTestSupport.call(conn, "CALL IWH.CLEAN(NULL, 'OUT_T', 'NLOG', 4, 'ID')");
            // The message is checked only by prefix, in the %IWH form that shownId builds, while
            // the log row holds the plain ID.
            assertTrue(message, message.startsWith(XfTestSupport.shownId("missingReqParm")));
            assertEquals(Arrays.asList(XfTestSupport.id("missingReqParm") + " The required parameter input table name is missing."),
                XfTestSupport.errors(conn, "NLOG", 4));
        }
    }
}
