/*
 * Renders captions for contracts-dimension members. A numeric unique name is read as a contract id
 * and looked up in the risk model; negative ids get a fixed DbUtils label, and anything else falls
 * back to the default renderer. The plain-text form "label <exchange>" feeds clipWithEllipsis,
 * which turns it into width-limited HTML.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.DefaultMemberRenderer;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.FontMetrics;

/**
 * Member renderer for the members of the contracts dimension
 */
public class ContractMemberRenderer extends DefaultMemberRenderer {
  private final ContractLookup riskModel;

  public ContractMemberRenderer(Portfolio portfolio) {
    super(portfolio.getSchema());

    // Fetched once at construction, so every later lookup goes to this same model object.
    riskModel = AppServices.getRiskNavObserver().getTpsModel();
  }

  @Override
  public String renderMemberText(MyMember member) {
    return renderMemberCaption(member);
  }

  @Override
  public String renderMemberCaption(MyMember member) {
      return renderMemberCaption(member, false);
  }

  /**
   * When decorate is set, the caption passes through AppServices.decorateCaption, but a negative
   * id returns its DbUtils label early and is never decorated.
   */
  public String renderMemberCaption(MyMember member, boolean decorate) {
    String ans = null;

    // check if the name is a contract id
    try {
      int id = Integer.parseInt(member.getUniqueName());

      // if it is a special id (<0) it is probably not in the models
      if (id < 0) return DbUtils.labelOf(id);
      ContractPosition c = riskModel.getContractPosition(new ContractID(id));
      if (c == null) {
        ans = super.renderMemberCaption(member);
      } else { // if it is a contract position
        ans = buildHtmlCaption(member, c);
      }
    } catch (NumberFormatException nfe) {
      ans = super.renderMemberText(member);
    }

    if(decorate)
      ans = AppServices.decorateCaption(ans);

    return ans;
  }

  /**
   * used to render one leg of a combo
   *
   * @param caption     the member to render
   * @param tpsPosition the contract position of the member
   */
  private static String buildHtmlCaption(MyMember caption, ContractPosition tpsPosition) {
    // Returns the name of the position's model key; the HTML form with the member caption is built
    // only when no position is given.
    String ans = null;
    if (tpsPosition == null) {
      final StringBuilder sb = new StringBuilder();
      sb.append("<html>");

      sb.append(caption.getCaption());

      sb.append(" ");

      sb.append("</html>");
      ans = sb.toString();
    } else ans = tpsPosition.getModelKey().getName();
    return ans;
  }


  /** @return ToolTipText if available. */
  @Override
  public String getToolTip(MyMember member) {
    String ans = super.getToolTip(member);

    return ans;
  }

  @Override
  public String renderMemberTextWithoutHtml(MyMember member) {
    String ans = null;
    ContractPosition c = null;


    // Any parse failure is swallowed and leaves c null, so such members take the default caption
    // below.
    try {
      int id = Integer.parseInt(member.getUniqueName());
      if(id >= 0)
        c = riskModel.getContractPosition(new ContractID(id));
      else return DbUtils.labelOf(id);
    } catch (Exception unE) {
      //not a valid number:
    }

    if (c == null) return super.renderMemberCaption(member);

    else {

      StringBuilder sb = new StringBuilder();
      String temp, is;
      // Uses the label when the position has an underlying and the IB underlying otherwise; the
      // member caption is the fallback when that is null.
      temp = c.hasUnderlying() ? c.getLabel() : c.getIbUnderlying();
      is = c.getListingExchange();
      if (temp == null && member != null) {
        temp = member.getCaption();
      }
      sb.append(temp);
      sb.append(" ");
      ans = is;

      // The listing exchange is added in angle brackets only when present, giving e.g. "XYZ
      // <EXCH>"; with no exchange the text ends in a single space.
      if (ans != null) {
        sb.append("<");
        sb.append(is);
        sb.append(">");
      }
      ans = sb.toString();
    }

    return ans;
  }

  @Override
  public String renderClippedMemberText(MyMember member, FontMetrics fm, int maxWidth) {
    return clipWithEllipsis(fm, maxWidth, renderMemberTextWithoutHtml(member));
  }

  public static String clipWithEllipsis(FontMetrics fm, int maxWidth, String s) {
    String ans;
    String ellip = RiskNavConstants.ellipsisText;
    int pixelCount = fm.stringWidth(ellip);
    int i = 0;
    // Example: ellipsis 10 px, each char 6 px, maxWidth 30. Three chars give 28 and the fourth
    // gives 34, so i is 3 and three chars are kept. The ellipsis is appended even when the whole
    // string fits.
    for (int sz = s.length(); i < sz; ++i) {
      pixelCount += fm.charWidth(s.charAt(i));

      if (pixelCount > maxWidth) break;
    }
    ans = new StringBuilder().append(s.substring(0, i)).append(ellip).toString();

    ans = ans.replaceAll(" ", "&nbsp;");
    // Every '<' becomes a grey FONT tag followed by &lt;, and one closing FONT tag is appended at
    // the end, so the exchange part shows in grey.
    if (ans.indexOf('<') > -1) {
      ans = ans.replace("<", new StringBuilder().append("<FONT color=#666666>&lt;").toString());
      ans = new StringBuilder().append(ans).append("</FONT>").toString();
    }
    return new StringBuilder().append("<html>").append(ans).append("</html>").toString();
  }
}
