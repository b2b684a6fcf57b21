/*
 * The configuration the factory uses most: five Samsung models and three LG models directly, four
 * more with overrides (wave direction set to 0 for GT-P1000L, GT-N7100 and XT910, input frequency
 * set to 44100 for LG-P970H and LG-E405F). It runs at 9600 baud with input and output both at
 * 48000, thresholds of ±4000 and voice recognition set to 1. The constructor copies the fields
 * into the SDK superclass once, through configure().
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class TEMPLATE_9600_1 extends StructConfigParameters{

	/**
	 * The label reads the same although the factory also applies this template to LG and Motorola
	 * devices.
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
	private int frequencyInput = 48000;
	private int frequencyOutput = 48000;
	/**
	 * These thresholds are narrower than the ±15000 in SC_02B and SPH_M820_BST.
	 */
	private short highThresHold = 4000;
	private short lowThresHold = -4000;
	private int iRecordBufferSize = 8192;
	private int iRecordReadBufferSize = 163840;
	/**
	 * The factory resets this to 0 for some models after construction, through the superclass
	 * setter, because changing this field later has no effect.
	 */
	private int iWaveDirection = 1;
	private short max = 8;
	private short min = 2;
	private short powerUpLastBeforeCMD = 200;
	private short powerUpWhenSwipe = 0;
	private short preAmbleFactor = 2;
	private byte shuttleChannel = 0x30;
	private short useVOICE_RECOGNIZATION = 1;
	private short volumeLevelAdjust = 0;

	/**
	 * Field initializers run before this body, so configure() applies the declared values.
	 */
	public TEMPLATE_9600_1(){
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
