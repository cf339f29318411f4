/*
 * Lenient parsers that return the caller's default on any exception, including null or malformed
 * input.
 */
package com.talretix.lexuelibrary.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ValueParser {
    public static int parseInt(String value, int defaultValue) {
        try {
            // For example, "42" gives 42, while "4.2" or null gives defaultValue.
            return Integer.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isPhoneNumber(String phone) {
        // Only the length is checked, so any 11-character string passes, digits or not.
        return !TextUtils.isEmpty(phone) && phone.length() == 11;
    }

    public static int parseColor(String colorString, int defaultColor) {
        try {
            // Accepts the formats Color.parseColor takes, such as "#RRGGBB"; anything else returns
            // defaultColor.
            return Color.parseColor(colorString);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
