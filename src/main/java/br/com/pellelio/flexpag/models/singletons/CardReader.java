package br.com.pellelio.flexpag.models.singletons;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;

import br.com.pellelio.flexpag.models.callbacks.ReaderCallBackIDTech2;
import br.com.pellelio.flexpag.models.classes.readers.PerfilReaderFactory;
import br.com.pellelio.flexpag.models.dao.ProfileDatabase;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;

/**
 * Leitora de tarja (uniMag) ligada no plugue de fone. Os eventos da leitora vao para o
 * ReaderCallBackIDTech2, que entrega o cartao lido ao OnCardReaderListener.
 */
public class CardReader implements HeadsetReceiver.OnHeadsetPlugged {

	private static CardReader sInstance;

	private final uniMagReader mReader;
	private final ReaderCallBackIDTech2 mCallback;

	/**
	 * Perfil de audio do aparelho: o do AutoConfig gravado no banco ou, sem ele, o da maquineta
	 * ou da marca/modelo (PerfilReaderFactory). Null quando nao ha nenhum.
	 */
	private StructConfigParameters mProfile;

	/**
	 * Indica se a leitora ja foi conectada com o perfil
	 */
	private boolean mIsConfigured = false;

	private CardReader(Context context) {
		mCallback = new ReaderCallBackIDTech2(context, new Handler(Looper.getMainLooper()));
		mReader = new uniMagReader(mCallback, context, uniMagReader.ReaderType.SHUTTLE);
		mCallback.setCardReader(mReader);

		ProfileDatabase profileDatabase = new ProfileDatabase(context.getApplicationContext());
		profileDatabase.initializeDB();
		mCallback.setProfileDatabase(profileDatabase);

		mProfile = profileDatabase.getResultFromDB();
		if (mProfile == null) {
			mProfile = PerfilReaderFactory.getInstance().getPerfil(Build.MANUFACTURER, Build.MODEL);
		}
		mCallback.setStructProfile(mProfile);
	}

	/**
	 * Only the context of the first call is kept; setContext changes the one dialogs use.
	 */
	public static synchronized CardReader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CardReader(context);
		}
		return sInstance;
	}

	/**
	 * Descarta o singleton. Quem ainda tem a instancia antiga deve chamar unregister() nela.
	 */
	public static synchronized void clear() {
		sInstance = null;
	}

	public void setContext(Context context) {
		mCallback.setContext(context);
	}

	/**
	 * A null listener stops swiped cards from being handed on.
	 */
	public void setOnCardReaderListener(HeadsetReceiver.OnCardReaderListener listener) {
		mCallback.setOnCardReaderListener(listener);
	}

	public ReaderCallBackIDTech2 getReaderCallback() {
		return mCallback;
	}

	public void register() {
		mReader.registerListen();
	}

	/**
	 * Libera a leitora; a proxima leitura precisa de configure() de novo.
	 */
	public void unregister() {
		mReader.unregisterListen();
		mIsConfigured = false;
	}

	public boolean hasPerfil() {
		return mProfile != null;
	}

	public boolean isConfigured() {
		return mIsConfigured;
	}

	/**
	 * Conecta a leitora com o perfil; uma vez conectada, o callback ja inicia a leitura.
	 */
	public void configure() {
		mIsConfigured = mReader.connectWithProfile(mProfile);
	}

	public void swipe() {
		mReader.startSwipeCard();
	}

	public StructConfigParameters getProfile() {
		return mProfile;
	}

	/**
	 * Usa o perfil encontrado pelo AutoConfig; a leitora precisa ser configurada de novo.
	 */
	public void setProfile(StructConfigParameters profile) {
		mProfile = profile;
		mCallback.setStructProfile(profile);
		mIsConfigured = false;
	}

	/**
	 * Leitora removida: libera o leitor de audio.
	 */
	@Override
	public void onPlugged(boolean isPlugged) {
		if (!isPlugged) {
			unregister();
		}
	}
}
