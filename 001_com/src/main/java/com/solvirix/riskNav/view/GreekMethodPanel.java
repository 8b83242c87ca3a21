/*
 * Builds a vertical group of radio buttons, one per supported Greek aggregation method, and tracks
 * two choices: the committed selectedMethod and the pendingMethod set by button clicks.
 * applyPending commits the pending choice and passes it to the receiver, while revertPending
 * restores the committed one. Methods incompatible with the aggregated measure appear disabled.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/** GUI to select the method of a Greek aggregation. */
class GreekMethodPanel {
    private final Receiver<GreekAggregationMethod> listener;
    /**
     * Holds every button, disabled ones included, in the order of SUPPORTED_METHODS; revertPending
     * looks buttons up here.
     */
    private final Map<GreekAggregationMethod, JRadioButton> buttonsByMethod = new LinkedHashMap<>();
    private final Box buttonBox = Box.createVerticalBox();
    private TitledBorder border = new TitledBorder("");
    private GreekAggregationMethod selectedMethod;
    private GreekAggregationMethod pendingMethod;

    public JComponent getComponent() {
        return this.buttonBox;
    }

    public GreekMethodPanel(RiskMeasure aggregatedMeasure, GreekAggregationMethod selectedMethod, String menuName,
            Receiver<GreekAggregationMethod> listener) {
        this.listener = listener;
        ButtonGroup buttonGroup = new ButtonGroup();
        GreekAggregationMethod currentMethod = null;

        for (GreekAggregationMethod method : GreekAggregationMethod.SUPPORTED_METHODS) {
            JRadioButton button = new JRadioButton(method.getCaption());
            // Disabled buttons join no button group and get no listener, so clicks can never make
            // them pending.
            if (!method.isRiskMeasureCompatible(aggregatedMeasure)) button.setEnabled(false);
            else {
                if (method == selectedMethod) {
                    button.setSelected(true);
                    currentMethod = method;
                }

                button.addActionListener(new AggregationListener(this, method));
                buttonGroup.add(button);
            }

            buttonsByMethod.put(method, button);
            buttonBox.add(button);
        }

        // Falls back to SPM when the given method is null or incompatible; both fields start
        // equal, so nothing is pending at first.
        this.pendingMethod = this.selectedMethod = currentMethod != null
                ? currentMethod
                : GreekAggregationMethod.SPM;
        border.setTitle(menuName);
        this.buttonBox.setBorder(border);
    }

    public void applyPending() {
        this.selectedMethod = this.pendingMethod;
        // The receiver is called even when the pending method equals the one already selected.
        this.listener.receive(this.pendingMethod);
    }

    public void revertPending() {
        pendingMethod = selectedMethod;
        // Selecting this button within its group deselects the clicked one, so the display matches
        // the committed method again.
        this.buttonsByMethod.get(this.pendingMethod).setSelected(true);
    }

    void applyFont() {
        FontApplier.apply(FontType.BASE, buttonsByMethod.values());
        this.border.setTitleFont(FontType.BASE.getFont());
    }

    /** Sets the method chosen by a button without applying it yet. */
    static GreekAggregationMethod setPendingMethod(GreekMethodPanel panel, GreekAggregationMethod method) {
        panel.pendingMethod = method;
        return method;
    }
}
