/*
 * Builds a menu of mutually exclusive radio items, one for each SchemaProcessor.DecimalFormats
 * constant in declaration order. Each click is forwarded to a single listener as a new event whose
 * command is the constant's name. select marks the item of a given format as chosen.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * JMenu with radio buttons to set Profile Decimal format
 *
 */
public class ProfileFormatMenu extends JMenu implements ActionListener {

    /**
     * Items are stored in enum order, so index i always corresponds to DecimalFormats.values()[i].
     */
    JRadioButtonMenuItem[] items = null;
    ActionListener listener = null;

    /**
     * Create menu and buttons
     *
     * @param listener
     *            object to receive messages
     * @param menuName
     *            label for menu
     */
    public ProfileFormatMenu(ActionListener listener, String menuName) {
        this.listener = listener;
        setText(menuName);
        ButtonGroup grp = new ButtonGroup();
        items = new JRadioButtonMenuItem[SchemaProcessor.DecimalFormats.values().length];
        for (int i = 0; i < SchemaProcessor.DecimalFormats.values().length; i++) {
            items[i] = new JRadioButtonMenuItem();
            items[i].setText(SchemaProcessor.DecimalFormats.values()[i].getFormatName());
            items[i].setName(SchemaProcessor.DecimalFormats.values()[i].name());
            // The menu listens to its own items, and the ButtonGroup keeps at most one of them
            // selected.
            items[i].addActionListener(this);
            grp.add(items[i]);
            add(items[i]);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Re-issues the click with this menu as source and id 0, using the item's component name,
        // which is the enum constant name, as the action command.
        this.listener.actionPerformed(new ActionEvent(this, 0, ((JComponent) event.getSource()).getName()));
    }

    /**
     * Set the selected item in this menu
     *
     * @param decimalFormat
     *            format whose item gets selected
     */
    public void select(SchemaProcessor.DecimalFormats decimalFormat) {

        // If no constant matches, for example on null, index 1 selects the second item; this
        // requires at least two constants.
        int index = 1;
        for (int i = 0; i < SchemaProcessor.DecimalFormats.values().length; i++) {
            if (SchemaProcessor.DecimalFormats.values()[i].equals(decimalFormat)) {
                index = i;
                break;
            }
        }
        this.items[index].setSelected(true);
    }
}
