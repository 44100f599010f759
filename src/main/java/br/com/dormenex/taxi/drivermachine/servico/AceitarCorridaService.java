/*
 * Sends a ride accept as a JSON POST to the server's corridas/aceitar path on a new thread and
 * reports the outcome through ICallbackIncompletePost. A status of 400 or above goes to callback
 * as a "code message" string with no object, with an optional long toast; any other status has its
 * body read back as an AceitarCorridaObj; an IOException goes to onIncompletePost. Both callback
 * methods run on the worker thread, so a callback that touches views must switch to the main
 * thread itself.
 */
package br.com.dormenex.taxi.drivermachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.dormenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts an accept to the server off the main thread and hands the answer to the callback, on that
 * thread.
 */
public class AceitarCorridaService {
    private final Context ctx;
    private final ICallbackIncompletePost callback;
    /**
     * Decides only the toast; the callback receives the error text either way.
     */
    private boolean showErrorMessage = true;

    public AceitarCorridaService(Context ctx, ICallbackIncompletePost callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    public void enviar(final AceitarCorridaObj obj) {
        final String url = ctx.getString(R.string.url_servidor) + "corridas/aceitar";
        new Thread(() -> {
            try {
                HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be written before getResponseCode, because asking for the code
                // sends the request and no output can be written after that.
                try (OutputStream corpo = conexao.getOutputStream()) {
                    corpo.write(new Gson().toJson(obj).getBytes(StandardCharsets.UTF_8));
                }
                if (conexao.getResponseCode() >= 400) {
                    String msgErro = conexao.getResponseCode() + " " + conexao.getResponseMessage();
                    if (showErrorMessage) {
                        // Toast needs a thread with a Looper, so it is posted to the main looper
                        // instead of being shown from the worker.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, msgErro, Toast.LENGTH_LONG).show());
                    }
                    callback.callback(msgErro, null);
                    // Returning here keeps the error body from being read as a ride object.
                    return;
                }
                try (InputStreamReader resposta = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
                    callback.callback(null, new Gson().fromJson(resposta, AceitarCorridaObj.class));
                }
            } catch (IOException e) {
                // A failed connect, write or response read all end up here, and callback is not
                // called.
                callback.onIncompletePost(e);
            }
        }).start();
    }
}
