package com.jaltatia.security.iam;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;

import javax.security.auth.Subject;

/**
 * Equality and hash code depend only on the raw username, so principals with different
 * authentication data but the same username are equal.
 */
public class JaltatiaPrincipal implements Principal, IJaltatiaPrincipal, Serializable {
    
    private static final long serialVersionUID = 3823554282608260947L;
    String authPrincipal = null;
    String authMech = null;
    String authServerInfo = null;
    Date authTime = null;
    Date prevAuthTime = null;
    String username = null;
    /**
     * Starts empty and setClientIP ignores null, so getClientIP never returns null.
     */
    String clientIP = "";
    Subject subject = null;
    
    public JaltatiaPrincipal(String username) {
        this.username = username;
    }

    /* @see java.security.Principal#getName() */
    @Override
    public String getName() {
        return this.username;
    }

    /* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getAuthMech() */
    @Override
    public String getAuthMech() {
        return this.authMech;
    }
    /* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getAuthPrincipal() */
    @Override
    public String getAuthPrincipal() {
        return this.authPrincipal;
    }
    /* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getAuthServerInfo() */
    @Override
    public String getAuthServerInfo() {
        return this.authServerInfo;
    }
    /* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getAuthTime() */
    @Override
    public Date getAuthTime() {
        return this.authTime;
    }

    public void setAuthMech(String authMech) {
        this.authMech = authMech;
    }/* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getUsername() */
    @Override
    public String getUsername() {
        // Any exception during parsing falls back to the raw username, so this getter never
        // throws.
        String parsedUser = this.username;
        try {
            parsedUser = parseUserName(this.username);
        } catch (Exception e) {
          parsedUser = this.username;
        }
        
        return parsedUser;
    }

    /**
     * This method will pull out the user name from the user name field to
     * handle situations like only username is passed in without any delimiters
     * eg. username username=xyz, username=abc, CN=xyz, CN=xyz, OU=abc
     * 
     * terminology: LongFormUserNames: User's username entered on login page in
     * the form of username=xyz, username=abc, CN=xyz, OU=abc eg: John's
     * username:john ShortFormUserNames: User's username entered on login page
     * in the form of eg: John's username: john.
     * 
     * Assumptions: a) This method will pull out the short username from the
     * long by delimiting only on ( '=', ',' ) if there are any. b) if there are
     * no delimiters, then this method will return the longUser name as
     * shortUser name. c) All user names are case sensitive. d) if there are
     * multiple username=, eg:
     * username=testingEvaluates=winner=everything ---- parsing logic takes first
     * occurrence of '=' and first occurrence of ',' after it and takes the
     * substring.
     * 
     * @param userName
     *                - user name entered on login page.
     * @return - the user name after parsing.
     */
    private String parseUserName(String userName) {
        // Examples: "CN=john,OU=abc" gives "john"; "john" and "CN=john" are returned unchanged
        // because there is no comma; "a,b=c" is unchanged because the comma comes first;
        // "uid=a=b,ou=x" gives "a=b"; "x=,y" gives an empty string. A null name is returned as
        // null.
        String shortName = userName;
        
        if (userName != null && userName.contains(",")
                && userName.contains("=")) {
            String longUserString = userName;
            int indexOfFirstEqualSign = longUserString.indexOf('=');
            int indexOfFirstComma = longUserString.indexOf(',');
            // find the '=' and ',' and see if ',' is after '='
            if (indexOfFirstEqualSign != -1 && indexOfFirstComma != -1
                    && (indexOfFirstComma > indexOfFirstEqualSign)) {
                shortName = longUserString.substring(indexOfFirstEqualSign + 1,
                        indexOfFirstComma);
            } else { // this occurs if the ',' comes before the first '='
                shortName = longUserString;
            }
        }
        return shortName;
    }

    public String getClientIP() {
        return clientIP;
    }
    
    public void setClientIP(String clientIPAddr) {
        // A null argument leaves the previous address in place.
        if (clientIPAddr != null) {
            this.clientIP = clientIPAddr;
        }
    }
    
    public void setAuthPrincipal(String authPrincipal) {
        this.authPrincipal = authPrincipal;
    }
    
    public void setAuthServerInfo(String authServerInfo) {
        this.authServerInfo = authServerInfo;
    }
    
    public void setAuthTime(Date authTime) {
        this.authTime = authTime;
    }
    
    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    /* @see com.jaltatia.security.iam.IJaltatiaPrincipal#getSubject() */
    @Override
    public Subject getSubject() {
        return subject;
    }
    
    public String toString() {
        return this.getClass().getName() + ":" + this.username;
    }

    public void setPreviousAuthTime(Date prevAuthTime) {
        this.prevAuthTime = prevAuthTime;
    }

    /** @return Date containing time of the login before the current login, or null if data not available */
    public Date getPreviousAuthTime() {
        return prevAuthTime;
    }
    
    @Override
    public int hashCode() {
        // Uses only username, which keeps it consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a plain JaltatiaPrincipal, even
        // when the usernames match.
        if (getClass() != obj.getClass())
            return false;
        JaltatiaPrincipal other = (JaltatiaPrincipal) obj;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }

}
