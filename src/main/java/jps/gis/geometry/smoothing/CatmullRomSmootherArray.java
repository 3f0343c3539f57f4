/*
 * Evaluates one coordinate of a Catmull-Rom segment running from ph1 at x=0 to ph2 at x=1, shaped
 * by ph0 and ph3.
 */
package jps.gis.geometry.smoothing;

public class CatmullRomSmootherArray extends CurveSmootherArray
{
   
  public double calculate_function_3( double ph0,double ph1,double ph2,
                                      double ph3,double x)
  {
  	double mx1=1.-x;
    return 0.5*(-x*mx1*mx1*ph0+
           ph1*(2.-5.*x*x+3.*x*x*x)+
           x*(1.+4.*x-3.*x*x)*ph2+
           -ph3*x*x*mx1);
     
  } 

  }
