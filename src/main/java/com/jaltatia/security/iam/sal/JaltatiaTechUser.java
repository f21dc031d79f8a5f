package com.jaltatia.security.iam.sal;

/**
 * A Jaltatia service technician as the client certificate names it: the login name (the e-mail
 * address), first and last name.
 */
public class JaltatiaTechUser {

	private String firstName;
	private String loginName;
	private String lastName;

	public JaltatiaTechUser(String firstName, String loginName, String lastName) {
		this.firstName = firstName;
		this.loginName = loginName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * A certificate login carries no password, so there is none.
	 */
	public String getPassword() {
		return null;
	}
}
