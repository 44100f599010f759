/*
 * Wraps one codigo_indicacao string on DefaultObj; the getter returns the last value set, or null
 * before any set.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

public class CodigoIndicacaoObj extends DefaultObj {
	private String codigo_indicacao;

	public String getCodigoIndicacao() {
		return codigo_indicacao;
	}

	public void setCodigoIndicacao(String codigoIndicacao) {
		this.codigo_indicacao = codigoIndicacao;
	}
}
