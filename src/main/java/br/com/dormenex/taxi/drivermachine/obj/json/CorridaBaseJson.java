/*
 * A plain holder that Gson fills from the server's ride JSON. The field names match the JSON keys,
 * which is why they keep underscores. It has only getters, so its values come only from parsing.
 * Primitive fields default to false or 0 when a key is missing; boxed fields stay null.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What every ride offered to the driver holds, whether available, pending or scheduled.
 */
public class CorridaBaseJson implements Serializable {
	private String id;
	private String observacao;
	private String aviso_taxista;
	/**
	 * MainActivity treats a ride as corporate when it is sent either by ticket or by voucher.
	 */
	private boolean pedido_via_ticket;
	private boolean pedido_via_voucher;
	private String nome_categoria;
	private String tipo_operacao;
	private String endereco_partida;
	private String bairro_partida;
	private String nome_cidade_partida;
	private String apelido_endereco_partida;
	private String nome_bandeira_chamada;
	/**
	 * Boxed, so a missing key stays null rather than false.
	 */
	private Boolean solicitacao_via_app;
	/**
	 * The route's stops as objects; qtd_paradas_rota and qtd_paradas are separate counts sent by
	 * the server, the latter as text.
	 */
	private ArrayList<ParadaObj> paradas;
	private int qtd_paradas_rota;
	private String qtd_paradas;
	/**
	 * Boxed, so it stays null when the server sends no discount.
	 */
	private Float perc_desconto;
	private String nome_empresa;
	private String endereco_desejado;
	private String bairro_desejado;
	private boolean retorno;
	private double valor_ganho;
	private double estimativa_km;

	public String getId() {
		return id;
	}

	public String getObservacao() {
		return observacao;
	}

	public String getAviso_taxista() {
		return aviso_taxista;
	}

	public boolean isPedido_via_ticket() {
		return pedido_via_ticket;
	}

	public boolean isPedido_via_voucher() {
		return pedido_via_voucher;
	}

	public String getNome_categoria() {
		return nome_categoria;
	}

	public String getTipo_operacao() {
		return tipo_operacao;
	}

	public String getEndereco_partida() {
		return endereco_partida;
	}

	public String getBairro_partida() {
		return bairro_partida;
	}

	public String getNome_cidade_partida() {
		return nome_cidade_partida;
	}

	public String getApelido_endereco_partida() {
		return apelido_endereco_partida;
	}

	public String getNome_bandeira_chamada() {
		return nome_bandeira_chamada;
	}

	public Boolean getSolicitacao_via_app() {
		return solicitacao_via_app;
	}

	public ArrayList<ParadaObj> getParadas() {
		return paradas;
	}

	public int getQtd_paradas_rota() {
		return qtd_paradas_rota;
	}

	public String getQtd_paradas() {
		return qtd_paradas;
	}

	public Float getPerc_desconto() {
		return perc_desconto;
	}

	/**
	 * Named getNomeEmpresa, unlike the other getters; the field keeps the JSON key nome_empresa.
	 */
	public String getNomeEmpresa() {
		return nome_empresa;
	}

	public String getEndereco_desejado() {
		return endereco_desejado;
	}

	public String getBairro_desejado() {
		return bairro_desejado;
	}

	public boolean isRetorno() {
		return retorno;
	}

	public double getValor_ganho() {
		return valor_ganho;
	}

	public double getEstimativa_km() {
		return estimativa_km;
	}
}
