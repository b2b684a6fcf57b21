package br.com.pellelio.flexpag.models.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilString;

/**
 * Dialog customizado, usado para quando o usuário estiver no meio de alguma
 * operação em que seja necessária que ele esteja em modo de espera.
 * 
 */
public class ProcessingDialog extends Dialog {

	/**
	 * Define o layout do processing dialog
	 */
	private static final int mLayout = R.layout.dialog_processando;
	
	/**
	 * TextView do dialog para geração da mensagem.
	 */
	private TextView mTextView; 
	
	/**
	 * ImageView do dialog de envio.
	 */
	private ImageView mImageView;

	/**
	 * Construtor da classe
	 * 
	 * @param context
	 */
	private ProcessingDialog(Context context) {
		// Plain variant: dialog_processando layout; mImageView stays null.
		super(context, R.style.MyStyleDialog);
		setContentView(mLayout);
		mTextView = (TextView) findViewById(R.id.processando_textView_header);
	}
	/**
	 * The int argument only selects this overload. It uses the send layout with the fixed text
	 * "Enviando" and keeps the image view.
	 */
	private ProcessingDialog(Context context,int send) {
		super(context, R.style.MyStyleDialog);
		setContentView(R.layout.dialog_send_processando);
		
		mTextView = (TextView) findViewById(R.id.processando_textView_header);
		mTextView.setText("Enviando");
		mImageView = (ImageView) findViewById(R.id.processando_imageView_send);
		
	}

	/**
	 * Cria um ProcessingDialog.
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param residResource
	 *            ID do recurso texto
	 * @return ProcessingDialog
	 */
	private static ProcessingDialog create(Context context, int residResource) {
		ProcessingDialog dialog = new ProcessingDialog(context);
		dialog.setText(UtilString.getText(context, residResource));
		return dialog;
	}
	 /**
	  * Builds the send variant; no text resource is applied.
	  */
	 private static ProcessingDialog create(Context context) {
			ProcessingDialog dialog = new ProcessingDialog(context,0);
			return dialog;
		}

	/**
	 * Cria um ProcessingDialog.
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param text
	 *            Texto a ser exibido
	 * @return ProcessingDialog
	 */
	private static ProcessingDialog create(Context context, String text) {
		ProcessingDialog dialog = new ProcessingDialog(context);
		dialog.setText(text);
		return dialog;
	}

	/**
	 * Cria e exibe um ProcessingDialog
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param residResource
	 *            ID do recurso texto
	 * @return
	 */
	public static ProcessingDialog show(Context context, int residResource) {
		// show() calls Dialog.show() at once, so callers must be on a thread that can display a
		// dialog.
		ProcessingDialog dialog = create(context, residResource);
		dialog.show();
		return dialog;
	}

	/**
	 * Cria e exibe um ProcessingDialog
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param residResource
	 *            ID do recurso texto
	 * @param cancelable
	 *            Se 'true' o dialog pode ser cancelado pelo usuário, se 'false'
	 *            não
	 * @return
	 */
	public static ProcessingDialog show(Context context, int residResource,
			boolean cancelable) {
		ProcessingDialog dialog = create(context, residResource);
		dialog.setCancelable(cancelable);
		dialog.show();

		return dialog;
	}
	/**
	 * Cria e exibe um ProcessingDialog de envio, com texto fixo
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param residResource
	 *            Nao utilizado
	 * @param cancelable
	 *            Se 'true' o dialog pode ser cancelado pelo usuário, se 'false'
	 *            não
	 * @return
	 */
	public static ProcessingDialog show(Context context, int residResource,
			boolean cancelable, boolean booleanFake) {
		// residResource and booleanFake only select this overload; the text is always the send
		// variant's fixed one.
		ProcessingDialog dialog = create(context);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * Cria e exibe um ProcessingDialog
	 * 
	 * @param context
	 *            Contexto para criação do dialog
	 * @param text
	 *            Texto a ser exibido no dialog
	 * @param cancelable
	 *            Se 'true' dialog pode ser cancelado pelo usuário, se 'false'
	 *            não
	 * @return
	 */
	public static ProcessingDialog show(Context context, String text,
			boolean cancelable) {
		ProcessingDialog dialog = create(context, text);
		dialog.setCancelable(cancelable);
		dialog.show();

		return dialog;
	}

	/**
	 * Altera texto
	 * 
	 * @param text
	 *            Novo texto customizado
	 */
	public void setText(String text) {
		// Both layouts use processando_textView_header, so this works on either variant.
		this.mTextView.setText(text);
	}
	/**
	 * Returns null for dialogs built by the plain constructor.
	 */
	public ImageView getmImageView() {
		return mImageView;
	}
	public void setmImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}
}
