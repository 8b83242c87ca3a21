/*
 * Paints a tabbed pane's tabs as flat list-styled cells. Background and title colours follow the
 * look-and-feel's list colours for the selected and unselected states, and borders and the focus
 * indicator paint nothing. Every tab takes its width and height from the ScaleSettingsContent
 * given at construction, so all tabs share one size whatever their titles.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.LayoutConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

class CustomTabbedPaneUI extends BasicTabbedPaneUI {

	final ScaleSettingsContent content;

	CustomTabbedPaneUI(ScaleSettingsContent settingsContent) {
		this.content = settingsContent;
	}

	@Override
	protected void paintTabBackground(Graphics gr, int tabPlacement, int tabIndex, int x, int y, int w, int h,
                                      boolean isSelected) {
		Color c = isSelected ? UIManager.getColor("List.selectionBackground")
				: UIManager.getColor("List.background");
		gr.setColor(c);
		gr.fillRect(x, y, w, h);
	}

	@Override
	protected void paintTabBorder(Graphics gr, int tabPlacement, int tabIndex, int x, int y, int w, int h,
                                  boolean isSelected) {
	}

	@Override
	protected void paintText(Graphics gr, int tabPlacement, Font font, FontMetrics metrics, int tabIndex,
                             String title, Rectangle textRect, boolean isSelected) {

		String n = title;
		gr.setFont(LayoutConstants.defaultLabel.getFont());
		Color uc = isSelected ? UIManager.getColor("List.selectionForeground")
				: UIManager.getColor("List.foreground");
		gr.setColor(uc);

		// изчисляване на стартовата Y координата
		int d = metrics.getAscent();
		// The baseline is the text rectangle's top plus the ascent, raised 2 pixels for unselected
		// tabs: a top of 5 and an ascent of 12 give 17 when selected and 15 otherwise.
		int by = textRect.y + d  - (isSelected ? 0 : 2);

		// The x coordinate is fixed at 2 and ignores textRect.x, so titles start at the left edge
		// of the tab.
		gr.drawString(n, 2, by);
	}

	@Override
	protected void paintFocusIndicator(Graphics gr, int tabPlacement, Rectangle[] rects, int tabIndex,
                                       Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}

	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		return ScaleSettingsContent.getLabelWidth(content);
	}

	@Override
	protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
		return ScaleSettingsContent.getRowHeight(content);
	}

	@Override
	protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected) {
		// Zero shifts keep the base UI from moving the selected tab's label; the only
		// state-dependent offset is the one applied in paintText.
		return 0;
	}

	@Override
	protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
		return 0;
	}

}
