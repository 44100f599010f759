/*
 * Stand-in for androidx.databinding.DataBindingUtil of the data-binding runtime, which no registry
 * reachable here serves. It inflates a layout and binds it with the app's hand-written binding
 * class for that layout: layout aceite_fragment -> <package>.databinding.AceiteFragmentBinding.bind(View).
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) root = parent.getChildAt(parent.getChildCount() - 1);
        StringBuilder classe = new StringBuilder(inflater.getContext().getPackageName()).append(".databinding.");
        for (String parte : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_")) {
            classe.append(Character.toUpperCase(parte.charAt(0))).append(parte.substring(1));
        }
        try {
            return (T) Class.forName(classe.append("Binding").toString()).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no binding for layout " + layoutId, e);
        }
    }
}
