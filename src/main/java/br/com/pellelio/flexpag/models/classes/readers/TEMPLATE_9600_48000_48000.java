/*
 * Holds default reader parameters with equal input and output frequencies of 48000 and
 * directionOutputWave set to 1. The constructor runs StructConfigParameters' own setup, then
 * configure writes each private field into it through the inherited setters. Because configure
 * reads the fields only once, during construction, later changes to them never reach the base
 * object.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Classe de parâmetros padrões para configurações do leitor.
 * **/

public class TEMPLATE_9600_48000_48000 extends StructConfigParameters {

	private static final String model = "Samsung Galaxy S3";
	
	private short 	__high 							= 0x00;
	private short 	__low 							= 0x00;
	private short 	_high 							= 0x00;
	private short 	_low 							= 0x00;
	
	private int 	baudRate 						= 9600;
	private double 	deviceAPMBase 					= 0;
	private short 	directionOutputWave 			= 0x01;
	private short 	forceHeadsetPlug 				= 0x00;
	
	private int		frequencyInput					= 48000;
	private int		frequencyOutput					= 48000;
	
	/**
	 * 0x0FA0 is 4000, which mirrors the -4000 low threshold below.
	 */
	private short	highThresHold					= 0x0FA0;
	private short	lowThresHold					= -4000;
	private int		iRecordBufferSize				= 0x00;
	private int 	iRecordReadBufferSize			= 0x00;
	private int 	iWaveDirection 					= 0x01;
	
	/**
	 * max 8 and min 2 are handed unchanged to setMax and setMin, and nothing in this class checks
	 * that min stays below max.
	 */
	private short 	max								= 0x08;
	private short 	min								= 0x02;
	private short 	powerUpLastBeforeCMD			= 0xC8;
	private short	powerUpWhenSwipe				= 0x00;
	private short	preAmbleFactor					= 0x02;
	private byte	shuttleChannel					= 0x30;
	private short	useVOICE_RECOGNIZATION			= 0x01;
	private short	volumeLevelAdjust				= 0x00;
	
	public TEMPLATE_9600_48000_48000()
	{
		super();
		// By this point Java has already run the field initializers, which happen right after
		// super(), so configure copies the values above rather than default zeros.
		this.configure();
	}
	
	private void configure()
	{		
		this.setModelNumber(model);
		
		this.set__High(__high);
		this.set__Low(__low);
		this.set_High(_high);
		this.set_Low(_low);
		
		this.setBaudRate(baudRate);
		this.setdevice_Apm_Base(deviceAPMBase);
		this.setDirectionOutputWave(directionOutputWave);
		this.setForceHeadsetPlug(forceHeadsetPlug);
		
		this.setFrequenceInput(frequencyInput);
		this.setFrequenceOutput(frequencyOutput);
		
		this.sethighThreshold(highThresHold);
		this.setlowThreshold(lowThresHold);
		this.setRecordBufferSize(iRecordBufferSize);
		this.setRecordReadBufferSize(iRecordReadBufferSize);
		this.setWaveDirection(iWaveDirection);
		
		this.setMax(max);
		this.setMin(min);
		this.setPowerupLastBeforeCMD(powerUpLastBeforeCMD);
		this.setPowerupWhenSwipe(powerUpWhenSwipe);
		this.setPreAmbleFactor(preAmbleFactor);
		this.setShuttleChannel(shuttleChannel);
		this.setUseVoiceRecognition(useVOICE_RECOGNIZATION);
		this.setVolumeLevelAdjust(volumeLevelAdjust);
	}

}
