package com.obdaro.mlndata.utils;

import rx.functions.Func1;

/**
 * Converters for setting values.
 */
public class RxDataUtils {
    /**
     * "true" and "1" are true, whatever their case; anything else is false.
     */
    public static final Func1<String, Boolean> STRING_AS_BOOLEAN = new Func1<String, Boolean>() {
        @Override
        public Boolean call(String s) {
            String value = s.trim();
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }
    };

    /**
     * Throws NumberFormatException for a value that is not a number.
     */
    public static final Func1<String, Double> STRING_AS_DOUBLE = new Func1<String, Double>() {
        @Override
        public Double call(String s) {
            return Double.valueOf(s.trim());
        }
    };
}
