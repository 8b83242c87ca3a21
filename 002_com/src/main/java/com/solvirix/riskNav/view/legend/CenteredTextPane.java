/*
 * A non-editable, non-focusable text pane that centres its paragraphs and keeps a tooltip in step
 * with its text.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Read-only, centered text pane whose tooltip shows its text.
 * 
 */
class CenteredTextPane extends JTextPane {
    public CenteredTextPane(String text) {
        super();
        this.setEditable(false);
        this.setFocusable(false);
        setText(text);
        setForeground(ChartColors.getColor(PlotColor.COMMENTLABEL));

        // The centring covers the length of the text present now, and passing false merges the
        // alignment into the existing paragraph attributes rather than replacing them.
        StyledDocument doc = getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
    }

    @Override
    public void setText(String t) {
        // Overridden so every setText, including the constructor's, rebuilds the tooltip from the
        // theme's header, the current text and a closing body/html tag.
        super.setText(t);
        updateTooltip();
    }

    public void updateTooltip() {
        setToolTipText(MenuItemFactory.getTheme()
                                      .getToolTipHead() + getText() + "</body></html>");
    }
}
