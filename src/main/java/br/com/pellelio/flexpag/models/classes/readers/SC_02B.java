/*
 * Fixed card reader configuration that the factory returns for GT-S6812B, for three LG models and,
 * with four overridden values, for GT-I9300. Its fields hold the preset values, and the
 * constructor pushes every one of them into the SDK superclass through configure(). The fields are
 * read only at that moment, so changing them later does not alter the configuration; callers
 * change it through the superclass setters instead, as the factory does.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class SC_02B extends StructConfigParameters{
		
	/**
	 * This label is shared with TEMPLATE_9600_1 and TEMPLATE_9600_2, so the model number does not
	 * identify which template is in use.
	 */
	private static final String model = "Samsung Galaxy S3";
	private short __high=5000;
	private short __low = -5000;
	private short _high = 10000;
	private short _low = -10000;
	private int baudRate = 9600;
	private double deviceAPMBase = 25000;
	private short directionOutputWave = 1;
	private short forceHeadsetPlug = 0;
	/**
	 * Unlike the 48000 output rate, input is sampled at 22050; the GT-I9300 path in the factory
	 * replaces it with 44100.
	 */
	private int frequencyInput = 22050;
	private int frequencyOutput = 48000;
	/**
	 * These thresholds of ±15000 are wider than the ±4000 set in TEMPLATE_9600_1.
	 */
	private short highThresHold = 15000;
	private short lowThresHold = -15000;
	private int iRecordBufferSize = 8192;
	private int iRecordReadBufferSize = 163840;
	private int iWaveDirection = 0;
	private short max = 4;
	private short min = 0;
	private short powerUpLastBeforeCMD = 200;
	private short powerUpWhenSwipe = 0;
	private short preAmbleFactor = 2;
	private byte shuttleChannel = 0x30;
	private short useVOICE_RECOGNIZATION = 0;
	private short volumeLevelAdjust = 0;
	
	/**
	 * Field initializers run before the constructor body, so configure() sees the declared values.
	 */
	public SC_02B(){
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
