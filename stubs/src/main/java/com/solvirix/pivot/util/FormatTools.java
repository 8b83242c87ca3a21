/* Stand-in for the pivot-grid library (com.solvirix.pivot): FormatTools, the host's number and date formats. */
package com.solvirix.pivot.util;

public interface FormatTools extends FormatProvider {
}
