/*
 * One position fix filled in field by field by its producer; getCourseDeg prefers the true heading
 * of an attached reading with q values and otherwise derives the course from the velocity
 * components.
 */
package com.eldenia.utils.communication;

public class UtilsEpoch {

	public UtilsEpoch() {
		super();
	}

	public int numberOfRTKEngines = 0;
	public int numGPS, numGLONASS;
	public double latitude, longitude, altitude; //широта, долгота, высота
	public int solutionType = 0; //тип решения
	public boolean hasCoordinate = false; //есть ли координата
	public double velocity_lat = 0, velocity_lon = 0, velocity_h = 0;
	public boolean hasNEH = false; //есть ли координата
	public double n = 0, e = 0, h = 0; //координаты проекции
	public LevelQ levelq = null;
	
	public static double Rad2Deg(double cangle) {
		return cangle * 180.0 / Math.PI;
	}

	public double getCourseDeg() {
		double course;
		if (levelq != null && levelq.hasQ)
			course = Rad2Deg(levelq.getCompassTrue());
		else {
			double velosity = Math.sqrt(velocity_lat*velocity_lat + velocity_lon*velocity_lon);
			// Below 0.01 speed the course is NaN; velocity_lat 0 and velocity_lon -1 give atan2 =
			// -90, shifted to 270.
			course = (velosity > 0.01 ? Rad2Deg(Math.atan2(velocity_lon, velocity_lat)) : Double.NaN);
		}
		//приводим курс к диапазону от 0 до 360
		if (!Double.isNaN(course)) {
			if (course < 0) course += 360.0;
			if (course > 360.0) course -= 360.0;
		}
		return course;
	}

}
