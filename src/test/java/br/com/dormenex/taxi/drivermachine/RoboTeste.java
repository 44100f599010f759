package br.com.dormenex.taxi.drivermachine;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonParser;

import br.com.dormenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.dormenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.dormenex.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.dormenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import despacho.ServidorDespacho;

import java.io.Serializable;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: the stand-in server on the app's address, stored state,
 * waiting for the main thread, and the windows on screen with their texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RoboTeste {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServidorDespacho servidor;

    /** The stand-in server with a rides file, on the port of the app's server setting. */
    protected void iniciarServidor(int espera, String versaoMinima, String arquivo) throws Exception {
        int porta = URI.create(app.getString(R.string.url_servidor)).getPort();
        String corridas = new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8);
        servidor = new ServidorDespacho(porta, JsonParser.parseString(corridas).getAsJsonArray(), espera, versaoMinima);
    }

    @After
    public void parar() {
        MessageController.getInstance(app).pararPolling();
        if (servidor != null) servidor.parar();
    }

    /** Another driver's accept of the ride, through the app's service, once it is answered. */
    protected void aceitarComo(String taxista, String corrida) throws InterruptedException {
        AceitarCorridaObj pedido = new AceitarCorridaObj();
        pedido.setId(corrida);
        pedido.setTaxista_id(taxista);
        pedido.setVersao("1.0");
        CountDownLatch respondido = new CountDownLatch(1);
        new AceitarCorridaService(app, new ICallbackIncompletePost() {
            public void callback(String msgErro, Serializable resposta) {
                respondido.countDown();
            }

            public void onIncompletePost(Throwable t) {
            }
        }).enviar(pedido);
        assertTrue(respondido.await(5, TimeUnit.SECONDS));
    }

    /** Stored state as the app saves it, before anything loads it. */
    protected void guardar(String classe, String json) {
        app.getSharedPreferences("drivermachine", Context.MODE_PRIVATE).edit().putString(classe, json).commit();
    }

    protected static void avancar(long milissegundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milissegundos));
    }

    /** Runs the main thread until condicao holds, for 5 s at most. */
    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; !condicao.getAsBoolean(); i++) {
            if (i == 250) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static List<View> janelas() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The shown texts of every window, one a line. */
    protected static String tela() {
        StringBuilder tela = new StringBuilder();
        for (View janela : janelas()) textos(janela, tela);
        return tela.toString();
    }

    protected static String textos(View view) {
        StringBuilder textos = new StringBuilder();
        textos(view, textos);
        return textos.toString();
    }

    private static void textos(View view, StringBuilder tela) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) tela.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos(((ViewGroup) view).getChildAt(i), tela);
        }
    }

    /** Taps the topmost shown view with that id name; false when none is on screen. */
    protected boolean tocar(String id) {
        List<View> janelas = janelas();
        for (int i = janelas.size() - 1; i >= 0; i--) {
            View view = janelas.get(i).findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            if (view != null && view.isShown()) return view.performClick();
        }
        return false;
    }

    /** Starts, as Android would, the activity the app last asked for. */
    protected Activity abrirAtividadePedida() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(classe, intent).setup().get();
    }
}
