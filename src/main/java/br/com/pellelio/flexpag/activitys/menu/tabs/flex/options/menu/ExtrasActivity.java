/*
 * Shows a menu of buttons that open the payments, support, about and FAQ screens or close this
 * screen. In onCreate, the type of the logged-in user, read from the FlexUser singleton, decides
 * whether the payments button stays visible. If the user has no type at all, the activity finishes
 * instead. All navigation goes through the single onClick handler.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;

public class ExtrasActivity extends Activity implements View.OnClickListener {

	private Button mButtonBack;
	private Button mButtonSuporte;
	private Button mButtonSobre;
	private Button mButtonFaq;
	private Button mButtonMeiosPagamentos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extras);
		
		mButtonMeiosPagamentos = (Button)findViewById(R.id.extras_button_payments);
		mButtonMeiosPagamentos.setOnClickListener(this);

		mButtonBack = (Button) findViewById(R.id.extras_button_back);
		mButtonBack.setOnClickListener(this);

		mButtonSuporte = (Button) findViewById(R.id.extras_button_suporte);
		mButtonSuporte.setOnClickListener(this);

		mButtonSobre = (Button) findViewById(R.id.extras_button_sobre);
		mButtonSobre.setOnClickListener(this);

		mButtonFaq = (Button) findViewById(R.id.extras_button_faq);
		mButtonFaq.setOnClickListener(this);
		
		// Verifica o tipo de usuário logado.
		FlexUser flexUser = FlexUser.getInstance();
		FlexUserTipo tipo = flexUser.getTipo();
		// A null type ends the activity right from onCreate, so the menu is never used.
		if(tipo != null) {
			
			// ASSOCIADO and CREDENCIADOR fall through to the same break and keep the payments
			// button. Any other type hides it with GONE, so it also takes no layout space.
			switch (tipo) {
			case ASSOCIADO:
			case CREDENCIADOR:
				break;
			default:
				mButtonMeiosPagamentos.setVisibility(View.GONE);
				break;
			}
			
		} else {
			finish();
		}
	}
	
	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
		// One explicit Intent is reused, with its target class chosen by the clicked button's id.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.extras_button_payments:
			intent.setClass(this, PaymentsActivity.class);
			startActivity(intent);
			break;
		case R.id.extras_button_suporte:
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
			break;

		case R.id.extras_button_sobre:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.extras_button_faq:
			intent.setClass(this, FaqActivity.class);
			startActivity(intent);
			break;

		case R.id.extras_button_back:
			// Unlike ConfigurationsActivity, which calls onBackPressed, the back button here
			// simply finishes this activity.
			finish();
			break;
		}

	}
}
