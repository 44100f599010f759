package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;

/**
 * The driver's ride: the one won last, and a request waiting to follow it.
 */
public class SolicitacaoSetupObj extends SharedObj {
    /**
     * The request time of the offer on screen, kept until an accept is won.
     */
    private static String horaSolicitacao;
    private String solicitacaoEspera;
    private boolean corridaCoorporativa;
    private DetalhesCorridaJson corrida;
    private String km;
    private String sec;
    private String timestampSolicitacao;

    public static SolicitacaoSetupObj carregar(Context ctx) {
        return carregar(ctx, SolicitacaoSetupObj.class);
    }

    public static String getHoraSolicitacao() {
        return horaSolicitacao;
    }

    public static void setHoraSolicitacao(String hora) {
        horaSolicitacao = hora;
    }

    public String getSolicitacaoEspera() {
        return solicitacaoEspera;
    }

    /**
     * A busy driver may take one more ride to follow the current one while none waits.
     */
    public boolean isDisponivelSolicitacaoEmEspera(Context ctx) {
        return solicitacaoEspera == null && TaxiSetupObj.carregar(ctx).getStatus() == StatusTaxiEnum.OCUPADO;
    }

    public void updateFromDetalhesCorrida(Context ctx, DetalhesCorridaJson json) {
        corrida = json;
        salvar(ctx);
    }

    public DetalhesCorridaJson getCorrida() {
        return corrida;
    }

    public void setCorridaCoorporativa(boolean corridaCoorporativa) {
        this.corridaCoorporativa = corridaCoorporativa;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public String getTimestampSolicitacao() {
        return timestampSolicitacao;
    }

    public void setTimestampSolicitacao(String timestampSolicitacao) {
        this.timestampSolicitacao = timestampSolicitacao;
    }
}
