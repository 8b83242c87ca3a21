/*
 * Mouse-motion listener that flags its PlotOwner as dragging, through the static
 * PlotOwner.setDragging, on each drag event; other motion events keep the adapter's empty
 * defaults.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PlotDragListener extends MouseMotionAdapter {
    final PlotOwner plot;

    PlotDragListener(PlotOwner owner) {
        this.plot = owner;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        PlotOwner.setDragging(this.plot, true);
    }
}
