/*
 * A single app-wide hub between the polling and the screens. It owns the ControlPollingService and
 * keeps the registered receivers in a copy-on-write list. notificar posts each message to the main
 * looper, where every receiver is called in registration order. getInstance ties the instance to
 * the application context.
 */
package br.com.dormenex.taxi.drivermachine.obj.GCM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every message that arrives to each registered receiver, on the main thread, since the
 * receivers build views.
 */
public class MessageController {
    private static MessageController instance;
    private final Context ctx;
    /**
     * Copy-on-write, so a receiver can be added while a delivery loop iterates over the list.
     */
    private final List<ISolicitacaoReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ControlPollingService pollingService;

    private MessageController(Context ctx) {
        this.ctx = ctx;
    }

    public static synchronized MessageController getInstance(Context ctx) {
        // One controller per application; a new application drops the old one and its polling.
        if (instance == null || instance.ctx != ctx.getApplicationContext()) {
            if (instance != null) instance.pararPolling();
            instance = new MessageController(ctx.getApplicationContext());
        }
        return instance;
    }

    public void addClientReceiver(ISolicitacaoReceiver receiver) {
        // A receiver already present is not added again, so it gets each message once.
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public synchronized ControlPollingService getPollingService() {
        return pollingService;
    }

    public synchronized void iniciarPolling() {
        // The service is created lazily and reused, so a stop and a later start keep the same
        // object.
        if (pollingService == null) pollingService = new ControlPollingService(ctx, this);
        pollingService.iniciar();
    }

    public synchronized void pararPolling() {
        if (pollingService != null) pollingService.parar();
    }

    public void notificar(final Object mensagem) {
        // The message is posted because consultar runs on the polling thread; each receiver's
        // return value is ignored, so every receiver sees every message.
        handler.post(() -> {
            for (ISolicitacaoReceiver receiver : receivers) {
                receiver.notificationCallback(mensagem);
            }
        });
    }
}
