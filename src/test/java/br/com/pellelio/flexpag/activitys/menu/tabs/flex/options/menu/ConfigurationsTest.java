/*
 * Tests the Configurações tabs by building each tab activity on its own. tab walks from the menu
 * through Assistência de vendas to Configurações, looks up the tab's intent in the shadow TabHost
 * by its tag, and sets up a fresh activity from that intent. Each test types into its tab and
 * checks the alerts. It then pauses the controller before reading "MySharedPreferences" through
 * prefs, so the stored values are checked only after the tab's pause has run.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.flexpag.App;
import br.com.pellelio.flexpag.Backend;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.TabFlexActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;

/** Opções, Assistência de vendas, Configurações and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationsTest {

	/** A tab of Configurações, started from its intent: Robolectric's TabHost starts none. */
	public static <T extends Activity> ActivityController<T> tab(TabFlexActivity menu, String tag, Class<T> type) {
		final AssistenciaVendasMenuActivity assistencia = App.assistencia(menu);
		App.click(assistencia, R.id.assistenciaVendas_button_configuracoes);
		// Tags are matched as the screen registered them: "VENDAS", "Gerais" and "DISPOSITIVOS" in
		// these tests.
		final ShadowTabHost host = Shadow.extract(App.open(assistencia, ConfigurationsActivity.class).findViewById(android.R.id.tabhost));
		// setup() takes the new activity through create, start and resume, so its views are ready
		// for typing.
		return Robolectric.buildActivity(type, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag(tag))).getContentAsIntent()).setup();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the file is opened through the application context, not
		// through a tab activity.
		return App.context().getSharedPreferences("MySharedPreferences", 0);
	}

	/** "A partir de" below the instalment, or an instalment below the plan's R$ 5, is refused. */
	@Test
	public void salesSettingsAreSavedOnlyWithinTheRules() {
		final ActivityController<Activity_TabVendas> tab = tab(App.login("maria", "123456"), "VENDAS", Activity_TabVendas.class);
		final Activity_TabVendas vendas = tab.get();
		// Typed in centavos: "300" is R$3,00, below the plan's R$5,00 minimum instalment.
		App.type(vendas, R.id.tabVendas_editText_parcelamentoVenda, "300");
		App.click(vendas, R.id.tabVendas_button_atualizarValorMinimo);
		assertEquals("Atenção\nO valor mínimo está abaixo do permitido.\n", App.alert());
		// R$10,00 passes the instalment check, but the "a partir de" field is still empty, so the
		// save is refused and nothing is stored.
		App.type(vendas, R.id.tabVendas_editText_parcelamentoVenda, "1000");
		App.click(vendas, R.id.tabVendas_button_atualizarValorMinimo);
		assertEquals("Atenção\nInforme um valor mínimo válido.\n", App.alert());
		assertFalse(prefs().contains("sharedPreferences_plot_value"));
		// R$50,00 as the amount from which instalments apply, 3 in the interest field, the store
		// as payer and ascending instalments.
		App.type(vendas, R.id.tabVendas_editText_parcelamentoMinimoVenda, "5000");
		vendas.findViewById(R.id.tabVendas_editText_juros).requestFocus();
		App.type(vendas, R.id.tabVendas_editText_juros, "3");
		App.click(vendas, R.id.tabVendas_radioButton_store);
		App.click(vendas, R.id.tabVendas_radioButton_crescente);
		App.click(vendas, R.id.tabVendas_button_atualizarValorMinimo);
		assertEquals("Atenção\nParcelamento atualizado com sucesso.\n", App.alert());
		tab.pause();
		// The 1000 centavos typed are stored as the float 10; store_client 1 and
		// parcelaDecrescente false come from the two radio buttons.
		assertEquals(10, prefs().getFloat("sharedPreferences_plot_value", 0), 0);
		assertEquals(3, prefs().getInt("sharedPreferences_juros_loja", 0));
		assertEquals(1, prefs().getInt("sharedPreferences_store_client", 0));
		assertFalse(prefs().getBoolean("parcelaDecrescente", true));
	}

	/** Clearing the descriptions when none is stored says so. */
	@Test
	@SuppressWarnings("unchecked")
	public void generalSettingsNameStockAndDescriptions() {
		final ActivityController<Activity_TabGerais> tab = tab(App.login("maria", "123456"), "Gerais", Activity_TabGerais.class);
		final Activity_TabGerais gerais = tab.get();
		App.type(gerais, R.id.tabGerais_editText_nomeFantasia, "Doces da Maria");
		App.type(gerais, R.id.tabGerais_editText_telefonePreferido, "11987654321");
		App.click(gerais, R.id.tabGerais_radioButton_ativarGerenciamento);
		final DAO<Produto> produtos = (DAO<Produto>) DAOFactory.getInstance(gerais).getFactory(DAOFactory.DAO_PRODUTOS);
		// After stock management is switched on, the test waits until the products DAO holds two
		// products.
		Backend.await(() -> produtos.getAllFrom(null) != null && produtos.getAllFrom(null).size() == 2);
		((DAO<String>) DAOFactory.getInstance(gerais).getFactory(DAOFactory.DAO_DESC)).insertInto("Bolo de pote");
		// One description was inserted, so the first clear has something to remove and the second
		// finds nothing.
		App.click(gerais, R.id.tabGerais_button_limparDescricao);
		assertEquals("Atenção\nDescrições removidas com sucesso.\n", App.alert());
		App.click(gerais, R.id.tabGerais_button_limparDescricao);
		assertEquals("Atenção\nNão há descrições para remover.\n", App.alert());
		tab.pause();
		assertEquals("Doces da Maria", prefs().getString("nomeFantasia", null));
		// The preferred number is stored with its area code split off by a space.
		assertEquals("11 987654321", prefs().getString("numeroPreferido", null));
		assertEquals(0, prefs().getInt("operadoraNumeroPredileto", -1));
		assertTrue(prefs().getBoolean("sharedPreferences_gerenciamentoEstoque", false));
	}

	/** Testing the card reader with none plugged in asks for it. */
	@Test
	public void devicesTabWantsTheReader() {
		final Activity dispositivos = tab(App.login("maria", "123456"), "DISPOSITIVOS", Activity_TabDispositivos.class).get();
		// No card reader is attached in the test, so testing it only raises the alert.
		App.click(dispositivos, R.id.tabDispositivos_button_testarLeitor);
		assertEquals("Atenção\nInsira o leitor de cartão no celular.\n", App.alert());
	}
}
