/*
 * Holds two strings, solicitacao_id and codigo_inicio_solicitacao, on top of DefaultObj, each read
 * and written directly with no checks or conversion.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

public class CodigoColetaObj extends DefaultObj {
	private String solicitacao_id;
	private String codigo_inicio_solicitacao;

	public String getSolicitacaoId() {
		return solicitacao_id;
	}

	public void setSolicitacaoId(String solicitacaoId) {
		this.solicitacao_id = solicitacaoId;
	}

	public String getCodigoInicioSolicitacao() {
		return codigo_inicio_solicitacao;
	}

	/**
	 * This setter's name differs from the getter's, but it writes codigo_inicio_solicitacao, the
	 * same field getCodigoInicioSolicitacao returns.
	 */
	public void setCodigoColeta(String codigoColeta) {
		this.codigo_inicio_solicitacao = codigoColeta;
	}
}
