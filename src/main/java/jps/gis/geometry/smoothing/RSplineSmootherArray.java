/*
 * Builds and evaluates a rational spline through the points in v, with one x and one y piece per
 * segment. initialize works in a fixed order. It places the points along t using accumulated h,
 * gives every segment left and right tension r1, and solves one tridiagonal system for per-point
 * unknowns b1 (x) and b2 (y). It then turns these into coefficients in s. GetVal reads s, p and q,
 * so it must run after initialize. m_type, set in the constructor, chooses the end conditions.
 */
package jps.gis.geometry.smoothing;

public class RSplineSmootherArray extends DimaSplineSmootherArray {
	public double[] p;//left tension per segment
	public double[] q;//right tension per segment
	public double r1;
	public int m_type;
	public PairPolynom1[] s;
	public RSplineSmootherArray(int type, double rational_factor){
		m_type=type;
		r1=rational_factor;
	}
	public double sqr(double x) {
		return x*x;
	}
	@Override
	public  void GetVal(double x,int i, double[] result){
		// Any index past the last segment is clamped to the final point.
		if(i>=Segments()){
			result[0]=v[v.length-1].x;
			result[1]=v[v.length-1].y;
		}
		else{
			double tau=v[i].t;
			// u maps x from [v[i].t, v[i+1].t] onto [0,1], and u1 is its complement.
			double u=(x-tau)/(v[i+1].t-tau);
			double u1=1-u;
			// With zero tensions v0=u³ and v1=u1³, a plain cubic basis; with p[i]=1 and u=0.5, v0
			// drops from 0.125 to 0.125/1.5≈0.083.
			double v0=(u*u*u)/(1+p[i]*u1);
			double v1=(u1*u1*u1)/(1+q[i]*u);
			result[0]=s[i].x.Val(u,u1,v0,v1);
			result[1]=s[i].y.Val(u,u1,v0,v1);
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		int n=v.length;
		s=new PairPolynom1[n];
		for(int i=0;i<n;i++){
			s[i]=new PairPolynom1();
		}
		p=new double[n];
		q=new double[n];
		double h[]=new double[n];
		double g1[]=new double[n];
		double g2[]=new double[n];
		double g3[]=new double[n];
		double d[]=new double[n];
		double a[]=new double[n];
		double b1[]=new double[n];
		double b2[]=new double[n];
		double g4[]=new double[n];
		// t starts at 0 and grows by each h, so v[i].t is the sum of h[0..i-1].
		v[0].t = 0.0;
		for (int i=1;i<n;i++){
			h[i-1]= DPoint.abs2(v[i].x-v[i-1].x,v[i].y-v[i-1].y);
			v[i].t = v[i-1].t + h[i-1];
		}
	    // m is the segment count; at least two points are needed because h[m-1] and p[m-1] are
	    // read.
	    int m=n-1;
	    int i;
	    for(i=0;i<n;i++){
	    	p[i]=r1;
			q[i]=r1;
	    }
	    // With r1=0: p1=3, q1=2·2−1=3, f1=1, so d[0]=2.
	    double p1=3+3*q[0]+sqr(q[0]);
	    double q1=(q[0]+2)*(p[0]+2)-1;
	    double f1=p1/q1;
	    double  p2=3+3*p[m-1]+sqr(p[m-1]);
	    double  q2=(q[m-1]+2)*(p[m-1]+2)-1;
	    double  f2=p2/q2;
	    d[0]= (p[0]+2)*f1;
	    d[m]= (q[m-1]+2)*f2;

	    // end conditions; g1 and g4 are the right-hand sides for x and y
	    switch(m_type) {
	     case 1:
	         // prescribed end tangents
	         DPoint wx0=new DPoint((v[1].x-v[0].x)/h[0],(v[1].y-v[0].y)/h[0]);
	         DPoint wxn=new DPoint((v[m].x-v[m-1].x)/h[m-1],(v[m].y-v[m-1].y)/h[m-1]);
	         g2[0]=0.0;
	         g3[0]=0.0;
	          // g2[0] is 0, so the first row reduces to b1[0]=g1[0]/d[0]=wx0.x, the x slope of the
	          // first chord; the last row pins the last chord's slope the same way.
	          g1[0]=d[0]*wx0.x;
	          g4[0]=d[0]*wx0.y;
	          g2[m]=0.0;
	          g3[m]=0.0;
	          g1[m]=d[m]*wxn.x;
	          g4[m]=d[m]*wxn.y;
	       break;
	     case 2:
	    	 // prescribed end second derivatives
	    	 DPoint vx0=new DPoint(0.0,0.0);
	    	 DPoint vxn=new DPoint(0.0,0.0);
	    	 g2[0]=f1;
	         g3[0]=0.0;
	         g1[0]=(p[0]+3)*f1*(v[1].x-v[0].x)/h[0] - h[0]*vx0.x/2;
	         g4[0]=f1*(p[0]+3)*(v[1].y-v[0].y)/h[0] - h[0]*vx0.y/2;
	         g2[m]= 0.0;
	         g3[m]= f2;
	         g1[m]=(q[m-1]+3)*f2*(v[m].x-v[m-1].x)/h[m-1] + h[m-1]*vxn.x/2;
	         g4[m]=f2*(q[m-1]+3)*(v[m].y-v[m-1].y)/h[m-1] + h[m-1]*vxn.y/2;
	         break;

	     case 3:
	       System.out.println("Not implemented yet !");
	       break;

	    }
	    for (i=1;i<m;i++) {
	        double u,v0,v1;
	        // u weights the two neighbouring chords: h[i-1]=1, h[i]=3 gives u=0.75, so v0, the
	        // factor on the right chord, uses 1−u=0.25.
	        u=h[i]/(h[i]+h[i-1]);
	        v0=(1-u)*(3+3*q[i]+sqr(q[i]))/((p[i]+2)*(q[i]+2)-1);
	        v1=u*(3+3*p[i-1]+sqr(p[i-1]))/((p[i-1]+2)*(q[i-1]+2)-1);
	        d[i]=(q[i-1]+2)*v1+(p[i]+2)*v0;
	        g2[i]=v0; g3[i]=v1;
	        g1[i]=(q[i-1]+3)*v1*(v[i].x-v[i-1].x)/h[i-1];
	        g1[i]+=(p[i]+3)*v0*(v[i+1].x-v[i].x)/h[i];
	        g4[i]=(q[i-1]+3)*v1*(v[i].y-v[i-1].y)/h[i-1];
	        g4[i]+=(p[i]+3)*v0*(v[i+1].y-v[i].y)/h[i];
	    }

	    // tridiagonal system: forward elimination
	    a[0] = -g2[0]/d[0];  b1[0] = g1[0]/d[0];
	    b2[0] = g4[0]/d[0];
	    for (i=1;i<n;i++) {
	        double pi=g3[i]*a[i-1]+d[i];
	        a[i]=-g2[i]/pi;
	        b1[i]=(g1[i]-g3[i]*b1[i-1])/pi;
	        b2[i]=(g4[i]-g3[i]*b2[i-1])/pi;
	    }
	    // back substitution
	    for(i=m-1;i>=0;i--){
	        b1[i] = b1[i]+b1[i+1]*a[i];
	        b2[i] = b2[i]+b2[i+1]*a[i];
	    }
	    for (i=0;i<m;i++) {
	        // Di equals the q1/q2 denominators; at zero tension it is 3.
	        double Di = (q[i]+2)*(p[i]+2)-1;
	        Polynom1 vx=s[i].x;
	        vx.c = (-(q[i]+3)*(v[i+1].x-v[i].x)+h[i]*b1[i]+(q[i]+2)*h[i]*b1[i+1])/Di;
	        vx.d = ((p[i]+3)*(v[i+1].x-v[i].x)-h[i]*b1[i+1]-(p[i]+2)*h[i]*b1[i])/Di;
	        // a and b are set so that a+c equals the next point's x and b+d the current point's x.
	        vx.a = v[i+1].x - vx.c;
	        vx.b = v[i].x - vx.d;
	        Polynom1 vy=s[i].y;
	        vy.c = (-(q[i]+3)*(v[i+1].y-v[i].y)+h[i]*b2[i]+(q[i]+2)*h[i]*b2[i+1])/Di;
	        vy.d = ((p[i]+3)*(v[i+1].y-v[i].y)-h[i]*b2[i+1]-(p[i]+2)*h[i]*b2[i])/Di;
	        vy.a = v[i+1].y - vy.c;
	        vy.b = v[i].y - vy.d;
	    }
	    resetTaus();
	  }

}
