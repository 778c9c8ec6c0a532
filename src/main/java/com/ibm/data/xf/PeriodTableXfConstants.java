/*
 * Collects the shared integer codes of the period table transformer: the accepted values of the
 * date-time resolution parameter, codes for kinds of period values, aliases of JDBC SQL type codes
 * and three category codes. Classes get these names unqualified by implementing the interface, as
 * the stored procedure driver does.
 */
package com.ibm.data.xf;

import java.sql.Types;

public interface PeriodTableXfConstants {
    /**
     * Interface fields are implicitly public, static and final, and a class that implements this
     * interface and declares its own sccsid hides this one.
     */
    static final String
        sccsid = "@(#) PeriodTableXfConstants.java, vw_jet, vw5j, 93t  99/05/07 14:21:52",
        copyright_notice = "Licensed Materials - Property of IBM " +
                   "(c) Copyright IBM Corp. 1998 " +
                   "All Rights Reserved. " +
                   "US Government Users Restricted Rights - " +
                   "Use, duplication or disclosure restricted by " +
                   "GSA ADP Schedule Contract with IBM Corp.";

    // Values for the input parameter "dateTimeResolution"
    static final int DAY_RESOLUTION = 1;
    static final int WEEK_RESOLUTION = 2;
    static final int MONTH_RESOLUTION = 3;
    static final int QUARTER_RESOLUTION = 4;
    static final int YEAR_RESOLUTION = 5;
    static final int BI_WEEKLY_RESOLUTION = 6;
    static final int QUAD_WEEK_RESOLUTION = 7;
    static final int HOUR_RESOLUTION = 8;
    static final int MINUTE_RESOLUTION = 9;

    /**
     * These codes restart at 1, so they overlap the resolution values: HOUR_PERIOD and
     * WEEK_RESOLUTION are both 2. A code only has meaning when you know which group it belongs to.
     */
    static final int JULIAN_PERIOD = 1;
    static final int HOUR_PERIOD = 2;
    static final int DAY_IN_WEEK_PERIOD = 3;
    static final int DAY_IN_MONTH_PERIOD = 4;
    static final int DAY_IN_YEAR_PERIOD = 5;
    static final int WEEK_IN_MONTH_PERIOD = 6;
    static final int WEEK_IN_YEAR_PERIOD = 7;
    static final int MONTH_IN_YEAR_PERIOD = 8;
    static final int QUARTER_PERIOD = 9;
    static final int YEAR_PERIOD = 10;
    static final int DAY_NAME_PERIOD = 11;
    static final int MONTH_NAME_PERIOD = 12;
    static final int SEQUENCE_NUMBER = 13;
    static final int PERIOD_NUMBER = 14;

    // SQL types
    static final int DATE_TYPE = Types.DATE;
    /**
     * These alias the java.sql.Types codes, so they compare directly with type codes reported
     * through JDBC.
     */
    static final int TIME_TYPE = Types.TIME;
    static final int DATE_TIME_TYPE = Types.TIMESTAMP;

    static final int DATE_TIME_PERIOD = 1;
    static final int PERIOD = 2;
    static final int SEQUENCE = 3;
}
