/*
 * Shows one VaR scenario type in the plot legend as a bold text label with a colored circle marker
 * to its left. LegendSymbol paints the marker by reading this legend's color and the shared shape
 * and stroke.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ji18n.RiskNavLanguage;

import riskenv.IaAdapterIf.VarScenarioType;

public class VarScenarioLegend extends JPanel
{
    private final Color color;
    /**
     * An origin-centered circle of radius 5, shared by every instance and positioned by
     * LegendSymbol at paint time.
     */
    public static final Shape shape = new Ellipse2D.Double(-5, -5, 10, 10);
    public static final BasicStroke stroke = new BasicStroke(2);
    
    public VarScenarioLegend(VarScenarioType scenarioType)
    {
        super(new BorderLayout());
        // Historical scenarios are drawn in purple, and every other scenario type in brown.
        this.color = scenarioType == VarScenarioType.Historical ? RiskNavConstants.purpleColor : RiskNavConstants.brownColor;
        
        // The label joins the scenario type's string form with the localized VaR text.
        JLabel scenarioLabel = new JLabel(scenarioType + " " + RiskNavLanguage.getInstance().getString("RiskNav.VAR"));
        scenarioLabel.setFont(scenarioLabel.getFont().deriveFont(Font.BOLD));
        scenarioLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.add(scenarioLabel, BorderLayout.CENTER);
        
        JPanel symbol = new LegendSymbol(this);
        symbol.setPreferredSize(new Dimension(14,12));
        this.add(symbol, BorderLayout.WEST);
    }
    
    public void setLegendVisible(boolean visible)
    {
        this.setVisible(visible);
    }
    /**
     * Package-level accessor through which LegendSymbol reads the private color.
     */
    static Color getColor(VarScenarioLegend legend)
    {
        return legend.color;
    }
}
