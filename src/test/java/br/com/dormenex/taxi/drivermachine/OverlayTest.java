/*
 * Robolectric tests for the offer drawn as an overlay window over the launcher. Each test allows
 * overlays, stores driver id 1, starts the server with the example rides and launches
 * MainActivity, then taps views by id and checks the overlay text, toasts, notifications and the
 * stored taxi status. The server's wait and minimum version arguments drive the selection, update
 * and lost-accept cases, and stopping the server drives the no-connection case.
 */
package br.com.dormenex.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import br.com.dormenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;


/**
 * The overlay offer from the launcher, against the stand-in server with the example rides.
 */
public class OverlayTest extends RoboTeste {
    /**
     * Expected rows, top to bottom, one per visible text view: number, earning, distance, stop
     * count, discount, the observation with the dynamic fare split onto its own line, then the
     * route rows from RotaAdapter.
     */
    static final String OFERTA_4711 = "#4711\nR$ 32,50\n7,4 km\n1 parada\n10% OFF\n"
            + "Tarifa dinâmica: 1.5x\nPassageiro com bagagem grande, levar troco para nota de cem reais\n"
            + "Partida\nAv. Paulista, 1000 - Bela Vista, São Paulo\n1,2 km de você · Empresa Exemplo · Executivo\n"
            + "Parada\nRua Oscar Freire, 50 - Jardins\nDestino\nRua Augusta, 200 - Consolação\n";

    @Before
    public void permitirOverlay() {
        // Overlay permission is granted here, so MainActivity takes the overlay path instead of
        // the in-app fragment.
        ShadowSettings.setCanDrawOverlays(true);
        guardar("TaxiSetupObj", "{\"taxistaID\":\"1\"}");
    }

    private void abrirOferta(int espera, String versaoMinima) throws Exception {
        iniciarServidor(espera, versaoMinima, "stubs/despacho/corridas.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The 1000 ms advance takes the overlay past the window in which an accept tap is ignored.
        esperar(() -> tela().contains("#4711"));
        avancar(1000);
    }

    /** The newest overlay window; an activity opened after it may lie above it. */
    private static View overlay() {
        View overlay = null;
        // Returns null when no overlay window is open, which the tests use to check that it
        // closed.
        for (View janela : janelas()) if (janela.getId() == R.id.clBackground) overlay = janela;
        return overlay;
    }

    private StatusTaxiEnum status() {
        return TaxiSetupObj.carregar(app).getStatus();
    }

    @Test
    public void ofertaDoServidorApareceNoOverlay() throws Exception {
        abrirOferta(0, "0");
        assertEquals(OFERTA_4711 + "Aceitar\nRejeitar\n", textos(overlay()));

        TextView observacao = overlay().findViewById(R.id.txtObservacao);
        // The long observation shows the expand icon, and each tap on its row switches the maximum
        // lines between 10 and 2.
        assertTrue(overlay().findViewById(R.id.imgExpandir).isShown());
        assertTrue(tocar("rlObservacao"));
        assertEquals(10, observacao.getMaxLines());
        assertTrue(tocar("rlObservacao"));
        assertEquals(2, observacao.getMaxLines());
    }

    @Test
    public void aceiteVencidoAbreOsDetalhesDaCorrida() throws Exception {
        abrirOferta(0, "0");
        // Two taps in a row; the driver must still become OCUPADO exactly once.
        assertTrue(tocar("btnAceitar"));
        assertTrue(tocar("btnAceitar"));
        esperar(() -> status() == StatusTaxiEnum.OCUPADO);
        avancar(1000);
        // The stored ride keeps km as the string "0", so the details screen prints "0 km · 0 s".
        assertTrue(app.getSharedPreferences("drivermachine", 0).getString("SolicitacaoSetupObj", "").contains("\"km\":\"0\""));
        assertTrue(textos(abrirAtividadePedida().getWindow().getDecorView()).contains("Corrida aceita #4711 (14:30)\n"
                + "Partida: Av. Paulista, 1000 - Bela Vista\nDestino: Rua Augusta, 200 - Consolação\nR$ 32,50\n0 km · 0 s"));
        NotificationManager notificacoes = app.getSystemService(NotificationManager.class);
        // Notification 1 is the status notification that Util.showIconStatusBar replaces on each
        // call.
        assertEquals("Ocupado", shadowOf(notificacoes).getNotification(1).extras.getString("android.text"));
        // The poll asked at once brings the next ride into a new overlay.
        esperar(() -> overlay() != null && textos(overlay()).startsWith("#4712"));
        // Only one overlay window is open, so the offer for 4711 was removed before the one for
        // 4712 was added.
        assertEquals(1, janelas().stream().filter(janela -> janela.getId() == R.id.clBackground).count());
        // The second tap sent no second accept, so the details opened once.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aceitePerdidoParaOutroMotorista() throws Exception {
        abrirOferta(0, "0");
        aceitarComo("2", "4711");

        assertTrue(tocar("btnAceitar"));
        esperar(() -> "Esta corrida já foi aceita por outro motorista.".equals(ShadowToast.getTextOfLatestToast()));
        // The losing driver goes back to LIVRE and the overlay closes within the next second.
        assertEquals(StatusTaxiEnum.LIVRE, status());
        avancar(1000);
        assertEquals(null, overlay());
        MessageController.getInstance(app).getPollingService().callServiceStatusCorridaNow();
        // After a lost accept the next poll offers the following ride.
        esperar(() -> overlay() != null && textos(overlay()).startsWith("#4712"));
    }

    @Test
    public void aceiteEsperaASelecaoEReenvia() throws Exception {
        abrirOferta(2, "0");
        assertTrue(tocar("btnAceitar"));
        esperar(() -> app.getString(R.string.selecao_motorista).equals(ShadowToast.getTextOfLatestToast()));
        // During the selection wait the driver is held in TRANSICAO, so no other offer can be
        // taken.
        assertEquals(StatusTaxiEnum.TRANSICAO, status());
        avancar(2000);
        // After 2 s of clock the accept is sent again and this time wins.
        esperar(() -> status() == StatusTaxiEnum.OCUPADO);
    }

    @Test
    public void aceiteRecusadoPorVersaoAntiga() throws Exception {
        // A minimum version of 2.0 above the app's version makes the server refuse the accept.
        abrirOferta(0, "2.0");
        assertTrue(tocar("btnAceitar"));
        esperar(() -> "Atualize o aplicativo: a versão mínima é 2.0.".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notificacoes = app.getSystemService(NotificationManager.class);
        // Notification 116 asks for the update, and the overlay stays open with the offer.
        assertNotNull(shadowOf(notificacoes).getNotification(116));
        assertNotNull(overlay());
    }

    @Test
    public void aceiteSemConexaoLiberaOMotorista() throws Exception {
        abrirOferta(0, "0");
        servidor.parar();
        // The tap sets TRANSICAO; the failed post sets LIVRE again.
        assertTrue(tocar("btnAceitar"));
        esperar(() -> status() == StatusTaxiEnum.LIVRE);
    }

    @Test
    public void aceiteLogoQueOOverlayApareceEIgnorado() throws Exception {
        iniciarServidor(0, "0", "stubs/despacho/corridas.json");
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> overlay() != null);
        assertTrue(tocar("btnAceitar"));
        // An accept tapped as soon as the overlay appears leaves the driver LIVRE.
        assertEquals(StatusTaxiEnum.LIVRE, status());
        avancar(800);
        assertTrue(tocar("btnAceitar"));
        // 800 ms later the same tap is taken and sets TRANSICAO.
        assertEquals(StatusTaxiEnum.TRANSICAO, status());
    }

    @Test
    public void rejeitarGuardaACorridaEFechaSemOferecerDeNovo() throws Exception {
        abrirOferta(0, "0");
        assertTrue(tocar("btnRejeitar"));
        avancar(1000);
        assertEquals(null, overlay());
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected("4711"));
        MessageController.getInstance(app).getPollingService().callServiceStatusCorridaNow();
        // The real-time sleep gives the poll's background work time to answer before the clock is
        // advanced.
        Thread.sleep(500);
        avancar(1000);
        // The rejected ride is not offered again even after a fresh poll.
        assertEquals(null, overlay());
    }

    @Test
    public void toqueForaFechaOOverlay() throws Exception {
        abrirOferta(0, "0");
        // Tapping the background outside the card closes the overlay without accepting or
        // rejecting.
        assertTrue(tocar("clBackground"));
        avancar(1000);
        assertEquals(null, overlay());
    }

    @Test
    public void contagemRegressivaFechaOOverlay() throws Exception {
        // A three-second countdown; abrirOferta has already advanced 1000 ms, so the first overlay
        // shows 2.
        guardar("ConfiguracaoTaxistaSetupObj", "{\"tempo_espera\":3}");
        abrirOferta(0, "0");
        assertTrue(textos(overlay()).endsWith("Aceitar (2)\nRejeitar\n"));
        // A ride shown again after a tap closed the overlay counts down alone.
        assertTrue(tocar("clBackground"));
        MessageController.getInstance(app).getPollingService().callServiceStatusCorridaNow();
        // The ride shown again starts its own count from 3 instead of keeping the first overlay's
        // count.
        esperar(() -> textos(overlay()).endsWith("Aceitar (3)\nRejeitar\n"));
        avancar(1000);
        assertTrue(textos(overlay()).endsWith("Aceitar (2)\nRejeitar\n"));
        avancar(1000);
        assertTrue(textos(overlay()).endsWith("Aceitar (1)\nRejeitar\n"));
        avancar(1500);
        // 3.5 s after it was shown again, past its three-second count, the overlay has closed by
        // itself.
        assertEquals(null, overlay());
    }
}
