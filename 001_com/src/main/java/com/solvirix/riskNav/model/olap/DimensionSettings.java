package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.FeatureFlags;

import java.util.Properties;

/**
 * Facade that packages up {@code Profile} instance in order to provide a more direct
 * interface to its dimension column settings.
 * <p>
 * This class saves these settings to, and restores them from, {@code Properties}
 * instances that represent a persisted form of the parent profile. Enabling the right or
 * asset type column clears the matching filter setting of the profile.
 *
 */
public class DimensionSettings
{
	/**
	 * Key shared by save and load; changing it makes previously saved account settings unreadable.
	 */
	private static final String ACCOUNT_PROPERTY = "dimension.account";


	private final Profile         profile;
	private boolean primary        = false;
	private boolean description    = false;
	private boolean expiry         = false;
	private boolean strike         = false;
	private boolean industryGroup  = false;
	private boolean country        = false;
	private boolean contracts      = false;
	private boolean right          = false;
	private boolean assetType      = false;
	private boolean knockout       = false;
	private boolean marketingName  = false;
	private boolean rebate         = false;
	private boolean issuer         = false;


	/**
	 * Create new instance.
	 * <p>
	 * PRE: reference not null.
	 *
	 * @param p      profile instance
	 */
	public DimensionSettings(Profile p)
	{ profile = p; }


	// -------------------------------------------------------------------------------------
	// <b>= Configuration =
	// </b> -------------------------------------------------------------------------------------
	/**
	 * Publish the enabled dimension columns on a {@code Properties} instance; each enabled
	 * column is stored under its key with value "1", as read back by the {@link
	 * #load(Properties)} method.
	 *
	 * @param target     {@code Properties} instance to which current state is published.
	 *                   PRE: not null.
	 */
	public void save(Properties target)
	{
		// Only enabled columns are written; an absent key means off, so save and load must use the
		// same key strings.
		if (contracts) target.put("contracts", "1");

		if (description) target.put("dimension.description", "1");
		if (expiry) target.put("dimension.expiry", "1");
		if (strike) target.put("dimension.strike", "1");
		if (right) target.put("dimension.right", "1");
		if (assetType) target.put("dimension.assettype", "1");
		if (industryGroup) target.put("dimension.industrygroup", "1");
		if (country) target.put("dimension.country", "1");

		// These three flags live on the profile itself rather than in this class.
		if (profile.isClearingBrokerage()) target.put("dimension.clearingbrokerage", "1");
		if (profile.isModel()) target.put("dimension.model", "1");
		if (profile.isAccount()) target.put(ACCOUNT_PROPERTY, "1");
		if (knockout) target.put("dimension.knockout", "1");
		if (marketingName) target.put("dimension.marketingname", "1");
		if (rebate) target.put("dimension.rebate", "1");
		if (issuer) target.put("dimension.issuer", "1");

		if (primary) target.put("dimension.primary", "1");

	} // end save


	/**
	 * Load the set of properties held within {@code Properties} <code>preferences</code>
	 * that describe the dimension column settings.
	 *
	 * @param preferences
	 *          {@code Properties} instance that holds the property values. PRE: not
	 *          null.
	 * @throws OlapException
	 *           if the profile needs a row column and none of them is enabled.
	 */
	public void load(Properties preferences)
			throws OlapException
	{
		// Every field is overwritten, so a missing key switches a column off rather than keeping
		// its current value.
		contracts = preferences.containsKey("contracts");

		/*
		 * These properties are restored unconditionally. Value is "on" if the property
		 * exists within; "off" otherwise.
		 */
		description = preferences.containsKey("dimension.description");
		expiry = preferences.containsKey("dimension.expiry");
		strike = preferences.containsKey("dimension.strike");
		right = preferences.containsKey("dimension.right");
		assetType = preferences.containsKey("dimension.assettype");
		industryGroup = preferences.containsKey("dimension.industrygroup");
		country = preferences.containsKey("dimension.country");

		// Loading writes straight to the profile setters.
		profile.setClearingBrokerage(preferences.containsKey("dimension.clearingbrokerage"));
		profile.setModel(preferences.containsKey("dimension.model"));
		profile.setAccount(preferences.containsKey(ACCOUNT_PROPERTY));
		knockout = preferences.containsKey("dimension.knockout");
		marketingName = preferences.containsKey("dimension.marketingname");
		rebate = preferences.containsKey("dimension.rebate");
		issuer = preferences.containsKey("dimension.issuer");

		primary = preferences.containsKey("dimension.primary");

		// at least one row column must be enabled, unless the profile does without them

		if (profile.allowsNoRowColumns()) return;
		if (contracts || description || expiry || strike || right || assetType || industryGroup) return;

		// The fields stay as loaded when this throws; the caller is expected to restore defaults.
		LogWriter.Warn(this, "Can't find any enabled row column, restoring default settings!");
		throw new OlapException();

	} // end load


	// -------------------------------------------------------------------------------------
	// Property getters/setters
	// -------------------------------------------------------------------------------------
	/**
	 * Test current state of this setting.
	 *
	 * @return {@code true} if contract ids should be exposed on the grid; {@code false}
	 * otherwise.
	 */
	public boolean isContracts()
	{ return contracts; }


	/**
	 * Define whether contract ids are shown on grid rows.
	 *
	 * @param show        new state for visibility of contract ids; {@code true} to
	 *                    show; {@code false} is hide.
	 */
	public void setContracts(boolean show)
	{
		// The early return avoids firing a change event when the value does not change; the other
		// setters follow the same rule.
		if (show == contracts) return;

		contracts = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Whether short text description is requested in grid rows.
	 *
	 * @return {@code true} if the profile uses this column; {@code false} otherwise.
	 */
	public boolean isDescription()
	{ return description; }


	/**
	 * Setter for its own visibility state.
	 *
	 * @param show          {@code true} to show; {@code false} to hide.
	 */
	public void setDescription(boolean show)
	{
		if (show == description) return;

		description = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Get current state of this setting.
	 * <p>
	 * The column is only in effect while the profile has no fixed expiry.
	 *
	 * @return  {@code true} when a time element is displayed on grid rows; {@code false}
	 * otherwise.
	 */
	public boolean isExpiryEnabled()
	{ return expiry && (profile.getFixedExpiry() == null); }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setExpiry(boolean show)
	{
		if (show == expiry) return;

		expiry = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Tests presentation of strike prices for option contracts.
	 *
	 * @return  {@code true} when strikes should be expected on grid rows; {@code false}
	 * otherwise.
	 */
	public boolean isStrike()
	{ return strike; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setStrike(boolean show)
	{
		if (show == strike) return;

		strike = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Whether the industry group column is shown.
	 *
	 * @return <code>true</code> if enabled; <code>false</code> if not enabled.
	 */
	public boolean isIndustryGroup()
	{ return industryGroup; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setIndustryGroup(boolean show)
	{
		if (show == industryGroup) return;

		industryGroup = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Request whether the profile requires country dimension revealed in subscription
	 * grids; only possible while the country dimension feature is enabled.
	 *
	 * @return {@code true} if this column is displayed; {@code false} otherwise.
	 */
	public boolean isCountry()
	{ return FeatureFlags.isCountryDimensionEnabled() && country; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored, as
	 * are all changes while the country dimension feature is disabled.
	 *
	 * @param show <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setCountry(boolean show)
	{
		// While the feature is disabled, requests are dropped, not stored.
		if (show == country || ! FeatureFlags.isCountryDimensionEnabled()) return;

		country = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Whether the primary dimension is enabled.
	 *
	 * @return    {@code true} if enabled; {@code false} otherwise.
	 */
	public boolean isPrimary()
	{ return primary; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setPrimary(boolean show)
	{
		if (show == primary) return;

		primary = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Determine whether right column is shown.
	 *
	 * @return <code>true</code> if shown
	 */
	public boolean isRight()
	{ return right; }


	/**
	 * Enabling the right column will clear out any right filter setting that may be in
	 * play.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setRight(boolean show)
	{
		if (show == right) return;
		// Assignment inside the condition: the filter is cleared only when the column is being
		// turned on.
		if (right = show)
			profile.getFilterSettings().setRight((String) null);

		profile.fireSettingsChanged();
	}


	/**
	 * Determine whether asset type column is displayed.
	 *
	 * @return <code>true</code> when shown; <code>false</code> otherwise
	 */
	public boolean isAssetType()
	{ return assetType; }


	/**
	 * Enabling the asset type column will clear out any asset type filter setting that
	 * may be in play.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setAssetType(boolean show)
	{
		if (show == assetType) return;
		// Same assignment-in-condition pattern as setRight; enabling clears the asset type filter.
		if (assetType = show)
			profile.getFilterSettings().setAssetType((String) null);

		profile.fireSettingsChanged();
	}


	/**
	 * Reserved dimension that is never enabled.
	 *
	 * @return always {@code false}
	 */
	public boolean isReservedDimension()
	{ return false; }


	/**
	 * Whether knockout column is shown.
	 *
	 * @return {@code true} if shown; {@code false} otherwise.
	 */
	public boolean isKnockout()
	{ return knockout; }


	/**
	 * Set whether this dimension is enabled.
	 *
	 * @param show    state
	 */
	public void setKnockout(boolean show)
	{
		if (show == knockout) return;

		knockout = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Whether marketing name is included in grid row display.
	 *
	 * @return <code>true</code> if shown; <code>false</code> otherwise
	 */
	public boolean isMarketingName()
	{ return marketingName; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setMarketingName(boolean show)
	{
		if (show == marketingName) return;

		marketingName = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Whether rebate column is requested on this view.
	 *
	 * @return <code>true</code> if shown; <code>false</code> otherwise
	 */
	public boolean isRebate()
	{ return rebate; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show    <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setRebate(boolean show)
	{
		if (show == rebate) return;

		rebate = show;
		profile.fireSettingsChanged();
	}


	/**
	 * Request whether issuer column appears in subscription grids.
	 *
	 * @return {@code true} if this column is displayed; {@code false} otherwise.
	 */
	public boolean isIssuer()
	{ return issuer; }


	/**
	 * Set this column to the requested visibility state. Unchanged values are ignored.
	 *
	 * @param show <code>true</code> to show; <code>false</code> otherwise
	 */
	public void setIssuer(boolean show)
	{
		if (show == issuer) return;

		issuer = show;
		profile.fireSettingsChanged();
	}

} // end DimensionSettings
