package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * Helper class for creating tooltips to be used in the Risk Navigator application.
 * <br>
 * Predefined tooltip types are created in this class.
 */
public class RiskNavTooltips {
   /**
    * Each prefix is looked up once, when the class loads, and ends in ": " so the sorted labels
    * can follow it directly.
    */
   private static final String excludedMainMarginPluralPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedMainMarginPlural" ) + ": ";
   private static final String excludedMainMarginSingularPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedMainMarginSingular" ) + ": ";
   private static final String excludedInitMarginPluralPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedInitMarginPlural" ) + ": ";
   private static final String excludedInitMarginSingularPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedInitMarginSingular" ) + ": ";
   private static final String excludedEsPluralPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedESPlural" ) + ": ";
   private static final String excludedEsSingularPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedESSingular" ) + ": ";
   private static final String excludedVarPluralPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedVARPlural" ) + ": ";
   private static final String excludedSingularPluralPrefix = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedSingularPlural" ) + ": ";
   /**
    * These count labels follow a number: "One" plus the singular text for one item, the number
    * plus the plural text otherwise.
    */
   private static final String excludedPositionsPlural = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedPositionsPlural" );
   private static final String excludedPositionsSingular = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedPositionsSingular" );
   private static final String excludedPositionsDefault = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedPositionsDefault" );
   private static final String excludedPositionsUnknown = RiskNavLanguage.getInstance().getString( "RiskNav.ExcludedPositionsUnknown" );
   private static final String noExcludedPositions = RiskNavLanguage.getInstance().getString( "RiskNav.NoExcludedPositions" );
   private static final String pressF3ForDetails = RiskNavLanguage.getInstance().getString( "RiskNav.PressF3ForDetails" );
   private static final String clickForDetails = RiskNavLanguage.getInstance().getString( "RiskNav.ClickForDetails" );

   /**
    * The prefix goes first, then the label lines, each of which starts with its own <br>.
    */
   private static final String tooltipHtmlFormat = "<html>%s%s</html>";
   private static final String focusedMeasureTooltip = "FocusedMeasureTooltip";

   /**
    * Client property key holding the TooltipTemplate set on a component; the refresh listener and
    * the update methods read it.
    */
   public static final String focusConfigProperty = "TOOLTIP_FOCUS_CONFIG";
   /**
    * Client property key holding the StringList of missing conids; TooltipRefreshListener reads
    * the same key as a literal.
    */
   private static final String missingConidsProperty = "MISSING_CONIDS";
   /** Icon of the buttons whose tooltip lists the missing conids (as the margin panel's warnings button). */
   public static final ImageIcon MISSING_CONIDS_ICON = IconRegistry.loadIcon(IconRegistry.WARN_YELLOW_KEY);

   /**
    * Once the label's preferred size goes past either limit, the scroll pane is fixed at 500 x 375
    * and scrolls.
    */
   private static final int maxTooltipWidth = 500;
   private static final int maxTooltipHeight = 375;

	   /**
	    * The only focused template here; its text goes through the FocusedMeasureTooltip message
	    * instead of plain HTML.
	    */
	   public static final TooltipTemplate undefValuesTooltip = new FocusedTooltip(
	      RiskNavLanguage.getInstance().getString( "RiskNav.OneOrMoreOmmittedFromAggregationDueToUndefValues" ),
	      pressF3ForDetails,
	      noExcludedPositions,
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedSingular" ) + " ",
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedPlural" ) + " ");

	   public static final TooltipTemplate varExclusionTooltip = new CountTooltip(
         excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
         clickForDetails,
         noExcludedPositions,
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedFromVarSingular" ) + ": ",
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedFromVarPlural" ) + ": ");

	   public static final TooltipTemplate marginSensExclusionTooltip = new CountTooltip(
         excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
         clickForDetails,
         noExcludedPositions,
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedFromMarginSensSingular" ) + ": ",
	      RiskNavLanguage.getInstance().getString( "RiskNav.FollowingPositionsExcludedFromMarginSensPlural" ) + ": ");

	   public static final TooltipTemplate excludedVarCountTooltip = new CountTooltip(
         excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
         clickForDetails,
         noExcludedPositions,
			excludedSingularPluralPrefix,
			excludedVarPluralPrefix);

	   public static final TooltipTemplate excludedEsCountTooltip = new CountTooltip(
         excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
			clickForDetails,
			noExcludedPositions,
			excludedEsSingularPrefix,
	      excludedEsPluralPrefix);

	   /**
	    * The margin count tooltips use the "unknown" text where the others use "no excluded
	    * positions" for their empty text.
	    */
	   public static final TooltipTemplate excludedInitMarginCountTooltip = new CountTooltip(
		   excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
			clickForDetails,
			excludedPositionsUnknown,
			excludedInitMarginSingularPrefix,
			excludedInitMarginPluralPrefix);

		public static final TooltipTemplate excludedMainMarginCountTooltip = new CountTooltip(
		   excludedPositionsDefault,
         excludedPositionsSingular,
         excludedPositionsPlural,
			clickForDetails,
			excludedPositionsUnknown,
			excludedMainMarginSingularPrefix,
			excludedMainMarginPluralPrefix);
	   
   /**
    * Shared listener; it expects the event source to be a JComponent.
    */
   public static final ActionListener refreshListener = new TooltipRefreshListener();
   
   /**
    * Get fully resolved tooltip text from the tooltip, including its details.
    * (Replace message keys with real messages)
    * @param tooltip
    * @return
    */
   public static final String tooltipText(TooltipTemplate tooltip) {
      return tooltipHtml(tooltip, true);
   }

   /**
    * Get fully resolved tooltip text from the tooltip.
    * (Details are appended below the label text only if showDetails is set)
    * (Replace message keys with real messages)
    * @param tooltip
    * @return
    */
   public static final String tooltipHtml(TooltipTemplate tooltip, boolean showDetails) {
      // With details, the template text and its details are joined by a horizontal rule, and
      // message keys are resolved after that.
      return TextResolver.resolve( showDetails ? tooltip.getText() + "<hr>" + TooltipTemplate.detailsOf( tooltip ) : tooltip.getText());
   }

   /**
    * Build a tooltip listing the labels of the given contracts and conids.
    *
    * @param conids labels for these are taken from the DB
    */
   public static final Object buildTooltip(TooltipTemplate tooltip, List<ContractID> contractIds, List<Integer> conids) {
      // create tooltip object. either panel or empty tooltip.
      if (contractIds == null || contractIds.isEmpty())
         return (conids == null) || conids.isEmpty() ?
            TooltipTemplate.createEmptyTooltip(tooltip) :
         createTooltipPanel(tooltip, labelsFromIds(conids));

      // The DB labels for the conids come first and the contract labels are added after them;
      // createTooltipPanel sorts the combined list anyway.
      List<String> labels = labelsFromIds(conids);
      labels.addAll(labelsForContracts(contractIds));
      return createTooltipPanel(tooltip, labels);
   }

   /**
    * Use the ConIDs to get the associated labels from the DB
    *
    * @return label strings for the conIDs.
    */
	public static List<String> labelsFromIds(List<Integer> conids) {
      // A null conid list gives an empty list. Each conid costs one DB label lookup.
      List<String> labels = new ArrayList<>();

      if (conids != null) {
         for (Integer conid : conids) {
            labels.add(DbUtils.labelOf(conid));
         }
      }

	   return labels;
    }

   /**
    * Create tooltip object of the specific type
    *
    * @return tooltip panel or the empty tooltip of the template
    */
	public static Object createTooltip(TooltipTemplate tooltip, List<String> labels) {
      // create tooltip object. either panel or empty tooltip.
      return labels == null ?
         TooltipTemplate.createEmptyTooltip(tooltip) :
         ((labels.isEmpty()) ?
            TooltipTemplate.createEmptyTooltip(tooltip) : createTooltipPanel(tooltip, labels));
   }

   /**
    * Create, configure and return the tooltip panel object.
    *
    * @return JScrollPane object
    */
   private static Object createTooltipPanel(TooltipTemplate tooltip, List<String> labels) {
      // The list is sorted in place, so the caller's list is reordered. StringList callers pass
      // their own stored list.
      Collections.sort(labels);
      // Pick a singular or plural prefix as appropriate
      String prefix;
      // Only a size of exactly one uses the singular prefix; zero labels use the plural prefix.
      if (labels.size() == 1) {
         prefix = tooltip.singularPrefix;
      } else {
         prefix = tooltip.pluralPrefix;
      }

      // create lines of text each holding the text details
      StringBuilder tooltipText = new StringBuilder();
      for (String label : labels) {
         // Four non-breaking spaces indent each label below the prefix.
         tooltipText.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(label);
      }

      String tooltip_str;
      if (tooltip.isFocused()) {
         tooltip_str = Messages.formatMessage(focusedMeasureTooltip, prefix, tooltipText.toString());
      } else {
         tooltip_str = String.format(tooltipHtmlFormat, prefix, tooltipText.toString());
      }

      // create tooltip panel (use HTML-formatted label)
      JLabel toolTipPanelLabel = new JLabel(tooltip_str);
      // Keeps the text at the top when the viewport is taller than the label.
      toolTipPanelLabel.setVerticalAlignment(JLabel.TOP);
      JScrollPane toolTipPanel = new JScrollPane();
      toolTipPanel.getViewport().add(toolTipPanelLabel);

      // limit the size of the tooltip
      Dimension size = toolTipPanelLabel.getPreferredSize();
      if (size.getWidth() > maxTooltipWidth || size.getHeight() > maxTooltipHeight) {
         toolTipPanel.setPreferredSize(new Dimension(maxTooltipWidth, maxTooltipHeight));
      }
      // The pane and its viewport are both non-opaque, so the tooltip background shows through.
      toolTipPanel.setOpaque(false);
      toolTipPanel.getViewport().setOpaque(false);

      return toolTipPanel;
	}

   /**
    * The result is empty, with no error, when there is no observer or TPS model. Null ids are
    * skipped, so the result can be shorter than the input.
    */
   public static List<String> labelsForContracts(Collection<ContractID> contractIds) {
      List<String> labels = new ArrayList<>();

      RiskNavHost observer = Messages.getObserver();

      if (observer == null)
         return labels;

      ContractLookup tpsModel = observer.getTpsModel();

      if (tpsModel == null) {
         return labels;
      }

      for (ContractID id : contractIds) {
         if (id == null) {
            continue;
         }

         ContractPosition tpsPosition = tpsModel.find(id);
         // Uses the position label when the TPS model knows the contract, and otherwise falls back
         // to the directory lookup.
         String label = tpsPosition == null ? labelForContract(id) : tpsPosition.getLabel();

         labels.add(label);
      }

      return labels;
   }

   private static String labelForContract(ContractID id) {
      // Callers skip null ids before they get here.
      assert id != null;

      String jConLabel = null;
      Directory directory = Directory.getInstance();

      if (directory == null) {
         LogWriter.Warn(RiskNavTooltips.class, "No directory set", new Exception("Stack trace"));
      } else {
         jConLabel = directory.getIaAdapter().getJConQueryToolAdapter().getLabel(id.getConid());
      }

      // Falls back to the ContractID's toString when there is no directory or the lookup gives no
      // label.
      if (jConLabel == null) {
         jConLabel = id.toString();
      }

      return jConLabel;
   }

   /**
    * Sets a new list of conids to be listed in the tooltip and updates the tooltip text.
    *
    * @param comp The component at which the tooltip shows
    * @param missingConids A list of the missing contracts
    */
   public static void setMissingConidList(JComponent comp, List<String> missingConids) {
      // An existing StringList is stored as it is; any other list is wrapped; null stays null,
      // which stops the refresh listener from showing a dialog.
      StringList list = missingConids == null ? null :
         (missingConids instanceof StringList) ? (StringList)missingConids : new StringList(missingConids);
      comp.putClientProperty(missingConidsProperty, list);
      updateTooltip(comp, missingConids);
   }

   private static void updateTooltip(JComponent comp, List<String> missingConids) {
      Object focusedTooltipProperty = comp.getClientProperty(focusConfigProperty);

      if (focusedTooltipProperty instanceof CountTooltip) {
         // A null list counts as 0, which CountTooltip turns into its invalid-count text.
         int failedCount = missingConids == null ? 0 : missingConids.size();
         CountTooltip toolTip = (CountTooltip)focusedTooltipProperty;
         toolTip.setFailedCount(failedCount);
         // The tooltip is changed only when the configured template is a CountTooltip; other
         // templates keep their current text.
         comp.setToolTipText(tooltipText(toolTip));
      }
   }

   /**
    * Returns the text of the count tooltip configured at the component.
    *
    * @param comp The component at which the tooltip shows
    * @param defaultTooltip The tooltip returned if no count tooltip is configured
    * @return The text of the configured count tooltip or the default tooltip
    */
   public static String getTooltipOrDefault(JComponent comp, String defaultTooltip ) {
      Object focusedTooltipProperty = comp.getClientProperty(focusConfigProperty);

      if (!(focusedTooltipProperty instanceof CountTooltip)) {
          return defaultTooltip;
      }

      CountTooltip toolTip = (CountTooltip)focusedTooltipProperty;

      return toolTip.getText();
   }

   /**
    * Gives the icon button the icon of the first id, if any, and the translated tooltip of the
    * tooltip id; no tooltip for none.
    */
   public static void applyTooltips(JComponent button, List<String> icons, String tooltipsId) {
      if (button == null) {
         return;
      }
      if (icons != null && !icons.isEmpty() && button instanceof AbstractButton) {
         ((AbstractButton)button).setIcon(IconRegistry.getIcon(icons.get(0)));
      }
      button.setToolTipText(tooltipsId == null ? null : Messages.getText(tooltipsId));
   }

   /**
    * Disables the tooltip while the modal dialog is shown and
    * enables it back again after the dialog closes.
    *
    * @param comp The parent component of the dialog
    * @param message The message to display
    */
   static void showMessageDialog(JComponent comp, Object message) {
      // Tooltips are turned off for the whole application while the modal dialog blocks, then
      // turned back on. If the dialog throws, they stay off.
      ToolTipManager.sharedInstance().setEnabled(false);
      JOptionPane.showMessageDialog(comp, message);
      ToolTipManager.sharedInstance().setEnabled(true);
   }
}
