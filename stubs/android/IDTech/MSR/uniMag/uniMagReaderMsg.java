// Stand-in for the IDTech uniMag SDK's reader callback interface.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
	boolean getUserGrant(int type, String message);
	void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
	void onReceiveMsgAutoConfigProgress(int progress);
	void onReceiveMsgAutoConfigProgress(int progress, double result, String profileName);
	void onReceiveMsgCardData(byte flag, byte[] data);
	void onReceiveMsgCommandResult(int command, byte[] result);
	void onReceiveMsgConnected();
	void onReceiveMsgDisconnected();
	void onReceiveMsgFailureInfo(int index, String message);
	void onReceiveMsgProcessingCardData();
	void onReceiveMsgSDCardDFailed(String message);
	void onReceiveMsgTimeout(String message);
	void onReceiveMsgToCalibrateReader();
	void onReceiveMsgToConnect();
	void onReceiveMsgToSwipeCard();
}
