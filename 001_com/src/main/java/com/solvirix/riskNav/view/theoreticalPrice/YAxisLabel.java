package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

/**
 * Rotated label for the Y-axis showing the plot type and its currency.
 */
public class YAxisLabel extends JComponent {

  /**
   * 3*pi/2 radians (270 degrees), so the text reads bottom to top.
   */
  private static final double ANGLE_270 = 4.71238898038469;
  //
  private static final String DELTA_LABEL = " " + RiskNavLanguage.getInstance().translate ("RiskNav.YAxisLabel.Delta");
  private static final String EXPOSURE_LABEL = " " + RiskNavLanguage.getInstance().translate ("RiskNav.YAxisLabel.Exposure");

  // text rendered when the label is ready to be drawn
  private String text = null;

  // half of the label text-width; needed for centering the text
  private int halfTextWidth = 0;

  // position of the text along the rotated axis
  private int textX = 0;

  // the most recent height of the panel that shows the label
  private int lastHeight = 0;

  // the risk navigator model
  private final TabModel model;

  // the delay in milliseconds before labels-loading attempt
  private final Long delayMillis;

  /**
   * Construct a new Y-axis label for the plot.
   * @param model - the risk model used to look up plot filter settings
   * @param millisDelay - delay in milliseconds before trying to apply labels
   */
  public YAxisLabel (final TabModel model, final Long millisDelay) {
    super();

    this.model = model;
    this.delayMillis = millisDelay;

    setPreferredSize(new Dimension(13, 100));
  }

  /**
   * Apply the labels immediately on the EDT, otherwise after the configured delay.
   * @param flags - source of the view currency and of the chart views to update
   */
  public void refresh (final GuardFlags flags) {
    // apply the labels on EDT otherwise schedule asynchronously
    if (SwingUtilities.isEventDispatchThread ())
      applyLabels (flags);
    else
      Messages.runLater (new LoadPlotTask (this, flags), this.delayMillis.longValue ());
  }

  private void applyLabels (final GuardFlags flags) {

    // Forces layoutText to recompute its positions on the next paint, because the text and font
    // are about to change.
    this.lastHeight = -1;

    final ScanPlotType plotType = this.model.getFilter ().getPlotType ();
    final Underlying u = this.model.getUnderlying ();
    final boolean isAll = u.isAll ();
    // a single underlying uses its position's currency, except for the delta position plot
    Currency cc = flags.getCurrency ();
    // The all-underlyings view and the delta position plot keep the view currency from the flags.
    // Otherwise the position's currency is used when a position is cached.
    if (!isAll && plotType != ScanPlotType.DeltaPosition) {
      final ContractPosition cp = Messages.getSession ().getPositionCache ().getPosition (u.getId ());

      if (cp != null)
        cc = cp.getCurrency ();
    }
    final String ciName = (cc == null) ? null : cc.toString ();

    final String labelText = YAxisLabel.buildLabelText (plotType, ciName, isAll);

    final String chartTitle = model.getTabCategory().getCaption() + labelText;

    // the chart views get the title without the currency suffix
    final String shortTitle = chartTitle.contains(" (") ?
        chartTitle.substring(0, chartTitle.lastIndexOf(" (")) : chartTitle;

    // Keep currency separate for the chart views
    final String currencyInfo = (cc != null && chartTitle.contains(" (")) ?
        cc.toString() : "";

    setFont(labelFont(plotType));

    text = chartTitle;

    revalidate();
    repaint();

    // Chart views get the title and the currency separately, while this label draws the full
    // title.
    for (final ChartView view : flags.getChartViews()) {
      view.setAxisTitle(shortTitle);
      view.setAxisCurrency(currencyInfo);
    }
  }

  private int layoutText (final Graphics2D graphics2d) {
    // Layout is cached per usable height and only redone when the height changes or applyLabels
    // resets lastHeight.
    final int currentHeight = getHeight () - getInsets ().bottom - getInsets ().top;

    if (this.lastHeight != currentHeight) {
      this.lastHeight = currentHeight;
      final FontMetrics fontMetrics = graphics2d.getFontMetrics ();
      final int textWidth = fontMetrics.stringWidth (this.text);
      this.halfTextWidth = textWidth / 2;
      // Centers the text along the vertical axis. When the text is longer than the height, it is
      // shifted further back by half the overflow.
      this.textX = currentHeight / 2 - this.halfTextWidth;

      if (currentHeight < textWidth)
        this.textX -= (textWidth - currentHeight) / 2;

      // After the 270 degree rotation, positive y maps to negative x. Subtracting the height puts
      // the start inside the component, measured from the bottom edge.
      this.textX = this.textX - currentHeight;
    }

    return currentHeight;
  }

  @Override
  public void paintComponent (final Graphics g) {
    super.paintComponent (g);

    if (this.text != null) {
      final Graphics2D graphics2d = (Graphics2D)g;
      final Object savedAntialiasingHint = graphics2d.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
      final Font savedFont = graphics2d.getFont ();
      try {
        graphics2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2d.setFont (this.getFont ());
        graphics2d.setColor (Color.BLACK);

        layoutText(graphics2d);

        graphics2d.rotate (ANGLE_270);
        // The baseline sits at 85% of the component width, so the glyphs fall within the narrow
        // strip.
        graphics2d.drawString (this.text, this.textX, (int) (getWidth() * 0.85));
        // The rotation is undone by hand because the finally block restores only the hint and the
        // font.
        graphics2d.rotate (-ANGLE_270);
      }
      finally { // preserve existing state of the graphics object
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedAntialiasingHint);
        graphics2d.setFont (savedFont);
      }
    }
  }

  /**
   * Build the string to be displayed on the Y-axis based
   * on the selected plot type
   * @param plotType - plot type to display
   * @param currencyISOCode - the currency in which to display results
   * @param isRiskNavAll - whether all underlyings are selected
   * @return the human-friendly label text
   */
  private static String buildLabelText (final ScanPlotType plotType, final String currencyISOCode, final boolean isRiskNavAll) {
    String labelText = "";
    // Plot types not listed here produce an empty label, so the title is just the category
    // caption.
    switch (plotType) {
      case PfValue:
      case PfValueChange:
      case Pnl:
        labelText = (currencyISOCode == null) ? plotType.toString () : plotType.toString () + " (" + currencyISOCode + ")";
        break;
      case DeltaPosition:
        // The delta what-if plot is labelled Exposure when all underlyings are selected, and Delta
        // for a single one.
        labelText = (isRiskNavAll) ? YAxisLabel.EXPOSURE_LABEL : YAxisLabel.DELTA_LABEL;
        break;
      default:
        break;
    }
    return labelText;
  }

  private static Font labelFont (final ScanPlotType plotType) {
    switch (plotType) {
      case DeltaPosition:
        return FontMgr.FontType.BASE_PLUS_1.getFont();
      default:
        return FontMgr.FontType.BASE_MINUS_2.getFont();
    }
  }

  // lets the delayed task apply the labels
  static void applyLabelsTo (final YAxisLabel label, final GuardFlags flags) {
    label.applyLabels (flags);
  }

}
