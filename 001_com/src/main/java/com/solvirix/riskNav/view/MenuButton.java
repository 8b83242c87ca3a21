package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Visibility;

import java.awt.Component;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import riskenv.Directory;

/**
 * A combo-box-like control backed by a button and a popup menu.
 * This implementation wraps an existing JButton and adds a popup menu.
 */
public class MenuButton implements Visibility {
    
    private final JButton button;
    private final JPopupMenu popup;
    private final LinkedList<MenuEntry> entries;
    private FontType fontType = FontType.BASE;

    /**
     * Creates a new menu button with the specified JButton and menu items.
     *
     * @param button the button to use
     * @param items the menu items
     */
    public static MenuButton create(JButton button, JMenuItem... items) {
        return new MenuButton(button, items);
    }

    /**
     * Creates a new menu button with the specified JButton and menu items.
     *
     * @param button the button to wrap
     * @param items the menu items
     */
    private MenuButton(JButton button, JMenuItem... items) {
        this.popup = new JPopupMenu();
        this.entries = new LinkedList<MenuEntry>();

        this.button = button;
        
        // Apply styling
        Directory.getInstance().getIaAdapter().getGuiTools().applyLabelLikeUI(this.button);
        this.button.setHorizontalTextPosition(SwingConstants.LEFT);
        // Clicks and a confirm key on the button both control the popup through the listeners.
        this.button.addMouseListener(new ClickListener(this));
        this.button.addKeyListener(new ConfirmKeyListener(this));

        for (JMenuItem item : items) {
            popup.add(item);
            // The item's text at construction becomes its permanent key for select, selectItem and
            // findItem.
            MenuEntry entry = new MenuEntry(item, item.getText());
            entries.add(entry);
            item.addActionListener(new MenuItemListener(this, entry));
        }
        
        updateFont();
    }
    
    public void setFontType(FontType type) {
        this.fontType = type;
        updateFont();
    }
    
    public void updateFont() {
        FontApplier.apply(fontType, new Component[]{button, popup});
    }
    
    /**
     * Selects an item from the menu by text.
     *
     * @param text the text of the item to select
     */
    private void selectItem(String text) {
        for (MenuEntry entry : entries) {
            // The match is on the original text captured at construction, not on the item's
            // current text, which setItemTexts may have changed.
            if (text.equals(MenuEntry.getText(entry))) {
                MenuEntry.setSelected(entry, true);
                button.setText(MenuEntry.getItem(entry).getText());
            } else {
                MenuEntry.setSelected(entry, false);
            }
        }
    }

    /** 
     * Shows or hides the popup menu.
     */
    protected void togglePopup() {
        if (this.popup.isVisible()) {
            this.popup.setVisible(false);
        } else {
            // Shown directly below the button, aligned to its left edge.
            this.popup.show(button, 0, button.getHeight());
        }
    }

    /**
     * Replaces the text of the menu items. The keys of the map are the
     * original menu item texts, the values the desired texts.
     *
     * @param menuTexts the map of menu item texts
     */
    public void setItemTexts(Map<String,String> menuTexts) {
        // Keys that match no original text are ignored; the button text is then refreshed once for
        // all changes.
        for (Map.Entry<String, String> entry : menuTexts.entrySet()) {
            setItemText(entry.getKey(), entry.getValue());
        }
        refreshButtonText();
    }

    /**
     * Replaces the text of a menu item.
     *
     * @param originalText the original text of the menu item
     * @param newText the new text of the menu item
     */
    private void setItemText(String originalText, String newText) {
        JMenuItem item = findItem(originalText);
        if (item == null) {
            return;
        }
        
        item.setText(newText);
    }

    /**
     * Update the text displayed by the button based on the selected value.
     */
    public void refreshButtonText() {
        // If several entries are selected, the last one wins; with none selected the button text
        // stays unchanged.
        for (MenuEntry entry : entries) {
            if (MenuEntry.isSelected(entry)) {
                this.button.setText(MenuEntry.getItem(entry).getText());
            }
        }
    }

    /**
     * Looks up for an item with original text.
     *
     * @param originalText the original text
     * @return a menu item with the original text, or null
     */
    private JMenuItem findItem(String originalText) {
        for (MenuEntry entry : entries) {
            if (MenuEntry.getText(entry).equals(originalText)) {
                return MenuEntry.getItem(entry);
            }
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        return button.isVisible();
    }

    @Override
    public void setVisible(boolean flag) {
        button.setVisible(flag);
        // Hiding the button also closes an open popup so it is not left floating without an
        // anchor.
        if (!flag) {
            this.popup.setVisible(false);
        }
    }

    /**
     * Makes the menuItem with the specified text the active one.
     *
     * @param ojbectStringMember the text of the menu item to activate
     */
    public void select(String ojbectStringMember) {
        for (MenuEntry entry : entries) {
            // Unlike selectItem, this also updates each item's button model selection state. A
            // text that matches nothing clears every selection.
            boolean isMatch = MenuEntry.getText(entry).equals(ojbectStringMember);
            MenuEntry.setSelected(entry, isMatch);
            MenuEntry.getItem(entry).getModel().setSelected(isMatch);
        }
        refreshButtonText();
    }
    
    /**
     * Returns the string value of the selected menu item. If no menu item has
     * been selected, return the first item or an empty string if the menu list
     * is empty.
     *
     * @return the string value of the selected menu item
     */
    public String getSelectedText() {
        for (MenuEntry entry : entries) {
            if (MenuEntry.isSelected(entry)) {
                return MenuEntry.getItem(entry).getText();
            }
        }
        // The fallback to the first entry does not mark that entry as selected.
        if (this.entries.isEmpty()) {
            return "";
        } else {
            MenuEntry itemEntry = this.entries.getFirst();
            return MenuEntry.getItem(itemEntry).getText();
        }
    }

    /**
     * Returns the selected menu item or null if no menu item is selected.
     *
     * @return the selected menu item or null
     */
    public JMenuItem getSelectedItem() {
        for (MenuEntry entry : entries) {
            if (MenuEntry.isSelected(entry)) {
                return MenuEntry.getItem(entry);
            }
        }
        return null;
    }

    /**
     * Sets the component name of the button and its popup menu.
     *
     * @param componentName the name to set
     */
    public void setComponentName(String componentName) {
        button.setName(componentName);
        popup.setName(componentName);
    }

    /**
     * Invokes {@link #selectItem(String)} on the given menu button.
     *
     * @param menuButton The button on which to select the item.
     * @param text The text of the item to select.
     */
    static void selectItemFor(MenuButton menuButton, String text) {
        menuButton.selectItem(text);
    }
}
