/*
 * Re-renders an HTML report in a frame whenever the font manager reports a font change. It reloads
 * the stored HTML into the pane, rewrites the body style rule from the base component's current
 * font, and then resizes the frame to fit. Table reports and plain reports get different widths
 * and font sizes.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.gui.components.FontChangedListenerFrame;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/** prepares updater when font changes (css style update) */
final class ReportPaneFontUpdater extends FontChangedListenerFrame {
  final String html;

  final JEditorPane pane;

  /**
   * @param fromFontMgr font manager
   * @param text text report
   * @param pane text pane
   */
  ReportPaneFontUpdater(final FontMgrIf fromFontMgr, final String text, final JEditorPane pane) {
    super(fromFontMgr);

    this.html = text;
    this.pane = pane;
  }

  @Override
  public void onFontChanged(final FontMgrIf fontMgr) {
    final Dimension scaledSize = Messages.scaledSize(500, 100);
    final Font font = MenuItemFactory.baseComponent.getFont();
    // Only HTML containing an opening table tag has the style from ReportDialogs.getWidthStyle()
    // replaced by the scaled pixel width.
    final boolean isTable = this.html.contains("<table ");

    final String htmlFixed;
    if (!isTable) {
      htmlFixed = html;
    } else {
      htmlFixed = this.html.replace(
          ReportDialogs.getWidthStyle(), String.format("width: %dpx", scaledSize.width));
    }

    this.pane.setText(htmlFixed);
    this.pane.setCaretPosition(0);

    // Adjust the stylesheet according to the current font
    final HTMLEditorKit kit = (HTMLEditorKit) this.pane.getEditorKit();
    final StyleSheet ss = kit.getStyleSheet();
    // The old rule is removed before the new one is added, so repeated font changes do not stack
    // rules.
    ss.removeStyle(".YieldReportBody");
    final int fontSize;
    if (!isTable) {
      // Non-table text is enlarged: a 12-point font gives (int)(12 * 1.5 + 5) = 23pt, while tables
      // keep 12pt.
      fontSize = (int)((font.getSize() * 1.5) + 5);
    } else {
      fontSize = font.getSize();
    }

    ss.addRule(String.format(".YieldReportBody { font-family: %s; font-size: %dpt; color: black; background-color: white; }",
        font.getFamily(), fontSize));

    // pack sizes the frame to its contents, and ten pixels of width are then added.
    pack();
    final Dimension current = getSize();
    setSize(current.width + 10, current.height);
    if (false) {
      RiskNavConstants.setCurrentTitle("UbmJ9b");
    }
  }
}
