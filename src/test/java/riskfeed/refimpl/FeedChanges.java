package riskfeed.refimpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;

import riskfeed.api.RiskPositionITF;

/** A change of the feed, as the host's feed reports it: a position of a portfolio at a new size. */
public final class FeedChanges {

	private FeedChanges() {
	}

	/** The position of the contract in the portfolio at the new size (value and greeks in proportion); the feed holds it from now on. */
	public static List<RiskPositionITF> resize(FileRiskFeed feed, String portfolio, int conid, double size) {
		List<RiskPositionITF> changed = new ArrayList<>();
		// The list is changed under the feed's lock, so code that locks the feed sees it either
		// before or after the resize.
		synchronized (feed) {
			// Every position of that portfolio and contract is resized. None gives an empty list.
			for (FeedData.Position p : new ArrayList<>(feed.getData().positions)) {
				// Contracts are matched by ContractID equality, not by the int.
				if (p.portfolio.equals(portfolio) && p.contract.conid.equals(new ContractID(conid))) {
					FeedData.Position n = p.resized(portfolio, BigDecimal.valueOf(size));
					feed.getData().positions.set(feed.getData().positions.indexOf(p), n);
					changed.add(n);
				}
			}
		}
		return changed;
	}
}
