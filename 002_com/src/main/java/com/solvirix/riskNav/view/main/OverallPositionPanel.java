package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.Contract;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.RefreshButtonController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * Panel showing the overall number of contracts inserted and a button to configure them at fine level 
 *
 */
public class OverallPositionPanel extends JPanel implements ConfigurableFontsIf {
	
	/**
	 * Width of the increment field, in characters.
	 */
	private final static int COLUMNS = 5;
	
	private DialogHolder sizeModel;
	
	
	private JFormattedTextField incrementField;
	
	//Button to edit the By Contract type configuration
	private JButton editButton;
	
	
	private RiskNavContext context;
	private RefreshButtonController positionState;
	
	
	public OverallPositionPanel(DialogHolder sizeModel, RiskNavContext ctx, ActionListener fieldActionListener, ReportRefresher kl,
			RefreshButtonController btns) {
		super.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		this.positionState = btns;
		this.context = ctx;
		this.sizeModel = sizeModel;
		
		incrementField = MarginSensPanel.createNumberField(Messages.getFormats().getIntegerInstanceOfNumberFormat());
		incrementField.setName("RN-MarginSens-OverallPositionIncrement-Text");
		// The increment starts at 1 until the caller sets another value.
		incrementField.setValue(1);
		
		EnterKeyListener listener = new EnterKeyListener(fieldActionListener, kl);
		incrementField.addKeyListener(listener);
		// the increment typed is stored as the field commits it: Enter and Refresh reload the stored settings
		incrementField.addPropertyChangeListener("value", e -> kl.refresh());
		
		incrementField.setColumns(COLUMNS);
		add(incrementField);

		editButton = DialogFactory.createButton("Edit").action(this::onEditClicked).build();
		editButton.setName("RN-MarginSens-PerContractType-Edit");
		add(editButton);
		
		updateFonts();
		setOpaque(false);
	}
	
	
	@Override
	public void updateFonts() {
		MenuItemFactory.fontManager.applyFont(new Component[]{incrementField, editButton});
		Dimension prefSize = JoltGuiTools.resetPreferredSize(editButton);
		// The cast requires the context passed in to be a RiskNavFrame. A null button
		// height keeps the button's reset preferred height.
		Integer buttonHeight = ((RiskNavFrame)context).getButtonHeight();
		if(buttonHeight != null) {
			prefSize.height = buttonHeight.intValue();
			editButton.setPreferredSize(prefSize);
		}
		
		updateSize();
	}
	
	/**
	 * Minimum, preferred and maximum sizes are all set to the same value so the layout cannot
	 * stretch or shrink this panel. The width is always taken from the increment field, even while
	 * that field is hidden.
	 */
	private void updateSize() {
		int maxHeight = computeHeight();
		int maxWidth = incrementField.getPreferredSize().width;
		Dimension d = new Dimension(maxWidth, maxHeight);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
	}
	
	/**
	 * Computes the height of this panel. Note, the method does not use the max height of all elements, because if they have different sizes, it leaves some free space between the elements 
	 * @return the preferred height of one of the elements
	 */
	private int computeHeight() {
		// Returns 0 when both components are hidden.
		int height = 0;
		if (incrementField.isVisible()) 
			height = heightOf(incrementField);
		else if (editButton.isVisible()) 
			height = heightOf(editButton);
		
		return height;
	}
	
	private static int heightOf(JComponent c) {
		return c.getPreferredSize().height;
	}
	
	public void hideEditor() {
		// Editor and button are never both visible; any call that hides the button also closes the
		// sizes dialog.
		setVisibility(false, false);
	}
	
	public void showEditor() {
		setVisibility(true, false);
	}

	public void showEditButton() {
		setVisibility(false, true);
	}
	
	/**
	 * When the dialog is already showing it is only brought to the front, and refresh is not
	 * paused again.
	 */
	private void toggleDialog() {
		BasicDialog sizesDialog = sizeModel.getDialog();
		boolean posted = false;
		if (sizesDialog.isVisible()) {
			sizesDialog.toFront();
			return;
		} else {
			sizesDialog.setLocationRelativeTo(Messages.getWindowFor(context));
			
			// The result records whether refresh was actually stopped, so the dialog knows to
			// resume it when it closes.
			posted = positionState.stopRefresh();
		}
		((ControlDialog)sizesDialog.getContent()).setRefreshPaused(posted);
		
	}
	
	
	private void setVisibility(boolean editorVisible, boolean editButtonVisible) {
		incrementField.setVisible(editorVisible);
		editButton.setVisible(editButtonVisible);
		
		if (!editButtonVisible)
			closeDialog();
		updateSize();
		revalidate();
		repaint();
	}
	
	@Override
	public void setEnabled(boolean enable) {
		incrementField.setEditable(enable);
		editButton.setEnabled(enable);
	}
	
	
	private void closeDialog() {
		// onClose runs before dispose so the dialog can finish its own teardown first.
		if (sizeModel.isDialogVisible() ) {
			ControlDialog cd = sizeModel.getDialog().getContent();
			cd.onClose();
			sizeModel.disposeDialog();
		}
		
	}
	
	
	/**
	 * Gets the value set into the text field
	 * @return
	 */
	public Integer getIncrement() {
		// Returns null when the field is empty.
		return (Integer) incrementField.getValue();
	}
	
	public void setIncrement(int val) {
		incrementField.setValue(val);
	}
	
	
	/**
	 * Gets the currently set limits for order size by contact type
	 * @return
	 */
	public Map<Contract.AssetType, Integer> getSizes(){	
		return sizeModel.getLimits();
	}

	/**
	 * Loads the limit values by asset type
	 *  
	 * @param src map limit values by asset type
	 */
	public void setSizes(Map<Contract.AssetType, Integer> src){	
		sizeModel.setLimits(src);
	}

	
	
	/** Opens the sizes dialog of the panel, or brings it to the front. */
	static void openDialog(OverallPositionPanel panel) {
		panel.toggleDialog();
	}

	private void onEditClicked(ActionEvent a) {
		toggleDialog();
	}
}
