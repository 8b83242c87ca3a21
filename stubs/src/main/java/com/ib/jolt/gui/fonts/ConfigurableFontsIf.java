// Stand-in for the host's toolkit (com.ib.jolt): a component that re-applies its fonts when told. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Component;
import java.util.function.Consumer;

public interface ConfigurableFontsIf {
    void updateFonts();

    /** Updates each non-null item. */
    static void update(ConfigurableFontsIf... items) {
        for (ConfigurableFontsIf i : items) if (i != null) i.updateFonts();
    }

    /** Updates each item through the updater. */
    static void update(FontUpdater updater, Component... items) {
        for (Component c : items) updater.accept(c);
    }

    /** Updates the items that are ConfigurableFontsIf; the others are left alone. */
    static void updateIfApplicable(Object... items) {
        for (Object o : items) if (o instanceof ConfigurableFontsIf) ((ConfigurableFontsIf) o).updateFonts();
    }

    static void updateIfApplicable(Iterable<?> items) {
        for (Object o : items) if (o instanceof ConfigurableFontsIf) ((ConfigurableFontsIf) o).updateFonts();
    }

    /** Updates a component: its own updateFonts when it has one, else the base font grown by some points. */
    class FontUpdater implements Consumer<Component> {
        private final int extraPoints;

        public FontUpdater(int extraPoints) {
            this.extraPoints = extraPoints;
        }

        @Override
        public void accept(Component c) {
            if (c instanceof ConfigurableFontsIf) {
                ((ConfigurableFontsIf) c).updateFonts();
            } else if (c != null && c.getFont() != null) {
                java.awt.Font base = javax.swing.UIManager.getFont("Label.font");
                if (base != null) c.setFont(base.deriveFont(base.getSize2D() + extraPoints));
            }
        }
    }
}
