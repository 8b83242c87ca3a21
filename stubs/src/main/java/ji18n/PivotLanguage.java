/* Stand-in for the pivot-grid library's language (ji18n.PivotLanguage): the grid's texts, translated by the language the program hands over. */
package ji18n;

import java.lang.reflect.Method;

public final class PivotLanguage {

	private static volatile Object delegate;

	private PivotLanguage() {
	}

	/** The program's language object; its <code>translate(String)</code> translates the grid's keys. */
	public static void setDelegate(Object language) {
		delegate = language;
	}

	public static void setLanguage(Object language) {
		delegate = language;
	}

	/** The text for a key, the key itself when no language is set or it has none. */
	public static String translate(String key) {
		Object d = delegate;
		if (d == null) {
			return key;
		}
		try {
			Method m = d.getClass().getMethod("translate", String.class);
			Object s = m.invoke(d, key);
			return s == null ? key : s.toString();
		} catch (ReflectiveOperationException e) {
			return key;
		}
	}
}
