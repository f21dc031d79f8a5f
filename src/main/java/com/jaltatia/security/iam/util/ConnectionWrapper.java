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
   private final Connection m_Connection;

   private long m_ConfigurationVersion;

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

   public synchronized void lease()
   {
      m_InUse = true;
   }

   public synchronized boolean inUse()
   {
      return m_InUse;
   }

   public synchronized void expireLease()
   {
      m_InUse = false;
   }

   public void close() throws SQLException
   {
      if (inUse())
         DBConnectionPool.releaseConnection(this);
      else
         m_Connection.close();
   }

   public Statement createStatement() throws SQLException
   {
      return m_Connection.createStatement();
   }

   public PreparedStatement prepareStatement(String arg0) throws SQLException
   {
      return m_Connection.prepareStatement(arg0);
   }

   public CallableStatement prepareCall(String arg0) throws SQLException
   {
      return m_Connection.prepareCall(arg0);
   }

   public String nativeSQL(String arg0) throws SQLException
   {
      return m_Connection.nativeSQL(arg0);
   }

   public void setAutoCommit(boolean arg0) throws SQLException
   {
      m_Connection.setAutoCommit(arg0);
   }

   public boolean getAutoCommit() throws SQLException
   {
      return m_Connection.getAutoCommit();
   }

   public void commit() throws SQLException
   {
      m_Connection.commit();
   }

   public void rollback() throws SQLException
   {
      m_Connection.rollback();
   }

   public boolean isClosed() throws SQLException
   {
      return m_Connection.isClosed();
   }

   public DatabaseMetaData getMetaData() throws SQLException
   {
      return m_Connection.getMetaData();
   }

   public void setReadOnly(boolean arg0) throws SQLException
   {
      m_Connection.setReadOnly(arg0);
   }

   public boolean isReadOnly() throws SQLException
   {
      return m_Connection.isReadOnly();
   }

   public void setCatalog(String arg0) throws SQLException
   {
      m_Connection.setCatalog(arg0);
   }

   public String getCatalog() throws SQLException
   {
      return m_Connection.getCatalog();
   }

   public void setTransactionIsolation(int arg0) throws SQLException
   {
      m_Connection.setTransactionIsolation(arg0);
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

   public Statement createStatement(int arg0, int arg1) throws SQLException
   {
      return m_Connection.createStatement(arg0, arg1);
   }

   public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException
   {
      return m_Connection.prepareStatement(arg0, arg1, arg2);
   }

   public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException
   {
      return m_Connection.prepareCall(arg0, arg1, arg2);
   }

   public Map<String, Class<?>> getTypeMap() throws SQLException
   {
      return m_Connection.getTypeMap();
   }

   public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException
   {
      m_Connection.setTypeMap(arg0);
   }

   public void setHoldability(int arg0) throws SQLException
   {
      m_Connection.setHoldability(arg0);
   }

   public int getHoldability() throws SQLException
   {
      return m_Connection.getHoldability();
   }

   public Savepoint setSavepoint() throws SQLException
   {
      return m_Connection.setSavepoint();
   }

   public Savepoint setSavepoint(String arg0) throws SQLException
   {
      return m_Connection.setSavepoint(arg0);
   }

   public void rollback(Savepoint arg0) throws SQLException
   {
      m_Connection.rollback(arg0);
   }

   public void releaseSavepoint(Savepoint arg0) throws SQLException
   {
      m_Connection.releaseSavepoint(arg0);
   }

   public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException
   {
      return m_Connection.createStatement(arg0, arg1, arg2);
   }

   public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException
   {
      return m_Connection.prepareStatement(arg0, arg1, arg2, arg3);
   }

   public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException
   {
      return m_Connection.prepareCall(arg0, arg1, arg2, arg3);
   }

   public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException
   {
      return m_Connection.prepareStatement(arg0, arg1);
   }

   public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException
   {
      return m_Connection.prepareStatement(arg0, arg1);
   }

   public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException
   {
      return m_Connection.prepareStatement(arg0, arg1);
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

   public boolean isValid(int arg0) throws SQLException
   {
      return m_Connection.isValid(arg0);
   }

   public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException
   {
      m_Connection.setClientInfo(arg0, arg1);
   }

   public void setClientInfo(Properties arg0) throws SQLClientInfoException
   {
      m_Connection.setClientInfo(arg0);
   }

   public String getClientInfo(String arg0) throws SQLException
   {
      return m_Connection.getClientInfo(arg0);
   }

   public Properties getClientInfo() throws SQLException
   {
      return m_Connection.getClientInfo();
   }

   public Array createArrayOf(String arg0, Object[] arg1) throws SQLException
   {
      return m_Connection.createArrayOf(arg0, arg1);
   }

   public Struct createStruct(String arg0, Object[] arg1) throws SQLException
   {
      return m_Connection.createStruct(arg0, arg1);
   }

   public void setSchema(String arg0) throws SQLException
   {
      m_Connection.setSchema(arg0);
   }

   public String getSchema() throws SQLException
   {
      return m_Connection.getSchema();
   }

   public void abort(Executor arg0) throws SQLException
   {
      m_Connection.abort(arg0);
   }

   public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException
   {
      m_Connection.setNetworkTimeout(arg0, arg1);
   }

   public int getNetworkTimeout() throws SQLException
   {
      return m_Connection.getNetworkTimeout();
   }

   public <T> T unwrap(Class<T> arg0) throws SQLException
   {
      return m_Connection.unwrap(arg0);
   }

   public boolean isWrapperFor(Class<?> arg0) throws SQLException
   {
      return m_Connection.isWrapperFor(arg0);
   }
}
