/*
 * Robolectric tests that drive the stock screens through the shared App and Backend helpers. The
 * static helpers open the stock list from a given button, hand activity results back to a screen
 * and answer alert dialogs, and the two tests chain them step by step. The first test adds a
 * product, which is refused for empty fields and for a code already registered, then accepted once
 * a scanned code and a photo are returned; it then edits its quantity, shows its photo and deletes
 * it. The second turns stock mode on and checks that a cash sale can pick products only after the
 * stock list has loaded them, and that the sale lowers the backend's stock.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque;

import static br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.ConfirmationDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.dinheiro.VendaDinheiroTest;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.OptionsActivity;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

/** The stock list, its product form, and products picked into a cash sale. */
@RunWith(RobolectricTestRunner.class)
public class EstoqueTest {

	/** The stock list opened by that button, searched until the backend's list shows that product, and stored on the phone. */
	static GerenciamentoEstoqueActivity list(Activity from, int button, String nome) {
		// The button must start the stock list, because the next step opens that activity from the
		// same screen.
		App.click(from, button);
		final GerenciamentoEstoqueActivity list = App.open(from, GerenciamentoEstoqueActivity.class);
		App.click(list, R.id.listaEstpque_imageButton_pesquisar);
		// The lowercased name is typed again on every poll, with 100 ms of main-looper time after
		// it, so the filter also runs on rows the backend delivered after an earlier poll. The
		// wait ends only when the first row's product text equals the name exactly, in its
		// original case.
		Backend.await(() -> {
			App.type(list, R.id.editText1, nome.toLowerCase());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			final View row = list.findViewById(R.id.adapterExpandGerencEstoque_textView_txtProduto);
			return row != null && nome.equals(((TextView) row).getText().toString());
		});
		// A non-null product list in the local DAO means the products are stored on the phone,
		// which later steps such as the cart and the stock counts rely on.
		Backend.await(() -> DAOFactory.getInstance(list).getFactory(DAOFactory.DAO_PRODUTOS).getAllFrom("produtos") != null);
		return list;
	}

	/**
	 * Returns the Options screen opened from the main menu, which the tests reuse to reopen the
	 * stock list after each back.
	 */
	static OptionsActivity options(Activity menu) {
		App.click(menu, R.id.tabFlex_button_options);
		return App.open(menu, OptionsActivity.class);
	}

	/**
	 * Clicks the view that starts another activity for a result, then delivers RESULT_OK with the
	 * given data under the intent that click started, as if that activity had returned.
	 */
	static void result(Activity activity, int id, Intent data) {
		App.click(activity, id);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	/**
	 * Waits for an alert whose text contains the message, then clicks the given button on the
	 * latest dialog. The button id picks the answer: in the delete step the negative button keeps
	 * the product and Voltar confirms.
	 */
	static void answer(String message, int button) {
		Backend.await(() -> App.alert() != null && App.alert().contains(message));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void addEditShowAndDeleteAProduct() {
		final OptionsActivity options = options(App.login("maria", "123456"));
		// Pastel does not exist yet, so the list is first searched for a product the backend
		// already has.
		GerenciamentoEstoqueActivity list = list(options, R.id.options_button_gerenciamentoEstoque, "Coxinha");
		App.click(list, R.id.button_add_Produto);
		final AdicionarProdutoEstoqueActivity add = App.open(list, AdicionarProdutoEstoqueActivity.class);
		App.click(add, R.id.adicionarProdutoEstoque_button_salvar);
		// Saving with every field empty is refused with a "Preencha" alert before anything is
		// sent.
		assertTrue(App.alert().contains("Preencha"));
		App.type(add, R.id.adicionarProdutoEstoque_editText_produto, "Pastel");
		App.type(add, R.id.adicionarProdutoEstoque_editText_descricao, "Carne");
		// The same code scanned in CardSaleTest adds an R$6,50 product, so this code is already
		// taken and the next save is refused with "já esta cadastrado".
		App.type(add, R.id.adicionarProdutoEstoque_editText_codigo, "7890000000011");
		App.type(add, R.id.adicionarProdutoEstoque_editText_quantidade, "10");
		App.type(add, R.id.adicionarProdutoEstoque_editText_estoqueMinimo, "2");
		App.type(add, R.id.adicionarProdutoEstoque_editText_precoVenda, "600");
		App.click(add, R.id.adicionarProdutoEstoque_button_salvar);
		assertTrue(App.alert().contains("já esta cadastrado"));
		// The scanned code 7890001 replaces the taken one, and the reopened list later shows it as
		// this product's code.
		result(add, R.id.adicionarProdutoEstoque_imageView_codbar, new Intent().putExtra("SCAN_RESULT", "7890001"));
		// The 4×4 bitmap returned as the camera's "data" becomes the product's photo, which Exibir
		// shows later.
		result(add, R.id.adicionarProdutoEstoque_imageView_image,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		App.click(add, R.id.adicionarProdutoEstoque_button_salvar);
		answer("adicionado", R.id.atencao_button_voltar);
		// Voltar on the "adicionado" alert closes the form.
		assertTrue(add.isFinishing());

		// Leaving the list and opening it again reloads it, so the new product is found by
		// searching for its name.
		App.click(list, R.id.gerenciamentoEstoque_button_back);
		list = list(options, R.id.options_button_gerenciamentoEstoque, "Pastel");
		assertEquals("7890001", text(list, R.id.adapterExpandGerencEstoque_textView_txtCodigo));
		App.click(list, R.id.adapterExpandGerencEstoque_button_editar);
		final AdicionarProdutoEstoqueActivity edit = App.open(list, AdicionarProdutoEstoqueActivity.class);
		// The quantity goes from the 10 saved earlier to 12; the reopened list must then show 12.
		App.type(edit, R.id.adicionarProdutoEstoque_editText_quantidade, "12");
		App.click(edit, R.id.adicionarProdutoEstoque_button_salvar);
		answer("atualizado", R.id.atencao_button_voltar);

		App.click(list, R.id.gerenciamentoEstoque_button_back);
		list = list(options, R.id.options_button_gerenciamentoEstoque, "Pastel");
		assertEquals("12", text(list, R.id.adapterExpandGerencEstoque_textView_txtQuantidade));
		App.click(list, R.id.adapterExpandGerencEstoque_button_exibir);
		// Exibir first shows a progress dialog; the photo dialog is the latest dialog only once
		// that one has been replaced.
		Backend.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		final ViewGroup photo = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The photo dialog's content holds a group whose first child is the ImageView; a drawable
		// there means the stored bitmap was loaded.
		assertNotNull(((ImageView) ((ViewGroup) photo.getChildAt(0)).getChildAt(0)).getDrawable());

		App.click(list, R.id.adapterExpandGerencEstoque_button_excluir);
		// The first delete is answered with the negative button, so the row must still be there.
		answer("Deseja remover", R.id.atencao_button_negative);
		assertEquals("Pastel", text(list, R.id.adapterExpandGerencEstoque_textView_txtProduto));
		App.click(list, R.id.adapterExpandGerencEstoque_button_excluir);
		answer("Deseja remover", R.id.atencao_button_voltar);
		// Confirming with Voltar sends the removal, and the "removido" alert marks its end; the
		// idle afterwards lets the list redraw before the row is checked.
		Backend.await(() -> App.alert() != null && App.alert().contains("removido"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(list.findViewById(R.id.adapterExpandGerencEstoque_textView_txtProduto));
	}

	/**
	 * Asks the backend directly for its product list and parses the quantity of the first product,
	 * which the cash sale test reads before and after the sale.
	 */
	static int coxinhas() {
		return Integer.parseInt(Backend.<List<Produto>>send(RequestType.PRODUTO_LIST, null).response.get(0).getQuantidade());
	}

	@Test
	public void stockModeCashSale() {
		// Stock management is turned on in the preferences before login, so the sale screen offers
		// product picking.
		App.context().getSharedPreferences("MySharedPreferences", 0).edit()
				.putBoolean("sharedPreferences_gerenciamentoEstoque", true).commit();
		final TabFlexActivity menu = App.login("maria", "123456");
		VendaDinheiroActivity sale = VendaDinheiroTest.sale(menu);
		// nothing to pick before the stock list has brought the products
		App.click(sale, R.id.includePaycard1_linear_adicionarProduto);
		// Before the stock list has run, the phone holds no products: the pick button only shows
		// an alert and starts no screen.
		assertTrue(App.alert().contains("não possui produtos"));
		assertNull(shadowOf(sale).getNextStartedActivity());

		// Opening and searching the stock list stores the backend's products on the phone; only
		// then can the cart list them.
		list(options(menu), R.id.options_button_gerenciamentoEstoque, "Coxinha");
		final int before = coxinhas();
		sale = VendaDinheiroTest.sale(menu);
		App.click(sale, R.id.includePaycard1_linear_adicionarProduto);
		final Intent pick = shadowOf(sale).getNextStartedActivity();
		// The cart is built from the exact intent the sale started, so it gets the same extras,
		// and the result below is matched to that intent.
		final CarrinhoEstoqueProdutosActivity cart = Robolectric.buildActivity(CarrinhoEstoqueProdutosActivity.class, pick)
				.setup().get();
		App.click(cart, R.id.imageButton1);
		App.click(cart, R.id.imageButton1);
		// Two taps on the first product's add button: 2 × R$6,50 = R$13,00.
		assertEquals("R$13,00", text(cart, R.id.carrinho_textView_textoValorTotal));
		App.click(cart, R.id.carrinho_button_confirmar);
		// The cart's result code and intent are passed back to the sale under the intent that
		// started the cart.
		shadowOf(sale).receiveResult(pick, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());

		App.click(sale, R.id.includePaycard1_button_imageView_codbar);
		// The barcode button opens a chooser dialog; Avulso opens a form for an item typed by hand
		// that is not in the stock.
		ShadowDialog.getLatestDialog().findViewById(R.id.watsReadsCodBar_button_Avulso).performClick();
		final Dialog avulso = ShadowDialog.getLatestDialog();
		((TextView) avulso.findViewById(R.id.incluiProdutoAvulso_editText_nomeProduto)).setText("Bala");
		((TextView) avulso.findViewById(R.id.incluiProdutoAvulso_editText_ValorUnitario)).setText("50");
		((TextView) avulso.findViewById(R.id.incluiProdutoAvulso_editText_quantidade)).setText("3");
		// Three loose items at 50 cents each add R$1,50 to the sale.
		avulso.findViewById(R.id.incluiProdutoAvulso_button_send).performClick();
		// Sending opens a further dialog, which is closed with its back button.
		ShadowDialog.getLatestDialog().findViewById(R.id.incluiProdutoAvulso_button_back).performClick();

		App.click(sale, R.id.dinheiro_button_continue);
		assertNull(VendaDinheiroTest.pay(sale, "0", "2000"));
		App.click(sale, R.id.dinheiro_button_continue);
		final ConfirmationDinheiroActivity receipt = App.open(sale, ConfirmationDinheiroActivity.class);
		// R$13,00 from the cart plus R$1,50 for the loose items gives R$14,50.
		assertEquals("Valor: R$14,50", text(receipt, R.id.confirmacaoVendaDinheiro_textView_valorCompra));
		// Only the two picked products leave the backend stock; the loose items never touch it.
		assertEquals(before - 2, coxinhas());
	}
}
