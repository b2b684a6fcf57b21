// Stand-in for the IDTech uniMag SDK's reader profile (audio settings of the headset card reader).
package IDTech.MSR.XMLManager;

/**
 * Holds a headset card reader's profile as plain fields, where each setter stores its value as
 * given and the matching getter returns it unchanged.
 */
public class StructConfigParameters {

	private String modelNumber;
	private short high2, low2, high1, low1, directionOutputWave, forceHeadsetPlug, highThreshold, lowThreshold,
			max, min, powerupLastBeforeCMD, powerupWhenSwipe, preAmbleFactor, useVoiceRecognition, volumeLevelAdjust;
	private int baudRate, frequenceInput, frequenceOutput, recordBufferSize, recordReadBufferSize, waveDirection;
	private double deviceApmBase;
	private byte shuttleChannel;

	public void setModelNumber(String v) { modelNumber = v; }
	public void set__High(short v) { high2 = v; }
	public short get__High() { return high2; }
	public void set__Low(short v) { low2 = v; }
	public short get__Low() { return low2; }
	public void set_High(short v) { high1 = v; }
	public short get_High() { return high1; }
	public void set_Low(short v) { low1 = v; }
	public short get_Low() { return low1; }
	public void setBaudRate(int v) { baudRate = v; }
	public int getBaudRate() { return baudRate; }
	public void setdevice_Apm_Base(double v) { deviceApmBase = v; }
	public double getdevice_Apm_Base() { return deviceApmBase; }
	public void setDirectionOutputWave(short v) { directionOutputWave = v; }
	public short getDirectionOutputWave() { return directionOutputWave; }
	public void setForceHeadsetPlug(short v) { forceHeadsetPlug = v; }
	public short getForceHeadsetPlug() { return forceHeadsetPlug; }
	public void setFrequenceInput(int v) { frequenceInput = v; }
	public int getFrequenceInput() { return frequenceInput; }
	public void setFrequenceOutput(int v) { frequenceOutput = v; }
	public int getFrequenceOutput() { return frequenceOutput; }
	public void sethighThreshold(short v) { highThreshold = v; }
	public short gethighThreshold() { return highThreshold; }
	public void setlowThreshold(short v) { lowThreshold = v; }
	public short getlowThreshold() { return lowThreshold; }
	public void setRecordBufferSize(int v) { recordBufferSize = v; }
	public int getRecordBufferSize() { return recordBufferSize; }
	public void setRecordReadBufferSize(int v) { recordReadBufferSize = v; }
	public int getRecordReadBufferSize() { return recordReadBufferSize; }
	public void setWaveDirection(int v) { waveDirection = v; }
	public int getWaveDirection() { return waveDirection; }
	public void setMax(short v) { max = v; }
	public short getMax() { return max; }
	public void setMin(short v) { min = v; }
	public short getMin() { return min; }
	public void setPowerupLastBeforeCMD(short v) { powerupLastBeforeCMD = v; }
	public short getPowerupLastBeforeCMD() { return powerupLastBeforeCMD; }
	public void setPowerupWhenSwipe(short v) { powerupWhenSwipe = v; }
	public short getPowerupWhenSwipe() { return powerupWhenSwipe; }
	public void setPreAmbleFactor(short v) { preAmbleFactor = v; }
	public short getPreAmbleFactor() { return preAmbleFactor; }
	public void setShuttleChannel(byte v) { shuttleChannel = v; }
	public byte getShuttleChannel() { return shuttleChannel; }
	public void setUseVoiceRecognition(short v) { useVoiceRecognition = v; }
	public short getUseVoiceRecognition() { return useVoiceRecognition; }
	public void setVolumeLevelAdjust(short v) { volumeLevelAdjust = v; }
	public short getVolumeLevelAdjust() { return volumeLevelAdjust; }
}
