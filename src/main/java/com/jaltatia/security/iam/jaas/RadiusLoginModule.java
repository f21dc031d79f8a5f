/*
 * Authenticates a JAAS login against a RADIUS server, either by forwarding a username and password
 * or by relaying a digest response. login gets all its inputs from one callback-handler call with
 * six callbacks. It uses the digest path when the challenge callback says one is required, and the
 * name and password otherwise. Either path first tries the primary server settings from the module
 * options. Only if that attempt fails with a configuration, network, packet or callback error does
 * it reload the shared host, port and secret fields with the secondary settings and try again. A
 * server rejection ends the login at once, and State values from Access-Challenge replies are
 * handed back to the handler for the next round.
 */
package com.jaltatia.security.iam.jaas;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.security.iam.radius.core.AccessAcceptPacket;
import com.jaltatia.security.iam.radius.core.AccessChallengePacket;
import com.jaltatia.security.iam.radius.core.AccessRequestPacket;
import com.jaltatia.security.iam.radius.core.CommunicationsException;
import com.jaltatia.security.iam.radius.core.InvalidAttributeException;
import com.jaltatia.security.iam.radius.core.InvalidDataException;
import com.jaltatia.security.iam.radius.core.RadiusAttribute;
import com.jaltatia.security.iam.radius.core.ReplyPacket;
import com.jaltatia.security.iam.util.AuditLogUtil;
import com.jaltatia.security.iam.util.DigestChallengeCreationException;
import com.jaltatia.security.iam.util.DigestUtil;
import com.jaltatia.security.iam.util.IAMConstants;
import com.jaltatia.security.iam.util.InvalidCredentialsException;
import com.jaltatia.security.iam.util.InvalidNonceException;
import com.jaltatia.security.iam.util.InvalidParametersException;
import com.jaltatia.security.iam.util.LogEventCode;
import com.jaltatia.security.iam.util.LoginSystemException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * This is the login module for the IdMS security framework, that is responsible
 * for authenticating the user against the Radius server.
 *
 * This LoginModule can operate in two authentication modes namely,
 *  Basic Authentication and Digest Authentication.
 */
public class RadiusLoginModule extends AbstractLoginModule {

    /*-------------------------------------------------[ Constants ]---------------------------------------------------*/
    public static final String RADIUS_PREFIX = "RADIUS:";
    /**
     * Vendor name set on every AccessRequestPacket this module builds; after initialize it always
     * holds one of the four RADIUS_SERVER_NAME constant names.
     */
    String radiusServerVendor = null;

    /*
     * Radius server.
     */
    private InetAddress mRadiusHost = null;
    
    /*
     * Radius authentication port.
     */
    private int mRadiusAuthPort = 0;
    
    /*
     * Flag to check whether the Authentication method is BASIC or DIGEST.
     * boolean: true = DIGEST Authentication. 
     *            false = BASIC Authentication. 
     */
    
    private boolean isDigestAuthentication = false;
    
    /*
     * String variables in which the configuration of the Radius server in use is stored.
     */
    
    private String ipStr = null;
    /**
     * Together with ipStr above, these strings are scratch fields. getRadiusServerConfigurations
     * overwrites them for the server being tried, and login passes them to validateParams and puts
     * ipStr and portStr in its log lines, so after the switch to the secondary they no longer
     * describe the primary.
     */
    private String portStr = null;
    private String sharedSecretStr = null; 
    /**
     * Timeout and retries are read from the same option keys for both servers, so they never
     * differ between the primary and the secondary attempt.
     */
    private String socktimeStr = null; 
    private String numRetriesStr = null; 
    
    /*
     * String variable to store mPassword if BASIC authentication is 
     * in process. 
     */
    private String mPassword = null;
    
    /*
     * Identifiers of the primary and secondary server configurations.
     */
    private static final int PRIMARY_RADIUS = 1;
    /**
     * Selector values understood by getRadiusServerConfigurations; any other number leaves the
     * scratch fields unchanged.
     */
    private static final int SECONDARY_RADIUS = 2;
    
    /*
     * Enum for the Radius server name. 
     */

    private static enum RADIUS_SERVER_NAME {
    	/**
    	 * initialize compares the RADIUS_SERVER option with these constant names exactly, case
    	 * included.
    	 */
    	FREE_RADIUS, STEEL_BELTED, RSA, RADIUS_NT;
    }
    
    /**
     * Prefix expected at the start of the digest opaque value.
     */
    public static final String RAD_OPAQUE_PREFIX = "1";

    /*---------------------------------------------------[ Variables ]-------------------------------------------------*/
    private static Logger logger = LogEventCode.getLogger();

    /**
     * Module name passed into log events and error messages to identify their source.
     */
    private static final String MODULE_NAME = "RadiusLoginModule";

    /*-----------------------------------------[ LoginModule methods ]-----------------------------------*/
    
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {
        // Records the mechanism name and delegates to the superclass, then normalises the
        // RADIUS_SERVER option so that radiusServerVendor is never null and never an unrecognised
        // name.
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME,
                "initialize");
        authMechanism = "RADIUS";
        super.initialize(subject, callbackHandler, sharedState, options);
        
        /**
         * Obtain the Radius server name from the options. 
         * Default value is to consider FREE_RADIUS as the server. 
         * 
         */
        radiusServerVendor = (String) mOptions.get("RADIUS_SERVER");
        // A missing or whitespace-only option takes the else branch and becomes FREE_RADIUS with a
        // missing-name event.
        if (radiusServerVendor != null && radiusServerVendor.trim().length() > 0) {
        	// A present value must equal an enum name exactly, so "rsa" or " RSA" are both
        	// replaced by FREE_RADIUS with an invalid-name event that logs the rejected value.
        	if (!radiusServerVendor.equals(RADIUS_SERVER_NAME.FREE_RADIUS.name())
        			&& !radiusServerVendor.equals(RADIUS_SERVER_NAME.RADIUS_NT.name())
        			&& !radiusServerVendor.equals(RADIUS_SERVER_NAME.RSA.name())
        			&& !radiusServerVendor.equals(RADIUS_SERVER_NAME.STEEL_BELTED.name()) ) {

        		logger.logEvent(LogEventCode.RD_INVALID_RADIUS_SERVER_NAME, radiusServerVendor, RADIUS_SERVER_NAME.FREE_RADIUS.name());
        		radiusServerVendor = RADIUS_SERVER_NAME.FREE_RADIUS.name();
        	}
        } else {
        	radiusServerVendor = RADIUS_SERVER_NAME.FREE_RADIUS.name();

        	logger.logEvent(LogEventCode.RD_MISSING_RADIUS_SERVER_NAME, radiusServerVendor);
        }
    }

    /**
     * Runs one authentication round and, after a successful server exchange, returns whatever
     * performSubjectMapping returns. Two outcomes travel as exceptions rather than as return
     * values: DigestChallengeException carries a new challenge for the client, and
     * FailedLoginException marks a rejection by the server. The only false this method returns
     * itself is for an opaque value that does not start with RAD_OPAQUE_PREFIX.
     */
    @Override
    public boolean login() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "login");

        // Defaulting the value for IAMConstants.DEFAULT_TO_UPM to false.
        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
        
        // All six callbacks are filled by a single handle call. The digest callbacks decide the
        // path below, and radiusCallback supplies any State saved from an earlier
        // Access-Challenge.
        NameCallback nameCallback = new NameCallback("username");
        PasswordCallback passwordCallback = new PasswordCallback("password",
                false);
        DigestChallengeCallback digestChallengeCallback = new DigestChallengeCallback();
        RequestInfoCallback requestInfoCallback = new RequestInfoCallback();
        DigestResponseCallback digestResponseCallback = new DigestResponseCallback();
        RadiusStateCallback radiusCallback = new RadiusStateCallback();
        Callback[] callbacks = { nameCallback, passwordCallback,
                digestChallengeCallback, requestInfoCallback,
                digestResponseCallback, radiusCallback};
        
        try {
            
            mCallbackHandler.handle(callbacks);
        } catch (IOException e) {
            // Both kinds of handler failure become a plain LoginException before any server is
            // contacted.
            String errMsg = (new EventMsg(
                    LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME, e
                            .getMessage())).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        } catch (UnsupportedCallbackException e) {
            String errMsg = (new EventMsg(
                    LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME, e
                            .getMessage())).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginException(errMsg);
        }
        /* STEP 1: Perform digest authentication if a digest challenge has been sent out. */
        isDigestAuthentication = digestChallengeCallback.isRequired();
        logger.logEvent(LogEventCode.DI_DIGEST_AUTH_REQD, MODULE_NAME,
                isDigestAuthentication);
        // isRequired on the challenge callback alone picks the mode. When it is false, only the
        // name and password callbacks are used.
        if (isDigestAuthentication) {

            logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "login_digest_block");

            // Get the realm name. It is mandatory.
            String realmName = (String) mOptions
                    .get("REALM_NAME");

            
            if (realmName == null || realmName.trim().length() <= 0) {
                String errMsg = (new EventMsg(
                        LogEventCode.DI_REALM_MISSING, MODULE_NAME))
                        .getDecodedMsg();
                logger.error(errMsg);
                throw new LoginException(errMsg);                
            }

            // Get the private key used for nonce management. It is mandatory.
            String nonceKey = (String) mOptions
                    .get("DIGEST_NONCE_PRIVATE_KEY");
            // The realm and the nonce key are both checked on every digest round, including a
            // first round that only issues a challenge.
            if (nonceKey == null || nonceKey.trim().length() <= 0) {
                String errMsg = (new EventMsg(
                        LogEventCode.DI_NONCE_PRIVATE_KEY, MODULE_NAME))
                        .getDecodedMsg();
                logger.error(errMsg);
                throw new LoginException(errMsg);                
            }

            DigestResponse digestResponse = digestResponseCallback
                    .getDigestResponse();
            // With no response yet, the round ends here. A fresh challenge, with the stale flag
            // false and built from the realm, nonce key and opaque prefix, is thrown as
            // DigestChallengeException so the caller receives it as the exception's payload.
            if (digestResponse == null) {
                /*
                 * Return a digest authentication challenge response because a
                 * digest response is not present in the callback.
                 */
                DigestChallenge digestChallenge = null;
                try {
                    digestChallenge = DigestUtil.getDigestChallenge(false,
                            realmName, nonceKey, RAD_OPAQUE_PREFIX);
                } catch (DigestChallengeCreationException e) {
                    String errMsg = (new EventMsg(
                            LogEventCode.DI_DIGESTCHALLENGE_CREATE_EXCP,
                                    MODULE_NAME, e.getMessage()))
                                    .getDecodedMsg();
                    
                    logger.error(errMsg);
                    throw new LoginException(errMsg);                    
                }
                logger.logEvent(LogEventCode.DI_DIGESTCHALLENGE_CREATED,
                        MODULE_NAME);
                throw new DigestChallengeException(digestChallenge);
            }

            // Log the parameters of the response object and check that the
            // uri is present, raising the required exception if not.
            try {
                validateDigestResponse(digestResponse);
            } catch (InvalidParametersException e1) {
                throw new LoginException(e1.getMessage());
            }

            // Determine mUsername from the response object
            mUsername = digestResponse.getUsername().getValue();
            
            // Log the digest response with all its parameters.
            logger.logEvent(LogEventCode.DI_RESPONSE_OBJECT, MODULE_NAME,
                    digestResponse.getDigestString());


            // Only the first character of the opaque value is compared. For example, "1abc"
            // passes, while "2abc" makes login return false without contacting any server and
            // without throwing.
            String opaquePrefix = String.valueOf(digestResponse.getOpaque()
                    .getValue().charAt(0));
            
            if (!opaquePrefix.equals(RAD_OPAQUE_PREFIX)) {
                logger.logEvent(LogEventCode.DI_UNMATCHED_OPAQUE_PREFIX,
                        MODULE_NAME);
                return false;
            }

            // Check for nonce staleness.
            boolean isNonceStale = false;
            try {
                // A missing or non-numeric validity period, such as "30s", becomes an
                // InvalidNonceException, which the outer catch rethrows as LoginException. The
                // parsed long is given to DigestUtil.isNonceStale as is.
                String nonceLifespanStr = (String) mOptions
                        .get("DIGEST_NONCE_VALIDITY_PERIOD");
                if (nonceLifespanStr == null || nonceLifespanStr.trim().length() <= 0) {
                    String errMsg = (new EventMsg(
                            LogEventCode.DI_NONCE_MAX_AGE_MISSING,
                                    MODULE_NAME)).getDecodedMsg();
                    logger.error(errMsg);
                    throw new InvalidNonceException(errMsg);
                }
                
                long nonceLifespan = 0;
                try {
                    nonceLifespan = Long.parseLong(nonceLifespanStr);
                } catch (NumberFormatException e) {
                    String errMsg = (new EventMsg(
                            LogEventCode.DI_INCORRECT_NONCE_MAX_AGE,
                                    MODULE_NAME, nonceLifespanStr, e.getMessage())).getDecodedMsg();
                    logger.error(errMsg);
                    throw new InvalidNonceException(errMsg);
                }
                isNonceStale = DigestUtil.isNonceStale(digestResponse.getNonce()
                        .getValue(), nonceLifespan);
            } catch (InvalidNonceException e) {
                throw new LoginException(e.getMessage());
            }

            // A stale nonce gets a new challenge with the stale flag true, so this response is
            // answered without any server call and without counting as a credential failure.
            if (isNonceStale) {
                /*
                 * Return a digest authentication challenge response because a
                 * stale nonce is present in digest response.
                 */
                DigestChallenge digestChallenge = null;
                try {
                    digestChallenge = DigestUtil.getDigestChallenge(true,
                            realmName, nonceKey, RAD_OPAQUE_PREFIX);
                } catch (DigestChallengeCreationException e) {
                    String errMsg = (new EventMsg(
                            LogEventCode.DI_DIGESTCHALLENGE_CREATE_EXCP,
                                    MODULE_NAME, e.getMessage()))
                                    .getDecodedMsg();
                    logger.error(errMsg);
                    throw new LoginException(errMsg);                    
                }
                logger.logEvent(LogEventCode.DI_STALE_DIGESTCHALLENGE_CREATED,
                        MODULE_NAME);
                throw new DigestChallengeException(digestChallenge);
            }

            /*
             * Authenticate using the primary radius server configuration first, 
             * and if it fails then try the secondary radius server configuration.
             */
            
            boolean useSecondary = false;
            // prevExcp keeps the primary failure so that its message can be reported if no
            // secondary server is configured.
            Exception prevExcp = null;
            // Must run before validateParams, because it fills the scratch fields that the try
            // block reads.
            getRadiusServerConfigurations(PRIMARY_RADIUS);
            
            try {
            	logger.logEvent(LogEventCode.RD_USING_PRIMARY);
            	// Incomplete or malformed primary settings are not fatal; they land in the
            	// InvalidParametersException catch and lead to the secondary attempt.
            	RadiusConfig config = validateParams(ipStr, portStr, sharedSecretStr, socktimeStr, numRetriesStr);
            	
            	mRadiusHost = config.getHost();
            	mRadiusAuthPort = config.getAuthPort();
                // The helper returns true or throws, so authSucceeded is true whenever control
                // leaves this try normally.
                authSucceeded = digestAuthenticationWithRadiusServer(
                		digestResponse, mRadiusHost, mRadiusAuthPort, 
    					 config.getSharedSecret(), config.getSocketTimeout(), config.getNumRetries(), radiusCallback.getState());
                
            } catch (InvalidParametersException ipe) {
            	// Each of these three primary failures only sets the fallback flag; the secondary
            	// attempt runs in finally. The log still shows the primary host and port because
            	// the fields have not been reloaded yet.
            	logger.logEvent(LogEventCode.RD_PROBLEM_USING_PRIMARY, ipe.getMessage(), 
            			"Host: " + ipStr + ", Auth port: " + portStr + ".");
            	useSecondary = true;
            	prevExcp = ipe;
            } catch (LoginSystemException lse) {
            	logger.logEvent(LogEventCode.RD_PROBLEM_USING_PRIMARY, lse.getMessage(),
            			"Host: " + ipStr + ", Auth port: " + portStr + ".");
            	useSecondary = true;
            	prevExcp = lse;
            } catch (IOException ioe) {
            	logger.logEvent(LogEventCode.RD_PROBLEM_USING_PRIMARY, ioe.getMessage(),
            			"Host: " + ipStr + ", Auth port: " + portStr + ".");
            	useSecondary = true;
            	prevExcp = ioe;
            } catch (InvalidCredentialsException ice) {
                // A rejection by the server is final: useSecondary stays false, so finally does
                // nothing and FailedLoginException propagates without the secondary being tried.
                String errMsg = 
                    (new EventMsg(LogEventCode.RD_AUTH_FAILED, ice.getMessage())).getDecodedMsg();
                logger.error(errMsg);
                mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
                throw new FailedLoginException(ice.getMessage());
            } finally {
                // Runs after whichever catch block fired. Throwing from here is how the fallback
                // reports failure, since the primary exception has already been caught.
                if (useSecondary) {
                    logger.logEvent(LogEventCode.RD_USING_SECONDARY);
                    
                    // Overwrites the scratch fields, so from here on ipStr, portStr and
                    // sharedSecretStr describe the secondary server.
                    getRadiusServerConfigurations(SECONDARY_RADIUS);
                    
                    
                    // The secondary counts as absent only when host, port and shared secret are
                    // all blank. A partial set, such as a host with no port, goes on to
                    // validateParams, fails there, and also sets DEFAULT_TO_UPM to true.
                    if ((ipStr == null || ipStr.length() <= 0) &&
                        (portStr == null || portStr.length() <= 0) &&
                        (sharedSecretStr == null || sharedSecretStr.length() <= 0)) {
                        /*
                         * Secondary RADIUS server configuration details have not been given.
                         */
                        logger.logEvent(LogEventCode.RD_SECONDARY_CFG_NOT_GIVEN);
                        logger.logEvent(LogEventCode.RD_DEFAULTING_TO_UPM);
                        
                        // DEFAULT_TO_UPM becomes true here and in the infrastructure-failure
                        // catches below, meaning no RADIUS server gave an answer; credential
                        // rejections set it to false.
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        // The primary's message is reused because nothing was attempted on the
                        // secondary.
                        throw new LoginException(prevExcp.getMessage());
                    }
                    
                    /*
                     * Secondary RADIUS server configuration details have been given. Use this configuration
                     * to authenticate the user.
                     */
                    
                    try {
                    	RadiusConfig config = validateParams(ipStr, portStr, sharedSecretStr, socktimeStr, numRetriesStr);
                    	
        	            mRadiusHost = config.getHost();
        	            mRadiusAuthPort = config.getAuthPort();
        	            
        	            authSucceeded = digestAuthenticationWithRadiusServer(
        	            		digestResponse, mRadiusHost, mRadiusAuthPort, 
        					 config.getSharedSecret(), config.getSocketTimeout(), config.getNumRetries(), radiusCallback.getState());
        	            
                    } catch(InvalidParametersException ipe) { 
                        // Any failure on the secondary ends the login, since no further server is
                        // tried.
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_SERVER_RETD_EXCP, ipe.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        throw new LoginException(ipe.getMessage());
                    } catch(LoginSystemException lse) { 
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_SERVER_RETD_EXCP, lse.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        throw new LoginException(lse.getMessage());
                    } catch(IOException ioe) { 
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_SERVER_RETD_EXCP, ioe.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        throw new LoginException(ioe.getMessage());
                    } catch (InvalidCredentialsException ice) { 
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_AUTH_FAILED, ice.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
                        throw new FailedLoginException(ice.getMessage());
                    }
                }
            }
        } // end if digest
        /* STEP 2: Perform basic authentication. */
        else {
            logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "login_basic_block");

            mUsername = nameCallback.getName();

            // A null or empty name aborts before any server call; unlike the password, a missing
            // name is not given a default.
            if (mUsername == null || mUsername.length() == 0) {
                String errMsg = (new EventMsg(
                        LogEventCode.CALLBACK_RETRIEVAL_FAILED, MODULE_NAME,
                        "Username in callbacks is blank."))
                        .getDecodedMsg();
                logger.error(errMsg);
                throw new LoginException(errMsg);
            }

            char[] tmpPassword = passwordCallback.getPassword();
            if (tmpPassword == null) {
                // treat a NULL password as an empty password
                tmpPassword = new char[0];
            }

            // The characters are copied into a new String before clearPassword runs, so clearing
            // the callback does not affect the value sent to the server.
            mPassword = new String(tmpPassword);
            passwordCallback.clearPassword();
            
            logger.logEvent(LogEventCode.RETRIEVED_UN_PW, MODULE_NAME, mUsername);                   

            // Same primary-then-secondary scheme as the digest path. No IOException catch is
            // needed, because basicAuthenticationWithRadiusServer already wraps its IOExceptions
            // as LoginSystemException.
            boolean useSecondary = false;
            Exception prevExcp = null;
            getRadiusServerConfigurations(PRIMARY_RADIUS);
	        
	        try {
            	logger.logEvent(LogEventCode.RD_USING_PRIMARY);
            	RadiusConfig config = validateParams(ipStr, portStr, sharedSecretStr, socktimeStr, numRetriesStr);
            	
            	mRadiusHost = config.getHost();
            	mRadiusAuthPort = config.getAuthPort();
            	
	            authSucceeded = basicAuthenticationWithRadiusServer(
	                    mRadiusHost, mRadiusAuthPort, 
					 config.getSharedSecret(), mUsername, mPassword, config.getSocketTimeout(), config.getNumRetries(),
					 radiusCallback.getState());
	            
            } catch(InvalidParametersException ipe) { 
            	logger.logEvent(LogEventCode.RD_PROBLEM_USING_PRIMARY, ipe.getMessage(), 
            			"Host: " + ipStr + ", Auth port: " + portStr + ".");
            	useSecondary = true;
            	prevExcp = ipe;
            } catch(LoginSystemException lse) { 
            	logger.logEvent(LogEventCode.RD_PROBLEM_USING_PRIMARY, lse.getMessage(), "Host: " + ipStr 
            			+ ", Auth port: " + portStr + "."); 
            	useSecondary = true;
            	prevExcp = lse;
            } 	
            catch (InvalidCredentialsException ice) { 
                String errMsg = 
                    (new EventMsg(LogEventCode.RD_AUTH_FAILED, ice.getMessage())).getDecodedMsg();
                logger.error(errMsg);
                mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
                throw new FailedLoginException(ice.getMessage());
            }finally {
                // The same fallback rules apply as on the digest path: all three of host, port and
                // secret blank means no secondary, DEFAULT_TO_UPM is set to true, and the
                // primary's message is rethrown.
                if (useSecondary) { 
                    logger.logEvent(LogEventCode.RD_USING_SECONDARY);
                    
                    getRadiusServerConfigurations(SECONDARY_RADIUS);
                    
                    
                    if ((ipStr == null || ipStr.length() <= 0) &&
                        (portStr == null || portStr.length() <= 0) &&
                        (sharedSecretStr == null || sharedSecretStr.length() <= 0)) {
                        /*
                         * Secondary RADIUS server configuration details have not been given.
                         */
                        logger.logEvent(LogEventCode.RD_SECONDARY_CFG_NOT_GIVEN);
                        logger.logEvent(LogEventCode.RD_DEFAULTING_TO_UPM);
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        throw new LoginException(prevExcp.getMessage());
                    }
                    
                    /*
                     * Secondary RADIUS server configuration details have been given. Use this configuration
                     * to authenticate the user.
                     */
                    
                    try {
                    	RadiusConfig config = validateParams(ipStr, portStr, sharedSecretStr, socktimeStr, numRetriesStr);
                    	
        	            mRadiusHost = config.getHost();
        	            mRadiusAuthPort = config.getAuthPort();
        	            
        	            authSucceeded = basicAuthenticationWithRadiusServer(
        	                    mRadiusHost, mRadiusAuthPort, 
        					 config.getSharedSecret(), mUsername, mPassword, config.getSocketTimeout(), config.getNumRetries(),
        					 radiusCallback.getState());
        	            
                    } catch(InvalidParametersException ipe) { 
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_SERVER_RETD_EXCP, ipe.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        throw new LoginException(ipe.getMessage());
                    } catch(LoginSystemException lse) { 
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.TRUE);
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_SERVER_RETD_EXCP, lse.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        throw new LoginException(lse.getMessage());
                    } catch (InvalidCredentialsException ice) { 
                        String errMsg = 
                            (new EventMsg(LogEventCode.RD_AUTH_FAILED, ice.getMessage())).getDecodedMsg();
                        logger.error(errMsg);
                        mSharedState.put(IAMConstants.DEFAULT_TO_UPM, Boolean.FALSE);
                        throw new FailedLoginException(ice.getMessage());
                    }
                }
            }
        } // end else if basic

        // Reached only after a server call returned true, because those helpers never return
        // false.
        return performSubjectMapping();
    }

    /**
     * commit, abort and logout only log the call and return the superclass result unchanged.
     */
    @Override
    public boolean commit() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "commit");
        return super.commit();
    }

    @Override
    public boolean abort() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "abort");
        return super.abort();
    }

    @Override
    public boolean logout() throws LoginException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "logout");
        return super.logout();
    }
    
    /*--------------------------------------[ Private Methods ]----------------------------------------------*/
    /*
     * Loads the host, port, shared secret, timeout and retries of the given server from the options.
     */
    private void getRadiusServerConfigurations(int server) {
    	// Both selectors read different host, port and secret keys but the same timeout and retry
    	// keys. A key absent from the options gives null, which validateParams reports or treats
    	// as not set.
    	if (server == PRIMARY_RADIUS) {
            ipStr = (String) mOptions.get("RADIUS_PRIMARY_HOST");            
            portStr = (String) mOptions.get("RADIUS_PRIMARY_AUTH_PORT");            
            sharedSecretStr = (String) mOptions.get("RADIUS_PRIMARY_SHARED_SECRET");
            socktimeStr = (String) mOptions.get("RADIUS_TIMEOUT");
            numRetriesStr = (String) mOptions.get("RADIUS_NUM_RETRIES");
            
    	} else if (server == SECONDARY_RADIUS) {
            ipStr = (String) mOptions.get("RADIUS_SECONDARY_HOST");            
            portStr = (String) mOptions.get("RADIUS_SECONDARY_AUTH_PORT");            
            sharedSecretStr = (String) mOptions.get("RADIUS_SECONDARY_SHARED_SECRET");
            socktimeStr = (String) mOptions.get("RADIUS_TIMEOUT");
            numRetriesStr = (String) mOptions.get("RADIUS_NUM_RETRIES");
            
    	}
    }
    
    /*
     * Returns true on success, throws exception on failure
     */
    private boolean basicAuthenticationWithRadiusServer(InetAddress ip,
            int authPort, String sharedSecret, String username,
            String password, int socketTimeout, int numRetries, byte[] a_State)
            throws LoginSystemException, InvalidCredentialsException {
        // Sends one Access-Request with User-Name, User-Password and, if a_State is non-null,
        // State. It returns true only on Access-Accept, and every other reply ends in
        // InvalidCredentialsException. Timeouts, packet errors, communication failures and
        // callback errors become LoginSystemException, which login takes as a reason to try the
        // secondary server.
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "basicAuthentication");
        
        // Stored in authServerInfo so that the communication-failure message below can name the
        // server.
        authServerInfo = "Host: " + ip + ", Port: " + authPort + ". Used Basic auth";
        logger.logEvent(LogEventCode.RD_SERVER_PARAMS, ip
                .getHostAddress(), "" + authPort);
        AccessRequestPacket arp = new AccessRequestPacket();
        arp.setVendorName(radiusServerVendor);
        
        try {
            arp.setServerAddress(ip);
            arp.setServerAuthnPort(authPort);
            arp.setSharedSecret(sharedSecret);
            arp.setSocketTimeout(socketTimeout);
            arp.setRetries(numRetries);
            arp.addAttribute("User-Name", username);
            arp
                    .addAttribute("User-Password",
                            password);
            
            // a_State comes from radiusCallback in login, which holds whatever an earlier round
            // stored after an Access-Challenge.
            if (a_State != null) {
            	arp.addAttribute("State", a_State);
            }
            
            ReplyPacket reply = arp.send();
            
            // A null reply is treated as a timeout and raised as LoginSystemException, which makes
            // login fall back to the secondary server.
            if (reply == null) {
                String errMsg = (new EventMsg(
                        LogEventCode.RD_SOCKET_TIMED_OUT)).getDecodedMsg();
                logger.error(errMsg);
                throw new LoginSystemException(errMsg);
            }
            
            if (reply instanceof AccessAcceptPacket) {
                /*
                 * Authentication succeeded
                 */
            	System.out.println("Got an ACCEPT");
            	
            	// After an accept, the handler receives a RadiusStateCallback holding null, so no
            	// challenge State carries over into a later login. A handler error here still
            	// turns the accept into a LoginSystemException.
            	Callback[] callbacks = 
                    { new RadiusStateCallback(null) };
            	mCallbackHandler.handle(callbacks);
                AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
                        AuditLogUtil.AUTH_SUCCEEDED, username, "",
                        "Login", "SUCCESS", RadiusLoginModule.class.getSimpleName(), ""));
                return true;
            } else {
            	// Only an Access-Challenge can supply State; a reject leaves state null, which
            	// clears any stored State.
            	byte[] state = null;
            	if (reply instanceof AccessChallengePacket) {
            		@SuppressWarnings("unchecked")
            		List<RadiusAttribute> attrs = reply.getAttributes();
            		// The loop has no break, so when several State attributes are present the last
            		// one is kept.
            		for(RadiusAttribute attr : attrs) {
            			if (!attr.getName().equals("State")) {
            				continue;
            			}
            			state = attr.getValueBytes();
            		}
            	}
                
                Callback[] callbacks = 
                	{ new RadiusStateCallback(state) };
            	mCallbackHandler.handle(callbacks);
                
                /*
                 * Authentication failed due to incorrect password/username or for any other reason. 
                 */
                String errMsg = RADIUS_PREFIX + extractReplyMessage(reply);
                (new EventMsg(LogEventCode.INVALID_CREDENTIALS, MODULE_NAME, username)).getDecodedMsg();
                // The thrown message is "RADIUS:" followed by the server's Reply-Message. For
                // example, reply text "Enter PIN" gives "RADIUS:Enter PIN", and a reply without
                // one gives just "RADIUS:".
                AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
                        AuditLogUtil.INVALID_CREDENTIAL, username, "",
                        "Login", "FAILED", RadiusLoginModule.class.getSimpleName(), ""));
                throw new InvalidCredentialsException(errMsg);
            }            
        } catch (InvalidDataException e) {
            // Packet errors, callback failures and other I/O errors all share the RD_GENERAL_EXCP
            // message; only CommunicationsException keeps the cause's text and the server
            // description.
            String errMsg = 
            	(new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);
        } catch (InvalidAttributeException e) {
            String errMsg = 
            	(new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);
        } catch (CommunicationsException e) {
            String errMsg = (new EventMsg(LogEventCode.RD_COMMN_FAILED, authServerInfo, e.getMessage())).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);
        } catch (UnsupportedCallbackException e) {
            String errMsg = 
                (new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);            
        } catch (IOException e) {
            String errMsg = 
                (new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);            
        }
    }

    /*
     * Returns true on success, throws exception on failure
     */
    private boolean digestAuthenticationWithRadiusServer(
            DigestResponse digestResponse, InetAddress serverName,
            int authenticationPort, String sharedKey, int socketTimeout,
            int numRetries, byte[] a_State) throws LoginSystemException,
            InvalidCredentialsException, IOException {
        // Passes the client's digest fields to the server for checking rather than verifying them
        // locally. The username goes out as both User-Name and Digest-Username, and the response
        // hash, realm, method, nonce, cnonce, URI, qop, nonce count and algorithm go out as Digest
        // attributes. The opaque value is not forwarded. Reply handling matches the basic method:
        // an accept returns true and clears State, and any other reply stores the challenge's
        // State and throws InvalidCredentialsException.
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "digestAuthentication");
        
        authServerInfo = "Host: " + serverName + ", Port: " + authenticationPort + ". Used Digest auth";
    	logger.logEvent(LogEventCode.RD_SERVER_PARAMS, serverName
                .getHostAddress(), "" + authenticationPort);
        AccessRequestPacket arp = new AccessRequestPacket();
        arp.setVendorName(radiusServerVendor);
        try {
            arp.setServerAddress(serverName);
            arp
                    .setServerAuthnPort(authenticationPort);
            arp.setSharedSecret(sharedKey);
            arp.setSocketTimeout(socketTimeout);
            arp.setRetries(numRetries);
            String username = digestResponse.getUsername().getValue();
            arp.addAttribute("User-Name",
                    username);
            arp.addAttribute("Digest-Response",
                    digestResponse.getResponse().getValue());
            
            if (a_State != null) {
            	arp.addAttribute("State", a_State);
            }
            		
            // validateDigestResponse has already called getValue on each of these, so they are
            // non-null by the time they are read here.
            Qop qop = digestResponse.getQop();
            CNonce cnonce = digestResponse.getCNonce();
            NonceCount nonceCount = digestResponse.getNonceCount();
            Algorithm algorithm = digestResponse.getAlgorithm();

            arp.addAttribute("Digest-Realm",
                    digestResponse.getRealm().getValue());
            arp.addAttribute("Digest-Method",
                    digestResponse.getMethod().getValue());
            arp.addAttribute("Digest-Nonce",
                    digestResponse.getNonce().getValue());
            arp.addAttribute(
                    "Digest-CNonce", cnonce.getValue());
            arp.addAttribute("Digest-URI",
                    digestResponse.getURI().getValue());
            arp.addAttribute("Digest-QOP",
                    qop.getValue());
            arp.addAttribute(
                    "Digest-Nonce-Count", nonceCount
                            .getValue());
            arp.addAttribute(
                    "Digest-Algorithm", algorithm
                            .getValue());

            arp.addAttribute("Digest-Username",
                    username);
            ReplyPacket reply = arp.send();

            // As in basic mode, a missing reply counts as a timeout and leads login to the
            // secondary attempt.
            if (reply == null) {
                String errMsg = (new EventMsg(
                        LogEventCode.RD_SOCKET_TIMED_OUT)).getDecodedMsg();
                logger.error(errMsg);
                throw new LoginSystemException(errMsg);
            }

            if (reply instanceof AccessAcceptPacket) {
            	// As in basic mode, the stored State is cleared after an accept.
            	Callback[] callbacks = 
                    { new RadiusStateCallback(null) };
            	mCallbackHandler.handle(callbacks);
            	AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
                        AuditLogUtil.AUTH_SUCCEEDED, username, "",
                        "Login", "SUCCESS", RadiusLoginModule.class.getSimpleName(), ""));
                return true;
            } else {
            	byte[] state = null;
            	if (reply instanceof AccessChallengePacket) {
            		@SuppressWarnings("unchecked")
            		List<RadiusAttribute> attrs = reply.getAttributes();
            		for(RadiusAttribute attr : attrs) {
            			if (!attr.getName().equals("State")) {
            				continue;
            			}
            			state = attr.getValueBytes();
            		}
            	}
            	
            	Callback[] callbacks = 
                    { new RadiusStateCallback(state) };
                mCallbackHandler.handle(callbacks);
            	
                // Same "RADIUS:" plus Reply-Message format as in the basic method.
                String errMsg = RADIUS_PREFIX + extractReplyMessage(reply);
                (new EventMsg(LogEventCode.INVALID_CREDENTIALS, username)).getDecodedMsg();
                AuditLogUtil.auditLog(auditLogger, AuditLogUtil.getAuditlog(
                        AuditLogUtil.INVALID_CREDENTIAL, username, "",
                        "Login", "FAILED", RadiusLoginModule.class.getSimpleName(), ""));
                throw new InvalidCredentialsException(errMsg);
            }            
        } catch (InvalidDataException ide) {
            String errMsg = 
            	(new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);
        } catch (InvalidAttributeException iae) {
            String errMsg = 
            	(new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);
        } catch (CommunicationsException e) {
            String errMsg = (new EventMsg(LogEventCode.RD_COMMN_FAILED, authServerInfo, e.getMessage())).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);            
        } catch (UnsupportedCallbackException e) {
            String errMsg = 
                (new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);            
        } catch (IOException e) {
            String errMsg = 
                (new EventMsg(LogEventCode.RD_GENERAL_EXCP)).getDecodedMsg();
            logger.error(errMsg);
            throw new LoginSystemException(errMsg);            
        }
    }

    /**
     * Returns the text of the first Reply-Message attribute, decoded as ASCII and trimmed, or an
     * empty string when the reply has none. ASCII is a charset every Java platform must support,
     * so the empty catch is not expected to run; if it did, replyMessage would stay null and ""
     * would be returned.
     */
    @SuppressWarnings("unchecked")
    private String extractReplyMessage(ReplyPacket a_Reply) {
        List<RadiusAttribute> attrs = a_Reply.getAttributes();

        String replyMessage = null;
        for (RadiusAttribute attr : attrs) {
            if (attr.getName().equals("Reply-Message")) {
                try {
                    replyMessage = new String(attr.getValueBytes(), "ASCII");
                    // String.trim removes every leading and trailing char at or below a space,
                    // including padding NULs and line breaks.
                    replyMessage = replyMessage.trim();
                } catch (UnsupportedEncodingException e) {
                }
                break;
            }
        }
        return (replyMessage != null) ? replyMessage : "";
    }
    
    /*
     * Validates all the parameters required for configuring the Radius server in use. Throws
     * InvalidParametersException if some param is not configured or is in incorrect format.
     */
    
	private RadiusConfig validateParams(String ipStr, String portStr, String sharedSecretStr,
	                                      String sockTimeStr, String numRetriesStr) 
	        throws InvalidParametersException {
	    // Builds a RadiusConfig from the arguments, which shadow the fields of the same names.
	    // Host, port and secret are required and checked in that order, so the first missing or
	    // bad one decides the error. Timeout and retries are set only when given; otherwise config
	    // keeps whatever values RadiusConfig starts with.
	    logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "validateParams");
	    
		RadiusConfig config = new RadiusConfig();
		
		/*
		 * First check whether required parameters (host, auth port, shared secret) have been configured.
		 */
		if (ipStr != null && ipStr.trim().length() != 0) {
			try {
				// getByName accepts a literal address or a host name, and a name can need a DNS
				// lookup on each login attempt.
				config.setHost(InetAddress.getByName(ipStr));
			} catch (UnknownHostException e) {
				String errMsg = (new EventMsg(LogEventCode.RD_HOST_NOT_RESOLVED, ipStr, e.getLocalizedMessage())).getDecodedMsg();
				logger.error(errMsg);
				throw new InvalidParametersException(errMsg);
			}
		} else {
			String errMsg = (new EventMsg(LogEventCode.RD_HOST_CONFIG_MISSING)).getDecodedMsg();
			logger.error(errMsg);
			throw new InvalidParametersException(errMsg);
		}
	
		if (portStr != null && portStr.trim().length() != 0) {
			try {
				// The value is not trimmed before parsing, so " 1812" passes the blank check but
				// fails parseInt and is reported as not a number.
				config.setAuthPort(Integer.parseInt(portStr));
			} catch (NumberFormatException nfe) {
				String errMsg = (new EventMsg(LogEventCode.RD_AUTH_PORT_NOT_NUMBER, portStr, nfe.getLocalizedMessage())).getDecodedMsg();
				logger.error(errMsg);
				throw new InvalidParametersException(errMsg);
			}
		} else {
			String errMsg = (new EventMsg(LogEventCode.RD_AUTH_PORT_CONFIG_MISSING)).getDecodedMsg();
			logger.error(errMsg);
			throw new InvalidParametersException(errMsg);
		}
		
		if (sharedSecretStr != null && sharedSecretStr.trim().length() != 0) {
			// The secret is stored exactly as given, surrounding spaces included; only a blank
			// value is rejected.
			config.setSharedSecret(sharedSecretStr);
		} else {
			String errMsg = (new EventMsg(LogEventCode.RD_SHARED_SECRET_CONFIG_MISSING)).getDecodedMsg();
			logger.error(errMsg);
			throw new InvalidParametersException(errMsg);
		}
	
		/*
		 * Socket timeout and number of retries are optional configuration parameters.
		 */
		if (sockTimeStr != null && sockTimeStr.trim().length() != 0) {
			try {
				// Timeout and retries follow the same untrimmed parsing rule as the port, and
				// their units are whatever AccessRequestPacket expects.
				config.setSocketTimeout(Integer.parseInt(sockTimeStr));
			} catch (NumberFormatException nfe) {
				String errMsg = (new EventMsg(LogEventCode.RD_SOCKET_TO_NOT_NUMBER, sockTimeStr, nfe.getLocalizedMessage())).getDecodedMsg();
				logger.error(errMsg);
				throw new InvalidParametersException(errMsg);
			}
		}
		if (numRetriesStr != null && numRetriesStr.trim().length() != 0) {
			try {
				config.setNumRetries(Integer.parseInt(numRetriesStr));
			} catch (NumberFormatException nfe) {
				String errMsg = (new EventMsg(LogEventCode.RD_NUM_RETRIES_NOT_NUMBER, numRetriesStr, nfe.getLocalizedMessage())).getDecodedMsg();
				logger.error(errMsg);
				throw new InvalidParametersException(errMsg);
			}
		}
		return config;
	}
    
    
    /**
     * Logs the parameters of the digest response and ensures that the URI
     * required for digest authentication is present in the response.
     * 
     * @param digestResponse
     *            The digest response to be checked
     * @throws InvalidParametersException
     *            if the URI is missing
     */
    private void validateDigestResponse(DigestResponse digestResponse)
            throws InvalidParametersException {
        logger.logEvent(LogEventCode.MS_METHOD_CALLED, MODULE_NAME, "validateDigestResponse");
        
        // Every field except the URI is dereferenced without a check. Realm, nonce, username,
        // response, qop, cnonce, nonce count, opaque, method and algorithm must therefore all be
        // present before the URI check is reached.
        String realm = digestResponse.getRealm().getValue();
        String nonce = digestResponse.getNonce().getValue();
        String username = digestResponse.getUsername().getValue();
        String response = digestResponse.getResponse().getValue();
        String qop = digestResponse.getQop().getValue();
        String cnonce = digestResponse.getCNonce().getValue();
        String nonceCount = digestResponse.getNonceCount().getValue();
        String opaque = digestResponse.getOpaque().getValue();
        String digestMethod = digestResponse.getMethod().getValue();
        String algorithm = digestResponse.getAlgorithm().getValue();

        logger.logEvent(LogEventCode.DI_NAME_VALUE, "Realm",
                realm);
        logger.logEvent(LogEventCode.DI_NAME_VALUE, "Username",
                username);

        logger.logEvent(LogEventCode.DI_NAME_VALUE, "Nonce", nonce);

        logger.logEvent(LogEventCode.DI_NAME_VALUE, "NonceCount",
                nonceCount);
        logger.logEvent(LogEventCode.DI_NAME_VALUE,
                "ClientNonce", cnonce);
        logger.logEvent(LogEventCode.DI_NAME_VALUE, "Qop", qop);

        logger
                .logEvent(LogEventCode.DI_NAME_VALUE, "Opaque",
                        opaque);

        logger.logEvent(LogEventCode.DI_NAME_VALUE,
                "DigestMethod", digestMethod);

        logger.logEvent(LogEventCode.DI_NAME_VALUE,
                "Algorithm", algorithm);

        logger.logEvent(LogEventCode.DI_NAME_VALUE,
                "Response", response);

        DigestUri uri = digestResponse.getURI();
        // A URI that is null, has a null value, or is only whitespace is rejected, and login turns
        // the exception into a LoginException.
        if (uri != null && uri.getValue() != null
                && uri.getValue().trim().length() > 0) {
            logger.logEvent(LogEventCode.DI_NAME_VALUE,
                    "DigestURI", uri.getValue());
        } else {
            String errMsg = (new EventMsg(
                    LogEventCode.DI_MISSING_ATTRS_IN_DIGEST_RESPONSE,
                    "uri")).getDecodedMsg();
            logger.error(errMsg);
            throw new InvalidParametersException(errMsg);
        }
    }    

    /**
     * Appends a type-length-value record to out, creating a stream when out is null, and returns
     * the stream so that calls can be chained. The length byte counts the two header bytes plus
     * the value; for example, a 5-byte value is written as the type, then 7, then the five bytes.
     * value must not be null.
     */
    private ByteArrayOutputStream format(ByteArrayOutputStream out, int type,
            byte[] value) throws IOException {
        if (out == null) {
            out = new ByteArrayOutputStream();
        }
        out.write((byte) type);
        out.write((byte) (value.length + 2));
        out.write(value);
        return out;
    }
}
