/*
 * Cubic polynomial with a0 leading, evaluated by Horner's rule in Val.
 */
package jps.gis.geometry.smoothing;

public class Polynom
{
  public double a0;
  public double a1;
  public double a2;
  public double a3;
   public double Val(double x)
   {
    return 
        ((a0*x+a1)*x+a2)*x+a3;
     }

  }
