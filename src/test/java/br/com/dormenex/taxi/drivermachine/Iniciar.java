package br.com.dormenex.taxi.drivermachine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start (iniciar.sh): the stand-in dispatch server with a rides file, and the launcher activity
 * under Robolectric for some seconds, printing the texts on screen whenever they change and tapping
 * the view whose id is typed on standard input.
 */
public class Iniciar extends RoboTeste {

    @Test
    public void iniciar() throws Exception {
        ShadowSettings.setCanDrawOverlays(Boolean.parseBoolean(System.getProperty("overlay", "true")));
        // The driver's sign-in is not part of this build.
        guardar("TaxiSetupObj", "{\"taxistaID\":\"" + System.getProperty("taxista", "1") + "\"}");
        iniciarServidor(Integer.getInteger("espera", 0), System.getProperty("versaoMinima", "0"), System.getProperty("corridas"));
        Robolectric.buildActivity(MainActivity.class).setup();

        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        String mostrado = "";
        long antes = System.currentTimeMillis();
        long fim = antes + 1000L * Integer.getInteger("segundos", 120);
        while (antes < fim) {
            Thread.sleep(100);
            long agora = System.currentTimeMillis();
            avancar(agora - antes);
            antes = agora;
            abrirAtividadePedida();
            String toast = ShadowToast.getTextOfLatestToast();
            String tela = tela() + (toast == null ? "" : "[toast] " + toast + "\n");
            if (!tela.equals(mostrado)) System.out.println("----\n" + (mostrado = tela));
            while (entrada.ready()) {
                String id = entrada.readLine().trim();
                System.out.println(tocar(id) ? "> " + id : "> " + id + ": not on screen");
            }
        }
    }
}
