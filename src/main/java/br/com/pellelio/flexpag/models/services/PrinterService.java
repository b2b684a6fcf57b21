/*
 * Android service that prints one slip per start request on a printer reached through
 * BluetoothConnector at the MAC address given in the extras. The slip is a sale receipt, a test
 * page, a user profile, a statement of movements or a barcode sheet for setting up a reader.
 * onStartCommand copies the request flags and data from the intent extras into fields, then starts
 * a ConnectThread. That thread connects, builds a Printer on the streams, runs the matching
 * doPrint method, reports to the OnPrinterListener and closes the connection. Receipts print in
 * two passes that share mCount: the establishment copy first, then a dialog that can start a
 * second pass for the customer copy. Clients bind through PrinterBinder and give the service a
 * context and a listener, which shared fields keep.
 */
package br.com.pellelio.flexpag.models.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteChipSenha;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Dinheiro;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Movimentacao;
import br.com.pellelio.api.models.classes.MovimentacaoCartaoCredito;
import br.com.pellelio.api.models.classes.MovimentacaoTipo;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.RecargaTipo;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.BaseHash62;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilDates;
import br.com.pellelio.flexpag.utils.UtilPrint;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrinterService extends Service {

	/**
	 * Extras keys for the printer's device name and MAC address; onStartCommand ignores any intent
	 * whose extras lack the MAC address key.
	 */
	public static final String EXTRA_DEVICE_NAME = "ESTRA_DEVICE_NAME";
	public static final String EXTRA_MAC_ADDRESS = "EXTRA_MAC_ADDRESS";

	/**
	 * Outcome passed to onPrintFinished: ESTABLISHMENT or CUSTOMER for the two receipt copies,
	 * CANCELED when the customer copy is declined in the dialog, and one value for each other kind
	 * of slip.
	 */
	public enum PrinterStatus {
		ESTABLISHMENT, CUSTOMER, CANCELED, DEMO, PERFIL, STATMENT, CONFIGURACAO_LEITOR
	}
	
	/**
	 * Preferences file opened in onCreate, read there for the address flag and later for the
	 * fantasy name and the barcode switch in printCodBarras.
	 */
	private static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	private static final String IMPRIMIR_ENDERECO = "imprimir_endereco";
	private static final String UTF_8 = "UTF-8";

	/**
	 * Job flags set from the extras by onStartCommand; ConnectThread tests them in a fixed order
	 * to pick the slip, and the receipt printers test mIsReemisao and mIsSimulator to add a
	 * heading.
	 */
	private boolean mIsReemisao;
	private boolean mIsExtrato;
	private boolean mIsReceipt;
	private boolean mIsPerfil;
	private boolean mIsDemo;
	private boolean mIsConfiguracaoLeitor;
	/**
	 * Read from the "simulator" extra by doPrintReceipt, not by onStartCommand, so it is refreshed
	 * on each receipt pass.
	 */
	private boolean mIsSimulator;
	/**
	 * Read once in onCreate; when true, every sale copy, cancel slip and test page adds an E= line
	 * with the establishment address.
	 */
	private boolean mImprimirEndereco;

	/**
	 * Set by a bound client through setContext; show and the test page text read it, so it has to
	 * be set before those run.
	 */
	private Context mContext;

	/**
	 * Built by ConnectThread on the current connection's streams and set back to null before that
	 * connection is closed.
	 */
	private Printer mPrinter;
	private ConnectThread mConnectThread;
	private OnPrinterListener mListener;
	/**
	 * Extras of the latest start request; doPrintReceipt reads the simulator flag from it later,
	 * on the connect thread.
	 */
	private Bundle mBundle;
	private String mBthAddr;
	private String mBthName;

	/**
	 * Sale read from the "extra_venda" extra; it stays set between passes, so the customer copy
	 * pass prints the same sale.
	 */
	private Venda mReceipt;
	private BluetoothConnector mBluetoothConnector;

	/**
	 * Static, so every instance shares it; it is assigned in onCreate before any print method
	 * reads it.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Statement movements grouped under heading keys; doPrintExtrato prints each key once above
	 * its movements.
	 */
	private HashMap<String, List<Movimentacao>> mHashMapReceipts;
	/**
	 * Created in onCreate, so it posts to the thread that created the service; used to run error
	 * callbacks and the customer copy dialog there instead of on the connect thread.
	 */
	private Handler mHandler;

	/**
	 * Receipt copy counter: 0 prints the establishment copy and anything above 0 the customer
	 * copy; show raises it before the second pass, and ConnectThread resets it after the customer
	 * copy or on a connection error.
	 */
	private int mCount = 0;
	/**
	 * Reader setup sheet to print; doPrintConfiguracaoLeitor prints steps only for 0 to 3.
	 */
	private int mConfiguracaoLeitor;

	/**
	 * Returned by onBind for every bind, so all clients get the same binder and through it this
	 * service.
	 */
	private final PrinterBinder mPrinterBinder = new PrinterBinder();

	/**
	 * Posted to mHandler so onPrintError runs on the handler's thread; every poster checks
	 * mListener first because run dereferences it.
	 */
	private Runnable mRunnableError = new Runnable() {

		public void run() {
			mListener.onPrintError();
		}
	};

	/**
	 * Each name is used as barcode data, prefixed with "+", on the reader setup sheets; the sheet
	 * type picks which names are printed and in which order.
	 */
	public enum ConfCodeBarEnum {
		SETF, ENDF, NBA, RETF, E1H, E1A
	}

	/**
	 * Prepares the handler and preferences before any start request; the address flag is cached
	 * here, so a later change to that preference takes effect only when the service is created
	 * again.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mHandler = new Handler();
		mSharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);

		mImprimirEndereco = mSharedPreferences
				.getBoolean(IMPRIMIR_ENDERECO, false);
	}

	/**
	 * Reads one print request from the intent extras and starts a ConnectThread for it. Requests
	 * without the MAC address key are ignored, and requests with none of the print flags only show
	 * an alert. START_STICKY lets the system recreate the service after it is killed; that restart
	 * can bring a null intent, which prints nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mBundle = intent != null ? intent.getExtras() : null;

		try {
			if (mBundle != null && mBundle.containsKey(EXTRA_MAC_ADDRESS)) {
				// A receipt job is signalled by the presence of the sale extra alone, while the
				// other flags need both their key and a true value.
				mIsReceipt = mBundle.containsKey("extra_venda");
				mIsDemo = mBundle.containsKey("isDemo")
						&& mBundle.getBoolean("isDemo");
				mIsPerfil = mBundle.containsKey("isPerfil")
						&& mBundle.getBoolean("isPerfil");
				mIsReemisao = mBundle.containsKey("reemissao")
						&& mBundle.getBoolean("reemissao");
				mIsExtrato = mBundle.containsKey("isExtrato")
						&& mBundle.getBoolean("isExtrato");
				mIsConfiguracaoLeitor =  mBundle.containsKey("configuracaoleitor")
						&& mBundle.getBoolean("isConfiguracaoleitor") ? true : false ;

				if (!mIsReceipt && !mIsDemo && !mIsPerfil && !mIsExtrato && !mIsConfiguracaoLeitor) {
					UtilToast.showAlert(getApplicationContext(),
							R.string.text_receipt_invalid_enter_contatc);
				} else {
					// Each data extra is read only when its flag is set, so otherwise the field
					// keeps whatever an earlier request stored there.
					if (mIsReceipt) {
						mReceipt = (Venda) mBundle
								.getSerializable("extra_venda");
					} 
					if(mIsConfiguracaoLeitor) {
						mConfiguracaoLeitor =(Integer) mBundle
								.getSerializable("configuracaoleitor");
					}
					if (mIsExtrato) {
						mHashMapReceipts = (HashMap<String, List<Movimentacao>>) mBundle
								.getSerializable("extrato");
					}

					// Address and name come from the extras on every request and are both needed
					// to pick the connect path below.
					mBthAddr = mBundle.getString(EXTRA_MAC_ADDRESS);
					mBthName = mBundle.getString(EXTRA_DEVICE_NAME);

					// The listener hears onPrint before any connection attempt, on the thread that
					// delivered the start command.
					if (mListener != null) {
						mListener.onPrint();
					}

					// Only devices whose name contains "250" are connected; any other name, or a
					// missing address or name, reports onPrintError without printing.
					if (mBthAddr != null && mBthName != null
							&& mBthName.contains("250")) {
						// getConnector can throw IOException; the catch below logs it and posts
						// the error callback through the handler.
						mBluetoothConnector = BluetoothConnector
								.getConnector(PrinterService.this);
						mConnectThread = new ConnectThread();
						mConnectThread.start();
					} else {
						if (mListener != null) {
							mListener.onPrintError();
						}

					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			if (mListener != null && mHandler != null) {
				mHandler.post(mRunnableError);
			}
		}

		return START_STICKY;
	}

	/**
	 * Every bind returns the same binder, whose getService hands the client this service object.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return mPrinterBinder;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Closes any connection still open when the service is destroyed; a failure to close is only
	 * logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (mBluetoothConnector != null) {
				mBluetoothConnector.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one print pass off the main thread: connect, wrap the streams, print the chosen slip,
	 * report, close. A new instance is started for each pass, including the customer copy pass
	 * started from show.
	 */
	private class ConnectThread extends Thread {

		public ConnectThread() {

		}

		@Override
		public void run() {
			// Marks that the normal path already closed the connector, so finally does not close
			// it a second time; on an exception before that point, finally does the closing.
			boolean closed = false;

			try {
				// Blocks until the device at mBthAddr connects; a failure jumps to the outer
				// IOException handler, which resets mCount and reports an error.
				mBluetoothConnector.connect(mBthAddr);

				InputStream inputStream = mBluetoothConnector.getInputStream();
				OutputStream outputStream = mBluetoothConnector
						.getOutputStream();

				ProtocolAdapter protocolAdapter = new ProtocolAdapter(
						inputStream, outputStream);

				// When the adapter reports its protocol as enabled, printer traffic goes over its
				// channel 1 streams instead of the raw connection streams.
				if (protocolAdapter.isProtocolEnabled()) {
					ProtocolAdapter.Channel channel = protocolAdapter
							.getChannel(1);

					inputStream = channel.getInputStream();
					outputStream = channel.getOutputStream();
				}

				mPrinter = new Printer(inputStream, outputStream);

				// Only the first set flag is printed, in the order test page, profile, statement,
				// receipt, reader setup; a receipt also needs a non-null sale and a setup sheet a
				// non-negative type, else the error callback is posted.
				if (mIsDemo) {
					doPrintReceiptDemo();
				} else if (mIsPerfil) {
					doPrintPerfil();
				} else if (mIsExtrato) {
					doPrintExtrato();
				} else if (mIsReceipt && mReceipt != null) {
					doPrintReceipt(mReceipt);
				}else if(mIsConfiguracaoLeitor && mConfiguracaoLeitor >= 0) {
					doPrintConfiguracaoLeitor(mConfiguracaoLeitor);
				}else {
					if (mHandler != null && mListener != null) {
						mHandler.post(mRunnableError);
					}
				}

				// The doPrint methods catch their own errors, so this finish callback still runs
				// after one of them posted onPrintError. It is called directly on this worker
				// thread, and it tests the receipt flag first, unlike the dispatch above.
				if (mListener != null) {
					if (mIsReceipt) {
						mListener
								.onPrintFinished(mCount == 0 ? PrinterStatus.ESTABLISHMENT
										: PrinterStatus.CUSTOMER);
					} else if (mIsPerfil) {
						mListener.onPrintFinished(PrinterStatus.PERFIL);
					} else if (mIsDemo) {
						mListener.onPrintFinished(PrinterStatus.DEMO);
					} else if (mIsExtrato) {
						mListener.onPrintFinished(PrinterStatus.STATMENT);
					}else if(mIsConfiguracaoLeitor)  {
						mListener.onPrintFinished(PrinterStatus.CONFIGURACAO_LEITOR);
					}
				}
				
				// After the establishment copy, ask whether to print the customer copy
				if(mCount == 0 && mIsReceipt) {

					// Posted because show builds a dialog, which has to be created on the main
					// thread rather than on this worker.
					mHandler.post(new Runnable() {
						public void run() {
							show();
						}
					});
				}else if (mCount > 0 && mIsReceipt) {
					// After the customer copy the counter returns to 0, so the next sale starts
					// again with an establishment copy.
					mCount  = 0;
				}
				
				
				// mPrinter is cleared before the close so it no longer refers to this connection's
				// streams.
				if (mBluetoothConnector != null) {
					try {
						mPrinter = null;
						closed = true;
						mBluetoothConnector.close();
					} catch (IOException e) {
						e.printStackTrace();

						if (mHandler != null && mListener != null) {
							mHandler.post(mRunnableError);
						}
					}
				}

			} catch (IOException e) {
				// A connection or stream failure abandons the pass; mCount goes back to 0, so
				// after a failed customer-copy pass the next sale still starts with the
				// establishment copy.
				e.printStackTrace();
				mCount = 0;

				if (mListener != null && mHandler != null) {
					mHandler.post(mRunnableError);
				}
			} finally {
				if (!closed && mBluetoothConnector != null) {
					try {
						mBluetoothConnector.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Prints a profile of the FlexUser instance: user type, login, name, fantasy name, IMEI,
	 * activation date, an optional sponsor block, logical number, establishment number and phone.
	 * It reads the first phone listed for the machine, so the machine needs at least one. Any
	 * exception is logged and posted as an error, and ConnectThread still reports PERFIL
	 * afterwards.
	 */
	@SuppressWarnings("unused")
	private void doPrintPerfil() {
		String name;
		String nomeFantasia;
		String tipo;
		String sponsorName = null;
		String sponsorPhone = null;
		String sponsorDDD = null;
		String numeroEstabelecimento;
		String imei;
		String phone;
		String ddd;
		String login;
		String logicNumber;
		String dataAtivacao;

		FlexUser seller = FlexUser.getInstance();

		Estabelecimento estabelecimento = seller.getEstabelecimento();
		Maquineta maquineta = seller.getMaquineta();
		Celular celular = maquineta.getCelulares().get(0);
		Patrocinador patrocionador = seller.getPatrocinador();
		Celular celularPatrocinador = null;

		if (patrocionador != null) {
			celularPatrocinador = patrocionador.getCelular();
		}

		// The user's own name is used when present; the establishment name is the fallback when it
		// is null.
		if (seller.getNome() != null) {
			name = seller.getNome();
		} else {
			name = estabelecimento.getNome();
		}

		nomeFantasia = Util.getNomeFantasia(seller, mSharedPreferences);
		login = seller.getLogin();
		imei = celular.getIMEI();

		if (patrocionador != null) {
			sponsorName = patrocionador.getNome();
		}

		if (celularPatrocinador != null) {
			sponsorPhone = celularPatrocinador.getTelefone();
			sponsorDDD = celularPatrocinador.getDDD();
		}

		numeroEstabelecimento = estabelecimento.getNumero();
		ddd = celular.getDDD();
		phone = celular.getTelefone();
		logicNumber = maquineta.getNumeroLogico();
		dataAtivacao = seller.getDataHabilitacao();

		// ASSOCIADO and VENDEDOR get their own labels; every other type, null included, prints the
		// CONSULTOR label.
		if (seller.getTipo() == FlexUserTipo.ASSOCIADO) {
			tipo = UtilString.getText(this,
					R.string.text_printerService_associado);
		} else if (seller.getTipo() == FlexUserTipo.VENDEDOR) {
			tipo = UtilString.getText(this,
					R.string.text_printerService_vendedor);
		} else {
			tipo = UtilString.getText(this,
					R.string.text_printerService_CONSULTOR);
		}

		Calendar calendar = Calendar.getInstance();

		// Both formats use the device's default locale and time zone; the profile date has a
		// two-digit year, unlike the test page.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
		SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm");

		String date = dateFormat.format(calendar.getTime());
		String hour = hoursFormat.format(calendar.getTime());

		try {
			// Flush, a short feed and the logo come first on every slip this service prints;
			// larger feedPaper values below separate sections and 200 ends the slip.
			mPrinter.flush();
			mPrinter.feedPaper(3);
			doPrintImage();
			mPrinter.feedPaper(1);
			mPrinter.feedPaper(1);

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this, R.string.text_PROFILE)
					+ " - " + tipo);

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + date + "             " + "H=" + hour);

			mPrinter.feedPaper(50);

			mPrinter.printText(UtilString.getText(this, R.string.text_LOGIN)
					+ "=" + login);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString.getText(this, R.string.text_NAME)
					+ "=" + name);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString
					.getText(this, R.string.text_NAME_FANTASY)
					+ "="
					+ nomeFantasia);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString.getText(this, R.string.text_TAG)
					+ "=" + imei);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString
					.getText(this, R.string.text_printerService_ativacao)
					+ dataAtivacao);

			mPrinter.feedPaper(50);
			// The sponsor block is printed only when name, area code and phone are all present; a
			// sponsor without a phone prints none of it.
			if (sponsorName != null && sponsorDDD != null
					&& sponsorPhone != null) {
				mPrinter.printText(UtilString.getText(this,
						R.string.text_SPONSOR) + "=" + sponsorName);
				mPrinter.feedPaper(2);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_PHONE)
						+ "=(" + sponsorDDD + ") " + sponsorPhone);
				mPrinter.feedPaper(50);
			}

			mPrinter.printText(UtilString.getText(this,
					R.string.text_Printer_NUMBERLOGIC)
					+ "=" + logicNumber);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_ESTABLISHMENT)
					+ "=" + numeroEstabelecimento);
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString
					.getText(this, R.string.text_printerService_telefone)
					+ "("
					+ ddd + ") " + phone);
			mPrinter.feedPaper(50);

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_thank_you_use_flexPag));

			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_powered_pelleLio));
			mPrinter.feedPaper(200);
		} catch (Exception e) {
			e.printStackTrace();

			if (mListener != null && mHandler != null) {
				mHandler.post(mRunnableError);
			}
		}
	}

	/**
	 * Prints one copy of a sale after the logo, routing by receipt type. Cash goes to
	 * printDinheiro; a top-up paid by credit card gets a top-up heading and then
	 * printCartaoCredito; any other top-up goes to printRecargaSaldo; every other type goes to
	 * printCartaoCredito. Those methods pick the establishment or customer label from mCount. Only
	 * IOException is caught here.
	 */
	@SuppressWarnings("unused")
	private void doPrintReceipt(Venda receipt) {
		FlexUser seller = FlexUser.getInstance();

		Estabelecimento estabelecimento = seller.getEstabelecimento();
		Maquineta maquineta = seller.getMaquineta();
		// The first phone of the machine supplies the IMEI printed on every copy, so the machine's
		// phone list must not be empty.
		Celular celular = maquineta.getCelulares().get(0);

		// Read on every pass from the saved extras, so both copies of a sale show the same
		// simulator heading.
		mIsSimulator = mBundle.getBoolean("simulator");

		try {
			mPrinter.flush();
			mPrinter.feedPaper(3);
			doPrintImage();
			mPrinter.feedPaper(1);

			Cliente cliente = receipt.getCliente();
			Comprovante comprovante = receipt.getComprovante();

			ComprovanteTipo tipo = comprovante.getTipo();

			if (tipo == ComprovanteTipo.DINHEIRO) {
				printDinheiro(receipt);
			} else if (tipo == ComprovanteTipo.RECARGA) {
				Recarga recarga = receipt.getRecarga();

				if (recarga.getTipo() == RecargaTipo.CARTAO_CREDITO) {
					mPrinter.feedPaper(1);
					mPrinter.setAlign(Printer.ALIGN_CENTER);
					mPrinter.printText(UtilString.getText(this,
							R.string.text_printerService_recargaCelular));
					mPrinter.feedPaper(50);
					printCartaoCredito(receipt, estabelecimento, celular,
							cliente, comprovante);
				} else {
					printRecargaSaldo(receipt, estabelecimento, celular,
							cliente, comprovante);
				}
			} else {
				printCartaoCredito(receipt, estabelecimento, celular, cliente,
						comprovante);
			}

			// Feeds the tail of the slip and flushes before ConnectThread closes the connection.
			mPrinter.feedPaper(200);
			mPrinter.flush();
		} catch (IOException e) {
			e.printStackTrace();

			if (mListener != null && mHandler != null) {
				mHandler.post(mRunnableError);
			}
		}
	}

	/**
	 * Prints a balance top-up slip. Only CANCELADO gives the cancel slip here;
	 * PENDENTE_DE_CANCELAMENTO prints as a normal sale, unlike printCartaoCredito. The normal slip
	 * carries the copy label from mCount, description, authorization, an optional customer phone,
	 * instalments, total, then a signature line or the chip-and-PIN text.
	 */
	private void printRecargaSaldo(Venda receipt, Estabelecimento estabelecimento, Celular celular, Cliente cliente, Comprovante comprovante) throws IOException {
		Celular clienteCelular = cliente.getCelular();
		ComprovanteTipo tipo = comprovante.getTipo();

		String authorizationCode;
		String descricao;
		String parcelas;
		String maqui;
		String nomeEstabelecimento;
		String endereco;
		String numeroEstabelecimento;
		String date;
		String hour;
		String valorTotal;
		String parcela;
		String phone;
		String tipoDeComprovante;

		date = Utils.getData(comprovante.getData());
		hour = Utils.getHora(comprovante.getData());
		descricao = receipt.getDescricao();
		parcelas = String.valueOf(receipt.getParcelas());
		valorTotal = Utils.currencyFormatToDouble(receipt.getValorTotal());
		// Instalment value is the total divided by the number of instalments, e.g. a total of
		// 100.00 in 4 gives 25.00 each before currency formatting.
		parcela = Utils.currencyFormatToDouble(receipt.getValorTotal()
				/ receipt.getParcelas());
		numeroEstabelecimento = estabelecimento.getNumero();
		maqui = celular.getIMEI();
		nomeEstabelecimento = Util.getNomeFantasia(FlexUser.getInstance(),
				mSharedPreferences);
		endereco = Util.getAddress(estabelecimento.getEndereco());
		phone = null;

		// The customer phone line is added only when the customer has a phone, formatted as the
		// area code in parentheses followed by the number.
		if (clienteCelular != null) {
			phone = "(" + clienteCelular.getDDD() + ") "
					+ clienteCelular.getTelefone();
		}
		// Stays 0 for receipts that are not cancelled, so only the cancel branch depends on its
		// value.
		long difHoras = 0;
		if (comprovante != null
				&& comprovante.getStatus() == ComprovanteStatus.CANCELADO) {
			difHoras = UtilDates.getDifHora(comprovante.getDataTransacao()
					.getTime(), Calendar.getInstance().getTime());

			// Under 18 hours it is a payback, otherwise a cancellation
			if (difHoras < 18) {
				tipoDeComprovante = UtilString.getText(this,
						R.string.text_printer_CODIGOESTORNO);
			} else {
				tipoDeComprovante = UtilString.getText(this,
						R.string.text_printer_CODIGOCANCELAMENTO);
			}
			// Chip-and-PIN cancellations show the host NSU in place of the cancellation code; the
			// cast depends on those two types always arriving as ComprovanteChipSenha.
			if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
					|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
				authorizationCode = ((ComprovanteChipSenha) comprovante)
						.getNSUHost();
			} else {
				authorizationCode = comprovante.getCodigoCancelamento();
			}
		} else {
			tipoDeComprovante = UtilString.getText(this,
					R.string.text_AUTHORIZATION);
			authorizationCode = comprovante.getCodigoAutorizacao();
		}

		ComprovanteStatus status = comprovante.getStatus();

		if (status == ComprovanteStatus.CANCELADO) {
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			if (difHoras < 18) {
				mPrinter.printText(UtilString.getText(this,
						R.string.text_PAYBACK));
			} else {
				mPrinter.printText(UtilString.getText(this,
						R.string.text_CANCELAMENTO));
			}
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_maq)
					+ maqui);
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + date + "             " + "H=" + hour);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + nomeEstabelecimento);

			if (mImprimirEndereco) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText("E=" + endereco);
			}

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText("** "
					+ UtilString.getText(this,
							R.string.text_COUPON_NOT_VALUE_FISCAL) + " **");
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText(tipoDeComprovante + "=" + authorizationCode);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_valorTotal)) + valorTotal);
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_thank_you_use_flexPag));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_powered_pelleLio));
		} else {

			// The simulator heading takes precedence: a simulated sale never gets the reissue
			// heading even when the reissue flag is set.
			if (mIsSimulator) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_printerService_notaSemValor));
				mPrinter.feedPaper(2);
			} else if (mIsReemisao) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_printerService_remissaoComprovante));
				mPrinter.feedPaper(50);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_vendaSaldo));

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_maq)
					+ maqui);
			mPrinter.feedPaper(50);

			String via;

			// mCount 0 labels the establishment copy and any higher value the customer copy; the
			// establishment number follows in parentheses.
			if (mCount == 0) {
				via = UtilString.getText(this,
						R.string.text_printerService_viaEstabelecimento);
			} else {
				via = UtilString.getText(this,
						R.string.text_printerService_viaCliente);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(via + " (" + numeroEstabelecimento + ")");
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + date + "             " + "H=" + hour);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + nomeEstabelecimento);

			if (mImprimirEndereco) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText("E=" + endereco);
			}

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_cupomSemValorFiscal));
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_descricao)) + descricao);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_autorizacao))
					+ authorizationCode);
			mPrinter.feedPaper(1);

			if (phone != null) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_telefone))
						+ phone);
			}

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_parcelas))
					+ parcelas + "x " + parcela);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_valorTotal)) + valorTotal);
			mPrinter.feedPaper(50);

			// Types for which UtilPrint.isTransacaoTipoChipSenha is false get a blank signature
			// line; the others print the chip-and-PIN notice instead.
			if (!UtilPrint.isTransacaoTipoChipSenha(tipo)) {
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText("__________________________");
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_printerService_assinatura));
				mPrinter.feedPaper(50);
			} else {
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_print_chipSenha));
				mPrinter.feedPaper(50);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_obrigado));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_faturaSeraMostrada));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_powered_pelleLio));
		}

	}

	/**
	 * Prints a card sale or its cancellation. Both CANCELADO and PENDENTE_DE_CANCELAMENTO give the
	 * cancel slip, whose title adds " - CHIP/SENHA" for chip cancellations. Other statuses print
	 * the sale slip: brand, header, copy label, products, codes, masked card, CPF/CNPJ, phone,
	 * instalments, total, signature or chip notice and the optional delivery barcode. The customer
	 * must carry a card object, since its brand, number and holder are read unconditionally.
	 */
	@SuppressWarnings("unused")
	private void printCartaoCredito(Venda receipt,
			Estabelecimento estabelecimento, Celular celular, Cliente cliente,
			Comprovante comprovante) throws IOException {
		List<Documento> documento = cliente.getDocumentos();
		CartaoCredito cartao = cliente.getCartaoCredito();
		Bandeira bandeira = cartao.getBandeira();
		Celular clienteCelular = cliente.getCelular();

		String flagName = UtilCard.getNomeBandeira(bandeira);
		String numeroEstabelecimento;
		String nomeEstabelecimento;
		String maquineta;
		String endereco;
		String numeroCartao;
		String parcelas;
		String parcela;
		String data;
		String hora;
		String cpfCNPJ;
		String codigoAutorizacao;
		String valorTotal;
		String phone;
		String mClientFullName;
		String tipoDeComprovante;

		long difHoras = 0;
		ComprovanteTipo tipo = comprovante.getTipo();

		// Date and time come from the receipt date, not from the device clock.
		data = Utils.getData(comprovante.getData());
		hora = Utils.getHora(comprovante.getData());

		if (comprovante != null
				&& (comprovante.getStatus() == ComprovanteStatus.CANCELADO || comprovante
						.getStatus() == ComprovanteStatus.PENDENTE_DE_CANCELAMENTO)) {

			// Chip cancellations count hours from the receipt date, other cancellations from the
			// transaction date; e.g. 20 hours after the sale a cancellation is titled as a
			// cancellation, 5 hours after as a payback.
			if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
					|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
				difHoras = UtilDates.getDifHora(comprovante.getData()
						.getTime(), Calendar.getInstance().getTime());
			} else {
				difHoras = UtilDates.getDifHora(comprovante.getDataTransacao()
						.getTime(), Calendar.getInstance().getTime());
			}

			// Under 18 hours it is a payback, otherwise a cancellation
			if (difHoras < 18) {
				tipoDeComprovante = UtilString.getText(this,
						R.string.text_printer_CODIGOESTORNO);
			} else {
				tipoDeComprovante = UtilString.getText(this,
						R.string.text_printer_CODIGOCANCELAMENTO);
			}
			if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
					|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
				codigoAutorizacao = ((ComprovanteChipSenha) comprovante)
						.getNSUHost();
			} else {
				codigoAutorizacao = comprovante.getCodigoCancelamento();
			}
		} else {
			tipoDeComprovante = UtilString.getText(this,
					R.string.text_AUTHORIZATION);
			codigoAutorizacao = comprovante.getCodigoAutorizacao();
		}

		// The card number goes through UtilCard.getMask before printing; an empty result skips the
		// card line.
		numeroCartao = UtilCard.getMask(cartao.getNumero());
		parcelas = String.valueOf(receipt.getParcelas());
		valorTotal = Utils.currencyFormatToDouble(receipt.getValorTotal());
		parcela = Utils.currencyFormatToDouble(receipt.getValorTotal()
				/ receipt.getParcelas());
		// When several documents are listed, the last non-null one wins; the empty default means
		// no CPF/CNPJ line is printed.
		cpfCNPJ = "";

		if (documento != null) {

			for (int i = 0; i < documento.size(); i++) {
				Documento doc = documento.get(i);

				if (doc != null) {
					cpfCNPJ = doc.getNumero();
				}
			}
		}

		numeroEstabelecimento = estabelecimento.getNumero();
		maquineta = celular.getIMEI();
		nomeEstabelecimento = Util.getNomeFantasia(FlexUser.getInstance(),
				mSharedPreferences);
		endereco = Util.getAddress(estabelecimento.getEndereco());
		phone = null;

		// The phone is used only when both the area code and the number are present.
		if (clienteCelular != null && clienteCelular.getDDD() != null
				&& clienteCelular.getTelefone() != null) {
			phone = "(" + clienteCelular.getDDD() + ") "
					+ clienteCelular.getTelefone();
		}

		// Cardholder name, printed under the signature line when present instead of the generic
		// signature label.
		mClientFullName = cartao.getTitular();

		ComprovanteStatus status = comprovante.getStatus();

		if (status == ComprovanteStatus.CANCELADO
				|| status == ComprovanteStatus.PENDENTE_DE_CANCELAMENTO) {
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			if (tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
					|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
				if (difHoras < 18) {
					mPrinter.printText(UtilString.getText(this,
							R.string.text_PAYBACK) + " - CHIP/SENHA");
				} else {
					mPrinter.printText(UtilString.getText(this,
							R.string.text_CANCELAMENTO) + " - CHIP/SENHA");
				}
			} else {
				if (difHoras < 18) {
					mPrinter.printText(UtilString.getText(this,
							R.string.text_PAYBACK));
				} else {
					mPrinter.printText(UtilString.getText(this,
							R.string.text_CANCELAMENTO));
				}
			}
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_maq))
					+ " "
					+ maquineta);
			mPrinter.feedPaper(50);

			String via;

			if (mCount == 0) {
				via = UtilString.getText(this,
						R.string.text_printerService_viaEstabelecimento);
			} else {
				via = UtilString.getText(this,
						R.string.text_printerService_viaCliente);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(via + " (" + numeroEstabelecimento + ")");
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + data + "             " + "H=" + hora);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + nomeEstabelecimento);

			if (mImprimirEndereco) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText("E=" + endereco);
			}

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText("** "
					+ UtilString.getText(this,
							R.string.text_COUPON_NOT_VALUE_FISCAL) + " **");
			mPrinter.feedPaper(50);

			// Stock products first, then loose products; each group prints only if the sale has
			// items for it.
			printProdutosEstoque(receipt);
			printProdutosAvulso(receipt);

			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText(tipoDeComprovante + "=" + codigoAutorizacao);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			if (numeroCartao != null && !TextUtils.isEmpty(numeroCartao)) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_cartao)) + numeroCartao);
			}

			// Chip cancellations omit the instalment line; other cancellations keep it.
			if (tipo != ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
					&& tipo != ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_parcelas))
						+ parcelas
						+ "x " + parcela);
			}

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_valorTotal)) + valorTotal);
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_thank_you_use_flexPag));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_powered_pelleLio));
		} else {
			if (mIsSimulator) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_printerService_notaSemValor));
				mPrinter.feedPaper(2);
			} else if (mIsReemisao) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_printerService_remissaoComprovante));
				mPrinter.feedPaper(50);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			// The " - CHIP/SENHA" suffix needs both the ComprovanteChipSenha class and one of the
			// five chip types; any other combination prints the brand alone.
			if (comprovante instanceof ComprovanteChipSenha) {

				if (tipo == ComprovanteTipo.CHIP_DEBITO
						|| tipo == ComprovanteTipo.CHIP_CREDITO
						|| tipo == ComprovanteTipo.CHIP_RECARGA
						|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO
						|| tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
					mPrinter.printText(flagName + " - CHIP/SENHA");

				} else {
					mPrinter.printText(flagName);
				}
			} else {
				mPrinter.printText(flagName);
			}
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			String header;
			// CHIP_DEBITO prints the fixed debit header; any other type prints the credit label,
			// followed by the parcelado label when there are more than 1 instalments (e.g. 3) and
			// by the à vista label otherwise.
			if (tipo == ComprovanteTipo.CHIP_DEBITO) {
				header = "VENDA A DEBITO";
			} else {
				header = UtilString.getText(this,
						R.string.text_printerService_vendaCredito)
						+ (receipt.getParcelas().intValue() > 1 ? (" " + UtilString
								.getText(this,
										R.string.text_printerService_parcelado))
								: (" " + UtilString
										.getText(this,
												R.string.text_printerService_aVista)));
			}
			mPrinter.printText(header);

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_maq))
					+ maquineta);
			mPrinter.feedPaper(50);

			String via;

			if (mCount == 0) {
				via = UtilString.getText(this,
						R.string.text_printerService_viaEstabelecimento);
			} else {
				via = UtilString.getText(this,
						R.string.text_printerService_viaCliente);
			}

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(via + " (" + numeroEstabelecimento + ")");
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + data + "             " + "H=" + hora);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + nomeEstabelecimento);

			if (mImprimirEndereco) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText("E=" + endereco);
			}

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_cupomSemValorFiscal));
			mPrinter.feedPaper(50);

			printProdutosEstoque(receipt);
			printProdutosAvulso(receipt);

			mPrinter.setAlign(Printer.ALIGN_LEFT);

			// Chip-and-PIN receipts add the host NSU as a document line above the authorization
			// code.
			if (comprovante instanceof ComprovanteChipSenha) {
				ComprovanteChipSenha comp = (ComprovanteChipSenha) comprovante;
				String doc = comp.getNSUHost();
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_doc)) + doc);
				mPrinter.feedPaper(1);
			}

			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_autorizacao))
					+ codigoAutorizacao);

			if (numeroCartao != null && !TextUtils.isEmpty(numeroCartao)) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_cartao)) + numeroCartao);
			}

			if (cpfCNPJ != null && !TextUtils.isEmpty(cpfCNPJ)) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_cpfCNPJ)) + cpfCNPJ);
			}

			if (phone != null && !TextUtils.isEmpty(phone)) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText((UtilString.getText(this,
						R.string.text_printerService_telefone))
						+ phone);
			}

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_parcelas))
					+ parcelas + "x " + parcela);
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText((UtilString.getText(this,
					R.string.text_printerService_valorTotal)) + valorTotal);
			// A larger feed leaves room above the signature line.
			mPrinter.feedPaper(75);

			if (!UtilPrint.isTransacaoTipoChipSenha(tipo)) {
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText("__________________________");
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				if (mClientFullName != null) {
					mPrinter.printText(mClientFullName);
				} else {
					mPrinter.printText(UtilString.getText(this,
							R.string.text_printerService_assinatura));
				}

				mPrinter.feedPaper(50);
			}else {
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString
						.getText(this,
								R.string.text_print_chipSenha));
				mPrinter.feedPaper(50);
			}

			// Only the sale slip gets the delivery barcode, and only when the preference checked
			// in printCodBarras is on.
			printCodBarras(mPrinter, receipt, codigoAutorizacao);

			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_obrigado));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_faturaSeraMostrada));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_powered_pelleLio));
		}
	}

	/**
	 * Prints a cash sale copy, fetching the user, machine and receipt itself instead of taking
	 * them as parameters. It prints the gross total, the discount, the net total, the amount
	 * received and the change, and always ends with a signature line. The caller adds the final
	 * feed and flush.
	 */
	private void printDinheiro(Venda venda) throws IOException {
		FlexUser flexUser = FlexUser.getInstance();
		Estabelecimento estab = flexUser.getEstabelecimento();
		// Cash sales must carry a Dinheiro object on the customer, since received amount, discount
		// and change come from it.
		Dinheiro dinheiro = venda.getCliente().getDinheiro();
		Maquineta maquineta = flexUser.getMaquineta();
		Celular celular = maquineta.getCelulares().get(0);
		Comprovante comprovante = venda.getComprovante();

		String numeroEstabelecimento;
		String authorizationCode;
		String maqui;
		String nomeEstabelecimento;
		String endereco;
		String date;
		String hour;
		String valor;
		String valorTotal;
		String valorRecebido;
		String valorDesconto;
		String troco;
		String via;

		numeroEstabelecimento = estab.getNumero();
		maqui = celular.getIMEI();
		nomeEstabelecimento = Util.getNomeFantasia(FlexUser.getInstance(),
				mSharedPreferences);
		endereco = Util.getAddress(estab.getEndereco());
		date = Utils.getData(comprovante.getData());
		hour = Utils.getHora(comprovante.getData());
		authorizationCode = comprovante.getCodigoAutorizacao();
		// valor is the sale's gross total and valorTotal its net total, each formatted with the
		// same currency helper.
		valor = Utils.currencyFormatToDouble(venda.getValorTotal());
		valorTotal = Utils.currencyFormatToDouble(venda.getValorTotalLiquido());
		troco = Utils.currencyFormatToDouble(dinheiro.getTroco());
		valorRecebido = Utils.currencyFormatToDouble(dinheiro
				.getValorRecebido());
		valorDesconto = Utils.currencyFormatToDouble(dinheiro
				.getValorDesconto());

		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(UtilString.getText(this,
				R.string.text_printerService_vendaDinheiro));
		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_maq))
				+ maqui);
		mPrinter.feedPaper(50);

		// Same copy rule as the card slips: mCount 0 gives the establishment label, any other
		// value the customer label.
		via = (mCount == 0 ? UtilString.getText(this,
				R.string.text_printerService_viaEstabelecimento) : UtilString
				.getText(this, R.string.text_printerService_viaCliente));

		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(via + " (" + numeroEstabelecimento + ")");
		mPrinter.feedPaper(50);
		mPrinter.setAlign(Printer.ALIGN_LEFT);
		mPrinter.printText("D=" + date + "             " + "H=" + hour);
		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_LEFT);
		mPrinter.printText("L=" + nomeEstabelecimento);

		if (mImprimirEndereco) {
			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("E=" + endereco);
		}

		mPrinter.feedPaper(50);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(UtilString.getText(this,
				R.string.text_printerService_cupomSemValorFiscal));
		mPrinter.feedPaper(50);

		printProdutosEstoque(venda);
		printProdutosAvulso(venda);
		mPrinter.setAlign(Printer.ALIGN_LEFT);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_autorizacao))
				+ authorizationCode);
		mPrinter.feedPaper(1);

		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_LEFT);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_valor))
				+ valor);
		mPrinter.feedPaper(1);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_valorDesconto))
				+ valorDesconto);
		mPrinter.feedPaper(1);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_valorTotal))
				+ valorTotal);
		mPrinter.feedPaper(50);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_valorRecebido))
				+ valorRecebido);
		mPrinter.feedPaper(1);
		mPrinter.printText((UtilString.getText(this,
				R.string.text_printerService_troco))
				+ troco);
		mPrinter.feedPaper(50);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText("__________________________");
		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_CENTER);

		mPrinter.printText(UtilString.getText(this,
				R.string.text_printerService_assinatura));

		mPrinter.feedPaper(50);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(UtilString.getText(this,
				R.string.text_printerService_obrigado));
		mPrinter.feedPaper(2);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(UtilString.getText(this,
				R.string.text_site_flexpag));
		mPrinter.printText(UtilString.getText(this,
				R.string.text_powered_pelleLio));
	}

	/**
	 * When the "controlaEntregaProduto" preference is on, prints a code built from the
	 * authorization code and the sale's request id, each passed through BaseHash62.changeBase and
	 * joined by "*", first as text and then as a barcode. The authorization code has to parse as a
	 * long for this to work.
	 */
	private void printCodBarras(Printer printer, Venda venda,
			String authorizationCode) throws IOException {
		String cod, encodedA, encodedIR;
		if (mSharedPreferences.getBoolean("controlaEntregaProduto", false)) {
			encodedA = BaseHash62
					.changeBase(Long.parseLong(authorizationCode));
			encodedIR = BaseHash62.changeBase(venda.getRequestId());
			cod = encodedA + "*" + encodedIR;

			printer.feedPaper(50);
			printer.printText("COD. BARRAS: " + cod);
			printer.feedPaper(50);
			// Uses the same barcode settings as the reader setup steps, with its own type value in
			// printBarcode.
			printer.setBarcode(Printer.ALIGN_CENTER, true, 2, 0, 75);
			printer.printBarcode(73, cod);
			printer.feedPaper(50);
		}
	}

	/**
	 * Prints the sale's stock products, those whose id parses to a positive number, under a
	 * heading printed once. Each line holds quantity, unit, name and quantity times unit value,
	 * with the name cut or padded to a fixed width. Ids are parsed with Integer.parseInt, so every
	 * product id in the list has to be numeric, even for products this method skips.
	 */
	private void printProdutosEstoque(Venda venda) throws IOException {
		List<Produto> listaProdutos = venda.getProdutos();
		boolean texto = false;
		boolean existe = false;
		String quantidade = null;

		if (listaProdutos != null && listaProdutos.size() != 0) {
			for (Produto produto : listaProdutos) {
				// Products with id 0 are printed by neither this method nor printProdutosAvulso.
				if (Integer.parseInt(produto.getId()) > 0) {
					if (!texto) {
						mPrinter.setAlign(Printer.ALIGN_CENTER);
						mPrinter.printText("PRODUTOS ESTOQUE");
						mPrinter.feedPaper(3);
						texto = true;
					}
					// The price paid is quantity times unit value, e.g. 3 × 2.50 = 7.50 before
					// currency formatting.
					int quant = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nome = produto.getProduto();
					double valor = produto.getValor();
					String precoPago = Utils.currencyFormatToDouble(quant
							* valor);

					quantidade = String.valueOf(quant);
					// A one-digit quantity with a one-letter unit gets a space after the unit,
					// e.g. "1" and "L" become "1L ", keeping the name column aligned with
					// two-letter units.
					if (quantidade.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					// Truncate or pad the name so the line fits the paper width
					int espacosUtilizado = quantidade.length() + unidade.length()
							+ precoPago.length() + 8;
					// e.g. quantity "2", unit "UN" and a 5-character price use 1+2+5+8 = 16; a
					// name over 16 characters is cut to 14 plus "...", a shorter one is padded to
					// 17, so the name field is 33 - 16 = 17 wide either way and the whole line,
					// with its two " - " separators, is 31 characters.
					if (nome.length() > (32 - espacosUtilizado)) {
						// Math.max keeps the cut from going negative when the other parts alone
						// pass 30 characters; then only "..." is left of the name.
						nome = nome.substring(0, Math.max(0, 30 - espacosUtilizado)) + "...";
					} else {
						// This branch runs only when the name is at most 32 - espacosUtilizado
						// long, so the pad is always at least one space.
						nome = nome
								.concat(completarString(33
										- ((nome.length()) + espacosUtilizado)));
					}
					mPrinter.setAlign(Printer.ALIGN_LEFT);
					mPrinter.printText(quantidade + unidade + " - " + nome
							+ " - " + precoPago);
					mPrinter.feedPaper(1);
					existe = true;
				}
			}
			// The closing feed is added only when at least one product line was printed.
			if (existe) {
				mPrinter.feedPaper(50);
			}
		}
	}

	/**
	 * Prints the loose products, those whose id parses to a negative number, with the same line
	 * layout and width arithmetic as printProdutosEstoque under a heading of its own. Callers run
	 * it right after printProdutosEstoque, so loose items always follow stock items.
	 */
	private void printProdutosAvulso(Venda venda) throws IOException {
		List<Produto> listaProdutos = venda.getProdutos();
		boolean texto = false;
		boolean existe = false;
		String quantidade = null;

		if (listaProdutos != null && listaProdutos.size() != 0) {
			for (Produto produto : listaProdutos) {
				// Only negative ids belong to this group; a non-numeric id throws from parseInt
				// here as well.
				if (Integer.parseInt(produto.getId()) < 0) {

					if (!texto) {
						mPrinter.setAlign(Printer.ALIGN_CENTER);
						mPrinter.printText("PRODUTOS AVULSO");
						mPrinter.feedPaper(3);
						texto = true;
					}
					int quant = produto.getQtSelecionada();
					String unidade = produto.getUnidade();
					String nome = produto.getProduto();
					double valor = produto.getValor();
					String precoPago = Utils.currencyFormatToDouble(quant
							* valor);

					quantidade = String.valueOf(quant);
					if (quantidade.length() == 1 && unidade.length() == 1) {
						unidade = unidade + " ";
					}
					// Truncate or pad the name so the line fits the paper width
					int espacosUtilizado = quantidade.length() + unidade.length()
							+ precoPago.length() + 8;
					// Same cut-or-pad rule as for stock products, giving a 31-character line
					// whenever the other parts leave room for a name.
					if (nome.length() > (32 - espacosUtilizado)) {
						nome = nome.substring(0, Math.max(0, 30 - espacosUtilizado)) + "...";
					} else {
						nome = nome
								.concat(completarString(33
										- ((nome.length()) + espacosUtilizado)));
					}
					mPrinter.setAlign(Printer.ALIGN_LEFT);
					mPrinter.printText(quantidade + unidade + " - " + nome
							+ " - " + precoPago);

					mPrinter.feedPaper(1);
					existe = true;
				}
			}
			if (existe) {
				mPrinter.feedPaper(50);
			}
		}
	}

	/**
	 * Returns valor spaces, e.g. 3 gives three spaces; zero or a negative count gives an empty
	 * string.
	 */
	private String completarString(int valor) {
		String espacos = "";

		while (valor > 0) {
			espacos = espacos + " ";
			valor--;
		}

		return espacos;
	}

	/**
	 * Prints a test page: logo, test heading, IMEI, current date with a four-digit year and time,
	 * fantasy name, the optional address and fixed footer text. The footer strings are read
	 * through mContext, so setContext has to have been called with a live context first.
	 * IOException is logged and posted as an error.
	 */
	private void doPrintReceiptDemo() {
		try {

			String establishmentName;
			String establishmentAddress;
			String date;
			String hour;
			String imei;

			FlexUser seller = FlexUser.getInstance();
			Estabelecimento estab = seller.getEstabelecimento();
			Maquineta maquineta = seller.getMaquineta();
			Celular c = maquineta.getCelulares().get(0);

			imei = c.getIMEI();
			establishmentName = Util.getNomeFantasia(FlexUser.getInstance(),
					mSharedPreferences);
			establishmentAddress = Util.getAddress(estab.getEndereco());

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm");

			// Date and time are taken from two separate Calendar calls, each reading the device
			// clock at that moment.
			date = dateFormat.format(Calendar.getInstance().getTime());
			hour = hoursFormat.format(Calendar.getInstance().getTime());

			mPrinter.flush();
			mPrinter.feedPaper(3);
			doPrintImage();
			mPrinter.feedPaper(1);

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_impressaoTeste));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_maq)
					+ imei);
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("D=" + date + "             " + "H=" + hour);
			mPrinter.feedPaper(20);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + establishmentName);

			if (mImprimirEndereco) {
				mPrinter.feedPaper(1);
				mPrinter.setAlign(Printer.ALIGN_LEFT);
				mPrinter.printText("E=" + establishmentAddress);
			}

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(mContext,
					R.string.text_APP_NAME));
			mPrinter.feedPaper(2);
			mPrinter.printText(UtilString.getText(mContext,
					R.string.text_WAY_SIMPLE_SALE));
			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(mContext,
					R.string.text_thank_you_use_flexPag));
			mPrinter.feedPaper(2);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(mContext,
					R.string.text_site_flexpag));
			mPrinter.feedPaper(50);
			mPrinter.printText(UtilString.getText(mContext,
					R.string.text_powered_pelleLio));
			mPrinter.feedPaper(200);

			// The listener receives DEMO from ConnectThread after this method returns.
		} catch (IOException e) {
			e.printStackTrace();

			if (mListener != null && mHandler != null) {
				mHandler.post(mRunnableError);
			}
		}
	}

	/**
	 * Prints a statement from mHashMapReceipts: heading, IMEI, user or establishment name, date
	 * and time, then one line per movement with status, description and amount, grouped under each
	 * map key. Keys are visited in HashMap iteration order, so groups are not sorted. An empty map
	 * prints only the top part and the final feed, without the footer.
	 */
	private void doPrintExtrato() {
		String statusString = null;

		try {
			String date = null;
			String hour = null;
			String name = null;
			String keysString = "";
			String description;
			String valorString;

			mPrinter.flush();
			mPrinter.feedPaper(3);
			doPrintImage();

			mPrinter.feedPaper(1);

			FlexUser seller = FlexUser.getInstance();
			Maquineta maquineta = seller.getMaquineta();
			Celular celular = maquineta.getCelulares().get(0);
			Estabelecimento estabelecimento = seller.getEstabelecimento();

			// Same name rule as the profile slip: the user's name, or the establishment name when
			// it is null.
			if (seller.getNome() != null) {
				name = seller.getNome();
			} else {
				name = estabelecimento.getNome();
			}

			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
			SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm");

			date = dateFormat.format(calendar.getTime());
			hour = hoursFormat.format(calendar.getTime());

			mPrinter.feedPaper(1);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_STATMENT));

			mPrinter.feedPaper(3);
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(UtilString.getText(this,
					R.string.text_printerService_maq)
					+ celular.getIMEI());

			mPrinter.feedPaper(50);
			mPrinter.setAlign(Printer.ALIGN_LEFT);
			mPrinter.printText("L=" + name);

			mPrinter.feedPaper(3);
			mPrinter.printText("D=" + date + "               " + "H=" + hour);
			mPrinter.feedPaper(25);

			// The map has to be set by a statement request before this runs; the size test only
			// decides whether movements and footer are printed.
			if (mHashMapReceipts.size() > 0) {

				for (Iterator<String> it = mHashMapReceipts.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();

					List<Movimentacao> vendas = mHashMapReceipts.get(key);

					// Within one key, movements are printed in their list order.
					for (Movimentacao mov : vendas) {
						description = mov.getDescricao();
						valorString = Utils.currencyFormatToDouble(
								mov.getValor());

						// Every branch sets statusString. A credit-card movement whose status is
						// not one of the three listed, or a type that hits default, prints an
						// empty status.
						switch (mov.getTipo()) {
						// Only card movements carry their own status, and this cast depends on
						// every CARTAO_CREDITO movement being a MovimentacaoCartaoCredito.
						case CARTAO_CREDITO:
							ComprovanteStatus status = ((MovimentacaoCartaoCredito) mov)
									.getStatus();

							if (status == ComprovanteStatus.DISPONIVEL) {
								statusString = UtilString.getText(this,
										R.string.text_printerService_disp);
							} else if (status == ComprovanteStatus.PAGO) {
								statusString = UtilString.getText(this,
										R.string.text_printerService_pago);
							} else if (status == ComprovanteStatus.CANCELADO) {
								statusString = UtilString.getText(this,
										R.string.text_printerService_canc);
							} else {
								statusString = "";
							}
							break;  
						case DINHEIRO:
							statusString = UtilString.getText(this,
									R.string.text_printerService_pago);
							break;
						case RECARGA_CELULAR:
							mov.getStatus();

							statusString = UtilString.getText(this,
									R.string.text_printerService_pago);
							break;
						case TRANSFERENCIA:
							mov.getStatus();
							statusString = UtilString.getText(this,
									R.string.text_printerService_Tranferido);
							break;
						default:
							statusString = "";
							break;
						}

						// Top-up descriptions drop every "Recarga " occurrence; replaceAll reads
						// the text as a regular expression, which here has no special characters.
						if (mov.getTipo() == MovimentacaoTipo.RECARGA_CELULAR) {
							description = mov.getDescricao().replaceAll(
									"Recarga ", "");
						}

						int lenght = description.length();

						// Truncate long descriptions, pad short ones with spaces
						if (lenght > 10) {
							// Descriptions over 10 characters become the first 10 plus "...", 13
							// characters wide.
							description = description.substring(0, 10)
									.concat("...");
						} else {
							// The loop appends before it tests, so shorter descriptions end 11
							// wide; e.g. 7 characters get four spaces as the counter is tested at
							// 7, 8, 9 and finally 10, where it stops.
							do {
								description = description.concat(" ");
							} while (lenght++ != 10);
						}

						// Print the date header only when the key changes
						if (!keysString.equals("") && keysString.equals(key)) {
							mPrinter.printText(statusString + "  " +  
                                                           description + "  " + 
                                                           valorString);
							mPrinter.feedPaper(3);
						} else {
							// The first movement always takes this branch because keysString
							// starts empty; later movements take it each time the key changes.
							keysString = key;

							mPrinter.feedPaper(50);
							mPrinter.printText(key);
							mPrinter.feedPaper(3);
							mPrinter.printText(statusString + "  " +  
                                                    description + "  " + valorString);
							mPrinter.feedPaper(3);
						}
					}
				}

				// The footer is printed only when the statement had movements.
				mPrinter.feedPaper(50);
				
				mPrinter.setAlign(Printer.ALIGN_CENTER);
				mPrinter.printText(UtilString.getText(this,
						R.string.text_powered_pelleLio));
			}

			mPrinter.feedPaper(200);
		} catch (IOException e) {

			e.printStackTrace();
			if (mListener != null && mHandler != null) {
				mHandler.post(mRunnableError);
			}
		}
	}

	/**
	 * Asks on the main thread whether to print the customer copy. Yes reports onPrint, gets a
	 * connector for mContext, raises mCount and starts a fresh ConnectThread, which prints the
	 * same mReceipt as the customer copy. No reports CANCELED and leaves mCount at 0 for the next
	 * sale.
	 */
	private void show() {

		View.OnClickListener listenerPositive = new View.OnClickListener() {

			public void onClick(View view) {
				UtilToast.dismissAlert();

				try {
					if (mListener != null) {
						mListener.onPrint();
					}

					mBluetoothConnector = BluetoothConnector
							.getConnector(mContext);
					// Raised before the thread starts, so the print methods on that thread label
					// the copy as the customer's.
					mCount++;
					mConnectThread = new ConnectThread();
					mConnectThread.start();
				} catch (IOException e) {
					e.printStackTrace();

					if (mListener != null && mHandler != null) {
						mHandler.post(mRunnableError);
					}
				}
			}
		};

		View.OnClickListener listenerNegative = new View.OnClickListener() {

			public void onClick(View arg0) {
				UtilToast.dismissAlert();

				if (mListener != null) {
					mListener.onPrintFinished(PrinterStatus.CANCELED);
				}
			}
		};

		UtilToast.showAlert(mContext, R.string.text_attention,
				R.string.text_print_via_client, R.string.text_yes,
				listenerPositive, R.string.text_no, listenerNegative);
	}

	/**
	 * Decodes the logo drawable on every call, copies its pixels into an int array row by row
	 * (stride equal to the width) and sends them centered after a printer reset. Errors are
	 * posted, not rethrown, so the caller goes on printing the text.
	 */
	private void doPrintImage() {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.flexpag_print_logo);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel, e.g. a 384 × 100 logo needs 38,400 entries.
		int pixels[] = new int[width * height];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		try {
			mPrinter.reset();
			mPrinter.printImage(pixels, width, height, Printer.ALIGN_CENTER,
					true);

		} catch (IOException e) {
			e.printStackTrace();

			if ((mHandler != null) && (mListener != null)) {
				mHandler.post(mRunnableError);
			}
		}
	}

	/**
	 * Called by a bound client; show and the test page read this context, not the service itself.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Every callback site checks for null, so printing also runs without a listener, just without
	 * any callbacks.
	 */
	public void setOnPrintListener(OnPrinterListener listener) {
		mListener = listener;
	}

	/**
	 * Lets a bound client reach this service object directly and then call setContext and
	 * setOnPrintListener on it.
	 */
	public class PrinterBinder extends Binder {

		private PrinterService mInstance = PrinterService.this;

		public PrinterService getService() {
			return mInstance;
		}
	}

	/**
	 * Prints a three-step barcode sheet for setting up a reader. Types 0 to 3 each print a title,
	 * then SETF, one setting barcode and ENDF in that order, with the instruction header above
	 * step 1 only. Any other type prints only the logo and the final feed. The inner catch keeps a
	 * barcode error from skipping the final feed; the outer catch covers the rest.
	 */
	private void doPrintConfiguracaoLeitor(int configuracaoType) {
		try{
			String titulo;
			String header = "Pistole a sequencia impressa para configuracao";
			
			mPrinter.flush();
			mPrinter.feedPaper(3);
			doPrintImage();

			try {
				switch (configuracaoType) {

				case 0:  // configurar o leitor
					titulo = "Configurando o Leitor";
					configuracaoType(mPrinter, titulo);
					getCodeBarLeitorExterno(mPrinter, "Passo 1" , header ,ConfCodeBarEnum.SETF.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 2" , "" ,ConfCodeBarEnum.NBA.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 3" ,"" , 	ConfCodeBarEnum.ENDF.toString());
					break;

				case 1: // captura Automatica
					titulo = "Ativar captura automatica";
					configuracaoType(mPrinter, titulo);
					getCodeBarLeitorExterno(mPrinter, "Passo 1" , header ,ConfCodeBarEnum.SETF.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 2" , "",ConfCodeBarEnum.E1H.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 3",  "" ,ConfCodeBarEnum.ENDF.toString());
					break;
				case 2: // nao  Captura Automatica
					titulo = "Desativar captura automatica";
					configuracaoType(mPrinter, titulo);
					getCodeBarLeitorExterno(mPrinter, "Passo 1" , header ,ConfCodeBarEnum.SETF.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 2" , "",ConfCodeBarEnum.E1A.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 3" , "",ConfCodeBarEnum.ENDF.toString());
					break;

				case 3: // restaurar Para Configuracoes de FABRICA.
					titulo = "Restaurar configuracoes de Fabrica";
					configuracaoType(mPrinter, titulo);
					getCodeBarLeitorExterno(mPrinter, "Passo 1" , header ,ConfCodeBarEnum.SETF.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 2" , "",ConfCodeBarEnum.RETF.toString());
					getCodeBarLeitorExterno(mPrinter, "Passo 3" ,"", 	ConfCodeBarEnum.ENDF.toString());
					break;

				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();

				if (mHandler != null && mListener != null) {
					mHandler.post(mRunnableError);
				}
			}

			mPrinter.feedPaper(200);	
		}catch (Exception e) {
			e.printStackTrace();

			if (mHandler != null && mListener != null) {
				mHandler.post(mRunnableError);
			}
		}
		
	}

	/**
	 * Prints the sheet title centered between two short feeds; the parameter shadows the mPrinter
	 * field, and callers pass the field itself.
	 */
	private void configuracaoType(Printer mPrinter, String confEscolhida)
			throws IOException {
		mPrinter.feedPaper(1);
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printText(confEscolhida);
		mPrinter.feedPaper(1);
	}

	/**
	 * Prints one setup step: an optional centered note, skipped when it is null or empty, then the
	 * step label through printTaggedText, then the data prefixed with "+" as a barcode, e.g.
	 * "SETF" becomes "+SETF".
	 */
	private void getCodeBarLeitorExterno(Printer mPrinter, String tagged, String coments, String data)
			throws IOException {
		mPrinter.feedPaper(1);
		if(coments != null && coments.length() > 0 ) {
			mPrinter.setAlign(Printer.ALIGN_CENTER);
			mPrinter.printText(coments);
			mPrinter.feedPaper(1);
		}
		mPrinter.setAlign(Printer.ALIGN_CENTER);
		mPrinter.printTaggedText(tagged);
		mPrinter.feedPaper(1);
		mPrinter.setBarcode(Printer.ALIGN_CENTER, true, 2, 0, 75);
		mPrinter.printBarcode(69, "+" + data);
	}

	/**
	 * onPrint comes before each connection, onPrintFinished from the connect thread when a pass
	 * ends, and onPrintError through mHandler; after an error inside a print method, both
	 * onPrintError and onPrintFinished can arrive for the same pass.
	 */
	public interface OnPrinterListener {
		public void onPrint();
		public void onPrintFinished(PrinterStatus status);
		public void onPrintError();
	}
}
