/*
 * Java handle to a native vector of doubles: it keeps the native address and an ownership flag,
 * and forwards get, set and size to CSLocalizationJNI calls.
 */
package com.eldenia.cslocalization;

public class DblVec {
  public long swigCPtr;
  public boolean swigCMemOwn;

  public DblVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DblVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Only an owning wrapper frees native memory, and the flag is cleared first. The address is
   * zeroed every time, so a later call, including the one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CSLocalizationJNI.delete_DblVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DblVec(long size) {
    this(CSLocalizationJNI.new_DblVec__SWIG_1(size), true);
  }

  public double get(int i) {
    return CSLocalizationJNI.DblVec_get(swigCPtr, this, i);
  }

  public void set(int i, double val) {
    CSLocalizationJNI.DblVec_set(swigCPtr, this, i, val);
  }

  public long size() {
    return CSLocalizationJNI.DblVec_size(swigCPtr, this);
  }

}
