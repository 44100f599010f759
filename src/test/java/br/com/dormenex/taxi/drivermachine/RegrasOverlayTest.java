/*
 * Tests how a FloatingAceiteWidget turns one ride object into an overlay window: which fields
 * appear, how they are formatted, and when the ride is refused. Each case builds the ride from
 * JSON with Gson and hands it to a new widget's notificationCallback. It then runs the main looper
 * for 500 ms and reads the texts shown in the newest window. Stored preferences, rejection lists
 * and the taxi status set inside a test still apply to the offers that follow in that test.
 */
package br.com.dormenex.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;

/**
 * The overlay's rules, each ride handed to a new widget as MessageController hands it.
 */
public class RegrasOverlayTest extends RoboTeste {

    @Before
    public void permitirOverlay() {
        // Runs before every test, so each one starts with overlay drawing allowed.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static CorridasDisponiveisObj disponiveis(String... corridas) {
        // With no arguments the disponiveis array is empty, which recusas uses to offer nothing.
        return new Gson().fromJson("{\"response\":{\"disponiveis\":[" + String.join(",", corridas) + "]}}", CorridasDisponiveisObj.class);
    }

    private static String corrida(String campos) {
        // Every ride gets id 1 and event e1 with a driver distance of 0.8 km. campos is spliced in
        // after the event array inside the same object, so it must be empty or start with a comma.
        // A later id in campos replaces the 1, as recusas relies on.
        return "{\"id\":\"1\",\"eventoSolicitacaos\":[{\"id\":\"e1\",\"taxistaEventoSolicitacaos\":[{\"distancia_km\":0.8}]}]" + campos + "}";
    }

    /** The overlay of a ride offered to a new widget of that type, or null when it was refused. */
    private View oferta(TipoCorridaEnum tipo, Object objeto) {
        int antes = janelas().size();
        // The third argument is true only for DISPONIVEIS rides.
        boolean aceita = new FloatingAceiteWidget(app, tipo, tipo == TipoCorridaEnum.DISPONIVEIS).notificationCallback(objeto);
        avancar(500);
        // Checks that the boolean the widget returned agrees with whether a window actually
        // appeared.
        assertEquals(aceita, janelas().size() > antes);
        return aceita ? janelas().get(janelas().size() - 1) : null;
    }

    private View disponivel(String campos) {
        return oferta(TipoCorridaEnum.DISPONIVEIS, disponiveis(corrida(campos)));
    }

    private static String texto(View oferta, int id) {
        View view = oferta.findViewById(id);
        // Returns null for a hidden view and the text for a shown one, so tests can tell hidden
        // apart from shown but empty. For example, qtd_paradas "0" gives "" while an absent field
        // gives null.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void fatorDinamicoGanhaLinhaPropriaSoAcimaDeUm() {
        // Each pair is an observation and its expected text. A factor above 1 gets its own line,
        // written with a dot; a factor of 1,0 or an unreadable one is dropped. An empty
        // observation hides the view.
        String[][] casos = {
                {"Tarifa dinâmica: 1,5x Levar troco", "Tarifa dinâmica: 1.5x\nLevar troco"},
                {"Tarifa dinâmica: 2x", "Tarifa dinâmica: 2.0x"},
                {"Tarifa dinâmica: 1,0x Levar troco", "Levar troco"},
                {"Tarifa dinâmica: ?x Levar troco", "Levar troco"},
                {"Levar troco", "Levar troco"},
                {"", null}};
        for (String[] caso : casos) {
            assertEquals(caso[0], caso[1], texto(disponivel(",\"observacao\":\"" + caso[0] + "\""), R.id.txtObservacao));
        }
    }

    @Test
    public void valoresParadasEDescontosSoQuandoHa() {
        View oferta = disponivel(",\"qtd_paradas\":\"3\",\"perc_desconto\":12.5,\"valor_ganho\":1234.5,\"estimativa_km\":0.25");
        // Traced: 1234.5 becomes "R$ 1.234,50", 0.25 km becomes "0,3 km", 12.5 becomes "12% OFF",
        // and "3" becomes "3 paradas".
        assertTrue(textos(oferta).startsWith("#1\nR$ 1.234,50\n0,3 km\n3 paradas\n12% OFF\n"));
        oferta = disponivel(",\"qtd_paradas\":\"0\"");
        assertEquals("", texto(oferta, R.id.txtParadas));
        assertEquals(null, texto(oferta, R.id.txtValorGanho));
        assertEquals(null, texto(oferta, R.id.txtEstimativaKm));
        assertEquals(null, texto(oferta, R.id.txtDescontos));
        assertEquals("1 parada", texto(disponivel(",\"qtd_paradas\":\"1\""), R.id.txtParadas));
        assertEquals(null, texto(disponivel(""), R.id.txtParadas));
    }

    @Test
    public void linhasDaRota() {
        guardar("ConfiguracaoTaxistaSetupObj", "{\"nomeCidadeBandeira\":\"Campinas\"}");
        String enderecos = ",\"endereco_partida\":\"Rua A, 1\",\"bairro_partida\":\"Centro\",\"endereco_desejado\":\"Rua B, 2\","
                + "\"bairro_desejado\":\"Taquaral\",\"retorno\":true,\"qtd_paradas_rota\":2";
        // The ride's city CAMPINAS matches the stored Campinas despite the case, so no city is
        // appended and the stop count shows as "2 paradas".
        assertTrue(textos(disponivel(enderecos + ",\"nome_cidade_partida\":\"CAMPINAS\"")).endsWith("Partida\nRua A, 1 - Centro\n"
                + "0,8 km de você\nParada\n2 paradas\nDestino\nRua B, 2 - Taquaral\nCom retorno\nAceitar\nRejeitar\n"));
        // Valinhos differs from the stored city, so it follows the address, and the listed stop
        // replaces the count.
        assertTrue(textos(disponivel(enderecos + ",\"nome_cidade_partida\":\"Valinhos\",\"paradas\":[{\"endereco_parada\":\"Rua C\","
                + "\"bairro_parada\":\"Vila\"}]")).contains("Rua A, 1 - Centro, Valinhos\n0,8 km de você\nParada\nRua C - Vila\nDestino"));
        // A ride with no addresses leaves the route list hidden.
        assertFalse(disponivel("").findViewById(R.id.rvRota).isShown());
    }

    @Test
    public void recusas() {
        // A free driver goes ahead even with a waiting request; a busy one is refused.
        guardar("SolicitacaoSetupObj", "{\"solicitacaoEspera\":\"9\"}");
        assertNotNull(disponivel(""));
        // An empty list, a pending object offered as available, and an available list offered as
        // pending are all refused.
        assertEquals(null, oferta(TipoCorridaEnum.DISPONIVEIS, disponiveis()));
        assertEquals(null, oferta(TipoCorridaEnum.DISPONIVEIS, new CorridasPendentesObj.CorridaPendenteJson()));
        assertEquals(null, oferta(TipoCorridaEnum.PENDENTES, disponiveis(corrida(""))));
        RejeitarListSetupObj.getInstance().addSolicitacaoID(app, "rejeitada");
        assertEquals(null, disponivel(",\"id\":\"rejeitada\""));
        RejeitarListSetupObj.getInstance().addEventoSolicitacaoID(app, "e1");
        assertEquals(null, disponivel(""));
        // A ride without the driver's distance is not shown.
        int antes = janelas().size();
        new FloatingAceiteWidget(app, TipoCorridaEnum.DISPONIVEIS, true).notificationCallback(
                disponiveis("{\"id\":\"2\",\"endereco_partida\":\"Rua A\",\"eventoSolicitacaos\":[{\"id\":\"e2\",\"taxistaEventoSolicitacaos\":[]}]}"));
        avancar(500);
        assertEquals(antes, janelas().size());
        TaxiSetupObj.carregar(app).setStatus(StatusTaxiEnum.OCUPADO);
        assertEquals(null, oferta(TipoCorridaEnum.PENDENTES, new CorridasPendentesObj.CorridaPendenteJson()));
    }

    @Test
    public void corridasPendentesEProgramadas() {
        String campos = "{\"id\":\"7\",\"endereco_partida\":\"Rua A\",\"distancia_km\":2.5,\"data\":\"2026-12-24\",\"hora\":\"08:15\"}";
        View pendente = oferta(TipoCorridaEnum.PENDENTES, new Gson().fromJson(campos, CorridasPendentesObj.CorridaPendenteJson.class));
        assertEquals("#7\nPartida\nRua A\n2,5 km de você\nAceitar\n", textos(pendente));
        assertTrue(new FloatingAceiteWidget(app, TipoCorridaEnum.PENDENTES, true).notificationCallback(new CorridasPendentesObj.CorridaPendenteJson()));
        View programada = oferta(TipoCorridaEnum.PROGRAMADAS, new Gson().fromJson(campos, CorridasProgramadasObj.CorridaProgramadaJson.class));
        // A scheduled ride shows neither the distance nor Aceitar.
        assertEquals("#7\nPartida\nRua A\n", textos(programada));
    }
}
