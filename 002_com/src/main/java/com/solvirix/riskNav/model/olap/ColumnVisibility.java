package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.FeatureFlags;

import java.util.Properties;

/**
 * Column visibility settings of a {@link Profile}.
 */
public class ColumnVisibility {

    /** Parent profile. */
    private final Profile profile;

    /** Property name of the account dimension. */
    private static final String ACCOUNT_KEY = "dimension.account";

    /** Flag for the contracts dimension. */
    private boolean contracts = false;

    /** Flag for the description dimension. */
    private boolean description = false;

    /** Flag for the expiry dimension. */
    private boolean expiry = false;

    /** Flag for the strike dimension. */
    private boolean strike = false;

    /** Flag for the Industry Group dimension. */
    private boolean industryGroup = false;

    /** Flag for the Country dimension. */
    private boolean country = false;

    /** Flag for the Primary Dimension. */
    private boolean primary = false;

    /** Flag for the options right dimension. */
    private boolean right = false;

    /** Flag for the asset type dimension. */
    private boolean assetType = false;

    /** Flag for the knock out dimension. */
    private boolean knockout = false;

    /** Flag for the marketing name dimension. */
    private boolean marketingName = false;

    /** Flag for the rebate dimension. */
    private boolean rebate = false;

    /** Flag for the Issuer dimension. */
    private boolean issuer = false;

    /**
     * Creates an instance.
     *
     * @param profile
     *            The dimension profile.
     */
    public ColumnVisibility(final Profile profile) {
        // The flags start false; only load or the setters turn them on.
        this.profile = profile;
    }

    /**
     * Save current settings.
     *
     * @param props
     *            Properties to be saved.
     */
    public void store(final Properties props) {
        // Only enabled flags are written, each with the value "1"; a disabled flag leaves no key
        // at all.
        if (contracts)
            props.put("contracts", "1");
        if (description)
            props.put("dimension.description", "1");
        if (expiry)
            props.put("dimension.expiry", "1");
        if (strike)
            props.put("dimension.strike", "1");
        if (right)
            props.put("dimension.right", "1");
        if (assetType)
            props.put("dimension.assettype", "1");
        if (industryGroup)
            props.put("dimension.industrygroup", "1");
        if (country)
            props.put("dimension.country", "1");
        // Clearing brokerage, model and account visibility are owned by the profile, not by this
        // object.
        if (profile.isClearingBrokerageShown())
            props.put("dimension.clearingbrokerage", "1");
        if (profile.isModelShown())
            props.put("dimension.model", "1");
        if (profile.isAccountShown())
            props.put(ACCOUNT_KEY, "1");
        if (knockout)
            props.put("dimension.knockout", "1");
        if (marketingName)
            props.put("dimension.marketingname", "1");
        if (rebate)
            props.put("dimension.rebate", "1");
        if (issuer)
            props.put("dimension.issuer", "1");
        if (primary)
            props.put("dimension.primary", "1");
    }

    /**
     * Restore the previously saved settings.
     *
     * @param props
     *            The properties to load.
     * @throws OlapException
     *             Can't find any enabled row column, restoring default settings.
     */
    public void load(final Properties props) throws OlapException {
        // Only key presence counts, so any stored value, even "0", turns a flag on.
        contracts = props.containsKey("contracts");
        description = props.containsKey("dimension.description");
        expiry = props.containsKey("dimension.expiry");
        strike = props.containsKey("dimension.strike");
        right = props.containsKey("dimension.right");
        assetType = props.containsKey("dimension.assettype");
        industryGroup = props.containsKey("dimension.industrygroup");
        country = props.containsKey("dimension.country");
        // The profile setters run during load before the row check, so the profile is already
        // changed when the exception is thrown.
        profile.setClearingBrokerageShown(props.containsKey("dimension.clearingbrokerage"));
        profile.setModelShown(props.containsKey("dimension.model"));
        profile.setAccountShown(props.containsKey(ACCOUNT_KEY));
        knockout = props.containsKey("dimension.knockout");
        marketingName = props.containsKey("dimension.marketingname");
        rebate = props.containsKey("dimension.rebate");
        issuer = props.containsKey("dimension.issuer");
        primary = props.containsKey("dimension.primary");
        // Only the profile's row columns and the contracts, description, expiry, strike, right,
        // asset type and industry group flags count as row columns for this check.
        if (!(profile.hasEnabledRowColumn() || contracts || description || expiry || strike || right
            || assetType || industryGroup)) {
            // No row column is enabled
            LogWriter.Warn(this,
                "Can't find any enabled row column, restoring default settings!");
            // The fields loaded above are not rolled back; the caller handles the exception and
            // restores defaults.
            throw new OlapException();
        }
    }

    /**
     * Determines whether the contracts are shown in the JDM.
     *
     * @return true: The contracts are shown in the JDM.
     */
    public boolean getContracts() {
        return contracts;
    }

    /**
     * Enables/disables showing the contracts in the row section.
     *
     * @param value
     *            true: Shows the contracts in the JDM.
     */
    public void setContracts(final boolean value) {
        // The profile is notified only on a real change, so setting the current value fires no
        // event.
        if (value != contracts) {
            contracts = value;
            profile.notifyChanged();
        }
    }

    /**
     * Shows whether the dimension description is shown.
     *
     * @return true: The description is shown in the dimensions.
     */
    public boolean getDescription() {
        return description;
    }

    /**
     * Shows/hides the description dimension.
     *
     * @param value
     *            True to show the description.
     */
    public void setDescription(final boolean value) {
        if (value != description) {
            description = value;
            profile.notifyChanged();
        }
    }

    /**
     * Shows whether the expiry dimension is shown.
     *
     * @return true: The expiry is shown in the dimensions.
     */
    public boolean isExpiryAvailable() {
        // Expiry counts as available only while no expiry filter is set on the profile.
        return expiry && profile.getExpiryFilter() == null;
    }

    /**
     * Shows/hides the expiry dimension.
     *
     * @param value
     *            True to show the expiry.
     */
    public void setExpiry(final boolean value) {
        if (value != expiry) {
            expiry = value;
            profile.notifyChanged();
        }
    }

    /**
     * Shows whether the strike dimension is shown.
     *
     * @return true: The strike is shown in the dimensions.
     */
    public boolean getStrike() {
        return strike;
    }

    /**
     * Shows/hides the strike dimension.
     *
     * @param value
     *            True to show the strike price.
     */
    public void setStrike(final boolean value) {
        if (value != strike) {
            strike = value;
            profile.notifyChanged();
        }
    }

    /**
     * Shows whether the industry group is shown.
     *
     * @return true: The industry group is shown.
     */
    public boolean getIndustryGroup() {
        return industryGroup;
    }

    /**
     * Shows/hides the industry group.
     *
     * @param value
     *            true: The industry group is shown in the JDM.
     */
    public void setIndustryGroup(final boolean value) {
        if (value != industryGroup) {
            industryGroup = value;
            profile.notifyChanged();
        }
    }

    /**
     * Enables/disables the country dimension.
     *
     * @param value
     *            true: The country dimension is active.
     */
    public void setCountry(final boolean value) {
        // While the feature flag is off, the call is ignored and the stored value stays unchanged.
        if (value != country && FeatureFlags.isCountryDimensionAvailable()) {
            country = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the country dimension is available.
     *
     * @return true: The country dimension is active.
     */
    public boolean isCountryEnabled() {
        // While the feature flag is off this always reports false, whatever the stored value.
        return !FeatureFlags.isCountryDimensionAvailable() ? false : country;
    }

    /**
     * Sets the primary dimension visible or not.
     *
     * @param value
     *            True to enable the dimension.
     */
    public void setPrimary(final boolean value) {
        if (value != primary) {
            primary = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the primary dimension is visible.
     *
     * @return True: The dimension is set visible.
     */
    public boolean getPrimary() {
        return primary;
    }

    /**
     * Enables/disables the right dimension. Enabling it clears the right filter.
     *
     * @param value
     *            True to show the right.
     */
    public void setRight(final boolean value) {
        if (value != right) {
            // Assignment inside the condition: the filter is cleared only when the dimension is
            // being turned on, because showing a dimension and filtering on it are mutually
            // exclusive.
            if (right = value) {
                // FilterSettings.setRight(null) does not call back here, because it turns the
                // column off only for a non-null value; this avoids a loop.
                profile.getFilterSettings().setRight(null);
            }
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the right dimension is shown.
     *
     * @return True: The right dimension is shown.
     */
    public boolean getRight() {
        return right;
    }

    /**
     * Sets the visibility of the asset type. Enabling it clears the asset type filter.
     *
     * @param value
     *            True to show the type.
     */
    public void setAssetType(final boolean value) {
        if (value != assetType) {
            // Same pattern as setRight: turning the column on clears the asset type filter, and
            // the null argument keeps the filter from calling back.
            if (assetType = value) {
                profile.getFilterSettings().setAssetType(null);
            }
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the asset type is shown.
     *
     * @return True: The asset type is shown.
     */
    public boolean getAssetType() {
        return assetType;
    }

    /**
     * Sets the knock out column visibility.
     *
     * @param value
     *            True to show the column.
     */
    public void setKnockout(final boolean value) {
        if (value != knockout) {
            knockout = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the dimensions are fixed off.
     *
     * @return Always false.
     */
    public boolean isFixedOff() {
        // No shown code path makes this return true.
        return false;
    }

    /**
     * Enables/disables the marketing name dimension.
     *
     * @param value
     *            True to enable the marketing name.
     */
    public void setMarketingName(final boolean value) {
        if (value != marketingName) {
            marketingName = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the knockout is visible.
     *
     * @return true: The knock out is available.
     */
    public boolean getKnockout() {
        return knockout;
    }

    /**
     * Sets the rebate visible or invisible.
     *
     * @param value
     *            True to show the rebate dimension.
     */
    public void setRebate(final boolean value) {
        if (value != rebate) {
            rebate = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the marketing name is available.
     *
     * @return True: The marketing name is available.
     */
    public boolean getMarketingName() {
        return marketingName;
    }

    /**
     * Determines whether the rebate dimension is shown.
     *
     * @return True: The rebate dimension is available.
     */
    public boolean getRebate() {
        return rebate;
    }

    /**
     * Shows/hides the issuer dimension.
     *
     * @param value
     *            True to show the issuer.
     */
    public void setIssuer(final boolean value) {
        if (value != issuer) {
            issuer = value;
            profile.notifyChanged();
        }
    }

    /**
     * Determines whether the issuer dimension is shown.
     *
     * @return True: The issuer dimension is shown.
     */
    public boolean getIssuer() {
        return issuer;
    }

    // ===== the names the other part's callers use =====

    /** Some dimension breaks the profile down towards positions (the dimensions needsSlicing reads). */
    public boolean hasFilters() {
        return contracts || description || assetType || expiry || right || strike;
    }

    /** The expiry/strike breakdown is on (its callers: the right can't be filtered then, the grid draws its rows per option). */
    public boolean isActive() {
        return expiry || strike;
    }

    public boolean isEmpty() {
        return !hasFilters();
    }

    public boolean isEmptyFilter() {
        return isEmpty();
    }

    /** The filter panel's question: the profile breaks down by industry group, so its industry selector shows. */
    public boolean hasStrikeFilter() {
        return getIndustryGroup();
    }

    /** The menu's Expiry, Strike and Other items: expiry, strike, and the rest of an option's key (asset type and right). */
    public void setExpiryFilter(final boolean value) {
        setExpiry(value);
    }

    public void setStrikeFilter(final boolean value) {
        setStrike(value);
    }

    public void setOtherFilter(final boolean value) {
        setAssetType(value);
        setRight(value);
    }

    public boolean showContracts() {
        return getContracts();
    }

    public boolean useDefaultSet() {
        return getContracts();
    }

    public boolean isEnabled() {
        return getContracts();
    }

    public boolean isLoaded() {
        return getContracts();
    }

    public boolean showDescription() {
        return getDescription();
    }

    public boolean isDescriptionShown() {
        return getDescription();
    }

    public boolean isShowDescription() {
        return getDescription();
    }

    public boolean isShowExpiry() {
        return isExpiryAvailable();
    }

    public boolean isShowStrike() {
        return getStrike();
    }

    public boolean showRight() {
        return getRight();
    }

    public boolean isRightShown() {
        return getRight();
    }

    public boolean isShowRight() {
        return getRight();
    }

    public boolean showAssetType() {
        return getAssetType();
    }

    public boolean isAssetTypeShown() {
        return getAssetType();
    }

    public boolean isShowAssetType() {
        return getAssetType();
    }

    public boolean showIndustry() {
        return getIndustryGroup();
    }

    public boolean isIndustryShown() {
        return getIndustryGroup();
    }

    public boolean showCountry() {
        return isCountryEnabled();
    }

    public boolean isUnderlyingAllShown() {
        return getPrimary();
    }

    public boolean showUnderlyingTotal() {
        return getPrimary();
    }

    public boolean isShowKnockOutPrice() {
        return getKnockout();
    }

    public boolean isShowMarketingName() {
        return getMarketingName();
    }

    public boolean isShowRebate() {
        return getRebate();
    }

    public boolean isShowIssuer() {
        return getIssuer();
    }

    public boolean isCollapsed() {
        return isFixedOff();
    }

    public void setShowContracts(final boolean value) {
        setContracts(value);
    }

    public void setShowDescription(final boolean value) {
        setDescription(value);
    }

    public void setShowExpiry(final boolean value) {
        setExpiry(value);
    }

    public void setShowStrike(final boolean value) {
        setStrike(value);
    }

    public void setShowRight(final boolean value) {
        setRight(value);
    }

    public void setShowAssetType(final boolean value) {
        setAssetType(value);
    }

    public void setShowIndustry(final boolean value) {
        setIndustryGroup(value);
    }

    public void setShowCountry(final boolean value) {
        setCountry(value);
    }

    public void setShowKnockOut(final boolean value) {
        setKnockout(value);
    }

    public void setShowMarketingName(final boolean value) {
        setMarketingName(value);
    }

    public void setShowRebate(final boolean value) {
        setRebate(value);
    }

    public void setShowIssuer(final boolean value) {
        setIssuer(value);
    }

    public boolean isContractLevel() {
        return getContracts();
    }

    public boolean isShowIndustry() {
        return getIndustryGroup();
    }

    public boolean isShowPrimary() {
        return getPrimary();
    }

    public boolean isShowUnderlyingTotal() {
        return getPrimary();
    }
}
