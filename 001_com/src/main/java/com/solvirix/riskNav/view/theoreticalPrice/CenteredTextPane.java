/*
 * A read-only, unfocusable text pane that centres every paragraph of its text and shows the same
 * text as an HTML tooltip.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.pivot.view.FontApplier;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** Panel displaying comment on the aggregation modes. */
@SuppressWarnings("serial")
class CenteredTextPane extends JTextPane
{
	public CenteredTextPane(String text)
	{
		setEditable(false);
		setFocusable(false);
		setText(text);
		StyledDocument doc = getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		// The alignment is applied after setText, over the whole current length, so it centres
		// only the text that exists at this point.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		updateToolTip();
	}

	/** To be called on font size change*/
	public void updateToolTip()
	{
	    // The tooltip takes its prefix from FontApplier, so it has to be rebuilt whenever the font
	    // changes or it keeps the old styling.
	    setToolTipText(FontApplier.getTooltipPrefix() + getText() + "</body></html>");
	}

}
