/*
 * Wraps a native factory that is built from a database path and fetches transformation-list text.
 * Its static members create and destroy CSTransBase objects and change native settings without any
 * factory pointer, so they are not tied to any instance. Ownership, delete and finalize work as in
 * CSTransBase.
 */
package com.eldenia.cstranslib;

public class CSTransFactory {
  public long swigCPtr;
  public boolean swigCMemOwn;

  public CSTransFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public CSTransFactory(String dbPath) {
    // A factory built this way owns its native object, so delete or finalize frees it.
    this(CSTransLibNETJNI.new_CSTransFactory(dbPath), true);
  }

  public static void ClearMapFileList() {
    CSTransLibNETJNI.CSTransFactory_ClearMapFileList();
  }

  public static void SetTransformationEpoch(double value) {
    CSTransLibNETJNI.CSTransFactory_SetTransformationEpoch(value);
  }

  public static CSTransBase createUtf8(String transList) {
    long cPtr = CSTransLibNETJNI.CSTransFactory_createUtf8(transList);
    // The returned wrapper does not own its pointer, so its delete never frees it, while destroy
    // passes the pointer to the native side.
    return (cPtr == 0) ? null : new CSTransBase(cPtr, false);
  }

  public static void destroy(CSTransBase obj) {
    CSTransLibNETJNI.CSTransFactory_destroy(CSTransBase.getCPtr(obj), obj);
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
	swigCMemOwn = false;
	CSTransLibNETJNI.delete_CSTransFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String fetchTransListUtf8(String input_source_id, String input_source_tt, String input_source_gt, String input_source_vsid, String input_source_vszn, String input_target_id, String input_target_tt, String input_target_gt, String input_target_vsid, String input_target_vszn, String zone) {
    return CSTransLibNETJNI.CSTransFactory_fetchTransListUtf8(swigCPtr, this, input_source_id, input_source_tt, input_source_gt, input_source_vsid, input_source_vszn, input_target_id, input_target_tt, input_target_gt, input_target_vsid, input_target_vszn, zone);
  }

  public void finalize() {
    delete();
  }

}
