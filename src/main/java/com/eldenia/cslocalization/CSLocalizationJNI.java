/*
 * Declares the Java entry points of a native localization library as static native functions,
 * grouped by native type. The types are point-record vectors, GNSS time stamps, covariance
 * matrices, point records, plane-and-vertical localization routines, a distance threshold, double
 * vectors, and localization parameters with their option constants. Native objects are reached
 * through long values: a new_ function returns one, per-object functions take it together with a
 * wrapper object of the matching Java type, and delete_ takes it back. Any call made before the
 * library that implements these methods is loaded throws UnsatisfiedLinkError.
 */
package com.eldenia.cslocalization;

/**
 * Abstract and holding only static members, so it serves as a namespace and is not instantiated
 * itself.
 */
public abstract class CSLocalizationJNI {
	/**
	 * The numeric suffix separates overloads with different parameters: the _0 form takes nothing
	 * and the _1 form takes one long.
	 */
	public final native static long new_PointInfoVector__SWIG_0();
	public final native static long new_PointInfoVector__SWIG_1(long jarg1);
	/**
	 * Size and capacity come back as long, while get and set below index with int, so a loop
	 * bounded by size has to narrow the bound to int.
	 */
	public final native static long PointInfoVector_size(long jarg1, PointInfoVector jarg1_);
	public final native static long PointInfoVector_capacity(long jarg1, PointInfoVector jarg1_);
	public final native static void PointInfoVector_reserve(long jarg1, PointInfoVector jarg1_, long jarg2);
	/**
	 * reserve takes a long count, matching the long returned by capacity.
	 */
	public final native static boolean PointInfoVector_isEmpty(long jarg1, PointInfoVector jarg1_);
	public final native static void PointInfoVector_clear(long jarg1, PointInfoVector jarg1_);
	/**
	 * Elements are passed in as a long plus their PointInfo wrapper, but get returns only a long,
	 * not a wrapper.
	 */
	public final native static void PointInfoVector_add(long jarg1, PointInfoVector jarg1_, long jarg2, PointInfo jarg2_);
	public final native static long PointInfoVector_get(long jarg1, PointInfoVector jarg1_, int jarg2);
	public final native static void PointInfoVector_set(long jarg1, PointInfoVector jarg1_, int jarg2, long jarg3, PointInfo jarg3_);
	/**
	 * delete_ functions take only the long value, with no wrapper argument.
	 */
	public final native static void delete_PointInfoVector(long jarg1);
	/**
	 * Conversions come in a one-vector and a two-vector form. All of them return void, so any
	 * result is seen only through the vectors passed in.
	 */
	public final native static void PointInfo_Deg2Rad__SWIG_0(long jarg1, PointInfoVector jarg1_);
	public final native static void PointInfo_Deg2Rad__SWIG_1(long jarg1, PointInfoVector jarg1_, long jarg2, PointInfoVector jarg2_);
	public final native static void PointInfo_Rad2Deg__SWIG_0(long jarg1, PointInfoVector jarg1_);
	public final native static void PointInfo_Rad2Deg__SWIG_1(long jarg1, PointInfoVector jarg1_, long jarg2, PointInfoVector jarg2_);
	/**
	 * Takes a point vector and a boolean flag and returns a long rather than a wrapper object.
	 */
	public final native static long PointInfo_Average(long jarg1, PointInfoVector jarg1_, boolean jarg2);
	public final native static long new_GnssTime();
	public final native static void delete_GnssTime(long jarg1);
	/**
	 * Each time field, from year down to milliseconds, is an int get/set pair; IsValid and Clear
	 * further down act on the record as a whole.
	 */
	public final native static void GnssTime_wYear_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wYear_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wMonth_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wMonth_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wDayOfWeek_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wDayOfWeek_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wDay_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wDay_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wHour_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wHour_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wMinute_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wMinute_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wSecond_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wSecond_get(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_wMilliseconds_set(long jarg1, GnssTime jarg1_, int jarg2);
	public final native static int GnssTime_wMilliseconds_get(long jarg1, GnssTime jarg1_);
	public final native static boolean GnssTime_IsValid(long jarg1, GnssTime jarg1_);
	public final native static void GnssTime_Clear(long jarg1, GnssTime jarg1_);
	/**
	 * Ten double get/set pairs, one for each unordered pair of X, Y, Z and T, including each with
	 * itself: XY is present, but YX is not.
	 */
	public final native static double CovarianceMatrix_XX_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_XX_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_YY_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_YY_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_ZZ_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_ZZ_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_XY_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_XY_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_XZ_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_XZ_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_YZ_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_YZ_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_XT_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_XT_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_YT_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_YT_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_ZT_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_ZT_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static double CovarianceMatrix_TT_get(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_TT_set(long jarg1, CovarianceMatrix jarg1_, double jarg2);
	public final native static boolean CovarianceMatrix_isEmpty(long jarg1, CovarianceMatrix jarg1_);
	public final native static void CovarianceMatrix_Clear(long jarg1, CovarianceMatrix jarg1_);
	public final native static void delete_CovarianceMatrix(long jarg1);
	/**
	 * The matrix has a single constructor with no arguments, unlike the vectors and the threshold.
	 */
	public final native static long new_CovarianceMatrix();
	/**
	 * Name, id and cs travel as long values rather than as Java strings or objects.
	 */
	public final native static void PointInfo_name_set(long jarg1, PointInfo jarg1_, long jarg2);
	public final native static long PointInfo_name_get(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_id_set(long jarg1, PointInfo jarg1_, long jarg2);
	public final native static long PointInfo_id_get(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_cs_set(long jarg1, PointInfo jarg1_, long jarg2);
	public final native static long PointInfo_cs_get(long jarg1, PointInfo jarg1_);
	/**
	 * The time is set from a GnssTime long and wrapper, but get returns only a long.
	 */
	public final native static void PointInfo_t_set(long jarg1, PointInfo jarg1_, long jarg2, GnssTime jarg2_);
	public final native static long PointInfo_t_get(long jarg1, PointInfo jarg1_);
	/**
	 * The N, E and U coordinates are plain doubles, read and written directly on the native
	 * record.
	 */
	public final native static void PointInfo_N_set(long jarg1, PointInfo jarg1_, double jarg2);
	public final native static double PointInfo_N_get(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_E_set(long jarg1, PointInfo jarg1_, double jarg2);
	public final native static double PointInfo_E_get(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_U_set(long jarg1, PointInfo jarg1_, double jarg2);
	public final native static double PointInfo_U_get(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_iMatch_set(long jarg1, PointInfo jarg1_, int jarg2);
	public final native static int PointInfo_iMatch_get(long jarg1, PointInfo jarg1_);
	/**
	 * isValueEmpty and clear act on the point record as a whole.
	 */
	public final native static boolean PointInfo_isValueEmpty(long jarg1, PointInfo jarg1_);
	public final native static void PointInfo_clear(long jarg1, PointInfo jarg1_);
	public final native static void delete_PointInfo(long jarg1);
	public final native static long new_PointInfo();
	/**
	 * The localization object has its own new_ and delete_, yet its two routines take no long of
	 * that type. AutoMatching works on two point vectors and a threshold, and
	 * CalcPlaneAndVerticalLocalization works on two double vectors and a LocalizationParametrs;
	 * both return an int.
	 */
	public final native static void delete_PlaneAndVerticalLocalization(long jarg1);
	public final native static long new_PlaneAndVerticalLocalization();
	public final native static int PlaneAndVerticalLocalization_AutoMatching(long jarg1, PointInfoVector jarg1_, long jarg2, PointInfoVector jarg2_, long jarg3, DistanceDifferenceThreshold jarg3_);
	public final native static int PlaneAndVerticalLocalization_CalcPlaneAndVerticalLocalization(long jarg1, DblVec jarg1_, long jarg2, DblVec jarg2_, long jarg3, LocalizationParametrs jarg3_);
	/**
	 * GetThreshold takes one double and AreIdentical takes two. The absolute and relative
	 * thresholds are separate double fields below.
	 */
	public final native static double DistanceDifferenceThreshold_GetThreshold(long jarg1, DistanceDifferenceThreshold jarg1_, double jarg2);
	public final native static boolean DistanceDifferenceThreshold_AreIdentical(long jarg1, DistanceDifferenceThreshold jarg1_, double jarg2, double jarg3);
	public final native static void DistanceDifferenceThreshold_AbsoluteThreshold_set(long jarg1, DistanceDifferenceThreshold jarg1_, double jarg2);
	public final native static double DistanceDifferenceThreshold_AbsoluteThreshold_get(long jarg1, DistanceDifferenceThreshold jarg1_);
	public final native static void DistanceDifferenceThreshold_RelativeThreshold_set(long jarg1, DistanceDifferenceThreshold jarg1_, double jarg2);
	public final native static double DistanceDifferenceThreshold_RelativeThreshold_get(long jarg1, DistanceDifferenceThreshold jarg1_);
	public final native static void delete_DistanceDifferenceThreshold(long jarg1);
	/**
	 * Three constructors: _0 takes two doubles, _1 takes one, and _2 takes none.
	 */
	public final native static long new_DistanceDifferenceThreshold__SWIG_0(double jarg1, double jarg2);
	public final native static long new_DistanceDifferenceThreshold__SWIG_1(double jarg1);
	public final native static long new_DistanceDifferenceThreshold__SWIG_2();
	/**
	 * Mirrors the point vector, but with double elements passed by value; the same split between
	 * long sizes and int indexes applies.
	 */
	public final native static long DblVec_size(long jarg1, DblVec jarg1_);
	public final native static long DblVec_capacity(long jarg1, DblVec jarg1_);
	public final native static void DblVec_reserve(long jarg1, DblVec jarg1_, long jarg2);
	public final native static boolean DblVec_isEmpty(long jarg1, DblVec jarg1_);
	public final native static void DblVec_clear(long jarg1, DblVec jarg1_);
	public final native static void DblVec_add(long jarg1, DblVec jarg1_, double jarg2);
	public final native static double DblVec_get(long jarg1, DblVec jarg1_, int jarg2);
	public final native static void DblVec_set(long jarg1, DblVec jarg1_, int jarg2, double jarg3);
	public final native static void delete_DblVec(long jarg1);
	public final native static long new_DblVec__SWIG_0();
	public final native static long new_DblVec__SWIG_1(long jarg1);
	/**
	 * Localization parameters hold doubles for the offsets, rotation, scale difference, vertical
	 * offset, inclinations and origin, plus six boolean Estimate flags. new_, delete_ and ClearAll
	 * are the only calls here that take the object without naming a field.
	 */
	public final native static void delete_LocalizationParametrs(long jarg1);
	public final native static void LocalizationParametrs_ClearAll(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_NorthOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_NorthOffset_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EastOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_EastOffset_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_Rotation_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_Rotation_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_ScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_ScaleDifference_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_VerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_VerticalOffset_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_NorthInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_NorthInclination_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EastInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_EastInclination_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_NorthOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_NorthOrigin_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EastOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2);
	public final native static double LocalizationParametrs_EastOrigin_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateOrigin_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateOrigin_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateRotation_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateRotation_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateScaleDifference_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateHorizontalOffsets_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateHorizontalOffsets_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateVerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateVerticalOffset_get(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_EstimateVerticalInclinations_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2);
	public final native static boolean LocalizationParametrs_EstimateVerticalInclinations_get(long jarg1, LocalizationParametrs jarg1_);
	/**
	 * The options as a whole are read and written as a long, separately from the six boolean flags
	 * above.
	 */
	public final native static long LocalizationParametrs_GetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_);
	public final native static void LocalizationParametrs_SetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_, long jarg2);
	public final native static long new_LocalizationParametrs();
	/**
	 * The LO_ constants are fetched from native code as int on every call, and passing one to
	 * SetLocalizationOptions widens it to long.
	 */
	public final native static int LO_EstimateNone_get();
	public final native static int LO_EstimateOrigin_get();
	public final native static int LO_EstimateRotation_get();
	public final native static int LO_EstimateScale_get();
	public final native static int LO_EstimateHorizontalOffsets_get();
	public final native static int LO_EstimateVerticalOffset_get();
	public final native static int LO_EstimateVerticalInclinations_get();
	public final native static int LO_EstimateHorizontalParameters_get();
	public final native static int LO_EstimateVerticalParameters_get();
	public final native static int LO_EstimateAllExceptOrigin_get();
	public final native static int LO_EstimateAll_get();
	/**
	 * Returns a long, the same type that PointInfo_id_get and PointInfo_id_set use.
	 */
	public final native static long IdNull_get();
}
