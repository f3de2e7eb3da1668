package com.jaltatia.security.iam;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Stand-in for the IAM sign-in service's JAAS login module: it asks the handler for the name and
 * password, accepts any named user and adds a JaltatiaPrincipal to the subject.
 */
public class IamLoginModule implements LoginModule
{
    private Subject m_Subject;
    private CallbackHandler m_Handler;
    private JaltatiaPrincipal m_Principal;

    public void initialize(Subject a_Subject, CallbackHandler a_Handler, Map<String, ?> a_SharedState,
            Map<String, ?> a_Options)
    {
        m_Subject = a_Subject;
        m_Handler = a_Handler;
    }

    public boolean login() throws LoginException
    {
        NameCallback name = new NameCallback("user name: ");
        PasswordCallback password = new PasswordCallback("password: ", false);
        try
        {
            m_Handler.handle(new Callback[] { name, password });
        }
        catch (Exception e)
        {
            throw new LoginException(e.getMessage());
        }
        // The password callback is filled but never read, so this stub signs in any non-empty user
        // name with any password, unlike a real sign-in, which checks the password.
        if (name.getName() == null || name.getName().isEmpty())
        {
            throw new LoginException("No user name given");
        }
        m_Principal = new JaltatiaPrincipal(name.getName());
        return true;
    }

    public boolean commit()
    {
        m_Subject.getPrincipals().add(m_Principal);
        return true;
    }

    public boolean abort()
    {
        m_Principal = null;
        return true;
    }

    public boolean logout()
    {
        m_Subject.getPrincipals().remove(m_Principal);
        return true;
    }
}
