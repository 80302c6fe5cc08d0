/*
 * Holds one phase number, zero until set, through a getter and setter.
 */
package com.belletro.configapplet;

public class NewDetectionZoneInfo {

    private int PhaseNumber;

    public NewDetectionZoneInfo() {
        PhaseNumber = 0;
    }

    public void setPhaseNumber(int phaseNumber) {
        this.PhaseNumber = phaseNumber;
    }

    public int getPhaseNumber() {
        return this.PhaseNumber;
    }
}
