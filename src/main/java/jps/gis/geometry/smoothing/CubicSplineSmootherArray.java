package jps.gis.geometry.smoothing;

public class CubicSplineSmootherArray extends SplineSmootherArray {

	public double[] tx2;
	public double[] ty2;

	/**
	 * Slope between two samples. Nearly equal parameters return 2e30, which spline() takes as the
	 * natural-end signal because it exceeds 0.99e30.
	 */
	public double getDeriviation(double t_1, double p_1, double t_2, double p_2) {
		double d, dt;

		dt = (t_2 - t_1);
		d = (p_2 - p_1);
		if (Math.abs(dt) < 0.000000000001)
			return 0.2E31;
		return d / dt;
	}

	// Given arrays x[0..n-1] and y[0..n-1] containing a tabulated function, i.e.,
	// yi = f(xi), with
	// x0 <x1 <...<xN-1, and given values yp1 and ypn for the first derivative of
	// the interpolating function at points 0 and n-1, respectively, this routine
	// returns an array y2[0..n-1] that contains the second derivatives of the
	// interpolating function at the tabulated points xi. If yp1 and/or ypn are
	// equal to 1e30 or larger, the routine is signaled to set the corresponding
	// boundary condition for a natural spline, with zero second derivative on
	// that
	// boundary.
	public void spline(double xin[], int ydim, // y==0 x Ausgangstransformation /==1 y
												// Ausgangstransformation
			double yp1, double ypn, double y2[]) {
		int i, k;
		double p, qn, sig, un;
                 
		int n = xin.length;
		// alpha holds n-1 entries, indexed 0..n-2.
		double alpha[] = new double[n + 1 - 1 - 1];
		// Any slope above 0.99e30, including the 2e30 sentinel, selects a zero second derivative
		// at this end.
		if (yp1 > 0.99 * 1.e30)
			// The lower boundary condition is set either to be "natural"
			y2[0] = alpha[0] = 0.0;
		else {
			// or else to have a specific first derivative.
			y2[0] = -0.5;
			alpha[0] = (3.0 / (xin[1] - xin[0])) * ((getCoordinate(1, ydim) - getCoordinate(0, ydim)) / (xin[1] - xin[0]) - yp1);
		}
		for (i = 1; i <= n - 2; i++)
		// This is the decomposition loop of the tridiagonal algorithm. y2 and alpha
		// are used
		// for temporary storage of the decomposed factors.
		{
			// Every divisor here is a knot spacing, so xin must be strictly increasing; repeated
			// knots give infinities or NaN.
			sig = (xin[i] - xin[i - 1]) / (xin[i + 1] - xin[i - 1]);
			p = sig * y2[i - 1] + 2.0;
			y2[i] = (sig - 1.0) / p;
			alpha[i] = (getCoordinate(i + 1, ydim) - getCoordinate(i, ydim)) / (xin[i + 1] - xin[i])
					- (getCoordinate(i, ydim) - getCoordinate(i - 1, ydim)) / (xin[i] - xin[i - 1]);
			alpha[i] = (6.0 * (alpha[i]) / (xin[i + 1] - xin[i - 1]) - sig * alpha[i - 1]) / p;
		}
		if (ypn > 0.99 * 1.e30) {
			// The upper boundary condition is set either to be "natural"
			qn = 0.0;
			un = 0.0;
		} else {
			// or else to have a specified first derivative.
			qn = 0.5;
			un = (3.0 / (xin[n - 1] - xin[n - 2])) * (ypn - (getCoordinate(n - 1, ydim) - getCoordinate(n - 2, ydim))
					/ (xin[n - 1] - xin[n - 2]));
		}
		// qn and un are used for temporary storage of the decomposed factors.
		y2[n - 1] = (un - qn * alpha[n - 2]) / (qn * y2[n - 2] + 1.0);
		// This is the backsubstitution loop of the tridiagonal algorithm.
		for (k = n - 1; k >= 1; k--)
			y2[k - 1] = y2[k - 1] * y2[k + 1 - 1] + alpha[k - 1];
	}

	// Given the arrays xa[0..n-1] and ya[0..n-1], which tabulate a function
	// (with the xai’s in order), and given the array y2a[0..n-1], which is the
	// output from spline above, and given a value of x, this routine returns a
	// cubic-spline interpolated value y.
	//
	// xa Ausgangsstransformation
	// ydim == 0 => Ausgangstransformation: x->x
	// == 1 => Ausgangstransformation y->y
	// x >xk
	public double splint(double x, int k_lo, int k_hi, int ydim, double y2a[]) 
	{
		double a, b, y;
		// A zero-length interval is only reported; the divisions below then produce infinities or
		// NaN.
		double h = (m_t[k_hi] - m_t[k_lo]);
		if (h == 0.0)
			System.out.println("Bad input to routine splint");
		// The xs must be distinct.
		a = (m_t[k_hi] - x) / h;
		b = (x - m_t[k_lo]) / h;
		// Cubic spline polynomial is now evaluated.
		y = a * getCoordinate(k_lo, ydim) + b * getCoordinate(k_hi, ydim)
				+ ((a * a * a - a) * y2a[k_lo] + (b * b * b - b) * y2a[k_hi]) * (h * h) / 6.0;

		// NaN is only logged and is still returned.
		if (Double.isNaN(y))
			System.out.println("NaN");
		return y;
	}

	public void initialize() {
		super.initialize();

		int N = getInputSize();
		tx2 = new double[N];
		ty2 = new double[N];

		// The end slopes come from the first and last chord of each coordinate measured against
		// m_t. This needs N >= 2 and m_t with N entries.
		double dx = getDeriviation(m_t[0], getX(0), m_t[1], getX(1)), dxe = (getDeriviation(m_t[N - 2], getX(N - 2),
				m_t[N - 1], getX(N - 1)));
		double dy = getDeriviation(m_t[0], getY(0), m_t[1], getY(1)), dye = getDeriviation(m_t[N - 2], getY(N - 2),
				m_t[N - 1], getY(N - 1));

		// The x and y coordinates get separate second-derivative tables over the same knots.
		spline(m_t, 0, dx, dxe, tx2);
		spline(m_t, 1, dy, dye, ty2);

		m_current_index = 0;
	}

	/**
	 * t is in m_t units, not 0..1, and is interpolated between knots i and i+1.
	 */
	public boolean setNextPointCoordinates(double[] coordinates, int i, double t) {
		coordinates[0] = splint(t, i, i + 1, 0, tx2);
		coordinates[1] = splint(t, i, i + 1, 1, ty2);

		return true;
	}
}
