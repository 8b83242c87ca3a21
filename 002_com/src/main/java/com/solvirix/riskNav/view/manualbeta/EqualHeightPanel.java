package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.riskNav.view.HeightLimitedPanel;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Set;

/**
 * Panel whose preferred height never drops below the tallest tracked component or DEFAULT_HEIGHT.
 */
public class EqualHeightPanel extends HeightLimitedPanel {
   private int minHeight;
   private static final int DEFAULT_HEIGHT = 20;

   private final Set<Component> components = new HashSet<>();

   /**
    * Uses the specified layout manager for this panel.
    *
    * @param layout the specified layout manager
    */
   public EqualHeightPanel(LayoutManager layout) {
      super(layout);
      minHeight = DEFAULT_HEIGHT;
   }


   /**
    * Returns the preferred size of this panel based on the layout manager
    * with the specified minimum height.
    *
    * @return the preferred size
    */
   @Override public Dimension getPreferredSize() {

      Dimension dim = super.getPreferredSize();

      // Adds the header label height minus the default label height, e.g. 30 - 20 adds 10 pixels.
      dim = new Dimension(dim.width, dim.height+ MenuItemFactory.HEADER_STYLE.getLabelHeight()-
                                             MenuItemFactory.DEFAULT_STYLE.getLabelHeight());

      // Floor of minHeight, which stays DEFAULT_HEIGHT until updateMinHeight runs.
      return new Dimension(dim.width, dim.height < minHeight ? minHeight : dim.height);
   }

   public void updateMinHeight(){
      // Starts at DEFAULT_HEIGHT, so the floor never drops below 20 even with no tracked
      // components.
      int maxHeight = DEFAULT_HEIGHT;

      for (Component comp : components) {
         int compHeight = comp.getPreferredSize().height;
         if (compHeight > maxHeight) maxHeight = compHeight;
      }
      minHeight = maxHeight; // Set the minimum height to the highest component
   }

   /**
    * Track the preferred size of this component.
    * @param component component
    */
   public void trackComponent(Component component) {
      // Affects the minimum only after the next updateMinHeight call.
      components.add(component);
   }
}
