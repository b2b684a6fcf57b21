/*
 * Shows a searchable, expandable list of error-code explanations and lets the user send a chosen
 * entry onward. getCodigoErros builds the title-to-text map once in onCreate. onCreateView wraps
 * that map in an adapter and a single ExpandableListView, which is kept and reused each time the
 * view is rebuilt, and onDestroyView detaches it from its old parent. onResume attaches a
 * FaqWatcher to the search field given through setSearchEditText and onPause removes it, so that
 * field must be set before the fragment resumes. Tapping an entry stores its title and text in
 * fields and opens a dialog of send options, and onClick reads those fields to email, text,
 * forward or share the entry.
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
 * Serves both as the list's child-click listener and as the send-options dialog's click listener,
 * so the two callbacks share the message fields below.
 */
public class FaqErrorsFragment extends Fragment implements ExpandableListView.OnChildClickListener, DialogInterface.OnClickListener {

    /**
     * Title-to-explanation map from getCodigoErros, handed to both the adapter and the search
     * watcher.
     */
    private HashMap<String, String> mHashMap;
    private ExpandableListView mExpandableListView;
    private ExpandableFaqAdapter mExpandableFaqAdapter;
    /**
     * Child text of the tapped entry. It is only used through string concatenation, which calls
     * its toString.
     */
    private Object mMessageMessage;
    /**
     * Closing thanks text from resources, appended after the message in every send option.
     */
    private String mMessageRodape;
    private String mMessageTitle;
    /**
     * Full text for email and SMS. It is the title, a newline, the message and then the footer,
     * with no separator between the message and the footer.
     */
    private String mMessageSmsEmail;
    /**
     * Activity-scoped private preferences that count how often the SMS notice was shown, under the
     * key contador.
     */
    private SharedPreferences mSharedPrefenceSms;
    /**
     * Search box owned by the host, set through setSearchEditText rather than looked up in this
     * fragment's own view.
     */
    private EditText mEditTextSearch;
    /**
     * Filters mExpandableListView against mHashMap as the search text changes. It is created once
     * and re-registered on each resume.
     */
    private FaqWatcher mFaqWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView and onResume run, so the adapter and the watcher both
        // receive a filled map.
        mHashMap = getCodigoErros();
        mSharedPrefenceSms = getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is created only on the first call. Later calls return the same instance,
        // so its adapter and expanded groups survive when the fragment's view is torn down and
        // rebuilt.
        if (mExpandableListView == null) {
            mExpandableFaqAdapter = new ExpandableFaqAdapter(mHashMap, getActivity());
            mExpandableListView = new ExpandableListView(getActivity());
            mExpandableListView.setOnChildClickListener(this);
            // Hides the default expand arrow. The transparent cache hint stops a solid background
            // from being drawn behind rows while scrolling.
            mExpandableListView.setGroupIndicator(null);
            mExpandableListView.setCacheColorHint(Color.TRANSPARENT);
            mExpandableListView.setAdapter(mExpandableFaqAdapter);
            // Opens group 0 up front. expandGroup relies on the adapter, which is why it is set on
            // the line above first.
            mExpandableListView.expandGroup(0);
        }
        return mExpandableListView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreates the map and adapter only when the map is missing. In the usual order, onCreate
        // has already filled it.
        if (mHashMap == null) {
            mHashMap = getCodigoErros();
            mExpandableFaqAdapter = new ExpandableFaqAdapter(mHashMap, getActivity());
        }

        // Built lazily because it needs the list view, which onCreateView makes before onResume
        // runs.
        if (mFaqWatcher == null) {
            mFaqWatcher = new FaqWatcher(getActivity(), mExpandableListView, mHashMap);
        }

        // Dereferences mEditTextSearch directly, so setSearchEditText must already have been
        // called. Adding here and removing in onPause registers the watcher once per resume, so
        // listeners never stack.
        mEditTextSearch.addTextChangedListener(mFaqWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching keeps typing in the shared search box from filtering this list while the
        // fragment is not in the foreground.
        mEditTextSearch.removeTextChangedListener(mFaqWatcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView hands back this same instance, so it must leave its old container here. A
        // View that still has a parent cannot be added to another one, and Android throws
        // IllegalStateException if you try.
        ViewGroup viewGroup = (ViewGroup) mExpandableListView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mExpandableListView);
        }
    }

    /**
     * Returns a new map from a numbered entry title, shown as the group header, to that error
     * code's explanation. HashMap keeps no insertion order, so the map itself does not preserve
     * the numbered sequence.
     */
    private HashMap<String, String> getCodigoErros() {
        HashMap<String, String> mapsFaq = new HashMap<String, String>();

        mapsFaq.put("1. Codigo de erro: 3000", "Este erro ocorre quando o Associado/Vendedor está tentando efetuar uma venda a partir da modalidade sem utilizar o leitor magnético do cartão de crédito. Cada Associado, e consequentemente seus vendedores, possuem limite de 5% do seu Ticket Máximo para vendas sem o leitor magnético. O FLEXPAG recomenda que você entre em contato com seu Consultor Independente (Patrocinador) para adquirir um leitor magnético, mas antes verifique se o seu aparelho é compatível com o leitor.");
        mapsFaq.put("2. Codigo de erro: 3001", "Este erro ocorre quando o Associado/vendedor já efetuou uma venda bem-sucedida e está tentando efetuar novamente uma nova transação com o mesmo cartão e de mesmo valor.");
        mapsFaq.put("3. Codigo de erro: 3002", "Este erro ocorre quando a adquirente do cartão de crédito não autorizou a transação. Note que os motivos são referentes a problemas junto a sua bandeira de cartão de crédito. Um dos motivos mais comuns são por falta de limite do cartão de crédito ou por que o seu perfil na bandeira não está autorizado para vendar pela web - ecommerce.");
        mapsFaq.put("4. Codigo de erro: 3003", "Este erro ocorre quando não existe nenhum registro em nossos servidores da transação que está tentando ser acessada. Entre em contato com o suporte técnico para maiores dúvidas via sac@suporte.example");
        mapsFaq.put("5. Codigo de erro: 3004", "Este erro ocorre quando o Associado não está autorizado pelo setor administrativo do FLEXPAG para realizar transações de qualquer tipo. Este problema acontece pois o Associado está com alguma(s) pendência(s) junto ao FLEXPAG. Entre em contato com o setor administrativo da empresa via sac@suporte.example");
        mapsFaq.put("6. Codigo de erro: 3005", "Este erro ocorre quando a adquirente do cartão de crédito não autorizou a transação. Note que os motivos são referentes a problemas junto a sua bandeira de cartão de crédito. Um dos motivos mais comuns são por falta de limite do cartão de crédito ou por que o seu perfil na bandeira não está autorizado para vendar pela web - ecommerce.");
        mapsFaq.put("7. Codigo de erro: 3006", "Este erro ocorre quando a maquineta do Associado está bloqueada temporariamente, seja ela bloqueada pelo próprio Associado ou pelo setor administrativo da FLEXPAG por pendências. Se for necessário, entre em contato com o setor administrativo da empresa via sac@suporte.example");
        mapsFaq.put("8. Codigo de erro: 3007", "Este erro ocorre quando o Associado está tentando efetuar uma venda por cartão de crédito através de uma bandeira que está temporariamente indisponível. Para continuar a venda, recomendamos que o Associado efetue através de outra bandeira de cartão de crédito ou tente novamente mais tarde.");
        mapsFaq.put("9. Codigo de erro: 3008", "Este erro ocorre quando o Associado efetua venda por cartão de crédito com um número de parcelas que excede a quantidade máxima disponibilizada pela bandeira do cartão de crédito.");
        mapsFaq.put("10. Codigo de erro: 3009", "Este erro ocorre quando o Associado/Vendedor necessita fazer um novo acesso ao sistema. Isto pode ocorrer por que outra pessoa acessou sua conta em outra maquineta do mesmo Associado ou por que o seu acesso expirou por inatividade. Caso este erro continue a acontecer, entre em contato com o setor de suporte via sac@suporte.example.");
        mapsFaq.put("11. Codigo de erro: 3010", "Este erro ocorre quando o Associado/Vendedor necessita fazer um novo acesso ao sistema. Isto pode ocorrer por que outra pessoa acessou sua conta em outra maquineta do mesmo Associado ou por que o seu acesso expirou por inatividade. Caso este erro continue a acontecer, entre em contato com o setor de suporte via sac@suporte.example.");
        mapsFaq.put("12. Codigo de erro: 3011", "Este erro ocorre quando o seu aplicativo esta desatualizado. Para atualiza-lo, entre no Google Play e procure pelo FLEXPAG para atualizar.");
        mapsFaq.put("13. Codigo de erro: 3012", "Este erro ocorre quando a transação de recarga de celular foi negada pela operadora ou pela adquirente do cartão de crédito. Verifique se todos os dados estão preenchidos corretamente!");
        mapsFaq.put("14. Codigo de erro: 3013", "Este erro ocorre quando o Associado está tentando recuperar uma transação efetua por dinheiro, mas seu registro não existe em nossos servidores. Entre em contato com o setor de suporte do FLEXPAG via sac@suporte.example.");
        mapsFaq.put("15. Codigo de erro: 3014", "Este erro ocorre quando o Associado está tentando recuperar uma transação efetua por dinheiro em um período de data, mas seu registro não existe em nossos servidores. Entre em contato com o setor de suporte do FLEXPAG via sac@suporte.example.");
        mapsFaq.put("16. Codigo de erro: 3015", "Este erro ocorre quando a maquineta do Associado está bloqueada temporariamente, seja ela bloqueada pelo próprio Associado ou pelo setor administrativo da FLEXPAG por pendências. Caso este erro continue a acontecer, entre em contato com o setor de suporte via sac@suporte.example.");
        mapsFaq.put("17. Codigo de erro: 3016", "Este erro ocorre quando a transação que está tentando ser acessada não existe registro em nossos servidores. Entre em contato com o suporte técnico para maiores dúvidas via sac@suporte.example.");
        mapsFaq.put("18. Codigo de erro: 3017", "Este erro ocorre quando a transação que está tentando ser acessada, através do código de autorização, não existe registro em nossos servidores. Entre em contato com o suporte técnico para maiores dúvidas via sac@suporte.example.");
        mapsFaq.put("19. Codigo de erro: 3018", "Este erro ocorre quando o associado está tentando pagar a adesão ao PCT em duplicidade. Efetue um novo login, se a opção de PCT continuar a ser exibida e este erro persistir entre em contato com o setor de suporte do FLEXPAG via sac@suporte.example.");
        // These last two entries share the same explanation text, about failing to reach the
        // system over the network.
        mapsFaq.put("20. Código de erro: 444", "Este erro ocorre quando o aplicativo está tentando acessar o sistema através da internet e não consegue. Geralmente este erro ocorre por falta de conexão com a internet ou por algum problema técnico. Entre em contato com o suporte caso este erro ocorra periodicamente.");
        mapsFaq.put("21. Código de erro: 222", "Este erro ocorre quando o aplicativo está tentando acessar o sistema através da internet e não consegue. Geralmente este erro ocorre por falta de conexão com a internet ou por algum problema técnico. Entre em contato com o suporte caso este erro ocorra periodicamente.");

        return mapsFaq;
    }

    /**
     * The fields set here are read later by onClick.
     */
    @Override
    public boolean onChildClick(ExpandableListView mExpandable, View v, int groupPosition, int childPosition, long id) {

        // Reads the adapter from the clicked list rather than relying on the field, so the lookups
        // below match the adapter that list is actually showing.
        mExpandableFaqAdapter = (ExpandableFaqAdapter) mExpandable.getExpandableListAdapter();
        mMessageTitle = mExpandableFaqAdapter.getGroup(groupPosition);
        mMessageMessage = mExpandableFaqAdapter.getChild(groupPosition, childPosition);

        mMessageRodape = UtilString.getText(getActivity(), R.string.text_faqErrors_agradecimento);
        mMessageSmsEmail = mMessageTitle + "\n" + mMessageMessage + mMessageRodape;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        String[] options = null;
        // The options depend on the logged-in user's type. onClick switches on the tapped index,
        // so the array order must stay as 0 email, 1 SMS, 2 forward, 3 share.
        FlexUser flexUser = FlexUser.getInstance();
        // With no logged-in user no dialog appears, although the message fields above have already
        // been updated.
        if (flexUser != null) {
            FlexUserTipo tipoDeUsuario = flexUser.getTipo();
            switch (tipoDeUsuario) {
                // A seller gets only index 0, so onClick can only receive 0 for this user type.
                case VENDEDOR: {
                    options = new String[]{"Enviar por EMAIL"};
                    break;
                }
                case ASSOCIADO: {
                    options = new String[]{"Enviar por EMAIL", "Enviar por SMS"};
                    break;
                }
                // Any user type other than VENDEDOR and ASSOCIADO gets all four options.
                default: {
                    options = new String[]{"Enviar por EMAIL", "Enviar por SMS", "Enviar por FPM", "Compartilhar"};
                }
            }
            alertBuilder.setItems(options, this);
            alertBuilder.show();
        }

        // Returning false reports the click as not handled, which leaves the list's default
        // handling in place.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position in the options array built by onChildClick.
        switch (which) {
            case 0: {
                try {
                    // startActivity throws if no app accepts ACTION_SEND. Any exception here shows
                    // an error toast instead of crashing.
                    Intent intentEmail = new Intent(Intent.ACTION_SEND);
                    intentEmail.setType("text/plain");
                    intentEmail.putExtra(Intent.EXTRA_SUBJECT, "FLEXPAG - FAQ");
                    intentEmail.putExtra(Intent.EXTRA_TEXT, mMessageSmsEmail);
                    startActivity(intentEmail);
                } catch (Exception e) {
                    UtilToast.showAlert(getActivity(), R.string.text_erro_email);
                }
                break;
            }
            case 1: {
                SmsDialog sms = new SmsDialog(getActivity(), mMessageSmsEmail);
                sms.show();
                // The SMS dialog always opens, but the responsibility notice is shown only for the
                // first four SMS sends. Counter values 0 to 3 are incremented and the notice
                // shown; for example, 3 becomes 4 with a notice. Once it reads 4, nothing is
                // written or shown again.
                int counter = mSharedPrefenceSms.getInt("contador", 0);
                if (counter < 4) {
                    SharedPreferences.Editor editor = mSharedPrefenceSms.edit();
                    editor.putInt("contador", counter + 1);
                    // commit writes synchronously, so the next tap already reads the updated
                    // count.
                    editor.commit();
                    UtilToast.showAlert(getActivity(), R.string.text_reposposabilidate_envio_sms, R.string.text_ok);
                }
                break;
            }
            case 2: {
                try {
                    // Opens the message history screen with the ISFAQGCM flag set. Title and body
                    // are passed separately, and the body is the message plus the footer without
                    // the title.
                    Intent intentGcm = new Intent(getActivity(), GCMHistoricoMessagesActivity.class);
                    intentGcm.putExtra("ISFAQGCM", true);
                    intentGcm.putExtra("TITLE", mMessageTitle);
                    intentGcm.putExtra("MESSAGE", mMessageMessage + mMessageRodape);
                    startActivity(intentGcm);
                } catch (Exception e) {
                    UtilToast.showAlert(getActivity(), R.string.text_faqErrors_erroAoAcessarGCM);
                }
                break;
            }
            case 3: {
                // Shares title and body as separate values. The body is the message plus the
                // footer, without the title prefix used for email and SMS.
                UtilShared.shared(getActivity(), mMessageTitle, mMessageMessage + mMessageRodape);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Must be called before the fragment first resumes, because onResume and onPause use this
     * field without a null check.
     */
    public void setSearchEditText(EditText mEditTextViewFaq) {
        this.mEditTextSearch = mEditTextViewFaq;
    }
}
