/*
 * A read-only holder that Gson fills from the dados_solicitacao of an accept answer. When the ride
 * is won, MainActivity passes it to SolicitacaoSetupObj.updateFromDetalhesCorrida.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * The won ride's details that the server sends back with VITORIA.
 */
public class DetalhesCorridaJson implements Serializable {
	private String id;
	private String endereco_partida;
	private String bairro_partida;
	private String endereco_desejado;
	private String bairro_desejado;
	/**
	 * Defaults to 0 when the key is missing.
	 */
	private double valor_ganho;

	public String getId() {
		return id;
	}

	public String getEndereco_partida() {
		return endereco_partida;
	}

	public String getBairro_partida() {
		return bairro_partida;
	}

	public String getEndereco_desejado() {
		return endereco_desejado;
	}

	public String getBairro_desejado() {
		return bairro_desejado;
	}

	public double getValor_ganho() {
		return valor_ganho;
	}
}
