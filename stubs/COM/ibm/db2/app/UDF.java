/*
 * Stand-in for DB2's COM.ibm.db2.app.UDF, the base class of Java user defined functions in
 * PARAMETER STYLE DB2GENERAL. DB2 is not available here: the stand-in driver (DB2Routines.udf)
 * hands the SQL NULL flags of the arguments to the object it creates, calls the function's method
 * with the inputs and a place for the result, and reads back what the method set with set().
 */
package COM.ibm.db2.app;

public abstract class UDF {
    private static final ThreadLocal<boolean[]> NEXT_NULLS = new ThreadLocal<>();

    private final boolean[] nulls;
    private String result;

    protected UDF() {
        boolean[] flags = NEXT_NULLS.get();
        nulls = flags == null ? new boolean[0] : flags;
    }

    /** Called by the stand-in driver before it constructs a function object on this thread; null clears. */
    public static void prepareCall(boolean[] nulls) {
        if (nulls == null) {
            NEXT_NULLS.remove();
        } else {
            NEXT_NULLS.set(nulls);
        }
    }

    /** What the function set as its result, or null when it set nothing (SQL NULL). */
    public static String resultOf(UDF function) {
        return function.result;
    }

    /** True when the 1-based input argument i is SQL NULL. */
    public boolean isNull(int i) {
        return i >= 1 && i <= nulls.length && nulls[i - 1];
    }

    /** Sets the result, the argument after the inputs. */
    public void set(int i, String value) {
        // Only String results can be set; DB2's UDF also sets numeric and other types.
        if (i != nulls.length + 1) {
            throw new IllegalArgumentException("Argument " + i + " is not the result of this function.");
        }
        result = value;
    }
}
