package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltColorTools;
import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;
import com.ib.jolt.util.ColorBag;
import com.ib.jolt.util.HierarchyLogger;
import com.ib.jolt.util.UIColorBag;
import com.ib.jolt.util.UIKeysColorBag;
import com.ib.jolt.util.data.Tuple2;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ColorUIResource;

import riskenv.ia.gui.LookAndFeelKeys;

/**
 *{@link ThemeExporter} Obtains current theme color mapping and exports to corresponding theme files.
 */
public final class ThemeExporter {
	
	private static ThemeExporter instance;

	private final HierarchyLogger.Formatter formatter = HierarchyLogger.getInstance().getFormatter();
	
	/** Controller of the theme dialog, created on first use. */
	private DialogController<ScopeException> dialogController;
	
	/**
	 * Lazily created; synchronized so concurrent callers share one instance.
	 */
	public static synchronized ThemeExporter getInstance() {
		if (instance == null) {
			instance = new ThemeExporter();
		}
		return instance;
	}
	
	/**
	 * Queues the dialog on the Swing event thread.
	 */
	public void showDialogLater() {
		SwingUtilities.invokeLater(this::showDialog);
	}
	
	private ThemeExporter() {
	}
	
	/**
	 * Writes two theme files: a Colors file at the chosen path and a Keys file named from the
	 * theme beside it. Nothing is written when the mapping is empty or the save dialog is
	 * cancelled.
	 */
	private static void exportThemeFiles(final Component component, final boolean forceThemeFilesChanged) {
		final UIKeysColorBag.StringMap keyUIKeyMapping = DialogFactory.getColorMapping(LookAndFeelKeys.UI_COLORS_UIKEY_MAPPING);
			
		final UIKeysColorBag.StringMap uiColorsMap = new UIKeysColorBag.StringMap(); // To be output in UI-Colors theme file.
		final UIKeysColorBag.StringMap uiKeysMap = new UIKeysColorBag.StringMap();   // To be output in UI-Keys theme file.
		
		final UIKeysColorBag.StringMap nonMatching = new UIKeysColorBag.StringMap(); // Non matching Colors-UIKeys mappings.
		
		if (!keyUIKeyMapping.isEmpty()) {
			final Map<String, String> collatedUIKeyColors = new TreeMap<String, String>(keyUIKeyMapping);
			
			// The theme name is the second ";" field of the first value in key order. For
			// "red;THEME;0,0,255 #(RGB:0,0,255)" it is "THEME".
			final String themeName = collatedUIKeyColors.values().iterator().next().split(";")[1];

			final File suggestedUIFile = new File(String.format("UIKeyColorsBag-Colors.%s.properties", themeName));
			final File defaultThemeDir = getDefaultThemeDirectory();
			final JFileChooser fc = new JFileChooser(defaultThemeDir);
			fc.setSelectedFile(suggestedUIFile);
			
			final int selectionState = fc.showSaveDialog(component);
			if (JFileChooser.APPROVE_OPTION != selectionState) {
				return;
			}
			
			final File f = new File(fc.getSelectedFile().getAbsolutePath());
			
			for(final String uiKey : collatedUIKeyColors.keySet()) { // Loop Theme L&F UIKeys
				final String uiColorsVal = collatedUIKeyColors.get(uiKey); // ex: red;THEME;0,0,255  #(RGB:0,0,255)
				final String[] uiColorsVals = uiColorsVal.split(";");
				// The third field must contain '#' with at least one character before it, or
				// substring throws. The character just before '#' is dropped too.
				final String rgbStr = uiColorsVals[2].substring(0, uiColorsVals[2].indexOf("#") -1);
				
				final Color color = ColorBag.parseRGBColor(rgbStr.split(","), true);
				
				
				
				String strColor = uiColorsVals[2];
				
				// Values ending in "UIRes" are rebuilt as a ColorUIResource before conversion; all
				// others as a plain Color.
				final boolean isUIRes = strColor.endsWith("UIRes");
				if (!isUIRes) {
					strColor = JoltColorTools.toColorEntryString(null, color, JoltGuiTools.isTransparentColorSupported());
				} else {
					strColor = JoltColorTools.toColorEntryString(null, new ColorUIResource(color), JoltGuiTools.isTransparentColorSupported());
				}
				
				// Keys are upper-cased for the Colors file but kept as they are for the Keys file.
				uiColorsMap.put(uiKey.toUpperCase(), strColor);        // L&F UIKeys, to be used as keys in UIColorsBag file.
				uiKeysMap.put(uiKey, uiColorsVals[0]);                 // L&F UIColorsBag key, to be used as value in UIKeys theme file
				// A fourth ";" field marks a mapping that differs from the look and feel; it is
				// reported in a message.
				if (uiColorsVals.length > 3) {
					nonMatching.put(uiKey, collatedUIKeyColors.get(uiKey));
				}
			}
			
			// Checked before the update call, which may create the file.
			final boolean uiColorsFileAlreadyThere = f.exists();
			final String themeUIFile = f.getAbsolutePath();
			
			// Update the UI colors theme file, with a '.old' backup file.
			final Tuple2<Boolean, Boolean> fileStatusUIColors = UIKeysColorBag.updateUIFileIfNeeded(component, f, new File(themeUIFile + ".old"), uiColorsMap, forceThemeFilesChanged, nonMatching);
			
			// The Keys file always goes in the chosen file's directory, named from the theme
			// rather than from the name the user typed.
			final File themeUIColorsDir = fc.getSelectedFile().getParentFile();
			
			final String uiKeysThemeFileName = String.format("UIKeyColorsBag-Keys.%s.properties", themeName);
			final File uiKeysThemeFile = new File(themeUIColorsDir, uiKeysThemeFileName);
			final File uiKeysThemeFileOld = new File(themeUIColorsDir, uiKeysThemeFileName + ".old");
			
			final boolean uiKeysFileAlreadyThere = uiKeysThemeFile.exists();
			final boolean dependantFileAlreadyThere = uiColorsFileAlreadyThere | uiKeysFileAlreadyThere;
			final Tuple2<Boolean, Boolean> fileStatusUIKeys = UIKeysColorBag.updateUIFileIfNeeded(component, uiKeysThemeFile, uiKeysThemeFileOld, uiKeysMap, forceThemeFilesChanged, null);
			
			final boolean keysNonMatchingL_F = !nonMatching.isEmpty();
			
			// Reports "saved" when forced, when neither file existed before, or when either update
			// status flags a change.
			final boolean needToDisplayInfoDialog = forceThemeFilesChanged
					|| !dependantFileAlreadyThere
					|| !fileStatusUIColors.a() || fileStatusUIColors.b()
					|| !fileStatusUIKeys.a() || fileStatusUIKeys.b();
					
			if (keysNonMatchingL_F) {
				// Replaces each ", " with a newline and drops the braces, so entries list one per
				// line.
				final String strContent = nonMatching.toString().replaceAll(", ", "\n").replaceAll("\\{|\\}", "");
				JOptionPane.showMessageDialog(component, "> DIFFERENT L&F Colors:\n" + strContent);
			}
			
			if (needToDisplayInfoDialog) {
				JOptionPane.showMessageDialog(component, "Files saved for theme: '" + themeName + "'");
			} else {
				JOptionPane.showMessageDialog(component, "There are no changes since last update for theme: '" + themeName + "'");
			}
		} else {
			JOptionPane.showMessageDialog(component, "Empty color map received!");
		}
	}

	/**
	 * Get default theme directory where theme files are stored.
	 *
	 * @return the source color resource directory when running from a development build,
	 *         else "../Jolt" if it exists, else the current directory
	 */
	private static File getDefaultThemeDirectory() {
		final Class<?> utilCls = UIColorBag.class;
		final String cls = utilCls.getSimpleName() + ".class";
		final URL url = utilCls.getResource(cls);
		// Strips the class file name from the resource path.
		// ".../Jolt/bin/com/ib/jolt/util/UIColorBag.class" gives ".../Jolt/bin/com/ib/jolt/util/".
		final String binPath = null == url ? null : url.getPath().substring(0, url.getPath().length() - cls.length());
		String srcPath = null;
		File dir;
		// When running from a development build, use the matching source tree.
		if (null != binPath && binPath.indexOf("/Jolt/bin/") > 0) {
			srcPath = binPath.replace("/Jolt/bin/", "/Jolt/src/");
			// Verify, just in case.
			srcPath = new File(srcPath).isDirectory() ? srcPath: null;
			if (null != srcPath) {
				final String colorPath = srcPath + "res/color"; // Final theme directory sub-portion.
				// Verify, just in case.
				srcPath = new File(colorPath).isDirectory() ? colorPath : srcPath;
			}
		}

		// Falls back to "../Jolt", and then to an empty path, when no source directory is found.
		dir = null == srcPath ? new File("../Jolt") : new File(srcPath);
		
		dir = dir.isDirectory() ? dir : new File("");
		return dir;
	}

	/** Shows dialog */
	private void showDialog() {
		// Created once and reused for later calls.
		if (dialogController == null) {
			dialogController = new DialogController<ScopeException>(this::createDialog);
		}
		dialogController.showDialog();
	}
	
	/**
	 * Creates the dialog. Callback for {@link #showDialog() }
	 */
	private BasicDialog<ScopeException> createDialog() {
			return ScopeException.build(formatter);
	}

	static void exportTheme(final Component component, final boolean forceThemeFilesChanged) {
		exportThemeFiles(component, forceThemeFilesChanged);
	}
}
