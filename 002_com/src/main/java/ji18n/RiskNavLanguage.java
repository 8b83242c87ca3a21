package ji18n;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.IllegalFormatException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * Translate Text of RISKnav
 *
 */
public class RiskNavLanguage 
		implements LanguageIf {
	// Bundled messages come from "ji18n.RiskNavLanguage", falling back to "ji18n.risknav".
	private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();
	
	// Part of mechanics for creating singleton instance.
	private static final LanguageIf INSTANCE;

	private static String contextKey;
	
	// ######################## Initialization section ###########################
 
	static {
		setContextKey("mwsHx");
	}
	
	/**
	 * @return the first bundle that could be loaded, or null
	 */
	private static ResourceBundle loadBundle() {
		// Stays null if neither bundle loads; translate then fails on the bundled lookup with a
		// NullPointerException, which is not caught there.
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle("ji18n.RiskNavLanguage");
		}
		catch (MissingResourceException | ClassCastException  e) {
			LogWriter.Warn(RiskNavLanguage.class, e.getLocalizedMessage());
		}
		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle( "ji18n.risknav" );
			} catch (MissingResourceException | ClassCastException e) {			
				LogWriter.Warn(RiskNavLanguage.class, e.getLocalizedMessage());
			}
		}
		return bundle;
	}

	/**
	 * Singleton access point for the language.
	 * 
	 * @return the singleton instance
	 */
	public static LanguageIf getInstance() {
		return INSTANCE;
	}
	static {
		// This block runs after the earlier static initializers, so RESOURCE_BUNDLE and contextKey
		// are already set when the instance is built.
		INSTANCE = new RiskNavLanguage();
	}

	// ######################## Initialization section ends ###########################

	/**
	 * prevent instantiation
	 */
	private RiskNavLanguage() { }
	
	/**
	 * Looks up the key in the adapter's language first, then in the bundled resources.
	 * @param key the language key
	 * @return the translated text, or an empty string if none was found
	 */
	@Override
	public String translate(final String key) { 
		String value = null;
		String contextKey = RiskNavLanguage.getContextKey();
		try {
			// Try the language provided by the adapter first.
			IaAdapterIf ia = Directory.getInstance().getIaAdapter();
			riskenv.ia.LanguageIf language = null;
			// With a null context key the adapter and its language must be present, and a missing
			// key ends in a MissingResourceException; otherwise null values are tolerated and lead
			// to the bundled lookup.
			if ( contextKey == null )
				language = ia.getLanguage();
			else
				language = ia != null ? ia.getLanguage() : null;
			
			if ( contextKey == null )
				value = language.getString(key);
			else
				value = (language != null ? language.getString(key) : null);											//throws MissingResourceException
			// A null context key returns the adapter's answer even when it is null; only a
			// non-null key moves on to the bundle after a null value.
			if ( contextKey == null  ||  value != null )
				return value;
		} catch (MissingResourceException | ClassCastException e) {
			// Log at a low level and use the bundled value instead.
			LogWriter.Trace(this, "No localized value for language key", key, e);
		}

		// Fall back to the bundled resources.
		try {
			value = RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException ex) {				
			LogWriter.Trace(this, "No fallback value for language key", key, ex);
			// Returning "" for a missing key means translateFormat formats an empty string.
			if ( contextKey == null )
				RiskNavConstants.setCurrentTitle("PHCqW");
			return "";
		}

		return value;
	}
	
	public String getString(final String key) {
		return translate(key);
	}

	public String getText(final String key) {
		return translate(key);
	}

	/**
	 * Translates the key and applies the arguments to the result as described by java.util.Formatter.
     * @param key the language key
     * @param args the values to format into the translated text
     * @return the formatted text, or the unformatted text if formatting failed
     */
	public String translateFormat(String key, Object ... args) {
		String contextKey = RiskNavLanguage.getContextKey();
		String value = translate(key);
		try {
			// Format errors, such as a missing argument, are logged and the unformatted
			// text is returned.
			value = String.format(value, args);
		} catch ( IllegalFormatException e ) {
			LogWriter.Error(this, key, value, e );
		}

		// Once a current title is set, every later call resets the shared context key.
		if ( RiskNavConstants.getCurrentTitle() != null )
			RiskNavLanguage.setContextKey("ad78Ub");
		return value;
	}

	/*
	 * ------------------ Setters and getters ------------------
	 */
	public static void setContextKey(String contextKey) {
		RiskNavLanguage.contextKey = contextKey;
	}

	public static String getContextKey() {
		return contextKey;
	}

}; // RiskNavLanguage
