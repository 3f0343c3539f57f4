/*
 * Wraps a native datum record and exposes flattening, Greenwich longitude and semi-major axis
 * through getters and setters. Each of these reads or writes the native field directly on every
 * call, and no copy is kept in Java.
 */
package com.eldenia.cstranslib;

public class DatumInfo {
  public long swigCPtr;
  public boolean swigCMemOwn;

  public DatumInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public DatumInfo() {
    // Owns the new native record, so delete or finalize frees it, and after delete the pointer is
    // 0.
    this(CSTransLibNETJNI.new_DatumInfo(), true);
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
	swigCMemOwn = false;
	CSTransLibNETJNI.delete_DatumInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public void setFlattening(double value) {
    CSTransLibNETJNI.DatumInfo_Flattening_set(swigCPtr, this, value);
  }

  public double getFlattening() {
    return CSTransLibNETJNI.DatumInfo_Flattening_get(swigCPtr, this);
  }

  public void setGreenwichLongitude(double value) {
    CSTransLibNETJNI.DatumInfo_GreenwichLongitude_set(swigCPtr, this, value);
  }

  public double getGreenwichLongitude() {
    return CSTransLibNETJNI.DatumInfo_GreenwichLongitude_get(swigCPtr, this);
  }

  public void setSemiMajorAxis(double value) {
    CSTransLibNETJNI.DatumInfo_SemiMajorAxis_set(swigCPtr, this, value);
  }

  public double getSemiMajorAxis() {
    return CSTransLibNETJNI.DatumInfo_SemiMajorAxis_get(swigCPtr, this);
  }

}
