/*
 * Edits the horizon scenario as a count and a time unit, using an explanation label, a spinner and
 * a combo box of frequency options. setConfig loads a selection, filling a missing unit with years
 * and a missing count with 2. setUnitAndValue then selects the unit's option and takes that
 * option's maximum for the spinner. getConfig turns the current spinner and combo values into a
 * new horizon-type selection. setHorizonDays raises the spinner's minimum to at least that many
 * days converted into the selected unit.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.ref.time.TimeUnit;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel showing GUI accessors to set Horizon scenario.
 */


public class HorizonPanel extends FontTypePanel {
    private static final Integer DEFAULT_VALUE = 2;
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.Year;
    private static final int SPINNER_COLUMNS = 6;
    private SpinnerNumberModel spinnerModel;
    private JSpinner spinner;
    private FontAwareComboBox<FrequencyOption> unitCombo;
    private TimeUnit unit;
    /**
     * The number of days the horizon must cover at least; it is 30 until setHorizonDays changes
     * it, and updateMinimum reads it.
     */
    private int horizonDays = 30;

    public HorizonPanel(FontTypeIf fontType) {
        super(fontType, new FlowLayout(FlowLayout.LEFT, 3, 5));
        setOpaque(false);
        buildUi();
    }

    @Override
    public void updateFonts() {
        unitCombo.updateFonts();
        int width = spinner.getPreferredSize().width;
        // Keeps the spinner's width but gives it the combo box's height, so the two line up after
        // a font change.
        spinner.setPreferredSize(new Dimension(width, unitCombo.getPreferredSize().height));
    }

    public void setConfig(BetaScenarioSelection config) {
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        TimeUnit unit = config.getTimeUnit();
        String[] guardArray1 = guardArray;
        TimeUnit timeUnit = unit;
        if (guardArray1 != null) {
            // A null unit falls back to DEFAULT_UNIT, which is years; a null count is handled in
            // setUnitAndValue.
            timeUnit = timeUnit == null ? DEFAULT_UNIT : unit;
        }
        Integer horizon = config.getRelativeHorizon();
        this.setUnitAndValue(timeUnit, horizon);
    }

    private void setUnitAndValue(TimeUnit unit, Integer value) {
        FrequencyOption option = FrequencyOption.forUnit(unit);
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        this.unitCombo.setSelectedItem(option);
        String[] guardArray1 = guardArray;
        // The maximum follows the selected option and replaces the Integer.MAX_VALUE set in
        // buildUi.
        this.spinnerModel.setMaximum(option.getMaxValue());
        SpinnerNumberModel numberModel = this.spinnerModel;
        Integer defaultVal = value;
        if (guardArray1 != null) {
            // A null count becomes DEFAULT_VALUE, which is 2.
            defaultVal = defaultVal == null ? DEFAULT_VALUE : value;
        }
        numberModel.setValue(defaultVal);
        ((JSpinner.DefaultEditor)this.spinner.getEditor()).getTextField().setColumns(SPINNER_COLUMNS);
    }

    public BetaScenarioSelection getConfig() {
        BetaScenarioSelection settings = new BetaScenarioSelection();
        settings.setRelativeHorizon((Integer)this.spinnerModel.getNumber().intValue());
        TimeUnit unit = ((FrequencyOption)this.unitCombo.getSelectedItem()).getUnit();
        settings.setTimeUnit(unit);
        // The result is always marked as a HORIZON scenario.
        settings.setScenarioType(BetaScenarioGuiConfig.ScenarioType.HORIZON);
        return settings;
    }

    public void setHorizonDays(int days) {
        this.horizonDays = days;
        this.updateMinimum();
    }

    private void updateMinimum() {
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        Object selected = this.unitCombo.getSelectedItem();
        String[] guardArray1 = guardArray;
        Object object = selected;
        // Returns early when nothing, or an item that is not a FrequencyOption, is selected; the
        // guard array is never null, so this check always runs.
        if (guardArray1 != null) {
            if (!(object instanceof FrequencyOption)) {
                return;
            }
            object = selected;
        }
        FrequencyOption option = (FrequencyOption)object;
        TimeUnit timeUnit = option.getUnit();
        int converted = TimeUnitConverter.convert(this.horizonDays, TimeUnit.Day, timeUnit);
        int defaultValue = option.getDefaultValue();
        // Example: if 30 days converts to 1 in the selected unit and the option's default is 2,
        // the minimum is 2.
        Integer min = Math.max(converted, defaultValue);
        SpinnerNumberModel numberModel = this.spinnerModel;
        if (guardArray1 != null) {
            // The value is raised before the minimum is set, so the model never holds a value
            // below its own minimum; in the example above, a value of 1 becomes 2.
            if (numberModel.getNumber().intValue() < min) {
                this.spinnerModel.setValue(min);
            }
            numberModel = this.spinnerModel;
        }
        numberModel.setMinimum(min);
    }

    private void buildUi() {
        JLabel explanation = new JLabel(HtmlTools.htmlize(DialogFactory.getText("BetaCalculation.HorizonScenarioExplanation")));
        this.add(explanation);
        // Position 10 is SwingConstants.LEADING.
        explanation.setHorizontalTextPosition(10);
        // Starts with bounds 0 to Integer.MAX_VALUE and step 1; setUnitAndValue at the end narrows
        // the maximum.
        this.spinnerModel = new SpinnerNumberModel(DEFAULT_VALUE.intValue(), 0, Integer.MAX_VALUE, 1);
        this.spinner = new JSpinner(this.spinnerModel);
        this.add(this.spinner);
        this.add(Box.createHorizontalStrut(5));
        this.unitCombo = DialogFactory.createComboBox(FrequencyOption.values());
        // Registered before the default option is selected and before setUnitAndValue runs.
        this.unitCombo.addActionListener(new FrequencySelectionListener(this));
        this.unitCombo.setSelectedItem(FrequencyOption.forUnit(DEFAULT_UNIT));
        this.add(this.unitCombo);
        this.setUnitAndValue(DEFAULT_UNIT, DEFAULT_VALUE);
    }

    static FontAwareComboBox getUnitCombo(HorizonPanel self) {
        return self.unitCombo;
    }

    static int getHorizonDays(HorizonPanel self) {
        return self.horizonDays;
    }

    static SpinnerNumberModel getSpinnerModel(HorizonPanel self) {
        return self.spinnerModel;
    }

    /**
     * Assigns the unit field and returns the value assigned; in this file the field is read and
     * written only through these two static accessors.
     */
    static TimeUnit setUnit(HorizonPanel self, TimeUnit unit) {
        return self.unit = unit;
    }

    static TimeUnit getUnit(HorizonPanel self) {
        return self.unit;
    }
}
