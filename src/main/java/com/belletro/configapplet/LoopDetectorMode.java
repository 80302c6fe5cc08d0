package com.belletro.configapplet;

/**
 * Enumeration of possible loop detector modes.
 *
 */
public enum LoopDetectorMode{
    /**
     * This mode indicates that the loop detector is a pulse mode detector.
     */
    PulseMode,
    /**
     * This mode indicates that the loop detector is a continuous presence
     * detector.
     */
    ContinuousPresence
}
