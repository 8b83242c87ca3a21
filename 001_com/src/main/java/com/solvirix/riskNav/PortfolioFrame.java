/*
 * Adapts a RiskNavFrame to the plug-in's portfolio-analysis frame interface, mostly by delegating
 * to the frame instance or its static helpers. Saving branches on the portfolio kind: real
 * portfolios are exported by clearing-kind selection or written as XML, while virtual ones are
 * saved to their file, with a save-as file chooser when none is set. The save methods return 1
 * (saved, or nothing to save), 2 (not saved by choice) or 3 (failed), and the close prompt uses
 * these codes to decide whether a what-if portfolio may close. Drill-down by index is deferred
 * through DrillDownTask; when the contracts cannot be resolved yet, DrillArrivalListener and
 * TabSwitchTask finish it later.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Runnables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DebugShortcuts;
import com.solvirix.riskNav.util.PositionKeyBindings;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.TransferHandler;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.PortfolioAnalysisFrameIf;
import riskenv.risknav.TitleMarkerIf;

/**
 * PortfolioFrame adapts a {@link RiskNavFrame} to the RiskNav plug-in's {@link PortfolioAnalysisFrameIf}.
 */

class PortfolioFrame implements PortfolioAnalysisFrameIf{

	/**
	 * The wrapped frame that every call delegates to; it is fixed at construction.
	 */
	private final RiskNavFrame window;

	PortfolioFrame(RiskNavFrame riskNavFrame) {
		this.window = riskNavFrame;
	}

	RiskNavFrame getWindow() {
		return window;
	}

	@Override
	public PortfolioAnalysisIf getAnalysis() {
		return RiskNavFrame.getPortfolioAnalysis(window);
	}

	@Override
	public void scrapeSettings() {
		// Only acts once settings are applied and an analysis with a portfolio exists; it then
		// queries the host's positions view for its positions.
		if (RiskNavFrame.isSettingsApplied(window)) {
			LogWriter.Debug(this, "Scrape Settings");
			PortfolioAnalysisIf pa = RiskNavFrame.getPortfolioAnalysis(window);

			if (pa == null)
				return;
			PortfolioIf p = pa.getPortfolio();
			if (p == null)
				return;

			Messages.getObserver().getPositionsView().getPositions();
		}
	}

	@Override
	public int doSaveAsPortfolio() {
		PortfolioIf p = RiskNavFrame.getPortfolioAnalysis(window).getPortfolio();
		// Returns 1 when written and 3 when writing threw IOException. It stays 2 when the user
		// picks no file or, for a real portfolio, leaves every clearing box unticked.
		int actionCode = 2;

		if (p.isReal()) {
			if (!window.getSettings().isSaveAsXml()) {
				List<?> clearing = window.getSettings().getClearingFilters();
				boolean ibCleared = clearing.contains("IB");
				boolean clearedAway = clearing.contains("away");
				boolean inTransit = clearing.contains("in transit");
				// Counts how many of the three clearing kinds the filters name, e.g. filters
				// ["IB", "away"] give 2, so the dialog opens with those two boxes ticked, while
				// ["IB"] alone gives 1 and skips the dialog.
				int preselected = 0;
				if (ibCleared)
					preselected++;
				if (clearedAway)
					preselected++;
				if (inTransit)
					preselected++;
				// Ask which positions to include unless exactly one kind is preselected
				if (preselected == 0 || preselected > 1) {
					JCheckBox ibBox = new JCheckBox(RiskNavLanguage.getInstance().getText("RiskNav.IBCleared"));
					ibBox.setSelected(ibCleared);
					JCheckBox awayBox = new JCheckBox(RiskNavLanguage.getInstance().getText("RiskNav.ClearedAway"));
					awayBox.setSelected(clearedAway);
					JCheckBox transitBox = new JCheckBox(RiskNavLanguage.getInstance().getText("RiskNav.ClearInTransitDvp"));
					transitBox.setSelected(inTransit);
					JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
					panel.setBorder(BorderFactory.createTitledBorder(RiskNavLanguage.getInstance()
							.getText("RiskNav.IncludePositions")));
					panel.add(ibBox);
					panel.add(awayBox);
					panel.add(transitBox);
					// The message dialog has only an OK button, so the box states are read back
					// however it is closed.
					JOptionPane.showMessageDialog(RiskNavFrame.getFrame(window), panel,
							RiskNavLanguage.getInstance().getText("RiskNav.PortfolioExport"),
							JOptionPane.INFORMATION_MESSAGE, null);
					ibCleared = ibBox.isSelected();
					clearedAway = awayBox.isSelected();
					inTransit = transitBox.isSelected();
				}
				// With no kind selected nothing is exported and the code stays 2.
				if (ibCleared || clearedAway || inTransit) {
					File file = Messages.chooseSaveFile(RiskNavFrame.getFrame(window));
					if (file != null) {
						try {
							Directory.getInstance().getIaAdapter()
									.exportRealPortfolio(file.getAbsolutePath(), ibCleared, clearedAway, inTransit);
							actionCode = 1;
						} catch (IOException ex) {
							JOptionPane.showMessageDialog(RiskNavFrame.getFrame(window),
									Messages.getMessage("SaveFailedPattern", new Object[]{file.toString()}),
									RiskNavFrame.getSaveFailedTitle(), JOptionPane.WARNING_MESSAGE);
							actionCode = 3;
						}
					}
				}
				return actionCode;
			}

			// When the settings ask for XML, the whole real portfolio is written through
			// writePortfolioXML instead of the filtered export.
			File file = Messages.chooseSaveFile(RiskNavFrame.getFrame(window));
			if (file != null) {
				try {
					Directory.getInstance().getIaAdapter()
							.writePortfolioXML(file.getAbsolutePath(), window.getAnalysis().getPortfolio());
					actionCode = 1;
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(RiskNavFrame.getFrame(window),
							Messages.getMessage("SaveFailedPattern", new Object[]{file.toString()}),
							RiskNavFrame.getSaveFailedTitle(), JOptionPane.WARNING_MESSAGE);
					actionCode = 3;
				}
			}
			return actionCode;
		}
		
		// Any non-real portfolio is cast to VirtualPortfolioIf; the chosen file's absolute path
		// becomes both its file and its name.
		VirtualPortfolioIf port = (VirtualPortfolioIf) RiskNavFrame.getPortfolioAnalysis(window).getPortfolio();
		File file = Messages.chooseFile(RiskNavFrame.getFrame(window), port.getName());
		if (file == null)
			return actionCode;
		String portName = file.getAbsolutePath();
		port.setFile(file);
		port.setName(portName);

		// The file is now set, so doSavePortfolio writes it instead of coming back here.
		actionCode = doSavePortfolio();

		return actionCode;
	}

	@Override
	public int doSavePortfolio() {
		VirtualPortfolioIf p = (VirtualPortfolioIf) RiskNavFrame.getPortfolioAnalysis(window).getPortfolio();
		if (p.getFile() == null) {
			return doSaveAsPortfolio();
		}
		try {
			IaAdapterIf iai = Directory.getInstance().getIaAdapter();
			iai.saveVirtualPortfolio(p);
			window.clearPositionEdited();

			return 1;
		} catch (IOException ex) {

			JOptionPane.showMessageDialog(RiskNavFrame.getFrame(window), Messages.getMessage("SaveFailedPattern",
					new Object[]{p.getFile().toString()}), RiskNavFrame.getSaveFailedTitle(), JOptionPane.WARNING_MESSAGE);
			return 3;
		}
	}

	@Override
	public boolean isWhatifCloseable() {
		// The closing flag brackets the prompt; it is reset afterwards even though the prompt
		// may save.
		RiskNavFrame.setClosing(window, true);
		int n = promptSaveOnClose();
		RiskNavFrame.setClosing(window, false);
		// Cancel (2) and a failed save (3) both block the close.
		return n == 1;
	}

	@Override
	public void doClosePortfolio(String portName) {
		doClosePortfolio(portName, Runnables.doNothing());
	}

	@Override
	public void doClosePortfolio(String portName, Runnable onFinish) {
		// Without an analysis the frame is disposed directly. Otherwise the frame closes the
		// portfolio, passing onFinish along, and the IA adapter, when present, also closes the
		// analysis. The closing flag is set around both paths.
		if (window == null) {
			LogWriter.Warn(this, "Trying to close an already closed portfolio");
			return;
		}

		RiskNavFrame.setClosing(window, true);
		PortfolioAnalysisIf pa = window.getAnalysis();

		if (pa == null) {
			RiskNavFrame.disposeFrame(this, portName, onFinish);
		} else {
			window.closePortfolio(onFinish);

			IaAdapterIf iai = Directory.getInstance().getIaAdapter();
			if (iai != null)
				iai.closePortfolio(pa);
		}
		RiskNavFrame.setClosing(window, false);
	}

    /**
     * @return 1 if the portfolio is unedited or "No" was pressed, 2 if the dialog was cancelled,
     *         otherwise the result of {@link #doSavePortfolio()}.
     */
	private int promptSaveOnClose() {
		PortfolioAnalysisIf pa = RiskNavFrame.getPortfolioAnalysis(window);
		VirtualPortfolioIf p = (VirtualPortfolioIf) pa.getPortfolio();

		boolean edited = isPortfolioEdited();
		if (!edited)
			return 1;

		String name;
		name = p.getName();
		 // Portfolios inside the applied IBIS directory are shown by their short name
		if (com.solvirix.riskNav.util.FeatureFlags.isIbisPortfolioMode()) {
			String ibisRef = Directory.getInstance().getRiskNavAdapter().getAppliedIbisPfDir();
			if (name.startsWith(ibisRef) && name.endsWith(".port.xml")) {
				// For example, with directory "/p" and name "/p/book.port.xml", skipping the
				// directory plus its separator (3 characters) and the 9-character ".port.xml"
				// suffix gives substring(3, 7), which is "book".
				name = name.substring(ibisRef.length() + 1, name.length() - 9);
			}
		}
		
		JOptionPane jo = new JOptionPane(Messages.getMessage("SaveOnClosing", new Object[]{name}),
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		Messages.center(jo);
		JDialog dialog = jo.createDialog(RiskNavFrame.getFrame(window), Messages.getTitle("SaveOnClosingTitle"));
		dialog.setVisible(true);
		dialog.dispose();
		// A dialog closed by its window button leaves a null value, which is treated as cancel.
		int n = (jo.getValue() == null ? JOptionPane.CANCEL_OPTION : (Integer) jo.getValue());
		if (n == JOptionPane.NO_OPTION)
			return 1;
		if (n == JOptionPane.CANCEL_OPTION)
			return 2;
		// Yes saves, so the save result 1 or 3, or 2 if a save-as chooser is cancelled, becomes
		// the return value.
		n = doSavePortfolio();
		return n;
	}

	@Override
	public boolean isPortfolioEdited() {
		 return window.isPositionEdited(); 
	}

	@Override
	public void markPositionEdited() {
		window.markPositionEdited();
	}
	
	public void clearPositionEdited() {
		window.clearPositionEdited();
	}

	@Override
	public void enableDragAndDrop(boolean isDraggable) {
		// Does nothing without a dialog opener. Otherwise all handlers are set, through
		// setTransferHandlerAll, to the drag component's handler, or to null to turn dragging off.
		if (RiskNavFrame.getDialogOpener(window) != null) {
			TransferHandler th = null;
			if (isDraggable) {
				th = RiskNavFrame.getDragComponent(window).getTransferHandler();
			}
			RiskNavFrame.setTransferHandlerAll(window, th);
		}
	}

	@Override
    public FrameDefinition getFrameDefinition() {
	    // A new FrameHotkeyInstaller is built on each call, so each definition tracks its own
	    // previously installed root pane.
	    return new FrameDefinition(window.getTitle(), RiskNavFrame.getFrame(window), RiskNavFrame.getMenuItems(window), FrameDefinition.FrameCustomizationCallback.NULL, new FrameHotkeyInstaller(this));
    }

	/**
	 * Removes the position key bindings and debug shortcuts from a root pane; a null pane, as on
	 * the first install, is ignored.
	 */
	static void applyRootPaneHotkeys(JRootPane frm) {
		if (frm == null) {
			return;
		}
		PositionKeyBindings.uninstall(frm);
		DebugShortcuts.uninstallRoot(frm);
	}

	@Override
	public void drillDown(Currency... currencies) {
		// Null or empty varargs do nothing.
		if (currencies == null || currencies.length <= 0) {
			return;
		}
		// Currency drill runs once the report model exists; otherwise it is just logged.
		if (window.getOlapModel() != null) {
			LogWriter.Info(this, "Drill on currency", Arrays.asList(currencies));
			// The report is filtered by the currency (the filter bar's combo offers it first).
			window.getOlapModel().addCurrencies(currencies);
			// addCurrencies makes them available first, then setCurrencies replaces the selection
			// with exactly these, with duplicates collapsed by the set.
			window.getOlapModel().setCurrencies(new HashSet<>(Arrays.asList(currencies)));
		} else {
			LogWriter.Info(this, "Skipped drillig on currency", Arrays.asList(currencies));
		}
	}

	@Override
	public void drillDown(final int... indexes) {
		// Index drill-down waits for the frame's timeout before drillDownContracts runs through
		// DrillDownTask.
		Messages.runDelayed(new DrillDownTask(this, indexes), window.getTimeoutMillis().longValue());
	}

	void drillDownContracts(int... indexes) {
		// Each index becomes a ContractID, and the IDs become the report's contract selection. The
		// tab switches to the first ID the lookup already knows. If none is known, a
		// DrillArrivalListener is registered to retry on the host's next change. An empty index
		// array changes nothing.
		LogWriter.Info(this, "Drill down...", Arrays.toString(indexes));
		ContractID[] contractIds = new ContractID[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			contractIds[i] = new ContractID(indexes[i]);
		}
		if (contractIds.length > 0) {
			window.getOlapModel().setSelectedContracts(new HashSet<>(Arrays.asList(contractIds)));
			ContractPosition contract = null;
			ContractLookup lookup = Messages.getContractLookup();
			for (ContractID id : contractIds) {
				// A missing lookup is treated like an unknown contract, so the code falls through
				// to registering the listener.
				contract = lookup == null ? null : lookup.getPosition(id);
				if (contract != null) {
					window.getTabSwitcher().select(contract);
					return;
				}
			}
			LogWriter.Info(this, "Contract is not available for tab switching, waiting for resolved event...");
			RiskNavHost no = Messages.getObserver();
			if (no != null) {
				no.addListener(new DrillArrivalListener(this, contractIds));
			}
		}
	}

	public void setTitleMarkerCallback(TitleMarkerIf tmi) {
		window.setTitleMarker(tmi);
	}
	public void setInnerTitle(String title) {
		window.setTitle(title);
		RiskNavFrame.setTitle(window, title);
	}
	@Override
	public void applySettings() {
		RiskNavFrame.applySettings(window);
	}
	
}
