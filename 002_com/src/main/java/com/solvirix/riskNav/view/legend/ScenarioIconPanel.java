/*
 * A small panel that paints a legend marker in its legend item's colour: a circle for Historical
 * scenarios and a square for any other type.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import riskenv.IaAdapterIf.VarScenarioType;

class ScenarioIconPanel extends JPanel {

    final VarScenarioType type;
    final ScenarioLegendItem legendItem;

    ScenarioIconPanel(ScenarioLegendItem item, VarScenarioType t) {
        super();

        this.legendItem = item;
        this.type = t;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(ScenarioLegendItem.getItemColor(this.legendItem));
        g2d.setStroke(ScenarioLegendItem.lineStroke);
        // The origin moves 6 pixels right and down before drawing, so the marker shape's
        // coordinates are measured from that point.
        g2d.translate(6, 6);
        g2d.draw(this.type == VarScenarioType.Historical ? ScenarioLegendItem.circleMarker : ScenarioLegendItem.squareMarker);
    }
}
