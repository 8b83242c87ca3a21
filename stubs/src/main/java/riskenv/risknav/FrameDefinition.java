// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.FrameDefinition, what the host needs to put a panel of the plug-in in a frame.
package riskenv.risknav;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

public class FrameDefinition {

	public interface FrameCustomizationCallback {

		FrameCustomizationCallback NULL = frame -> { };

		void customizeFrame(JFrame frame);
	}

	public interface HotkeyInstaller {

		HotkeyInstaller NULL = rootPane -> { };

		void installHotkeys(JRootPane rootPane);
	}

	private final String title;
	private final Component content;
	private final List<JComponent> menus;
	private final FrameCustomizationCallback customizer;
	private final HotkeyInstaller hotkeys;

	public FrameDefinition(String title, Component content, List<? extends JComponent> menus, FrameCustomizationCallback customizer, HotkeyInstaller hotkeys) {
		this.title = title;
		this.content = content;
		this.menus = menus == null ? new ArrayList<>() : new ArrayList<>(menus);
		this.customizer = customizer == null ? FrameCustomizationCallback.NULL : customizer;
		this.hotkeys = hotkeys == null ? HotkeyInstaller.NULL : hotkeys;
	}

	public String getTitle() {
		return title;
	}

	public Component getContent() {
		return content;
	}

	public List<JComponent> getMenus() {
		return menus;
	}

	public FrameCustomizationCallback getCustomizer() {
		return customizer;
	}

	public HotkeyInstaller getHotkeys() {
		return hotkeys;
	}
}
