package com.welritor.vr.common;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link WELRITORMap} is a simple wrapper of a string map.
 */
public class WELRITORMap {
    private Map map = new HashMap();

    /**
     * Returns the wrapped map.
     */
    public Map get() {
        return this.map;
    }

    /**
     * Puts a value into the map.
     *
     * @param key   The key.
     * @param value The value.
     */
    public void set(String key, String value) {
        this.map.put(key, value);
    }

    /**
     * Removes all mappings from this map.
     */
    public void clear() {
        this.map.clear();
    }
}
