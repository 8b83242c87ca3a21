package com.solvirix.riskNav.mondrian;

/**
 * <code>AbstractCaptionPart</code> is default implementation of {@link CaptionPart}.
 */
public abstract class AbstractCaptionPart implements CaptionPart {

	/** Name of caption part. */
	private final String name;
	
	/** The initialized. */
	private static boolean initialized = false;
	
	/*
	 * Marks the caption parts as initialized.
	 */
	static {
		// Runs once when the class is loaded, so the flag is true once any caption part exists.
		if (isUninitialized())
			setInitialized(true);
	}

	/**
	 * Creates caption part with given name.
	 * 
	 * name caption part.
	 */
	public AbstractCaptionPart(String name) {
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param initialized the initialized to set
	 */
	public static void setInitialized(boolean initialized) {
		AbstractCaptionPart.initialized = initialized;
	}

	/**
	 * @return the initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * @return true, if is uninitialized
	 */
	public static boolean isUninitialized() {
		return !isInitialized();
	}
}
