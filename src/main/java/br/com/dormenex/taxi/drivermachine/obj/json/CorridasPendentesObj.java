/*
 * Holds only the nested type for a pending ride: the shared ride fields plus the request time and
 * a distance that stays null when absent.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

public class CorridasPendentesObj extends DefaultObj {

	public static class CorridaPendenteJson extends CorridaBaseJson {
		private String data_hora_solicitacao;
		private Double distancia_km;

		public String getData_hora_solicitacao() {
			return data_hora_solicitacao;
		}

		public Double getDistancia_km() {
			return distancia_km;
		}
	}
}
