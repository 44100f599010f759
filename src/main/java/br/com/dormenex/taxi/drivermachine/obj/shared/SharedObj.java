package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the stored state. carregar gives one app-wide instance per class, read from
 * SharedPreferences the first time; salvar writes it back. A value set and not saved is still seen
 * by every later carregar in the same application.
 */
public abstract class SharedObj implements Serializable {
    private static final Map<Class<?>, SharedObj> instancias = new HashMap<>();
    private static Context aplicacao;

    protected static synchronized <T extends SharedObj> T carregar(Context ctx, Class<T> classe) {
        // A new application (a new process) starts from what was saved, not from the old instances.
        if (aplicacao != ctx.getApplicationContext()) {
            aplicacao = ctx.getApplicationContext();
            instancias.clear();
        }
        SharedObj obj = instancias.get(classe);
        if (obj == null) {
            String json = preferencias(ctx).getString(classe.getSimpleName(), null);
            try {
                obj = json == null ? classe.newInstance() : new Gson().fromJson(json, classe);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            instancias.put(classe, obj);
        }
        return classe.cast(obj);
    }

    /**
     * carregar in the application that last loaded stored state, for callers that hold no context.
     */
    protected static synchronized <T extends SharedObj> T carregar(Class<T> classe) {
        return carregar(aplicacao, classe);
    }

    public synchronized void salvar(Context ctx) {
        preferencias(ctx).edit().putString(getClass().getSimpleName(), new Gson().toJson(this)).apply();
    }

    private static SharedPreferences preferencias(Context ctx) {
        return ctx.getSharedPreferences("drivermachine", Context.MODE_PRIVATE);
    }
}
