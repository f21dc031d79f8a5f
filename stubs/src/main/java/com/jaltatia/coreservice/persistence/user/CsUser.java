/*
 * Stand-in for the core-service user store (not served by any registry): a user of the store.
 * getAllRoles holds the names of the roles that UserMgmtModel.addUser gives the user, getCsRoles
 * the roles the user holds.
 */
package com.jaltatia.coreservice.persistence.user;

import com.jaltatia.mgmt.rbac.persistence.Csrole;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CsUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String loginName;
    private String surname;
    private String givenName;
    private String userPassword;
    private String title;
    private Date updateDateTime;
    private CsAuthenticationTypeEnum csAuthenticationTypeEnum;
    private Set<Csrole> csRoles = new HashSet<Csrole>();
    private final Set<String> allRoles = new HashSet<String>();
    private final Set<CsUserTypeEnum> csUserTypeEnums = new HashSet<CsUserTypeEnum>();

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public void setSurname(String surname)
    {
        this.surname = surname;
    }

    public void setGivenName(String givenName)
    {
        this.givenName = givenName;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUpdateDateTime(Date updateDateTime)
    {
        this.updateDateTime = updateDateTime;
    }

    public void setCsAuthenticationTypeEnum(CsAuthenticationTypeEnum csAuthenticationTypeEnum)
    {
        this.csAuthenticationTypeEnum = csAuthenticationTypeEnum;
    }

    public Set<Csrole> getCsRoles()
    {
        return csRoles;
    }

    public void setCsRoles(Set<Csrole> csRoles)
    {
        this.csRoles = csRoles;
    }

    public Set<String> getAllRoles()
    {
        return allRoles;
    }

    public Set<CsUserTypeEnum> getCsUserTypeEnums()
    {
        return csUserTypeEnums;
    }
}
