// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.VirtualPortfolioIf, a what-if portfolio the user edits.
package riskenv.ia;

import java.io.File;
import java.util.Map;
import java.util.Set;

import com.ib.jolt.ref.contract.ComboConID;

public interface VirtualPortfolioIf extends PortfolioIf {

	void setName(String name);

	File getFile();

	void setFile(File file);

	CustomerAccountIf getCustomerAccount();

	ExcludedPositionsIf getExcludedPositions();

	StudySnapshot getStudySnapshot();

	Set<Integer> getConidSet();

	double getPositionSize(int conid);

	/** The size of a contract's position, in a combo (or in none for null). */
	double getPositionSize(String comboKeyId, int conid);

	boolean hasPositionEdited();

	/** Takes the virtual trades out of the portfolio and gives their sizes by position. */
	Map<ComboConID, Double> removeAllVirtualTrades();

	void addPosition(int conid, Double size);

	/** Adds a trade of the given size to the position (of a combo) in the what-if portfolio. */
	void addVirtualTradeSize(ComboConID conid, Double size);

	void editPositionSize(int conid, double size);

	void editPositionCostBasis(int conid, double cost);

	void editPositionCostBasis(String comboKeyId, int conid, double cost);

	void addPortfolioListener(Object listener);

	void removePortfolioListener(Object listener);
}
