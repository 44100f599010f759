/*
 * Binds the accept offer layout by hand. The constructor finds the views through
 * AceiteServiceBinding. executeBindings runs when a view model is set: it observes each LiveData
 * of AceiteViewModel with the lifecycle owner and wires the accept, reject and background taps to
 * aceitar, rejeitar and fechar.
 */
package br.com.dormenex.taxi.drivermachine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dormenex.taxi.drivermachine.taxista.ui.aceite.AceiteViewModel;
import br.com.dormenex.taxi.drivermachine.util.Util;

/**
 * The binding of layout aceite_fragment (the offer of aceite_service, included), written by hand
 * as the binding compiler would generate it: it shows the view model's values and sends the taps to
 * its actions.
 */
public class AceiteFragmentBinding extends ViewDataBinding {
    /**
     * The included offer views; btnAceitar and rvRota are shortcuts into them.
     */
    public final AceiteServiceBinding aceite;
    public final Button btnAceitar;
    public final RecyclerView rvRota;
    private AceiteViewModel viewmodel;

    private AceiteFragmentBinding(View root) {
        super(root);
        aceite = AceiteServiceBinding.bind(root);
        btnAceitar = aceite.btnAceitar;
        rvRota = aceite.rvRota;
    }

    public static AceiteFragmentBinding bind(View root) {
        return new AceiteFragmentBinding(root);
    }

    public void setViewmodel(AceiteViewModel viewmodel) {
        this.viewmodel = viewmodel;
        // Bindings run right away; if no lifecycle owner is set yet, executeBindings returns
        // without observing or wiring anything.
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        LifecycleOwner owner = getLifecycleOwner();
        // Without both a view model and an owner, no observer or click listener is attached.
        if (viewmodel == null || owner == null) return;

        // txtOS and txtValorGanho are passed as their own row, so the text itself hides when
        // empty, while the other values hide their whole row.
        mostrar(owner, viewmodel.os, aceite.txtOS, aceite.txtOS);
        mostrar(owner, viewmodel.valorGanho, aceite.txtValorGanho, aceite.txtValorGanho);
        mostrar(owner, viewmodel.estimativaKm, aceite.txtEstimativaKm, aceite.llEstimativaKm);
        mostrar(owner, viewmodel.paradas, aceite.txtParadas, aceite.llParadas);
        mostrar(owner, viewmodel.descontos, aceite.txtDescontos, aceite.llDescontos);
        mostrar(owner, viewmodel.observacao, aceite.txtObservacao, aceite.rlObservacao);
        viewmodel.textoAceitar.observe(owner, btnAceitar::setText);
        viewmodel.exibirAceitar.observe(owner, exibir -> btnAceitar.setVisibility(exibir ? View.VISIBLE : View.GONE));
        viewmodel.exibirRejeitar.observe(owner, exibir -> aceite.btnRejeitar.setVisibility(exibir ? View.VISIBLE : View.GONE));

        btnAceitar.setOnClickListener(view -> viewmodel.aceitar());
        aceite.btnRejeitar.setOnClickListener(view -> viewmodel.rejeitar());
        // A tap on clBackground closes the offer through fechar, without accepting or rejecting.
        aceite.clBackground.setOnClickListener(view -> viewmodel.fechar());
    }

    /**
     * Sets the text on each change and hides linha when Util.ehVazio judges the value empty; for
     * example, an empty observacao hides rlObservacao.
     */
    private static void mostrar(LifecycleOwner owner, LiveData<String> valor, TextView texto, View linha) {
        valor.observe(owner, novo -> {
            texto.setText(novo);
            linha.setVisibility(Util.ehVazio(novo) ? View.GONE : View.VISIBLE);
        });
    }
}
