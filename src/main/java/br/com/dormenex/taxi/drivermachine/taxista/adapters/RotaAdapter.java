/*
 * Binds a list of Rota entries to rows inflated from a layout chosen by the caller, each with a
 * type label, an address and an optional info line. The ride-wide values given to the constructor
 * (stop count, company, distance, operation, return flag) are shared by all rows, and each row's
 * type decides which of them it uses. The list is held by reference and not copied, so a caller
 * that changes it must tell the adapter.
 */
package br.com.dormenex.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.obj.Rota;
import br.com.dormenex.taxi.drivermachine.util.Util;

import java.util.List;

/**
 * One row per route address. The start row also shows the driver's distance, the company and the
 * kind of operation; a stop with no address shows how many stops the route has; the destination
 * row says when the ride comes back.
 */
public class RotaAdapter extends RecyclerView.Adapter<RotaAdapter.ViewHolder> {
    private final Context ctx;
    /**
     * Layout resource for every row; it must contain txtTipoRota, txtEndereco and txtInfoRota,
     * which ViewHolder looks up.
     */
    private final int rowLayout;
    /**
     * Used only to fill a stop row whose address is empty.
     */
    private final int qtdParadasRota;
    private final List<Rota> rotas;
    private final String nomeEmpresa;
    /**
     * Distance to the start in km; 0 or less makes formatarDistanciaKm return an empty string, so
     * that piece is left out of the start row.
     */
    private final double distancia;
    private final String tipoOperacao;
    private final boolean retorno;

    public RotaAdapter(Context ctx, int rowLayout, int qtdParadasRota, List<Rota> rotas, String nomeEmpresa, double distancia,
                       String tipoOperacao, boolean retorno) {
        this.ctx = ctx;
        this.rowLayout = rowLayout;
        this.qtdParadasRota = qtdParadasRota;
        this.rotas = rotas;
        this.nomeEmpresa = nomeEmpresa;
        this.distancia = distancia;
        this.tipoOperacao = tipoOperacao;
        this.retorno = retorno;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Rota rota = rotas.get(position);
        String endereco = rota.getEndereco();
        StringBuilder info = new StringBuilder();
        // Each row has its own StringBuilder, so info from one row never carries into another.
        if (rota.getTipo() == Rota.ENDERECO_PARTIDA) {
            holder.txtTipoRota.setText(R.string.partida);
            String distanciaKm = Util.formatarDistanciaKm(distancia);
            // Empty pieces are skipped and the rest joined with " · "; for example, a distance of
            // 1.2 with a blank company gives the distance text, " · " and the operation, with no
            // doubled separator.
            for (String parte : new String[]{Util.ehVazio(distanciaKm) ? null : ctx.getString(R.string.distancia_taxista, distanciaKm), nomeEmpresa, tipoOperacao}) {
                if (Util.ehVazio(parte)) continue;
                if (info.length() > 0) info.append(" · ");
                info.append(parte);
            }
        } else if (rota.getTipo() == Rota.ENDERECO_PARADA) {
            holder.txtTipoRota.setText(R.string.parada);
            if (Util.ehVazio(endereco)) {
                // Picks the singular text for exactly one stop and the plural otherwise, so a
                // count of 0 still uses the plural text.
                endereco = ctx.getString(qtdParadasRota == 1 ? R.string.qtd_parada : R.string.qtd_paradas, qtdParadasRota);
            }
        } else {
            holder.txtTipoRota.setText(R.string.destino);
            if (retorno) info.append(ctx.getString(R.string.com_retorno));
        }
        holder.txtEndereco.setText(endereco);
        holder.txtInfoRota.setText(info);
        // Rows are recycled, so visibility is set both ways on every bind; otherwise a row hidden
        // for one address would stay hidden for the next.
        holder.txtInfoRota.setVisibility(info.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rotas.size();
    }

    /**
     * Looks up the three text views once per inflated row so binding does no further lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTipoRota;
        final TextView txtEndereco;
        final TextView txtInfoRota;

        ViewHolder(View itemView) {
            super(itemView);
            txtTipoRota = itemView.findViewById(R.id.txtTipoRota);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            txtInfoRota = itemView.findViewById(R.id.txtInfoRota);
        }
    }
}
