/*
 * Reacts to a new unit in the horizon panel's combo by resetting the spinner's bounds and value
 * for that unit, then recording the unit on the panel.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrequencySelectionListener implements ActionListener {

	final HorizonPanel owner;

	FrequencySelectionListener( HorizonPanel horizonPanel) {
		this.owner = horizonPanel;
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) {
		Object selectedValue = HorizonPanel.getUnitCombo( owner ).getSelectedItem();

		// Any selection that isn't a FrequencyOption, including null, is ignored.
		if ( !( selectedValue instanceof FrequencyOption )) return;
		final FrequencyOption newFrequencyOption = (FrequencyOption) selectedValue;

		// New default value can't be lower than the horizon converted to the new unit, or the
		// default value of the selected option.
		int newDefault = Math.max(
				TimeUnitConverter.convert( HorizonPanel.getHorizonDays( owner ), TimeUnit.Day, newFrequencyOption.getUnit()),
				newFrequencyOption.getDefaultValue());

		// Example: a 90-day horizon switched to Month converts to 90 / 30 = 3, so the minimum
		// becomes max(3, 1) = 3 and the maximum 96.
		int newMax = newFrequencyOption.getMaxValue();

		// Update spinner model
		HorizonPanel.getSpinnerModel( owner ).setMinimum( newDefault );
		HorizonPanel.getSpinnerModel( owner ).setMaximum( newMax );

		// Update spinner value
		Number currentValue = HorizonPanel.getSpinnerModel( owner ).getNumber();
		int newValue = clampedValue( newFrequencyOption, currentValue, newDefault, newMax );
		HorizonPanel.getSpinnerModel( owner ).setValue( newValue );

		// The unit is stored last because clampedValue reads the previous unit from the panel to
		// convert the current spinner value.
		HorizonPanel.setUnit( owner, FrequencyOption.unitOf(newFrequencyOption));
	}

	private int clampedValue( FrequencyOption newFrequencyOption, Number currentValue, int newDefault, int newMax ) {
		int newValue = newDefault;

		// Without a current value or previous unit, the new minimum becomes the value; otherwise
		// 365 days switched to Month gives 365 / 30 = 12, kept between 3 and 96.
		if ( currentValue != null && HorizonPanel.getUnit( owner ) != null ) {
			int currentInDays = TimeUnitConverter.convert( currentValue.intValue(), HorizonPanel.getUnit( owner ), newFrequencyOption.getUnit());
			newValue = Math.max( currentInDays, newDefault );		    			  // clamp to lower bound
			newValue = Math.min( newValue, newMax );						      // clamp to upper bound
		}

		return newValue;
	}
}
