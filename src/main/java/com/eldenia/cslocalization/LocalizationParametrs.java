/*
 * Java handle to a native parameter record that holds six boolean flags and nine double values.
 * Each get or set call reads or writes one native field through CSLocalizationJNI. Each call
 * passes both the raw address and this object, so the wrapper stays reachable while the native
 * code runs. The no-argument constructor allocates an owned native record. delete frees it once,
 * whether it is called directly or from finalize. No field values are cached in Java, so reads
 * always come from native memory.
 */
package com.eldenia.cslocalization;

public class LocalizationParametrs {
  /**
   * Address of the native record. It is 0 for a null wrapper or after delete, and accessors pass
   * it on unchanged.
   */
  public long swigCPtr;
  /**
   * True when this wrapper must free the native record. The pointer constructor takes the caller's
   * choice, and the no-argument constructor always sets it.
   */
  public boolean swigCMemOwn;

  public LocalizationParametrs(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LocalizationParametrs obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both free the same memory.
   * Clearing ownership before the native delete keeps that call to at most once. A non-owning
   * wrapper only drops its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CSLocalizationJNI.delete_LocalizationParametrs(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each setter writes straight into the native record with no range or consistency check on the
   * Java side. A following getter therefore returns whatever the native side now holds.
   */
  public void setEstimateOrigin(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateOrigin_set(swigCPtr, this, value);
  }

  public boolean getEstimateOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateOrigin_get(swigCPtr, this);
  }

  public void setEstimateRotation(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateRotation_set(swigCPtr, this, value);
  }

  public boolean getEstimateRotation() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateRotation_get(swigCPtr, this);
  }

  public void setEstimateScaleDifference(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateScaleDifference_set(swigCPtr, this, value);
  }

  public boolean getEstimateScaleDifference() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateScaleDifference_get(swigCPtr, this);
  }

  public void setEstimateHorizontalOffsets(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateHorizontalOffsets_set(swigCPtr, this, value);
  }

  public boolean getEstimateHorizontalOffsets() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateHorizontalOffsets_get(swigCPtr, this);
  }

  public void setEstimateVerticalOffset(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateVerticalOffset_set(swigCPtr, this, value);
  }

  public boolean getEstimateVerticalOffset() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateVerticalOffset_get(swigCPtr, this);
  }

  public void setEstimateVerticalInclinations(boolean value) {
    CSLocalizationJNI.LocalizationParametrs_EstimateVerticalInclinations_set(swigCPtr, this, value);
  }

  public boolean getEstimateVerticalInclinations() {
    return CSLocalizationJNI.LocalizationParametrs_EstimateVerticalInclinations_get(swigCPtr, this);
  }

  /**
   * The double fields use the same pass-through pattern as the flags, with no validation here.
   */
  public void setEastOrigin(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastOrigin_set(swigCPtr, this, value);
  }

  public double getEastOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_EastOrigin_get(swigCPtr, this);
  }

  public void setNorthOrigin(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthOrigin_set(swigCPtr, this, value);
  }

  public double getNorthOrigin() {
    return CSLocalizationJNI.LocalizationParametrs_NorthOrigin_get(swigCPtr, this);
  }

  public void setRotation(double value) {
    CSLocalizationJNI.LocalizationParametrs_Rotation_set(swigCPtr, this, value);
  }

  public double getRotation() {
    return CSLocalizationJNI.LocalizationParametrs_Rotation_get(swigCPtr, this);
  }

  public void setScaleDifference(double value) {
    CSLocalizationJNI.LocalizationParametrs_ScaleDifference_set(swigCPtr, this, value);
  }

  public double getScaleDifference() {
    return CSLocalizationJNI.LocalizationParametrs_ScaleDifference_get(swigCPtr, this);
  }

  public void setEastOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastOffset_set(swigCPtr, this, value);
  }

  public double getEastOffset() {
    return CSLocalizationJNI.LocalizationParametrs_EastOffset_get(swigCPtr, this);
  }

  public void setNorthOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthOffset_set(swigCPtr, this, value);
  }

  public double getNorthOffset() {
    return CSLocalizationJNI.LocalizationParametrs_NorthOffset_get(swigCPtr, this);
  }

  public void setVerticalOffset(double value) {
    CSLocalizationJNI.LocalizationParametrs_VerticalOffset_set(swigCPtr, this, value);
  }

  public double getVerticalOffset() {
    return CSLocalizationJNI.LocalizationParametrs_VerticalOffset_get(swigCPtr, this);
  }

  public void setEastInclination(double value) {
    CSLocalizationJNI.LocalizationParametrs_EastInclination_set(swigCPtr, this, value);
  }

  public double getEastInclination() {
    return CSLocalizationJNI.LocalizationParametrs_EastInclination_get(swigCPtr, this);
  }

  public void setNorthInclination(double value) {
    CSLocalizationJNI.LocalizationParametrs_NorthInclination_set(swigCPtr, this, value);
  }

  public double getNorthInclination() {
    return CSLocalizationJNI.LocalizationParametrs_NorthInclination_get(swigCPtr, this);
  }

  /**
   * Delegates entirely to native code. No Java-side copy of the fields exists, so nothing here
   * needs resetting.
   */
  public void ClearAll() {
    CSLocalizationJNI.LocalizationParametrs_ClearAll(swigCPtr, this);
  }

  public long GetLocalizationOptions() {
    return CSLocalizationJNI.LocalizationParametrs_GetLocalizationOptions(swigCPtr, this);
  }

  /**
   * The options value is passed through as a long without interpretation. Its meaning is handled
   * natively.
   */
  public void SetLocalizationOptions(long options) {
    CSLocalizationJNI.LocalizationParametrs_SetLocalizationOptions(swigCPtr, this, options);
  }

  /**
   * Allocates a new native record and takes ownership, so this wrapper is responsible for freeing
   * it.
   */
  public LocalizationParametrs() {
    this(CSLocalizationJNI.new_LocalizationParametrs(), true);
  }

}
