package br.com.dormenex.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.dormenex.taxi.drivermachine.R;

/**
 * The driver's status: free for rides, busy with one, or waiting for an accept's answer.
 */
public enum StatusTaxiEnum {
	LIVRE(0, R.string.status_livre), OCUPADO(1, R.string.status_ocupado), TRANSICAO(2, R.string.status_transicao);

	private final int data;
	private final int texto;

	StatusTaxiEnum(int data, int texto) {
		this.data = data;
		this.texto = texto;
	}

	public int getData() {
		return data;
	}

	/**
	 * The status name for data, or null for a value no status has.
	 */
	public static String getText(int data, Context ctx) {
		for (StatusTaxiEnum status : values()) {
			if (status.data == data) return ctx.getString(status.texto);
		}
		return null;
	}
}
