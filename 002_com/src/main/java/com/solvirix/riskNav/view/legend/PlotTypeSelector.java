/*
 * A combo box of scan plot types that writes the chosen type into the tab model and shows each
 * entry as the tab caption followed by the type. create builds it through a font-aware builder.
 * refresh can rebuild the list from the tab category's supported types, and it re-syncs the
 * selection with the filter's plot type.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import riskenv.ia.gui.FontAwareComboBoxBuilder;

public class PlotTypeSelector extends FontAwareComboBox<ScanPlotType> implements ActionListener {

    private TabModel model = null;
    private final boolean excludePnl;

    private PlotTypeSelector(RiskNavContext ctx, boolean exclpnl) {

        super(new DefaultComboBoxModel<>(
                      (exclpnl ? ScanPlotType.NO_PNL : ScanPlotType.all()).toArray(new ScanPlotType[0])));
        this.excludePnl = exclpnl;

        setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(this::formatLabel));

        model = ctx.getAccountModel();
        setSelectedItem(model.getFilter().getPlotType());
        // The listener is added after the initial selection, so the first sync from the model does
        // not echo back into model.setPlotType.
        addActionListener(this);
        setName("PlotTypeSelector");
    }

    /**
     * Create a <code>PlotTypeSelector</code> through a font-aware combo box builder.
     * 
     * @param ctx RiskNav context
     * @param exclude if true, exclude {@link ScanPlotType#Pnl} from the possible plot types
     * @return new instance of <code>PlotTypeSelector</code>
     */
    public static PlotTypeSelector create(RiskNavContext ctx, boolean exclude) {
        final FontAwareComboBoxBuilder b = DialogFactory.comboBoxBuilder(ScanPlotType.class);
        b.donorComponent(new PlotTypeSelector(ctx, exclude));
        // The cast assumes the builder returns a PlotTypeSelector; any other component type throws
        // ClassCastException.
        return (PlotTypeSelector) b.build();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ScanPlotType item = (ScanPlotType) this.getSelectedItem();
        model.setPlotType(item);
    }

    /**
     * Reload the supported plot types and restore the selection.
     */
    public void refresh() {
        final boolean iswhatif = PriceScanChart.primaryFlag();

        Set<ScanPlotType> modeltypes = this.model.getTabCategory().getSupportedPlotTypes();
        if (iswhatif && this.excludePnl) {
            // The copy keeps the category's order and leaves the category's own set unchanged when
            // Pnl is removed.
            modeltypes = new LinkedHashSet<>(modeltypes);
            modeltypes.remove(ScanPlotType.Pnl);
        }
        // With primaryFlag() false the list is not rebuilt, and excludePnl alone decides whether
        // the current selection is kept.
        boolean contained = this.excludePnl;

        if (iswhatif) {
            setModel(new DefaultComboBoxModel<>(modeltypes.toArray(new ScanPlotType[0])));
            contained = modeltypes.contains(this.model.getFilter()
                                                      .getPlotType());
        }

        if (!contained) {
            // This falls back to the first entry. The list must not be empty, since
            // setSelectedIndex(0) then throws IllegalArgumentException.
            setSelectedIndex(0);

            ScanPlotType selectedItem = (ScanPlotType) getSelectedItem();
            model.setPlotType(selectedItem);
            if (!iswhatif) {
                // The type is read back from the model, so the shown selection follows whatever
                // type the model kept.
                setSelectedItem(model.getFilter()
                                     .getPlotType());
            }
        } else {
            setSelectedItem(model.getFilter()
                                 .getPlotType());
        }
        revalidate();
        repaint();
    }

    private String formatLabel(ScanPlotType type) {
        // A null type adds nothing, so the label is the tab caption alone.
        final boolean iswhatif = PriceScanChart.secondaryFlag();

        final StringBuilder sb = new StringBuilder().append(model.getTabCategory()
                                                                 .getCaption())
                                                    .append(iswhatif && type != null ? type.toString() : (type == null ? "" : type.toString()));
        return sb.toString();
    }
}
