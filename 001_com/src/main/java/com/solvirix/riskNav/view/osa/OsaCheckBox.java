package com.solvirix.riskNav.view.osa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;

/**
 * Check box used by DateCurveListRenderer. Like a renderer component it skips validation, repaints
 * and most property change events, which would otherwise be fired for every painted cell.
 */
class OsaCheckBox extends JCheckBox {
	
	final DateCurveListRenderer owner;
	
	OsaCheckBox(DateCurveListRenderer owner)
	{
		this.owner = owner;
	}
	
	/** Overridden for performance reasons. */
    @Override
	public void validate() {}

    /** Overridden for performance reasons. */
    @Override
	public void invalidate() {}

    /** Overridden for performance reasons. */
    @Override
	public void repaint() {}

    /** Overridden for performance reasons. */
    @Override
	public void revalidate() {}

    /** Overridden for performance reasons. */
    @Override
	public void repaint(long tm, int x, int y, int width, int height) {}

    /** Overridden for performance reasons. */
    @Override
	public void repaint(Rectangle r) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, byte oldValue, byte newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, char oldValue, char newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, short oldValue, short newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, int oldValue, int newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, long oldValue, long newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, float oldValue, float newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, double oldValue, double newValue) { }

    /** Overridden for performance reasons. */
    @Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) { }

    /**
     * Passes up only changes to the text and border properties, and changes to
     * the font or foreground properties of HTML content.
     */
    @Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    	// Text and border changes still propagate so layout and painting stay correct.
    	if ("text".equals(propertyName))
    		super.firePropertyChange(propertyName, oldValue, newValue);
    	else if ("border".equals(propertyName))
    		super.firePropertyChange(propertyName, oldValue, newValue);
    	else if (("font".equals(propertyName)) || ("foreground".equals(propertyName)))
    	{
    		// Font and foreground changes matter only for HTML content, whose rendered view must
    		// be rebuilt; plain text and unchanged values are dropped.
    		if (oldValue == newValue)
    			return;

    		if (getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) == null)
    			return;

    		super.firePropertyChange(propertyName, oldValue, newValue);
    	}
    }

    /**
     * Reports itself as not opaque when the grandparent is opaque and has the same background, so
     * the background is not painted twice.
     */
    @Override
	public boolean isOpaque() {
    	Color back = getBackground();
    	// The grandparent is used because the direct parent is expected to be an intermediate
    	// container.
    	Component p = getParent(); 
    	if (p != null)
    	{   	
    		p = p.getParent();
    	}
    	boolean colorMatch = (back != null) && ( p != null ) &&
        back.equals(p.getBackground()) &&
        p.isOpaque();
    	return !colorMatch && super.isOpaque();
    }
}
