/*
 * Static coordinate geometry routines for survey-style work on Coordinate objects. They cover
 * angle normalisation, the direct and inverse tasks, intersections of lines, circles and bearing
 * rays, polygon area and polygon splitting, stakeout point grids, resection from three distances,
 * and solving horizontal curve elements. Most higher routines reduce to DirectTask,
 * InverseTaskBearing and InverseTaskDistance, which work in the c[0]/c[1] plane with bearings
 * measured from the c[0] axis toward c[1]. No state is shared between calls. Results come back as
 * new Coordinates or are written into caller-supplied holders such as Arc3Parameters,
 * ArcParameters or a resid array, and failure is reported by null, false or NaN. Curve solving
 * runs from HorizontalCurveTask through arc_TwoParams and arc_TwoDefinedParams into the
 * per-element arc_ routines, and every successful path ends in arc_Angle.
 */
package com.eldenia.cogomath;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;

import java.util.ArrayList;

public abstract class CoGoMath {

    /**
     * Normalises into [0, 2π) by dispatching on the sign: negative angles are raised by whole
     * turns and the rest are lowered. For example -π/2 becomes 3π/2 and 5π becomes π. Each loop
     * step removes one turn, so very large magnitudes cost one iteration per turn.
     */
    public static double AngleTo2PIRange(double dAngle) {
        if (dAngle < 0) {
            return IncreaseAngleTo2PIRange(dAngle);
        } else {
            return DecreaseAngleTo2PIRange(dAngle);
        }
    }

    /**
     * Adds d2 to d1 when bDir is true and subtracts it otherwise, then folds the result into [-π,
     * π]. fmod is Java's %, which keeps the sign of the dividend, so a negative sum stays negative
     * before folding. Example: d1 = 3π/2 minus d2 = π/4 gives 5π/4, which exceeds π and becomes
     * 5π/4 - 2π = -3π/4.
     */
    public static double AnglesSum(double d1, double d2, boolean bDir) {
        double dResult = fmod(d1 + d2 * (bDir ? 1 : -1), Math.PI * 2.);

        if (Math.abs(dResult) <= Math.PI) {
            return dResult;
        } else {
            return dResult - Math.copySign(2. * Math.PI, dResult);
        }
    }

    /**
     * Finds the circle through three points as the crossing of the perpendicular bisectors of P1P2
     * and P2P3. It then fills xParams with the centre, radius, turn side, tangent bearing at P1
     * and arc length from P1 to P3. It returns false for coincident neighbours, collinear points
     * or a non-positive squared radius. Centre and dRadius are already written when the radius
     * test fails. Example with (e, n) pairs P1 (0,0), P2 (1,1), P3 (2,0): the centre is (1,0), the
     * radius 1, bTurnRight true, dBearing 0 and the length π.
     */
    public static boolean ArcBy3PointsTask(Coordinate P1, Coordinate P2, Coordinate P3, Arc3Parameters xParams) {
        double dX12 = P2.e() - P1.e(), dY12 = P2.n() - P1.n();
        // Consecutive points closer than 1e-6 on both axes leave the bisector direction undefined.
        if (Math.abs(dX12) < 1e-6 && Math.abs(dY12) < 1e-6) {
            return false;
        }

        double dX23 = P3.e() - P2.e(), dY23 = P3.n() - P2.n();
        if (Math.abs(dX23) < 1e-6 && Math.abs(dY23) < 1e-6) {
            return false;
        }

        double dX12M = (P1.e() + P2.e()) / 2.;
        double dY12M = (P1.n() + P2.n()) / 2.;

        // The bisector runs at the segment direction plus 90°, and (dA1, dB1) = (sin, -cos) of
        // that angle is a unit normal to it. This gives the line dA1·e + dB1·n + dC1 = 0 through
        // the midpoint.
        double dAngle12 = Math.atan2(dY12, dX12) + Math.PI / 2;
        double dA1 = Math.sin(dAngle12);
        double dB1 = -Math.cos(dAngle12);
        double dC1 = -(dX12M * dA1 + dY12M * dB1);

        double dX23M = (P2.e() + P3.e()) / 2.;
        double dY23M = (P2.n() + P3.n()) / 2.;

        double dAngle23 = Math.atan2(dY23, dX23) + Math.PI / 2;
        double dA2 = Math.sin(dAngle23);
        double dB2 = -Math.cos(dAngle23);
        double dC2 = -(dX23M * dA2 + dY23M * dB2);

        // Cramer's rule for the two bisector lines. dDelta vanishes when the bisectors are
        // parallel, which happens exactly when the three points are collinear.
        double dAlpha = dB1 * dC2 - dC1 * dB2;
        double dBetta = dC1 * dA2 - dC2 * dA1;
        double dDelta = dA1 * dB2 - dB1 * dA2;

        if (Math.abs(dDelta) <= 1.e-8)
            return false;

        double dXC = dAlpha / dDelta;
        double dYC = dBetta / dDelta;

        xParams.center = P1.clone();
        xParams.center.setN(dYC);
        xParams.center.setE(dXC);

        // The squared distance is tested before the square root so that a degenerate centre is
        // rejected without producing NaN.
        xParams.dRadius = (dXC - P1.e()) * (dXC - P1.e()) + (dYC - P1.n()) * (dYC - P1.n());
        if (xParams.dRadius <= 0) {
            return false;
        }
        xParams.dRadius = Math.sqrt(xParams.dRadius);

        // Bearings from the centre use atan2(ΔE, ΔN), so they are measured from the north axis
        // toward east. This is a different convention from the atan2(dY, dX) used for the
        // bisectors above.
        double dBrg1 = Math.atan2(P1.e() - dXC, P1.n() - dYC);
        double dBrg2 = Math.atan2(P2.e() - dXC, P2.n() - dYC);

        // A positive signed difference from the P1 bearing to the P2 bearing means the arc
        // advances clockwise in that convention, so the tangent at P1 is the radius bearing turned
        // by +90°.
        xParams.bTurnRight = AnglesSum(dBrg2, dBrg1, false) > 0;
        xParams.dBearing = dBrg1 + (xParams.bTurnRight ? 1 : -1) * (Math.PI / 2);
        xParams.dBearing = AngleTo2PIRange(xParams.dBearing);

        double dBrg3 = Math.atan2(P3.e() - dXC, P3.n() - dYC);

        double dAngle = xParams.bTurnRight ? (dBrg3 - dBrg1) : (dBrg1 - dBrg3);
        dAngle = AngleTo2PIRange(dAngle);

        // The length is radius times the swept angle from P1 to P3, taken as an absolute value.
        xParams.dLength = Math.abs(xParams.dRadius * dAngle);

        return true;
    }

    /**
     * Tests whether no two non-adjacent edges of the closed ring cross, using IsVectorsIntersected
     * for every edge pair. Fewer than three vertices gives false. Above 50 vertices the pairwise
     * test is skipped and true is returned.
     */
    public static boolean CanPolygonAreaCalculated(Coordinate[] orig) {
        int iSize = orig.length;
        if (iSize <= 2)
            return false;

        if (iSize > 50)
            return true;

        Coordinate[] test1 = new Coordinate[iSize];
        Coordinate[] test2 = new Coordinate[iSize];

        // These placeholder objects are overwritten by references to orig inside the loops. The
        // two arrays only hold the current edge pair.
        test1[0] = new Coordinate();
        test1[1] = new Coordinate();
        test2[0] = new Coordinate();
        test2[1] = new Coordinate();

        for (int i = 0; i < iSize - 1; i++) {
            int iPlus = i + 1;

            test1[0] = orig[i];
            test1[1] = orig[iPlus];

            boolean bAdjacent = true;

            // j starts at the edge right after edge i and wraps jPlus to 0, so the ring's closing
            // edge last→0 is also tested.
            for (int j = i + 1; j < iSize; j++) {
                int jPlus = j + 1;
                if (jPlus == iSize)
                    jPlus = 0;

                test2[0] = orig[j];
                test2[1] = orig[jPlus];

                // Only the first j is treated as adjacent, because it shares vertex i+1 with edge
                // i. A crossing found for a later, non-adjacent edge rejects the polygon.
                if (IsVectorsIntersected(test1, test2, bAdjacent)) {
                    if (!bAdjacent)
                        return false;
                }

                bAdjacent = false;
            }
        }

        return true;
    }

    /**
     * Intersects the infinite lines AB and CD through the parameter u along AB. It returns null
     * when the lines are parallel within 1e-8. Example: A (e 0, n 0), B (2,2), C (0,2), D (2,0)
     * give zn = -8 and u = 0.5, so the result is (1,1). The result starts from A.clone(), and only
     * n and e are replaced.
     */
    public static Coordinate CrossDiagonalsTask(Coordinate A, Coordinate B, Coordinate C, Coordinate D) {
        double zn = (B.e() - A.e()) * (D.n() - C.n()) -
                (B.n() - A.n()) * (D.e() - C.e());
        if (Math.abs(zn) <= 1e-8)
            return null;
        double u = ((D.e() - C.e()) * (A.n() - C.n()) -
                (D.n() - C.n()) * (A.e() - C.e())) / zn;
        double dX = u * (B.e() - A.e()) + A.e();
        double dY = u * (B.n() - A.n()) + A.n();
        Coordinate result = A.clone();
        result.setN(dY);
        result.setE(dX);
        return result;
    }

    /**
     * Lowers by whole turns until the value is below 2π. Negative inputs come back unchanged.
     */
    public static double DecreaseAngleTo2PIRange(double dAngle) {
        while (dAngle >= 2 * Math.PI)
            dAngle -= 2 * Math.PI;
        return dAngle;
    }

    /**
     * Moves from a_InitCoord by the horizontal distance dSD·cos(atan(dDH/dSD)) along bearing
     * dBearing + dVTheta. Bearing 0 adds to c[0] and π/2 adds to c[1]. The height c[2] is copied
     * unchanged, so dDH only shortens the step. A null input gives null and dSD = 0 gives a clone.
     * Example: start (0,0), bearing π/2 and dSD 5 give c[0] = 0 after snapping and c[1] = 5. With
     * dSD 10 and dDH 10 the step is 7.07.
     */
    public static Coordinate DirectTask(Coordinate a_InitCoord, double dBearing, double dVTheta, double dSD, double dDH) {
        if (a_InitCoord == null)
            return null;

        Coordinate result = new Coordinate();

        if (dSD == 0)
            return a_InitCoord.clone();

        double dHD = dSD * Math.cos(Math.atan(dDH / dSD));

        double b = dVTheta + dBearing;
        double dX1 = dHD * Math.cos(b);
        double dY1 = dHD * Math.sin(b);

        // Offsets below 1e-8 are snapped to zero so that cos(π/2) round-off does not leave tiny
        // nonzero coordinates.
        if (Math.abs(dX1) < 1.0e-8)
            dX1 = 0.;
        if (Math.abs(dY1) < 1.0e-8)
            dY1 = 0;

        result.csid = a_InitCoord.csid;
        result.c[0] = a_InitCoord.c[0] + dX1;
        result.c[1] = a_InitCoord.c[1] + dY1;
        result.c[2] = a_InitCoord.c[2];

        return result;
    }

    /**
     * Calls DirectTask with dDH set to 0, so dSD is used in full as the horizontal distance. The
     * height change is then added to c[2].
     */
    public static Coordinate DirectTask_3DH(Coordinate a_InitCoord, double dBearing, double dVTheta, double dSD, double dDH) {
        Coordinate result = DirectTask(a_InitCoord, dBearing, dVTheta, dSD, 0.);
        if (result != null) {
            result.c[2] += dDH;
            return result;
        }
        return null;
    }

    /**
     * Returns the interior points that split P1→P2, never including the endpoints. When bIsLength
     * is false, dParam is a point count and the spacing is d/(n+1). When it is true, dParam is the
     * spacing itself. Example for d = 10: a count of 4 gives points at 2, 4, 6 and 8, and a
     * spacing of 3 gives 3, 6 and 9. The result is null for coincident ends, zero parameter,
     * spacing below 1e-5, more than 100000 points, or spacing not shorter than the line. A count
     * of 0.5 truncates to 0, which makes the spacing equal d and so returns null.
     */
    public static Coordinate[] DivideLineTask(Coordinate P1, Coordinate P2, double dParam, boolean bIsLength) {
        // Compares the squared planar length with 1e-6.
        if (Math.abs((P1.n() - P2.n()) * (P1.n() - P2.n())
                + (P1.e() - P2.e()) * (P1.e() - P2.e())) < 1.e-6) {
            return null;
        }
        double dP = Math.abs(dParam);
        if (dP <= 0) {
            return null;
        }

        Coordinate PHigh = new Coordinate();
        PHigh.csid = P1.csid.clone();

        double b = InverseTaskBearing(P1, P2);
        double d = InverseTaskDistance(P1, P2);

        int n;
        double l;
        if (!bIsLength) {
            n = (int) dP;
            dP = d / (n + 1);
            if (dP < 1.e-5) {
                return null;
            }
        } else {
            if (dP < 1.e-5) {
                return null;
            }
            n = (int) (d / dP);
        }

        if (n > 100000) {
            return null;
        }
        // The spacing must be strictly shorter than the line, or there is no interior point to
        // return.
        if (d <= dP) {
            return null;
        }

        l = dP;
        ArrayList<Coordinate> pointsArray = new ArrayList<>();

        // The 1e-5 margin stops round-off from emitting a point at, or just short of, P2.
        while (d - l > 0.00001) {
            Coordinate newP = DirectTask(P1, b, 0, l, 0);

            if (d > 1.e-6) {
                // Height is interpolated linearly by the fraction l/d between the two end heights.
                newP.setH(P1.h() + (P2.h() - P1.h()) * l / d);
            }

            pointsArray.add(newP);
            l += dP;
        }

        Coordinate[] result = new Coordinate[pointsArray.size()];
        return pointsArray.toArray(result);
    }

    /**
     * iSize is the last valid index, and callers pass length - 1. The method steps onward around
     * the ring 0..iSize in the direction that leads from index_n_1 to index_n. With iSize 3: (2,1)
     * gives 3, (3,2) gives 0, (0,3) gives 1, (1,2) gives 0, (0,1) gives 3 and (3,0) gives 2.
     */
    public static int GetAdjacentPointIndex(int index_n, int index_n_1, int iSize) {
        int res = 0;
        if (index_n == iSize && index_n_1 == 0)
            return index_n - 1;
        if (index_n == 0 && index_n_1 == iSize)
            return index_n + 1;
        if (index_n > index_n_1) {
            if (index_n == iSize)
                res = 0;
            else
                res = index_n + 1;
        } else {
            if (index_n == 0)
                res = iSize;
            else
                res = index_n - 1;
        }
        return res;
    }

    /**
     * Sentinel that arc_Angle uses for an infinite tangent. Tangent values there come from
     * Math.abs, so they are never negative and cannot equal -1.
     */
    public static double GetInf() {
        return -1;
    }

    /**
     * Coefficients chosen so that dB·c[0] + dA·c[1] + dC = 0 holds for both points. Note that dA
     * multiplies c[1] and dB multiplies c[0], and IsLinesIntersected pairs them the same way.
     */
    public static LineParams GetLineParams(Coordinate P1, Coordinate P2) {
        LineParams out = new LineParams();

        out.dA = P2.c[0] - P1.c[0];
        out.dB = P1.c[1] - P2.c[1];
        out.dC = P1.c[0] * P2.c[1] - P1.c[1] * P2.c[0];
        return out;
    }

    /**
     * Heron's formula on the planar side lengths gives an unsigned area. Example: sides 3, 4 and 5
     * give s = 6 and sqrt(6·3·2·1) = 6. For a nearly collinear triangle, round-off can make the
     * product slightly negative, which gives NaN.
     */
    public static double GetTriangleArea(Coordinate A, Coordinate B, Coordinate C) {
        double dRes;

        if (A == null | B == null || C == null) {
            return Double.NaN;
        }

        double x = InverseTaskDistance(A, B);
        double y = InverseTaskDistance(B, C);
        double z = InverseTaskDistance(C, A);

        double s = (x + y + z) / 2;

        dRes = Math.sqrt(s * (s - x) * (s - y) * (s - z));

        return dRes;
    }

    /**
     * Entry point for solving a horizontal curve from any two known elements. The work is passed
     * to arc_TwoParams.
     */
    public static boolean HorizontalCurveTask(EHorCurveParam first, double firstval, EHorCurveParam second, double secondval, ArcParameters result) {
        return arc_TwoParams(first, firstval, second, secondval, result);
    }

    /**
     * Adds whole turns until the value is non-negative. Inputs of 2π or more come back unchanged.
     */
    public static double IncreaseAngleTo2PIRange(double dAngle) {
        while (dAngle < 0)
            dAngle += 2 * Math.PI;
        return dAngle;
    }

    /**
     * Locates the point seen from the ends of the baseline startPoint→endPoint at angles dAngle1
     * (at the start) and dAngle2 (at the end), both measured from the baseline direction. After
     * normalisation, one angle must be below π and the other above it. Otherwise the rays lie on
     * opposite sides of the baseline or run along it, and the result is null. Example: start
     * (0,0), end (10,0), dA = π/4 and dB = 7π/4 give a third angle of π/2, a distance of 7.07 and
     * the point (5,5).
     */
    public static Coordinate IntersectionAATask(Coordinate startPoint, Coordinate endPoint, double dAngle1, double dAngle2) {
        double dA = AngleTo2PIRange(dAngle1);
        double dB = AngleTo2PIRange(dAngle2);

        if (dA == 0 || dB == 0 ||
                dA < Math.PI && dB < Math.PI ||
                dA > Math.PI && dB > Math.PI) {
            return null;
        } else {
            double dC;
            double dAInner = dA;

            // Both angles are folded to interior triangle angles of at most π. The third angle
            // then follows from the sum of π.
            if (dAInner > Math.PI) {
                dAInner = 2 * Math.PI - dAInner;
            }
            if (dB > Math.PI) {
                dB = 2 * Math.PI - dB;
            }

            dC = Math.PI - (dAInner + dB);

            // A third angle near zero means the rays are parallel or diverge, so they have no
            // meeting point.
            if (dC < 0 || dC <= 1.e-8 || dC >= Math.PI) {
                return null;
            }

            double dL;
            double dL1;
            Coordinate result = new Coordinate();
            dL = InverseTaskDistance(startPoint, endPoint);
            double dBearing = InverseTaskBearing(startPoint, endPoint);

            // A zero-length baseline returns the endPoint object itself, not a copy.
            if (dL == 0) {
                return endPoint;
            }

            // Law of sines: the side from the start is opposite the end angle, so it equals
            // L·sin(B)/sin(C).
            dL1 = dL * Math.sin(dB) / Math.sin(dC);

            // The unfolded dA is used here so that the ray turns to the side that the caller's
            // angle selects.
            return DirectTask(startPoint, DecreaseAngleTo2PIRange(dBearing + dA), 0, dL1, 0);
        }
    }

    /**
     * Converts absolute bearings at each end into angles relative to the baseline. The start uses
     * the forward baseline bearing and the end uses the reverse bearing, and then
     * IntersectionAATask is called. Example: baseline bearing 0, bearing1 π/4 and bearing2 3π/4
     * give relative angles π/4 and -π/4, which normalises to 7π/4. The result is (5,5) for a
     * 10-unit baseline.
     */
    public static Coordinate IntersectionBBTask(Coordinate startPoint, Coordinate endPoint, double dBearing1, double dBearing2) {
        double dA = AngleTo2PIRange(dBearing1);
        double dB = AngleTo2PIRange(dBearing2);

        double dDistance = InverseTaskDistance(startPoint, endPoint);
        double dInverseTaskBearing = InverseTaskBearing(startPoint, endPoint);

        return IntersectionAATask(startPoint, endPoint, dA - dInverseTaskBearing, dB - AngleTo2PIRange(Math.PI + dInverseTaskBearing));
    }

    /**
     * Intersects the circle of radius1 about startPoint with the circle of radius2 about endPoint.
     * It always returns two entries, which are equal copies for tangency, or null when the
     * triangle inequality fails. A zero baseline returns two clones of endPoint whatever the radii
     * are. Example: L = 10 and both radii √50 give x = 5 and y = 5, so the points lie at bearings
     * b1 ∓ π/4 and distance 7.07, that is (5,-5) then (5,5).
     */
    public static Coordinate[] IntersectionDDTask(Coordinate startPoint, Coordinate endPoint, double radius1, double radius2) {
        double dL = InverseTaskDistance(startPoint, endPoint);
        double b1 = InverseTaskBearing(startPoint, endPoint);
        double b2 = InverseTaskBearing(endPoint, startPoint);

        if (dL == 0 || (radius1 == dL && radius2 == 0)) {
            return new Coordinate[]{endPoint.clone(), endPoint.clone()};
        } else if (radius1 == 0 && radius2 == dL) {
            return new Coordinate[]{startPoint.clone(), startPoint.clone()};
        } else if (radius1 + radius2 - dL < 0 || radius1 + dL - radius2 < 0 || radius2 + dL - radius1 < 0) {
            return null;
        } else if (radius1 + dL == radius2) {
            Coordinate result = DirectTask(endPoint, b2, 0, radius1 + dL, 0);
            return new Coordinate[]{result.clone(), result.clone()};
        } else if (radius2 + dL == radius1) {
            Coordinate result = DirectTask(startPoint, b1, 0, radius2 + dL, 0);
            return new Coordinate[]{result.clone(), result.clone()};
        }

        // x is the distance along the baseline from the start to the foot of the common chord, and
        // y is half the chord length. dL_do therefore equals radius1 and b_do is the angle off the
        // baseline.
        double x = (radius1 * radius1 - radius2 * radius2 + dL * dL) / (2 * dL);
        double y = Math.abs(Math.sqrt(radius1 * radius1 - x * x));
        double dL_do = Math.sqrt(x * x + y * y);
        double b_do = Math.atan2(y, x);

        return new Coordinate[]{DirectTask(startPoint, b1 - b_do, 0, dL_do, 0), DirectTask(startPoint, b1 + b_do, 0, dL_do, 0)};
    }

    /**
     * Intersects the line through p1,q1 with the line through p2,q2 once their bounding boxes
     * overlap. The parameter t is not limited to [0,1], so the point can lie outside a segment
     * whose box still overlaps. c[2] is interpolated along p1→q1. Example: p1 (0,0), q1 (2,2), p2
     * (0,2), q2 (2,0) give d = -8, dt = -4 and t = 0.5, so the result is (1,1).
     */
    public static Coordinate IntersectionOfTwoLinesTask(Coordinate p1, Coordinate q1, Coordinate p2, Coordinate q2) {
        if (p1 == null || p1.c == null || q1 == null || q1.c == null)
            return null;
        if (p2 == null || p2.c == null || q2 == null || q2.c == null)
            return null;

        // Cheap rejection when the segments' boxes are disjoint in c[0] or in c[1].
        if (Math.max(p1.c[0], q1.c[0]) < Math.min(p2.c[0], q2.c[0]))
            return null;
        if (Math.max(p2.c[0], q2.c[0]) < Math.min(p1.c[0], q1.c[0]))
            return null;
        if (Math.max(p1.c[1], q1.c[1]) < Math.min(p2.c[1], q2.c[1]))
            return null;
        if (Math.max(p2.c[1], q2.c[1]) < Math.min(p1.c[1], q1.c[1]))
            return null;

        Coordinate result = p1.clone();
        int retCode;

        double a1 = q2.c[0] - p2.c[0], b1 = p1.c[1] - p2.c[1];
        double a2 = q2.c[1] - p2.c[1], b2 = p1.c[0] - p2.c[0];
        // d is the cross product of the two direction vectors and dt is the numerator of t. Only
        // retCode 1 leads to a returned point.
        double d = a2 * (q1.c[0] - p1.c[0]) - a1 * (q1.c[1] - p1.c[1]);
        double dt = a1 * b1 - a2 * b2;
        if (d == 0 && dt != 0)
            retCode = -1;
        else if (dt != 0 || d != 0) {
            double t = dt / d;
            retCode = 1;
            result.c[0] = p1.c[0] + t * (q1.c[0] - p1.c[0]);
            result.c[1] = p1.c[1] + t * (q1.c[1] - p1.c[1]);
            result.c[2] = p1.c[2] + t * (q1.c[2] - p1.c[2]);
        } else
            retCode = 0;

        if (retCode > 0)
            return result;

        return null;
    }

    /**
     * Mean of the two heights.
     */
    public static double InverseTaskAverageHeight(Coordinate a_StartCoord, Coordinate a_EndCoord) {
        return (a_StartCoord.h() + a_EndCoord.h()) / 2;
    }

    public static double InverseTaskBearing(Coordinate a_FromCoord, Coordinate a_ToCoord) {
        // atan2(Δc[1], Δc[0]) is shifted into [0, 2π). For example Δ = (0,-1) gives -π/2 and then
        // 3π/2. Coincident points give 0.
        double b = Math.atan2(
                (a_ToCoord.c[1] - a_FromCoord.c[1]),
                (a_ToCoord.c[0] - a_FromCoord.c[0])
        );

        while (b < 0) b += 2 * Math.PI;

        return b;
    }

    /**
     * Iterative ellipsoidal inverse solution that returns the initial azimuth from (B1, L1) to
     * (B2, L2), in radians. U1 and U2 are reduced latitudes. The longitude difference on the
     * auxiliary sphere is refined until two successive corrections differ by at most 1e-12. The
     * result comes from atan2 and is not shifted into [0, 2π), unlike InverseTaskBearing.
     */
    public static double InverseTaskBearingGeo(double B1, double L1, double B2, double L2) {
        // WGS-84 flattening and (1 - flattening)
        double alpha = 0.0033528106647474805, oneMinusAlpha = 0.9966471893352525,
                U1 = Math.atan(Math.tan(B1) * oneMinusAlpha),
                U2 = Math.atan(oneMinusAlpha * Math.tan(B2));

        // Starting l1 at 1 and lPrev at 0 forces at least one pass through the loop.
        double L = 0, l1 = 1, lPrev = 0, eps = 1e-12;

        while (Math.abs(lPrev - l1) > eps) {
            L = L2 - L1 + l1;
            double SinS = Math.sqrt(sqr(Math.cos(U2) * Math.sin(L)) + sqr(Math.cos(U1) * Math.sin(U2) - Math.sin(U1) * Math.cos(U2) * Math.cos(L)));
            double CosS = Math.sin(U1) * Math.sin(U2) + Math.cos(U1) * Math.cos(U2) * Math.cos(L);
            double S = Math.atan2(SinS, CosS);

            double CosTWitS, SinSK, d, T;

            // SinSK is sin of the azimuth at the equator crossing, and d is its squared cosine. d
            // is zero for lines along the equator, so the branch below avoids dividing by it.
            SinSK = Math.cos(U1) * Math.cos(U2) * Math.sin(L) / Math.sin(S);
            d = 1 - sqr(SinSK);
            if (d == 0) {
                CosTWitS = 0;
                CosTWitS = Math.acos(CosTWitS);
            } else {
                CosTWitS = Math.cos(S) - (2 * Math.sin(U1) * Math.sin(U2) / d);
                if (Math.abs(CosTWitS + 1) < 0.000000001)
                    CosTWitS = Math.PI;
                if (Math.abs(CosTWitS - 1) < 0.000000001)
                    CosTWitS = 0;
                if (Math.abs(CosTWitS) > 0.000000001 && Math.PI - Math.abs(CosTWitS) > 0.000000001)
                    CosTWitS = Math.acos(CosTWitS);
            }

            double y;
            y = d * alpha / 4;
            // Series correction in y, built from the flattening. lNext becomes the next longitude
            // correction, and lPrev keeps the old one for the convergence test.
            T = y * (1.0033528106647476 + sqr(alpha) - (3.0234696746532324 - 13 * y) * y);
            double lNext = (1 - T) * alpha * SinSK * (S + Math.sin(S) * T * (Math.cos(CosTWitS) + T * Math.cos(S) * Math.cos(CosTWitS * 2)));

            lPrev = l1;
            l1 = lNext;
        }

        return Math.atan2(Math.cos(U2) * Math.sin(L), Math.cos(U1) * Math.sin(U2) - Math.sin(U1) * Math.cos(U2) * Math.cos(L));
    }

    /**
     * Converts the lat() and lon() values through DEG2RAD.Deg2Rad and passes them in the (B1, L1,
     * B2, L2) order.
     */
    public static double InverseTaskBearingGeo(Coordinate a_FromCoord, Coordinate a_ToCoord) {
        double b1 = DEG2RAD.Deg2Rad(a_FromCoord.lat());
        double b2 = DEG2RAD.Deg2Rad(a_ToCoord.lat());
        double l1 = DEG2RAD.Deg2Rad(a_FromCoord.lon());
        double l2 = DEG2RAD.Deg2Rad(a_ToCoord.lon());

        return InverseTaskBearingGeo(b1, l1, b2, l2);
    }

    /**
     * Signed height difference, end minus start.
     */
    public static double InverseTaskDH(Coordinate a_StartCoord, Coordinate a_EndCoord) {
        return a_EndCoord.h() - a_StartCoord.h();
    }

    /**
     * Planar distance in c[0]/c[1]. Height is ignored.
     */
    public static double InverseTaskDistance(Coordinate a_StartCoord, Coordinate a_EndCoord) {
        double dX = a_EndCoord.c[0] - a_StartCoord.c[0];
        double dY = a_EndCoord.c[1] - a_StartCoord.c[1];

        return Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * Straight-line distance including the c[2] difference.
     */
    public static double InverseTaskDistance3D(Coordinate a_StartCoord, Coordinate a_EndCoord) {
        double dX = a_EndCoord.c[0] - a_StartCoord.c[0];
        double dY = a_EndCoord.c[1] - a_StartCoord.c[1];
        double dZ = a_EndCoord.c[2] - a_StartCoord.c[2];

        return Math.sqrt(dX * dX + dY * dY + dZ * dZ);
    }

    /**
     * Same iteration as InverseTaskBearingGeo, followed by a series in the second eccentricity
     * squared (eps2 = e²/(1 - f)²). The series turns the converged spherical arc S into a length
     * on the ellipsoid, in the units of the semi-major axis a.
     */
    public static double InverseTaskDistanceGeo(double B1, double L1, double B2, double L2) {
        // WGS-84 semi-major axis, flattening, (1 - flattening) and first eccentricity squared
        double a = 6378137, alpha = 0.0033528106647474805, oneMinusAlpha = 0.9966471893352525,
                ee = 0.0066943799901413165, eps2 = ee / sqr(oneMinusAlpha),
                U1 = Math.atan(Math.tan(B1) * oneMinusAlpha),
                U2 = Math.atan(Math.tan(B2) * oneMinusAlpha);

        double l1 = 1, lPrev = 0, eps = 1e-12;
        // S, d and CosTWitS are declared outside the loop because the length series after it needs
        // their values from the last pass.
        double CosTWitS = 0, S = 0, d = 0;

        while (Math.abs(lPrev - l1) > eps) {
            double L = L2 - L1 + l1;
            double SinS = Math.sqrt(sqr(Math.cos(U2) * Math.sin(L)) + sqr(Math.cos(U1) * Math.sin(U2) - Math.sin(U1) * Math.cos(U2) * Math.cos(L)));
            double CosS = Math.sin(U1) * Math.sin(U2) + Math.cos(U1) * Math.cos(U2) * Math.cos(L);
            S = Math.atan2(SinS, CosS);

            double TgKSupU2, A;

            TgKSupU2 = Math.cos(U1) * Math.cos(U2) * Math.sin(L) / Math.sin(S);
            d = 1 - sqr(TgKSupU2);
            if (d == 0.0) {
                CosTWitS = 0;
                CosTWitS = Math.acos(CosTWitS);
            } else {
                CosTWitS = Math.cos(S) - (2 * Math.sin(U1) * Math.sin(U2) / d);
                if (Math.abs(CosTWitS + 1) < 0.000000001)
                    CosTWitS = Math.PI;
                if (Math.abs(CosTWitS - 1) < 0.000000001)
                    CosTWitS = 0;
                if (Math.abs(CosTWitS) > 0.000000001 && Math.PI - Math.abs(CosTWitS) > 0.000000001)
                    CosTWitS = Math.acos(CosTWitS);
            }

            double y;
            y = alpha * d / 4;
            A = y * (1.0033528106647476 + sqr(alpha) - (3.0234696746532324 - 13 * y) * y);
            double lNext = (1 - A) * alpha * TgKSupU2 * (S + Math.sin(S) * A * (Math.cos(CosTWitS) + A * Math.cos(S) * Math.cos(CosTWitS * 2)));

            lPrev = l1;
            l1 = lNext;
        }

        // y, k2 and K1 are the series terms, built from eps2 and the final cos² azimuth d.
        double y = eps2 * d / 4;
        double k2 = y * (1 - (2 - (37 - 94 * y) * y / 8) * y);
        double K1 = (1 - (3 - (5 - 11 * y) * y) * y / 4) * y + 1;
        double L1_do = K1 * oneMinusAlpha * a * (S - Math.sin(S) * k2 * (Math.cos(CosTWitS) + k2 * (Math.cos(S) * Math.cos(CosTWitS * 2) + ((Math.cos(S * 2) * 2 + 1) * k2 * Math.cos(CosTWitS * 3) / 6)) / 4));

        return L1_do;
    }

    public static double InverseTaskDistanceGeo(Coordinate a_FromCoord, Coordinate a_ToCoord) {
        double b1 = DEG2RAD.Deg2Rad(a_FromCoord.lat());
        double b2 = DEG2RAD.Deg2Rad(a_ToCoord.lat());
        double l1 = DEG2RAD.Deg2Rad(a_FromCoord.lon());
        double l2 = DEG2RAD.Deg2Rad(a_ToCoord.lon());

        return InverseTaskDistanceGeo(b1, l1, b2, l2);
    }

    /**
     * Height change over horizontal distance. Example: rise 2 over 10 gives 0.2. A horizontal
     * distance of 1e-6 or less returns 0 rather than dividing.
     */
    public static double InverseTaskSlope(Coordinate a_StartCoord, Coordinate a_EndCoord) {
        double dH = InverseTaskDistance(a_StartCoord, a_EndCoord);
        double dZ = InverseTaskDH(a_StartCoord, a_EndCoord);

        return Math.abs(dH) > 1.e-6 ? dZ / dH : 0;
    }

    /**
     * atan2(Δh, horizontal) lies in [-π/2, π/2]. Coincident points at the same height give 0.
     */
    public static double InverseTaskVerticalAngle(Coordinate a_FromCoord, Coordinate a_ToCoord) {
        double dH = InverseTaskDistance(a_FromCoord, a_ToCoord);
        return Math.atan2(InverseTaskDH(a_FromCoord, a_ToCoord), dH);
    }

    /**
     * Takes the sign of the cross product at every vertex triple around the ring, with bit 1 for
     * left turns and bit 2 for right turns. Seeing both bits means the polygon is not convex. Zero
     * cross products are ignored, so a fully collinear ring counts as convex. Either winding is
     * accepted. Null or fewer than three points gives false.
     */
    public static boolean IsConvexPolygon(Coordinate[] orig) {
        if (orig == null || orig.length <= 2)
            return false;

        int i, j, k;
        int flag = 0;
        double z;
        int iSize = orig.length;

        for (i = 0; i < iSize; i++) {
            j = (i + 1) % iSize;
            k = (i + 2) % iSize;
            z = (orig[j].c[0] - orig[i].c[0]) * (orig[k].c[1] - orig[j].c[1]);
            z -= (orig[j].c[1] - orig[i].c[1]) * (orig[k].c[0] - orig[j].c[0]);
            if (z < 0)
                flag |= 1;
            else if (z > 0)
                flag |= 2;
            if (flag == 3)
                return false;
        }

        return true;
    }

    /**
     * Solves A·u + B·w + C = 0 for both lines by Cramer's rule. The A-variable goes into c[1] and
     * the B-variable into c[0], matching GetLineParams. Parallel lines, with a determinant of
     * exactly 0, give null. Only c[0] and c[1] of the new point are set.
     */
    public static Coordinate IsLinesIntersected(double A1, double B1, double C1, double A2, double B2, double C2) {
        Coordinate P = new Coordinate();

        double d = A1 * B2 - B1 * A2;

        if (d == 0) {
            return null;
        }

        P.c[1] = (B1 * C2 - C1 * B2) / d;
        P.c[0] = (C1 * A2 - C2 * A1) / d;

        return P;
    }

    /**
     * Requires two-element arrays for both lines and returns their infinite-line crossing.
     */
    public static Coordinate IsLinesIntersected(Coordinate[] first, Coordinate[] second) {
        if (first == null || second == null || first.length != 2 || second.length != 2)
            return null;

        LineParams l1 = GetLineParams(first[0], first[1]);
        LineParams l2 = GetLineParams(second[0], second[1]);

        return IsLinesIntersected(l1.dA, l1.dB, l1.dC, l2.dA, l2.dB, l2.dC);
    }

    /**
     * Uses c[1] to find t, the fraction of the way from base[1] toward base[0]. It then requires t
     * in [0,1] and an exact match of the interpolated c[0]. Example: base[0] (2,2), base[1] (0,0)
     * and test point (1,1) give t = 0.5 and 1 = 1, so the result is true.
     */
    public static boolean IsPointBelongToVector(Coordinate[] base, Coordinate forTest) {
        boolean res = false;

        if (base != null && base.length == 2) {
            double t = (forTest.c[1] - base[1].c[1]) / (base[0].c[1] - base[1].c[1]);

            if (t >= 0 && t <= 1) {
                if (base[0].c[0] * t + base[1].c[0] * (1 - t) == forTest.c[0])
                    res = true;
            }
        }
        return res;
    }

    /**
     * Finds the crossing of the infinite lines and then decides by adjacency. For adjacent edges,
     * which share a vertex, the result is false unless the crossing is, by reference, an endpoint
     * of both. For other edges the point must pass IsPointBelongToVector on both segments. Arrays
     * that are not of length two give false.
     */
    public static boolean IsVectorsIntersected(Coordinate[] v1, Coordinate[] v2, boolean bAdjacent) {
        boolean res = false;

        int iSize1 = v1.length;
        int iSize2 = v2.length;
        if (iSize1 == 2 && iSize2 == 2) {
            Coordinate iRes;

            iRes = IsLinesIntersected(v1, v2);

            if (iRes != null) {
                iRes.csid = v1[0].csid;
                if ((v1[0] == iRes || v1[1] == iRes) && (v2[0] == iRes || v2[1] == iRes))
                    res = bAdjacent;
                else if (bAdjacent)
                    res = false;
                else if (IsPointBelongToVector(v1, iRes) && IsPointBelongToVector(v2, iRes))
                    res = true;
            }
        }

        return res;
    }

    /**
     * Writes the line as p1 + t·(p2 - p1) and solves a·t² + b·t + c = 0 for the circle. A double
     * root gives two values and two roots give four (x1, y1, x2, y2), with the + root first. t is
     * not limited to the segment. Example: centre (0,0), r = 1, p1 (-2,0), p2 (2,0) give
     * discriminant 64, t = 0.75 and 0.25, and the result {1, 0, -1, 0}.
     */
    public static double[] LineCircleIntersectionTask(double cx, double cy, double radius, double[] p1, double[] p2) {
        double EPS = 1.0E-7;
        double[] result;
        double dx = p2[0] - p1[0];
        double dy = p2[1] - p1[1];

        double a = dx * dx + dy * dy;
        double b = 2 * (dx * (p1[0] - cx) + dy * (p1[1] - cy));
        double c = (p1[0] - cx) * (p1[0] - cx) + (p1[1] - cy) * (p1[1] - cy) - radius * radius;
        double discriminant = b * b - 4 * a * c;

        // Degenerate line or no intersection
        if (a <= EPS || discriminant < 0)
            return null;

        double t1, t2;
        if (discriminant == 0) {
            t1 = -b / (2 * a);
            result = new double[]{p1[0] + dx * t1,
                    p1[1] + dy * t1};
        } else {
            // Both roots pass through a float cast, so t1 and t2 carry only single precision in
            // the two-root case.
            t1 = (float) ((-b + Math.sqrt(discriminant)) / (2 * a));
            double[] one = new double[]{p1[0] + t1 * dx, p1[1] + t1 * dy};

            t2 = (float) ((-b - Math.sqrt(discriminant)) / (2 * a));
            double[] two = new double[]{p1[0] + dx * t2, p1[1] + dy * t2};
            result = new double[]{one[0], one[1], two[0], two[1]};
        }

        return result;
    }

    /**
     * Unsigned area. It is NaN whenever the signed version is NaN.
     */
    public static double PolygonAreaTask(Coordinate[] orig) {
        return Math.abs(PolygonAreaTask_SIGN(orig));
    }

    /**
     * Shoelace sum of (x_i - x_j)(y_i + y_j)/2 over the ring, with x = c[0] and y = c[1]. The
     * result is positive for counter-clockwise order in that plane. Example: the unit square
     * (0,0), (1,0), (1,1), (0,1) gives +1. It returns NaN when the ring is neither convex nor
     * passes CanPolygonAreaCalculated.
     */
    public static double PolygonAreaTask_SIGN(Coordinate[] orig) {
        if (!IsConvexPolygon(orig)) {
            if (!CanPolygonAreaCalculated(orig)) {
                return Double.NaN;
            }
        }

        int i, j;
        double dArea = 0;
        int iSize = orig.length;

        for (i = 0, j = 1; i < iSize; i++, j++) {
            if (j == iSize)
                j = 0;
            dArea += ((orig[i].c[0] - orig[j].c[0]) * (orig[i].c[1] + orig[j].c[1])) / 2;
        }

        return dArea;
    }

    /**
     * Cuts a convex polygon with a line from vertex iPoint1 so that the piece swept from iPoint1
     * through iPoint2 has area dArea_Result. It fans triangles out from FirstPoint, advancing
     * vertex by vertex in the iPoint1→iPoint2 direction. It returns the piece's vertices, ending
     * at a vertex or at a cut point on the last edge. Example: a square 0..3 with side 10, iPoints
     * 0 and 1, and target 25 give triangle (0,1,2) = 50. That overshoots by 25, so the cut lands
     * halfway along edge 1→2.
     */
    public static Coordinate[] PolygonHingeTask(Coordinate[] orig, int iPoint1, int iPoint2, double dArea_Result) {
        if (orig == null)
            return null;

        ArrayList<Coordinate> retCoords = new ArrayList<>();

        int iSize = orig.length;

        if (iPoint1 < 0 || iPoint2 < 0 || iPoint1 >= iSize || iPoint2 >= iSize)
            return null;
        if (!IsConvexPolygon(orig))
            return null;

        double dOriginalArea = PolygonAreaTask(orig);

        if (Double.isNaN(dOriginalArea))
            return null;

        if (dArea_Result > dOriginalArea)
            return null;

        // The two indices must be neighbours on the ring, including the wrap between 0 and the
        // last index.
        if (Math.abs(iPoint1 - iPoint2) != 1 && !(iPoint1 == 0 && iPoint2 == iSize - 1) && !(iPoint2 == 0 && iPoint1 == iSize - 1))
            return null;

        double dAreaN = 0;
        Coordinate FirstPoint = orig[iPoint1];
        retCoords.add(FirstPoint);
        // GetAdjacentPointIndex expects the last index, hence iSize - 1. iPoint3 is the vertex
        // after iPoint2, continuing away from iPoint1.
        int iPoint3 = GetAdjacentPointIndex(iPoint2, iPoint1, iSize - 1);

        while (iPoint3 != iPoint1) {
            Coordinate SecondPoint = orig[iPoint2];
            Coordinate ThirdPoint = orig[iPoint3];

            double dAreaN_1 = GetTriangleArea(FirstPoint, SecondPoint, ThirdPoint);
            dAreaN += dAreaN_1;

            // A total within 1e-5 of the target ends the piece exactly at ThirdPoint.
            if (Math.abs(dArea_Result - dAreaN) <= 0.00001) {
                retCoords.add(SecondPoint);
                retCoords.add(ThirdPoint);
                return retCoords.toArray(new Coordinate[0]);
            }

            // Still short of the target, so SecondPoint joins the piece and the fan advances one
            // vertex.
            if (dArea_Result > dAreaN) {
                retCoords.add(SecondPoint);

                int iNext = GetAdjacentPointIndex(iPoint3, iPoint2, iSize - 1);
                iPoint2 = iPoint3;
                iPoint3 = iNext;
            } else if (dArea_Result < dAreaN) {
                double dL = InverseTaskDistance(SecondPoint, ThirdPoint);
                double dBearing = InverseTaskBearing(SecondPoint, ThirdPoint);
                Coordinate CutPoint = new Coordinate();

                // For a fixed apex, a triangle's area grows linearly along the opposite edge.
                // Keeping the fraction (last - overshoot)/last of the edge length hits the target.
                // Example: a last triangle of 8 and an overshoot of 2 keep 0.75 of the edge.
                double dT = dAreaN - dArea_Result;
                dL = ((dAreaN_1 - dT) / dAreaN_1) * dL;

                CutPoint.csid = ThirdPoint.csid;
                CutPoint = DirectTask(SecondPoint, dBearing, 0, dL, 0);
                retCoords.add(SecondPoint);
                retCoords.add(CutPoint);

                return retCoords.toArray(new Coordinate[0]);
            }
        }

        // Reached only when the fan returns to iPoint1 without meeting the target.
        return null;
    }

    /**
     * Moves vertices iPoint1 and iPoint2 along their other neighbouring sides so that edge
     * iPoint1–iPoint2 shifts parallel and the polygon area becomes dArea_Result. It returns a new
     * array that shares every other vertex object with orig. Example: for a square of side 10
     * shrunk to 80, both interior angles are π/2, the strip area is 20 and the offset is 40/(10 +
     * 10) = 2. Each vertex moves 2 toward its neighbour.
     */
    public static Coordinate[] PolygonParallelTask(Coordinate[] orig, int iPoint1, int iPoint2, int iPoint3, int iPoint4, double dArea_Result) {
        // iPoint3 and iPoint4 not used

        if (orig == null || orig.length == 0)
            return null;

        int iSize = orig.length;

        if (iPoint1 < 0 || iPoint2 < 0 || iPoint1 >= iSize || iPoint2 >= iSize)
            return null;
        if (!IsConvexPolygon(orig))
            return null;

        double dOriginalArea = PolygonAreaTask(orig);

        if (Double.isNaN(dOriginalArea))
            return null;

        if (Math.abs(iPoint1 - iPoint2) != 1 && !(iPoint1 == 0 && iPoint2 == iSize - 1) && !(iPoint2 == 0 && iPoint1 == iSize - 1))
            return null;

        Coordinate P1 = orig[iPoint1];
        Coordinate P2 = orig[iPoint2];
        // P1_1 is P1's neighbour away from P2, and P2_1 is P2's neighbour away from P1.
        Coordinate P1_1 = orig[GetAdjacentPointIndex(iPoint1, iPoint2, iSize - 1)];
        Coordinate P2_1 = orig[GetAdjacentPointIndex(iPoint2, iPoint1, iSize - 1)];

        double dAlpha, dBeta;
        double dL1_do, dL2_do;
        double b1_0, b2_0;

        Coordinate P0 = new Coordinate();
        Coordinate P01 = new Coordinate();

        // Interior angles of the polygon at P1 and P2, in [0, π].
        dAlpha = angleBetweenABC(P1_1, P1, P2);
        dBeta = angleBetweenABC(P2_1, P2, P1);

        if (dArea_Result > dOriginalArea) {
            // For growth, the sides are extended beyond P1 and P2, so the relevant angles are the
            // exterior ones, π - interior.
            double dFF = Math.PI - dAlpha;
            double dFF_1 = Math.PI - dBeta;
            // When the interior angles sum to more than π, the extended sides meet at P0. The area
            // that can be added is then capped by triangle P1, P0, P2, and a target beyond that
            // cap returns null.
            if (Math.PI - (dFF + dFF_1) > 0) {
                P0 = IntersectionOfTwoLinesTask(P1_1, P1, P2_1, P2);

                Coordinate PCross = new Coordinate();
                double dN11 = P1_1.n(), dE11 = P1_1.e();
                double dN1 = P1.n(), dE1 = P1.e();
                double dN21 = P2_1.n(), dE21 = P2_1.e();
                double dN2 = P2.n(), dE2 = P2.e();
                double dDN1 = dN11 - dN1;
                double dDE2 = dE21 - dE2;
                double dDE1 = dE11 - dE1;
                double dDN2 = dN21 - dN2;
                double dDet = dDN1 * dDE2 - dDE1 * dDN2;
                if (Math.abs(dDet) > 1.e-7) {
                    double dC1 = dN11 * dE1 - dE11 * dN1;
                    double dC2 = dN21 * dE2 - dE21 * dN2;
                    PCross.setN(dDN2 * dC1 - dDN1 * dC2 / dDet);
                    PCross.setE(dC1 * dDE2 - dDE1 * dC2 / dDet);

                    double dCheckAreaToAdd = PolygonAreaTask(new Coordinate[]{P1, P0, P2});
                    if (Double.isNaN(dCheckAreaToAdd))
                        return null;
                    if (dCheckAreaToAdd + dOriginalArea < dArea_Result)
                        return null;
                }
            }

            double dH = dArea_Result - dOriginalArea;
            double dP = InverseTaskDistance(P1, P2);

            // Offset h of a trapezoid strip of area dH on base dP with side angles θ1 and θ2. It
            // is the stable form of the smaller root of (cot θ1 + cot θ2)·h²/2 - dP·h + dH = 0,
            // written as 2dH/(dP + sqrt(dP² - 2dH·Σcot)).
            double dL = (2 * dH) / (dP + Math.sqrt(dP * dP - (1 / Math.tan(dFF) + 1 / Math.tan(dFF_1)) * (2 * dH)));

            double dSin1 = Math.sin(dFF);
            double dSin2 = Math.sin(dFF_1);

            // The distance along each side is h/sin(angle). A sine below 1e-8 is replaced by 1 to
            // avoid dividing by zero.
            dL1_do = Math.abs(dL / (dSin1 >= 1.e-8 ? dSin1 : 1));
            dL2_do = Math.abs(dL / (dSin2 >= 1.e-8 ? dSin2 : 1));

            // For growth the bearings point from the neighbour through the vertex, so the vertices
            // move outward.
            b1_0 = InverseTaskBearing(P1_1, P1);
            b2_0 = InverseTaskBearing(P2_1, P2);
        } else {
            // For shrinking, the largest removable strip is estimated as the smallest of the
            // quadrilateral P1_1, P1, P2, P2_1 and two variants. Each variant is bounded by a line
            // parallel to P1P2 through one of the neighbours. A target below the original area
            // minus that strip returns null.
            double dAreaToAdd1 = PolygonAreaTask(new Coordinate[]{P1_1, P1, P2, P2_1});
            if (Double.isNaN(dAreaToAdd1))
                return null;

            Coordinate P2_1Opt1 = P2_1.clone();

            // Adding P1 - P2 to P2_1 gives a second point on the line through P2_1 parallel to the
            // edge.
            P2_1Opt1.setN(P2_1Opt1.n() + (P1.n() - P2.n()));
            P2_1Opt1.setE(P2_1Opt1.e() + (P1.e() - P2.e()));

            P01 = IntersectionOfTwoLinesTask(P1_1, P1, P2_1, P2_1Opt1);
            double dAreaToAdd12 = PolygonAreaTask(new Coordinate[]{P01, P1, P2, P2_1});

            Coordinate P1_1Opt1 = P1_1.clone();
            P1_1Opt1.setN(P1_1Opt1.n() + (P1.n() - P2.n()));
            P1_1Opt1.setE(P1_1Opt1.e() + (P1.e() - P2.e()));

            P01 = IntersectionOfTwoLinesTask(P2_1, P2, P1_1, P1_1Opt1);
            double dAreaToAdd21 = PolygonAreaTask(new Coordinate[]{P01, P2, P1, P1_1});

            if (dAreaToAdd12 < dAreaToAdd1)
                dAreaToAdd1 = dAreaToAdd12;
            if (dAreaToAdd21 < dAreaToAdd1)
                dAreaToAdd1 = dAreaToAdd21;

            if ((dOriginalArea - dAreaToAdd1) > dArea_Result)
                return null;

            double dH = dOriginalArea - dArea_Result;
            double dP = InverseTaskDistance(P1, P2);
            double dL = (2 * dH) / (dP + Math.sqrt(dP * dP - (1 / Math.tan(dAlpha) + 1 / Math.tan(dBeta)) * (2 * dH)));

            double dSin1 = Math.sin(dAlpha);
            double dSin2 = Math.sin(dBeta);

            dL1_do = Math.abs(dL / (dSin1 >= 1.e-8 ? dSin1 : 1));
            dL2_do = Math.abs(dL / (dSin2 >= 1.e-8 ? dSin2 : 1));

            // For shrinking the bearings point from each vertex toward its neighbour, so the
            // vertices move inward.
            b1_0 = InverseTaskBearing(P1, P1_1);
            b2_0 = InverseTaskBearing(P2, P2_1);
        }

        Coordinate P1_do = DirectTask(P1, b1_0, 0, dL1_do, 0);
        Coordinate P2_do = DirectTask(P2, b2_0, 0, dL2_do, 0);

        P1_do.csid = P1.csid;
        P2_do.csid = P2.csid;

        Coordinate result[] = new Coordinate[orig.length];

        for (int i = 0; i < orig.length; i++) {
            if (i == iPoint1) {
                result[i] = P1_do;
                continue;
            }
            if (i == iPoint2) {
                result[i] = P2_do;
                continue;
            }

            result[i] = orig[i];
        }

        return result;
    }

    /**
     * Locates a point from measured distances d1, d2 and d3 to A, B and C by TTask. Both starting
     * sides are tried, then the rotated station orders (B, C, A) and (C, A, B), for up to six
     * attempts. On success resid[0..2] get the residuals, measured minus computed, in the caller's
     * A, B, C order, so resid needs at least three slots. It returns null and leaves resid
     * untouched when every attempt fails.
     */
    public static Coordinate ResectionTask2(Coordinate A, Coordinate B, Coordinate C, double d1, double d2, double d3, double resid[]) {
        TTask task1 = new TTask(A, B, C, d1, d2, d3);

        if (task1.Calc1()) {
            resid[0] = task1.D1res;
            resid[1] = task1.D2res;
            resid[2] = task1.D3res;
            return task1.P4;
        } else if (task1.Calc2()) {
            resid[0] = task1.D1res;
            resid[1] = task1.D2res;
            resid[2] = task1.D3res;
            return task1.P4;
        } else {
            TTask task2 = new TTask(B, C, A, d2, d3, d1);
            if (task2.Calc1()) {
                resid[0] = task2.D1res;
                resid[1] = task2.D2res;
                resid[2] = task2.D3res;
                return task2.P4;
            } else if (task2.Calc2()) {
                resid[0] = task2.D1res;
                resid[1] = task2.D2res;
                resid[2] = task2.D3res;
                return task2.P4;
            } else {
                TTask task3 = new TTask(C, A, B, d3, d1, d2);
                if (task3.Calc1()) {
                    resid[0] = task3.D1res;
                    resid[1] = task3.D2res;
                    resid[2] = task3.D3res;
                    return task3.P4;
                } else if (task3.Calc2()) {
                    resid[0] = task3.D1res;
                    resid[1] = task3.D2res;
                    resid[2] = task3.D3res;
                    return task3.P4;
                } else
                    return null;
            }
        }
    }

    /**
     * Projects FirmC onto the line FirmA–FirmB and interpolates a height there from the heights of
     * A and B. Coincident A and B return a clone of A. Example: A (n 0, e 0, h 10), B (10, 0, 20)
     * and C (5, 3) give u = -0.3, foot (5, 0), and height (10·5 + 20·5)/10 = 15.
     */
    public static Coordinate ResectionTask3(Coordinate FirmA, Coordinate FirmB, Coordinate FirmC) {
        // ресчет возможных значений высот
        double dX, dY, dX_, dY_, dZ_, d1, d2;
        Coordinate result = FirmA.clone();

        double dA1 = FirmA.n();
        double dB1 = FirmA.e();
        double dH11 = FirmA.h();

        double dA2 = FirmB.n();
        double dB2 = FirmB.e();
        double dH12 = FirmB.h();

        double dA3 = FirmC.n();
        double dB3 = FirmC.e();

        d1 = dB2 - dB1;
        d2 = dA2 - dA1;

        if ((d1 * d1 + d2 * d2) <= 0)
            return FirmA.clone();

        // u is the signed cross product of AC and AB divided by |AB|². Moving C by u times the
        // perpendicular of AB lands on the foot of the perpendicular.
        double u = ((dA3 - dA1) * (dB2 - dB1) - (dB3 - dB1) * (dA2 - dA1)) /
                (d1 * d1 + d2 * d2);

        dX = dA3 - u * (dB2 - dB1);
        dY = dB3 + u * (dA2 - dA1);

        result.setN(dX);
        result.setE(dY);

        if ((d1 * d1 + d2 * d2) > 0) {
            double dX_1 = Math.sqrt(d1 * d1 + d2 * d2);
            // dX_ is the signed distance from A to the foot and dY_ the remainder to B. Each end
            // height is weighted by the distance to the other end. A foot beyond B makes dY_
            // negative and one behind A makes dX_ negative, so the height is extrapolated.
            dX_ = ((dX - dA1) * d2 + (dY - dB1) * d1) / dX_1;
            dY_ = dX_1 - dX_;
            dZ_ = (((dH11 * dY_) + (dH12 * dX_)) / dX_1);
            result.setH(dZ_);
        } else {
            result.setH((dH11 + dH12) * 0.5);
        }

        return result;
    }

    /**
     * Stakes out iParts points on a circular curve. TraverseTask first turns ±90° at FromCoord
     * (+270° when bDir is true, +90° otherwise) and steps dRadius to reach the centre PrevCoord.
     * Points then lie at radius dRadius + dODif, at angles starting from the centre→FromCoord
     * bearing. The swept angle dVTheta is split into iParts - 1 equal steps, added when bDir is
     * true and subtracted otherwise. Example: dVTheta π/2 and iParts 3 give offsets 0, π/4 and
     * π/2.
     */
    public static Coordinate[] StakeoutCurveTask(Coordinate OrigCoord, Coordinate FromCoord, double dVTheta, boolean bDir, double dRadius, double dODif, int iParts) {
        if (iParts <= 0)
            return null;
        // This is a reference comparison, so two distinct objects at the same position pass it.
        if (OrigCoord == FromCoord)
            return null;
        // A sweep of zero or of a full turn does not define a curve.
        if (dVTheta <= 1.e-8 || Math.abs(2 * Math.PI - dVTheta) <= 1.e-8)
            return null;
        if (dRadius <= 1.e-8 && dODif <= 1.e-8)
            return null;

        dVTheta = AngleTo2PIRange(dVTheta);

        Coordinate ResultCoord = new Coordinate();
        Coordinate LastCoord = new Coordinate();
        ResultCoord.csid = OrigCoord.csid.clone();
        LastCoord.csid = OrigCoord.csid.clone();

        // In TraverseTask the turn is added to the back bearing, so 1.5π and π/2 come out as +90°
        // and -90° from the forward direction.
        Coordinate PrevCoord = TraverseTask(OrigCoord, FromCoord, bDir ? Math.PI * 1.5 : Math.PI / 2, dRadius, 0);
        if (PrevCoord == null) {
            return null;
        }

        double dL = InverseTaskDistance(PrevCoord, FromCoord);
        double dB = InverseTaskBearing(PrevCoord, FromCoord);

        if (iParts > 1)
            dVTheta /= iParts - 1;
        Coordinate[] b = new Coordinate[iParts];
        double dB_;

        for (int i = 0; i < iParts; i++) {
            // a single point is placed at the end of the arc
            int iStep = i;
            if (iParts == 1)
                iStep = 1;

            dB_ = iStep * dVTheta;
            dB_ = bDir ? dB_ + dB : dB - dB_;
            b[i] = DirectTask(PrevCoord, dB_, 0, dRadius + dODif, 0);
        }

        return b;
    }

    /**
     * Builds a grid of points over the bounding box of p1 and p2. X runs over the n() range with
     * step v2 and is stored in c[0], and Y runs over the e() range with step v1 and is stored in
     * c[1]. Each row starts at the minimum and stops before the maximum. Height rises from ZMin in
     * proportion to the planar distance from the minimum corner over the box diagonal, and c[3]
     * takes p1.time(). Example: n 0..10, e 0..4, v1 = 2 and v2 = 5 give the four points (0,0),
     * (0,2), (5,0) and (5,2).
     */
    public static Coordinate[] StakeoutLineTaskByExtends(Coordinate p1, Coordinate p2, double v1, boolean bIsParam, double v2, boolean bIsParam2) {
        if (p1 == p2)
            return null;

        double XMin = p2.n() < p1.n() ? p2.n() : p1.n();
        double XMax = p2.n() > p1.n() ? p2.n() : p1.n();

        double YMin = p2.e() < p1.e() ? p2.e() : p1.e();
        double YMax = p2.e() > p1.e() ? p2.e() : p1.e();

        double ZMin = p2.h() < p1.h() ? p2.h() : p1.h();
        double ZMax = p2.h() > p1.h() ? p2.h() : p1.h();

        double Dx = (XMax - XMin);
        double Dy = (YMax - YMin);
        double Dz = (ZMax - ZMin);
        int n, m;
        // When a flag is false its value is a count and becomes a spacing. When it is true the
        // value is used directly as the spacing. n and m only enforce the 100000 cap.
        if (!bIsParam) {
            n = (int) v1;
            v1 = Dx / (n + 1);
        } else {
            n = (int) (Math.abs(Dy) / v1);
        }

        if (n > 100000) return null;
        if (v1 < 1.e-5) return null;

        if (!bIsParam2) {
            n++;
            m = (int) v2;
            v2 = Dx / n;
        } else {
            if (v2 < 1.e-5) return null;
            m = (int) (Math.abs(Dx) / v2);
        }

        if (m > 100000) return null;
        if (v1 < 1.e-5) return null;

        double Time = p1.time();
        CSGUID csid = p1.csid;

        double l2 = Math.sqrt((Dx * Dx) + (Dy * Dy));
        ArrayList<Coordinate> TotalArray = new ArrayList<>();

        for (double X = XMin; X < XMax; X += v2) {
            for (double Y = YMin; Y < YMax; Y += v1) {
                double dx = (X - XMin);
                double dy = (Y - YMin);
                double dz = ZMin + Math.sqrt(dx * dx + dy * dy) * Dz / l2;
                Coordinate PArr = new Coordinate();

                PArr.csid = csid;
                PArr.c[0] = X;
                PArr.c[1] = Y;
                PArr.c[2] = dz;
                PArr.c[3] = Time;

                TotalArray.add(PArr);
            }
        }

        Coordinate[] result = new Coordinate[TotalArray.size()];
        return TotalArray.toArray(result);
    }

    /**
     * Returns the interior division points of the base line, followed by iStepCount parallel lines
     * divided the same way. The lines are offset by |dStepCross|, 2|dStepCross| and so on. A
     * positive dStepCross offsets at bearing + π/2 and a negative one at bearing - π/2. Example:
     * dStepCross -2 and iStepCount 3 put lines at 2, 4 and 6 on the -π/2 side. A dStepCross of 0
     * returns only the base-line points, and any division that fails makes the whole result null.
     */
    public static Coordinate[] StakeoutLineTaskByLine(Coordinate BasePoint1, Coordinate BasePoint2, double dStep, boolean bIsLength, double dStepCross, int iStepCount) {
        if (iStepCount <= 0)
            return null;

        if (BasePoint1 == BasePoint2)
            return null;

        ArrayList<Coordinate> arr_res = new ArrayList<>();

        Coordinate[] arr = DivideLineTask(BasePoint1, BasePoint2, dStep, bIsLength);
        if (arr == null)
            return null;

        for (Coordinate coord : arr) {
            arr_res.add(coord);
        }

        if (dStepCross == 0) {
            Coordinate[] result = new Coordinate[arr_res.size()];
            return arr_res.toArray(result);
        }

        double b = InverseTaskBearing(BasePoint1, BasePoint2);
        double b1 = dStepCross > 0 ? b + Math.PI / 2 : b - Math.PI / 2;
        b1 = AngleTo2PIRange(b1);

        dStepCross = Math.abs(dStepCross);
        double dP1_do;
        double dP2_do;
        Coordinate P1_do = new Coordinate();
        Coordinate P2_do = new Coordinate();

        P1_do.csid = BasePoint1.csid.clone();
        P2_do.csid = BasePoint1.csid.clone();

        dP1_do = dStepCross;
        dP2_do = dStepCross;

        for (int i = 0; i < iStepCount; i++) {
            // Both ends are offset along the same perpendicular bearing, which keeps each copy
            // parallel to the base line and of equal length.
            P1_do = DirectTask(BasePoint1, b1, 0, dP1_do, 0);
            P2_do = DirectTask(BasePoint2, b1, 0, dP2_do, 0);

            dP1_do += dStepCross;
            dP2_do += dStepCross;

            Coordinate[] arrA = DivideLineTask(P1_do, P2_do, dStep, bIsLength);
            if (arrA == null)
                return null;

            for (Coordinate coord : arrA) {
                arr_res.add(coord);
            }
        }

        Coordinate[] result = new Coordinate[arr_res.size()];

        return arr_res.toArray(result);
    }

    /**
     * Continues a traverse from FromCoord. dVTheta is turned from the back direction toward
     * OrigCoord, so the bearing is the Orig→From bearing + dVTheta + π. Example: a guide bearing
     * of 0 with dVTheta π gives 2π, which reduces to 0, straight ahead. The height is copied from
     * FromCoord and dDH only shortens the horizontal step. dSD = 0 returns a clone of FromCoord.
     */
    public static Coordinate TraverseTask(Coordinate OrigCoord, Coordinate FromCoord, double dVTheta, double dSD, double dDH) {
        Coordinate result = new Coordinate();

        if (dSD == 0)
            return FromCoord.clone();

        double dHD = dSD * Math.cos(Math.atan(dDH / dSD));
        double dGuideBearing = InverseTaskBearing(OrigCoord, FromCoord);
        double b = DecreaseAngleTo2PIRange(dGuideBearing + dVTheta + Math.PI);
        double dX1 = dHD * Math.cos(b);
        double dY1 = dHD * Math.sin(b);

        result.csid = OrigCoord.csid.clone();
        result.setN(FromCoord.n() + dX1);
        result.setE(FromCoord.e() + dY1);
        result.setH(FromCoord.h());

        return result;
    }

    /**
     * Turning angles from consecutive side bearings. π minus the change in bearing gives the angle
     * at each corner. The array order is {angle at C, angle at A, angle at B}. Example: A (0,0), B
     * (1,0), C (0,1) in c[0]/c[1] give {π/4, π/2, π/4}, and so does either winding.
     */
    public static double[] TriangleTaskAngles(Coordinate FirmA, Coordinate FirmB, Coordinate FirmC) {
        double b = InverseTaskBearing(FirmA, FirmB);
        double b1 = InverseTaskBearing(FirmB, FirmC);
        double b2 = InverseTaskBearing(FirmC, FirmA);

        double dA1 = Math.PI - Math.abs(AnglesSum(b1, b, false));
        double dB1 = Math.PI - Math.abs(AnglesSum(b2, b1, false));
        double dC1 = Math.PI - Math.abs(AnglesSum(b, b2, false));

        double[] a1 = {dB1, dC1, dA1};
        return a1;
    }

    /**
     * Side lengths in the order AB, BC, CA.
     */
    public static double[] TriangleTaskSides(Coordinate FirmA, Coordinate FirmB, Coordinate FirmC) {
        double[] a = new double[3];

        a[0] = InverseTaskDistance(FirmA, FirmB);
        a[1] = InverseTaskDistance(FirmB, FirmC);
        a[2] = InverseTaskDistance(FirmC, FirmA);

        return a;
    }

    /**
     * Angle at B between BA and BC from the dot product, in [0, π]. If either arm is shorter than
     * about 1e-8, the product of lengths is too small and NaN is returned.
     */
    public static double angleBetweenABC(Coordinate A, Coordinate B, Coordinate C) {
        double dN1 = A.n() - B.n();
        double dE1 = A.e() - B.e();

        double dN2 = C.n() - B.n();
        double dE2 = C.e() - B.e();

        double AB = (dN1 * dN2) + (dE1 * dE2);
        double y = Math.sqrt(dN1 * dN1 + dE1 * dE1) * Math.sqrt(dN2 * dN2 + dE2 * dE2);

        if (y < 1.e-8)
            return Double.NaN;

        return Math.acos(AB / y);
    }

    /**
     * Given the central angle and one other element, it derives the radius and then fills every
     * element: arc RΔ, chord 2R·sin(Δ/2), tangent R·tan(Δ/2), middle ordinate R(1 - cos(Δ/2)),
     * external R(1/cos(Δ/2) - 1) and curvature 1/R. Example: Δ = π/2 and R = 100 give 157.08,
     * 141.42, 100, 29.29, 41.42 and 0.01. The given element's field keeps the input's absolute
     * value and is not recomputed.
     */
    public static boolean arc_Angle(double m_Angle, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        // The raw angle is stored before any validation, so it is written even when false is
        // returned.
        dParams.m_Angle = m_Angle;
        AngleTo2PIRange(m_Angle);

        double dR = Math.abs(dValue);
        double dInf = GetInf();
        double z = (m_Angle / 2);
        double a = Math.abs(Math.sin(z));
        double c = Math.abs(Math.cos(z));
        double b;

        // the tangent of half of a straight angle is treated as infinite
        if (Math.abs(m_Angle - Math.PI) > 1.e-8) {
            b = Math.abs(Math.tan(z));
        } else {
            b = dInf;
        }

        // bT is false only for a half-angle of π/2, where the tangent and external lengths are
        // reported as the GetInf sentinel.
        boolean bT = (b != dInf);

        if (dParam == EHorCurveParam.HCP_RADIUS) {
            dParams.m_Radius = dR;
        } else if (dParam == EHorCurveParam.HCP_ARC_LENGTH) {
            dParams.m_ArcLength = dR;
            if (m_Angle > 1.e-8) {
                // A degenerate divisor sets the radius to 0. Every derived length and the
                // curvature are then 0, and the call still returns true.
                dR = dR / m_Angle;
            } else {
                dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_CHORD_LENGTH) {
            dParams.m_ChordLength = dR;
            if (Math.abs(a) > 1.e-8) {
                dR = dR / (2 * a);
            } else {
                dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_TANGENT_LENGTH) {
            dParams.m_TangentLength = dR;
            if (bT && Math.abs(b) > 1.e-8) {
                dR = dR / b;
            } else {
                dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_MIDDLE_ORDINATE) {
            dParams.m_MiddleOrdinate = dR;
            if (Math.abs(c) > 1.e-8) {
                dR = dR / (1 - c);
            } else {
                dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_EXTERNAL) {
            dParams.m_External = dR;

            double zzz = Math.abs(a * b - (1 - c));
            if (zzz > 1.e-8) {
                dR = dR / zzz;
            } else {
                dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_CURVATURE) {
            dParams.m_Curvature = dR;
            if (dR > 1.e-8) {
                dR = 1 / dR;
            } else {
                dR = 0;
            }
        } else {
            // Any other element paired with the angle, including HCP_ANGLE itself, is not handled.
            return false;
        }

        if (dParam != EHorCurveParam.HCP_RADIUS) {
            dParams.m_Radius = dR;
        }

        if (dParam != EHorCurveParam.HCP_ARC_LENGTH) {
            dParams.m_ArcLength = m_Angle * dR;
        }

        if (dParam != EHorCurveParam.HCP_CHORD_LENGTH) {
            dParams.m_ChordLength = dR * 2 * a;
        }

        if (dParam != EHorCurveParam.HCP_TANGENT_LENGTH) {
            dParams.m_TangentLength = bT ? dR * b : dInf;
        }

        if (dParam != EHorCurveParam.HCP_MIDDLE_ORDINATE) {
            dParams.m_MiddleOrdinate = (1 - c) * dR;
        }

        if (dParam != EHorCurveParam.HCP_EXTERNAL) {
            dParams.m_External = bT ? dParams.m_ChordLength * 0.5 * b - dParams.m_MiddleOrdinate : dInf;
        }

        if (dParam != EHorCurveParam.HCP_CURVATURE) {
            dParams.m_Curvature = dR <= 1.e-8 ? 0 : 1 / dR;
        }

        return true;
    }

    /**
     * The first argument holds the arc length. Only an angle or a radius partner is handled, by
     * swapping the arguments into the solver that owns the partner. Every other partner gives
     * false.
     */
    public static boolean arc_ArcLength(double m_Angle, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        if (dParam == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue, EHorCurveParam.HCP_ARC_LENGTH, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_RADIUS)
            return arc_Radius(dValue, EHorCurveParam.HCP_ARC_LENGTH, m_Angle, dParams);

        return false;
    }

    /**
     * The first argument holds the chord. Angle, radius and arc-length partners are handed to
     * their solvers with the arguments swapped. Tangent and middle-ordinate partners are solved
     * here for angle and radius, which are then passed to arc_Angle.
     */
    public static boolean arc_ChordLength(double m_Angle, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        if (dParam == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue, EHorCurveParam.HCP_CHORD_LENGTH, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_RADIUS)
            return arc_Radius(dValue, EHorCurveParam.HCP_CHORD_LENGTH, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_ARC_LENGTH)
            return arc_ArcLength(dValue, EHorCurveParam.HCP_CHORD_LENGTH, m_Angle, dParams);

        double dAngle;
        double dR;
        double dChordLen = Math.abs(m_Angle);
        double dValueAbs = Math.abs(dValue);

        if (dParam == EHorCurveParam.HCP_TANGENT_LENGTH) {
            if (dValueAbs > 1.e-8) {
                // The chord over twice the tangent is cos(Δ/2). Example: chord 141.42 and tangent
                // 100 give z = 0.7071, Δ = π/2 and R = 100.
                double z = dChordLen / (2 * dValueAbs);
                double dA = Math.acos(z);

                dAngle = dA * 2;

                dR = dChordLen / (Math.abs(Math.sin(dAngle / 2)) * 2);
            } else {
                dAngle = dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_MIDDLE_ORDINATE) {
            if (dValueAbs > 1.e-8) {
                // From the relation between sagitta and chord, R = (C²/(4M) + M)/2. Example: C =
                // 141.42 and M = 29.29 give R = 100 and Δ = 2·asin(0.7071) = π/2. Through asin, Δ
                // never exceeds π.
                dR = ((dChordLen * dChordLen) / (4 * dValueAbs) + dValueAbs) / 2;
                double z = (dChordLen / (2 * dR));
                double dA = Math.asin(z);

                dAngle = dA * 2;
            } else {
                dAngle = dR = 0;
            }
        } else if (dParam == EHorCurveParam.HCP_EXTERNAL) {
            return false;
        } else if (dParam == EHorCurveParam.HCP_CURVATURE) {
            return false;
        } else {
            // Any remaining partner reaches arc_Angle with zero angle and radius, which returns
            // true with every field zero.
            dAngle = dR = 0;
        }

        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, dR, dParams);
    }

    /**
     * The first argument holds the middle ordinate. Pairs led by an earlier element are forwarded
     * with the arguments swapped. External and curvature partners give false, and anything else
     * falls through to an all-zero arc_Angle call.
     */
    public static boolean arc_MiddleOrdinate(double m_Angle, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        if (dParam == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue, EHorCurveParam.HCP_MIDDLE_ORDINATE, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_RADIUS)
            return arc_Radius(dValue, EHorCurveParam.HCP_MIDDLE_ORDINATE, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_ARC_LENGTH)
            return arc_ArcLength(dValue, EHorCurveParam.HCP_MIDDLE_ORDINATE, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_CHORD_LENGTH)
            return arc_ChordLength(dValue, EHorCurveParam.HCP_MIDDLE_ORDINATE, m_Angle, dParams);
        else if (dParam == EHorCurveParam.HCP_TANGENT_LENGTH)
            return arc_ChordLength(dValue, EHorCurveParam.HCP_MIDDLE_ORDINATE, m_Angle, dParams);

        double dAngle = 0;
        double dR = 0;

        if (dParam == EHorCurveParam.HCP_EXTERNAL) {
            return false;
        } else if (dParam == EHorCurveParam.HCP_CURVATURE) {
            return false;
        }

        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, dR, dParams);
    }

    /**
     * The first argument holds the radius. The central angle is derived from the partner, with Δ =
     * L/R for arc length, 2·asin(C/2R) for chord, 2·atan(T/R) for tangent, 2·acos(1 - M/R) for
     * middle ordinate and 2·acos(R/(R + E)) for external. Example: R = 100 and E = 41.42 give π/2.
     * A radius of 1e-8 or less gives angle 0, and a curvature partner gives false.
     */
    public static boolean arc_Radius(double m_Radius, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        if (dParam == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue, EHorCurveParam.HCP_RADIUS, m_Radius, dParams);

        m_Radius = Math.abs(m_Radius);
        dValue = Math.abs(dValue);

        double z;
        double dAngle;

        if (dParam == EHorCurveParam.HCP_ARC_LENGTH) {
            if (m_Radius > 1.e-8)
                dAngle = dValue / m_Radius;
            else
                dAngle = 0;
        } else if (dParam == EHorCurveParam.HCP_CHORD_LENGTH) {
            if (m_Radius > 1.e-8) {
                z = (dValue / (m_Radius * 2));

                dAngle = 2 * Math.asin(z);
            } else
                dAngle = 0;
        } else if (dParam == EHorCurveParam.HCP_TANGENT_LENGTH) {
            if (m_Radius > 1.e-8) {
                z = (dValue / m_Radius);

                dAngle = 2 * Math.atan(z);
            } else
                dAngle = 0;
        } else if (dParam == EHorCurveParam.HCP_MIDDLE_ORDINATE) {
            if (m_Radius > 1.e-8) {
                z = (1 - dValue / m_Radius);

                dAngle = 2 * Math.acos(z);

            } else
                dAngle = 0;
        } else if (dParam == EHorCurveParam.HCP_EXTERNAL) {
            if (m_Radius > 1.e-8) {
                z = ((dValue / m_Radius) + 1);

                if (Math.abs(z) > 1.e-8) {
                    dAngle = 2 * Math.acos(1 / z);
                } else
                    dAngle = 0;
            } else
                dAngle = 0;
        } else if (dParam == EHorCurveParam.HCP_CURVATURE)
            return false;
        else
            dAngle = 0;

        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, m_Radius, dParams);
    }

    /**
     * The first argument holds the tangent length. Angle, radius, arc and chord partners are
     * forwarded with the arguments swapped, and the later elements give false.
     */
    public static boolean arc_TangentLength(double m_TangentLength, EHorCurveParam dParam, double dValue, ArcParameters dParams) {
        if (dParam == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue, EHorCurveParam.HCP_TANGENT_LENGTH, m_TangentLength, dParams);
        else if (dParam == EHorCurveParam.HCP_RADIUS)
            return arc_Radius(dValue, EHorCurveParam.HCP_TANGENT_LENGTH, m_TangentLength, dParams);
        else if (dParam == EHorCurveParam.HCP_ARC_LENGTH)
            return arc_ArcLength(dValue, EHorCurveParam.HCP_TANGENT_LENGTH, m_TangentLength, dParams);
        else if (dParam == EHorCurveParam.HCP_CHORD_LENGTH)
            return arc_ChordLength(dValue, EHorCurveParam.HCP_TANGENT_LENGTH, m_TangentLength, dParams);

        double dAngle;
        double dR;

        if (dParam == EHorCurveParam.HCP_MIDDLE_ORDINATE) {
            return false;
        } else if (dParam == EHorCurveParam.HCP_EXTERNAL) {
            return false;
        } else if (dParam == EHorCurveParam.HCP_CURVATURE) {
            return false;
        } else {
            dAngle = dR = 0;
        }

        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, dR, dParams);
    }

    /**
     * Maps the caller's two (kind, value) pairs onto the canonical order dParam1, dParam2 and then
     * calls the solver for dParam1. bReverse is true when the caller already used that order.
     * Example: first = RADIUS and second = ANGLE lead to arc_Angle(angle value, RADIUS, radius
     * value). External or curvature as the leading kind gives false.
     */
    public static boolean arc_TwoDefinedParams(EHorCurveParam first, double firstval, EHorCurveParam second, double secondval, EHorCurveParam dParam1, EHorCurveParam dParam2, ArcParameters dParams) {
        boolean bReverse = (first == dParam1 && second == dParam2);

        double dValue1 = bReverse ? firstval : secondval;
        double dValue2 = bReverse ? secondval : firstval;

        if (dParam1 == EHorCurveParam.HCP_ANGLE)
            return arc_Angle(dValue1, dParam2, dValue2, dParams);
        else if (dParam1 == EHorCurveParam.HCP_RADIUS)
            return arc_Radius(dValue1, dParam2, dValue2, dParams);
        else if (dParam1 == EHorCurveParam.HCP_ARC_LENGTH)
            return arc_ArcLength(dValue1, dParam2, dValue2, dParams);
        else if (dParam1 == EHorCurveParam.HCP_CHORD_LENGTH)
            return arc_ChordLength(dValue1, dParam2, dValue2, dParams);
        else if (dParam1 == EHorCurveParam.HCP_TANGENT_LENGTH)
            return arc_TangentLength(dValue1, dParam2, dValue2, dParams);
        else if (dParam1 == EHorCurveParam.HCP_MIDDLE_ORDINATE)
            return arc_MiddleOrdinate(dValue1, dParam2, dValue2, dParams);

        return false;
    }

    /**
     * Finds the given kind that comes first in EHorCurveParam declaration order and makes it
     * dParam1. The inner loop starts at that index to find the other kind. Equal kinds give false.
     */
    public static boolean arc_TwoParams(EHorCurveParam first, double firstval, EHorCurveParam second, double secondval, ArcParameters dParams) {
        if (first == second)
            return false;

        ArrayList<EHorCurveParam> arr = new ArrayList<>();
        EHorCurveParam arrA[] = EHorCurveParam.values();
        for (EHorCurveParam dParam : arrA ) {
            arr.add(dParam);
        }

        for (int i = 0; i < arr.size(); i++) {
            EHorCurveParam dParam1 = arr.get(i);

            if (first == dParam1 || second == dParam1) {
                for (int j = i; j < arr.size(); j++) {
                    EHorCurveParam dParam2 = arr.get(j);

                    if (dParam2 != dParam1 && (first == dParam2 || second == dParam2))
                        return arc_TwoDefinedParams(first, firstval, second, secondval, dParam1, dParam2, dParams);
                }
            }
        }

        return false;
    }

    /**
     * Central angle from a bulge, 4·atan(bulge). A bulge of 1 gives π, a half circle.
     */
    public static double countArcAngle(double dBulge) {
        return Math.atan(dBulge) * 4.;
    }

    /**
     * p1 and p2 are the chord ends and p3 is a point on the arc. θ is the inscribed angle at p3
     * between p3→p1 and p3→p2. π - θ is half the central angle, and h, half the chord times tan of
     * half of that, is the sagitta. The bulge is 2h over the chord, signed by the side given by
     * the cross product. Example: p1 (-1,0), p2 (1,0), p3 (0,1) give θ = π/2, h = 1 and bulge 1.
     */
    public static double countArcBulge(double[] p1, double[] p2, double[] p3) {
        double[] v1 = {p2[0] - p1[0], p2[1] - p1[1]};
        double[] v2 = {p1[0] - p3[0], p1[1] - p3[1]};
        double[] v3 = {p2[0] - p3[0], p2[1] - p3[1]};

        double len1 = Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1]);
        double len2 = Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1]);
        double len3 = Math.sqrt(v3[0] * v3[0] + v3[1] * v3[1]);

        double angle = Math.PI - Math.acos((v2[0] * v3[0] + v2[1] * v3[1]) / (len2 * len3));
        double h = Math.tan(angle / 2) * len1 / 2;
        double bulge = ((-v1[0] * v2[1]) + (v1[1] * v2[0]) > 0) ? h * 2 : -h * 2;

        return bulge / len1;
    }

    /**
     * alpha is half the central angle, so the radius is chord/(2·sin alpha). The centre lies off
     * the chord midpoint along the chord's perpendicular, by the sagitta minus the radius, with
     * the sign taken from the bulge. Example: p1 (-1,0), p2 (1,0) and bulge 1 give radius 1,
     * offset 0 and centre (0,0).
     */
    public static double[] countArcCenter(double[] p1, double[] p2, double bulge) {
        double[] center;
        double mes = bulge;
        double[] p1_p2 = {p2[0] - p1[0], p2[1] - p1[1]};
        double len_p1_p2 = Math.sqrt(p1_p2[0] * p1_p2[0] + p1_p2[1] * p1_p2[1]);
        double alpha = Math.atan(mes) * 2d;
        double radius = Math.abs(len_p1_p2 / (2d * Math.sin(alpha)));
        double hordPoint = mes * len_p1_p2 / 2d;
        hordPoint = mes < 0 ? hordPoint + radius : hordPoint - radius;
        double scale = hordPoint / len_p1_p2;
        double[] sagitta = {p1_p2[0] * scale, scale * p1_p2[1]};
        center = new double[]{(p1[0] + p2[0]) / 2 - sagitta[1], (p1[1] + p2[1]) / 2 + sagitta[0]};

        return center;
    }

    /**
     * Centre of the arc through three points, with p2 the intermediate point. The bulge is
     * computed from ends p1 and p3.
     */
    public static double[] countArcCenter(double[] p1, double[] p2, double[] p3) {
        return countArcCenter(p1, p3, countArcBulge(p1, p3, p2));
    }

    public static double distanceBetween(double x1, double y1, double x2, double y2) {
        double x = x1 - x2, y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Java remainder, which keeps the sign of x. For example -7 % 3 is -1, not 2.
     */
    public static double fmod(double x, double y) {
        return x % y;
    }

    /**
     * Shoelace area as the sum of e_i·(n_next - n_prev), halved and made positive. Lists of fewer
     * than two points give 0.
     */
    public static double getArea(ArrayList<Coordinate> point) {
        double area = 0.0;

        if (point.size() > 1) {
            for (int i = 0; i < point.size(); i++) {
                Coordinate P1 = point.get(i).clone();
                int i_1 = (i == 0) ? (point.size() - 1) : (i - 1);
                int i_2 = (i == (point.size() - 1)) ? 0 : (i + 1);

                Coordinate P1_1 = point.get(i_1);
                Coordinate P1_2 = point.get(i_2);

                area = area + P1.e() * (P1_2.n() - P1_1.n());
            }

            return Math.abs(area) / 2.0;
        }

        return 0.0;
    }

    /**
     * Same sum as getArea, reading the list elements directly without cloning them.
     */
    public static double getAreaWithoutConvert(ArrayList<Coordinate> point) {
        double area = 0.0;

        if (point.size() > 1) {
            for (int i = 0; i < point.size(); i++) {
                Coordinate P1 = point.get(i);
                int i_1 = (i == 0) ? (point.size() - 1) : (i - 1);
                int i_2 = (i == (point.size() - 1)) ? 0 : (i + 1);

                Coordinate P1_1 = point.get(i_1);
                Coordinate P1_2 = point.get(i_2);

                area = area + P1.e() * (P1_2.n() - P1_1.n());
            }

            return Math.abs(area) / 2.0;
        }

        return 0.0;
    }

    /**
     * Signed perpendicular distance of P3 from the line P1→P2, treating lat() and lon()
     * differences as plane coordinates. The sign marks the side. Example: P1 (0,0), P2 (lat 0, lon
     * 10), P3 (3,5) give (3·10 + 5·0)/10 = 3.
     */
    public static double getDistanceToVector(Coordinate P1, Coordinate P2, Coordinate P3) {
        double x = -(P2.lat() - P1.lat());
        double y = P2.lon() - P1.lon();

        double x1 = P3.lat() - P1.lat();
        double y1 = P3.lon() - P1.lon();

        return (x1 * y + y1 * x) / Math.sqrt(y * y + x * x);
    }
    /**
     * Circular mean in degrees, taken by averaging unit vectors, so 350 and 10 give 0 rather than
     * 180. The result lies in (-180, 180]. An empty list divides 0 by 0 and yields NaN.
     */
    public static double getMeanAngle(ArrayList<Float> point) {
        double X = 0d;
        double Y = 0d;

        for(Float scr: point) {
            X += Math.cos(Math.toRadians(scr));
            Y += Math.sin(Math.toRadians(scr));
        }
        X = X / point.size();
        Y = Y / point.size();

        return Math.toDegrees(Math.atan2(Y,X));
    }

    /**
     * coord holds four points: coord[1]–coord[2] is the segment to shift by d along the unit
     * normal (dirB, dirL) = (M, -l)/D in the lat/lon plane, and coord[0] and coord[3] are optional
     * neighbours. Each new end slides along its neighbour's side until its normal offset is d.
     * With no neighbours both ends shift straight along the normal. Example: segment (0,0)–(0,10)
     * with d = 2 gives (2,0) and (2,10).
     */
    public static Coordinate[] getParalelAtDistance(Coordinate[] coord, double d) {
        double l = (coord[2].lat() - coord[1].lat());
        double M = (coord[2].lon() - coord[1].lon());
        double D = Math.sqrt(M * M + l * l);
        double dirB = M / D;
        double dirL = -l / D;

        double B_prom = 0, L_pron = 0, B_prom1 = 0, L_pron1 = 0;

        if (coord[0] != null) {
            double dB0 = coord[0].lat() - coord[1].lat();
            double dL0 = coord[0].lon() - coord[1].lon();
            // Dividing d by the neighbour direction's component along the normal gives how far to
            // travel along that side.
            double t0 = d / (dB0 * dirB + dL0 * dirL);
            B_prom = dB0 * t0 + coord[1].lat();
            L_pron = dL0 * t0 + coord[1].lon();
        }

        if (coord[3] != null) {
            double dB3 = coord[3].lat() - coord[2].lat();
            double dL3 = coord[3].lon() - coord[2].lon();
            double m3 = dB3 * dirB + dL3 * dirL;
            // A neighbour side parallel to the segment has no normal component, so that end shifts
            // straight along the normal.
            if (m3 == 0) {
                B_prom1 = coord[2].lat() + dirB * d;
                L_pron1 = coord[2].lon() + dirL * d;
            } else {
                double t3 = d / m3;
                B_prom1 = dB3 * t3 + coord[2].lat();
                L_pron1 = dL3 * t3 + coord[2].lon();
            }
        }

        if (coord[0] == null && coord[3] == null) {
            B_prom = coord[1].lat() + dirB * d;
            L_pron = coord[1].lon() + dirL * d;
            B_prom1 = coord[2].lat() + dirB * d;
            L_pron1 = coord[2].lon() + dirL * d;
        } else if (coord[0] == null) {
            // With only one neighbour, the other end is placed one segment vector away, which
            // keeps the segment length.
            B_prom = B_prom1 - l;
            L_pron = L_pron1 - M;
        } else if (coord[3] == null) {
            B_prom1 = B_prom + l;
            L_pron1 = L_pron + M;
        }

        Coordinate tmpCoord = coord[1].clone();
        Coordinate tmpCoord1 = coord[2].clone();

        // The shifted lat value is written into c[0] and the lon value into c[1] of clones of the
        // original ends.
        tmpCoord.c[0] = B_prom;
        tmpCoord.c[1] = L_pron;

        tmpCoord1.c[0] = B_prom1;
        tmpCoord1.c[1] = L_pron1;

        return new Coordinate[]{tmpCoord, tmpCoord1};
    }

    /**
     * Same construction as getParalelAtDistance, but d is the signed normal offset of the point
     * off from the segment. Example: segment (0,0)–(0,10) and off (3,4) give d = 3. With no
     * neighbours, the segment copy is centred on off, giving (3,-1) and (3,9).
     */
    public static Coordinate[] getParalelAtOffset(Coordinate[] coord, Coordinate off) {
        double l = (coord[2].lat() - coord[1].lat());
        double M = (coord[2].lon() - coord[1].lon());
        double n = (off.lat() - coord[1].lat());
        double p = (off.lon() - coord[1].lon());
        double D = Math.sqrt(M * M + l * l);
        double d = (n * M + p * (-l)) / D;
        double dirB = M / D;
        double dirL = -l / D;

        double B_prom = 0, L_pron = 0, B_prom1 = 0, L_pron1 = 0;

        if (coord[0] != null) {
            double dB0 = coord[0].lat() - coord[1].lat();
            double dL0 = coord[0].lon() - coord[1].lon();
            double t0 = d / (dB0 * dirB + dL0 * dirL);
            B_prom = dB0 * t0 + coord[1].lat();
            L_pron = dL0 * t0 + coord[1].lon();
        }

        if (coord[3] != null) {
            double dB3 = coord[3].lat() - coord[2].lat();
            double dL3 = coord[3].lon() - coord[2].lon();
            double m3 = dB3 * dirB + dL3 * dirL;
            if (m3 == 0) {
                B_prom1 = coord[2].lat() + dirB * d;
                L_pron1 = coord[2].lon() + dirL * d;
            } else {
                double t3 = d / m3;
                B_prom1 = dB3 * t3 + coord[2].lat();
                L_pron1 = dL3 * t3 + coord[2].lon();
            }
        }

        if (coord[0] == null && coord[3] == null) {
            B_prom = off.lat() - l / 2;
            B_prom1 = off.lat() + l / 2;
            L_pron = off.lon() - M / 2;
            L_pron1 = off.lon() + M / 2;
        } else if (coord[0] == null) {
            B_prom = B_prom1 - l;
            L_pron = L_pron1 - M;
        } else if (coord[3] == null) {
            B_prom1 = B_prom + l;
            L_pron1 = L_pron + M;
        }

        Coordinate tmpCoord = new Coordinate(off.csid, B_prom, L_pron, 0);
        Coordinate tmpCoord1 = new Coordinate(off.csid, B_prom1, L_pron1, 0);

        return new Coordinate[]{tmpCoord, tmpCoord1};
    }

    /**
     * Shifts the segment coord[1]–coord[2] so that the strip between its two neighbour sides has
     * area S, then calls getParalelAtDistance. All four points must be present. sqrt(m² - 1) is
     * |tan| of each side's angle to the normal, and k is their sum. The offset solves D·d - k·d²/2
     * = S, taking the smaller root with its sign flipped. Example: D = 10, k = 2 and S = 16 give
     * roots 8 and 2, so d = -2.
     */
    public static Coordinate[] getParalelForArea(Coordinate[] coord, double S) {
        double l = (coord[2].lat() - coord[1].lat());
        double M = (coord[2].lon() - coord[1].lon());
        double D = Math.sqrt(M * M + l * l);
        double n = -l;

        double t0 = (coord[0].lat() - coord[1].lat());
        double p0 = (coord[0].lon() - coord[1].lon());
        double D0 = Math.sqrt(t0 * t0 + p0 * p0);

        double t3 = (coord[3].lat() - coord[2].lat());
        double p3 = (coord[3].lon() - coord[2].lon());
        double D3 = Math.sqrt(t3 * t3 + p3 * p3);

        double m0 = 1 / ((t0) * (M / D) / D0 + (p0) * (n / D) / D0);
        double m3 = 1 / ((t3) * (M / D) / D3 + (p3) * (n / D) / D3);

        double d0 = Math.sqrt(m0 * m0 - 1);
        double d3 = Math.sqrt(m3 * m3 - 1);
        double k = (d0 + d3) / 1;

        double sq = Math.sqrt(4 * D * D - 8 * k * S);
        double d = (2 * D + sq) / (2 * k);
        double dd = (2 * D - sq) / (2 * k);
        d = -Math.min(d, dd);

        Coordinate[] newcoord = getParalelAtDistance(coord, d);

        ArrayList<Coordinate> coord1 = new ArrayList<>();
        coord1.add(coord[0]);
        coord1.add(newcoord[0]);
        coord1.add(newcoord[1]);
        coord1.add(coord[3]);

        double RS1 = getAreaWithoutConvert(coord1);
        double sss = getArea(coord1);

        return newcoord;
    }

    /**
     * Sums 3D lengths between consecutive points. When b is true and there are more than two
     * points, the closing segment from the last point back to the first is added.
     */
    public static double getPerimeter(ArrayList<Coordinate> point, boolean b) {
        double perimeter = 0.0;

        if (point.size() > 1) {
            for (int i = 0; i < point.size() - 1; i++) {
                perimeter = perimeter + InverseTaskDistance3D(point.get(i).clone(), point.get(i + 1).clone());
            }

            if (b && point.size() > 2) {
                perimeter = perimeter + InverseTaskDistance3D(point.get(0), point.get(point.size()-1));
            }
        }

        return perimeter;
    }

    public static double sqr(double v) {
        return v * v;
    }

    /**
     * Finds a point from three measured distances by Gauss–Newton least squares. P1, P2 and P3 are
     * the stations, D1, D2 and D3 the measured distances, P4 the solution, D1res..D3res the
     * residuals (measured minus computed), m_iIterationCount the number of steps taken and
     * m_bResolved whether they converged. Calc overwrites P4 and the residuals only on success, so
     * after a failed call they hold values from any earlier success.
     */
    public static class TTask {

        public Coordinate P1;
        public Coordinate P2;
        public Coordinate P3;
        public Coordinate P4;

        public double D1;
        public double D2;
        public double D3;

        public double D1res;
        public double D2res;
        public double D3res;

        public int m_iIterationCount;
        public boolean m_bResolved;

        public TTask(Coordinate A, Coordinate B, Coordinate C, double d1, double d2, double d3) {
            P1 = A;
            P2 = B;
            P3 = C;

            D1 = d1;
            D2 = d2;
            D3 = d3;

            m_iIterationCount = 0;
            m_bResolved = false;
        }

        /**
         * The initial guess is one intersection of the D1 and D2 circles about P1 and P2, with
         * direction choosing the side. Steps are then refined until both components are below
         * 0.001, or 10 steps have passed without convergence, which returns false.
         */
        public final boolean Calc(boolean direction) {
            m_iIterationCount = 0;
            m_bResolved = false;

            double A = P1.e();
            double B = P1.n();

            double C = P2.e();
            double D = P2.n();

            double E = P3.e();
            double F = P3.n();

            double L = InverseTaskDistance(P1, P2);
            double V = InverseTaskBearing(P1, P2);
            if (L < 1.e-8)
                return false;

            // Calc initial value
            double C0 = (D1*D1 + L*L - D2*D2) / (2*D1*L);

            // A cosine outside [-1, 1] means D1, D2 and the base length cannot form a triangle, so
            // no start point exists. Example: L = 10, D1 = 6 and D2 = 8 give 0.6.
            if (Math.abs(C0) > 1.0)
                return false;

            C0 = Math.acos(C0) * (direction ? 1 : -1);
            C0 = AngleTo2PIRange(V + C0);

            double X = A + D1 * Math.sin(C0);
            double Y = B + D1 * Math.cos(C0);

            // Begin of optimization process
            final double dMaxPrecision = 0.001;
            final int iMaxIterations = 10;
            double m[][];
            double n[][];

            // Each J row is the unit vector from a station to the estimate, which is the
            // derivative of that distance with respect to X and Y.
            while (true) {
                // It is J matrix
                L = Math.sqrt((X-A)*(X-A) + (Y-B)*(Y-B));
                double dFt0 = (X-A) / L;
                double dFtu = (Y-B) / L;
                L = Math.sqrt((X-C)*(X-C) + (Y-D)*(Y-D));
                double dFt1 = (X-C) / L;
                double dFtv = (Y-D) / L;
                L = Math.sqrt((X-E)*(X-E) + (Y-F)*(Y-F));
                double dFt2 = (X-E) / L;
                double dFtw = (Y-F) / L;

                double J[][] = new double[3][2];
                J[0][0] = dFt0;
                J[0][1] = dFtu;
                J[1][0] = dFt1;
                J[1][1] = dFtv;
                J[2][0] = dFt2;
                J[2][1] = dFtw;

                double Jt[][] = new double[2][3];
                for (int i = 0; i < 2; i++)
                    for (int j = 0; j < 3; j++)
                        Jt[i][j] = J[j][i];

                // m is the symmetric normal matrix JᵀJ. n is its adjugate, so the inverse is n/Dm.
                m = new double[2][2];
                m[0][0] = Jt[0][0] * J[0][0] + Jt[0][1] * J[1][0] + Jt[0][2] * J[2][0];
                m[1][1] = Jt[1][0] * J[0][1] + Jt[1][1] * J[1][1] + Jt[1][2] * J[2][1];
                m[0][1] = Jt[0][0] * J[0][1] + Jt[0][1] * J[1][1] + Jt[0][2] * J[2][1];
                m[1][0] = m[0][1];

                double Dm = m[0][0] * m[1][1] - m[0][1] * m[1][0];
                // A near-singular normal matrix means the directions to the stations nearly
                // coincide, and the step cannot be solved.
                if (Math.abs(Dm) <= 1.e-8)
                    return false;

                n = new double[2][2];
                n[0][0] = m[1][1];
                n[1][1] = m[0][0];
                n[0][1] = -m[0][1];
                n[1][0] = -m[1][0];

                // Residuals between measured and current distances. The step (JᵀJ)⁻¹JᵀRes moves X
                // and Y to reduce them.
                double dFt0l = D1 - Math.sqrt((X-A)*(X-A) + (Y-B)*(Y-B));
                double dFt1l = D2 - Math.sqrt((X-C)*(X-C) + (Y-D)*(Y-D));
                double dFt2l = D3 - Math.sqrt((X-E)*(X-E) + (Y-F)*(Y-F));

                double Res[][] = new double[3][1];
                Res[0][0] = dFt0l;
                Res[1][0] = dFt1l;
                Res[2][0] = dFt2l;

                double k1[][] = new double[2][1];
                k1[0][0] = Jt[0][0] * Res[0][0] + Jt[0][1] * Res[1][0] + Jt[0][2] * Res[2][0];
                k1[1][0] = Jt[1][0] * Res[0][0] + Jt[1][1] * Res[1][0] + Jt[1][2] * Res[2][0];

                double k2[][] = new double[2][1];
                k2[0][0] = n[0][0] * k1[0][0] + n[0][1] * k1[1][0];
                k2[1][0] = n[1][0] * k1[0][0] + n[1][1] * k1[1][0];

                k2[0][0] /= Dm;
                k2[1][0] /= Dm;

                X += k2[0][0];
                Y += k2[1][0];

                // Convergence is tested on the size of the step just applied, not on the
                // residuals.
                if ((Math.abs(k2[0][0]) < dMaxPrecision) && (Math.abs(k2[1][0]) < dMaxPrecision)) {
                    m_bResolved = true;
                    break;
                }

                m_iIterationCount++;

                if (m_iIterationCount >= iMaxIterations) {
                    m_bResolved = false;
                    break;
                }
            }

            if (m_bResolved) {
                P4 = P1.clone();
                P4.setN(Y);
                P4.setE(X);
                // Residuals recomputed from the final P4, with distances taken by
                // InverseTaskDistance.
                D1res = D1 - InverseTaskDistance(P1, P4);
                D2res = D2 - InverseTaskDistance(P2, P4);
                D3res = D3 - InverseTaskDistance(P3, P4);
            }

            return m_bResolved;
        }

        /**
         * Starts from the base bearing plus the cosine-rule angle.
         */
        public boolean Calc1() {
            // first solution variant
            return Calc(true);
        }

        /**
         * Starts from the base bearing minus the cosine-rule angle.
         */
        public boolean Calc2() {
            // second solution variant
            return Calc(false);
        }
    }

    /**
     * The declaration order matters: arc_TwoParams uses it to decide which element leads the
     * dispatch. Reordering constants changes which arc_ routine solves a pair, and some pairs
     * would then return false.
     */
    public enum EHorCurveParam {
        HCP_ANGLE,
        HCP_RADIUS,
        HCP_ARC_LENGTH,
        HCP_CHORD_LENGTH,
        HCP_TANGENT_LENGTH,
        HCP_MIDDLE_ORDINATE,
        HCP_EXTERNAL,
        HCP_CURVATURE
    }
}
