package com.ibm.data.xf;

import java.text.MessageFormat;

/**
 * <code>XfStat</code> contains utility methods to calculate statistical functions.
 *
 */
public class
XfStat
  {

  private static final String sccsid = "@(#) XfStat.java, vw_jet, vw5j, 93t  99/05/07 14:31:57";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  private static final String className = "XfStat";


  private static int ITERMAX = 100;
  private static double EPS = 3.0e-7;


  /**
   * Returns the probability function of the F-distribution. In other words, given an
   * F-value and the dfs for the F-statistic, the upper tail distribution of the F-dist
   * value is returned.
   * @param dfNumerator The numerator degrees of freedom.
   * @param dfDenominator The denominator degrees of freedom.
   * @param fValue The F-value for which the probability function should be calculated.
   * @return A probability function value.
   */
  public static double
  PValueFtn
   (  int dfNumerator,
      int dfDenominator,
      double fValue
   )
    throws Exception
    {
    // The upper tail of F equals Ix(d2/2, d1/2) at x = d2/(d2 + d1*F). For example, d1 = 2, d2 = 4
    // and F = 1 give BetaI(2, 1, 4/6). F = 0 gives x = 1 and so a result of 1.0.
    return BetaI(dfDenominator/2.0,dfNumerator/2.0,dfDenominator/(dfDenominator+dfNumerator*fValue));

    }


    /**
     * Returns the incomplete beta function Ix(a, b).
     */
     public static double
     BetaI
      (  double a,
         double b,
         double x
      )
       throws Exception
       {
       String method = "BetaI";

       double bt;

       // Inputs outside [0, 1] throw, so both ends are accepted and handled by the cut-offs below.
       if(x < 0.0 || x > 1.0) {
         Object[] args = {className,method,XfRes.Bundle.getString("errorInputValue")};
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
       }

       // Near 0 or 1 the log terms would blow up, so the prefactor is forced to 0. The result is
       // then 0 for small x and 1 for x near 1.
       if(x < 1.0e-8 || x > 0.99999999) bt = 0.0;
       else {
         // The prefactor is built in log space from Gamma values, so it only overflows when the
         // exponent is huge. That case is caught next and reported as an error.
         bt = Math.exp( Gamma(a + b) - Gamma(a) - Gamma(b) + a * Math.log(x) + b * Math.log(1.0 - x) );
         if(bt == Double.POSITIVE_INFINITY) {
           Object[] args = {className,method,XfRes.Bundle.getString("errorNaN")};
           throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
         }
       }

       // The continued fraction converges fast only below (a+1)/(a+b+2). Above that point the
       // symmetry I_x(a,b) = 1 - I_{1-x}(b,a) is used with swapped arguments.
       if(x < (a + 1.0)/(a + b + 2.0)) return(bt * BetaCF(a, b, x) / a);
       else {
         // A negligible prefactor means the complement term is effectively zero, so the continued
         // fraction is skipped.
         if(bt < 1.0e-9) return 1.0;
         else return(1.0 - bt * BetaCF(b, a, 1.0 - x) / b);
       }
      }


    /**
     * Returns the natural logarithm of the gamma function.
     * @param xx An input value.
     * @return The logarithm of the Gamma function, or 0.0 for inputs below 1.0e-9.
     */
    public static double
    Gamma(double xx)
      {
      double stp = 2.50662827465;
      double[] cof = new double[6];

      // Values below 1e-9 return 0.0 as a sentinel rather than a true log-gamma, which grows
      // without bound as xx approaches 0.
      if(xx < 1.0e-9) return 0.0;
      double x = xx - 1.0;
      double tmp = x + 5.5;
      tmp -= (x+0.5)*Math.log(tmp);
      double ser = 1.0;

      cof[0] = 76.18009173;
      cof[1] = -86.50532033;
      cof[2] = 24.01409822;
      cof[3] = -1.231739516;
      cof[4] = 0.00120858003;
      cof[5] = -0.00000536382;

      for(int j = 0; j < 6; j++) {
        x = x + 1.0;
        ser += cof[j] / x;
        }

      // The series sums to roughly Gamma(xx)*e^tmp/sqrt(2*pi). The constant stp is sqrt(2*pi), and
      // the result is ln Gamma(xx). For example, xx = 1 gives about 0.
      return -tmp + Math.log(stp * ser);
       }


    /**
     * This routine evaluates the continued fraction for the incomplete beta function.
     */
     public static double
     BetaCF
      (  double a,
         double b,
         double x
      )
       throws Exception
       {
       String method = "BetaCF";

       double qap = a + 1.0;
       double qab = a + b;
       double qam = a - 1.0;

       double am = 1.0;
       double az = 1.0;
       double bm = 1.0;
       // The first denominator term of the fraction; am, az and bm start at 1 as the base case of
       // the recurrence.
       double bz = 1.0 - qab * x / qap;

       // At most 99 iterations are tried. If the relative change never drops below 3e-7, an input
       // error is thrown; this happens mostly with large a or b.
       for(int m = 1; m < ITERMAX; m++) {
         double em = m;
         double tem = em + em;
         // Even step of the recurrence, with coefficient m(b-m)x / ((a+2m-1)(a+2m)).
         double dEven = em * (b - em) * x / ((qam + tem) * (a + tem));
         double ap = az + dEven * am;
         double bp = bz + dEven * bm;
         // Odd step of the recurrence, with coefficient -(a+m)(a+b+m)x / ((a+2m+1)(a+2m)).
         double dOdd = -(a + em) * (qab + em) * x / ((qap + tem) * (a + tem));
         double app = ap + dOdd * az;
         double bpp = bp + dOdd * bz;
         double aold = az;

         // renormalize by bpp to keep the values in range
         am = ap / bpp;
         bm = bp / bpp;
         az = app / bpp;
         // After dividing by bpp, the denominator is exactly 1, so az is the current estimate of
         // the fraction.
         bz = 1.0;
         if(Math.abs(az - aold) < EPS * Math.abs(az)) {
           return az;
           }
         }

       Object[] args = {className,method,XfRes.Bundle.getString("errorInputValue")};
       throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
      }


    /**
     * Used by ChiSquareP(). Returns the incomplete gamma function P(a, x)
     * evaluated by its series representation.
     * @param a The "a" parameter of the gamma probability function.
     * @param x The "x" parameter of the gamma probability function.
     */
      public static double
      Gser
      (  double a,
         double x
      )
        throws Exception
        {
        String method = "Gser";

        double ap = a;
        double gln = Gamma(a);
        double sum = 1.0 / a;
        double del = sum;

        // Non-positive x returns 0, so P(a,0) = 0. Gamma(a) has already been computed above either
        // way.
        if(x <= 0.0) {
          if(x < 0.0) return 0.0;
          return 0.0;
          }

        // Each term is the previous one times x/(a+i). The loop stops when a term falls below EPS
        // relative to the sum, and throws after ITERMAX terms.
        for(int i = 1; i <= ITERMAX; i++) {
          ++ap;
          del *= x/ap;
          sum+=del;
          if(Math.abs(del) < Math.abs(sum) * EPS) {
            return sum * Math.exp(-x + a * Math.log(x) - gln);
            }
          }

        Object[] args = {className,method,XfRes.Bundle.getString("errorInputValue")};
        throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
        }


    /**
     * Used by ChiSquareP(). Returns the incomplete gamma function Q(a, x) = 1 - P(a, x)
     * evaluated by its continued fraction representation.
     * @param a The "a" parameter of the gamma probability function.
     * @param x The "x" parameter of the gamma probability function.
     */
      public static double
      Gcf
      (  double a,
         double x
      )
        throws Exception
        {
        String method = "Gcf";

        double b0 = 0.0;
        double gOld = 0.0;
        double a0 = 1.0;
        double b1 = 1.0;
        double fac = 1.0;
        double gln = Gamma(a);
        double a1 = x;

        // This loop runs ITERMAX-1 times, one fewer than Gser. Running out throws the same input
        // error.
        for(int i = 1; i < ITERMAX; i++) {
          double an = i;
          double ana = an - a;
          a0 = (a1 + a0 * ana) * fac;
          b0 = (b1 + b0 * ana) * fac;
          double anf = an * fac;
          a1 = x * a0 + anf * a1;
          b1 = x * b0 + anf * b1;
          // Rescaling happens only when a1 is positive. Otherwise fac keeps its old value, and g
          // is neither computed nor tested on that pass.
          if(a1 > 0.0) {
            // renormalize by a1 to keep the values in range
            fac = 1.0 / a1;
            double g = b1 * fac;
            // Convergence is tested on the relative change of g between rescaled passes.
            if(Math.abs((g - gOld)/g) < EPS) {
              return Math.exp(-x + a * Math.log(x) - gln) * g;
              }
            gOld = g;
            }
          }

        Object[] args = {className,method,XfRes.Bundle.getString("errorInputValue")};
        throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
        }


    /**
     * Calculates the probability function of the chi-square distribution, sub a squared.
     * Calls either the gamma series routine or the continued fraction routine.
     * Returns the incomplete gamma function.
     * @param a The "a" parameter of the gamma probability function.
     * @param x The "x" parameter of the gamma probability function.
     */
    public static double
    ChiSquareP
     (  double a,
        double x
     )
       throws Exception
       {
       String method = "ChiSquareP";

       // a must be positive because Gser divides by a and Gamma(a) is used. Negative x is rejected
       // here.
       if(x < 0.0 || a <= 0.0) {
         Object[] args = {className,method,XfRes.Bundle.getString("errorInputValue")};
         throw new Exception(MessageFormat.format(XfRes.Bundle.getString("XfStatError"),args));
         }

       // The series is used below a+1 and the continued fraction above it. Both branches return
       // the upper tail Q(a,x).
       if(x < (a + 1.0)) return 1.0 - Gser(a, x);
       else return Gcf(a, x);
       }


   /**
    * This routine returns the probability function of the chi-square distribution with df degrees of freedom.
    * @param df The number of degrees of freedom.
    * @param x The "x" parameter of the chi-square probability function.
    */
   public static double
   ChiValue
    (  int df,
       double x
    )
      throws Exception
      {
      // A chi-square with df degrees of freedom is a gamma with a = df/2 at x/2. For example, df =
      // 4 and x = 6 give ChiSquareP(2, 3).
      return ChiSquareP(df/2.0,x/2.0);
      }


  }
