/*
 * Holds the driver's work status and id, read through SharedObj's carregar; a new instance starts
 * as LIVRE.
 */
package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;

public class TaxiSetupObj extends SharedObj {
    private StatusTaxiEnum status = StatusTaxiEnum.LIVRE;
    private String taxistaID;

    public static TaxiSetupObj carregar(Context ctx) {
        return carregar(ctx, TaxiSetupObj.class);
    }

    public StatusTaxiEnum getStatus() {
        return status;
    }

    /**
     * Changes only this instance and does not call salvar, so the caller must save it for the
     * status to persist.
     */
    public void setStatus(StatusTaxiEnum status) {
        this.status = status;
    }

    public String getTaxistaID() {
        return taxistaID;
    }
}
