/*
 * Two stored lists of ids, one for rides and one for request events, kept in the app-wide instance
 * from SharedObj. Each add saves the whole object at once, so the lists survive a restart. The
 * checks are linear contains lookups.
 */
package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;

import java.util.ArrayList;

/**
 * The rides and request events the driver rejected or lost, so they are not offered again.
 */
public class RejeitarListSetupObj extends SharedObj {
    private final ArrayList<String> solicitacoes = new ArrayList<>();
    private final ArrayList<String> eventosSolicitacao = new ArrayList<>();

    /**
     * Uses the context-free carregar, which reads from the application that last loaded stored
     * state.
     */
    public static RejeitarListSetupObj getInstance() {
        return carregar(RejeitarListSetupObj.class);
    }

    public void addSolicitacaoID(Context ctx, String id) {
        // Duplicates are kept; contains still answers true for them.
        solicitacoes.add(id);
        salvar(ctx);
    }

    public void addEventoSolicitacaoID(Context ctx, String id) {
        eventosSolicitacao.add(id);
        salvar(ctx);
    }

    public boolean isSolicitacaoIDRejected(String id) {
        return solicitacoes.contains(id);
    }

    public boolean isEventoSolicitacaoIDRejected(String id) {
        return eventosSolicitacao.contains(id);
    }
}
