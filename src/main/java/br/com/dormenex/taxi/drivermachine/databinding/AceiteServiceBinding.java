/*
 * Looks up the views of the accept offer layout by id once, in the constructor, and keeps them in
 * public final fields for AceiteFragmentBinding. bind is the only way to create an instance, and
 * each call looks the views up again.
 */
package br.com.dormenex.taxi.drivermachine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dormenex.taxi.drivermachine.R;

/**
 * The views of layout aceite_service, written by hand as the binding compiler would generate them.
 */
public class AceiteServiceBinding {
    /**
     * The container whose tap closes the offer in AceiteFragmentBinding.
     */
    public final RelativeLayout clBackground;
    public final TextView txtOS;
    public final TextView txtValorGanho;
    /**
     * llEstimativaKm, llParadas, llDescontos and rlObservacao are the rows that
     * AceiteFragmentBinding hides when their text is empty.
     */
    public final LinearLayout llEstimativaKm;
    public final TextView txtEstimativaKm;
    public final LinearLayout llParadas;
    public final TextView txtParadas;
    public final LinearLayout llDescontos;
    public final TextView txtDescontos;
    public final RelativeLayout rlObservacao;
    public final TextView txtObservacao;
    public final ImageView imgExpandir;
    /**
     * The route list, also exposed as rvRota on AceiteFragmentBinding.
     */
    public final RecyclerView rvRota;
    public final Button btnAceitar;
    public final Button btnRejeitar;

    /**
     * findViewById returns null for an id not in root's view tree, so root must contain every one
     * of these ids for the fields to be usable.
     */
    private AceiteServiceBinding(View root) {
        clBackground = root.findViewById(R.id.clBackground);
        txtOS = root.findViewById(R.id.txtOS);
        txtValorGanho = root.findViewById(R.id.txtValorGanho);
        llEstimativaKm = root.findViewById(R.id.llEstimativaKm);
        txtEstimativaKm = root.findViewById(R.id.txtEstimativaKm);
        llParadas = root.findViewById(R.id.llParadas);
        txtParadas = root.findViewById(R.id.txtParadas);
        llDescontos = root.findViewById(R.id.llDescontos);
        txtDescontos = root.findViewById(R.id.txtDescontos);
        rlObservacao = root.findViewById(R.id.rlObservacao);
        txtObservacao = root.findViewById(R.id.txtObservacao);
        imgExpandir = root.findViewById(R.id.imgExpandir);
        rvRota = root.findViewById(R.id.rvRota);
        btnAceitar = root.findViewById(R.id.btnAceitar);
        btnRejeitar = root.findViewById(R.id.btnRejeitar);
    }

    public static AceiteServiceBinding bind(View root) {
        return new AceiteServiceBinding(root);
    }
}
