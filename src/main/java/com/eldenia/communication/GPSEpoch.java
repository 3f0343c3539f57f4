/*
 * Holds one positioning epoch as public fields: date and time, solution type, a WGS84 position, a
 * second position, an origin position and a local NEH position, plus accuracy, dilution, satellite
 * counts, velocity and tilt readings from both receiver and controller. Each kind of position has
 * a has-flag that its setter raises and its getter checks, and the getter returns null while the
 * flag is clear. Coordinate getters stamp their result with getTime(), a decimal year worked out
 * from the date fields. Tilt readings are gathered through averageQReceiver and averageQController
 * and read back as angles, which are NaN when nothing has been stored. clone() goes through
 * copyData, which clones the LevelQ and QuattroData objects and the engine array.
 */
package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.communication.LevelQ;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GPSEpoch implements Cloneable, Serializable {
	private static final long serialVersionUID = 8L;
	/**
	 * Starts at -1; within this class only copyData touches it, copying it unchanged.
	 */
	public int error = -1;
	public int tilt;
	public int azimuth;
	public short stationary_period;

	/**
	 * Обязательные поля для сохранения в базе данных.
	 */
	public long dbid = 0;

	/**
	 * Время.
	 */
	public long time;

	/**
	 * Дата в формате xxxx yy zz
	 */
	public int date_year, date_month, date_day;

	/**
	 * Тип решения, см. solutionTypeToString().
	 */
	public int solution_type;

	/**
	 * Valid only while hasCoordinate is true; getCoordinateLatLon passes these with altitude to
	 * Coordinate.WGS84Coordinate.
	 */
	public double latitude, longitude;

	/**
	 * высота
	 */
	public double altitude;
	/**
	 * true - заполенены поля latitude longitude altitude.
	 */
	public boolean hasCoordinate = false;

	// Начало координат.
	public double origin_latitude, origin_longitude, origin_altitude;
	/**
	 * Raised by setOriginLatLonHgt; getOriginCoordinateLatLon returns null while it is false.
	 */
	public boolean hasOriginCoordinate = false;

	/**
	 * NEH
	 */
	public String refFrame;
	/**
	 * Local north, east and height in the system named by csidNEH, all set together by setNEH.
	 */
	public double n, e, h;
	public CSGUID csidNEH;
	public double geoidUnd = 0.0;
	/**
	 * When true, getCoordinate returns the NEH position ahead of latitude and longitude.
	 */
	public boolean hasNEH = false;

	public String rtcm3CS;
	public double latitude2, longitude2, altitude2;
	/**
	 * Guards latitude2, longitude2 and altitude2, which are independent of the main position;
	 * raised only by setLatLonHgt2.
	 */
	public boolean hasCoordinate2 = false;
	/**
	 * Both stay null until the first averageQ call; the compass, inclination and course getters
	 * return NaN while they are null.
	 */
	public LevelQ levelq_receiver = null;
	public LevelQ levelq_controller = null;
	public QuattroData quadro = null;
	public double rms_h, rms_v;
	public double corrMatrixXX, corrMatrixXY, corrMatrixXZ, corrMatrixXT;
	public double corrMatrixYY, corrMatrixYZ, corrMatrixYT;
	public double corrMatrixZZ, corrMatrixZT;
	public double corrMatrixTT;
	public boolean hasCorrMatrix = false;
	public double hdop, vdop, tdop;
	public int number_of_GPS, number_of_GLONASS, number_of_GAL, number_of_BDU, number_of_SBAS, number_of_QZSS, number_of_IRNSS;
	public boolean hasV6Info = false;
	/**
	 * Seven slots. copyData clones the array, but array clone is shallow, so the MultiEngineState
	 * elements are shared between copies.
	 */
	public ReceiverMessage_mu.MultiEngineState[] _V6Engines = new ReceiverMessage_mu.MultiEngineState[7];
	public int numberOfRTKEngines = 0;

	// velocity components
	public double velocity_lat, velocity_lon, velocity_h;

	public boolean isCorrectedByTilt = false;

	/**
	 * Static, so one instance is shared by every epoch; getTime creates it on first use from that
	 * epoch's date fields.
	 */
	public static Calendar _calendar;

	/**
	 * Maps solution codes to short labels; 0, 5 and any code not listed give Unknown.
	 */
	public static String solutionTypeToString(final int solutionType) {
		switch (solutionType) {
		case 1:
			return "Std";
		case 2:
			return "DGPS";
		case 3:
			return "Float";
		case 4:
			return "Fix";
		case 6:
			return "JStd";
		case 7:
			return "JFloat";
		case 8:
			return "JFix";
		default:
			return "Unknown";
		}
	}

	/**
	 * Inverse of solutionTypeToString: for example "Fix" gives 4 and "JFix" gives 8. Matching is
	 * exact and case-sensitive, any other text, including Unknown, gives 0, and a null argument
	 * throws NullPointerException.
	 */
	public static int stringToSolutionType(final String s) {
		if (s.equals("Fix"))
			return 4;
		if (s.equals("Float"))
			return 3;
		if (s.equals("DGPS"))
			return 2;
		if (s.equals("Std"))
			return 1;
		if (s.equals("JStd"))
			return 6;
		if (s.equals("JFloat"))
			return 7;
		if (s.equals("JFix"))
			return 8;
		return 0;
	}

	/**
	 * Null input is ignored. The first reading is stored as a clone, so the stored object is not
	 * the caller's instance; later readings are merged into it through LevelQ.average.
	 */
	public void averageQController(final LevelQ new_q) {
		if(new_q == null)
			return;
		if (levelq_controller != null)
			levelq_controller.average(new_q);
		else
			levelq_controller = new_q.clone();
	}

	/**
	 * Same steps as averageQController, applied to the receiver reading.
	 */
	public void averageQReceiver(final LevelQ new_q) {
		if(new_q == null)
			return;
		if (levelq_receiver != null) {
			levelq_receiver.average(new_q);
		} else
			levelq_receiver = new_q.clone();
	}

	/**
	 * Builds a fresh instance and fills it with copyData instead of calling Object.clone.
	 */
	@Override
	public GPSEpoch clone() {
		final GPSEpoch res = new GPSEpoch();
		copyData(res, this);
		return res;
	}

	/**
	 * Copies src into dest field by field and never reads this, so it can be called on any
	 * instance. Strings are copied into new String objects, LevelQ and QuattroData through their
	 * clone(), and the engine array through a shallow array clone; csidNEH is shared by reference.
	 */
	public void copyData(final GPSEpoch dest, final GPSEpoch src) {
		dest.dbid = src.dbid;
		dest.time = src.time;
		dest.date_year = src.date_year;
		dest.date_month = src.date_month;
		dest.date_day = src.date_day;
		dest.solution_type = src.solution_type;
		dest.latitude = src.latitude;
		dest.longitude = src.longitude;
		dest.altitude = src.altitude;
		dest.hasCoordinate = src.hasCoordinate;
		dest.error = src.error;
		dest.tilt = src.tilt;
		dest.azimuth = src.azimuth;
		dest.stationary_period = src.stationary_period;
		dest.origin_latitude = src.origin_latitude;
		dest.origin_longitude = src.origin_longitude;
		dest.origin_altitude = src.origin_altitude;
		dest.hasOriginCoordinate = src.hasOriginCoordinate;
		dest.refFrame = src.refFrame != null ? new String(src.refFrame) : null;
		dest.n = src.n;
		dest.e = src.e;
		dest.h = src.h;
		dest.csidNEH = src.csidNEH;
		dest.geoidUnd = src.geoidUnd;
		dest.hasNEH = src.hasNEH;
		dest.rtcm3CS = src.rtcm3CS != null ? new String(src.rtcm3CS) : null;
		dest.latitude2 = src.latitude2;
		dest.longitude2 = src.longitude2;
		dest.altitude2 = src.altitude2;
		dest.hasCoordinate2 = src.hasCoordinate2;
		dest.velocity_lat = src.velocity_lat;
		dest.velocity_lon = src.velocity_lon;
		dest.velocity_h = src.velocity_h;
		dest.levelq_receiver = src.levelq_receiver != null?src.levelq_receiver.clone():null;
		dest.levelq_controller = src.levelq_controller != null?src.levelq_controller.clone():null;
		dest.quadro = src.quadro != null?src.quadro.clone():null;
		dest.rms_h = src.rms_h;
		dest.rms_v = src.rms_v;
		dest.corrMatrixXX = src.corrMatrixXX;
		dest.corrMatrixXY = src.corrMatrixXY;
		dest.corrMatrixXZ = src.corrMatrixXZ;
		dest.corrMatrixXT = src.corrMatrixXT;
		dest.corrMatrixYY = src.corrMatrixYY;
		dest.corrMatrixYZ = src.corrMatrixYZ;
		dest.corrMatrixYT = src.corrMatrixYT;
		dest.corrMatrixZZ = src.corrMatrixZZ;
		dest.corrMatrixZT = src.corrMatrixZT;
		dest.corrMatrixTT = src.corrMatrixTT;
		dest.hasCorrMatrix = src.hasCorrMatrix;
		dest.hdop = src.hdop;
		dest.vdop = src.vdop;
		dest.tdop = src.tdop;
		dest.number_of_GPS = src.number_of_GPS;
		dest.number_of_GLONASS = src.number_of_GLONASS;
		dest.number_of_GAL = src.number_of_GAL;
		dest.number_of_BDU = src.number_of_BDU;
		dest.number_of_SBAS = src.number_of_SBAS;
		dest.number_of_QZSS = src.number_of_QZSS;
		dest.number_of_IRNSS = src.number_of_IRNSS;
		dest.hasV6Info = src.hasV6Info;
		dest._V6Engines = src._V6Engines != null?src._V6Engines.clone():null;
		dest.numberOfRTKEngines = src.numberOfRTKEngines;
		dest.isCorrectedByTilt = src.isCorrectedByTilt;
	}

	/**
	 * This and the next three compass getters return NaN when the matching LevelQ is null and
	 * otherwise pass its value through; unlike the course getters they do not check hasQ.
	 */
	public double getCompassMagneticController() {
		double res = Double.NaN;
		if (levelq_controller != null)
			res = levelq_controller.getCompassMagnetic();

		return res;
	}

	public double getCompassMagneticReceiver() {
		double res = Double.NaN;
		if (levelq_receiver != null)
			res = levelq_receiver.getCompassMagnetic();

		return res;
	}

	public double getCompassTrueController() {
		double res = Double.NaN;
		if (levelq_controller != null)
			res = levelq_controller.getCompassTrue();

		return res;
	}

	public double getCompassTrueReceiver() {
		double res = Double.NaN;
		if (levelq_receiver != null)
			res = levelq_receiver.getCompassTrue();

		return res;
	}

	/**
	 * Prefers the NEH position when hasNEH is set, falls back to the WGS84 position when
	 * hasCoordinate is set, and returns null when neither is set; either result carries getTime()
	 * as its epoch.
	 */
	public Coordinate getCoordinate() {
		Coordinate res = null;
		final double timeDecimal = getTime();
		if (hasNEH)
			res = new Coordinate(csidNEH, n, e, h, timeDecimal);
		else if (hasCoordinate)
			res = Coordinate.WGS84Coordinate(latitude, longitude, altitude, timeDecimal);
		return res;
	}

	/**
	 * getCoordinate builds a new Coordinate on every call, so returning its result gives the
	 * caller its own object.
	 */
	public Coordinate getCoordinateClone() {
		return getCoordinate();
	}

	public Coordinate getCoordinateLatLon() {
		Coordinate res = null;
		final double timeDecimal = getTime();
		if (hasCoordinate)
			res = Coordinate.WGS84Coordinate(latitude, longitude, altitude, timeDecimal);
		return res;
	}

	/**
	 * Reads the second position; null unless setLatLonHgt2 has run.
	 */
	public Coordinate getCoordinateLatLon2() {
		Coordinate res = null;
		final double timeDecimal = getTime();
		if (hasCoordinate2)
			res = Coordinate.WGS84Coordinate(latitude2, longitude2, altitude2, timeDecimal);
		return res;
	}

	public Coordinate getCoordinateNEH() {
		Coordinate res = null;
		final double timeDecimal = getTime();
		if (hasNEH)
			res = new Coordinate(csidNEH, n, e, h, timeDecimal);
		return res;
	}

	/**
	 * Converts the true compass value from radians to degrees and wraps it into the 0 to 360
	 * range; for example -π/2 becomes -90 and then 270. Returns NaN when there is no controller
	 * reading or hasQ is false.
	 */
	public double getCourseDegController() {
		double res = Double.NaN;
		if (levelq_controller != null && levelq_controller.hasQ) {
			res = levelq_controller.getCompassTrue() * 180.0 / Math.PI;
			if (res < 0)
				res += 360;
			if (res > 360)
				res -= 360;
		}
		return res;
	}

	public double getCourseDegReceiverCompass() {
		double res = Double.NaN;
		if (levelq_receiver != null && levelq_receiver.hasQ) {
			res = levelq_receiver.getCompassTrue() * 180.0 / Math.PI;
			if (res < 0)
				res += 360;
			if (res > 360)
				res -= 360;
		}
		return res;
	}

	/**
	 * Heading from the velocity vector: atan2(lon, lat) measures from the latitude component
	 * toward the longitude component, so lat 0 and lon 1 give 90, and lat 0 and lon -1 give -90,
	 * which wraps to 270. When the horizontal magnitude is 0.45 or less the result stays NaN.
	 */
	public double getCourseDegReceiverVelocity() {
		final double velh = Math.sqrt(velocity_lat * velocity_lat + velocity_lon * velocity_lon);
		double res = Double.NaN;
		if (velh > 0.45) {
			res = Math.atan2(velocity_lon, velocity_lat) * 180.0 / Math.PI;
			if (res < 0)
				res += 360;
			if (res > 360)
				res -= 360;
		}
		return res;
	}

	public double getGeoidUnd() {
		return geoidUnd;
	}

	public double getInclinationXController() {
		double res = Double.NaN;
		if (levelq_controller != null)
			res = levelq_controller.getInclinationX();

		return res;
	}

	public double getInclinationXReceiver() {
		double res = Double.NaN;
		if (levelq_receiver != null)
			res = levelq_receiver.getInclinationX();

		return res;
	}

	public double getInclinationYController() {
		double res = Double.NaN;
		if (levelq_controller != null)
			res = levelq_controller.getInclinationY();

		return res;
	}

	public double getInclinationYReceiver() {
		double res = Double.NaN;
		if (levelq_receiver != null)
			res = levelq_receiver.getInclinationY();

		return res;
	}

	public Coordinate getOriginCoordinateLatLon() {
		Coordinate res = null;
		final double timeDecimal = getTime();
		if (hasOriginCoordinate)
			res = Coordinate.WGS84Coordinate(origin_latitude, origin_longitude, origin_altitude, timeDecimal);
		return res;
	}

	/**
	 * Decimal year: the year plus the day of the year divided by the number of days in that year.
	 * For example, day 73 of a 365-day 2023 gives 2023.2. When date_year is 2000 or less, the
	 * fixed value 2022.1 is returned.
	 */
	public double getTime() {
		double res = 2022.1;
		if (date_year > 2000) {
			if (_calendar == null) {
				_calendar = new GregorianCalendar(date_year, date_month, date_day);
			}
			res = date_year + (_calendar.get(Calendar.DAY_OF_YEAR) / (double) _calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
		}
		return res;
	}

	/**
	 * True only for codes 4 and 8, labelled Fix and JFix.
	 */
	public boolean isFix() {
		return solution_type == 4 || solution_type == 8;
	}

	public boolean isHasBLHCoordinate() {
		return hasCoordinate;
	}

	public boolean isHasCoordinate2() {
		return hasCoordinate2;
	}

	public boolean isHasNEHCoordinate() {
		return hasNEH;
	}

	public boolean isHasOriginCoordinate() {
		return hasOriginCoordinate;
	}

	/**
	 *
	 * @param lat
	 *            широта
	 * @param lon
	 *            долгота
	 * @param h
	 *            высота
	 */
	public void setLatLonHgt(final double lat, final double lon, final double h) {
		// Raising hasCoordinate makes getCoordinateLatLon return this position, and getCoordinate
		// return it too while hasNEH is clear.
		latitude = lat;
		longitude = lon;
		altitude = h;
		hasCoordinate = true;
	}

	public void setLatLonHgt2(final double lat, final double lon, final double h) {
		latitude2 = lat;
		longitude2 = lon;
		altitude2 = h;
		hasCoordinate2 = true;
	}

	/**
	 * Raising hasNEH makes getCoordinate return this NEH position instead of any latitude and
	 * longitude.
	 */
	public void setNEH(double _n, double _e, double _h, final CSGUID cs) {
		n = _n;
		e = _e;
		h = _h;
		csidNEH = cs;
		hasNEH = true;
	}

	/**
	 *
	 * @param lat
	 *            широта
	 * @param lon
	 *            долгота
	 * @param h
	 *            высота
	 */
	public void setOriginLatLonHgt(final double lat, final double lon, final double h) {
		// The origin position is kept apart from the main one and read only through
		// getOriginCoordinateLatLon.
		origin_latitude = lat;
		origin_longitude = lon;
		origin_altitude = h;
		hasOriginCoordinate = true;
	}
}
