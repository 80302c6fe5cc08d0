/*
 * Runs Validator.ValidateIntersection on the sample configuration: the unchanged sample passes,
 * and removing a camera's segment lines makes it fail.
 */
package com.belletro.configapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.belletro.configapplet.Validator.ValidatorStatus;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.IntersectionConfigurationTest;
import com.belletro.insync.model.VideoDetectionDevice;

class ValidatorTest
{
    @Test
    void cameraWithZoneNeedsSegmentLine()
    {
        IntersectionConfiguration config = IntersectionConfigurationTest.readSample();
        assertEquals(ValidatorStatus.OK, Validator.ValidateIntersection(config));

        ((VideoDetectionDevice) config.getDirectionInfos()[0].getDeviceByName("South Bound Cam")).SegLines.clear();
        assertEquals(ValidatorStatus.FAILED, Validator.ValidateIntersection(config));

        // An unconfigured camera after it in the same direction keeps the failure.
        VideoDetectionDevice second = (VideoDetectionDevice) config.getDirectionInfos()[0].getDeviceByName("South Bound Cam 2");
        second.getDetectionZones().clear();
        second.FogZonePolys.clear();
        second.SegLines.clear();
        second.PresencePoints.clear();
        assertEquals(ValidatorStatus.FAILED, Validator.ValidateIntersection(config));
    }
}
