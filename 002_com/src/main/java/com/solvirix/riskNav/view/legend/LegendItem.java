/*
 * Line styles for legend items, each with the stroke it draws; the solid style holds no stroke.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.BasicStroke;


public class LegendItem
{
	public enum Style
	{
	  SOLID(null), 
	  /**
	   * Width 3, square caps, round joins; dashes of 5 with gaps of 10, starting 5 into the
	   * pattern.
	   */
	  DASHED(new BasicStroke(3.0F, 2, 1, 1.0F, new float[] {5.0F, 10.0F }, 5.0F)), 
	  DOTTED(new BasicStroke(3.0F, 2, 1, 1.0F, new float[] {2.0F, 4.0F }, 0.0F));
  
	  private final BasicStroke stroke_;
  
	  private Style(BasicStroke stroke)
	  {
	    this.stroke_ = stroke;
	  }
  
	  public BasicStroke getStroke()
	  {
	    return this.stroke_;
	  }
	}
}
