/*
 * Fixed card reader configuration that the factory returns for six Samsung models. The constructor
 * copies each preset field into the SDK superclass through configure(), so later changes to the
 * fields do not reach the configuration. Compared with SC_02B, it samples input at 48000, sets
 * both record buffer sizes to 0, and uses wave direction 1, max 8, min 2 and preamble factor 5.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class SPH_M820_BST extends StructConfigParameters{

	private static final String model = "Samsung Ace";
	private short __high=5000;
	private short __low = -5000;
	private short _high = 10000;
	private short _low = -10000;
	private int baudRate = 9600;
	private double deviceAPMBase = 25000;
	private short directionOutputWave = 1;
	private short forceHeadsetPlug = 0;
	private int frequencyInput = 48000;
	private int frequencyOutput = 48000;
	private short highThresHold = 15000;
	private short lowThresHold = -15000;
	/**
	 * Both buffer sizes are 0 here, while SC_02B and TEMPLATE_9600_1 set 8192 and 163840; the
	 * meaning of 0 is left to the SDK.
	 */
	private int iRecordBufferSize = 0;
	private int iRecordReadBufferSize = 0;
	private int iWaveDirection = 1;
	private short max = 8;
	private short min = 2;
	private short powerUpLastBeforeCMD = 200;
	private short powerUpWhenSwipe = 0;
	/**
	 * Preamble factor 5 falls between the 2 of SC_02B and TEMPLATE_9600_1 and the 10 of
	 * TEMPLATE_9600_2 and TEMPLATE_2014_12_18.
	 */
	private short preAmbleFactor = 5;
	private byte shuttleChannel = 0x30;
	private short useVOICE_RECOGNIZATION = 0;
	private short volumeLevelAdjust = 0;

	/**
	 * Field initializers have already run when the constructor body calls configure(), so the
	 * declared values are the ones applied.
	 */
	public SPH_M820_BST(){
		configure();
	}
	
	private void configure(){
		setModelNumber(model);
		set__High(__high);
		set__Low(__low);
		set_High(_high);
		set_Low(_low);
		setBaudRate(baudRate);
		setdevice_Apm_Base(deviceAPMBase);
		setDirectionOutputWave(directionOutputWave);
		setForceHeadsetPlug(forceHeadsetPlug);
		setFrequenceInput(frequencyInput);
		setFrequenceOutput(frequencyOutput);
		sethighThreshold(highThresHold);
		setlowThreshold(lowThresHold);
		setRecordBufferSize(iRecordBufferSize);
		setRecordReadBufferSize(iRecordReadBufferSize);
		setWaveDirection(iWaveDirection);
		setMax(max);
		setMin(min);
		setPowerupLastBeforeCMD(powerUpLastBeforeCMD);
		setPowerupWhenSwipe(powerUpWhenSwipe);
		setPreAmbleFactor(preAmbleFactor);
		setShuttleChannel(shuttleChannel);
		setUseVoiceRecognition(useVOICE_RECOGNIZATION);
		setVolumeLevelAdjust(volumeLevelAdjust);
	}

}
