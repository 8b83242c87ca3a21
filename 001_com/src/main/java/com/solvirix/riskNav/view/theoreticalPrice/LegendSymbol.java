/*
 * Paints the circle marker of a VaR scenario legend, using the owner's color and the shared shape
 * and stroke.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

 class LegendSymbol extends JPanel
{
    final VarScenarioLegend owner;
     LegendSymbol (VarScenarioLegend vsl)
    {
        super(); 
        this.owner = vsl;
    }
    
    @Override
    public void paintComponent(Graphics g)
     {
        super.paintComponent(g); 
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(VarScenarioLegend.getColor(owner));
        g2.setStroke(VarScenarioLegend.stroke);
        // Moves the origin-centered circle of radius 5 so that it spans 1 to 11 inside the 14 by
        // 12 panel.
        g2.translate(6, 6);
        g2.draw(VarScenarioLegend.shape);
        
    }
 }
