/* Stand-in for the pivot-grid library (com.solvirix.pivot): MondrianPivotSource, a Mondrian connection on a JDBC database. */
package com.solvirix.pivot.mondrian;

import javax.sql.DataSource;

public class MondrianPivotSource extends MondrianOlapConnection {

	public MondrianPivotSource(String jdbcDriver, String jdbcUrl, String user, String password, String catalog,
			String parameters, DataSource dataSource) {
		super(jdbcDriver, jdbcUrl, user, password, catalog, parameters, dataSource);
	}
}
