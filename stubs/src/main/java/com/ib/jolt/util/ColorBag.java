// Stand-in for the host's toolkit (com.ib.jolt): a palette of named colours read from a properties resource.
// Not the host's code.
package com.ib.jolt.util;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.ib.jolt.util.log.LogWriter;

/**
 * Colours by name. Values ("r,g,b[,a]" or "#rrggbb") come from a properties resource next to an anchor class; in a
 * variant (e.g. "dark") a key "variant.name" wins over "name"; names missing there fall back to the defaults given.
 */
public class ColorBag {

    /** Builds the map of default colours. */
    public static class DefaultsMap {
        private final Map<String, Color> map = new HashMap<>();

        public DefaultsMap define(String name, Color color) {
            map.put(name.toLowerCase(), color);
            return this;
        }

        public Map<String, Color> getMap() {
            return map;
        }
    }

    private final String variant;
    private final Properties props = new Properties();
    private final Map<String, Color> defaults;

    protected ColorBag(String variant, Map<String, Color> defaults, Class<?> anchor, String resource) {
        this.variant = variant == null ? "" : variant;
        this.defaults = defaults == null ? new HashMap<>() : defaults;
        try (InputStream in = anchor.getResourceAsStream(resource)) {
            if (in != null) props.load(in);
        } catch (IOException e) {
            LogWriter.Warn(ColorBag.class, "cannot read colours", resource, e);
        }
    }

    public static ColorBag of(String variant, Map<String, Color> defaults, Class<?> anchor, String resource) {
        return new ColorBag(variant, defaults, anchor, resource);
    }

    /** The colour of that name, or null when neither the resource nor the defaults name it. */
    public Color getColorOrNull(String name) {
        String v = variant.isEmpty() ? null : props.getProperty(variant + "." + name);
        if (v == null) v = props.getProperty(name);
        if (v != null) {
            String t = v.trim();
            return t.startsWith("#") ? Color.decode(t) : parseRGBColor(t.split(","), true);
        }
        return defaults.get(name.toLowerCase());
    }

    /** The colour of that name; gray when none is defined. */
    public Color getColor(String name) {
        Color c = getColorOrNull(name);
        return c != null ? c : Color.GRAY;
    }

    /** A colour from "r", "g", "b" and, when alpha is allowed, an optional fourth "a" part. */
    public static Color parseRGBColor(String[] parts, boolean allowAlpha) {
        int r = Integer.parseInt(parts[0].trim()), g = Integer.parseInt(parts[1].trim()), b = Integer.parseInt(parts[2].trim());
        if (allowAlpha && parts.length > 3) return new Color(r, g, b, Integer.parseInt(parts[3].trim()));
        return new Color(r, g, b);
    }
}
