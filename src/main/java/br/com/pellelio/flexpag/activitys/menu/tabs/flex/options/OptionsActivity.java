/*
 * Options screen for the logged-in FlexUser. Its buttons open sales assistance, stock, extras and
 * network screens, and account management opens only after a password dialog checks the input
 * against the user's stored password. The account and network buttons are shown or hidden by user
 * type, and a null type closes the screen at once. The SOS toggle appears both as a button and as
 * options-menu item 7. It flips the "sos" flag in "MySharedPreferences" and starts or removes the
 * SOS SMS broadcast through Util, and it can only switch on when "sos_configurado" is set.
 * mSharedPreferences is fetched again in onResume and before each toggle, and isSosSms and
 * isSosSmsConfigurado read their flags from it.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.AccountManagementActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.ExtrasActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.PinsListActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.assistencia_vendas.AssistenciaVendasMenuActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque.GerenciamentoEstoqueActivity;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilToast;

public class OptionsActivity extends Activity implements View.OnClickListener 
{
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String KEY_GERENCIAMENTO_ESTOQUE = "sharedPreferences_gerenciamentoEstoque";
	private Button mButtonGerenciamento, mButtonBack, mButtonGerenciamentoRede, mButtonExtra, mButtonAssisVenda;
	private Dialog mDialogView;
	private EditText mEditTextPasswordAccount;
	private SharedPreferences mSharedPreferences;
	/**
	 * Read only in onCreate, where it must be true for a CREDENCIADOR to see the
	 * network-management button.
	 */
	private Boolean mIsPinsAtivo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_options);
		
		mButtonGerenciamento = (Button)findViewById(R.id.options_button_gerenciamentoConta);
		mButtonGerenciamento.setOnClickListener(this);
		
		mButtonBack = (Button)findViewById(R.id.options_button_back);
		mButtonBack.setOnClickListener(this);
		
		mButtonGerenciamentoRede = (Button)findViewById(R.id.options_button_gerenciamentoRede);
		mButtonGerenciamentoRede.setOnClickListener(this);
		
		mButtonExtra = (Button)findViewById(R.id.options_button_extras);
		mButtonExtra.setOnClickListener(this);
		
		mButtonAssisVenda = (Button)findViewById(R.id.options_button_assisVenda);
		mButtonAssisVenda.setOnClickListener(this);
		findViewById(R.id.options_button_gerenciamentoEstoque).setOnClickListener(this);
		findViewById(R.id.options_button_sos).setOnClickListener(this);
		
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
		
		FlexUser flexUser = FlexUser.getInstance();
		FlexUserTipo tipo = flexUser.getTipo();
		
		// ASSOCIADO sees the account button but not the network button. CREDENCIADOR sees the
		// account button, and the network button only when mIsPinsAtivo is true. Any other type
		// sees neither, and a null type finishes the screen.
		if(tipo != null){
			if (tipo == FlexUserTipo.ASSOCIADO || tipo == FlexUserTipo.CREDENCIADOR)
			{
				if (tipo == FlexUserTipo.CREDENCIADOR && mIsPinsAtivo)
				{
					mButtonGerenciamentoRede.setVisibility(View.VISIBLE);
				}
				else
				{
					mButtonGerenciamentoRede.setVisibility(View.GONE);
				}
				mButtonGerenciamento.setVisibility(View.VISIBLE);
			}
			else
			{
				mButtonGerenciamento.setVisibility(View.GONE);
				mButtonGerenciamentoRede.setVisibility(View.GONE);
			}
		}else{
			finish();
		}
	}

	@Override
	public void onClick(View v) 
	{
		// One intent shared by whichever branch starts an activity; the SOS and back branches do
		// not use it.
		Intent intent = new Intent();
		
		switch(v.getId())
		{
			case R.id.options_button_assisVenda:
				
				intent.setClass(this, AssistenciaVendasMenuActivity.class);
				startActivity(intent);
				
				break;
			case R.id.options_button_gerenciamentoConta:
				
				// The dialog is built on the first tap and reused on later taps, so the same
				// EditText and listeners serve every attempt.
				if (mDialogView == null)
				{
					mDialogView = new Dialog(this, R.style.MyStyleDialog);
					mDialogView.setContentView(R.layout.dialog_password);
					
					Button buttonOk = (Button)mDialogView.findViewById(R.id.password_button_ok);
					Button buttonCancel = (Button)mDialogView.findViewById(R.id.password_button_cancel);
					mEditTextPasswordAccount = (EditText)mDialogView.findViewById(R.id.password_editText_password);
					
					buttonOk.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// Whether or not the password matches, the field is cleared and the
							// dialog dismissed, so each new attempt means opening the dialog
							// again.
							String password = mEditTextPasswordAccount.getText().toString();
							if (isPasswordValid(password))
							{
								Intent intent = new Intent();
								intent.setClass(OptionsActivity.this, AccountManagementActivity.class);
								startActivity(intent);
							}
							else
							{
								UtilToast.showToast(OptionsActivity.this, R.string.text_password_incorrect);
							}
							mEditTextPasswordAccount.setText("");
							if (mDialogView != null && mDialogView.isShowing())
							{
								mDialogView.dismiss();
							}
						}
					});
					
					buttonCancel.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View v) 
						{
							if (mDialogView != null && mDialogView.isShowing())
							{
								mDialogView.dismiss();
							}	
						}
					});
				}
				mDialogView.show();
				break;
			
			case R.id.options_button_gerenciamentoRede:
				
				intent.setClass(this, PinsListActivity.class);
				startActivity(intent);
				break;
				
			case R.id.options_button_gerenciamentoEstoque:
				
				intent.setClass(this, GerenciamentoEstoqueActivity.class);
				startActivity(intent);
				break;
			
			case R.id.options_button_extras:
				
				intent.setClass(this, ExtrasActivity.class);
				startActivity(intent);
				break;
				
			case R.id.options_button_sos:
				
				// Toggle order: an active SOS is switched off even if it is no longer configured;
				// an inactive one is switched on only when configured; otherwise the user is asked
				// to configure the numbers first.
				mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
				
				if(isSosSms()){
					// commit writes the flag synchronously, so it is stored before the broadcast
					// is removed or started.
					mSharedPreferences.edit().putBoolean("sos", false).commit();
					Util.deleteBroadCastSosSms(this);
				}
				else if(isSosSmsConfigurado()){
					mSharedPreferences.edit().putBoolean("sos", true).commit();
					Util.startBroadCastSosSms(this);
				}
				else
				{
					UtilToast.showAlert(this, "Favor configurar os números do SOS antes de o ativar");
				}
				break;
			
			case R.id.options_button_back:
				finish();
				break;
		}
	}
	
	private boolean isPasswordValid(String passwordAccount)
	{
		boolean isPasswordValid = false;
		// Exact, case-sensitive match on the typed text; a null stored password makes equals
		// return false, so access is refused.
		if (passwordAccount.equals(FlexUser.getInstance().getSenha()))
		{
			isPasswordValid = true;
		}
		return isPasswordValid;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{			  
		// Cleared and rebuilt each time the menu is about to show, so item 7's label and icon
		// match the current flag even after a toggle from the on-screen SOS button.
		menu.clear();
		
		// Item 7 exists only while SOS is configured, and reads "Desativar" when active and
		// "Ativar" when inactive.
		if(isSosSmsConfigurado()){
			if(isSosSms()){
				menu.add(1, 7, 7, "Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
			}
			else{
				menu.add(1, 7, 7, "Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
			}
		}
		
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		// Builds the first menu the same way; onPrepareOptionsMenu clears and rebuilds it before
		// it is shown.
		if(isSosSmsConfigurado()){
			if(isSosSms()){
				menu.add(1, 7, 7, "Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
			}
			else{
				menu.add(1, 7, 7, "Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
			}
		}
      getMenuInflater().inflate(R.menu.activity_main, menu);
      return true;
    }
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
	    // Handle all MenuItem selections
	    Intent intent = new Intent();
	    switch (item.getItemId()) 
	    {
	    	// Same toggle rules as the SOS button, and also updates the item's title and icon in
	    	// place so the menu shows the new state without a rebuild.
	    	case 7:
	    		
	    		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
	    		if(isSosSms()){
					mSharedPreferences.edit().putBoolean("sos", false).commit();
					Util.deleteBroadCastSosSms(this);
					item.setTitle("Ativar").setIcon(R.drawable.ic_submenu_sos_desativado);
				}
				else if(isSosSmsConfigurado()){
					mSharedPreferences.edit().putBoolean("sos", true).commit();
					Util.startBroadCastSosSms(this);
					item.setTitle("Desativar").setIcon(R.drawable.ic_submenu_sos_ativado);
				}
				else
				{
					UtilToast.showAlert(this, "Favor configurar os números do SOS antes de o ativar");
				}
	    		break;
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
	    // Every item, handled here or not, is also passed to the superclass, and its result is
	    // returned.
	    return super.onOptionsItemSelected(item);
	  }
	
	public boolean isSosSms()
	{
		// False when the key was never stored.
		return mSharedPreferences.getBoolean("sos", false);
	}
	
	public boolean isSosSmsConfigurado()
	{
		// False when the key was never stored, which keeps both SOS toggles from switching on.
		return mSharedPreferences.getBoolean("sos_configurado", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on every resume, before the menu or SOS button can read the flags.
		mSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
	}
	
	@Override
	protected void onDestroy() {
		// The password dialog is dismissed before the activity is destroyed, so its window does
		// not outlive the activity.
		if (mDialogView != null && mDialogView.isShowing())
		{
			mDialogView.dismiss();
		}
		super.onDestroy();
	}
}
