/*
 * Evaluates one coordinate of a cubic Bézier segment, with the Bernstein weights nested over
 * powers of 1-x.
 */
package jps.gis.geometry.smoothing;

public class BezierSmootherArray extends CurveSmootherArray
{
	
	
public double calculate_function_3( double ph0,double ph1,double ph2,
										  double ph3,double x)
{double mx1=1.-x;
 double value;
    double x2=x*x;
    value = (((ph0*mx1+ph1*3.*x)*mx1+ph2*3.*x2)*mx1+ph3*x2*x);
    
    return value; 
 } 

}
