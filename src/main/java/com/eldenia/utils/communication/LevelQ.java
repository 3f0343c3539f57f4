/*
 * Holds one tilt and heading reading in radians, built from given angles, from accelerometer
 * gravity projections or from four q values, and derives whichever form was not given. average
 * folds a newer reading into this one: q values, time, tilt angles and accelerations are replaced,
 * the true heading becomes a running mean weighted by qcount, and the largest signed tilt and tilt
 * rate are kept. The static magnetic declination is shared by all instances and is read only when
 * a magnetic heading is set, so changing it does not touch readings already built.
 */
package com.eldenia.utils.communication;

import java.io.Serializable;

public class LevelQ implements Cloneable, Serializable { //представляет компас/уклонометр	

	private static final long serialVersionUID = 3L;
	
	//анализ движения
	public long time;
	/**
	 * Number of readings merged into the heading mean; the constructors that take data set it to
	 * 1, while the no-arg constructor leaves it 0, so the first average call copies instead of
	 * mixing.
	 */
	public int qcount;
	public double maxInclination; //максимальное значение по модулю
	public double maxW; //максимальное значение угловой скорости по модулю
	
	//наклономер с магнитным компасом, отдает 3 угла;
	public double compassTrue; //от 0 до 2PI
	public double compassMagnetic; 
	public double inclinationX;
	public double inclinationY;

	public double q00, q01, q02, q12; //нижние треугольные q
    /**
     * False only on a no-arg instance; there the inclination compute methods return NaN and
     * average copies the incoming reading.
     */
    public boolean hasQ; 
    
    //проекции ускорения
    public double ax, ay, az; 

	
	public static double _magneticDeclination = 0;

	
	public static void setMagneticDeclination(double magneticDeclination) {
		LevelQ._magneticDeclination = magneticDeclination;
	}

	@SuppressWarnings("unused")
	public LevelQ() {
		super();
	}

	public LevelQ(double compassTrue, double inclinationX,
			double inclinationY, long time) {
		super();
		this.compassTrue = compassTrue;
		this.compassMagnetic = compassTrue - _magneticDeclination;
		this.inclinationX = inclinationX;
		this.inclinationY = inclinationY;
		//сгенерируем q
        double sPhi = Math.sin (inclinationX), cPhi = Math.cos(inclinationX); 
        double sPsi = Math.sin(inclinationY); 
        double STh = Math.sin(compassTrue), CTh = Math.cos(compassTrue);
 
		hasQ = true;
		q00 = CTh*sPhi;
		q01 = STh*cPhi;
		q02 = -sPhi;
		q12 = cPhi*sPsi;

		// Keeps the signed angle with the larger magnitude, Y on a tie: X = -0.3 and Y = 0.2 give
		// -0.3.
		this.maxInclination = Math.abs(this.inclinationX) > Math.abs(this.inclinationY) ? this.inclinationX : this.inclinationY;
		
		this.time = time;
		this.maxW = 0;
		qcount = 1;

	}
	
	public LevelQ(double aX, double aY, double aZ) {
		ax = aX;
		ay = aY;
		az = aZ;
		
		// A zero vector makes x, y and z NaN; both threshold tests then fail, so both tilt angles
		// come out 0.
		double n = Math.sqrt(ax*ax + ay*ay + az*az);
		double x = ax/n, y = ay/n, z = az/n;
		// Example: a = (0, 1, 1) gives y = z ≈ 0.707, psi = atan(1) = π/4, v = 1 and phi =
		// -atan(0) = 0.
		double psi = (Math.abs(z) > 1e-6) ?  Math.atan(y/z) : 0;
		double v = y*Math.sin(psi) + z*Math.cos(psi);
		double phi = (Math.abs(v) > 1e-6) ? -Math.atan(x/v) : 0;

		double tetta = Math.acos(z);
		
		//определяем угловое положение наклономера по заданным проекциям гравитационного ускорения
		compassTrue = 0; //не знаем
		compassMagnetic = 0; //не знаем
		inclinationX = phi;
		inclinationY = psi;
		
		//сгенерируем q
        double sPhi = Math.sin (inclinationX), cPhi = Math.cos(inclinationX); 
        double sPsi = Math.sin(inclinationY); 
        double STh = Math.sin(compassTrue), CTh = Math.cos(compassTrue);
 
		hasQ = true;
		q00 = CTh*sPhi;
		q01 = STh*cPhi;
		q02 = -sPhi;
		q12 = cPhi*sPsi;
		
		this.maxInclination = Math.abs(this.inclinationX) > Math.abs(this.inclinationY) ? this.inclinationX : this.inclinationY;
		
		this.time = System.currentTimeMillis();
		this.maxW = 0;
		qcount = 1;
	}

	/**
	 * hasQ is set first because the compute methods return NaN without it.
	 */
	public LevelQ(double q00, double q01, double q02, double q12, long time) {
		hasQ = true;
		this.q00 = q00; this.q01 = q01; this.q02 = q02; this.q12 = q12; 
		
		this.compassTrue = computeCompass();
		this.compassMagnetic = compassTrue - _magneticDeclination;
		this.inclinationX = computeInclinationX();
		this.inclinationY = computeInclinationY();
		this.maxInclination = Math.abs(this.inclinationX) > Math.abs(this.inclinationY) ? this.inclinationX : this.inclinationY;
		
		this.time = time;
		this.maxW = 0;
		qcount = 1;
	}
	
	public void average(LevelQ q) {
		if (!hasQ || qcount <= 0) {
			this.q00 = q.q00; this.q01 = q.q01; this.q02 = q.q02; this.q12 = q.q12; this.hasQ = true;
			this.time = q.time;
			qcount = 1;
			compassTrue = q.getCompassTrue();
			compassMagnetic = q.getCompassMagnetic();
			inclinationX = q.getInclinationX();
			inclinationY = q.getInclinationY();
			this.maxInclination = Math.abs(this.inclinationX) > Math.abs(this.inclinationY) ? this.inclinationX : this.inclinationY;
			this.maxW = 0;
			this.ax = q.ax; this.ay = q.ay; this.az = q.az;
		} else {
			this.q00 = q.q00; this.q01 = q.q01; this.q02 = q.q02; this.q12 = q.q12; this.hasQ = true;
			// The previous time is kept because dt needs it after time is overwritten.
			long oldT = this.time;
			this.time = q.time;
			
			double compass = computeCompass();

			double phi = q.getInclinationX();
			double psi = q.getInclinationY();
			double maxI = Math.abs(phi) > Math.abs(psi) ? phi : psi;
			
			// dt is in seconds; a gap over 10 s or under 1e-6 s falls back to 0.2 s. Readings at
			// 1000 and 1500 ms give 0.5; equal times give 0.2.
			double dt = (q.time - oldT)/1000.;
			if (Math.abs(dt) > 10. || Math.abs(dt) < 1.e-6) dt = 0.2;
            //Приближенные угловые скорости 
            double wx = (phi-this.inclinationX)/dt;
			double wy = (psi-this.inclinationY)/dt;
			double w = Math.abs(wx) > Math.abs(wy) ? wx : wy;
			if (Math.abs(w) > Math.abs(maxW)) maxW = w;
			
			//двигаемся к среднему
			compassTrue = (compassTrue*qcount + compass)/(qcount+1); 
			compassMagnetic = compassTrue - _magneticDeclination;
			if (compassMagnetic < 0) compassMagnetic += 2.*Math.PI;
			if (compassMagnetic > 2.*Math.PI) compassMagnetic -= 2.*Math.PI;
			inclinationX = phi; inclinationY = psi;
			
			this.maxInclination = Math.abs(maxI) > Math.abs(maxInclination) ? maxI : maxInclination;
			
			this.ax = q.ax; this.ay = q.ay; this.az = q.az;

			qcount++;
		}
	}
	
	@Override
	public LevelQ clone() {
		LevelQ l = new LevelQ();
		l.hasQ = hasQ;
		l.q00 = q00; l.q01 = q01; l.q02 = q02; l.q12 = q12; 
		l.time = time;
		l.inclinationX = inclinationX;
		l.inclinationY = inclinationY;
		l.compassTrue = compassTrue;
		l.compassMagnetic = compassMagnetic;
		l.qcount = qcount;
		l.maxInclination = maxInclination;
		l.maxW = maxW;
		l.ax = ax; l.ay = ay; l.az = az;
		l.time = time;
		return l;
	}
	
	public double computeCompass() {
		//Угол истинного курса считается от 0 до 2*Pi
		double compass = Math.atan2(q01, q00);
		if (compass < 0) compass += 2.*Math.PI;
		if (compass > 2.*Math.PI) compass -= 2.*Math.PI;
		return compass;
	}

	public double computeInclinationX() {
		if (!hasQ) return Double.NaN;
		return -Math.asin(q02);
	}

	public double computeInclinationY() {
		if (!hasQ) return Double.NaN;
		// With q02 = -sin of inclinationX, as the constructors set it, n is its cos²; dividing q12
		// by the root recovers the sine of inclinationY. When n ≤ 1e-9 the result is NaN.
		double n = 1 - q02*q02;
		if (n > 1.e-9) return Math.asin(q12/Math.sqrt(n));
		return Double.NaN;
	}
	
	public double getCompassMagnetic() {
		return compassMagnetic;
	}

	public double getCompassTrue() {
		return compassTrue;
	}

	public double getInclinationX() {
		return inclinationX;
	}

	public double getInclinationY() {
		return inclinationY;
	}

	public double getMaxInclination() {
		return maxInclination;
	}

}
