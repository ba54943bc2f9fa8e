/*
 * Runs the first login window: the user picks user type, zone, locale and login, and the AuthPanel
 * calls back authLogin, authReset or localeChanged. Before each request the default request header
 * is set from the chosen login and type, and the global Env.net is pointed at the real or test
 * URI. onResult retries AUTH once at server time when clocks differ; on success it installs the
 * Bearer token, starts session renewal, passes zone and user to the AuthFrameListener and disposes
 * the frame. A key dispatcher adds Alt+Z and Ctrl+Alt+L shortcuts while the window is open.
 */
package client.manager;

import client.component.auth.AuthPanel;
import client.component.auth.AuthResultListener;
import client.component.auth.AuthType;
import client.component.auth.AuthZone;
import client.net2.TOTPGenerator;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;

@SuppressWarnings("LombokGetterMayBeUsed")
public class AuthFrame extends JFrame implements AuthResultListener, NetListener<Request, Response> {

    /**
     * The user types offered at login; getAuthType, also used by AuthDialog, searches only these
     * three.
     */
    private static final @NotNull AuthType @NotNull [] AUTH_TYPES =
            {new AuthType(UserType.ORGANIZER.getId(), AuthPanel.ORGANIZER),
                    new AuthType(UserType.AGENT.getId(), AuthPanel.AGENT),
                    new AuthType(UserType.OPERATOR.getId(), AuthPanel.OPERATOR)};
    private static final Locale[] LOCALES =
            {Locale.forLanguageTag("en-GB"), Locale.forLanguageTag("en-US"), Locale.forLanguageTag("ru-RU")};

    /**
     * Command-line arguments kept so localeChanged can restart the app with them.
     */
    private final @NotNull String @NotNull [] args;
    private final @Nullable Locale currentLocale;
    private final @NotNull URI realZoneUri;
    private final @NotNull URI testZoneUri;
    private final @NotNull AuthFrameListener listener;

    public AuthFrame(@NotNull final String @NotNull [] args, @Nullable final Locale currentLocale,
                     @NotNull final URI realZoneUri, @NotNull final URI testZoneUri,
                     @NotNull final AuthFrameListener listener) {
        super();
        this.args = args;
        this.currentLocale = currentLocale;
        this.realZoneUri = realZoneUri;
        this.testZoneUri = testZoneUri;
        this.listener = listener;
        initComponents();
        setTitle(AuthPanel.title);
        // Restores the user type id and login saved by authLogin; either may be absent.
        authPanel.setAuthType(Env.pref.get("login.type", null));
        authPanel.setLogin(Env.pref.get("login", null));
        authPanel.setZone(Env.testZone ? AuthZone.TEST : AuthZone.REAL);
        pack();
        setLocationRelativeTo(null);
        authPanel.setFocus();
    }

    /**
     * Linear search by id; an id outside AUTH_TYPES throws IllegalArgumentException rather than
     * returning null.
     */
    public static @NotNull AuthType getAuthType(int authId) {
        for (AuthType authType : AUTH_TYPES) {
            if (authType.getId() == authId) return authType;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Global key hook: Alt+Z toggles the panel's zone, and Ctrl+Alt+L switches to the system look
     * and feel and repacks the frame for the new component sizes. Returning false lets every key
     * event go on to its normal target.
     */
    private class AuthKeyEventDispatcher implements KeyEventDispatcher {
        @Override
        public boolean dispatchKeyEvent(@NotNull final KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (e.getKeyCode() == KeyEvent.VK_Z && e.isAltDown()) {
                    authPanel.changeZone();
                }
                if (e.getKeyCode() == KeyEvent.VK_L && e.isAltDown() && e.isControlDown()) {
                    try {
                        // Any failure to apply the look and feel is ignored and the current one
                        // stays.
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        SwingUtilities.updateComponentTreeUI(AuthFrame.this);
                        pack();
                    } catch (final Exception exception) {
                        /*NOP*/
                    }
                }
            }
            return false;
        }
    }

    private final AuthKeyEventDispatcher authKeyEventDispatcher = new AuthKeyEventDispatcher();

    private void thisWindowOpened() {
        // The dispatcher sits on the process-wide focus manager, so it is added on open and
        // removed on close; otherwise it would keep acting after the frame is gone.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(authKeyEventDispatcher);
    }

    private void thisWindowClosed() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(authKeyEventDispatcher);
    }

    private void initComponents() {
        authPanel = new AuthPanel(this, AUTH_TYPES, currentLocale, LOCALES);
        //======== this ========
        setIconImages(Env.frameIcons);
        // Unlike AuthDialog, closing the frame exits through the default close operation.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Авторизация");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(final WindowEvent e) {
                thisWindowClosed();
            }

            @Override
            public void windowOpened(final WindowEvent e) {
                thisWindowOpened();
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(authPanel, BorderLayout.CENTER);
    }

    private void changeUri(@NotNull final AuthZone zone) {
        // Env.net is replaced only when the URI changes, so repeated attempts in the same zone
        // reuse the current pool.
        URI newUri = zone == AuthZone.REAL ? realZoneUri : testZoneUri;
        if (Env.net.getService().getUri().equals(newUri)) return;
        // The new pool is Env.net.duplicate with a service built from the old service's builder
        // that differs in its URI.
        Env.net = Env.net.duplicate(Env.net.getService().newBuilder().withUri(newUri).build());
    }

    @Override
    public void localeChanged(@Nullable final Locale newLocale) {
        // A null locale clears the saved choice; either way the app restarts with the original
        // args and this process exits.
        if (newLocale == null) {
            Env.pref.remove("locale");
        } else {
            Env.pref.put("locale", newLocale.toLanguageTag());
        }
        TManager.restartApp(args);
        System.exit(0);
    }

    @Override
    public void authCancelled() {
        System.exit(0);
    }

    @Override
    public void authReset(@NotNull final AuthZone zone, @NotNull final AuthType authType, @NotNull final String login) {
        // Sets the default header with the login and user type before any request is created;
        // AuthDialog later reads these back through Request.empty().
        Request.setDefHeader(App.MANAGER, Locale.getDefault(), Env.ver, 7154,
                login, UserType.getUserType(authType.getId()));
        changeUri(zone);
        Env.net.create("RESET_PASS", Request.empty()).send(this);
    }

    @Override
    public void authLogin(@NotNull final AuthZone zone, @NotNull final AuthType authType, @NotNull final String login,
                          @NotNull final byte[] key) {
        if (authPanel.isKeepLogin()) {
            // The login is saved only when keep-login is on, while the user type is always saved
            // for the next start.
            Env.pref.put("login", login);
        } else {
            Env.pref.remove("login");
        }
        Env.pref.put("login.type", String.valueOf(authType.getId()));
        Request.setDefHeader(App.MANAGER, Locale.getDefault(), Env.ver, 7154,
                login, UserType.getUserType(authType.getId()));
        changeUri(zone);
        sendAuth(zone, key, null);
    }

    private void sendAuth(@NotNull final AuthZone zone, @NotNull final byte[] key, @Nullable final Instant timestamp) {
        // The tag {zone, key, timestamp} is read back by index in onResult; a non-null timestamp
        // marks the clock-skew retry.
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, timestamp != null ? timestamp : Instant.now());
        Env.net.create("AUTH", Request.data(totp)).tag(new @Nullable Object[]{zone, key, timestamp}).send(this);
    }

    @Override
    public void onState(@NotNull final NetEvent<Request, Response> event, @NotNull final NetState state) {
        authPanel.setProgress(state);
    }

    @Override
    public void onResult(@NotNull final NetResultEvent<Request, Response> result) {
        if (!result.getResponse().isSuccess()) {
            if (result.getCommand().equals("AUTH")) {
                Instant serverTime = result.getTelemetry().getServerTime();
                @Nullable Object[] tag = result.getSource().getRequiredTag();
                // Same single retry as in AuthDialog: with a null timestamp and server time more
                // than 30 s away from local time (say 45 s behind), the code is regenerated at
                // server time and sent once more.
                if (tag[2] == null && serverTime != null && Duration.between(serverTime, Instant.now()).abs().getSeconds() > 30) {
                    sendAuth((AuthZone) tag[0], (byte[]) tag[1], serverTime);
                    return;
                }
            }
            authPanel.reset();
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (result.getCommand().equals("RESET_PASS")) {
            JOptionPane.showMessageDialog(this, result.getResponse().getData(), AuthPanel.resetTitle,
                    JOptionPane.INFORMATION_MESSAGE);
            authPanel.reset();
        }
        if (result.getCommand().equals("AUTH")) {
            @Nullable Object[] tag = result.getSource().getRequiredTag();
            AuthZone zone = (AuthZone) tag[0];
            byte[] key = (byte[]) tag[1];
            // The key is overwritten once authentication succeeds.
            Arrays.fill(key, (byte) 0);

            Object[] data = result.getResponse().getData();
            String token = (String) data[0];
            Duration sessionTime = (Duration) data[1];
            // Besides the token and session length, the response carries the logged-in user at
            // index 2.
            LoginUser user = (LoginUser) data[2];

            Env.net.getService().setAuthorization("Bearer " + token);
            // The token is set on the current Env.net service, while renewal runs on
            // Env.net.duplicate() with a newly created single-thread scheduler.
            SessionRenewal.scheduleRefresh(Env.net.duplicate(), sessionTime, Executors.newSingleThreadScheduledExecutor());
            // The listener gets the zone and user before the frame is disposed.
            listener.authComplete(zone, user);
            dispose();
        }
    }

    @Override
    public void onError(@NotNull final NetErrorEvent<Request, Response> error) {
        // Transport failures get a generic message instead of the server's error text.
        authPanel.reset();
        JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.error"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    private AuthPanel authPanel;
}
