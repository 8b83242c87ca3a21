package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Greek Aggregation methods panel.
 */
class GreekAggregationPanel extends FontTypePanel {

    /**
     * Insertion order follows SUPPORTED_METHODS. Disabled buttons are also kept so revert can look
     * up any method.
     */
    private final Map<GreekAggregationMethod, JRadioButton> buttons = new LinkedHashMap<>();
    private final SelectionCallback<GreekAggregationMethod> listener;
    private GreekAggregationMethod committed;
    /**
     * pending is the current choice, and committed is what apply last passed to the listener.
     */
    private GreekAggregationMethod pending;

    /**
     * Create option panel with given method selected.
     *
     * @param initialMeasure
     *            RiskMeasure this method is opened for
     * @param method
     *            initialy selected method or NULL. If NULL or not compatible with the measure, SPM is selected.
     * @param title
     *            Panel title, locale specific.
     */
    public GreekAggregationPanel( RiskMeasure initialMeasure, GreekAggregationMethod method, String title, SelectionCallback<GreekAggregationMethod> listener ) {
        super( MenuItemFactory.PANEL_FONT_TYPE, null );
        this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        GreekAggregationMethod selection = null;
        this.listener = listener;
        ButtonGroup group = new ButtonGroup();
        for (GreekAggregationMethod m : GreekAggregationMethod.SUPPORTED_METHODS) {
            JRadioButton button = MenuItemFactory.createRadioButton( m.getCaption() );
            // Incompatible methods get a disabled button with no listener and no group membership,
            // so they cannot be chosen.
            if (m.isRiskMeasureCompatible( initialMeasure )) {
                if (method == m) {
                    button.setSelected( true );
                    selection = m;
                }
                button.addActionListener( new AggregationActionListener( this, m ) );
                group.add( button );
            } else {
                button.setEnabled( false );
            }
            buttons.put( m, button );
            add( button );
        }
        // Fall back to SPM when no compatible method was given.
        this.pending = selection != null ? selection : GreekAggregationMethod.SPM;
        // Both start equal, so revert before any apply returns to the initial choice. When the
        // fallback to SPM is used, the constructor selects no button.
        this.committed = this.pending;
        setBorder( new TitledBorder( title ) );
    }

    /**
     * Commit selection for this panel and notify the listener.
     */
    public void apply() {
        committed = pending;
        // The listener is called even if the value did not change.
        listener.accept( pending );
    }

    /**
     * Revert selection for this panel to last committed value.
     */
    public void revert() {
        pending = committed;
        // setSelected does not fire action listeners, so reverting does not re-enter the selection
        // handling.
        buttons.get( pending ).setSelected( true );
    }

    public void cancel() {
        revert();
    }

    /** The choice of a button, applied on the next apply. */
    static void applyAggregation( GreekAggregationPanel panel, GreekAggregationMethod method ) {
        panel.pending = method;
    }

}
