/*
 * Turns chart clicks into key selections on the panel's pie state. A click on empty space clears
 * the selection, a pie section selects its section key, and a legend item selects its series key;
 * mouse moves are ignored.
 */
package com.solvirix.riskNav.pie;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.PieSectionEntity;

/**
 * Listens to click events and handles key selection events.
 */
/*package*/class PieClickListener implements ChartMouseListener
{
    final PieChartPanel panel;

    /*package*/PieClickListener(PieChartPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void chartMouseClicked(ChartMouseEvent event)
    {
        ChartEntity e;
        // A click that hits no chart entity clears the selection.
        if (( e = event.getEntity() ) == null )
        {
            PieChartPanel.pieStateOf(panel).setSelectedKey(null);
            return;
        }
        if ( e instanceof PieSectionEntity )
        {
            PieSectionEntity entity = (PieSectionEntity) e;
            PieChartPanel.pieStateOf(panel).setSelectedKey(entity.getSectionKey().toString());
        }
        else if ( e instanceof LegendItemEntity )
        {
            Comparable comparable;
            // A legend item without a series key clears the selection; other entity types leave
            // the selection unchanged.
            if (( comparable = ( (LegendItemEntity) e ).getSeriesKey() ) != null )
            {
                PieChartPanel.pieStateOf(panel).setSelectedKey(comparable.toString());
            }
            else
            {
                PieChartPanel.pieStateOf(panel).setSelectedKey(null);
            }
        }
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event)
    {
    }
}
