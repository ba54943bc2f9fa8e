/*
 * Builds and runs the desktop manager client. main reads the -test flag and limits TLS protocols,
 * then the constructor picks a per-zone preference node and locale, reads both endpoint URIs,
 * builds the network pool into Env, and on the Swing event thread sends console output to a
 * console frame and opens the login frame with itself as listener. After login, authComplete
 * re-selects the preference node if the chosen zone differs from the startup one, and opens the
 * frame matching the user type. A shutdown hook logs out an authorized session and stops the
 * transport. Failures during setup, event-thread setup and login exit with status 1, 2 and 3.
 */
package client.manager;

import client.component.ConsoleFrame;
import client.component.auth.AuthZone;
import client.component.menu.TextComponentMouseEventQueue;
import client.net2.jetty.JettyNetTransport;
import client.net2.listener.LatchNetListener;
import client.net2.listener.NetAdapter;
import client.net2.listener.mode.EventMode;
import client.net2.onenio.OneNioDataConverter;
import client.net2.service.TypedNetPool;
import client.net2.service.TypedNetService;
import client.utils.ConfigurationRO;
import client.utils.ConsoleOutputStream;
import client.utils.L10n;
import client.utils.Utils;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.common.LoginUser;
import server.protocol2.onenio.OneNioSerializer;

public class TManager implements AuthFrameListener {

    public TManager(@NotNull String[] args, boolean testZone) {
        // Registered first so that even the System.exit(1) below runs shutdown; shutdown skips all
        // network work while Env.net is null.
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
        Locale currentLocale;
        URI realZoneUri, testZoneUri;
        try {
            // Test and real zones use separate preference nodes. A stored locale tag becomes the
            // JVM default here, before L10n.localize and any UI text run.
            Preferences pref = Preferences.userRoot().node(testZone ? "bil24test" : "bil24").node("manager");
            String languageTag = pref.get("locale", null);
            currentLocale = (languageTag == null) ? null : Locale.forLanguageTag(languageTag);
            if (currentLocale != null) {
                Locale.setDefault(currentLocale);
            }
            Env.testZone = testZone;
            Env.pref = pref;
            // read URIs from configuration
            ConfigurationRO config = new ConfigurationRO(getClass().getResourceAsStream("/resources/endpoint.properties"));
            realZoneUri = URI.create(config.getProperty("realURI"));
            testZoneUri = URI.create(config.getProperty("testURI"));

            // Case-insensitive substring test on the real endpoint's host; authComplete uses the
            // result to choose which pair of widget domains to set.
            Env.bil24 = realZoneUri.getHost().toLowerCase(Locale.ROOT).contains("bil24");

            JettyNetTransport transport;
            // Java 8 builds below update 252 get the no-argument transport; every other runtime
            // gets the constructor taking 60_000L.
            if ((Utils.getJavaMajorVersion() == 8) && (Utils.getJavaMinorVersion() < 252)) {
                transport = new JettyNetTransport();
            } else {
                transport = new JettyNetTransport(60_000L);
            }
            transport.setIdleTimeout(600_000L);
            // The transport is started before the service and pool are built on top of it.
            transport.start();
            OneNioDataConverter converter = new OneNioDataConverter();
            OneNioSerializer.init(true);
            // Requests default to the real-zone URI, a 20_000L timeout and callbacks queued on the
            // Swing event thread; the pool wraps this single service.
            TypedNetService<Request, Response> netService = new TypedNetService.Builder<>(realZoneUri, transport, converter, Request.class, Response.class)
                    .withDefaultTimeout(20_000L)
                    .withDefaultEventMode(EventMode.EDT_INVOKE_LATER)
                    .build();
            Env.net = new TypedNetPool<>(netService);
            Env.net.addPoolListener(new NetPoolListener());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
            // Needed because the compiler cannot see that System.exit never returns; the lambda
            // below requires the three locals to be definitely assigned.
            return;
        }
        // Pushed before any component is built, so every later event passes through this queue.
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TextComponentMouseEventQueue());
        SwingUtilities.invokeLater(() -> {
            try {
                // A failure leaves the current look and feel in place and is not reported.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (Exception ignore) {}
            try {
                L10n.localize();
                Env.consoleFrame = new ConsoleFrame();
                // перенаправление выходных потоков в консольную форму
                ConsoleOutputStream.Appender appender = new ConsoleOutputStream.TextPaneAppender(Env.consoleFrame.getConsoleTextPane(), Env.consoleFrame.getRegularStyle(), Env.consoleFrame.getErrorStyle());
                // Both streams write to one appender; the boolean marks the stderr wrapper so its
                // text uses the error style. The current System.out and System.err are passed in
                // before setOut and setErr replace them.
                ConsoleOutputStream stdout = new ConsoleOutputStream(System.out, appender, false);
                ConsoleOutputStream stderr = new ConsoleOutputStream(System.err, appender, true);
                System.setOut(new PrintStream(stdout, true, stdout.getEncoding()));
                System.setErr(new PrintStream(stderr, true, stderr.getEncoding()));
                // Printed after the redirect, so it appears in the console frame.
                System.out.println(Utils.getSystemInfo());

                // The frame receives both zone URIs and this object, whose authComplete runs once
                // login succeeds.
                new AuthFrame(args, currentLocale, realZoneUri, testZoneUri, this).setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(2);
            }
        });
    }

    @Override
    public void authComplete(@NotNull AuthZone zone, @NotNull LoginUser user) {
        try {
            boolean testZone = zone == AuthZone.TEST;
            // Env.pref was set for the startup zone; it is re-pointed only when the user logged
            // into the other zone.
            if (Env.testZone != testZone) {
                Env.testZone = testZone;
                Env.pref = Preferences.userRoot().node(testZone ? "bil24test" : "bil24").node("manager");
            }
            // The host flag chooses one pair of domains and the zone chooses within it, e.g. a
            // real-zone login with the flag unset gets the non-test domain of the second pair.
            if (Env.bil24) {
                Env.widgetDomain = Env.testZone ? "brand-a-test.example" : "brand-a.example";
            } else {
                Env.widgetDomain = Env.testZone ? "brand-b-test.example" : "brand-b.example";
            }

            Env.user = user;
            switch (user.getUserType()) {
                case OPERATOR:
                    Env.mainFrame = new OperatorFrame();
                    ((OperatorFrame) Env.mainFrame).startWork();
                    break;
                case AGENT:
                    Env.mainFrame = new AgentFrame();
                    ((AgentFrame) Env.mainFrame).startWork();
                    break;
                case ORGANIZER:
                    Env.mainFrame = new OrganizerFrame();
                    ((OrganizerFrame) Env.mainFrame).startWork();
                    break;
                // Any other user type opens no main frame, and Env.mainFrame is not assigned.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(3);
        }
    }

    private void shutdown() {
        if (Env.net != null) {
            TypedNetService<Request, Response> service = Env.net.getService();
            // Logout is attempted only while the service holds an authorization.
            if (service.getAuthorization() != null) {
                LatchNetListener<Request, Response> listener = new LatchNetListener<>(new NetAdapter<>());
                // STANDARD mode replaces the event-thread default set in the constructor, and
                // 5_000L caps the request; awaitUninterruptibly then holds the hook until the
                // listener completes.
                Env.net.create("LOGOUT", Request.empty()).eventMode(EventMode.STANDARD).timeout(5_000L).send(listener);
                listener.awaitUninterruptibly();
            }
            ((JettyNetTransport) service.getTransport()).tryStop();
        }
    }

    public static void main(String[] args) {
        boolean testZone = false;
        for (String arg : args) {
            // Any argument equal to -test in any case selects the test zone; the whole array is
            // still passed on to the login frame.
            if (arg.equalsIgnoreCase("-test")) {
                testZone = true;
            }
        }
        // restrict client TLS protocols on Java 8u261 and later
        if ((Utils.getJavaMajorVersion() == 8) && (Utils.getJavaMinorVersion() >= 261)) {
            System.setProperty("jdk.tls.client.protocols", "TLSv1.3,TLSv1.2");
        }
        new TManager(args, testZone);
    }

    public static boolean restartApp(@NotNull String[] args) {
        try {
            // Uses javaw where that launcher exists (Windows), so the relaunch runs without a
            // console window; elsewhere java.
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
            javaBin += new File(javaBin + "javaw.exe").exists() ? "javaw" : "java";
            // When the classes run from a directory rather than a jar, the name has no .jar suffix
            // and no restart is attempted.
            File currentJar = new File(TManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!currentJar.getName().endsWith(".jar")) {
                return false;
            }
            ArrayList<String> command = new ArrayList<>();
            command.add(javaBin);
            command.add("-jar");
            command.add(currentJar.getPath());
            command.addAll(Arrays.asList(args));
            // The new process gets the same jar and arguments; this method neither waits for it
            // nor ends the current process.
            new ProcessBuilder(command).start();
            return true;
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
