package com.jaltatia.security.iam.sal;

import com.jaltatia.coreservice.um.domain.UserMgmtModel;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The Service Locator pattern is a design pattern used in software development to encapsulate the processes involved in obtaining a service with a strong abstraction layer.
 * As a singleton class it will provide the UserMgmtModel instance looked up through JNDI.
 * 
 *
 */
public class ServiceLocator {

	private UserMgmtModel userMgmtModel;
	
	private static ServiceLocator instance;
	
	private ServiceLocator(){
		
	}
	
	/**
	 * A new instance and a new JNDI lookup are made whenever no model is cached, so a failed
	 * lookup is retried on the next call. Until one succeeds, getUserMgmtmodel returns null.
	 */
	public static synchronized ServiceLocator getInstance(){
		if(null!=instance && null!=instance.userMgmtModel){
			return instance;
		}
		// Must be assigned before initService, which stores the looked-up model into this
		// instance.
		instance = new ServiceLocator();
		ServiceLocator.initService();
		return instance;
	}
	
	private static void initService(){
		Context initialContext;
		try {
			initialContext = new InitialContext();
			instance.userMgmtModel = (UserMgmtModel) initialContext.lookup(CommonConst.userMgmtModelJNDIName);
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
			System.out.println("\n\n"+e.getMessage());
		}
	}
	
	public UserMgmtModel getUserMgmtmodel(){
		return this.userMgmtModel;
	}
	
}
