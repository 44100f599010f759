/*
 * The launcher activity creates the notification channel on Android O and later, then starts the
 * polling in MessageController. With overlay permission, a FloatingAceiteWidget receives the
 * offers; otherwise this activity registers itself and shows the first available ride through
 * AceiteFragment. The flag exibindoAceite keeps one offer on screen at a time. It is set when an
 * offer is shown, and cleared when the driver rejects, when the fragment finishes, or when the
 * accept answer is handled. An accept marks the driver TRANSICAO and sends an AceitarCorridaObj
 * through AceitarCorridaService. tratarAceite then re-sends after a server wait, opens
 * DetalhesCorridaActivity on a win, or returns the driver to LIVRE.
 */
package br.com.dormenex.taxi.drivermachine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.dormenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.dormenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.dormenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.dormenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.dormenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.dormenex.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.dormenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.dormenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.dormenex.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;
import br.com.dormenex.taxi.drivermachine.util.ManagerUtil;
import br.com.dormenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * The launcher. It starts the polling for ride offers and shows each offer over other apps when the
 * overlay is allowed, and in-app with AceiteFragment otherwise.
 */
public class MainActivity extends FragmentActivity implements ISolicitacaoReceiver, AceiteFragment.OnAceitarCallback,
        AceiteFragment.OnRejeitarCallback, AceiteFragment.OnFinishCallback {
    /**
     * True from the commit of an offer fragment until a reject, a finish or a handled accept
     * answer; while true, notificationCallback drops every polled answer.
     */
    private boolean exibindoAceite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification channels exist only from API 26, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    Util.NOTIFICATION_CHANNEL_ID, getString(R.string.canal_notificacao), NotificationManager.IMPORTANCE_HIGH));
        }

        MessageController messageController = MessageController.getInstance(this);
        if (ManagerUtil.hasSystemOverlayPermission(this)) {
            // The widget registers itself with MessageController and shows the offers it receives.
            new FloatingAceiteWidget(getApplicationContext(), TipoCorridaEnum.DISPONIVEIS, true);
        } else {
            // This activity registers only without overlay permission, so a given offer shows
            // either over other apps or in-app, not both.
            messageController.addClientReceiver(this);
        }
        // Calling this on every onCreate keeps a single timer: the service is created once and
        // iniciar returns early while its executor runs.
        messageController.iniciarPolling();
    }

    /**
     * Shows the first available ride in-app, unless one is on screen, the driver is busy with a
     * waiting request, or the ride was rejected.
     */
    @Override
    public boolean notificationCallback(Object objeto) {
        // isStateSaved guards the commit below, which would throw after the state is saved; false
        // means the offer was not shown.
        if (exibindoAceite || !(objeto instanceof CorridasDisponiveisObj) || getSupportFragmentManager().isStateSaved()) return false;
        // The offer is skipped only when both hold, so a driver who is not LIVRE but has no
        // waiting request still gets it.
        if (TaxiSetupObj.carregar(this).getStatus() != StatusTaxiEnum.LIVRE && SolicitacaoSetupObj.carregar(this).getSolicitacaoEspera() != null) {
            return false;
        }
        CorridasDisponiveisObj.CorridaJson[] disponiveis = ((CorridasDisponiveisObj) objeto).getResponse().getDisponiveis();
        // Only the first ride is checked, so an answer [A, B] with A rejected shows nothing, not
        // B.
        if (disponiveis.length == 0 || RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected(disponiveis[0].getId())) return false;

        // The time of the first request event is kept statically, so a win in tratarAceite can
        // stamp the ride with it.
        SolicitacaoSetupObj.setHoraSolicitacao(Util.getHoraFormatada(disponiveis[0].getEventoSolicitacaos()[0].getData_hora()));
        AceiteFragment fragment = AceiteFragment.newInstance(TipoCorridaEnum.DISPONIVEIS.getId(), disponiveis[0], true);
        fragment.setOnAceitarCallback(this);
        fragment.setOnRejeitarCallback(this);
        fragment.setOnFinishCallback(this);
        // replace on android.R.id.content puts the offer over the activity's whole content view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        exibindoAceite = true;
        return true;
    }

    @Override
    public void onAceitar(@NonNull String id, boolean ticket, boolean voucher) {
        // Ticket or voucher rides are stored as corporate; the first send uses estadoAceite 0.
        aceitarCorrida(id, ticket || voucher, 0);
    }

    @Override
    public void onRejeitar(@NonNull String corridaId) {
        // The id is saved, so notificationCallback filters this ride out of later polls, also
        // after a restart.
        RejeitarListSetupObj.getInstance().addSolicitacaoID(this, corridaId);
        exibindoAceite = false;
    }

    @Override
    public void onFinish() {
        // Runs after the fragment's own remove, if it made one; an offer still on screen (closed by
        // a tap outside it) is removed here.
        getWindow().getDecorView().post(() -> {
            // The fragment is looked up by its container rather than held by reference, so
            // whatever sits in the content view is removed.
            Fragment aceite = getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The remove is skipped once state is saved, because a commit would then throw, but
            // the flag is still cleared.
            if (aceite != null && !getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction().remove(aceite).commit();
            }
            exibindoAceite = false;
        });
    }

    /**
     * Builds the request from the stored driver id, the push token and the app version, then saves
     * whether the ride is corporate. Both the normal answer and an incomplete post reach
     * tratarAceite, the latter with a null answer. estadoAceite is 0 from onAceitar and 1 when
     * tratarAceite re-sends after a wait.
     */
    private void aceitarCorrida(String id, boolean coorporativa, int estadoAceite) {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setId(id);
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setVersao(ManagerUtil.getAppVersion(this));
        obj.setEstadoAceite(estadoAceite);

        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        // Saved before the send, so the flag is stored whatever the answer is.
        solObj.setCorridaCoorporativa(coorporativa);
        solObj.salvar(this);

        // The status is not saved here, but later carregar calls in this process see it through
        // SharedObj's shared instance; tratarAceite moves it on to OCUPADO or LIVRE.
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);
        // The service shows an HTTP error itself.
        new AceitarCorridaService(this, new ICallbackIncompletePost() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // runOnUiThread makes the handling run on the main thread, whichever thread the
                // service calls back on, since it shows Toasts and starts an activity.
                runOnUiThread(() -> tratarAceite(id, coorporativa, (AceitarCorridaObj) resposta));
            }

            @Override
            public void onIncompletePost(Throwable t) {
                // A post that did not complete is handled like a failed answer, so the driver goes
                // back to LIVRE.
                runOnUiThread(() -> tratarAceite(id, coorporativa, null));
            }
        }).enviar(obj);
    }

    /**
     * Follows the answer as the overlay does: a wait re-sends after it, a win opens the ride, and
     * anything else frees the driver for the next offer.
     */
    private void tratarAceite(String id, boolean coorporativa, AceitarCorridaObj resposta) {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        if (resposta != null && resposta.isSuccess()) {
            AceitarCorridaObj.Response aceite = resposta.getResponse();
            if (aceite.getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA) {
                // A negative wait becomes 0, so the timer finishes at once and re-sends. For
                // example, tempo_espera 10 gives 10000 ms with a tick every 4000 ms: about three
                // toasts, then a re-send with estadoAceite 1.
                new CountDownTimer(Math.max(aceite.getTempo_espera(), 0) * 1000L, 4000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Toast.makeText(MainActivity.this, R.string.selecao_motorista, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        aceitarCorrida(id, coorporativa, 1);
                    }
                }.start();
                // Returns without freeing the driver: the status stays TRANSICAO and
                // exibindoAceite stays true, so no new offer appears during the wait.
                return;
            }
            if (aceite.getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA) {
                // getText with OCUPADO's data gives its status name for the status bar icon.
                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));
                taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
                // Unlike TRANSICAO and LIVRE, the busy status is saved, so it survives a restart.
                taxiObj.salvar(this);

                SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
                solObj.updateFromDetalhesCorrida(this, aceite.getDados_solicitacao());
                // The new ride starts at zero km and zero seconds, stamped with the request time
                // kept in notificationCallback.
                solObj.setKm("0");
                solObj.setSec("0");
                solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());
                solObj.salvar(this);
                // Polls at once instead of waiting up to 10 seconds for the next scheduled run.
                MessageController.getInstance(this).getPollingService().callServiceStatusCorridaNow();

                startActivity(new Intent(this, DetalhesCorridaActivity.class));
                exibindoAceite = false;
                return;
            }
            // DERROTA, or any other status, shows the server's message and falls through to free
            // the driver.
            Toast.makeText(this, aceite.getMessage(), Toast.LENGTH_LONG).show();
        } else if (resposta != null && !Util.ehVazio(resposta.getError("versao"))) {
            Toast.makeText(this, resposta.getError("versao"), Toast.LENGTH_LONG).show();
        }
        // Not saved: LIVRE lives in the shared instance, while the stored value keeps whatever was
        // last saved.
        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        exibindoAceite = false;
    }
}
