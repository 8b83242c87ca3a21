package com.solvirix.riskNav.util;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JProgressBar;

import javax.swing.UIManager;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.tps.ContractLookup;

import ji18n.RiskNavLanguage;

import riskenv.IaTraderIf;

/**
 * Services of the risk navigator reached from anywhere: texts of the language by their full key
 * (no "RiskNav." prefix added), the theme and deferred tasks.
 */
public class AppServices {

	private AppServices() {
	}

	public static String translate(String key) {
		return RiskNavLanguage.getInstance().translate(key);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String getResourceString(String key) {
		return translate(key);
	}

	public static String formatMessage(String key, Object... args) {
		// The translated text is the MessageFormat pattern, so a single quote in it starts a
		// quoted section and must be doubled to show.
		return MessageFormat.format(translate(key), args);
	}

	/** A dark theme is one whose panels are painted darker than middle grey. */
	public static boolean isDarkTheme() {
		final Color background = UIManager.getColor("Panel.background");
		// Without a panel colour in the look and feel, the theme counts as light.
		if (background == null) {
			return false;
		}
		// Brightness is the HSB value in 0..1, the largest channel over 255. A panel of (60,63,65)
		// gives 65/255 ≈ 0.25, so the theme is dark.
		final float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
		return hsb[2] < 0.5f;
	}

	public static int[] getIntArrayState() {
		return RiskNavConstants.getSharedIntArray();
	}

	public static void schedule(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public static void runTask(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	// ---- the central objects, as Messages hands them on

	public static ContractLookup getContractLookup() {
		return Messages.getContractLookup();
	}

	public static RiskNavHost getCentralPo() {
		return Messages.getHost();
	}

	public static RiskNavHost getRiskNavObserver() {
		return Messages.getHost();
	}

	public static RiskNavHost getObserver() {
		return Messages.getHost();
	}

	public static RiskNavHost getInstance() {
		return Messages.getHost();
	}

	public static RiskNavHost getServices() {
		return Messages.getHost();
	}

	public static RiskNavHost getRiskServices() {
		return Messages.getHost();
	}

	public static ContractLookup getRiskModel() {
		return Messages.getContractLookup();
	}

	public static RiskNavHost getPositionManager() {
		return Messages.getHost();
	}

	/** The positions of the registered contracts. */
	public static ContractLookup getPositionStore() {
		return Messages.getContractLookup();
	}

	public static IaTraderIf getTrader() {
		return Messages.getTrader();
	}

	public static void runLater(Runnable task, Long delayMillis) {
		// Unlike schedule, runTask and runDelayed, this goes through scheduleOnEdt and takes a
		// boxed delay.
		Messages.scheduleOnEdt(task, delayMillis);
	}

	/** The contracts of the ConId measure values, each once; null when there is none. */
	public static List<ContractID> toContractIds(List<Object> values) {
		return Messages.conIdsFromMeasures(values);
	}

	/** The size a popup needs to show the model's items. */
	public static Dimension computePopupSize(ComboBoxModel<?> model) {
		return Messages.preferredSize(model);
	}

	/** A progress bar the pivot grid shows while it loads. */
	public static JProgressBar getProgressBar() {
		final JProgressBar bar = Messages.createProgressBar();
		// Set on every bar returned, so the bar animates without showing how far the load has
		// gone.
		bar.setIndeterminate(true);
		return bar;
	}

	/** The beta the grid shows: a manual beta kept in the portfolio's settings wins over the computed one. */
	public static Double presentBeta(Portfolio portfolio, ContractID contractId, Double beta) {
		// Without a portfolio or settings there is no reference contract, and the computed beta
		// stands.
		final ContractID reference = portfolio == null || portfolio.getSettings() == null ? null : portfolio.getSettings().getContract();
		// Only a reference that already has manual betas is looked at, so no empty entry is created.
		if (reference == null || !Messages.getContractStore().containsContract(reference)) {
			return beta;
		}
		final BetaStore store = Messages.getContractStore().getEntry(reference);
		// A contract without a manual entry under the reference keeps the computed beta, which may
		// itself be null.
		return store.contains(contractId) ? store.get(contractId) : beta;
	}

	public static String decorateCaption(String caption) {
		return Messages.wrapHtml(caption);
	}
}
