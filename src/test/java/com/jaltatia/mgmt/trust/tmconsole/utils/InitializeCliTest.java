/*
 * Runs the CA and TM initialization programs in child JVMs, as a user would from a shell, and
 * checks their exit status, printed lines and the trust.properties they write. Each child gets
 * MGMT_HOME and an ejbca.stub.state property naming one file in the shared temporary directory.
 * That shared file is why state left by the CA runs is what the TM runs and this JVM read later.
 * The CA program runs twice before any test, and each TM test copies stubs/tmhome into a fresh
 * directory so runs do not share a trust.properties.
 */
package com.jaltatia.mgmt.trust.tmconsole.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts InitializeCACli and InitializeTMCli as their own processes, as a user does.
 */
class InitializeCliTest
{
    /**
     * Static, so JUnit creates it once for the class; it holds the shared ejbca.ser and every
     * copied TM home.
     */
    @TempDir
    static Path s_Dir;

    private static String s_FirstRun;
    private static String s_SecondRun;

    /**
     * Runs the program's main class in a new JVM and returns its exit status and output.
     */
    private static Object[] run(String a_MainClass, String... a_Args) throws Exception
    {
        return runWithMgmtHome(new File("stubs/mgmthome").getAbsolutePath() + File.separator, a_MainClass, a_Args);
    }

    private static Object[] runWithMgmtHome(String a_MgmtHome, String a_MainClass, String... a_Args) throws Exception
    {
        // The child uses this JVM's own java binary and class path, so it runs the same compiled
        // classes as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dejbca.stub.state=" + s_Dir.resolve("ejbca.ser"),
                "com.jaltatia.mgmt.trust.tmconsole.utils." + a_MainClass));
        command.addAll(Arrays.asList(a_Args));
        // Standard error is merged into standard output, so one read collects everything and the
        // child cannot stall on an unread error pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("MGMT_HOME", a_MgmtHome);
        Process process = builder.start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full output
        // pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Object[] { process.waitFor(), output };
    }

    @BeforeAll
    static void initializeTheCaTwice() throws Exception
    {
        Object[] first = run("InitializeCACli");
        assertEquals(0, first[0], (String) first[1]);
        s_FirstRun = (String) first[1];
        // The second run must follow the first so it finds what the first created.
        Object[] second = run("InitializeCACli");
        assertEquals(0, second[0], (String) second[1]);
        s_SecondRun = (String) second[1];
    }

    @Test
    void caInitializationCreatesThenFindsEverything()
    {
        for (String created : new String[] { "CA Initialization success.", "Success: Created CA ->",
                "Success: Created Initial CRL ->", "Success: Created CA Profile ->",
                "Success: Created End Entity Profile ->EXTERNAL_CSR_PROFILE", "Success: Created User ->INBOUND_TLS",
                "Success: Created Default Service ->" })
        {
            assertTrue(s_FirstRun.contains(created), created + " in\n" + s_FirstRun);
        }
        for (String found : new String[] { "CA Initialization success.", "Success: CA Already Exists. Modified CA ->",
                "Success: Updated CA Profile ->", "End Entity Profile ->OUTBOUND_TLS<-is already initialized",
                "User ->INBOUND_OUTBOUND_TLS<- is already initialized" })
        {
            assertTrue(s_SecondRun.contains(found), found + " in\n" + s_SecondRun);
        }
    }

    /**
     * Only regular files are copied, each under its path relative to stubs/tmhome; directories
     * come from their files' parents, so an empty source folder is not recreated.
     */
    private static Path tmHome() throws Exception
    {
        Path home = Files.createTempDirectory(s_Dir, "tmhome");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/tmhome")))
        {
            // The cast makes the stream's iterator usable in for-each; try-with-resources closes
            // the walk.
            for (Path file : (Iterable<Path>) files::iterator)
            {
                Path target = home.resolve(Paths.get("stubs/tmhome").relativize(file).toString());
                if (!Files.isDirectory(file))
                {
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
        return home;
    }

    private static Properties trustProperties(Path a_Home) throws Exception
    {
        Properties properties = new Properties();
        // Read from disk on every call, so a look after another run sees the rewritten file.
        try (FileInputStream in = new FileInputStream(a_Home.resolve("trust.properties").toFile()))
        {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void tmInitializationWritesTheScepSettings() throws Exception
    {
        // Points this JVM at the same state file as the children, so the password read here is the
        // one the CA runs stored.
        System.setProperty("ejbca.stub.state", s_Dir.resolve("ejbca.ser").toString());
        String password = EjbcaCliClient.createInstance().getSCEPInternalEnrollmentPassword("INBOUND_OUTBOUND_TLS");
        Path home = tmHome();
        Object[] http = run("InitializeTMCli", "-HTTPPORT", "8080", "-TMCONFIGLOC", home.toString(), "-IP", "127.0.0.1");
        assertEquals(0, http[0], (String) http[1]);
        assertTrue(((String) http[1]).contains("Authenticated successfully using login context."), (String) http[1]);
        assertTrue(((String) http[1]).contains("TM Initialization success."), (String) http[1]);
        Properties written = trustProperties(home);
        assertEquals("http://127.0.0.1", written.getProperty("scepURL"));
        assertEquals("8080", written.getProperty("scepPort"));
        assertEquals(password, written.getProperty("scepPassword"));

        Object[] https = run("InitializeTMCli", "-HTTPSPORT", "8443", "-TMCONFIGLOC", home.toString());
        assertEquals(0, https[0], (String) https[1]);
        assertEquals("127.0.0.1", trustProperties(home).getProperty("scepURL"));
        assertEquals("8443", trustProperties(home).getProperty("scepPort"));
    }

    @Test
    void tmInitializationRejectsBadInput() throws Exception
    {
        String home = tmHome().toString();
        // An address of three parts, "1.2.3", ends the run with status 3.
        assertEquals(3, run("InitializeTMCli", "-HTTPPORT", "8080", "-TMCONFIGLOC", home, "-IP", "1.2.3")[0]);
        // Giving both an HTTP and an HTTPS port also ends with 3, as does port 65536, one above
        // the highest port.
        assertEquals(3, run("InitializeTMCli", "-HTTPPORT", "80", "-HTTPSPORT", "443", "-TMCONFIGLOC", home)[0]);
        assertEquals(3, run("InitializeTMCli", "-HTTPPORT", "65536", "-TMCONFIGLOC", home)[0]);
        // s_Dir has no trust.properties at its top level, only in the tmhome copies beneath it,
        // and that run ends with 5.
        assertEquals(5, run("InitializeTMCli", "-HTTPPORT", "8080", "-TMCONFIGLOC", s_Dir.toString())[0]);
        // no auth.conf under MGMT_HOME: the sign-in fails
        assertEquals(2, runWithMgmtHome(s_Dir.toString() + File.separator, "InitializeTMCli", "-HTTPPORT", "8080", "-TMCONFIGLOC", home)[0]);
    }
}
