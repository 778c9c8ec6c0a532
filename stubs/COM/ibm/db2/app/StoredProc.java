/*
 * Stand-in for DB2's COM.ibm.db2.app.StoredProc, the base class of Java stored
 * procedures in PARAMETER STYLE DB2GENERAL. DB2 is not available here: the
 * stand-in driver COM.ibm.db2.jdbc.app.DB2Driver creates the procedure object on
 * CALL and hands it the caller's connection and the SQL NULL flags of the
 * arguments before the object is constructed, so that field initialisers may
 * already call getConnection().
 */
package COM.ibm.db2.app;

import java.sql.Connection;

/**
 * Lacks the set methods for OUT parameters that DB2's StoredProc has.
 */
public abstract class StoredProc {
    private static final ThreadLocal<StoredProc.Call> NEXT_CALL = new ThreadLocal<>();

    private final Connection connection;
    private final boolean[] nulls;

    /** The connection and NULL flags that the next procedure object on this thread receives. */
    private static final class Call {
        final Connection connection;
        final boolean[] nulls;
        Call(Connection connection, boolean[] nulls) {
            this.connection = connection;
            this.nulls = nulls;
        }
    }

    protected StoredProc() {
        Call call = NEXT_CALL.get();
        connection = call == null ? null : call.connection;
        nulls = call == null ? new boolean[0] : call.nulls;
    }

    /**
     * Called by the stand-in driver before it constructs a procedure object on this thread;
     * nulls[i] is true when argument i + 1 is SQL NULL. A null connection clears it.
     */
    public static void prepareCall(Connection connection, boolean[] nulls) {
        if (connection == null) {
            NEXT_CALL.remove();
        } else {
            NEXT_CALL.set(new Call(connection, nulls));
        }
    }

    /** The connection of the CALL statement that runs this procedure. */
    public Connection getConnection() {
        return connection;
    }

    /** True when the 1-based argument i is SQL NULL. */
    public boolean isNull(int i) {
        return i >= 1 && i <= nulls.length && nulls[i - 1];
    }
}
