package org.ejbca.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.FailedLoginException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.cesecore.authentication.tokens.AuthenticationToken;
import org.cesecore.authorization.AuthorizationDeniedException;
import org.cesecore.certificates.ca.CADoesntExistsException;
import org.cesecore.certificates.ca.CAInfo;
import org.cesecore.certificates.ca.CaSessionRemote;
import org.cesecore.certificates.ca.X509CAInfo;
import org.cesecore.certificates.certificateprofile.CertificateProfile;
import org.cesecore.certificates.certificateprofile.CertificateProfileSessionRemote;
import org.cesecore.certificates.endentity.EndEntityInformation;
import org.cesecore.keys.token.CryptoToken;
import org.cesecore.keys.token.CryptoTokenFactory;
import org.cesecore.keys.token.CryptoTokenManagementSessionRemote;
import org.cesecore.keys.token.CryptoTokenNameInUseException;
import org.cesecore.keys.token.CryptoTokenOfflineException;
import org.cesecore.keys.token.CryptoTokenSessionRemote;
import org.cesecore.keys.token.p11.exception.NoSuchSlotException;
import org.ejbca.config.ScepConfiguration;
import org.ejbca.core.ejb.authorization.ComplexAccessControlSessionRemote;
import org.ejbca.core.ejb.ca.caadmin.CAAdminSessionRemote;
import org.ejbca.core.ejb.ca.sign.SignSessionRemote;
import org.ejbca.core.ejb.config.GlobalConfigurationSessionRemote;
import org.ejbca.core.ejb.crl.PublishingCrlSessionRemote;
import org.ejbca.core.ejb.ra.EndEntityAccessSessionRemote;
import org.ejbca.core.ejb.ra.EndEntityManagementSessionRemote;
import org.ejbca.core.ejb.ra.raadmin.EndEntityProfileSessionRemote;
import org.ejbca.core.ejb.services.ServiceSessionRemote;
import org.ejbca.core.model.ra.raadmin.EndEntityProfile;
import org.ejbca.core.model.ra.raadmin.UserDoesntFullfillEndEntityProfile;
import org.ejbca.core.model.services.ServiceConfiguration;

/**
 * Stand-in for the EJBCA server's remote session beans: one object serves every session interface
 * that EjbcaCliClient uses. A small CA on BouncyCastle: soft crypto tokens with RSA key pairs,
 * self-signed CAs, certificate and end entity profiles, end entities, certificates, CRLs, services
 * and global configurations. Its state lives in the file that the system property
 * {@value #STATE_PROPERTY} names (default ejbca-stub-state.ser under java.io.tmpdir): read at first
 * use, written after each change. Objects go in and out as copies, as over a remote call. Every
 * call with a token needs the token to allow "/".
 */
public final class EjbcaStandIn implements CaSessionRemote, CAAdminSessionRemote, CertificateProfileSessionRemote,
        EndEntityProfileSessionRemote, EndEntityManagementSessionRemote, EndEntityAccessSessionRemote,
        ComplexAccessControlSessionRemote, CryptoTokenManagementSessionRemote, CryptoTokenSessionRemote,
        GlobalConfigurationSessionRemote, ServiceSessionRemote, PublishingCrlSessionRemote, SignSessionRemote
{
    public static final String STATE_PROPERTY = "ejbca.stub.state";

    private static final String ALL_RESOURCES = "/";
    private static final SecureRandom s_Random = new SecureRandom();
    private static final EjbcaStandIn s_Instance = new EjbcaStandIn();

    private State m_State;

    /**
     * All that the CA keeps.
     */
    private static final class State implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final Map<Integer, CryptoToken> m_CryptoTokens = new HashMap<Integer, CryptoToken>();
        private final Map<Integer, X509CAInfo> m_CAs = new HashMap<Integer, X509CAInfo>();
        private final Map<Integer, Integer> m_CrlNumbers = new HashMap<Integer, Integer>();
        private final Map<Integer, byte[]> m_LatestCrls = new HashMap<Integer, byte[]>();
        private final Profiles<CertificateProfile> m_CertificateProfiles = new Profiles<CertificateProfile>();
        private final Profiles<EndEntityProfile> m_EndEntityProfiles = new Profiles<EndEntityProfile>();
        private final Map<String, EndEntityInformation> m_Users = new HashMap<String, EndEntityInformation>();
        private final Set<String> m_ClearPasswordUsers = new HashSet<String>();
        private final Map<String, Serializable> m_Configurations = new HashMap<String, Serializable>();
        private final Map<String, ServiceConfiguration> m_Services = new HashMap<String, ServiceConfiguration>();
    }

    /**
     * Profiles by name, each with an id given in order from 1.
     */
    private static final class Profiles<T extends Serializable> implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final Map<String, Integer> m_Ids = new HashMap<String, Integer>();
        private final Map<Integer, T> m_Profiles = new HashMap<Integer, T>();

        private int id(String a_Name)
        {
            return m_Ids.getOrDefault(a_Name, 0);
        }

        private T get(int a_Id)
        {
            return copy(m_Profiles.get(a_Id));
        }

        private void add(String a_Name, T a_Profile)
        {
            if (m_Ids.containsKey(a_Name))
            {
                throw new IllegalArgumentException("Profile exists: " + a_Name);
            }
            m_Ids.put(a_Name, m_Ids.size() + 1);
            change(a_Name, a_Profile);
        }

        private void change(String a_Name, T a_Profile)
        {
            if (!m_Ids.containsKey(a_Name))
            {
                throw new IllegalArgumentException("No such profile: " + a_Name);
            }
            m_Profiles.put(m_Ids.get(a_Name), copy(a_Profile));
        }
    }

    private EjbcaStandIn()
    {
    }

    /**
     * @return the one stand-in of this JVM
     */
    public static EjbcaStandIn getInstance()
    {
        return s_Instance;
    }

    // CaSessionRemote

    @Override
    public synchronized CAInfo getCAInfo(AuthenticationToken a_Token, String a_Name)
            throws CADoesntExistsException, AuthorizationDeniedException
    {
        authorize(a_Token);
        return copy(ca(a_Name));
    }

    @Override
    public synchronized CAInfo getCAInfo(AuthenticationToken a_Token, int a_CAId)
            throws CADoesntExistsException, AuthorizationDeniedException
    {
        authorize(a_Token);
        return copy(ca(a_CAId));
    }

    @Override
    public synchronized void renameCA(AuthenticationToken a_Token, String a_OldName, String a_NewName)
            throws CADoesntExistsException, AuthorizationDeniedException
    {
        authorize(a_Token);
        ca(a_OldName).setName(a_NewName);
        save();
    }

    @Override
    public synchronized List<String> getAvailableCANames(AuthenticationToken a_Token)
    {
        List<String> names = new ArrayList<String>();
        if (a_Token != null && a_Token.isAuthorized(ALL_RESOURCES))
        {
            for (CAInfo ca : state().m_CAs.values())
            {
                names.add(ca.getName());
            }
        }
        return names;
    }

    @Override
    public synchronized List<Integer> getAvailableCAs()
    {
        return new ArrayList<Integer>(state().m_CAs.keySet());
    }

    // CAAdminSessionRemote

    @Override
    public synchronized void createCA(AuthenticationToken a_Token, CAInfo a_CAInfo)
            throws AuthorizationDeniedException, CryptoTokenOfflineException
    {
        authorize(a_Token);
        // Here an existing CA id gives an IllegalArgumentException, where EJBCA's createCA throws
        // CAExistsException.
        if (state().m_CAs.containsKey(a_CAInfo.getCAId()))
        {
            throw new IllegalArgumentException("CA exists: " + a_CAInfo.getSubjectDN());
        }
        X509CAInfo ca = (X509CAInfo) copy(a_CAInfo);
        KeyPair keys = caKeys(ca, "certSignKey");
        X500Name dn = new X500Name(ca.getSubjectDN());
        try
        {
            X509v3CertificateBuilder builder = builder(dn, dn, keys.getPublic(), ca.getValidity());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            List<Certificate> chain = new ArrayList<Certificate>();
            chain.add(new JcaX509CertificateConverter().getCertificate(builder.build(signer(ca, keys))));
            ca.setCertificateChain(chain);
        }
        catch (IOException | GeneralSecurityException | OperatorCreationException e)
        {
            throw new IllegalStateException("Cannot make the CA certificate of " + ca.getName(), e);
        }
        state().m_CAs.put(ca.getCAId(), ca);
        save();
    }

    @Override
    public synchronized void editCA(AuthenticationToken a_Token, CAInfo a_CAInfo)
            throws AuthorizationDeniedException, CADoesntExistsException
    {
        authorize(a_Token);
        X509CAInfo ca = (X509CAInfo) copy(a_CAInfo);
        ca.setCertificateChain(ca(a_CAInfo.getCAId()).getCertificateChain());
        state().m_CAs.put(ca.getCAId(), ca);
        save();
    }

    // CertificateProfileSessionRemote

    @Override
    public synchronized CertificateProfile getCertificateProfile(String a_Name)
    {
        Profiles<CertificateProfile> profiles = state().m_CertificateProfiles;
        return profiles.get(profiles.id(a_Name));
    }

    @Override
    public synchronized int getCertificateProfileId(String a_Name)
    {
        return state().m_CertificateProfiles.id(a_Name);
    }

    @Override
    public synchronized void addCertificateProfile(AuthenticationToken a_Token, String a_Name,
            CertificateProfile a_Profile) throws AuthorizationDeniedException
    {
        authorize(a_Token);
        state().m_CertificateProfiles.add(a_Name, a_Profile);
        save();
    }

    @Override
    public synchronized void changeCertificateProfile(AuthenticationToken a_Token, String a_Name,
            CertificateProfile a_Profile) throws AuthorizationDeniedException
    {
        authorize(a_Token);
        state().m_CertificateProfiles.change(a_Name, a_Profile);
        save();
    }

    // EndEntityProfileSessionRemote

    @Override
    public synchronized EndEntityProfile getEndEntityProfile(String a_Name)
    {
        return getEndEntityProfile(getEndEntityProfileId(a_Name));
    }

    @Override
    public synchronized EndEntityProfile getEndEntityProfile(int a_Id)
    {
        return state().m_EndEntityProfiles.get(a_Id);
    }

    @Override
    public synchronized int getEndEntityProfileId(String a_Name)
    {
        return state().m_EndEntityProfiles.id(a_Name);
    }

    @Override
    public synchronized void addEndEntityProfile(AuthenticationToken a_Token, String a_Name, EndEntityProfile a_Profile)
            throws AuthorizationDeniedException
    {
        authorize(a_Token);
        state().m_EndEntityProfiles.add(a_Name, a_Profile);
        save();
    }

    // EndEntityManagementSessionRemote, EndEntityAccessSessionRemote

    @Override
    public synchronized void addUser(AuthenticationToken a_Token, EndEntityInformation a_User, boolean a_ClearPassword)
            throws AuthorizationDeniedException, UserDoesntFullfillEndEntityProfile
    {
        authorize(a_Token);
        if (state().m_Users.containsKey(a_User.getUsername()))
        {
            throw new IllegalArgumentException("End entity exists: " + a_User.getUsername());
        }
        storeUser(a_User, a_ClearPassword);
    }

    @Override
    public synchronized void changeUser(AuthenticationToken a_Token, EndEntityInformation a_User,
            boolean a_ClearPassword) throws AuthorizationDeniedException, UserDoesntFullfillEndEntityProfile
    {
        authorize(a_Token);
        storeUser(a_User, a_ClearPassword);
    }

    @Override
    public synchronized void setClearTextPassword(AuthenticationToken a_Token, String a_Username, String a_Password)
            throws AuthorizationDeniedException
    {
        authorize(a_Token);
        user(a_Username).setPassword(a_Password);
        state().m_ClearPasswordUsers.add(a_Username);
        save();
    }

    @Override
    public synchronized EndEntityInformation findUser(AuthenticationToken a_Token, String a_Username)
            throws AuthorizationDeniedException
    {
        authorize(a_Token);
        EndEntityInformation user = copy(state().m_Users.get(a_Username));
        if (user != null && !state().m_ClearPasswordUsers.contains(a_Username))
        {
            user.setPassword(null);
        }
        return user;
    }

    // ComplexAccessControlSessionRemote

    /**
     * Keeps no rules: every token answers for itself through isAuthorized.
     */
    @Override
    public synchronized void initializeAuthorizationModule(AuthenticationToken a_Token, int a_CAId,
            String a_SuperAdminCN) throws AuthorizationDeniedException
    {
        authorize(a_Token);
    }

    // CryptoTokenManagementSessionRemote, CryptoTokenSessionRemote

    @Override
    public synchronized int createCryptoToken(AuthenticationToken a_Token, String a_Name, String a_ClassName,
            Properties a_Properties, byte[] a_Data, char[] a_AuthenticationCode)
            throws AuthorizationDeniedException, CryptoTokenNameInUseException, NoSuchSlotException
    {
        authorize(a_Token);
        if (isCryptoTokenNameUsed(a_Name))
        {
            throw new CryptoTokenNameInUseException("Crypto token name in use: " + a_Name);
        }
        int id = state().m_CryptoTokens.keySet().stream().max(Integer::compare).orElse(0) + 1;
        state().m_CryptoTokens.put(id,
                CryptoTokenFactory.createCryptoToken(a_ClassName, a_Properties, a_Data, id, a_Name));
        save();
        return id;
    }

    @Override
    public synchronized Integer getIdFromName(String a_Name)
    {
        for (CryptoToken token : state().m_CryptoTokens.values())
        {
            if (token.getTokenName().equals(a_Name))
            {
                return token.getId();
            }
        }
        return null;
    }

    @Override
    public synchronized boolean isCryptoTokenNameUsed(String a_Name)
    {
        return getIdFromName(a_Name) != null;
    }

    @Override
    public synchronized boolean isAliasUsedInCryptoToken(int a_CryptoTokenId, String a_Alias)
    {
        CryptoToken token = state().m_CryptoTokens.get(a_CryptoTokenId);
        return token != null && token.getKeyPair(a_Alias) != null;
    }

    @Override
    public synchronized void createKeyPair(AuthenticationToken a_Token, int a_CryptoTokenId, String a_Alias,
            String a_KeySpec) throws AuthorizationDeniedException, CryptoTokenOfflineException,
            InvalidAlgorithmParameterException
    {
        authorize(a_Token);
        cryptoToken(a_CryptoTokenId).generateKeyPair(a_KeySpec, a_Alias);
        save();
    }

    @Override
    public synchronized void deleteCryptoToken(AuthenticationToken a_Token, int a_CryptoTokenId)
            throws AuthorizationDeniedException
    {
        authorize(a_Token);
        state().m_CryptoTokens.remove(a_CryptoTokenId);
        save();
    }

    @Override
    public synchronized CryptoToken getCryptoToken(int a_Id)
    {
        return copy(state().m_CryptoTokens.get(a_Id));
    }

    // GlobalConfigurationSessionRemote

    @Override
    public synchronized Serializable getCachedConfiguration(String a_ConfigurationId)
    {
        Serializable configuration = state().m_Configurations.get(a_ConfigurationId);
        if (configuration == null && ScepConfiguration.SCEP_CONFIGURATION_ID.equals(a_ConfigurationId))
        {
            configuration = new ScepConfiguration();
        }
        return copy(configuration);
    }

    @Override
    public synchronized void saveConfiguration(AuthenticationToken a_Token, Serializable a_Configuration,
            String a_ConfigurationId) throws AuthorizationDeniedException
    {
        authorize(a_Token);
        state().m_Configurations.put(a_ConfigurationId, copy(a_Configuration));
        save();
    }

    // ServiceSessionRemote

    @Override
    public synchronized void addService(AuthenticationToken a_Token, String a_Name,
            ServiceConfiguration a_Configuration) throws AuthorizationDeniedException
    {
        authorize(a_Token);
        if (state().m_Services.containsKey(a_Name))
        {
            throw new IllegalArgumentException("Service exists: " + a_Name);
        }
        state().m_Services.put(a_Name, copy(a_Configuration));
        save();
    }

    // PublishingCrlSessionRemote

    @Override
    public synchronized boolean forceCRL(AuthenticationToken a_Token, int a_CAId)
            throws AuthorizationDeniedException, CADoesntExistsException, CryptoTokenOfflineException
    {
        authorize(a_Token);
        X509CAInfo ca = ca(a_CAId);
        KeyPair keys = caKeys(ca, "crlSignKey");
        Date now = new Date();
        int number = state().m_CrlNumbers.merge(a_CAId, 1, Integer::sum);
        try
        {
            X509v2CRLBuilder builder = new JcaX509v2CRLBuilder(caCertificate(ca), now);
            if (ca.getCRLPeriod() > 0)
            {
                builder.setNextUpdate(new Date(now.getTime() + ca.getCRLPeriod()));
            }
            if (ca.getUseCRLNumber())
            {
                builder.addExtension(Extension.cRLNumber, ca.getCRLNumberCritical(),
                        new CRLNumber(BigInteger.valueOf(number)));
            }
            state().m_LatestCrls.put(a_CAId, builder.build(signer(ca, keys)).getEncoded());
        }
        catch (IOException | OperatorCreationException e)
        {
            throw new IllegalStateException("Cannot make the CRL of " + ca.getName(), e);
        }
        save();
        return true;
    }

    // SignSessionRemote

    @Override
    public synchronized Certificate createCertificate(AuthenticationToken a_Token, String a_Username, String a_Password,
            PublicKey a_Key) throws AuthorizationDeniedException, FailedLoginException, CADoesntExistsException,
            CryptoTokenOfflineException
    {
        authorize(a_Token);
        // Unlike EJBCA, the end entity's status is neither checked nor changed, so the same user
        // name and password can issue any number of certificates. The issued certificate is not
        // stored either.
        EndEntityInformation user = state().m_Users.get(a_Username);
        if (user == null || a_Password == null || !a_Password.equals(user.getPassword()))
        {
            throw new FailedLoginException("Wrong user name or password: " + a_Username);
        }
        X509CAInfo ca = ca(user.getCAId());
        CertificateProfile profile = state().m_CertificateProfiles.get(user.getCertificateProfileId());
        X509Certificate caCertificate = caCertificate(ca);
        try
        {
            X500Name issuer = X500Name.getInstance(caCertificate.getSubjectX500Principal().getEncoded());
            X509v3CertificateBuilder builder = builder(issuer, new X500Name(user.getDN()), a_Key, profile.getValidity());
            if (profile.getUseKeyUsage())
            {
                // Key usage is always marked critical here, whatever the certificate profile's key
                // usage criticality setting is; EJBCA follows that setting.
                builder.addExtension(Extension.keyUsage, true, new KeyUsage(profile.getKeyUsage()));
            }
            if (profile.getUseExtendedKeyUsage())
            {
                List<KeyPurposeId> purposes = new ArrayList<KeyPurposeId>();
                for (String oid : profile.getExtendedKeyUsage())
                {
                    purposes.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(oid)));
                }
                // Extended key usage is always non-critical here, where EJBCA takes its
                // criticality from the certificate profile.
                builder.addExtension(Extension.extendedKeyUsage, false,
                        new ExtendedKeyUsage(purposes.toArray(new KeyPurposeId[0])));
            }
            if (user.getSubjectAltName() != null && !user.getSubjectAltName().isEmpty())
            {
                builder.addExtension(Extension.subjectAlternativeName, false, altNames(user.getSubjectAltName()));
            }
            ContentSigner signer = signer(ca, caKeys(ca, "certSignKey"));
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        }
        catch (IOException | GeneralSecurityException | OperatorCreationException e)
        {
            throw new IllegalStateException("Cannot make the certificate of " + a_Username, e);
        }
    }

    @Override
    public synchronized Collection<Certificate> getCertificateChain(AuthenticationToken a_Token, int a_CAId)
            throws AuthorizationDeniedException, CADoesntExistsException
    {
        authorize(a_Token);
        return new ArrayList<Certificate>(ca(a_CAId).getCertificateChain());
    }

    // The CA's work

    private static void authorize(AuthenticationToken a_Token) throws AuthorizationDeniedException
    {
        // EJBCA instead checks the particular access rule that each operation needs, not the root
        // resource alone.
        if (a_Token == null || !a_Token.isAuthorized(ALL_RESOURCES))
        {
            throw new AuthorizationDeniedException("Not authorized: " + a_Token);
        }
    }

    private X509CAInfo ca(int a_CAId) throws CADoesntExistsException
    {
        X509CAInfo ca = state().m_CAs.get(a_CAId);
        if (ca == null)
        {
            throw new CADoesntExistsException("No CA of id " + a_CAId);
        }
        return ca;
    }

    private X509CAInfo ca(String a_Name) throws CADoesntExistsException
    {
        for (X509CAInfo ca : state().m_CAs.values())
        {
            if (ca.getName().equals(a_Name))
            {
                return ca;
            }
        }
        throw new CADoesntExistsException("No CA named " + a_Name);
    }

    private static X509Certificate caCertificate(CAInfo a_CA)
    {
        return (X509Certificate) a_CA.getCertificateChain().iterator().next();
    }

    private CryptoToken cryptoToken(int a_CryptoTokenId) throws CryptoTokenOfflineException
    {
        CryptoToken token = state().m_CryptoTokens.get(a_CryptoTokenId);
        if (token == null)
        {
            throw new CryptoTokenOfflineException("No crypto token of id " + a_CryptoTokenId);
        }
        return token;
    }

    /**
     * @param a_Purpose the CA token purpose, "certSignKey" or "crlSignKey"
     */
    private KeyPair caKeys(CAInfo a_CA, String a_Purpose) throws CryptoTokenOfflineException
    {
        String alias = a_CA.getCAToken().getAlias(a_Purpose);
        KeyPair keys = cryptoToken(a_CA.getCAToken().getCryptoTokenId()).getKeyPair(alias);
        if (keys == null)
        {
            throw new CryptoTokenOfflineException("No key pair " + alias + " for the CA " + a_CA.getName());
        }
        return keys;
    }

    private static ContentSigner signer(CAInfo a_CA, KeyPair a_Keys) throws OperatorCreationException
    {
        return new JcaContentSignerBuilder(a_CA.getCAToken().getSignatureAlgorithm()).build(a_Keys.getPrivate());
    }

    private static X509v3CertificateBuilder builder(X500Name a_Issuer, X500Name a_Subject, PublicKey a_Key, long a_Days)
    {
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(a_Issuer, new BigInteger(63, s_Random).add(BigInteger.ONE), now,
                new Date(now.getTime() + TimeUnit.DAYS.toMillis(a_Days)), a_Subject, a_Key);
    }

    /**
     * @param a_AltNames names as "dNSName=a, iPAddress=b, rfc822name=c, uniformResourceIdentifier=d"
     */
    private static GeneralNames altNames(String a_AltNames)
    {
        List<GeneralName> names = new ArrayList<GeneralName>();
        for (String name : a_AltNames.split(","))
        {
            String[] pair = name.trim().split("=", 2);
            int tag;
            switch (pair[0].toLowerCase(Locale.ROOT))
            {
                case "dnsname":
                    tag = GeneralName.dNSName;
                    break;
                case "ipaddress":
                    tag = GeneralName.iPAddress;
                    break;
                case "rfc822name":
                    tag = GeneralName.rfc822Name;
                    break;
                case "uniformresourceidentifier":
                    tag = GeneralName.uniformResourceIdentifier;
                    break;
                // Only these four kinds of alternative name are known here. Any other kind that
                // EJBCA accepts, such as directoryName, throws here.
                default:
                    throw new IllegalArgumentException("Unknown alternative name: " + name);
            }
            names.add(new GeneralName(tag, pair[1]));
        }
        return new GeneralNames(names.toArray(new GeneralName[0]));
    }

    /**
     * Checks the end entity against its end entity profile's CAs and certificate profiles, then
     * keeps a copy; a null password keeps the one it had.
     */
    private void storeUser(EndEntityInformation a_User, boolean a_ClearPassword)
            throws UserDoesntFullfillEndEntityProfile
    {
        EndEntityProfile profile = state().m_EndEntityProfiles.get(a_User.getEndEntityProfileId());
        String cas = profile == null ? null : profile.getValue("AVAILCAS", 0);
        // Only the CA and certificate profile ids are checked against the end entity profile.
        // EJBCA also checks the subject DN, the alternative names and the other fields that the
        // profile constrains.
        if (cas == null || !List.of(cas.split(";")).contains(Integer.toString(a_User.getCAId()))
                || !profile.getAvailableCertificateProfileIds()
                        .contains(Integer.toString(a_User.getCertificateProfileId())))
        {
            throw new UserDoesntFullfillEndEntityProfile("CA or certificate profile not allowed for "
                    + a_User.getUsername());
        }
        EndEntityInformation user = copy(a_User);
        EndEntityInformation old = state().m_Users.put(user.getUsername(), user);
        if (user.getPassword() == null && old != null)
        {
            user.setPassword(old.getPassword());
        }
        else if (a_ClearPassword)
        {
            state().m_ClearPasswordUsers.add(user.getUsername());
        }
        else
        {
            state().m_ClearPasswordUsers.remove(user.getUsername());
        }
        save();
    }

    private EndEntityInformation user(String a_Username)
    {
        EndEntityInformation user = state().m_Users.get(a_Username);
        if (user == null)
        {
            throw new IllegalArgumentException("No end entity named " + a_Username);
        }
        return user;
    }

    // The state file

    private static Path stateFile()
    {
        return Paths.get(System.getProperty(STATE_PROPERTY,
                System.getProperty("java.io.tmpdir") + File.separator + "ejbca-stub-state.ser"));
    }

    private State state()
    {
        if (m_State == null)
        {
            Path file = stateFile();
            if (Files.exists(file))
            {
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file)))
                {
                    m_State = (State) in.readObject();
                }
                catch (IOException | ClassNotFoundException e)
                {
                    throw new IllegalStateException("Cannot read the EJBCA stand-in state " + file, e);
                }
            }
            else
            {
                m_State = new State();
            }
        }
        return m_State;
    }

    private void save()
    {
        Path file = stateFile();
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file)))
        {
            out.writeObject(m_State);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot write the EJBCA stand-in state " + file, e);
        }
    }

    /**
     * @return a deep copy, as a remote call hands over; null for null
     */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T a_Object)
    {
        if (a_Object == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(a_Object);
            }
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new IllegalStateException("Cannot copy " + a_Object.getClass().getName(), e);
        }
    }
}
