/*
 * Checks that PhaseProperties, given an empty list of allowed phases and a null phase number,
 * reports no phase rather than picking one.
 */
package com.belletro.configapplet.components;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class PhasePropertiesTest
{
    @Test
    void noPhaseNumberWithNoAllowedPhasesSelectsNothing()
    {
        PhaseProperties properties = new PhaseProperties();
        properties.setAllowedPhases(Collections.<Integer>emptyList());
        properties.setPhaseNumber(null);
        assertNull(properties.getPhaseNumber());
    }
}
