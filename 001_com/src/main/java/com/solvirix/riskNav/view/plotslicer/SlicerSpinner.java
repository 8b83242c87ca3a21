/*
 * Provides the percentage spinner for one slicer id, from -100 to 100 in steps of 1 /
 * SlicerDialog.getScale(). Its width follows the base font size, and resetValue loads the stored
 * value through the shared listener. While resetValue runs, the updating flag is false, and
 * isUpdating lets the change listener read it.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class SlicerSpinner extends JSpinner {
    private static final int SPINNER_WIDTH_BASE = 60;

    private final SlicerListener2 listener;
    private final SlicerId slicerId;
    /**
     * Starts true; it is false only while resetValue is writing a loaded value.
     */
    private boolean updating = true;

    public SlicerSpinner(SlicerId id, SlicerListener2 listener) {
        // Limits are -100 to 100 and the step is 1 / 100, i.e. 0.01.
        super(new SpinnerNumberModel(0, -100, 100, 1 / SlicerDialog.getScale()));
        boolean toRest = SlicerValue.secondaryFlag();

        this.slicerId = id;
        this.listener = listener;

        addChangeListener(new SliderChangeListener(this));
        refresh();
        if (RiskNavConstants.getFlagData() != null) {
            SlicerValue.updateFlags(!toRest);
        }
    }

    public void refresh() {
        FontApplier.apply(FontMgr.FontType.BASE, new Component[]{this});
        updateWidth();
    }

    /**
     * Width is 60 plus twice the font size, so a 12 point font gives 84 pixels; the height is
     * kept.
     */
    private void updateWidth() {
        int size = SlicerSpinner.SPINNER_WIDTH_BASE + 2 * FontApplier.getFontSize();
        Dimension dimension = Messages.componentSize(this, new int[0]);
        dimension.setSize(size, dimension.height);

        setPreferredSize(dimension);
        setSize(dimension);
    }

    @Override
    public Double getValue() {
        return (Double) super.getValue();
    }

    /**
     * The earlier flag value is saved and restored instead of being set to true, so a nested call
     * leaves it as it was.
     */
    public void resetValue() {
        // suppress change handling while the stored value is loaded
        boolean temp = updating;
        updating = false;
        setValue(listener.loadValue(slicerId));
        updating = temp;
    }

    static boolean isUpdating(SlicerSpinner spinner) {
        return spinner.updating;
    }

    static SlicerId getSlicerId(SlicerSpinner spinner) {
        return spinner.slicerId;
    }

    static SlicerListener2 getListener(SlicerSpinner spinner) {
        return spinner.listener;
    }
}
