// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.LookAndFeelKeys, the keys of the host's look and feel.
package riskenv.ia.gui;

public class LookAndFeelKeys {

	/** The size class of a component (buttons, menus). */
	public enum LFSize { SMALL, DEFAULT, LARGE }

	/** The key of the look and feel's map from colour names to UI keys. */
	public static final String UI_COLORS_UIKEY_MAPPING = "UIColors.UIKeyMapping";
}
