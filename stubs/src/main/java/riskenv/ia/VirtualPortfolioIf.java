// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.VirtualPortfolioIf, a what-if portfolio the user edits.
package riskenv.ia;

import java.io.File;
import java.util.Set;

public interface VirtualPortfolioIf extends PortfolioIf {

	void setName(String name);

	File getFile();

	void setFile(File file);

	CustomerAccountIf getCustomerAccount();

	ExcludedPositionsIf getExcludedPositions();

	StudySnapshot getStudySnapshot();

	Set<Integer> getConidSet();

	double getPositionSize(int conid);

	boolean hasPositionEdited();

	void removeAllVirtualTrades();

	void addPortfolioListener(Object listener);

	void removePortfolioListener(Object listener);
}
