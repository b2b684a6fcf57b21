/*
 * Sets up reader parameters for a 4800 baud rate: after the StructConfigParameters constructor
 * runs, configure passes every field to the matching inherited setter. Unlike the 9600 templates
 * here, it gives non-zero __high/__low and _high/_low pairs, an APM base of 20000, input 22050 and
 * wave direction 0. Values are written once, at construction.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Classe de parâmetros padrões para configurações do leitor.
 * **/

public class Template_4800_1 extends StructConfigParameters {

	private static final String model = "Samsung Galaxy Gran Duos 2";
	
	/**
	 * Each pair is symmetric around zero, ±2000 for __high/__low and ±10000 for _high/_low, and
	 * all of them lie within the short range.
	 */
	private short 	__high 							= 2000;
	private short 	__low 							= -2000;
	private short 	_high 							= 10000;
	private short 	_low 							= -10000;
	
	private int 	baudRate 						= 4800;
	/**
	 * deviceAPMBase is a double, so the int literal 20000 is widened to 20000.0 before
	 * setdevice_Apm_Base receives it.
	 */
	private double 	deviceAPMBase 					= 20000;
	private short 	directionOutputWave 			= 0x01;
	private short 	forceHeadsetPlug 				= 0x00;
	
	private int		frequencyInput					= 22050;
	private int		frequencyOutput					= 48000;
	
	private short	highThresHold					= 2000;
	private short	lowThresHold					= -2000;
	private int		iRecordBufferSize				= 0x00;
	private int 	iRecordReadBufferSize			= 0x00;
	private int 	iWaveDirection 					= 0x00;
	
	private short 	max								= 8;
	private short 	min								= 2;
	/**
	 * 200 in decimal is the same value the other templates write as 0xC8.
	 */
	private short 	powerUpLastBeforeCMD			= 200;
	private short	powerUpWhenSwipe				= 0x00;
	private short	preAmbleFactor					= 0x02;
	private byte	shuttleChannel					= 0x30;
	private short	useVOICE_RECOGNIZATION			= 0x01;
	private short	volumeLevelAdjust				= 0x00;
	
	public Template_4800_1()
	{
		super();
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
