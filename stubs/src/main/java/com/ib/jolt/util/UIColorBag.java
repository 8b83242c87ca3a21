// Stand-in for the host's toolkit (com.ib.jolt): a named set of UI colours for one colour scheme. Not the host's code.
package com.ib.jolt.util;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.UIManager;

/** Colours by key; a key never put falls back to the look and feel's colour for it. */
public class UIColorBag {

    public enum ColorKey {
        BACKGROUND("Panel.background"), FOREGROUND("Label.foreground"),
        MENU_ITEM_BG("MenuItem.background"), MENU_ITEM_FG("MenuItem.foreground"),
        MENU_ITEM_SELECTED_BG("MenuItem.selectionBackground"), MENU_ITEM_SELECTED_FG("MenuItem.selectionForeground"),
        USER_BG("TextField.background"), CLICKED_BG("Button.select"), POPUP_OUTLINE("PopupMenu.border"),
        LIST_BG("List.background"), LIST_FG("List.foreground"),
        LIST_SELECTED_BG("List.selectionBackground"), LIST_SELECTED_FG("List.selectionForeground"),
        DEFAULT_ARROW("ComboBox.buttonDarkShadow"), DISABLED_ARROW("ComboBox.disabledForeground");

        final String uiKey;

        ColorKey(String uiKey) {
            this.uiKey = uiKey;
        }
    }

    private final Map<ColorKey, Color> colors = new EnumMap<>(ColorKey.class);

    /** A new bag holding the colours of the given one (or only the look and feel's when null). */
    public static UIColorBag of(UIColorBag scheme) {
        UIColorBag bag = new UIColorBag();
        if (scheme != null) bag.colors.putAll(scheme.colors);
        return bag;
    }

    public void put(ColorKey key, Color color) {
        colors.put(key, color);
    }

    public Color get(ColorKey key) {
        Color c = colors.get(key);
        if (c == null) c = UIManager.getColor(key.uiKey);
        if (c == null) c = key.name().endsWith("FG") || key == ColorKey.FOREGROUND ? Color.BLACK : Color.WHITE;
        return c;
    }

    public Color getBackground() { return get(ColorKey.BACKGROUND); }
    public Color getForeground() { return get(ColorKey.FOREGROUND); }
    public Color getMenuItemBg() { return get(ColorKey.MENU_ITEM_BG); }
    public Color getMenuItemFg() { return get(ColorKey.MENU_ITEM_FG); }
    public Color getMenuItemSelectedBg() { return get(ColorKey.MENU_ITEM_SELECTED_BG); }
    public Color getMenuItemSelectedFg() { return get(ColorKey.MENU_ITEM_SELECTED_FG); }
    public Color getUserBg() { return get(ColorKey.USER_BG); }
    public Color getClickedBg() { return get(ColorKey.CLICKED_BG); }
    public Color getPopupOutLine() { return get(ColorKey.POPUP_OUTLINE); }
    public Color getListBg() { return get(ColorKey.LIST_BG); }
    public Color getListFg() { return get(ColorKey.LIST_FG); }
    public Color getListSelectedBg() { return get(ColorKey.LIST_SELECTED_BG); }
    public Color getListSelectedFg() { return get(ColorKey.LIST_SELECTED_FG); }
    public Color getDefaultArrow() { return get(ColorKey.DEFAULT_ARROW); }
    public Color getDisabledArrow() { return get(ColorKey.DISABLED_ARROW); }
}
