/*
 * Loads template text from classpath resources and tidies generated MDX for inspection, printing
 * it and optionally writing it to a file under a directory relative to the working directory.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.io.FileWriter;
import java.io.IOException;

public class MdxTemplateIo {

	public static void main(String[] args) throws Exception {
	}

	public static String loadTemplateResource(String resourceName) {
		var result = (String) null;

		// A name without a leading slash resolves relative to this class's package, so names like
		// "ShortLong.PnL.xml" are looked up beside these classes; an IOException is logged and
		// null is returned.
		try (var is = MdxTemplateIo.class.getResourceAsStream(resourceName)) {
			result = Messages.readFully(is);

		}
		catch (IOException e) {
			LogWriter.Error(PnlMdxTemplates.class, "Template resource can not be loaded:", resourceName, e);
		}

		return result;
	}

	public static void dumpMdx(String mdx, boolean pretty, String fileName) {

		var testMode = MdxMeasureTemplates.isDisabled();

		mdx = tidyMdx(mdx);

		if (pretty)
			System.out.println(mdx);

		if (fileName != null) {
			// The path is relative to the working directory; a write failure is only printed to
			// stderr, not thrown.
			try (var fw = new FileWriter("../RiskNav/src/com/solvirix/riskNav/mondrian/mdx/" + fileName)) {

				fw.append(mdx).close();
			}
			catch (IOException e) {
				System.err.println(e.getLocalizedMessage());
			}
		}
	}

	public static String tidyMdx(String mdx) {
		// Whitespace runs collapse and spaces next to parentheses go before line breaks are
		// inserted, so the added indentation survives; e.g. "a ( b )\n<x>" becomes "a(b)\n<x>".
		mdx = mdx.replaceAll("[ \t\n]+", " ")
				.replace(" )", ")")
				.replace(") ", ")")
				.replace(" (", "(")
				.replace("( ", "(")
				.replace("<", "\n<")
				.replace("Iif(", "\n    Iif(")
				.replace("OR IS_LIKE_", "\n      OR IS_LIKE_")
				.replace(" \n", "\n");
		return mdx;
	}

	public static final String mdxSourceDir = "../RiskNav/src/com/solvirix/riskNav/mondrian/mdx/";
}
