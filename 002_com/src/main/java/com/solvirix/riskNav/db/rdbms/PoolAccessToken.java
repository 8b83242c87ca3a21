package com.solvirix.riskNav.db.rdbms;

/**
 * Marker parameter type of the package-visible {@link BeanPool} constructor.
 */
class PoolAccessToken 
{

}
