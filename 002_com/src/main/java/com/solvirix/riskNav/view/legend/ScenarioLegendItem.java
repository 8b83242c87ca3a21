/*
 * Legend row for one Var scenario type: a centered label with the type name followed by the
 * translated VAR text, and to its west a ScenarioIconPanel that is handed this item. The row color
 * is fixed at construction: HISTORICAL for the Historical type and MONTECARLO for any other.
 * Package classes read it through the static getItemColor. The shared markers are a 10-pixel
 * circle and square centred on the origin, with a 2-pixel line stroke.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import riskenv.IaAdapterIf.VarScenarioType;

public class ScenarioLegendItem extends FontTypePanel {
    public static final Shape circleMarker = new Ellipse2D.Double(-5.0D, -5.0D, 10.0D, 10.0D);
    public static final Shape squareMarker = new Rectangle2D.Double(-5.0D, -5.0D, 10.0D, 10.0D);
    public static final BasicStroke lineStroke = new BasicStroke(2.0F);
    private final Color color;

    public ScenarioLegendItem(VarScenarioType scenarioType) {
        super(LayoutConstants.PANEL_FONT, new BorderLayout());
        this.color = ChartColors.getColor(scenarioType == VarScenarioType.Historical ? PlotColor.HISTORICAL : PlotColor.MONTECARLO);
        JLabel varLabel = new JLabel(scenarioType + " " + Messages.get("VAR"));
        // Vertical text position 3 is SwingConstants.BOTTOM.
        varLabel.setVerticalTextPosition(3);
        this.add(varLabel, "Center");
        JPanel symbolPanel = new ScenarioIconPanel(this, scenarioType);
        JoltGuiTools.setTransparent(new JComponent[]{this, symbolPanel});
        // The fixed 14 by 12 size reserves room for the symbol at the row's left edge.
        symbolPanel.setPreferredSize(new Dimension(14, 12));
        this.add(symbolPanel, "West");
    }

    public void setItemVisible(boolean visible) {
        this.setVisible(visible);
    }

    static Color getItemColor(ScenarioLegendItem item) {
        return item.color;
    }

}
