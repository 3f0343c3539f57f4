/*
 * Converts projected coordinates (northing, easting, height) into latitude, longitude and height
 * on the ellipsoid given by srcA and srcF, using the parameters held in the shared _data. toWGS84
 * chooses an inverse projection from _data.proj, which yields geodetic coordinates on the target
 * ellipsoid (trgA, trgF). It then converts these to geocentric X, Y, Z, undoes the seven-parameter
 * datum transformation, and converts the result back to geodetic coordinates on the source
 * ellipsoid. setRTCM3CSData must be called first, or toWGS84 returns false. All angles are in
 * radians, since they go straight into Math trigonometry.
 */
package com.eldenia.communication.rtcm3cs;

/** This class allows conversion of projection coordinates to WGS84 coordinates using conversion parameters
 * received with RTCM3 Coordinate System messages.
 *
 */
public class mp2WGS84Converter {

    /**
     * Stays null until set; while it is null toWGS84 writes nothing and returns false. Public, so
     * it can also be reassigned directly.
     */
    public RTCM3CSData _data = null;

    /** Set coordinate system data received from RTC3 CR messages.
     *
     * @param data RTCM3 correction data
     * @see RTCM3CSData
     */
    public void setRTCM3CSData(RTCM3CSData data) {
        // Replaces any earlier data by reference; passing null turns conversion off again.
        _data = data;
    }

    /** Has coordinate system data received from RTC3 CR messages been set?
     *
     * @return has data
     * @see RTCM3CSData
     */
    public boolean hasRTCM3CSData() {
        return _data != null;
    }

    // Inverse oblique Mercator (one point and azimuth); xy holds northing, easting, height.
    public double[] omerc_1point_azimuth_inv(double a, double f, double latC, double lonC, double azimuth, double scale, double falseNorthing, double falseEasting, double[] xy) {
        double E = 0.0, N = 0.0, h = 0.0, lat = 0.0, lon = 0.0;
        E = xy[1];
        N = xy[0];
        h = xy[2];

        // First eccentricity from flattening, since e² = 2f − f²; f = 0 gives e = 0, a sphere.
        double e = Math.sqrt((2 - f) * f);
        double B = Math.sqrt(1 + ((e * e * Math.cos(latC) * Math.cos(latC) * Math.cos(latC) * Math.cos(latC)) / (1 - e * e)));
        double A = a * B * scale * Math.sqrt(1 - e * e) / (1 - Math.sin(latC) * e * e * Math.sin(latC));
        double t0 = Math.tan(Math.PI / 4 - latC / 2) / Math.pow((1 - Math.sin(latC) * e) / (1 + Math.sin(latC) * e), e / 2);
        double D = B * Math.sqrt(1 - e * e) / (Math.cos(latC) * Math.sqrt(1 - e * e * Math.sin(latC) * Math.sin(latC)));
        // Clamps D² to at least 1 so the square root below stays real; when D < 1, F simply equals
        // D.
        double D1 = D * D < 1 ? 1 : D * D;
        // The sign of the centre latitude picks which root is added, keeping F on the correct
        // hemisphere.
        double F = D + (latC < 0 ? -Math.sqrt(D1 - 1) : Math.sqrt(D1 - 1));
        double G = F * Math.pow(t0, B);
        // asin needs |sin(azimuth)/D| ≤ 1, otherwise g and everything derived from it becomes NaN.
        double g = Math.asin(Math.sin(azimuth) / D);
        double lon0 = lonC - (Math.asin((F - 1 / F) * Math.tan(g) / 2) / B);

        // Rotates the offsets from the false origin by the azimuth into skew axes: vp across the
        // centre line and up along it.
        double vp = (E - falseEasting) * Math.cos(azimuth) - (N - falseNorthing) * Math.sin(azimuth);
        double up = (N - falseNorthing) * Math.cos(azimuth) + (E - falseEasting) * Math.sin(azimuth);
        // Raises the constant e to −B·vp/A, so Vp and the divisor on the next lines are the
        // hyperbolic sine and cosine of that exponent.
        double tpp = Math.pow(2.718281828459, -B * vp / A);
        double Vp = (tpp - 1 / tpp) / 2;
        double Up = B * up / A;
        double S = (Math.cos(g) * Math.sin(Up) + Math.sin(g) * Vp) / ((tpp + 1 / tpp) / 2);
        // At exactly S = ±1 the ratio (1+S)/(1−S) divides by zero, so the pole is set directly: 1
        // gives π/2, −1 gives −π/2.
        if (S == 1 || S == -1) {
            lat = S == 1 ? Math.PI / 2 : 0.0;
            lat = S == -1 ? -Math.PI / 2 : lat;
            lon = lon0;
        } else {
            // Starts from the spherical latitude and refines it with a fixed 10 passes of the
            // isometric-latitude relation; there is no convergence test.
            double T = Math.pow(G / Math.sqrt((1 + S) / (1 - S)), 1 / B);
            double lat0 = Math.PI / 2 - 2 * Math.atan(T);
            for (int i = 0; i < 10; i++) lat0 = Math.PI / 2 - 2 * Math.atan(T * Math.pow((1 - Math.sin(lat0) * e) / (1 + Math.sin(lat0) * e), e / 2));
            lat = lat0;
            lon = lon0 - Math.atan((Vp * Math.cos(g) - Math.sin(g) * Math.sin(Up)) / Math.cos(Up)) / B;
        }

        return new double[] { lat, lon, h };
    }

    // Inverse oblique stereographic projection; xy holds northing, easting, height.
    public double[] stereographic_inv(double a, double f, double latOrg, double lonOrg, double scale, double[] xy) {
        double E = xy[1];
        double N = xy[0];
        double h = xy[2];

        double e = Math.sqrt((2 - f) * f);
        double latp = 0.0;
        double lonp = 0.0;

        if (latOrg != Math.PI / 2 && latOrg != -Math.PI / 2) {
            // Radius term N·cos(lat) at the origin, scaled by the scale factor.
            double rho = a * scale * Math.cos(latOrg) / Math.sqrt(1 - e * e * Math.sin(latOrg) * Math.sin(latOrg));
            // Conformal latitude of the origin, used as the centre of the conformal sphere.
            double chi = Math.atan(Math.sqrt((1 + Math.sin(latOrg)) / (1 - Math.sin(latOrg)) * Math.pow((1 - Math.sin(latOrg) * e) / (1 + Math.sin(latOrg) * e), e))) * 2 - Math.PI / 2;
            latp = chi;
            lonp = lonOrg;
            // Planar distance from the origin; no false offsets are removed here, so N and E must
            // already be relative to the origin.
            double g = Math.sqrt(N * N + E * E);
            // g of zero means the origin itself, which keeps chi and lonOrg and avoids the
            // division by g below.
            if (g != 0) {
                double c = Math.atan(Math.cos(chi) * g / (2 * rho)) * 2;
                latp = Math.asin(Math.cos(c) * Math.sin(chi) + N * Math.cos(chi) * Math.sin(c) / g);
                lonp = Math.atan(E * Math.sin(c) / (g * Math.cos(chi) * Math.cos(c) - N * Math.sin(chi) * Math.sin(c))) + lonOrg;
            }

            // conformal latitude back to geodetic latitude
            double lat = latp;
            // Converts conformal latitude to geodetic latitude with 20 fixed-point passes,
            // starting from the conformal value.
            for (int i = 0; i < 20; i++) {
                lat = Math.atan(Math.tan(Math.PI / 4 + latp / 2) * Math.pow((1 + Math.sin(lat) * e) / (1 - Math.sin(lat) * e), e / 2)) * 2 - Math.PI / 2;
            }
            latp = lat;

        }

        // The polar case is chosen only when latOrg is exactly ±π/2.
        if (latOrg == Math.PI / 2 || latOrg == -Math.PI / 2) {
            if (latOrg == -Math.PI / 2) {
                N = -N;
                E = -E;
                lonOrg = -lonOrg;
            }
            double t = Math.sqrt(N * N + E * E) * Math.sqrt(Math.pow((1 + e), (1 + e)) * Math.pow((1 - e), (1 - e))) / (2 * a * scale);
            latp = Math.PI / 2 - 2 * Math.atan(t);
            for (int i = 0; i < 20; i++)
                latp = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - Math.sin(latp) * e) / (1 + Math.sin(latp) * e), e / 2));
            // atan only returns (−π/2, π/2), so the lines that follow add or subtract π to reach
            // the right quadrant. For example, E = 1 and N = 1 give atan(−1) = −π/4, and E > 0
            // adds π, giving 3π/4.
            lonp = Math.atan(E / (-N)) + lonOrg;
            if (E / (-N) < 0) {
                if (E > 0) lonp = lonp + Math.PI;
                if (E < 0) lonp = lonp - Math.PI;
            }

            if (latOrg == -Math.PI / 2) lonp = -lonp;
            // Wraps the longitude back into [−π, π].
            if (lonp > Math.PI) lonp -= 2 * Math.PI;
            if (lonp < -Math.PI) lonp += 2 * Math.PI;
        }

        return new double[]{latp, lonp, h};
    }


    // Inverse transverse Mercator projection; xy holds northing, easting, height.
    public double[] tmerc_inv(double a, double f, double lon0, double scale, double lat0, double falseNorthing, double falseEasting, double[] xy) {
        double x = xy[1];
        double y = xy[0];
        double h = xy[2];

        // Removes the false offsets before applying any series.
        x -= falseEasting;
        y -= falseNorthing;
        double e2 = (2 - f) * f;
        double ep2 = e2 / (1 - e2);
        double c0 = 1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256;
        // Meridian arc length from the equator to lat0, divided by a, as a series in e².
        double arc0 = c0 * lat0 - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * lat0)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * lat0) - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * lat0);
        double arc = arc0 * a + y / scale;
        // Rectifying latitude of the point. Dividing the arc by the scale factor on the line
        // before gives the distance on the ellipsoid.
        double lat1 = arc / (c0 * a);

        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        // Footpoint latitude from the rectifying latitude, as a series in e1.
        double latPrim = lat1 + (3 * e1 / 2 - 27 * e1 * e1 * e1 / 32) * Math.sin(2 * lat1)
                + (21 * e1 * e1 / 16 - 55 * e1 * e1 * e1 * e1 / 32) * Math.sin(4 * lat1)
                + (151 * e1 * e1 * e1 / 96) * Math.sin(6 * lat1) + (1097 * e1 * e1 * e1 * e1 / 512) * Math.sin(8 * lat1);

        double lat = Math.PI / 2;
        double lon = lon0;
        // tan(latPrim) is undefined at the poles, so the latitude is set from the sign of the
        // northing instead.
        if (latPrim == Math.PI / 2 || latPrim == -Math.PI / 2) {
            lat = Math.PI / 2;
            if (y < 0) lat = -Math.PI / 2;
            if (y == 0) lat = 0.0;
            lon = lon0;
        } else {
            // v is the radius of curvature in the prime vertical and rho the meridian radius
            // a(1−e²)/(1−e²sin²φ)^1.5, both taken at the footpoint.
            double v = a / Math.sqrt(1 - Math.sin(latPrim) * e2 * Math.sin(latPrim));
            double tphi = Math.tan(latPrim);
            double tphi2 = tphi * tphi;
            double tphi4 = tphi2 * tphi2;
            double eta2 = ep2 * Math.cos(latPrim) * Math.cos(latPrim);
            double eta4 = eta2 * eta2;
            double rho = a * (1 - e2) / Math.sqrt((1 - e2 * Math.sin(latPrim) * Math.sin(latPrim)) * (1 - e2 * Math.sin(latPrim) * Math.sin(latPrim)) * (1 - e2 * Math.sin(latPrim) * Math.sin(latPrim)));
            // Scaled easting; the latitude and longitude corrections below are power series in it,
            // up to the sixth and fifth powers.
            double d_x = x / (v * scale);
            double d_x2 = d_x * d_x;
            double d_x3 = d_x * d_x2;
            double d_x5 = d_x2 * d_x3;
            lat = latPrim - tphi * v * (d_x2 / 2.0 - (5.0 + 3.0 * tphi2 + 10.0 * eta2 - 4.0 * eta4 - 9.0 * ep2) * d_x2 * d_x2 / 24.0
                    + (61.0 + 90.0 * tphi2 + 298.0 * eta2 + 45.0 * tphi4 - 252.0 * ep2 - 3.0 * eta4) * d_x5 * d_x / 720.0) / rho;
            lon = lon0 + (d_x - (1.0 + 2.0 * tphi2 + eta2) * d_x3 / 6.0
                    + (5.0 - 2.0 * eta2 + 28.0 * tphi2 - 3.0 * eta4 + 8.0 * ep2 + 24.0 * tphi4) * d_x5 / 120.0) / Math.cos(latPrim);
        }

        return new double[]{lat, lon, h};
    }

    // Geodetic latitude, longitude, height to geocentric X, Y, Z.
    public double[] BLH_XYZ(double[] latLonHeight, double a, double f)
    {
        double lat = latLonHeight[0];
        double lon = latLonHeight[1];
        double h = latLonHeight[2];
        double e2 = (2 - f) * f;
        // Radius of curvature in the prime vertical. Z uses (1−e²)N + h because the ellipsoid is
        // flattened along the polar axis. For example, lat = 0, lon = 0, h = 0 gives (a, 0, 0).
        double N = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double X = (h + N) * Math.cos(lat) * Math.cos(lon);
        double Y = (h + N) * Math.cos(lat) * Math.sin(lon);
        double Z = (h + N - e2 * N) * Math.sin(lat);
        return new double[]{X, Y, Z};
    }

    // Geocentric X, Y, Z to geodetic latitude, longitude, height (iterative).
    public double[] XYZ_BLH(double[] xyz, double a, double f) {
        double X = xyz[0];
        double Y = xyz[1];
        double Z = xyz[2];
        // atan2 yields the longitude in the correct quadrant.
        double lon = Math.atan2(Y, X);
        double e2 = (2 - f) * f;
        // Horizontal distance √(X²+Y²), taken as the projection onto the longitude direction.
        double p = X * Math.cos(lon) + Y * Math.sin(lon);
        // q starts as the tangent of the geocentric latitude. Seven fixed-point passes then turn
        // it into the tangent of the geodetic latitude. For example, (a, 0, 0) keeps q = 0, giving
        // lat = 0 and h = a − a = 0.
        double q = Z / p;
        double q0 = q;

        double K = e2 * a / Math.sqrt(1 - e2);
        double e_2 = e2 / (1 - e2);
        double Q = e_2 + 1;
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        q = q0 + K * q / ( p * Math.sqrt( Q + q * q ) );
        double lat = Math.atan(q);
        double N = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        // Height is the distance along the normal minus the prime-vertical radius.
        double h = p / Math.cos(lat) - N;

        return new double[]{lat, lon, h};
    }

    // Inverse seven-parameter datum transformation: removes shift, inverts rotation matrix, divides by scale.
    public double[] DATM_INV(double[] XYZ, double X0, double Y0, double Z0,
                      double RX, double RY, double RZ,
                      double SC) {
        double[] Mat = new double[9];
        double X = XYZ[0];
        double Y = XYZ[1];
        double Z = XYZ[2];

        double CosX = Math.cos(RX);
        double SinX = Math.sin(RX);
        double CosY = Math.cos(RY);
        double SinY = Math.sin(RY);
        double CosZ = Math.cos(RZ);
        double SinZ = Math.sin(RZ);

        // Rotation matrix built from the three angles in this fixed order; it must match the one
        // used by the forward transformation.
        Mat[0] = CosY * CosZ;
        Mat[1] = CosX * SinZ + SinX * SinY * CosZ;
        Mat[2] = SinX * SinZ - CosX * SinY * CosZ;

        Mat[3] = -CosY * SinZ;
        Mat[4] = CosX * CosZ - SinX * SinY * SinZ;
        Mat[5] = CosZ * SinX + CosX * SinY * SinZ;

        Mat[6] = SinY;
        Mat[7] = -SinX * CosY;
        Mat[8] = CosX * CosY;
        // The determinant, together with the cofactors below, gives the general inverse of the
        // matrix rather than its transpose.
        double MD = Mat[0] * Mat[4] * Mat[8] +
                Mat[2] * Mat[3] * Mat[7] +
                Mat[1] * Mat[5] * Mat[6] -
                Mat[2] * Mat[4] * Mat[6] -
                Mat[1] * Mat[3] * Mat[8] -
                Mat[0] * Mat[5] * Mat[7];

        double Mat11 = (Mat[4] * Mat[8] - Mat[5] * Mat[7]) / MD;
        double Mat12 = (-Mat[1] * Mat[8] + Mat[2] * Mat[7]) / MD;
        double Mat13 = (Mat[1] * Mat[5] - Mat[2] * Mat[4]) / MD;
        double Mat21 = (-Mat[3] * Mat[8] + Mat[5] * Mat[6]) / MD;
        double Mat22 = (Mat[0] * Mat[8] - Mat[2] * Mat[6]) / MD;
        double Mat23 = (Mat[2] * Mat[3] - Mat[0] * Mat[5]) / MD;
        double Mat31 = (Mat[3] * Mat[7] - Mat[4] * Mat[6]) / MD;
        double Mat32 = (-Mat[0] * Mat[7] + Mat[1] * Mat[6]) / MD;
        double Mat33 = (Mat[0] * Mat[4] - Mat[1] * Mat[3]) / MD;

        // Undoes X = SC·M·X' + (X0, Y0, Z0): first removes the shift, then applies the inverse
        // matrix, then divides by the scale. With all rotations zero, M is the identity and the
        // result is ((X−X0)/SC, …).
        double vX = Mat11 * (X - X0) + Mat12 * (Y - Y0) + Mat13 * (Z - Z0);
        double vY = Mat21 * (X - X0) + Mat22 * (Y - Y0) + Mat23 * (Z - Z0);
        double vZ = Mat31 * (X - X0) + Mat32 * (Y - Y0) + Mat33 * (Z - Z0);
        return new double[]{vX/SC, vY/SC, vZ/SC};
    }

    /**
     * projected holds northing, easting and height. latLonHWGS84 needs room for three values and
     * is written only on success; it is left untouched whenever false is returned.
     */
    public boolean toWGS84(double[] projected, double[] latLonHWGS84) {
        if(_data == null) return false;
        double[] llh = null;
        // proj must not be null, since equals is called on it; "TM" and "TMS" share the transverse
        // Mercator inverse.
        if (_data.proj.equals("TM") || _data.proj.equals("TMS")) {
            llh = tmerc_inv(_data.trgA, _data.trgF, _data.tmLon0, _data.tmScale, _data.tmLat0, _data.tmDN, _data.tmDE, projected);
        } else if (_data.proj.equals("OS")) {
            // Called with a fixed scale of 1.0 and no false offsets.
            llh = stereographic_inv(_data.trgA, _data.trgF, _data.osLat0, _data.osLon0, 1.0, projected);
        } else if (_data.proj.equals("OM")) {
            // When omRectifiedFlag is positive, omDiffARGS is added to the azimuth before
            // inverting.
            double azimuth = _data.omRectifiedFlag > 0 ? _data.omAz + _data.omDiffARGS : _data.omAz;
            llh = omerc_1point_azimuth_inv(_data.trgA, _data.trgF, _data.omLatPC, _data.omLonPC, azimuth, _data.omScale, _data.omDN, _data.omDE, projected);
        } else {
            return false;
        }

        // The projection result lies on the target ellipsoid, so it is made geocentric there and
        // is read back as geodetic on the source ellipsoid after the datum inversion.
        double[] xyz = BLH_XYZ(llh, _data.trgA, _data.trgF);
        double[] xyzPrim = DATM_INV(xyz, _data.dX, _data.dY, _data.dZ, _data.rX, _data.rY, _data.rZ, _data.scale);
        llh = XYZ_BLH(xyzPrim, _data.srcA, _data.srcF);

        latLonHWGS84[0] = llh[0];
        latLonHWGS84[1] = llh[1];
        latLonHWGS84[2] = llh[2];

        return true;
    }
}
