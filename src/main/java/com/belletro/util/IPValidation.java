package com.belletro.util;

public class IPValidation {

    /**
     * True for a dotted IPv4 address: four decimal numbers from 0 to 255.
     */
    public static boolean validate(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
