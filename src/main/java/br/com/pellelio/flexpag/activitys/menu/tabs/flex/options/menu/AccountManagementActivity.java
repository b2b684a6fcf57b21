/*
 * Menu screen whose buttons each open one account management screen, or close this one. onCreate
 * makes the activity the click listener of every button, and onClick switches on the clicked
 * view's id to point an explicit Intent at the matching screen and start it. The back button only
 * finishes the activity, so whatever screen started it shows again.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.CloseAcccountActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.DeviceManagemantActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.GCMHistoricoMessagesActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.ManagementSellerActivity;

/**
 * Account management menu, opened by OptionsActivity after the user's password.
 */
public class AccountManagementActivity extends Activity implements View.OnClickListener {

	private Button mButtonMaquinetas;
	private Button mButtonVendedores;
	private Button mButtonMensagens;
	private Button mButtonEncerrarConta;
	private Button mButtonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_management);

		// findViewById gives null when the layout lacks this id, and the setOnClickListener call
		// after it would then throw, so every id below must exist in activity_account_management.
		mButtonMaquinetas = (Button) findViewById(R.id.accountManagement_button_maquinetas);
		mButtonMaquinetas.setOnClickListener(this);

		mButtonVendedores = (Button) findViewById(R.id.accountManagement_button_vendedores);
		mButtonVendedores.setOnClickListener(this);

		mButtonMensagens = (Button) findViewById(R.id.accountManagement_button_mensagens);
		mButtonMensagens.setOnClickListener(this);

		mButtonEncerrarConta = (Button) findViewById(R.id.accountManagement_button_encerrarConta);
		mButtonEncerrarConta.setOnClickListener(this);

		mButtonBack = (Button) findViewById(R.id.accountManagement_button_back);
		mButtonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// One Intent is made per click. Only the four navigation cases give it a target; the back
		// case leaves it unused.
		Intent intent = new Intent();

		// Ids not listed in the switch match no case, and the click does nothing.
		switch (v.getId()) {
		case R.id.accountManagement_button_maquinetas:
			intent.setClass(this, DeviceManagemantActivity.class);
			startActivity(intent);
			break;
		case R.id.accountManagement_button_vendedores:
			intent.setClass(this, ManagementSellerActivity.class);
			startActivity(intent);
			break;
		case R.id.accountManagement_button_mensagens:
			// Without ISFAQGCM the screen opens on the message history page.
			intent.setClass(this, GCMHistoricoMessagesActivity.class);
			startActivity(intent);
			break;
		case R.id.accountManagement_button_encerrarConta:
			intent.setClass(this, CloseAcccountActivity.class);
			startActivity(intent);
			break;
		case R.id.accountManagement_button_back:
			// Only this activity is closed; the screens opened from the other buttons are separate
			// and are not affected.
			finish();
			break;
		}
	}
}
