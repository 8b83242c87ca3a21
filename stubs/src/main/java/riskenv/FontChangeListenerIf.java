// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.FontChangeListenerIf, told when the user changes the application font.
package riskenv;

import java.awt.Font;

public interface FontChangeListenerIf {

	void onFontChanged(Font font);
}
