/*
 * Polls the server for the rides open to this driver on a single daemon thread. iniciar schedules
 * consultar at once and then again 10 seconds after each run ends; parar shuts the executor down;
 * callServiceStatusCorridaNow queues an extra run on the same thread. Each run builds the URL from
 * the server address and the stored driver id, parses the JSON into CorridasDisponiveisObj with
 * Gson and hands it to MessageController.notificar.
 */
package br.com.dormenex.taxi.drivermachine.obj.GCM;

import android.content.Context;

import com.google.gson.Gson;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dormenex.taxi.drivermachine.util.CrashUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server, on a timer, for the ride offers open to this driver and hands each answer to
 * MessageController.
 */
public class ControlPollingService {
    /**
     * The delay counts from the end of one run to the start of the next, so a slow request pushes
     * the next one back.
     */
    private static final long INTERVALO_SEGUNDOS = 10;
    private final Context ctx;
    private final MessageController controller;
    private ScheduledExecutorService executor;

    ControlPollingService(Context ctx, MessageController controller) {
        this.ctx = ctx;
        this.controller = controller;
    }

    synchronized void iniciar() {
        // A second call while running keeps the current schedule.
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "polling");
            // A daemon thread does not keep the JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::consultar, 0, INTERVALO_SEGUNDOS, TimeUnit.SECONDS);
    }

    synchronized void parar() {
        // shutdownNow interrupts a run in progress; setting the field to null lets iniciar start a
        // fresh executor.
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    public synchronized void callServiceStatusCorridaNow() {
        // Ignored while stopped; with one thread, it runs after any run already queued.
        if (executor != null) executor.execute(this::consultar);
    }

    private void consultar() {
        try {
            String url = ctx.getString(R.string.url_servidor) + "corridas/disponiveis?taxista_id="
                    + URLEncoder.encode(String.valueOf(TaxiSetupObj.carregar(ctx).getTaxistaID()), "UTF-8");
            try (Reader resposta = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                controller.notificar(new Gson().fromJson(resposta, CorridasDisponiveisObj.class));
            }
        } catch (Exception e) {
            // Catching everything keeps the schedule alive, because an exception escaping a
            // fixed-delay task cancels all its later runs.
            CrashUtil.logException(e);
        }
    }
}
