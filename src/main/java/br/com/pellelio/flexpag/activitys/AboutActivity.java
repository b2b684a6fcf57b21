/*
 * Shows the user's platform details, shares an invitation text and downloads three mascot images
 * to external storage. onCreate fills or hides the platform section and registers a connectivity
 * receiver, which onPause or onDestroy unregisters, whichever comes first. The download button
 * runs DownloadImage after a yes/no alert. doInBackground fetches each URL with its own HTTP
 * client and a downsampled decode, driving the progress dialog built in onCreateDialog.
 * onPostExecute wipes and recreates the app-named folder, writes the images as JPEG, registers
 * them in MediaStore and calls exibirImagem, whose alert can open the gallery picker;
 * onActivityResult opens the picked image in a viewer.
 */
package br.com.pellelio.flexpag.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plataforma;
import br.com.pellelio.api.models.http.HttpsRequest;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver.OnConnectivityListener;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity implements OnClickListener,OnConnectivityListener
{
	/**
	 * Sent as EXTRA_TEXT by the share button, together with a fixed subject line.
	 */
	private static final String SHARE_TEXT                = "Quer aumentar suas vendas? Conhe\ufffd\ufffda agora o FLEXPAG, seu jeito simples de vender!"
															+ "\n\nAndroid: https://play.google.com/store/apps/details?id=br.com.pellelio.flexpag"
															+ "\n\niOS: https://itunes.apple.com/br/app/flexpag/id000000000?mt=8";
	/**
	 * Downloaded in this order; saved files are numbered by the order in which downloads succeed,
	 * not by these file suffixes.
	 */
	private static final String URL_MASCOTE1              = "https://www.mascot-host.example/images/mobile/img_smarty_4.png";
	private static final String URL_MASCOTE2              = "https://www.mascot-host.example/images/mobile/img_smarty_1.png";
	private static final String URL_MASCOTE3              = "https://www.mascot-host.example/images/mobile/img_smarty_2.png";
	
	/**
	 * Dialog id shared by onCreateDialog, showDialog and dismissDialog for the download progress
	 * bar.
	 */
	private static final int progress_bar_type 			  = 1;
	/**
	 * Target width in pixels; doInBackground divides the image's real width by it to choose the
	 * sample size.
	 */
	private static final int DESIRED_WIDTH                = 640;
	
	/**
	 * Non-null only while registered; onPause and onDestroy null it after unregistering, so the
	 * second of them skips the unregister.
	 */
	private ConnectivityReceiver 				mConnReceiver;
	private IntentFilter 						mFilterConn;
	private Connectivity 					    mConnectivity;
	private Dialog                		   		mProcessingDialog;
    private ProgressDialog						mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Carregando o layout
		setContentView(R.layout.activity_about);
		
		FlexUser flexUser     = FlexUser.getInstance();
		// A null platform hides the whole platform section instead of filling it.
		Plataforma plataforma = flexUser.getPlataforma();
		
		// Caso a plataforma exista, preencher com os dados da plataforma, senao ocultar seus elementos
		if(plataforma != null)
		{
			TextView textViewPlataforma         = (TextView) findViewById(R.id.about_textView_plataforma);
			TextView textViewPlataformaEndereco = (TextView) findViewById(R.id.about_textView_plataformaEndereco);
	        TextView textViewPlataformaTelefone = (TextView) findViewById(R.id.about_textView_plataformaTelefone);
	        // The watcher is attached before the setText below, so it also sees the initial phone
	        // text.
	        textViewPlataformaTelefone.addTextChangedListener(new PhoneWatcher(textViewPlataformaTelefone));
	        
	        Celular celular = plataforma.getCelular();
	        
	        String nome      = plataforma.getNome();
	        String endereco  = Util.getAddress(plataforma.getEndereco());
	        // DDD and number are joined with no separator, e.g. "11" and "912345678" give
	        // "11912345678".
	        String telefone  = celular.getDDD()+celular.getTelefone();
	        
	        textViewPlataforma.setText(UtilString.getText(AboutActivity.this, R.string.text_about_plataforma)+" "+nome);
	    	textViewPlataformaEndereco.setText(endereco);
	    	textViewPlataformaTelefone.setText(telefone);
		}
		else
		{
			LinearLayout linearLayout_plataforma = (LinearLayout) findViewById(R.id.about_linearLayout_plataforma);
	        linearLayout_plataforma.setVisibility(View.GONE);
		}
		
		Button buttonDownload = (Button) findViewById(R.id.about_button_baixarMascote);
	    Button buttonShare    = (Button) findViewById(R.id.about_button_share);
	    Button buttonBack     = (Button) findViewById(R.id.about_button_back);
	    
	    // Associando ouvinte aos botoes
	    buttonDownload.setOnClickListener(this);
	    buttonShare.setOnClickListener(this);
	    buttonBack.setOnClickListener(this);
	    
	    // Registrando ouvinte para verificar conexao
		mConnectivity = Connectivity.getInstance();
		// Seeds the singleton with the current connection state before any connectivity broadcast
		// arrives.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(AboutActivity.this));

		mConnReceiver = new ConnectivityReceiver(); 
		// Receiver events go to the Connectivity singleton, not directly to this activity.
		mConnReceiver.setOnConnectivityStatusListener(mConnectivity);
		
		mFilterConn = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on every create and unregistered in onPause when the activity is
		// finishing, otherwise in onDestroy.
		registerReceiver(mConnReceiver, mFilterConn);
	}
	
	/**
	 * The framework calls this on the first showDialog for an id and reuses the returned dialog
	 * afterwards, so mProgressDialog keeps pointing at the same instance; unknown ids return null.
	 */
	@Override protected Dialog onCreateDialog(int id)
    {
		Dialog dialog = null;
		
		switch(id)
		{
		case progress_bar_type:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(UtilString.getText(AboutActivity.this, R.string.text_about_baixando));
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setIndeterminate(false);
			// doInBackground replaces this with the URL count, so each downloaded image fills one
			// step.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
			dialog = mProgressDialog;
		}
		
        return dialog;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Verificando se a atividade esta finalizando ou apenas suspensa
		if(isFinishing())
		{
			// Desativando a trava do app
			sendBroadcast(new Intent("br.com.pellelio.flexpag.receivers.LockerReceiver.UNLOCK"));
			
			// Desregistrando o broadcast e cancelando o "Connectivity"
			unregisterReceiver(mConnReceiver);
			mConnReceiver = null;
			Connectivity.cancel();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Desregistrando o broadcast caso o onPause nao o tenha feito
		if(mConnReceiver != null)
		{
			unregisterReceiver(mConnReceiver);
			mConnReceiver = null;
		}
	}
	
	// Trata o evento de clique
	@Override
	public void onClick(View v)
	{
		// Only the three buttons registered in onCreate reach this switch; any other id does
		// nothing.
		switch(v.getId())
		{
			// Baixar imagem
			case R.id.about_button_baixarMascote:
				
				// The download starts only when the user confirms; both buttons close the alert
				// first.
				OnClickListener listenerPositive = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilToast.dismissAlert();
						
						// Baixando imagem
						baixarImagem();
					}
				};
				
				OnClickListener listenerNegative = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UtilToast.dismissAlert();
					}
				};
				
				// Exibindo uma mensagem
				UtilToast.showAlert(AboutActivity.this, R.string.text_attention,R.string.text_downloadMascote,
							  	    R.string.text_yes,listenerPositive,R.string.text_no,listenerNegative);
				
				break;
			// Compartilhar
			case R.id.about_button_share:
				// ACTION_SEND with type text/plain lets the chooser list any app that accepts
				// shared text.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FLEXPAG - Seu jeito simples de vender");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, SHARE_TEXT);
				
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Compartilhar")); //$NON-NLS-1$
				
				break;
			// Botao voltar
			case R.id.about_button_back:
				finish();
				
				break;
		}
	}
	
	/**
	 * Passes the three URLs as varargs; AsyncTask runs onPreExecute on the UI thread before
	 * doInBackground starts.
	 */
	private void baixarImagem()
	{
		// Download em background
	    final DownloadImage downloadImage = new DownloadImage();
	    downloadImage.execute(URL_MASCOTE1, URL_MASCOTE2, URL_MASCOTE3);
	}
	
	// Trata a mudanca no estado da conexao
	@Override
	public void onConnectivityChanged(boolean connected)
	{
		// Sem conexao: fechar o dialogo de processamento e avisar o usuario
		if(!connected)
		{
			if(mProcessingDialog != null && mProcessingDialog.isShowing())
			{
				mProcessingDialog.dismiss();
			}
			
			UtilToast.showAlert(AboutActivity.this, R.string.text_errorConnection);
		}
	}
	
	private void exibirImagem()
	{
		// Answering yes opens the gallery picker with request code 1000, which onActivityResult
		// handles.
		OnClickListener listenerPositive = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UtilToast.dismissAlert();
				
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 1000);
			}
		};
		
		OnClickListener listenerNegative = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UtilToast.dismissAlert();
			}
		};
		
		// Exibindo uma mensagem
		UtilToast.showAlert(AboutActivity.this, R.string.text_attention,R.string.text_exibirImagem,
					  	    R.string.text_yes,listenerPositive,R.string.text_no,listenerNegative);
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
     {
         super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

         // Only request 1000 from exibirImagem is handled; other codes and cancelled picks do
         // nothing.
         switch(requestCode)
         {
	         case 1000:
	             if(resultCode == RESULT_OK)
	             {
	                 // Resolves the picked content URI to a file path so it can be opened with
	                 // ACTION_VIEW. A provider that gives no path has the URI itself opened.
	                 String imagePath = getPath(imageReturnedIntent.getData());
	                 
	                 Intent intent = new Intent();
	          	     intent.setAction(android.content.Intent.ACTION_VIEW);
	        	     intent.setDataAndType(imagePath != null ? Uri.fromFile(new File(imagePath)) : imageReturnedIntent.getData(), "image/*");
	        	     startActivity(intent);
	             }
	             
	             break;
         }
     }

	 /**
	  * Returns the DATA column of the first row, or null from a provider without that column. The
	  * cursor is managed, so the activity closes it.
	  */
	 public String getPath(Uri uri)
	 {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		startManagingCursor(cursor);
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		
		return column_index < 0 ? null : cursor.getString(column_index);
	 }
	    
	 /**
	  * Deletes depth-first so each directory is emptied before its own delete, since File.delete
	  * does not remove a non-empty directory; the folder itself is removed too.
	  */
	 void DeleteRecursive(File fileOrDirectory)
	 {
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				DeleteRecursive(child);
			}
		}
		
		fileOrDirectory.delete();
	 }
	    
    
    // Faz o download da imagem
    private class DownloadImage extends AsyncTask<String, Integer, List<Bitmap>>
    {
    	@Override
        protected void onPreExecute()
        {
           super.onPreExecute();
           
           // Shows the progress dialog through onCreateDialog before the worker thread reads
           // mProgressDialog.
           showDialog(progress_bar_type);
       }

    	@Override
    	protected List<Bitmap> doInBackground(String ... urlMascote)
    	{
	        final List<Bitmap> listBitmap = new ArrayList<Bitmap>();
	        
	        // One step per URL: with three URLs, each successful download adds 1 through
	        // publishProgress, so three successes reach 3 of 3.
	        mProgressDialog.setMax(urlMascote.length);
	        mProgressDialog.setProgress(0);
	        
	        for(String url : urlMascote)
	        {
	        	// Each URL has its own try, so an exception or OutOfMemoryError only drops that
	        	// image and the loop goes on; the list holds only successes.
	        	try
				{
		        	final HttpGet httpGet = new HttpGet(url);
		        	HttpsRequest httpsRequest = HttpsRequest.getInstance();
		    	    // A new client is created for each URL and shut down in the finally below.
		    	    HttpClient httpClient = httpsRequest.getNewHttpClient();
		    	    
					final HttpResponse response = httpClient.execute(httpGet);
					final HttpEntity getMascoteResult = response.getEntity();
					
					try
					{
					// A non-200 response adds no bitmap and publishes no progress.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						InputStream inputStream           = getMascoteResult.getContent();
						
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int length;
		
						while((length = inputStream.read(buffer)) != -1)
						{
							byteArrayOutputStream.write(buffer, 0, length);
						}
						
						// Realizando o controle de tamanho para ajustar a imagem ao tamanho da tela
			    		// De acordo com as dimensoes desejadas, determinar o tamanho que sera feito scaling
						BitmapFactory.Options options = new BitmapFactory.Options();
			    		// A bounds-only decode fills outWidth and outHeight without allocating
			    		// pixels.
			    		options.inJustDecodeBounds = true;
			    		BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), options);
			    		
			    		// Variacao da largura
			    		float scaleFactor =  options.outWidth/DESIRED_WIDTH;
			    		
			    		options.inJustDecodeBounds = false;
			    		options.inSampleSize = (int) scaleFactor;
			    		// A second decode of the same buffer, this time producing pixels at the
			    		// chosen sample size.
			    		final Bitmap bitmapMascote = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), options);
								
						listBitmap.add(bitmapMascote);
						
						// Publicando progresso do download
						publishProgress(1);
						
						// Limpando ByteArrayOutputStream e liberando o HttpEntity
						byteArrayOutputStream.flush();
						byteArrayOutputStream.close();
					}
					}
					finally
					{
						// Releases the entity, then shuts down the client so its connections are closed.
						if(getMascoteResult != null)
						{
							getMascoteResult.consumeContent();
						}
						httpClient.getConnectionManager().shutdown();
					}
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				} 
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
	        }
	        
	        try
			{
				// One-second pause on the worker thread after the last URL, before the finally
				// dismisses the dialog; an interruption is only logged.
				Thread.sleep(1000);
			} 
			catch(InterruptedException e1)
			{
				e1.printStackTrace();
			}
	        finally
	        {
	        	dismissDialog(progress_bar_type);
	        }
	        
	        return listBitmap;
    	}
    	
    	protected void onProgressUpdate(Integer ... progress)
	    {
			// progress[0] is always 1 here, so each call advances the bar by one image.
			mProgressDialog.incrementProgressBy(progress[0]);
	    }
    	
        // Putting the results of the work in the UI
        @Override
        protected void onPostExecute(List<Bitmap> result)
        {
        	// Caso esteja aberto, fechar o dialogo
            if(mProgressDialog != null && mProgressDialog.isShowing())
			{
            	mProgressDialog.dismiss();
			}
            
            // An empty list means every download failed; nothing is written and the picker alert
            // is not shown.
            if(result == null || result.isEmpty())
            {
            	UtilToast.showAlert(AboutActivity.this, UtilString.getText(AboutActivity.this, R.string.text_about_erroBaixar));
            	return;
            }
            
            // Variavel para salvar as imagens
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			
			// Criando o diretorio
			File dir = new File(root+File.separator+UtilString.getText(AboutActivity.this, R.string.app_name)+File.separator);
			
			// Verificando se o diretorio existe, caso exista apagar tudo
			if(dir.exists())
			{
				// Apagando todo o conteudo da pasta
				DeleteRecursive(dir);
			}
			
			// Recreated after the wipe, so the folder holds only this run's images.
			dir.mkdirs();
        	
            // Counts from 1 over the successful bitmaps: if only the first and third URLs
            // succeeded, they are saved as numbers 1 and 2.
            int mascote = 0;
            for(Bitmap bitmap : result)
            {
            	// Obtendo nome
            	mascote++;
            	
            	// Caminho completo
            	File fileName = new File(dir.getAbsolutePath()+"/"+UtilString.getText(AboutActivity.this, R.string.text_about_mascote)+mascote+".jpeg");
            	
            	try
				{
            		FileOutputStream outputStream = new FileOutputStream(fileName);
            		try
            		{
            			// Quality 100 is the highest JPEG setting; the stream is closed in the
            			// finally even if compress throws.
            			bitmap.compress(CompressFormat.JPEG, 100, outputStream);
            			outputStream.flush();
            		}
            		finally
            		{
            			outputStream.close();
            		}
            		
            		// Salvando no banco de dados as informacoes gerais relacionadas a imagem
            		final ContentValues image = new ContentValues();
            		image.put(Media.TITLE, UtilString.getText(AboutActivity.this, R.string.app_name));
					image.put(Media.DISPLAY_NAME, UtilString.getText(AboutActivity.this, R.string.text_about_mascote)+mascote);
					image.put(Media.DESCRIPTION, UtilString.getText(AboutActivity.this, R.string.text_about_mascote)+mascote);
					// DATE_ADDED is in seconds, hence the division of the millisecond clock.
					image.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
					image.put(Media.MIME_TYPE, "image/jpg");
					image.put(Media.ORIENTATION, 0);
					final File parent = new File(fileName.getParent());
					// The bucket id is the hash of the lowercased folder path, which groups all
					// saved images in one album named after the folder.
					image.put(Media.BUCKET_ID, parent.toString().toLowerCase().hashCode());
					image.put(Media.BUCKET_DISPLAY_NAME, parent.getName().toLowerCase());
					image.put(Media.SIZE, fileName.length());
					// _data points MediaStore at the absolute path of the saved file.
					image.put("_data", fileName.getAbsolutePath());
					getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);
				} 
				catch(Exception e)
				{
					e.printStackTrace();
					UtilToast.showAlert(AboutActivity.this, UtilString.getText(AboutActivity.this, R.string.text_about_erroSalvar));
				}
            }
            	
            // Abrindo a imagem
            exibirImagem();
        }
    }
}
