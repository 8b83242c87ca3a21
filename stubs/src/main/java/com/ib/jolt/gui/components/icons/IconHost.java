// Stand-in for the host's toolkit (com.ib.jolt): keeps a component's icon at the size of its font type. Not the host's code.
package com.ib.jolt.gui.components.icons;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import com.ib.jolt.gui.fonts.FontTypeIf;

public class IconHost<I extends Icon, C extends JComponent> implements IconProviderIf<I> {
    private final C component;
    private final IconProviderIf<I> provider;
    private FontTypeIf fontType;
    private I icon;

    public IconHost(C component, FontTypeIf fontType, IconProviderIf<I> provider) {
        this.component = component;
        this.fontType = fontType;
        this.provider = provider;
        updateIconSize(fontType);
    }

    public C getComponent() {
        return component;
    }

    /** Fetches the icon for the font type and shows it on the component (a label or button). */
    public void updateIconSize(FontTypeIf fontType) {
        if (fontType != null) this.fontType = fontType;
        icon = provider == null ? null : provider.getIcon(this.fontType);
        if (component instanceof JLabel) ((JLabel) component).setIcon(icon);
        else if (component instanceof AbstractButton) ((AbstractButton) component).setIcon(icon);
    }

    /** Re-reads the icon for the current font type. */
    public void updateIconSize() {
        updateIconSize(null);
    }

    @Override
    public I getIcon(FontTypeIf fontType) {
        return provider == null ? null : provider.getIcon(fontType);
    }

    /** The icon for the current font type. */
    @Override
    public I getIconDefault() {
        return icon;
    }
}
