/*
 * Robolectric tests for the offer shown inside the app as a fragment while overlay permission is
 * not granted. Each test stores driver id 1, starts the server with the example rides and launches
 * MainActivity, then taps views by id and checks the screen text, toasts, the stored taxi status
 * and the rejected list. The fragment's own test adds it with no ride and expects it to finish and
 * leave by itself.
 */
package br.com.dormenex.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.dormenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dormenex.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;

/**
 * The offer in-app, when the overlay is not allowed, against the stand-in server with the example
 * rides.
 */
public class AceiteNoAppTest extends RoboTeste {
    /**
     * Set by abrir, or by the last test directly, and read by comOferta.
     */
    private FragmentActivity activity;
    private ActivityController<MainActivity> controle;

    @Before
    public void entrar() {
        // Every test runs as driver 1, which later accepts compete with.
        guardar("TaxiSetupObj", "{\"taxistaID\":\"1\"}");
    }

    /**
     * espera is passed to iniciarServidor as its first argument; with 2 the accept first shows the
     * selection toast and only settles after 2 s of clock.
     */
    private void abrir(int espera) throws Exception {
        iniciarServidor(espera, "0", "stubs/despacho/corridas.json");
        controle = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controle.get();
        esperar(() -> tela().contains("#4711"));
        // An accept tapped just as the offer appears is ignored, so the clock is moved 1000 ms
        // forward before any test taps.
        avancar(1000);
    }

    private boolean comOferta() {
        // Pending fragment transactions are run first, so a removal committed by a tap is already
        // visible to the check.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null;
    }

    @Test
    public void ofertaNoAppMostraOsDetalhesEARota() throws Exception {
        abrir(0);
        // The in-app offer shows the same rows as the overlay, followed by the buttons and the
        // Motorista text of the screen beneath.
        assertEquals(OverlayTest.OFERTA_4711 + "Aceitar\nRejeitar\nMotorista\n", tela());
    }

    @Test
    public void aceitarNoAppAbreADetalhesDaCorrida() throws Exception {
        abrir(0);
        assertTrue(tocar("btnAceitar"));
        assertTrue(!comOferta());
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        // The stored ride keeps km as the string "0", as DetalhesCorridaActivity later shows it.
        assertTrue(app.getSharedPreferences("drivermachine", 0).getString("SolicitacaoSetupObj", "").contains("\"km\":\"0\""));
        assertTrue(textos(abrirAtividadePedida().getWindow().getDecorView()).contains("Corrida aceita #4711 (14:30)"));
    }

    @Test
    public void aceiteNoAppEsperaEPerdeParaQuemPediuAntes() throws Exception {
        abrir(2);
        // Driver 2 takes ride 4711 first, so this driver's accept must lose once the wait is over.
        aceitarComo("2", "4711");

        assertTrue(tocar("btnAceitar"));
        esperar(() -> app.getString(R.string.selecao_motorista).equals(ShadowToast.getTextOfLatestToast()));
        avancar(2000);
        esperar(() -> "Esta corrida já foi aceita por outro motorista.".equals(ShadowToast.getTextOfLatestToast()));
        // Losing puts the driver back to LIVRE so later offers can be accepted.
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
    }

    @Test
    public void rejeitarNoAppGuardaACorrida() throws Exception {
        abrir(0);
        assertTrue(tocar("btnRejeitar"));
        assertTrue(!comOferta());
        // Rejecting stores the ride id in RejeitarListSetupObj, the list that keeps a rejected
        // ride from being offered again.
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected("4711"));
    }

    @Test
    public void contagemNoAppRemoveAOfertaEDeixaAProximaAparecer() throws Exception {
        // A two-second countdown; the first check reads 2 because only the render has run so far.
        guardar("ConfiguracaoTaxistaSetupObj", "{\"tempo_espera\":2}");
        abrir(0);
        assertTrue(tela().contains("Aceitar (2)\n"));
        avancar(1000);
        assertTrue(tela().contains("Aceitar (1)\n"));
        // The count ends with the app in the background.
        controle.pause().stop();
        avancar(1000);
        controle.restart().resume();
        // The count finished while the activity was stopped, yet the offer is gone once it
        // resumes.
        assertTrue(!comOferta());
        MessageController.getInstance(app).getPollingService().callServiceStatusCorridaNow();
        // Asking the poll at once brings an offer back, so an expired offer does not block the
        // next one.
        esperar(this::comOferta);
    }

    @Test
    public void fragmentSemCorridaSaiETermina() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] terminou = {false};
        // A fragment made with no ride calls its finish callback and removes itself during
        // commitNow, before this returns.
        AceiteFragment fragment = AceiteFragment.newInstance(0, null, false);
        fragment.setOnFinishCallback(() -> terminou[0] = true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(terminou[0]);
        assertTrue(!comOferta());
    }
}
