package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;

import riskenv.Directory;
import riskenv.ia.PortfolioIf;
import riskfeed.api.AccountITF;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionITF;

/**
 * What the program asks of the host's risk feed about accounts and portfolios: the feed's name of
 * an account, whether orders may be sent for it, whether the feed splits accounts into partitions,
 * and whether a portfolio holds an open position in any of its accounts.
 */
public final class RiskFeedCompatibility {

	private RiskFeedCompatibility() {
	}

	/**
	 * The display name the feed gives the account (or, without an account, the given model/account
	 * key) of any position of the open sessions; null when the feed knows none.
	 */
	public static String getAccountAlias(String account, String model) {
		// The account takes precedence over the model; with neither, null is returned without
		// asking the host.
		final String key = account != null ? account : model;
		final RiskNavHost host = key == null ? null : host();
		if (host == null || host.getFeed() == null) {
			return null;
		}
		// The first position across the sessions whose feed account equals the key decides the
		// name.
		for (Portfolio session : host.getSessions()) {
			for (RiskPositionITF position : positionsOf(host.getFeed(), session)) {
				AccountITF acct = position.getAccount();
				if (acct != null && key.equals(acct.account())) {
					return acct.displayName();
				}
			}
		}
		return null;
	}

	/** Orders may be sent from the plug-in for the feed's account. */
	public static boolean allowClientTrading(AccountITF account) {
		return account != null && account.allowClientTrading();
	}

	/**
	 * The feed splits accounts into partitions (account and model pairs). The host's switch
	 * "risknav.partitions" says so; the feed's API carries no partitions of its own.
	 */
	public static boolean hasPartitions() {
		// True only when the system property is set to "true", ignoring case; absent means no
		// partitions.
		return Boolean.getBoolean("risknav.partitions");
	}

	/** A position of the portfolio, in any of its accounts, has a size. */
	public static boolean hasOpenPositionInAnyAccount(PortfolioIf portfolio) {
		final RiskNavHost host = host();
		if (portfolio == null || host == null || host.getFeed() == null) {
			return false;
		}
		// The portfolio is found among the sessions by name; an unknown name counts as no open
		// position.
		final Portfolio session = host.getSessionByName(portfolio.getName());
		if (session == null) {
			return false;
		}
		for (RiskPositionITF position : positionsOf(host.getFeed(), session)) {
			// The feed returns a contract's positions in every account, so the position's parent
			// portfolio must also carry this portfolio's name.
			if (position.isNonEmptyPosition() && position.getParentPortfolio() != null
					&& portfolio.getName().equals(position.getParentPortfolio().getPortfolioName())) {
				return true;
			}
		}
		return false;
	}

	private static RiskNavHost host() {
		// Without the directory's adapter, the host is not asked for and everything falls back to
		// null or false.
		return Directory.getInstance().getRiskNavAdapter() == null ? null : Messages.getHost();
	}

	/** The feed's positions, in every account, of the contracts the session follows. */
	private static List<RiskPositionITF> positionsOf(RiskFeedITF feed, Portfolio session) {
		final List<RiskPositionITF> out = new ArrayList<>();
		for (ContractID conid : Portfolio.getTrackedContracts(session)) {
			out.addAll(feed.getRiskPosition(conid));
		}
		return out;
	}
}
