/*
 * Wraps one JDBC connection so that a pool can lend it out. A synchronized in-use flag records the
 * lease. close() reads that flag to decide between handing the wrapper back to DBConnectionPool
 * and really closing the driver connection. Every other Connection method passes straight to that
 * driver connection unchanged. The flag is set by lease() and cleared by expireLease(); after it
 * is cleared, close() closes the driver connection.
 */
package com.jaltatia.security.iam.util;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled DB connection handed out by DBConnectionPool. Closing a leased connection puts it
 * back into the pool; closing one that is not leased (a stale one the pool drops) closes the
 * underlying connection. Every other call goes to the underlying connection.
 */
public class ConnectionWrapper implements Connection
{
   /**
    * The driver connection; it is final, so one wrapper always fronts the same connection, and
    * nothing in this class resets its settings between leases.
    */
   private final Connection m_Connection;

   /**
    * A number the wrapper only stores for its callers; it reads 0 until setConfigurationVersion is
    * called.
    */
   private long m_ConfigurationVersion;

   /**
    * True between lease() and expireLease(); it is read and written only through the three
    * synchronized methods below, under this object's monitor.
    */
   private boolean m_InUse = false;

   public ConnectionWrapper(Connection connection)
   {
      m_Connection = connection;
   }

   public long getConfigurationVersion()
   {
      return m_ConfigurationVersion;
   }

   public void setConfigurationVersion(long configurationVersion)
   {
      m_ConfigurationVersion = configurationVersion;
   }

   /**
    * Marks the wrapper as lent, so a later close() returns it to the pool instead of closing the
    * driver connection.
    */
   public synchronized void lease()
   {
      m_InUse = true;
   }

   public synchronized boolean inUse()
   {
      return m_InUse;
   }

   /**
    * Clears the lease; after this, close() closes the driver connection for good.
    */
   public synchronized void expireLease()
   {
      m_InUse = false;
   }

   /**
    * Reads the flag once through inUse(). A leased wrapper goes to
    * DBConnectionPool.releaseConnection(this) and its driver connection stays open, while one
    * whose lease expired is closed outright. The flag itself is not changed here.
    */
   public void close() throws SQLException
   {
      if (inUse())
         DBConnectionPool.releaseConnection(this);
      else
         m_Connection.close();
   }

   /**
    * Statements come from the driver connection, so their getConnection() returns it and not this
    * wrapper; closing that returned connection bypasses the pool.
    */
   public Statement createStatement() throws SQLException
   {
      return m_Connection.createStatement();
   }

   public PreparedStatement prepareStatement(String sql) throws SQLException
   {
      return m_Connection.prepareStatement(sql);
   }

   public CallableStatement prepareCall(String sql) throws SQLException
   {
      return m_Connection.prepareCall(sql);
   }

   public String nativeSQL(String sql) throws SQLException
   {
      return m_Connection.nativeSQL(sql);
   }

   /**
    * Auto-commit, read-only, catalog, isolation, schema and network timeout are set on the driver
    * connection and outlive the lease, since close() on a leased wrapper does not reset them.
    */
   public void setAutoCommit(boolean autoCommit) throws SQLException
   {
      m_Connection.setAutoCommit(autoCommit);
   }

   public boolean getAutoCommit() throws SQLException
   {
      return m_Connection.getAutoCommit();
   }

   /**
    * Commit and rollback act on the driver connection's transaction; a close() that returns the
    * wrapper to the pool neither commits nor rolls back.
    */
   public void commit() throws SQLException
   {
      m_Connection.commit();
   }

   public void rollback() throws SQLException
   {
      m_Connection.rollback();
   }

   /**
    * Reports the driver connection's state, so a wrapper already handed back by close() still
    * reads false while its driver connection is open.
    */
   public boolean isClosed() throws SQLException
   {
      return m_Connection.isClosed();
   }

   public DatabaseMetaData getMetaData() throws SQLException
   {
      return m_Connection.getMetaData();
   }

   public void setReadOnly(boolean readOnly) throws SQLException
   {
      m_Connection.setReadOnly(readOnly);
   }

   public boolean isReadOnly() throws SQLException
   {
      return m_Connection.isReadOnly();
   }

   public void setCatalog(String catalog) throws SQLException
   {
      m_Connection.setCatalog(catalog);
   }

   public String getCatalog() throws SQLException
   {
      return m_Connection.getCatalog();
   }

   public void setTransactionIsolation(int level) throws SQLException
   {
      m_Connection.setTransactionIsolation(level);
   }

   public int getTransactionIsolation() throws SQLException
   {
      return m_Connection.getTransactionIsolation();
   }

   public SQLWarning getWarnings() throws SQLException
   {
      return m_Connection.getWarnings();
   }

   public void clearWarnings() throws SQLException
   {
      m_Connection.clearWarnings();
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
   {
      return m_Connection.createStatement(resultSetType, resultSetConcurrency);
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
   {
      return m_Connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
   {
      return m_Connection.prepareCall(sql, resultSetType, resultSetConcurrency);
   }

   public Map<String, Class<?>> getTypeMap() throws SQLException
   {
      return m_Connection.getTypeMap();
   }

   public void setTypeMap(Map<String, Class<?>> map) throws SQLException
   {
      m_Connection.setTypeMap(map);
   }

   public void setHoldability(int holdability) throws SQLException
   {
      m_Connection.setHoldability(holdability);
   }

   public int getHoldability() throws SQLException
   {
      return m_Connection.getHoldability();
   }

   /**
    * Savepoints belong to the driver connection's current transaction.
    */
   public Savepoint setSavepoint() throws SQLException
   {
      return m_Connection.setSavepoint();
   }

   public Savepoint setSavepoint(String name) throws SQLException
   {
      return m_Connection.setSavepoint(name);
   }

   public void rollback(Savepoint savepoint) throws SQLException
   {
      m_Connection.rollback(savepoint);
   }

   public void releaseSavepoint(Savepoint savepoint) throws SQLException
   {
      m_Connection.releaseSavepoint(savepoint);
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      return m_Connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
   }

   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      return m_Connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
   }

   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      return m_Connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
   }

   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
   {
      return m_Connection.prepareStatement(sql, autoGeneratedKeys);
   }

   public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
   {
      return m_Connection.prepareStatement(sql, columnIndexes);
   }

   public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
   {
      return m_Connection.prepareStatement(sql, columnNames);
   }

   public Clob createClob() throws SQLException
   {
      return m_Connection.createClob();
   }

   public Blob createBlob() throws SQLException
   {
      return m_Connection.createBlob();
   }

   public NClob createNClob() throws SQLException
   {
      return m_Connection.createNClob();
   }

   public SQLXML createSQLXML() throws SQLException
   {
      return m_Connection.createSQLXML();
   }

   /**
    * The timeout is in seconds; a wrapper handed back to the pool stays valid as long as its
    * driver connection does.
    */
   public boolean isValid(int timeout) throws SQLException
   {
      return m_Connection.isValid(timeout);
   }

   public void setClientInfo(String name, String value) throws SQLClientInfoException
   {
      m_Connection.setClientInfo(name, value);
   }

   public void setClientInfo(Properties properties) throws SQLClientInfoException
   {
      m_Connection.setClientInfo(properties);
   }

   public String getClientInfo(String name) throws SQLException
   {
      return m_Connection.getClientInfo(name);
   }

   public Properties getClientInfo() throws SQLException
   {
      return m_Connection.getClientInfo();
   }

   public Array createArrayOf(String typeName, Object[] elements) throws SQLException
   {
      return m_Connection.createArrayOf(typeName, elements);
   }

   public Struct createStruct(String typeName, Object[] attributes) throws SQLException
   {
      return m_Connection.createStruct(typeName, attributes);
   }

   public void setSchema(String schema) throws SQLException
   {
      m_Connection.setSchema(schema);
   }

   public String getSchema() throws SQLException
   {
      return m_Connection.getSchema();
   }

   /**
    * Aborts the driver connection directly, without reading the lease flag or going through the
    * pool.
    */
   public void abort(Executor executor) throws SQLException
   {
      m_Connection.abort(executor);
   }

   public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
   {
      m_Connection.setNetworkTimeout(executor, milliseconds);
   }

   public int getNetworkTimeout() throws SQLException
   {
      return m_Connection.getNetworkTimeout();
   }

   /**
    * Unwrapping goes straight to the driver connection, so unwrap(ConnectionWrapper.class) is
    * answered by the driver and not by this wrapper; isWrapperFor below behaves the same way.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      return m_Connection.unwrap(iface);
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
      return m_Connection.isWrapperFor(iface);
   }
}
