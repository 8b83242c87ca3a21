/*
 * Lets the user enter a relative horizon as a spinner number plus a time-unit combo, and converts
 * it to and from a BetaScenarioSelection of type HORIZON. buildUi creates the spinner and the unit
 * combo, then applies the default of 2 years through setUnitAndValue. That method selects the
 * unit, takes the spinner maximum from the unit's option and sets the value. setHorizonDays raises
 * the spinner minimum to the horizon converted from days into the selected unit, never below the
 * option's own minimum, and bumps the current value up when it falls short.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.solvirix.pivot.view.FontAware;
import com.solvirix.riskNav.util.Messages;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/** Panel where the user enters the horizon as a number of time units */
public class HorizonScenarioPanel extends JPanel implements FontAware {
    
    /**
     * Defaults used when a config carries no horizon or no unit.
     */
    private static final Integer DEFAULT_HORIZON_VALUE = 2;
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.Year;
    private static final int COLUMN_COUNT = 6;

    private SpinnerNumberModel valueModel;
    private JSpinner spinner;
    private JComboBox<TimeSpanOption> unitCombo;
    private TimeUnit unit;
    /**
     * Horizon in days used for the minimum; stays 30 until setHorizonDays is called.
     */
    private int horizonDays = 30;

    public HorizonScenarioPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 3, 5));
        buildUi();
    }

    @Override
    public void updateFont() {
        // The unit combo takes the width of its widest entry; the spinner keeps its own width but
        // copies the combo's height so both line up.
        Dimension size = Messages.widestItemSize( unitCombo.getModel() );
        unitCombo.setPreferredSize( size);
        int width = spinner.getPreferredSize().width;
        spinner.setPreferredSize(new Dimension(width, size.height));
    }

    public void applyConfig(BetaScenarioSelection config) {
        TimeUnit configuredUnit = config.getTimeUnit();
        configuredUnit = (configuredUnit == null) ? DEFAULT_UNIT : configuredUnit;
        setUnitAndValue(configuredUnit, config.getRelativeHorizon());
    }

    private void setUnitAndValue(TimeUnit unit, Integer horizon) {
        TimeSpanOption option = TimeSpanOption.forUnit(unit);
        unitCombo.setSelectedItem(option);
        // The maximum comes from the chosen unit's option; the minimum is not touched here and
        // only changes through updateMinimum.
        valueModel.setMaximum(option.getMaximum() );
        Integer number = (horizon == null) ? DEFAULT_HORIZON_VALUE : horizon;
        valueModel.setValue(number);
        JTextField tf = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        tf.setColumns(COLUMN_COUNT);
    }

    public BetaScenarioSelection getConfig() {
        BetaScenarioSelection sc = new BetaScenarioSelection();
        // Reads the spinner's current number and the combo's unit; the combo entries are all
        // TimeSpanOption instances from getAll.
        sc.setRelativeHorizon(valueModel.getNumber().intValue());
        TimeSpanOption item = (TimeSpanOption) unitCombo.getSelectedItem();
        sc.setTimeUnit(item.getUnit());
        sc.setScenarioType(BetaScenarioGuiConfig.ScenarioType.HORIZON);
        return sc;
    }

    public void setHorizonDays(int days) {
        this.horizonDays = days;
        updateMinimum();
    }

    private void updateMinimum() {
        Object item = unitCombo.getSelectedItem();
        // Nothing to do while no unit option is selected.
        if ( !(item instanceof TimeSpanOption))
            return;

        TimeSpanOption option = (TimeSpanOption) item;
        TimeUnit unit = option.getUnit();
        Integer minumum = TimeUnitConverter.convert( horizonDays, TimeUnit.Day, unit );
        // Example: if the converted horizon is 1 but the option's minimum is 3, the minimum
        // becomes 3 and a current value of 2 is raised to 3.
        minumum = Math.max( minumum, option.getMinimum() );
        // The value is raised before the new minimum is set, so the spinner never holds a value
        // below its bounds.
        if ( valueModel.getNumber().intValue() < minumum)
            valueModel.setValue( minumum);
        valueModel.setMinimum( minumum);
    }

    private void buildUi() {

        JLabel label = new JLabel( Messages.toHtml(Messages.translate("BetaCalculation.HorizonScenarioExplanation")));
        add(label);

        label.setHorizontalTextPosition(SwingConstants.LEADING );
        // Starts unbounded above with step 1; setUnitAndValue then narrows the maximum for the
        // default unit.
        valueModel = new SpinnerNumberModel(DEFAULT_HORIZON_VALUE.intValue(), 0, Integer.MAX_VALUE, 1);
        spinner = new JSpinner(valueModel );
        add(spinner);
        add(Box.createHorizontalStrut(5));
        unitCombo = new JComboBox<>(TimeSpanOption.getAll() );
        // The listener is registered before the default unit is selected.
        unitCombo.addActionListener(new SpinnerChangeListener());
        unitCombo.setSelectedItem(TimeSpanOption.forUnit(DEFAULT_UNIT ) );
        add(unitCombo);

        setUnitAndValue(DEFAULT_UNIT, DEFAULT_HORIZON_VALUE);
    }

}
