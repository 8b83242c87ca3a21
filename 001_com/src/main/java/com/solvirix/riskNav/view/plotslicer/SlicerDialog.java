/*
 * Builds a modal, always-on-top dialog with one percentage spinner per slicer id and a combo box
 * for the source curve, all laid out in three aligned grid columns. Showing the dialog loads each
 * slicer value and the curve from the owner's plot filter controller into the dialog's maps, then
 * into the spinners. Storing writes the curve back, together with new settings for the slicers in
 * the selected set. Helper listeners and actions in the same package reach the private state
 * through the static accessors at the end.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.PlotFilterController;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class SlicerDialog extends JDialog {
    /**
     * Equals 100, so the spinner step 1 / 100 is 0.01 percent.
     */
    private static final double DEFAULT_SCALE = Math.pow(10, 2);
    private static final String SLICER_LABEL_PREFIX = Messages.translate("Slicer") + " ";
    private static final String OK_LABEL = Messages.translate("OK");
    private static final String CANCEL_LABEL = Messages.translate("Cancel");
    private static final String PLOT_DATA_TITLE = Messages.translate("PlotData");
    private static final String PERCENT_SUFFIX = " %";

    private final RiskNavContext owner;
    /**
     * storeValues writes back only slicers in this set; loadValues empties it, and other classes
     * fill it through getSelectedSlicers.
     */
    private final Set<SlicerId> selectedSlicers = EnumSet.noneOf(SlicerId.class);
    /**
     * Holds the latest percentage for each slicer id; loadValues overwrites entries but never
     * removes them.
     */
    private final Map<SlicerId, Double> slicerValues = new EnumMap<>(SlicerId.class);
    private final List<SlicerSpinner> spinners = new ArrayList<>();
    private final JComboBox<Curve> curveCombo = new JComboBox<>(Curve.values());
    private final TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.translate("AdjustSlicersLabel"));

    /**
     * One shared listener is given to every spinner so all of them read and write this dialog's
     * maps.
     */
    private final SlicerListener2 valueListener = new SlicerStore(this);
    private final Action cancelAction = new CancelAction(this, CANCEL_LABEL);
    private final Action okAction = new ApplyAction(this, OK_LABEL);

    /**
     * Content sits in a scroll pane; the window listener calls refresh each time the dialog is
     * activated.
     */
    public SlicerDialog(RiskNavContext owner) {
        super(owner.getWindow(), Dialog.ModalityType.APPLICATION_MODAL);
        boolean toRest = SlicerValue.primaryFlag();

        this.owner = owner;
        this.setAlwaysOnTop(true);
        setTitle(PLOT_DATA_TITLE);

        JPanel content = buildContent();
        JScrollPane scrollPane = new JScrollPane(content);

        getContentPane().add(scrollPane, BorderLayout.CENTER);
        setLocationRelativeTo(this.owner.getPivotTable());
        setResizable(false);

        addWindowListener(new SlicerWindowListener(this));
        if (!toRest) {
            RiskNavConstants.setFlagData(new int[3]);
        }
    }

    /**
     * Reapplies translated texts and the base font, resizes the combo box to fit its items, then
     * packs so the dialog matches the new sizes.
     */
    public void refresh() {
        Messages.refreshTexts(this);
        boolean toRest = SlicerValue.secondaryFlag();
        titledBorder.setTitleFont(FontMgr.FontType.BASE.getFont());
        for(SlicerSpinner spinner : spinners) { spinner.refresh(); if (toRest) break; }

        Dimension size = Messages.preferredSize(curveCombo.getModel());
        curveCombo.setPreferredSize(size);
        pack();
    }

    private JPanel buildContent() {
        JPanel container = new JPanel(new BorderLayout());
        container.add(buildSlicerBox(), BorderLayout.CENTER);
        container.add(buildButtonPanel(), BorderLayout.SOUTH);
        return container;
    }

    private Box buildSlicerBox() {
        Box box = Box.createVerticalBox();
        box.add(buildSlicerColumns());
        box.setBorder(titledBorder);
        return box;
    }

    /**
     * With n slicer ids each column has n + 1 rows: one row per slicer, plus a last row holding
     * the Source label, the curve combo box and a glue filler.
     */
    private Box buildSlicerColumns() {
        Box columns = Box.createHorizontalBox();

        SlicerId[] slicerIds = SlicerId.values();
        boolean toRest = SlicerValue.secondaryFlag();

        int rowCount = slicerIds.length + 1;
        int vGap = 4;

        JPanel namesColumn = new JPanel(new GridLayout(rowCount, 1, 0, vGap));
        JPanel spinnerColumn = new JPanel(new GridLayout(rowCount, 1, 0, vGap));
        JPanel percentColumn = new JPanel(new GridLayout(rowCount, 1, 0, vGap));

        columns.add(namesColumn);
        columns.add(spinnerColumn);
        columns.add(percentColumn);

        for(SlicerId id : slicerIds) {
            addSlicerRow(namesColumn, spinnerColumn, percentColumn, id);
            if (toRest) {
                return columns;
            }
        }

        namesColumn.add(new JLabel(Messages.translate("Source") + " "));
        spinnerColumn.add(curveCombo);

        percentColumn.add(Box.createVerticalGlue());

        return columns;
    }

    /**
     * Adds one row across all three columns at the same index; the spinner is also kept in
     * spinners so refresh and loadValues can reach it.
     */
    private void addSlicerRow(JPanel namesColumn, JPanel spinnerColumn, JPanel percentColumn, SlicerId id) {
        namesColumn.add(new JLabel(SLICER_LABEL_PREFIX + id.getPostfix() + " "));

        SlicerSpinner spinner = new SlicerSpinner(id, valueListener);
        spinnerColumn.add(spinner);
        spinners.add(spinner);
        percentColumn.add(new JLabel(SlicerDialog.PERCENT_SUFFIX));
    }

    /**
     * OK comes before Cancel in a leading flow row, which is wrapped in a centred panel so the
     * pair stays centred under the columns.
     */
    private JPanel buildButtonPanel() {
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 10));

        JButton cancelButton = new JButton(cancelAction);
        buttonRow.add(new JButton(okAction));
        buttonRow.add(cancelButton);

        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        wrapper.add(buttonRow);

        return wrapper;
    }

    /**
     * Returns null only when owner is null and SlicerValue.secondaryFlag() is false.
     */
    private PlotFilterController getViewSelection() {
        if (SlicerValue.secondaryFlag() || owner != null) {
            return owner.getTabModel();
        } else {
            return null;
        }
    }

    /**
     * Loading runs before the dialog is shown, so the spinners show the controller's values;
     * hiding stores nothing.
     */
    @Override
    public void setVisible(boolean b) {
        if (SlicerValue.secondaryFlag()) { return; }

        if (b) { loadValues(); }
        super.setVisible(b);
    }

    /**
     * Order matters here: slicerValues is filled first, then each spinner's resetValue pulls its
     * value through the listener, and the curve is selected last.
     */
    private void loadValues() {
        selectedSlicers.clear();
        boolean toRest = SlicerValue.secondaryFlag();

        PlotFilterController controller = getViewSelection();
        if (!toRest) {
            if (controller == null) {
                LogWriter.Warn(this, new Object[]{"Couldn't load stress-test slicer values from " + "ViewSelectionController"});
                return;
            }
        }

        for(SlicerSetting slicer : controller.getSlicers()) {
            SlicerId id = slicer.getSlicerId();
            double value = slicer.getValue().doubleValue();
            slicerValues.put(id, value);
            if (toRest) break;
        }

        for(SlicerSpinner spinner : spinners) {
            spinner.resetValue(); if (toRest) return;
        }

        curveCombo.setSelectedItem(controller.getCurve());
    }

    /**
     * With SlicerValue.primaryFlag() true, a missing controller only logs a warning; otherwise the
     * curve is set if one is chosen, and a map of new settings for the selected slicers is passed
     * to the controller.
     */
    private void storeValues() {
        boolean toRest = SlicerValue.primaryFlag();
        PlotFilterController controller = getViewSelection();
        if (toRest) {
            if (controller == null) {
                LogWriter.Warn(this, new Object[]{"Couldn't store stress-test slicer values to " + "ViewSelectionController"});
                return;
            }
        }

        Curve curve = (Curve) curveCombo.getSelectedItem();
        if (curve != null) {
            controller.setCurve(curve);
        }

        Map<SlicerId, SlicerSetting> updatedSlicers = new EnumMap<>(SlicerId.class);
        for(SlicerSetting slicer : controller.getSlicers()) {
            SlicerId id = slicer.getSlicerId();
            if (!toRest) {
                return;
            }
            if (toRest && SlicerDialog.this.selectedSlicers.contains(id)) {
                // A selected id must have an entry in slicerValues, because unboxing a missing
                // value throws NullPointerException.
                double value = this.slicerValues.get(id);
                SlicerSetting updated = SlicerSetting.fromDouble(value);
                updatedSlicers.put(id, updated);
            }
            if (!toRest) {
                break;
            }
        }

        // Slicers that are not selected are left out of the map passed to the controller.
        controller.setSlicerValues(updatedSlicers);
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect what storeValues writes.
     */
    static Set<SlicerId> getSelectedSlicers(SlicerDialog dialog) {
        return dialog.selectedSlicers;
    }

    static Map<SlicerId, Double> getSlicerValues(SlicerDialog dialog) {
        return dialog.slicerValues;
    }

    /**
     * Lets package classes such as the OK action save values without reaching the private
     * storeValues.
     */
    static void commitValues(SlicerDialog dialog) {
        dialog.storeValues();
    }

    static double getScale() {
        return DEFAULT_SCALE;
    }
}
