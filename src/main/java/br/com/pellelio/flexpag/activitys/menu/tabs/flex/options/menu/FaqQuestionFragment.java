/*
 * Shows a fixed set of FAQ question/answer pairs in an expandable list and lets the user send the
 * tapped answer onward by email, SMS, an in-app message screen or a share action. getFaq builds
 * the map once in onCreate, onCreateView wraps it in an ExpandableFaqAdapter on a list view that
 * is kept across view recreation, and onResume/onPause attach and detach a FaqWatcher on the
 * search field supplied through setSearchEditText. A child click stores the chosen title and text
 * in fields and opens a dialog whose options depend on the current FlexUser type. The dialog's
 * onClick then reads those fields, so the click handler must always run before the dialog
 * callback.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.GCMHistoricoMessagesActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandableFaqAdapter;
import br.com.pellelio.flexpag.models.views.SmsDialog;
import br.com.pellelio.flexpag.models.watchers.FaqWatcher;
import br.com.pellelio.flexpag.utils.UtilShared;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.HashMap;

/**
 * Classe que gerencia o layout de FAQ, Perguntas com Respostas.
 */
public class FaqQuestionFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, DialogInterface.OnClickListener {

	/**
	 * Created once in onCreateView and reused for every later view creation; onDestroyView
	 * detaches it from its parent so the same instance can be returned again.
	 */
	private ExpandableListView mExpandableListView;
	/**
	 * Replaced in onChildClick by whatever adapter the list currently holds, so group and child
	 * positions are resolved against what is on screen.
	 */
	private ExpandableFaqAdapter mExpandableFaqAdapter;
	/**
	 * Question text mapped to answer text; it is shared with both the adapter and the FaqWatcher,
	 * which receive this reference.
	 */
	private HashMap<String, String> mHashMap;
	/**
	 * Activity-private preferences holding the "contador" count of SMS responsibility warnings
	 * already shown.
	 */
	private SharedPreferences mSharedPrefenceSms;
	/**
	 * Built once and attached to the search field only between onResume and onPause.
	 */
	private FaqWatcher mFaqWatcher;
	/**
	 * Supplied from outside through setSearchEditText; onResume and onPause dereference it, so it
	 * must be set before the fragment resumes.
	 */
	private EditText mEditTextSearch;
	/**
	 * Question of the last tapped child, kept for the dialog callback that runs after the click.
	 */
	private String mMessageTitle;
	/**
	 * Answer of the last tapped child, typed as Object because it comes from the adapter's
	 * getChild; string concatenation turns it into text through its toString.
	 */
	private Object mMessageMessage;
	/**
	 * Full text used for email and SMS: title, newline, answer and footer joined in onChildClick.
	 */
	private String mMessageSmsEmail;
	/**
	 * Closing text loaded from resources on each child click and appended to every outgoing
	 * message.
	 */
	private String mMessageRodape;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in onCreateView so the data exists once per fragment instance,
		// even when the view is recreated.
		mHashMap = getFaq();
		// getPreferences uses the hosting activity's own preference file, so the SMS warning count
		// is shared with anything else in that activity reading the same key.
		mSharedPrefenceSms = getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Building only on the first call keeps the adapter, the listener and the expansion state
		// when the view is recreated after onDestroyView.
		if (mExpandableListView == null) {
			mExpandableFaqAdapter = new ExpandableFaqAdapter(mHashMap,
					getActivity());
			mExpandableListView = new ExpandableListView(getActivity());
			mExpandableListView.setOnChildClickListener(this);
			// Removing the indicator and making the cache hint transparent are purely visual; they
			// stop the default arrow and a dark background from showing while scrolling.
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.setCacheColorHint(Color.TRANSPARENT);
			mExpandableListView.setAdapter(mExpandableFaqAdapter);
			// Group 0 is whichever question the adapter places first; since a HashMap keeps no
			// insertion order, this need not be question 1 unless the adapter sorts the keys.
			mExpandableListView.expandGroup(0);
		}
		return mExpandableListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the data and adapter only when the map is missing; this relies on onCreateView
		// having already created the list view, which the fragment lifecycle ensures before
		// onResume.
		if (mHashMap == null) {
			mHashMap = getFaq();
			mExpandableFaqAdapter = new ExpandableFaqAdapter(mHashMap,
					getActivity());
			mExpandableListView.setAdapter(mExpandableFaqAdapter);
		}

		// The watcher is created once and reused, so the list and map it was given are the ones
		// captured on the first resume.
		if (mFaqWatcher == null) {
			mFaqWatcher = new FaqWatcher(getActivity(), mExpandableListView,
					mHashMap);
		}

		// Registration here pairs with the removal in onPause, so each resume adds the watcher
		// exactly once instead of stacking duplicate listeners on the same field.
		mEditTextSearch.addTextChangedListener(mFaqWatcher);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without this removal the next onResume would add the same watcher a second time and
		// every keystroke would run the filter twice.
		mEditTextSearch.removeTextChangedListener(mFaqWatcher);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list view outlives the fragment's view hierarchy, so it must be removed from its old
		// parent; adding a view that still has a parent throws IllegalStateException when
		// onCreateView returns it again.
		ViewGroup viewGroup = (ViewGroup) mExpandableListView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mExpandableListView);
		}
	}

	/**
	 * Each key is the numbered question and each value its answer; answers may contain newlines
	 * and tabs for layout. Because this is a HashMap, a repeated key would silently overwrite the
	 * earlier answer, and the numeric prefix is the only hint of the intended order.
	 */
	private HashMap<String, String> getFaq() {
		// A fresh map on every call, so a rebuild in onResume does not share entries with the
		// earlier map held by the watcher.
		HashMap<String, String> mapsFaq = new HashMap<String, String>();

		mapsFaq.put("1 - Definindo o FLEXPAG em uma frase",
				"O FLEXPAG é um facilitador de vendas eficaz e um sistema de gestão de recebíveis.");

		mapsFaq.put(
				"2 - O que é o FLEXPAG e a quem se destina?",
				"O FLEXPAG é um serviço da Empresa Modelo Ltda., empresa prestadora de serviços de credenciamento de profissionais liberais, autônomos, empreendedores individuais, micro-empresas e empresas de pequeno porte (Associados) para a aceitação de meios de pagamento e meios eletrônicos necessários para registro e aprovaçãode transações não financeiras, que atua como agente por conta e ordem dos mesmos. Os serviços oferecidos não são, e nem se destina, a ser comparável ou substituto dos serviços financeiros ou bancários em hipótese alguma.");

		mapsFaq.put(
				"3 - Quais as principais restrições na utilização do FLEXPAG?",
				" O FLEXPAG NÃO PODE SER UTILIZADO PARA realizar qualquer TRANSAÇÃO com o objetivo de: \n\n"
						+ "I. captar dinheiro sem que haja a efetiva comercialização de produtos ou serviços ou para converter o valor da TRANSAÇÃO em títulos representativos de ordem de pagamento ou crédito, a exemplo de cheques, notas promissórias e quaisquer outros títulos de crédito;\n\n"
						+ "II. prestar ou possibilitar que outros prestem serviços próprios de instituição financeira ou que sejam considerados troca de moeda estrangeira sem autorização das autoridades competentes, agiotagem, atividade de fomento mercantil, atividades próprias de cooperativas de crédito, atividades de escritório de cobrança, atividades de “bancos de fachada”, assim considerados instituições que não possuem estabelecimento físico, no Brasil ou no exterior, e que não pertencem a grupo financeiro autorizado por país com nível adequado de supervisão bancária;\n\n"
						+ "III. que envolva produtos e/ou serviços ilegais, que estejam contra o ordenamento jurídico brasileiro, objetos impossíveis e/ou indetermináveis e, em geral, quaisquer produtos e/ou serviços que:\n"
						+ "\tI. de qualquer forma contrariem, menosprezem ou atentem contra os direitos fundamentais e as liberdades públicas reconhecidas constitucionalmente, no ordenamento jurídico como um todo e nos tratados internacionais;\n"
						+ "\tII. induzam, incitem ou promovam atos ilegais, denegridores, difamatórios, infames, violentos ou, em geral, contrários à lei, à moral e aos bons costumes geralmente aceitos ou à ordem pública;\n"
						+ "\tIII. induzam, incitem ou promovam atos, atitudes ou ideias discriminatórias por causa de sexo, raça, religião, crenças, idade ou condição;\n"
						+ "\tIV. incorporem, ponham à disposição ou permitam acessar produtos, elementos, mensagens e/ou serviços ilegais, violentos, pornográficos, degradantes ou, em geral, contrários à lei, à moral e aos bons costumes geralmente aceitos ou à ordem pública;\n"
						+ "\tV. induzam ou possam induzir a um estado inaceitável de ansiedade ou temor;\n"
						+ "\tVI. induzam ou incitem a envolver-se em práticas perigosas, de risco ou nocivas à saúde ou equilíbrio psíquico;\n"
						+ "\tVII. sejam falsos, ambíguos, inexatos, exagerados ou extemporâneos, de forma que possam induzir a erro sobre seu objeto ou sobre as intenções ou propósitos do comunicante;\n"
						+ "\tVIII. sejam protegidos por quaisquer direitos de propriedade intelectual ou industrial pertencentes a terceiros, sem que a CONTRATANTE tenha obtido previamente dos seus titulares a autorização necessária para levar a cabo o uso que efetuar ou pretender efetuar;\n"
						+ "\tIX. transgridam os segredos empresariais de terceiros;\n"
						+ "\tX. sejam contrários ao direito de honra, à intimidade pessoal e familiar ou à própria imagem das pessoas;\n"
						+ "\tXI. infrinjam as normas sobre segredo das comunicações; e\n"
						+ "\tXII. constituam publicidade ilícita, enganosa ou desleal e, em geral, que constituam concorrência desleal.");

		mapsFaq.put("4 - A quem o FLEXPAG NÃO se destina?",
				"O FLEXPAG não se destina a empresas ou prestadores de serviços estabelecidos com ponto comercial fixo, que possuem contratos com adquirentes CIELO e/ou REDECARD e/ou GLOBAL PAYMENTS.");

		mapsFaq.put("5 - Lista completa de celulares compatíveis.",
				"A lista completa de celulares compatíveis pode ser encontrada neste endereço www.exemplo.example/list_smartphones.php");

		mapsFaq.put("6 - Tenho um Nextel Android, ele é compatível?",
				"Não. Atualmente nenhum celular NEXTEL é compatível com o leitor de cartões exclusivo FLEXPAG. Estamos trabalhando para ter o maior número de aparelhos compatíveis, sempre que houver um novo aparelho compatível ele será adicionado na lista acima mencionada.");

		mapsFaq.put("7 - Meu telefone precisa ter acesso a internet?",
				"Sim. A resposta da transação acontece em tempo real, e para isso é fundamental que tenha um pacote de dados básico. Qualquer plano de dados funciona para o FLEXPAG, pois a quantidade de informação trafegada é realmente muito pequena.");

		mapsFaq.put("8 - Fiz meu pré-cadastro, e agora?",
				"Em breve, um dos Consultores Independentes FLEXPAG ou a Plataforma autorizada mais próxima ao seu endereço, que será seu Patrocinador, entrará em contato para conclusão do seu cadastro. \n"
						+ "Documentos necessários para conclusão do cadastro: Cópia do RG, CPF, comprovante de residência e comprovante bancário, caso opte por depósito em conta.\n"
						+ "Caso não haja contato por parte do seu Patrocinador, após de 72 hs você pode entrar em contato enviando um email a: contato@exemplo.example.");

		mapsFaq.put(
				"9 - Meu cadastro é aprovado automaticamente?",
				"O preenchimento e envio do formulário de pré-cadastro com os seus dados e informações e/ou documentos não implica nenhum compromisso da Empresa Modelo Ltda., desenvolvedora e proprietária do FLEXPAG, de celebrar qualquer tipo de contrato com você. A Empresa Modelo Ltda. se reserva total discricionariedade para a escolha e aprovação de seus usuários, a seu exclusivo critério, e poderá ou não entrar em contato com você para manifestar seu eventual interesse em seu efetivo cadastramento como usuário do FLEXPAG.");

		mapsFaq.put(
				"10 - Serei contatado pessoalmente por um dos Consultores Independentes FLEXPAG?",
				"O Consultor Independente FLEXPAG credenciado entrará em contato ou pode ser contatado, pois será responsável pelo seu treinamento de uso do aplicativo e acessórios e para esclarecer quaisquer dúvidas operacionais.");

		mapsFaq.put(
				"11 - Qual o dia de pagamento do FLEXPAG?",
				"O período de fechamento é sempre de segunda-feira a domingo. O pagamento é feito até as 16 hrs da sexta-feira seguinte. Exemplo: considerando o período de 12.08.2013 a 18.08.2013, o pagamento das vendas desse período irá ocorrer até as 16 hrs do dia 23.08.13 (sexta-feira).");

		mapsFaq.put(
				"12 - Por que não recebi meu pagamento?",
				"Em geral pode ser devido a dois motivos: \n"
						+ "a) quando o valor de transferência for menor a R$ 150,00;\n"
						+ "b) quando a opção de recebimento do pagamento for via cartão FLEXCARD e o mesmo não tiver sido devidamente ATIVADO pelo Associado;\n"
						+ "c) quando a TED / DOC / Transferência entre contas não sejam processados por conter algum dado incorrecto e precise atualizar seu cadastro.");

		mapsFaq.put(
				"13 - Como faço para alterar o limite do meu TICKET máximo ou alterar meu plano?",
				"A solicitação de troca de plano de Associado FLEXPAG, para poder alterar o limite do TICKET, deve ser encaminhada via seu Patrocinador, informando motivo e algum documento de suporte que justifique o aumento (declaração de vendas assinada por contador, declaração de IR mostrando ingressos da atividade na qual utiliza o FLEXPAG, nota fiscal com valor dos produtos vendidos, etc). A solicitação e a documentação scaneada e legível deve ser enviada pelo Patrocinador via e-mail para SAC@exemplo.example e o prazo de analise é de até 48 hrs.");

		mapsFaq.put(
				"14 - Estou bloqueado no sistema por mensalidade em atraso, o que devo fazer?",
				"Nesses casos sua maquineta continua ATIVA, basta pagar com cartão ou efetuar uma venda, cujo valor líquido disponível seja igual ou maior ao valor devido, que o sistema voltará a funcionar normalmente. Se o valor disponível for maior do que o devido, ele ficará disponível na sua conta FLEXPAG para pagamento na próxima data disponível, conforme política vigente.");

		mapsFaq.put("15 - Solicitei o cancelamento de uma venda, posso ficar tranquilo quanto a essa solicitação?",
				"Sim, nosso atendimento acompanha as solicitações de cancelamento e toma as dividas providências o mais rápido possível. O prazo de estorno via aplicativo é de 18 hrs após a venda. Legalmente o prazo para solicitar o cancelamento é de 30 dias úteis, após deste prazo, o associado precisa entrar em contato com sua Plataforma para solicitar esse cancelamento, via o respectivo formulário que deverá ser assinado e enviado para a FLEXPAG.");

		mapsFaq.put(
				"16 - Como faço para efetuar a troca dos meus dados bancários. Eu mesmo posso fazer?",
				"Sim. O Associado tem autonomia para solicitar essa alteração via sistema, acessando com seu login e senha e cliclando \n1- Configuração de conta; \n2-Alteração de cadastro; solicitar a alteração por escrito e anexar novo comprovante bancario legível, que pode ser um extrato ou a copia do cartão. \n"
						+ "Obs:A solicitação de troca de número de telefone pode ser feita, basta descrever a solicitação de troca, no passo 2- antes mencionado. ");

		mapsFaq.put(
				"17 - Como posso acessar e imprimir o extrato de vendas?",
				"Toda sua movimentação de vendas está registrada no seu extrato. Ele pode ser visualizado no aplicativo FLEXPAG, impresso, enviado via SMS ou por e-mail, seguindo os seguintes passos: \n"
						+ "1. Efetuar login no sistema;\n"
						+ "2. No 'Menu Principal' clicar em 'Minhas Transações';\n"
						+ "3. Informar a senha do ASSOCIADO; \n"
						+ "4. Em 'Minhas Transações' clicar em 'Extrato';\n"
						+ "5. Caso queira filtrar, existe um botão azul no canto superior direito com uma imagem de lupa. Precisa clicar e escolher o filtro. \n"
						+ "6. Depois clicar em “ENVIAR” e aparecerão as opções: Imprimir, SMS ou E-mail");

		mapsFaq.put(
				"18 - Tive que desinstalar minha maquineta e estou bloqueado, como faço para conseguir meu número lógico e o número do estabelecimento?",
				"Basta entrar em contato com o seu Patrocinador ou junto a sua Plataforma, que eles irão solicitar a informação com resposta em até 48 hs.");

		mapsFaq.put(
				"19 - Posso trocar de aparelho celular ou tablet e ATIVAR a mesma maquineta?",
				"Sim. Desde que o modelo escolhido esteja na lista de equipamentos homologados pela FLEXPAG (ver tópico APARELHOS COMPATÍVEIS). Precisa solicitar a atualização do número do IMEI desse aparelho pelo qual, por medida de segurança, a maquineta fica vinculada ao aparelho onde ela foi habilitada. \n"
						+ "O número do IMEI pode ser obtido digitando no celular *#06#, após obter essa informação basta entrar em contato com seu Patrocinador ou com a Plataforma ou enviar um email para SAC@exemplo.example, preenchendo os dados do formulário de SAC. O prazo de resposta para essa solicitação é de até 48 hrs.");

		mapsFaq.put(
				"20 - Posso ter varias maquinetas e vender, se eu quiser, no mesmo Associado?",
				"Sim. Considerar que na criação de cada maquineta adicional será cobrado no ato da ATIVAÇÃO o valor do seu plano mensal e a partir de essa data, a cada 30 dias.");

		mapsFaq.put(
				"21 - Troquei meu aparelho celular ou fui roubado. Como faço para alterar meu IMEI?",
				"A alteração de IMEI poderá ser feita no próprio aplicativo. Seguindo os seguintes passos:\n"
						+ "1. Acesse o aplicativo com seu login e senha. \n"
						+ "2. Clique no menu 'Opções'. \n"
						+ "3. Clique no menu 'Gerenciamento de Contas'. \n"
						+ "4. Em seguida clique em 'Gerenciamento de Maquinetas'.\n"
						+ "5. Selecione a maquineta ativa que deseja transferir o novo IMEI. \n"
						+ "6. Selecione em 'Transferir'. \n"
						+ "7. Digite seu novo IMEI.\n"
						+ "OBS: A transferência de IMEI só poderá ser realizada uma vez a cada 90 dias, não podendo ser mais alterado pela equipe de suporte por questão de segurança. O número do IMEI pode ser obtido digitando no celular *#06#.");

		mapsFaq.put(
				"22 - Troquei o número de telefone da minha maquineta. Como faço para alterá-lo?",
				"Se a maquineta estiver ativa, poderá acessar o escrtório virtual com login e senha e fazer a alteração do telefone da maquineta da seguinte maneira: \n"
						+ "1. Na página de lista das maquinetas poderá visualizar a maquineta na quela queira trocar o número de telefone. \n"
						+ "2. Ao lado direito da tela, clique em 'Editar'. \n"
						+ "3. Em seguida, abrirá uma nova tela onde poderá editar o DDD e o telefone. \n"
						+ "4. Também terá um espaço de checagem para atribuir este número como sendo padrão. \n"
						+ "5. Se necessário poderá adicionar mais um número de telefone, no botão 'Adicionar Telefone'. \n"
						+ "6. Para confirmar basta clicar em 'Criar'. Porém, se a maquineta estiver como 'Aguardando Ativação', é necessário que entre em contato conosco para fazermos esta mudança na nossa base de dados.");

		mapsFaq.put(
				"23 - O que é Número Lógico?",
				"O Número Lógico é um código único para habilitação do aparelho. É gerado automaticamente e enviado por e-mail quando o usuário é aprovado pelo nosso setor financeiro. Você pode visualizá-lo no escritório virtual do FlexPag da seguinte maneira: \n"
						+ "1. Acesse o escritório virtual com seu login e senha. \n"
						+ "2. Você irá visualizar sua lista de maquinetas e no lado esquerdo da tela o 'Nº Lógico' que é um código com uma sequência de letras e números.");

		mapsFaq.put(
				"24 - O que é Número de Estabelecimento?",
				"O Número de Estabelecimento é um número identificador em nosso sistema referente ao associado. Assim como o número lógico, é gerado automaticamente e enviado por e-mail quando o usuário é aprovado pelo nosso setor financeiro.");

		mapsFaq.put(
				"25 - Onde consigo o Número Lógico e o Número de Estabelecimento?",
				"O Número Lógico e o Número de Estabelecimento é informado ao usuário assim que o seu cadastro é aprovado pelo nosso setor financeiro. Caso já tenha sido aprovado, poderá conseguir estas informações acessando www.exemplo.example e 'Login Associado'.");

		mapsFaq.put(
				"26 - Esqueci minha senha. Como faço para recuperá-la?",
				"Para recuperar sua senha é necesário que você entre em contato conosco informando que deseja criar uma nova senha. Iremos redefinir sua senha para a senha padrão. Após isso, se você quiser criar uma nova senha, fará da seguinte maneira: \n"
						+ "1. Acessando o escritório virtual com seu login e senha padrão. \n"
						+ "2. Clique em 'Configurações de Conta'. \n"
						+ "3. Clique em 'Alterar Senha'. \n"
						+ "4. Na tela de alteração de senha poderá preencher os campos com sua senha padrão e nova senha que deseja criar. \n"
						+ "5. Clique no botão 'OK', para confirmar a alteração da senha.");

		mapsFaq.put(
				"27 - Não consigo acessar o Escritório Virtual, aparece a mensagem: Você precisa ativar uma de suas maquientas. O que faço?",
				"Neste caso, é necessário que ative sua maquineta através do aplicativo Flexpag.");

		mapsFaq.put(
				"28 - Não consigo acessar o aplicativo no meu aparelho celular. O que faço?",
				"Pode ser que você esteja inserindo login e senha incorretos. Você pode entrar em contato conosco informando que não consegue acessar o aplicativo que vamos fazer uma análise. O prazo de resposta para esta solictação é de 48 horas.");

		mapsFaq.put(
				"29 - Quando estou acessando o aplicativo, aparece mensagens de erro que desconheço. O que posso fazer?",
				"Pedimos que entre em contato conosco via formulário de SAC, enviando email a sac@exemplo.example informando qual a mensagem de erro que aparece na tela do seu aplicativo. O prazo de resposta para esta solicitação é de 48 horas.");

		mapsFaq.put(
				"30 - Como faço para ter mais de uma maquineta no mesmo aparelho?",
				"NÃO é posssível ter mais de uma maquineta no mesmo aparelho, pois uma maquineta só pode possuir um IMEI (número que identifica o aparelho).");

		mapsFaq.put(
				"31 - Considerações para a realização das atualizações do aplicativo",
				"I. Por que se faz? A atualização do aplicativo FLEXPAG se faz necessário pois a cada dia novas funcionalidades são implementadas para melhorar a segurança e a integridade do lojista.");

		mapsFaq.put(
				"32 - Dica de atualização",
				"Ao sair ou chegar em casa verifique no aplicativo Google Play se o FLEXPAG não necessita de atualização, pois como o FLEXPAG possui um tamanho relativamente baixo será mais rápido seu download através de uma conexão WIFI. Também é uma boa prática selecionar, na página do FLEXPAG no Google Play, a opção de \"Atualização Automática\".");

		mapsFaq.put(
				"33 - Eu posso desinstalar meu aplicativo?",
				"Claro, mas antes de realizar tal procedimento recomendamos que você efetue um login no sistema para efetuarmos uma sincronização automática dos dados entre o aplicativo e a plataforma. Lembre-se que para tal ação é necessário que a conexão com a internet esteja habilitada!");

		// 33 entries with distinct keys, all stored under the same map.
		return mapsFaq;
	}

	/**
	 * Dialog item callback; "which" is the index into the options array chosen in onChildClick.
	 * Every array starts with the same items in the same order, so index 0 is always email, 1 SMS,
	 * 2 the in-app message screen and 3 share, and a shorter array simply never produces the
	 * higher indexes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// startActivity throws ActivityNotFoundException when no app handles ACTION_SEND, so
			// the catch turns that case into an error toast instead of a crash.
			try {
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				// The plain text type makes the system offer any app accepting text, not only
				// email clients, with the subject and body in the standard extras.
				intentEmail.setType("text/plain");
				intentEmail.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - FAQ");
				intentEmail.putExtra(Intent.EXTRA_TEXT, mMessageSmsEmail);
				startActivity(intentEmail);
			} catch (Exception e) {
				UtilToast.showAlert(getActivity(), R.string.text_erro_email);
			}
			break;
		case 1:
			// The SMS body is the same combined text used for email, including the title line.
			SmsDialog sms = new SmsDialog(getActivity(), mMessageSmsEmail);
			sms.show();
			// O aviso de responsabilidade pelo envio de SMS aparece apenas nos primeiros envios
			int contador = mSharedPrefenceSms.getInt("contador", 0);
			if (contador < 4) {
				SharedPreferences.Editor edit = mSharedPrefenceSms.edit();
				edit.putInt("contador", ++contador);
				// commit writes synchronously, so the new count is on disk before the toast shows
				// and a quick second send reads the updated value.
				edit.commit();
				UtilToast.showAlert(getActivity(),
						R.string.text_reposposabilidate_envio_sms,
						R.string.text_ok);
			}
			break;
		case 2:
			try {
				// Opens the message history screen in a FAQ mode flagged by ISFAQGCM; unlike email
				// and SMS, the title goes in its own extra and MESSAGE holds only answer plus
				// footer.
				Intent intentGcm = new Intent(getActivity(), GCMHistoricoMessagesActivity.class);
				intentGcm.putExtra("ISFAQGCM", true);
				intentGcm.putExtra("TITLE", mMessageTitle);
				// If the answer object is null the concatenation yields the text "null" followed
				// by the footer rather than failing.
				intentGcm.putExtra("MESSAGE", mMessageMessage + mMessageRodape);
				startActivity(intentGcm);
			} catch (Exception e) {
				UtilToast.showAlert(getActivity(),
						R.string.text_faqErrors_erroAoAcessarGCM);
			}
			break;
		case 3:
			// Shares title and body separately, with the same answer-plus-footer body as the
			// message screen.
			UtilShared.shared(getActivity(), mMessageTitle, mMessageMessage + mMessageRodape);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves everything the dialog callback needs before showing the dialog, because onClick
	 * receives only the item index. Returns false so the click is not reported as consumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView mExpandable, View view,
			int groupPosition, int childPosition, long id) {
		// Re-reads the adapter from the clicked list instead of trusting the field, so the
		// positions match the adapter actually on screen.
		mExpandableFaqAdapter = (ExpandableFaqAdapter) mExpandable.getExpandableListAdapter();
		mMessageTitle = mExpandableFaqAdapter.getGroup(groupPosition);
		mMessageMessage = mExpandableFaqAdapter.getChild(groupPosition, childPosition);
		// The footer is fetched on each click rather than cached, so it follows the current
		// resources.
		mMessageRodape = UtilString.getText(getActivity(), R.string.text_faqErrors_agradecimento);
		// Example: title "Q", answer "A" and footer "F" give "Q\nA" followed by "F", with no
		// separator between answer and footer beyond what the footer text itself holds.
		mMessageSmsEmail = mMessageTitle + "\n" + mMessageMessage + mMessageRodape;

		// With no current user or no user type, no dialog opens; the fields above are still
		// updated, but nothing reads them until a later click shows the dialog.
		FlexUser flexUser = FlexUser.getInstance();
		if (flexUser != null) {
			FlexUserTipo tipoDeUsuario = flexUser.getTipo();
			if (tipoDeUsuario != null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				String[] opcoesDeEnvio;
				// VENDEDOR gets one option and ASSOCIADO two; every other type gets all four,
				// including types added to the enum later.
				switch (tipoDeUsuario) {
				case VENDEDOR:
					opcoesDeEnvio = new String[] { "Enviar por EMAIL" };
					break;
				case ASSOCIADO:
					opcoesDeEnvio = new String[] { "Enviar por EMAIL", "Enviar por SMS" };
					break;
				default:
					opcoesDeEnvio = new String[] { "Enviar por EMAIL", "Enviar por SMS", "Enviar por FPM", "Compartilhar" };
					break;
				}
				// Passing this fragment as the listener routes the chosen index into onClick
				// above.
				alertDialogBuilder.setItems(opcoesDeEnvio, this);
				alertDialogBuilder.show();
			}

		}
		return false;
	}

	/**
	 * Must be called before the fragment reaches onResume, since onResume registers the watcher on
	 * this field without a null check.
	 */
	public void setSearchEditText(EditText mEditTextViewFaq) {
		mEditTextSearch = mEditTextViewFaq;
	}
}
