package com.solvirix.riskNav.view.legend;

import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One entry of the chart legend
 */
public class LegendEntryPanel extends FontTypePanel {

  /**
   * Height in pixels of the swatch strip; the width used with it is 10.
   */
  private static final int SPACER_HEIGHT = 3;

  private JPanel swatch = null;
  private JPanel spacer = null;
  private final BasicStroke stroke;
  private JPanel patternPanel = null;
  private JLabel separatorLabel = null;
  private JLabel nameLabel = null;
  private JLabel valueLabel = null;
  private String label = null;
  /**
   * Replaces the name while the real portfolio is not cloned; null keeps the name fixed.
   */
  private String altLabel = null;


  /**
   * Create legend entry panel of given color and given label with dotted style.
   * Value text is not displayed - use the other constructor.
   *
   * @param label - the label
   * @param color- color of stroke line/pattern
   */
  public LegendEntryPanel(String label, Color color) {
    this(label, color, false, LegendItem.Style.DOTTED);
  }

  /**
   * Create legend entry panel of given color and given label with given style.
   *
   * @param label - the label
   * @param color- color of stroke line/pattern
   * @param showValue - if value area should be displayed besides name itself
   * @param style default {@link LegendItem.Style}
   */
  public LegendEntryPanel(String label, Color color, boolean showValue, LegendItem.Style style) {
    this(label, color, null, showValue, style);
  }

  /**
   * Create legend entry panel with line/pattern stroke of given color(s) and given label with given style.
   *
   * @param name - the label
   * @param color - color of stroke line or primary color of pattern
   * @param addColor - secondary color of pattern to create dashed/dotted swatch or null if one color
   * @param showValue - if value area should be displayed besides name itself
   * @param style default {@link LegendItem.Style}
   */
  public LegendEntryPanel(String name, Color color, Color addColor, boolean showValue, LegendItem.Style style) {
    this(name, null, color, addColor, showValue, style);
  }

  /**
   * Create legend entry panel with line/pattern stroke of given color(s) and given label with given style.
   *
   * @param name - the label
   * @param altName - alternative label to be shown instead of name or null if name is OK always
   * @param color - color of stroke line or primary color of pattern
   * @param addColor - secondary color of pattern to create dashed/dotted swatch or null if one color
   * @param showValue- if value area should be displayed besides name itself
   * @param style default {@link LegendItem.Style}
   */
  public LegendEntryPanel(String name, String altName, Color color, Color addColor, boolean showValue,
                          LegendItem.Style style) {
    super(MenuItemFactory.DEFAULT_FONT_TYPE, new BorderLayout());
    this.label = name;
    this.altLabel = altName;
    // The stroke comes from the style even when the swatch is drawn as solid colour blocks.
    stroke = style.getStroke();
    setOpaque(false);

    // create small iconic representation of this plot type
    if (color != null && (style == LegendItem.Style.DOTTED || style == LegendItem.Style.DASHED)) {
      // Two colours give a "primary / secondary" pair, and patternPanel is set to the primary
      // swatch.
      if (addColor != null)
        swatch = wrapSwatches(createSwatch(color, stroke), createSwatch(addColor, stroke));
      else
        swatch = createSwatch(color, stroke);
    } else if (addColor != null) {
      JPanel primary = new JPanel(null);
      JPanel secondary = new JPanel(null);
      primary.setBackground(color);
      secondary.setBackground(addColor);
      swatch = wrapSwatches(primary, secondary);
    } else {
      // With no colour, the swatch keeps the default panel background.
      swatch = new JPanel(null);
      if (color != null)
        swatch.setBackground(color);
    }
    swatch.setPreferredSize(new Dimension(10, SPACER_HEIGHT));

    spacer = new JPanel(null);
    spacer.setPreferredSize(new Dimension(10, SPACER_HEIGHT));

    add(swatch, BorderLayout.CENTER);

    // Both constructor paths put the name in SOUTH, under the swatch.
    nameLabel = new JLabel(name);
    // valueLabel exists only when showValue is true; setValueText relies on this.
    if (showValue) {
      valueLabel = new JLabel();
      Box vb = Box.createHorizontalBox();
      vb.add(nameLabel);
      vb.add(valueLabel);
      add(vb, BorderLayout.SOUTH);
    } else
      add(nameLabel, BorderLayout.SOUTH);
  }

  @Override
  public void updateFonts() {
    // valueLabel and separatorLabel are null in entries without a value area or a swatch pair.
    getFontType().applyFont(valueLabel, nameLabel, separatorLabel);
  }

  // create panel containing small plot entry for both elements of line pair
  private JPanel wrapSwatches(JPanel swatch1, JPanel swatch2) {
    JPanel ret = new JPanel(null);
    setOpaque(false);
    ret.setLayout(new BoxLayout(ret, BoxLayout.X_AXIS));
    ret.add(swatch1);
    separatorLabel = new JLabel("/");
    ret.add(separatorLabel);
    ret.add(swatch2);
    // Only pair entries set this field; updateVisibility uses it to tell them apart.
    patternPanel = swatch1;
    return ret;
  }

  private static JPanel createSwatch(Color color, BasicStroke stroke) {
    JPanel panel = new StrokeLinePanel(null, stroke, color);
    panel.setBackground(ChartColors.getPlotColor(PlotColors.PlotColor.LEGEND_BG));
    return panel;
  }

  /**
   * @param value the value to set
   */
  public void setValueText(String value) {
    // Ignored for entries built without a value area.
    if (valueLabel != null) {
      valueLabel.setText(value);
      revalidate();
      repaint();
    }
  }

  public void updateVisibility(boolean visible) {
    setVisible(visible);
    if (visible) {
      if (patternPanel != null) {
        // When the real portfolio is not cloned, the primary swatch and the "/" are hidden. The
        // alternative name, if given, is shown instead.
        boolean cloneEnabled = RiskSubscriptionController.isRealPfCloned();
        patternPanel.setVisible(cloneEnabled);
        separatorLabel.setVisible(cloneEnabled);
        if (altLabel != null)
          nameLabel.setText(cloneEnabled ? label : altLabel);
      }
    }
    // Runs even when the entry is hidden, so the layout reflows either way.
    revalidate();
    repaint();
  }

  public boolean isShown() {
    return isVisible();
  }

  @Override
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);

    // The name label is enabled separately, since enabling the panel alone does not change its
    // children.
    nameLabel.setEnabled(enable);
  }

  /**
   * @param text to set
   */
  public void setNameText(String text) {
    nameLabel.setText(text);
    revalidate();
    repaint();
  }
}
