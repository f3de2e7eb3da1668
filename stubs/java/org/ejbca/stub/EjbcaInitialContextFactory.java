/*
 * Any global/ejbca/ name containing '!' resolves by its interface alone to
 * EjbcaStandIn.getInstance(), ignoring the module and bean parts, unlike an application server,
 * which binds each bean under its own name.
 */
package org.ejbca.stub;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming, the default InitialContextFactory named in
 * jndi.properties: its context answers "global/ejbca/module/Bean!interface" with the EJBCA
 * stand-in when it implements that interface. It serves lookup and close only.
 */
public class EjbcaInitialContextFactory implements InitialContextFactory
{
    private static final String PREFIX = "global/ejbca/";

    @Override
    public Context getInitialContext(Hashtable<?, ?> a_Environment)
    {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
                (a_Proxy, a_Method, a_Args) ->
                {
                    switch (a_Method.getName())
                    {
                        case "lookup":
                            return lookup(String.valueOf(a_Args[0]));
                        case "close":
                            return null;
                        default:
                            throw new OperationNotSupportedException(a_Method.getName());
                    }
                });
    }

    private static Object lookup(String a_Name) throws NamingException
    {
        int bang = a_Name.indexOf('!');
        if (a_Name.startsWith(PREFIX) && bang > 0)
        {
            try
            {
                Class<?> remoteInterface = Class.forName(a_Name.substring(bang + 1));
                if (remoteInterface.isInstance(EjbcaStandIn.getInstance()))
                {
                    return EjbcaStandIn.getInstance();
                }
            }
            catch (ClassNotFoundException e)
            {
                // an unknown interface is not bound
            }
        }
        throw new NameNotFoundException(a_Name);
    }
}
