package com.solvirix.riskNav.model.olap;

/**
 * Setters return this so options can be chained after create().
 */
class DisplayName {
	public static DisplayName create(String name) {
		return new DisplayName(name);
	}
	
	private String name;
	private boolean visible = true;
	private String shortName;
	private String pivotName;
	private String pathSuffix = ".[All]";
	/**
	 * Optional long name
	 */
	private String longName;
	
	private DisplayName(String name) {
		this.name = name;
	}

	/**
	 * @return pivot cube member name. Defaults to the name
	 */
	public String getPivotName() {
		// Null means no override, so the member name is used; setting pivotName back to null
		// restores that default.
		return pivotName != null ? pivotName : name;
	}
	
	/**
	 * @return short name. Defaults to the name
	 */
	public String getShortName() {
		return shortName != null ? shortName : name;
	}
	
	public String getPathSuffix() {
		return pathSuffix;
	}

	public DisplayName setPathSuffix(String pathSuffix) {
		// The dot is added here, so callers pass "[All]", not ".[All]"; the default already
		// contains the dot.
		this.pathSuffix = "." + pathSuffix;
		return this;
	}

	public DisplayName setLongName(String longName) {
		this.longName = longName;
		return this;
	}

	public DisplayName setShortName(String shortName) {
		this.shortName = shortName;
		return this;
	}

	/**
	 * Allows to set pivot cube member name that differs from the display name of the member 
	 */
	public DisplayName setPivotName(String pivotName) {
		this.pivotName = pivotName;
		return this;
	}

	/**
	 * Allows to make OLAP cube members invisible 
	 */
	public DisplayName setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * The static accessors read fields directly and return a null long name as it is, with no
	 * fallback to the name.
	 */
	static String getLongName(DisplayName nameOption) {
		return nameOption.longName;
	}

	static String getName(DisplayName nameOption) {
		return nameOption.name;
	}

	static boolean isVisible(DisplayName nameOption) {
		return nameOption.visible;
	}
}
