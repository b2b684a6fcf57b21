/*
 * Tests the Gerenciar conta screens against the test backend, using OptionsTest's helpers for
 * dialogs and alerts. Each test starts from account, which leaves the management menu in menu.
 * terminals and sellers open their screens from that menu, store them in devices and sellers, and
 * return the list grouped by status that tap works on. form fills a dialog and presses its button.
 * Most actions follow the same path: tap a row, choose an entry, confirm the atencao dialog, then
 * let shows wait for the backend's answer.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import static br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import br.com.pellelio.api.models.classes.*;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.*;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.AccountManagementActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.configurations.ActivityMapsPerimeter;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.services.GCMMessageHandler;

/** The screens of Gerenciar conta: terminals, the sales area, sellers, closing the account, messages. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

	/**
	 * Set at the start of each test by account(); terminals() and sellers() open their screens
	 * from it.
	 */
	private AccountManagementActivity menu;
	private DeviceManagemantActivity devices;
	private ManagementSellerActivity sellers;

	/**
	 * Each call opens the terminal screen anew and replaces devices, so later lookups go to the
	 * newest screen.
	 */
	private ExpandableListView terminals() {
		App.click(menu, R.id.accountManagement_button_maquinetas);
		devices = App.open(menu, DeviceManagemantActivity.class);
		return devices.findViewById(R.id.deviceManagemant_expandableListView_list);
	}

	private ExpandableListView sellers() {
		App.click(menu, R.id.accountManagement_button_vendedores);
		sellers = App.open(menu, ManagementSellerActivity.class);
		return sellers.findViewById(R.id.sellerManagemant_expandableListView_expandable1);
	}

	/** Fills the dialog on screen (id, text, ...) and presses the button. */
	private static void form(int button, Object... fields) {
		// Fields come as id, text pairs; an odd count makes fields[i + 1] run past the end of the
		// array.
		for (int i = 0; i < fields.length; i += 2)
			type((Integer) fields[i], (String) fields[i + 1]);
		press(button);
	}

	/** Terminals, sellers and pins change here: the next tests get the seed again. */
	@After
	public void freshBackend() {
		Backend.stop();
	}

	@Test
	public void createTerminalForANewPhoneButNotABadOne() {
		menu = account("maria", "123456");
		final ExpandableListView list = terminals();
		App.click(devices, R.id.deviceManagemant_button_createDevice);
		// Seven digits are refused with a toast; eleven digits, area code included, create the
		// terminal.
		form(R.id.inserirTelefone_button_concluir, R.id.inserirTelefone_editText_telefone, "1198888");
		assertEquals("Telefone incorreto.", ShadowToast.getTextOfLatestToast());
		App.click(devices, R.id.deviceManagemant_button_createDevice);
		form(R.id.inserirTelefone_button_concluir, R.id.inserirTelefone_editText_telefone, "11988881234");
		shows("Maquineta criada: 10010002");
		// After the new terminal is created, the list holds two status groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void blockUnblockAndRemoveATerminal() {
		menu = account("maria", "123456");
		final ExpandableListView list = terminals();
		// Each step taps the first terminal of a status group, chooses the action, confirms it and
		// waits for the result; the terminal blocked in the first step is the one unblocked in the
		// second.
		for (String[] step : new String[][] { { "ATIVO", "Bloquear", "bloqueada" }, { "BLOQUEADO", "Desbloquear", "desbloqueada" },
				{ "ATIVO", "Remover", "removida" } }) {
			tap(list, step[0], 0);
			choose(step[1]);
			press(R.id.atencao_button_voltar);
			shows("Maquineta " + step[2] + " com sucesso.");
		}
		// Waits until a REMOVIDO group is listed, showing that the removed terminal stays in the
		// list under that status.
		tap(list, "REMOVIDO", 0);
	}

	@Test
	public void editAndDeleteTheTerminalsPhones() {
		menu = account("maria", "123456");
		final Celular second = new Celular();
		second.setDDD("11");
		second.setTelefone("955554444");
		Backend.send(RequestType.EDIT_DEVICE, second); // sent with no id, the backend adds it to her terminal
		tap(terminals(), "ATIVO", 0);
		choose("Visualizar");
		final ListView phones = devices.findViewById(R.id.deviceManagemant_listView_list);
		// getView with a null convertView builds a fresh row, so its edit button can be clicked
		// without the list being laid out.
		phones.getAdapter().getView(0, null, phones).findViewById(R.id.maquineta_linearLayout_buttonEditar).performClick();
		form(R.id.editarTelefone_button_concluir, R.id.editarTelefone_editText_telefone, "11977770000");
		shows("Celular da maquineta atualizado com sucesso.");
		assertEquals("977770000", FlexUser.getInstance().getMaquineta().getCelulares().get(0).getTelefone());
		// Deleting the second row leaves one phone, and the user's terminal then holds only the
		// number sent through the backend.
		phones.getAdapter().getView(1, null, phones).findViewById(R.id.maquineta_linearLayout_buttonExcluir).performClick();
		shows("Celular da maquineta removido com sucesso.");
		assertEquals(1, phones.getAdapter().getCount());
		assertEquals("955554444", FlexUser.getInstance().getMaquineta().getCelulares().get(0).getTelefone());
	}

	@Test
	public void transferATerminalToANewImeiButNotToABadOne() {
		menu = account("maria", "123456");
		final ExpandableListView list = terminals();
		tap(list, "ATIVO", 0);
		choose("Transferir");
		// The two IMEIs differ only in the last digit, which in an IMEI is the check digit; only
		// the second one is accepted.
		form(R.id.transferirImei_button_concluir, R.id.transferirImei_editText_telefone, "490154203237519");
		shows("IMEI inválido.");
		tap(list, "ATIVO", 0);
		choose("Transferir");
		form(R.id.transferirImei_button_concluir, R.id.transferirImei_editText_telefone, "490154203237518");
		// A valid IMEI first asks for confirmation; the transfer answer comes after that dialog is
		// confirmed.
		press(R.id.atencao_button_voltar);
		shows("Maquineta transferida com sucesso.");
	}

	@Test
	public void salesAreaOnAndOffButNotBelow50Metres() {
		menu = account("maria", "123456");
		tap(terminals(), "ATIVO", 0);
		choose("Habilitar área de venda");
		final ActivityMapsPerimeter map = App.open(devices, ActivityMapsPerimeter.class);
		// Runs the main looper for a second so that what the map screen has posted has run before
		// its child view is clicked.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		((ViewGroup) map.findViewById(R.id.mapsPerimeter_linearLayout_maps)).getChildAt(0).performClick(); // the centre
		// 49 metres is below the allowed perimeter and is refused; the 300 typed later is
		// accepted.
		App.type(map, R.id.mapsPerimeter_editText_campoProgress, "49");
		App.click(map, R.id.mapsPerimeter_button_salvarPerimetro);
		shows("O perímetro está fora do permitido.");
		press(R.id.atencao_button_voltar);
		// the radius dragged twice: the field follows it each time
		for (int metres : new int[] {120, 200}) {
			((SeekBar) map.findViewById(R.id.mapsPerimeter_seekBar_perimetro)).setProgress(metres);
			assertEquals(String.valueOf(metres), ((EditText) map.findViewById(R.id.mapsPerimeter_editText_campoProgress)).getText().toString());
		}
		App.type(map, R.id.mapsPerimeter_editText_campoProgress, "300");
		App.click(map, R.id.mapsPerimeter_button_salvarPerimetro);
		press(R.id.atencao_button_voltar);
		shows("Perímetro salvo com sucesso.");
		press(R.id.atencao_button_voltar);
		assertTrue(map.isFinishing());
		final Perimetro perimetro = FlexUser.getInstance().getMaquineta().getPerimetro();
		// The saved perimeter keeps the 300 m radius and the latitude of the centre clicked on the
		// map.
		assertEquals(300, perimetro.getRaioPerimetro());
		assertEquals(-23.5505, perimetro.getLatitude(), 1e-9);
		// The terminal screen is opened again to disable the area just saved.
		tap(terminals(), "ATIVO", 0);
		choose("Desabilitar área de venda");
		shows("Perímetro desativado.");
	}

	/** Fills the new-seller form for Bia with this CPF and password confirmation, and sends it. */
	private void createSeller(String cpf, String confirmarSenha) {
		// Every field is filled; only the CPF and the password confirmation vary, against the
		// password "9999".
		App.click(sellers, R.id.sellerManagemant_linearLayout_createSeller);
		form(R.id.createSeller_button_voltar, R.id.createSeller_editText_nome, "Bia", R.id.createSeller_editText_CPF, cpf,
				R.id.createSeller_editText_login, "bia", R.id.createSeller_editText_senha, "9999",
				R.id.createSeller_editText_confirmarSenha, confirmarSenha, R.id.createSeller_editText_telefone, "11977778888",
				R.id.createSeller_editText_CEP, "01001000", R.id.createSeller_editText_rua, "Rua A",
				R.id.createSeller_editText_bairro, "Centro", R.id.createSeller_editText_numero, "1",
				R.id.createSeller_editText_UF, "SP", R.id.createSeller_editText_cidade, "São Paulo",
				R.id.createSeller_editText_complemento, "Casa");
	}

	/** Views the second active seller of the list and renames it Bia Lima. */
	private EditSellerActivity renameSecondSeller(ExpandableListView list) {
		// Row 1 of the ATIVO group is the second active seller; the edit dialog changes only the
		// name field.
		tap(list, "ATIVO", 1);
		choose("Visualizar");
		final EditSellerActivity seller = App.open(sellers, EditSellerActivity.class);
		App.click(seller, R.id.editVendedor_button_editar);
		form(R.id.createSeller_button_voltar, R.id.createSeller_editText_nome, "Bia Lima");
		shows("Vendedor alterado com sucesso.");
		return seller;
	}

	@Test
	public void createViewAndEditASellerButNotFromABadForm() {
		menu = account("maria", "123456");
		sellers();
		// The two CPFs differ only in the last digit, a CPF check digit. The first fails the form
		// check, the confirmation "9990" is then refused, and the valid pair creates Bia.
		for (String[] attempt : new String[][] { { "39053344704", "9999", "Preencha os campos corretamente." },
				{ "39053344705", "9990", "Os dados não conferem." }, { "39053344705", "9999", "Vendedor criado com sucesso." } }) {
			createSeller(attempt[0], attempt[1]);
			shows(attempt[2]);
		}
		// The sellers screen is opened again, so the new seller is listed before the rename.
		final EditSellerActivity seller = renameSecondSeller(sellers());
		assertEquals("Bia Lima", ((TextView) seller.findViewById(R.id.editVendedor_textView_nome)).getText().toString());
	}

	/** The new seller is listed at once; a second edit starts from the first one, CPF included. */
	@Test
	public void newSellerIsListedAtOnceAndASecondEditStartsFromTheFirst() {
		menu = account("maria", "123456");
		final ExpandableListView list = sellers();
		Backend.await(() -> list.getExpandableListAdapter() != null);
		// Keeps the current adapter so the wait below can tell when the list has been rebuilt with
		// the new seller, without reopening the screen.
		final ExpandableListAdapter listed = list.getExpandableListAdapter();
		createSeller("39053344705", "9999");
		shows("Vendedor criado com sucesso.");
		Backend.await(() -> list.getExpandableListAdapter() != listed);
		final EditSellerActivity seller = renameSecondSeller(list);
		App.click(seller, R.id.editVendedor_button_editar);
		final Dialog edit = ShadowDialog.getLatestDialog();
		// The second edit dialog starts from the renamed seller and shows the CPF formatted with
		// dots and a dash.
		assertEquals("Bia Lima", ((TextView) edit.findViewById(R.id.createSeller_editText_nome)).getText().toString());
		assertEquals("390.533.447-05", ((TextView) edit.findViewById(R.id.createSeller_editText_CPF)).getText().toString());
	}

	@Test
	public void sellerRechargeOnAndOffBlockUnblockAndRemove() {
		menu = account("maria", "123456");
		final ExpandableListView list = sellers();
		tap(list, "ATIVO", 0);
		choose("Habilitar Recarga por Saldo");
		shows("Vendedor habilitado para efetuar recargas pelo saldo.");
		press(R.id.atencao_button_voltar); // the list is asked again
		// The next tap must wait until the alert is no longer showing, or choose would cast
		// whatever dialog is still the latest.
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Recharge off, block, unblock and remove, each on the first row of the group the seller
		// is in at that point.
		for (String[] step : new String[][] { { "ATIVO", "Desabilitar Recarga por Saldo", "Vendedor desabilitado" },
				{ "ATIVO", "Bloquear", "Vendedor bloqueado." }, { "BLOQUEADO", "Desbloquear", "Vendedor desbloqueado." },
				{ "ATIVO", "Remover", "Vendedor removido." } }) {
			tap(list, step[0], 0);
			choose(step[1]);
			shows(step[2]);
		}
	}

	@Test
	public void closeTheAccountOnlyWithMatchingDataAndAReason() {
		menu = account("maria", "123456");
		App.click(menu, R.id.accountManagement_button_encerrarConta);
		final CloseAcccountActivity screen = App.open(menu, CloseAcccountActivity.class);
		// A wrong password, then an empty reason, then the matching data with a reason; every
		// other field is the same on each attempt.
		for (String[] attempt : new String[][] { { "123457", "Loja fechada", "Os dados não conferem." },
				{ "123456", "", "Informe o motivo do cancelamento." }, { "123456", "Loja fechada", "Pedido de encerramento registrado" } }) {
			final Object[] fields = { R.id.closeAccoun_editTextView_editLogin, "maria", R.id.closeAccoun_editTextView_editPassword, attempt[0],
					R.id.closeAccoun_editTextView_editDddPhone, "11", R.id.closeAccoun_editTextView_editPhone, "999990000",
					R.id.closeAccoun_editTextView_editNumeroEstabelcimento, "1001", R.id.closeAccoun_editTextView_editNumeroLogico, "10010001",
					R.id.closeAccoun_editTextView_editMotivoCancelamento, attempt[1] };
			for (int i = 0; i < fields.length; i += 2)
				App.type(screen, (Integer) fields[i], (String) fields[i + 1]);
			App.click(screen, R.id.closeAccoun_button_enter);
			// Each submission is confirmed in the atencao dialog before the answer is awaited.
			press(R.id.atencao_button_voltar);
			shows(attempt[2]);
		}
	}

	@Test
	public void pushIsKeptInTheHistoryAndDeleted() {
		menu = account("maria", "123456");
		// Broadcasts a push with the GCM receive action and the title, message and sender extras.
		App.context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("titulo", "Aviso")
				.putExtra("mensagem", "Nova taxa").putExtra("quem", "Consultor"));
		// Lets the broadcast be delivered; its receiver then starts GCMMessageHandler.
		ShadowLooper.idleMainLooper();
		// Robolectric only records started services, so the handler is built from the recorded
		// intent and handleIntent is run here.
		Robolectric.buildIntentService(GCMMessageHandler.class, shadowOf(menu.getApplication()).getNextStartedService()).create().handleIntent();
		// Handling the push posts a notification under the handler's ID.
		assertNotNull(shadowOf(menu.getSystemService(NotificationManager.class)).getNotification(GCMMessageHandler.ID));
		App.click(menu, R.id.accountManagement_button_mensagens);
		final ListView list = App.open(menu, GCMHistoricoMessagesActivity.class).findViewById(R.id.gcm1_listView_list);
		// The history row is built through getView so the stored message can be read without a
		// layout pass.
		assertEquals("Nova taxa", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mensagemGCM_textView_mensagem)).getText().toString());
		list.performItemClick(null, 0, 0);
		choose("Remover");
		press(R.id.atencao_button_voltar);
		// After the removal the list is empty, and the DAO returns null rather than an empty list.
		assertEquals(0, list.getAdapter().getCount());
		assertNull(DAOFactory.getInstance(menu).getFactory(DAOFactory.DAO_GCM).getAllFrom(null));
	}

	@Test
	public void credenciadorSendsToItsNetworkButNotEmptyFields() {
		// The consultant's account offers sending messages to its network.
		menu = account("consultor", "654321");
		App.click(menu, R.id.accountManagement_button_mensagens);
		final GCMHistoricoMessagesActivity screen = App.open(menu, GCMHistoricoMessagesActivity.class);
		App.click(screen, R.id.gcm1_button_novaMensagem);
		App.click(screen, R.id.gcmHistory_button_mensagem);
		shows("Preencha os campos corretamente.");
		App.click(screen, R.id.gcm2_imageButton_procurarContatos);
		// The contacts list shows up in the dialog only once it has loaded, so the test waits for
		// it.
		Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.contatosGCM_listView_list1) != null);
		final ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.contatosGCM_listView_list1);
		// Picks the first contact; the title and message are then typed, and this time sending
		// succeeds.
		contacts.performItemClick(null, 0, 0);
		press(R.id.contatosGCM_button_confirm);
		App.type(screen, R.id.gcm2_editText_titulo, "Reunião");
		App.type(screen, R.id.gcm2_editText_mensagem, "Sexta às 10h");
		App.click(screen, R.id.gcmHistory_button_mensagem);
		shows("Mensagem enviada com sucesso.");
	}
}
