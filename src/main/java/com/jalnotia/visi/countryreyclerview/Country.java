/*
 * Immutable, serializable record of a country's name, dialing prefix, code and key, so a whole
 * Country can be passed between screens as an intent extra.
 */
package com.jalnotia.visi.countryreyclerview;

import java.io.Serializable;

public class Country implements Serializable{

    private final String name;
    public String getCode() {
        return code;
    }

    private final String code;
    private final String key;
    private final String prefix;

    public String getKey() {
        return key;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The argument order is name, prefix, code, key, which differs from the field order, so
     * callers must follow this signature.
     */
    public Country(String name, String prefix, String code, String key) {
        this.name = name;
        this.prefix = prefix;
        this.code = code;
        this.key = key;
    }

    public String getName() {
        return name;
    }

}
