package br.com.dormenex.taxi.drivermachine.obj;

import java.io.Serializable;

/**
 * One row of a ride's route: an address and whether it is the start, a stop or the destination.
 */
public class Rota implements Serializable {
	public static final int ENDERECO_PARTIDA = 0;
	public static final int ENDERECO_PARADA = 1;
	public static final int ENDERECO_DESTINO = 2;

	private String endereco;
	private int tipo;

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
