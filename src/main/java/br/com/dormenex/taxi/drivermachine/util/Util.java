/*
 * Static helpers shared by the screens: empty-text tests, number, distance and date formatting in
 * the Brazilian locale, the status notification, and resource lookups with arguments.
 */
package br.com.dormenex.taxi.drivermachine.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import br.com.dormenex.taxi.drivermachine.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {
    public static final String NOTIFICATION_CHANNEL_ID = "drivermachine";
    /**
     * A fixed locale gives comma decimals and dot grouping whatever the device's language: 1234.5
     * formats as "1.234,50".
     */
    private static final Locale BRASIL = new Locale("pt", "BR");

    /**
     * Null, blank and "null" (what String.valueOf gives for a null) are empty.
     */
    public static boolean ehVazio(String texto) {
        // Trimming first makes "  null " and whitespace-only text count as empty too.
        return texto == null || texto.trim().isEmpty() || texto.trim().equals("null");
    }

    public static String formatarMoeda(double valor, String sigla) {
        String numero = String.format(BRASIL, "%,.2f", valor);
        // Without a symbol only the number is returned, with no leading space.
        return ehVazio(sigla) ? numero : sigla + " " + numero;
    }

    /**
     * "" when there is no distance to show.
     */
    public static String formatarDistanciaKm(double km) {
        // Zero and negative distances give an empty string, which callers use to hide the value.
        return km > 0 ? String.format(BRASIL, "%.1f km", km) : "";
    }

    public static boolean hasEllipsis(TextView textView) {
        Layout layout = textView.getLayout();
        // Before the view is laid out there is no Layout, so this returns false; only the last
        // line's ellipsis is checked.
        if (layout == null || layout.getLineCount() == 0) return false;
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "HH:mm"; anything else comes back as it is.
     */
    public static String getHoraFormatada(String dataHora) {
        return converter(dataHora, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * "yyyy-MM-dd" to "dd/MM/yyyy"; anything else comes back as it is.
     */
    public static String getDataFormatada(String data) {
        return converter(data, "yyyy-MM-dd", "dd/MM/yyyy");
    }

    private static String converter(String texto, String de, String para) {
        // Empty input, including null, comes back as given, without parsing.
        if (ehVazio(texto)) return texto;
        try {
            return new SimpleDateFormat(para, BRASIL).format(new SimpleDateFormat(de, BRASIL).parse(texto));
        } catch (ParseException e) {
            // Text that does not parse in the source pattern is returned unchanged.
            return texto;
        }
    }

    /**
     * Shows the driver's status as an ongoing notification.
     */
    public static void showIconStatusBar(Context ctx, String texto) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each call replace the previous status notification instead of
        // adding another.
        notificationManager.notify(1, new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(texto)
                .setOngoing(true)
                .build());
    }

    public static String getDynamicString(Context ctx, int resId, Object[] args) {
        // The array is passed as the varargs of getString, so its elements fill the resource's
        // placeholders in order.
        return ctx.getString(resId, args);
    }
}
