/*
 * Fits a smoothing cubic spline through the points in v, letting inner points move towards a
 * smoother curve, then evaluates it per segment. sspline runs two passes. Each pass computes chord
 * lengths h and parameters t, builds a symmetric pentadiagonal system weighted by sigma, and
 * solves it for per-point second derivatives in x and y. It then shifts each inner point against
 * the jump in those derivatives and reweights sigma. The final second derivatives and moved points
 * give cubic coefficients in s, which GetVal reads after initialize.
 */
package jps.gis.geometry.smoothing;

public class SSplineSmootherArray extends DimaSplineSmootherArray{
	public double r0;
	public int m_type;//boundary condition type
	public PairPolynom[] s;

	/**
	 * r0 becomes the starting smoothing weight of every point; m_type 1 prescribes end tangents
	 * and any other value zeroes the end second derivatives.
	 */
	public SSplineSmootherArray(double smoothingFactor){
		this.r0=smoothingFactor;
		m_type=1;
	}
	@Override
	public void GetVal(double x, int i, double[] result) {
		// u is an offset in t units from the segment start, not scaled to [0,1].
		double u=x-v[i].t;
		result[0]=s[i].x.Val(u);
		result[1]=s[i].y.Val(u);
	};
	@Override
	public void initialize(){
		super.initialize();
		// sspline needs the state prepared by super.initialize and fills s before resetTaus runs.
		sspline(m_type);
		resetTaus();
	}
	public double sqr(double x) {
		return x*x;
	}
	public void sspline(int type)
	{
		int n=v.length;
		s=new PairPolynom[n];
		for(int i=0;i<n;i++){
			s[i]=new PairPolynom();
		}
		double []h        = new double[n];
		double []g_\u03c3 = new double[n];//second derivatives, x
		double []g_\u0392 = new double[n];//second derivatives, y
		double s1 = 0.0;
		double s2 = 0.0;
		int  i, im1, im2, l, lm1;
		v[0].t = 0.0;
		// Two points give a straight segment with zero second derivatives; with fewer than two
		// neither branch runs and no system is solved.
		if (n==2) {
		    g_\u0392[1] = g_\u03c3[1] = g_\u0392[0] = g_\u03c3[0] = 0.0;
		    h[0]=DPoint.abs2(v[1].x-v[0].x,v[1].y-v[0].y);
		    v[1].t=h[0];
		}
		else if (n>2) {
			double []b_\u03B3 = new double[n];//second off-diagonal
			double []a        = new double[n];//first off-diagonal
			double []b_\u03B1 = new double[n];//diagonal
			double []f        = new double[n];//right-hand side, x
			double []d        = new double[n];//right-hand side, y
			double []b_\u03B2 = new double[n];//elimination factors for i+1
			double []g_\u0393 = new double[n];//elimination factors for i+2
			double []sigma    = new double[n];//smoothing weights
			for (i=0;i<n;i++){
				sigma[i]=r0;
			}
		    // h and t are recomputed each pass because the previous pass moved the inner points.
		    for (int pass = 0; pass<2; pass++) {
				for ( i = 1; i<n; i++) {
				    im1 = i-1;
				    h[im1]=DPoint.abs2(v[i].x-v[im1].x,v[i].y-v[im1].y);
				    v[i].t = v[im1].t + h[im1];
				}
				// Band entries past the matrix edge are zeroed so the elimination reads no stale
				// values.
				a[n-1] = b_\u03B3[n-1] = b_\u03B3[n-2] = 0.0;
				if (type==1) {
				      // prescribed end tangents
				      DPoint wx0=new DPoint((v[1].x-v[0].x)/h[0],(v[1].y-v[0].y)/h[0]);
				      DPoint wxn=new DPoint((v[n-1].x-v[n-2].x)/h[n-2],(v[n-1].y-v[n-2].y)/h[n-2]);
				      b_\u03B3[0]=sigma[1]/(h[0]*h[1]);
				      a[0]=h[0]/6-sigma[1]*(1/h[0]+1/h[1])/h[0]-sigma[0]/sqr(h[0]);
				      b_\u03B1[0]=h[0]/3+(sigma[0]+sigma[1])/sqr(h[0]);
				      // wx0 comes from the same first chord, so f[0] and d[0] are zero here, and
				      // so are f[n-1] and d[n-1].
				      f[0]=(v[1].x-v[0].x)/h[0]-wx0.x;
				      d[0]=(v[1].y-v[0].y)/h[0]-wx0.y;
				      b_\u03B3[n-3]=sigma[n-2]/(h[n-2]*h[n-3]);
				      a[n-2]=h[n-2]/6-sigma[n-2]*(1/h[n-2]+1/h[n-3])/h[n-2]-sigma[n-1]/sqr(h[n-2]);
				      b_\u03B1[n-1]=h[n-2]/3+(sigma[n-2]+sigma[n-1])/sqr(h[n-2]);
				      f[n-1]=wxn.x-(v[n-1].x-v[n-2].x)/h[n-2];
				      d[n-1]=wxn.y-(v[n-1].y-v[n-2].y)/h[n-2];
				}
				else {
				      // zero second derivatives at the ends
				      d[0]=f[0]=a[0]=b_\u03B3[0]=0.0;
				      b_\u03B1[0]=1.0;
				      d[n-1]=f[n-1]=0.0;
				      a[n-2]=0.0;
				      b_\u03B3[n-3]=0.0;
				      b_\u03B1[n-1]=1.0;
				}
				for (i=1;i<n-3;i++){
				         b_\u03B3[i]=sigma[i+1]/(h[i]*h[i+1]);
				    }
				for (i=1;i<n-2;i++){
				          a[i]=h[i]/6-(sigma[i]*(1/h[i-1]+1/h[i])+sigma[i+1]*(1/h[i]+1/h[i+1]))/h[i];
				         }
				for (i=1;i<n-1;i++){
				         l=i+1; lm1=i-1;
				         b_\u03B1[i]=(h[i]+h[lm1])/3+sigma[lm1]/sqr(h[lm1])+sigma[i]*sqr(1/h[lm1]+1/h[i])+sigma[l]/sqr(h[i]);
				         // Right-hand sides are differences of neighbouring chord slopes, the
				         // usual cubic-spline continuity terms.
				         f[i]=(v[l].x-v[i].x)/h[i]-(v[i].x-v[lm1].x)/h[lm1];
				         d[i]=(v[l].y-v[i].y)/h[i]-(v[i].y-v[lm1].y)/h[lm1];
				    }
				// pentadiagonal system: forward elimination
				b_\u03B2[0] = -a[0]/b_\u03B1[0];
				g_\u0393[0] = -b_\u03B3[0]/b_\u03B1[0];
				g_\u03c3[0] = f[0]/b_\u03B1[0];
				g_\u0392[0] = d[0]/b_\u03B1[0];
				s2=b_\u03B1[1]+b_\u03B2[0]*a[0];
				b_\u03B2[1]=-(a[1]+g_\u0393[0]*a[0])/s2;
				g_\u0393[1]=-b_\u03B3[1]/s2;
				g_\u03c3[1]=(f[1]-g_\u03c3[0]*a[0])/s2;
				g_\u0392[1]=(d[1]-a[0]*g_\u0392[0])/s2;
				for (i=2;i<n;i++){
				         im1=i-1; im2=i-2;
				         s1=b_\u03B2[im2]*b_\u03B3[im2]+a[im1];
				         s2=b_\u03B1[i]+b_\u03B2[im1]*s1+b_\u03B3[im2]*g_\u0393[im2];
				         b_\u03B2[i]=-(a[i]+g_\u0393[im1]*s1)/s2;
				         g_\u0393[i]=-b_\u03B3[i]/s2;
				         g_\u03c3[i]=(f[i]-g_\u03c3[im1]*s1-b_\u03B3[im2]*g_\u03c3[im2])/s2;
				         g_\u0392[i]=(d[i]-s1*g_\u0392[im1]-b_\u03B3[im2]*g_\u0392[im2])/s2;
				    }
				// back substitution
				g_\u03c3[n-2] += b_\u03B2[n-2]*g_\u03c3[n-1];
				g_\u0392[n-2] += b_\u03B2[n-2]*g_\u0392[n-1];
				for (i=n-3;i>=0;i--) {
				                s1=b_\u03B2[i]*g_\u03c3[i+1];
				                s2=g_\u0393[i]*g_\u03c3[i+2];
				                g_\u03c3[i]=g_\u03c3[i]+(s1+s2);
				                s1=b_\u03B2[i]*g_\u0392[i+1];
				                s2=g_\u0393[i]*g_\u0392[i+2];
				                g_\u0392[i]=g_\u0392[i]+(s1+s2);
				}
				// move the inner points and recompute the weights for the next pass
				sigma[n-1] = 0.0;
				sigma[0] = 0.0;
				for (i=1; i<n-1; i++) {
				          // s1 and s2 are the jumps of the second-derivative slope at point i, the
				          // third-derivative discontinuity in x and y.
				          s1=(g_\u03c3[i+1]-g_\u03c3[i])/h[i]-(g_\u03c3[i]-g_\u03c3[i-1])/h[i-1];
				          s2=(g_\u0392[i+1]-g_\u0392[i])/h[i]-(g_\u0392[i]-g_\u0392[i-1])/h[i-1];
						  DPoint I = new DPoint(s1,s2);
						  double DAW = I.abs2();
				          v[i].x=v[i].x-sigma[i]*s1;
				          v[i].y=v[i].y-sigma[i]*s2;
				          // The new weight is r0·0.9 divided by DAW; a DAW at or below 1e-7 gives
				          // weight 0, which stops that point from moving in a later pass.
				          sigma[i]= (DAW > 0.0000001) ? r0*0.9/DAW : 0.0;
				    }
				}
			}

			// Per segment, a3 is the start value, a2 the start slope, a1 half the start second
			// derivative, and a0 the second-derivative change divided by 6h.
			for (i=0;i<n-1;i++) {

				  PairPolynom sPolynom=s[i];
				  sPolynom.x.a0=(g_\u03c3[i+1]-g_\u03c3[i])/(h[i]*6);
				  sPolynom.y.a0=(g_\u0392[i+1]-g_\u0392[i])/(h[i]*6);
				  sPolynom.x.a1=g_\u03c3[i]/2;
				  sPolynom.y.a1=g_\u0392[i]/2;
				  sPolynom.x.a2=(v[i+1].x-v[i].x)/h[i]-(2*g_\u03c3[i]+g_\u03c3[i+1])*h[i]/6;
				  sPolynom.y.a2=(v[i+1].y-v[i].y)/h[i]-h[i]*(2*g_\u0392[i]+g_\u0392[i+1])/6;
				  sPolynom.x.a3=v[i].x;
				  sPolynom.y.a3=v[i].y;
			}
			    // The last piece is linear, and its a2 is the end slope of the previous cubic:
			    // a2+2a1h+3a0h² simplifies to a2+h(g[n-2]+g[n-1])/2.
			    PairPolynom sPolynomN=s[n-1];
			    sPolynomN.x.a1=sPolynomN.y.a1=0.0;
			    sPolynomN.x.a0=sPolynomN.y.a0=0.0;
			    // With one point there is no previous piece, so the slope stays 0.
			    if(n>1){
			    	sPolynomN.x.a2=s[n-2].x.a2+h[n-2]*(g_\u03c3[n-2]+g_\u03c3[n-1])/2;
			    	sPolynomN.y.a2=s[n-2].y.a2+h[n-2]*(g_\u0392[n-2]+g_\u0392[n-1])/2;
			    }
			    else {
			    	sPolynomN.x.a2=sPolynomN.y.a2=0.0;
			    }
			    sPolynomN.x.a3=v[n-1].x;
			    sPolynomN.y.a3=v[n-1].y;
	}

}
