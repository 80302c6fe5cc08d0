/*
 * A loop detector written under its own FauxLoopDetectionDevice tag; DirectionConfiguration
 * creates these for its faux detectors.
 */
package com.belletro.insync.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FauxLoopDetectionDevice extends LoopDetectionDevice implements Serializable {

  private static final String FAUX_LOOP_DETECTION_DEVICE_ELEM = "FauxLoopDetectionDevice";

  @Override
  protected String getContainerTag() {
    return FAUX_LOOP_DETECTION_DEVICE_ELEM;
  }

}
