// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.gui.ComponentFactoryIf, the host's maker of dialog parts (the plug-in's own factory declares no members).
package riskenv.ia.gui;

public interface ComponentFactoryIf {
}
