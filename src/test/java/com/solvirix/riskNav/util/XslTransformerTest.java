/*
 * Runs the shipped pie tooltip and measure help templates, fetched with getCached, over parameter
 * maps and checks pieces of the HTML they produce. Because the second tooltip run fetches the
 * template again by the same key, it also checks that the shared instance's output depends only on
 * the parameters of the current call.
 */
package com.solvirix.riskNav.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The shipped tooltip and help templates as the pie chart and the measure help use them. */
public class XslTransformerTest {
   @Test
   public void pieTooltipShowsSideAndRedLoss() throws Exception {
      XslTransformer template = XslTransformer.getCached(XslTransformer.PIE_TOOLTIP_TEMPLATE);
      Map<String, String> p = new HashMap<>();
      p.put("Caption", "IBM");
      p.put("Short", "Short");
      p.put("Long", "Long");
      p.put("PnLCaption", "P&L");
      p.put("PnlValue", "-1,200");
      p.put("EquityMinus", "true");
      p.put("PnlMinus", "true");
      // With EquityMinus and PnlMinus set to "true", the output shows the bold caption followed by
      // the Short label and the P&L value wrapped in red. The ampersand in PnLCaption comes out
      // escaped as &amp;.
      String shortLoss = template.transform(p);
      assertTrue(shortLoss, shortLoss.contains("<b>IBM</b> (Short)"));
      assertTrue(shortLoss, shortLoss.contains("<font color=\"red\">-1,200</font>"));
      assertTrue(shortLoss, shortLoss.contains("P&amp;L"));

      // an empty flag means false; the shared instance keeps nothing of the call before
      p.put("Caption", "MSFT");
      // Empty strings act as false, so the Long label shows and no red appears.
      p.put("EquityMinus", "");
      p.put("PnlMinus", "");
      String longGain = XslTransformer.getCached(XslTransformer.PIE_TOOLTIP_TEMPLATE).transform(p);
      assertTrue(longGain, longGain.contains("<b>MSFT</b> (Long)"));
      // No "IBM" in the second result shows that nothing from the earlier transform carries over
      // in the cached instance.
      assertFalse(longGain, longGain.contains("IBM") || longGain.contains("red"));
   }

   @Test
   public void measureHelpLeavesOutAnEmptyDescription() throws Exception {
      XslTransformer template = XslTransformer.getCached(XslTransformer.MEASURE_HELP_TEMPLATE);
      Map<String, String> p = new HashMap<>();
      p.put("Caption", "Delta");
      p.put("Description", "Change of value per point");
      assertTrue(template.transform(p).contains("<p>Change of value per point</p>"));
      // With an empty description the paragraph element is left out, while the bold caption stays.
      p.put("Description", "");
      String bare = template.transform(p);
      assertTrue(bare, bare.contains("<b>Delta</b>"));
      assertFalse(bare, bare.contains("<p>"));
   }
}
