// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.LookAndFeelKeys, with the members the plug-in uses.
package riskenv.ia.gui;

public class LookAndFeelKeys {

	public enum LFSize { }
}
