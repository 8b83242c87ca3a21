package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * Caption part that adds literal to caption.
 */
class LiteralCaptionPart extends AbstractCaptionPart {

	/** Value for replacement. */
	private final String value;

	/**
	 * Constructs instance of literal caption part.
	 * 
	 * name of caption part.
	 * value value for replacement in caption.
	 */
	public LiteralCaptionPart(String name, String value) {
		super(name);
		this.value = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String render(Matcher matcher, int groupIndex) {
		// literal group
		return value;
	}
}
