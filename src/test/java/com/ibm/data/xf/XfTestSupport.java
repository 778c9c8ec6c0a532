package com.ibm.data.xf;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Databases under target/derby, opened through the DB2 stand-in driver as a user opens them, with
 * the procedures registered by XfInstall.
 */
public class XfTestSupport {

    static final File HOME = new File("target/derby").getAbsoluteFile();
    private static final Set<String> INSTALLED = new HashSet<>();

    static {
        // Every test JVM starts with no databases under target/derby.
        delete(HOME);
        // Must be set before the driver is loaded, because Derby reads its system home when the
        // engine boots.
        System.setProperty("derby.system.home", HOME.getPath());
        try {
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A connection to the database, the transformers installed in schema IWH without the control database. */
    static synchronized Connection install(String database) throws SQLException {
        // Installs only on the first request for a name in this JVM; synchronized keeps the set
        // consistent across threads.
        if (INSTALLED.add(database)) {
            XfInstall.main(new String[] {"-td", database, "-dt", "12", "-tq", "IWH", "-cd", "VWCTL",
                "-u", "U", "-p", "P", "-xcd"});
        }
        return DriverManager.getConnection("jdbc:db2:" + database);
    }

    /** Runs each statement. */
    static void run(Connection conn, String... sql) throws SQLException {
        try (Statement s = conn.createStatement()) {
            for (String statement : sql) {
                s.execute(statement);
            }
        }
    }

    /** Runs the CALL and returns null, or the message of its exception. */
    static String call(Connection conn, String sql) {
        try {
            run(conn, sql);
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    /** The rows of the query, each value as String.valueOf, separated by "|". */
    static List<String> rows(Connection conn, String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(query)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    // Strings are trimmed because CHAR values come back padded; SQL NULL appears
                    // as "null".
                    row.append(i > 1 ? "|" : "").append(value instanceof String ? ((String) value).trim() : value);
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The values of the query, row by row, NULL as NaN. */
    static double[] numbers(Connection conn, String query) throws SQLException {
        List<Double> values = new ArrayList<>();
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    double value = rs.getDouble(i);
                    // getDouble gives 0 for SQL NULL, so wasNull tells the two apart.
                    values.add(rs.wasNull() ? Double.NaN : value);
                }
            }
        }
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /** The message ID with which the message of the key starts, for example IWH14004E. */
    static String id(String key) {
        return XfRes.Bundle.getString(key).substring(0, 9);
    }

    /** The ID as the exception of a procedure shows it, for example %IWHE14004. */
    static String shownId(String key) {
        String id = id(key);
        // For IWH14004E: charAt(8) is E and substring(3, 8) is 14004, giving %IWHE14004.
        return "%IWH" + id.charAt(8) + id.substring(3, 8);
    }

    /** The MSG_TEXT rows of type E in the log table with the run id. */
    static List<String> errors(Connection conn, String logTable, int runId) throws SQLException {
        return rows(conn, "SELECT MSG_TEXT FROM " + logTable + " WHERE MSG_TYPE = 'E' AND RUN_ID = " + runId);
    }

    static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there.
        // Children go first because a directory that is not empty cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
