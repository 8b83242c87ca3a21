/*
 * Adapts a RiskNavFrame owner to the portfolio-analysis frame interface and handles saving,
 * save-as and export, closing with a save prompt, drill-down and title text, mostly through static
 * helpers on RiskNavFrame. The save methods share integer result codes: 1 means written, or that
 * closing may go ahead; 3 means a write threw IOException; 2 is the default when the user backs
 * out. Closing is driven by isWhatifCloseable, which calls promptSaveOnClosing. That method either
 * sets m_saveChoice directly or opens an overlay popup. The popup's handlers set the choice later
 * and dispatch a fresh WINDOW_CLOSING event so the close is tried again.
 */
package com.solvirix.riskNav;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.IconEnabledContent;
import com.ib.jolt.gui.components.MappedButtonPanel;
import com.ib.jolt.gui.components.OverLayPopup;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Runnables;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.DebugShortcuts;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.PositionShortcuts;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.StudySnapshot;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.ia.gui.DialogBuilder;
import riskenv.risknav.FrameDefinition;
import riskenv.risknav.PortfolioAnalysisFrameIf;
import riskenv.risknav.TitleMarkerIf;

class PortfolioAnalysisFrame implements PortfolioAnalysisFrameIf {

	/**
	 * Every method reads state through this owner; only doClosePortfolio checks it for null, and
	 * the others dereference it directly.
	 */
	private final RiskNavFrame		owner; 

	/**
	 * Close decision shared between the prompt and its popup handlers: -1 before any prompt, 1
	 * lets the close proceed, 2 means cancelled, 3 means the save failed. Once it is 1, later
	 * isWhatifCloseable calls skip the prompt.
	 */
	private int						m_saveChoice		= -1; 
	/**
	 * Stops a second overlay save popup from opening while one is showing; resetSaveDialogState
	 * clears it.
	 */
	private boolean				m_saveDlgOpened	= false; 
	
	
	private PortfolioAnalysisFrame(RiskNavFrame rs) {
		owner = rs;
	}

	@Override
	public PortfolioAnalysisIf getAnalysis() {
		return RiskNavFrame.getAnalysis(owner);
	}

	@Override
	public void scrapeSettings() {
		
		// An inactive frame writes nothing, not even the shared configuration.
		if (!RiskNavFrame.isActive(owner))
			return;
		
		LogWriter.Debug(this, "Scrape Settings");
		// With no analysis or portfolio the method returns before the configuration save, so
		// nothing is persisted.
		if (getAnalysis() == null || getAnalysis().getPortfolio() == null)
			return;
		PortfolioIf pf = RiskNavFrame.getAnalysis(owner).getPortfolio();
		
		// Only virtual portfolios, and only when the feature flag is on, get their window bounds
		// stored per portfolio; the configuration is saved even when no per-portfolio properties
		// exist.
		if (FeatureFlags.PORTFOLIO_WINDOW_SETTINGS && pf instanceof VirtualPortfolioIf) {
			String portfolio = ((VirtualPortfolioIf)RiskNavFrame.getAnalysis(owner).getPortfolio()).getName();
			ConfigManager configManager = Messages.getContext().getConfigManager();
			Properties config = configManager.getPortfolioSettings(portfolio);
			if (config != null) {
				Window window = owner == null ? null : owner.getWindow();
				Rectangle bounds = window == null ? null : window.getBounds();

				if (bounds != null) {
					// Bounds are stored as "x,y,width,height", for example a window at 10,20 sized
					// 800 by 600 becomes "10,20,800,600". CHANGED marks the properties as dirty.
					config.put("risknavigator.window.dimension", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
					config.put("CHANGED", Boolean.TRUE);
				}
			}
			configManager = Messages.getContext().getConfigManager();
			configManager.save();

		} else {
			ConfigManager configManager = Messages.getContext().getConfigManager();
			configManager.save();
		}
	}

	@Override
	public int doSaveAsPortfolio() {
		return saveAsInternal(false);
	}

	private int saveAsInternal(boolean forClosing) {
		// One-element holder for the result, starting at 2. It is returned unchanged when the file
		// chooser is cancelled or no position kind is selected.
		int[] code = new int[]{ 2 };
		PortfolioIf pik = RiskNavFrame.getAnalysis(owner).getPortfolio();
		// Real portfolios are exported or written as XML. The code after this branch only handles
		// virtual portfolios.
		if (pik.isReal()) {

			// A plain-export account skips the position-kind choice and writes the whole portfolio
			// as XML through the else branch.
			boolean offerImport = !owner.getAccountInfo().isPlainExport();
			if (offerImport) {
				List<String> codes = owner.getAccountInfo().getClearingCodes();
				boolean isIB = codes.contains("IB");
				boolean isAwas = codes.contains("away");
				boolean isUITR = codes.contains("in transit");
				// Counts the clearing kinds present. With "IB" and "away" present, sz is 2 and the
				// dialog is shown. With only "in transit", sz is 1 and the export goes straight
				// ahead with that kind. With none, sz is 0 and the dialog opens with every box
				// unchecked.
				int sz = 0;
				sz += isIB ? 1 : 0;
				sz += isAwas ? 1 : 0;
				sz += isUITR ? 1 : 0;
				// let the user choose unless exactly one kind of position is present
				if ((sz != 1)) {
					JCheckBox cbIB = MenuItemFactory.createCheckBox(Messages.getString(
							"IBCleared"));
					cbIB.setSelected(isIB);
					JCheckBox cbAWAS = MenuItemFactory.createCheckBox(Messages.getString("ClearedAway"));
					cbAWAS.setSelected(isAwas);
					JCheckBox cbUTRN = MenuItemFactory.createCheckBox(Messages.getString("ClearInTransitDvp"));
					cbUTRN.setSelected(isUITR);

					final int G = 5;
					final int V = 5;
					final JPanel cbPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, G, V));
					cbPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("IncludePositions")));
					cbPanel.add(cbIB);
					cbPanel.add(cbAWAS);
					cbPanel.add(cbUTRN);
					DialogFactory.showPanel(RiskNavFrame.getComponent(owner), cbPanel, new String[] { Messages.getString("PortfolioExport") });
					isIB = cbIB.isSelected();
					isAwas = cbAWAS.isSelected();
					isUITR = cbUTRN.isSelected();
					// If the user unchecks every box, no file is chosen and the method returns 2.
					offerImport = isIB || isAwas || isUITR;
				}

				if (offerImport) {
					File exportTo = Messages.chooseFile(RiskNavFrame.getComponent(owner));

					if (exportTo != null)
						try {
							Directory.getInstance().getIaAdapter().exportRealPortfolio(
									exportTo.getAbsolutePath(),
									isIB,
									isAwas,
									isUITR
									); 
							// 1 on success. On IOException an error dialog is shown and the code
							// becomes 3.
							code[0] = 1;
						} catch (IOException exception) {
							showSaveFailed(exportTo);
							code[0] = 3;
						}
				}
			} else {
				File toFile = Messages.chooseFile(RiskNavFrame.getComponent(owner));

				if (toFile != null)
					try {
						Directory.getInstance().getIaAdapter().writePortfolioXML(toFile.getAbsolutePath(), owner.getPortfolioAnalysis().getPortfolio());
						code[0] = 1;
					} catch (IOException exception) {
						showSaveFailed(toFile);
						code[0] = 3;
					}
			}
			return code[0];
		}
		// Every non-real portfolio is assumed to be virtual; this cast fails for any other type.
		VirtualPortfolioIf vpk = (VirtualPortfolioIf)RiskNavFrame.getAnalysis(owner).getPortfolio();
		boolean hasSnapshot = vpk.getStudySnapshot() != null;
		// For a snapshot, choice 2 aborts with 2. Choice 1 returns 1 when closing, so the window
		// closes unsaved, and 2 otherwise. Any other choice continues to the file chooser.
		if (hasSnapshot) {
			int saveChoice = confirmSaveAsSnapshot(RiskNavFrame.getComponent(owner), forClosing);
			if (saveChoice == 2) {
				return 2;
			}
			if (saveChoice == 1) { 
				return forClosing ? 1 : 2;
			}
		}
		File toFile = Messages.chooseSaveFile(RiskNavFrame.getComponent(owner), hasSnapshot, vpk.getName());
		if (toFile == null)
			return code[0];

		// A snapshot is written to the chosen file and reopened from it as a separate virtual
		// portfolio. The current portfolio's file and name stay as they were. The result is 1 when
		// closing and 2 otherwise, even if the write failed.
		if (hasSnapshot) {
			boolean successfulSave = false;
			try {
				Directory.getInstance().getIaAdapter().writePortfolioXML(toFile.getAbsolutePath(), owner.getPortfolioAnalysis().getPortfolio());
				successfulSave = true;
			} catch (IOException exception) {
				showSaveFailed(toFile);
			}
			if (successfulSave) {
				Directory.getInstance().getIaAdapter().openVirtualPortfolio(
						JoltGuiTools.getWindowForComponent(RiskNavFrame.getComponent(owner)),
						toFile.getAbsolutePath()
						);
			}
			return forClosing ? 1 : 2;
		}

		// The portfolio is rebound to the chosen path before saving. Because its file is now
		// non-null, doSavePortfolio writes it directly instead of coming back here.
		String name = toFile.getAbsolutePath();
		vpk.setFile(toFile);
		vpk.setName(name);
		code[0] = doSavePortfolio();
		return code[0];
	}

	@Override
	public int doSavePortfolio() {
		PortfolioIf pik = RiskNavFrame.getAnalysis(owner).getPortfolio();
		// Only virtual portfolios can be saved this way; a real portfolio would fail this cast.
		VirtualPortfolioIf vpk = (VirtualPortfolioIf)pik;

		// A portfolio that has never been saved goes through save-as, so the save-as result codes
		// are returned.
		if (vpk.getFile() == null) {
			return doSaveAsPortfolio();
		}

		try {
			Directory.getInstance().getIaAdapter().saveVirtualPortfolio(vpk);
			// The edited marker is cleared only after a successful write. On failure the portfolio
			// stays edited and 3 is returned.
			owner.clearPositionEdited();
			return 1;
		} catch (IOException exception) {
			showSaveFailed(vpk.getFile());
		}

		return 3;
	}

	private static int confirmSaveAsSnapshot(Component parent, boolean closing) {
		final String msg = DialogFactory.getText("MarginSnapshotSaveAsMsg");
		// The last argument is 1 when closing and 0 otherwise. The caller reads the answer as 1
		// (close without saving) or 2 (abort).
		return DialogFactory.showConfirm(parent, msg, Messages.getString("MarginSnapshotSaveAsTitle"), closing ? 1 : 0);
	}
	
	private void showSaveFailed(File fileName) {
		// The failure message embeds the file's path as the pattern argument.
		final String msg = DialogFactory.format("SaveFailedPattern", new String[] { fileName.toString() });
		
		// Open a dialog for the exception message
		if (FeatureFlags.useOverlayDialogs()) {
			// Overlay mode shows the error in a popup with the platform error icon, a label
			// limited to the frame width, and a dismiss button. Its action handler is a no-op.
			JButton defButton = DialogFactory.createDismissButton();
			Icon icon = UIManager.getIcon("OptionPane.errorIcon");
			JFrame frame = (JFrame) JOptionPane.getFrameForComponent(RiskNavFrame.getComponent(owner));
			JLabel label = HtmlTools.createMaxWidthLabel(msg, MenuItemFactory.DIALOG_LABEL.getFont(), frame);

			final BasicDialog dialog = DialogFactory.createDialogBuilder(new IconEnabledContent(label, icon, null, MenuItemFactory.DIALOG_LABEL, null, defButton),
					null, null, PortfolioAnalysisFrame::ignoreAction, null).build(frame);
			dialog.setFont(RiskNavFrame.getComponent(owner).getFont());
			dialog.updateConfigurableFonts();

			OverLayPopup.createAndShowDialog(dialog, frame, RiskNavConstants.Messages.SAVE_WHATIF_PORTFOLIO.getRealLayer(), DialogFactory.POPUP_OPTIONS);
		} else {
			DialogFactory.showMessage(RiskNavFrame.getComponent(owner), msg, RiskNavFrame.getErrorTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public boolean isWhatifCloseable() { 
		// In overlay mode the prompt returns before a choice is made, so this returns false. The
		// popup's yes/no handlers then re-dispatch WINDOW_CLOSING, and this method runs again with
		// the new choice.
		if (m_saveChoice != 1) {
			// Marks the owner as closing while the prompt runs. The modal path and the popup
			// handlers clear it again.
			RiskNavFrame.setClosing(owner, true); 
			promptSaveOnClosing();
		}
		return (m_saveChoice == 1);
	}

	@Override
	public void doClosePortfolio(String tabKey) {
		doClosePortfolio(tabKey, Runnables.doNothing());
	}

	@Override
	public void doClosePortfolio(String tabKey, Runnable onSuccess) {
		if (owner == null) {
			LogWriter.Warn(this, "Trying to close an already closed portfolio");
			return;
		}
		// The closing flag is raised only for the length of this call and is lowered at the end
		// whichever branch ran.
		RiskNavFrame.setClosing(owner, true); 

		PortfolioAnalysisIf pai = owner.getPortfolioAnalysis();
		if (pai == null) {
			// With no analysis the frame is closed directly. Otherwise onSuccess is stored on the
			// owner and the adapter is asked to close the portfolio; with no adapter, nothing is
			// closed.
			RiskNavFrame.closeFrame(this, tabKey, onSuccess);
		} else {
			owner.setOnClose(onSuccess);
			IaAdapterIf iai = Directory.getInstance().getIaAdapter();

			if (iai != null) {
				iai.closePortfolio(pai);
			}
		}
		RiskNavFrame.setClosing(owner, false); 
	}
	
	/**
	 * Clears both flags so that a later close attempt can prompt again.
	 */
	private void resetSaveDialogState() {
		RiskNavFrame.setClosing(owner, false);
		m_saveDlgOpened = false;
	}

	/**
	 * Prompt ask to save portfolio changes on closing.
	 */
	private void promptSaveOnClosing() {
		VirtualPortfolioIf vpk = (VirtualPortfolioIf) RiskNavFrame.getAnalysis(owner).getPortfolio();
		// Unedited portfolios close without any dialog.
		if (!isPortfolioEdited()) {
			m_saveChoice = 1;
			return;
		}
		String name = vpk.getName();
		// Accounts that require save-as use the save-as flow in closing mode, whose result becomes
		// the choice.
		if (Messages.requiresSaveAs(owner.getAccountInfo())) {
			m_saveChoice = saveAsInternal(true);
			return;
		} else if (FeatureFlags.isIbisPortfolioMode()) {
			final String pfDir = Directory.getInstance().getRiskNavAdapter().getAppliedIbisPfDir();
			// Example: with pfDir "/data/pf" and name "/data/pf/Alpha.port.xml", the start index
			// is 8 + 1 = 9 and the end is 23 - 9 = 14, giving "Alpha". The 9 is the length of
			// ".port.xml".
			if (name.startsWith(pfDir) && name.endsWith(".port.xml")) {
				// strip the portfolio directory and the ".port.xml" extension
				name = name.substring(pfDir.length() + 1, name.length() - 9);
			}
		}
		String fileMsg = DialogFactory.format("SaveOnClosing", new String[] { name });
		String fileTitle = DialogFactory.getText("SaveOnClosingTitle");

		// Newlines become <br> because the text is rendered as HTML.
		final String msg = MenuItemFactory.getFontSettings().wrapWithHtmlFontSize(fileMsg).replace("\n", "<br>");
		if (FeatureFlags.useOverlayDialogs()) {
			// While a popup is already open, returning here leaves m_saveChoice unchanged, so
			// isWhatifCloseable returns false.
			if (m_saveDlgOpened) {
				return;
			}
			m_saveDlgOpened = true;
			// Provide dismiss button
			JButton cancel = DialogFactory.createDismissButton();
			cancel.addActionListener(this::onDismiss);

			Icon icon = DialogFactory.getMessageIcon(RiskNavConstants.Messages.SAVE_WHATIF_PORTFOLIO.getMessageId());
			JFrame frame = (JFrame) JOptionPane.getFrameForComponent(RiskNavFrame.getComponent(owner));
			JLabel label = HtmlTools.createMaxWidthLabel(msg, MenuItemFactory.DIALOG_LABEL.getFont(), frame);

			// OK is labelled yes and saves via onOkSave; APPLY is labelled no and closes unsaved
			// via onApply; CANCEL calls onCancel. The dismiss button only resets the dialog state.
			final DialogBuilder builder = DialogFactory.createDialogBuilder(new IconEnabledContent(label, icon, null, MenuItemFactory.DIALOG_LABEL, fileTitle, cancel),
					null, null, event -> onOkSave(frame, event), this::onCancel);
			builder.okText(DialogFactory.getText("yes"));
			builder.cancelText(DialogFactory.getText("Cancel"));
			builder.applyText(DialogFactory.getText("no"));
			builder.apply(event -> onApply(frame, event));
			final BasicDialog dialog = builder.buttonOrder(new MappedButtonPanel.ButtonType[] { MappedButtonPanel.ButtonType.OK,
					MappedButtonPanel.ButtonType.APPLY, MappedButtonPanel.ButtonType.CANCEL })
					.build(frame);
			dialog.updateConfigurableFonts();

			OverLayPopup popup2 = OverLayPopup.createAndShowDialog(dialog, frame, RiskNavConstants.Messages.SAVE_WHATIF_PORTFOLIO.getRealLayer(), DialogFactory.POPUP_OPTIONS);
			// Only the no button removes the popup through this listener. It is attached after the
			// popup is created because it needs that popup.
			dialog.getApplyButton().addActionListener(event -> closePopup(popup2, event));
			return;
		}
		// Makes the first button, yes, the default in the modal confirm.
		RiskNavFrame.getComponent(owner).putClientProperty("OPTION.defButtonIndex", 0);
		final int result = DialogFactory.showConfirm(RiskNavFrame.getComponent(owner), msg, fileTitle, JOptionPane.YES_NO_CANCEL_OPTION);
		// No closes unsaved with choice 1. Cancel or closing the dialog gives 2. Yes stores the
		// save result, which is 1, 3, or a save-as code when no file exists yet.
		if (result == JOptionPane.NO_OPTION) {
			// close without saving
			m_saveChoice = 1;
			RiskNavFrame.setClosing(owner, false); 
			return;
		}
		if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
			m_saveChoice = 2;
		} else {
			m_saveChoice = doSavePortfolio();
		}
		RiskNavFrame.setClosing(owner, false); 
	}

	@Override
	public boolean isPortfolioEdited() {
		return owner.isPortfolioEdited();
	}

	@Override
	public void markPositionEdited() {
		owner.markPositionEdited();
	}
	
	@Override
	public void clearPositionEdited() {
		owner.clearPositionEdited();
	}
	
	@Override
	public void enableDragAndDrop(boolean enabled) { 
		// Nothing happens without an analysis view. Enabling reuses the drop component's transfer
		// handler, and disabling sets it to null.
		if (RiskNavFrame.getAnalysisView(owner) != null) {
			RiskNavFrame.setTransferHandler(owner, enabled ? RiskNavFrame.getDropComponent(owner).getTransferHandler() : null);
		}
	}

	@Override @Deprecated
	public FrameDefinition getFrameDefinition() {
		return getFrameDefinition(null);
	}
	
	@Override
	public FrameDefinition getFrameDefinition(Consumer<ContractID> orderCallback) {
		// A null callback keeps any callback already set, which is what the deprecated overload
		// relies on.
		if (orderCallback != null) { 
			RiskNavFrame.setOrderCallback(owner, orderCallback);
		}
		FrameDefinition.FrameCustomizationCallback callback = FrameDefinition.FrameCustomizationCallback.NULL;
		// The root-pane callback gets this instance; applyRootPane is what installs the position
		// and debug shortcuts.
		RootPaneCallback rootPaneCallback = new RootPaneCallback(this);
		return new FrameDefinition(owner.getFrameName(), RiskNavFrame.getComponent(owner), RiskNavFrame.getFrameControls(owner), callback, rootPaneCallback);
	}

	/**
	 * Used during create window from frame definition
	 */
	private static void applyRootPane(JRootPane rootPane) {
		if (rootPane == null) {
			return;
		}
		PositionShortcuts.install(rootPane);
		DebugShortcuts.install(rootPane);
	}

	@Override
	public void drillDown(Currency... currencies) {
		
		// Null or empty input is ignored without logging.
		if(currencies == null || currencies.length <= 0)
			return;
		// The drill is only applied when the analysis view exists. Otherwise the request is
		// only logged.
		if(RiskNavFrame.getAnalysisView(owner) != null) {
			LogWriter.Info(this, "Drill on currency", Arrays.asList(currencies));
			RiskNavFrame.getAnalysisView(owner).drillCurrencies(currencies);
			return;
		}
		// print out skipped drill data
		LogWriter.Info(this, "Skipped drillig on currency", Arrays.asList(currencies));
	}
	
	@Override
	public void drillDown(int... ids) {
		// The ids are wrapped in a task scheduled after the owner's drill delay. longValue()
		// requires that delay to be non-null.
		Messages.schedule(new IntArrayTask(this, ids), owner.getDrillDelay().longValue());
	}
	
	private void drillDownContracts(int ... ids) {
		LogWriter.Info(this, "Drill down...", Arrays.toString(ids));
		// Each raw id is wrapped as a ContractID in input order.
		final ContractID[] available = new ContractID[ids.length];
		
		int i = 0;
		for (int id: ids) {
			available[i++] = new ContractID(id);
		}
		
		// With no ids, nothing is drilled. Unlike the currency drill, the analysis view is not
		// checked for null here.
		if (available.length > 0) {
			RiskNavFrame.getAnalysisView(owner).drillContracts(available);
			
			TpsRegistry tpsReg = Messages.getTpsRegistry();
			// The first drilled contract found in the theoretical-price registry switches tabs and
			// ends the method. If none is found, a listener is registered so the contracts can be
			// handled once resolved.
			for (ContractID id : available) {
				TpsContract tpsc = tpsReg == null ? null : tpsReg.find(id);
				if (tpsc != null) {
					owner.getTabSwitcher().showContract(tpsc);
					return ;
				}
			}
			LogWriter.Info(this, "Contract is not available for tab switching, waiting for resolved event...");
			FilterField filter = Messages.getContext();
			// Without a context, no listener can be registered and the tab switch is dropped.
			if (filter == null) {
				return;
			}
			DrilledContractListener listener = new DrilledContractListener(this, available);
			filter.addListener(listener);
		}
	}

	@Override
	public void setTitleMarkerCallback(TitleMarkerIf marker) {
		owner.setTitleMarkerCallback(marker);
	}
	
	public void setInnerTitle(String baseTitle) {
		String title = baseTitle;
		String tooltip = null;
		PortfolioIf pik = owner.getPortfolioAnalysis().getPortfolio();
		// Only virtual portfolios can carry a study snapshot. Without one, the base title is shown
		// unchanged and there is no tooltip.
		StudySnapshot snapshot = pik instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf)pik).getStudySnapshot() : null;
		String timeStamp = snapshot == null ? null : snapshot.timeStamp();
		
		if(timeStamp != null) {
			try {
				// The time stamp is parsed as an ISO local date-time and reformatted as "MM/dd/yy
				// HH:mm:ss". If parsing fails, the raw text is kept.
				LocalDateTime date = LocalDateTime.parse(timeStamp);
				timeStamp = date.format(DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss"));
			} catch (Exception ignored) { /* keep the unformatted time stamp */ }

			BriefMarginReport R = snapshot.marginReport();
			String rptName = Strings.notNull(R.getName());
			tooltip = R.getDscription();
			// A trailing "*" marks an edited portfolio and is moved after the time stamp. For
			// example, "Base*" with report "Rpt" becomes "BaseRpt (ts) *", with no separator
			// before the report name.
			boolean isEdited = baseTitle.endsWith("*");
			title = isEdited ? baseTitle.substring(0, baseTitle.length() - 1):baseTitle;
			title = title + rptName + " (" + timeStamp + ")" + (isEdited ? " *":"");
		}
		
		RiskNavFrame.getStatusPanel(owner).setTitle(title, tooltip, (snapshot == null ? false:true));
		// The unformatted base title is stored, not the decorated one.
		RiskNavFrame.setBaseTitle(owner, baseTitle);

	}
	
	@Override
	public void applySettings() {
		RiskNavFrame.applySettings(owner);
	}

	private static void closePopup(OverLayPopup popup, ActionEvent e) {
		popup.remove();
	}

	/**
	 * The no answer: the choice becomes 1 and WINDOW_CLOSING is re-dispatched, so the next
	 * isWhatifCloseable call returns true without prompting.
	 */
	private void onApply(JFrame frame, ActionEvent e) {
		m_saveChoice = 1;
		resetSaveDialogState();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Choice 2 and no closing event, so the window stays open.
	 */
	private void onCancel(ActionEvent e) {
		m_saveChoice = 2;
		resetSaveDialogState();
	}

	/**
	 * WINDOW_CLOSING is dispatched even if the save fails. With choice 3, isWhatifCloseable
	 * prompts again instead of closing.
	 */
	private void onOkSave(JFrame frame, ActionEvent e) {
		m_saveChoice = doSavePortfolio(); 
		resetSaveDialogState();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}
	
	/**
	 * Dismissing leaves m_saveChoice as it was; a later close attempt prompts again.
	 */
	private void onDismiss(ActionEvent e) {
		resetSaveDialogState();
	}
	
	/**
	 * Action handler for the error popup that deliberately does nothing.
	 */
	private static void ignoreAction(ActionEvent e) { }
}
