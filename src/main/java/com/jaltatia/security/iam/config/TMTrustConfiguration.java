/*
 * Reads key store and trust store settings for one named configuration from a query object that a
 * TM service factory supplies. The constructor fetches that query once and keeps it. It throws
 * ConfigNotAvailableException if the query is null or yields no value at all. Each getter then
 * asks the stored query again on every call, and only the three password lookups pass the fixed
 * user name and key path. A lookup that fails in a getter is logged and turned into a null return,
 * so callers get null both for an absent value and for an error.
 */
package com.jaltatia.security.iam.config;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceException;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQuery;
import com.jaltatia.mgmt.trust.tmclient.service.TMServiceQueryFactory;
import com.jaltatia.security.iam.util.LogEventCode;

public class TMTrustConfiguration implements ITrustConfiguration{
    
	private TMServiceQueryFactory queryFactory = new TMServiceQueryFactory();

	private TMServiceQuery tmServiceQuery;
	
	private String mConfigName = null;

	/**
	 * Fixed user name and key file path, passed only to the three password lookups; the other
	 * lookups take no arguments.
	 */
	private String sshUserName = "root";
	private String sshKeyPath = "/root/.ssh/id_rsa";
	
	private static Logger logger = LogEventCode.getLogger();
	
	public TMTrustConfiguration(String configName) throws ConfigNotAvailableException{
		this.mConfigName = configName;
		try {
			tmServiceQuery = queryFactory.getTMServiceQuery(configName);
			
			// True when the query is null or all eight lookups return null; && binds tighter than
			// ||, so the nested grouping does not change this. Evaluation stops at the first
			// non-null value, so a configuration with only a trust store path still passes.
			if (tmServiceQuery == null || ((tmServiceQuery.getKeyAlias() == null ) && 
					(tmServiceQuery.getKeyPassword(sshUserName, sshKeyPath)) == null ) &&
					(tmServiceQuery.getKeyStorePassword(sshUserName, sshKeyPath)) == null &&
					(tmServiceQuery.getKeyStorePath()) == null && (tmServiceQuery.getKeyStoreType())==null &&
					(tmServiceQuery.getTrustStorePassword(sshUserName, sshKeyPath)) == null &&
					(tmServiceQuery.getTrustStorePath()) == null && (tmServiceQuery.getTrustStoreType()) == null) {
				// The message is decoded separately so the exception text matches the logged
				// event.
				String msg = new EventMsg(LogEventCode.TM_SERVICE_QUERY_FAILED, new Object[] { configName, "Returned TMServiceQuery object was null or has no data." }).getDecodedMsg();
				logger.logEvent (LogEventCode.TM_SERVICE_QUERY_FAILED, new Object[] { configName, "Returned TMServiceQuery object was null or has no data." });
				throw new ConfigNotAvailableException(msg);
			}
		} catch (TMServiceException e) {
			// Reached when the factory or any lookup in the check above throws; the failure is
			// logged and rethrown as ConfigNotAvailableException, so construction does not
			// complete.
			String msg = new EventMsg(LogEventCode.TM_SERVICE_QUERY_FAILED, new Object[]{configName, e.getMessage()}).getDecodedMsg();
			logger.logEvent(LogEventCode.TM_SERVICE_QUERY_FAILED, new Object[]{configName, e.getMessage()});
			throw new ConfigNotAvailableException(msg);
		}
	}
	
	@Override
	public String getConfigName(){
		return this.mConfigName;
	}

	@Override
	public String getKeyAlias() {
		try {
			return tmServiceQuery.getKeyAlias();
		} catch (TMServiceException e) {
			// The third argument records the value returned after the failure; every getter below
			// follows the same pattern.
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getKeyAlias'", e.getMessage(),  "'null'"});
		}
		return null;
	}

	@Override
	public String getKeyPassword() {
		try {
			return tmServiceQuery.getKeyPassword(sshUserName, sshKeyPath);
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getKeyPassword'", e.getMessage(),  "'null'"});
		}
		return null;
	}

	@Override
	public String getKeyStorePassword() {
		try {
			return tmServiceQuery.getKeyStorePassword(sshUserName, sshKeyPath);
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getKeyStorePassword'", e.getMessage(), "'null'"});
		}
		return null;
	}

	@Override
	public String getKeyStorePath() {
		try {
			return tmServiceQuery.getKeyStorePath();
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getKeyStorePath'", e.getMessage(), "'null'"});
		}
		return null;
	}

	@Override
	public String getKeyStoreType() {
		try {
			return tmServiceQuery.getKeyStoreType();
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getKeyStoreType'", e.getMessage(), "'null'"});
		}
		return null;
	}

	@Override
	public String getTrustStorePassword() {
		try {
			return tmServiceQuery.getTrustStorePassword(sshUserName, sshKeyPath);
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getTrustStorePassword'", e.getMessage(), "'null'"});
		}
		return null;
	}

	@Override
	public String getTrustStorePath() {
		try {
			return tmServiceQuery.getTrustStorePath();
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getTrustStorePath'", e.getMessage(), "'null'"});
		}
		return null;
	}

	@Override
	public String getTrustStoreType() {
		try {
			return tmServiceQuery.getTrustStoreType();
		} catch (TMServiceException e) {
			logger.logEvent(LogEventCode.TM_METHOD_FAILED, new Object[]{"'getTrustStoreType'", e.getMessage(), "'null'"});
		}
		return null;
	}
}
