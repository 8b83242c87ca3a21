package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.view.HeightLimitedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the minimum height this panel needs based on the 
 * components it holds.
 */
public class ManualBetaRowPanel extends HeightLimitedPanel {
  /**
   * Floor for the tracked minimum height; recalculateMinHeight resets to it first.
   */
  private static final int MIN_HEIGHT = 20;
  private         int minHeight = MIN_HEIGHT;
  private final   Set<Component> components = new HashSet<>();
  
  public ManualBetaRowPanel(LayoutManager layout) {
    super(layout);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    int mode = AccordionPanel.getMode();
    // Adds the gap between the base and fixed base font heights, so the panel grows with the user
    // font size.
    dim.height += FontType.BASE.getHeight() - FontType.FIXED_BASE.getHeight();
    int h = dim.height;
    if (mode != 0) {
      // Clamps up to the minimum height found by recalculateMinHeight.
      h = dim.height < minHeight ? minHeight : dim.height;
    }
    dim.height = h;
    return dim;
  }
  
  /**
   * Sets the min height property to be the maximum of the preferred sizes of 
   * the underlying contents.
   */
  public void recalculateMinHeight() {
    // Reset before the scan so that removed or shrunk components no longer raise the minimum.
    minHeight = MIN_HEIGHT;
    for (Component comp : components) {
      int h = comp.getPreferredSize().height;
      h = h > minHeight ? h : minHeight;
      minHeight = h;
    }
  }
  
  /**
   * Adds an internal component to the row panel to track how large to create this panel.
   * 
   * @param comp The component to add
   */
  public void addComponent(Component comp) {
    // A Set, so adding the same component twice has no effect.
    components.add(comp);
  }
  
}
