/*
 * A radio button, holding a DateCurveListRenderer, that suppresses layout, repaint and most
 * property-change work. Every validate, invalidate, revalidate and repaint override is empty, and
 * so is every primitive firePropertyChange variant. The Object variant passes on text and border
 * changes. It passes on font and foreground changes only when the value reference differs and the
 * "html" client property is set. isOpaque reports false when the background equals that of an
 * opaque grandparent.
 */
package com.solvirix.riskNav.view.osa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JRadioButton;

/**
 * Radiobutton without any <code>validate</code>, <code>revalidate</code> or <code>repaint</code> calls.
 *
 */
class OsaRadioButton extends JRadioButton {
    /**
     * Set by the constructor and not read anywhere in this class.
     */
    final DateCurveListRenderer view;

    OsaRadioButton(DateCurveListRenderer view) {
        super();
        this.view = view;
    }

    @Override
    public void validate() {}

    @Override
    public void invalidate() {}

    @Override
    public void repaint() {}

    @Override
    public void revalidate() {}

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}

    @Override
    public void repaint(Rectangle r) {}

    @Override
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}

    @Override
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {}

    @Override
    public void firePropertyChange(String propertyName, short oldValue, short newValue) {}

    @Override
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {}

    @Override
    public void firePropertyChange(String propertyName, long oldValue, long newValue) {}

    @Override
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {}

    @Override
    public void firePropertyChange(String propertyName, double oldValue, double newValue) {}

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    /**
     * Only text and border changes are always fired; font and foreground changes are fired
     * only when they really change and html rendering is active.
     */
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object
        newValue) {
        // Text and border changes always reach listeners; property names other than these four are
        // dropped entirely.
        if ("text".equals(propertyName) || "border".equals(propertyName)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
            return;
        }

        if ("font".equals(propertyName) || "foreground".equals(propertyName)) {
            // This is a reference comparison, so an equal but distinct Font or Color instance is
            // still passed on.
            if (oldValue == newValue) {
                return;
            }

            // Html disabled ?
            if (getClientProperty("html") == null) {
                // Swing's BasicHTML keeps a rendering View under the "html" client property while
                // the text is HTML; without it, font and foreground changes are not propagated.
                return;
            }

            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public boolean isOpaque() {
        Color back = getBackground();
        Component p = getParent();
        if (p != null) {
            // This climbs two levels, skipping the direct parent; if the direct parent is null, p
            // stays null and colorMatch is false.
            p = p.getParent();
        }
        
        // p is now the grandparent component.
        boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) &&
        p.isOpaque();
        
        // Reporting transparent when the opaque grandparent already has the same background leaves
        // the painting of that area to the grandparent.
        if (colorMatch) {
            return false;
        }
        return super.isOpaque();
    }
}
