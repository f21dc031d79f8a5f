/*
 * Stand-in for the core-service user store (not served by any registry): the user management
 * model of the core-service server, here one in-memory store holding the two service roles,
 * bound in JNDI as NewUserMgmtModelRemote by CsInitialContextFactory.
 * Like a remote bean it takes and hands out copies of users, and it serves only a thread that
 * has made a client login: an InitialContext created with the server's administrator as
 * security principal and credentials (system properties jaltatia.coreservice.admin.user and
 * jaltatia.coreservice.admin.password); closing that context ends the login.
 * Login names are compared ignoring case.
 */
package com.jaltatia.coreservice.um.domain;

import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.exceptions.RulesEngineException;
import com.jaltatia.coreservice.um.domain.exceptions.UserMgmtModelException;
import com.jaltatia.mgmt.rbac.persistence.Csrole;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.naming.AuthenticationException;

public class UserMgmtModel
{
    public static final String ADMIN_USER_PROPERTY = "jaltatia.coreservice.admin.user";
    public static final String ADMIN_PASSWORD_PROPERTY = "jaltatia.coreservice.admin.password";

    static final UserMgmtModel SERVER = new UserMgmtModel();

    private static final ThreadLocal<String> CLIENT = new ThreadLocal<String>();

    private final Map<String, CsUser> users = new HashMap<String, CsUser>();
    private final Map<String, Csrole> roles = new HashMap<String, Csrole>();

    private UserMgmtModel()
    {
        for (String name : new String[] { "Jaltatia Services Administrator", "Jaltatia Services Maintenance and Support" })
        {
            roles.put(name, new Csrole(name));
        }
    }

    static void clientLogin(String user, Object password) throws AuthenticationException
    {
        String adminUser = System.getProperty(ADMIN_USER_PROPERTY);
        String adminPassword = System.getProperty(ADMIN_PASSWORD_PROPERTY);
        if (adminUser == null || adminPassword == null || !adminUser.equals(user) || !adminPassword.equals(password))
        {
            throw new AuthenticationException("Client login refused for " + user);
        }
        CLIENT.set(user);
    }

    static void clientLogout()
    {
        CLIENT.remove();
    }

    public synchronized CsUser getUserByLoginname(String loginName)
    {
        checkClient();
        return copy(users.get(key(loginName)));
    }

    public synchronized Csrole getCsRoleByName(String name)
    {
        checkClient();
        return copy(roles.get(name));
    }

    public Object getEnumTypeByName(Class<?> type, String name)
    {
        checkClient();
        for (Object constant : type.getEnumConstants())
        {
            if (constant.toString().equals(name))
            {
                return constant;
            }
        }
        return null;
    }

    /** Gives the user the roles named in getAllRoles; a name the store does not hold breaks its rules. */
    public synchronized void addUser(CsUser user)
    {
        checkClient();
        if (user.getLoginName() == null || users.containsKey(key(user.getLoginName())))
        {
            throw new UserMgmtModelException("User " + user.getLoginName() + " cannot be added: no login name, or it is taken");
        }
        CsUser stored = copy(user);
        for (String roleName : user.getAllRoles())
        {
            Csrole role = roles.get(roleName);
            if (role == null)
            {
                throw new RulesEngineException("Unknown role " + roleName + " for user " + user.getLoginName());
            }
            stored.getCsRoles().add(role);
        }
        users.put(key(user.getLoginName()), stored);
    }

    public synchronized void updateUser(CsUser user)
    {
        checkClient();
        if (!users.containsKey(key(user.getLoginName())))
        {
            throw new UserMgmtModelException("No user " + user.getLoginName());
        }
        users.put(key(user.getLoginName()), copy(user));
    }

    public synchronized void deletePermanentlyUserByLoginname(String loginName)
    {
        checkClient();
        if (users.remove(key(loginName)) == null)
        {
            throw new UserMgmtModelException("No user " + loginName);
        }
    }

    private static void checkClient()
    {
        if (CLIENT.get() == null)
        {
            throw new UserMgmtModelException("No client login to the core service on this thread");
        }
    }

    private static String key(String loginName)
    {
        return loginName == null ? null : loginName.toLowerCase(Locale.ROOT);
    }

    /** A copy, as a remote call passes it. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(value);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
            {
                return (T) in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new UserMgmtModelException("Cannot pass " + value + ": " + e.getMessage());
        }
    }
}
