/*
 * Stored driver settings loaded through SharedObj. It has no setters, so its values come from the
 * saved JSON or the field defaults.
 */
package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;

public class ConfiguracaoTaxistaSetupObj extends SharedObj {
    /**
     * Seconds an offer stays open; null means no countdown.
     */
    private Integer tempo_espera;
    /**
     * Kept unless the saved JSON holds another value, since a missing key leaves the default in
     * place.
     */
    private String siglaMoeda = "R$";
    private String nomeCidadeBandeira;

    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        return carregar(ctx, ConfiguracaoTaxistaSetupObj.class);
    }

    public Integer getTempo_espera() {
        return tempo_espera;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public String getNomeCidadeBandeira() {
        return nomeCidadeBandeira;
    }
}
