/*
 * Configuration that the factory returns for GT-S6810B and GT-S6293T. It samples input at 44100
 * and outputs at 48000, sets its levels, thresholds, buffer sizes, wave direction and min/max to
 * 0, and uses preamble factor 10 with voice recognition 1. The constructor copies each field into
 * the SDK superclass once, through configure(), so later changes to the fields have no effect.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class TEMPLATE_9600_2 extends StructConfigParameters{

	/**
	 * Shares this label with SC_02B and TEMPLATE_9600_1, so the model number cannot tell them
	 * apart.
	 */
	private static final String model = "Samsung Galaxy S3";
	private short __high=0;
	private short __low = 0;
	private short _high = 0;
	private short _low = 0;
	private int baudRate = 9600;
	private double deviceAPMBase = 0;
	private short directionOutputWave = 1;
	private short forceHeadsetPlug = 0;
	/**
	 * 44100 input differs from TEMPLATE_9600_1's 48000; this matches what the factory sets by
	 * override for LG-P970H and LG-E405F.
	 */
	private int frequencyInput = 44100;
	private int frequencyOutput = 48000;
	private short highThresHold = 0;
	private short lowThresHold = 0;
	private int iRecordBufferSize = 0;
	private int iRecordReadBufferSize = 0;
	private int iWaveDirection = 0;
	private short max = 0;
	private short min = 0;
	private short powerUpLastBeforeCMD = 200;
	private short powerUpWhenSwipe = 0;
	private short preAmbleFactor = 10;
	private byte shuttleChannel = 0x30;
	/**
	 * Voice recognition is 1, as in TEMPLATE_9600_1, while SC_02B, SPH_M820_BST and
	 * TEMPLATE_2014_12_18 use 0.
	 */
	private short useVOICE_RECOGNIZATION = 1;
	private short volumeLevelAdjust = 0;

	/**
	 * Field initializers run before this body, so configure() sees the declared values.
	 */
	public TEMPLATE_9600_2(){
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
