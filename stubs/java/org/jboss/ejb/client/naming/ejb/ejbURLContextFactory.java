package org.jboss.ejb.client.naming.ejb;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;

/**
 * Stand-in for the JBoss EJB client's ejb: URL context and the application server behind it. JNDI
 * loads this factory for ejb: names when java.naming.factory.url.pkgs is
 * org.jboss.ejb.client.naming. A name ejb:app/module/Bean!iface[?stateful] is served by a new
 * &lt;iface package&gt;.&lt;Bean&gt; in this JVM: each of its @PersistenceContext fields gets an
 * EntityManager of its unit, and the caller gets a proxy of the interface that runs each call in a
 * transaction (commit on return, rollback on an exception), as the container does with
 * container-managed transactions.
 */
public class ejbURLContextFactory implements ObjectFactory
{
    private static final String DEFAULT_UNIT = "tm-console";
    private static final Map<String, EntityManagerFactory> s_Factories = new ConcurrentHashMap<String, EntityManagerFactory>();

    /**
     * @return a Context whose lookup resolves ejb: names
     */
    public Object getObjectInstance(Object a_Obj, Name a_Name, Context a_Ctx, Hashtable<?, ?> a_Env)
    {
        return Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) ->
        {
            if (!method.getName().equals("lookup"))
            {
                throw new OperationNotSupportedException(method.getName() + " on an ejb: context");
            }
            return lookup(args[0].toString());
        });
    }

    /**
     * Creates the bean the name gives and hands back its transactional proxy.
     */
    private static Object lookup(String a_Name) throws Exception
    {
        String name = a_Name.replaceFirst("^ejb:", "").replaceFirst("\\?.*$", "");
        Class<?> iface = Class.forName(name.substring(name.indexOf('!') + 1));
        String bean = name.substring(name.lastIndexOf('/', name.indexOf('!')) + 1, name.indexOf('!'));
        Object instance = Class.forName(iface.getPackage().getName() + "." + bean).getDeclaredConstructor().newInstance();
        List<EntityManager> managers = new ArrayList<EntityManager>();
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass())
        {
            for (Field field : type.getDeclaredFields())
            {
                PersistenceContext context = field.getAnnotation(PersistenceContext.class);
                if (context != null)
                {
                    String unit = context.unitName().isEmpty() ? DEFAULT_UNIT : context.unitName();
                    EntityManager manager = s_Factories.computeIfAbsent(unit, Persistence::createEntityManagerFactory).createEntityManager();
                    field.setAccessible(true);
                    field.set(instance, manager);
                    managers.add(manager);
                }
            }
        }
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) ->
        {
            managers.forEach(manager -> manager.getTransaction().begin());
            try
            {
                Object result = method.invoke(instance, args);
                managers.forEach(manager -> manager.getTransaction().commit());
                return result;
            }
            catch (InvocationTargetException ex)
            {
                for (EntityManager manager : managers)
                {
                    if (manager.getTransaction().isActive())
                    {
                        manager.getTransaction().rollback();
                    }
                    manager.clear();
                }
                throw ex.getCause();
            }
        });
    }
}
