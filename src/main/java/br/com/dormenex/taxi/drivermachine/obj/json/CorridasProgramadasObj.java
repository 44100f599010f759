/*
 * Holds only the nested type for a scheduled ride: the shared ride fields plus its date and its
 * time, both kept as text.
 */
package br.com.dormenex.taxi.drivermachine.obj.json;

import br.com.dormenex.taxi.drivermachine.obj.DefaultObj;

public class CorridasProgramadasObj extends DefaultObj {

	public static class CorridaProgramadaJson extends CorridaBaseJson {
		private String data;
		/**
		 * "HH:mm".
		 */
		private String hora;

		public String getData() {
			return data;
		}

		public String getHora() {
			return hora;
		}
	}
}
