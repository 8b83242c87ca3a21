// Stand-in for the host's risk feed API: riskfeed.api.RiskPositionITF, one position of a portfolio with its contract and risk.
package riskfeed.api;

import java.math.BigDecimal;

public interface RiskPositionITF extends ExtendedAttributes {

	AccountITF getAccount();

	ComboKeyITF getComboKey();

	ProductPortfolioITF getParentPortfolio();

	ContractRiskITF getContractRisk();

	RiskMeasureITF getPositionRisk();

	ScenarioRiskMeasureITF getPositionScenarioRisk();

	BigDecimal getPositionSize();

	double getPositionSizeDouble();

	boolean isEmptyPosition();

	boolean isNonEmptyPosition();
}
