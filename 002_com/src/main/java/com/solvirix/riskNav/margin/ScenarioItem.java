/*
 * Presents a ScenarioKey as a CustomItemDescriptor for its owning MarginView2. The text is the
 * scenario name, the group is the group name, and the unique id is the scenario id. The shape and
 * selection color come from the owner's chart, and the tooltip is HTML built from the group, the
 * scenario and the owner's model and settings, then wrapped by AxisLinker.wrapHtml.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.components.cspanel.CustomItemDescriptor;
import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.riskNav.util.Messages;

import java.awt.Color;
import java.awt.Shape;

public class ScenarioItem extends ScenarioKey implements CustomItemDescriptor {
  
  final MarginView2 owner;

  public ScenarioItem(MarginView2 owner, ScenarioGroup group, Scenario scenario) {
    super(group, scenario);
    this.owner = owner;
  }

  @Override
  public String getText() {
    return getScenario().getName();
  }

  @Override
  public String getGroup() {
    return getScenarioGroup().getName();
  }

  @Override
  public String getUniqueId() {
    // Only the scenario id is used, not the segment or group name.
    return getScenarioId().toString();
  }

  @Override
  public Shape getShape() {
    return MarginView2.getChart(owner).getChart().getShape(this);
  }

  @Override
  public String getToolTip() {
    return AxisLinker.wrapHtml(buildTooltip());
  }

  @Override
  public Color getSelectedColor() {
    return MarginView2.getChart(owner).getChart().getScenarioColor(getScenarioGroup());
  }

  /**
   * Builds, in order: the group heading and description, default and extreme ranges formatted by
   * MarginView2.appendRange from the owner's model, the currency from the owner's context
   * settings, the marking note, then the scenario heading and description.
   */
  private String buildTooltip() {
    ScenarioGroup group = getScenarioGroup();
    StringBuilder sb = new StringBuilder();

    sb.append("<h2>").append(group.getName()).append("</h2>");
    sb.append(group.getDescription()).append("<br><br>");
    MarginView2.appendRange(sb, "Default", MarginView2.getModel(owner), group.getDown(), group.getUp());
    MarginView2.appendRange(sb, "Extreme", MarginView2.getModel(owner), group.getExtremeDown(), group.getExtremeUp());
    sb.append("<br>");

    Currency currency = MarginView2.getContext(owner).getSettings().getCurrency();
    sb.append(Messages.get("Currency")).append(" <b>").append(currency).append("</b>");
    // Chooses between the marked-to-settlement note and the marked-to-mark note.
    if (group.isMarkToSettlement()) {
      sb.append("<br>").append(Messages.get("MarginNotes.MarkedToSettlement"));
    } else {
      sb.append("<br>").append(Messages.get("MarginNotes.MarkedToMark"));
    }

    sb.append("<h3>").append(getScenario().getName()).append("</h3>");
    sb.append(getScenario().getDescription());
    // The vol move line is added only when the scenario has a vol move.
    if (getScenario().getVolMove() != null) {
      sb.append("<br><br>").append(Messages.format("MarginNotes.VolMove", getScenario().getVolMove()));
    }
    return sb.toString();    
  }
}
