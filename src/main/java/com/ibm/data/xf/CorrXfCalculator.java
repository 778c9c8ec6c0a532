package com.ibm.data.xf;

//!  This class calculates covariance and correlation for a pair of columns.
/*! 
 * The sums are updated incrementally as each pair of X and Y values arrives.
 */
public class CorrXfCalculator
{

    private static final String sccsid = "@(#) CorrXfCalculator.java, vw_jet, vw5j, 93t  99/05/07 14:12:33";
    private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

    /**
     * Running sums of centred products, updated in one pass without keeping earlier values.
     */
    private double myCSS;          // CSS - Sum((Xi-X_)(Yi-Y_))
    private double myTSSX, myTSSY; // TSSX - Sum((Xi-X_)^2)
    private double mySumX, mySumY; // Used for calculating X and Y averages
    private int myJ;               // number of value pairs seen

    //! calls the reset() method
    public CorrXfCalculator()
    {
        reset();
    }

    //! reset object's private variables to initial default values.
    public void reset()
    {
        myCSS = 0.0;
        myTSSX = 0.0;
        myTSSY = 0.0;
        mySumX = 0.0;
        mySumY = 0.0;
        myJ = 0;
    }

    //! perform calculation for one set of new X and Y values.
    public void calculate( double dblXValue, double dblYValue )
    {
        double dFDeltaX, dFDeltaY;
        myJ ++;
        // increment sums and generate temporary values to
        // avoid calculating twice
        mySumX  += dblXValue;
        mySumY  += dblYValue;
        // The first pair only seeds the sums; with n equal to 1 the divisor n-1 would be zero.
        if ( myJ > 1 ) {
            // dFDeltaX is n*x - sumX, that is n times the distance of x from the new mean.
            // Example: values 2 then 4 give n=2, delta 8-6=2, and adding (2/2)*(2/1) makes 2,
            // equal to (2-3)^2+(4-3)^2.
            dFDeltaX = ( ( myJ * dblXValue ) - mySumX );
            dFDeltaY = ( ( myJ * dblYValue ) - mySumY );
            myCSS   += ( ( dFDeltaX / myJ ) 
                * ( dFDeltaY / ( myJ-1 ) ) );

            myTSSX  += ( ( dFDeltaX / myJ ) 
                * ( dFDeltaX / ( myJ-1 ) ) );
            myTSSY  += ( ( dFDeltaY / myJ ) 
                * ( dFDeltaY / ( myJ-1 ) ) );
        }
    } // end calculate() method

    //! get the population covariance value.
    public double getPopCovar()
    {
        // At least two pairs are needed; fewer give NaN, not zero.
        if ( myJ < 2 ) { return Double.NaN; }
        else {
            double dFPopCovar = myCSS / myJ;
            return dFPopCovar; 
        }
    }

    //! get the sample covariance value.
    public double getSampleCovar()
    {
        if ( myJ < 2 ) { return Double.NaN; }
        else {
            double dFSampleCovar = (myCSS / (myJ-1));
            return dFSampleCovar;
        }
    }

    //! get the correlation coefficient value.
    public double getCorrCoef()
    {
        if ( myJ < 2 ) { return Double.NaN; }
        else if ( myTSSX == 0.0 || myTSSY == 0.0 )
            { return Double.NaN; }
        else {
            double denom = ( Math.sqrt( myTSSX ) * Math.sqrt( myTSSY ) );
            double r = ( myCSS / denom );
            return r;
        }
    }

    //! get the t value.
    public double getTValue()
    {
        double dFTValue;
        double r = getCorrCoef();
        if ( Double.isNaN( r ) ) { dFTValue = Double.NaN; }
        else if ( r == 1.0 || r == -1.0 ) 
            { dFTValue = r * Double.POSITIVE_INFINITY; }
        else {
            dFTValue = ( r 
                * Math.sqrt( ( myJ-2 ) / ( 1 - ( r * r ) ) ) );            
        }
        return dFTValue;
    }

    //! get the p value (Student's T Distribution)
    /*! Computed from the t value with the incomplete beta function.
    */
    public double getPValue() throws Exception 
    {
        double dFPValue;
        double dFT = getTValue();
        if ( Double.isNaN( dFT ) ) { dFPValue = Double.NaN; }
        else if ( dFT == Double.POSITIVE_INFINITY ) { dFPValue = 0.0; }
        else {
            double dFa = ( myJ - 2 ) / 2.0;
            double dFb = 0.5;
            // Uses x = df/(df+t*t) with a = df/2 and b = 1/2. Example: n=12, t=2 gives df 10, a 5,
            // x = 10/14, about 0.714.
            double dFx = ( myJ - 2 ) / ( ( myJ - 2 ) + ( dFT * dFT ) );
            if ( CorrXf.traceFlag )
            {
                CorrXf.tracer.trace( 
                    3, this, "a = " + dFa );
                CorrXf.tracer.trace( 
                    3, this, "b = " + dFb );
                CorrXf.tracer.trace( 
                    3, this, "x = " + dFx );
            }
            dFPValue = XfStat.BetaI( dFa, dFb, dFx );                     
        }
        return dFPValue;
    }
} // end CorrXfCalculator object
