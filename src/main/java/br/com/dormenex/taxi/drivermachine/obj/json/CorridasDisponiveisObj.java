/*
 * The shape of the polling answer that Gson fills. response.disponiveis lists the rides, and each
 * CorridaJson adds its request events to the shared ride fields. Each event in turn lists
 * per-driver entries with a distance.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The polling answer: the rides open to this driver, each with its request events.
 */
public class CorridasDisponiveisObj extends DefaultObj {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response implements Serializable {
		/**
		 * MainActivity shows only the ride at index 0.
		 */
		private CorridaJson[] disponiveis;

		public CorridaJson[] getDisponiveis() {
			return disponiveis;
		}
	}

	public static class CorridaJson extends CorridaBaseJson {
		/**
		 * MainActivity formats the data_hora of the first event as the ride's request time.
		 */
		private EventoSolicitacao[] eventoSolicitacaos;

		public EventoSolicitacao[] getEventoSolicitacaos() {
			return eventoSolicitacaos;
		}
	}

	public static class EventoSolicitacao implements Serializable {
		private String id;
		private String data_hora;
		private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

		public String getId() {
			return id;
		}

		public String getData_hora() {
			return data_hora;
		}

		public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
			return taxistaEventoSolicitacaos;
		}
	}

	public static class TaxistaEventoSolicitacao implements Serializable {
		/**
		 * Boxed, so a missing distance is null rather than 0.
		 */
		private Double distancia_km;

		public Double getDistancia_km() {
			return distancia_km;
		}
	}
}
