/*
 * Static helpers that format transformation steps as XML-like element strings and compute the
 * ellipsoid values those steps need. All numbers are written with Locale.US and %.15g, so the
 * decimal separator is always a point and each value keeps 15 significant digits. Each compose
 * method returns an empty string when one of the arguments it checks is NaN, so callers must check
 * for an empty result. The datum-based oblique stereographic method gets its scale factor from
 * CalculateElevationFactor, which uses MeanRadiusOfCurvature, which in turn uses
 * SquaredEccentricity. The parameter-based plane localization method derives the translations and
 * then calls the overload that takes raw values.
 */
package com.eldenia.cws.localization;

import com.eldenia.cstranslib.DatumInfo;

import java.util.Locale;

public abstract class CSTransformTemplate {

	// Calculates elevation factor based on mean radius of curvature
	public static double CalculateElevationFactor(DatumInfo ds,
					double latOrigin,
					double heightOrigin
	) {
		// The height is divided by the radius at the origin latitude and 1 is added. With a radius
		// near 6.37e6 m, a height of 100 m gives a factor of about 1.0000157.
		return heightOrigin / MeanRadiusOfCurvature(ds, latOrigin) + 1;
	}

	public static String ComposeGeocentricToGeodetic(
					double semiMajorAxis,
					double flattening,
					double primeMeridian,
					boolean forward) {
		if ((Double.isNaN(semiMajorAxis) ||
						Double.isNaN(flattening) ||
						Double.isNaN(primeMeridian)
		)) {
			return "";
		}
		// %.15g writes 0.5 as 0.500000000000000, and it switches to exponent form for magnitudes
		// below 1e-4 or at 1e15 and above.
		return String.format(Locale.US,
						"<MDL_GEODETIC PAR_SEMI_MAJOR_AXIS=\"%1$.15g\" PAR_FLATTENING=\"%2$.15g\" "
								+ "PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%3$.15g\" forward=\"%4$s\"/>",
						semiMajorAxis,
						flattening,
						primeMeridian,
						forward ? "true" : "false"
		);
	}

	public static String ComposeObliqueStereographic(
					double latOrigin,
					double lonOrigin,
					double heightOrigin,
					double semiMajorAxis,
					double flattening,
					double primeMeridian,
					boolean forward) {
		// The third value is written as PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN. False easting and
		// false northing are always written as 0.
		if ((Double.isNaN(latOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(heightOrigin) ||
						Double.isNaN(semiMajorAxis) ||
						Double.isNaN(flattening)
						||
						Double.isNaN(primeMeridian)
		)) {
			return "";
		}
		return String.format(Locale.US,
						"<MPR_OBLIQUE_STEREOGRAPHIC PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" "
								+ "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%3$.15g\" "
								+ "PAR_SEMI_MAJOR_AXIS=\"%4$.15g\" PAR_FLATTENING=\"%5$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%6$.15g\" "
								+ "PAR_FALSE_EASTING=\"0\" PAR_FALSE_NORTHING=\"0\" "
								+ "forward=\"%7$s\" />\n",
						latOrigin,
						lonOrigin,
						heightOrigin,
						semiMajorAxis,
						flattening,
						primeMeridian,
						forward ? "true" : "false"
		);
	}

	// Oblique stereographic element with the ellipsoid taken from the datum
	public static String ComposeObliqueStereographic(
					double latOrigin,
					double lonOrigin,
					double heightOrigin,
					DatumInfo ds
	) {
		// Only the origin values are tested for NaN. The ellipsoid values come from the datum and
		// are written unchecked.
		if ((Double.isNaN(latOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(heightOrigin)
		)) {
			return "";
		}
		// The direction is always forward, and the scale-factor slot holds the elevation factor
		// computed for the origin latitude and height.
		return String.format(Locale.US,
						"<MPR_OBLIQUE_STEREOGRAPHIC PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" "
								+ "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%3$.15g\" "
								+ "PAR_SEMI_MAJOR_AXIS=\"%4$.15g\" PAR_FLATTENING=\"%5$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%6$.15g\" "
								+ "PAR_FALSE_EASTING=\"0\" PAR_FALSE_NORTHING=\"0\" "
								+ "forward=\"%7$s\" />\n",
						latOrigin,
						lonOrigin,
						CalculateElevationFactor(ds, latOrigin, heightOrigin),
						ds.getSemiMajorAxis(),
						ds.getFlattening(),
						ds.getGreenwichLongitude(),
						"true"
		);
	}

	// Overloaded version - all computation left out of it
	public static String ComposePlaneAndVerticalLocalization(
					double translationNorth,
					double translationEast,
					double rotation,
					double scaleDifference,
					double verticalOffset,
					double northInclination,
					double eastInclination,
					double evalPointNorthing,
					double evalPointEasting,
					boolean forward
	) {
		if ((Double.isNaN(translationNorth) ||
						Double.isNaN(translationEast) ||
						Double.isNaN(rotation) ||
						Double.isNaN(scaleDifference) ||
						Double.isNaN(verticalOffset) ||
						Double.isNaN(northInclination) ||
						Double.isNaN(eastInclination) ||
						Double.isNaN(evalPointNorthing) ||
						Double.isNaN(evalPointEasting)
		)) {
			return "";
		}
		return String.format(Locale.US,
						"<MDL_GRID_PLANE_AND_VERTICAL_LOCALIZATION PAR_NORTHING_OFFSET=\"%1$.15g\" PAR_EASTING_OFFSET=\"%2$.15g\" "
								+ "PAR_ROTATION_ANGLE_OF_SOURCE_COORDINATE_REFERENCE_SYSTEM_AXES=\"%3$.15g\" "
								+ "PAR_SCALE_DIFFERENCE=\"%4$.15g\" PAR_VERTICAL_OFFSET=\"%5$.15g\" PAR_INCLINATION_IN_NORTHING=\"%6$.15g\" PAR_INCLINATION_IN_EASTING=\"%7$.15g\" "
								+ "PAR_ORDINATE_1_OF_EVALUATION_POINT=\"%8$.15g\" PAR_ORDINATE_2_OF_EVALUATION_POINT=\"%9$.15g\" "
								+ "forward=\"%10$s\" />",
						translationNorth,
						translationEast,
						rotation,
						scaleDifference,
						verticalOffset,
						northInclination,
						eastInclination,
						evalPointNorthing,
						evalPointEasting,
						forward ? "true" : "false"
		);
	}

	// Builds the plane and vertical localization element from localization parameters
	public static String ComposePlaneAndVerticalLocalization(CSLocalizationParameters params) {
		// Rotation goes straight into Math.cos and Math.sin, so it is taken in radians.
		double dRotation = params.getRotation();
		// Scale factor k = 1 + difference. Only the translations use k; the raw difference is what
		// gets written out.
		double dScaleFactor = 1 + params.getScaleDifference();
		double dVerticalOffset = params.getVerticalOffset();
		double dNorthInclination = params.getNorthInclination();
		double dEastInclination = params.getEastInclination();
		// The north and east origin is both the evaluation point and the point that must land on
		// the ground offsets.
		double dEvalPointNorthing = params.getNorthOrigin();
		double dEvalPointEasting = params.getEastOrigin();
		// Translation fix - search for origin
		double dTranslationNorthing = params.getNorthGround() - dScaleFactor * (Math.cos(dRotation) * dEvalPointNorthing - Math.sin(dRotation) * dEvalPointEasting);
		// Translation fix search for origin
		double dTranslationEasting = params.getEastGround() - dScaleFactor * (Math.sin(dRotation) * dEvalPointNorthing + Math.cos(dRotation) * dEvalPointEasting);
		return ComposePlaneAndVerticalLocalization(
						dTranslationNorthing,
						dTranslationEasting,
						dRotation,
						params.getScaleDifference(),
						dVerticalOffset,
						dNorthInclination,
						dEastInclination,
						dEvalPointNorthing,
						dEvalPointEasting,
						true
		);
	}

	public static String ComposeTransverseMercator(
					double latOrigin,
					double lonOrigin,
					double falseNorthing,
					double falseEasting,
					double scaleFactor,
					double semiMajorAxis,
					double flattening,
					double primeMeridian,
					boolean forward) {
		if ((Double.isNaN(latOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(lonOrigin) ||
						Double.isNaN(falseEasting) ||
						Double.isNaN(scaleFactor) ||
						Double.isNaN(semiMajorAxis) ||
						Double.isNaN(flattening)
						||
						Double.isNaN(primeMeridian)
		)) {
			return "";
		}
		// Placeholders are filled in order: false northing comes before false easting, then the
		// scale factor, then the ellipsoid values.
		return String.format(Locale.US,
						"<MPR_MERCATOR_1SP PAR_LATITUDE_OF_NATURAL_ORIGIN=\"%1$.15g\" PAR_LONGITUDE_OF_NATURAL_ORIGIN=\"%2$.15g\" "
								+ "PAR_FALSE_NORTHING=\"%3$.15g\" PAR_FALSE_EASTING=\"%4$.15g\" "
								+ "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"%5$.15g\" "
								+ "PAR_SEMI_MAJOR_AXIS=\"%6$.15g\" PAR_FLATTENING=\"%7$.15g\" PAR_PRIME_MERIDIAN_GREENWICH_LONGITUDE=\"%8$.15g\" "
								+ "forward=\"%9$s\" />\n",
						latOrigin,
						lonOrigin,
						falseNorthing,
						falseEasting,
						scaleFactor,
						semiMajorAxis,
						flattening,
						primeMeridian,
						forward ? "true" : "false"
		);
	}

	/**
	 * Computes a(1 − f) / (1 − e²·sin²φ), with φ in radians, using the datum's semi-major axis and
	 * flattening.
	 */
	public static double MeanRadiusOfCurvature(DatumInfo ds, double latOrigin) {
		return ds.getSemiMajorAxis() * (1 - ds.getFlattening()) / (1 - SquaredEccentricity(ds) * Math.sin(latOrigin) * Math.sin(latOrigin));
	}

	/**
	 * e² = (2 − f)·f, which equals 2f − f². For f = 1/298.257223563 this gives about 0.00669438.
	 */
	public static double SquaredEccentricity(DatumInfo ds) {
		return (2 - ds.getFlattening()) * ds.getFlattening();
	}

}
