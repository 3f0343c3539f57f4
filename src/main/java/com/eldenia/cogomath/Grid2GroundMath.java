package com.eldenia.cogomath;

import com.eldenia.cs.DEG2RAD;

public class Grid2GroundMath {
	// The square of the eccentricity of an ellipsoid.
	public double SquaredEccentricity(double flat) {
		// For example, f = 1/298.257 gives e^2 = 0.0066944.
		return (2.0 - flat) * flat;//e^2 = f * (2 - f)
	}
	// The mean radius of curvature along the ellipsoid.
	public double MeanRadiusOfCurvature(double semiMajorAxis, double flattening, double latitude  ) {
		double r2 = semiMajorAxis * (1.0 - flattening );
		double q2 = 1.0 - SquaredEccentricity( flattening ) * Math.sin(DEG2RAD.Deg2Rad( latitude )) * Math.sin(DEG2RAD.Deg2Rad(  latitude ));
		return r2 / q2;
	}

	public double CalculateElevationFactor(double semiMajorAxis, double flattening, double latitude  , double height) {
		double meanR = MeanRadiusOfCurvature( semiMajorAxis, flattening,  latitude );
		// For example, height 1000 with meanR 6371000 gives 1.000157. Heights below the ellipsoid
		// give a factor under 1.
		return (height / meanR) + 1.0;
	}
}
