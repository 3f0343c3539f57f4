package jps.gis.geometry.smoothing;

public abstract class CurveSmootherArray extends SplineSmootherArray {
	/**
	 * A Curve Smoother uses a quadruplet of points (pa,pb,pc,pd) on the shape
	 * outline to compute a point p on the new curve between pb and pc.
	 */
	public abstract double calculate_function_3(double p0, double p1, double p2, double p3, double t);

	public void findTaus() {
		int length = this.getInputSize();
		// The knots are every third point. For 10 points: (10-4)/3+2 = 4 knots at points 0,3,6,9,
		// curvePoints = 10, and nothing is left over. For 11 points, one point is left over.
		m_t = new double[(length - 4) / 3 + 2];
		int curvePoints = 4 + 3 * (m_t.length - 2);
		length = length - curvePoints;

		// Each segment gets m_DIV*4 taus, plus one tau for each leftover point.
		m_taus = new tau[m_DIV * 4 * (m_t.length - 1) + length];

		int k = 3;
		double n = 0;

		m_t[0] = 0.;
		double x = this.getX(0);
		double y = this.getY(0);
		for (int j = 1; j < m_t.length; k = k + 3, j++) {
			double xi = this.getX(k);
			double yi = this.getY(k);

			n += Math.sqrt((x - xi) * (x - xi) + (y - yi) * (y - yi));
			x = xi;
			y = yi;
			m_t[j] = n;
			System.out.println("m_t[" + j + "]=" + m_t[j]);

		}

		double dS = n / (m_taus.length - length);
		// create taus

		double S = 0.;

		k = 0;
		int next_point = 1, j;
		for (j = 0; j < m_taus.length - length; j++) {
			// k steps by 3, so segment j evaluates points k..k+3.
			m_taus[j] = new tau(k, (1. - (m_t[next_point] - S) / (m_t[next_point] - m_t[next_point - 1])));

			S += dS;

			while (S > m_t[next_point]) {
				k = k + 3;
				if (++next_point >= m_t.length)
					break;
			}

		}
		// the remaining points are taken over unchanged (marked with a negative t)
		for (int l = 0; l < length; l++) {

			// A negative t marks these taus for direct copy.
			m_taus[j + l] = new tau(l + curvePoints + 1, -1);
		}
	}

	public void initialize() {
		super.initialize();
	}

	@Override
	public boolean setNextPointCoordinates(double[] coordinates, int i, double t) {
		if (t < 0) {
			// A leftover tau can point one past the last input point, so it is clamped to the last
			// point.
			if (i >= this.getInputSize())
				i = this.getInputSize() - 1;
			coordinates[0] = this.getX(i);
			coordinates[1] = this.getY(i);
			return true;
		}

		double px[] = new double[4];
		double py[] = new double[4];
		for (int m = 0; m < 4; m++) {
			px[m] = this.getX(m + i);
			py[m] = this.getY(m + i);
		}

		coordinates[0] = calculate_function_3(px[0], px[1], px[2],
				px[3], t);
		coordinates[1] = calculate_function_3(py[0], py[1], py[2],
				py[3], t);
		return true;
	}

}
