package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;

import java.util.Properties;

import riskfeed.api.IndustryGroup;

/**
 * Manages the filter settings of a profile. Setting the asset type or right filter
 * hides the matching dimension column.
 *
 */
public class FilterSettings
{
	private final Profile             profile;
	private String                 assetType, right, exerciseStyle;
	private ProfileSlicer.SlicerMeasure slicerMeasure;
	private ContractID             contractId;
	private String                 contractKey;
	private IndustryGroup      industryGroup;

	/**
	 * Null means no explicit layout; getLayout falls back to the default.
	 */
	private Underlying layout;


	/**
	 * Create instance with conditions set to default settings.
	 *
	 * @param profile    {@code Profile} instance to which this setting belongs. PRE:
	 *                   not null.
	 */
	public FilterSettings(final Profile profile)
	{
		this.profile = profile;
		assetType    = null;
		right        = null;
		exerciseStyle  = null;
		slicerMeasure  = null;
		contractId        = null;
		contractKey      = null;
		industryGroup = null;
		layout       = null;
	}


	/**
	 * Only non-null filters are written, so a missing key reads back as no filter.
	 */
	public void save(Properties sink)
	{
		if (slicerMeasure != null) sink.put("filter.slicermeasure", slicerMeasure.name());

		// The key spelling must match load exactly or saved filters are lost.
		if (assetType != null) sink.put("filter.asettype", assetType);
		if (right != null) sink.put("filter.right", right);
		if (exerciseStyle != null) sink.put("filter.exstyle", exerciseStyle);
	}


	public void load(Properties source)
	{
		// Missing keys reset these filters to null.
		assetType   = source.getProperty("filter.asettype");
		right       = source.getProperty("filter.right");
		exerciseStyle = source.getProperty("filter.exstyle");

		final String sm = source.getProperty("filter.slicermeasure");
		// A missing key leaves the current slicer measure unchanged; an unknown name makes valueOf
		// throw IllegalArgumentException.
		if (sm != null) slicerMeasure = ProfileSlicer.SlicerMeasure.valueOf(sm);
	}


	// -------------------------------------------------------------------------------------
	// Property getters/setters
	// -------------------------------------------------------------------------------------
	/**
	 * Asset type filter.
	 *
	 * @return {@code null} when unused; the asset type otherwise.
	 */
	public String getAssetType()
	{ return assetType; }


	/**
	 * When set, only contracts with matching asset type are reported in grids, and the
	 * asset type column is hidden.
	 *
	 * @param s         {@code null}, or the asset type code.
	 */
	public void setAssetType(String s)
	{
		// Setting a non-null filter calls the dimension setter with false, which does not clear
		// this filter, so the two classes do not recurse.
		if (Objects.equals(assetType, s)) return;

		assetType = s;
		// Two change events can fire here: one from hiding the column, one below.
		if (s != null)
			profile.getDimensionSettings().setAssetType(false);

		profile.fireSettingsChanged();
	}

	/**
	 * Get the current setting for filter on option rights.
	 *
	 * @return {@code null} when inactive; the right code otherwise.
	 */
	public String getRight()
	{ return right; }

	/**
	 * Sets the current state for option rights filter; a set filter hides the right
	 * column.
	 *
	 * @param s    {@code null} or the right code.
	 */
	public void setRight(String s)
	{
		if (Objects.equals(s, right)) return;

		right = s;
		if (s != null)
			profile.getDimensionSettings().setRight(false);

		profile.fireSettingsChanged();
	}


	public String getExerciseStyle()
	{ return exerciseStyle; }


	public void setExerciseStyle(String s)
	{
		if (Objects.equals(s, exerciseStyle)) return;

		exerciseStyle = s;
		profile.fireSettingsChanged();
	}


	public ProfileSlicer.SlicerMeasure getSlicerMeasure()
	{ return slicerMeasure; }


	public void setSlicerMeasure(ProfileSlicer.SlicerMeasure s)
	{
		// Identity comparison is enough because the values are enum constants.
		if (s == slicerMeasure) return;

		slicerMeasure = s;
		profile.fireSettingsChanged();
	}


	public void setIndustryGroup(IndustryGroup g)
	{
		// The comparison runs before the any-sector mapping, so passing an any-sector group while
		// null is stored still fires a change.
		if (Messages.areEqual(industryGroup, g)) return;

		// An any-sector group is stored as null, meaning no industry filter.
		industryGroup = g != null
						? g.isAnySector() ? null : g
						: null;

		profile.fireSettingsChanged();
	}


	public void setLayout(Underlying layout)
	{
		// No equality check, so every call fires a change event.
		this.layout = layout;

		profile.fireSettingsChanged();
	}


	public boolean hasSlicerMeasure()
	{ return slicerMeasure != null; }


	/**
	 * Access the raw contract id, bypassing the check on the contract key.
	 *
	 * @return filtered contract id; may be {@code null}.
	 */
	protected ContractID getRawContractId()
	{ return contractId; }


	/**
	 * Access the raw contract key.
	 *
	 * @return filtered contract key; may be {@code null}.
	 */
	protected String getRawContractKey()
	{ return contractKey; }


	/**
	 * The current contract id for report filter operations.
	 *
	 * @return current contract id; may be {@code null}.
	 */
	public ContractID getContractId()
	{ return contractKey != null ? contractId : null; }


	public IndustryGroup getIndustryGroup()
	{ return industryGroup; }


	public Underlying getLayout()
	{ return layout != null ? layout : Underlying.DEFAULT; }


	/**
	 * Fill in the contract id/key pair with the selection given by the user.
	 *
	 * @param sel    selected contract; could be {@code null}.
	 */
	public void setContractId(ContractID sel)
	{
		// Clearing resets both fields so getContractId returns null.
		if (sel == null)
		{
			contractKey = null;
			contractId        = null;

			return;
		}

		contractId   = sel;
		// The key wraps the numeric id in brackets, e.g. conid 1234 gives "[1234]". Unlike the
		// other setters, this one fires no change event.
		contractKey = "[" + sel.getConid() + "]";
	}

} // end FilterSettings
