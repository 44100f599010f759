package br.com.dormenex.taxi.drivermachine.obj.GCM;

/**
 * Receives every answer MessageController hands on; true when it took the message.
 */
public interface ISolicitacaoReceiver {
    boolean notificationCallback(Object objeto);
}
