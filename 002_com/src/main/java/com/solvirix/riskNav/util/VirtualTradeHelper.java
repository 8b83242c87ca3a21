/*
 * Turns position edits into virtual trades: resizing, including, excluding or closing positions,
 * or re-offering all virtual trades of a portfolio. Each public entry builds a set of ComboConIDs
 * and a size function, keeps tradeable contracts with valid nonzero sizes and passes the map to
 * showAllowVirtualTradeDialog. That method adds trades without a finite price at once and, for a
 * RiskNavFrame, queues the priced ones as a pending job and asks the user unless a decision is
 * already known. Running the job removes each priced position from the central portfolio and books
 * its negated value as virtual cash. Nothing happens unless FeatureFlags.isVirtualTradingEnabled
 * is true.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Maps;
import com.ib.jolt.util.data.Tuple2;
import com.ib.jolt.util.log.LogWriter;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import riskenv.Directory;
import riskenv.ia.ExcludedPositionsIf;
import riskenv.ia.VirtualPortfolioIf;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

public enum VirtualTradeHelper
{
    /**
     * An enum with no constants has no instances; it serves only as a holder for static methods.
     */
    ;

    private static boolean isVirtualTradeable(ComboConID conid)
    {
        return isVirtualTradeable(TpsRegistry.getContract(conid.getConid()));
    }

    /**
     * Tradeable means a known contract, virtual trading switched on, an asset type other than CASH
     * and not restricted by DbUtils.
     */
    private static boolean isVirtualTradeable(TpsContract contract)
    {
        return contract != null && FeatureFlags.isVirtualTradingEnabled() && contract.getAssetType() != AssetType.CASH && !DbUtils.isRestricted(contract);
    }

    public static void saveUserChangedDefaultAction()
    {
        ConfigManager.instance.get().setGlobalProperty("allowVirtualTradeUserChanged", Boolean.toString(true));
    }

    /**
     * Splits the positions: no contract, or a NaN or infinite price, counts as having no price.
     */
    private static Predicate<Entry<ComboConID, Double>> HAS_PRICE = e ->
    {
        TpsContract contract = TpsRegistry.lookupContract(e.getKey().getConid());
        return contract != null && Double.isFinite(contract.getPrice());
    };

    /**
     * The single contract is traded with the given size.
     */
    public static void editPositionSize(RiskNavContext context, VirtualPortfolioIf vpi, double size, ContractID conid)
    {
        doVirtualTradesIfNeeded(context, vpi, Collections.singleton(ComboConID.of(conid)), c -> size);
    }
    public static void editPositionSize(RiskNavContext context, VirtualPortfolioIf vpi, Map<ComboConID, Double> batch)
    {
        // The keys come from the batch itself, so batch::get returns each key's own size.
        doVirtualTradesIfNeeded(context, vpi, batch.keySet(), batch::get);
    }

    public static void doVirtualTradesOfPortfolio(RiskNavContext context)
    {
        Optional<VirtualPortfolioIf> opt = Messages.getVirtualPortfolio(context);
        if (!opt.isPresent())
            return;
        VirtualPortfolioIf vpi = opt.get();
        // The removed trades come back as a map of sizes; if any key is tradeable the whole map is
        // offered again, and unpriced entries are then re-added directly.
        Map<ComboConID, Double> closed = vpi.removeAllVirtualTrades();
        if (closed.isEmpty())
            return;

        if (closed.keySet().stream().anyMatch(VirtualTradeHelper::isVirtualTradeable))
        {
            showAllowVirtualTradeDialog(context, closed, vpi);
        }
    }

    public static void includePositions(RiskNavContext context, Set<Tuple2<String, Integer>> selectedPositions, VirtualPortfolioIf vpi)
    {
        ExcludedPositionsIf excludedPositions = vpi.getExcludedPositions();
        // Without an excluded-positions store there is nothing to include, and the method returns.
        if (excludedPositions == null)
            return;
        // Each position gets the size recorded for its combo key and conid in the excluded
        // positions, so including it brings that size back.
        doVirtualTradesIfNeeded(context,vpi, getSelectedComboConIDList(selectedPositions), conid -> excludedPositions.get(conid.getComboKeyId(), conid.getConid()));
    }

    public static void excludePositions(RiskNavContext context, Set<Tuple2<String, Integer>> selectedPositions, VirtualPortfolioIf vpi)
    {
        // Excluding trades each selected position down to zero through the closing size.
        doVirtualTradesIfNeeded(context, vpi, getSelectedComboConIDList(selectedPositions), getCloseTradeSize(vpi));
    }

    public static void closePositions(RiskNavContext context, List<ComboTuple> selectedPositions, VirtualPortfolioIf vpi)
    {
        // Only the ComboConID half (b) of each selected tuple is used.
        doVirtualTradesIfNeeded(context, vpi, selectedPositions.stream().map(Tuple2::b).collect(Collectors.toList()), getCloseTradeSize(vpi));
    }

    /**
     * Returns the opposite of the current position size, so the virtual trade brings the position to 0.
     */
    private static Function<ComboConID, Double> getCloseTradeSize(VirtualPortfolioIf vpi)
    {
        // A position of 5 gives a trade of -5.0, and one of -3 gives 3.0.
        return conid -> -1.0 * vpi.getPositionSize(conid.getComboKeyId(), conid.getConid().getConid());
    }

    private static void doVirtualTradesIfNeeded(RiskNavContext context,
                                                VirtualPortfolioIf portfolio,
                                                Collection<ComboConID> conids,
                                                Function<ComboConID, Double> sizeProvider)
    {
        if (!FeatureFlags.isVirtualTradingEnabled())
            return;

        // sizeProvider runs twice for each kept conid, once in the filter and once for the value;
        // a repeated ComboConID in conids makes toMap throw IllegalStateException.
        Map<ComboConID, Double> toTrade = conids.stream()
                                                .filter(VirtualTradeHelper::isVirtualTradeable)
                                                .filter(c -> Doubles.isValidNonZero(sizeProvider.apply(c)))
                                                .collect(Collectors.toMap(Function.identity(), sizeProvider));

        // An empty map reaches the dialog method, which then does nothing.
        showAllowVirtualTradeDialog(context, toTrade, portfolio);
    }

    private static void doVirtualTrades(VirtualPortfolioIf vpi, Map<ComboConID, Double> batch)
    {
        for (Entry<ComboConID, Double> entry : batch.entrySet())
        {
            // Zero, invalid and non-finite quantities are skipped.
            if (Doubles.isValidNonZero(entry.getValue()))
            {
                double quantity = entry.getValue();
                if (Double.isFinite(quantity))
                {
                    ComboConID combo = entry.getKey();
                    TpsContract contract = TpsRegistry.lookupContract(combo.getConid());
                    if (contract != null)
                    {
                        // The price is read afresh when this runs; a NaN price makes it fall back
                        // to adding the size to the virtual portfolio.
                        if (!Double.isNaN(contract.getPrice()))
                        {
                            doVirtualTrade(vpi.getName(), quantity, contract);
                        }
                        else
                        {
                            addVirtualTradeIfStillAlive(vpi, combo, quantity);
                        }
                    }
                    else
                    {
                        addVirtualTradeIfStillAlive(vpi, combo, quantity);
                    }
                }
            }
        }
    }

    private static void addVirtualTradeIfStillAlive(VirtualPortfolioIf vpi, ComboConID combo, Double quantity)
    {
        // A null combo adds nothing, and so does a position the central portfolio no longer holds.
        if (combo != null)
        {
            // only add the trade if the position still exists
            boolean isAlive = ((DefaultCentralPo) Messages.getCentralPo()).isPositionAlive(combo.getConid());
            if (isAlive)
            {
                vpi.addVirtualTradeSize(combo, quantity);
            }
        }
    }

    /**
     * Removes the position and books the value of the trade as virtual cash.
     */
    private static void doVirtualTrade(String name, double quantity, TpsContract contract)
    {
        if (contract == null)
            return;

        // An untradeable contract keeps its position and books no cash.
        if (!isVirtualTradeable(contract))
            return;

        ((DefaultCentralPo) Messages.getCentralPo()).removePosition(contract.getConid());

        LogWriter.Debug(Messages.class, "Virtual trading removed position ", contract.getConid(), quantity);

        double price = contract.getPrice();

        double priceMultiplier = 1.0;
        // Example: face amount 100 gives a multiplier of 10; a price of 98 plus accrued interest
        // of 1.5 gives 99.5, then times the price factor if one is set.
        if (contract.getAssetType().isFixedIncome())
        {
            //convert per 1000 nominal units to per 1 unit
            priceMultiplier = 1000.0 / contract.getFaceAmount();
            if (Doubles.isValid(contract.getAccruedInterest()))
            {
                price += contract.getAccruedInterest();
            }
            if (contract.getPriceFactor() != null)
            {
                price *= contract.getPriceFactor();
            }
        }
        //incorporate any additional multiplier
        price = price * priceMultiplier * quantity * contract.getMultiplier();

        // Example: price 99.5, face 1000, quantity 10 and multiplier 1 give 995, so the cash
        // impact is -995; a negative quantity, which closes a long position, credits cash instead.
        double factor = -1;

        double impactValue = factor * price;

        // A zero value, such as from a zero price, books no cash entry.
        if (impactValue != 0)
        {
            LogWriter.Info(VirtualTradeHelper.class, "VirtualTrade cash", name, contract.getCurrency(), impactValue);
            Messages.getCentralPo().getCashManager().addCash(null, name, contract.getCurrency(), impactValue);
        }
    }

    private static List<ComboConID> getSelectedComboConIDList(Set<Tuple2<String, Integer>> selectedPositions)
    {
        // Each tuple holds a combo key string (a) and an integer id (b); ids of zero or below are
        // dropped, and the rest become ComboConID.of(id, key).
        return selectedPositions.stream()
                //filter selection type
                .filter(p -> p.b() > 0)
                // convert to combokeys
                .map(p -> ComboConID.of(p.b(), p.a()))
                .collect(Collectors.toList());
    }

    private static void showAllowVirtualTradeDialog(RiskNavContext context, Map<ComboConID, Double> positions, VirtualPortfolioIf vpi)
    {
        // A null context or portfolio, switched-off trading, or a null or empty map makes the call
        // do nothing.
        if (context != null && FeatureFlags.isVirtualTradingEnabled() && !Maps.notNull(positions).isEmpty() && vpi != null)
        {
            // partitioningBy always fills both the TRUE and the FALSE key, with an empty map if
            // needed.
            Map<Boolean, Map<ComboConID, Double>> partitionedPositions = positions.entrySet().stream()
                                                                                  .collect(Collectors.partitioningBy(HAS_PRICE,
                                                                                                                    Collectors.toMap(Entry::getKey,
                                                                                                                                     Entry::getValue)));

            // without prices, trades will be added immediately
            Maps.notNull(partitionedPositions.get(Boolean.FALSE))
                .forEach((posn, size) -> addVirtualTradeIfStillAlive(vpi, posn, size));

            // with prices, trades will be added depending on user input
            Map<ComboConID, Double> tradablePositions = partitionedPositions.get(Boolean.TRUE);
            if (!Maps.notNull(tradablePositions).isEmpty())
            {
                // The informational dialog is keyed by "virtualTradeMessageShown" and shown
                // through showInfoOnce.
                DialogFactory.showInfoOnce(context,
                                                  "virtualTradeMessageShown",
                                                  Messages.getString("AdjustWhatIfCash.InfoMsg_Title"),
                                                  DialogFactory.getMessage("AdjustWhatIfCash.InfoMsg_Msg"));

                // Any other kind of context gets only the info dialog; its priced trades are
                // neither queued nor applied.
                if (context instanceof RiskNavFrame)
                {
                    RiskNavFrame session = (RiskNavFrame) context;
                    Messages.runLater(() ->
                                   {
                                       // The trades are stored on the session as a pending job,
                                       // not run here, so they are booked only when the session
                                       // runs that job.
                                       session.setPendingVirtualTrades(() ->
                                                    {
                                                        doVirtualTrades(vpi, tradablePositions);
                                                    });
                                       // If a decision is already held, no prompt is shown;
                                       // otherwise the ALLOW_VIRTUAL_TRADE message offers
                                       // callbacks that set allowVirtualTrade to true or false.
                                       boolean displayInDar = session.hasVirtualTradeDecision(true);
                                       if (!displayInDar)
                                       {
                                           Window mainWindow = context.getWindow();
                                           Directory.getInstance().getIaAdapter()
                                                    .displayMessage(RiskNavConstants.Messages.ALLOW_VIRTUAL_TRADE.getMessageId(), mainWindow,
                                                                    () -> session.setAllowVirtualTrade(true),
                                                                    () -> session.setAllowVirtualTrade(false), true);
                                       }
                                   },
                              context.getDelay());
                }
            }
        }
    }
}
