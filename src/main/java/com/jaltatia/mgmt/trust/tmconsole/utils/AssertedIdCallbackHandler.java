/*
 * Answers a login module's callbacks from three values fixed at construction. handle walks the
 * array in order and fills each NameCallback with the user name, each PasswordCallback with the
 * password's characters and each TextInputCallback with the asserted identity, whatever that
 * callback's prompt says.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers a login module with the given user name, password and
 * asserted identity.
 */
public class AssertedIdCallbackHandler implements CallbackHandler
{
    private final String m_UserName;
    private final String m_Password;
    private final String m_AssertedId;

    public AssertedIdCallbackHandler(String a_UserName, String a_Password, String a_AssertedId)
    {
        m_UserName = a_UserName;
        m_Password = a_Password;
        m_AssertedId = a_AssertedId;
    }

    /**
     * Fills name and password callbacks, and a text input callback with the asserted identity.
     */
    public void handle(Callback[] a_Callbacks) throws IOException, UnsupportedCallbackException
    {
        // Callbacks before an unsupported one are already filled when the exception leaves, and a
        // null password fails with NullPointerException only once a PasswordCallback is reached.
        for (Callback callback : a_Callbacks)
        {
            if (callback instanceof NameCallback)
            {
                ((NameCallback) callback).setName(m_UserName);
            }
            else if (callback instanceof PasswordCallback)
            {
                ((PasswordCallback) callback).setPassword(m_Password.toCharArray());
            }
            else if (callback instanceof TextInputCallback)
            {
                ((TextInputCallback) callback).setText(m_AssertedId);
            }
            else
            {
                // The exception carries the refused callback, so the caller can see which type
                // stopped the handling.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
