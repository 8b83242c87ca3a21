package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.Function;
import com.solvirix.riskNav.db.rdbms.PortfolioExposureSummary;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JLabel;

/**
 * A UI element, which displays a risk measure (see {@link RiskMeasure}) and its name
 * The value is derived from {@link PortfolioExposureSummary}
 *  
 *
 */
public class RiskMeasureLabel {

    /** label with measures name */
    private final JLabel captionLabel;

    /** label with measure's value */
    private final JLabel valueLabel = new JLabel();

    private final RiskMeasure measure;
    private final Function<PortfolioExposureSummary, Double> valueFunction;

    RiskMeasureLabel(RiskMeasure measure, String labelBundle, Function<PortfolioExposureSummary, Double> valueFunction) {
        this.measure = measure;
        this.valueFunction = valueFunction;
        // The caption is the localized bundle text followed by ": ".
        this.captionLabel = new JLabel(Messages.getString(labelBundle) + ": ");
    }

    /** @return a component displaying the value of the measure */
    public JLabel getValueLabel() {
        return valueLabel;
    }

    /** @return a component displaying the name of the measure */
    public JLabel getCaptionLabel() {
        return captionLabel;
    }

    /** set component visibility */
    public void setVisible(boolean value) {
        captionLabel.setVisible(value);
        valueLabel.setVisible(value);
    }

    /**
     * Sets the value label's text from the passed in summary, formatted with the given settings if present.
     * @param summary summary of the portfolio's exposure
     */
    public void updateText(PortfolioExposureSummary summary, MeasureFormatSettings formatSettings) {
        String value;
        // A null summary shows the ellipsis; otherwise the value function must return a non-null
        // Double.
        if (summary == null)
            value = RiskNavConstants.ellipsisText;
        else {
            // Without format settings, the raw double is shown as text, for example 1.25 shows as
            // "1.25".
            if (formatSettings != null)
                value = formatSettings.formatValueWithScale(measure, valueFunction.apply(summary));
            else
                value = Double.toString(valueFunction.apply(summary).doubleValue());
        }
        valueLabel.setText(value);
    }
}
