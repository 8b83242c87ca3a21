/* Stand-in for the pivot-grid library (com.solvirix.pivot): MondrianOlapConnection, a Mondrian connection on a JDBC database. */
package com.solvirix.pivot.mondrian;

import javax.sql.DataSource;

import com.solvirix.pivot.OlapConnection;
import com.solvirix.pivot.olap.MyResult;

import mondrian.olap.CacheControl;
import mondrian.olap.Connection;
import mondrian.olap.Cube;
import mondrian.olap.DriverManager;
import mondrian.olap.Query;
import mondrian.olap.Util;

public class MondrianOlapConnection extends OlapConnection {

	private final String connectString;
	private final DataSource dataSource;
	private Connection connection;

	/**
	 * @param catalog URL of the schema
	 * @param parameters further <code>key=value</code> pairs joined with ';' (e.g. the DynamicSchemaProcessor and what it reads)
	 */
	public MondrianOlapConnection(String jdbcDriver, String jdbcUrl, String user, String password, String catalog,
			String parameters, DataSource dataSource) {
		StringBuilder sb = new StringBuilder("Provider=mondrian");
		sb.append(";Jdbc=").append(jdbcUrl);
		sb.append(";JdbcDrivers=").append(jdbcDriver);
		if (user != null) {
			sb.append(";JdbcUser=").append(user);
		}
		if (password != null && password.length() > 0) {
			sb.append(";JdbcPassword=").append(password);
		}
		sb.append(";Catalog=").append(catalog);
		// each connection has its own schema, members and cells: the program connects again to read changed data
		sb.append(";UseSchemaPool=false");
		if (parameters != null && parameters.length() > 0) {
			sb.append(";").append(parameters);
		}
		this.connectString = sb.toString();
		this.dataSource = dataSource;
	}

	public String getConnectString() {
		return connectString;
	}

	/** The Mondrian connection, opened on first use. */
	public synchronized Connection getMondrianConnection() {
		if (connection == null) {
			Util.PropertyList props = Util.parseConnectString(connectString);
			connection = DriverManager.getConnection(props, null, dataSource);
			// Mondrian shares cells among the connections on the same schema: a new one reads the data as it is now
			CacheControl cache = connection.getCacheControl(null);
			for (Cube cube : connection.getSchema().getCubes()) {
				cache.flush(cache.createMeasuresRegion(cube));
			}
		}
		return connection;
	}

	public Connection getConnection() {
		return getMondrianConnection();
	}

	@Override
	public MyResult execute(String mdx) {
		Connection c = getMondrianConnection();
		Query q = c.parseQuery(mdx);
		MyResult r = new MyResult(c.execute(q));
		r.setMdx(mdx);
		return r;
	}

	@Override
	public synchronized void close() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
