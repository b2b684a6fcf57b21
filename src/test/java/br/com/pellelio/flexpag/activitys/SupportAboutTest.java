/*
 * Opens Suporte and Sobre from the main menu's options menu and checks how each handles input and
 * network failures. The support test counts the backend's "suporte" log before sending. An empty
 * title or no connection must leave that count unchanged. A full request must show the protocol
 * stored in the new log entry. The about test checks the platform phone number and the share text,
 * then declines and confirms the mascot download, which must fail and leave nothing saved.
 */
package br.com.pellelio.flexpag.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.AppStart;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;

/** Suporte and Sobre, from the main menu's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SupportAboutTest {

	/**
	 * Fills the support dialog and presses Enviar without waiting. Any request it starts completes
	 * asynchronously.
	 */
	private static void ticket(SupportActivity support, String titulo, String mensagem) {
		App.click(support, R.id.support_button_chamadaSuporte);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.chamadaSuporte_editText_titulo)).setText(titulo);
		((EditText) dialog.findViewById(R.id.chamadaSuporte_editText_mensagem)).setText(mensagem);
		dialog.findViewById(R.id.chamadaSuporte_button_Enviar).performClick();
	}

	/** An empty title is refused before any request, and so is a ticket offline; a full ticket gets the backend's protocol. */
	@Test
	public void supportTicketGetsItsProtocol() {
		final TabFlexActivity menu = App.login("maria", "123456");
		shadowOf(menu).clickMenuItem(R.id.support);
		final SupportActivity support = App.open(menu, SupportActivity.class);
		assertTrue(AppStart.describe(support).contains("#support_textView_estab \"1001\""));
		// The log size before sending is both the baseline for "nothing sent" and the index of the
		// next logged request.
		final int sent = Backend.server().log("suporte").size();
		ticket(support, "", "Não lê o cartão");
		assertEquals("Atenção\nPreencha os campos corretamente.\n", App.alert());
		assertEquals(sent, Backend.server().log("suporte").size());
		// offline: the connection alert, and the wait dialog closed behind it
		Connectivity.getInstance().onConnectivityChanged(false);
		ticket(support, "Leitor", "Não lê o cartão");
		Connectivity.getInstance().onConnectivityChanged(true);
		assertEquals("Atenção\nSem conexão com a internet. Verifique a conexão e tente novamente.\n", App.alert());
		// The processing dialog must not stay visible behind the connection alert.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProcessingDialog && shown.isShowing());
		ticket(support, "Leitor", "Não lê o cartão");
		// String.valueOf turns a missing alert into "null", so the wait does not fail while no
		// alert is shown yet.
		Backend.await(() -> String.valueOf(App.alert()).contains("Protocolo"));
		// The protocol comes from the first entry logged after the baseline, which is this
		// request.
		final String protocolo = Backend.server().log("suporte").get(sent).optString("protocolo");
		assertEquals("Atenção\nChamado de suporte aberto. Protocolo: " + protocolo + "\n", App.alert());
	}

	/** The mascot host can't be reached: nothing is saved and the app says the download failed. */
	@Test
	public void aboutShowsThePlatformSharesAndFailsTheDownload() {
		final TabFlexActivity menu = App.login("maria", "123456");
		shadowOf(menu).clickMenuItem(R.id.about);
		final AboutActivity about = App.open(menu, AboutActivity.class);
		assertTrue(AppStart.describe(about).contains("\"(11) 3333-4444\""));
		App.click(about, R.id.about_button_share);
		// Sharing goes through a chooser, so the share text is read from the intent carried in
		// EXTRA_INTENT.
		final Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Quer aumentar suas vendas?"));
		App.click(about, R.id.about_button_baixarMascote);
		// Declining the download must show no further alert.
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_negative).performClick();
		assertNull(App.alert());
		App.click(about, R.id.about_button_baixarMascote);
		ShadowDialog.getLatestDialog().findViewById(R.id.atencao_button_voltar).performClick();
		// The mascot host cannot be reached, so confirming ends in the download error alert.
		Backend.await(() -> String.valueOf(App.alert()).contains("Erro ao baixar a imagem."));
		// Nothing named after the app is created in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), about.getString(R.string.app_name)).exists());
	}
}
