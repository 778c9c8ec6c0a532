/*
 * Plain holder of three string values, an integer count and sum, and three doubles, all set to
 * null or zero by the constructor.
 */
package com.ibm.data.xf;

public class AnovaBlk
{

  String avValue1;

  String avValue2;

  String avValue3;

  int  avCount;

  int  avSum;

  double avAverage;

  double avVariance;

  double avStdDev;

  public AnovaBlk( )
  {
    avValue1 = null;
    avValue2 = null;
    avValue3 = null;
    avCount = 0;
    avSum = 0;
    avAverage = 0.;
    avVariance = 0.;
    avStdDev = 0.;
  }

}
