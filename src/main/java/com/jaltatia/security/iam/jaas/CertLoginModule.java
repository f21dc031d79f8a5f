/*
 * Authenticates a user by a client certificate that a CertInfoCallback supplies. The certificate
 * must be within its validity period and must carry EMAILADDRESS and CN entries. The first and
 * last names from the certificate are used to create a CsUser with the technician administrator
 * role. The CsUser's login name becomes both the username and the mapped name. commit then adds a
 * principal with both names in lowercase, and it works from fields and loggers inherited from
 * AbstractLoginModule.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.security.iam.JaltatiaPrincipal;
import com.jaltatia.security.iam.sal.CommonConst;
import com.jaltatia.security.iam.sal.JaltatiaTechUser;
import com.jaltatia.security.iam.sal.JaltatiaTechUserCreation;
import com.jaltatia.security.iam.sal.SALLogout;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.CertUtils;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.UIEventCode;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * Login module that authenticates Jaltatia technician users by their client
 * certificate and creates the matching CsUser.
 */
public class CertLoginModule extends AbstractLoginModule {

	private static final String MODULE_NAME = "CertLoginModule";
	private static boolean OCSPCRLStatus = false;

	public CertLoginModule() {

	}

    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		logger.logEvent(LogEventCode.MS_METHOD_CALLED, new Object[] { "CertLoginModule", "initialize" });
		// The module logs first and then hands the subject, handler, state and options to the
		// superclass.
		super.initialize(subject, callbackHandler, sharedState, options);
	}
    /* (non-Javadoc)
     * @see javax.security.auth.spi.LoginModule#login()
     */
    @Override
    public boolean login() throws LoginException {

		// We need the certs for all users.
		CertInfoCallback certCB = new CertInfoCallback();
		Callback[] callBacks = { certCB };
		try {
			// The handler must fill the CertInfoCallback. Any exception it throws is turned into a
			// LoginException.
			mCallbackHandler.handle(callBacks);
		} catch (Exception e) {
			String msg = new EventMsg(LogEventCode.CALLBACK_RETRIEVAL_FAILED, new Object[] { "CertLoginModule", e.getMessage() })
				.getDecodedMsg();
	 		logger.error(msg);
	 		throw new LoginException(msg);
	 	}
		 /*
		 * Get the cert info from the caller.
		 */
		 Certificate[] clientCertArray = certCB.getClientCertificate();
		 String clientIP = certCB.getRemoteIP();
		 // Element 0 of the chain is treated as the client's own certificate.
		 X509Certificate clientCert = (X509Certificate) clientCertArray[0];
		 try {
		  // An expired certificate, or one that is not yet valid, makes login return false without
		  // throwing.
		  clientCert.checkValidity();
		 } catch (CertificateExpiredException cee) {
		 	return false;
		 } catch (CertificateNotYetValidException cnyv) {	 
			 return false;
		 }	 

		//Get the information from the client cert.
		Properties certUserDetails = CertUtils.getClientCertUserDetails(clientCert);
		if(certUserDetails.isEmpty()) {
			AuditLogUtil.auditLog(auditLogger,
					AuditLogUtil.getAuditlog(LogEventCode.CERT_AUTH_FAILED,
							"", "", "", "", "", ""));
			String msg = new EventMsg(UIEventCode.CERT_INVALID)
					.getDecodedMsg();
			throw new LoginException(msg);
		}
		//Email and Common name are a must in the cert details. Else fail the Cert check.
		if(certUserDetails.containsKey("EMAILADDRESS") && certUserDetails.containsKey("CN")) {
			mUsername = certUserDetails.getProperty("EMAILADDRESS").trim();
		} else {
			AuditLogUtil.auditLog(auditLogger,
					AuditLogUtil.getAuditlog(LogEventCode.CERT_AUTH_FAILED,
							"", "", "", "", "", ""));
			String msg = new EventMsg(UIEventCode.CERT_INVALID)
					.getDecodedMsg();
			throw new LoginException(msg);
		}
		Properties userFullName = CertUtils.getFullName(certUserDetails);
		// The first and last names come from CertUtils.getFullName and are trimmed before use.
		JaltatiaTechUser jaltatiaTechUser = new JaltatiaTechUser(userFullName
				.getProperty("FirstName").trim(), mUsername, userFullName
				.getProperty("LastName").trim());
		/*
		 * Now, create the Cs User for this Jaltatia Technician User.
		 */
		JaltatiaTechUserCreation userCreation = new JaltatiaTechUserCreation();
		try {
			// A null user throws a LoginException inside this try block, so the catch below
			// handles it too.
			CsUser csTechUser = userCreation.createUser(jaltatiaTechUser, CommonConst.JALTATIA_TECH_ADMINISTRATOR_ROLE);
			if (csTechUser == null) {
				AuditLogUtil.auditLog(auditLogger,
						AuditLogUtil.getAuditlog(LogEventCode.CERT_AUTH_FAILED,
								mUsername, "", "", "", "", ""));
				String msg = new EventMsg(UIEventCode.CERT_INVALID)
						.getDecodedMsg();
				throw new LoginException(msg);
		}
			// The created user's login name replaces the email address, and the mapped name is set
			// to the same value.
			mUsername = csTechUser.getLoginName();
			//We don't have a real mapped username case in this login method.
			//as it creates the actual CsUser now.
			this.authSucceeded = true;
			this.mappedUsername = mUsername; 
			// The same timestamp is used in both the audit record and the session-start event.
			String currTimeStamp = CertUtils.getCurrentTimeStamp();
			String[] logMsg = { "Session start", currTimeStamp };
			// Log Session start
			AuditLogUtil
					.auditLog(auditLogger, AuditLogUtil.getAuditlog(
							LogEventCode.CERT_AUTH_SUCCEEDED, csTechUser
									.getLoginName(), clientIP, "JaltatiaTechnician",
									"SUCCESS", SALLogout.class.getSimpleName(),
									logMsg));
			auditLogger.logEvent(LogEventCode.AVTECH_SESSION_START, new Object[]{currTimeStamp, csTechUser.getLoginName()});
			auditLogger.logEvent(LogEventCode.CERT_DETAILS, new Object[]{clientCert.getSubjectDN().getName()});

			return true;
		} catch (LoginException le) {
			// Only the no-access message is thrown again. Any other LoginException, including the
			// one for a null user above, makes login return false.
			String noAccessError = (new EventMsg(UIEventCode.NO_ACCESS_FOR_TECHNICIAN))
									.getDecodedMsg();
			if (le.getMessage().equalsIgnoreCase(noAccessError)) {
				throw le;
			}
		}
		//Failed condition.
		return false;		
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException {
		
		if (authSucceeded) {
			// Both names are lowercased. authServerInfo comes from the superclass, and unlike in
			// BaseLoginModule, no container context is involved here.
			userPrincipal = new JaltatiaPrincipal(mappedUsername.toLowerCase());
			userPrincipal.setAuthMech("CERT");
			userPrincipal.setAuthPrincipal(mUsername.toLowerCase());
			userPrincipal.setAuthTime(new Date());
			userPrincipal.setAuthServerInfo(authServerInfo);
			userPrincipal.setSubject(mSubject);
			if (!mSubject.getPrincipals().contains(userPrincipal)) {
				mSubject.getPrincipals().add(userPrincipal);
				logger.logEvent(LogEventCode.LM_ADDING_PRINCIPAL,
						new Object[] { MODULE_NAME, userPrincipal.toString(),
								mSubject.toString() });
			}

			return true;
		} else {
			return false;
		}
	}
}
