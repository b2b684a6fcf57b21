/*
 * Adapts a reader profile held by the api model (PerfilIDTech) into the IDTech SDK's
 * StructConfigParameters. The constructor copies each setting through the matching SDK setter, so
 * the object is fully configured once it is built. PerfilReaderFactory builds one whenever the
 * user's Maquineta carries a profile.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

import br.com.pellelio.api.models.classes.PerfilIDTech;

public class PerfilPlataforma extends StructConfigParameters{

	/**
	 * Every instance gets this same model label whatever profile it was built from, so the model
	 * number cannot tell one device profile from another.
	 */
	private static final String model = "Perfil da Maquineta";
	
	/**
	 * The argument is dereferenced at once, so a null profile throws NullPointerException; the
	 * factory only calls this after checking that getPerfil() is not null.
	 */
	public PerfilPlataforma(PerfilIDTech perfil){
		setModelNumber(model);
		set__High(perfil.get__high());
		set__Low(perfil.get__low());
		set_High(perfil.get_high());
		set_Low(perfil.get_low());
		setBaudRate(perfil.getBaudRate());
		setdevice_Apm_Base(perfil.getDeviceApmBase());
		setDirectionOutputWave(perfil.getDirectionOutputWave());
		setForceHeadsetPlug(perfil.getForceHeadsetPlug());
		setFrequenceInput(perfil.getFrequencyInput());
		setFrequenceOutput(perfil.getFrequencyOutput());
		sethighThreshold(perfil.getHighThresHold());
		setlowThreshold(perfil.getLowThresHold());
		setRecordBufferSize(perfil.getiRecordBufferSize());
		setRecordReadBufferSize(perfil.getiRecordReadBufferSize());
		setWaveDirection(perfil.getiWaveDirection());
		setMax(perfil.getMax());
		setMin(perfil.getMin());
		setPowerupLastBeforeCMD(perfil.getPowerUpLastBeforeCmd());
		setPowerupWhenSwipe(perfil.getPowerUpWhenSwipe());
		setPreAmbleFactor(perfil.getPreAmbleFactor());
		setShuttleChannel(perfil.getShuttleChannel());
		setUseVoiceRecognition(perfil.getUseVoiceRecognization());
		setVolumeLevelAdjust(perfil.getVolumeLevelAdjust());
	}
}
