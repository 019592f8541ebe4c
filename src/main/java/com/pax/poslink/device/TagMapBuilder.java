package com.pax.poslink.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a constant lookup table entry by entry, keeping the order of the entries.
 */
public final class TagMapBuilder {
    private final Map<Object, Object> map = new LinkedHashMap<>();

    private TagMapBuilder() {
    }

    public static TagMapBuilder builder() {
        return new TagMapBuilder();
    }

    public TagMapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Map build() {
        return map;
    }
}
