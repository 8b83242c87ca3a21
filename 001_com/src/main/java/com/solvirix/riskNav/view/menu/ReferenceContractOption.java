package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;

import java.util.List;

/**
 * Converts {@link Underlying} instances into human readable options for selectable menu instances.
 * Attaches context-specific conversion of contract to string.
 */
public abstract class ReferenceContractOption implements Comparable<ReferenceContractOption> {
	/**
	 * Negative values, lower sorts first: top, then middle, then default options.
	 */
	private static final Integer TOP_PRIORITY = -300;
	private static final Integer MIDDLE_PRIORITY = -200;
	private static final Integer DEFAULT_PRIORITY = -100;
			
	/**
	 * The shared empty option sorts before all other options.
	 */
	public static final ReferenceContractOption EMPTY = new EmptyContractOption(TOP_PRIORITY); 
	
    /**
     * Converts an immutable underlying instance to a human-readable menu. 
     * @param contract Contract to describe
     * @return Menu for the contract
     */
	public static ReferenceContractOption fromModel(Underlying contract) {
		return fromModelAt(DEFAULT_PRIORITY, contract);
	}
	
	/** Turns a contract into an option with given label for the menu. */
	public static ReferenceContractOption fromContract(ContractID id, String label) {
		return new ContractOption(DEFAULT_PRIORITY , id, label);
	}

	/**
	 * Converts an immutable underlying instance to a human-readable menu.
	 * 
	 * @param priority Prioritization by the importance of the option. Lower
	 *                 values appear before higher values in a menu.
	 * @param contract Contract to describe
	 * @return Menu for the contract
	 */
	public static ReferenceContractOption fromModelAt(int priority, Underlying contract) {
		return new ContractMenuItem(priority, contract);
	}
	
	/** Converts a simple string label into an option with the given priority. */ 
	public static ReferenceContractOption fromLabel(int priority, String label) {
		return new TextMenuItem(priority, label);
	}
	
	/** Marks the option as the selected reference contract, sorted first. */
	public static ReferenceContractOption asSelected(ReferenceContractOption selected) {
		return new SelectedContractOption(selected);
	}
	
	/** Wraps the option with a custom label. */
	public static ReferenceContractOption withLabel(ReferenceContractOption selected, String label) {
		return new StringMenuItem(selected, label);
	}
	
	/**
	 * Returns the separator instance, not EMPTY.
	 */
	public static ReferenceContractOption emptyOption() {
		return SeparatorItem.getInstance();
	}
	
	/** Priority of the current option. Lower priorities are sorted before higher priorities. */
    private final Integer priority;
    
    ReferenceContractOption(final int priority){
    	this.priority = priority;
    }
    
    protected Integer getPriority() {
    	return priority;
    }
    
    /** Same as {@code asFlagged(true)}. */
    public ReferenceContractOption flagged() {
    	return asFlagged(true);
    }
    
    public ReferenceContractOption asFlagged(boolean flag) {
    	return new BooleanMenuItem(this, flag);
    }

    /** Compares by priority first and label second. */
	@Override
	public int compareTo(ReferenceContractOption other) {
		// Uses getPriority so subclasses overriding it change sort order without altering the
		// stored priority.
		int comparison = getPriority().compareTo(other.getPriority());
		if(comparison == 0) {
			// Ties are broken by display text, so equal-priority options sort alphabetically.
			comparison = toString().compareTo(other.toString());
		}

		return comparison;
	}
	
	public boolean isCustom() {
		return false;
	}

	public boolean isRemovable() {
		return false;
	}
	
	public abstract boolean hasContract();
	public abstract ContractID getContractId();
	
	/** Describes the option for display in popup menus. */
	public abstract String describe(boolean attachContract);

	/** Describes the option for display in popup menus. */
	@Override
	public String toString() {
		return describe(true);
	}
	
	/** Label of the first option with the given contract, or null if there is none. */
	public static String findLabel(List<ReferenceContractOption> list, ContractID another) {
		for(ReferenceContractOption option : list) {
			// The argument must not be null; comparison is by equals on the given identifier.
			if(another.equals(option.getContractId())) {
				return option.toString();
			}
		}
		return null;
	}
	
	/** Checks if none of the options already selected the given contract. */
	public static boolean containsContract(List<ReferenceContractOption> list, ContractID another) {
		for(ReferenceContractOption option : list) {
			if(another.equals(option.getContractId())) {
				return false;
			}
		}
		return true;
	}
	

	/** Priority of the given option. */
	static Integer priorityOf(ReferenceContractOption option) {
		return option.priority;
	}

	/** Priority that sorts before all other priorities. */ 
	static Integer getTopPriority() {
		return TOP_PRIORITY;
	}
	
	/** Priority between the top and the default priority. */ 
	static Integer getMiddlePriority() {
		return MIDDLE_PRIORITY;
	}
	
	
	

}
