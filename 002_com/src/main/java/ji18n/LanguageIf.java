package ji18n;

/**
 * The plug-in's language: texts by their language key.
 */
public interface LanguageIf {

	/**
	 * Each method takes a language key and returns text for it.
	 */
	String translate(String key);

	String getString(String key);

	String getText(String key);
}
