// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.LanguageIf, the host's language and its strings.
package riskenv.ia;

public interface LanguageIf {

	String getLanguage();

	String getString(String key);

	String getJtsString(String key);
}
