package br.com.dormenex.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The push token, sent as user_id with every accept.
 */
public class FcmConfigObj extends SharedObj {
    private String token;

    public static FcmConfigObj carregar(Context ctx) {
        return carregar(ctx, FcmConfigObj.class);
    }

    public String getToken() {
        return token;
    }
}
