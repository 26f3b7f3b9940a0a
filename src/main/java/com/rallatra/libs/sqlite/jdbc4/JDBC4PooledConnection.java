/*
 * Abstract PooledConnection base that accepts statement event listener registrations and removals
 * but stores none, so listeners never receive events; subclasses supply the remaining methods.
 */
package com.rallatra.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public abstract class JDBC4PooledConnection implements PooledConnection
{
    /* (non-Javadoc)
	 * @see javax.sql.PooledConnection#addStatementEventListener(javax.sql.StatementEventListener)
	 */
    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
    }
    
    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
    }
}
