package com.solvirix.riskNav.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Switches read from system properties, and the host version that gates features. */
public class FeatureFlagsTest {
   /** The flags are read once when the class loads, so each setting is read by a fresh loader. */
   private static boolean flag(String method, String name, String value) throws Exception {
      String key = "risknav." + name;
      String old = System.getProperty(key);
      // A null value removes the property, so the class falls back to its default.
      if (value == null) System.clearProperty(key); else System.setProperty(key, value);
      // The fresh loader needs the compiled classes and the location holding LogWriter, which
      // FeatureFlags loads with it.
      URL classes = FeatureFlags.class.getProtectionDomain().getCodeSource().getLocation();
      URL stubs = com.ib.jolt.util.log.LogWriter.class.getProtectionDomain().getCodeSource().getLocation();
      // The platform loader as parent keeps the application loader's copy of FeatureFlags out, so
      // the static flags are read again.
      try (URLClassLoader loader = new URLClassLoader(new URL[] { classes, stubs }, ClassLoader.getPlatformClassLoader())) {
         return (Boolean) loader.loadClass(FeatureFlags.class.getName()).getMethod(method).invoke(null);
      } finally {
         // Restores the earlier value, or its absence, so later tests see the properties as they
         // were.
         if (old == null) System.clearProperty(key); else System.setProperty(key, old);
      }
   }

   @Test
   public void propertyOverridesDefault() throws Exception {
      assertTrue(flag("isBetaEnabled", "isBetaEnabled", null));
      // The value is trimmed before it is read.
      assertFalse(flag("isBetaEnabled", "isBetaEnabled", " false "));
      assertFalse(flag("isDevMode", "isDevMode", null));
      // Case is ignored: "TRUE" is true.
      assertTrue(flag("isDevMode", "isDevMode", "TRUE"));
   }

   @Test
   public void hostVersionGate() {
      Version v = new Version("host", "1.11.12");
      assertTrue(v.isAtLeast(1, 11, 12, false));
      // Parts compare as numbers, so minor 11 beats 9, and a higher minor passes whatever the
      // patch.
      assertTrue(v.isAtLeast(1, 9, 99, false));
      // Accepting debug does not help a real version that is too low.
      assertFalse(v.isAtLeast(1, 11, 13, true));
      assertFalse(v.isAtLeast(2, 0, 0, false));
      // A part that is not a number reads as 0, and missing parts are filled in as 0.
      assertEquals("2.0.0", new Version("host", "2.x").toString());

      // no version (a debug host) passes only the checks that accept debug
      Version debug = new Version("host", null);
      assertTrue(debug.isAtLeast(9, 9, 9, true));
      assertFalse(debug.isAtLeast(0, 0, 0, false));
   }
}
