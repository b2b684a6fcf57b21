/*
 * Menu screen for sales assistance. Each button either opens one screen through an explicit Intent
 * or, for back, finishes this activity. onCreate makes the activity the click listener of all five
 * buttons, and onClick switches on the clicked view's id.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.ConfigurationsActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.SimulatorActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.leitor_externo.PrintConfiguracaoLeitorExterno;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.normal.PaycardActivity;

/**
 * Sales assistance menu: sales settings, fee simulator, simulated card sale and the external
 * reader configuration sheet.
 */
public class AssistenciaVendasMenuActivity extends Activity implements View.OnClickListener {

	private Button mButtonConfiguracoes;
	private Button mButtonSimulador;
	private Button mButtonVendaSimulada;
	private Button mButtonLeitorExterno;
	private Button mButtonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assistencia_vendas);

		// Each id must exist in activity_assistencia_vendas; a null from findViewById would make
		// the setOnClickListener call throw.
		mButtonConfiguracoes = (Button) findViewById(R.id.assistenciaVendas_button_configuracoes);
		mButtonConfiguracoes.setOnClickListener(this);

		mButtonSimulador = (Button) findViewById(R.id.assistenciaVendas_button_simulador);
		mButtonSimulador.setOnClickListener(this);

		mButtonVendaSimulada = (Button) findViewById(R.id.assistenciaVendas_button_vendaSimulada);
		mButtonVendaSimulada.setOnClickListener(this);

		mButtonLeitorExterno = (Button) findViewById(R.id.assistenciaVendas_button_leitorExterno);
		mButtonLeitorExterno.setOnClickListener(this);

		mButtonBack = (Button) findViewById(R.id.assistenciaVendas_button_back);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// A new Intent for each click. The back case leaves it unused.
		Intent intent = new Intent();

		// Ids not listed match no case, so the click is ignored.
		switch (v.getId()) {
		case R.id.assistenciaVendas_button_configuracoes:
			intent.setClass(this, ConfigurationsActivity.class);
			startActivity(intent);
			break;
		case R.id.assistenciaVendas_button_simulador:
			intent.setClass(this, SimulatorActivity.class);
			startActivity(intent);
			break;
		case R.id.assistenciaVendas_button_vendaSimulada:
			intent.setClass(this, PaycardActivity.class);
			// Opens the same PaycardActivity used for card sales, told apart only by the boolean
			// isSimulator extra set to true.
			intent.putExtra("isSimulator", true);
			startActivity(intent);
			break;
		case R.id.assistenciaVendas_button_leitorExterno:
			intent.setClass(this, PrintConfiguracaoLeitorExterno.class);
			startActivity(intent);
			break;
		case R.id.assistenciaVendas_button_back:
			// Closes only this menu; screens started from it are separate activities.
			finish();
			break;
		}
	}
}
