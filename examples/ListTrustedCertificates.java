import com.jaltatia.mgmt.trust.tmconsole.service.TMConsole;
import com.jaltatia.mgmt.trust.tmconsole.utils.TMSdp;

import java.util.Arrays;
import java.util.Hashtable;

import javax.naming.InitialContext;

/**
 * Looks the TMConsole service up by its ejb: name, as InitializeCACli and InitializeTMCli do,
 * opens the SDP given as ip:port and prints its store types and the trusted certificates of each
 * store. The TM home is the folder that the system property jaltatia.tm.home.dir names.
 */
public class ListTrustedCertificates
{
    public static void main(String[] a_Args) throws Exception
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
        TMConsole console = (TMConsole) new InitialContext(env).lookup(
                "ejb:tm-console/tm-console-ejb/TMConsoleImpl!com.jaltatia.mgmt.trust.tmconsole.service.TMConsole?stateful");
        TMSdp sdp = new TMSdp();
        sdp.setSDP_URL(a_Args[0]);
        console.getInstance(sdp);
        System.out.println("Store types: " + Arrays.toString(console.listStoreType()));
        console.listTrustedCertificates("*").forEach((store, certs) ->
        {
            System.out.println(store + ": " + certs.size() + " certificate(s)");
            certs.forEach(cert -> System.out.println("  " + cert.getAlias() + "  " + cert.getX509CertData().getSubjectX500Principal()));
        });
    }
}
