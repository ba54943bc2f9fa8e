/*
 * Logs pool outcomes to the console: telemetry for every result, the server-side stack trace for
 * unsuccessful responses, and the failure's stack trace for transport errors, while state changes
 * are ignored.
 */
package client.manager;

import client.net2.NetCommand;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.TypedNetPoolListener;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;

public class NetPoolListener implements TypedNetPoolListener<Request,Response> {

  @Override
  public void onState(@NotNull NetCommand<Request,Response> netCommand, @NotNull NetEvent<Request,Response> event, @NotNull NetState state) {
  }

  @Override
  public void onResult(@NotNull NetCommand<Request,Response> netCommand, @NotNull NetResultEvent<Request,Response> result) {
    // The try keeps any exception thrown while reading the result inside this listener and prints
    // it instead of letting it escape to the pool.
    try {
      System.out.println(result.getTelemetry());
      if (!result.getResponse().isSuccess()) {
        String exceptionStackTrace = result.getResponse().getExceptionStackTrace();
        // An unsuccessful response may carry no trace, so null is skipped.
        if (exceptionStackTrace != null) {
          System.err.print(exceptionStackTrace);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onError(@NotNull NetCommand<Request,Response> netCommand, @NotNull NetErrorEvent<Request,Response> error) {
    error.getFailure().printStackTrace();
  }

}
