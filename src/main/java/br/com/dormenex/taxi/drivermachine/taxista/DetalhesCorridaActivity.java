/*
 * Shows the ride stored by SolicitacaoSetupObj as one plain text view built in code, with no
 * layout file. It reads the ride, the request timestamp and the km and seconds from that stored
 * object, and the currency symbol from the driver's configuration. Each time the activity is
 * created it loads the stored ride again.
 */
package br.com.dormenex.taxi.drivermachine.taxista;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import br.com.dormenex.taxi.drivermachine.R;
import br.com.dormenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.dormenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.dormenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.dormenex.taxi.drivermachine.util.Util;

/**
 * The driver's ride, opened once an accept is won.
 */
public class DetalhesCorridaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is a single padded TextView, so every line of the ride goes into one string
        // joined with newlines.
        TextView txtDetalhes = new TextView(this);
        txtDetalhes.setPadding(32, 32, 32, 32);
        txtDetalhes.setTextSize(18);
        setContentView(txtDetalhes);

        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        DetalhesCorridaJson corrida = solObj.getCorrida();
        // With no stored ride the screen shows only the sem_corrida text and reads nothing else.
        if (corrida == null) {
            txtDetalhes.setText(R.string.sem_corrida);
            return;
        }
        // Lines are ride number with request time, start, destination, earning and distance with
        // time; a value of 32.5 with the symbol R$ prints as "R$ 32,50" through
        // Util.formatarMoeda.
        txtDetalhes.setText(getString(R.string.corrida_aceita) + " #" + corrida.getId()
                + " (" + solObj.getTimestampSolicitacao() + ")"
                + "\n" + getString(R.string.partida) + ": " + corrida.getEndereco_partida() + " - " + corrida.getBairro_partida()
                + "\n" + getString(R.string.destino) + ": " + corrida.getEndereco_desejado() + " - " + corrida.getBairro_desejado()
                + "\n" + Util.formatarMoeda(corrida.getValor_ganho(), ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda())
                + "\n" + solObj.getKm() + " km · " + solObj.getSec() + " s");
    }
}
