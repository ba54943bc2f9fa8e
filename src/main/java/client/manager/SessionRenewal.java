/*
 * Keeps a bearer-token session alive by polling on the given scheduler every 30 seconds and
 * sending REFRESH once the refresh time is reached. Each successful refresh installs the new token
 * on the pool's service and starts a new SessionRenewal for the returned session length, so one
 * instance covers one session. The instance needs no outside reference, because the scheduled
 * RefreshTask, an inner class, holds it. When the session has ended or the server refuses the
 * refresh, the user is told on the Swing thread and an AuthDialog opens, and this chain schedules
 * nothing further.
 */
package client.manager;

import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.mode.EventMode;
import client.net2.service.TypedNetPool;

import java.awt.Window;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;

public class SessionRenewal {

  private static final Duration delay = Duration.ofSeconds(30);
  private static final Duration leadTime = Duration.ofMinutes(10);
  private static final Duration minTime = Duration.ofMinutes(1);

  @NotNull private final TypedNetPool<Request,Response> netPool;
  @NotNull private final Instant endOfSession;
  @NotNull private final Instant refreshTime;
  @NotNull private final ScheduledExecutorService scheduler;

  @SuppressWarnings("ConstantConditions")
  private SessionRenewal(
    @NotNull TypedNetPool<Request,Response> netPool,
    @NotNull Duration sessionTime,
    @NotNull ScheduledExecutorService scheduler
  ) {
    Instant now = Instant.now();
    Duration refreshDelay = sessionTime.minus(leadTime);

    this.netPool = netPool;
    this.endOfSession = now.plus(sessionTime);
    // Refresh starts leadTime before expiry but never sooner than minTime from now. A 60-minute
    // session refreshes after 50 minutes, while a 5-minute one gives -5 minutes and is raised to 1
    // minute. Because polling runs every 30 seconds, the request goes out up to 30 seconds after
    // refreshTime.
    this.refreshTime = now.plus(refreshDelay.compareTo(minTime) < 0 ? minTime : refreshDelay);
    this.scheduler = scheduler;

    scheduleTask(new RefreshTask());
  }

  @SuppressWarnings("ConstantConditions")
  public static void scheduleRefresh(
    @NotNull TypedNetPool<Request,Response> netPool,
    @NotNull Duration sessionTime,
    @NotNull ScheduledExecutorService scheduler
  ) {
    new SessionRenewal(netPool, sessionTime, scheduler);
  }

  @SuppressWarnings("ConstantConditions")
  private void scheduleTask(@NotNull RefreshTask task) {
    scheduler.schedule(task, delay.getSeconds(), TimeUnit.SECONDS);
  }

  private class RefreshTask extends NetAdapter<Request,Response> implements Runnable {

    @Override
    public void run() {
      Instant now = Instant.now();
      if (now.isBefore(refreshTime)) {
        scheduleTask(this);
        return;
      }
      // This is reached only after refreshTime, so a refresh that errors keep delaying until past
      // endOfSession ends in re-authentication.
      if (now.isAfter(endOfSession)) {
        auth();
        return;
      }
      netPool.create("REFRESH", Request.empty()).eventMode(EventMode.STANDARD).send(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResult(@NotNull NetResultEvent<Request,Response> result) {
      if (!result.getResponse().isSuccess()) {
        auth();
        return;
      }

      Object[] data = result.getResponse().getData();
      // A successful REFRESH response is read as a token string followed by its session Duration,
      // and any other shape throws ClassCastException here.
      String token = (String) data[0];
      Duration sessionTime = (Duration) data[1];

      netPool.getService().setAuthorization("Bearer " + token);

      scheduleRefresh(netPool, sessionTime, scheduler);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onError(@NotNull NetErrorEvent<Request,Response> error) {
      // Network errors retry after the usual 30-second delay, and run checks endOfSession again on
      // each retry.
      scheduleTask(this);
    }

    public void auth() {
      SwingUtilities.invokeLater(() -> {
        Window parent = FocusManager.getCurrentManager().getActiveWindow();
        if (parent == null) {
          parent = Env.mainFrame;
        }
        JOptionPane.showMessageDialog(parent, Env.bundle.getString("Common.net.sessionExpired"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        new AuthDialog(parent, netPool, scheduler).setVisible(true);
      });
    }

  }

}
