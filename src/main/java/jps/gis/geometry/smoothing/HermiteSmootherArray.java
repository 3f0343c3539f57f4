package jps.gis.geometry.smoothing;

public class HermiteSmootherArray extends SplineSmootherArray
{
   public double[] m_qx;
   public double[] m_qy;

   // Input: arrays x[0..n-1] and y[0..n-1] containing a tabulated function, i.e.,
   // yi = f(xi), with x0 <x1 <...<xn-1; startQ and endQ values, and "Differentialquotient", the
   // first derivative of the interpolating function at points 0 and n-1
   // This routine returns an array q[0..n-1] containing the
   // derivatives q[i] of the interpolating function at the tabulated points xi.
   
   
   
   public void find_q(double startQ, double endQ, int ydim, double q[] )
   {
	   // last is m_t.length-1; q[last] is fixed to endQ before the solve.
	   int i,N=getInputSize()+2,last=m_t.length-1;
	   double a,d,t;

	   // Initial points
	   d = startQ;
       q[last] = endQ;     
     
       double x[]=new double[N];
	   double y[]=new double[N];

       y[1]=d;
       x[1]=0;


	   // Forward sweep of a tridiagonal system with diagonal 4 and right side 3*(p[i+1]-p[i-1]).
	   // x[1]=0 and y[1]=startQ seed it.
	   for(i = 1; i<last; i++ ) {
		  
		  a = 4.0 + x[i];
		  x[i+1]=-1/a;
		  d =  y[i] - 3.0*(getCoordinate(i+1,ydim)-getCoordinate(i-1,ydim));
                  y[i+1] =  x[i+1]*d;

	   }
	   // The back substitution yields q[0] = y[1] = startQ.
	   for(i = last-1 ; i >= 0; i-- ) {
		   t = y[i+1] + q[i+1]*x[i+1];
		   q[i] = t;
	   }
   }
   
   /**
    * Cubic Hermite form: x=0 gives p0, x=1 gives p1, and q0 and q1 are the end tangents.
    */
   public double hermite_3( double p0,double q0,double p1,double q1,double x ) {
                double xsq = x*x;
                return (1.0-3.0*xsq+2.0*xsq*x)*p0 +
            (3.0-2.0*x)*xsq*p1 +
            (1.0-2.0*x+xsq)*x*q0 -
            xsq*(1.0-x)*q1;
   }

   public void initialize() {
		super.initialize();

		int N=getInputSize()+2;

	    // start and endQ

	    m_qx=new double[N];
            m_qy=new double[N];

		// The end tangents are fixed at 0.1 and -0.1 for both coordinates.
		find_q(0.1,-0.1,0,m_qx);
		find_q(0.1,-0.1,1,m_qy);

   }
	
	public boolean setNextPointCoordinates(double[] coordinates,
                                             int i,
                                             double  t)
   {
   	// Maps t from m_t units to 0..1 within segment i. For m_t[i]=10, m_t[i+1]=20 and t=15, this
   	// gives 1-5/10 = 0.5.
   	t=1.-(m_t[i+1]-t)/(m_t[i+1]-m_t[i]);
	
	

	coordinates[0]= hermite_3(getX(i),m_qx[i],getX(i+1),m_qx[i+1],t);//p0,q0,p1,q1,x
	coordinates[1]= hermite_3(getY(i),m_qy[i],getY(i+1),m_qy[i+1],t);//p0,q0,p1,q1,x
    
    return true;
  }


}
