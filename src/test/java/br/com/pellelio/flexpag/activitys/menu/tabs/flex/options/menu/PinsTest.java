/*
 * Tests the consultant's pin list and pin transfer screens using OptionsTest's dialog helpers.
 * open logs in as the consultant, builds PinsListActivity directly and waits until four rows are
 * laid out and the associate pin count reads 5. Both tests start with open, and the After method
 * stops the backend so each one begins from the same counts. associatePins and quantity read the
 * first view with their id, so the transfer test collapses groups until only the group it wants to
 * read is expanded.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import static br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.pins.PinsTransferenciaActivity;

/**
 * The consultant's pins. Nothing visible opens PinsListActivity (Gerenciamento de rede stays hidden
 * while OptionsActivity.mIsPinsAtivo is false), so it is started directly after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class PinsTest {

	/**
	 * Set by open(); associatePins and the clicks in the tests read from it.
	 */
	private PinsListActivity pins;

	private String associatePins() {
		// findViewById returns the first view with this id among the rows laid out.
		return ((TextView) pins.findViewById(R.id.expandablePinsListChild_textView_pinResposta)).getText().toString();
	}

	private static String quantity(PinsTransferenciaActivity screen) {
		return ((TextView) screen.findViewById(R.id.expandablePinsTransferenciaChild_editText_qntProduto)).getText().toString();
	}

	/** Lets the list lay its rows out again, taking row views back from its recycler. */
	private static void layout() {
		// Moves the main looper's clock on by 100 ms and runs whatever is due, so rows just
		// collapsed or expanded are laid out before their views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void open() {
		App.login("consultor", "654321");
		pins = Robolectric.buildActivity(PinsListActivity.class).setup().get();
		final ExpandableListView list = pins.findViewById(R.id.pinslist_expandableListView_pins);
		// Four laid-out rows together with a count of 5 show that the backend's answer has reached
		// the list.
		Backend.await(() -> list.getChildCount() == 4 && associatePins().equals("5"));
	}

	@After
	public void freshBackend() {
		Backend.stop();
	}

	@Test
	public void activateAPinForAMemberButNotForAnEmptyId() {
		open();
		App.click(pins, R.id.expandablePinsListParent_button_ativarPin);
		press(R.id.ativarAssociadoOrConsultor_button_confirmar);
		assertEquals("Informe o ID do associado ou consultor.", ShadowToast.getTextOfLatestToast());
		App.click(pins, R.id.expandablePinsListParent_button_ativarPin);
		// Activating a pin for member 2 uses one associate pin, so once the list is reloaded the
		// count drops from 5 to 4.
		type(R.id.ativarAssociadoOrConsultor_editText_idAssociadoOrConsultor, "2");
		press(R.id.ativarAssociadoOrConsultor_button_confirmar);
		shows("PIN ativado para Maria Souza.");
		press(R.id.atencao_button_voltar); // the list is asked again
		Backend.await(() -> associatePins().equals("4"));
	}

	@Test
	public void transferPinsButNotNoneOrMoreThanHeld() {
		open();
		App.click(pins, R.id.pinslist_button_flip);
		final PinsTransferenciaActivity screen = App.open(pins, PinsTransferenciaActivity.class);
		App.click(screen, R.id.pinstransferencia_button_confirmarTransferencia);
		shows("Informe a quantidade de PINs.");
		// In the associate's group "Mais" adds one pin and "Menos" takes one off.
		final View more = screen.findViewById(R.id.expandablePinsTransferenciaChild_button_add);
		// Six added against the five held brings the insufficient-pins alert.
		for (int i = 0; i < 6; i++)
			more.performClick();
		App.click(screen, R.id.pinstransferencia_button_confirmarTransferencia);
		shows("PINs de associado insuficientes.");
		// both groups closed and the consultant's opened again: its row shows its own quantity
		final ExpandableListView groups = screen.findViewById(R.id.pinstransferencia_expandableListView_pinCompra);
		// Collapsing both groups, with a layout pass after each, leaves no child rows, so quantity
		// then reads only the group expanded next.
		for (int group : new int[] {1, 0}) {
			groups.collapseGroup(group);
			layout();
		}
		groups.expandGroup(1);
		layout();
		// The consultant's group keeps its own count of 0, and the associate's group still shows
		// the 6 added.
		assertEquals("0", quantity(screen));
		groups.expandGroup(0);
		layout();
		assertEquals("6", quantity(screen));
		// Menos brings the count back to 5, within what is held, so the transfer goes on to ask
		// for the recipient's id.
		App.click(screen, R.id.expandablePinsTransferenciaChild_button_del);
		App.click(screen, R.id.pinstransferencia_button_confirmarTransferencia);
		type(R.id.dialogTransferenciaPinsAssociadoOrConsultor_editText_idAssociadoOrConsultor, "2");
		press(R.id.dialogTransferenciaPinsAssociadoOrConsultor_button_confirmar);
		shows("Será transferido para 2\n5 PIN(s) de associado");
		// Confirming the summary sends the transfer; closing the success alert after that finishes
		// the screen.
		press(R.id.atencao_button_voltar);
		shows("Transferência realizada com sucesso.");
		press(R.id.atencao_button_voltar);
		assertTrue(screen.isFinishing());
	}
}
