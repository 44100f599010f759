/*
 * One stop of a ride's route as the server sends it: its address and neighbourhood, filled by
 * parsing, with no setters.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class ParadaObj implements Serializable {
	private String endereco_parada;
	private String bairro_parada;

	public String getEndereco_parada() {
		return endereco_parada;
	}

	public String getBairro_parada() {
		return bairro_parada;
	}
}
