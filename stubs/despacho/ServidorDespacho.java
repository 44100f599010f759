/*
 * Stand-in for the dispatch server, which is not part of this build: a small HTTP server on this
 * machine, started with a JSON array of rides (the example is corridas.json beside this file).
 *   GET  /corridas/disponiveis?taxista_id=X  the rides no driver has taken yet.
 *   POST /corridas/aceitar {id, taxista_id, versao, estadoAceite}  decides the accept: the first
 *        driver takes the ride (VITORIA, with the ride's details) and any later one loses (DERROTA,
 *        with a message). With a selection wait, a first accept gets ESPERA with that wait and the
 *        resend (estadoAceite 1) gets the decision, the first driver to have asked winning. A
 *        version below the minimum gets success false with errors.versao; an unknown ride, 404.
 * Run: java -cp <classes and Gson> despacho.ServidorDespacho corridas.json [porta] [espera] [versaoMinima]
 */
package despacho;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ServidorDespacho {
    private final HttpServer servidor;
    private final JsonArray corridas;
    private final int espera;
    private final String versaoMinima;
    /** Ride id to the driver who took it. */
    private final Map<String, String> vencedores = new HashMap<>();
    /** Ride id to the first driver who asked for it during the selection wait. */
    private final Map<String, String> primeiros = new HashMap<>();

    public ServidorDespacho(int porta, JsonArray corridas, int espera, String versaoMinima) throws IOException {
        this.corridas = corridas;
        this.espera = espera;
        this.versaoMinima = versaoMinima;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/corridas/disponiveis", this::disponiveis);
        servidor.createContext("/corridas/aceitar", this::aceitar);
        servidor.start();
    }

    public static void main(String[] args) throws IOException {
        JsonArray corridas = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)).getAsJsonArray();
        new ServidorDespacho(args.length > 1 ? Integer.parseInt(args[1]) : 8765, corridas,
                args.length > 2 ? Integer.parseInt(args[2]) : 0, args.length > 3 ? args[3] : "0");
    }

    public void parar() {
        servidor.stop(0);
    }

    private synchronized void disponiveis(HttpExchange troca) throws IOException {
        JsonArray abertas = new JsonArray();
        for (JsonElement corrida : corridas) {
            if (!vencedores.containsKey(texto(corrida.getAsJsonObject(), "id"))) abertas.add(corrida);
        }
        JsonObject response = new JsonObject();
        response.add("disponiveis", abertas);
        responder(troca, 200, resposta(true, "response", response));
    }

    private synchronized void aceitar(HttpExchange troca) throws IOException {
        JsonObject pedido = JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = texto(pedido, "id");
        String taxista = texto(pedido, "taxista_id");
        JsonObject corrida = null;
        for (JsonElement candidata : corridas) {
            if (Objects.equals(id, texto(candidata.getAsJsonObject(), "id"))) corrida = candidata.getAsJsonObject();
        }
        if (corrida == null) {
            responder(troca, 404, null);
            return;
        }
        if (compararVersoes(texto(pedido, "versao"), versaoMinima) < 0) {
            JsonObject errors = new JsonObject();
            errors.addProperty("versao", "Atualize o aplicativo: a versão mínima é " + versaoMinima + ".");
            responder(troca, 200, resposta(false, "errors", errors));
            return;
        }

        JsonObject response = new JsonObject();
        if (espera > 0 && pedido.get("estadoAceite").getAsInt() == 0 && !vencedores.containsKey(id)) {
            primeiros.putIfAbsent(id, taxista);
            response.addProperty("statusAceite", "ESPERA");
            response.addProperty("tempo_espera", espera);
        } else {
            if (!vencedores.containsKey(id)) vencedores.put(id, primeiros.containsKey(id) ? primeiros.get(id) : taxista);
            if (Objects.equals(vencedores.get(id), taxista)) {
                response.addProperty("statusAceite", "VITORIA");
                response.add("dados_solicitacao", corrida);
            } else {
                response.addProperty("statusAceite", "DERROTA");
                response.addProperty("message", "Esta corrida já foi aceita por outro motorista.");
            }
        }
        responder(troca, 200, resposta(true, "response", response));
    }

    private static String texto(JsonObject objeto, String nome) {
        JsonElement valor = objeto.get(nome);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    /** Compares dotted versions number by number: "1.10" is above "1.9"; a missing version is lowest. */
    private static int compararVersoes(String versao, String minima) {
        if (versao == null) return -1;
        String[] a = versao.split("\\."), b = minima.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diferenca = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diferenca != 0) return diferenca;
        }
        return 0;
    }

    private static JsonObject resposta(boolean sucesso, String nome, JsonObject conteudo) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("success", sucesso);
        resposta.add(nome, conteudo);
        return resposta;
    }

    private static void responder(HttpExchange troca, int codigo, JsonObject corpo) throws IOException {
        byte[] bytes = corpo == null ? new byte[0] : corpo.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
