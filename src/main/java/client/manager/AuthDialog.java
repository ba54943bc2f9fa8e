/*
 * Shows a modal re-login dialog for the user whose login and user type are already in the default
 * request header, offering only that one user type. The AuthPanel calls back authLogin or
 * authReset, which send AUTH or RESET_PASS through the given pool with this dialog as listener;
 * onState, onResult and onError then drive the panel's progress, the retry and the messages. A
 * successful AUTH installs a Bearer token on the pool's service, schedules renewal on the given
 * scheduler and disposes the dialog, while cancelling or closing exits the process.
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
import client.net2.service.TypedNetPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;

@SuppressWarnings("LombokGetterMayBeUsed")
public class AuthDialog extends JDialog implements AuthResultListener, NetListener<Request, Response> {

    private @NotNull
    final TypedNetPool<Request, Response> netPool;
    private @NotNull final ScheduledExecutorService scheduler;

    public AuthDialog(@Nullable final Component parent, @NotNull final TypedNetPool<Request, Response> netPool,
                      @NotNull final ScheduledExecutorService scheduler) {
        super();
        Request.Header header = Request.empty().getHeader();
        // authTypes must be assigned before initComponents, which hands it to the AuthPanel;
        // getAuthType throws IllegalArgumentException if the header's user type id matches none of
        // AuthFrame's three types.
        authTypes = new @NotNull AuthType[] {AuthFrame.getAuthType(header.getUserType().getId())};
        this.netPool = netPool;
        this.scheduler = scheduler;
        initComponents();
        // Replaces the title set inside initComponents, which runs first.
        setTitle(AuthPanel.title);
        // The second argument is true only when a login is stored in preferences.
        authPanel.setRepeatedMode(header.getLogin(), Env.pref.get("login", null) != null);
        authPanel.setZone(Env.testZone ? AuthZone.TEST : AuthZone.REAL);
        pack();
        setLocationRelativeTo(parent);
        authPanel.setFocus();
    }

    private void thisWindowClosing() {
        System.exit(0);
    }

    private void initComponents() {
        authPanel = new AuthPanel(this, authTypes);
        //======== this ========
        setIconImages(Env.frameIcons);
        // The default close action is turned off, so closing reaches System.exit through the
        // window listener instead of just hiding the modal dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle("Авторизация");
        setResizable(false);
        setModal(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                thisWindowClosing();
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(authPanel, BorderLayout.CENTER);
    }

    @Override
    public void localeChanged(@Nullable final Locale newLocale) {
    }

    @Override
    public void authCancelled() {
        System.exit(0);
    }

    @Override
    public void authReset(@NotNull final AuthZone zone, @NotNull final AuthType authType, @NotNull final String login) {
        // Zone, type and login are ignored here; RESET_PASS goes out with the existing default
        // header.
        netPool.create("RESET_PASS", Request.empty()).send(this);
    }

    @Override
    public void authLogin(@NotNull final AuthZone zone, @NotNull final AuthType authType, @NotNull final String login, @NotNull final byte[] key) {
        // Only clears a stored login; this dialog never saves one.
        if (!authPanel.isKeepLogin()) {
            Env.pref.remove("login");
        }
        sendAuth(zone, key, null);
    }

    private void sendAuth(@NotNull final AuthZone zone, @NotNull final byte[] key, @Nullable final Instant timestamp) {
        // The code is taken at the server's clock when a timestamp is given, else at local time;
        // the tag {zone, key, timestamp} comes back in onResult, which reads it by index.
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, timestamp != null ? timestamp : Instant.now());
        netPool.create("AUTH", Request.data(totp)).tag(new @Nullable Object[]{zone, key, timestamp}).send(this);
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
                // Retries once for clock skew: the first attempt has a null timestamp, and if
                // server and local time differ by more than 30 seconds the code is regenerated at
                // server time. With the local clock 70 s ahead, 70 > 30, so a second AUTH is sent;
                // it carries a timestamp, so its failure falls through to the error message.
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
            JOptionPane.showMessageDialog(this, result.getResponse().getData(), AuthPanel.resetTitle, JOptionPane.INFORMATION_MESSAGE);
            authPanel.reset();
        }
        if (result.getCommand().equals("AUTH")) {
            @Nullable Object[] tag = result.getSource().getRequiredTag();
            byte[] key = (byte[]) tag[1];
            // The key is overwritten once authentication succeeds.
            Arrays.fill(key, (byte) 0);

            // A successful AUTH response holds the token at index 0 and the session length at
            // index 1.
            Object[] data = result.getResponse().getData();
            String token = (String) data[0];
            Duration sessionTime = (Duration) data[1];

            netPool.getService().setAuthorization("Bearer " + token);
            SessionRenewal.scheduleRefresh(netPool, sessionTime, scheduler);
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

    private @NotNull final AuthType[] authTypes;
    private AuthPanel authPanel;
}
