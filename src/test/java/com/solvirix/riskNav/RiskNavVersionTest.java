/*
 * Captures what the version entry point prints and compares it with the version and build time the
 * class reports.
 */
package com.solvirix.riskNav;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RiskNavVersionTest {
   @Test
   public void mainPrintsTheVersionLine() {
      PrintStream out = System.out;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buffer, true));
      try {
         RiskNavVersion.main(new String[0]);
      } finally {
         // This is restored in finally, so a failing main leaves System.out intact.
         System.setOut(out);
      }
      assertEquals("RiskNav version = " + RiskNavVersion.getVersion() + "; build time = "
            + RiskNavVersion.getBuildTime(), buffer.toString().trim());
   }
}
