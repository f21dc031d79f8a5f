package com.jaltatia.security.iam.sal;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.coreservice.um.domain.UserMgmtModel;
import com.jaltatia.coreservice.um.domain.exceptions.RulesEngineException;
import com.jaltatia.coreservice.um.domain.exceptions.UserMgmtModelException;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.CertUtils;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LogoutFailedException;

/**
 * Class is responsible to logout and delete jaltatia tech user from user store. 
 * This is singleton class  
 *
 */
public class SALLogout {

	private static Logger logger = LogEventCode.getLogger();	
	private static Logger auditLogger = LogEventCode.getAuditLogger();

	private static SALLogout instance;
	
	public static SALLogout getInstance(){
		if(null!=instance){
			return instance;
		}
		instance = new SALLogout();
		return instance;
	}
	
	/**
	 * This is to delete user when logout
	 * @param jaltatiaTechUser
	 * @throws LogoutFailedException 
	 */
	public void logout(String jaltatiaTechUser) throws LogoutFailedException{
		// Only a non-null name whose user was deleted is audited; a failed deletion throws.
		if(null!=jaltatiaTechUser){
			if(!deleteJaltatiaTechUser(jaltatiaTechUser)){
				throw new LogoutFailedException("The user " + jaltatiaTechUser + " could not be deleted from the user store.");
			}
			AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(LogEventCode.LOGOUT_SUCCESSFUL, jaltatiaTechUser, "", CommonConst.JALTATIA_TECH, CommonConst.SUCCESS, SALLogout.class.getSimpleName(), ""));
		}
	}
	
	/**
	 * Logs in to the core service server before the store call. Returns false when the user store
	 * raises one of its exceptions. The name is trimmed, as createUser trims it.
	 */
	private boolean deleteJaltatiaTechUser(String jaltatiaTechUser) {
		try {
			
			CertUtils.doClientLogin();
			UserMgmtModel userMgmtmodel = null;
			userMgmtmodel = ServiceLocator.getInstance().getUserMgmtmodel();
			userMgmtmodel.deletePermanentlyUserByLoginname(jaltatiaTechUser.trim());
			return true;
			
		} catch (RulesEngineException e) {
			return false;
		} catch (UserMgmtModelException e) {
			return false;
		}
	}
	
}
