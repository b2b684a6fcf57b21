/*
 * Lets the user create a new stock product or edit an existing one, then sends it to the server
 * and mirrors the server's reply into the local product table. onCreate wires the views and, when
 * a product arrives in the "produtoTag" extra, fills the form from it (fetching its photo first if
 * none was sent). onClick handles the camera, barcode scan, expiry-date picker and save;
 * onActivityResult feeds the photo and scanned code back into the form. The fields mProduto,
 * mBitmap and mUnidadeSelecionada carry state between these steps: mProduto being null means a new
 * product, otherwise an update.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.estoque;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.watchers.MargemWatcher;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.integrator.IntentIntegrator;
import br.com.pellelio.flexpag.utils.integrator.IntentResult;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, request and spinner-selection listener, so the callbacks below are
 * dispatched on view id or run for the save request started in onClick.
 */
public class AdicionarProdutoEstoqueActivity extends Activity implements View.OnClickListener, OnRequestListener<Produto>, AdapterView.OnItemSelectedListener {

	private EditText mEditTextProduto;
	private EditText mEditTextDescricao;
	private EditText mEditTextFabricante;
	private EditText mEditTextCodigo;
	private EditText mEditTextQuantidade;
	private EditText mEditTextEstoqueMinimo;
	private EditText mEditTextPrecoVenda;
	private EditText mEditTextPrecoCompra;
	private TextView mTextViewMargemLucro;
	private Button mButtonBack;
	private Button mButtonSalvar;
	private ImageView mImageView;
	private ImageView mImageViewCodBar;
	/**
	 * Photo taken with the camera in this session; stays null unless onActivityResult receives
	 * one, and only then does save encode and send a new photo.
	 */
	private Bitmap mBitmap;
	/**
	 * Progress dialog for the save request only; the photo fetch in onCreate uses its own local
	 * dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Product being edited; null means the screen is adding a new one, and every save and DAO
	 * branch checks this.
	 */
	private Produto mProduto;
	//validade
	private Button mButtonValidade;
	private TextView mTextViewValidade;
	private Calendar mCalendar;
	/**
	 * Today's day, zero-based month and year, used only as the starting point of the expiry-date
	 * picker; picking a date does not change them.
	 */
	private int mDia,mMes,mAno;

	/**
	 * Parallel lists: the label at position i in SPINNER stands for the unit code at position i in
	 * ORIGINAL, so both must keep the same length and order.
	 */
	private static final List<String> ORIGINAL;
	private static final List<String> SPINNER;
	static {
		ORIGINAL=new ArrayList<String>();
		ORIGINAL.add("UN");
		ORIGINAL.add("CX");
		ORIGINAL.add("KG");
		ORIGINAL.add("G");
		ORIGINAL.add("L");
		ORIGINAL.add("ML");
		ORIGINAL.add("M");
		ORIGINAL.add("CM");

		SPINNER=new ArrayList<String>();
		SPINNER.add("Unidade");
		SPINNER.add("Caixa");
		SPINNER.add("Kilograma");
		SPINNER.add("Grama");
		SPINNER.add("Litro");
		SPINNER.add("Mililitro");
		SPINNER.add("Metro");
		SPINNER.add("Centrímetro");
	}
	//UNIDADE
	private Spinner mSpinnerUnidades;
	/**
	 * Unit code (from ORIGINAL) of the current spinner choice, written by onItemSelected and sent
	 * with the product on save.
	 */
	private String mUnidadeSelecionada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adicionar_produto_estoque);

		mEditTextProduto = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_produto);
		mEditTextDescricao = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_descricao);
		mEditTextFabricante = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_fabricante);
		mEditTextCodigo = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_codigo);
		mEditTextQuantidade = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_quantidade);
		mEditTextEstoqueMinimo = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_estoqueMinimo);
		mEditTextPrecoVenda = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_precoVenda);
		mEditTextPrecoCompra = (EditText) findViewById(R.id.adicionarProdutoEstoque_editText_precoCompra);
		mTextViewMargemLucro = (TextView) findViewById(R.id.adicionarProdutoEstoque_textView_margemLucro);
		mTextViewValidade = (TextView) findViewById(R.id.adicionarProdutoEstoque_textView_textValidade);

		mButtonValidade = (Button) findViewById(R.id.adicionarProdutoEstoque_button_validade);
		mButtonValidade.setOnClickListener(this);

		// Both price fields get a watcher sharing the same purchase, sale and margin views, so
		// editing either price refreshes the margin text; the last argument is the only difference
		// between them.
		mEditTextPrecoVenda.addTextChangedListener(new MargemWatcher(this, mEditTextPrecoCompra, mEditTextPrecoVenda, mTextViewMargemLucro,true));
		mEditTextPrecoCompra.addTextChangedListener(new MargemWatcher(this, mEditTextPrecoCompra, mEditTextPrecoVenda, mTextViewMargemLucro,false));

		// Calendar.MONTH is zero-based, which is why onDateSet adds one before formatting.
		mCalendar=Calendar.getInstance();
		mDia=mCalendar.get(Calendar.DAY_OF_MONTH);
		mMes=mCalendar.get(Calendar.MONTH);
		mAno=mCalendar.get(Calendar.YEAR);


		mButtonBack = (Button) findViewById(R.id.adicionarProdutoEstoque_button_back);
		mButtonBack.setOnClickListener(this);
		mButtonSalvar = (Button) findViewById(R.id.adicionarProdutoEstoque_button_salvar);
		mButtonSalvar.setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.adicionarProdutoEstoque_imageView_image);
		mImageView.setOnClickListener(this);
		mImageViewCodBar= (ImageView) findViewById(R.id.adicionarProdutoEstoque_imageView_codbar);
		mImageViewCodBar.setOnClickListener(this);

		//CRIA O SPINNER COM A UNIDADES
		mSpinnerUnidades= (Spinner) findViewById(R.id.adicionarProdutoEstoque_spinner_cartoes);
		// The spinner shows SPINNER labels; the stored value is mapped back through ORIGINAL in
		// onItemSelected.
		ArrayAdapter< String> arrayAdapter=new ArrayAdapter<>(this, R.layout.spinner_textview, android.R.id.text1, SPINNER);
		mSpinnerUnidades.setAdapter(arrayAdapter);
		mSpinnerUnidades.setOnItemSelectedListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Edit mode: the product comes serialized in the extras under "produtoTag".
		if(bundle!=null&&bundle.containsKey("produtoTag")){
			mProduto = (Produto) bundle.getSerializable("produtoTag");
			//VERIFICA SE FOI ENVIADA A FOTO
			String foto = mProduto.getFoto();
			if(foto!=null&&!foto.equals("")){
				// The stored photo is Base64 text, the same encoding save uses when it sends a new
				// photo.
				byte[] fotoByte = Base64.decode(foto,Base64.DEFAULT);
				Bitmap fotoBitmap = BitmapFactory.decodeByteArray(fotoByte, 0, fotoByte.length);
				mImageView.setImageBitmap(fotoBitmap);
			}else{
				// No photo came with the product, so it is requested from the server with
				// PRODUTO_FOTO; the form fields below are still filled from the product passed in
				// the extras.
				final ProgressDialog progressDialog=ProgressDialog.show(this, UtilString.getText(this, R.string.text_wait), UtilString.getText(this, R.string.text_adicionarProdutoEstoque_aguarde));
				RequestFactory factory = RequestFactory.getInstance(this);
				Request<Produto, Produto> request = factory.get(RequestType.PRODUTO_FOTO);
				request.setOnRequestListener(new OnRequestListener<Produto>() {
					@Override
					public void onRequestFinished(Produto data) {
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The server's product replaces mProduto, so a later save updates this
						// returned object.
						mProduto = data;
						//VERIFICA SE FOI ENVIADA A FOTO
						final String foto = data.getFoto();
						if(foto!=null&&!foto.equals("")){
							final byte[] fotoByte = Base64.decode(foto, Base64.DEFAULT);
							final Bitmap fotoBitmap = BitmapFactory.decodeByteArray(fotoByte, 0, fotoByte.length);
							// decodeByteArray returns null when the bytes are not a decodable
							// image; the default placeholder drawable is shown then.
							if (fotoBitmap != null) {
								mImageView.setImageBitmap(fotoBitmap);
							} else {
								mImageView.setImageResource(R.drawable.imageview_adicionar_produto_estoque);
							}
						}
					}
					@Override
					public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
						// Dismiss is guarded by a try because the dialog can fail to dismiss if
						// the screen is already gone; the error message is shown either way.
						try{
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						UtilToast.showAlert(AdicionarProdutoEstoqueActivity.this, e.getMessage());
					}
				});
				request.doRequest(mProduto);
			}
			//VALIDADE
			String validade = mProduto.getValidade();
			if(foto!=null&&foto.equals("")){
				//TODO:NAO TEM FOTO
			}
			//UNIDADE
			String unidade=mProduto.getUnidade();
			//PRECO COMPRA
			double valorCompra=mProduto.getValorCompra();
			if(validade!=null&&!validade .equals("")){
				mTextViewValidade.setText(validade);
			}
			if(unidade!=null&&!unidade.equals("")){
				// Maps the stored unit code back to its spinner position through ORIGINAL, e.g.
				// "KG" gives position 2 and selects "Kilograma".
				final int anterior=ORIGINAL.indexOf(unidade);
				mSpinnerUnidades.setSelection(anterior);
			}else{
				final int anterior=0;
				mSpinnerUnidades.setSelection(anterior);
			}
			// A purchase price of zero is treated as not set and leaves the field empty.
			if(valorCompra!=0){
				mEditTextPrecoCompra.setText(Utils.currencyFormatToDouble(valorCompra));
			}

			//VERIFICA OS OUTROS CAMPOS 
			final String nome = mProduto.getProduto();
			final String descricao = mProduto.getDescricao();
			final String fabricante = mProduto.getFabricante();
			final String codigo = mProduto.getCodigo();
			final String quantidade = mProduto.getQuantidade();
			final String estoque_minimo = mProduto.getEstoqueMinimo();
			final double valor = mProduto.getValor();

			mEditTextProduto.setText(nome);
			mEditTextDescricao.setText(descricao);
			mEditTextQuantidade.setText(quantidade);
			mEditTextEstoqueMinimo.setText(estoque_minimo);
			// Sale price is always written, formatted by Utils, even when it is zero.
			mEditTextPrecoVenda.setText(Utils.currencyFormatToDouble(valor));

			if(fabricante!=null&&!fabricante.equals("")){
				mEditTextFabricante.setText(fabricante);				
			}
			if(codigo!=null&&!codigo.equals("")){
				mEditTextCodigo.setText(codigo);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent=new Intent();
		switch(item.getItemId()){
		case R.id.support:
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		// The Support and About screens are started here, but the superclass result is still
		// returned for every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Image tap opens the camera; the barcode icon starts a scan; both results come back
		// through onActivityResult.
		case R.id.adicionarProdutoEstoque_imageView_image:
			takePicture();
			break;
		case R.id.adicionarProdutoEstoque_imageView_codbar:
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
			break;
		case R.id.adicionarProdutoEstoque_button_validade:
			final DatePickerDialog.OnDateSetListener calendarDe = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Formats the picked date as dd/MM/yy: the month is shifted from zero-based,
					// one-digit day and month get a leading zero, and substring(2) keeps the last
					// two digits of a four-digit year, so day 7 with month index 8 becomes "07"
					// and "09".
					final int mes=month+1;
					final String yearString=String.valueOf(year).substring(2);
					String dayString;
					if(day<10){
						dayString="0".concat(String.valueOf(day));
					}else{
						dayString=String.valueOf(day);
					}
					String monthString;
					if(mes<10){
						monthString="0".concat(String.valueOf(mes));
					}else{
						monthString=String.valueOf(mes);
					}
					if(dayString!=null&&monthString!=null){
						final String data=dayString.concat("/").concat(monthString).concat("/").concat(yearString);
						mTextViewValidade.setText(data);
					}
				}
			};
			// The picker opens on today's date every time, since mAno, mMes and mDia are never
			// updated from a pick.
			final Dialog dialog=new DatePickerDialog(this, R.style.MyStyleDialog, calendarDe, mAno, mMes, mDia);
			dialog.show();
			break;
		case R.id.adicionarProdutoEstoque_button_back:
			finish();
			break;
		case R.id.adicionarProdutoEstoque_button_salvar:
			String produto = mEditTextProduto.getText().toString();
			final String descricao = mEditTextDescricao.getText().toString();
			final String quantidade = mEditTextQuantidade.getText().toString();
			final String estoqueMinimo = mEditTextEstoqueMinimo.getText().toString();
			final String valor= mEditTextPrecoVenda.getText().toString();
			final String valorCompra= mEditTextPrecoCompra.getText().toString();
			final String codigo=mEditTextCodigo.getText().toString();
			final String validade=mTextViewValidade.getText().toString();
			// A purchase price that fails to parse stays 0, which below means it is not set on the
			// product.
			double precoCompra=0d;
			try {
				precoCompra=Utils.numberParseToDouble(valorCompra);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			double precoVenda=0d;
			try {
				precoVenda=Utils.numberParseToDouble(valor);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Name, description, quantity, minimum stock and sale price are required;
			// manufacturer, code, purchase price and expiry are optional.
			if(produto.equals("")||descricao.equals("")||quantidade.equals("")||estoqueMinimo.equals("")||valor.equals("")){
				UtilToast.showAlert(this, R.string.Preenchar_os_campos_corretamente);
			}else if(!isCodeProdutoValidoSave(codigo)){
				UtilToast.showAlert(this, "Este produto já esta cadastrado em nosso sistema com o código " + codigo + ".");
			}else if(!isCodeProdutoValidoUpdate(codigo, mProduto)){
				UtilToast.showAlert(this, "Este produto já esta cadastrado em nosso sistema com o código " + codigo + ".");
			}else{
				final String fabricante = mEditTextFabricante.getText().toString();
				Produto product=null;

				// With a new photo it is compressed to JPEG at quality 50 and Base64-encoded;
				// without one, an edited product keeps whatever photo it already had.
				if (mBitmap != null) {
					// Recebe foto
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
					byte[] input = out.toByteArray();
					final String fotoBASE64 = Base64.encodeToString(input, Base64.DEFAULT);
					if(mProduto==null){
						//NOVO
						product = new Produto(produto, descricao, precoVenda, fotoBASE64, quantidade, fabricante, estoqueMinimo, codigo,0, null,mUnidadeSelecionada);
						if (validade != null && !validade.equals("")) {
							product.setValidade(validade);
						}
						if (precoCompra != 0) {
							product.setValorCompra(precoCompra);
						}
					}else{
						//ANTIGO
						mProduto.setProduto(produto);
						mProduto.setDescricao(descricao);
						mProduto.setCodigo(codigo);
						mProduto.setEstoqueMinimo(estoqueMinimo);
						mProduto.setFabricante(fabricante);
						mProduto.setFoto(fotoBASE64);
						mProduto.setQuantidade(quantidade);
						mProduto.setValor(precoVenda);
						mProduto.setUnidade(mUnidadeSelecionada);
						if (validade != null && !validade.equals("")) {
							mProduto.setValidade(validade);
						}
						if (precoCompra != 0) {
							mProduto.setValorCompra(precoCompra);
						}
					}
				}else{
					if(mProduto==null){
						product = new Produto(produto, descricao, precoVenda, quantidade, fabricante, estoqueMinimo, codigo,0, null,mUnidadeSelecionada);
						if(validade!=null&&!validade .equals("")){
							product.setValidade(validade);
						}
						if(precoCompra!=0){
							product.setValorCompra(precoCompra);
						}
					}else{
						mProduto.setProduto(produto);
						mProduto.setDescricao(descricao);
						mProduto.setCodigo(codigo);
						mProduto.setEstoqueMinimo(estoqueMinimo);
						mProduto.setFabricante(fabricante);
						mProduto.setQuantidade(quantidade);
						mProduto.setValor(precoVenda);
						mProduto.setUnidade(mUnidadeSelecionada);
						if(validade!=null&&!validade .equals("")){
							mProduto.setValidade(validade);
						}
						if(precoCompra!=0){
							mProduto.setValorCompra(precoCompra);
						}
					}
				}
				// The progress dialog is stored in a field so onRequestFinished or onRequestError
				// can dismiss it.
				mProgressDialog = ProgressDialog.show(this, UtilString.getText(this, R.string.text_wait), UtilString.getText(this, R.string.text_adicionarProdutoEstoque_aguarde));
				RequestType type;
				// mProduto decides the request type: PRODUTO_ADD for a new product, PRODUTO_UPDATE
				// otherwise, and an update sends the edited mProduto itself.
				if (mProduto == null) {
					type = RequestType.PRODUTO_ADD;
				} else {
					type = RequestType.PRODUTO_UPDATE;
					product=mProduto;
				}
				RequestFactory requestFactory = RequestFactory.getInstance(this);
				Request<Produto, Produto> request = requestFactory.get(type);
				// The activity listens for the result, so the local DAO is only touched after the
				// server answers.
				request.setOnRequestListener(this);
				request.doRequest(product);
			}
			break;
		default:
			break;
		}
	}

	public void takePicture() {

		String action = MediaStore.ACTION_IMAGE_CAPTURE;
		Intent itCamera = new Intent(action);
		// Request code 0; the result is handled in onActivityResult together with scan results.
		startActivityForResult(itCamera, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is checked both as a barcode scan and as a camera photo; a scan result
		// fills the code field with the scanned contents.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			mEditTextCodigo.setText(scanResult.getContents());
		}

		if (data != null) {
			final Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("data")) {
				// The camera returns its picture as a Bitmap under the "data" extra, which is kept
				// in mBitmap for the next save.
				mBitmap = (Bitmap) bundle.get("data");
				if (mBitmap != null) {
					mImageView.setImageBitmap(mBitmap);
				}
			}
		}
	}

	@Override
	public void onRequestFinished(Produto data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		final View.OnClickListener listenerPositive = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
				finish();
			}
		};
		// The unchecked cast relies on DAO_PRODUTOS returning the product DAO.
		DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS);
		// Stores the server's returned product locally: insert for a new product, update for an
		// edit, then an alert whose OK button closes the screen.
		if (mProduto == null) {
			//INSERIR NO BANCO
			dao.insertInto(data);
			UtilToast.showAlert(this, R.string.text_attention, R.string.text_adicionarProdutoEstoque_sucesso, R.string.text_ok,	listenerPositive);
		} else {
			dao.updateAt(data);
			UtilToast.showAlert(this, R.string.text_attention, R.string.text_adicionarProdutoEstoque_atualizado, R.string.text_ok, listenerPositive);
		}
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The form is left as it was, so the user can correct it and save again.
		UtilToast.showAlert(this, e.getMessage());
	}

	/**
	 * Only used when adding: returns false when a product with the same non-empty code already
	 * exists locally; while editing it always returns true.
	 */
	private boolean isCodeProdutoValidoSave(String cod) {
		boolean valido = true;
		if (mProduto == null) {
			Produto produto=null;
			if(cod!=null){
				produto = getProdutoFromDAO(cod);	
			}
			// An empty code never blocks saving, even if a local product matches it.
			if (produto != null && !cod.equals("")) {
				valido = false;
			}
		}
		return valido;
	}

	/**
	 * Only used when editing: returns false when the code belongs to a different local product
	 * than the one being edited, compared by id; a match with the same id, or no match, is
	 * allowed.
	 */
	private boolean isCodeProdutoValidoUpdate(String cod, Produto mProduto) {
		boolean valido = true;
		if (!cod.equals("") && mProduto != null) {
			if(cod!=null){
				// The current product is reloaded by its id and compared with whatever product the
				// code finds.
				final Produto produto = getProdutoFromDAOID(mProduto.id);
				final Produto produtoBusca = getProdutoFromDAO(cod);
				if (produtoBusca != null) {
					if (produto != null && !produto.getId().equals(produtoBusca.getId())) {
						valido = false;
					}
				}	
			}
		}
		return valido;
	}

	/**
	 * Looks up one local product whose codigo column equals cod; any exception is swallowed and
	 * yields null, which the validity checks treat as no match.
	 */
	private Produto getProdutoFromDAO(String cod) {
		Produto produto = null;
		try {
			@SuppressWarnings("unchecked")
			DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS);
			// escape single quotes so the typed or scanned code cannot alter the query
			produto = dao.getFrom("codigo".concat("='" + cod.replace("'", "''") + "'"), null);
		} catch (Exception e) {
		}
		return produto;
	}

	/**
	 * Same lookup as getProdutoFromDAO but on the "_di" column with the given id; errors also
	 * yield null.
	 */
	private Produto getProdutoFromDAOID(String id) {
		Produto produto = null;
		try {
			@SuppressWarnings("unchecked")
			DAO<Produto> dao = (DAO<Produto>) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_PRODUTOS);
			produto = dao.getFrom("_di".concat("='" + (id == null ? null : id.replace("'", "''")) + "'"), null);
		} catch (Exception e) {
		}
		return produto;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) {
		// Translates the spinner position into the matching unit code from ORIGINAL, e.g. position
		// 1 gives "CX".
		mUnidadeSelecionada=ORIGINAL.get(posicao);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
