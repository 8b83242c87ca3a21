/*
 * Base for a collapsible Swing panel: a subclass supplies a header and a body, and buildLayout
 * stacks them top to bottom. The item model's enabled flag is read and written as the expanded
 * state. The constructor stores the item and registers a VisibilityListener on it, but the panel
 * has no children until a subclass calls buildLayout.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.view.FontAware;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Collapsible panel made of a header and a body. The enabled flag of the item model holds the expanded
 * state.
 */
public abstract class AccordionPanel2<AccordionItem extends BooleanStateModel> extends JPanel implements FontAware {

	private JComponent header;
	private JComponent body;
	
	protected AccordionItem item;
			
	public AccordionPanel2(AccordionItem item) {
		this.item = item;
		// Registered in the constructor, so the listener is in place before any subclass builds
		// its layout.
		this.item.addChangeListener(new VisibilityListener(this));
	}
		
	@Override public void updateFonts() {
		Messages.applyFonts(header, FontType.BASE.getFont(), FontType.BASE.getFont());
		Messages.applyFonts(body, FontType.BASE.getFont(), FontType.BASE.getFont());
	}
	
	public AccordionItem getItem() {
		return item;
	}
	
	public void toggle() {
		item.setEnabled(!item.isEnabled());
	}
	
	public void setExpanded(boolean flag) {
		item.setEnabled(flag);
	}
	
	public boolean isExpanded() {
		return item.isEnabled();
	}
	
	/**
	 * Subclasses call this once their own fields are set, not from the constructor, because
	 * createHeader and createBody use subclass state.
	 */
	protected void buildLayout() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		header = createHeader();
		body = createBody();
		if (header == null || body == null) 
			throw new NullPointerException(header == null ? "Null accordion header" : "Null accordion body");
		
		add(header);
		add(body);
		
		updateFonts();
	}	

	protected abstract  JComponent createHeader();
	protected abstract JComponent createBody();

	/**
	 * Null until buildLayout has run.
	 */
	static JComponent getBody(AccordionPanel2<?> p) {
		return p.body;
	}
}
