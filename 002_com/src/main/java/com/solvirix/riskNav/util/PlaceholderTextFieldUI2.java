/*
 * Text field UI that paints normally and then, when the holder's editor is empty, draws
 * TableHolder's symbol text in grey at the layout baseline.
 */
package com.solvirix.riskNav.util;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTextFieldUI;

import com.solvirix.pivot.view.LayoutConstants;

/**
 * UI that paints a symbol as place holder for empty table cells
 */
class PlaceholderTextFieldUI2 extends BasicTextFieldUI
{
	final TableHolder m_this;
	
	PlaceholderTextFieldUI2(TableHolder tableHolder)
	{
		m_this = tableHolder;
	}
	
	@Override
	protected void paintSafely(Graphics g)
	{
		
		super.paintSafely(g);
		// Any text at all, even a single space, suppresses the placeholder; null and empty text
		// both show it.
		if( TableHolder.editorOf(m_this).getText() != null && TableHolder.editorOf(m_this).getText().length() != 0 ) 
		{
			return;
		}
		g.setColor(RiskNavConstants.colorGrey153b);
		g.setFont(TableHolder.fontTypeOf(m_this).getFont());
		
		// The symbol is drawn 2 pixels from the left edge, using the holder's font.
		g.drawString(TableHolder.getSymbolText(), 2, LayoutConstants.layoutMetrics.getBaseLine());
	}
}
