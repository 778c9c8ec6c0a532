package com.ibm.data.xf;

/**
 * Holds running state for one moving average over NValue values: type 1 simple average, 2
 * exponential, 3 rolling sum.
 */
public class MAFunction {
    /* DATA MEMBERS */
    private int NValue;
    private int maType;
    private double KValue;
    private double emaNow;
    private double emaPrev;
    private double[] dValues;
    private double dResult;
    private int execCount;
    private boolean nullFlag = false;

	/* Constructor */
    MAFunction(int maType, int nValue) {
	NValue = nValue;
	this.maType = maType;
	execCount = 0;
	nullFlag = false;
	if (this.maType == SMA_FTN) {
	    dValues = new double[NValue];
	    for (int i = 0; i < NValue; i++)
		dValues[i] = 0;
	} else if (this.maType == EMA_FTN) {
	    // Example: NValue 3 gives K = 0.5, so inputs 10 then 20 return 10 then 15.
	    KValue = 2.0 / (NValue + 1.0);
	    emaNow = 0.0;
	    emaPrev = 0.0;
	} else if (this.maType == RS_FTN) {
	    // RS - rolling sum (not averaged)
	    dValues = new double[NValue];
	    for (int i = 0; i < NValue; i++)
		dValues[i] = 0;
	}// else
    }// MAFunction

    /* PUBLIC METHODS */
    public double getMAValue(double value) {
	// Capped at NValue + 1 so long runs cannot overflow; the checks only ask whether the window
	// has filled.
	if (execCount < (NValue + 1))
	    execCount++;
	nullFlag = false;
	if (maType == SMA_FTN) {
	    // Shift out the first, oldest value
	    for (int i = 0; i < (NValue - 1); i++)
		dValues[i] = dValues[i + 1];
	    // Put the new value into the last or newest position
	    dValues[(NValue - 1)] = value;
	    // Unfilled slots still hold zero, so early results are low: NValue 3 with a first input of
	    // 3 returns 1.0 and sets nullFlag.
	    dResult = 0;
	    for (int i = 0; i < NValue; i++)
		dResult += dValues[i];
	    dResult = dResult / NValue;
	    if (execCount < NValue)
		nullFlag = true;
	    return dResult;
	} else if (maType == EMA_FTN) {
	    // the first value seeds the average
	    emaNow = (execCount == 1) ? value : (value * KValue) + ((1.0 - KValue) * emaPrev);
	    emaPrev = emaNow;
	    if (execCount < 2)
		nullFlag = true;
	    return emaNow;
	} else if (maType == RS_FTN) {
	    // Shift out the first, oldest value
	    for (int i = 0; i < (NValue - 1); i++)
		dValues[i] = dValues[i + 1];
	    // Put the new value into the last or newest position
	    dValues[(NValue - 1)] = value;
	    dResult = 0;
	    for (int i = 0; i < NValue; i++)
		dResult += dValues[i];
	    //Note: Do not divide by NValue (rolling sum)
	    if (execCount < NValue)
		nullFlag = true;
	    return dResult;
	}// else
	// An unknown type returns 0.0 with nullFlag false.
	return 0.0;
    }// getMAValue()

    /**
     * Reports whether the latest getMAValue result came from an unfilled window.
     */
    public boolean isNull() {
	return nullFlag;
    }// isNull()

    /* STATIC DEFINITIONS */

    private static int SMA_FTN = 1;
    private static int EMA_FTN = 2;
    private static int RS_FTN = 3;

}// class MAFunction
