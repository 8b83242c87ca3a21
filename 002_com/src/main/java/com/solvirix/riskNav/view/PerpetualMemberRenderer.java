/*
 * Renders pivot members whose key may be the perpetual marker. Every text, caption, clipped-text
 * and tooltip method returns the same result from captionFor, ignoring font metrics, width and the
 * flag.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.MemberRendererIf;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.FontMetrics;

import ji18n.RiskNavLanguage;

public class PerpetualMemberRenderer implements MemberRendererIf {

    public static final String PERPETUAL_KEY = "PERPETUAL";
    /**
     * Both captions are resolved once, when the class loads.
     */
    private static final String PERPETUAL_CAPTION = Messages.text("PerpetualExpiry");
    private static final String UNKNOWN_CAPTION = RiskNavLanguage.getInstance().translate("Pivot.UnknownValue");

    public String renderMemberText(MyMember member) {
       return captionFor(member);
    }

    @Override
    public String renderMemberTextWithoutHtml(MyMember member) {
       return captionFor(member);
    }

    public String renderMemberCaption(MyMember member) {
       return captionFor(member);
    }

    public String renderMemberCaption(MyMember member, boolean flag) {
       return captionFor(member);
    }

    public String renderClippedMemberText(MyMember member, FontMetrics metrics, int width) {
       return captionFor(member);
    }

    public String getToolTip(MyMember member) {
       return captionFor(member);
    }

    /**
     * With a non-null sentinel: a null key, or one ending in "#null", gives the unknown caption;
     * the exact key PERPETUAL becomes the PerpetualExpiry text; any other key is returned
     * unchanged. With a null sentinel the result is PERPETUAL_KEY.
     */
    private static String captionFor(MyMember member) {
       String name = member.getKey();
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       if(constants == null) {
          return PERPETUAL_KEY;
       }

       if(name == null || name.endsWith("#null")) {
          return UNKNOWN_CAPTION;
       }

       if(PERPETUAL_KEY.equals(name)) {
          name = PERPETUAL_CAPTION;
       }

       return name;
    }
 }
