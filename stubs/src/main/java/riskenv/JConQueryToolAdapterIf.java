// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.JConQueryToolAdapterIf, the host's account and contract query tool.
package riskenv;

public interface JConQueryToolAdapterIf {

	/** Receives the label of a contract. */
	interface LabelRetrieverIf {
		void onLabelReady(int conid, String label);
	}
}
