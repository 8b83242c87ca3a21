/*
 * Hands canned margin server responses to MarginSensitivityParser. It checks summed totals,
 * per-contract and per-group changes measured against each segment's own base margin, the
 * positions read from the response header, and the two rejection paths. Every response goes
 * through parse, so each case differs only in its report XML. The class setup registers a
 * file-backed host adapter on the shared Directory before any test runs.
 */
package com.solvirix.riskNav.ondemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Paths;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.ib.risknav.var.ServerErrorException;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;

import host.Main;
import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FileRiskFeed;

/** The margin server's answer read into totals and changes against each segment's own margin. */
public class MarginSensitivityTest {
   private static final ContractID A = new ContractID(1);

   @BeforeClass
   public static void host() throws Exception {
      // The adapter is set only when none is registered, so one installed earlier in the same JVM
      // is kept.
      if (Directory.getInstance().getIaAdapter() == null)
         Directory.getInstance().setIaAdapter(new HostAdapter(new FileRiskFeed(Paths.get(Main.SAMPLE))));
   }

   private static MarginSensitivityParser parse(String report) throws Exception {
      // The request varies only contract 1, by 10, with no groups. The response text starts with
      // an OK status line, then an HTML comment holding a portfolio of two positions (conid 1 at
      // 100, conid 2 at -5), then the report under test.
      return MarginSensitivityParser.parse(MarginSensitivityRequest.withVaryByConid(Map.of(A, 10.0), Map.of()),
            MarginResponse.create(false, "status=OK^info=[1,2]\n<!-- @PF<P><Position conid='1'>100</Position>"
                  + "<Position conid='2'>-5</Position></P>PF@ -->" + report, false));
   }

   /**
    * The first SegmentMargin, with an empty conid and a size change of 0, carries the segment's
    * own base initial and maintenance margin. The change entries that follow are measured against
    * that base.
    */
   private static String segment(double initial, double maintenance, String changes) {
      return "<Segment><SegmentMargin conid='' sizeChange='0' initial='" + initial + "' maintenance='" + maintenance + "'/>"
            + changes + "</Segment>";
   }

   @Test
   public void changesAreAgainstTheSegmentMarginAndSumOverSegments() throws Exception {
      MarginSensitivityParser p = parse("<MarginSensitivityReport currency='USD'>"
            + segment(1000, 800, "<SegmentMargin conid='1' sizeChange='10' initial='1100' maintenance='850'/>"
                  + "<SegmentMargin conid='1' sizeChange='-10' initial='950' maintenance='780'/>"
                  + "<SegmentMargin groupid='G' sizeChange='inc' initial='1200' maintenance='900'/>"
                  + "<SegmentMarginRate conid='1' ibsym='A' exch='X' rate='0.5'/>")
            + segment(400, 300, "<SegmentMargin conid='1' sizeChange='10' initial='420' maintenance='310'/>")
            + "</MarginSensitivityReport>");
      // Totals add the base margins over segments: 1000 + 400 = 1400 initial and 800 + 300 = 1100
      // maintenance.
      assertEquals(1400, p.getTotalInitial(), 0);
      assertEquals(1100, p.getTotalMaintenance(), 0);
      ContractSensitivityChange up = p.getMargin(PositionChangeDirection.Increased, A);
      // Increases add up over segments: (1100 - 1000) + (420 - 400) = 120 initial, and (850 - 800)
      // + (310 - 300) = 60 maintenance.
      assertEquals(120, up.getInitial(), 0);
      assertEquals(60, up.getMaintenance(), 0);
      // Only the first segment has a decrease entry, so maintenance changes by 780 - 800 = -20.
      assertEquals(-20, p.getMargin(PositionChangeDirection.Decreased, A).getMaintenance(), 0);
      // The group entry is keyed by groupid "G" and compared with its segment's base: 1200 - 1000
      // = 200.
      assertEquals(200, p.getSegmentMargin(PositionChangeDirection.Increased, "G").getInitial(), 0);
      assertEquals(1520, p.getMaxChange(), 0);
      assertEquals(0.5, p.getPosition(A).getRate(), 0);
      // Segment ids hold only contract 1, the one with per-contract entries. The contract ids also
      // include contract 2, taken from the header's portfolio, along with its size of -5.
      assertEquals(Set.of(A), p.getSegmentIds());
      assertEquals(Set.of(A, new ContractID(2)), p.getConIds());
      assertEquals(-5, p.getPositionSize(new ContractID(2)), 0);
   }

   @Test
   public void rejectedOrSegmentlessReportsFail() throws Exception {
      try {
         // An error attribute on the report raises ServerErrorException.
         parse("<MarginSensitivityReport currency='USD' error='TOO_MANY'/>");
         fail();
      } catch (ServerErrorException expected) {
      }
      try {
         // A segment with no SegmentMargin at all raises ParseException.
         parse("<MarginSensitivityReport currency='USD'><Segment/></MarginSensitivityReport>");
         fail();
      } catch (ParseException expected) {
      }
   }
}
