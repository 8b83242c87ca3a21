package com.solvirix.riskNav.view.plotslicer;

/** Told by a {@link SlicerSetting} when its value changes and when it is detached. */
public interface SelectionHandler {
    /** The setting changed; source is the object that changed it. */
    void update(SlicerSetting setting, Object source);

    /** The setting no longer sends changes. */
    void onDetach();
}
