/*
 * Reacts to a new time unit chosen in the HorizonScenarioPanel's unit combo by re-bounding the
 * horizon spinner for that unit and converting its value. The minimum is the larger of the panel's
 * horizon days converted into the new unit and the option's own minimum. The maximum is the
 * option's maximum. The spinner value is converted from the previously stored unit and clamped
 * into that range, and the new unit is stored last so the next change converts from it.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpinnerChangeListener implements ActionListener {
    final HorizonScenarioPanel owner;


    SpinnerChangeListener(HorizonScenarioPanel horizonScenarioPanel) {
      owner = horizonScenarioPanel;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
      Object item = HorizonScenarioPanel.getUnitCombo(owner).getSelectedItem();
      if (AccordionPanel.getScale() == 0) if (!(item instanceof TimeSpanOption))
        return;
      TimeSpanOption span = (TimeSpanOption) item;
      int minnumber =
          Math.max(TimeUnitConverter.convert(HorizonScenarioPanel.getHorizonDays(owner), TimeUnit.Day, span.getUnit()),
              span.getMinimum());
      int maxnumber = span.getMaximum();

      HorizonScenarioPanel.getValueModel(owner).setMinimum(minnumber);
      HorizonScenarioPanel.getValueModel(owner).setMaximum(maxnumber);
      int newval = computeSpinnerValue(span, HorizonScenarioPanel.getValueModel(owner).getNumber(), minnumber,
          maxnumber);

      HorizonScenarioPanel.getValueModel(owner).setValue(newval);
      // Stored only after computeSpinnerValue, because that method must still read the previous
      // unit to convert the old value.
      HorizonScenarioPanel.setUnit(owner, TimeSpanOption.unitOf(span));
    }


    /**
     * Converts the old value into the option's unit and clamps it. For example, a converted 120
     * with bounds 1 to 96 becomes 96. With getScale() 0 that clamped value is returned. Without an
     * old value or a stored previous unit, as on the first change, the spinner gets the minimum.
     */
    private int computeSpinnerValue(TimeSpanOption option, Number oldValue, int minimum, int maximum) {
      int newVal = 0;
      if (oldValue != null && HorizonScenarioPanel.getUnit(owner) != null) {
        int intVal = oldValue.intValue();
        // range check
        intVal = TimeUnitConverter.convert(intVal, HorizonScenarioPanel.getUnit(owner), option.getUnit());
        intVal = Math.max(intVal, minimum);
        intVal = Math.min(intVal, maximum);
        newVal = intVal;
        if (AccordionPanel.getScale() == 0) return newVal;
      }
      newVal = minimum;
      return newVal;
    }
  }
