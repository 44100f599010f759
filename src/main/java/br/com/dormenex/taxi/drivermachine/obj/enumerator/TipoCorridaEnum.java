/*
 * Types of ride list, each with a numeric id; getEnumFromID maps an id back to its type by a
 * linear search.
 */
package br.com.dormenex.taxi.drivermachine.obj.enumerator;

public enum TipoCorridaEnum {
	DISPONIVEIS(0), PENDENTES(1), PROGRAMADAS(2);

	private final int id;

	TipoCorridaEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id no type has.
	 */
	public static TipoCorridaEnum getEnumFromID(int id) {
		for (TipoCorridaEnum tipo : values()) {
			if (tipo.id == id) return tipo;
		}
		return null;
	}
}
