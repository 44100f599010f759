/*
 * Serialized as the accept request and parsed as its answer, so one class carries both the fields
 * sent and the response received; success and errors come from DefaultObj.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * The accept request (estadoAceite 0 first, 1 when re-sent after a selection wait) and the
 * server's answer to it.
 */
public class AceitarCorridaObj extends DefaultObj {
	private String id;
	private String user_id;
	private String taxista_id;
	private String versao;
	private int estadoAceite;
	/**
	 * It has no setter, so it is set only when the server's answer is parsed.
	 */
	private Response response;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public void setEstadoAceite(int estadoAceite) {
		this.estadoAceite = estadoAceite;
	}

	public Response getResponse() {
		return response;
	}

	/**
	 * ESPERA makes MainActivity re-send after the wait, VITORIA opens the won ride, and DERROTA
	 * frees the driver.
	 */
	public enum StatusAceiteEnum {
		ESPERA, DERROTA, VITORIA
	}

	public static class Response implements Serializable {
		private StatusAceiteEnum statusAceite;
		/**
		 * Seconds to wait before sending the accept again.
		 */
		private int tempo_espera;
		private String message;
		/**
		 * Sent with VITORIA; MainActivity stores it as the current ride.
		 */
		private DetalhesCorridaJson dados_solicitacao;

		public StatusAceiteEnum getStatusAceite() {
			return statusAceite;
		}

		public int getTempo_espera() {
			return tempo_espera;
		}

		public String getMessage() {
			return message;
		}

		public DetalhesCorridaJson getDados_solicitacao() {
			return dados_solicitacao;
		}
	}
}
