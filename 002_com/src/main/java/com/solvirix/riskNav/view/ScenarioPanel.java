/*
 * Shows a banner that a CardLayout switches between a real-time card, a scenario card and a global
 * card. The scenario card lists price, volatility and interest-rate changes and carries revert and
 * back buttons. The constructor builds all three cards once and ends on the real-time card with
 * the panel hidden. Callers then choose a card with showRealTimeCard, showGlobalCard or
 * showScenarioValues, and fill the shared account and model labels through setAccountLabels and
 * setModelLabels.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel contains Scenario and Global information to notify the user that scenarios have been applied.
 */
public class ScenarioPanel extends FontTypePanel {
  /**
   * These three message strings are the CardLayout keys used by add and show. They must stay
   * distinct, because a repeated name maps to the card added last under it and a show call would
   * then reach the wrong card.
   */
  private static final String REAL_TIME_CARD  =  Messages.getString("Senario.RealTimeCard");
  private static final String SCENARIO_CARD   =  Messages.getString("Senario.ScenarioCard");
  private static final String GLOBAL_CARD     =  Messages.getString("Senario.GlobalCard");
  private static final int    DEFAULT_CARD_INDEX = 0;
  /**
   * Ends in a space, so an account renders as the AccountLabel message, a space, then the
   * account's string form.
   */
  private static final String accountLabelPrefix = Messages.getString("Senario.AccountLabel") + " ";

  private JLabel realTimeAccountLabel;
  private JLabel realTimeModelLabel;
  private JLabel realTimeSubLabel;
  private JLabel scenarioAccountLabel;
  private JLabel globalModelLabel;
  private JLabel scenarioModelLabel;
  private JLabel realTimeTitleLabel;
  private JLabel globalTitleLabel;
  private JLabel globalTitlePostfixLabel;

  private JLabel priceChangeLabel;
  private JLabel volatilityChangeLabel;
  private JLabel interestRateChangeLabel;
  private JLabel priceChangeValue;
  private JLabel volatilityChangeValue;
  private JLabel interestRateChangeValue;
  private JLabel priceChangeUnit;
  private JLabel volatilityChangeUnit;
  private JLabel interestRateUnitLabel;

  private CardLayout cardLayout;

  private JPanel  realTimeCardPanel;
  private JPanel  interestRateValuesPanel;
  private JPanel  scenarioCardPanel;
  private JPanel  globalCardPanel;

  private JButton revertButton;
  private JButton backButton;


  /**
   * The model is not stored; only the revert and back button listeners capture it. Its session's
   * multi-account flag is read here once, so a later change to that flag adds or removes no
   * labels.
   */
  public ScenarioPanel( final OlapModel olapModel ) {
    super(MenuItemFactory.FONT_TYPE);

    realTimeAccountLabel        = new JLabel();
    realTimeModelLabel          = new JLabel();
    scenarioAccountLabel        = new JLabel();
    realTimeSubLabel            = new JLabel();
    globalModelLabel            = new JLabel();
    scenarioModelLabel          = new JLabel();
    realTimeTitleLabel          = new JLabel( Messages.getString("Senario.RealTimeLabel") );
    globalTitleLabel            = new JLabel( Messages.getString("Senario.GlobalLabelPrefix") );
    globalTitlePostfixLabel     = new JLabel( " - " + Messages.getString("Senario.GlobalLabelPostfix") );

    priceChangeLabel            = new JLabel( Messages.getString("PriceChange")+": " );
    volatilityChangeLabel       = new JLabel( Messages.getString("VolatilityChange")+": " );
    interestRateChangeLabel     = new JLabel( DialogFactory.getLabel( "InterestRateChangeName" ) +": " );
    priceChangeValue            = new JLabel( "30.00"  );
    volatilityChangeValue       = new JLabel( "-10.00" );
    interestRateChangeValue     = new JLabel( "0" );
    priceChangeUnit             = new JLabel( "% " );
    volatilityChangeUnit        = new JLabel( "% " );
    interestRateUnitLabel       = new JLabel( Messages.getString("Senario.InterestRatePostfix") + " " );

    realTimeCardPanel           = new JPanel();
    interestRateValuesPanel     = new JPanel();
    scenarioCardPanel           = new JPanel();
    globalCardPanel             = new JPanel();

    revertButton  =  ( JButton ) DialogFactory.buttonBuilder( DialogFactory.getLabel( "Senario.RevertToReal" ) ).build();
    backButton    =  ( JButton ) DialogFactory.buttonBuilder( Messages.getString("Senario.BackToRiskMatrix") ).build();

    cardLayout = new CardLayout();

    setLayout( cardLayout );

    add(realTimeCardPanel, REAL_TIME_CARD);
    add(scenarioCardPanel, SCENARIO_CARD);
    add(globalCardPanel,   GLOBAL_CARD);

    globalCardPanel.setBackground(RiskNavConstants.colorRedLight);

    scenarioCardPanel.setBackground(RiskNavConstants.colorRed50);

    interestRateValuesPanel.setBackground(RiskNavConstants.colorRed50);

    // The scenario card stacks the values row above the revert row. Its layout is replaced here,
    // which is why it is not among the panels cast to FlowLayout below.
    scenarioCardPanel.setLayout( new BoxLayout( scenarioCardPanel, BoxLayout.Y_AXIS ) );

    JPanel topPanel = new JPanel( null );
    topPanel.setBackground(RiskNavConstants.colorRed50);
    // Horizontal glue between the values panel and the back button takes up spare width, which
    // keeps the button at the right edge.
    topPanel.setLayout( new BoxLayout( topPanel, BoxLayout.X_AXIS ) );
    topPanel.add( interestRateValuesPanel );
    topPanel.add( Box.createHorizontalGlue() );
    topPanel.add( backButton );

    FlowLayout lFlow = new FlowLayout( FlowLayout.LEFT, 2, 1 );
    JPanel bottomPanel = new JPanel( lFlow );
    bottomPanel.add( revertButton );

    scenarioCardPanel.add( topPanel );
    scenarioCardPanel.add( bottomPanel );

    revertButton.addActionListener( ae -> revertToReal( olapModel, ae ) );

    // The three panels built with new JPanel() still hold Swing's default FlowLayout, so the casts
    // that follow succeed and only switch their alignment from centred to left.
    backButton.addActionListener( new ReportActionListener( this, olapModel ) );

    ( ( FlowLayout ) realTimeCardPanel.getLayout()     ).setAlignment( FlowLayout.LEFT );
    ( ( FlowLayout ) globalCardPanel.getLayout()       ).setAlignment( FlowLayout.LEFT );
    ( ( FlowLayout ) interestRateValuesPanel.getLayout() ).setAlignment( FlowLayout.LEFT );

    realTimeCardPanel.add( realTimeTitleLabel );

    // The account label joins the real-time card only in multi-account sessions. setAccountLabels
    // sets its text either way, but otherwise it never appears.
    if( olapModel.getSession().isMultiAccount() ) {
      realTimeCardPanel.add(realTimeAccountLabel);
    }

    realTimeCardPanel.add( realTimeSubLabel );

    globalCardPanel.add( globalTitleLabel );

    if( olapModel.getSession().isMultiAccount() ) {
      globalCardPanel.add(scenarioAccountLabel);
    }

    globalCardPanel.add(scenarioModelLabel);
    globalCardPanel.add(globalTitlePostfixLabel);
    // The values row lists each change as label, value and unit; the interest rate takes its unit
    // from a message instead of a percent sign.
    interestRateValuesPanel.add(priceChangeLabel);
    interestRateValuesPanel.add(priceChangeValue);
    interestRateValuesPanel.add(priceChangeUnit);
    interestRateValuesPanel.add(volatilityChangeLabel);
    interestRateValuesPanel.add(volatilityChangeValue);
    interestRateValuesPanel.add(volatilityChangeUnit);
    interestRateValuesPanel.add(interestRateChangeLabel);
    interestRateValuesPanel.add(interestRateChangeValue);
    interestRateValuesPanel.add(interestRateUnitLabel);

    // realTimeModelLabel receives the account text from setAccountLabels, so in multi-account
    // sessions the values row ends with the account and then the model.
    if( olapModel.getSession().isMultiAccount() ) {
      interestRateValuesPanel.add(realTimeModelLabel);
    }

    interestRateValuesPanel.add(globalModelLabel);

    realTimeTitleLabel.       setForeground( RiskNavConstants.colorDarkGreenAlt );

    if( olapModel.getSession().isMultiAccount() ) {
      realTimeAccountLabel.     setForeground( RiskNavConstants.colorDarkGreenAlt );
    }

    realTimeSubLabel.         setForeground( RiskNavConstants.colorDarkGreenAlt );

    Color whiteColor = RiskNavConstants.colorWhiteAlt;

    priceChangeLabel.       setForeground( whiteColor );
    priceChangeValue.       setForeground( whiteColor );
    priceChangeUnit.        setForeground( whiteColor );
    volatilityChangeLabel.  setForeground( whiteColor );
    volatilityChangeValue.  setForeground( whiteColor );
    volatilityChangeUnit.   setForeground( whiteColor );
    interestRateChangeLabel.  setForeground( whiteColor );
    interestRateChangeValue.  setForeground( whiteColor );
    interestRateUnitLabel.    setForeground( whiteColor );

    if( olapModel.getSession().isMultiAccount() ) {
      realTimeModelLabel.     setForeground( whiteColor );
    }

    JComponent[] array = new JComponent[] { this, realTimeCardPanel, globalCardPanel, scenarioCardPanel, interestRateValuesPanel, topPanel, bottomPanel };
    JoltGuiTools.setTransparent(array);

    // Starting on the real-time card leaves the whole panel hidden and the revert button invisible
    // until another show method runs.
    showRealTimeCard();
  }


  /**
   * Besides selecting the real-time card this also hides the panel itself, so nothing of this
   * component is on screen after the call.
   */
  public void showRealTimeCard()
  {
    cardLayout.show( this, REAL_TIME_CARD );
    revertButton.setVisible( false );
    setVisible( false );
    revalidate();
    repaint();
  }



  /**
   * The global card carries no scenario values, so the revert button is hidden while the panel
   * becomes visible.
   */
  public void showGlobalCard()
  {
    cardLayout.show( this, GLOBAL_CARD );
    revertButton.setVisible( false );
    setVisible( true );
    revalidate();
    repaint();
  }




  /**
   * Copies the scenario's price, volatility and rate texts into the value labels, then reveals the
   * scenario card with its revert button. A null scenario throws before any card change.
   */
  public void showScenarioValues( final PriceScenario scenario )
  {
    priceChangeValue.       setText( scenario.getPriceText() );
    volatilityChangeValue.  setText( scenario.getVolatilityText() );
    interestRateChangeValue.setText( scenario.getRateText() );

    cardLayout.show( this, SCENARIO_CARD );
    revertButton.setVisible( true );

    setVisible( true );
    revalidate();
    repaint();
  }



  public JButton  getRevertButton(){ return revertButton; }



  /**
   * One account string feeds three labels, realTimeModelLabel among them. The account is joined by
   * string concatenation, so a null account gives the prefix followed by the text null.
   */
  public void setAccountLabels( final Account acctName )
  {
    final String accountLabel = accountLabelPrefix + acctName;
    scenarioAccountLabel.setText( accountLabel );
    realTimeAccountLabel.setText( accountLabel );
    realTimeModelLabel.setText( accountLabel );
    revalidate();
    repaint();
  }


  public void setModelLabels( final ModelSelection modelSelection )
  {
    // The ModelSelection is the single argument to the Senario.ModelLabel message pattern, and the
    // scenario, real-time and global labels all share the result.
    final String modelLabel = Messages.format("Senario.ModelLabel", new Object[] { modelSelection });
    scenarioModelLabel.setText( modelLabel );
    realTimeSubLabel.setText( modelLabel );
    globalModelLabel.setText( modelLabel );
    revalidate();
    repaint();
  }






  /**
   * The event is ignored. This only asks the model's scenario manager to revert and does not
   * switch cards itself.
   */
  private static void revertToReal( final OlapModel olapModel, final ActionEvent ae ) {
    olapModel.getScenarioManager().revertToReal();
  }
}
