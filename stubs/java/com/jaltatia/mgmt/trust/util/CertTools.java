package com.jaltatia.mgmt.trust.util;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the maker's certificate text helpers, on BouncyCastle.
 */
public final class CertTools
{
    private CertTools()
    {
    }

    /**
     * @return the DN in BouncyCastle's normal form, e.g. "C=SE,O=Northwind,CN=user"
     */
    public static String stringToBCDNString(String a_DN)
    {
        return new X500Name(BCStyle.INSTANCE, a_DN).toString();
    }

    /**
     * @return the names of a subject alternative name extension as "dNSName=a, iPAddress=b",
     *         null for no extension
     */
    public static String getAltNameStringFromExtension(Extension a_Extension)
    {
        if (a_Extension == null)
        {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (GeneralName name : GeneralNames.getInstance(a_Extension.getParsedValue()).getNames())
        {
            String text;
            switch (name.getTagNo())
            {
                case GeneralName.dNSName:
                    text = "dNSName=" + name.getName();
                    break;
                case GeneralName.rfc822Name:
                    text = "rfc822name=" + name.getName();
                    break;
                case GeneralName.iPAddress:
                    text = "iPAddress=" + ipText(org.bouncycastle.asn1.DEROctetString.getInstance(name.getName()).getOctets());
                    break;
                case GeneralName.uniformResourceIdentifier:
                    text = "uniformResourceIdentifier=" + name.getName();
                    break;
                default:
                    continue;
            }
            names.append(names.length() == 0 ? "" : ", ").append(text);
        }
        return names.toString();
    }

    private static String ipText(byte[] a_Address)
    {
        try
        {
            return InetAddress.getByAddress(a_Address).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            return "";
        }
    }
}
