/*
 * Maps an integer smoothing type and grade to one concrete SmootherArray plus a subdivision count
 * m_DIV, then hands point arrays to that smoother. The constructor stores both numbers and calls
 * initSmoothing, which dispatches on the type to exactly one init method; each init builds
 * m_smoother, sets m_DIV and rewrites m_smoothing_type. A type outside 1 to 8 matches no case, so
 * no smoother is assigned.
 */
package jps.gis.geometry.smoothing;

public class UniversalSmoother {
	public SmootherArray m_smoother;
	
	public int m_smoothing_type;
	public int m_smoothing_grade;
	
	public int m_DIV;

	
	public UniversalSmoother(int type, int grade)
	{
		m_smoothing_type = type;
		m_smoothing_grade = grade;
		initSmoothing();
	}
	
	public double[][] smooth(double[][] xy)
	{
		// The same array object comes back unchanged, so a caller that edits the result also edits
		// its input.
		if (xy.length <= 3)
		{ // 3 points or fewer -- no need to smooth
			return xy;
		}
		
		// m_DIV is the per-segment subdivision count handed to the smoother.
		double result[][] = m_smoother.smooth(xy, m_DIV);
		
		return result;
	}
	
	// then follow all the inits for all the smoothers
	public void initSmoothing()
	{
		switch (m_smoothing_type)
		{
			case 1:
				initBetaSpline();
				break;
			case 2:
				initRSpline();
				break;
			case 3:
				initSpline();
				break;
			case 4:
				initBezier();
				break;
			case 5:
				initSSpline();
				break;
			case 6:
				initHermite();
				break;
			case 7:
				initCatmullRom();
				break;
			case 8:
				initBSpline();
				break;
		}
	}
	
	public void initBetaSpline()
	{
		double beta1 = 1, beta2;
		 
		// Grades 0 to 3 raise beta2 from 0.1 to 1 with beta1 fixed at 1; any other grade sets
		// beta1 to 0 and beta2 to 1. m_DIV is 5 for every grade.
		switch (m_smoothing_grade)
		{
			case 0:
				beta2 = 0.1;
				break;
			case 1:
				beta2 = 0.3;
				break;
			case 2:
				beta2 = 0.6;
				break;
			case 3:
				beta2 = 1; 
				break;
			default:
				beta1 = 0;
				beta2 = 1;
				break;
		}
		
		m_smoother = new BetaSplineSmootherArray(beta1, beta2);
		m_DIV = 5;
		m_smoothing_type = 1;
	}
	
	public void initRSpline()
	{
		double lambda = 1.0;
		
		// A grade outside 0 to 3 keeps lambda at 1.0; m_DIV is 5 for every grade.
		switch (m_smoothing_grade)
		{
			case 0:
				lambda = 0.3;
				break;
			case 1:
				lambda = 2.0;
				break;
			case 2:
				lambda = 4.0;
				break;
			case 3:
				lambda = 10.0; 
				break;
		}
		
		m_smoother = new RSplineSmootherArray(1, lambda);
		m_DIV = 5;
		m_smoothing_type = 2;
		
	}
	
	public void initSSpline()
	{
		double w = 0.01;
		
		// Grades 0 to 3 shrink w from 0.1 down to 0.0001; any other grade keeps 0.01, the same as
		// grade 1.
		switch (m_smoothing_grade)
		{
			case 0:
				w = 0.1; 
				break;
			case 1:
				w = 0.01;
				break;
			case 2:
				w = 0.005;
				break;
			case 3:
				w = 0.0001;
				break;
		}
		
		m_smoother = new SSplineSmootherArray(w);
		m_DIV = 5;
		m_smoothing_type = 5;
	}
	
	public void initSpline()
	{
		m_smoother = new CubicSplineSmootherArray();
		
		// Here the grade picks m_DIV instead of a curve parameter: grades 0 to 3 give 10, 7, 5 and
		// 3 subdivisions, and any other grade gives 5.
		switch (m_smoothing_grade)
		{
			case 0:
				m_DIV = 10; 
				break;
			case 1:
				m_DIV = 7;
				break;
			case 2:
				m_DIV = 5;
				break;
			case 3:
				m_DIV = 3;
				break;
			default:
				m_DIV = 5;
				break;
		}

		m_smoothing_type = 3;
	}
	
	public void initHermite()
	{
		m_smoother = new HermiteSmootherArray();
		
		// Same grade-to-m_DIV table as initSpline.
		switch (m_smoothing_grade)
		{
			case 0:
				m_DIV = 10; 
				break;
			case 1:
				m_DIV = 7;
				break;
			case 2:
				m_DIV = 5;
				break;
			case 3:
				m_DIV = 3;
				break;
			default:
				m_DIV = 5;
				break;
		}

		m_smoothing_type = 6;
	}
	
	public void initCatmullRom()
	{
		m_smoother = new CatmullRomSmootherArray();
		
		// Same grade-to-m_DIV table as initSpline.
		switch (m_smoothing_grade)
		{
			case 0:
				m_DIV = 10; 
				break;
			case 1:
				m_DIV = 7;
				break;
			case 2:
				m_DIV = 5;
				break;
			case 3:
				m_DIV = 3;
				break;
			default:
				m_DIV = 5;
				break;
		}

		m_smoothing_type = 7;
	}

	public void initBezier()
	{
		m_smoother = new BezierSmootherArray();
		
		// Same grade-to-m_DIV table as initSpline.
		switch (m_smoothing_grade)
		{
			case 0:
				m_DIV = 10; 
				break;
			case 1:
				m_DIV = 7;
				break;
			case 2:
				m_DIV = 5;
				break;
			case 3:
				m_DIV = 3;
				break;
			default:
				m_DIV = 5;
				break;
		}

		m_smoothing_type = 4;
	}
	
	public void initBSpline()
	{
		m_smoother = new BSplineSmootherArray();
		
		// Same grade-to-m_DIV table as initSpline.
		switch (m_smoothing_grade)
		{
			case 0:
				m_DIV = 10; 
				break;
			case 1:
				m_DIV = 7;
				break;
			case 2:
				m_DIV = 5;
				break;
			case 3:
				m_DIV = 3;
				break;
			default:
				m_DIV = 5;
				break;
		}

		m_smoothing_type = 8;
	}
}
