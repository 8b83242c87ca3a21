package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.FontTypeIf;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * Icon label whose resizing applies the new size to the icon component only.
 */
class SizedIconLabelAlt extends ImageIconLabel {
  final OverlayPane  owner;


  SizedIconLabelAlt( final OverlayPane initOwner, final FontTypeIf initFontType, final ImageIcon imageIcon ) {
    super( initFontType, imageIcon );
    owner = initOwner;
  }



  /**
   * Only the Size property is updated, so preferred, minimum and maximum sizes stay as they were.
   */
  public Dimension updateComponentDimensions( final Dimension newSize ) {
    return JoltGuiTools.updateComponentSizes( getIconComponenet(), newSize,
        new JoltGuiTools.SizeType[] { JoltGuiTools.SizeType.Size } );
  }
}
