/*
 * Shows a status banner in one of three CardLayout cards: a real-time card, a global card, and a
 * scenario card. The scenario card prints a price scenario's price, volatility and rate changes
 * and has revert and back buttons wired to ResetActionListener and ReportActionListener with the
 * OlapModel. showRealTimeCard hides the whole panel, while the global and scenario cards make it
 * visible; clearDimensions, applyDimensions and setScenario route to these methods. For
 * multi-account portfolios each card also carries a detail label with the account name from
 * setAccountName. Most of the card contents are added only when AppState reports a state.
 */
package com.solvirix.riskNav.view;

import static com.solvirix.riskNav.util.Messages.getString;

import com.solvirix.pivot.view.FontRefreshable;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// ----------------------------------------------------------------------------
public class ScenarioPanel extends JPanel implements FontRefreshable
{
  /**
   * Card keys come from message lookups, so each must resolve to a distinct string or CardLayout
   * cannot tell the cards apart.
   */
  private static final String realTimeCardKey = getString("Senario.RealTimeCard"); //$NON-NLS-1$
  private static final String scenarioCardKey = getString("Senario.ScenarioCard"); //$NON-NLS-1$
  private static final String globalCardKey =   getString("Senario.GlobalCard"); //$NON-NLS-1$

  private static final int    zeroValue = 0;

   /**
    * Joined with the account in setAccountName as the prefix, a space and the account's string
    * form.
    */
   private static final String accountLabelPrefix =     getString("Senario.AccountLabel") + " ";  //$NON-NLS-1$//$NON-NLS-2$

   /**
    * Detail labels are placed in the cards only for multi-account portfolios, but setAccountName
    * updates all three either way.
    */
   private JLabel realTimeDetail      = new JLabel();
   private JLabel         scenarioDetail    = new JLabel();
   private JLabel         globalDetail      = new JLabel();
   private JLabel         realTimeLabel     = new JLabel(getString("Senario.RealTimeLabel")); //$NON-NLS-1$
   private JLabel         globalLabelPrefix = new JLabel(getString("Senario.GlobalLabelPrefix")); //$NON-NLS-1$
   private JLabel         globalLabelPostfix = new JLabel(" - " + getString("Senario.GlobalLabelPostfix")); //$NON-NLS-1$ //$NON-NLS-2$

   private JLabel         priceLabel        = new JLabel(getString("PriceChange") + ": ");       //$NON-NLS-1$ //$NON-NLS-2$
   private JLabel         volatilityLabel   = new JLabel(getString("VolatilityChange") + ": ");  //$NON-NLS-1$ //$NON-NLS-2$
   private JLabel         interestRateLabel = new JLabel(getString("InterestRateChangeName") + ": "); //$NON-NLS-1$ //$NON-NLS-2$

   /**
    * The cardLayout is private and only showScenarioCard shows the scenario card, after it sets
    * these texts, so these initial values are replaced before that card appears.
    */
   private JLabel         priceValue        = new JLabel("30.00");   //$NON-NLS-1$
   private JLabel         volatilityValue   = new JLabel("-10.00");  //$NON-NLS-1$
   private JLabel         interestRateValue = new JLabel("0");       //$NON-NLS-1$

   private JLabel         priceUnit        = new JLabel("% ");   //$NON-NLS-1$
   private JLabel         volatilityUnit   = new JLabel("% ");  //$NON-NLS-1$
   private JLabel         interestRateUnit = new JLabel(getString("Senario.InterestRatePostfix") + " "); //$NON-NLS-1$ //$NON-NLS-2$

   private CardLayout            cardLayout = null;
   private JPanel                realTimePanel = new JPanel();
   private JPanel                scenarioValuesPanel = new JPanel();
   private JPanel                scenarioCardPanel = new JPanel();
   private JPanel                globalPanel = new JPanel();

   /**
    * Visible only while the scenario card shows; each show method sets its visibility.
    */
   private JButton               revertButton  = new JButton(getString("Senario.RevertToReal"));  //$NON-NLS-1$
   private JButton               backButton    = new JButton(getString("Senario.BackToRiskMatrix")); //$NON-NLS-1$

   public ScenarioPanel(final OlapModel treeModel)
   {
     super();
     String state = AppState.getState();

      cardLayout = new CardLayout();
      // Cards are registered under their keys, and CardLayout first shows the first card added,
      // the real-time card.
      this.setLayout(cardLayout);{

         this.add(realTimePanel, realTimeCardKey);
         this.add(scenarioCardPanel, scenarioCardKey);
         this.add(globalPanel, globalCardKey);

         globalPanel.setBackground(RiskNavConstants.lightRedColor);

         scenarioCardPanel.setBackground(RiskNavConstants.warningRedColor);
         scenarioValuesPanel.setBackground(RiskNavConstants.warningRedColor);

         // Stacks the row of values and the back button above the row holding the revert button.
         scenarioCardPanel.setLayout(new BoxLayout(scenarioCardPanel, BoxLayout.Y_AXIS));

         JPanel scenarioPanel = new JPanel(null);
         {
            scenarioPanel.setBackground(RiskNavConstants.warningRedColor);
            scenarioPanel.setLayout(new BoxLayout(scenarioPanel, BoxLayout.X_AXIS));

            scenarioPanel.add(scenarioValuesPanel);
            // Glue takes the spare width, pushing the back button to the right end of the row.
            scenarioPanel.add(Box.createHorizontalGlue());
            scenarioPanel.add(backButton);
         }

         // Left-aligned flow with 2-pixel horizontal and 1-pixel vertical gaps keeps the revert
         // row compact.
         JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));{
            buttonPanel.add(revertButton);
         }

         scenarioCardPanel.add(scenarioPanel);
         scenarioCardPanel.add(buttonPanel);

         this.revertButton.addActionListener(new ResetActionListener(this, treeModel));
         this.backButton.addActionListener(new ReportActionListener(this, treeModel));
         ((FlowLayout)realTimePanel.getLayout()).setAlignment(FlowLayout.LEFT);
         ((FlowLayout)globalPanel.getLayout()).setAlignment(FlowLayout.LEFT);
         ((FlowLayout)scenarioValuesPanel.getLayout()).setAlignment(FlowLayout.LEFT);

         realTimePanel.add(realTimeLabel);

         // Without a state, the cards get no values, prefix, postfix or detail labels, and the
         // panel is not switched to the real-time card at the end.
         if (state != null) {
            if (treeModel.getPortfolio().isMultiAccount()){
              realTimePanel.add(realTimeDetail);
            }

            globalPanel.add(globalLabelPrefix);

            if (treeModel.getPortfolio().isMultiAccount()){
               globalPanel.add(globalDetail);
            }

            globalPanel.add(globalLabelPostfix);

            scenarioValuesPanel.add(priceLabel);
            scenarioValuesPanel.add(priceValue);
            scenarioValuesPanel.add(priceUnit);
            scenarioValuesPanel.add(volatilityLabel);
            scenarioValuesPanel.add(volatilityValue);
            scenarioValuesPanel.add(volatilityUnit);
            scenarioValuesPanel.add(interestRateLabel);
            scenarioValuesPanel.add(interestRateValue);
            scenarioValuesPanel.add(interestRateUnit);

            if (treeModel.getPortfolio().isMultiAccount()){
               scenarioValuesPanel.add(scenarioDetail);
            }

            realTimeLabel.setForeground(RiskNavConstants.forestGreenColor);
         }

         if (treeModel.getPortfolio().isMultiAccount()){
            realTimeDetail.setForeground(RiskNavConstants.forestGreenColor);
         }

         // White text stands out against the warning-red background of the scenario card.
         priceLabel.setForeground(RiskNavConstants.whiteBackgroundColor);
         priceValue.setForeground(RiskNavConstants.whiteBackgroundColor);
         priceUnit.setForeground(RiskNavConstants.whiteBackgroundColor);
         volatilityLabel.setForeground(RiskNavConstants.whiteBackgroundColor);
         volatilityValue.setForeground(RiskNavConstants.whiteBackgroundColor);
         volatilityUnit.setForeground(RiskNavConstants.whiteBackgroundColor);
         interestRateLabel.setForeground(RiskNavConstants.whiteBackgroundColor);
         interestRateValue.setForeground(RiskNavConstants.whiteBackgroundColor);
         interestRateUnit.setForeground(RiskNavConstants.whiteBackgroundColor);

         if (state != null) {
            if (treeModel.getPortfolio().isMultiAccount()){

               scenarioDetail.setForeground(RiskNavConstants.whiteBackgroundColor);
            }
            // The panel starts out hidden on the real-time card.
            this.showRealTimeCard();
         }
      }

      // Without a state, RiskNavConstants receives a new array of two elements, both zero as Java
      // initialises them.
      if (state == null) {
        final int sharedIntArrayLength = 2;
        RiskNavConstants.setSharedIntArray( new int[sharedIntArrayLength] );
      }
   }

  @Override
  public void refreshFonts()
  {
     Messages.applyFonts(this);
  }



	// ------------------------------------------------------------------------
	public void showRealTimeCard()
	{
		// The real-time card also hides the whole panel; revalidate and repaint make the parent
		// lay out again around the hidden panel.
		this.cardLayout.show(this, realTimeCardKey);
		this.revertButton.setVisible(false);
		this.setVisible(false);
		this.revalidate();
		this.repaint();
	}

	// ------------------------------------------------------------------------
	public void showGlobalCard()
	{
		this.cardLayout.show(this, globalCardKey);
		this.revertButton.setVisible(false);
		// Unlike the real-time card, the global card leaves the panel visible while still hiding
		// the revert button.
		this.setVisible(true);
		this.revalidate();
		this.repaint();
	}

	// ------------------------------------------------------------------------
	public void showScenarioCard(PriceScenario marketScenario)
	{
      // Texts are set before the card is shown, so its first paint has the scenario's figures; a
      // null scenario throws a NullPointerException here before anything else changes.
      priceValue.setText(marketScenario.getPriceText());
      volatilityValue.setText(marketScenario.getVolatilityText());
      interestRateValue.setText(marketScenario.getRateText());

		this.cardLayout.show(this, scenarioCardKey);
		this.revertButton.setVisible(true);
		this.setVisible(true);
		this.revalidate();
		this.repaint();
	}

	public void clearDimensions()
	{
		// Both this and applyDimensions only return to the real-time card, which hides the panel.
		showRealTimeCard();
	}

	/** A report of the real figures (no scenario applied): no scenario card shows */
	public void applyDimensions()
	{
		showRealTimeCard();
	}

	public void setScenario(PriceScenario scenario)
	{
		showScenarioCard(scenario);
	}

	// ------------------------------------------------------------------------
	public JButton getRevertButton() {
		return revertButton;
	}

	public void setAccountName(Account chosenTreeAccount) {
	   // String concatenation uses the account's toString(), so a null account shows "null" after
	   // the prefix.
	   String name = accountLabelPrefix +  chosenTreeAccount;

	   this.globalDetail.setText(name);
	   this.realTimeDetail.setText(name);
	   this.scenarioDetail.setText(name);
	   // Revalidation is needed because the new texts can change label widths in the flow layouts.
	   this.revalidate();
	   this.repaint();
	}
	// ------------------------------------------------------------------------
}
