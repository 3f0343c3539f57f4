/*
 * Evaluates one coordinate of a uniform cubic B-spline segment; at x=0 it yields (ph0+4·ph1+ph2)/6
 * rather than ph1 itself.
 */
package jps.gis.geometry.smoothing;

public class BSplineSmootherArray extends CurveSmootherArray
{
	
public double calculate_function_3( double ph0,double ph1,double ph2,
		  double ph3,double x)
  {
  	double mx1=1.-x;
   double value;
      double x2=x*x;
      double x3=x2*x;
      value = mx1*mx1*mx1*ph0 +
                      (4. + 3.*x3-6.*x2)*ph1+
                      (1. +3.*x2+3.*x-3.*x3)*ph2+
                      x3*ph3;
    
    return value/6.; 
 }

}
