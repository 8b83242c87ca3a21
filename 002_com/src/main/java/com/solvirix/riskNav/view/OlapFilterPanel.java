package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.util.Enums;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.PivotFontType;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PanelFactory;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.legend.PlotTypeSelector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Container of 2 columns containing labels and combo boxes. There are combo boxes for selecting
 * Report etc.
 *
 */
public class OlapFilterPanel extends FontTypePanel implements ReportListener
{
	  private final ComponentFactory componentFactory;
	  private static String underlyingPrefix = Messages.getString("Underlying") + ": ";
	  private static String industryPrefix = Messages.getString("Industry") + ": ";
	  // Components enabled or disabled together.
	  private ArrayList<JComponent>        enableableComponents = null;

	  private final JLabel       reportLabel = new JLabel(Messages.getString("Report") + ": ");
	  private final JLabel       plotLabel = new JLabel(Messages.getString("PlotLabel") + ": ");
	  private final JLabel       accountLabel = new JLabel(Messages.getString("Account") + ": ");
	  private final JLabel       modelLabel = new JLabel(Messages.getString("Model") + ": ");
	  private final JLabel       issuerLabel = new JLabel(Messages.getString("Issuer") + ": ");
	  private final JLabel       measureLabel = new JLabel(Messages.getString("MeasureLabel") + ": ");
	  private final JLabel       positionLabel = new JLabel(Messages.getString("Position") + ": ");
	  private final JLabel  primaryLabel = new JLabel(Messages.getString("PrimaryColon"));
	  private final JLabel  categoryLabel = new JLabel(Messages.getString("CategoryLabel"));
	  private final JLabel  currencyLabel = new JLabel(Messages.getString("CurrencyLabel"));
	  private final JLabel       expiryLabel = new JLabel(Messages.getString("Expiry") + ": ");
	  private final JLabel       dateLabel = new JLabel(Messages.getString("Date") + ": ");
	  private final JLabel       drillLabel = new JLabel(Messages.getString("DrillLabel") + ": ");
	  private final JLabel		strategyLabel = new JLabel(Messages.getString("Strategy") + ": ");
	  
	  private final JLabel selectorLabel = new JLabel();

	  private final JLabel[] categoryLabels = new JLabel[5];
	  
	  private final JLabel[] allLabels = new JLabel[]
		{
			reportLabel, plotLabel, accountLabel, modelLabel, strategyLabel, issuerLabel, measureLabel,
			positionLabel, primaryLabel, categoryLabel, currencyLabel, expiryLabel, dateLabel, drillLabel,
			selectorLabel
		};

	  private final FlowLayout toolbarLayout = new FlowLayout(FlowLayout.LEFT, 1, 0);

	  private FontAwareComboBox<ReportId>        reportCombo;
	  private PlotTypeSelector                   sliceSelector;
	  private FontAwareComboBox<Account>         underlyingCombo;
	  private IndustrySelector 					 industrySelector;
	  private FontAwareComboBox<Underlying>   accountCombo;
	  private FontAwareComboBox<String>          categoryCombo;
	  private FontAwareComboBox<String>          currencyCombo;
	  private FontAwareComboBox<SlicerMeasure>   measureCombo;
	  private PositionSelector					 positionSelector;
	  private FontAwareComboBox<String>          expiryCombo;
	  private FontAwareComboBox<?>               dateCombo;
	  private DynamicListComponent<IssuerItem>   issuerList;
	  private AbstractPopupPanel<FilterKey>      drillSelector;
	  
	  private final FontAwareComboBox<ModelSelection> industryCombo; 

	  private Map<TabCategory, DynamicListComponent<Underlying>> categoryComponents = new HashMap<TabCategory, DynamicListComponent<Underlying>>();

	  private List<ConfigurableFontsIf> fontAwareComponents;

	  private ArrayList<JComponent> equityComponents = null;
	  private ArrayList<JComponent> issuerComponents = null;
	  private ArrayList<JComponent> forexComponents = null;
	  private ArrayList<JComponent> commodityComponents = null;
	  private ArrayList<JComponent> moneyMarketComponents = null;
	  private ArrayList<JComponent> structuredComponents = null;
	  private ArrayList<JComponent> volatilityComponents = null;
	  private ArrayList<JComponent> sharedComponents = null;
	  
	  private JPanel cardPanel = null;
	  private CardLayout cardLayout = null;
	  
	  private JPanel measureLabelPanel = null;
	  private JPanel measureComboPanel = null;
	  private JPanel positionLabelPanel = null;
	  private JPanel positionComboPanel = null;
	  private JPanel toolbarPanel = null;
	  private JPanel toolbarRow = null;
	  private JPanel rootPanel;
	  private JPanel bottomPanel;
	  private JPanel columnsRow;
	  private JPanel currencyComboPanel;
	  private JPanel accountLabelPanel;
	  private JPanel modelLabelPanel;
	  private JPanel strategyPanel;
	  private JPanel underlyingComboPanel;
	  private JPanel industryComboPanel;
	  private JPanel reportComboPanel;
	  private JPanel drillPanel;
	  
	  private NotIncludedPositionsPane pivotView;

	  public OlapFilterPanel(OlapModel model)
	  {
		super(PivotFontType.DEFAULT, new BorderLayout());
	    setBackground(DialogFactory.BACKGROUND);
	    
	    enableableComponents = new ArrayList<JComponent>(3);

	    equityComponents = new ArrayList<JComponent>();
	    forexComponents = new ArrayList<JComponent>();
	    issuerComponents = new ArrayList<JComponent>();
	    commodityComponents = new ArrayList<JComponent>();
	    moneyMarketComponents = new ArrayList<JComponent>();
	    structuredComponents = new ArrayList<JComponent>();
	    volatilityComponents = new ArrayList<JComponent>();
	    sharedComponents = new ArrayList<JComponent>();

	    componentFactory = model.getComponentFactory();
	    
	  	  this.industryCombo = this.componentFactory.getModelCombo();
		 
	    initComponents();
	    
	    // The pane is taken from the factory, so it is the same instance other owners of the
	    // factory see.
	    this.pivotView = model.getComponentFactory().getNotIncludedPositionsPane();
	    add(this.pivotView, BorderLayout.CENTER);
	    
		add(buildPanel(model), BorderLayout.NORTH);

		// The initial category must be applied after buildPanel has filled the component groups,
		// or nothing would be hidden.
		showCategory(model.getNavigation().getActiveTab().getCategory());
		updateFonts();
	  }

	  @Override
	  public void updateFonts()
	  {
		  applyFontType();

		  // each of the components
		  fontAwareComponents.forEach(OlapFilterPanel::updateFontsOf);

		  // size of icon buttons
		  componentFactory.getSecondaryToolButton().updateIconSize();
		  componentFactory.getPrimaryToolButton().updateIconSize();
		  
		  // Row height for every label is taken from the report combo so labels line up with the
		  // combo column.
		  int compContentHeight = this.reportCombo.getNGapHeight();

		  // apply font and height to all labels
		  final Font labelFont = getFont();
		  // Category labels are styled separately because they are not part of allLabels.
		  applyLabelStyle(this.categoryLabels, compContentHeight, labelFont);
		  applyLabelStyle(this.allLabels, compContentHeight, labelFont);

		  this.pivotView.applyFonts();

	    // size of the toolbar panel must correspond with font size
	    // vertical gap to center content in toolbar
	    int toolbarHeight = this.componentFactory.getPrimaryToolButton().getPreferredSize().height;

	    toolbarHeight += 2; // make room for border

	    this.toolbarLayout.setVgap(1);
	    // When the combos are taller than the buttons, the gap splits the difference to center the
	    // buttons. Example: content height 24 and button height 18 plus 2 gives a gap of (24 - 20)
	    // / 2 = 2 and a toolbar height of 24.
	    if(compContentHeight > toolbarHeight)
	    {
	    	this.toolbarLayout.setVgap((compContentHeight - toolbarHeight) / 2);
	    	toolbarHeight = compContentHeight;
	    }
	    
	    // The width fits the two icon buttons at roughly square size plus the 2-pixel strut and
	    // spare room; a height of 24 gives 53 by 24.
	    final Dimension toolbarSize = new Dimension(5 + 2 * toolbarHeight,
	                                                toolbarHeight);
	    this.toolbarPanel.setPreferredSize(toolbarSize);
	    this.toolbarPanel.setSize(toolbarSize);

	    // the label space for the drill label should be sized like the one for the toolbar
	    this.drillLabel.setPreferredSize(toolbarSize);

	    // Provide a bit of room on the right.
	    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, FontTools.getNWidth(getFont())));
	  }

	  /**
	   * Set all labels to the given font, using the given vertical size and no horizontal size.
	   *
	   * @param labels
	   * @param rowHeight - vertical size (pixels)
	   * @param font
	   */
	  private static void applyLabelStyle(final JLabel[] labels, final int rowHeight, final Font font)
	  {
	    for (final JLabel label : labels)
	    {
	      label.setFont(font);

	      // only the vertical size is forced
	      final Dimension newSize = JoltGuiTools.resetPreferredSize(label);
	      newSize.height = rowHeight;
	      label.setPreferredSize(newSize);
	    }
	  }

	  private void initComponents()
	  {
	    final List<ConfigurableFontsIf> list = new ArrayList<ConfigurableFontsIf>();

	    // Every category list gets its fonts updated and is collected so later font changes reach
	    // it too.
	    for (final TabCategory category : Enums.asSet(TabCategory.Equity, TabCategory.Forex, TabCategory.Commodity, TabCategory.MoneyMarket, TabCategory.StructuredProducts, TabCategory.VolatilityProducts))
	    {
	      final DynamicListComponent<Underlying> categoryComponent  = this.componentFactory.getCategoryFilter(category).getListComponent();
	      this.categoryComponents.put(category, categoryComponent);
	      categoryComponent.updateFonts();
	      list.add(categoryComponent);
	    }
	    
	    list.add(this.reportCombo = componentFactory.getReportCombo());
	    list.add(this.sliceSelector = componentFactory.getPlotTypeSelector());
	    list.add(this.underlyingCombo = componentFactory.getAccountCombo());
	    // The model combo may be absent; every use of it is guarded by a null check.
	    if(this.industryCombo != null)
	    	list.add(this.industryCombo);
	    list.add(this.industrySelector = componentFactory.getIndustrySelector());
	    list.add(this.accountCombo = componentFactory.getPrimaryCombo());
	    list.add(this.categoryCombo = componentFactory.getCategoryCombo());
	    list.add(this.currencyCombo = componentFactory.getCurrencyCombo());
	    list.add(this.measureCombo = componentFactory.getMeasureCombo());
	    list.add(this.positionSelector = componentFactory.getPositionSelector());
	    list.add(this.expiryCombo = componentFactory.getExpiryFilter().getComponent());
	    list.add(this.dateCombo = componentFactory.getDateFilter().getComponent());
	    list.add(this.issuerList = componentFactory.getIssuerFilter().getComponent());
	    list.add(this.drillSelector = componentFactory.getDrillSelector());

	    // The list is fixed once built; components added later would not get font updates.
	    this.fontAwareComponents = Collections.unmodifiableList(list);

	    // The listener lets the account row follow the visibility of the underlying combo.
	    this.underlyingCombo.addComponentListener(new PanelVisibilityListener(this));
	  }

  private JPanel buildPanel(OlapModel model)
  {
		// The layout is built once; later calls return the same root panel.
		if (this.rootPanel == null)
		{
		  this.rootPanel = PanelBuilder.boxY().transparent().build();
		  
		this.columnsRow = PanelBuilder.boxX().transparent().build();

		this.rootPanel.add(this.columnsRow);
		
		final JPanel labelPanel = PanelBuilder.boxY().transparent().build();
		final JPanel comboPanel = PanelBuilder.boxY().transparent().build();	
		
		this.columnsRow.add(labelPanel);
		this.columnsRow.add(comboPanel);
		
		// report combo
		labelPanel.add(wrapComponent(this.reportLabel));
		this.reportComboPanel = wrapComponent(this.reportCombo);
		comboPanel.add(this.reportComboPanel);
		
		labelPanel.add(wrapAndRegister(sharedComponents, plotLabel));
		comboPanel.add(wrapAndRegister(sharedComponents, this.sliceSelector));
		
		this.accountLabelPanel = wrapComponent(this.accountLabel);
		this.underlyingComboPanel = wrapComponent(this.underlyingCombo);
		// When account selection is disabled, the account rows are never added to the columns, yet
		// are still hidden so later visibility changes see a consistent state.
		if(model.getSettings().isAccountSelectionEnabled())
		{
			labelPanel.add(this.accountLabelPanel);
			comboPanel.add(this.underlyingComboPanel);
			setUnderlyingVisible(this.underlyingCombo.isVisible());
		}
		else
		{	
			this.setUnderlyingVisible(false);
		}
		this.strategyPanel = wrapComponent(this.strategyLabel);
		this.drillPanel = wrapComponent(this.drillSelector);
		
		final Report currentReport = model != null ? model.getReport() : null;
		labelPanel.add(this.strategyPanel);
		comboPanel.add(this.drillPanel);
		boolean addDrillPanel = false;
		// The drill row starts visible only for a non-what-if report that has a strategy; a null
		// model or report leaves it hidden.
		if(currentReport != null)
		{
			if(!currentReport.isWhatIf())
			{
				addDrillPanel = currentReport.hasStrategy();
			}
		}
		this.setDrillVisible(addDrillPanel);
		
		if(this.industryCombo != null)
		{
			  this.modelLabelPanel = wrapComponent(modelLabel);
			  this.industryComboPanel = wrapComponent(this.industryCombo);

	    	labelPanel.add(this.modelLabelPanel);
	    	comboPanel.add(this.industryComboPanel);
	    	

			this.setIndustryRowVisible(false);
		}
	
		// The category labels are created here, after updateFonts could first reach them;
		// updateFonts must therefore run only after buildPanel, as the constructor does, or
		// applyLabelStyle would hit null entries.
		for(int i = 0; i < this.categoryLabels.length; i++)
		{
	    	this.categoryLabels[i] = new JLabel(underlyingPrefix);
		}

		// The selector label belongs to the equity group; its text is switched between the
		// underlying and industry prefixes in onReportChanged, together with the card shown.
		labelPanel.add(wrapAndRegister(equityComponents, this.selectorLabel));
		
		this.cardLayout = new CardLayout();
		this.cardPanel = new JPanel(this.cardLayout);
		this.cardPanel.setOpaque(false);
		
		// Card names come from message strings, so onReportChanged must show cards by the same
		// keys; the wrappers are registered nowhere because the card panel itself is in the equity
		// group.
		this.cardPanel.add(wrapAndRegister(null, this.categoryComponents.get(TabCategory.Equity)), Messages.getString("UnderlyingCard"));
		this.cardPanel.add(wrapAndRegister(null, this.industrySelector), Messages.getString("IndustryCard"));
		this.equityComponents.add(this.cardPanel);
	    comboPanel.add(this.cardPanel);
	    
		  labelPanel.add(wrapAndRegister(forexComponents, this.categoryLabels[0]));
		  comboPanel.add(wrapAndRegister(forexComponents, this.categoryComponents.get(TabCategory.Forex)));
		  // account
		  labelPanel.add(wrapAndRegister(forexComponents, this.primaryLabel));
		  comboPanel.add(wrapAndRegister(forexComponents, this.accountCombo));
	    
	  // Components for commodity tab.
		labelPanel.add(wrapAndRegister(commodityComponents, this.categoryLabels[1]));
	    comboPanel.add(wrapAndRegister(commodityComponents, this.categoryComponents.get(TabCategory.Commodity)));

	    // Components for MoneyMarket tab.
		labelPanel.add(wrapAndRegister(moneyMarketComponents, this.categoryLabels[2]));
	    comboPanel.add(wrapAndRegister(moneyMarketComponents, this.categoryComponents.get(TabCategory.MoneyMarket)));

	    // Components for StructuredProducts tab.
		labelPanel.add(wrapAndRegister(structuredComponents, this.categoryLabels[3]));
	    comboPanel.add(wrapAndRegister(structuredComponents, this.categoryComponents.get(TabCategory.StructuredProducts)));

	    // Components for Volatility tab.
		labelPanel.add(wrapAndRegister(volatilityComponents, this.categoryLabels[4]));
	    comboPanel.add(wrapAndRegister(volatilityComponents, this.categoryComponents.get(TabCategory.VolatilityProducts)));

	    // Components shared by Commodity and Volatility tabs.
		labelPanel.add(wrapComponentInto(this.categoryLabel, commodityComponents, volatilityComponents));
	    comboPanel.add(wrapComponentInto(this.categoryCombo, commodityComponents, volatilityComponents));
	    // currency.
		labelPanel.add(wrapComponent(currencyLabel));
		this.currencyComboPanel = wrapComponent(this.currencyCombo);
		comboPanel.add(currencyComboPanel);

	    // Only measure, expiry and date combos are switched by setControlsEnabled.
	    this.enableableComponents.add(this.measureCombo);
	    // measure
		this.measureLabelPanel = wrapComponent(this.measureLabel);
		this.measureComboPanel = wrapComponent(this.measureCombo);
		this.positionLabelPanel = wrapComponent(this.positionLabel);
		this.positionComboPanel = wrapComponent(this.positionSelector);
		// starts always hidden
		this.measureLabelPanel.setVisible(false);
		this.measureComboPanel.setVisible(false);
		this.positionLabelPanel.setVisible(false);
		this.positionComboPanel.setVisible(false);
		
		labelPanel.add(measureLabelPanel);
		comboPanel.add(measureComboPanel);

		labelPanel.add(positionLabelPanel);
		comboPanel.add(this.positionComboPanel);

	    // Components shared by Equity, Forex, MoneyMarket, Commodity and Volatility tabs.
	    labelPanel.add(wrapComponentInto(expiryLabel, equityComponents, forexComponents,
	                                     moneyMarketComponents, commodityComponents, volatilityComponents));
	    comboPanel.add(wrapComponentInto(expiryCombo, equityComponents, forexComponents,
	                                     moneyMarketComponents, commodityComponents, volatilityComponents));
	    this.enableableComponents.add(this.expiryCombo);

	    // Components shared by Equity, Forex, MoneyMarket and Commodity tabs.
	    labelPanel.add(wrapComponentInto(dateLabel, equityComponents, forexComponents,
	                                     moneyMarketComponents, commodityComponents));
	    comboPanel.add(wrapComponentInto(dateCombo, equityComponents, forexComponents,
	                                     moneyMarketComponents, commodityComponents));
	    this.enableableComponents.add(this.dateCombo);

	    // Components for issuer selector.
	    labelPanel.add(wrapAndRegister(this.issuerComponents, this.issuerLabel));
	    comboPanel.add(wrapAndRegister(this.issuerComponents, this.issuerList));

	    labelPanel.add(wrapAndRegister(null, this.drillLabel));

	    // toolbar with the icon buttons
	    this.toolbarPanel = new JPanel(this.toolbarLayout);
	    refreshToolbar();
	    
	    toolbarRow = PanelBuilder.boxX().transparent().build(); 
	    
	    toolbarRow.add(toolbarPanel);
	    toolbarRow.add(model.getStatusBar().getIndicatorPanel());
	    // The indicator gets a fixed size so the toolbar row does not stretch it.
	    model.getStatusBar().getIndicatorPanel().setPreferredSize(new Dimension(50, 20));
	    
	    comboPanel.add(toolbarRow);

	 // dummy panels to align components
	    labelPanel.add(JoltGuiTools.createDummyPanel());
	    comboPanel.add(JoltGuiTools.createDummyPanel());

	    this.rootPanel.add(model.getStatusBar().getMessagePanel());
	    
	    this.bottomPanel = PanelBuilder.border().transparent().build();
	    this.rootPanel.add(bottomPanel);

	    JoltGuiTools.setTransparent(new JComponent[] {this.toolbarPanel, this.toolbarRow});
		}
		
		return rootPanel;
  }
  
  private void refreshToolbar() 
  {
	  this.toolbarPanel.removeAll();
	  this.toolbarPanel.add(this.componentFactory.getPrimaryToolButton());
	  this.toolbarPanel.add(Box.createHorizontalStrut(2));
	  this.toolbarPanel.add(this.componentFactory.getSecondaryToolButton());
  }

  public void relayoutToolbar() 
  {
	  refreshToolbar();
	  
	  // The bottom panel is removed and added back last so it stays below the message panel that
	  // is re-added.
	  rootPanel.remove(this.bottomPanel);
	  
	  JPanel indicatorPanel = componentFactory.getStatusBar().getIndicatorPanel();
	  indicatorPanel.setPreferredSize(new Dimension(50, PivotFontType.DEFAULT.getLabelHeight()));
	  Container container = indicatorPanel.getParent();

	  // The indicator panel is added back only when it has been taken out of the toolbar row, to
	  // avoid reordering it.
	  if (container != toolbarRow)
	  {
		  toolbarRow.add(indicatorPanel);
	  }
		
	  // The currency combo is put back into its own row in case it was moved elsewhere.
	  this.currencyComboPanel.add(this.currencyCombo);
	  rootPanel.add(componentFactory.getStatusBar().getMessagePanel());
	   
	  rootPanel.add(this.bottomPanel);
  }

  public void showCategory(TabCategory category)
  {
    switch (category)
    {
      // Each case hides every other group before showing its own, since a component registered in
      // several groups, like the expiry row, would otherwise end up hidden when the hiding group
      // comes last.
      case Equity:
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	setAllVisible(this.equityComponents, true);
    	setAllVisible(this.sharedComponents, true);
    	break;
      case Forex:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	setAllVisible(this.forexComponents, true);
    	setAllVisible(this.sharedComponents, true);
    	break;
      case Issuer:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	setAllVisible(this.issuerComponents, true);
    	setAllVisible(this.sharedComponents, true);
        break;
      case Commodity:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	setAllVisible(this.commodityComponents, true);
    	setAllVisible(this.sharedComponents, true);
        break;
      case MoneyMarket:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.moneyMarketComponents, true);
    	setAllVisible(this.sharedComponents, true);
        break;
      case StructuredProducts:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.volatilityComponents, false);
    	setAllVisible(this.structuredComponents, true);
    	setAllVisible(this.sharedComponents, true);
        break;
      case VolatilityProducts:
    	setAllVisible(this.equityComponents, false);
    	setAllVisible(this.issuerComponents, false);
    	setAllVisible(this.commodityComponents, false);
    	setAllVisible(this.forexComponents, false);
    	setAllVisible(this.moneyMarketComponents, false);
    	setAllVisible(this.structuredComponents, false);
    	// Shared components are shown before the volatility group here, unlike the other cases;
    	// the resulting visibility is the same.
    	setAllVisible(this.sharedComponents ,true);
    	setAllVisible(this.volatilityComponents, true);
        break;
      default:
        LogWriter.Warn(this, "Not supported category!", category);
    }
    
    // MarginSensitivity reaches this point after the switch logs it as unsupported, so none of the
    // groups change visibility for it.
    if(category != TabCategory.MarginSensitivity)
    {
	    // The report combo is shared through the factory and may have been moved to another
	    // parent; it is put back into its own row for every category except MarginSensitivity.
	    if(this.componentFactory.getReportCombo().getParent() != this.reportComboPanel)
	    	reportComboPanel.add(this.componentFactory.getReportCombo());
	    this.revalidate();
    }
    else
    {
    	this.revalidate();
    }
    
    this.repaint();
  }

  private static void setAllVisible(final List<JComponent> components, final boolean visible)
  {
    for (final JComponent component : components)
    {
      component.setVisible(visible);
    }
  }

  /**
   * Make a panel containing the given component; then
   * add the panel to the given components.
   *
   * @param components
   * @param component
   * @return panel
   */
  private static JPanel wrapAndRegister(final List<JComponent> components, final JComponent component)
  {
    return wrapComponentInto(component, components);
  }

  /**
   * @return new panel containing a component
   */
  private static JPanel wrapComponent(JComponent component)
  {
    // Passing a null array makes wrapComponentInto return the bare panel without registering it in
    // any list.
    return wrapComponentInto(component, (List<JComponent>[]) null);
  }

  /**
   * Make a panel containing the component, then
   * add the panel to the given lists.
   *
   * @param component
   * @param listsToAddTo
   * @return panel
   */
  @SafeVarargs
  private static JPanel wrapComponentInto(JComponent component, List<JComponent>... listsToAddTo)
  {
    // Each row is wrapped in its own panel so visibility toggles act on the wrapper and keep label
    // and combo columns in step.
    final JPanel panel = PanelFactory.createPanel(1, 1);
    panel.setOpaque(false);

    if (component != null)
    {
      if(component instanceof JComboBox)
      {
    	  // Combo boxes get a tiny preferred size and a zero minimum so the box layout sizes them
    	  // by the column, not by their longest item; without this a long entry would widen the
    	  // whole combo column.
    	  component.setPreferredSize(new Dimension(10,10));
          component.setMinimumSize(new Dimension(0,0));
      }
     
      panel.add(component);
    }

    // A null varargs array, as passed by wrapComponent, means the panel belongs to no visibility
    // group; null entries inside the array are skipped the same way, which is how
    // wrapAndRegister(null, ...) wraps without registering.
    if (listsToAddTo == null)
      return panel;

    for (List<JComponent> list : listsToAddTo)
    {
      if (list != null)
        list.add(panel);
    }

    return panel;
  }
  
  public void setControlsEnabled(boolean isEnabled)
  {
      for (final JComponent component : this.enableableComponents)
      {
        component.setEnabled(isEnabled);
      }
  }

  public void setDrillVisible(boolean isVisible)
  {
	  // Returning early on no change avoids needless relayout; the strategy label and drill
	  // selector always share one visibility state, decided by the drill panel.
	  if(this.drillPanel.isVisible() == isVisible)
		  return;
	  this.drillPanel.setVisible(isVisible);
	  this.strategyPanel.setVisible(isVisible);
  }
  
	/**
	 * displays or hides the labels and dropdowns for Account and Underlying
	 * panels
	 * 
	 * @param visible
	 *            true if panels should be visible, false if they should not be
	 *            visible
	 */
private void setUnderlyingVisible(boolean visible) 
{
	// The account label and underlying combo always switch together; the combo row's state decides
	// whether anything changes.
	if (this.underlyingComboPanel.isVisible() == visible)
		return;

	this.underlyingComboPanel.setVisible(visible);
	this.accountLabelPanel.setVisible(visible);
}
  
	  private void setIndustryRowVisible(boolean visible)
	  {
		  final boolean wasUncheck = this.industryComboPanel.isVisible(); 
		  
			  if(wasUncheck == visible)
				  return;
				  
				  // The model combo is refreshed only when the row is about to appear, not when it
				  // is hidden or already shown.
				  if(visible)
				  {
					  this.componentFactory.refreshModelCombo();
				  }
				  
				  
				  this.industryComboPanel.setVisible(visible);
				  this.modelLabelPanel.setVisible(visible);
	};

  /**
   * Report has changed, update accordingly.
   * This updates the visible slicers.
   * @param riskNavView
   * @param report
   */
  @Override
  public void onReportChanged(RiskNavView riskNavView, Report report)
  {
	Profile profile = (report instanceof Profile) ? (Profile)report : null; 
	
    // Measures show only for an equity profile whose slice filters are enabled; any other report,
    // or a non-profile report, hides the row.
    final boolean hasMeasures = profile != null && profile.getCategory() == TabCategory.Equity && profile.getSliceFilters().isEnabled();
    this.measureLabelPanel.setVisible(hasMeasures);
    this.measureComboPanel.setVisible(hasMeasures);

    // The position row needs an equity profile with at least one position filter that also needs
    // slicing.
    boolean hasPosition = profile != null && profile.getCategory() == TabCategory.Equity && !profile.getPositionFilters().isEmpty() && (Profile.needsSlicing( profile ) );
    this.positionLabelPanel.setVisible(hasPosition);
    this.positionComboPanel.setVisible(hasPosition);
    
	// Enabled position filters swap the equity card to the industry selector; otherwise the
	// underlying list is shown.
	if(profile != null && profile.getPositionFilters().isEnabled())
	{
		this.cardLayout.show(this.cardPanel, Messages.getString("IndustryCard"));
		this.selectorLabel.setText(industryPrefix);
	}
	else
	{
		this.cardLayout.show(this.cardPanel, Messages.getString("UnderlyingCard"));
		this.selectorLabel.setText(underlyingPrefix);  
	}

	if(industryCombo != null)
	{
		// The model row only exists when the factory supplied a model combo, so this guard must
		// match the one in buildPanel.
		setIndustryRowVisible(report != null ? report.isCustomized() : false);
	}
	
	this.cardPanel.invalidate();
	
	// The drill row shows only when drilling is enabled in the view and the report has a strategy;
	// a null report hides it.
	setDrillVisible(riskNavView.isDrillEnabled() ? (report != null ? report.hasStrategy() : false) : false);
  }

private static void updateFontsOf(final ConfigurableFontsIf fa)
{
	fa.updateFonts();
}

  static void applyUnderlyingVisibility(OlapFilterPanel panel, boolean visible)
  {
    panel.setUnderlyingVisible(visible);
  }
}
