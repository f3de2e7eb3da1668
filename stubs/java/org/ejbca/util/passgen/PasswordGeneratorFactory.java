package org.ejbca.util.passgen;

import java.security.SecureRandom;

/**
 * Stand-in for EJBCA's PasswordGeneratorFactory: hands out password generators by type; the
 * stand-in has the letters-and-digits type, which draws from SecureRandom.
 */
public final class PasswordGeneratorFactory
{
    public static final String PASSWORDTYPE_LETTERSANDDIGITS = "PWGEN_LETTERDIGIT";

    private static final String LETTERS_AND_DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom s_Random = new SecureRandom();

    private PasswordGeneratorFactory()
    {
    }

    /**
     * @return the generator of the type, null for a type the stand-in does not know
     */
    public static IPasswordGenerator getInstance(String a_Type)
    {
        if (!PASSWORDTYPE_LETTERSANDDIGITS.equals(a_Type))
        {
            return null;
        }
        return (a_MinLength, a_MaxLength) ->
        {
            char[] password = new char[a_MinLength + s_Random.nextInt(a_MaxLength - a_MinLength + 1)];
            for (int i = 0; i < password.length; i++)
            {
                password[i] = LETTERS_AND_DIGITS.charAt(s_Random.nextInt(LETTERS_AND_DIGITS.length()));
            }
            return new String(password);
        };
    }
}
