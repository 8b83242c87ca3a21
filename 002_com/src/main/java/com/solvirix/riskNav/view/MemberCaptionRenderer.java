/*
 * Renders pivot member captions for a portfolio, reading numeric member keys as contract ids and
 * looking them up in the TpsRegistry from Messages. Negative ids are labelled through
 * DbUtils.labelOf. Ids with no registered contract use the base MemberRenderer caption, and
 * non-numeric keys use the base text. renderMemberTextWithoutHtml builds a plain label followed by
 * a bracketed display name. renderClippedMemberText passes that string to clipText, which cuts it
 * to a pixel width, adds an ellipsis and returns HTML.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.MemberRenderer;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.FontMetrics;

public class MemberCaptionRenderer extends MemberRenderer
{
   /**
    * Every contract lookup goes through findContract on this registry, using a ContractID built
    * from the parsed member key.
    */
   private final TpsRegistry tpsSource = Messages.getTpsRegistry();

   public MemberCaptionRenderer(Portfolio portfolio)
   {
      super(portfolio.getDatabase());
   }

    @Override
    public String renderMemberText(MyMember member)
    {
        return renderMemberCaption(member);
    }
    
    @Override
    public String renderMemberCaption(MyMember member)
    {
        return renderMemberCaption(member, false);
    }
    
    /**
     * When wrap is true the caption passes through Messages.wrapHtml, but the negative-id branch
     * returns early and is never wrapped.
     */
    public String renderMemberCaption(MyMember member, boolean wrap)
    {
        RiskNavConstants[] constants = MenuItemFactory.checkState();
        String caption;
        try
        {            
            // Example: key "42" parses to 42 and is looked up, key "-3" returns labelOf(-3), and
            // key "ABC" throws NumberFormatException and falls to the base text.
            int id = Integer.parseInt(member.getKey());
            // Negative ids are not looked up as contracts
            if (constants == null || id < 0)
            {
                return DbUtils.labelOf(id);
            }
            TpsContract contract = tpsSource.findContract(new ContractID(id));
            if (contract == null)
            {
                caption = super.renderMemberCaption(member);
            }
            else
            {
                caption = renderContractCaption(member, contract);
            }
        }
        catch (NumberFormatException e)
        {
            // The member key is not a numeric contract id
            caption = super.renderMemberText(member);
        }
        return wrap ? Messages.wrapHtml(caption) : caption;
    }
    
    /**
     * A non-empty display name selects the text of the contract details, while a null or empty one
     * falls back to the contract caption.
     */
    private static String renderContractCaption(MyMember member, TpsContract contract)
    {
        RiskNavConstants[] constants = MenuItemFactory.checkState();
        if (constants != null && contract == null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append(member.getName());
            sb.append(" ");
            sb.append("</html>");
            return sb.toString();
        }
        String s = contract.getDisplayName();
        if (constants == null)
        {
            return s;
        }
        if (s == null || s.isEmpty())
        {
            return contract.getCaption();
        }
        return contract.getDetails().getText();
    }

    @Override
    public String getToolTip(MyMember member)
    {
        return super.getToolTip(member);
    }
    
    @Override
    public String renderMemberTextWithoutHtml(MyMember member)
    {
        RiskNavConstants[] constants = MenuItemFactory.checkState();
        TpsContract contract = null;
        try
        {            
            // Any exception from parsing or lookup leaves contract null, so the base caption is
            // returned below.
            int id = Integer.parseInt(member.getKey());
            // Negative ids are not looked up as contracts
            if (constants == null || id < 0)
            {
                return DbUtils.labelOf(id);
            }
            contract = tpsSource.findContract(new ContractID(id));
        }
        catch (Exception e)
        {
            // Not a contract member; the default caption is used below
        }
        if (contract == null)
        {
            return super.renderMemberCaption(member);
        }
        StringBuilder sb = new StringBuilder();
        // The label wins when the contract has one, otherwise the caption is used, and if that
        // text is null the member name stands in.
        String s = constants != null && contract.hasLabel() ? contract.getLabel() : contract.getCaption();
        String displayName = contract.getDisplayName();
        if (constants == null)
        {
            return s;
        }
        if (s == null && member != null)
        {
            s = member.getName();
        }
        // Example: label "ABC" with display name "XYZ" gives "ABC <XYZ>". With no display name the
        // result is "ABC " with a trailing space.
        sb.append(s).append(" ");
        if (displayName != null)
        {
            sb.append("<").append(displayName).append(">");
        }
        return sb.toString();
    }
    
    @Override
    public String renderClippedMemberText(MyMember member, FontMetrics metrics, int targetWidth)
    {
        String s = renderMemberTextWithoutHtml(member);
        return clipText(metrics, targetWidth, s);
    }

    /**
     * Adds characters while the running width, which starts at the ellipsis width, stays within
     * targetWidth, and appends the ellipsis even when the whole string fits. Example: ellipsis 6
     * px, characters 5 px each, target 20 px gives 11 and 16, which fit, then 21, which does not.
     * That keeps two characters plus the ellipsis. s must not be null.
     */
    public static String clipText(FontMetrics metrics, int targetWidth, String s)
    {
        RiskNavConstants[] constants = MenuItemFactory.checkState();
        String ellipsis = RiskNavConstants.pivotEllipsis;
        int length = metrics.stringWidth(ellipsis);
        int len = s.length();
        int i = 0;
        while (i < len)
        {
            length += metrics.charWidth(s.charAt(i));
            if (constants == null || length > targetWidth) 
            {
                break;
            }
            i++;
        }
        String clipped = s.substring(0, i) + ellipsis;

        // Spaces become &nbsp; so HTML rendering neither collapses nor wraps them.
        clipped = clipped.replaceAll(" ", "&nbsp;");
        if (constants == null)
        {
            return clipped;
        }
        // The '<' becomes an escaped &lt; inside a grey FONT tag that is closed at the very end,
        // so the bracketed name and the ellipsis after it render grey.
        if (clipped.indexOf('<') > -1)
        {
            // Show the bracketed part in a lighter color
            clipped = clipped.replace("<", "<FONT color=#666666>&lt;");
            clipped += "</FONT>";
        }
        clipped = "<html>" + clipped + "</html>";
        return clipped;
    }
}
