/*
 * Smooths a polyline as a cubic Beta-spline. initialize derives the weight constants from beta1
 * and beta2, findTaus spaces samples evenly by chord length, and setNextPointCoordinates evaluates
 * each sample over four consecutive input points. Every term of beta_spline_3 carries d, so
 * results stay zero until initialize has run.
 */
package jps.gis.geometry.smoothing;

public class BetaSplineSmootherArray extends SplineSmootherArray {

	public double beta1;
	public double beta2;
	public double delta;
	public double b12;
	public double b13;
	public double b22;
	public double b23;
	/**
	 * Reciprocal of delta; at t=0 and t=1 the four weights sum to delta, so d scales them to one.
	 */
	public double d;

	public BetaSplineSmootherArray(double beta1, double beta2) {
		this.beta1 = beta1;
		this.beta2 = beta2;
	}

	/**
	 * With beta1=1 and beta2=0, delta is 12 and t=0 gives (2·p0+8·p1+2·p2)/12, the uniform
	 * B-spline value (p0+4·p1+p2)/6.
	 */
	public double beta_spline_3(
	                  double p0,double p1,double p2,double p3,double t)
	  {
		  double ret;

	      double mt = 1.0 - t;
	      double Squared = t*t;
	      double Cubed = Squared * t;
	      ret = b13 * 2.0 * d * mt * mt * mt * p0 +
	           
	           (b13 * 2.0 * t * (Squared - t * 3.0 + 3.0) +
	           b12 * 2.0 * (Cubed - Squared * 3.0 + 2.0) +
	           beta1 * 2.0 * (Cubed - t * 3.0 + 2.0) +
	           (Cubed * 2.0 - Squared * 3.0 + 1.0) * beta2) * d * p1 +
	           
	           d * (b12 * 2.0 * Squared * (-t + 3.0) +
	           beta1 * 2.0 * t * (-Squared + 3.0) +
	           beta2 * Squared * (-2.0 * t + 3.0) +
	           (-Cubed + 1.0) * 2.0) * p2 +

	           Cubed * 2.0 * d * p3;

	    return ret;
	  }
	public void findTaus()
	  {
		int length=this.getInputSize();
	    // Knots cover all input points but the last two, so the largest segment index,
	    // m_t.length-2, starts a four-point window that ends at the final input point.
	    m_t = new double[length-2];

	    m_taus=new tau[m_DIV*(m_t.length-1)+3];
	    
	    double n=0;

	    m_t[0]=0.;
	    double x=this.getX(0);
	    double y=this.getY(0);
	    for (int j=1;j<m_t.length;j++)
	    {
	      double xi = this.getX(j);
	      double yi = this.getY(j);
	      n += Math.sqrt ((x-xi)*(x-xi)+(y-yi)*(y-yi));
	      x=xi;
	      y=yi;
	      m_t[j]=n;
	    }

	    double dS = n/(m_taus.length);
	    // create taus

	    double S=0.;

	    int in=0;
	    int next_point = 1;
	    for (int j=0;j<m_taus.length;j++)
	    {
	      // The local parameter is (S-m_t[in])/(m_t[next_point]-m_t[in]): 0 at the segment start
	      // and 1 at its end.
	      m_taus[j] = new tau(in,(1.-(m_t[next_point]-S)/
	      (m_t[next_point]-m_t[in])));
	     
	      S+=dS;
	     
	      while (true)
	      {
	        if (S>m_t[next_point])
	        {
	          if (next_point<m_t.length-1)
	          {
	            in=next_point;
	            next_point=next_point+1;
	          }
	          else
	          {
	            // Keeps in and next_point on the final segment instead of indexing past the end of
	            // m_t.
	            in=m_t.length-2;
	            next_point=in+1;
	            break;
	          }
	        }
	        else
	        {
	          break;
	        }
	      }
	    }
	    
	  }
	public void initialize() {
		super.initialize();
		b12 = beta1 * beta1;
		b13 = b12 * beta1;
		b22 = beta2 * beta2;
		b23 = b22 * beta2;
		delta = 2.0 * b13 + 4.0 * b12 + 4.0 * beta1 + beta2
				+ 2.0;
		d = 1.0 / delta;
	}
	
	public boolean setNextPointCoordinates(double[] coordinates,int i, double t)
   {
   	// A negative t copies input point i unchanged.
   	if(t<0){
	coordinates[0]=this.getX(i);
	coordinates[1]=this.getY(i);
	return true;
    }
   	    double px[]=new double[4];
   	    double py[]=new double[4];
   	    for(int m=0;m<4;m++){
   		px[m]=this.getX(m+i);
   		py[m]=this.getY(m+i);
   	    }
   	    
	coordinates[0]=beta_spline_3(px[0],
		px[1],
	   px[2],
	   px[3],
	   t);
	coordinates[1]= beta_spline_3(py[0],
			py[1],
	   py[2],
	   py[3],
	   t);
	   
    	return true;
  } 
}
