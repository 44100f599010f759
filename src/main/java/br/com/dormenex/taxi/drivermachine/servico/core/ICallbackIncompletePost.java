package br.com.dormenex.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * The answer of a post: callback with the server's object, or with the error message when the
 * server answered with an error; onIncompletePost when the post could not be made at all.
 */
public interface ICallbackIncompletePost {
    void callback(String msgErro, Serializable resposta);

    void onIncompletePost(Throwable t);
}
