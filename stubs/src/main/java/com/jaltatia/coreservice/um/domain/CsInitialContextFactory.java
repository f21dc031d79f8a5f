/*
 * Stand-in for the naming client of the core-service server (not served by any registry).
 * Selected by the deployer or test with the system property
 * java.naming.factory.initial=com.jaltatia.coreservice.um.domain.CsInitialContextFactory, so
 * other JNDI use keeps its own provider. Its contexts look up only NewUserMgmtModelRemote, the
 * in-memory UserMgmtModel. A context created with Context.SECURITY_PRINCIPAL and
 * SECURITY_CREDENTIALS makes a client login to that server for the calling thread, until it is
 * closed.
 */
package com.jaltatia.coreservice.um.domain;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class CsInitialContextFactory implements InitialContextFactory
{
    public static final String USER_MGMT_MODEL_NAME = "NewUserMgmtModelRemote";

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException
    {
        Object principal = environment.get(Context.SECURITY_PRINCIPAL);
        final boolean login = principal != null;
        if (login)
        {
            UserMgmtModel.clientLogin(principal.toString(), environment.get(Context.SECURITY_CREDENTIALS));
        }
        final Hashtable<?, ?> env = (Hashtable<?, ?>) environment.clone();
        return (Context) Proxy.newProxyInstance(CsInitialContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
            (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "lookup":
                        if (USER_MGMT_MODEL_NAME.equals(args[0].toString()))
                        {
                            return UserMgmtModel.SERVER;
                        }
                        throw new NameNotFoundException(args[0].toString());
                    case "getEnvironment":
                        return env.clone();
                    case "close":
                        if (login)
                        {
                            UserMgmtModel.clientLogout();
                        }
                        return null;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "core-service naming context";
                    default:
                        throw new OperationNotSupportedException(method.getName());
                }
            });
    }
}
