/*
 * Holds one column's moving-average settings and input value, with its MAFunction left null until
 * a caller assigns one.
 */
package com.ibm.data.xf;

public class MAParmBlk {

    /* DATA MEMBERS */
    String inColumn;
    String outColumn;
    double inValue;
    boolean inFlag = false;
    int maType;
    int maNValue;
    MAFunction maFtn;

    public MAParmBlk() {
	inColumn = null;
	outColumn = null;
	inValue = 0.0;
	inFlag = false;
	// Zero matches none of MAFunction's types 1 to 3, for which getMAValue just returns 0.0.
	maType = 0;
	maNValue = 0;
	maFtn = null;
    }// MAParmBlk()
}// class MAParmBlk
