package com.ralvanix.search.util;

/**
 * Engine addresses are kept out of the code as codes. decode looks the address for a code up in
 * the settings (the system property "aesurl." + code) and gives "" when none is set.
 */
public class AESURL {
    public static String decode(String code) {
        return System.getProperty("aesurl." + code, "");
    }
}
