package jps.gis.geometry.smoothing;

/**
 * 
 * This is the base abstract class to be used for all spline based smoothers, i.e. cubic spline, s-spline, r-spline etc.
 * This class implements the spline parameterization shared by these smoothers.
 *
 */
public abstract class SplineSmootherArray
extends SmootherArray
{
	/**
	 * Cumulative arc length at each input point: m_t[0] is 0 and m_t[k] is the path length from
	 * point 0 to point k.
	 */
	public double m_t[];
	public tau m_taus[];
	
	public int m_current_index;

	/**
	 * 
	 * Calculates the spline parameter values for each sample/interpolated point.
	 * 
	 * Works by determining the total length of the line and then subdividing this length according
	 * to the subdivision factor m_DIV. 
	 * 
	 */
	public void findTaus()
	{
		// computes the spline param and creates a lookup table for the
		// handling of the points
		double x, y, x1, y1;
		int i, j;
		
		m_t = new double[m_xy.length];
		// One sample every 1/m_DIV of each segment plus a closing entry, e.g. 4 points with m_DIV
		// 5 gives 16 entries.
		m_taus = new tau[m_DIV * (m_xy.length - 1) + 1];

		
		double d[] = new double[m_xy.length];
		m_t[0] = 0;

		x1 = m_xy[0][0];
		y1 = m_xy[0][1];
		double len = 0;

		for (i = 0; i < m_xy.length - 1; i++)
		{
			x = m_xy[i+1][0];
			y = m_xy[i+1][1];
			len += Math.sqrt((x1 - x)*(x1 - x) + (y1 - y)*(y1 - y)); 
			d[i] = len;
			m_t[i+1] = len;
			x1 = x;
			y1 = y;
		}
		
		double tau;
		int top = m_xy.length;
		j = 0;

		// Tau is a distance along the whole line, not a per-segment fraction. The step uses the
		// full entry count, so the last real sample stays short of len.
		for (i = 0, tau = 0; i < m_taus.length - 1; i++) {
			m_taus[i] = new tau(j, tau);
			tau += len/(m_taus.length);

			// Skips zero-length segments from duplicate points. The clamp stops j before m_t[j+1]
			// would read past the end.
			while (tau > m_t[j+1]) {
				j++;
				if (j >= (top - 1)) {
					j = top - 1;
					break;
				}
			}
		}

		// A negative tau marks the closing entry, which copies the last input point exactly.
		m_taus[i] = new tau(m_xy.length - 1, -1);
	}


	@Override
	public int getNumberOfPoints()
	{
		return m_taus.length;
	}

	@Override
	public void initialize()
	{
		findTaus();
		m_current_index = 0;
	}

	@Override
	public boolean setNextPointCoordinates(double[] point)
	{
		int i;
		
		// checking for end of the sample table
		if (m_current_index >= m_taus.length)
		{
			return false;
		}
		
		// get the interpolating parameters for the next point
		tau sample = m_taus[m_current_index];
		i = sample.i;
		double tau = sample.t;
		m_current_index++;
		
		// Also clamps the index so the copy never reads past the last point.
		if (tau < 0)
		{	// bogus tau - just copy the last point
			i = (i < m_xy.length) ? i : m_xy.length - 1;
			point[0] = getX(i);
			point[1] = getY(i);
			return true;
		}

		return setNextPointCoordinates(point, i, tau);
	}

	public abstract boolean setNextPointCoordinates(double[] point, int i, double tau);
}
