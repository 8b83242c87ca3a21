/*
 * Combo box of plot types that writes the chosen type into the tab model's filter. It starts with
 * every ScanPlotType and shows each as the tab category caption followed by the type name. Later,
 * refreshPlotTypes narrows the list to the types the current tab category supports and keeps the
 * model's plot type inside that list.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.tps.FilterBean;
import com.solvirix.riskNav.model.tps.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.Messages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A selector control for changing which data plot type is displayed.
 */
public class PlotTypeSelector extends JComboBox<FilterBean.ScanPlotType> implements ActionListener {

  private TabModel riskModel = null;

  /**
   * Plot type selector
   */
  public PlotTypeSelector(final RiskNavContext riskContext) {
    super(new DefaultComboBoxModel<>(ScanPlotType.all().toArray(new ScanPlotType[0])));

    this.setRenderer (JLabelListCellRenderer.createDefaultListCellRenderer (this::formatPlotType));
    this.riskModel = riskContext.getTabModel ();
    // Selecting before the listener is added keeps this initial sync from writing back to the
    // model.
    this.setSelectedItem (this.riskModel.getFilter ().getPlotType ());
    this.addActionListener (this);
    this.setName ("PlotTypeSelector");
  }

  @Override
  public void actionPerformed(final ActionEvent ae) {
    this.riskModel.setPlotType((FilterBean.ScanPlotType) getSelectedItem());
  }

  /**
   * Refresh the selector content from the plot types supported by the current tab category.
   */
  public void refreshPlotTypes() {
    final Set<ScanPlotType> plotTypes = this.riskModel.getTabCategory ().getSupportedPlotTypes ();

    this.setModel(new DefaultComboBoxModel<ScanPlotType>(plotTypes.toArray(new ScanPlotType[0])));

    if (!plotTypes.contains(this.riskModel.getFilter().getPlotType())) {
      // Falls back to the first supported type and stores it in the model; the category must
      // support at least one type, as setSelectedIndex(0) throws on an empty model.
      this.setSelectedIndex(0);
      this.riskModel.setPlotType((FilterBean.ScanPlotType) getSelectedItem());
    }
    else
      this.setSelectedItem(this.riskModel.getFilter().getPlotType());

    this.revalidate();
    this.repaint();
  }

  @Override
  public void setFont(final Font font) {
    super.setFont(font);
    // The preferred size is recomputed from the current items whenever the font changes.
    setPreferredSize(Messages.getPreferredComboSize(getModel()));
  }

  /**
   * Format the specified plot type.
   * @param plotType - the type to be formatted
   * @return plot type string
   */
  private String formatPlotType (final ScanPlotType plotType) {
    return this.riskModel.getTabCategory ().getCaption () + ((plotType == null) ? "" : plotType.toString ());
  }
}
