/*
 * A concrete MtMessage holding one integer, syncControl, which the setter stores unchanged.
 */
package com.bosch.mtprotocol.glm100C.message.sync;

import com.bosch.mtprotocol.MtMessage;

public class SyncOutputMessage implements MtMessage {

  public int syncControl;


  public void setSyncControl(int syncControl) {
    this.syncControl = syncControl;
  }

}
