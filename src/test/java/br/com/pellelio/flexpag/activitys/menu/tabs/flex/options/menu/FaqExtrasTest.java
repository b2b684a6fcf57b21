/*
 * Exercises the FAQ screen, opened from the main menu's options item, and the Extras screen with
 * the plan's fees. send types a search, takes the ExpandableListView the FAQ places as the first
 * child of its container, opens the first answer and picks an entry of the sharing dialog. In
 * these tests entry 0 sends by e-mail, 1 by SMS and, for the consultant, 2 by FPM into the message
 * history.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.AppStart;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.GCMHistoricoMessagesActivity;
import br.com.pellelio.flexpag.models.views.SmsDialog;

/** FAQ (questions and error codes, search, sending) and Extras with the plan's fees. */
@RunWith(RobolectricTestRunner.class)
public class FaqExtrasTest {

	private static FaqActivity faq(String login, String senha) {
		final TabFlexActivity menu = App.login(login, senha);
		shadowOf(menu).clickMenuItem(R.id.faq);
		return App.open(menu, FaqActivity.class);
	}

	/** Searches, taps the first answer listed and picks a way of sending it. */
	private static void send(FaqActivity faq, String search, int choice) {
		App.type(faq, R.id.faq_editText_hintFaq, search);
		// The list is built inside the container frame, so it is reached as that frame's first
		// child rather than by its own id.
		final ExpandableListView list = (ExpandableListView) ((FrameLayout) faq.findViewById(R.id.faq_frameLayout_container)).getChildAt(0);
		list.expandGroup(0);
		// Flat position 0 is the expanded group's header, and 1 is its first child, the first
		// answer the search found.
		list.performItemClick(null, 1, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
	}

	@Test
	public void answerFoundBySearchIsSentByEmailAndSms() {
		final FaqActivity faq = faq("maria", "123456");
		send(faq, "nextel", 0);
		final Intent mail = shadowOf(faq).getNextStartedActivity();
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("6 - Tenho um Nextel Android, ele é compatível?\nNão."));
		// The SMS log's size before sending is the index the new message will take.
		final int sent = Backend.server().log("sms").size();
		send(faq, "nextel", 1);
		final SmsDialog sms = (SmsDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SmsDialog).findFirst().get();
		((EditText) sms.findViewById(R.id.sms_editText_phone1)).setText("11988887777");
		sms.findViewById(R.id.sms_button_send).performClick();
		Backend.await(() -> Backend.server().log("sms").size() > sent);
		assertTrue(Backend.server().log("sms").get(sent).optString("mensagem").startsWith("6 - Tenho um Nextel"));
	}

	@Test
	public void errorCodeGoesByFpmForTheConsultant() {
		final FaqActivity faq = faq("consultor", "654321");
		// The flip button switches the list to error codes, which the search "3005" then filters.
		App.click(faq, R.id.faq_button_flip);
		send(faq, "3005", 2);
		final Intent fpm = shadowOf(faq).getNextStartedActivity();
		assertEquals(GCMHistoricoMessagesActivity.class.getName(), fpm.getComponent().getClassName());
		// The FPM intent opens the message history with the answer's title in the "TITLE" extra.
		assertEquals("6. Codigo de erro: 3005", fpm.getStringExtra("TITLE"));
	}

	@Test
	public void extrasShowThePlanFeesByBrand() {
		final TabFlexActivity menu = App.login("maria", "123456");
		App.click(menu, R.id.tabFlex_button_options);
		final OptionsActivity options = App.open(menu, OptionsActivity.class);
		App.click(options, R.id.options_button_extras);
		final ExtrasActivity extras = App.open(options, ExtrasActivity.class);
		App.click(extras, R.id.extras_button_payments);
		// AppStart.describe returns a String for the screen; (?s) lets .* cross line breaks, and
		// the pattern checks the order VISA, 12 instalments, 3.49%, 1.99%, then MASTERCARD,
		// printing the whole text if it fails.
		final String fees = AppStart.describe(App.open(extras, PaymentsActivity.class));
		assertTrue(fees, fees.matches("(?s).*\"VISA\".*\"12 vezes\".*\"3.49%\".*\"1.99%\".*\"MASTERCARD\".*"));
	}
}
