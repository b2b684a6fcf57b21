/*
 * Shows three settings tabs, tagged "VENDAS", "DISPOSITIVOS" and "Gerais". Each tab runs its own
 * activity inside a TabHost, and a LocalActivityManager owned by this activity drives those tab
 * activities. onCreate creates the manager and hands it to the TabHost before any tab is added.
 * The lifecycle overrides then pass pause, resume and destroy on to the manager, so the embedded
 * tab activities follow this one. A back button and an action-bar menu lead out to the support,
 * about and FAQ screens.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.utils.UtilString;

public class ConfigurationsActivity extends Activity implements View.OnClickListener {

	private TabHost mTabHost;
	/**
	 * Owns the activities started by the tab intents. It is created in onCreate and used by every
	 * later lifecycle callback, so those callbacks assume onCreate has run.
	 */
	private LocalActivityManager mActivityManager;
	private Button mButtonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configurations);

		// Recuperando os objetos.
		mButtonBack = (Button) findViewById(R.id.configurations_button_back);
		mButtonBack.setOnClickListener(this);

		// Criando um TabHost.
		mActivityManager = new LocalActivityManager(this, false);
		// Passes the saved state to the manager so the embedded tab activities can restore theirs
		// when this activity is recreated.
		mActivityManager.dispatchCreate(savedInstanceState);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Setting up with the manager is required before adding tabs whose content is an Intent.
		// Without it, TabHost throws an IllegalStateException on addTab.
		mTabHost.setup(mActivityManager);

		final TabHost tabHost = mTabHost;

		// Tab de Vendas.
		final Intent intentVendas = new Intent(this,
				Activity_TabVendas.class);
		// Each tab inflates its own copy of the same indicator layout. Only the label text and the
		// selector background differ between tabs.
		final View viewVendas = getLayoutInflater().inflate(
				R.layout.tab_widget_configuracoes, null);
		final TextView textViewVendas = (TextView) viewVendas
				.findViewById(R.id.widgetConfiguracoes_textView_tab);
		textViewVendas.setText(UtilString.getText(ConfigurationsActivity.this,
				R.string.text_tabVendas_configurations));
		viewVendas.setBackgroundResource(R.drawable.tab_selector_configuracoes);
		// The tag identifies the tab inside the TabHost. The three tags differ in case ("Gerais"
		// against the upper-case others), so code that looks tabs up by tag must match them
		// exactly.
		final TabHost.TabSpec abaVendas = tabHost.newTabSpec("VENDAS");
		abaVendas.setContent(intentVendas);
		abaVendas.setIndicator(viewVendas);
		// Tabs appear in the order they are added, and the first one added is the one shown when
		// the screen opens.
		tabHost.addTab(abaVendas);

		// Tab de Dispositivos.
		final Intent intentDispositivos = new Intent(this,
				Activity_TabDispositivos.class);
		final View vDispositivos = getLayoutInflater().inflate(
				R.layout.tab_widget_configuracoes, null);
		final TextView txtDispositivos = (TextView) vDispositivos
				.findViewById(R.id.widgetConfiguracoes_textView_tab);
		txtDispositivos.setText(UtilString.getText(ConfigurationsActivity.this,
				R.string.text_tabVendas_dispositivos));
		vDispositivos.setBackgroundResource(R.drawable.tab_selector_configuracoes1);
		final TabHost.TabSpec abaDispositivos = tabHost.newTabSpec("DISPOSITIVOS");
		abaDispositivos.setContent(intentDispositivos);
		abaDispositivos.setIndicator(vDispositivos);
		tabHost.addTab(abaDispositivos);

		// Tab de Gerais.
		final Intent intentGerais = new Intent(this,
				Activity_TabGerais.class);
		final View viewGerais = getLayoutInflater().inflate(
				R.layout.tab_widget_configuracoes, null);
		final TextView textViewGerais = (TextView) viewGerais
				.findViewById(R.id.widgetConfiguracoes_textView_tab);
		textViewGerais.setText(UtilString.getText(ConfigurationsActivity.this,
				R.string.text_tabVendas_gerais));
		viewGerais.setBackgroundResource(R.drawable.tab_selector_configuracoes2);
		final TabHost.TabSpec abaGerais = tabHost.newTabSpec("Gerais");
		abaGerais.setContent(intentGerais);
		abaGerais.setIndicator(viewGerais);
		tabHost.addTab(abaGerais);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the manager whether the embedded activities are being paused for
		// good or only temporarily.
		mActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivityManager.dispatchResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the embedded tab activities along with this one, again passing whether the
		// activity is finishing.
		mActivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Ação dos itens do Menu ActionBar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A single explicit Intent is built and its target class is set by whichever menu item
		// matched.
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
		case R.id.support:
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.faq:
			intent.setClass(this, FaqActivity.class);
			startActivity(intent);
			break;
		}
		
		// Ids that match no case start nothing and are left to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.configurations_button_back:
			// The on-screen back button behaves like the system back key.
			onBackPressed();
			break;
		}
		
	}
}
