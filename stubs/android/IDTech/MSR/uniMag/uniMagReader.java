// Stand-in for the IDTech uniMag headset card reader (SDK and device). A reader is attached while
// AudioManager.isWiredHeadsetOn(). The card in the slot is the system property "unimag.card" (raw
// track text, e.g. "%B<number>^<SURNAME/NAME>^<YYMM>...?;<number>=<YYMM>...?"): a swipe takes it.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import java.io.File;

public class uniMagReader {

	public enum ReaderType { SHUTTLE }

	private static final int WAIT_STEPS = 200; // 100 ms each
	private final uniMagReaderMsg mMsg;
	private final Context mContext;
	private final AudioManager mAudio;
	private BroadcastReceiver mPlugReceiver;
	private volatile boolean mConnected;
	private volatile Thread mJob;
	private boolean mVerbose;

	public uniMagReader(uniMagReaderMsg msg, Context context, ReaderType type) {
		mMsg = msg;
		mContext = context.getApplicationContext();
		mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setVerboseLoggingEnable(boolean enable) {
		mVerbose = enable;
	}

	public void registerListen() {
		if (mPlugReceiver != null)
			return;
		mPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("state", 0) == 0 && mConnected) {
					mConnected = false;
					mJob = null;
					mMsg.onReceiveMsgDisconnected();
				}
			}
		};
		mContext.registerReceiver(mPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	public void unregisterListen() {
		mJob = null;
		mConnected = false;
		if (mPlugReceiver != null) {
			mContext.unregisterReceiver(mPlugReceiver);
			mPlugReceiver = null;
		}
	}

	/** Connects to an attached reader with the given profile; false if none is attached. */
	public boolean connectWithProfile(StructConfigParameters profile) {
		if (profile == null || !mAudio.isWiredHeadsetOn())
			return false;
		mMsg.onReceiveMsgToConnect();
		mConnected = true;
		mMsg.onReceiveMsgConnected();
		return true;
	}

	public void startSwipeCard() {
		if (mConnected) {
			mMsg.onReceiveMsgToSwipeCard();
			start(true, null);
		}
	}

	public void startAutoConfig(String xmlPath, boolean useUserGrant) {
		if (xmlPath == null || !new File(xmlPath).exists())
			mMsg.onReceiveMsgFailureInfo(4, xmlPath);
		else
			start(false, xmlPath);
	}

	public void stopAutoConfig() {
		mJob = null;
	}

	/** Waits on a device thread for the card (swipe) or for a reader to calibrate (auto-config). */
	private void start(final boolean swipe, final String what) {
		mJob = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < WAIT_STEPS && mJob == this; i++) {
					if (mAudio.isWiredHeadsetOn()) {
						if (!swipe) {
							mMsg.onReceiveMsgAutoConfigProgress(100);
							log("auto-config done with " + what);
							mMsg.onReceiveMsgAutoConfigCompleted(new StructConfigParameters());
							return;
						}
						Object card = System.getProperties().remove("unimag.card");
						if (card != null) {
							mMsg.onReceiveMsgProcessingCardData();
							log("card read");
							mMsg.onReceiveMsgCardData((byte) 0, card.toString().getBytes());
							return;
						}
					} else if (swipe) {
						return;
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mJob == this)
					mMsg.onReceiveMsgTimeout(swipe ? "swipe" : "auto-config");
			}
		};
		mJob.start();
	}

	private void log(String s) {
		if (mVerbose)
			Log.d("uniMagReader", s);
	}
}
