package br.com.dormenex.taxi.drivermachine.obj;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every JSON object the server sends: whether the call succeeded and, when it did not,
 * the errors by name.
 */
public class DefaultObj implements Serializable {
	private boolean success;
	private HashMap<String, String> errors;

	public boolean isSuccess() {
		return success;
	}

	public String getError(String nome) {
		return errors == null ? null : errors.get(nome);
	}
}
