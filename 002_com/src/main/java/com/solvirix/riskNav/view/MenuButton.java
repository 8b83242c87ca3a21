package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.NGapPopupMenu;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.util.UIColorBag;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Visibility;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import riskenv.Directory;
import riskenv.ia.gui.LookAndFeelKeys.LFSize;

public class MenuButton extends JPanel implements Visibility, ConfigurableFontsIf {

    private static final UIColorBag popupColors = DialogFactory.POPUP_COLORS;

    private final JButton             button;
    private final NGapPopupMenu<JMenuItem> popupMenu;
    private final LinkedList<MenuItemState> states = new LinkedList<>();

    private FontTypeIf                textFont = MenuItemFactory.DEFAULT_FONT;
    private FontTypeIf                popupFont;

    private Function<JMenuItem, String> itemLabeler;

    private Consumer<JButton> clickListener = MenuButton::ignoreButton;

    /**
     * Create from items.
     *
     * @param itemFont   font for the text
     * @param size       size
     * @param items      menu items, not null
     * @return instance
     */
    public static MenuButton create(FontTypeIf itemFont, LFSize size, JMenuItem... items) {
        return createFromItems(null, itemFont, size, null, items);
    }

    /**
     * Create around a given button from items, keyed by their texts; a pick shows the item's
     * current text on the button.
     *
     * @param button the button to wrap
     * @param items  menu items, not null
     * @return instance
     */
    public static MenuButton create(JButton button, JMenuItem... items) {
        Map<String, JMenuItem> map = Arrays.asList(items).stream().collect(Collectors.toMap(
                AbstractButton::getText, MenuButton::identity, MenuButton::keepExisting, LinkedHashMap::new
                ));
        MenuButton instance = new MenuButton(null, null, button, null, map);
        Directory.getInstance().getIaAdapter().getGuiTools().applyLabelLikeUI(button);
        instance.setItemLabeler(AbstractButton::getText);
        return instance;
    }

    public static MenuButton create(Color color, FontTypeIf itemFont, LFSize size,
            Function<JMenuItem, String> itemLabeler, Map<?, ? extends JMenuItem> items) {
        return createFromMap(color, itemFont, size, itemLabeler, items);
    }

    /**
     * Create from map of items. The key of each entry is an associated non-null
     * value.
     *
     * @param color       button color (or null)
     * @param itemFont    font for items
     * @param size        size
     * @param itemLabeler item to button text converter
     * @param items       map
     * @return instance
     */
    public static MenuButton createFromMap(Color color, FontTypeIf itemFont, LFSize size,
            Function<JMenuItem, String> itemLabeler, Map<?, ? extends JMenuItem> items) {
        MenuButton instance = new MenuButton(color,
                itemFont, null, size, items);
        instance.setItemLabeler(itemLabeler);
        return instance;
    }

    /**
     * Create from items, keyed by their texts.
     *
     * @param color       button color (or null)
     * @param itemFont    font for items
     * @param size        size
     * @param itemLabeler item to button text converter
     * @param items       menu items, not null
     * @return instance
     */
    public static MenuButton createFromItems(Color color, FontTypeIf itemFont, LFSize size,
            Function<JMenuItem, String> itemLabeler, JMenuItem... items) {
        // Keys are item texts, kept in insertion order. When two items share a text, keepExisting
        // keeps the first, so later duplicates never appear in the popup.
        Map<String, JMenuItem> map = Arrays.asList(items).stream().collect(Collectors.toMap(
                AbstractButton::getText, MenuButton::identity, MenuButton::keepExisting, LinkedHashMap::new
                ));
        MenuButton instance = createFromMap(color, itemFont, size, itemLabeler, map);
        // This repeats the labeler already set by createFromMap; the value stays the same.
        instance.setItemLabeler(itemLabeler);
        return instance;
    }

    /**
     * Constructor
     *
     * @param color       button color (or null)
     * @param itemFont    font for items
     * @param button      button (or null to create one)
     * @param size        size
     * @param items       mapping key->item
     */
    private MenuButton(Color color, FontTypeIf itemFont, JButton button,
            LFSize size, Map<?, ? extends JMenuItem> items) {

        // Right-to-left orientation together with LEFT text position places the text before the
        // icon, which is usually a drop-down arrow.
        this.button = button != null ? button
                : DialogFactory.createButton(itemFont, size, color, null);
        this.button.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        this.button.setFocusable(false);
        popupMenu = new NGapPopupMenu<JMenuItem>(this.button, popupColors);

        this.button.setHorizontalTextPosition(SwingConstants.LEFT);
        this.button.addMouseListener(new ClickActivateAdapter(this));
        this.button.addKeyListener(new ListSpaceOrDownAdapter(this));

        List<JMenuItem> popupItems = new ArrayList<>(items.size());
        for (Map.Entry<?, ? extends JMenuItem> entry : items.entrySet()) {
            JMenuItem item = entry.getValue();
            Object val = entry.getKey();
            popupItems.add(item);

            MenuItemState state = new MenuItemState(item, val);
            states.add(state);

            // Each item selects its own map key. Keys are compared with equals, so they must be
            // non-null and distinct for the selection to stay unique.
            item.addActionListener(e -> selectValue(val));
        }

        // Setting min and max rows to the item count makes the popup show every item, with no
        // scrolling.
        popupMenu.setMinPopupRowCount(popupItems.size());
        popupMenu.setMaxPopupRowCount(popupItems.size());
        popupMenu.setListItems(popupItems);

        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        add(this.button);

        // This is where the fonts are first applied. setTextFont ignores null, so a null itemFont
        // falls back to the default font.
        setTextFont(itemFont != null ? itemFont : MenuItemFactory.DEFAULT_FONT);
    }

    /**
     * @return underlying button
     */
    public JButton getButton() {
        return button;
    }

    public void setClickListener(Consumer<JButton> clickListener) {
        this.clickListener = clickListener;
    }

    public JButton getMenuItem() {
        return getButton();
    }

    public void setAction(Consumer<JButton> clickListener) {
        setClickListener(clickListener);
    }

    public void setFontType(FontTypeIf f) {
        setTextFont(f);
    }

    public void setComponentName(String name) {
        setName(name);
    }

    public void setSelectedText(String text) {
        button.setText(text);
    }

    public void setTextFont(FontTypeIf f) {
        if (f != null) {
            textFont = f;
            updateFonts();
        }
    }

    public void setPopupFont(FontTypeIf f) {
        if (f != null) {
            popupFont = f;
            updateFonts();
        }
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        button.setPreferredSize(preferredSize);
        super.setPreferredSize(preferredSize);
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size comes from the button alone, so the zero-gap FlowLayout wrapper adds
        // no size of its own.
        return button.getPreferredSize();
    }

    @Override
    public void updateFonts() {
        setFont(textFont.getFont());
        button.setFont(getFont());
        // The icon-text gap scales with the font: 5 pixels at the base font size, growing by the
        // ratio of the text font size to that base.
        button.setIconTextGap(FontTools.getSizeWithRatio(MenuItemFactory.getFontSizeBase(), textFont.getFontSize(), 5));
        // icon buttons scale their icon with the text font
        if (button instanceof ImageIconButton) {
            ((ImageIconButton) button).updateIconSize(textFont);
        }

        // Without an explicit popup font, the popup uses the button's text font.
        FontTypeIf tf = popupFont == null ? textFont : popupFont;
        popupMenu.setFontType(tf);
    }

    private void notifyListener() {
        if (clickListener != null) {
            clickListener.accept(button);
        }
    }

    /**
     * Set converter from item to button text. The implementation passes whole
     * item, not only its text.
     *
     * @param itemLabeler item to button text converter
     */
    public void setItemLabeler(Function<JMenuItem, String> itemLabeler) {
        this.itemLabeler = itemLabeler;
    }

    /**
     * Applying an item changes only the button text; the item's own selection state is handled by
     * the caller.
     */
    private void applyItem(JMenuItem item) {
        // without a labeler neither the text is set nor the listener notified
        if (itemLabeler == null)
            return;
        String txt = itemLabeler.apply(item);
        button.setText(txt);
        notifyListener();
    }

    /**
     * Find and select given value and apply its item to the button.
     *
     * @param val non-null value
     */
    private void selectValue(Object val) {
        for (MenuItemState state : states) {
            // val must be non-null, since equals is called on it. Every other state is deselected,
            // keeping at most one selected.
            boolean sel = val.equals(MenuItemState.getValue(state));
            if (sel) {
                MenuItemState.setSelected(state, true);
                applyItem(MenuItemState.getMenuItem(state));
            } else {
                MenuItemState.setSelected(state, false);
            }
        }
    }

    void activate() {
        togglePopup();
    }

    protected void togglePopup() {
        if (popupMenu.isVisible()) {
            popupMenu.hidePopup();
        } else {
            popupMenu.showPopup();
        }
    }

    /**
     * Set texts of menu items by mapping ID to text. The items are searched by ID value.
     * @param texts map id-text
     */
    public void setItemTexts(Map<String, String> texts) {
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            setItemText(entry.getKey(), entry.getValue());
        }
        // Reapplying the selection matters when the selected item's text changed, so the button
        // shows the new label.
        refreshSelection();
    }

    /**
     * Set new text to given menu item
     * @param id item value as ID
     * @param text new text
     */
    private void setItemText(String id, String text) {
        JMenuItem item = findItem(id);
        if (item == null)
            return;
        item.setText(text);
    }

    /**
     * Reapply selected items, which may have changed as result of e.g. {@link #setItemText(String, String)}.
     */
    public void refreshSelection() {
        for (MenuItemState state : states) {
            if (MenuItemState.isSelected(state)) {
                applyItem(MenuItemState.getMenuItem(state));
            }
        }
    }

    /**
     * Map value to its menu item.
     * @param val value
     * @return item or null
     */
    private JMenuItem findItem(Object val) {
        for (final MenuItemState state : states) {
            // findItem returns the first match; a null val matches nothing.
            if (MenuItemState.getValue(state).equals(val))
                return MenuItemState.getMenuItem(state);
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        return button.isVisible();
    }

    @Override
    public void setVisible(boolean b) {
        button.setVisible(b);
        super.setVisible(b);
        if (!b) {
            popupMenu.hidePopup();
        }
    }

    /**
     * Programmatically set selection by value. No ActionListener is fired!
     *
     * @param val selected value
     */
    public void setSelectedValue(Object val) {
        for (MenuItemState state : states) {
            // Unlike selectValue, this also sets each item's ButtonModel selection. A value that
            // matches nothing clears every selection, leaving the button text unchanged.
            boolean same = MenuItemState.getValue(state).equals(val);
            MenuItemState.setSelected(state, same);
            JMenuItem item = MenuItemState.getMenuItem(state);
            ButtonModel m = item.getModel();
            m.setSelected(same);
        }
        refreshSelection();
    }

    public void setMode(Object val) {
        setSelectedValue(val);
    }

    public void select(String val) {
        setSelectedValue(val);
    }

    public void refreshButtonText() {
        refreshSelection();
    }

    /**
     * @return text of selected item or 1st item, never null
     */
    public String getSelectedText() {
        for (MenuItemState state : states) {
            if (MenuItemState.isSelected(state))
                return MenuItemState.getMenuItem(state).getText();
        }
        // With no selection, the first item's text is returned; with no items at all, an empty
        // string.
        return states.isEmpty() ? "" : MenuItemState.getMenuItem(states.getFirst()).getText();
    }

    /**
     * @return selected item or null
     */
    public JMenuItem getSelectedItem() {
        for (MenuItemState state : states) {
            if (MenuItemState.isSelected(state))
                return MenuItemState.getMenuItem(state);
        }
        return null;
    }

    @Override
    public void setName(String name) {
        button.setName(name);
        // The name goes to the button and the popup; the panel's own name is left unset.
        popupMenu.getPopupComponent().setName(name);
    }

    private static JMenuItem keepExisting(JMenuItem i1, JMenuItem i2) {
        return i1;
    }

    private static JMenuItem identity(JMenuItem i) {
        return i;
    }

    private static void ignoreButton(JButton ignored) {}

}
