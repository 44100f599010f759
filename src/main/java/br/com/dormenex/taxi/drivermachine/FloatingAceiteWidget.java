/*
 * Shows an incoming ride offer as a full-screen system overlay and sends the driver's accept or
 * reject to the server. The message controller passes each notification to notificationCallback.
 * That method picks one ride of the configured kind into one of three fields, and every getter
 * reads whichever field tipoCorrida selects, so a ride must be chosen before the screen is built.
 * exibirTelaAceite inflates and fills the view, can start a countdown, and adds the window; doStop
 * fades it out and removes it. An accept goes through AceitarCorridaService, whose reply leads to
 * a wait, defeat or victory path, with protected hooks and callbacks that subclasses can take
 * over.
 */
package br.com.dormenex.taxi.drivermachine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dormenex.taxi.drivermachine.databinding.AceiteServiceBinding;
import br.com.dormenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.dormenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.dormenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.dormenex.taxi.drivermachine.obj.Rota;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.dormenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.dormenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.dormenex.taxi.drivermachine.obj.json.ParadaObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dormenex.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.dormenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.dormenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.dormenex.taxi.drivermachine.taxista.adapters.RotaAdapter;
import br.com.dormenex.taxi.drivermachine.util.CrashUtil;
import br.com.dormenex.taxi.drivermachine.util.ManagerUtil;
import br.com.dormenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives ride notifications as a solicitation receiver and handles taps on its own accept,
 * reject and background views as the click listener.
 */
public class FloatingAceiteWidget implements ISolicitacaoReceiver, View.OnClickListener {
    /**
     * Seconds before an unanswered offer closes itself. exibirTelaAceite overwrites it with the
     * driver's configured waiting time, and because it is static, the new value is seen by every
     * instance.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    /**
     * Bound to the most recently inflated overlay view and rebound on each display.
     */
    private AceiteServiceBinding binding;
    /**
     * Root of the overlay. It is null before the first display and again once the fade-out has
     * removed it; doStop and the countdown check it to know whether anything is on screen.
     */
    private View view;
    private final Context ctx;
    /**
     * Set by exibirTelaAceite and used by doStop for removal. doStop returns before touching it
     * while view is null.
     */
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    /**
     * Settings copies reloaded on every display; the isExibir checks and the timed resend in
     * aceitarCorrida(int) read these copies.
     */
    private FcmConfigObj configObj;
    private TaxiSetupObj taxiObj;
    private SolicitacaoSetupObj solObj;
    /**
     * Fixed at construction. Selects which of the three chosen-ride fields every getter reads.
     */
    private TipoCorridaEnum tipoCorrida;
    /**
     * Events of the chosen available ride. The id of the first event is checked against the reject
     * list; only available rides set this.
     */
    private CorridasDisponiveisObj.EventoSolicitacao[] eventos;
    /**
     * Created once by prepararAceitarCorridaService and reused by later displays of this instance.
     */
    protected AceitarCorridaService aceitarService = null;
    /**
     * True while an accept request is in flight, so repeated taps or a timed resend do not send a
     * second one.
     */
    private boolean aceitandoCorrida = false;
    /**
     * Fade length in ms, also used as the delay before the faded view is removed.
     */
    private int ANIMATION_DURATION = 200;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    /**
     * Only the field matching tipoCorrida is read by the getters; verificarAptoAceite fills it.
     */
    private CorridasDisponiveisObj.CorridaJson corridaEscolhidaDisponivel = null;
    private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente = null;
    private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;
    private RotaAdapter rotaAdapter;
    /**
     * Uptime in ms from SystemClock.elapsedRealtime when the window was added, reset to 0 on
     * removal; onClick compares taps against it.
     */
    private long startingTime = 0;
    /**
     * Set at the start of exibirTelaAceite. It is cleared by a forced stop, a defeat or a failed
     * display. While true, notificationCallback builds no second screen.
     */
    private boolean isExibindoAceite = false;
    private OnFinishCallback onFinishCallback;
    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;
    /**
     * Marker searched for in the observation to find the surge factor. getObservacaoSemFator
     * repeats the same text inside its regex, so both must change together.
     */
    private String tarifaDinamicaHardCoded = "Tarifa dinâmica:";
    /**
     * Bound to the main looper, so the countdown, the delayed removal and server replies all run
     * on the thread that may touch views and show toasts.
     */
    private Handler handler;
    /**
     * When true, rides already on the reject list are filtered out and the countdown runs.
     */
    private boolean rejeitarIgnoradas;
    /**
     * Value shown on the accept button, lowered by one each second.
     */
    private int segundosRestantes;
    /**
     * Kept as a single Runnable instance so that handler.removeCallbacks in doStop cancels exactly
     * the pending countdown tick.
     */
    private final Runnable contarTempo = this::contarTempoAceite;

    /**
     * Registers with the message controller immediately, so notificationCallback can run before
     * any screen has been shown.
     */
    public FloatingAceiteWidget(final Context context, final TipoCorridaEnum tipoCorrida, boolean rejeitarIgnoradas) {
        ctx = context;
        this.tipoCorrida = tipoCorrida;
        this.rejeitarIgnoradas = rejeitarIgnoradas;
        handler = new Handler(Looper.getMainLooper());

        MessageController.getInstance(context).addClientReceiver(this);
    }

    /**
     * Each tick shows the current value, then decrements it and reschedules in 1 s. Starting from
     * 10, the button reads 10, 9, … 1, and the eleventh tick, about 10 s later, finds 0 and closes
     * the overlay. If view is already null, the loop simply ends without rescheduling.
     */
    private void contarTempoAceite() {
        if (segundosRestantes <= 0) {
            if (view != null) {
                doStop();
            }
        } else {
            binding.btnAceitar.setText(ctx.getString(R.string.aceitar_corrida_tempo, segundosRestantes--));
            handler.postDelayed(contarTempo, 1000);
        }
    }

    /**
     * Forced stop, which also clears isExibindoAceite.
     */
    public void doStop() {
        doStop(true);
    }

    /**
     * With forcar false, the showing flag keeps its value, so the ride still counts as on screen
     * while its view closes; the wait path relies on this to block a new offer. The owner's finish
     * callback runs whenever a view exists, attached or not.
     */
    public void doStop(boolean forcar) {
        // Stays true only when it was true and forcar is false: true && !false is true, while
        // anything && !true is false.
        isExibindoAceite =  isExibindoAceite && !forcar;
        // A closed overlay stops its countdown, so the next one starts its own alone.
        handler.removeCallbacks(contarTempo);
        if (view == null) return;

        // Only a view that was added to the window manager has a window token, so only such a view
        // is faded and removed; an inflated but never-added view is left alone.
        if (view.getWindowToken() != null) {
            view.animate().setDuration(ANIMATION_DURATION).alpha(0);

            // The view is removed only after the 200 ms fade has finished. The runnable rechecks
            // the view that faded, not a newer one shown in the meantime, because another doStop
            // may have removed it in the meantime, and removing it twice would throw.
            final View fechando = view;
            handler.postDelayed(() -> {
                if (fechando.getParent() == null)
                    return;

                wm.removeView(fechando);
                if (view == fechando) {
                    view = null;
                    startingTime = 0;
                }
            }, ANIMATION_DURATION);
        }

        if (onFinishCallback != null)
            onFinishCallback.onFinish();
    }

    /**
     * Returns false to decline a notification: when the taxi is not free and a request is already
     * waiting, or when verificarAptoAceite rejects it. Synchronized, so two notifications on this
     * instance pick rides one at a time.
     */
    @Override
    public synchronized boolean notificationCallback(Object objeto) {
        solObj = SolicitacaoSetupObj.carregar(ctx);
        taxiObj = TaxiSetupObj.carregar(ctx);
        if (taxiObj.getStatus() != StatusTaxiEnum.LIVRE && solObj.getSolicitacaoEspera() != null) {
            return false;
        }

        if (!verificarAptoAceite(objeto)) return false;
        // When a screen is already showing, the notification still counts as handled, but no
        // second window is built.
        if (!isExibindoAceite) exibirTelaAceite();

        return true;
    }

    public boolean isExibindoAceite() {
        return isExibindoAceite;
    }

    /**
     * Sets the showing flag first, so notifications arriving during the build do not start another
     * one. Any exception while building or adding the window is printed and clears the flag, so
     * nothing is left marked as showing.
     */
    public void exibirTelaAceite() {
        isExibindoAceite = true;
        try {
            wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Before Android O (API 26) an overlay uses TYPE_PHONE; from O on, apps must use
            // TYPE_APPLICATION_OVERLAY.
            int tipoDeJanela = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_PHONE
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            // Inflated without a parent because the window manager, not a view tree, hosts it; its
            // layout params are passed to addView.
            view = LayoutInflater.from(ctx).inflate(R.layout.aceite_service, null);

            int larguraDaTela = RelativeLayout.LayoutParams.MATCH_PARENT;
            int alturaDaView = RelativeLayout.LayoutParams.MATCH_PARENT;

            // The window takes no focus and lets touches outside it pass through to what is below.
            // It can still appear over the lock screen and turn the screen on.
            int layoutFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params = new WindowManager.LayoutParams(larguraDaTela, alturaDaView, tipoDeJanela, layoutFlag, PixelFormat.TRANSLUCENT);

            view.setLayoutParams(params);

            // Must run before any accept, so that aceitarService exists when onClick or the timed
            // resend sends.
            prepararAceitarCorridaService();

            binding = AceiteServiceBinding.bind(view);

            configObj = FcmConfigObj.carregar(ctx);
            taxiObj = TaxiSetupObj.carregar(ctx);
            solObj = SolicitacaoSetupObj.carregar(ctx);
            // Stored statically so vitoriaAceite can stamp the ride later. getDataHoraSolicitacao
            // gives null for scheduled rides.
            SolicitacaoSetupObj.setHoraSolicitacao(getDataHoraSolicitacao());
            configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(ctx);

            preencherInformacoes();
            // A ride without the driver's distance was closed while being filled in.
            if (!isExibindoAceite) return;

            binding.btnRejeitar.setOnClickListener(this);
            binding.btnAceitar.setOnClickListener(this);
            binding.clBackground.setOnClickListener(this);

            // The countdown runs only when ignored rides are rejected; it uses the driver's
            // configured waiting time in seconds.
            if (rejeitarIgnoradas && !Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                SEGUNDOS_RESTANTES = configTaxistaObj.getTempo_espera();
                segundosRestantes = SEGUNDOS_RESTANTES;
                contarTempoAceite();
            }

            // Adds the window only while this view has none. It starts fully transparent and fades
            // in over 200 ms, and the add time is recorded for the tap guard in onClick.
            if (view.getWindowToken() == null) {
                view.setAlpha(0);
                wm.addView(view, params);
                view.animate().alpha(1).setDuration(ANIMATION_DURATION);

                startingTime = SystemClock.elapsedRealtime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isExibindoAceite = false;
        }
    }

    /**
     * Chooses the ride to show from the notification and decides whether it may be shown. Without
     * overlay permission, or with a null object, it returns true without choosing anything. For
     * available rides only the first entry of the list is taken, while pending and scheduled rides
     * arrive as the ride object itself. An object whose type does not match tipoCorrida returns
     * false.
     */
    private boolean verificarAptoAceite(Object objeto) {
        if (!ManagerUtil.hasSystemOverlayPermission(ctx)) return true;
        if (objeto == null) return true;

        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS && objeto instanceof CorridasDisponiveisObj) {
            CorridasDisponiveisObj disponiveisObj = (CorridasDisponiveisObj) objeto;
            if (disponiveisObj.getResponse().getDisponiveis().length == 0) return false;

            CorridasDisponiveisObj.CorridaJson json = disponiveisObj.getResponse().getDisponiveis()[0];
            if (json == null) return false;
            this.corridaEscolhidaDisponivel = json;
            eventos = corridaEscolhidaDisponivel.getEventoSolicitacaos();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES && objeto instanceof CorridasPendentesObj.CorridaPendenteJson) {
            this.corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) objeto;
        } else if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS && objeto instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
            this.corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) objeto;
        } else {
            return false;
        }

        // With rejeitarIgnoradas, a ride is dropped when its id, or the id of its first event, is
        // on the persisted reject list that the reject button and derrotaAceite fill.
        if (!rejeitarIgnoradas) return true;

        RejeitarListSetupObj setupObj = RejeitarListSetupObj.getInstance();
        return !setupObj.isSolicitacaoIDRejected(getId())
                && (eventos == null || eventos.length == 0 || !setupObj.isEventoSolicitacaoIDRejected(eventos[0].getId()));
    }

    /**
     * Writes every field of the bound view from the chosen ride, hides sections that have no data,
     * and persists solObj with the corporate flag.
     */
    private void preencherInformacoes() {
        // A zero or negative amount leaves the text empty, and the empty text hides txtValorGanho
        // below.
        String valorGanho = getValorGanho() > 0 ? Util.formatarMoeda(getValorGanho(), ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda()) : "";

        String qtdParadas = "";
        // "1" gives the singular string and "3" the plural. A non-numeric value makes parseInt
        // throw, which reaches the catch in exibirTelaAceite before the window is added.
        if (!Util.ehVazio(getQtdParadas())) {
            int paradas = Integer.parseInt(getQtdParadas());
            if (paradas == 1) {
                qtdParadas = ctx.getString(R.string.qtd_parada, paradas);
            } else if (paradas > 1) {
                qtdParadas = ctx.getString(R.string.qtd_paradas, paradas);
            }
        }

        // An empty formatted distance hides llEstimativaKm.
        String estimativaKm = Util.formatarDistanciaKm(getEstimativaKm());

        binding.txtValorGanho.setVisibility(Util.ehVazio(valorGanho) ? View.GONE : View.VISIBLE);
        binding.llEstimativaKm.setVisibility(Util.ehVazio(estimativaKm) ? View.GONE : View.VISIBLE);
        binding.llParadas.setVisibility(Util.ehVazio(getQtdParadas()) ? View.GONE : View.VISIBLE);
        binding.llDescontos.setVisibility(getPercDesconto() == 0 ? View.GONE : View.VISIBLE);
        binding.btnAceitar.setVisibility(isExibirAceitar() ? View.VISIBLE : View.GONE);
        binding.btnRejeitar.setVisibility(isExibirRejeitar() ? View.VISIBLE : View.GONE);

        // The surge marker is stripped from the text and shown again as its own line. For example,
        // "Tarifa dinâmica: 1,5x Levar troco" becomes the dinamica_observacao text with 1.5, a
        // newline, then "Levar troco".
        String observacao = getObservacaoSemFator();

        Double fatorObs = getFatorPelaObservacao();
        // Only factors above 1 are shown. A factor of 1.0 disappears together with its marker,
        // because the stripped text is used either way.
        if (fatorObs != null && fatorObs > 1) {
            String dinamicaObservacao = ctx.getString(R.string.dinamica_observacao, String.valueOf(fatorObs));
            observacao = !Util.ehVazio(observacao) ? dinamicaObservacao + "\n" + observacao : dinamicaObservacao;
        }

        binding.rlObservacao.setVisibility(Util.ehVazio(observacao) ? View.GONE : View.VISIBLE);
        binding.txtObservacao.setText(observacao);
        // Checked 100 ms later, so the text has been laid out before testing for an ellipsis. When
        // it is cut off, tapping the block switches between 2 and 10 lines and rotates the arrow.
        handler.postDelayed(() -> {
            if (Util.hasEllipsis(binding.txtObservacao)) {
                binding.imgExpandir.setVisibility(View.VISIBLE);
                binding.rlObservacao.setOnClickListener(view -> {
                    if (binding.txtObservacao.getMaxLines() == 2) {
                        binding.txtObservacao.setMaxLines(10);
                        binding.imgExpandir.animate().rotation(90f);
                    } else {
                        binding.txtObservacao.setMaxLines(2);
                        binding.imgExpandir.animate().rotation(-90f);
                    }
                });
            } else {
                binding.imgExpandir.setVisibility(View.GONE);
            }
        }, 100);

        binding.txtOS.setText("#" + getId());

        binding.txtEstimativaKm.setText(estimativaKm);
        binding.txtParadas.setText(qtdParadas);
        // The percentage is cast to int, so 12.9 shows as 12.
        binding.txtDescontos.setText(ctx.getString(R.string.valor_off_2, (int) getPercDesconto()));
        binding.txtValorGanho.setText(valorGanho);

        binding.btnAceitar.setText(ctx.getString(R.string.aceitar_corrida));

        // Can close the screen through calcularDistancia when an available ride has no driver
        // distance; exibirTelaAceite checks the flag after this method returns.
        carregarRota(ctx, binding.rvRota);

        // Marks the ride as corporate when it was ordered through a ticket or a voucher.
        solObj.setCorridaCoorporativa(isPedidoViaTicket() || isPedido_via_voucher());

        solObj.salvar(ctx);
    }

    /**
     * Returns the driver's distance in km for the route list. For an available ride it is the
     * first taxi entry of its first event; for a pending ride it is the ride's own field.
     * Scheduled rides, null and unknown objects give 0.0.
     */
    public double calcularDistancia(Object objeto) {
        TipoCorridaEnum solicitacaoTipoCorrida;
        CorridasDisponiveisObj.CorridaJson corridaDisponivel = null;
        CorridasPendentesObj.CorridaPendenteJson corridaPendente = null;

        if (objeto == null) {
            return 0.0;
        }

        if (objeto instanceof CorridasDisponiveisObj.CorridaJson) {
            solicitacaoTipoCorrida = TipoCorridaEnum.DISPONIVEIS;
            corridaDisponivel = (CorridasDisponiveisObj.CorridaJson) objeto;
        } else if (objeto instanceof CorridasPendentesObj.CorridaPendenteJson) {
            solicitacaoTipoCorrida = TipoCorridaEnum.PENDENTES;
            corridaPendente = (CorridasPendentesObj.CorridaPendenteJson) objeto;
        } else if (objeto instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
            solicitacaoTipoCorrida = TipoCorridaEnum.PROGRAMADAS;
        } else {
            return 0.0;
        }

        if (solicitacaoTipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
            return 0.0;
        }

        Double distancia = 0.0;

        if (solicitacaoTipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            CorridasDisponiveisObj.EventoSolicitacao[] eventoSolicitacaos = corridaDisponivel.getEventoSolicitacaos();

            if (eventoSolicitacaos.length > 0 && eventoSolicitacaos[0].getTaxistaEventoSolicitacaos().length > 0) {
                distancia = eventoSolicitacaos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km();
            } else {
                // An available ride with no event or no taxi entry is logged, and the overlay gets
                // a forced stop; 0.0 is returned.
                CrashUtil.logException(new Exception("Solicitação sem distância, vamos esconder..."));
                doStop();
            }
        } else {
            distancia = corridaPendente.getDistancia_km();
        }

        return distancia;
    }

    /**
     * Builds the route in order: departure, stops, destination. If none of them exists, the list
     * is hidden.
     */
    public void carregarRota(Context ctx, RecyclerView rvRota) {
        ArrayList<ParadaObj> paradas = getParadas();
        ArrayList<Rota> rotaList = new ArrayList<>();

        ConfiguracaoTaxistaSetupObj configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        //SE TIVER ENDEREÇO DE PARTIDA
        if (!Util.ehVazio(getEndereco())) {
            Rota rota = new Rota();

            String enderecoFormatado = getEndereco();

            if (!Util.ehVazio(getBairro())) {
                enderecoFormatado += " - " + getBairro();
            }

            // The city is added only when it differs, ignoring case, from the configured city
            // name. For example, "Rua A", "Centro" and another city X give "Rua A - Centro, X".
            if (!Util.ehVazio(getCidade()) && !getCidade().equalsIgnoreCase(configTaxistaObj.getNomeCidadeBandeira())) {
                enderecoFormatado += ", " + getCidade();
            }

            rota.setEndereco(enderecoFormatado);
            rota.setTipo(Rota.ENDERECO_PARTIDA);
            rotaList.add(rota);
        }

        //SE TIVER PARADA
        if (paradas != null && !paradas.isEmpty()) {
            for (ParadaObj paradaObj : paradas) {
                Rota rota = new Rota();
                rota.setEndereco(paradaObj.getEndereco_parada() + " - " + paradaObj.getBairro_parada());
                rota.setTipo(Rota.ENDERECO_PARADA);
                rotaList.add(rota);
            }
            //SE TIVER PARADAS MAS SEM ENDEREÇOS INFORMADOS
        } else {
            // When the route counts stops but lists no addresses, one placeholder stop with an
            // empty address is shown.
            if (getQtdParadasRota() > 0) {
                Rota rota = new Rota();
                rota.setEndereco("");
                rota.setTipo(Rota.ENDERECO_PARADA);
                rotaList.add(rota);
            }
        }

        //SE TIVER ENDEREÇO DE DESTINO
        if (!Util.ehVazio(getEnderecoDesejado())) {
            Rota rota = new Rota();
            rota.setEndereco(getEnderecoDesejado() + " - " + getBairroDesejado());
            rota.setTipo(Rota.ENDERECO_DESTINO);
            rotaList.add(rota);
        }

        //EXIBIR LISTA DE ROTA
        if (rotaList.size() > 0) {
            // The adapter also gets the stop count, company name, driver distance, operation type
            // and return flag.
            rotaAdapter = new RotaAdapter(ctx, R.layout.list_rota_floating_aceite_row, getQtdParadasRota(), rotaList, getNomeEmpresa(), calcularDistancia(getObjeto()), getTipoOperacao(), isRetorno());
            rvRota.setLayoutManager(new LinearLayoutManager(ctx));
            rvRota.setAdapter(rotaAdapter);
        } else {
            rvRota.setVisibility(View.GONE);
        }
    }

    /**
     * Scheduled rides never show accept. Otherwise, an available waiting request allows it even
     * while busy, and failing that the taxi must not be OCUPADO.
     */
    public boolean isExibirAceitar() {
        if (solObj.isDisponivelSolicitacaoEmEspera(ctx) && tipoCorrida != TipoCorridaEnum.PROGRAMADAS) {
            return true;
        }

        return taxiObj.getStatus() != StatusTaxiEnum.OCUPADO && tipoCorrida != TipoCorridaEnum.PROGRAMADAS;
    }

    /**
     * Same waiting rule as accept. Without it, only available rides offer reject, and only while
     * the taxi is not OCUPADO.
     */
    public boolean isExibirRejeitar() {
        if (solObj.isDisponivelSolicitacaoEmEspera(ctx) && tipoCorrida != TipoCorridaEnum.PROGRAMADAS) {
            return true;
        }

        return taxiObj.getStatus() != StatusTaxiEnum.OCUPADO && tipoCorrida == TipoCorridaEnum.DISPONIVEIS;
    }

    /**
     * This and the getters below dispatch on tipoCorrida and fall through to the scheduled ride
     * for any other value; the matching field must already have been set by verificarAptoAceite.
     */
    private String getId() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getId();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getId();
        }
        return corridaEscolhidaProgramada.getId();
    }

    /**
     * For an available ride, the time of its first event; for a pending ride, its request time;
     * null for scheduled rides.
     */
    private String getDataHoraSolicitacao() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return Util.getHoraFormatada(corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getData_hora());
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return Util.getHoraFormatada(corridaEscolhidaPendente.getData_hora_solicitacao());
        }
        return null;
    }

    /**
     * Expects the hour as "HH:MM…" with at least five characters; "14:30:00" becomes "14h30" after
     * the formatted date and " - ".
     */
    private String getDataHoraFormatada() {
        return Util.getDataFormatada(corridaEscolhidaProgramada.getData()) + " - " +
                corridaEscolhidaProgramada.getHora().substring(0, 2) + "h" + corridaEscolhidaProgramada.getHora().substring(3, 5);

    }

    private String getObservacao() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getObservacao();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getObservacao();
        }
        return corridaEscolhidaProgramada.getObservacao();
    }

    /**
     * Reads the number between the marker and the next "x". For example, "Tarifa dinâmica: 1,5x"
     * gives " 1,5", then " 1.5", then "1.5", then 1.5. When there is no "x", indexOf gives -1 and
     * substring throws; any failure is logged and null is returned.
     */
    private Double getFatorPelaObservacao() {
        String observacao = this.getObservacao();

        if (Util.ehVazio(observacao) || !observacao.contains(tarifaDinamicaHardCoded))
            return null;

        try {
            int startIndex = observacao.indexOf(tarifaDinamicaHardCoded) + tarifaDinamicaHardCoded.length();
            int endIndex = observacao.indexOf("x", startIndex);

            String extractedValue = observacao.substring(startIndex, endIndex);

            // A comma becomes the decimal point only when there is no dot. A value holding both,
            // such as "1.000,5", is left as is, fails to parse, and yields null.
            if (extractedValue.contains(",") && !extractedValue.contains(".")) {
                extractedValue = extractedValue.replace(",", ".");
            }

            extractedValue = extractedValue.trim();

            return Double.parseDouble(extractedValue);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    /**
     * The regex is non-greedy, so it removes from the marker up to the first "x" only. For
     * example, "Tarifa dinâmica: 2x Troco" leaves "Troco".
     */
    private String getObservacaoSemFator() {
        String observacao = this.getObservacao();

        if (!Util.ehVazio(observacao) && observacao.contains(tarifaDinamicaHardCoded)) {
            observacao = observacao.replaceAll("Tarifa dinâmica:(.*?)x", "").trim();
        }

        return observacao;
    }

    private String getNota() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getAviso_taxista();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getAviso_taxista();
        }
        return corridaEscolhidaProgramada.getAviso_taxista();
    }


    private boolean isPedidoViaTicket() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.isPedido_via_ticket();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.isPedido_via_ticket();
        }
        return corridaEscolhidaProgramada.isPedido_via_ticket();
    }

    private boolean isPedido_via_voucher() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.isPedido_via_voucher();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.isPedido_via_voucher();
        }
        return corridaEscolhidaProgramada.isPedido_via_voucher();
    }

    private String getCategoriaString() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getNome_categoria();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getNome_categoria();
        }
        return corridaEscolhidaProgramada.getNome_categoria();
    }

    private String getTipoOperacao() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getTipo_operacao();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getTipo_operacao();
        }
        return corridaEscolhidaProgramada.getTipo_operacao();
    }

    private String getEndereco() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getEndereco_partida();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getEndereco_partida();
        }
        return corridaEscolhidaProgramada.getEndereco_partida();
    }

    private String getBairro() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getBairro_partida();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getBairro_partida();
        }
        return corridaEscolhidaProgramada.getBairro_partida();
    }

    private String getCidade() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getNome_cidade_partida();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getNome_cidade_partida();
        }
        return corridaEscolhidaProgramada.getNome_cidade_partida();
    }

    private String getApelido() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getApelido_endereco_partida();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getApelido_endereco_partida();
        }
        return corridaEscolhidaProgramada.getApelido_endereco_partida();
    }

    /**
     * Scheduled rides have no call flag here, so this returns null for them.
     */
    private String getBandeira() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getNome_bandeira_chamada();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getNome_bandeira_chamada();
        }
        return null;
    }

    private Boolean getSolicitacao_via_app() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getSolicitacao_via_app();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getSolicitacao_via_app();
        }
        return corridaEscolhidaProgramada.getSolicitacao_via_app();
    }

    private ArrayList<ParadaObj> getParadas() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getParadas();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getParadas();
        }
        return corridaEscolhidaProgramada.getParadas();
    }

    private int getQtdParadasRota() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getQtd_paradas_rota();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getQtd_paradas_rota();
        }
        return corridaEscolhidaProgramada.getQtd_paradas_rota();
    }

    private String getQtdParadas() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getQtd_paradas();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getQtd_paradas();
        }
        return corridaEscolhidaProgramada.getQtd_paradas();
    }

    /**
     * A missing discount, or any other tipoCorrida, counts as 0, which hides the discounts row.
     */
    private float getPercDesconto() {
        Float percDesconto = null;

        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            percDesconto = corridaEscolhidaDisponivel.getPerc_desconto();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            percDesconto = corridaEscolhidaPendente.getPerc_desconto();
        } else if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
            percDesconto = corridaEscolhidaProgramada.getPerc_desconto();
        }

        return percDesconto == null ? 0 : percDesconto;
    }

    private String getNomeEmpresa() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getNomeEmpresa();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getNomeEmpresa();
        }

        return corridaEscolhidaProgramada.getNomeEmpresa();
    }

    private String getEnderecoDesejado() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getEndereco_desejado();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getEndereco_desejado();
        }

        return corridaEscolhidaProgramada.getEndereco_desejado();
    }

    private String getBairroDesejado() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getBairro_desejado();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getBairro_desejado();
        }

        return corridaEscolhidaProgramada.getBairro_desejado();
    }

    /**
     * The chosen ride itself, passed to calcularDistancia, which works out its type again by
     * instanceof.
     */
    private Object getObjeto() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel;
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente;
        }
        return corridaEscolhidaProgramada;
    }

    private boolean isRetorno() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.isRetorno();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.isRetorno();
        }
        return corridaEscolhidaProgramada.isRetorno();
    }

    private double getValorGanho() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getValor_ganho();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getValor_ganho();
        }
        return corridaEscolhidaProgramada.getValor_ganho();
    }

    private double getEstimativaKm() {
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
            return corridaEscolhidaDisponivel.getEstimativa_km();
        } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
            return corridaEscolhidaPendente.getEstimativa_km();
        }
        return corridaEscolhidaProgramada.getEstimativa_km();
    }

    /**
     * Accept either hands off to the owner's callback or sends the request itself. Reject records
     * the ride, then forces a stop. A background tap closes without rejecting.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == binding.btnAceitar.getId()) {
            // Taps less than 800 ms after the window was added are ignored. For example, with the
            // window added at uptime 5000, a tap at 5600 does nothing and one at 5900 proceeds.
            if (SystemClock.elapsedRealtime() - startingTime < 800) return;

            if (onAceitarCallback != null) {
                onAceitarCallback.onAceitar(getId(), isPedidoViaTicket(), isPedido_via_voucher());
            } else {
                // These locals shadow the fields, so this path sends with settings read fresh at
                // tap time.
                FcmConfigObj configObj = FcmConfigObj.carregar(ctx);

                TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);

                SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);

                AceitarCorridaObj obj = new AceitarCorridaObj();
                obj.setId(getId());
                obj.setUser_id(configObj.getToken());
                obj.setTaxista_id(taxiObj.getTaxistaID());
                obj.setVersao(ManagerUtil.getAppVersion(ctx));
                // State 0 marks the first attempt; the resend after a wait uses 1.
                obj.setEstadoAceite(0);

                solObj.setCorridaCoorporativa(isPedidoViaTicket() || isPedido_via_voucher());

                solObj.salvar(ctx);

                aceitarCorrida(obj);
            }
        } else if (view.getId() == binding.btnRejeitar.getId()) {
            if (onRejeitarCallback != null) {
                onRejeitarCallback.onRejeitar(getId());
            } else {
                // Without a callback, the id goes on the persisted reject list, which
                // verificarAptoAceite checks when rejeitarIgnoradas is set.
                RejeitarListSetupObj.getInstance().addSolicitacaoID(ctx, getId());
            }
            doStop(true);
        } else if (view.getId() == binding.clBackground.getId()) {
            doStop(true);
        }
    }

    /**
     * Set by subclasses. When an accept or reject callback is set, it replaces the built-in
     * handling for that button.
     */
    protected void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    protected void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    protected void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    /**
     * Skips the send while one is already in flight. TRANSICAO is set on the in-memory taxiObj
     * only and is not saved here; every reply path resets the in-flight flag.
     */
    protected void aceitarCorrida(AceitarCorridaObj obj) {
        if (aceitandoCorrida) return;
        aceitandoCorrida = true;
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);

        aceitarService.enviar(obj);
    }

    /**
     * Creates the service once, with a callback that turns the server's reply into the wait,
     * defeat or victory path.
     */
    protected void prepararAceitarCorridaService() {
        if (aceitarService == null) {
            aceitarService = new AceitarCorridaService(ctx, new ICallbackIncompletePost() {

                @Override
                public void onIncompletePost(Throwable t) {
                    // The post did not complete: the driver goes back to LIVRE so another accept
                    // can be sent, and the overlay stays open.
                    aceitandoCorrida = false;
                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                }

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // Posted to the main handler because the reply touches views, toasts and the
                    // countdown state.
                    handler.post(new Runnable() {
                        public void run() {
                            aceitandoCorrida = false;
                            // Stays true unless a handler reports that it has already settled the
                            // driver's status; while true, the block at the end frees the driver,
                            // shows msgErro and closes.
                            boolean liberar = true;
                            if (resposta != null) {
                                AceitarCorridaObj respObj = (AceitarCorridaObj) resposta;

                                if (respObj.isSuccess()) {
                                    if (respObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA) {
                                        // Waiting: esperaAceite schedules a resend and returns
                                        // true, so the driver is not freed. The non-forced stop
                                        // keeps the ride counted as showing meanwhile.
                                        liberar = !esperaAceite(respObj);

                                        doStop(false);
                                    } else if (respObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.DERROTA) {
                                        liberar = !derrotaAceite(respObj);
                                        // A defeat closes the lost ride and clears the showing
                                        // flag so the next notification can show a new ride.
                                        isExibindoAceite = false;
                                        doStop();
                                    } else if (respObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA) {
                                        // Victory returns false only when vitoriaAceite threw, and
                                        // then the driver is freed and the overlay closed.
                                        liberar = !vitoriaAceite(respObj);
                                        doStop();
                                    }
                                } else {
                                    // A version error shows its message and an update
                                    // notification, then returns before the release block, so the
                                    // status is not reset on this path.
                                    String atualizarVersao = respObj.getError("versao");
                                    if (!Util.ehVazio(atualizarVersao)) {
                                        Toast.makeText(ctx, atualizarVersao, Toast.LENGTH_LONG).show();
                                        exibirNotificacaoAtualizacao();
                                        return;
                                    } else {
                                        doStop();
                                    }
                                }
                            }

                            // Reached for a null reply, a failed reply without a version error, or
                            // a handler that returned false.
                            if (liberar) {
                                taxiObj.setStatus(StatusTaxiEnum.LIVRE);

                                if (!Util.ehVazio(msgErro)) {
                                    Toast.makeText(ctx, msgErro, Toast.LENGTH_LONG).show();
                                }

                                doStop();
                            }
                        }
                    });
                }
            });
        }
        // The service does not show errors itself; this callback shows msgErro only in the release
        // block.
        aceitarService.setShowErrorMessage(false);
    }

    /**
     * Posts a high-priority notification that opens the app's store page when tapped and clears
     * itself on tap.
     */
    private void exibirNotificacaoAtualizacao() {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4);

        Intent goToMarket;
        final String appPackageName = ctx.getPackageName();
        try {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ActivityNotFoundException anfe) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(goToMarket);
        }

        String texto = ctx.getString(R.string.nova_atualizacao_disponivel);

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
        // instead of a new one being created.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, goToMarket, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, Util.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(ctx.getString(R.string.nova_atualizacao))
                        .setTicker(texto)
                        .setContentText(texto)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent);

        notificationManager.notify(116, mBuilder.build());
    }

    /**
     * Shows a selection message on each tick until the server's waiting time ends, then resends
     * the accept with state 1. A negative time is clamped to 0, so the timer finishes almost at
     * once.
     */
    protected boolean esperaAceite(AceitarCorridaObj respObj) {
        int tempo = Math.max(respObj.getResponse().getTempo_espera(), 0);

        // With tempo 10, the timer lasts 10000 ms and ticks about every 4000 ms.
        CountDownTimer timer = new CountDownTimer(tempo * 1000, 4000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Toast.makeText(ctx, R.string.selecao_motorista, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The in-flight flag is cleared first, because aceitarCorrida returns early while
                // it is set.
                aceitandoCorrida = false;
                aceitarCorrida(1);
            }
        };

        timer.start();

        return true;
    }

    /**
     * Adds the event id from the subclass, if any, to the reject list so the lost ride is filtered
     * later. It frees the driver, shows the server's message and runs the hook, and always reports
     * the status as handled.
     */
    protected boolean derrotaAceite(AceitarCorridaObj respObj) {
        RejeitarListSetupObj rejobj = RejeitarListSetupObj.getInstance();

        if (getCorridaEventoSolicitacaoID() != null)
            rejobj.addEventoSolicitacaoID(ctx, getCorridaEventoSolicitacaoID());

        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        Toast.makeText(ctx, respObj.getResponse().getMessage(), Toast.LENGTH_LONG).show();

        onPostDerrotaAceite();
        return true;
    }

    /**
     * Marks the driver OCUPADO and saves it, copies the ride details into solObj with distance and
     * time counters at "0", asks polling for the ride status at once, then opens the details
     * screen. Returns false only if one of these steps throws.
     */
    protected boolean vitoriaAceite(AceitarCorridaObj respObj) {
        try {
            Util.showIconStatusBar(ctx, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), ctx));

            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(ctx);

            DetalhesCorridaJson detalhesCorridaJson = respObj.getResponse().getDados_solicitacao();
            CrashUtil.log("(ACEITE)");

            solObj.updateFromDetalhesCorrida(ctx, detalhesCorridaJson);
            solObj.setKm("0");
            solObj.setSec("0");
            // Uses the time stored statically when the offer was displayed.
            solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());
            solObj.salvar(ctx);

            // Polling failures are swallowed so that they do not undo the acceptance.
            ControlPollingService pollingService = MessageController.getInstance(ctx).getPollingService();
            if (pollingService != null) {
                try {
                    pollingService.callServiceStatusCorridaNow();
                } catch (Exception ex) {
                }
            }

            onPostAceitarCorrida(null, null);

            // Posted, so the details screen starts after this reply's handling, including its
            // doStop, has finished.
            handler.post(new Runnable() {
                public void run() {
                    acompanharSolicitacao();
                }
            });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required by Android when ctx is not an Activity.
     */
    protected void acompanharSolicitacao() {
        Intent detalhes = new Intent(ctx, DetalhesCorridaActivity.class);
        detalhes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(detalhes);
    }

    /**
     * Used by the timed resend. It reads the configObj and taxiObj cached at display, unlike the
     * accept tap, and does nothing when no ride id is available.
     */
    protected void aceitarCorrida(int estadoAceite) {
        if (getId() == null) return;

        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setId(getId());
        obj.setUser_id(configObj.getToken());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setVersao(ManagerUtil.getAppVersion(ctx));
        obj.setEstadoAceite(estadoAceite);

        solObj.setCorridaCoorporativa(isPedidoViaTicket() || isPedido_via_voucher());

        solObj.salvar(ctx);

        aceitarCorrida(obj);
    }

    /*********************
     * TEMPLATE METHODS
     *******************/
    protected String getCorridaEventoSolicitacaoID() {
        // The default offers no event id, so derrotaAceite adds nothing to the reject list;
        // subclasses override this to supply one.
        return null;
    }

    /**
     * Hook run during a victory after solObj is saved, always called with nulls here.
     */
    protected void onPostAceitarCorrida(String msgErro, Serializable obj) {
    }

    /**
     * Hook run during a defeat after the reject list and the toast.
     */
    protected void onPostDerrotaAceite() {
    }

    /*********************
     * LISTENERS
     *******************/
    protected interface OnFinishCallback {
        /**
         * Called by doStop whenever a view exists, attached or not.
         */
        void onFinish();
    }

    protected interface OnAceitarCallback {
        /**
         * Replaces the built-in accept request; it receives the ride id and the ticket and voucher
         * flags.
         */
        void onAceitar(String id, boolean isPedidoViaTicket, boolean isPedido_via_voucher);
    }

    protected interface OnRejeitarCallback {
        /**
         * Replaces adding the id to the reject list; the overlay still gets a forced stop
         * afterwards.
         */
        void onRejeitar(String id);
    }
}
