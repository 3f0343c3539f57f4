/*
 * Declares the native entry points that every wrapper in this package calls, and holds no Java
 * logic. Instance operations take the native pointer as a long, usually followed by the Java
 * wrapper it came from. Static settings, constants and constructors take no pointer. Constructors
 * such as new_DatumInfo and new_CSTransFactory return a new pointer as a long, and each delete_
 * function takes a pointer alone.
 */
package com.eldenia.cstranslib;

public abstract class CSTransLibNETJNI {
  /**
   * The static data-path setter and getter carry no pointer, so they act on state that is not tied
   * to any one transformation object.
   */
  public final static native void CSTransBase_SetDataPathUtf8(String name_0);
  public final static native String CSTransBase_GetDataPathUtf8();
  /**
   * Returns a new native pointer, or 0, which CSTransBase.clone turns into null.
   */
  public final static native long CSTransBase_clone(long tClass, CSTransBase base);
  /**
   * The forward and inverse pairs share one shape: three doubles in, then three or five output
   * arrays handed through unchanged, with a boolean result.
   */
  public final static native boolean CSTransBase_forward(long tClass, CSTransBase base, double input_0, double input_1, double input_2, double[] output_0, double[] output_1,double[] output_2);
  public final static native boolean CSTransBase_forward_t(long tClass, CSTransBase base, double input_0, double input_1, double input_2, double[] output_0, double[] output_1, double[] output_2, double[] output_3, double[] output_4);
  public final static native boolean CSTransBase_inverse(long tClass, CSTransBase base, double input_0, double input_1, double input_2, double[] output_0, double[] output_1,double[] output_2);
  public final static native boolean CSTransBase_inverse_t(long tClass, CSTransBase base, double input_0, double input_1, double input_2, double[] output_0, double[] output_1, double[] output_2, double[] output_3, double[] output_4);
  /**
   * Reference counting and create take the same pointer-plus-wrapper pair as the other CSTransBase
   * calls.
   */
  public final static native void CSTransBase_AddRef(long tClass, CSTransBase base);
  public final static native void CSTransBase_Release(long tClass, CSTransBase base);
  public final static native void delete_CSTransBase(long tClass);
  public final static native long CSTransBase_create(long tClass, CSTransBase base);
  /**
   * DatumInfo fields live natively, and each get and set pair reads or writes one field through
   * the pointer, SystemType as an int and the rest as doubles.
   */
  public final static native long new_DatumInfo();
  public final static native void DatumInfo_SystemType_set(long tClass, DatumInfo datum, int SystemType);
  public final static native int DatumInfo_SystemType_get(long tClass, DatumInfo datum);
  public final static native void DatumInfo_SemiMajorAxis_set(long tClass, DatumInfo datum, double SemiMajorAxis);
  public final static native double DatumInfo_SemiMajorAxis_get(long tClass, DatumInfo datum);
  public final static native void DatumInfo_Flattening_set(long tClass, DatumInfo datum, double Flattening);
  public final static native double DatumInfo_Flattening_get(long tClass, DatumInfo datum);
  public final static native void DatumInfo_GreenwichLongitude_set(long tClass, DatumInfo datum, double GreenwichLongitude);
  public final static native double DatumInfo_GreenwichLongitude_get(long tClass, DatumInfo datum);
  public final static native void delete_DatumInfo(long tClass);
  public final static native long new_CSTransFactory(String dbPath);
  public final static native void CSTransFactory_ClearMapFileList();
  /**
   * The epoch getter and setter are static and take no factory pointer, so the epoch is not held
   * by a CSTransFactory instance.
   */
  public final static native double CSTransFactory_GetTransformationEpoch();
  public final static native void CSTransFactory_SetTransformationEpoch(double value);
  /**
   * Builds a transformation from list text and returns its pointer, or 0, which
   * CSTransFactory.createUtf8 turns into null.
   */
  public final static native long CSTransFactory_createUtf8(String transList);
  public final static native void CSTransFactory_destroy(long tClass, CSTransBase obj);
  /**
   * Both fetch calls take the factory pointer and wrapper first, then source and target
   * identifiers as strings, and return text.
   */
  public final static native String CSTransFactory_fetchTransListUtf8(long tClass, CSTransFactory factory, String input_source_id, String input_source_tt, String input_source_gt, String input_source_vsid, String input_source_vszn, String input_target_id, String input_target_tt, String input_target_gt, String input_target_vsid, String input_target_vszn, String zone);
  public final static native String CSTransFactory_fetchGeoidsUtf8(long tClass, CSTransFactory factory, String id, String name, String zone);
  public final static native void CSTransFactory_freeString(long tClass);
  public final static native void delete_CSTransFactory(long tClass);
  /**
   * Each CRS_OUT getter returns one int constant from the native library, read afresh on every
   * call.
   */
  public final static native int CRS_OUT_ECEF_get();
  public final static native int CRS_OUT_GEODETIC_get();
  public final static native int CRS_OUT_NONE_get();
  public final static native int CRS_OUT_LOCAL_get();
  public final static native int CRS_OUT_VERTICAL_get();
  public final static native int CRS_OUT_GRID_get();
  public final static native void CSTransHTDP_Init();
  /**
   * Eleven constructor variants drop one trailing argument at a time, from all ten values in
   * _SWIG_0 down to none in _SWIG_10, and each returns a pointer.
   */
  public final static native long new_CSTransHTDP__SWIG_0(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch, double EVENT, double DepthO, double DepthD, double U0, double U1);
  public final static native long new_CSTransHTDP__SWIG_1(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch, double EVENT, double DepthO, double DepthD, double U0);
  public final static native long new_CSTransHTDP__SWIG_2(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch, double EVENT, double DepthO, double DepthD);
  public final static native long new_CSTransHTDP__SWIG_3(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch, double EVENT, double DepthO);
  public final static native long new_CSTransHTDP__SWIG_4(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch, double EVENT);
  public final static native long new_CSTransHTDP__SWIG_5(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch, double GLOB_epoch);
  public final static native long new_CSTransHTDP__SWIG_6(int sourceSystem, double reference_frame, int targetSystem, double BASE_epoch);
  public final static native long new_CSTransHTDP__SWIG_7(int sourceSystem, double reference_frame, int targetSystem);
  public final static native long new_CSTransHTDP__SWIG_8(int sourceSystem, double reference_frame);
  public final static native long new_CSTransHTDP__SWIG_9(int sourceSystem);
  public final static native long new_CSTransHTDP__SWIG_10();
  public final static native void delete_CSTransHTDP(long tClass);
}
