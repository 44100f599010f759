/*
 * Shows an incoming ride offer for the driver to accept or reject, backed by AceiteViewModel
 * through data binding. newInstance packs the ride type id, the ride object and the reject-ignored
 * flag into the arguments; onCreateView reads them and inflates the layout, and onActivityCreated
 * hands them to the view model, loads the route list and registers the fragment as the view
 * model's listener. The view model's accept, reject and finish events come back here and are
 * forwarded to the listeners set by the host, with the fragment removing itself first on accept
 * and reject. When ignored rides are to be rejected, a main-thread countdown removes the fragment
 * and reports finish once the configured wait runs out.
 */
package br.com.dormenex.taxi.drivermachine.taxista.ui.aceite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.databinding.AceiteFragmentBinding;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.dormenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.dormenex.taxi.drivermachine.util.CrashUtil;
import br.com.dormenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Acts as the view model's listener for all three events and relays each one to the host's
 * listener of the matching interface declared below.
 */
public class AceiteFragment extends Fragment implements AceiteViewModel.OnAceitarCallback, AceiteViewModel.OnFinishCallback, AceiteViewModel.OnRejeitarCallback
{
    public static final String INTENT_REJEITAR_IGNORADAS = "br.com.dormenex.drivermachine.tipo.rejeitarignoradas";
    public static final String INTENT_TIPO_CORRIDA = "br.com.dormenex.drivermachine.tipo.corridas";

    private AceiteViewModel mViewModel;

    private AceiteFragmentBinding binding;

    /**
     * Holds the number to show on the next tick; each tick displays it and then decrements it.
     */
    private int                  segundosRestantes;
    /**
     * Cleared only inside the countdown tick, when the count drops below zero or the fragment is
     * no longer added.
     */
    private boolean              contandoSegundosRestantes = false;
    /**
     * Static, so every instance shares it, and each countdown start overwrites it with the
     * configured wait.
     */
    private static       Integer SEGUNDOS_RESTANTES        = 10;

    private boolean rejeitarIgnoradas;

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread, where the binding may be
     * changed.
     */
    private Handler handler;

    private TipoCorridaEnum tipoCorrida;

    private Serializable serializableExtra;

    private OnAceitarCallback   onAceitarCallback;
    private OnRejeitarCallback  onRejeitarCallback;
    private OnFinishCallback    onFinishCallback;

    /**
     * The ride data goes into the arguments Bundle, which is restored when the fragment is
     * recreated, unlike its fields; the ride object travels under Intent.EXTRA_INTENT.
     */
    public static AceiteFragment newInstance(int tipoCorrida, Serializable corrida, boolean rejeitarIgnoradas)
    {
        Bundle args = new Bundle();
        args.putBoolean(AceiteFragment.INTENT_REJEITAR_IGNORADAS, rejeitarIgnoradas);
        args.putInt(AceiteFragment.INTENT_TIPO_CORRIDA, tipoCorrida);
        args.putSerializable(Intent.EXTRA_INTENT, corrida);
        AceiteFragment f = new AceiteFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // An absent type id falls back to 0 before the TipoCorridaEnum lookup.
        this.tipoCorrida = TipoCorridaEnum.getEnumFromID(this.getArguments().getInt(AceiteFragment.INTENT_TIPO_CORRIDA, 0));
        this.serializableExtra = this.getArguments().getSerializable(Intent.EXTRA_INTENT);
        this.rejeitarIgnoradas = this.getArguments().getBoolean(AceiteFragment.INTENT_REJEITAR_IGNORADAS, false);

        // Without a ride the fragment removes itself and reports finish, so onFinishCallback must
        // be set before the view is created; the layout is still inflated and returned afterwards.
        if(this.serializableExtra == null) {
            this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            this.onFinishCallback.onFinish();
        }

        this.binding = DataBindingUtil.inflate(inflater, R.layout.aceite_fragment, container, false);
        this.mViewModel = new ViewModelProvider(this).get(AceiteViewModel.class);
        this.binding.setViewmodel(mViewModel);
        this.binding.setLifecycleOwner(this);

        return this.binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(this.handler == null)
            this.handler = new Handler(Looper.getMainLooper());

        this.mViewModel.updateData(this.getContext(), this.serializableExtra, this.tipoCorrida, this.rejeitarIgnoradas);
        // Needs the bound route list, which exists only after onCreateView has inflated the
        // binding.
        this.mViewModel.carregarRota(this.getContext(), this.binding.rvRota);

        this.mViewModel.setOnFinishCallback(this);
        this.mViewModel.setOnAceitarCallback(this);
        this.mViewModel.setOnRejeitarCallback(this);

        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(this.getContext());

        if(this.rejeitarIgnoradas && !Util.ehVazio(String.valueOf(config.getTempo_espera())))
        {
            this.segundosRestantes = AceiteFragment.SEGUNDOS_RESTANTES = config.getTempo_espera();
            this.contandoSegundosRestantes = true;
            this.contarTempoAceite();
        }
    }

    // Updates the accept button once per second; when time runs out, removes the fragment and finishes.
    private void contarTempoAceite()
    {
        if(this.contandoSegundosRestantes)
        {
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // A removal by accept or reject makes isAdded false, so a pending tick stops
                    // here without touching the view.
                    if(!AceiteFragment.this.contandoSegundosRestantes || !AceiteFragment.this.isAdded())
                    {
                        contandoSegundosRestantes = false;
                        return;
                    }

                    // Post-decrement: the button shows the current value, and the field then drops
                    // by one.
                    binding.btnAceitar.setText(Util.getDynamicString(getContext(), R.string.aceitar_corrida_tempo, new Object[]{segundosRestantes--}));

                    // With a wait of 3, successive ticks show 3, 2, 1 and 0; after showing 0 the
                    // count is -1, so the fourth tick, about four seconds in, takes the removal
                    // branch.
                    contandoSegundosRestantes = segundosRestantes >= 0;
                    if(contandoSegundosRestantes)
                    {
                        contarTempoAceite();
                    }
                    else
                    {
                        // The count may end after the activity has saved its state (the app in the
                        // background), so the removal may lose that state and onFinish still runs.
                        try
                        {
                            serializableExtra = null;
                            getActivity().getSupportFragmentManager().beginTransaction().remove(AceiteFragment.this).commitAllowingStateLoss();
                            onFinishCallback.onFinish();
                        }
                        catch (IllegalStateException e)
                        {
                            CrashUtil.logException(e);
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onAceitar(@NonNull String id, boolean ticket, boolean voucher)
    {
        // Removal comes before forwarding and also stops any pending countdown tick at its isAdded
        // check.
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        this.onAceitarCallback.onAceitar(id, ticket, voucher);
    }

    /**
     * Unlike accept and reject, finish does not remove the fragment here; it only forwards the
     * event.
     */
    public void onFinish()
    {
        this.onFinishCallback.onFinish();
    }

    public void onRejeitar(@NonNull String corridaId)
    {
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        this.onRejeitarCallback.onRejeitar(corridaId);
    }

    /**
     * Each forward calls its host listener without a check, so the host sets all three before the
     * view model can raise events.
     */
    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback)
    {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback)
    {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback)
    {
        this.onFinishCallback = onFinishCallback;
    }

    /**
     * Implemented by the host; each method matches the view model callback of the same name.
     */
    public interface OnAceitarCallback
    {
        void onAceitar(@NonNull String id, boolean ticket, boolean voucher);
    }

    public interface OnRejeitarCallback
    {
        void onRejeitar(@NonNull String corridaId);
    }

    public interface OnFinishCallback
    {
        void onFinish();
    }
}
