/*
 * Builds the MDX row set for the equity tab and the matching list of row captions. getRowsQuery
 * and applyRowSet either delegate to a sub-profile or build the set here. The default layout goes
 * through describe, which places the contracts level inside the optional strategy, clearing,
 * account, model, long/short, country and industry dimensions. Other layouts go through
 * buildBaseSet, which nests the underlying level around the description, strike, right and
 * asset-type set from buildUnderlyingSet. Both builders nest the optional dimensions in the same
 * outer-to-inner order, and getRowFields lists its captions in that order.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * Equity Profile
 *
 */
public class EquityProfile extends Profile {

  /**
   * Without a sub-profile the set is built here and always wrapped by Messages.hierarchize, and
   * the Greek-aggregation crossjoin is added only when the aggregation is not the default. With a
   * sub-profile, one of its row sets is returned as it is.
   */
  @Override
  protected String getRowsQuery() {
    if (hasSubProfile()==false) {
      String defn = getExpiryStrikeFilter().isDefaultLayout() ? buildDefaultSet() : buildBaseSet();
      defn = getGreekAggregation().isDefault() ? defn : crossjoinWith(defn);
      return Messages.hierarchize(defn);
    }
    else {
      // With no selected MDX, the Greek aggregation setting picks the sub-profile's default or
      // full row set. Once a selection exists, its expanded rows are used whatever the
      // aggregation.
      return getSelection().getSelectedMdx()==null
             ? (usesDefaultGreekAggregation()
                    ? getSubProfile().getDefaultRows()
                    : getSubProfile().getAllRows())
             : getSubProfile().getExpandedRows();
    }
  }

  /**
   * Passing null keeps the selection-driven contracts set in describe and leaves showAll false.
   */
  private String buildDefaultSet() {
    return describe(null);
  }

  /**
   * Builds the default-layout set in two steps: first the contracts part, then, if any optional
   * dimension is on, a Union of one tuple of all-members with the crossjoin of those dimensions
   * over the contracts part. showSelectedEntity has three states. Null keeps the selection-driven
   * contracts set. TRUE drills the contracts all level with depth -1 and widens model and account
   * to their all member plus children. FALSE resets to the no-selection contracts set even when a
   * row is selected.
   */
  @Override
  protected String describe(Boolean showSelectedEntity) {
    final boolean showAll = showSelectedEntity==null ? false : showSelectedEntity.booleanValue();
    final boolean clearingDimension = hasClearingDimension();
    final boolean modelDimension = hasModelDimension();
    final boolean accountDimension = hasAccountDimension();
    // Industry and country come from the expiry/strike filter, while the other dimensions come
    // from the inherited has* checks.
    final boolean industryDimension = getExpiryStrikeFilter().showIndustry();
    final boolean countryDimension = getExpiryStrikeFilter().showCountry();
    final boolean longShortDimension = hasLongShortDimension();
    final boolean strategyDimension = hasStrategyDimension();

    String cd = null;
    // With no selected row, the contracts part is only its all member when industry, country or
    // long/short is shown, and otherwise the all member united with its children, e.g.
    // Union({<all>}, <all>.Children) when only clearing is on.
    if (getSelection().getSelectedRow()==null) {
      if (industryDimension || countryDimension || longShortDimension) {
        cd = "{" + Dimension.CONTRACTS.getAllLevel() + "}";
      }
      else {
        cd =
            "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)";
      }
    }
    else { // selectedRow exists
      // With a selected row, the contracts all level is drilled to getDrillDepth() levels via
      // MyExp.
      cd = MyExp.drillDown(
          new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getDrillDepth()).toString();
    }
    String dims = cd;
    // Only a non-null argument overrides the contracts part. The rest of the method reads dims,
    // not cd.
    if (showSelectedEntity!=null) {
      if (showAll) {
        dims = MyExp.drillDown(
            new MyExp(Dimension.CONTRACTS.getAllLevel(),true),-1).toString();
      }
      else {
        // Repeats the no-selection expression above, so FALSE ignores any selected row and any
        // drill depth.
        cd =
            ((industryDimension || countryDimension || longShortDimension)
             ? "{" + Dimension.CONTRACTS.getAllLevel() + "}"
             : "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)");
        dims = cd;
      }
    }
    // When no optional dimension is on, dims is returned as the bare contracts part. Otherwise the
    // three appends must run in this order: appendUnionDims writes the Union opening and the
    // all-member tuple, applyDimFilters writes the second Union argument, and the final ')' closes
    // the Union.
    if (clearingDimension || modelDimension || accountDimension || industryDimension || countryDimension || longShortDimension
        || strategyDimension) {
      StringBuilder sb = new StringBuilder();
      appendUnionDims(clearingDimension, modelDimension, accountDimension, longShortDimension, industryDimension, countryDimension,
          strategyDimension, sb
      );
      sb.append(applyDimFilters(showAll, clearingDimension, modelDimension, accountDimension, longShortDimension, industryDimension,
               countryDimension, strategyDimension, dims
      ));
      sb.append(")");
      dims = sb.toString();
    }
    return dims;
  }

  /**
   * Writes 'Union({(' and one tuple holding the all member of each enabled dimension: strategy,
   * clearing, account, model, long/short, country, industry, then the contracts all level, closed
   * with ')},'. Every member before contracts is followed by a comma and contracts is not, so the
   * tuple never ends in a comma. The order matches the nesting that applyDimFilters produces, so
   * both Union arguments have the same dimensionality, as MDX requires.
   */
  private void appendUnionDims(boolean clearingDimension, boolean modelDimension, boolean accountDimension, boolean longShortDimension,
      boolean industryDimension, boolean countryDimension, boolean strategyDimension, StringBuilder sb
  ) {
    sb.append("Union({(");
    if (strategyDimension) {
      sb.append(Dimension.STRATEGY.getAllLevel()).append(",");
    }
    if (clearingDimension) {
      sb.append("[Clearing].[All]").append(",");
    }
    if (accountDimension) {
      sb.append("[Account].[All]").append(",");
    }
    if (modelDimension) {
      sb.append("[Model].[All]").append(",");
    }
    if (longShortDimension) {
      sb.append("[LongShort].[All]").append(",");
    }
    if (countryDimension) {
      sb.append("[Country].[All Countries]").append(",");
    }
    if (industryDimension) {
      sb.append("[Industry].[All Industries]").append(",");
    }
    sb.append(Dimension.CONTRACTS.getAllLevel());
    sb.append(")},");
  }

  /**
   * Wraps dims in one crossjoin per enabled dimension, starting with industry so that it ends up
   * innermost and strategy outermost. Industry and country contribute their children, and
   * long/short, clearing and strategy contribute their all member via wrapKey. Model and account
   * contribute either the all member or, when showAll is true, the all member united with its
   * children.
   */
  private String applyDimFilters(boolean showAll, boolean clearingDimension, boolean modelDimension, boolean accountDimension,
      boolean longShortDimension, boolean industryDimension, boolean countryDimension, boolean strategyDimension, String dims
  ) {
    if (industryDimension) {
      dims = Messages.crossjoin("[Industry].[All Industries].Children", dims);
    }
    if (countryDimension) {
      dims = Messages.crossjoin("[Country].[All Countries].Children", dims);
    }
    if (longShortDimension) {
      dims = Messages.crossjoin(wrapKey("[LongShort].[All]"), dims);
    }
    if (modelDimension) {
      dims = showAll
             ? Messages.crossjoin(Messages.union(wrapKey("[Model].[All]"), "[Model].[All].Children"), dims)
             : Messages.crossjoin(wrapKey("[Model].[All]"), dims);
    }
    if (accountDimension) {
      dims = showAll
             ? Messages.crossjoin(Messages.union(wrapKey("[Account].[All]"), "[Account].[All].Children"), dims)
             : Messages.crossjoin(wrapKey("[Account].[All]"), dims);
    }
    if (clearingDimension) {
      dims = Messages.crossjoin(wrapKey("[Clearing].[All]"), dims);
    }
    if (strategyDimension) {
      dims = Messages.crossjoin(wrapKey(Dimension.STRATEGY.getAllLevel()), dims);
    }
    return dims;
  }

  /**
   * not so default set - full blown
   */
  private String buildBaseSet() {
    // Builds the non-default layout: an underlying part, then the same optional dimensions as
    // applyDimFilters, each as its all member only.
    StringBuilder cd = new StringBuilder();

    // A null result means there is no description, strike, right or asset-type set, and both
    // branches below check for it.
    final String underlyingsStr = buildUnderlyingSet();
    String underlyingCd = underlyingsStr;
    // When an MDX selection exists with the all scope, the underlying level itself is left out and
    // only the set from buildUnderlyingSet is used.
    if (getSelection().getSelectedMdx()!=null
        && getSelection().getScope().isAll()) {
      if (underlyingCd!=null) {
        cd.append(underlyingCd);
      }
      underlyingCd = cd.toString();
    }
    else {
      // Otherwise the underlying children, optionally preceded by the All Underlyings total, are
      // crossjoined with the underlying set when there is one. With the total shown and a set X
      // the result is Crossjoin(Union({[Underlying].[All Underlyings]},[Underlying].[All
      // Underlyings].Children),X).
      if (underlyingCd!=null) {
        cd.append("Crossjoin(");
      }
      if (getExpiryStrikeFilter().showUnderlyingTotal()) {
        cd.append("Union({");
        cd.append("[Underlying]").append(".[All Underlyings]");
        cd.append("},");

        cd.append("[Underlying]").append(".[All Underlyings]").append(".Children");
        cd.append(")");
      }
      else {
        cd.append("[Underlying]").append(".[All Underlyings]").append(".Children");
      }
      // The 'Crossjoin(' prefix was written only when underlyingsStr is non-null, so the closing
      // ',X)' is appended under the same condition to keep the parentheses balanced.
      underlyingCd =
          underlyingCd==null
          ? cd.toString()
          : cd.append(",").append(underlyingsStr).append(")").toString();
    }

    // Same wrapping order as applyDimFilters: industry is innermost and strategy is outermost.
    String ds = underlyingCd;
    // Unlike applyDimFilters, industry and country contribute their all member here rather than
    // their children.
    if (getExpiryStrikeFilter().showIndustry()) {
      ds = Messages.crossjoin(wrapKey("[Industry].[All Industries]"), ds);
    }
    if (getExpiryStrikeFilter().showCountry()) {
      ds = Messages.crossjoin(wrapKey("[Country].[All Countries]"), ds);
    }
    if (hasLongShortDimension()) {
      ds = Messages.crossjoin(wrapKey("[LongShort].[All]"), ds);
    }
    if (hasModelDimension()) {
      ds = Messages.crossjoin(wrapKey("[Model].[All]"), ds);
    }
    if (hasAccountDimension()) {
      ds = Messages.crossjoin(wrapKey("[Account].[All]"), ds);
    }
    if (hasClearingDimension()) {
      ds = Messages.crossjoin(wrapKey("[Clearing].[All]"), ds);
    }
    if (hasStrategyDimension()) {
      ds = Messages.crossjoin(wrapKey(Dimension.STRATEGY.getAllLevel()), ds);
    }
    return ds;
  }

  /**
   * Rows are always marked non-empty. With a sub-profile, defaultSet picks the expanded rows and
   * otherwise all rows. Without one, the default layout passes defaultSet to describe as a
   * non-null flag, so describe always takes its override path. The result is then crossjoined with
   * crossjoinWith and hierarchized, without the Greek-aggregation check that getRowsQuery makes.
   * Other layouts reuse getRowsQuery.
   */
  @Override
  protected void applyRowSet(PivotQuery2 q, boolean defaultSet) {
    q.setNonEmptyRows(true);
    if (hasSubProfile()) {
      if (defaultSet) {
        q.setRows(getSubProfile().getExpandedRows());
      }
      else {
        q.setRows(getSubProfile().getAllRows());
      }
    }
    else {
      if (getExpiryStrikeFilter().isDefaultLayout()) {
        q.setRows(describe(defaultSet));
        // This reads back the row expression stored by the previous setRows, so the two calls must
        // stay in this order.
        q.setRows(Messages.hierarchize(crossjoinWith(q.getRows())));
      }
      else {
        q.setRows(getRowsQuery());
      }
    }
  }

  /**
   * Nests up to four optional sets, outermost first: description children, the strike expression,
   * right children and asset-type children. Each hidden part is passed to Messages.crossjoin as
   * null. buildBaseSet treats a null overall result as no underlying set.
   */
  private String buildUnderlyingSet() {
    return Messages.crossjoin(getExpiryStrikeFilter().showDescription() ? Dimension.DESCRIPTION.getChildren() : null,
        Messages.crossjoin(getStrikeExpression(),
        Messages.crossjoin(getExpiryStrikeFilter().showRights()
                           ? "[Right].[All Rights].Children" : null,
        getExpiryStrikeFilter().showAssetTypes()
        ? "[Asset Type].[All Asset Types].Children" : null)));
  }


  @Override
  public List<String> getRowFields() {
    // Captions follow the nesting order: strategy, clearing, account, model, long/short, country,
    // industry, then underlying. Description is added only outside the default layout, and only
    // when the filter shows it.
    List<String> returnList = new ArrayList<String>();
    boolean clearingDimension = hasClearingDimension();
    boolean modelDimension = hasModelDimension();
    boolean accountDimension = hasAccountDimension();
    boolean strategyDimension = hasStrategyDimension();
    boolean industryDimension = getExpiryStrikeFilter().showIndustry();
    boolean countryDimension = getExpiryStrikeFilter().showCountry();
    // Each branch of these nested tests ends with the same captions: long/short, country,
    // industry, underlying and, optionally, description. Only the leading captions differ. With
    // strategy, account and long/short on, and description shown outside the default layout, the
    // result is [strategy caption, Account, long/short caption, Underlying, Description].
    if (!strategyDimension) {
      if (!clearingDimension) {
        if (!modelDimension) {
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            // Only buildBaseSet, which serves the non-default layout, includes the description
            // level through buildUnderlyingSet, and this check mirrors that.
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }

        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {

            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            // Model is the only entry so far, so inserting at size() - 1 = 0 turns [Model] into
            // [Account, Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        }
      } else {
        returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
        if (!modelDimension) {
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            // Model is the last entry after the clearing caption, so [Clearing, Model] becomes
            // [Clearing, Account, Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        }
      }
    } else {
      returnList.add(Dimension.STRATEGY.getCaptionLabel());
      if (!clearingDimension) {
        if (!modelDimension) {
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            // Inserting before the last entry turns [Strategy, Model] into [Strategy, Account,
            // Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        }
      } else {
        returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.ClearingBrokerage"));
        if (!modelDimension) {
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Account"));
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        } else {
          returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Model"));
          if (!accountDimension) {
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          } else {
            // Inserting before the last entry turns [Strategy, Clearing, Model] into [Strategy,
            // Clearing, Account, Model].
            returnList.add(returnList.size() - 1, RiskNavLanguage.getInstance().getString("RiskNav.Account")); // Account nests outside Model
            if (hasLongShortDimension())
              returnList.add(Messages.getText("MDX.Caption.LongShortDimName"));
            if (countryDimension) {
              returnList.add(Messages.getText("Country"));
            }
            if (industryDimension) {
              returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Industry"));
            }
            returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Underlying"));
            if (getExpiryStrikeFilter().isDefaultLayout()!=true) {
              boolean showDescription = getExpiryStrikeFilter().showDescription();
              if (showDescription) {
                returnList.add(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
              }
            }
          }
        }
      }
    }
    return returnList;
  }

  /**
   * Fixes the tab category to Equity and passes reportId and the filtered-out dimensions to
   * Profile as they are.
   */
  protected EquityProfile(ReportId reportId, Set<? extends ReportColumnOption> filterOutDimensions) {
    super(TabCategory.Equity, reportId,filterOutDimensions);
  }

}
