/*
 * Opens the system share chooser for a plain-text message, with titulo as the subject and mensagem
 * as the body.
 */
package br.com.pellelio.flexpag.utils;

import android.content.Context;
import android.content.Intent;

/**
 * UtilShared
 * Classe com o método para compartilhar textos.
 *
 * @class UtilShared
 */

public class UtilShared {
    public static void shared(Context context, String titulo, String mensagem) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
        shareIntent.setType("text/plain");
        // createChooser makes the system ask which app to use each time instead of using a default
        // app.
        context.startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
    }
}
