/*
 * Parses a dotted version string into major, minor and patch numbers and compares it with required
 * versions; a major of 0 marks a debug build.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

public class RiskFeedVersion {
   private final int major;
   private final int minor;
   private final int patch;
   private final boolean debug;

   public RiskFeedVersion(String version) {
      // A null version yields no parts, so every part reads as 0 and the version is treated as
      // debug.
      String[] parts = version == null ? new String[0] : version.split("\\.");

      major = parseVersionPart(parts, 0);
      minor = parseVersionPart(parts, 1);
      // Only patch is clamped, so a string such as "1.2.-3" gives patch 0.
      patch = Math.max(0, parseVersionPart(parts, 2));
      debug = major == 0;

      LogWriter.Info(FeatureFlags.class, "Initialized RiskNav features with RiskFeed version:", toString(), "from:", version);
   }

   /**
    * A missing, null or non-numeric part reads as 0; a non-numeric part is also logged as a
    * warning.
    */
   private static int parseVersionPart(String[] parts, int index) {
      if ((index >= parts.length) || (parts[index] == null)) {
         return 0;
      }
      try {
         return Integer.parseInt(parts[index].trim());
      } catch (Exception e) {
         LogWriter.Warn(FeatureFlags.class, parts[index], index);
      }
      return 0;
   }

   /**
    * A debug build satisfies only debug requests, and satisfies all of them. Otherwise major,
    * minor and patch are compared in order: 2.3.1 meets (2,3,0) but not (2,4,0).
    */
   public boolean isAtLeast(int major, int minor, int patch, boolean debug) {
      if (!debug && this.debug) {
         return false;
      } else if ((debug && this.debug) || (this.major > major)) {
         return true;
      } else if (major != this.major) {
         return false;
      }  else if (this.minor > minor) {
         return true;
      } else  if ((minor == this.minor) && (this.patch >= patch)) {
         return true;
      }

      return false;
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
      // Debug builds print only "[debug]", hiding minor and patch.
      return debug ? "[debug]" : String.format("%d.%d.%d", major, minor, patch);
   }
}
