package br.com.pellelio.flexpag.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.SharedPreferencesMaquineta;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.classes.PrintSimulator;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.receivers.BootSosSmsReceiver;
import br.com.pellelio.flexpag.models.receivers.SosSmsReceiver;

import com.crittercism.app.Crittercism;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Util {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String CRITTERCISM_APP_ID = "YOUR_CRITTERCISM_APP_ID";
	public static final String EXTRA_NUMERO_CARTAO = "extra_numeroCartao";
	public static final String EXTRA_CVV = "extra_cvv";
	public static final String EXTRA_VALOR = "extra_valor";
	


	public static final String EXTRA_ANO_VALIDADE = "extra_anoValidade";
	public static final String EXTRA_MES_VALIDADE = "extra_mesValidade";
	public static final String EXTRA_NUMERO_PORTADOR = "extra_numeroPortador";
	public static final String EXTRA_DDD_PORTADOR = "extra_dddPortador";
	public static final String EXTRA_CPF_PORTADOR = "extra_cpfPortador";
	public static final String EXTRA_CNPJ_PORTADOR = "extra_cnpjPortador";
	public static final String EXTRA_PARCELAS = "extra_parcelas";
	public static final String EXTRA_DESCRICAO = "extra_descricao";
	public static final String EXTRA_APROVACAO = "extra_aprovacao";
	public static final String EXTRA_CARTAO_CREDITO = "extra_cartaoCredito";
	public static final String EXTRA_HORA = "extra_hora";
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_CODIGO_AUTORIZACAO = "extra_codigoAutorizacao";
	public static final String EXTRA_RECARGA = "extra_recarga";

	public static final int FIXEDSYS = -18;
	public static final int ARIAL_BOLD = -17;
	private static final String KEY_NOME_FANTASIA = "nomeFantasia";
	public static final int RESULT_CLOSE = -2;


	private static final String PATH_FIXED_BOLD = "fonts/fixedsys.ttf";
	private static final String PATH_ARIAL_BOLD = "fonts/arial_bold.ttf";
	/**
	 * Peso utilizado para o calculo da validação do CPF.
	 */
	private static final int[] mPesoCPF = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };
	/**
	 * Peso para o cálculo da validação do CNPJ.
	 */
	private static final int[] mPesoCNPJ1 = { 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };
	private static final int[] mPesoCNPJ2 = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	private static int ANDROID = 1;
	/**
	 * Calcula o dígito verificador de um CPF ou CNPJ.
	 * @param String str
	 * @param int[] peso
	 * @return int
	 */
	private static int calcularDigito(String str, int[] peso) {
		int soma = 0;
		for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
			digito = Integer.parseInt(str.substring(indice, indice + 1));
			// The weights are aligned to the right end of peso, so the last digit always takes
			// weight 2. A 9-digit CPF base uses weights 10 to 2. On the second pass its 10 digits
			// use 11 to 2. str must not be longer than peso, or the index goes negative.
			soma += digito * peso[peso.length - str.length() + indice];
		}
		// Remainders 0 and 1 give 11 and 10, and both become check digit 0. For example, soma % 11
		// == 3 gives 8.
		soma = 11 - soma % 11;
		return soma > 9 ? 0 : soma;
	}

	/**
	 * Verifica se uma string no formato de CPF é valido.
	 * @param String CPF
	 * @return boolean
	 */

	public static boolean isValidCPF(String cpf){
		boolean valid = false;
		if((cpf!=null) && (!cpf.equals(""))){
			// Accepts either the punctuated form ddd.ddd.ddd-dd or 11 bare digits.
			if(Pattern.matches("(^\\d{3}\\.\\d{3}\\.\\d{3}-\\d{2})|(^\\d{3}\\d{3}\\d{3}\\d{2})", cpf)){

				if(!cpf.replaceAll("[.-]", "").matches("(\\d)\\1{10}")){
					// With the punctuation removed, str holds 11 digits: 9 base digits followed by
					// the two check digits.
					String str = (cpf.replaceAll("[.]","")).replaceAll("[-]", "");
					Integer digito1 = calcularDigito(str.substring(0, 9), mPesoCPF);
					Integer digito2 = calcularDigito(str.substring(0, 9) + digito1, mPesoCPF);
					valid = str.equals(str.substring(0, 9) + digito1.toString() + digito2.toString());
				}
			}
		}
		return valid; 
	}
	/**
	 * Verifica se uma string no formato de CNPJ é valido.
	 * @param String CNPJ
	 * @return boolean
	 */
	public static boolean isValidCNPJ(String cnpj) {
		boolean valid = false;

		if (cnpj != null) {
			// Expressão regular para o CNPJ
			if (Pattern.matches(
					"^(\\d{2}.?\\d{3}.?\\d{3}/?\\d{4}-?\\d{2})$|(^(\\d{14})$)|[0-9]{14}",
					cnpj)) {
				// Remove tudo que não é número.
				String str = cnpj.replaceAll("[/.\\-]", "");
				// After stripping "/", "." and "-", the first 12 digits are the base. The second
				// check digit is computed over the base plus the first digit, using the 13-entry
				// weight table.
				Integer digito1 = calcularDigito(str.substring(0, 12), mPesoCNPJ1);
				Integer digito2 = calcularDigito(str.substring(0, 12) + digito1, mPesoCNPJ2);
				valid = str.equals(str.substring(0, 12) + digito1.toString() + digito2.toString());
			}
		}
		return valid;
	}
	/**
	 * Converte um inteiro correspondente ao controle em tipo de fonte 
	 * para obter a fonte como um Typeface. 
	 * @param viewType
	 * @param assetManager
	 * @return Typeface
	 */
	public static Typeface getFont(int viewType, AssetManager assetManager){
		return Typeface.createFromAsset(assetManager, getPath(viewType));
	}
	/**
	 * Converte um inteiro correspondente ao controle em tipo de fonte 
	 * para obter o path da fonte como uma String. 
	 * @param viewType
	 * @return String
	 */
	private static String getPath(int viewType) {

		String path = null; 

		// Only FIXEDSYS and ARIAL_BOLD map to a path; any other viewType leaves path null.
		switch (viewType) {
		case FIXEDSYS:
			path = PATH_FIXED_BOLD;
			break;
		case ARIAL_BOLD:
			path = PATH_ARIAL_BOLD;
			break;
		}

		return path;
	}
	/**
	 * Retorna um int que identifica o Sistema Operacional.
	 * 1 => Identifica o sistema como Android
	 * @return int
	 */
	public static int getSistemaOperacional(){
		return ANDROID;
	}
	/**
	 * Valida um CEP.
	 * A expressão regex verifica se o CEP tem a seguinte padrão 12345-987.
	 * Sendo - Um traço entre os 5 primeiros e os 3 últimos números.
	 * @param cep
	 * @return boolean true CEP válido, false CEP inválido
	 */
	public static boolean validateCep(String cep){

		boolean valid  = false;
		Collection<Pattern> regex = new ArrayList<Pattern>();
		regex.add(Pattern.compile("[0-9]{5}-[0-9]{3}"));

		for (Pattern r : regex){
			// Only the hyphenated form matches, so "12345987" is rejected. A null cep throws
			// NullPointerException.
			Matcher m = r.matcher(cep);
			if (m.matches()){
				valid = true;
				break;
			}
		}

		return valid;
	}
	/**
	 * Verifica se o numero é telefone ou celular.
	 * Para validar o telefone o método irá tirar todos ( e ), espaços e traços. Para depois aplicar as regex.
	 * @return boolean
	 */
	public static boolean validateTel(String tel) {
		boolean valid = false;
		
		//remover ( ) espaços e -
		String telefoneCompactado = tel.replaceAll("[(]", "").replaceAll("[)]", "").replaceAll(" ", "").replaceAll("[-]", "");
		Collection<Pattern> regex = new ArrayList<Pattern>();

		// After stripping, 10 or 11 digits are accepted when they start with a two-digit area code
		// made of the digits 1 to 9. Also accepted are 13 or 14 digits that start with 0 and two
		// more digits ahead of that area code; there, 7 trailing digits are allowed only after a 6
		// to 9. For example, "(11) 98765-4321" becomes "11987654321" and matches the second
		// pattern.
		regex.add(Pattern.compile("[1-9]{2}[6-9]{1}[0-9]{7}"));
		regex.add(Pattern.compile("[1-9]{2}[6-9]{1}[0-9]{8}"));
		regex.add(Pattern.compile("[1-9]{2}[3-7]{1}[0-9]{7}"));
		regex.add(Pattern.compile("[1-9]{2}[3-7]{1}[0-9]{8}"));
		regex.add(Pattern.compile("[0]{1}[0-9]{2}[1-9]{2}[3-7]{1}[0-9]{8}"));
		regex.add(Pattern.compile("[0]{1}[0-9]{2}[1-9]{2}[6-9]{1}[0-9]{8}"));
		regex.add(Pattern.compile("[0]{1}[0-9]{2}[1-9]{2}[6-9]{1}[0-9]{7}"));

		for (Pattern r : regex) {					
			
			Matcher m = r.matcher(telefoneCompactado);
			
			if (m.matches()) {
				valid = true;
				break;
			}
		}
		return valid;

	}
	/**
	 * Concatena todos endereços passados.
	 * @param Endereco
	 * @return String
	 */
	public static String getAddress(Endereco end) {
		// Every present part except estado is followed by ", ", so a null estado leaves a trailing
		// ", ". A null end gives "".
		StringBuilder address = new StringBuilder();
		if (end != null) {

			String rua = end.getRua();
			String numero = end.getNumero();
			String cidade = end.getCidade();
			String estado = end.getEstado();

			if (rua != null) {
				address.append(rua)
				.append(", ");
			}
			if (numero != null) {
				address.append(numero)
				.append(", ");
			}
			if (cidade != null) {
				address.append(cidade)
				.append(", ");
			}
			if (estado != null) {
				address.append(estado);
			}
		}
		return new String(address);
	}


	public static String getMonth(int currentMonth){
		String month = "";
		// Expects 1-based months (1 is Jan); any other value gives "". getMesBrasil, by contrast,
		// reads Calendar's 0-based MONTH.
		switch (currentMonth) {
		case 1:
			month = "Jan";
			break;
		case 2:
			month = "Fev";
			break;
		case 3:
			month = "Mar";
			break;
		case 4:
			month = "Abr";
			break;
		case 5:
			month = "Mai";
			break;
		case 6:
			month = "Jun";
			break;
		case 7:
			month = "Jul";
			break;
		case 8:
			month = "Ago";
			break;
		case 9:
			month = "Set";
			break;
		case 10:
			month = "Out";
			break;
		case 11:
			month = "Nov";
			break;
		case 12:
			month = "Dez";
			break;

		default:
			break;
		}
		return month;
	}
	public static String getBodySimulator(Context context, PrintSimulator printSimulator, boolean isDecrescente) {
		StringBuilder body = new StringBuilder();
		body.append("");

		if (printSimulator != null) {
			List<String> valorParcela = printSimulator.getValorParcela();
			List<Double> valorTotalParcela = printSimulator.getValorTotal(); 

			int parcelaSelecionada = printSimulator.getParcelaSelecionada();;
			
			
			if (printSimulator.isSimulatorTaxa()) {
				body.append("SIMULAÇÃO DE TAXAS");
			} else {
				body.append("SIMULAÇÃO DE ORÇAMENTO");
			}
			
			//verifiar se a lista contem produtos
			listarProdutoEstoque(printSimulator, body);
			listarProdutoAvulso(printSimulator, body);
			body.append("\n\n");
			String valor = printSimulator.getValorDaCompra();
			String desconto = printSimulator.getValorDoDesconto();
			if (valor != null && !valor.equals("")) {
				body.append("Valor da compra: ")
				.append(valor);
				body.append("\n");
			}
			if (desconto != null && !desconto.equals("")) {
				body.append("Valor do desconto: ")
				.append(desconto);
				body.append("\n");
			}
			body.append("Valor total: ")
			.append(printSimulator.getValorDigitado());
			body.append("\n\n");

			// In this mode the lists are walked from index 0 while the label counts down, so
			// element 0 is printed with the highest installment count. Here parcelaSelecionada is
			// compared with that 1-based count, while the ascending branch compares it with the
			// 0-based index. The summary line below adds 1 only in the ascending case to match.
			// With 3 entries, ascending and selection 0, "[1x ...]" is bracketed and "1x" is
			// reported; descending with selection 3, "[3x ...]" is bracketed first.
			if (isDecrescente) {
				// This branch takes its count from valorTotalParcela, and the ascending branch
				// from valorParcela. Both lists must have at least that many entries.
				int tamanho = valorTotalParcela.size();
				int auxiliar = 0;
				for (int k = tamanho; k > 0; k--) {
					if (k == parcelaSelecionada) {
						body.append("[")
						.append(k).append("x ").append(valorParcela.get(auxiliar))
						.append(" - ")
						.append("Total: ")
						.append(Utils.currencyFormatToDouble(valorTotalParcela.get(auxiliar)))
						.append("]");
					} else{
						body.append(k).append("x ").append(valorParcela.get(auxiliar)).append(" - ")
						.append("Total: ")
						.append(Utils.currencyFormatToDouble(valorTotalParcela.get(auxiliar)));
					}
					auxiliar++;
					body.append("\n");
				}
			}else{
				for (int k = 0; k < printSimulator.getValorParcela().size(); k++) {
					if (k == parcelaSelecionada) {
						body.append("[")
						.append(k+1).append("x ").append(valorParcela.get(k))
						.append(" - ")
						.append("Total: ")
						.append(Utils.currencyFormatToDouble(valorTotalParcela.get(k)))
						.append("]");
					} else {
						body.append(k+1).append("x ").append(valorParcela.get(k)).append(" - ")
						.append("Total: ")
						.append(Utils.currencyFormatToDouble(valorTotalParcela.get(k)));
					}

					body.append("\n");
				}
			}
			body.append("\n");
			body.append("Parcela selecionada: ")
			.append(isDecrescente ? parcelaSelecionada : parcelaSelecionada+1).append("x");
			body.append("\n\n");
			body.append(UtilString.getText(context, R.string.text_version_point)
					.concat(Utils.getAppVersion(context)));
			body.append("\n");
			body.append(UtilString.getText(context, R.string.text_thank_you_use_flexPag));
			body.append(UtilString.getText(context, R.string.text_site_flexpag));
			body.append("\n");
			body.append(UtilString.getText(context, R.string.text_powered_pelleLio));
		}
		return new String(body);
	}
	public static String getBody(Context context, FlexUser mSeller) {

		Estabelecimento mEstablishment = mSeller.getEstabelecimento();
		Maquineta mMachine = mSeller.getMaquineta();
		// The machine must have at least one Celular. The first one supplies the phone number and
		// the IMEI printed below.
		Celular mCell = mMachine.getCelulares().get(0);

		Patrocinador mSponsor = mSeller.getPatrocinador();
		Celular mSponsorCell = null;
		String sponsorName = null;
		if (mSponsor != null) {
			sponsorName = mSponsor.getNome();
			mSponsorCell = mSponsor.getCelular();
		}
		String sellerName = mSeller.getNome();
		// A missing seller name falls back to the establishment's nomeFantasia, then to its nome.
		if (sellerName == null) {
			sellerName = mEstablishment.getNomeFantasia();
			sellerName = sellerName == null ? mEstablishment.getNome() : sellerName;
		}
		String establishmentName 	= mEstablishment.getNomeFantasia();
		String cellDDD 				= mCell.getDDD();
		String cellNumber 			= mCell.getTelefone();
		String establishmentNumber 	= mEstablishment.getNumero();
		String machineId 			= mMachine.getNumeroLogico();
		String machineIMEI 			= mCell.getIMEI();
		String sponsorDDD 			= null;
		String sponsorPhone 		= null;
		if (mSponsorCell != null) {
			sponsorDDD = mSponsorCell.getDDD();
			sponsorPhone = mSponsorCell.getTelefone();
		}
		String login 				= mSeller.getLogin();

		String activityDate 		= mSeller.getDataHabilitacao();

		String associado 			= UtilString.getText(context, R.string.text_ASSOCIATE);
		String vendedor 			= UtilString.getText(context, R.string.text_SELLER);
		Calendar calendar 			= Calendar.getInstance();
		// The date uses the device's default time zone at the moment the body is built.
		SimpleDateFormat data 		= new SimpleDateFormat("dd/MM/yy HH:mm");
		String date 				= data.format(calendar.getTime());
		String point 				= ": ";
		String type 				= "";

		FlexUserTipo tipo = mSeller.getTipo();

		StringBuilder body = new StringBuilder();

		//Tipo de usuario.
		if (tipo != null) {
			// Any tipo other than ASSOCIADO is labelled as seller.
			type = tipo == FlexUserTipo.ASSOCIADO ? associado : vendedor;
			body.append(UtilString.getText(context,
					R.string.text_profile).concat(" - ").concat(type).concat("\n"));
		}
		//Nome usuario
		if (sellerName != null) {
			body.append(UtilString.getText(context, R.string.text_info_profile_user).concat(sellerName.toUpperCase())
					.concat("\n\n"));
		}
		//Data
		body.append(UtilString.getText(context, R.string.text_date).concat(point).concat(date)
				.concat("\n"));

		body.append("\n");
		//Login
		if (login != null) {
			body.append(UtilString.getText(context, R.string.text_LOGIN).concat(point).concat(login)
					.concat("\n"));
		}
		//Nome fantasia
		if (establishmentName != null) {
			body.append(UtilString.getText(context, R.string.text_NAME_FANTASY).concat(point).concat(establishmentName)
					.concat("\n"));
		}
		// IMEI
		if (machineIMEI != null) {
			body.append(UtilString.getText(context, R.string.text_IDENTIFICATION).concat(point).concat(machineIMEI)
					.concat("\n"));
		}
		//Data Atividade
		body.append(UtilString.getText(context, R.string.text_ACTIVATION).concat(point).concat(activityDate)
				.concat("\n"));

		body.append("\n");
		// Patrocinador nome
		if (mSponsor != null && mSponsorCell != null) {
			body.append(UtilString.getText(context, R.string.text_SPONSOR).concat(point).concat(sponsorName)
					.concat("\n"));
			//Patrocinador Telefone
			body.append(UtilString.getText(context, R.string.text_PHONE).concat(point).concat("(").concat(sponsorDDD).concat(") ")
					.concat(sponsorPhone).concat("\n"));
			body.append("\n");
		}
		//Logica
		body.append(UtilString.getText(context, R.string.text_NUMBER_LOGIC).concat(point).concat(machineId)
				.concat("\n"));
		// Numero de establecimento
		body.append(UtilString.getText(context, R.string.text_ESTABLISHMENT).concat(point).concat(establishmentNumber)
				.concat("\n"));
		// Telefone
		body.append(UtilString.getText(context, R.string.text_PHONE).concat(point).concat("(").concat(cellDDD).concat(") ")
				.concat(cellNumber).concat("\n"));

		body.append("\n");
		body.append(UtilString.getText(context, R.string.text_version_point)
				.concat(Utils.getAppVersion(context)));
		body.append("\n");
		body.append(UtilString.getText(context, R.string.text_thank_you_use_flexPag));
		body.append(UtilString.getText(context, R.string.text_site_flexpag));
		body.append("\n");
		body.append(UtilString.getText(context, R.string.text_powered_pelleLio));
		return new String(body);
	}
	/**
	 * Adiciona uma lista de produtos a impressão
	 * @param printSimulator
	 * @param builder
	 */
	private static void listarProdutoEstoque(PrintSimulator printSimulator, StringBuilder builder) {

		List<Produto> produtos = printSimulator.getProdutos();

		if (produtos != null && produtos.size() > 0) {
			Boolean aux = false;
			for (Produto produto : produtos) {
				//ADICIONAR SOMENTE PRODUTOS DE ESTOQUE.
				if(Integer.parseInt(produto.getId()) > 0) {
					if (!aux) {
						builder.append("\n\n");
						builder.append("Produtos Estoque:");
						builder.append("\n");
						aux = true;
					}
					int qtd = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nomeProduto = produto.getProduto();
					double valorProduto = produto.getValor();
					String valorTotal = Utils.currencyFormatToDouble(qtd * valorProduto);
					String quantidade = String.valueOf(qtd);
					// A single-digit quantity with a one-letter unit gets one extra space, so the
					// unit takes two columns like a two-letter unit.
					if (quantidade.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					// Worked example: quantity "2", unit "UN" and an 8-character valorTotal give 1
					// + 2 + 8 + 4 = 15. A name longer than 18 is cut to 15 characters plus "...",
					// and a shorter one is padded with spaces up to 18.
					int espacosUtilizado  = quantidade.length() + unidade.length() + valorTotal.length() + 4;
					if (nomeProduto.length() > 33 - espacosUtilizado) {
						nomeProduto = nomeProduto.substring(0, Math.max(0, 30 - espacosUtilizado)).concat("...");
					} else {
						int completar = 33 - (nomeProduto.length() + espacosUtilizado);
						nomeProduto = nomeProduto.concat(completarString(completar));
					}
					String produtoDataSheet = quantidade+""+unidade+" "+nomeProduto+" "+valorTotal;
					builder.append("\n");
					builder.append(produtoDataSheet);
				}
			}			
		}
	}
	/**
	 * Verifica a lista de produtos para adicionar na impressão do produtos avulsos
	 * 
	 * @param printSimulator
	 * @param builder
	 */
	private static void listarProdutoAvulso(PrintSimulator printSimulator, StringBuilder builder) {

		List<Produto> produtos = printSimulator.getProdutos();

		if (produtos != null && produtos.size() > 0) {
			Boolean aux = false;
			for (Produto produto : produtos) {
				//ADICIONAR SOMENTE PRODUTOS AVULSOS.
				if(Integer.parseInt(produto.getId()) < 0) {
					if (!aux) {
						builder.append("\n\n");
						builder.append("Produtos Avulso:");
						builder.append("\n");
						aux = true;
					}
					int qtd = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nomeProduto = produto.getProduto();
					double valorProduto = produto.getValor();
					String valorTotal = Utils.currencyFormatToDouble(qtd * valorProduto);
					String quantidade = String.valueOf(qtd);
					if (quantidade.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					// Same column layout and truncation rules as listarProdutoEstoque.
					int espacosUtilizado  = quantidade.length() + unidade.length() + valorTotal.length() + 4;
					if (nomeProduto.length() > 33 - espacosUtilizado) {
						nomeProduto = nomeProduto.substring(0, Math.max(0, 30 - espacosUtilizado)).concat("...");
					} else {
						int completar = 33 - (nomeProduto.length() + espacosUtilizado);
						nomeProduto = nomeProduto.concat(completarString(completar));
					}
					String produtoDataSheet = quantidade+""+unidade+" "+nomeProduto+" "+valorTotal;
					builder.append("\n");
					builder.append(produtoDataSheet);
				}
			}			
		}
	}
	/**
	 * Auxiliar para completar a string com espáços automaticamente.
	 */
	private static String completarString(int completar) {
		String espacos = "";
		while (completar > 0) {
			espacos +=" ";
			completar--;
		}
		return espacos;
	}
	/**
	 * Verifica o dia da semana e retorna em String
	 * Domingo, Segunda, Terça, Sábado
	 * Recebe um objeto Date para extrair o dia
	 * @param Date data
	 * */
	public static String getDiaDaSemanaBrasil(Date data) {
		String diaSemana = "";
		// Uses the default time zone, so the weekday is the one local to the device.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(data);
		int dia = calendar.get(Calendar.DAY_OF_WEEK);

		switch (dia) {
		case   Calendar.SUNDAY: //DOMINGO
			diaSemana = "Domingo";
			break;
		case   Calendar.MONDAY: //SEGUNDA
			diaSemana = "Segunda";
			break;
		case   Calendar.TUESDAY: //TERÇA
			diaSemana = "Terça";
			break;
		case   Calendar.WEDNESDAY: //QUARTA
			diaSemana = "Quarta";
			break;
		case   Calendar.THURSDAY: //QUINTA
			diaSemana = "Quinta";
			break;
		case   Calendar.FRIDAY: //SEXTA
			diaSemana = "Sexta";
			break;
		case   Calendar.SATURDAY: //SABADO
			diaSemana = "Sábado";
			break;
		default:
			break;
		}

		return diaSemana;
	}
	/**
	 * Método reponsável por retornar o dia da semana abreviado.
	 * @param data
	 * @return
	 */
	public static String getDiaDaSemanaBrasilAbreviado(Date data) {
		String diaSemana = "";
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(data);
		int dia = calendar.get(Calendar.DAY_OF_WEEK);

		switch (dia) {
		case   Calendar.SUNDAY: //DOMINGO
			diaSemana = "Dom";
			break;
		case   Calendar.MONDAY: //SEGUNDA
			diaSemana = "Seg";
			break;
		case   Calendar.TUESDAY: //TERÇA
			diaSemana = "Ter";
			break;
		case   Calendar.WEDNESDAY: //QUARTA
			diaSemana = "Qua";
			break;
		case   Calendar.THURSDAY: //QUINTA
			diaSemana = "Qui";
			break;
		case   Calendar.FRIDAY: //SEXTA
			diaSemana = "Sex";
			break;
		case   Calendar.SATURDAY: //SABADO
			diaSemana = "Sab";
			break;
		default:
			break;
		}

		return diaSemana;
	}
	/**
	 * Verifica o mês do ano e retorna o mês em String
	 * Recebe um objeto Date para extrair o mês.
	 * Janeiro, Fevereiro, Março..., Dezembro.
	 * @param data
	 * @return mes
	 */
	public static String getMesBrasil(Date data) {
		String mes = "";

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(data);
		// Calendar.MONTH is 0-based, so 0 is January and 11 is December.
		int retorno = calendar.get(Calendar.MONTH);

		switch (retorno) {
		case 0: //Janeiro
			mes = "Janeiro";
			break;
		case 1: //Fevereiro
			mes = "Fevereiro";
			break;
		case 2: //Março
			mes = "Março";
			break;
		case 3: //Abril
			mes = "Abril";
			break;
		case 4: //Maio
			mes = "Maio";
			break;
		case 5: //Junho
			mes = "Junho";
			break;
		case 6: //Julho
			mes = "Julho";
			break;
		case 7: //Agosto
			mes = "Agosto";
			break;
		case 8: //Setembro
			mes = "Setembro";
			break;
		case 9: //Outubro
			mes = "Outubro";
			break;
		case 10: //Novembro
			mes = "Novembro";
			break;
		case 11: //Dezembro
			mes = "Dezembro";
			break;
		default:
			break;
		}
		return mes;
	}
	/**
	 * Inicializa o crittercism com os metadados do aparelho e da configuração.
	 * 
	 * @param context The Context.
	 */
	public static void initCrittercism(Context context) {

		JSONObject mMetaData = new JSONObject();
		try {

			//As informações abaixo são enviadas para o crittercism para acompanhar
			//o comportamento da maquina após uma mudança de configuração.
			if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = mTelephonyManager.getDeviceId();
				mMetaData.put("deviceIMEI", deviceId);
			}
			mMetaData.put("deviceModel", android.os.Build.MODEL);
			mMetaData.put("deviceManufacturer", android.os.Build.MANUFACTURER);
			
			mMetaData.put("androidVersion", Build.VERSION.RELEASE);
			
			String appVersionName = Utils.getAppVersion(context);
			mMetaData.put("appVersionName", appVersionName);
			mMetaData.put("appVersionCode", Utils.getAppVersionCode(context)); 
			
			//Dados do SharedPreferences
			try {
				SharedPreferencesMaquineta sp = SharedPreferencesMaquineta.getInstance(context);
				mMetaData.put("isPrintAuto", sp.getIsPrintAuto());
				mMetaData.put("macAdress", sp.getMacAdress());
				mMetaData.put("deviceName", sp.getDeviceName());
				mMetaData.put("isGerenciamentoEstoque", sp.getIsGerenciamentoEstoque());
				mMetaData.put("isComportamental", sp.getIsComportamental());
				mMetaData.put("nomeFantasia", sp.getNomeFantasia());
				mMetaData.put("numeroPreferido", sp.getNumeroPreferido());
				mMetaData.put("operadoraPosition", sp.getOperadoraPosition());
				mMetaData.put("operadoraNumeroPrediletoPosition", sp.getOperadoraNumeroPrediletoPosition());
				mMetaData.put("plotValue", sp.getPlotValue());
				mMetaData.put("parcelarApartirDoubleGet", sp.getParcelarApartirDoubleGet());
				mMetaData.put("mJurosLojaAbsorveApartir", sp.getmJurosLojaAbsorveApartir());
				mMetaData.put("isSignatureScreen", sp.isSignatureScreen());
				mMetaData.put("isSimulator", sp.isSimulator());
				mMetaData.put("isSendSMSAutomatic", sp.isSendSMSAutomatic());
				mMetaData.put("isGpsObricatorio", sp.isGpsObricatorio());
				mMetaData.put("isParcelas_decrescente_obricatorio", sp.isParcelas_decrescente_obricatorio());
				mMetaData.put("clientStore", sp.getClientStore());
				mMetaData.put("aPrazo", sp.getaPrazo());
				mMetaData.put("checked_store_client", sp.getChecked_store_client());
				mMetaData.put("lastUpdate", sp.getLastUpdate());
				mMetaData.put("isAreaAtuaResgistrada", sp.isAreaAtuaResgistrada());
				mMetaData.put("urlCertificado", sp.getUrlCertificado());
				mMetaData.put("ultimaSincronizacao", sp.getUltimaSincronizacao());
				mMetaData.put("mIsSimulatorTicketMaximo", sp.ismIsSimulatorTicketMaximo());
				mMetaData.put("minValue", sp.getMinValue());
				mMetaData.put("sos", sp.isSos());
				mMetaData.put("numeroSOS_1", sp.getNumeroSOS_1());
				mMetaData.put("numeroSOS_2", sp.getNumeroSOS_2());
				mMetaData.put("numeroSOS_3", sp.getNumeroSOS_3());
				
				
				String kernel = System.getProperty("os.version");
				mMetaData.put("kernel", kernel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			


		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		String nomeUsusario = null;
		try {
			DAO<FlexUser> mDao = (DAO<FlexUser>) 
					DAOFactory.getInstance(context).getFactory(DAOFactory.DAO_SELLER);
			FlexUser user = mDao.getFrom("_di".concat("=1"), null);
			nomeUsusario = user.getLogin();
		} catch (Exception e) {
		}
		// Any failure while looking up the user leaves the name null, and it is then sent as the
		// text "null".
		nomeUsusario = nomeUsusario == null ? "null" : nomeUsusario;

		Crittercism.setUsername(nomeUsusario);


		// Set meta data.
		Crittercism.setMetadata(mMetaData);

		// Initialize Crittercism.
		Crittercism.initialize(context, CRITTERCISM_APP_ID);

	}
	/**
	 * Id for a new loose product in a cart keyed by product id: one below the lowest id there, so
	 * at most -1 and never one already in use. Negative ids mark loose products.
	 */
	public static int obterProximoIdAvulso(Set<Integer> ids){
		int menor = 0;
		for (Integer id : ids)
			if (id != null && id < menor)
				menor = id;
		return menor - 1;
	}
	/**
	 * Retorna o nome fantasia do usuário atualmente configurado.
	 * 
	 * @param mSeller
	 * @return nome fantasia
	 */
	public static String getNomeFantasia(FlexUser mSeller, SharedPreferences sharedPreferences) {

		// A saved nomeFantasia takes priority. When it is missing or empty, the seller's
		// establishment supplies nomeFantasia, then nome, and a missing establishment gives "".
		// mSeller is only read in that fallback, but there it must not be null.
		String nomeFantasia = sharedPreferences.getString(KEY_NOME_FANTASIA, null);
		if (nomeFantasia == null || nomeFantasia.equals("")) {
			String nomeFantasiaEstabelecimento = null;
			Estabelecimento e = mSeller.getEstabelecimento();
			if (e != null) {
				nomeFantasiaEstabelecimento = e.getNomeFantasia();
				nomeFantasiaEstabelecimento = (nomeFantasiaEstabelecimento != null && !TextUtils.isEmpty(nomeFantasiaEstabelecimento)
						? e.getNomeFantasia() : e.getNome());
				nomeFantasia = nomeFantasiaEstabelecimento;
			} else {
				nomeFantasia = "";
			}
		}
		return nomeFantasia;
	}
	/**
	 * Exclui o BroadCast que enviará os SMS do SOS.
	 * @param context
	 */
	public static void deleteBroadCastSosSms(Context context) {

		Intent mIntent = new Intent(context, SosSmsReceiver.class);
		// The alarm is only cancelled if it was registered with request code ID_DROADCAST_SOS_SMS and an Intent
		// for SosSmsReceiver that matches this one under Intent.filterEquals.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, BootSosSmsReceiver.ID_DROADCAST_SOS_SMS,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		mAlarmManager.cancel(mPendingIntent);

	}
	/**
	 * Ativa o BroadCast que enviará os SMS do SOS.
	 * @param context
	 */
	public static void startBroadCastSosSms(Context context) {

		Intent mIntentSos = new Intent(context, BootSosSmsReceiver.class);
		// This is an explicit broadcast delivered straight to BootSosSmsReceiver; nothing in this
		// method schedules an alarm itself.
		context.sendBroadcast(mIntentSos);

	}
	/**
	 * Recebe uma String e a transforma em numeros ASCII.
	 * WW = 8787
	 * @param result
	 * @return String
	 */
	public static String unpart(String result) {
		StringBuilder part = new StringBuilder();
		for  (int i = 0; i < result.length(); i++) {
			char k = result.charAt(i);
			// Codes are appended with no separator. part only reverses this when every code has
			// two digits (10 to 99), with the first allowed one digit when the length is odd.
			part.append((int)k);
		}
		return part.toString();
	}
	/**
	 * Decodifica um valor númerico dividindo em duas casas
	 * Exemplo: FF = 7070
	 * AB = 6566
	 * <br>
	 * Se o tamanho for ímpar, o primeiro caractere é lido sozinho.
	 * @param idRequest --- Id solicitado para ser decodificado
	 * @return decode --- Retorna um valor decodificado.
	 */
	public static String part(String idRequest) {
		
		
		String id = idRequest;
		
		// 70 65 = FA
		
		boolean leituraExata 	= (id.length() % 2 == 0);
		// The number of characters produced is length / 2 rounded up; for example, length 5 reads
		// 1 + 2 + 2 digits. An empty string gives an empty result, and any non-digit throws
		// NumberFormatException.
		int loop				= 	(id.length() / 2) + (id.length() % 2);
		
		StringBuilder decode = new StringBuilder();;
		
		
		int i = 0;
		for (int j = 0; j < loop; j++) {
			String c = "";
			c += id.charAt(i++);
			if (leituraExata) {
				c += id.charAt(i++);
			} else {
				leituraExata = true;
			}
			
			int asciiNumber = Integer.parseInt(c);
			decode.append(Character.toString((char) asciiNumber));
		}
		
		return decode.toString();
	}
	/**
	 * Retorna o IMEI do dispositivo.
	 * 
	 * @param context Contexto da activity.
	 * @return IMEI
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
		
	}
	/**
	 * Método responsável por verificar se o IMEI é válido.
	 * 
	 * @param numero
	 * @return boolean
	 */
	public static boolean isIMEIValido(String numero) {
		boolean retorno = false;
		
		try {
			if (!numero.equals("") && numero.length() == 15) {
				
				int aux = 0;
				int soma = 0;
				
				for (int i = 0; i < 15; i++) {
					// This is a Luhn check. Counting positions from 1, the digits at even
					// positions (2, 4, ..., 14) are doubled and their digits summed; odd positions
					// are added as they are. A null input or a non-digit character throws, is
					// caught below, and gives false.
					aux = calc(Integer.parseInt(String.valueOf(numero.charAt(i))), (i+1) % 2 == 0);
					
					soma += aux;
				}
				
				if (soma % 10 == 0) {
					retorno = true; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retorno;
	}
	/**
	 * Método responsável por dobrar o dígito nas posições chave e somar seus algarismos.
	 * 
	 * @param aValue
	 * @param posicaoChave
	 * @return
	 */
	private static int calc(int aValue, boolean posicaoChave) {

		if (posicaoChave) {
			
			aValue *= 2;
			
			// A doubled single digit is at most 18, so this loop runs at most once and both charAt
			// calls see a two-digit value. For example, 7 doubles to 14, which gives 1 + 4 = 5.
			while (aValue > 9) {
				aValue = Integer.parseInt(String.valueOf(String.valueOf(aValue).charAt(0))) + Integer.parseInt(String.valueOf(String.valueOf(aValue).charAt(1)));
			}
		}
		
		return aValue;
	}
	/**
	 * Formata o valor com duas casas decimais.
	 * @param x
	 * @return
	 */
	public static String format(double x){
		// Uses the default locale, so the decimal separator can be a comma. For example, 3.14159
		// prints "3,14" under a Brazilian Portuguese locale and "3.14" under US English.
		return String.format("%.2f", x);
	}

}
