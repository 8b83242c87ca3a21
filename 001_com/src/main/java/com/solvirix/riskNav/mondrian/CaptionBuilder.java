package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>CaptionBuilder</code> builds captions for hierarchy members using
 * meta-characters. Meta-characters are <code>@{*}</code> e.g. <code>@{caption}</code> is
 * meta-characters for member caption.
 */
public class CaptionBuilder {

	/** Pattern for captions. */
	public static final String CAPTION_PATTERN = "@{caption}";

	/** Builder singleton. */
	private static final CaptionBuilder INSTANCE = new CaptionBuilder();

	/**
	 * Returns a builder singleton.
	 */
	public static CaptionBuilder getInstance() {
		return INSTANCE;
	}
	/**
	 * Constructs new instance.
	 */
	private CaptionBuilder() {
	}
	
	/** Default group caption part. */
	private static final CaptionPart defaultCaptionPart = group(CAPTION_PATTERN);

	/**
	 * Returns caption pattern that prefixes non empty group values
	 * with a space.
	 */
	public static CaptionPart spacedGroup(String replace) {
		return new SpacedGroupCaptionPart(replace);
	}

	/**
	 * Returns caption pattern that allows to read group values.
	 */
	public static CaptionPart group(String replace) {
		return new GroupCaptionPart(replace);
	}

	/**
	 * Returns caption pattern that inserts a fixed value.
	 */
	public static CaptionPart literal(String replace, String value) {
		return new LiteralCaptionPart(replace, value);
	}

	/**
	 * @return the defaultCaptionPart
	 */
	public static CaptionPart getDefaultCaption() {
		return defaultCaptionPart;
	}

	/**
	 * Substitute specified string with given parts. Parts are ordered from 1.
	 * First part is group 1 Each caption part has his own
	 * {@link CaptionPart#getName() replacement}.
	 */
	public String substitute(String input, Pattern alias, String replacement, CaptionPart... parts) {
		String substituted = input;
		// The matcher is rebuilt after each replacement because the string changes; a replacement
		// that still matches the alias pattern would loop forever.
		for (Matcher matcher = alias.matcher(substituted); matcher.find(); matcher = alias.matcher(substituted)) {
			String name = replacement;
			for (int i = 0, n = parts.length; i < n; i++) {
				final CaptionPart part = parts[i];
				// Parts map to groups by position: the first part reads group 1, the second group
				// 2, and so on.
				String value = part.render(matcher, i + 1);
				name = name.replace(part.getName(), value);
			}
			// String.replace swaps every literal occurrence of the matched text, not just the one
			// found.
			substituted = substituted.replace(matcher.group(), name);// replace entire matched pattern
		}
		return substituted;
	}
}
