/*
 * Builds the scale menu entries for a tab model: a localized Default item with no value, then one
 * item per percentage from 40 to 100 in steps of 10. All items share one ButtonGroup, so at most
 * one is checked, and the returned list cannot be modified.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;

class ScaleMenuBuilder
{
  private static final int[] SCALE_PERCENTS = { 40, 50, 60, 70, 80, 90, 100 };
  
  // One "Default" item followed by one exclusive item per percentage
  public static List<? extends JCheckBoxMenuItem> createScaleItems(TabModel model)
  {
    ButtonGroup group = new ButtonGroup();
    
    List<JCheckBoxMenuItem> fields = new ArrayList();
    DecimalMenuItem scaleItem = new DecimalMenuItem(model, 
      Messages.localize("Default"), null);
    fields.add(scaleItem);
    group.add(scaleItem);
    int[] percents;
    int i = (percents = SCALE_PERCENTS).length;
    for (int j = 0; j < i; j++)
    {
      int percent = percents[j];
      // For percent 70 the item reads "70%" and carries BigDecimal 70, a whole percentage rather
      // than 0.7.
      scaleItem = new DecimalMenuItem(model, 
        Integer.toString(percent) + "%", new BigDecimal(percent));
      
      fields.add(scaleItem);
      group.add(scaleItem);
    }
    return Collections.unmodifiableList(fields);
  }
}
