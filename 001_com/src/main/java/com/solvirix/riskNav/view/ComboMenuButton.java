package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Visibility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

import riskenv.Directory;

/**
 * A combo-box-like control backed by a button, a popup menu and a
 * combo box model. This implementation wraps an existing JButton and adds
 * a popup menu.
 */
public class ComboMenuButton implements Visibility {
    private final EventListenerList listeners = new EventListenerList();
    private final ComboBoxModel model;
    private final JButton button;
    private final JPopupMenu popup;
    private final List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    /**
     * One shared listener is used for every menu item, so it can be removed from each item when
     * the menu is rebuilt.
     */
    private final ComboItemListener itemListener = new ComboItemListener(this);
    private FontType fontType = FontType.BASE;

    /**
     * Creates a new menu button with the specified JButton and model.
     *
     * @param button the button to use
     * @param model the combo box model
     */
    public static ComboMenuButton create(JButton button, ComboBoxModel model) {
        return new ComboMenuButton(button, model);
    }

    /**
     * Creates a new menu button with the specified JButton and model.
     *
     * @param button the button to wrap
     * @param model the combo box model
     */
    private ComboMenuButton(JButton button, ComboBoxModel model) {
        this.button = button;
        this.model = model;
        this.popup = new JPopupMenu();

        // Apply styling
        Directory.getInstance().getIaAdapter().getGuiTools().applyLabelLikeUI(this.button);
        this.button.setHorizontalTextPosition(SwingConstants.LEFT);
        this.button.addMouseListener(new ClickActivateListener(this));
        this.button.addKeyListener(new ActivateKeyListener(this));
        
        // The popup starts empty and is filled only when the model fires a change, so items
        // already in the model are not shown until then.
        this.model.addListDataListener(new ComboModelListener(this));
        
        updateFont();
    }
    
    public void setFontType(FontType type) {
        this.fontType = type;
        updateFont();
    }
    
    public void updateFont() {
        FontApplier.apply(fontType, new Component[]{button, popup});
        // Menu items are rebuilt when the model changes, so each one also gets the current font
        // directly.
        updateMenuFonts();
    }
    
    private void updateMenuFonts() {
        for (JMenuItem item : menuItems) {
            item.setFont(fontType.getFont());
        }
    }

    /** 
     * Shows or hides the popup menu.
     */
    private void showPopup() {
        // Toggles: a second activation while the popup is open closes it.
        if (this.popup.isVisible()) {
            this.popup.setVisible(false);
        } else {
            this.popup.show(button, 0, button.getHeight());
        }
    }

    /**
     * Adds an action listener.
     *
     * @param listener The listener to add.
     */
    public void addActionListener(ActionListener listener) {
        listeners.add(ActionListener.class, listener);
    }

    /**
     * Removes an action listener.
     *
     * @param listener The listener to remove.
     */
    public void removeActionListener(ActionListener listener) {
        listeners.remove(ActionListener.class, listener);
    }

    /**
     * Fires an action event.
     *
     * @param e the action event to fire
     */
    protected void fireAction(ActionEvent e) {
        // Takes a snapshot array so listeners may add or remove themselves during dispatch.
        ActionListener[] actionListeners = listeners.getListeners(ActionListener.class);
        for (ActionListener listener : actionListeners) {
            listener.actionPerformed(e);
        }
    }

    @Override
    public boolean isVisible() {
        return button.isVisible();
    }

    @Override
    public void setVisible(boolean flag) {
        button.setVisible(flag);
        if (!flag) {
            this.popup.setVisible(false);
        }
    }

    /**
     * Returns the selected value from the combo model.
     *
     * @return The selected value.
     */
    public Object getSelectedValue() {
        // Reads the model directly, so it reflects selections made outside this control.
        return model.getSelectedItem();
    }

    /**
     * Returns the combo box model.
     *
     * @return the combo box model
     */
    public ComboBoxModel getModel() {
        return model;
    }

    /**
     * Invokes {@link #showPopup()} on the given combo menu button.
     *
     * @param comboMenuButton The button on which to invoke showPopup.
     */
    static void showPopupFor(ComboMenuButton comboMenuButton) {
        comboMenuButton.showPopup();
    }

    /**
     * Returns the menuItems list of the given combo menu button.
     *
     * @param comboMenuButton The button whose menu items are returned.
     * @return The menu items list.
     */
    static List<JMenuItem> getMenuItems(ComboMenuButton comboMenuButton) {
        return comboMenuButton.menuItems;
    }

    /**
     * Returns the popup menu of the given combo menu button.
     *
     * @param comboMenuButton The button whose popup is returned.
     * @return The popup menu.
     */
    static JPopupMenu getPopup(ComboMenuButton comboMenuButton) {
        return comboMenuButton.popup;
    }

    /**
     * Returns the itemListener of the given combo menu button.
     *
     * @param comboMenuButton The button whose itemListener is returned.
     * @return The item listener.
     */
    static ComboItemListener getItemListener(ComboMenuButton comboMenuButton) {
        return comboMenuButton.itemListener;
    }

    /**
     * Invokes {@link #updateMenuFonts()} on the given combo menu button.
     *
     * @param comboMenuButton The button on which to invoke updateMenuFonts.
     */
    static void updateMenuFontsFor(ComboMenuButton comboMenuButton) {
        comboMenuButton.updateMenuFonts();
    }

    /**
     * Returns the combo box model of the given combo menu button.
     *
     * @param comboMenuButton The button whose model is returned.
     * @return The combo box model.
     */
    static ComboBoxModel getModelFor(ComboMenuButton comboMenuButton) {
        return comboMenuButton.model;
    }

    /**
     * Returns the button of the given combo menu button.
     *
     * @param comboMenuButton The button whose button is returned.
     * @return The JButton.
     */
    static JButton getButtonFor(ComboMenuButton comboMenuButton) {
        return comboMenuButton.button;
    }
}
