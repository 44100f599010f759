/*
 * Fills the offer screen from one ride and exposes the result as LiveData texts and button flags
 * for the view to observe. updateData must run first: it stores the ride that carregarRota,
 * aceitar and rejeitar later read, and until it has stored one those calls do nothing. The buttons
 * depend on the stored taxi status and the waiting request slot, read when updateData runs, so a
 * status change later does not update them until updateData is called again. Actions go out
 * through three callbacks the screen sets, one of each kind.
 */
package br.com.dormenex.taxi.drivermachine.taxista.ui.aceite;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.obj.Rota;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridaBaseJson;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.dormenex.taxi.drivermachine.obj.json.ParadaObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dormenex.taxi.drivermachine.taxista.adapters.RotaAdapter;
import br.com.dormenex.taxi.drivermachine.util.CrashUtil;
import br.com.dormenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the in-app offer shows, filled by the overlay's rules, and its accept, reject and close
 * actions. An empty text hides its row.
 */
public class AceiteViewModel extends ViewModel {
    /**
     * Must match the server's text exactly, including the accent and the colon, or the observation
     * is shown unchanged.
     */
    private static final String TARIFA_DINAMICA = "Tarifa dinâmica:";

    /**
     * Public so a layout can bind to them; setValue is used throughout, so updateData must run on
     * the main thread.
     */
    public final MutableLiveData<String> os = new MutableLiveData<>();
    public final MutableLiveData<String> valorGanho = new MutableLiveData<>();
    public final MutableLiveData<String> estimativaKm = new MutableLiveData<>();
    public final MutableLiveData<String> paradas = new MutableLiveData<>();
    public final MutableLiveData<String> descontos = new MutableLiveData<>();
    public final MutableLiveData<String> observacao = new MutableLiveData<>();
    public final MutableLiveData<String> textoAceitar = new MutableLiveData<>();
    public final MutableLiveData<Boolean> exibirAceitar = new MutableLiveData<>();
    public final MutableLiveData<Boolean> exibirRejeitar = new MutableLiveData<>();

    /**
     * Null until updateData receives a CorridaBaseJson; a later call with any other type keeps the
     * previous ride and all previous texts.
     */
    private CorridaBaseJson corrida;
    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;
    private OnFinishCallback onFinishCallback;

    public void updateData(Context ctx, Serializable corrida, TipoCorridaEnum tipoCorrida, boolean rejeitarIgnoradas) {
        if (!(corrida instanceof CorridaBaseJson)) return;
        CorridaBaseJson c = this.corrida = (CorridaBaseJson) corrida;
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        os.setValue("#" + c.getId());
        // A zero or negative earning gives an empty text, which hides the row; 32.5 with the
        // symbol R$ gives "R$ 32,50".
        valorGanho.setValue(c.getValor_ganho() > 0 ? Util.formatarMoeda(c.getValor_ganho(), config.getSiglaMoeda()) : "");
        // 7.4 becomes "7,4 km" in the Brazilian locale; 0 gives an empty text.
        estimativaKm.setValue(Util.formatarDistanciaKm(c.getEstimativa_km()));
        // The stop count arrives as a string; blank or "null" counts as 0, and a non-numeric value
        // throws NumberFormatException out of updateData.
        int qtdParadas = Util.ehVazio(c.getQtd_paradas()) ? 0 : Integer.parseInt(c.getQtd_paradas());
        // One stop uses the singular text, more than one the plural, and 0 or a negative count an
        // empty text.
        paradas.setValue(qtdParadas == 1 ? ctx.getString(R.string.qtd_parada, qtdParadas)
                : qtdParadas > 1 ? ctx.getString(R.string.qtd_paradas, qtdParadas) : "");
        float desconto = c.getPerc_desconto() == null ? 0 : c.getPerc_desconto();
        // The cast truncates the percentage, so 10.9 shows as 10.
        descontos.setValue(desconto == 0 ? "" : ctx.getString(R.string.valor_off_2, (int) desconto));
        observacao.setValue(separarFator(ctx, c.getObservacao()));

        boolean programada = tipoCorrida == TipoCorridaEnum.PROGRAMADAS;
        boolean livre = TaxiSetupObj.carregar(ctx).getStatus() != StatusTaxiEnum.OCUPADO;
        // Waiting is open only while the driver is OCUPADO with no waiting request, and never for
        // a scheduled ride.
        boolean emEspera = SolicitacaoSetupObj.carregar(ctx).isDisponivelSolicitacaoEmEspera(ctx) && !programada;
        // && binds before ||: a free driver may accept anything but a scheduled ride, and a busy
        // driver only while waiting is open, so a scheduled ride never shows accept.
        exibirAceitar.setValue(emEspera || livre && !programada);
        // Reject needs waiting open or a free driver on an available ride: a free driver on a
        // pending ride sees accept alone, and a busy driver with a request already waiting sees
        // neither button.
        exibirRejeitar.setValue(emEspera || livre && tipoCorrida == TipoCorridaEnum.DISPONIVEIS);
        // With a countdown the button starts at the whole wait, as the overlay's does.
        Integer tempoEspera = config.getTempo_espera();
        // With tempo_espera 2 and rejeitarIgnoradas true the button starts from the
        // aceitar_corrida_tempo text with 2; a null tempo_espera keeps the plain text even when
        // rejeitarIgnoradas is true.
        textoAceitar.setValue(rejeitarIgnoradas && tempoEspera != null
                ? ctx.getString(R.string.aceitar_corrida_tempo, tempoEspera) : ctx.getString(R.string.aceitar_corrida));
    }

    /**
     * A dynamic fare above 1 goes on its own line above the rest of the observation.
     */
    private static String separarFator(Context ctx, String observacao) {
        // Null, blank and observations without the marker come back as they were.
        if (Util.ehVazio(observacao) || !observacao.contains(TARIFA_DINAMICA)) return observacao;
        // The lazy match removes every marker up to its nearest following x, so the rest keeps the
        // other text.
        String resto = observacao.replaceAll(TARIFA_DINAMICA + "(.*?)x", "").trim();
        try {
            int inicio = observacao.indexOf(TARIFA_DINAMICA) + TARIFA_DINAMICA.length();
            // The factor comes from the first marker only; with no x after it, substring throws
            // and the catch below returns the rest.
            String fator = observacao.substring(inicio, observacao.indexOf("x", inicio)).trim();
            // A decimal comma is turned into a point, so "1,5" parses as 1.5; text holding both a
            // comma and a point is left as it is and may fail to parse.
            if (fator.contains(",") && !fator.contains(".")) fator = fator.replace(",", ".");
            Double valor = Double.parseDouble(fator);
            // For "Tarifa dinâmica: 1,5x Passageiro com bagagem" the factor is 1.5, so the
            // dinamica_observacao line built with "1.5" comes first and "Passageiro com bagagem"
            // follows on the next line.
            if (valor > 1) {
                String dinamica = ctx.getString(R.string.dinamica_observacao, String.valueOf(valor));
                return Util.ehVazio(resto) ? dinamica : dinamica + "\n" + resto;
            }
        } catch (RuntimeException e) {
            CrashUtil.logException(e);
        }
        // A factor of 1 or below, or one that fails to parse, drops the marker and keeps only the
        // rest.
        return resto;
    }

    public void carregarRota(Context ctx, RecyclerView rvRota) {
        // Does nothing until updateData has stored a ride.
        if (corrida == null) return;
        ArrayList<Rota> rotas = new ArrayList<>();
        if (!Util.ehVazio(corrida.getEndereco_partida())) {
            String endereco = corrida.getEndereco_partida();
            if (!Util.ehVazio(corrida.getBairro_partida())) endereco += " - " + corrida.getBairro_partida();
            String cidade = corrida.getNome_cidade_partida();
            // The city is added only when it differs, ignoring case, from the configured city, so
            // a ride in another city reads "street - district, city".
            if (!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(ConfiguracaoTaxistaSetupObj.carregar(ctx).getNomeCidadeBandeira())) {
                endereco += ", " + cidade;
            }
            rotas.add(rota(endereco, Rota.ENDERECO_PARTIDA));
        }
        // Listed stops get one row each; without a list, a positive stop count gives a single row
        // with an empty address, which RotaAdapter fills with the count text.
        if (corrida.getParadas() != null && !corrida.getParadas().isEmpty()) {
            for (ParadaObj parada : corrida.getParadas()) {
                rotas.add(rota(parada.getEndereco_parada() + " - " + parada.getBairro_parada(), Rota.ENDERECO_PARADA));
            }
        } else if (corrida.getQtd_paradas_rota() > 0) {
            rotas.add(rota("", Rota.ENDERECO_PARADA));
        }
        if (!Util.ehVazio(corrida.getEndereco_desejado())) {
            rotas.add(rota(corrida.getEndereco_desejado() + " - " + corrida.getBairro_desejado(), Rota.ENDERECO_DESTINO));
        }

        // With no start, stops or destination the list is hidden and no adapter is set.
        if (rotas.isEmpty()) {
            rvRota.setVisibility(View.GONE);
            return;
        }
        rvRota.setLayoutManager(new LinearLayoutManager(ctx));
        // Passes qtd_paradas_rota, the route's count, not the qtd_paradas string used for the stop
        // row in updateData.
        rvRota.setAdapter(new RotaAdapter(ctx, R.layout.list_rota_floating_aceite_row, corrida.getQtd_paradas_rota(), rotas,
                corrida.getNomeEmpresa(), distanciaTaxista(), corrida.getTipo_operacao(), corrida.isRetorno()));
    }

    private static Rota rota(String endereco, int tipo) {
        Rota rota = new Rota();
        rota.setEndereco(endereco);
        rota.setTipo(tipo);
        return rota;
    }

    /**
     * The driver's distance to the start: the first driver entry of the first event for an
     * available ride, the ride's own for a pending one, none for a scheduled one.
     */
    private double distanciaTaxista() {
        Double distancia = null;
        if (corrida instanceof CorridasPendentesObj.CorridaPendenteJson) {
            distancia = ((CorridasPendentesObj.CorridaPendenteJson) corrida).getDistancia_km();
        } else if (corrida instanceof CorridasDisponiveisObj.CorridaJson) {
            CorridasDisponiveisObj.EventoSolicitacao[] eventos = ((CorridasDisponiveisObj.CorridaJson) corrida).getEventoSolicitacaos();
            // Checks that there is an event and that its first event has a driver entry before
            // reading index 0.
            if (eventos != null && eventos.length > 0 && eventos[0].getTaxistaEventoSolicitacaos().length > 0) {
                distancia = eventos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km();
            }
        }
        // A missing distance becomes 0, which RotaAdapter leaves out of the start row.
        return distancia == null ? 0 : distancia;
    }

    public void aceitar() {
        if (onAceitarCallback != null && corrida != null) {
            // Sends the ride id along with its ticket and voucher flags, so the receiver does not
            // need the ride object.
            onAceitarCallback.onAceitar(corrida.getId(), corrida.isPedido_via_ticket(), corrida.isPedido_via_voucher());
        }
    }

    public void rejeitar() {
        // Does nothing without a callback or before a ride is stored.
        if (onRejeitarCallback != null && corrida != null) onRejeitarCallback.onRejeitar(corrida.getId());
    }

    public void fechar() {
        // Unlike accept and reject, closing needs no stored ride.
        if (onFinishCallback != null) onFinishCallback.onFinish();
    }

    /**
     * Each setter replaces the previous callback; the ViewModel holds only one of each kind.
     */
    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    public interface OnAceitarCallback {
        void onAceitar(@NonNull String id, boolean ticket, boolean voucher);
    }

    public interface OnRejeitarCallback {
        void onRejeitar(@NonNull String corridaId);
    }

    public interface OnFinishCallback {
        void onFinish();
    }
}
