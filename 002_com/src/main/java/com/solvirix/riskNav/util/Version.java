/*
 * Parses a dotted version string into major, minor and patch numbers and compares it against
 * required versions. Missing or unparseable parts become zero. A major of zero marks a debug
 * build, and for a debug build the isAtLeast answer depends only on the withDebug flag.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

/**
 * Version where major or minor versions are optional and missing ones assumed to be zero.
 *
 */
public class Version {
    private final int major;
    private final int minor;
    private final int patch;
    private final boolean debug;

    public Version(String debugInfo, String version) {
        // Null gives an empty array, so all parts are zero and the version is debug.
        String[] split = version == null
                ? new String[]{}
                : version.split("\\.");
        major = parseVersionPart(split, 0);
        minor = parseVersionPart(split, 1);
        patch = Math.max(0, parseVersionPart(split, 2));

        debug = major == 0; // 0.0+ is a debug version always supporting all features

        LogWriter.Info(FeatureFlags.class, "Version", debugInfo, toString(), version);
    }

    private static int parseVersionPart(String[] version, int index) {
        // Example: "2.x" gives major 2, minor 0 after a logged warning, and patch 0.
        if (index < version.length) {
            var part = version[index];
            if (part != null) {
                try {
                    return Integer.parseInt(part.trim());
                } catch (Exception e) {
                    LogWriter.Warn(FeatureFlags.class, part, index);
                    return 0;
                }
            }
        }
        return 0;
    }

    public boolean isAtLeast(int major, int minor, int patch, boolean withDebug) {
        if (!withDebug && debug) {
            return false;
        } else if (withDebug && this.debug) {
            return true;
        }
        // Lexicographic comparison: 1.4.0 is at least 1.3.9 because minor 4 > 3, while 1.3.2 is
        // not at least 1.3.5.
        return this.major > major
                || this.major == major && this.minor > minor
                || this.major == major && this.minor == minor && this.patch >= patch;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public String toString() {
        return debug ? "[debug]" : String.format("%d.%d.%d", major, minor, patch);
    }
}
