/*
 * Carries three strings, solicitacao_id, solicitacao_parada_id and codigo_confirmacao, on top of
 * DefaultObj. Each accessor reads or writes its field directly, so null or empty values pass
 * through unchanged.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

public class CodigoConfirmacaoObj extends DefaultObj {
	private String solicitacao_id;
	/**
	 * Set independently of solicitacao_id, so this class imposes no order between the two setters.
	 */
	private String solicitacao_parada_id;
	private String codigo_confirmacao;

	public String getSolicitacaoId() {
		return solicitacao_id;
	}

	public void setSolicitacaoId(String solicitacaoId) {
		this.solicitacao_id = solicitacaoId;
	}

	public String getSolicitacaoParadaId() {
		return solicitacao_parada_id;
	}

	public void setSolicitacaoParadaId(String solicitacaoParadaId) {
		this.solicitacao_parada_id = solicitacaoParadaId;
	}

	public String getCodigoConfirmacao() {
		return codigo_confirmacao;
	}

	public void setCodigoConfirmacao(String codigoConfirmacao) {
		this.codigo_confirmacao = codigoConfirmacao;
	}
}
