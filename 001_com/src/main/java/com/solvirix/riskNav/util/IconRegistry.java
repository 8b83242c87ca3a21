/*
 * Hands out Swing icons from two static caches that fill on first use. loadIcon takes a classpath
 * resource path, resolves it through IconLoader's class loader, wraps it in an ImageIcon and keeps
 * it per path, so each path is read once. getPivotIcon takes a key instead: the static initializer
 * registers one IconSpec per key, and the first request for a key builds an IconSet from that spec
 * and caches it. The *_PATH constants name files with extensions for loadIcon, while the *_KEY
 * constants and CFD_U_ICON_KEY are the keys the initializer registers for getPivotIcon.
 */
package com.solvirix.riskNav.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.pivot.icons.IconSet;

public class IconRegistry {

    /**
     * Private constructor so the class is never instantiated; every member is static and used
     * through the class name.
     */
    private IconRegistry() {}

    /**
     * Path-to-icon cache written only by loadIcon; nothing in this class ever removes an entry, so
     * a loaded icon stays for the life of the class.
     */
    private static HashMap<String,ImageIcon> imageCache = new HashMap<String,ImageIcon>();
    /**
     * Key-to-IconSet cache written only by getPivotIcon, and only for keys that have a registered
     * spec.
     */
    private static Map<String,IconSet> iconCache = new HashMap<>();
    /**
     * Key-to-spec table filled once by the static initializer below and only read afterwards, by
     * getPivotIcon.
     */
    private static Map<String,IconSpec> iconSpecs = new HashMap<>();

    /**
     * Resource names are relative to the classpath root with no leading slash, which is the form
     * ClassLoader.getResource expects.
     */
    public static final String RISK_NAV_LOGO_PATH = "com/solvirix/riskNav/icons/risk_nav_16x16v2.gif";
    public static final String OSA_UP_ICON_PATH = "com/solvirix/riskNav/icons/osa_up.gif";
    public static final String OSA_DOWN_ICON_PATH = "com/solvirix/riskNav/icons/osa_down.gif";
    public static final String DELETE_ICON_PATH = "com/solvirix/riskNav/icons/Delete16.gif";
    public static final String REFRESH_ICON_PATH = "com/solvirix/riskNav/icons/Refresh16.gif";
    public static final String ADD_ICON_PATH = "com/solvirix/riskNav/icons/Add16.gif";
    public static final String UNDO_ICON_PATH = "com/solvirix/riskNav/icons/Undo16.gif";
    public static final String IMPORT_ICON_PATH = "com/solvirix/riskNav/icons/Import16.gif";
    public static final String ALERTS_ICON_PATH = "com/solvirix/riskNav/icons/alerts16.png";
    public static final String ALERTS_DOWN_ICON_PATH = "com/solvirix/riskNav/icons/alertsDown16.png";
    public static final String ALERTS_FIRED_ICON_PATH = "com/solvirix/riskNav/icons/alertsFired16.png";
    public static final String ALERTS_ADD_ICON_PATH = "com/solvirix/riskNav/icons/alerts_add.gif";
    public static final String ALERTS_DELETE_ICON_PATH = "com/solvirix/riskNav/icons/alerts_delete.gif";
    public static final String ALERTS_EDIT_ICON_PATH = "com/solvirix/riskNav/icons/alerts_edit.gif";
    public static final String OPTIONS_PORTFOLIO_ADD_LARGE_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_add_36x36.gif";
    public static final String OPTIONS_PORTFOLIO_EDIT_LARGE_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_edit_36x36.gif";
    public static final String OPTIONS_PORTFOLIO_DELETE_LARGE_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_delete_36x36.gif";
    public static final String OPTIONS_PORTFOLIO_ADD_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_add_20x20.gif";
    public static final String OPTIONS_PORTFOLIO_EDIT_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_edit_20x20.gif";
    public static final String OPTIONS_PORTFOLIO_DELETE_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/options_portfolio_delete_20x20.gif";
    public static final String ORDER_ADD_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/order_icon_add_20x20.gif";
    public static final String ORDER_EDIT_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/order_icon_edit_20x20.gif";
    public static final String ORDER_DELETE_SMALL_ICON_PATH = "com/solvirix/riskNav/icons/order_icon_delete_20x20.gif";
    public static final String ORDER_EDIT_LARGE_ICON_PATH = "com/solvirix/riskNav/icons/order_icon_edit_36x36.gif";
    public static final String ORDER_DELETE_LARGE_ICON_PATH = "com/solvirix/riskNav/icons/order_icon_delete_36x36.gif";
    public static final String FOLDING_OPEN_ICON_PATH = "com/solvirix/riskNav/icons/folding_open.gif";
    public static final String FOLDING_OPEN_BLUE_ICON_PATH = "com/solvirix/riskNav/icons/folding_open_blue.png";
    public static final String CURRENCY_ICON_PATH = "com/solvirix/riskNav/icons/currency16.gif";
    public static final String ICON_ADD_PATH = "com/solvirix/riskNav/icons/icon_add.gif";
    public static final String ICON_DELETE_PATH = "com/solvirix/riskNav/icons/icon_delete.gif";
    public static final String REFRESH_5_ICON_PATH = "com/solvirix/riskNav/icons/refresh_5.gif";
    public static final String REFRESH_4_ICON_PATH = "com/solvirix/riskNav/icons/refresh_4.gif";
    public static final String REFRESH_3_ICON_PATH = "com/solvirix/riskNav/icons/refresh_3.gif";
    public static final String REFRESH_2_ICON_PATH = "com/solvirix/riskNav/icons/refresh_2.gif";
    public static final String REFRESH_1_ICON_PATH = "com/solvirix/riskNav/icons/refresh_1.gif";
    /**
     * Despite the path-like value this is a spec key, not a file: it has no extension, and the
     * initializer registers the cfd_u spec under this same literal string, so
     * getPivotIcon(CFD_U_ICON_KEY) finds it.
     */
    public static final String CFD_U_ICON_KEY = "com/solvirix/riskNav/icons/cfd_u";
    /**
     * These keys carry no path; they only select a spec registered in the static initializer.
     */
    public static final String ALERT_HEDGE_BUY_KEY = "AlertHedgeBuyBasicIcon";
    public static final String ALERT_HEDGE_SELL_KEY = "AlertHedgeSellBasicIcon";
    public static final String ALERT_CLOSE_BUY_KEY = "AlertCloseBuyBasicIcon";
    public static final String ALERT_CLOSE_SELL_KEY = "AlertCloseSellBasicIcon";
    public static final String MANUAL_BETA_EXPAND_KEY = "ManualBetaExpandIcon";
    public static final String MANUAL_BETA_COLLAPSE_KEY = "ManualBetaCollapseIcon";
    public static final String MANUAL_BETA_EXPORT_KEY = "ManualBetaExportIcon";
    public static final String MANUAL_BETA_IMPORT_KEY = "ManualBetaImportIcon";
    public static final String FAIL_KEY = "Fail";
    public static final String FAIL_YELLOW_KEY = "Fail_yellow";

    /**
     * Unlike MANUAL_BETA_EXPAND_KEY, which builds an IconSet from extensionless "expand" paths,
     * this constant is a full file name meant for loadIcon.
     */
    public static final String EXPAND_ICON_PATH = "com/solvirix/riskNav/icons/expand.gif";
    public static final String COLLAPSE_ICON_PATH = "com/solvirix/riskNav/icons/collapse.gif";

    static {

        // The four alert specs all share a 37 by 22 size and set an image, a depressed and a
        // mouse-over path; the paths carry no extension and are handed to IconSet as written.
        IconSpec hedgeBuy = new IconSpec().setImagePath("com/solvirix/riskNav/icons/hedge_buy")
                                          .setSize(37, 22)
                                          .setDepressedPath("com/solvirix/riskNav/icons/hedge_buy_depressed")
                                          .setMouseOverPath("com/solvirix/riskNav/icons/hedge_buy_mouseover");
        iconSpecs.put(ALERT_HEDGE_BUY_KEY, hedgeBuy);

        IconSpec hedgeSell = new IconSpec().setImagePath("com/solvirix/riskNav/icons/hedge_sell")
                                           .setSize(37, 22)
                                           .setDepressedPath("com/solvirix/riskNav/icons/hedge_sell_depressed")
                                           .setMouseOverPath("com/solvirix/riskNav/icons/hedge_sell_mouseover");
        iconSpecs.put(ALERT_HEDGE_SELL_KEY, hedgeSell);

        IconSpec closeBuy = new IconSpec().setImagePath("com/solvirix/riskNav/icons/right_buy_close")
                                           .setSize(37, 22)
                                           .setDepressedPath("com/solvirix/riskNav/icons/right_buy_close_depressed")
                                           .setMouseOverPath("com/solvirix/riskNav/icons/right_buy_close_mouseover");
        iconSpecs.put(ALERT_CLOSE_BUY_KEY, closeBuy);

        IconSpec closeSell = new IconSpec().setImagePath("com/solvirix/riskNav/icons/right_sell_close")
                                           .setSize(37, 22)
                                           .setDepressedPath("com/solvirix/riskNav/icons/right_sell_close_depressed")
                                           .setMouseOverPath("com/solvirix/riskNav/icons/right_sell_close_mouseover");
        iconSpecs.put(ALERT_CLOSE_SELL_KEY, closeSell);

        // The fail and warning specs set only an image path and a size, so their mouse-over and
        // depressed paths reach IconSet as null.
        IconSpec fail = new IconSpec().setImagePath("com/solvirix/riskNav/icons/fail_16x16")
                                      .setSize(16, 16);
        iconSpecs.put(FAIL_KEY, fail);

        IconSpec failYellow = new IconSpec().setImagePath("com/solvirix/riskNav/icons/warning_16x16")
                                            .setSize(16, 16);
        iconSpecs.put(FAIL_YELLOW_KEY, failYellow);

        IconSpec cfdU = new IconSpec().setImagePath("com/solvirix/riskNav/icons/cfd_u")
                                            .setSize(12, 12);
        // The literal here equals CFD_U_ICON_KEY, which is what links that constant to this spec;
        // changing one without the other makes getPivotIcon return null for it.
        iconSpecs.put("com/solvirix/riskNav/icons/cfd_u", cfdU);

        // The four manual-beta specs set a mouse-over path but no depressed path, so only the
        // latter is null when built.
        IconSpec expand = new IconSpec().setImagePath("com/solvirix/riskNav/icons/expand")
                                        .setMouseOverPath("com/solvirix/riskNav/icons/expand_alpha")
                                        .setSize(16, 16);
        iconSpecs.put(MANUAL_BETA_EXPAND_KEY, expand);

        IconSpec collapse = new IconSpec().setImagePath("com/solvirix/riskNav/icons/collapse_small")
                                          .setMouseOverPath("com/solvirix/riskNav/icons/collapse_small_alpha")
                                          .setSize(16, 16);
        iconSpecs.put(MANUAL_BETA_COLLAPSE_KEY, collapse);

        IconSpec export = new IconSpec().setImagePath("com/solvirix/riskNav/icons/export_18x18")
                                        .setMouseOverPath("com/solvirix/riskNav/icons/export_18x18_alpha")
                                        .setSize(16, 16);
        iconSpecs.put(MANUAL_BETA_EXPORT_KEY, export);

        IconSpec importIcon = new IconSpec().setImagePath("com/solvirix/riskNav/icons/import_18x18")
                                            .setMouseOverPath("com/solvirix/riskNav/icons/import_18x18_alpha")
                                            .setSize(16, 16);
        iconSpecs.put(MANUAL_BETA_IMPORT_KEY, importIcon);
    }

    /**
     * Returns the cached icon for the path, loading it on the first request. getResource gives a
     * null URL when no resource has the path, and that URL goes straight to the ImageIcon
     * constructor.
     */
    public static ImageIcon loadIcon(String path) {
        ImageIcon icon = imageCache.get(path);

        if (icon == null) {
            URL url = IconLoader.class.getClassLoader().getResource(path);
            icon = new ImageIcon(url);

            // Cached right after creation, so every later call with the same path returns this
            // very ImageIcon instance.
            imageCache.put(path, icon);
        }
        return icon;
    }

    /**
     * Returns the IconSet for a key, building it from its spec on the first request. A key with no
     * spec yields null, and since null is never cached, each such call repeats both map lookups.
     */
    public static IconSet getPivotIcon(String key) {
        IconSet icon = iconCache.get(key);

        if (icon == null) {
            IconSpec spec = iconSpecs.get(key);
            if (spec != null) {
                // Built at most once per key, since the result goes into iconCache before
                // returning.
                icon = spec.build();
                iconCache.put(key, icon);
            }
        }
        return icon;
    }
}
