// Stand-in for the host's toolkit (com.ib.jolt): a component that re-applies its fonts when told. Not the host's code.
package com.ib.jolt.gui.fonts;

import java.awt.Component;

public interface ConfigurableFontsIf {
    void updateFonts();

    /** Updates each non-null item. */
    static void update(ConfigurableFontsIf... items) {
        for (ConfigurableFontsIf i : items) if (i != null) i.updateFonts();
    }

    /** Updates the items that are ConfigurableFontsIf; the others are left alone. */
    static void updateIfApplicable(Object... items) {
        for (Object o : items) if (o instanceof ConfigurableFontsIf) ((ConfigurableFontsIf) o).updateFonts();
    }

    static void updateIfApplicable(Iterable<?> items) {
        for (Object o : items) if (o instanceof ConfigurableFontsIf) ((ConfigurableFontsIf) o).updateFonts();
    }

    /** Keeps the fonts of the components added to it: their own updateFonts, else the UI font grown by some points. */
    class FontUpdater implements ConfigurableFontsIf {
        private final int extraPoints;
        private final java.util.List<Component> components = new java.util.concurrent.CopyOnWriteArrayList<>();

        public FontUpdater(int extraPoints) {
            this.extraPoints = extraPoints;
        }

        public void add(Component c) {
            components.add(c);
            update(c);
        }

        @Override
        public void updateFonts() {
            for (Component c : components) update(c);
        }

        private void update(Component c) {
            if (c instanceof ConfigurableFontsIf) {
                ((ConfigurableFontsIf) c).updateFonts();
            } else if (c != null) {
                java.awt.Font base = javax.swing.UIManager.getFont("Label.font");
                if (base != null) c.setFont(base.deriveFont(base.getSize2D() + extraPoints));
            }
        }
    }
}
