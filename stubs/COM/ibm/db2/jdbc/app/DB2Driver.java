/*
 * Stand-in for DB2's JDBC driver COM.ibm.db2.jdbc.app.DB2Driver. DB2 is not available here:
 * jdbc:db2:NAME opens the embedded Derby database NAME (created when missing, placed by Derby's
 * own derby.system.home) and hands back Derby's connection inside a java.lang.reflect.Proxy that
 * does what DB2 does and Derby does not:
 * - DB2GENERAL routines: CREATE PROCEDURE / FUNCTION, DROP SPECIFIC PROCEDURE / FUNCTION,
 *   SET CURRENT FUNCTION PATH, CALL of a registered procedure and registered functions in SQL
 *   text (see DB2Routines);
 * - POWER, and STDDEV, VAR and VARIANCE as population statistics (made in the current schema,
 *   where Derby resolves unqualified names; see DB2Statistic);
 * - a cursor name is folded to upper case; getMaxColumnsInTable answers Derby's limit 1012; a
 *   column named SUM in CREATE TABLE is quoted and a trailing IN ts [INDEX IN its] dropped; a
 *   duplicate key (SQLSTATE 23505) carries DB2's SQLCODE -803 as its error code;
 * - a query of one table with several COUNT (DISTINCT ...), which Derby refuses: the second and
 *   later become COALESCE (MAX ((SELECT COUNT (DISTINCT ...) FROM table)), 0), an uncorrelated
 *   scalar subquery that gives 0 on an empty table as DB2's COUNT does.
 * Everything else is Derby's.
 */
package COM.ibm.db2.jdbc.app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Driver implements Driver {

    private static final String PREFIX = "jdbc:db2:";

    /** The Derby limit on the columns of a table. */
    private static final int MAX_COLUMNS_IN_TABLE = 1012;

    /** DB2's SQLCODE for a duplicate key. */
    private static final int DUPLICATE_KEY = -803;

    private static final Pattern CREATE_TABLE = Pattern.compile("(?is)^\\s*CREATE\\s+TABLE\\b.*");
    private static final Pattern TABLE_SPACE = Pattern.compile(
        "(?is)\\)\\s+IN\\s+(\"[^\"]*\"|[\\w$#@]+)(\\s+INDEX\\s+IN\\s+(\"[^\"]*\"|[\\w$#@]+))?\\s*$");
    private static final Pattern SUM_COLUMN = Pattern.compile("(?i)([(,]\\s*)SUM(\\s+[A-Z])");
    private static final Pattern ONE_TABLE_QUERY = Pattern.compile(
        "(?is)^\\s*SELECT\\b.*\\bFROM\\s+([\\w$#@.\"]+)(\\s+FOR\\s+(READ|FETCH)\\s+ONLY)?\\s*$");
    private static final Pattern DISTINCT_COUNT = Pattern.compile("(?i)\\bCOUNT\\s*\\(\\s*DISTINCT\\s+[^()]*\\)");

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String derbyUrl = "jdbc:derby:" + url.substring(PREFIX.length());
        Connection derby;
        try {
            derby = DriverManager.getConnection(derbyUrl, info);
        } catch (SQLException e) {
            if (!"XJ004".equals(e.getSQLState())) {
                throw e;
            }
            // A missing database is created here; DB2's driver fails the connection instead of
            // creating one.
            derby = DriverManager.getConnection(derbyUrl + ";create=true", info);
        }
        DB2Routines routines = new DB2Routines(derby);
        Connection connection = (Connection) Proxy.newProxyInstance(
            DB2Driver.class.getClassLoader(), new Class<?>[] {Connection.class},
            new ConnectionHandler(derby, routines));
        routines.setConnection(connection);
        return connection;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Rewrites what Derby does not take as DB2 does: table spaces, the SUM column, several
     * distinct counts, functions.
     */
    static String translate(String sql, DB2Routines routines) throws SQLException {
        if (CREATE_TABLE.matcher(sql).matches()) {
            Matcher space = TABLE_SPACE.matcher(sql);
            if (space.find()) {
                sql = sql.substring(0, space.start()) + ")";
            }
            sql = SUM_COLUMN.matcher(sql).replaceAll("$1\"SUM\"$2");
        }
        Matcher table = ONE_TABLE_QUERY.matcher(sql);
        if (table.matches()) {
            Matcher count = DISTINCT_COUNT.matcher(sql);
            StringBuffer out = new StringBuffer(sql.length() + 64);
            for (boolean first = true; count.find(); first = false) {
                if (!first) {
                    count.appendReplacement(out, Matcher.quoteReplacement(
                        "COALESCE (MAX ((SELECT " + count.group() + " FROM " + table.group(1) + ")), 0)"));
                }
            }
            sql = count.appendTail(out).toString();
        }
        return routines.rewriteFunctions(sql);
    }

    /** Gives a duplicate key DB2's SQLCODE; other exceptions pass unchanged. */
    static Throwable asDb2(Throwable t) {
        if (t instanceof InvocationTargetException) {
            t = t.getCause();
        }
        if (t instanceof SQLException && "23505".equals(((SQLException) t).getSQLState())) {
            SQLException e = (SQLException) t;
            return new SQLException(e.getMessage(), e.getSQLState(), DUPLICATE_KEY, e);
        }
        // Other errors keep Derby's error code, which is a severity, not the SQLCODE that DB2's
        // driver gives.
        return t;
    }

    private static Object forward(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw asDb2(e);
        }
    }

    /** The connection: statements and metadata are wrapped, the rest is Derby's. */
    private static final class ConnectionHandler implements InvocationHandler {
        private final Connection derby;
        private final DB2Routines routines;

        ConnectionHandler(Connection derby, DB2Routines routines) {
            this.derby = derby;
            this.routines = routines;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("prepareCall") || name.equals("prepareStatement")) {
                String sql = (String) args[0];
                if (routines.isRegisteredCall(sql)) {
                    return routines.prepareCall(sql);
                }
                args[0] = translate(sql, routines);
            }
            if (name.equals("getMetaData")) {
                DatabaseMetaData meta = derby.getMetaData();
                return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(),
                    new Class<?>[] {DatabaseMetaData.class},
                    (p, m, a) -> m.getName().equals("getMaxColumnsInTable") ? MAX_COLUMNS_IN_TABLE
                        : m.getName().equals("getConnection") ? proxy : forward(meta, m, a));
            }
            Object result = forward(derby, method, args);
            if (result instanceof Statement) {
                Class<?> type = result instanceof CallableStatement ? CallableStatement.class
                    : result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
                return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] {type},
                    new StatementHandler((Statement) result, (Connection) proxy, routines));
            }
            return result;
        }
    }

    /** A statement: DB2's own statements and translated SQL. */
    private static final class StatementHandler implements InvocationHandler {
        private final Statement derby;
        private final Connection connection;
        private final DB2Routines routines;

        StatementHandler(Statement derby, Connection connection, DB2Routines routines) {
            this.derby = derby;
            this.connection = connection;
            this.routines = routines;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("getConnection")) {
                return connection;
            }
            if (name.equals("setCursorName")) {
                args[0] = ((String) args[0]).toUpperCase();
            }
            if ((name.startsWith("execute") || name.equals("addBatch"))
                && args != null && args.length > 0 && args[0] instanceof String) {
                String sql = (String) args[0];
                if (!name.equals("addBatch") && routines.executeDb2Statement(sql)) {
                    return name.equals("execute") ? (Object) Boolean.FALSE
                        : name.equals("executeLargeUpdate") ? (Object) 0L : (Object) 0;
                }
                args[0] = translate(sql, routines);
            }
            return forward(derby, method, args);
        }
    }
}
