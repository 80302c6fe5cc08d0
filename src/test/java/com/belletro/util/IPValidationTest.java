/*
 * Checks that validate accepts a dotted IPv4 address and rejects null, empty and malformed text.
 */
package com.belletro.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IPValidationTest
{
    @Test
    void onlyDottedIPv4AddressesPass()
    {
        assertTrue(IPValidation.validate("127.0.0.255"));
        // Each bad value doubles as the failure message.
        for (String bad : new String[] { null, "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "1..3.4", "1.2.3.4.", "a.b.c.d", "-1.2.3.4", "1.2.3.1234" })
        {
            assertFalse(IPValidation.validate(bad), String.valueOf(bad));
        }
    }
}
