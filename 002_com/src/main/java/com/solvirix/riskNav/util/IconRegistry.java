/*
 * Maps icon ids to Swing icons, caches them, and rescales them to the current font. An id is
 * either a full classpath path or a symbolic key. The static initializer stores resize values in
 * iconSizes, defines an IconSpec for each symbolic key, and subscribes to font changes.
 * getIconForFont wraps a loaded ImageIcon in an IconHost, getIconProviderForFont wraps a built
 * spec in an ImageIconHost, and getPivotIcon returns the spec's IconSet, each cached per id in its
 * own map. loadIcon tries the classpath, then a registered spec, then a placeholder, and on a font
 * change every host created so far is resized.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.icons.IconHost;
import com.ib.jolt.gui.components.icons.IconProviderIf;
import com.ib.jolt.gui.components.icons.ImageIconHost;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.solvirix.pivot.icons.IconDescriptor;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Font;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

public class IconRegistry {
    /**
     * Icons keyed by resource path or spec id, filled by loadIcon and getIconProviderForFont;
     * nothing here removes entries, so once an id is present, loadIcon returns it without touching
     * the classpath again.
     */
    private static final HashMap<String, ImageIcon> iconCache = new HashMap<>();
    /**
     * Resize values registered in the static block. An id with no entry gives null, which
     * getIconForFont turns into 0 and getIconProviderForFont passes on unchanged.
     */
    private static final Map<String, Integer> iconSizes = new HashMap<>();
    /**
     * Hosts for plain icons, one per id, created lazily by getIconForFont and resized by
     * onFontChanged.
     */
    private static HashMap<String, IconHost<ImageIcon, ?>> iconHosts = new HashMap<>();
    /**
     * Hosts for spec-based icons, one per id, created lazily by getIconProviderForFont and also
     * resized by onFontChanged.
     */
    private static Map<String, ImageIconHost<?>> imageIconHosts = new HashMap<>();
    /**
     * Filled only by defineIconStates during class initialization; getIconProviderForFont,
     * loadIcon and getPivotIcon look up specs here by id.
     */
    private static Map<String, IconSpec> iconSpecs = new HashMap<>();
    /**
     * Multi-state icon sets built from iconSpecs by getPivotIcon, one per key.
     */
    private static Map<String, IconSet> iconSets = new HashMap<>();

    /**
     * Classpath-relative with no leading slash, as ClassLoader.getResource in loadIcon expects
     * resource names.
     */
    private static final String ICON_PATH_PREFIX = "com/solvirix/riskNav/icons/"; //$NON-NLS-1$

    /**
     * Path constants are complete resource names that can be passed straight to getIcon or
     * loadIcon.
     */
    public static final String RISK_NAV_ICON = ICON_PATH_PREFIX + "risk_nav_48x48.gif"; //$NON-NLS-1$
    public static final String OSA_UP_ICON = ICON_PATH_PREFIX + "osa_up.gif"; //$NON-NLS-1$
    public static final String OSA_DOWN_ICON = ICON_PATH_PREFIX + "osa_down.gif"; //$NON-NLS-1$
    public static final String DELETE_ICON = ICON_PATH_PREFIX + "Delete16.gif"; //$NON-NLS-1$
    public static final String REFRESH16_ICON = ICON_PATH_PREFIX + "Refresh16.gif"; //$NON-NLS-1$
    public static final String ADD_ICON = ICON_PATH_PREFIX + "Add16.gif"; //$NON-NLS-1$
    public static final String UNDO_ICON = ICON_PATH_PREFIX + "Undo16.gif"; //$NON-NLS-1$
    public static final String IMPORT_ICON = ICON_PATH_PREFIX + "Import16.gif"; //$NON-NLS-1$

    public static final String ALERTS_ICON = ICON_PATH_PREFIX + "alerts_36x36.png"; //$NON-NLS-1$
    public static final String ALERTS_DOWN_ICON = ICON_PATH_PREFIX + "alertsDown16.png"; //$NON-NLS-1$
    public static final String ALERTS_FIRED_ICON = ICON_PATH_PREFIX + "alertsFired16.png"; //$NON-NLS-1$

    public static final String ALERTS_ADD_ICON = ICON_PATH_PREFIX + "alerts_add.gif"; //$NON-NLS-1$
    public static final String ALERTS_DELETE_ICON = ICON_PATH_PREFIX + "alerts_delete.gif"; //$NON-NLS-1$
    public static final String ALERTS_EDIT_ICON = ICON_PATH_PREFIX + "alerts_edit.gif"; //$NON-NLS-1$
    public static final String OPTIONS_PORTFOLIO_ADD_ICON = ICON_PATH_PREFIX + "options_portfolio_add_48x48.gif"; //$NON-NLS-1$
    public static final String OPTIONS_PORTFOLIO_EDIT_ICON = ICON_PATH_PREFIX + "options_portfolio_edit_48x48.gif"; //$NON-NLS-1$
    public static final String OPTIONS_PORTFOLIO_DELETE_ICON = ICON_PATH_PREFIX + "options_portfolio_delete_48x48.gif"; //$NON-NLS-1$
    public static final String ORDER_ICON_ADD = ICON_PATH_PREFIX + "order_icon_add_48x48.png"; //$NON-NLS-1$
    public static final String ORDER_ICON_EDIT = ICON_PATH_PREFIX + "order_icon_edit_48x48.png"; //$NON-NLS-1$
    public static final String ORDER_ICON_DELETE = ICON_PATH_PREFIX + "order_icon_delete_48x48.png"; //$NON-NLS-1$

    public static final String FOLDING_OPEN_ICON = ICON_PATH_PREFIX + "folding_open.gif"; //$NON-NLS-1$
    public static final String FOLDING_OPEN_BLUE_ICON = ICON_PATH_PREFIX + "folding_open_blue.png"; //$NON-NLS-1$
    public static final String FOLDING_OPEN_WHITE_ICON = ICON_PATH_PREFIX + "folding_open_white.gif"; //$NON-NLS-1$

    public static final String CURRENCY16_ICON = ICON_PATH_PREFIX + "currency16.gif"; //$NON-NLS-1$

    public static final String REFRESH_5_ICON = ICON_PATH_PREFIX + "refresh_5.gif"; //$NON-NLS-1$
    public static final String REFRESH_4_ICON = ICON_PATH_PREFIX + "refresh_4.gif"; //$NON-NLS-1$
    public static final String REFRESH_3_ICON = ICON_PATH_PREFIX + "refresh_3.gif"; //$NON-NLS-1$
    public static final String REFRESH_2_ICON = ICON_PATH_PREFIX + "refresh_2.gif"; //$NON-NLS-1$
    public static final String REFRESH_1_ICON = ICON_PATH_PREFIX + "refresh_1.gif"; //$NON-NLS-1$

    public static final String EXPAND_ICON = ICON_PATH_PREFIX + "expand.gif"; //$NON-NLS-1$
    public static final String COLLAPSE_ICON = ICON_PATH_PREFIX + "collapse.gif"; //$NON-NLS-1$

    public static final String INFO_ICON = ICON_PATH_PREFIX + "info_48x48.gif"; //$NON-NLS-1$

    /**
     * Key constants are not paths but names of IconSpec entries defined in the static block,
     * resolved through getIconProvider or getPivotIcon.
     */
    public static final String REFRESH_KEY = "Refresh"; //$NON-NLS-1$

    public static final String HEDGE_BUY_KEY = "AlertHedgeBuyBasicIcon";
    public static final String HEDGE_SELL_KEY = "AlertHedgeSellBasicIcon";
    public static final String CLOSE_BUY_KEY = "AlertCloseBuyBasicIcon";
    public static final String CLOSE_SELL_KEY = "AlertCloseSellBasicIcon";

    public static final String WARN_RED_KEY = "warnRed";
    public static final String WARN_YELLOW_KEY = "warnYellow";
    public static final String INDICATIVE_CONTRACT_KEY = "indicativeContract";

    public static final String MANUAL_BETA_EXPAND_KEY = "ManualBetaExpandIcon";
    public static final String MANUAL_BETA_COLLAPSE_KEY = "ManualBetaCollapseIcon";
    public static final String MANUAL_BETA_EXPORT_KEY = "ManualBetaExportIcon";
    public static final String MANUAL_BETA_IMPORT_KEY = "ManualBetaImportIcon";

    public static final String ZOOM_IN_KEY = "ZOOM_IN";
    public static final String ZOOM_OUT_KEY = "ZOOM_OUT";

    public static final String FAIL_KEY = "Fail";

    static {

        // Registered once at class initialization, so a font change reaches every host created up
        // to that moment.
        MenuItemFactory.getFontManager().addFontChangeListener(IconRegistry::onFontChanged);

        // Each call assigns one resize value to every id in its array; the symbolic keys in later
        // groups are read back under the same key by getIconProviderForFont.
        IconLoader.registerIconSizes(-6, iconSizes,
                new String[]{EXPAND_ICON, COLLAPSE_ICON, FOLDING_OPEN_ICON, FOLDING_OPEN_BLUE_ICON, FOLDING_OPEN_WHITE_ICON});

        IconLoader.registerIconSizes(-2, iconSizes,
                new String[]{ALERTS_ICON, ALERTS_DOWN_ICON, ALERTS_FIRED_ICON, INDICATIVE_CONTRACT_KEY});

        IconLoader.registerIconSizes(22, iconSizes,
                new String[]{ALERTS_ADD_ICON, ALERTS_DELETE_ICON, ALERTS_EDIT_ICON, ORDER_ICON_EDIT, ORDER_ICON_DELETE, OPTIONS_PORTFOLIO_EDIT_ICON, OPTIONS_PORTFOLIO_DELETE_ICON});

        IconLoader.registerIconSizes(7, iconSizes,
                new String[]{HEDGE_BUY_KEY, HEDGE_SELL_KEY, CLOSE_BUY_KEY, CLOSE_SELL_KEY});

        // defineIcon also sets the alternate style. The path becomes
        // "com/solvirix/riskNav/icons/refresh", and withSize(16) sets both width and height to 16.
        defineIcon(REFRESH_KEY, "refresh").withSize(16);

        // Three-state spec for hover and pressed images; withSize(37, 22) gives width 37 and
        // height 22.
        defineIconStates(HEDGE_BUY_KEY, "hedge_buy", "hedge_buy_mouseover", "hedge_buy_depressed").withSize(37, 22);

        defineIconStates(HEDGE_SELL_KEY, "hedge_sell", "hedge_sell_mouseover", "hedge_sell_depressed").withSize(37, 22);

        defineIconStates(CLOSE_BUY_KEY, "right_buy_close", "right_buy_close_mouseover", "right_buy_close_depressed").withSize(37, 22);

        defineIconStates(CLOSE_SELL_KEY, "right_sell_close", "right_sell_close_mouseover", "right_sell_close_depressed").withSize(37, 22);

        // Null hover and pressed leave those paths unset. WARN_RED_KEY and FAIL_KEY share an image
        // but get separate specs and separate cache entries.
        defineIconStates(WARN_RED_KEY, "fail_16x16", null, null).withSize(16);

        defineIconStates(FAIL_KEY, "fail_16x16", null, null).withSize(16);

        defineIconStates(WARN_YELLOW_KEY, "warning", null, null).withSize(48);

        defineIconStates(INDICATIVE_CONTRACT_KEY, "cfd_u", null, null).withSize(36);

        // Single-state specs in the alternate style, sized through withSize.
        defineIcon(MANUAL_BETA_EXPAND_KEY, "expand").withSize(36);
        defineIcon(MANUAL_BETA_COLLAPSE_KEY, "collapse_small").withSize(36);
        defineIcon(MANUAL_BETA_EXPORT_KEY, "export_18x18").withSize(18);
        defineIcon(MANUAL_BETA_IMPORT_KEY, "import_18x18").withSize(18);

        defineIcon(ZOOM_IN_KEY, "chart_zoom").withSize(36);
        defineIcon(ZOOM_OUT_KEY, "chart_zoom_out").withSize(36);
    }

    /**
     * Load icon by id.  Same as {@link #getIconForFont} but with the default font {@link LayoutConstants#DEFAULT_FONT_TYPE}.
     *
     * @return ImageIcon
     */
    public static ImageIcon getIcon(final String id) {
        // Always passes DEFAULT_FONT_TYPE, so the shared host for this id is resized to the
        // default font.
        return getIconForFont(LayoutConstants.DEFAULT_FONT_TYPE, id);
    }

    /**
     * Load icon and scale icon size based on actual font size.
     *
     * @param id program name icon id
     * @return ImageIcon
     */
    public static ImageIcon getIconForFont(final FontTypeIf fontType, final String id) {
        // Host creation and resizing run only when AppLog.getFlags() returns null; otherwise the
        // method returns whatever host is already cached for the id.
        final int[] flags = AppLog.getFlags();
        FontTypeIf fontchk = fontType;
        if (flags == null) {
            if (fontchk == null) {
                fontchk = LayoutConstants.DEFAULT_FONT_TYPE;
            }
        }
        final FontTypeIf fontTypeUsed = fontchk;

        IconHost<ImageIcon, ?> host = iconHosts.get(id);

        if (flags == null) {
            if (host == null) {
                // loadIcon never returns null: an unknown id ends up as a host around
                // IconDescriptor.MISSING_ICON.
                final ImageIcon icon = loadIcon(id);
                final Integer iconResizeDim = iconSizes.get(id);
                // Created for the default font and resized to fontTypeUsed just below. For
                // example, EXPAND_ICON passes -6, and an unregistered path passes 0.
                host = IconLoader.createIconHost(LayoutConstants.DEFAULT_FONT_TYPE, icon, iconResizeDim == null ? 0 : iconResizeDim);

                iconHosts.put(id, host);
            }

            // Runs on every request, not just at creation, so a cached host takes on the font of
            // the latest caller.
            host.updateIconSize(fontTypeUsed);
        }

        return host.getIconDefault();
    }

    /**
     * @return Returns {@link IconProviderIf} for the given 'id'.
     */
    public static IconProviderIf<ImageIcon> getIconProvider(final String id) {
        return getIconProviderForFont(LayoutConstants.DEFAULT_FONT_TYPE, id);
    }

    /**
     * @return Returns {@link IconProviderIf} for the given 'id'.
     */
    public static IconProviderIf<ImageIcon> getIconProviderForFont(final FontTypeIf fontType, final String id) {
        // Same flag handling and null-font defaulting as getIconForFont.
        final int[] flags = AppLog.getFlags();
        FontTypeIf fontchk = fontType;
        if (flags == null) {
            if (fontchk == null) {
                fontchk = LayoutConstants.DEFAULT_FONT_TYPE;
            }
        }
        final FontTypeIf fontTypeUsed = fontchk;

        ImageIconHost<?> host = imageIconHosts.get(id);

        if (flags == null) {
            if (host == null) {
                // Unlike getIconForFont, this method has no classpath fallback: an id without a
                // spec returns null, so plain path constants such as DELETE_ICON get no provider
                // here.
                final IconSpec spec = iconSpecs.get(id);
                if (flags == null) {
                    if (spec == null) {
                        return null;
                    }
                }
                // Building yields both the single icon, cached so that loadIcon(id) returns it
                // directly, and the multi-state icon set the host wraps.
                final IconDescriptor data = spec.build();

                // save in icon cache map
                iconCache.put(id, data.getIcon());

                final Integer iconResizeDim = iconSizes.get(id);
                // The resize value may be null here; the host is made for the requested font
                // rather than the default one.
                host = new IconHostWithHeightDiff(null, fontTypeUsed, data.getIconSet(), iconResizeDim);

                imageIconHosts.put(id, host);
            }
        }

        if (flags == null) {
            if (host != null) {
                // Resizes on every call, so a cached provider follows the font of the latest
                // request.
                host.updateIconSize(fontTypeUsed);
            }
        }

        return host;
    }

    public static ImageIcon loadIcon(String path) {
        // path may be a resource path or a spec key; the cache is checked first for either.
        ImageIcon ii = iconCache.get(path);
        if (ii == null) {
            // Resolved through IconLoader's class loader, so the name is taken from the classpath
            // root.
            URL url = IconLoader.class.getClassLoader().getResource(path);
            if (url != null) {
                ii = new ImageIcon(url);
            }
            else {
                // Last chance: is the id registered in the loader
                IconSpec spec = iconSpecs.get(path);
                // A spec key is reached only when no resource of that name exists; it yields the
                // spec's default-state icon.
                if (spec != null) {
                    ii = spec.build().getIcon();
                }
                else {
                    ii = IconDescriptor.MISSING_ICON;
                }
            }
            // Every outcome, including MISSING_ICON, is cached, so each path is resolved only
            // once.
            iconCache.put(path, ii);
        }
        return ii;
    }

    /**
     * Icon set of a spec id, built on first request; null for an id with no spec.
     */
    public static IconSet getPivotIcon(String key) {
        // Uses its own cache, so a key also served by getIconProviderForFont builds the spec a
        // second time and yields a separate IconSet.
        IconSet icon = iconSets.get(key);
        if (icon == null) {
            IconSpec spec = iconSpecs.get(key);
            if (spec != null) {
                icon = spec.build().getIconSet();
                iconSets.put(key, icon);
            }
        }
        return icon;
    }

    /**
     * Only static members are used, so no instance is needed.
     */
    private IconRegistry() {
    }

    /**
     * The new font is not passed on; each host recomputes its size through the no-argument
     * updateIconSize.
     */
    private static void onFontChanged(Font font) {

        Stream.concat(iconHosts.values().stream(), imageIconHosts.values().stream())
                .forEach(IconRegistry::refreshIconSize);
    }

    private static void refreshIconSize(final IconHost<?, ?> host) {
        host.updateIconSize();
    }

    private static IconSpec defineIcon(String id, String path) {
        // A single-state spec, no hover or pressed path, in the alternate style.
        return defineIconStates(id, path, null, null).useAlternate();
    }

    private static IconSpec defineIconStates(String id, String path, String hover, String pressed) {
        // No file extension is added: "hedge_buy" becomes "com/solvirix/riskNav/icons/hedge_buy".
        IconSpec spec = new IconSpec(null).withPath(ICON_PATH_PREFIX + path);
        if (hover != null) {
            spec.withHoverPath(ICON_PATH_PREFIX + hover);
        }
        if (pressed != null) {
            spec.withPressedPath(ICON_PATH_PREFIX + pressed);
        }
        // A second definition under the same id replaces the first. The spec is returned still
        // mutable, so a chained withSize changes the stored instance.
        iconSpecs.put(id, spec);
        return spec;
    }
}
