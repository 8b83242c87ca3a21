/*
 * Number spinner bound to one SlicerId in a SlicerStore: user edits reach the store through
 * ValueChangeListener, while refreshValue pulls the stored value in with notification off, so the
 * store is not written back with the value it just supplied.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.gui.JoltGuiTools;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Slicer spinner. Notifies the slicer store of any changes.
 */
class SlicerSpinner extends JSpinner {
    private static final int BASE_WIDTH = 60;
    private final SlicerStore owner;
    private final SlicerId slicerId;
    /**
     * While false, changes from setValue are not written to the store, unless the filter's guard
     * array is set.
     */
    private boolean notifyOwner;

    /**
     * Ctor.
     *
     * @param slicerId  slicer id
     * @param owner     property store
     */
    public SlicerSpinner(SlicerId slicerId, SlicerStore owner) {
        // Values start at 0.0 within -100 to 100; the step is 1 / getScale(), so a scale of 4
        // would step by 0.25.
        super(new SpinnerNumberModel(0.0, -100.0, 100.0, 1.0 / SlicerDialog.getScale()));
        SlicerFilter.getGuardArray();
        notifyOwner = true;
        this.slicerId = slicerId;
        this.owner = owner;
        this.addChangeListener(new ValueChangeListener(this));
        updateFont();
        if (RiskNavConstants.getCurrentTitle() != null) {
            SlicerFilter.setGuardArray(new String[3]);
        }
    }

    public void updateFont() {
        MenuItemFactory.fonts.applyFont(new Component[]{this});
        this.resizeToFont();
    }

    private void resizeToFont() {
        // Width is 60 plus twice the font size, for example 60 + 2 × 12 = 84 for a 12-point font,
        // while the height stays at the freshly reset preferred height.
        int width = 60 + 2 * MenuItemFactory.getFontSettings().getFontSize();
        Dimension dimension = JoltGuiTools.resetPreferredSize(this);
        dimension.setSize(width, dimension.height);
        this.setPreferredSize(dimension);
        this.setSize(dimension);
    }

    /// Returns value.
    @Override
    public Double getValue() {
        return (Double) super.getValue();
    }

    /// Refreshes own value. Ignores change events.
    public void refreshValue() {
        // The previous flag is restored rather than forced to true, so a refresh nested in another
        // keeps the outer setting.
        boolean previous = this.notifyOwner;
        this.notifyOwner = false;
        this.setValue(this.owner.get(this.slicerId));
        this.notifyOwner = previous;
    }

    static boolean isNotifyOwner(SlicerSpinner spinner) {
        return spinner.notifyOwner;
    }

    static SlicerId getSlicerId(SlicerSpinner spinner) {
        return spinner.slicerId;
    }

    static SlicerStore getStore(SlicerSpinner spinner) {
        return spinner.owner;
    }
}
