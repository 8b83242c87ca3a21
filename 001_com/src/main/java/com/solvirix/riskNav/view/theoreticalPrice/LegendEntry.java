/*
 * Builds one legend row: a thin colour swatch above its caption, inside a BorderLayout. The
 * constructors chain down to the six-argument one, which picks the swatch from the style and
 * colours. DOTTED or DASHED styles get stroked lines via LegendSwatch, other styles get plain
 * filled panels, and a secondary colour adds a second part joined by a slash. After construction,
 * updateVisibility shows or hides the whole entry, and for two-part swatches it also toggles the
 * left part and slash according to RiskSubscriptionController.isRealPfCloned.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.view.legend.LegendItem;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvirix.riskNav.db.RiskSubscriptionController;

public class LegendEntry extends JPanel {

  /**
   * Created only when the constructor gets isVisible true; otherwise it stays null and
   * setSecondaryText does nothing.
   */
  private JLabel secondaryLabel = null;

  private JLabel primaryLabel = null;

  private JPanel swatchPanel = null;

  private JPanel spacerPanel = null;

  private final BasicStroke stroke;

  /**
   * Left part of a two-part swatch, set together with slashLabel in buildSwatch; null means a
   * single swatch, so updateVisibility skips the toggling.
   */
  private JPanel firstSwatch = null;

  private JLabel slashLabel = null;

  private String primaryText = null;

  /**
   * Caption shown instead of primaryText when isRealPfCloned is false; null leaves the caption
   * unchanged.
   */
  private String alternateText = null;

  private static final int LINE_HEIGHT = 3;

  /**
   * Constructor
   * @param caption - the text to show
   * @param color - The color to use for the drawing point of this chart item.
   */
  public LegendEntry (final String caption, final Color color) {
    // Defaults to no secondary colour, no secondary label and a dotted line.
    this(caption, color, false, LegendItem.Style.DOTTED);
  }

  public LegendEntry (final String caption, final Color color, final boolean isVisible, final LegendItem.Style style) {
    this(caption, color, null, isVisible, style);
  }

  public LegendEntry (final String caption, final Color color, final Color secondaryColor,
      final boolean isVisible, final LegendItem.Style style) {
    this(caption, null, color, secondaryColor, isVisible, style);
  }

  public LegendEntry (final String caption, final String altCaption,  final Color color, final Color secondaryColor,
      final boolean isVisible, final LegendItem.Style style) {
    super(new BorderLayout(0,0));

    primaryText = caption;
    alternateText = altCaption;
    stroke = style.getStroke ();

    // A stroked line is drawn only for a non-null colour with a DOTTED or DASHED style; any other
    // style falls through to filled panels, and with a null colour and no secondary colour the
    // panel keeps its default background.
    if (color != null && (style == LegendItem.Style.DOTTED || style == LegendItem.Style.DASHED)) {
      if (secondaryColor != null)
        swatchPanel = buildSwatch(createSwatch(color, stroke), createSwatch(secondaryColor, stroke));
      else
        swatchPanel = createSwatch(color, stroke);
    }
    else if (secondaryColor != null) {
      final JPanel col1 = new JPanel(null);
      final JPanel col2 = new JPanel(null);
      col1.setBackground (color);
      col2.setBackground (secondaryColor);

      swatchPanel = buildSwatch(col1, col2);
    }
    else {
      swatchPanel = new JPanel(null);

      if (color != null)
        swatchPanel.setBackground (color);
    }

    // Swatches prefer a height of 3 pixels; the width of 10 is only a preference, since the CENTER
    // slot stretches the panel.
    swatchPanel.setPreferredSize(new Dimension(10, LINE_HEIGHT));
    spacerPanel = new JPanel(null);
    spacerPanel.setPreferredSize(new Dimension(10, LINE_HEIGHT));

    add(swatchPanel, BorderLayout.CENTER);
    primaryLabel = new JLabel(caption);
    if (isVisible) {
      secondaryLabel = new JLabel();
      final Box box = Box.createHorizontalBox();
      box.add(primaryLabel);
      box.add(secondaryLabel);
      add(box, BorderLayout.SOUTH);
    }
    else
      add(primaryLabel, BorderLayout.SOUTH);
  }

  /**
   * Build a swatch panel composed of two colors.
   * @param col1 - the left color
   * @param col2 - the right color
   * @return the layout containing both colors
   */
  private JPanel buildSwatch (final JPanel col1, final JPanel col2) {
    final JPanel swatch = new JPanel(null);
    swatch.setLayout(new BoxLayout(swatch, BoxLayout.X_AXIS));
    swatch.add(col1);
    swatch.add(slashLabel = new JLabel("/"));
    swatch.add(col2);

    firstSwatch = col1;

    return swatch;
  }

  private static JPanel createSwatch (final Color color, final BasicStroke stroke) {
    final JPanel swatch = new LegendSwatch(null, stroke, color);

    return swatch;
  }

  /**
   * Change the strings shown in this entry.
   * @param secondaryCapt - the additional secondary text to show
   */
  public void setSecondaryText (final String secondaryCapt) {
    if (secondaryLabel != null) {
      secondaryLabel.setText(secondaryCapt);
      revalidate();
      repaint();
    }
  }

  public void updateVisibility (final boolean isVisible) {
    setVisible(isVisible);

    if (!isVisible)
      revalidate();
    else if (firstSwatch != null) {
      // True shows the left swatch, the slash and primaryText; false hides the swatch and slash
      // and switches to alternateText when one exists.
      final boolean isSeconday = RiskSubscriptionController.isRealPfCloned();

      firstSwatch.setVisible (isSeconday);
      slashLabel.setVisible (isSeconday);
      if (alternateText != null)
        primaryLabel.setText ((isSeconday ? primaryText : alternateText));
      revalidate();
    } else
      revalidate();

    repaint();
  }

  /**
   * Return true if and only if this entry is shown (visible).
   * @return boolean
   */
  public boolean isShown () {
    return isVisible();
  }

  @Override
  public void setEnabled (final boolean b) {
    super.setEnabled(b);
    primaryLabel.setEnabled (b);
  }

  /**
   * Change the primary text shown in this entry.
   * @param s - the text to show
   */
  public void setPrimaryText (final String s) {
    primaryLabel.setText (s);
    revalidate();
    repaint();
  }
}
