package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import riskenv.Directory;

/**
 * Dialog content allowing the selection of a reference contract from an editable combo box.
 */
public class ReferenceContractDialogContent extends BasicDialogContent<ReferenceContractDialogContent> {

	public static final String     explanationText = DialogFactory.getString("ReferenceContractComboExplanation");
	/**
	 * The width attribute is a placeholder; updateFonts replaces its digits with the measured
	 * sample width.
	 */
	public static final String     htmlExplanation = "<html><p width=\"100\" align=\"left\">" + explanationText + "</p></html>";

	private final    JPanel 		  panel 		  = new JPanel();
    private final    JLabel 	      label 		  = new JLabel();                        // Explanation text.
    private 		 ReferenceContractDialog.ReferenceContractCombo contractCombo; 									     // Selection combo box.
	private final	 ReferenceContractItems
	                                  contractSource;
	private 		 ContractReceiver contractSearch;			                             // Search for reference contracts.
	private final    List<ReferenceContractOption>
    		                          contractList	  = new ArrayList<>();
	private final    List<ReferenceContractOption>
	                                  changedContracts = new ArrayList<>();
	/**
	 * Created at field initialization so it exists before the constructor calls layoutComponents,
	 * which attaches it to the combo editor.
	 */
	private 		 ActionListener   comboActionListener = new ReferenceSelectListener(this);
	private 		 Portfolio        session;                                               // The session associated with this reference contract content.
	/**
	 * Set through setIgnoringChanges; every dispose of the dialog sets it back to false.
	 */
	private 		 boolean          ignoreChanges = false;


    /**
     * Creates a new dialog for the given session.<br>
     * @param session a {@link Portfolio} instance.
     * @return the newly created dialog.
     */
    public static BasicDialog<ReferenceContractDialogContent> createDialog(Portfolio session) {

    	// The content is built first so the confirm, cancel, dispose and visibility callbacks can
    	// capture it.
    	ReferenceContractDialogContent content = new ReferenceContractDialogContent(session);

    	BasicDialog<ReferenceContractDialogContent> dialog = DialogFactory.createDialogBuilder(content, "ReferenceContractDialogTitle", null, b ->
    		onConfirm(content, b), b ->
    		onCancel(content, b)).onDispose(b -> onDispose2(content, b)).
    		onVisibiltyWillChange(b -> onVisibilityChanged(content, b)).build(session.getContext().getFrame());

		NFontTypePanel descriptionArea = BasicDialog.createDefaultDescriptionWrapper(MenuItemFactory.DEFAULT_FONT);
    	descriptionArea.add(content.label);

        dialog.setDescriptionPanel(descriptionArea);
		// Closing through the window frame does nothing by default; DialogWindowListener decides
		// what a close does.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new ContractDialogWindowListener(content));
		dialog.enableLocationRestore(true);
    	return dialog;
    }


    /**
     * Creates a reference contract selection. <i>Do not use this constructor directly.
     * Use {@link #createDialog(Portfolio)} instead to create a correctly configured dialog with this content.</i>
     * @see #createDialog(Portfolio)
     */
	private ReferenceContractDialogContent(Portfolio s) {
	   super(MenuItemFactory.DIALOG_TITLE, new BorderLayout());

	   session = s;
       // Must run before updateFonts, which dereferences contractCombo.
       layoutComponents();		   								// Build the display elements.
       contractSearch = new ContractReceiver(this);
       contractSource = new ComboContractItems(this);

       updateFonts();
    }



	/**
	 * Applies a new font to the label and the combo box according to application settings.
	 * Also sets the preferred width of the combo box to the larger of its own width and
	 * the width of a sample of the explanation text.
	 */
	@Override
	public void updateFonts() {

		// Update fonts of internal components.
		applyFontType();
		label.setFont(getFont());

		if(getButtonPanel() != null)
			getButtonPanel().applyFontType();

		contractCombo.updateFonts();
		Dimension minSize = contractCombo.getPreferredSize();

		// Determine some leftmost part of the explanation that spans about 2/3 of a line
		// so the preferred size can be set independent of the application environment/internals.
		String widthSample = explanationText.substring(0, explanationText.length() / 3 + 7);

		// Width of the sample text in the current font.
		int minWidth = new JLabel(){{ setText(widthSample); setFont(ReferenceContractDialogContent.this.getFont()); }}.getPreferredSize().width;

		// Take the larger of the sample width and the combo box width.
		minWidth = minWidth > minSize.width ? minWidth : minSize.width;

		// Min. size for the combo box = maximum of its own and labels preferred width and its own preferred height.
		minSize = new Dimension(minWidth, minSize.height);

		contractCombo.setPreferredSize(minSize);

		// Replaces the placeholder width so the HTML paragraph wraps at the same width as the
		// combo box, e.g. width="100" becomes width="320".
		label.setText(htmlExplanation.replaceFirst("width=\"\\d+", "width=\"" + minWidth));

		// Update size reference for the label and also the panel that
		// contains it, so the dialog can be correctly packed.
		JoltGuiTools.resetPreferredSize(label);
		JoltGuiTools.resetPreferredSize(panel);

		BasicDialog<?> dialog = getDialog();

		// The dialog is null while the constructor runs, because updateFonts is called before
		// createDialog builds it.
		if (dialog != null) {
			JoltGuiTools.resetPreferredSize(dialog, true);
		}

		JoltGuiTools.resetPreferredSize(this, true);
	}




	/**
	 * Creates a panel with the symbol combo box at its bottom.
	 */
	private void layoutComponents() {
       panel.setLayout(new BorderLayout());

       contractCombo = ReferenceContractDialog.ReferenceContractCombo.create();
       contractCombo.setEditable(true);									// Make the cell editor active.
       contractCombo.getEditor().addActionListener(comboActionListener);	// Handle item entry.

       PanelBuilder.over().build();
       label.setAlignmentX(JPanel.LEFT_ALIGNMENT);
       panel.add(contractCombo, BorderLayout.SOUTH);

       add(panel, BorderLayout.CENTER);
    }


    /*
     * Applies a pending valid selection and closes the dialog.
     */
    private void cancel() {

    	// Cancel still applies a valid pending selection, but only when the session has no
    	// reference contract yet.
    	pollSelectionChange();
    	getDialog().dispose();
    }


    /*
	 * Confirms the selection change.
	 */
	private void confirmSelection() {

    	boolean success = false;
    	Object selected = contractCombo.getSelectedItem();

    	// Proceed only when a concrete contract selection is made.
    	if(selected instanceof ReferenceContractOption) {

    		success = trySelectContract((ReferenceContractOption) selected);
    	}

    	if(success) {

        	getDialog().dispose();
    	}
	}




    /**
	 * Tries to set a given contract as the session's new reference contract.
	 * <br>If the given contract has a valid id, it is assigned and the method returns true;
	 * otherwise it returns false.<br>
	 * If no contract is given, the reference contract selector service is asked to
	 * resolve it, and the method returns false.
	 * @param n the user's entered contract.
	 */
    private boolean trySelectContract(ReferenceContractOption n) {

        if(n != null) {

        	// An entry whose id is null or INVALID_CONID is rejected and the dialog stays open.
        	if(isContractSet(n.getContractId())) {

        		selectContract2(n);
        		return true;
        	}
        	return false;
        }



		// Let the reference contract selector service resolve the entry.
		Directory
		  .getInstance()
		  .getIaAdapter()
		  .createReferenceContractSelector(contractCombo)
		  .selectContract(contractCombo, displayString(n), contractSearch);

		return false;
    }


    /**
     * Hides and disposes the dialog and discards the session and the contract search.
     */
	void release() {

		getDialog().setVisible(false);
		getDialog().dispose();
    	// Clearing the session makes later pollSelectionChange and selectContract2 calls do
    	// nothing to the subscription.
    	session 	  = null;

    	// The field is cleared before clear() runs, so the getter never returns a search that is
    	// being cleared.
    	ContractReceiver search = contractSearch;
    	contractSearch = null;
    	if(search != null)
    		search.clear();
	}




	/**
	 * Applies the combo source's selection only when the session has no valid reference contract.
	 * Any failure is logged as a warning rather than thrown, because this runs from hide and
	 * cancel callbacks.
	 */
	private void pollSelectionChange() {

		try {
	    	// Apply the current selection only if the session exists and
	    	// has no valid reference contract yet.

	    	Portfolio s = session;

	    	if(s == null)
	    		return;

	    	if(isContractSet(s.getReferenceContractId()))
	    		return;

	    	ReferenceContractOption n = contractSource.getSelected();

	    	if(n == null)
	    		return;

	    	ContractID cid = n.getContractId();

	    	if(isContractSet(cid))
	    		selectContract2(n);
		}
		catch (Exception e) {

			LogWriter.Warn(this, e);
		}
	}



	/**
	 * Sets the selected contract as the session's new reference contract.
	 */
	void selectContract2(ReferenceContractOption n) {

		Messages.logEvent("RN.ReferenceContractChange");
		// With no session the change is only logged; no contract is applied.
		RiskSubscriptionController m = session == null ? null : session.getSubscriptionController();
		if(m != null)
			m.applyReferenceContract(n.getContractId());

		// Records each contract id at most once, however often it is reselected.
		if(!ReferenceContractOption.containsContract(changedContracts, n.getContractId())) {
			changedContracts.add(n);
		}
	}


	/**
	 * Returns true if the given contract id is neither null nor the invalid contract id.
	 */
	private static boolean isContractSet(ContractID id) {

		return id == null ? false : (!ContractID.INVALID_CONID.equals(id));
	}


	/**
	 * Same as {@link #isContractSet(ContractID)}.
	 */
	static boolean isContractValid(ContractID id) {

		return isContractSet(id);
	}




	/*************
	 * UI events *
	 *************/



	private static void onVisibilityChanged(ReferenceContractDialogContent content, Boolean b) {

    	// When the dialog is about to be hidden, check its selected item again.
    	if(b == false) {

    		content.pollSelectionChange();
    	}
	}




	/*
	 *	Set 'ignore changes' flag to false.
	 */
	private static void onDispose2(ReferenceContractDialogContent content, Object b) {

		content.ignoreChanges  =  false;
    }




	/*
	 * Cancel button: apply a pending valid selection and close the dialog.
	 */
	private static void onCancel(ReferenceContractDialogContent content, ActionEvent b) {

		content.cancel();
    }


	private static void onConfirm(ReferenceContractDialogContent content, ActionEvent b) {

		content.confirmSelection();
	}

	static ReferenceContractDialog.ReferenceContractCombo getContractCombo(ReferenceContractDialogContent content) {

		return content.contractCombo;
	}

	static String displayString(Object o) {

		return o == null ? "" : o.toString();
	}

	static ContractReceiver getContractSearch(ReferenceContractDialogContent content) {

		return content.contractSearch;
	}

	static boolean isIgnoringChanges(ReferenceContractDialogContent content) {

		return content.ignoreChanges;
	}

	static boolean setIgnoringChanges(ReferenceContractDialogContent content, boolean flag) {

		content.ignoreChanges = flag;
		return flag;
	}

	static List getContractList(ReferenceContractDialogContent content) {

		return content.contractList;
	}

	static ReferenceContractItems getContractSource(ReferenceContractDialogContent content) {

		return content.contractSource;
	}

	static void checkSelectionOf(ReferenceContractDialogContent content) {

		content.pollSelectionChange();
	}

	static List getChangedContracts(ReferenceContractDialogContent content) {

		return content.changedContracts;
	}

	static Portfolio getSession(ReferenceContractDialogContent content) {

		return content.session;
	}
}
