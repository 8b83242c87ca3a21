/*
 * Renders underlying entries through a wrapped default list renderer, showing those in the owner's
 * selected positions in dark red and localizing the text of every cell.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class OsaListCellRenderer extends JLabelListCellRenderer<Underlying, DefaultListCellRenderer> 
{
	
	OsaListCellRenderer(PositionFilterPanel outerClass, DefaultListCellRenderer defaultListCellRenderer) 
	{
		super(defaultListCellRenderer);	
		owner = outerClass;
	}
	
	final PositionFilterPanel owner;	
	/**
	 * Captured once from the delegate so that unselected rows get their colour back after the
	 * reused delegate was turned red.
	 */
	private Color defaultForeground = getDelegateComponent().getForeground();

	@Override
	public Component getListCellRendererComponent(JList<? extends Underlying> list, Underlying value, int index, boolean isSelected, boolean cellHasFocus)
	{	
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		if (PositionFilterPanel.getSelectedPositions(owner).contains(value))
		{	
			getDelegateComponent().setForeground(RiskNavConstants.colorDarkRed);
			String txt = getDelegateComponent().getText();
			// Opens a red font tag right after <html> and closes it before the first " <FONT", so
			// only the leading part is red. For example, "<html>XYZ <FONT...>" becomes
			// "<html><font ...>XYZ</font> <FONT...>"; text without <html> is left as is.
			txt = txt.replaceAll("<html>", "<html><font color='#cc0000;'>");
			txt = txt.replaceAll(" <FONT", "</font> <FONT");
			getDelegateComponent().setText(txt);
		}
		else 
			getDelegateComponent().setForeground(defaultForeground);
		
		getDelegateComponent().setText(Messages.localize(getDelegateComponent().getText()));
		
		return getDelegateComponent();
	}
	
}
