/*
 * Serializable, read-only bundle of numeric settings plus a status, an IMEI and a guid. Every
 * value is fixed through one of two constructors and only getters follow, so changing a value
 * means building a new instance. The wider constructor fills every field; the narrower one takes
 * only the numeric settings and leaves status, IMEI and guid null. The field types (short, int,
 * double, byte) match the constructor parameters one to one, so callers holding wider values must
 * narrow them before the call.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class PerfilIDTech implements Serializable {

	/**
	 * Nested enum for the profile's state; it is carried as data, and nothing in this class moves
	 * a profile from one constant to another.
	 */
	public enum Status
	{
		CONECTAR_LEITOR, CONFIGURADO, FALHA_CONFIGURACAO, TEMPO_EXCEDIDO_CONFIGURACAO, 
		TEMPO_EXCEDIDO_LEITURA, AGUARDANDO_LEITURA, LEITURA_REALIZADA, LEITOR_DESCONECTADO,DESCONHECIDO;
	}
	
	/**
	 * The numeric fields below are stored exactly as given, with no range or ordering check, so
	 * for example min may be larger than max.
	 */
	private short __high;
	private short __low;
	private short _high;
	private short _low;
	private int baudRate;
	private double deviceApmBase;
	private short directionOutputWave;
	private short forceHeadsetPlug;
	private int frequencyInput;
	private int frequencyOutput;
	private short highThresHold;
	private short lowThresHold;
	private int iRecordBufferSize;
	private int iRecordReadBufferSize;
	private int iWaveDirection;
	private short max;
	private short min;
	private short powerUpLastBeforeCmd;
	private short powerUpWhenSwipe;
	private short preAmbleFactor;
	/**
	 * A byte holds -128 to 127, so a caller passing an int must cast it, and values above 127 wrap
	 * around to negative numbers.
	 */
	private byte shuttleChannel;
	private short useVoiceRecognization;
	private short volumeLevelAdjust;
	
	/**
	 * status, IMEI and guid stay null when the settings-only constructor is used, and their
	 * getters then return null.
	 */
	private Status status;
	private String IMEI;
	private String guid;
	
	
	
	
	
	/**
	 * Full constructor: it takes status, iMEI and guid first, then the numeric settings in the
	 * same order as the field list. Many neighbouring parameters share the type short, so swapping
	 * two of them still compiles, and arguments must be matched by position with care.
	 */
	public PerfilIDTech(Status status, String iMEI, String guid, short __high, short __low, short _high, short _low,
			int baudRate, double deviceApmBase, short directionOutputWave, short forceHeadsetPlug, int frequencyInput,
			int frequencyOutput, short highThresHold, short lowThresHold, int iRecordBufferSize,
			int iRecordReadBufferSize, int iWaveDirection, short max, short min, short powerUpLastBeforeCmd,
			short powerUpWhenSwipe, short preAmbleFactor, byte shuttleChannel, short useVoiceRecognization,
			short volumeLevelAdjust) {
		super();
		this.status = status;
		// Assigned without this. because the parameter is spelled iMEI, which differs in case from
		// the field IMEI.
		IMEI = iMEI;
		this.guid = guid;
		this.__high = __high;
		this.__low = __low;
		this._high = _high;
		this._low = _low;
		this.baudRate = baudRate;
		this.deviceApmBase = deviceApmBase;
		this.directionOutputWave = directionOutputWave;
		this.forceHeadsetPlug = forceHeadsetPlug;
		this.frequencyInput = frequencyInput;
		this.frequencyOutput = frequencyOutput;
		this.highThresHold = highThresHold;
		this.lowThresHold = lowThresHold;
		this.iRecordBufferSize = iRecordBufferSize;
		this.iRecordReadBufferSize = iRecordReadBufferSize;
		this.iWaveDirection = iWaveDirection;
		this.max = max;
		this.min = min;
		this.powerUpLastBeforeCmd = powerUpLastBeforeCmd;
		this.powerUpWhenSwipe = powerUpWhenSwipe;
		this.preAmbleFactor = preAmbleFactor;
		this.shuttleChannel = shuttleChannel;
		this.useVoiceRecognization = useVoiceRecognization;
		this.volumeLevelAdjust = volumeLevelAdjust;
	}
	/**
	 * Settings-only constructor: the numeric parameters come in the same order as in the full
	 * constructor, with the first three parameters left out.
	 */
	public PerfilIDTech(short __high, short __low, short _high, short _low,
			int baudRate, double deviceApmBase, short directionOutputWave, short forceHeadsetPlug, int frequencyInput,
			int frequencyOutput, short highThresHold, short lowThresHold, int iRecordBufferSize,
			int iRecordReadBufferSize, int iWaveDirection, short max, short min, short powerUpLastBeforeCmd,
			short powerUpWhenSwipe, short preAmbleFactor, byte shuttleChannel, short useVoiceRecognization,
			short volumeLevelAdjust) {
		super();
		
		this.__high = __high;
		this.__low = __low;
		this._high = _high;
		this._low = _low;
		this.baudRate = baudRate;
		this.deviceApmBase = deviceApmBase;
		this.directionOutputWave = directionOutputWave;
		this.forceHeadsetPlug = forceHeadsetPlug;
		this.frequencyInput = frequencyInput;
		this.frequencyOutput = frequencyOutput;
		this.highThresHold = highThresHold;
		this.lowThresHold = lowThresHold;
		this.iRecordBufferSize = iRecordBufferSize;
		this.iRecordReadBufferSize = iRecordReadBufferSize;
		this.iWaveDirection = iWaveDirection;
		this.max = max;
		this.min = min;
		this.powerUpLastBeforeCmd = powerUpLastBeforeCmd;
		this.powerUpWhenSwipe = powerUpWhenSwipe;
		this.preAmbleFactor = preAmbleFactor;
		this.shuttleChannel = shuttleChannel;
		this.useVoiceRecognization = useVoiceRecognization;
		this.volumeLevelAdjust = volumeLevelAdjust;
	}
	/**
	 * Getter names follow the field names as they stand, including the leading underscores and the
	 * lowercase i in names such as getiRecordBufferSize.
	 */
	public short get__high() {
		return __high;
	}
	public short get__low() {
		return __low;
	}
	public short get_high() {
		return _high;
	}
	public short get_low() {
		return _low;
	}
	public int getBaudRate() {
		return baudRate;
	}
	public double getDeviceApmBase() {
		return deviceApmBase;
	}
	public short getDirectionOutputWave() {
		return directionOutputWave;
	}
	public short getForceHeadsetPlug() {
		return forceHeadsetPlug;
	}
	public int getFrequencyInput() {
		return frequencyInput;
	}
	public int getFrequencyOutput() {
		return frequencyOutput;
	}
	public short getHighThresHold() {
		return highThresHold;
	}
	public short getLowThresHold() {
		return lowThresHold;
	}
	public int getiRecordBufferSize() {
		return iRecordBufferSize;
	}
	public int getiRecordReadBufferSize() {
		return iRecordReadBufferSize;
	}
	public int getiWaveDirection() {
		return iWaveDirection;
	}
	public short getMax() {
		return max;
	}
	public short getMin() {
		return min;
	}
	public short getPowerUpLastBeforeCmd() {
		return powerUpLastBeforeCmd;
	}
	public short getPowerUpWhenSwipe() {
		return powerUpWhenSwipe;
	}
	public short getPreAmbleFactor() {
		return preAmbleFactor;
	}
	public byte getShuttleChannel() {
		return shuttleChannel;
	}
	public short getUseVoiceRecognization() {
		return useVoiceRecognization;
	}
	public short getVolumeLevelAdjust() {
		return volumeLevelAdjust;
	}
	public Status getStatus() {
		return status;
	}
	public String getIMEI() {
		return IMEI;
	}
	public String getGuid() {
		return guid;
	}
	
	
	
}
