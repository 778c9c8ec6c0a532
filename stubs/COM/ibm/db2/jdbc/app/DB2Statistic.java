/*
 * Stand-in for DB2's built-in column functions VARIANCE (VAR) and STDDEV, part of the DB2
 * stand-in driver (DB2Driver). DB2 is not available here and Derby has no such functions: these
 * are Derby user-defined aggregates, made by DB2Routines in the connection's current schema. As in
 * DB2 they are population statistics (divided by the count, not by count - 1); NULL values are
 * skipped and a set without values gives NULL.
 */
package COM.ibm.db2.jdbc.app;

import org.apache.derby.agg.Aggregator;

public class DB2Statistic {

    /** VARIANCE and VAR: the population variance. */
    public static class Variance implements Aggregator<Double, Double, Variance> {
        private static final long serialVersionUID = 1L;
        long count;
        double mean;
        double sumOfSquares; // of the deviations from the mean (Welford)

        public void init() {
            count = 0;
            mean = 0;
            sumOfSquares = 0;
        }

        public void accumulate(Double value) {
            if (value != null) {
                count++;
                double delta = value - mean;
                mean += delta / count;
                sumOfSquares += delta * (value - mean);
            }
        }

        public void merge(Variance other) {
            if (other.count == 0) {
                return;
            }
            long total = count + other.count;
            double delta = other.mean - mean;
            sumOfSquares += other.sumOfSquares + delta * delta * count * other.count / total;
            mean += delta * other.count / total;
            count = total;
        }

        public Double terminate() {
            return count == 0 ? null : sumOfSquares / count;
        }
    }

    /** STDDEV: the population standard deviation. */
    public static class StandardDeviation extends Variance {
        private static final long serialVersionUID = 1L;

        public Double terminate() {
            Double variance = super.terminate();
            return variance == null ? null : Math.sqrt(variance);
        }
    }
}
