/*
 * Weights four values by a, b, c and d and sums them.
 */
package jps.gis.geometry.smoothing;

public class Polynom1
{public double a;
 public double b;
 public double c;
 public double d;
public double Val(double p0,double p1,double p2,double p3){
	return a*p0+b*p1+c*p2+d*p3;
	}
  }
