package br.com.dormenex.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class OverlayTest extends RoboTeste {
    private static final String CORRIDAS = "stubs/despacho/corridas.json";

    @Before
    public void permitirOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        guardar("TaxiSetupObj", "{\"taxistaID\":\"1\"}");
    }

    private void abrirOferta(int espera, String versaoMinima) throws Exception {
        iniciarServidor(espera, versaoMinima, new String(Files.readAllBytes(Paths.get(CORRIDAS)), "UTF-8"));
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> tela().contains("#4711"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aceiteVencidoAbreOsDetalhes() throws Exception {
        abrirOferta(0, "0");
        for (android.view.View j : janelas()) System.out.println("J " + j + " tok=" + j.getWindowToken() + " attached=" + j.isAttachedToWindow());
        assertTrue(tocar("btnAceitar"));
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (android.view.View j : janelas()) System.out.println("J " + j + " tok=" + j.getWindowToken() + " attached=" + j.isAttachedToWindow());
        Activity detalhes = abrirAtividadePedida();
        System.out.println(tela());
        assertTrue(tela().contains("Corrida aceita #4711"));
    }
}
