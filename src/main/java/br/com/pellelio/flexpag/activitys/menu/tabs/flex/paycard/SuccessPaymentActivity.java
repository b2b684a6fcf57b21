/*
 * Shows a success screen after a sale, plays a cash-register sound from the app's assets, and
 * after three seconds forwards the sale extras to the next screen. That next screen is either a
 * signature screen or a confirmation screen, chosen by a flag stored in shared preferences.
 * onCreate copies the intent extras and that flag into fields, which the delayed Runnable reads
 * later. onDestroy removes the pending Runnable so it cannot start the next screen after this one
 * is destroyed. When the "extra_cartaoCredito" flag is true, the next screen is started for result
 * code 9000, and onActivityResult hands that result back to this activity's caller and closes.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.flexpag.R;

import java.io.IOException;

public class SuccessPaymentActivity extends Activity {

    /**
     * Name and key must match whatever code writes the signature flag; if the key is absent the
     * flag reads false and the confirmation screen is used.
     */
    private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";

    private static final String KEY_SIGNATURE_SCREEN = "sharedPreferences_signature";

    private boolean mIsPayment;

    private boolean mIsSimulator;

    private Venda mReceipt;

    /**
     * Kept so the delayed Runnable can test it; when the intent has no extras the Runnable does
     * nothing and this screen stays open.
     */
    private Bundle mBundle;

    private boolean mSignatureScreen = false;
    
    private String mCelularCliente;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done1);

        mBundle = getIntent().getExtras();

        if (mBundle != null) {

            if (mBundle.containsKey("extra_venda")) {
                mReceipt = (Venda) mBundle.getSerializable("extra_venda");
            }

            if (mBundle.containsKey("extra_cartaoCredito")) {
                mIsPayment = mBundle.getBoolean("extra_cartaoCredito");
            }

            if (mBundle.containsKey("simulator")) {
                mIsSimulator = mBundle.getBoolean("simulator");
            }
            
            if (mBundle.containsKey("CELULAR_CLIENTE")) {
            	mCelularCliente = mBundle.getString("CELULAR_CLIENTE");
            }
        }

        SharedPreferences sharedPreferences =
                this.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        mSignatureScreen = sharedPreferences.getBoolean(KEY_SIGNATURE_SCREEN, false);

        // A failure to open or prepare the sound is only logged; the navigation timer below is
        // still scheduled.
        try {
            executeSound();

        } catch (IOException e) {
            e.printStackTrace();
        }

        mHandler = new Handler();

        mHandler.postDelayed(runnable, 3000L);
    }

    /**
     * Held in a field so onDestroy can remove this same instance from the handler.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            Intent intentConfirmation = new Intent();

            if (mBundle != null) {

                if (mSignatureScreen) {

                    intentConfirmation.setClass(SuccessPaymentActivity.this,
                            SignatureActivity.class);

                } else {

                    intentConfirmation.setClass(SuccessPaymentActivity.this,
                            ConfirmationActivity.class);
                }

                intentConfirmation.putExtra("extra_venda", mReceipt);
                intentConfirmation.putExtra("extra_cartaoCredito", mIsPayment);
                intentConfirmation.putExtra("simulator", mIsSimulator);
                
                // Added only when present, so the next screen sees no "CELULAR_CLIENTE" key at all
                // rather than a null value.
                if (mCelularCliente != null) {
                	intentConfirmation.putExtra("CELULAR_CLIENTE", mCelularCliente);
                }
                
                // A payment keeps this activity alive to relay the result from the next screen;
                // otherwise it finishes right after starting it.
                if (mIsPayment) {
                    
                    startActivityForResult(intentConfirmation, 9000);
                } else {
                    
                	startActivity(intentConfirmation);

                	finish();
                }
            }
        }
    };

    private void executeSound() throws IOException {

        AssetFileDescriptor assetFileDescriptor = getAssets().openFd("caixa_registradora.mp3");

        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

        // Closed right after setDataSource; the player does not need the caller's descriptor once
        // that call has returned.
        assetFileDescriptor.close();

        mediaPlayer.prepare();

        mediaPlayer.setVolume(1f, 1f);
        mediaPlayer.setLooping(false);

        // No reference to the player is kept in a field, so this listener is the only place it
        // gets released.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mediaPlayer.start();
    }
    
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only request 9000 is relayed; a result with any other code is ignored and the activity
    	// stays open.
    	if (requestCode == 9000) {
    		setResult(resultCode, data);
    		finish();
    	}
    }
}
