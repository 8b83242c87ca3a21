// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.CustomerAccountIf, the account data of a portfolio.
package riskenv.ia;

import java.util.Map;

import com.ib.jolt.ref.interest.Currency;

public interface CustomerAccountIf {

	String getAccountId();

	String getTradingType();

	String getIbEntity();

	void setIbEntity(String ibEntity);

	int getMarginMode();

	void setMarginMode(int marginMode);

	Map<Currency, Double> getCashPositions();

	Map<Currency, Double> getNetDividend();

	Map<Currency, Double> getNetInterest();
}
