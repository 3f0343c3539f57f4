/*
 * A concrete MtMessage that holds two integer values, each settable directly or through its
 * setter.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import com.bosch.mtprotocol.MtMessage;

public class EDCOutputMessage implements MtMessage {

  /**
   * The setters store values unchanged, with no range check.
   */
  public int devMode;
  public int syncControl;


  public void setDevMode(int devMode) {
    this.devMode = devMode;
  }

  public void setSyncControl(int syncControl) {
    this.syncControl = syncControl;
  }

}
