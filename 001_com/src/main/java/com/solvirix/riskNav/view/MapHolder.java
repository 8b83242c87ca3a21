package com.solvirix.riskNav.view;

import com.ib.jolt.util.Holder;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Receives the exposure fees fetched in the background and shows them in the dialog on the event
 * thread.
 */
class MapHolder implements Holder<Map<String, Double>> {
    final ExposureFeeDialog dialog;
    private volatile Map<String, Double> data;

    MapHolder(ExposureFeeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Map<String, Double> get() {
        return data;
    }

    @Override
    public void set(Map<String, Double> value) {
        data = value;
        SwingUtilities.invokeLater(() -> dialog.showData(value));
    }
}
