/*
 * Stand-in for DB2's catalog of Java routines in PARAMETER STYLE DB2GENERAL, part of the DB2
 * stand-in driver (DB2Driver). DB2 is not available here; Derby holds the data. This class:
 * - keeps CREATE PROCEDURE / CREATE FUNCTION ... PARAMETER STYLE DB2GENERAL ... EXTERNAL NAME
 *   'pkg/Class!method' in the table DB2STANDIN.ROUTINES of the database, so that they outlive
 *   the connection; DROP SPECIFIC PROCEDURE / FUNCTION removes them (dropping what does not
 *   exist is an error, as in DB2);
 * - SET CURRENT FUNCTION PATH = A, B, SYSTEM PATH: the schemas that resolve unqualified CALL and
 *   function names on this connection (default: the current schema);
 * - CALL [s.]n(args) with string literals, integers, NULL or ? as arguments: creates the
 *   COM.ibm.db2.app.StoredProc object with the caller's connection and NULL flags and calls its
 *   method with String / int arguments; autocommit is off during the call and, when the caller
 *   was in autocommit mode, the work is committed after it, also when the procedure threw;
 * - registered functions in SQL text are rewritten to the Derby varargs function DB2STANDIN.UDF,
 *   which creates the COM.ibm.db2.app.UDF object and returns what it set;
 * - makes POWER and the population statistics STDDEV, VAR and VARIANCE in the current schema.
 */
package COM.ibm.db2.jdbc.app;

import COM.ibm.db2.app.StoredProc;
import COM.ibm.db2.app.UDF;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Routines {

    private static final String SCHEMA = "DB2STANDIN";
    private static final String PROCEDURE = "P";
    private static final String FUNCTION = "F";

    private static final Pattern CREATE = Pattern.compile(
        "(?is)^\\s*CREATE\\s+(PROCEDURE|FUNCTION)\\s+(\"[^\"]+\"|[\\w$#@]+)(?:\\s*\\.\\s*(\"[^\"]+\"|[\\w$#@]+))?"
        + "\\s*\\(.*\\bPARAMETER\\s+STYLE\\s+DB2GENERAL\\b.*\\bEXTERNAL\\s+NAME\\s+'([^']*)'.*$");
    private static final Pattern RETURNS = Pattern.compile(
        "(?is)\\bRETURNS\\s+(\\w+(?:\\s*\\([\\d\\s,]*\\))?)");
    private static final Pattern DROP = Pattern.compile(
        "(?is)^\\s*DROP\\s+SPECIFIC\\s+(PROCEDURE|FUNCTION)\\s+(\"[^\"]+\"|[\\w$#@]+)(?:\\s*\\.\\s*(\"[^\"]+\"|[\\w$#@]+))?\\s*;?\\s*$");
    private static final Pattern SET_PATH = Pattern.compile(
        "(?is)^\\s*SET\\s+(?:CURRENT\\s+)?(?:FUNCTION\\s+)?PATH\\s*=?\\s*(.*?)\\s*;?\\s*$");
    private static final Pattern CALL = Pattern.compile(
        "(?is)^\\s*CALL\\s+(\"[^\"]+\"|[\\w$#@]+)(?:\\s*\\.\\s*(\"[^\"]+\"|[\\w$#@]+))?\\s*\\((.*)\\)\\s*;?\\s*$");

    private final Connection derby;
    private Connection connection;
    private List<String> path;
    private List<String[]> functions;

    DB2Routines(Connection derby) throws SQLException {
        this.derby = derby;
        setUp();
        loadFunctions();
    }

    /** The connection that procedures receive: the stand-in's, not Derby's own. */
    void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** Runs CREATE / DROP of a DB2GENERAL routine, SET CURRENT FUNCTION PATH or a CALL; false for other SQL. */
    boolean executeDb2Statement(String sql) throws SQLException {
        Matcher m = CREATE.matcher(sql);
        if (m.matches()) {
            String[] name = qualify(m.group(2), m.group(3));
            String type = m.group(1).toUpperCase().startsWith("P") ? PROCEDURE : FUNCTION;
            if (find(type, name[0], name[1]) != null) {
                throw new SQLException("The routine " + name[0] + "." + name[1] + " already exists.", "42723", -454);
            }
            Matcher returns = RETURNS.matcher(sql);
            update("INSERT INTO " + SCHEMA + ".ROUTINES VALUES (?, ?, ?, ?, ?)", name[0], name[1], type,
                m.group(4), returns.find() ? returns.group(1).replaceAll("\\s+", "") : null);
            loadFunctions();
            return true;
        }
        m = DROP.matcher(sql);
        if (m.matches()) {
            String[] name = qualify(m.group(2), m.group(3));
            String type = m.group(1).toUpperCase().startsWith("P") ? PROCEDURE : FUNCTION;
            if (update("DELETE FROM " + SCHEMA + ".ROUTINES WHERE ROUTINESCHEMA = ? AND ROUTINENAME = ?"
                + " AND ROUTINETYPE = ?", name[0], name[1], type) == 0) {
                throw new SQLException(name[0] + "." + name[1] + " is an undefined name.", "42704", -204);
            }
            loadFunctions();
            return true;
        }
        m = SET_PATH.matcher(sql);
        if (m.matches()) {
            List<String> schemas = new ArrayList<>();
            for (String part : m.group(1).split(",")) {
                String schema = part.trim();
                // SYSTEM PATH and CURRENT PATH entries are dropped here instead of being expanded
                // to the schemas they stand for in DB2.
                if (schema.matches("(?i)(SYSTEM|CURRENT)\\s+PATH") || schema.isEmpty()) {
                    continue;
                }
                schemas.add(identifier(schema));
            }
            path = schemas;
            return true;
        }
        if (isRegisteredCall(sql)) {
            call(sql, new Object[0]);
            return true;
        }
        return false;
    }

    /** True for a CALL of a procedure registered here. */
    boolean isRegisteredCall(String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        return m.matches() && resolveProcedure(m.group(1), m.group(2)) != null;
    }

    /** A CallableStatement for a registered CALL: its ? are set with setInt, setString, setNull, setObject. */
    CallableStatement prepareCall(String sql) {
        // Only IN parameters set through setInt, setString, setObject and setNull are kept.
        // registerOutParameter and the getters fall to the default branch and throw, and
        // getResultSet gives null, whereas DB2's CallableStatement supports OUT parameters and
        // procedure result sets.
        List<Object> parameters = new ArrayList<>();
        boolean[] closed = {false};
        return (CallableStatement) Proxy.newProxyInstance(DB2Routines.class.getClassLoader(),
            new Class<?>[] {CallableStatement.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "setInt": case "setString": case "setObject": case "setNull":
                        int index = (Integer) args[0];
                        while (parameters.size() < index) {
                            parameters.add(null);
                        }
                        parameters.set(index - 1, method.getName().equals("setNull") ? null : args[1]);
                        return null;
                    case "clearParameters":
                        parameters.clear();
                        return null;
                    case "execute":
                        call(sql, parameters.toArray());
                        return Boolean.FALSE;
                    case "executeUpdate":
                        call(sql, parameters.toArray());
                        return 0;
                    case "close":
                        closed[0] = true;
                        return null;
                    case "isClosed":
                        return closed[0];
                    case "getConnection":
                        return connection;
                    case "getUpdateCount":
                        return -1;
                    case "getMoreResults":
                        return Boolean.FALSE;
                    case "getResultSet": case "getWarnings":
                        return null;
                    case "clearWarnings":
                        return null;
                    case "toString":
                        return sql;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new SQLFeatureNotSupportedException(method.getName());
                }
            });
    }

    /** Rewrites each registered function call of the SQL text to DB2STANDIN.UDF; quoted text is left alone. */
    String rewriteFunctions(String sql) throws SQLException {
        if (functions.isEmpty()) {
            return sql;
        }
        StringBuilder out = new StringBuilder(sql.length() + 64);
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = skipQuoted(sql, i, c);
                out.append(sql, i, end);
                i = end;
                continue;
            }
            if (!Character.isLetter(c) || (i > 0 && isNamePart(sql.charAt(i - 1)))) {
                out.append(c);
                i++;
                continue;
            }
            // A name, maybe qualified, followed by "(".
            int end = nameEnd(sql, i);
            String first = sql.substring(i, end);
            String second = null;
            int j = skipSpace(sql, end);
            if (j < n && sql.charAt(j) == '.' && skipSpace(sql, j + 1) < n
                && Character.isLetter(sql.charAt(skipSpace(sql, j + 1)))) {
                int k = skipSpace(sql, j + 1);
                end = nameEnd(sql, k);
                second = sql.substring(k, end);
                j = skipSpace(sql, end);
            }
            String[] routine = j < n && sql.charAt(j) == '(' ? resolveFunction(first, second) : null;
            if (routine == null) {
                out.append(sql, i, end);
                i = end;
                continue;
            }
            int close = closingParenthesis(sql, j);
            String args = sql.substring(j + 1, close).trim();
            String inner = rewriteFunctions(args);
            // Every registered function goes through one VARCHAR varargs function. Its arguments
            // therefore reach the Java method as strings, and its result is cast from a string, to
            // VARCHAR(254) when no RETURNS was stored. DB2 passes and returns the declared SQL
            // types.
            out.append("CAST(").append(SCHEMA).append(".UDF('").append(routine[0]).append("'")
                .append(args.isEmpty() ? "" : ", " + inner).append(") AS ")
                .append(routine[1] == null ? "VARCHAR(254)" : routine[1]).append(")");
            i = close + 1;
        }
        return out.toString();
    }

    /**
     * The Derby function behind every registered function: creates the UDF object of the external
     * name and calls its method with the arguments and the result place; returns what it set.
     */
    public static String udf(String externalName, String... args) throws Exception {
        Method method = method(externalName, args.length + 1);
        boolean[] nulls = new boolean[args.length];
        Object[] actual = new Object[args.length + 1];
        for (int i = 0; i < args.length; i++) {
            nulls[i] = args[i] == null;
            actual[i] = convert(args[i], method.getParameterTypes()[i]);
        }
        actual[args.length] = convert(null, method.getParameterTypes()[args.length]);
        UDF.prepareCall(nulls);
        try {
            UDF function = (UDF) method.getDeclaringClass().getDeclaredConstructor().newInstance();
            method.invoke(function, actual);
            return UDF.resultOf(function);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
        } finally {
            UDF.prepareCall(null);
        }
    }

    private void call(String sql, Object[] parameters) throws SQLException {
        Matcher m = CALL.matcher(sql);
        m.matches();
        String[] routine = resolveProcedure(m.group(1), m.group(2));
        List<Object> args = arguments(m.group(3), parameters);
        Method method;
        try {
            method = method(routine[0], args.size());
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), "42724", -444, e);
        }
        boolean[] nulls = new boolean[args.size()];
        Object[] actual = new Object[args.size()];
        for (int i = 0; i < actual.length; i++) {
            nulls[i] = args.get(i) == null;
            actual[i] = convert(args.get(i), method.getParameterTypes()[i]);
        }
        boolean autoCommit = derby.getAutoCommit();
        derby.setAutoCommit(false);
        StoredProc.prepareCall(connection, nulls);
        try {
            Object procedure = method.getDeclaringClass().getDeclaredConstructor().newInstance();
            method.invoke(procedure, actual);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw new SQLException(String.valueOf(cause.getMessage()), "38000", -4302, cause);
        } catch (ReflectiveOperationException e) {
            throw new SQLException(e.toString(), "42724", -444, e);
        } finally {
            StoredProc.prepareCall(null, null);
            if (autoCommit) {
                derby.commit();
                derby.setAutoCommit(true);
            }
        }
    }

    /** The arguments of a CALL: string literals, integers, NULL, or ? taken in turn from the parameters. */
    private static List<Object> arguments(String text, Object[] parameters) throws SQLException {
        // Only string literals, integer literals, NULL and ? are accepted here, and anything else
        // throws SQLSTATE 42601, whereas a DB2 CALL also takes expressions as arguments.
        List<Object> args = new ArrayList<>();
        int marker = 0;
        int i = skipSpace(text, 0);
        int n = text.length();
        if (i == n) {
            return args;
        }
        while (true) {
            i = skipSpace(text, i);
            if (i < n && text.charAt(i) == '\'') {
                int end = skipQuoted(text, i, '\'');
                args.add(text.substring(i + 1, end - 1).replace("''", "'"));
                i = end;
            } else {
                int end = text.indexOf(',', i);
                end = end < 0 ? n : end;
                String token = text.substring(i, end).trim();
                if (token.equals("?")) {
                    args.add(marker < parameters.length ? parameters[marker] : null);
                    marker++;
                } else if (token.equalsIgnoreCase("NULL")) {
                    args.add(null);
                } else if (token.matches("[+-]?\\d+")) {
                    args.add(Integer.valueOf(token));
                } else {
                    throw new SQLException("The CALL argument " + token + " is not supported.", "42601", -104);
                }
                i = end;
            }
            i = skipSpace(text, i);
            if (i >= n) {
                return args;
            }
            if (text.charAt(i) != ',') {
                throw new SQLException("The CALL arguments " + text + " are not valid.", "42601", -104);
            }
            i++;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // Only int and String parameters are handled: a parameter of any other type receives a
        // String. DB2GENERAL routines in DB2 also accept other Java types, such as double.
        if (type == int.class) {
            return value == null ? 0 : value instanceof Number ? ((Number) value).intValue()
                : Integer.parseInt(value.toString().trim());
        }
        return value == null ? null : value.toString();
    }

    /** The public method of 'pkg/Class!method' with the given number of parameters. */
    private static Method method(String externalName, int parameterCount) throws Exception {
        int bang = externalName.indexOf('!');
        Class<?> type = Class.forName(externalName.substring(0, bang).replace('/', '.'));
        String name = externalName.substring(bang + 1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(externalName + " with " + parameterCount + " parameters");
    }

    /** The external name of a procedure: qualified, or the first found along the path. */
    private String[] resolveProcedure(String first, String second) throws SQLException {
        if (second != null) {
            // Procedures are found by schema and name only, and the ROUTINES key allows one
            // procedure per name. Unlike in DB2, two procedures of one name with different
            // parameter counts cannot coexist; the count only selects the Java method.
            return find(PROCEDURE, identifier(first), identifier(second));
        }
        // Without SET PATH, only the current schema is searched, whereas DB2's default CURRENT
        // PATH holds its system schemas and the user name.
        List<String> schemas = path != null ? path : Arrays.asList(derby.getSchema());
        for (String schema : schemas) {
            String[] routine = find(PROCEDURE, schema, identifier(first));
            if (routine != null) {
                return routine;
            }
        }
        return null;
    }

    private String[] find(String type, String schema, String name) throws SQLException {
        try (PreparedStatement s = derby.prepareStatement("SELECT EXTERNALNAME, RETURNTYPE FROM " + SCHEMA
            + ".ROUTINES WHERE ROUTINESCHEMA = ? AND ROUTINENAME = ? AND ROUTINETYPE = ?")) {
            s.setString(1, schema);
            s.setString(2, name);
            s.setString(3, type);
            try (ResultSet rs = s.executeQuery()) {
                return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
            }
        }
    }

    /** Reads the registered functions: schema, name, external name, return type. */
    private void loadFunctions() throws SQLException {
        List<String[]> list = new ArrayList<>();
        try (PreparedStatement s = derby.prepareStatement("SELECT ROUTINESCHEMA, ROUTINENAME, EXTERNALNAME,"
            + " RETURNTYPE FROM " + SCHEMA + ".ROUTINES WHERE ROUTINETYPE = ?")) {
            s.setString(1, FUNCTION);
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    list.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
                }
            }
        }
        functions = list;
    }

    /** The external name and return type of a registered function: qualified, or along the path. */
    private String[] resolveFunction(String first, String second) throws SQLException {
        String name = identifier(second != null ? second : first);
        List<String[]> candidates = new ArrayList<>();
        for (String[] function : functions) {
            if (function[1].equals(name)) {
                candidates.add(function);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        List<String> schemas = second != null ? Arrays.asList(identifier(first))
            : path != null ? path : Arrays.asList(derby.getSchema());
        for (String schema : schemas) {
            for (String[] function : candidates) {
                if (function[0].equals(schema)) {
                    return new String[] {function[2], function[3]};
                }
            }
        }
        return null;
    }

    private int update(String sql, String... values) throws SQLException {
        try (PreparedStatement s = derby.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                s.setString(i + 1, values[i]);
            }
            return s.executeUpdate();
        }
    }

    private String[] qualify(String first, String second) throws SQLException {
        return second == null ? new String[] {derby.getSchema(), identifier(first)}
            : new String[] {identifier(first), identifier(second)};
    }

    /** An identifier as DB2 stores it: quoted as written, otherwise in upper case. */
    private static String identifier(String name) {
        name = name.trim();
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    /** Creates the routine table, the UDF dispatcher and the DB2 functions Derby lacks, where missing. */
    private void setUp() throws SQLException {
        String schema = derby.getSchema();
        try (Statement s = derby.createStatement()) {
            if (!exists("SELECT 1 FROM SYS.SYSTABLES T JOIN SYS.SYSSCHEMAS S ON T.SCHEMAID = S.SCHEMAID"
                + " WHERE S.SCHEMANAME = ? AND T.TABLENAME = 'ROUTINES'", SCHEMA)) {
                s.executeUpdate("CREATE TABLE " + SCHEMA + ".ROUTINES (ROUTINESCHEMA VARCHAR(128) NOT NULL,"
                    + " ROUTINENAME VARCHAR(128) NOT NULL, ROUTINETYPE CHAR(1) NOT NULL,"
                    + " EXTERNALNAME VARCHAR(500) NOT NULL, RETURNTYPE VARCHAR(100),"
                    + " PRIMARY KEY (ROUTINESCHEMA, ROUTINENAME, ROUTINETYPE))");
                s.executeUpdate("CREATE FUNCTION " + SCHEMA + ".UDF(EXTERNALNAME VARCHAR(500),"
                    + " ARGS VARCHAR(32672) ...) RETURNS VARCHAR(32672) LANGUAGE JAVA PARAMETER STYLE DERBY"
                    + " NO SQL CALLED ON NULL INPUT EXTERNAL NAME '" + DB2Routines.class.getName() + ".udf'");
            }
            if (!exists("SELECT 1 FROM SYS.SYSALIASES A JOIN SYS.SYSSCHEMAS S ON A.SCHEMAID = S.SCHEMAID"
                + " WHERE S.SCHEMANAME = ? AND A.ALIAS = 'POWER'", schema)) {
                // POWER and the statistics are created as ordinary routines of the current schema,
                // whereas DB2 has them built in.
                s.executeUpdate("CREATE FUNCTION POWER(X DOUBLE, Y DOUBLE) RETURNS DOUBLE LANGUAGE JAVA"
                    + " PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'java.lang.Math.pow'");
                String variance = DB2Statistic.Variance.class.getName();
                String stddev = DB2Statistic.StandardDeviation.class.getName();
                s.executeUpdate("CREATE DERBY AGGREGATE VARIANCE FOR DOUBLE EXTERNAL NAME '" + variance + "'");
                s.executeUpdate("CREATE DERBY AGGREGATE VAR FOR DOUBLE EXTERNAL NAME '" + variance + "'");
                s.executeUpdate("CREATE DERBY AGGREGATE STDDEV FOR DOUBLE EXTERNAL NAME '" + stddev + "'");
            }
        }
        if (!derby.getAutoCommit()) {
            derby.commit();
        }
    }

    private boolean exists(String query, String value) throws SQLException {
        try (PreparedStatement s = derby.prepareStatement(query)) {
            s.setString(1, value);
            try (ResultSet rs = s.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static int skipQuoted(String text, int start, char quote) {
        int i = start + 1;
        while (i < text.length()) {
            if (text.charAt(i) == quote) {
                if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return text.length();
    }

    private static int skipSpace(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@' || c == '"';
    }

    private static int nameEnd(String text, int i) {
        while (i < text.length() && isNamePart(text.charAt(i)) && text.charAt(i) != '"') {
            i++;
        }
        return i;
    }

    private static int closingParenthesis(String text, int open) throws SQLException {
        int depth = 0;
        int i = open;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"') {
                i = skipQuoted(text, i, c);
                continue;
            }
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
            i++;
        }
        throw new SQLException("A parenthesis is missing in " + text, "42601", -104);
    }
}
