// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.FontChangeListenerIf, told when the user changes the application font.
package riskenv;

import java.awt.Font;

/** Also a listener of the host's toolkit, which tells the same font changes. */
public interface FontChangeListenerIf extends com.ib.jolt.gui.fonts.FontChangeListenerIf {

	@Override
	void onFontChanged(Font font);
}
