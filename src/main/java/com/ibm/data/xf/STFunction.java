package com.ibm.data.xf;

import java.time.LocalDate;

public class STFunction {
    /* DATA MEMBERS */
    private int stPeriod;
    private double stTotal;
    private long prevPeriod;
    /**
     * With firstFlag and NULL_PERIOD as prevPeriod, the first call always starts a fresh total.
     */
    private boolean firstFlag = true;

	/* Constructor */
    STFunction(int stPeriod) {
	this.stPeriod = stPeriod;
	stTotal = 0.0;
	prevPeriod = NULL_PERIOD;
	firstFlag = true;
    }// STFunction

    /* PUBLIC METHODS */
    // Returns the period-to-date total including this value.  The total
    // starts again on the first call, when the group changed, and when
    // the date falls in another period than the previous row's date.
    public double getSTValue(double value, java.sql.Date date, boolean sameGroup) {
	long period = periodOf(date);
	// A NULL date returns only its own value, and the row after it also starts again, because no
	// real period equals NULL_PERIOD.
	if (firstFlag || !sameGroup || period == NULL_PERIOD || period != prevPeriod)
	    stTotal = 0.0;
	firstFlag = false;
	prevPeriod = period;
	stTotal += value;
	return stTotal;
    }// getSTValue()

    /* PRIVATE METHODS */
    // Numbers the period a date falls in; a NULL date has no period.
    private long periodOf(java.sql.Date date) {
	if (date == null)
	    return NULL_PERIOD;
	LocalDate day = date.toLocalDate();
	int year = day.getYear();
	int month = day.getMonthValue() - 1;
	if (stPeriod == WEEK_FTN) {
	    // Weeks start on Sunday: number the week by its Sunday.
	    return day.minusDays(day.getDayOfWeek().getValue() % 7).toEpochDay();
	} else if (stPeriod == SEMIMONTH_FTN) {
	    // Days 1-15 and 16-end of each month.
	    return (year * 12L + month) * 2 + (day.getDayOfMonth() > 15 ? 1 : 0);
	} else if (stPeriod == MONTH_FTN) {
	    return year * 12L + month;
	} else if (stPeriod == QUARTER_FTN) {
	    return year * 4L + month / 3;
	}// else
	// Any stPeriod value other than the four named ones totals by year.
	return year;
    }// periodOf()

    /* STATIC DEFINITIONS */

    private static long NULL_PERIOD = Long.MIN_VALUE;
    /**
     * periodOf compares stPeriod against these values; any other value means a yearly period.
     */
    private static int WEEK_FTN = 1;
    private static int SEMIMONTH_FTN = 2;
    private static int MONTH_FTN = 3;
    private static int QUARTER_FTN = 4;

}// class STFunction
