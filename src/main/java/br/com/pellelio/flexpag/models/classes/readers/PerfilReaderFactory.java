/*
 * Chooses the card reader audio configuration for the phone in use. A lazily created singleton
 * exposes getPerfil, which first prefers a profile attached to the Maquineta of the current
 * FlexUser singleton. If there is none, it compares the brand and then the model, ignoring case,
 * against hard-coded lists and returns a new template object, sometimes with a few settings
 * overridden. When neither the brand nor the model matches, it returns null.
 */
package br.com.pellelio.flexpag.models.classes.readers;

import IDTech.MSR.XMLManager.StructConfigParameters;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;

public class PerfilReaderFactory {

	private static PerfilReaderFactory uniqueInstance;
	
	private PerfilReaderFactory(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static PerfilReaderFactory getInstance(){
		if(uniqueInstance == null){
			uniqueInstance = new PerfilReaderFactory();
		}
		return uniqueInstance;
	}
	
	/**
	 * Each call builds a new configuration object, so the overrides below never carry over into
	 * another call. marca and modelo are only read when no Maquineta profile exists, but in that
	 * case they must not be null. For example, ("samsung", "gt-i9300") matches the GT-I9300 branch
	 * and returns an SC_02B with input frequency 44100 in place of 22050.
	 */
	public StructConfigParameters getPerfil(String marca, String modelo){
		FlexUser flexUser = FlexUser.getInstance();
		Maquineta maquineta = flexUser.getMaquineta();
		
		StructConfigParameters perfil = null;
		// A profile sent with the user's Maquineta takes priority over every brand and model rule
		// below.
		if(maquineta != null && maquineta.getPerfil() != null){
			perfil = new PerfilPlataforma(maquineta.getPerfil());
		}else if(marca.equalsIgnoreCase("SAMSUNG")){
			if(modelo.equalsIgnoreCase("GT-S6812B")){
				perfil = new SC_02B();
			}else if(modelo.equalsIgnoreCase("GT-S5830B") ||
					modelo.equalsIgnoreCase("GT-S6802B") ||
					modelo.equalsIgnoreCase("GT-S7562L") ||
					modelo.equalsIgnoreCase("GT-I9192") ||
					modelo.equalsIgnoreCase("GT-I8262B") ||
					modelo.equalsIgnoreCase("GT-I8552B")){
				perfil = new SPH_M820_BST();
			}else if(modelo.equalsIgnoreCase("GALAXY X") ||
					modelo.equalsIgnoreCase("GT-P3100") ||
					modelo.equalsIgnoreCase("GT-I9100") ||
					modelo.equalsIgnoreCase("GT-I9505") ||
					modelo.equalsIgnoreCase("GT-N7000")){
				perfil = new TEMPLATE_9600_1();
			}else if(modelo.equalsIgnoreCase("GT-P1000L") ||
					modelo.equalsIgnoreCase("GT-N7100")){
				// Same template as the group above, but the wave direction is reset from the
				// template's 1 to 0.
				perfil = new TEMPLATE_9600_1();
				perfil.setWaveDirection(0);
			}else if(modelo.equalsIgnoreCase("GT-S6810B") ||
					modelo.equalsIgnoreCase("GT-S6293T")){
				perfil = new TEMPLATE_9600_2();
			}else if(modelo.equalsIgnoreCase("SM-G900M") ||
					modelo.equalsIgnoreCase("SM-N9005")	){
				perfil = new TEMPLATE_9600_48000_48000();
			}else if(modelo.equalsIgnoreCase("GT-I9300")){
				// Starts from SC_02B and overrides four values: APM base goes from 25000 to
				// 30000.0, input frequency from 22050 to 44100, max from 4 to 8 and min from 0 to
				// 2.
				perfil = new SC_02B();
				perfil.setdevice_Apm_Base(30000.0);
				perfil.setFrequenceInput(44100);
				perfil.setMax((short) 8);
				perfil.setMin((short) 2);
			}else if(modelo.equalsIgnoreCase("SM-G7102T")){
				perfil = new Template_4800_1();
			}
		}else if(marca.equalsIgnoreCase("LGE")){
			if(modelo.equalsIgnoreCase("LG-E612F") ||
					modelo.equalsIgnoreCase("LG-E435F") ||
					modelo.equalsIgnoreCase("LG-E400F")
					){
				perfil = new TEMPLATE_9600_1();
			}else if(modelo.equalsIgnoreCase("LG-P970H") || modelo.equalsIgnoreCase("LG-E405F")){
				perfil = new TEMPLATE_9600_1();
				// Lowers the template's input frequency from 48000 to 44100 and leaves the output
				// at 48000.
				perfil.setFrequenceInput(44100);
			}else if(modelo.equalsIgnoreCase("LG-E470F") || modelo.equalsIgnoreCase("LG-P714") || modelo.equalsIgnoreCase("LG-P716")){
				perfil = new SC_02B();
			}else if(modelo.equalsIgnoreCase("Nexus 5")){
				perfil = new TEMPLATE_9600_48000_48000();
			}
		}else if(marca.equalsIgnoreCase("MOTOROLA")){
			if(modelo.equalsIgnoreCase("MB525")){
				perfil = new TEMPLATE_9600_3();
			}else if(modelo.equalsIgnoreCase("XT910")){
				perfil = new TEMPLATE_9600_1();
				// Same override as the GT-P1000L and GT-N7100 branch: wave direction 0 instead of
				// 1.
				perfil.setWaveDirection(0);
			}
		}
		
		// Null here means no profile and no known brand and model pair; callers must handle that
		// case.
		return perfil;
	}
}
