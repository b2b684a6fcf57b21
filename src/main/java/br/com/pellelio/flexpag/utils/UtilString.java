package br.com.pellelio.flexpag.utils;

import android.content.Context;

/**
 * UtilString
 * Classe que obtém textos dos recursos da aplicação
 *
 * @class UtilString
 */

public abstract class UtilString {
    /**
     * The resource may be styled text. String.valueOf keeps only its characters.
     */
    public static String getText(Context context, int id) {
        return String.valueOf(context.getResources().getText(id));
    }

    /**
     * Returned as-is, so any styling is kept.
     */
    public static CharSequence[] getTextArray(Context context, int id) {
        return context.getResources().getTextArray(id);
    }
}
