/*
 * Card reader configuration in which every threshold, level, APM base, buffer size and min/max is
 * set to 0. It keeps 9600 baud, 48000 for both input and output frequency, 200 for power-up before
 * command and a preamble factor of 10. As with the other templates, the constructor copies the
 * fields into the SDK superclass once, through configure(). Later changes to the fields have no
 * effect, so adjustments must go through the superclass setters.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

public class TEMPLATE_2014_12_18 extends StructConfigParameters {

	/**
	 * This is the only template here with this label, so the model number does tell it apart.
	 */
	private static final String model = "Samsung Galaxy Y";
	/**
	 * Zero high and low levels, like TEMPLATE_9600_1 and TEMPLATE_9600_2, unlike the ±5000 and
	 * ±10000 of SC_02B and SPH_M820_BST.
	 */
	private short __high=0;
	private short __low = 0;
	private short _high = 0;
	private short _low = 0;
	private int baudRate = 9600;
	private double deviceAPMBase = 0;
	private short directionOutputWave = 0;
	private short forceHeadsetPlug = 0;
	private int frequencyInput = 48000;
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
	/**
	 * Preamble factor 10, the same as TEMPLATE_9600_2.
	 */
	private short preAmbleFactor = 10;
	private byte shuttleChannel = 0x30;
	private short useVOICE_RECOGNIZATION = 0;
	private short volumeLevelAdjust = 0;

	/**
	 * Field initializers run before this body, so configure() applies the values declared above.
	 */
	public TEMPLATE_2014_12_18(){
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
