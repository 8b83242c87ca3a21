package com.solvirix.riskNav.model;

import com.ib.jolt.util.Strings;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.view.plotslicer.SlicerFilter;

/**
 * A slicer filter selecting a model by its code, with a display name
 * resolved through the account alias.
 */
public class ModelSelection extends SlicerFilter<String> implements Comparable<ModelSelection>
{
	/**
	 * Read once when the class loads; isAllName compares input against this localized label.
	 */
	private static final String allModelsLabel = Messages.get("AllModels");
	public static final ModelSelection ALL                     = new ModelSelection("", allModelsLabel);
	public static final ModelSelection UNCATEGORIZED           = new ModelSelection("\0", Messages.get("Model.Uncategorized"));
	
	public static ModelSelection of(String item)
	{
		// Every all-name maps to the shared ALL instance, so isAll's equality check holds for
		// them.
		if (!isAllName(item)) {
			return new ModelSelection(item);
		}
		
		return ALL;
	}
	
	public static boolean isAllName(String item)
	{
		// Three inputs count as the all-selection: blank or whitespace text, the literal "All",
		// and the localized all-models label.
		return Strings.isWhitespace(item) || "All".equals(item) || allModelsLabel.equals(item);
	}
	
	// the display name
	private String name;
	
	private ModelSelection(String model, String label)
	{
		super(model);
		
		name = label;
	}
	
	private ModelSelection(String model)
	{
		super(model);
		
		if (isAllName(model)) {
			name = getValue();
		}
		else {
			model = RiskFeedCompatibility.getAccountAlias(null, getValue());
			// The raw code is kept as display name when the account alias is itself an all-name,
			// e.g. blank.
			name = isAllName(model)
				? getValue()
				: model;
		}
	}
	
	@Override
	public boolean isAll()
	{
		return ALL.equals(this);
	}
	
	@Override
	public String toString()
	{
		return name;
	}

	public String getModelName()
	{
		return name;
	}

	public String getName()
	{
		return getModelName();
	}

	/** The model as the Portfolio table's MODEL column (and the [Model] members) hold it. */
	public String getModel()
	{
		return getModelName();
	}
	
	/**
	 * Returns the given selection, or the all-selection if it is a null reference.
	 * 
	 * @see #ALL
	 */
	public static ModelSelection orAll(ModelSelection selection)
	{
		return selection != null ? selection : ALL;
	}
	
	/**
	 * Returns <tt>true</tt> if this selector includes the specified selector.
	 * 
	 * @param other the other selection, may be a <tt>null</tt> reference
	 * @return true if this selection includes the other selection
	 */
	public boolean includes(ModelSelection other)
	{
		// ALL includes every selection; UNCATEGORIZED additionally includes ALL.
		return isAll() || equals(other) || (this == UNCATEGORIZED && other != null && other.isAll());
	}
	
	@Override
	public int compareTo(ModelSelection o)
	{
		// Sort order: ALL first, then UNCATEGORIZED, then display names ignoring case, so "abc"
		// precedes "ABD".
		if (equals(o)) {
			return 0;
		}
		else if (o.isAll()) {
			return 1;
		}
		else if (isAll()) {
			return -1;
		}
		else if (o == UNCATEGORIZED) {
			return 1;
		}
		else if (this == UNCATEGORIZED) {
			return -1;
		}
		else {
			return name.compareToIgnoreCase(o.name);
		}
	}
}
