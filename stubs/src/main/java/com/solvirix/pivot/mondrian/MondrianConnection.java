/* Stand-in for the pivot-grid library (com.solvirix.pivot): MondrianConnection, the same Mondrian connection under the name the newer release gives it. */
package com.solvirix.pivot.mondrian;

import javax.sql.DataSource;

public class MondrianConnection extends MondrianOlapConnection {

	public MondrianConnection(String jdbcDriver, String jdbcUrl, String user, String password, String catalog,
			String parameters, DataSource dataSource) {
		super(jdbcDriver, jdbcUrl, user, password, catalog, parameters, dataSource);
	}
}
