package com.jaltatia.security.iam.sal;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.coreservice.persistence.user.CsAuthenticationTypeEnum;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.persistence.user.CsUserTypeEnum;
import com.jaltatia.coreservice.um.domain.UserMgmtModel;
import com.jaltatia.coreservice.um.domain.exceptions.RulesEngineException;
import com.jaltatia.coreservice.um.domain.exceptions.UserMgmtModelException;
import com.jaltatia.mgmt.rbac.persistence.Csrole;
import com.jaltatia.security.iam.util.CertUtils;
import com.jaltatia.security.iam.util.UIEventCode;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * This is responsible for user creation for Jaltatia Service Technician ( Admin or Maintenance and support )
 *
 */
public class JaltatiaTechUserCreation {

	//flag is use to invoke only once for a session
	public static boolean invoked = false;
	
	/**
	 * Use default constructor
	 */
	public JaltatiaTechUserCreation(){
		// Static, so one construction sets it for every instance; nothing here resets it.
		invoked = true;
	}
	
	/**
	 * It creates the user in PP user store for service technician
	 * @param user - credential it contains login name and password
	 * @param access_role - 1 for administrator and 2 for maintenance and support
	 * @return csuser
	 */
	public CsUser createUser(JaltatiaTechUser user, int access_role)throws LoginException{
		
		if(access_role==CommonConst.JALTATIA_TECH_NO_ACCESS_ROLE){
			//dis-allow login by Jaltatia technician login
			String msg = new EventMsg(UIEventCode.NO_ACCESS_FOR_TECHNICIAN).getDecodedMsg();
			throw new LoginException(msg);
		}
		if(null==user){
			throw new NullPointerException("User can not be null");
		}
		if(null==user.getLoginName() || user.getLoginName().trim().length()==0){
			throw new NullPointerException("user login name can not be null");
		}
		// The user is checked, created and updated under its trimmed name.
		user.setLoginName(user.getLoginName().trim());
		CsUser csuser = null;
		boolean doesUserExist = false;
		//log in to CoreServiceServer
		CertUtils.doClientLogin();
		doesUserExist = checkUserExistence(user.getLoginName().trim());
		if(doesUserExist){
			boolean doesUserExistWithJaltatiaTechRole = isJaltatiaTechRole(user.getLoginName().trim(), access_role);
			if(doesUserExistWithJaltatiaTechRole){
				csuser = updateUser(user.getLoginName().trim(),access_role);
			}else{
				//make the login name unique so that a new technician user can be created
				user.setLoginName(appendJaltatiaTechTag(user.getLoginName()));
				csuser = createNewUser(user, access_role);	
			}
		}else{
			csuser = createNewUser(user, access_role);
		}
		return csuser;
	}//end of createUser

	/**
	 * If the user holds the other service role, its role set is replaced by a set holding only the
	 * requested role. If it already holds the requested role, its roles are unchanged.
	 */
	private CsUser updateUser(String loginName, int jaltatia_tech_access) {
		UserMgmtModel userMgmtmodel = null;
		userMgmtmodel = getMgmtModel();
		CsUser user = userMgmtmodel.getUserByLoginname(loginName);
		user.setUpdateDateTime(new Date());
		
		Csrole roleInSPM = new Csrole();
		if(CommonConst.JALTATIA_TECH_ADMINISTRATOR_ROLE==jaltatia_tech_access){
			roleInSPM = userMgmtmodel.getCsRoleByName(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR);
		}else if(CommonConst.JALTATIA_TECH_MAINTENANCE_SUPPORT_ROLE==jaltatia_tech_access){
			roleInSPM = userMgmtmodel.getCsRoleByName(CommonConst.JALTATIA_SERVICE_MAINTENANCE_SUPPORT);
		}
		final String roleToUse = roleInSPM.getName();
		
		Iterator<Csrole> roleItr = user.getCsRoles().iterator();
		Csrole csrole = null;
		String roleName;
		Set<Csrole> roles = new HashSet<Csrole>();
		
		while(roleItr.hasNext()){
			csrole = roleItr.next();
			roleName = csrole.getName();
			if(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR.equalsIgnoreCase(roleName)){
				if(!roleToUse.equalsIgnoreCase(roleName)){
					roles.add(roleInSPM);
					user.setCsRoles(roles);
				}
				continue ;
			}else if(CommonConst.JALTATIA_SERVICE_MAINTENANCE_SUPPORT.equalsIgnoreCase(roleName)){
				if(!roleToUse.equalsIgnoreCase(roleName)){
					roles.add(roleInSPM);
					user.setCsRoles(roles);
				}
				continue ;
			}
		}
		
		userMgmtmodel.updateUser(user);
		// Read back after the update so the caller gets the stored state.
		user = userMgmtmodel.getUserByLoginname(loginName);
		return user;
	}//end of updateUser

	/**
	 * True if the user has either service role; jaltatia_tech_access does not affect the result.
	 */
	private boolean isJaltatiaTechRole(String loginName, int jaltatia_tech_access) {
		UserMgmtModel userMgmtmodel = null;
		userMgmtmodel = getMgmtModel();
		CsUser user = userMgmtmodel.getUserByLoginname(loginName);
		Iterator<Csrole> roleItr = user.getCsRoles().iterator();
		String role;
		while(roleItr.hasNext()){
			role = roleItr.next().getName();
			if(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR.equalsIgnoreCase(role)){
				return true;
			}else if(CommonConst.JALTATIA_SERVICE_MAINTENANCE_SUPPORT.equalsIgnoreCase(role)){
				return true;
			}
		}
		return false;
	}//end of isJaltatiaTechRole
	
	/**
	 * Only access values 1 and 2 add a service role; any other value creates the user without one.
	 */
	private CsUser createNewUser(JaltatiaTechUser user,int jaltatia_tech_access) throws LoginException{
		UserMgmtModel userMgmtmodel = null;
		userMgmtmodel = getMgmtModel();
		CsUser csuser = new CsUser();
		csuser.setLoginName(user.getLoginName());
		csuser.setSurname(user.getLastName());
		csuser.setGivenName(user.getFirstName());
		csuser.setUserPassword(user.getPassword());
		csuser.setTitle(CommonConst.JALTATIA_SERVICE_TECHNICIAN_TITLE);
		Set<String> svcTechnicianRoles = new HashSet<String>();
		CsAuthenticationTypeEnum basicAuthTypeEnum = (CsAuthenticationTypeEnum) userMgmtmodel.getEnumTypeByName(CsAuthenticationTypeEnum.class, "basic");
		csuser.setCsAuthenticationTypeEnum(basicAuthTypeEnum);
		
		if(CommonConst.JALTATIA_TECH_ADMINISTRATOR_ROLE==jaltatia_tech_access){ //JALTATIA_TECH_ADMINISTRATOR_ROLE roles
			svcTechnicianRoles.add(CommonConst.JALTATIA_SERVICE_ADMINISTRATOR);
			if(svcTechnicianRoles != null && svcTechnicianRoles.size() > 0) {
				csuser.getAllRoles().addAll(svcTechnicianRoles);
			}
		}else if(CommonConst.JALTATIA_TECH_MAINTENANCE_SUPPORT_ROLE==jaltatia_tech_access){//JALTATIA_TECH_MAINTENANCE_SUPPORT_ROLE roles
			svcTechnicianRoles.add(CommonConst.JALTATIA_SERVICE_MAINTENANCE_SUPPORT);
			if(svcTechnicianRoles != null && svcTechnicianRoles.size() > 0) {
				csuser.getAllRoles().addAll(svcTechnicianRoles);
			}
		}
		
		csuser.getCsUserTypeEnums().add((CsUserTypeEnum) userMgmtmodel.getEnumTypeByName(CsUserTypeEnum.class, CommonConst.SERVICE_TECHNICIAN));
		// A store that refuses the user fails the login with its reason.
		try {
			userMgmtmodel.addUser(csuser);
		} catch (RulesEngineException e) {
			throw new LoginException(e.getMessage());
		} catch (UserMgmtModelException e) {
			throw new LoginException(e.getMessage());
		}
		// The returned user comes from a fresh lookup by login name, not from the object built
		// above.
		csuser = userMgmtmodel.getUserByLoginname(user.getLoginName());
		return csuser;
	}//end of createNewUser
	
	private boolean checkUserExistence(String loginName){
		UserMgmtModel userMgmtmodel = null;
		userMgmtmodel = getMgmtModel(); 
		CsUser csuser = null;
		try {
			csuser = userMgmtmodel.getUserByLoginname(loginName);
		} catch (UserMgmtModelException e) {
		}
		return null!=csuser;
	}//end of checkUserExistence
	
	private String appendJaltatiaTechTag(String loginName){
		
		StringBuffer tmpLoginname = new StringBuffer();
		int index = 0;
		if((index = loginName.indexOf('@'))!=-1){
			String nameBeoforeAt = loginName.substring(0, index);
			tmpLoginname.append(nameBeoforeAt).append("_").append(CommonConst.JALTATIA_TECH).append("_").append(GregorianCalendar.getInstance().getTimeInMillis());
			loginName = tmpLoginname.toString() + loginName.substring(index);
		}else{
			loginName = tmpLoginname.append(loginName).append("_").append(CommonConst.JALTATIA_TECH).append("_").append(GregorianCalendar.getInstance().getTimeInMillis()).toString();
		}
		return loginName;
	}//end of appendJaltatiaTechTag

	private UserMgmtModel getMgmtModel() {
		return ServiceLocator.getInstance().getUserMgmtmodel();
	}//end of getMgmtModel
	
}//end of JaltatiaTechUserCreation
