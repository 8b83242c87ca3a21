/*
 * Keeps the text labels of a price-scan chart: a list of labels for each price-scan dataset, plus
 * fixed hint, series, primary, what-if and category labels, all created once in the constructor
 * and reused afterwards. updateLabels sets each label's text from the host's selected row and from
 * whether the matching dataset series holds usable points. It then anchors each labelled
 * annotation at the first defined point of its series and spreads those inside the visible domain
 * range vertically, so that neighbours sit at least ten pixels apart. addAnnotationsToPlot and
 * setCategoryLabelVisible attach labels to the host's XYPlot. The constructor sets only paints and
 * anchors, so fonts come from applyFonts.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Lists;
import com.solvirix.riskNav.margin.VolCoord2LabelGenerator;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.theoreticalprice.VolCoord2TPSAggregationTools;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;

import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import ji18n.RiskNavLanguage;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

import riskenv.ia.PriceScanIf.PriceScanType;

public class PriceScanAnnotations
{
   private static final int LABEL_OFFSET = 10;
   /**
    * Translated once when the class loads; updateHint shows it unless the host hides the hint.
    */
   private static final String rightClickHint = RiskNavLanguage.getInstance().translate("RiskNav.RightClickToSelectPlot");
   
   /* package */ static final String defaultCloseLabel = Messages.get("DefaultCloseLabel");
   
   /**
    * Every id here must be a price-scan dataset, because the constructor iterates its label list
    * with no null check.
    */
   private final static List<PriceScanPlot.DatasetId> datasetIds;

   static    //--- Order in which the per-dataset annotations are collected into allAnnotations.
   {
      final List<PriceScanPlot.DatasetId> ids
         = Arrays.asList(
            PriceScanPlot.DatasetId.PrimaryCLS,
            PriceScanPlot.DatasetId.PrimaryOsaClsVolCoord,
            PriceScanPlot.DatasetId.PrimaryOsaRegular,
            PriceScanPlot.DatasetId.PrimaryOsaRecent,
            PriceScanPlot.DatasetId.PrimaryOsaVolCoord,
            PriceScanPlot.DatasetId.PrimaryOsaCustomDate,
            PriceScanPlot.DatasetId.SecondaryCLS,
            PriceScanPlot.DatasetId.SecondaryOsaClsVolCoord,
            PriceScanPlot.DatasetId.SecondaryOsaRegular,
            PriceScanPlot.DatasetId.SecondaryOsaRecent,
            PriceScanPlot.DatasetId.SecondaryOsaVolCoord,
            PriceScanPlot.DatasetId.SecondaryOsaCustomDate
         );

      datasetIds = Collections.unmodifiableList(ids);
   }

   /**
    * Supplies the plot, datasets, selected row, background paint and current time; nothing read
    * from it is cached here.
    */
   private final PriceScanChart host;
   /**
    * Placed at (0.5, 0.5) in data coordinates; only updateHint changes its text.
    */
   private final XYTextAnnotation hintAnnotation;
   /**
    * volUp, volDown and tDown mark series 2, 3 and 4 of the primary CLS dataset and show text only
    * when no secondary CLS dataset exists.
    */
   private final XYTextAnnotation volUpLabel;
   private final XYTextAnnotation volDownLabel;
   private final XYTextAnnotation tDownLabel;
   /**
    * primaryLabel and whatIfLabel mark series 1 of the primary and secondary CLS datasets.
    */
   private final XYTextAnnotation primaryLabel;
   private final XYTextAnnotation whatIfLabel;
   /**
    * Not in allAnnotations and not added by addAnnotationsToPlot; it is attached and removed only
    * through setCategoryLabelVisible.
    */
   private final XYTextAnnotation categoryLabel;
   
   /**
    * Has an entry only for ids whose isPricescanDataset is true, each an unmodifiable list sized
    * by the id's plot label count; label i normally belongs to series i of that dataset.
    */
   private final Map<PriceScanPlot.DatasetId,List<XYTextAnnotation>> datasetAnnotations;
   /**
    * Every per-dataset label in datasetIds order, then the tDown, volDown, volUp, primary and
    * what-if labels; the hint and category labels are excluded.
    */
   private final List<XYTextAnnotation> allAnnotations;
   /**
    * Decides the order of the sorted set that spreadAnnotations walks.
    */
   private final Comparator<XYTextAnnotation> annotationComparator;
   
   private XYPlot getPlot()
   {
      return this.host.getPlot();
   }
   
   /**
    * Ids without price-scan labels have no map entry, so the lookup result goes through
    * Lists.notNull.
    */
   List<XYTextAnnotation> getAnnotations(final PriceScanPlot.DatasetId id)
   {
      return Lists.notNull(this.datasetAnnotations.get(id));
   }
   
   public PriceScanAnnotations(final PriceScanChart host)
   {
      // Texts start empty and coordinates are placeholders; updateHint and updateLabels set them
      // later.
      this.hintAnnotation = new XYTextAnnotation("", 0.5, 0.5);
      this.volUpLabel = new XYTextAnnotation("", 0.0, 0.0);
      this.volDownLabel = new XYTextAnnotation("", 0.0, 0.0);
      this.tDownLabel = new XYTextAnnotation("", 0.0, 0.0);
      this.primaryLabel = new XYTextAnnotation("", 0.0, 0.0);
      this.whatIfLabel = new XYTextAnnotation("", 0.0, 0.0);
      // The category label is the only one whose text is fixed at construction.
      this.categoryLabel = new TooltipTextAnnotation(
         RiskNavLanguage.getInstance().translate("RiskNav.SelectProductCategoryToPopulatePlot"),
         0.0, 0.5);

      this.datasetAnnotations = new EnumMap<>(PriceScanPlot.DatasetId.class);
      this.annotationComparator = new AnnotationComparator(this);
      this.host = host;

      for (final PriceScanPlot.DatasetId id : PriceScanPlot.DatasetId.values())
      {
         // The label count comes from the id itself, so these lists never change size afterwards.
         if (id.isPricescanDataset())
         {
            //--- Using the plotLabelCount, create the PriceScan dataset hint objects.
            final List<XYTextAnnotation> list = new ArrayList<>(id.getPlotLabelCount());

            for (int i = 0; i < id.getPlotLabelCount(); i++)
            {
               final XYTextAnnotation temp = new XYTextAnnotation("", 0.0, 0.0);
               // A bottom-right anchor places the text up and to the left of the data point it is
               // set on.
               temp.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
               list.add(temp);
            }
            this.datasetAnnotations.put(id, Collections.unmodifiableList(list));
         }
      }
 
      {
         categoryLabel.setTextAnchor(TextAnchor.CENTER);
         categoryLabel.setPaint(ChartColors.getPlotColor(PlotColor.CATEGORY));

         // Painted with the host background paint rather than a plot colour.
         primaryLabel.setPaint(host.getBackgroundPaint());
         
         this.whatIfLabel.setPaint(ChartColors.getPlotColor(PlotColor.WHATIF));

         this.tDownLabel.setPaint(ChartColors.getPlotColor(PlotColor.TDOWN));

         volDownLabel.setPaint(ChartColors.getPlotColor(PlotColor.VOLDOWN));
         
         volUpLabel.setPaint(ChartColors.getPlotColor(PlotColor.VOLUP));
      }
      
      // Must run after the map is filled, since each datasetIds entry is looked up and iterated
      // directly.
      final List<XYTextAnnotation> list = new LinkedList<XYTextAnnotation>();
      for (final PriceScanPlot.DatasetId datasetId : datasetIds)
      {
         for (final XYTextAnnotation text : this.datasetAnnotations.get(datasetId))
         {
            list.add(text);
         }
      }
      
      list.add(this.tDownLabel);
      list.add(this.volDownLabel);
      list.add(this.volUpLabel);
      list.add(this.primaryLabel);
      list.add(this.whatIfLabel);
      // Copied into an ArrayList and wrapped as unmodifiable, so the list handed out by
      // allAnnotationsOf cannot be changed through it.
      this.allAnnotations = Collections.unmodifiableList(new ArrayList<>(list));
   }
   
   /**
    * Attaches the hint and the five fixed labels only; per-dataset labels and the category label
    * are not added here.
    */
   void addAnnotationsToPlot()
   {
      getPlot().addAnnotation(this.hintAnnotation);
      getPlot().addAnnotation(this.primaryLabel);
      getPlot().addAnnotation(this.whatIfLabel);
      getPlot().addAnnotation(this.tDownLabel);
      getPlot().addAnnotation(this.volDownLabel);
      getPlot().addAnnotation(this.volUpLabel);
   }
   
   /**
    * The five fixed labels share the primary CLS font, and each dataset label takes its own id's
    * font.
    */
   public void applyFonts()
   {
      this.hintAnnotation.setFont(MenuItemFactory.hintFontSource.getFont());
      this.categoryLabel.setFont(MenuItemFactory.categoryFontSource.getFont());
      {
         final Font font = PriceScanPlot.DatasetId.PrimaryCLS.getFont();
         primaryLabel.setFont(font);
         whatIfLabel.setFont(font);
         tDownLabel.setFont(font);
         volDownLabel.setFont(font);
         volUpLabel.setFont(font);
      }
      for (final PriceScanPlot.DatasetId id : PriceScanPlot.DatasetId.values())
      {
         Lists.notNull(this.datasetAnnotations.get(id)).forEach(annotation -> applyFont(id, annotation));
      }
   }
   
   void updateHint()
   {
      this.hintAnnotation.setText(this.host.isHintHidden() ? "" : rightClickHint);
   }
   
   /**
    * Texts are set before positions because findAnchorPoint skips labels with empty text, so only
    * visible labels are placed and spread.
    */
   void updateLabels()
   {
      final InstrumentFlags selectedRow = this.host.getSelectedRow();
      // With no selected row nothing is updated, not even the hint.
      if (selectedRow == null)
      {
         return;
      }
      
      updateHint();
      
      // Each fixed label shows the close text only when its row flag holds and its series has
      // data.
      this.volUpLabel.setText(selectedRow.isShortable() && hasPrimaryItems(2) ? defaultCloseLabel : "");
      this.volDownLabel.setText(selectedRow.isSettled() && hasPrimaryItems(3) ? defaultCloseLabel : "");
      this.tDownLabel.setText(selectedRow.isPriced() && hasPrimaryItems(4) ? defaultCloseLabel : "");
      this.primaryLabel.setText(selectedRow.isExercisable() && hasItemsAt(PriceScanPlot.DatasetId.PrimaryCLS, 1) ? defaultCloseLabel : "");
      this.whatIfLabel.setText(selectedRow.isExercisable() && hasItemsAt(PriceScanPlot.DatasetId.SecondaryCLS, 1) ? defaultCloseLabel : "");
      // Label 0 is read directly, so each CLS dataset needs a label list with at least one entry.
      this.datasetAnnotations.get(PriceScanPlot.DatasetId.PrimaryCLS).get(0).setText(
         selectedRow.isCombo() && hasSeriesData(PriceScanPlot.DatasetId.PrimaryCLS) ? defaultCloseLabel : "");
      this.datasetAnnotations.get(PriceScanPlot.DatasetId.SecondaryCLS).get(0).setText(
         selectedRow.isMarginable() && hasSeriesData(PriceScanPlot.DatasetId.SecondaryCLS) ? defaultCloseLabel : "");
      
      // The VolCoord2 datasets get scan-type descriptions rather than the close label.
      updateSeriesLabels(PriceScanPlot.DatasetId.PrimaryClsVolCoord2);
      updateSeriesLabels(PriceScanPlot.DatasetId.SecondaryClsVolCoord2);
      // Each OSA id must also map to a label list; the text of label 0 comes from the host's scan
      // names.
      for (final PriceScanPlot.DatasetId id : PriceScanPlot.DatasetId.values())
      {
         if (id.isOsa())
         {
            final boolean has = hasSeriesData(id);
            this.datasetAnnotations.get(id).get(0).setText(has ? this.host.getScanNames().labelFor(id) : "");
         }
      }

      // Ten pixels expressed in range units; at zero, positioning is skipped and labels keep their
      // earlier coordinates.
      final double labelOffsetValue = getLabelOffsetValue();
      if (labelOffsetValue > 0.0)
      {
         // Labels the comparator ranks as equal collapse into one entry of this set, and only that
         // entry is spread.
         final SortedSet<XYTextAnnotation> sortedSet = new TreeSet<XYTextAnnotation>(this.annotationComparator);
         final Range xRange = getPlot().getDomainAxis().getRange();
         for (final PriceScanPlot.DatasetId id3 : PriceScanPlot.DatasetId.values())
         {
            if (id3.isPricescanDataset())
            {
               int n2 = 0;
               for (final XYTextAnnotation annotation : this.datasetAnnotations.get(id3))
               {
                  // The label index doubles as the series index, apart from the marker shift in
                  // positionAnnotation.
                  positionAnnotation(id3, xRange, sortedSet, n2++, annotation);
               }
            }
         }
         
         // Fixed labels are anchored on the same series whose data decided their text.
         positionAnnotation(PriceScanPlot.DatasetId.PrimaryCLS, xRange, sortedSet,     2, this.volUpLabel);
         positionAnnotation(PriceScanPlot.DatasetId.PrimaryCLS, xRange, sortedSet,     3, this.volDownLabel);
         positionAnnotation(PriceScanPlot.DatasetId.PrimaryCLS, xRange, sortedSet,     4, this.tDownLabel);
         positionAnnotation(PriceScanPlot.DatasetId.PrimaryCLS, xRange, sortedSet,     1, this.primaryLabel);
         positionAnnotation(PriceScanPlot.DatasetId.SecondaryCLS, xRange, sortedSet,     1, this.whatIfLabel);
         spreadAnnotations(sortedSet, this.getPlot().getRangeAxis().getRange(), labelOffsetValue);
      }
   }
   
   void setCategoryLabelVisible(final boolean visible)
   {
      if (visible)
      {
         addAnnotationOnce(this.categoryLabel);
      }
      else
      {
         getPlot().removeAnnotation(this.categoryLabel);
      }
   }
   
   /**
    * Checking the plot's current annotations stops the label from being attached twice when
    * visibility is set to true repeatedly.
    */
   private void addAnnotationOnce(final XYTextAnnotation annotation)
   {
      final XYPlot plot = getPlot();
      if (!plot.getAnnotations().contains(annotation))
      {
         plot.addAnnotation(annotation);
      }
   }
   
   /**
    * Label slots count only non-marker scan types, so annIndex trails the series index i after a
    * skipped marker. Example: types [up, marker, down] put series 0 in slot 0 and series 2 in slot
    * 1.
    */
   private void updateSeriesLabels(final PriceScanPlot.DatasetId datasetId)
   {
      final List<XYTextAnnotation> narrowedList = this.datasetAnnotations.get(datasetId);
      final TheoreticalPriceDataset2 tpDataset = this.host.getDataset(datasetId);
      // Without a dataset, every label in the list is cleared so that no stale text remains.
      if (tpDataset == null)
      {
         for (final XYTextAnnotation text : narrowedList)
         {
            text.setText("");
         }
         return;
      }
      final List<PriceScanType> types = tpDataset.getScanTypes();
      int annIndex = 0;
      for (int i = 0; i < types.size(); i++)
      {
         final PriceScanType type = types.get(i);
         final boolean isMarked = VolCoord2TPSAggregationTools.PRICE_GRID_MARKER_SERIES.contains(type);

         //--- Marker series get no label of their own.
         if (isMarked)
         {
            continue;
         }
         // Text is set only when the row shows all scan types and series i has a usable point;
         // otherwise the next slot, if one remains, is blanked.
         if (this.host.getSelectedRow().showsAllScanTypes() && hasItemsAt(datasetId, i))
         {
            final String describeType = describeType(type);
            narrowedList.get(annIndex++).setText(describeType);
         }
         else if (annIndex < narrowedList.size())
         {
            narrowedList.get(annIndex++).setText("");
         }
      }
   }
   
   /**
    * Only the price grid up and down types get text, and any other type returns
    * PlotLegend.EMPTY_TEXT. With no volatility product name the equity notes are used; otherwise
    * the name is formatted into the message.
    */
   private String describeType(final PriceScanType type)
   {
      String result = PlotLegend.EMPTY_TEXT;
      switch (type)
      {
         case PS_TYPE_PRICE_GRID_UP:
         {
            final String productName = this.findVolatilityProductName();
            if (productName == null)
            {
               result = VolCoord2LabelGenerator.equityUpNote;
               break;
            }
            result = Messages.format("MarginNotes.VolCoord2SPXUp",  new Object[] { productName });
            break;
         }

         case PS_TYPE_PRICE_GRID_DOWN:
         {
            final String productName = this.findVolatilityProductName();
            if (productName == null)
            {
               result = VolCoord2LabelGenerator.equityDownNote;
               break;
            }
            result = Messages.format("MarginNotes.VolCoord2SPXDown",  new Object[] { productName });
            break;
         }
      }
      return result;
   }
   
   /**
    * Returns the root contract's name only when the active product is a volatility product whose
    * root is not one. An invalid contract id or any other case gives null, which describeType
    * treats as the equity case.
    */
   private String findVolatilityProductName()
   {
      final ContractID contractId = this.host.getActiveProduct().getContractId();
      if (!ContractID.isValidConId(contractId))
      {
         return null;
      }
      
      TpsContract tpsContract = TpsRegistry.lookup(contractId).getContract();
      if (tpsContract.getCategory() != TabCategory.VolatilityProducts)
      {
         return null;
      }
      //--- Walk up to the root contract; its name is used unless it is itself a volatility product.
      while (tpsContract.getParent() != null)
      {
         tpsContract = tpsContract.getParent();
      }
      if (tpsContract.getCategory() == TabCategory.VolatilityProducts)
      {
         return null;
      }
      return tpsContract.getName();
   }
   
   /**
    * Moves the annotation to its series anchor and collects it only if the anchor's x lies inside
    * xRange. A missing dataset, empty text or a series with no defined point leaves the annotation
    * where it was.
    */
   private void positionAnnotation(final PriceScanPlot.DatasetId id, final Range xRange, final SortedSet<XYTextAnnotation> sortedSet, final int n, final XYTextAnnotation annotation)
   {
      //--- Find the TheoreticalPriceDataset2 using the given Dataset Id and return immediately if it is not found.
      final TheoreticalPriceDataset2 dataset = this.host.getDataset(id);
      if (dataset == null)
      {
         return;
      }
      
      //--- Identify the anchor point for the label.
      final boolean isLabelText = !"".equals(annotation.getText());
      int scanNum = n;
      // When series n of a VolCoord2 dataset is a price grid marker series, the anchor comes from
      // series n + 2; for example, a marker at index 1 sends the lookup to series 3.
      if (id == PriceScanPlot.DatasetId.PrimaryClsVolCoord2 || id == PriceScanPlot.DatasetId.SecondaryClsVolCoord2)
      {
         if (hasMarkerPoints(dataset.getScanTypes(), n))
         {
            scanNum = n + 2;
         }
      }
      final Point2D.Double anchor = findAnchorPoint(isLabelText, dataset, scanNum);
      if (anchor == null)
      {
         return;
      }
      
      annotation.setX(anchor.getX());
      annotation.setY(anchor.getY());
      final boolean contains = xRange.contains(anchor.getX());
      if (contains)
      {
         sortedSet.add(annotation);
      }
   }
   
   /**
    * True when some marker type's first index in scanTypes equals scanNum; a null list gives
    * false.
    */
   private static boolean hasMarkerPoints(final List<PriceScanType> scanTypes, final int scanNum)
   {
      if (scanTypes != null)
      {
         for (final PriceScanType type : VolCoord2TPSAggregationTools.PRICE_GRID_MARKER_SERIES)
         {
            final boolean b = scanTypes.contains(type);
            if (b && scanNum == scanTypes.indexOf(type))
            {
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Keeps consecutive labels at least n apart in set order. Comparisons with the NaN start value
    * are false, so the first label handled keeps its y. Upward example with n = 0.5 and y values
    * 1.0, 1.2 and 2.0: 1.0 stays, 1.2 becomes 1.5, and 2.0 already equals 1.5 + 0.5, so it stays.
    */
   private static void spreadAnnotations(final SortedSet<XYTextAnnotation> sortedSet, final Range range, final double n)
   {
      if (sortedSet.size() <= 0)
      {
         return;
      }
      // If the first label in set order lies above the range centre, labels move down from the
      // last one, each kept at least n below the one handled before it.
      final boolean b = sortedSet.first().getY() > range.getCentralValue();
      final XYTextAnnotation[] array = sortedSet.toArray(new XYTextAnnotation[0]);
      double n2 = Double.NaN;
      if (b)
      {
         //--- Push labels downwards, starting from the last one.
         for (int j = array.length - 1; j >= 0; --j)
         {
            final XYTextAnnotation annotation = array[j];
            if (annotation.getY() + n > n2)
            {
               annotation.setY(n2 - n);
            }
            n2 = annotation.getY();
         }
         return;
      }
      //--- Push labels upwards, starting from the first one.
      for (int j = 0; j < array.length; ++j)
      {
         final XYTextAnnotation annotation = array[j];
         if (annotation.getY() < n2 + n)
         {
            annotation.setY(n2 + n);
         }
         n2 = annotation.getY();
      }
   }
   
   /**
    * True only when there is no secondary CLS dataset, a primary CLS dataset exists and its series
    * n has more than one item; unlike hasItemsAt, the y values are not checked.
    */
   private boolean hasPrimaryItems(final int n)
   {
      final TheoreticalPriceDataset2 primaryDataset = this.host.getDataset(PriceScanPlot.DatasetId.PrimaryCLS);
      final TheoreticalPriceDataset2 secondaryDataset = this.host.getDataset(PriceScanPlot.DatasetId.SecondaryCLS);
      if (secondaryDataset != null)
      {
         return false;
      }
      if (primaryDataset == null)
      {
         return false;
      }
      return primaryDataset.getItemCount(n) > 1;
   }
   
   /**
    * Moves the axis centre's screen position by 10 px and maps it back, giving the gap in range
    * units. On a linear axis drawn over 200 px with range 0 to 100, 10 px equals 5 units.
    */
   private double getLabelOffsetValue()
   {
      final Rectangle2D area = this.host.getChartRenderingInfo().getChartArea();
      final ValueAxis rangeAxis = this.getPlot().getRangeAxis();
      final double centralValue = rangeAxis.getRange().getCentralValue();
      final double n = rangeAxis.valueToJava2D(centralValue, area, RectangleEdge.LEFT) - 10;
      return Math.abs(centralValue - rangeAxis.java2DToValue(n, area, RectangleEdge.LEFT));
   }
   
   /**
    * Series 0 stands for the whole dataset here.
    */
   private boolean hasSeriesData(final PriceScanPlot.DatasetId datasetId)
   {
      return this.hasItemsAt(datasetId, 0);
   }
   
   /**
    * True only when the dataset exists and has a series n with at least two items, one of whose y
    * values is non-null and not NaN.
    */
   private boolean hasItemsAt(final PriceScanPlot.DatasetId datasetId, final int n)
   {
      final TheoreticalPriceDataset2 tpDataset = this.host.getDataset(datasetId);
      if (tpDataset == null)
      {
         return false;
      }
      if (tpDataset.getSeriesCount() > n)
      {
         final int itemCount = tpDataset.getItemCount(n);
         if (itemCount >= 2)
         {
            for (int i = 0; i < itemCount; ++i)
            {
               final Number y = tpDataset.getY(n, i);
               if (y != null && !Double.isNaN(y.doubleValue()))
               {
                  return true;
               }
            }
         }
      }
      return false;
   }
   
   /**
    * b tells whether the label has text; with no text, a null dataset or an empty series n, no
    * anchor is returned. Otherwise the anchor starts as the first item whose x and y are both not
    * NaN, and is null if there is no such item.
    */
   private Point2D.Double findAnchorPoint(final boolean b, final TheoreticalPriceDataset2 tpDataset, final int n)
   {
      if (b && tpDataset != null && tpDataset.getItemCount(n) > 0)
      {
         double n2 = Double.NaN;
         double n3 = Double.NaN;
         boolean b2 = false;
         final int itemCount = tpDataset.getItemCount(n);
         //--- First point with both coordinates defined.
         for (int i = 0; i < itemCount; ++i)
         {
            n2 = tpDataset.getX(n, i).doubleValue();
            n3 = tpDataset.getY(n, i).doubleValue();
            if (!Double.isNaN(n2) && !Double.isNaN(n3))
            {
               b2 = true;
               break;
            }
         }
         if (!b2)
         {
            return null;
         }
         // Clipping moves the anchor to the current time when that time lies before the first
         // defined x, taking y from the first item whose x is earlier. If no item is earlier, the
         // first defined y is kept. Example: items (5, 2) then (1, 4) with current time 3 give the
         // anchor (3, 4).
         if (this.host.isClippedToCurrentTime())
         {
            final double currentTime = this.host.getCurrentTime();
            if (currentTime < n2)
            {
               n2 = currentTime;
               final int itemCount2 = tpDataset.getItemCount(n);
               for (int j = 0; j < itemCount2; ++j)
               {
                  final boolean b3 = tpDataset.getX(n, j).doubleValue() < currentTime;
                  if (b3)
                  {
                     n3 = tpDataset.getY(n, j).doubleValue();
                     break;
                  }
               }
            }
         }
         return new Point2D.Double(n2, n3);
      }
      return null;
   }
   
   private static void applyFont(final PriceScanPlot.DatasetId datasetId, final XYTextAnnotation annotation)
   {
      annotation.setFont(datasetId.getFont());
   }
   
   /**
    * Package-level static access to the unmodifiable combined list, returned as a raw List.
    */
   static List allAnnotationsOf(final PriceScanAnnotations annotations)
   {
      return annotations.allAnnotations;
   }
}
