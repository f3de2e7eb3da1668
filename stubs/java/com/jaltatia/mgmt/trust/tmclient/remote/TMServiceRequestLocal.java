package com.jaltatia.mgmt.trust.tmclient.remote;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.mgmt.trust.data.TSignerStore;
import com.jaltatia.mgmt.trust.data.TSignerStorePurpose;
import com.jaltatia.mgmt.trust.data.UpdateClusterData;
import com.jaltatia.mgmt.trust.logging.LogEventCode;
import com.jaltatia.mgmt.trust.tmclient.IDCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCert;
import com.jaltatia.mgmt.trust.tmclient.SignerCertImpl;
import com.jaltatia.mgmt.trust.tmclient.TMClientLibException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Stand-in for the TM service of a host, reached through the TM client library: it serves the TM
 * home, the folder of the given trust.properties, read afresh on each call. The TM home holds:
 * <pre>
 * trust.properties
 *   signerStores=A,B                      the signer stores, each with
 *   signerStore.A.purposeId=...           its purpose id
 *   signerStore.A.purposeDescription=...  and description
 *   identityStores=C                      the identity stores
 *   service.&lt;name&gt;.keyStorePath/keyStorePassword/keyStoreType/trustStorePath/trustStorePassword/
 *     trustStoreType                      a TLS service's stores (TMServiceQueryImpl)
 *   ejbcaIP, ejbcaHttpPort or ejbcaHttpsPort   the internal CA (TMConsoleHelper)
 *   scepURL, scepPort, scepPassword       written by update
 * signers/&lt;store&gt;/&lt;fingerprint&gt;.pem      a signer certificate, with the PEM headers
 *                                       Alias, SCEP-CA-ID and SCEP-URL
 * identities/&lt;store&gt;/&lt;hex of alias&gt;.pem the chain of an identity certificate (its own first)
 *                                       and its PKCS#8 PRIVATE KEY
 * identities/&lt;store&gt;/default             the alias of the store's default identity certificate
 * </pre>
 */
public class TMServiceRequestLocal implements TMServiceRequestRemote
{
    private static final Logger logger = LogEventCode.getLogger();
    private static final String ALIAS = "Alias";
    private static final String SCEP_CA_ID = "SCEP-CA-ID";
    private static final String SCEP_URL = "SCEP-URL";

    private final File m_Props;
    private final File m_Home;

    /**
     * @param a_TrustPropertiesPath the trust.properties of the TM home
     * @throws FileNotFoundException when there is no such file
     */
    public TMServiceRequestLocal(String a_TrustPropertiesPath) throws FileNotFoundException
    {
        m_Props = new File(a_TrustPropertiesPath);
        if (!m_Props.isFile())
        {
            throw new FileNotFoundException(a_TrustPropertiesPath);
        }
        m_Home = m_Props.getAbsoluteFile().getParentFile();
    }

    public ArrayList<TSignerStore> getTSignerStoreList() throws TMClientLibException
    {
        Properties props = load();
        ArrayList<TSignerStore> stores = new ArrayList<TSignerStore>();
        for (String name : names(props, "signerStores"))
        {
            stores.add(new TSignerStore(name, new TSignerStorePurpose(props.getProperty("signerStore." + name + ".purposeId"),
                props.getProperty("signerStore." + name + ".purposeDescription"))));
        }
        return stores;
    }

    public ArrayList<SignerCert> getSignerCertList(TSignerStore a_Store) throws TMClientLibException
    {
        ArrayList<SignerCert> certs = new ArrayList<SignerCert>();
        for (File file : files(signerDir(a_Store)))
        {
            PemObject pem = readPem(file).get(0);
            SignerCertImpl cert = new SignerCertImpl(toCert(pem.getContent()));
            cert.setAlias(header(pem, ALIAS));
            cert.setSCEPCAID(header(pem, SCEP_CA_ID));
            cert.setSCEPURL(header(pem, SCEP_URL));
            certs.add(cert);
        }
        return certs;
    }

    public boolean addSignerCert(TSignerStore a_Store, SignerCert a_Cert) throws TMClientLibException
    {
        File file = new File(signerDir(a_Store), a_Cert.getCAFingerPrint() + ".pem");
        if (file.exists())
        {
            return false;
        }
        try
        {
            PemObject pem = new PemObject("CERTIFICATE", headers(ALIAS, a_Cert.getAlias(), SCEP_CA_ID, a_Cert.getSCEPCAID(), SCEP_URL,
                a_Cert.getSCEPURL()), a_Cert.getX509CertData().getEncoded());
            writePem(file, pem);
        }
        catch (GeneralSecurityException e)
        {
            throw new TMClientLibException(e);
        }
        logger.info("Signer " + a_Cert.getCAFingerPrint() + " added to store " + a_Store.getRefName());
        return true;
    }

    public boolean deleteSignerCert(TSignerStore a_Store, String a_Alias) throws TMClientLibException
    {
        boolean deleted = false;
        for (File file : files(signerDir(a_Store)))
        {
            if (a_Alias.equals(header(readPem(file).get(0), ALIAS)))
            {
                deleted |= file.delete();
            }
        }
        return deleted;
    }

    public ArrayList<IDCert> getIDCertList() throws TMClientLibException
    {
        ArrayList<IDCert> certs = new ArrayList<IDCert>();
        for (String store : names(load(), "identityStores"))
        {
            File dir = new File(m_Home, "identities" + File.separator + store);
            String defaultAlias = defaultAlias(dir);
            for (File file : files(dir))
            {
                String name = file.getName();
                certs.add(toIDCert(store, new String(Hex.decode(name.substring(0, name.length() - 4)), StandardCharsets.UTF_8),
                    readPem(file), defaultAlias));
            }
        }
        return certs;
    }

    public boolean addIDCert(IDCert a_Cert) throws TMClientLibException
    {
        File dir = identityDir(a_Cert);
        if (dir == null)
        {
            return false;
        }
        try
        {
            List<PemObject> pems = new ArrayList<PemObject>();
            for (X509Certificate cert : a_Cert.getCertChain())
            {
                pems.add(new PemObject("CERTIFICATE", cert.getEncoded()));
            }
            if (a_Cert.getPrivateKey() != null)
            {
                pems.add(new PemObject("PRIVATE KEY", a_Cert.getPrivateKey().getEncoded()));
            }
            writePem(identityFile(dir, a_Cert), pems.toArray(new PemObject[0]));
        }
        catch (GeneralSecurityException e)
        {
            throw new TMClientLibException(e);
        }
        if (a_Cert.isDefault())
        {
            writeDefault(dir, a_Cert);
        }
        return true;
    }

    public boolean removeIDCert(IDCert a_Cert) throws TMClientLibException
    {
        File dir = identityDir(a_Cert);
        return dir != null && identityFile(dir, a_Cert).delete();
    }

    public boolean makeIDCertDefault(IDCert a_Cert) throws TMClientLibException
    {
        File dir = identityDir(a_Cert);
        if (dir == null || !identityFile(dir, a_Cert).exists())
        {
            return false;
        }
        writeDefault(dir, a_Cert);
        return true;
    }

    /**
     * Writes the SCEP URL, port and password into trust.properties, keeping its other lines.
     */
    public boolean update(UpdateClusterData a_Data) throws TMClientLibException
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("scepURL", a_Data.getScepURL());
        values.put("scepPort", a_Data.getScepPort());
        values.put("scepPassword", a_Data.getScepPassword());
        try
        {
            List<String> lines = new ArrayList<String>(Files.readAllLines(m_Props.toPath(), StandardCharsets.ISO_8859_1));
            for (Map.Entry<String, String> value : values.entrySet())
            {
                String line = value.getKey() + "=" + (value.getValue() == null ? "" : value.getValue().replace("\\", "\\\\"));
                lines.removeIf(old -> old.trim().matches(Pattern.quote(value.getKey()) + "\\s*[=:].*"));
                lines.add(line);
            }
            Files.write(m_Props.toPath(), lines, StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            throw new TMClientLibException("Cannot update " + m_Props, e);
        }
        logger.info("SCEP settings written to " + m_Props);
        return true;
    }

    private Properties load() throws TMClientLibException
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(m_Props))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new TMClientLibException("Cannot read " + m_Props, e);
        }
        return props;
    }

    private static List<String> names(Properties a_Props, String a_Key)
    {
        List<String> names = new ArrayList<String>();
        for (String name : a_Props.getProperty(a_Key, "").split(","))
        {
            if (!name.trim().isEmpty())
            {
                names.add(name.trim());
            }
        }
        return names;
    }

    private File signerDir(TSignerStore a_Store) throws TMClientLibException
    {
        if (!names(load(), "signerStores").contains(a_Store.getRefName()))
        {
            throw new TMClientLibException("Unknown signer store " + a_Store.getRefName());
        }
        return new File(m_Home, "signers" + File.separator + a_Store.getRefName());
    }

    /**
     * @return the folder of the certificate's identity store, null for an unknown store
     */
    private File identityDir(IDCert a_Cert) throws TMClientLibException
    {
        if (!names(load(), "identityStores").contains(a_Cert.getSetName()))
        {
            return null;
        }
        return new File(m_Home, "identities" + File.separator + a_Cert.getSetName());
    }

    private static File identityFile(File a_Dir, IDCert a_Cert)
    {
        return new File(a_Dir, Hex.toHexString(a_Cert.getAlias().getBytes(StandardCharsets.UTF_8)) + ".pem");
    }

    private static List<File> files(File a_Dir)
    {
        List<File> files = new ArrayList<File>();
        File[] found = a_Dir.listFiles((dir, name) -> name.endsWith(".pem"));
        if (found != null)
        {
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
        return files;
    }

    private static String defaultAlias(File a_Dir) throws TMClientLibException
    {
        File file = new File(a_Dir, "default");
        try
        {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        }
        catch (IOException e)
        {
            throw new TMClientLibException(e);
        }
    }

    private static void writeDefault(File a_Dir, IDCert a_Cert) throws TMClientLibException
    {
        try
        {
            Files.write(new File(a_Dir, "default").toPath(), a_Cert.getAlias().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new TMClientLibException(e);
        }
    }

    private static IDCert toIDCert(String a_Store, String a_Alias, List<PemObject> a_Pems, String a_DefaultAlias)
        throws TMClientLibException
    {
        List<X509Certificate> chain = new ArrayList<X509Certificate>();
        IDCert idCert = new IDCert();
        for (PemObject pem : a_Pems)
        {
            if ("CERTIFICATE".equals(pem.getType()))
            {
                chain.add(toCert(pem.getContent()));
            }
        }
        PublicKey key = chain.get(0).getPublicKey();
        for (PemObject pem : a_Pems)
        {
            if ("PRIVATE KEY".equals(pem.getType()))
            {
                try
                {
                    idCert.setPrivateKey(KeyFactory.getInstance(key.getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(pem.getContent())));
                }
                catch (GeneralSecurityException e)
                {
                    throw new TMClientLibException(e);
                }
            }
        }
        idCert.setAlias(a_Alias);
        idCert.setSetName(a_Store);
        idCert.setCertChain(chain.toArray(new X509Certificate[0]));
        idCert.setDefault(a_Alias.equals(a_DefaultAlias));
        idCert.setSubjectDN(chain.get(0).getSubjectX500Principal().getName());
        idCert.setKeyAlgorithm(key.getAlgorithm());
        if (key instanceof RSAKey)
        {
            idCert.setKeySize(((RSAKey) key).getModulus().bitLength());
        }
        else if (key instanceof ECKey)
        {
            idCert.setKeySize(((ECKey) key).getParams().getOrder().bitLength());
        }
        return idCert;
    }

    private static X509Certificate toCert(byte[] a_Der) throws TMClientLibException
    {
        try
        {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(a_Der));
        }
        catch (GeneralSecurityException e)
        {
            throw new TMClientLibException(e);
        }
    }

    private static List<PemHeader> headers(String... a_NamesAndValues)
    {
        List<PemHeader> headers = new ArrayList<PemHeader>();
        for (int i = 0; i < a_NamesAndValues.length; i += 2)
        {
            if (a_NamesAndValues[i + 1] != null)
            {
                headers.add(new PemHeader(a_NamesAndValues[i], a_NamesAndValues[i + 1]));
            }
        }
        return headers;
    }

    private static String header(PemObject a_Pem, String a_Name)
    {
        for (Object header : a_Pem.getHeaders())
        {
            if (a_Name.equals(((PemHeader) header).getName()))
            {
                return ((PemHeader) header).getValue();
            }
        }
        return null;
    }

    private static List<PemObject> readPem(File a_File) throws TMClientLibException
    {
        List<PemObject> pems = new ArrayList<PemObject>();
        try (Reader in = Files.newBufferedReader(a_File.toPath(), StandardCharsets.US_ASCII); PemReader reader = new PemReader(in))
        {
            for (PemObject pem = reader.readPemObject(); pem != null; pem = reader.readPemObject())
            {
                pems.add(pem);
            }
        }
        catch (IOException e)
        {
            throw new TMClientLibException("Cannot read " + a_File, e);
        }
        return pems;
    }

    private static void writePem(File a_File, PemObject... a_Pems) throws TMClientLibException
    {
        a_File.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(a_File.toPath(), StandardCharsets.US_ASCII); PemWriter writer = new PemWriter(out))
        {
            for (PemObject pem : a_Pems)
            {
                writer.writeObject(pem);
            }
        }
        catch (IOException e)
        {
            throw new TMClientLibException("Cannot write " + a_File, e);
        }
    }
}
