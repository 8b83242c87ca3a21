/*
 * A checkbox menu item for one scale value, ticked when the model's current scale matches that
 * value and wired to ScaleMenuActionListener.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.JCheckBoxMenuItem;

class DecimalMenuItem extends JCheckBoxMenuItem {

    private final BigDecimal value;

    public DecimalMenuItem(TabModel model, String name, BigDecimal val) {
        super(name);

        this.value = val;
        // BigDecimal equality counts scale, so a value of 1.0 stays unticked when the model scale
        // is 1.00.
        setSelected(Objects.equals(model.getScale(), this.value));

        addActionListener(new ScaleMenuActionListener(this, model));
    }

    @Override
    public Font getFont() {
        return MenuItemFactory.menuItem.getFont();
    }

    static BigDecimal getValue(DecimalMenuItem dmi) {
        return dmi.value;
    }
}
