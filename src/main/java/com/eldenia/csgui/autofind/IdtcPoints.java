/*
 * Matches points of two lists of SPoint objects, either geographic (CS_BLH) or grid (CS_GRD), and
 * records each match by writing the partner's list index into the ine field of both points. The
 * list form of FindIdenticalPoints is the entry point: it counts points that already have a
 * partner (ine >= 0) in the shorter list and then chooses a method. Both lists geographic go to
 * IdenticalPnt_Coo, which matches by coordinate closeness; no known pair goes to Confguration,
 * which matches triangles of equal side lengths; one known pair goes to ConfgurationOne; several
 * go to SeveralPointsLocalization, which fits a plane transform with CalcPlaneParam and then
 * matches by closeness. Pair distances are kept in packed triangular arrays addressed by indx_dist
 * and its two inverses, and Prdl decides whether two distances agree. Unmatched points are
 * expected to carry a negative ine, since these fields are the state shared across all the calls.
 */
package com.eldenia.csgui.autofind;

import java.util.List;

/**
 * Has no fields, so each method works only on its arguments and on the ine fields of the SPoint
 * objects it is given.
 */
public class IdtcPoints {
    /**
     * Fits a plane transform from source to target points by least squares. Both arrays hold
     * interleaved (north, east) pairs. flags[0] turns on translation, flags[1] rotation and
     * flags[2] scale, so flags needs at least three entries. result receives the north shift, the
     * east shift, the rotation angle in radians and the scale minus one. Returns -1 when no flag
     * is set, otherwise 0.
     */
    public int CalcPlaneParam(double[] source, double[] target, int count, int[] flags, int flagCount, double[] result) {
        int flagSum = 0;
        for (int i = 0; i < flagCount; i++)
            flagSum += flags[i];
        // With every flag zero there is nothing to solve, and result is left exactly as the caller
        // passed it.
        if (flagSum <= 0)
            return -1;
        double angle = 0.0D;
        // Zeroed first so that any parameter the chosen flags do not solve reads as 0.
        result[3] = 0.0D;
        result[2] = 0.0D;
        result[1] = 0.0D;
        result[0] = 0.0D;
        double sumTargetNorth = 0.0D, sumTargetEast = 0.0D;
        double sumSourceNorth = 0.0D, sumSourceEast = 0.0D;
        double sumSquares = 0.0D, sumDot = 0.0D, sumCross = 0.0D;
        // The sums are the normal-equation terms for the model u = b·x + a·y, v = b·y − a·x, where
        // b = scale·cos and a = scale·sin: sumSquares = Σ(x²+y²), sumDot = Σ(xu+yv), sumCross =
        // Σ(yu−xv).
        for (int i = 0; i < count; i++) {
            if (flags[1] == 1 || flags[2] == 1) {
                if (flags[0] == 1) {
                    sumSourceNorth += source[i * 2 + 0];
                    sumSourceEast += source[i * 2 + 1];
                }
                double x = source[i * 2 + 0];
                double y = source[i * 2 + 1];
                sumSquares += x * x + y * y;
                double u = target[i * 2 + 0];
                double v = target[i * 2 + 1];
                sumDot += x * u + y * v;
                sumCross += y * u - x * v;
            }
            if (flags[0] == 1) {
                sumTargetNorth += target[i * 2 + 0];
                sumTargetEast += target[i * 2 + 1];
            }
        }
        // Translation only: the shift is the mean of the target coordinates, and the source is not
        // used. With count 0 the division yields NaN.
        if (flags[1] != 1 && flags[2] != 1) {
            double n = count + 0.0D;
            result[0] = sumTargetNorth / n;
            result[1] = sumTargetEast / n;
        } else {
            if (flags[0] == 1) {
                double n = count;
                // Solves the 4×4 normal equations for both shifts together with a and b. The
                // determinant is n·sumSquares − (Σx)² − (Σy)². Below 1e-9, for example when every
                // source point coincides, the inverse is set to 0, so all four parameters come out
                // 0.
                double determinant = n * sumSquares - sumSourceNorth * sumSourceNorth - sumSourceEast * sumSourceEast;
                double inverse = (determinant < 1e-09) ? 0.0D : (1.0D / determinant);
                result[0] = (sumSquares * sumTargetNorth + sumTargetEast * 0.0D - sumSourceNorth * sumDot - sumSourceEast * sumCross) * inverse;
                result[1] = (sumTargetNorth * 0.0D + sumSquares * sumTargetEast - sumSourceEast * sumDot + sumSourceNorth * sumCross) * inverse;
                result[2] = (-sumSourceEast * sumTargetNorth + sumSourceNorth * sumTargetEast + sumDot * 0.0D + n * sumCross) * inverse;
                result[3] = (-sumSourceNorth * sumTargetNorth - sumSourceEast * sumTargetEast + n * sumDot + sumCross * 0.0D) * inverse;
            } else {
                double inverse;
                // Without translation, a = sumCross/sumSquares and b = sumDot/sumSquares. Example:
                // source (1,0) and target (0,−1) give sumSquares 1, sumDot 0 and sumCross 1, so a
                // = 1 and b = 0.
                if (sumSquares < 1e-09) {
                    inverse = 0.0D;
                } else {
                    inverse = 1.0D / sumSquares;
                }
                result[2] = sumCross * inverse;
                result[3] = sumDot * inverse;
            }
            // With the example's a = 1 and b = 0, the angle is atan2(1, 0) = π/2. The angle stays
            // 0 when rotation is off, even though a and b were fitted.
            if (flags[1] == 1)
                angle = Math.atan2(result[2], result[3]);
            double scale;
            // The scale is the length of (a, b). In the example it is 1, so result[3] becomes 0.
            // With scale off it is fixed at 1, so result[3] is always 0 in that case.
            if (flags[2] == 1) {
                double a = result[2];
                double b = result[3];
                scale = Math.sqrt(a * a + b * b);
            } else {
                scale = 1.0D;
            }
            result[2] = angle;
            result[3] = scale - 1.0D;
        }
        return 0;
    }

    /**
     * Tests whether two triangles match. Each triangle has its shared apex at index 1, and
     * distance1 and distance2 are the third sides, joining index 0 to index 2. The third sides
     * must agree under Prdl, and the signs of both cross products must be equal, meaning both
     * triangles turn the same way. Math.copySign maps a cross product of +0.0 (collinear points)
     * to +1 and one of −0.0 to −1.
     */
    public boolean CndVctr(SPoint[] triangle1, SPoint[] triangle2, double distance1, double distance2, double[] tolerance) {
        if (!Prdl(distance1, distance2, tolerance))
            return false;
        // Both triangles must have the same orientation (sign of the cross product)
        double sign1 = Math.copySign(1.0D, (triangle1[0].north - triangle1[1].north) * (triangle1[2].east - triangle1[1].east)
                - (triangle1[2].north - triangle1[1].north) * (triangle1[0].east - triangle1[1].east));
        double sign2 = Math.copySign(1.0D, (triangle2[0].north - triangle2[1].north) * (triangle2[2].east - triangle2[1].east)
                - (triangle2[2].north - triangle2[1].north) * (triangle2[0].east - triangle2[1].east));
        return sign1 == sign2;
    }

    /**
     * Matches points when no pair is known, using triangles built from pairs of edges with similar
     * lengths. Returns the number of pairs assigned. Returns −i when point i's only possible
     * partner is already taken. In the single-distance fallback it returns the negative state
     * value.
     */
    public int Confguration(List<SPoint> points1, SPoint.sTypeCS type1, List<SPoint> points2, SPoint.sTypeCS type2, double[] tolerance) {
        int count1 = points1.size();
        int count2 = points2.size();
        // A list of n points has n(n−1)/2 unordered pairs, so 4 points give 6 distances.
        int pairs1 = count1 * (count1 - 1) / 2;
        int pairs2 = count2 * (count2 - 1) / 2;
        double[] distances1 = new double[pairs1];
        double[] distances2 = new double[pairs2];
        boolean found = false;
        for (int i = 0; i < count1 - 1; i++) {
            for (int j = i + 1; j < count1; j++) {
                // Packed index j(j−1)/2 + i for i < j, the same layout as indx_dist. For 4 points,
                // the pairs (0,1), (0,2), (1,2), (0,3), (1,3), (2,3) land at slots 0 to 5.
                int index = j * (j - 1) / 2 + i;
                // A type that is neither CS_BLH nor CS_GRD leaves the distance at 0.
                if (type1 == SPoint.sTypeCS.CS_BLH) {
                    distances1[index] = dist_sf(points1.get(i).north, points1.get(i).east,
                            points1.get(j).north, points1.get(j).east);
                } else if (type1 == SPoint.sTypeCS.CS_GRD) {
                    distances1[index] = dist_pl(points1.get(i).north, points1.get(i).east,
                            points1.get(j).north, points1.get(j).east);
                }
            }
        }
        for (int i = 0; i < count2 - 1; i++) {
            for (int j = i + 1; j < count2; j++) {
                int index = j * (j - 1) / 2 + i;
                if (type2 == SPoint.sTypeCS.CS_BLH) {
                    distances2[index] = dist_sf(points2.get(i).north, points2.get(i).east,
                            points2.get(j).north, points2.get(j).east);
                } else if (type2 == SPoint.sTypeCS.CS_GRD) {
                    distances2[index] = dist_pl(points2.get(i).north, points2.get(i).east,
                            points2.get(j).north, points2.get(j).east);
                }
            }
        }
        int[] matches = new int[count1 * count2];
        int[] matchCounts = new int[count1];
        // group holds two ints for each list-2 pair that GroupVctr finds. It finds at most pairs2
        // of them, so twice the larger pair count is enough.
        int capacity = 2 * ((pairs1 > pairs2) ? pairs1 : pairs2);
        int[] group = new int[capacity];
        int[] previousGroup = new int[capacity];
        SPoint[] triangle1 = new SPoint[3];
        SPoint[] triangle2 = new SPoint[3];
        for (int i = 0; i < 3; i++)
            triangle1[i] = new SPoint();
        for (int i = 0; i < 3; i++)
            triangle2[i] = new SPoint();
        for (int i = 0; i < count1; i++)
            matchCounts[i] = 0;
        // previousPoint is the far end of the last edge from i that had a non-empty group. state
        // is decremented when point i starts its first group and is reset to 0 whenever two list-2
        // pairs sharing a vertex are seen.
        int previousPoint = 0, previousGroupSize = 0, state = 0;
        // For each list-1 point i, walks the edges i–j. Two consecutive edges with matches form a
        // list-1 triangle with apex i. Each list-2 pair from one edge's group that shares a vertex
        // with a pair from the other edge's group forms a list-2 triangle, and its shared vertex
        // is a candidate partner for i.
        for (int i = 0; i < count1; i++) {
            // Row i of matches counts the triangle votes for each list-2 point as i's partner.
            for (int j = 0; j < count2; j++)
                matches[i * count2 + j] = 0;
            int groupsSeen = 0;
            for (int j = 0; j < count1; j++) {
                if (i == j)
                    continue;
                // Edges whose length matches no list-2 distance are skipped, and previousPoint is
                // not moved for them.
                int groupSize = GroupVctr(distances1[indx_dist(i, j)], distances2, pairs2, tolerance, group);
                if (groupSize <= 0)
                    continue;
                // The first matching edge of point i only seeds previousGroup, because a triangle
                // needs two edges.
                if (groupsSeen == 0) {
                    for (int g = 0; g < groupSize; g++) {
                        previousGroup[g * 2 + 0] = group[g * 2 + 0];
                        previousGroup[g * 2 + 1] = group[g * 2 + 1];
                    }
                    groupsSeen++;
                    state--;
                    previousGroupSize = groupSize;
                } else {
                    // The third side of the list-1 triangle joins the two outer points j and
                    // previousPoint.
                    double distance = distances1[indx_dist(j, previousPoint)];
                    triangle1[0] = points1.get(j);
                    // i is placed at index 1 because CndVctr treats index 1 as the apex.
                    triangle1[1] = points1.get(i);
                    triangle1[2] = points1.get(previousPoint);
                    for (int g = 0; g < groupSize; g++) {
                        for (int h = 0; h < previousGroupSize; h++) {
                            int newFirst = group[g * 2 + 0];
                            int newSecond = group[g * 2 + 1];
                            int previousFirst = previousGroup[h * 2 + 0];
                            int previousSecond = previousGroup[h * 2 + 1];
                            // Find the vertex shared by the new and the previous pair
                            int common, newOther, previousOther;
                            if (newFirst == previousFirst || newFirst == previousSecond) {
                                common = newFirst;
                                newOther = newSecond;
                                previousOther = (newFirst == previousFirst) ? previousSecond : previousFirst;
                            } else if (newSecond == previousFirst || newSecond == previousSecond) {
                                common = newSecond;
                                newOther = newFirst;
                                previousOther = (newSecond == previousFirst) ? previousSecond : previousFirst;
                            } else {
                                common = -1;
                                newOther = 0;
                                previousOther = 0;
                            }
                            // Requires a shared vertex and two different outer ends. Otherwise the
                            // two pairs are either disjoint or the same edge, and no triangle
                            // exists.
                            if (common >= 0 && newOther != previousOther) {
                                state = 0;
                                // Packed index of the third side of the list-2 triangle, used to
                                // look up its length.
                                int pairIndex = indx_dist(newOther, previousOther);
                                triangle2[0] = points2.get(newOther);
                                triangle2[1] = points2.get(common);
                                triangle2[2] = points2.get(previousOther);
                                if (CndVctr(triangle1, triangle2, distance, distances2[pairIndex], tolerance)) {
                                    int cell = i * count2 + common;
                                    // matchCounts counts distinct candidates for i, while matches
                                    // counts the votes for each candidate.
                                    if (matches[cell] == 0)
                                        matchCounts[i]++;
                                    matches[cell]++;
                                }
                            }
                        }
                    }
                    // The current group becomes the previous one, so only consecutive edges are
                    // combined. For i = 0 and j = 1, 2, 3, the triangles are (1,0,2) and (2,0,3).
                    for (int g = 0; g < groupSize; g++) {
                        previousGroup[g * 2 + 0] = group[g * 2 + 0];
                        previousGroup[g * 2 + 1] = group[g * 2 + 1];
                    }
                    groupsSeen++;
                    previousGroupSize = groupSize;
                }
                previousPoint = j;
            }
        }
        int totalMatches = 0;
        for (int i = 0; i < count1; i++)
            totalMatches += matchCounts[i];
        // No triangle votes, together with a negative state, means some distances matched but
        // never two that share a vertex. The match then falls back to a single distance.
        if (state < 0 && totalMatches == 0) {
            // Only single vectors matched: take the first matching distance pair
            int index2 = -1;
            int index1 = -1;
            // Both indices start at −1 and are incremented before use, so the first agreeing pair
            // in packed order wins.
            while (index1 < pairs1 && !found) {
                index1++;
                index2 = -1;
                while (index2 < pairs2 && !found) {
                    index2++;
                    if (Prdl(distances1[index1], distances2[index2], tolerance))
                        found = true;
                }
            }
            // Decodes both packed indices back into their two point indices.
            int first1 = indx_dist_inv_i(index1);
            int second1 = indx_dist_inv_j(index1);
            int first2 = indx_dist_inv_i(index2);
            int second2 = indx_dist_inv_j(index2);
            // OneVectr decides which end of the list-1 edge goes with which end of the list-2
            // edge.
            OneVectr(first1, points1.get(first1), second1, points1.get(second1),
                    first2, points2.get(first2), second2, points2.get(second2));
            return state;
        }
        // Assignment phase. Rows are handled in index order, so a lower-numbered point gets the
        // first claim on a shared candidate.
        int assigned = 0;
        for (int i = 0; i < count1; i++) {
            if (matchCounts[i] <= 0)
                continue;
            // A single candidate is assigned directly. If another point already took it, −i is
            // returned; for i = 0 that value is 0.
            if (matchCounts[i] == 1) {
                for (int j = 0; j < count2; j++) {
                    if (matches[i * count2 + j] <= 0)
                        continue;
                    assigned++;
                    if (points2.get(j).ine != -1)
                        return -i;
                    points1.get(i).ine = j;
                    points2.get(j).ine = i;
                }
                continue;
            }
            // With several candidates, the first free one in column order is taken. If every
            // candidate is already taken, −i is returned.
            int seen = 0;
            for (int j = 0; j < count2; j++) {
                if (matches[i * count2 + j] <= 0)
                    continue;
                seen++;
                if (points2.get(j).ine == -1) {
                    points1.get(i).ine = j;
                    points2.get(j).ine = i;
                    assigned++;
                    break;
                }
                if (seen == matchCounts[i])
                    return -i;
            }
        }
        return assigned;
    }

    /**
     * With exactly one known pair, compares the distances from the list-1 anchor to every other
     * list-1 point with the distances from its partner to every other list-2 point. One agreement
     * is recorded and returns 2, counting the anchor pair. No agreement returns 1.
     */
    public int ConfgurationOne(List<SPoint> points1, SPoint.sTypeCS type1, List<SPoint> points2, SPoint.sTypeCS type2, double[] tolerance) {
        int count1 = points1.size();
        int count2 = points2.size();
        int anchor;
        // The anchor is the first list-1 point that already has a partner.
        for (anchor = 0; points1.get(anchor).ine < 0 && anchor < count1; anchor++);
        int anchorMatch = points1.get(anchor).ine;
        // The anchor is left out, so each array holds count − 1 distances and the points after the
        // anchor move one slot down.
        double[] distances1 = new double[count1 - 1];
        double[] distances2 = new double[count2 - 1];
        int n = 0;
        for (int i = 0; i < count1; i++) {
            if (i == anchor)
                continue;
            if (type1 == SPoint.sTypeCS.CS_BLH) {
                distances1[n] = dist_sf(points1.get(anchor).north, points1.get(anchor).east,
                        points1.get(i).north, points1.get(i).east);
            } else if (type1 == SPoint.sTypeCS.CS_GRD) {
                distances1[n] = dist_pl(points1.get(anchor).north, points1.get(anchor).east,
                        points1.get(i).north, points1.get(i).east);
            }
            n++;
        }
        n = 0;
        for (int i = 0; i < count2; i++) {
            if (i == anchorMatch)
                continue;
            if (type2 == SPoint.sTypeCS.CS_BLH) {
                distances2[n] = dist_sf(points2.get(anchorMatch).north, points2.get(anchorMatch).east,
                        points2.get(i).north, points2.get(i).east);
            } else if (type2 == SPoint.sTypeCS.CS_GRD) {
                distances2[n] = dist_pl(points2.get(anchorMatch).north, points2.get(anchorMatch).east,
                        points2.get(i).north, points2.get(i).east);
            }
            n++;
        }
        int cells = count2 * count1;
        int[] matches = new int[cells];
        int[] matchCounts = new int[count1];
        for (int i = 0; i < cells; i++)
            matches[i] = 0;
        for (int i = 0; i < count1; i++)
            matchCounts[i] = 0;
        int total = 0;
        int result = 1;
        int row;
        for (row = 0; row < count1; row++) {
            // Maps a row to its compacted slot. With anchor 2, rows 0 and 1 use slots 0 and 1, and
            // row 3 uses slot 2.
            int index1 = (row > anchor) ? row - 1 : row;
            if (row == anchor)
                continue;
            for (int column = 0; column < count2; column++) {
                int index2 = (column > anchorMatch) ? column - 1 : column;
                // The partner's own column is skipped, so index2 never refers to the slot that was
                // left out.
                if (column != anchorMatch && Prdl(distances1[index1], distances2[index2], tolerance)) {
                    matches[row * count2 + column] = 1;
                    matchCounts[row]++;
                    total++;
                }
            }
        }
        // Exactly one agreeing distance: its two far ends are paired, and the search loops below
        // stop at it because it is the only non-zero cell.
        if (total == 1) {
            int matchRow;
            for (matchRow = 0; matchCounts[matchRow] == 0; matchRow++)
                ;
            int matchColumn;
            for (matchColumn = 0; matches[matchRow * count2 + matchColumn] == 0; matchColumn++)
                ;
            points1.get(matchRow).ine = matchColumn;
            points2.get(matchColumn).ine = matchRow;
            result = 2;
        } else if (total > 1) {
            int firstRow;
            for (firstRow = 0; matchCounts[firstRow] == 0; firstRow++)
                ;
            SPoint[] triangle = new SPoint[3];
            // Unfinished branch: the index starts at count1 and is never bounded, so this ends in an ArrayIndexOutOfBoundsException
            while (true) {
                triangle[row] = new SPoint();
                row++;
            }
        }
        return result;
    }

    /**
     * Entry point. Lists with a single point return 0 at once. Known pairs are counted in the
     * shorter list, or in list 2 when both lists have the same size. SeveralPointsLocalization
     * receives only tolerance[0], because tolerance[1] is multiplied by zero.
     */
    public int FindIdenticalPoints(List<SPoint> points1, SPoint.sTypeCS type1, List<SPoint> points2, SPoint.sTypeCS type2, double[] tolerance) {
        int known = 0;
        int count1 = points1.size();
        int count2 = points2.size();
        if (count1 == 1 || count2 == 1)
            return 0;
        if (count1 < count2) {
            for (int i = 0; i < count1; i++) {
                if (points1.get(i).ine >= 0)
                    known++;
            }
        } else {
            for (int i = 0; i < count2; i++) {
                if (points2.get(i).ine >= 0)
                    known++;
            }
        }
        int result = 0;
        // When both lists are geographic, coordinate closeness is used whatever the known count.
        // IdenticalPnt_Coo returns the known count itself when it is non-zero.
        if (type1 == type2 && type1 == SPoint.sTypeCS.CS_BLH) {
            result = IdenticalPnt_Coo(points1, type1, points2, type2, tolerance);
            return result;
        }
        if (known == 0) {
            result = Confguration(points1, type1, points2, type2, tolerance);
            return result;
        }
        if (known == 1) {
            result = ConfgurationOne(points1, type1, points2, type2, tolerance);
            return result;
        }
        result = SeveralPointsLocalization(points1, type1, points2, type2, known, tolerance[0] + tolerance[1] * 0.0D);
        return result;
    }

    /**
     * For each list-1 point, takes the first list-2 point whose north and east differences are
     * both below tolerance, which is a square window. Scanning stops once found equals the smaller
     * count. Returns the number of points matched.
     */
    public int FindIdenticalPoints(double[] coordinates1, int count1, double[] coordinates2, int count2, double tolerance, int[] result) {
        int limit = (count1 <= count2) ? count1 : count2;
        int found = 0;
        for (int i = 0; i < count1; i++) {
            if (found == limit)
                break;
            for (int j = 0; j < count2; j++) {
                if (Math.abs(coordinates1[i * 2 + 0] - coordinates2[j * 2 + 0]) < tolerance && Math.abs(coordinates1[i * 2 + 1] - coordinates2[j * 2 + 1]) < tolerance) {
                    result[i] = j;
                    found++;
                }
                // The inner loop stops once result[i] is non-negative, so the caller must fill
                // result with −1. Any other preset value would end the scan after j = 0.
                if (result[i] >= 0)
                    break;
            }
        }
        return found;
    }

    /**
     * Collects every packed index whose distance agrees with distance under Prdl, decodes it into
     * its point pair (lower index first) and stores the pair at pairs[2k] and pairs[2k+1]. Returns
     * k, the number of pairs found, so pairs needs room for 2·count ints.
     */
    public int GroupVctr(double distance, double[] distances, int count, double[] tolerance, int[] pairs) {
        int found = 0;
        for (int i = 0; i < count; i++) {
            if (Prdl(distance, distances[i], tolerance)) {
                int first = indx_dist_inv_i(i);
                int second = indx_dist_inv_j(i);
                pairs[found * 2 + 0] = first;
                pairs[found * 2 + 1] = second;
                found++;
            }
        }
        return found;
    }

    /**
     * Pairs points of two geographic lists, with coordinates in radians, by closeness. Returns −1
     * for any other types. Returns the existing count when some pairs are already known. Otherwise
     * returns the number of new pairs, or defers to Confguration when a point has several close
     * partners.
     */
    public int IdenticalPnt_Coo(List<SPoint> points1, SPoint.sTypeCS type1, List<SPoint> points2, SPoint.sTypeCS type2, double[] tolerance) {
        if (type1 != type2 || type1 != SPoint.sTypeCS.CS_BLH)
            return -1;
        int count1 = points1.size();
        int count2 = points2.size();
        int candidates = 0, known = 0;
        int firstKnown = -1, firstKnownMatch = 0;
        if (count1 < count2) {
            for (int i = 0; i < count1; i++) {
                if (points1.get(i).ine >= 0) {
                    known++;
                    if (firstKnown < 0) {
                        firstKnownMatch = points1.get(i).ine;
                        firstKnown = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < count2; i++) {
                if (points2.get(i).ine >= 0) {
                    known++;
                    if (firstKnown < 0) {
                        firstKnownMatch = points2.get(i).ine;
                        firstKnown = i;
                    }
                }
            }
        }
        if (known != 0)
            return known;
        int[] matches = new int[count1 * count2];
        int[] matchCounts = new int[count1];
        for (int i = 0; i < count1; i++)
            matchCounts[i] = 0;
        boolean ambiguous = false;
        for (int i = 0; i < count1; i++) {
            // The longitude difference is scaled by cos(latitude) so that east-west differences
            // compare with north-south ones on the same footing.
            double cosLatitude = Math.cos(points1.get(i).north);
            for (int j = 0; j < count2; j++) {
                int cell = i * count2 + j;
                if (IsIdtcl(points1.get(i), points2.get(j), cosLatitude)) {
                    matches[cell] = 1;
                    // Being close to more than one list-2 point makes position alone ambiguous, so
                    // triangle matching decides instead.
                    if (++matchCounts[i] > 1)
                        ambiguous = true;
                    candidates++;
                    continue;
                }
                matches[cell] = 0;
            }
        }
        // A single candidate is assigned directly. The search loops stop at it because it is the
        // only non-zero cell.
        if (candidates == 1) {
            int row;
            for (row = 0; matchCounts[row] == 0; row++) {
            }
            int column;
            for (column = 0; matches[row * count2 + column] == 0; column++) {
            }
            points1.get(row).ine = column;
            points2.get(column).ine = row;
            known = 1;
            return known;
        }
        if (candidates > 1) {
            if (ambiguous) {
                known = Confguration(points1, type1, points2, type2, tolerance);
                return known;
            }
            // This limit is compared with the offsets below, which are in metres.
            double limit = tolerance[0] + tolerance[1] * 500.0D;
            // Each candidate: point index in list 1, point index in list 2, number of agreeing offsets
            int[] candidatePairs = new int[candidates * 3];
            int row;
            for (row = 0; matchCounts[row] == 0; row++) {
            }
            int stored = 0;
            boolean more = true;
            // Stores every candidate as (list-1 index, list-2 index, votes) in row-major order and
            // stops after the last one.
            for (; row < count1 && more; row++) {
                if (matchCounts[row] > 0) {
                    for (int column = 0; column < count2 && more; column++) {
                        if (matches[row * count2 + column] > 0) {
                            candidatePairs[stored * 3 + 0] = row;
                            candidatePairs[stored * 3 + 1] = column;
                            candidatePairs[stored * 3 + 2] = 0;
                            if (++stored == candidates)
                                more = false;
                        }
                    }
                }
            }
            known = 0;
            // Offsets between the two candidates in metres
            double[] offsets = new double[2 * candidates];
            // The angular differences are multiplied by 6.371E06, and the east difference is first
            // scaled by cos(latitude), to turn each candidate's offset into metres.
            for (int i = 0; i < candidates; i++) {
                double cosLatitude = Math.cos(points1.get(candidatePairs[i * 3 + 0]).north);
                offsets[i * 2 + 0] = (points1.get(candidatePairs[i * 3 + 0]).north
                        - points2.get(candidatePairs[i * 3 + 1]).north) * 6.371E06;
                offsets[i * 2 + 1] = (points1.get(candidatePairs[i * 3 + 0]).east
                        - points2.get(candidatePairs[i * 3 + 1]).east) * cosLatitude * 6.371E06;
            }
            // Candidate i gains one vote for each other candidate whose offset is within the limit
            // on either axis. Candidates that share a common shift therefore reinforce each other.
            for (int i = 0; i < candidates; i++) {
                for (int j = 0; j < candidates; j++) {
                    if (i == j)
                        continue;
                    double northDifference = Math.abs(offsets[i * 2 + 0] - offsets[j * 2 + 0]);
                    double eastDifference = Math.abs(offsets[i * 2 + 1] - offsets[j * 2 + 1]);
                    if (northDifference < limit || eastDifference < limit)
                        candidatePairs[i * 3 + 2]++;
                }
            }
            // The candidate with the most votes becomes the reference. On a tie, the lowest index
            // wins.
            int best = candidatePairs[2];
            int bestIndex = 0;
            for (int i = 1; i < candidates; i++) {
                int votes = candidatePairs[i * 3 + 2];
                if (votes > best) {
                    bestIndex = i;
                    best = votes;
                }
            }
            // Assigns each candidate whose north offset is within the limit of the reference's
            // north offset and whose east offset differs from the reference's by more than zero.
            // The reference itself has zero difference and is not assigned by this test.
            for (int i = 0; i < candidates; i++) {
                if (Math.abs(offsets[bestIndex * 2 + 0] - offsets[i * 2 + 0]) < limit &&
                        Math.abs(offsets[bestIndex * 2 + 1] - offsets[i * 2 + 1]) > 0.0D) {
                    points1.get(candidatePairs[i * 3 + 0]).ine = candidatePairs[i * 3 + 1];
                    points2.get(candidatePairs[i * 3 + 1]).ine = candidatePairs[i * 3 + 0];
                    known++;
                }
            }
        }
        return known;
    }

    /**
     * Two geographic points count as identical when both the latitude difference and the longitude
     * difference, scaled by the given cosine, fall below a fixed angular limit.
     */
    public boolean IsIdtcl(SPoint point1, SPoint point2, double cosLatitude) {
        double northDifference = Math.abs(point1.north - point2.north);
        double eastDifference = Math.abs((point1.east - point2.east) * cosLatitude);
        double limit = 8.242E-5D;
        if (northDifference < limit && eastDifference < limit)
            return true;
        return false;
    }

    /**
     * Pairs the ends of one matched distance: points 1 and 2 from list 1 with points 3 and 4 from
     * list 2. Ends go together when both edges run the same way in north. When the two list-1
     * norths are equal, east decides instead. Example: norths 10 and 5 against 7 and 2 pair 1 with
     * 3 and 2 with 4.
     */
    public void OneVectr(int index1, SPoint point1, int index2, SPoint point2, int index3, SPoint point3, int index4, SPoint point4) {
        boolean sameDirection;
        if (point1.north > point2.north) {
            sameDirection = point3.north > point4.north;
        } else if (point1.north < point2.north) {
            sameDirection = point3.north < point4.north;
        } else {
            // With equal norths, when point 1's east is not greater than point 2's, no ine field
            // is written.
            if (!(point1.east > point2.east))
                return;
            sameDirection = point3.east > point4.east;
        }
        if (sameDirection) {
            point1.ine = index3;
            point2.ine = index4;
            point3.ine = index1;
            point4.ine = index2;
        } else {
            point1.ine = index4;
            point2.ine = index3;
            point3.ine = index2;
            point4.ine = index1;
        }
    }

    /**
     * Two distances agree when they differ by less than a fixed part plus a part proportional to
     * their mean. Example: tolerance {0.05, 0.001} with distances 100 and 100.1 gives a limit of
     * 0.05 + 0.10005 = 0.15005, and the difference 0.1 is below it.
     */
    public boolean Prdl(double distance1, double distance2, double[] tolerance) {
        double limit = tolerance[0] + 0.5D * (distance1 + distance2) * tolerance[1];
        if (Math.abs(distance1 - distance2) < limit)
            return true;
        return false;
    }

    /**
     * With several known pairs, gathers the coordinates of those pairs, fits a translation,
     * rotation and scale with CalcPlaneParam, maps every list-1 point with the fitted parameters
     * and matches the points by closeness. Returns the number of matches found. New pairs are
     * written only when that number exceeds known.
     */
    public int SeveralPointsLocalization(List<SPoint> points1, SPoint.sTypeCS type1, List<SPoint> points2, SPoint.sTypeCS type2, int known, double tolerance) {
        int count1 = points1.size();
        int count2 = points2.size();
        double[] coordinates1 = new double[count1 * 2];
        double[] coordinates2 = new double[count2 * 2];
        int k = 0;
        double[] projected;
        // Walks the shorter list, or list 1 on a tie. k is capped at known, so at most known pairs
        // fill the first slots of the arrays.
        if (count1 <= count2) {
            for (int i = 0; i < count1; i++) {
                if (points1.get(i).ine >= 0 && k < known) {
                    if (type1 == SPoint.sTypeCS.CS_BLH) {
                        // Geographic points are passed through stereographic_inv, with the list's
                        // first point as origin, scale 1 and no false offsets.
                        projected = stereographic_inv(points1.get(0).north, points1.get(0).east, 1.0D, 0.0D, 0.0D,
                                points1.get(i).north,
                                points1.get(i).east);
                        coordinates1[k * 2 + 0] = projected[0];
                        coordinates1[k * 2 + 1] = projected[1];
                    } else if (type1 == SPoint.sTypeCS.CS_GRD) {
                        coordinates1[k * 2 + 0] = points1.get(i).north;
                        coordinates1[k * 2 + 1] = points1.get(i).east;
                    }
                    int match = points1.get(i).ine;
                    if (type2 == SPoint.sTypeCS.CS_BLH) {
                        projected = stereographic_inv(points2.get(0).north, points2.get(0).east, 1.0D, 0.0D, 0.0D,
                                points2.get(match).north,
                                points2.get(match).east);
                        coordinates2[k * 2 + 0] = projected[0];
                        coordinates2[k * 2 + 1] = projected[1];
                    } else if (type2 == SPoint.sTypeCS.CS_GRD) {
                        coordinates2[k * 2 + 0] = points2.get(match).north;
                        coordinates2[k * 2 + 1] = points2.get(match).east;
                    }
                    k++;
                }
            }
        } else {
            for (int i = 0; i < count2; i++) {
                if (points2.get(i).ine >= 0 && k < known) {
                    if (type2 == SPoint.sTypeCS.CS_BLH) {
                        projected = stereographic_inv(points2.get(0).north, points2.get(0).east, 1.0D, 0.0D, 0.0D,
                                points2.get(i).north,
                                points2.get(i).east);
                        coordinates2[k * 2 + 0] = projected[0];
                        coordinates2[k * 2 + 1] = projected[1];
                    } else if (type2 == SPoint.sTypeCS.CS_GRD) {
                        coordinates2[k * 2 + 0] = points2.get(i).north;
                        coordinates2[k * 2 + 1] = points2.get(i).east;
                    }
                    int match = points2.get(i).ine;
                    if (type1 == SPoint.sTypeCS.CS_BLH) {
                        projected = stereographic_inv(points1.get(0).north, points1.get(0).east, 1.0D, 0.0D, 0.0D,
                                points1.get(match).north,
                                points1.get(match).east);
                        coordinates1[k * 2 + 0] = projected[0];
                        coordinates1[k * 2 + 1] = projected[1];
                    } else if (type1 == SPoint.sTypeCS.CS_GRD) {
                        coordinates1[k * 2 + 0] = points1.get(match).north;
                        coordinates1[k * 2 + 1] = points1.get(match).east;
                    }
                    k++;
                }
            }
        }
        // All three flags are set, so translation, rotation and scale are all fitted.
        int[] flags = {1, 1, 1};
        double[] parameters = new double[4];
        CalcPlaneParam(coordinates1, coordinates2, known, flags, 3, parameters);
        // parameters[2] holds the fitted angle, so its cosine and sine are computed once for all
        // points.
        double cos = Math.cos(parameters[2]);
        double sin = Math.sin(parameters[2]);
        for (int i = 0; i < count1; i++) {
            coordinates1[i * 2 + 0] = parameters[0] + parameters[2] * (points1.get(i).north * cos + points1.get(i).east * sin);
            coordinates1[i * 2 + 1] = parameters[1] + parameters[2] * (points1.get(i).east * cos - points1.get(i).north * sin);
        }
        for (int i = 0; i < count2; i++) {
            // List-2 points are compared in their raw coordinates.
            coordinates2[i * 2 + 0] = points2.get(i).north;
            coordinates2[i * 2 + 1] = points2.get(i).east;
        }
        // −1 is required by the array form of FindIdenticalPoints, which uses a non-negative entry
        // to stop its scan.
        int[] found = new int[count1];
        for (int i = 0; i < count1; i++)
            found[i] = -1;
        int foundCount = FindIdenticalPoints(coordinates1, count1, coordinates2, count2, tolerance, found);
        // Only list-1 points still without a partner are updated, and then only when the fit found
        // more matches than were already known.
        if (foundCount > known)
            for (int i = 0; i < count1; i++) {
                if (points1.get(i).ine < 0 &&
                        found[i] >= 0) {
                    points1.get(i).ine = found[i];
                    points2.get(found[i]).ine = i;
                }
            }
        return foundCount;
    }

    /**
     * Planar Euclidean distance. A squared distance at or below 1e-9, that is a distance up to
     * about 3.2e-5, is reported as 0. Example: (0,0) to (3,4) gives 5.
     */
    public double dist_pl(double north1, double east1, double north2, double east2) {
        double northDifference = north1 - north2;
        double eastDifference = east1 - east2;
        double squared = northDifference * northDifference + eastDifference * eastDifference;
        if (squared > 1e-09) {
            return Math.sqrt(squared);
        }
        return 0.0D;
    }

    public double dist_sf(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Works from sines and cosines of half angles. The full-angle values then follow from cos
        // x = c² − s² and sin x = 2sc, and the half-difference values from the subtraction
        // formulas.
        double half = latitude1 / 2.0D;
        double cosLat1 = Math.cos(half);
        double sinLat1 = Math.sin(half);
        half = longitude1 / 2.0D;
        double cosLon1 = Math.cos(half);
        double sinLon1 = Math.sin(half);
        half = latitude2 / 2.0D;
        double cosLat2 = Math.cos(half);
        double sinLat2 = Math.sin(half);
        half = longitude2 / 2.0D;
        double cosLon2 = Math.cos(half);
        double sinLon2 = Math.sin(half);
        double cosFullLon1 = cosLon1 * cosLon1 - sinLon1 * sinLon1;
        double cosFullLon2 = cosLon2 * cosLon2 - sinLon2 * sinLon2;
        // sin(lon2)·cos(lon1) − sin(lon1)·cos(lon2), which equals sin(lon2 − lon1).
        double sinLonDifference = sinLon2 * 2.0D * cosLon2 * cosFullLon1 - sinLon1 * 2.0D * cosLon1 * cosFullLon2;
        double cosFullLat1 = cosLat1 * cosLat1 - sinLat1 * sinLat1;
        double cosFullLat2 = cosLat2 * cosLat2 - sinLat2 * sinLat2;
        double sinFullLat1 = sinLat1 * 2.0D * cosLat1;
        double sinFullLat2 = sinLat2 * 2.0D * cosLat2;
        // sin((lat1 − lat2)/2) and sin((lon1 − lon2)/2), by the angle subtraction formula on the
        // half angles.
        double sinHalfLatDifference = sinLat1 * cosLat2 - cosLat1 * sinLat2;
        double sinHalfLonDifference = sinLon1 * cosLon2 - cosLon1 * sinLon2;
        // sqrt(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlon/2)), which is the haversine expression
        // for the sine of half the central angle.
        double haversine = Math.sqrt(sinHalfLatDifference * sinHalfLatDifference
                + sinHalfLonDifference * sinHalfLonDifference * cosFullLat1 * cosFullLat2);
        double cosAngle;
        double factor;
        // Below 8.5e-06 the small-distance expressions are used.
        if (haversine <= 8.5e-06) {
            cosAngle = 1.0D - haversine * 2.0D;
            factor = Math.sin(haversine) * 2.0D;
        } else {
            // Spherical law of cosines. The product 4·sinλ1·cosλ1·sinλ2·cosλ2 is
            // sin(lon1)·sin(lon2), so the bracket equals cos(lon1 − lon2).
            cosAngle = sinFullLat1 * sinFullLat2 + cosFullLat1 * cosFullLat2
                    * (cosFullLon1 * cosFullLon2 + sinLon1 * 4.0D * cosLon1 * sinLon2 * cosLon2);
            factor = Math.cos(cosAngle);
        }
        // The azimuth comes from atan2 only while cosAngle is below 1. For coincident points it is
        // taken as 0.
        double cosAzimuth = Math.cos(cosAngle < 1.0D
                ? Math.atan2(cosFullLat2 * cosFullLat1 * sinLonDifference, sinFullLat2 - cosAngle * sinFullLat1) : 0.0D);
        // Radius of curvature on the WGS84 ellipsoid in the direction of the azimuth
        return factor * (6.378137E06 / Math.sqrt(1.0D - 0.00669438006998 * sinFullLat1 * sinFullLat1) * 0.99330561993002
                / (0.99330561993002 + 0.00669438006998 * cosAzimuth * cosAzimuth * cosFullLat1 * cosFullLat1));
    }

    /**
     * Packed index of an unordered pair of points, so the order of the arguments does not matter.
     * Equal arguments return −1. Example: (2,5) and (5,2) both give 5·4/2 + 2 = 12.
     */
    public int indx_dist(int first, int second) {
        int base;
        if (first == second)
            return -1;
        if (first < second) {
            base = second * (second - 1) / 2;
            return base + first;
        }
        base = first * (first - 1) / 2;
        return base + second;
    }

    /**
     * The larger index j is floor((sqrt(8k + 1) + 1)/2), and the smaller is k − j(j−1)/2. Example:
     * k = 12 gives sqrt(97) ≈ 9.85, so j = 5 and i = 12 − 10 = 2.
     */
    public int indx_dist_inv_i(int index) {
        int row = (int) ((Math.sqrt(8.0D * index + 1.0D) + 1.0D) / 2.0D);
        int base = row * (row - 1) / 2;
        return index - base;
    }

    /**
     * Returns the larger index of packed pair k, by the same formula. Example: k = 0 gives j = 1,
     * and k = 12 gives j = 5.
     */
    public int indx_dist_inv_j(int index) {
        int row = (int) ((Math.sqrt(8.0D * index + 1.0D) + 1.0D) / 2.0D);
        return row;
    }

    /**
     * Inverse of an ellipsoidal stereographic projection. Turns a northing and easting relative to
     * the origin into latitude and longitude in radians, returned as {latitude, longitude}. Each
     * latitude iteration stops after 20 rounds or once successive values differ by no more than
     * 1e-12.
     */
    public double[] stereographic_inv(double originLatitude, double originLongitude, double scale, double falseNorthing, double falseEasting, double northing, double easting) {
        double eccentricity = Math.sqrt(0.00669438006998);
        double north = northing - falseNorthing;
        double east = easting - falseEasting;
        double sinOrigin = Math.sin(originLatitude);
        double rho = east * east + north * north;
        // rho is the distance from the projection centre. The square root is skipped at 0, where
        // it would not change the value anyway.
        if (rho > 0.0D)
            rho = Math.sqrt(rho);
        double latitude;
        // An origin within 1e-12 of π/2 takes the polar branch. Every other origin takes the
        // oblique branch, which works through the conformal latitude.
        if (Math.abs(originLatitude - Math.PI / 2.0D) > 1e-12) {
            // m = cos φ0 / sqrt(1 − e²·sin²φ0), using the eccentricity squared that is also used
            // in dist_sf.
            double m = Math.cos(originLatitude) / Math.sqrt(1.0D - 0.00669438006998 * sinOrigin * sinOrigin);
            double ratio = Math.sqrt((sinOrigin + 1.0D) / (1.0D - sinOrigin));
            double eSin = sinOrigin * eccentricity;
            double halfEccentricity = eccentricity / 2.0D;
            // Conformal latitude of the origin
            double chi = Math.atan(ratio * Math.pow((1.0D - eSin) / (eSin + 1.0D), halfEccentricity)) * 2.0D - Math.PI / 2.0D;
            double cosChi = Math.cos(chi);
            double sinChi = Math.sin(chi);
            // Points within 0.0001 of the centre keep the origin's conformal latitude and
            // longitude.
            if (!(rho < 0.0001)) {
                double rhoCos = rho * cosChi;
                double c = Math.atan(rhoCos / (1.2756274E07 * scale * m)) * 2.0D;
                double cosC = Math.cos(c);
                double sinC = Math.sin(c);
                chi = Math.asin(cosC * sinChi + north * sinC * cosChi / rho);
                Math.cos(chi);
                originLongitude += Math.atan(east * sinC / (rhoCos * cosC - north * sinChi * sinC));
            }
            double previous = chi;
            int iteration = 0;
            while (true) {
                double sinPrevious = Math.sin(previous);
                double tan = Math.tan(Math.PI / 4.0D + chi / 2.0D);
                double eSinPrevious = sinPrevious * eccentricity;
                // Converts the conformal latitude back to geodetic latitude by fixed-point
                // iteration, because the formula needs the sine of the latitude it is solving for.
                latitude = Math.atan(tan * Math.pow((eSinPrevious + 1.0D) / (1.0D - eSinPrevious), halfEccentricity)) * 2.0D - Math.PI / 2.0D;
                if (++iteration >= 20 || !(Math.abs(latitude - previous) > 1e-12))
                    break;
                previous = latitude;
            }
        } else {
            if (originLatitude < 0.0D) {
                east = -east;
                north = -north;
                originLongitude = -originLongitude;
            }
            double onePlus = eccentricity + 1.0D;
            double power = Math.pow(onePlus, onePlus);
            double oneMinus = 1.0D - eccentricity;
            // t comes from rho, the eccentricity terms (1+e)^(1+e) and (1−e)^(1−e), and the scale.
            // It seeds the latitude iteration at π/2 − 2·atan(t).
            double t = rho * Math.sqrt(power * Math.pow(oneMinus, oneMinus)) / (1.2756274E07 * scale);
            double previous = Math.PI / 2.0D - Math.atan(t) * 2.0D;
            int iteration = 0;
            while (true) {
                double eSin = Math.sin(previous) * eccentricity;
                latitude = Math.PI / 2.0D - Math.atan(Math.pow((1.0D - eSin) / (eSin + 1.0D), eccentricity / 2.0D) * t) * 2.0D;
                if (++iteration >= 20 || !(Math.abs(latitude - previous) > 1e-12))
                    break;
                previous = latitude;
            }
            // The longitude comes from the direction of the point seen from the pole. atan gives
            // only half the circle, so π is added or subtracted when the slope is negative, and
            // the result is then wrapped into [−π, π].
            double slope = -east / north;
            originLongitude = Math.atan(slope) + originLongitude;
            if (slope < 0.0D) {
                if (east >= 0.0D) {
                    originLongitude += Math.PI;
                } else {
                    originLongitude -= Math.PI;
                }
            }
            if (originLatitude < 0.0D)
                originLongitude = -originLongitude;
            if (originLongitude > Math.PI)
                originLongitude -= 2.0D * Math.PI;
            if (originLongitude < -Math.PI)
                originLongitude = 2.0D * Math.PI + originLongitude;
        }
        return new double[]{latitude, originLongitude};
    }
}
