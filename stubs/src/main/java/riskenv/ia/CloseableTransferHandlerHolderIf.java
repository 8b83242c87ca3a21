// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.CloseableTransferHandlerHolderIf, holds a drag-and-drop handler until closed.
package riskenv.ia;

public interface CloseableTransferHandlerHolderIf {

	CloseableTransferHandlerHolderIf NULL = () -> { };

	void close();
}
