/*
 * Lets the user choose a circular perimeter on a hybrid map, as a center point plus a radius in
 * meters, and sends it to the server for a card machine. onCreate links a text field and a seek
 * bar that mirror one radius value. If the device is online, getMapsPerimeter places a map
 * fragment, configuraPosicao waits for its map, and updateMap draws the marker and circle. Tapping
 * the map moves the center, and the save button checks the radius and asks for confirmation before
 * doRequest sends it. The connectivity observer is active only between onResume and onPause, and
 * it rebuilds the map when the connection returns.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.configurations;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityMapsPerimeter extends FragmentActivity implements 
						ConnectivityReceiver.OnConnectivityListener,OnClickListener,
						OnRequestListener<Boolean>{
	private SeekBar 						mSeekBarPerimetro;
	private CircleOptions 					mCircleOptions;
	private MarkerOptions 					mMarkerOptions;
	/**
	 * Center of the perimeter. It is set from the saved perimeter or the licensing location,
	 * replaced on each map tap, and read when the perimeter is saved.
	 */
	private LatLng 							mLatLngScope;
	private static final String 			MAPA = "MAPA";
	private boolean 						mIsUpdatingWatcher = false;
	private boolean 						mIsUpdatingSeek = false;
	private GoogleMap 						mGoogleMap;
	private EditText 						mEditTextProgress;
	private ImageView 						mImagenViewSemConexao;
	private LinearLayout 					mLinearLayoutMap;
	private LinearLayout 					mLinearLayoutHeaderProgress;
	private Button 							mButtonSalvarPerimetro;
	/**
	 * Filled only when no saved perimeter exists, as the fallback center.
	 */
	private Localidade	 					mHabilitacao;
	/**
	 * Starts as the perimeter of the machine held by FlexUser. It is replaced by a new object once
	 * the user confirms saving, and a back-office perimeter makes the screen read-only.
	 */
	private Perimetro 						mPerimetro;
	/**
	 * Set on the first map tap; onConnectivityChanged reads it to decide whether the radius header
	 * is shown again.
	 */
	private boolean 						mIsClicked;
	/**
	 * Radius last passed to updateMap, and the value the confirmed save stores.
	 */
	private int 							mRadiosAtual;
	private Connectivity 					mConnectivity;
	private Maquineta 						mMaquineta;
	private Button 							mButtonBack;
	private ProcessingDialog 				mProgressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_vendas_maps);
        
        // Machine the perimeter is saved for. It is null when the intent lacks the extra, while
        // the map itself starts from the perimeter of FlexUser's current machine.
        mMaquineta = getMaquineta(getIntent());
        
        mLinearLayoutMap = (LinearLayout) findViewById(R.id.mapsPerimeter_linearLayout_maps);
        mLinearLayoutHeaderProgress = (LinearLayout) findViewById(R.id.mapsPerimeter_linearLayout_headerProgress);
        mImagenViewSemConexao = (ImageView) findViewById(R.id.mapsPerimeter_imageView_semConexao);
        mButtonSalvarPerimetro = (Button) findViewById(R.id.mapsPerimeter_button_salvarPerimetro);
        mButtonBack = (Button)findViewById(R.id.mapsPerimeter_button_Back);
        mButtonSalvarPerimetro.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mEditTextProgress = (EditText) findViewById(R.id.mapsPerimeter_editText_campoProgress);
        mEditTextProgress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence charSeq, int start, int before, int count) {
				// The flags keep the text field and the seek bar from updating each other in a loop
				if (mIsUpdatingWatcher) {
					// Our own setText calls below re-enter this method with the flag set; this
					// branch clears it and stops, so one user edit causes a single rewrite.
					mIsUpdatingWatcher = false;
					
				} else {
					mIsUpdatingWatcher = true;

					String userString = charSeq.toString();
					
					try {
						int parsePositivo = Integer.parseInt(userString);
						
						// Normalises the text, so "0120" parses to 120 and is written back as
						// "120".
						userString = String.valueOf(parsePositivo);
						
						if (!mIsUpdatingSeek) {
							// This is set before setProgress so that onProgressChanged does not
							// write the value back into the text field, and cleared after it, as
							// an unchanged progress calls no onProgressChanged.
							mIsUpdatingSeek = true;
							mSeekBarPerimetro.setProgress(parsePositivo);
							mIsUpdatingSeek = false;
						}
						
						mEditTextProgress.setText(userString);
						// Rewriting the text would otherwise move the cursor, so it is placed
						// after the last digit.
						mEditTextProgress.setSelection(userString.length());
					} catch (NumberFormatException e) {
						// Empty or non-numeric text, and numbers too large for an int, end here
						// and become "0". That setText re-enters with the flag still set, which
						// clears it.
						e.printStackTrace();
						mEditTextProgress.setText("0");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
        mSeekBarPerimetro = (SeekBar) findViewById(R.id.mapsPerimeter_seekBar_perimetro);
		// Max 100000 and start 50 match the range that isRaioValido accepts. A typed value above
		// the max leaves the bar at its limit while the text keeps the number.
		mSeekBarPerimetro.setMax(100000);
		mSeekBarPerimetro.setProgress(50);
		mSeekBarPerimetro.setSecondaryProgress(50);
		
		FlexUser flexUser = FlexUser.getInstance();
		Maquineta maquineta = flexUser.getMaquineta();
		mPerimetro = maquineta.getPerimetro();
		
		mSeekBarPerimetro.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Every progress change, typed or dragged, redraws the circle around the current
				// center.
				updateMap(mLatLngScope,progress);
				
				if(!mIsUpdatingSeek){
					mEditTextProgress.setText(String.valueOf(progress));
					
				}else{
					// The change came from the text watcher, so the text already holds this value
					// and is left alone.
					mIsUpdatingSeek = false;
				}
			}
		});
		
		mConnectivity = Connectivity.getInstance();

		if(mConnectivity.isConnected()) {
			// Uses the FlexUser machine, whose perimeter was loaded into mPerimetro just above.
			getMapsPerimeter(maquineta);
			
		}else {
			 // Offline, only the no-connection image is shown until onConnectivityChanged reports
			 // a connection.
			 mImagenViewSemConexao.setVisibility(View.VISIBLE);
			 mLinearLayoutMap.setVisibility(View.GONE);
			 mLinearLayoutHeaderProgress.setVisibility(View.GONE);
		}
    }
    
    /**
     * Returns the serializable extra under "maquinetaTag", or null when there are no extras or no
     * such key.
     */
    private Maquineta getMaquineta(Intent intent) {
    	Maquineta maquineta = null;
    	
    	Bundle extras = intent.getExtras();
    	if(extras != null) {
    		if(extras.containsKey("maquinetaTag")) {
    			maquineta = (Maquineta) extras.getSerializable("maquinetaTag");
    		}
    	}
    	
    	return maquineta;
    }
    
    /**
     * The center comes from the saved perimeter if there is one, otherwise from the machine's
     * licensing location, and the camera starts there at zoom 17.
     */
    private void getMapsPerimeter(Maquineta maq) {
    	Double latitude;
    	Double longitude;
    		
    	if(mPerimetro == null) {
    		mHabilitacao = maq.getLocalHabilitacao();
    		latitude = mHabilitacao.getLatitude();
    		longitude = mHabilitacao.getLongitude();
    		
    	}else {
    		latitude = mPerimetro.getLatitude();
    		longitude = mPerimetro.getLongitude();
    	}
    	
		mLatLngScope = new LatLng(latitude, longitude);
		
		GoogleMapOptions options = new GoogleMapOptions();
	    options.mapType(GoogleMap.MAP_TYPE_HYBRID);
	    options.camera(CameraPosition.fromLatLngZoom(mLatLngScope, 17));
	    options.useViewLifecycleInFragment(true);
	    options.zoomControlsEnabled(true);
	    options.zoomGesturesEnabled(true);
           
		SupportMapFragment  fragment = SupportMapFragment.newInstance(options);
		fragment.setRetainInstance(true);
		FragmentManager fm = getSupportFragmentManager();
		// Replacing by container with tag MAPA means a second call after reconnecting swaps the
		// previous map instead of stacking another. The commit only schedules the change, so the
		// map is not ready yet.
		fm.beginTransaction()
		  .replace(R.id.mapsPerimeter_linearLayout_maps, fragment, MAPA)
		  .commit();
		
		configuraPosicao(fragment, mLatLngScope);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Connectivity changes are delivered only while this screen is in the foreground.
		mConnectivity.addObserver(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mConnectivity.removeObserver(this);
	}
	
	// Waits for the map fragment to be attached before using the map
	private void configuraPosicao(final SupportMapFragment fragment,final LatLng latLng) {
    	// A Handler made here runs its posts on the main thread, where map and view calls belong.
    	Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGoogleMap = fragment.getMap();
				// The map exists once the fragment has its view: until then it is asked again a
				// second later, while the screen is open.
				if (mGoogleMap == null) {
					if (!isFinishing())
						h.postDelayed(this, 1000);
					return;
				}
				
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
				
				// A back-office perimeter can only be viewed, so the radius header, the save
				// button and the tap listener are all left out.
				if((mPerimetro != null) && (mPerimetro.isBackOfice())) {
					mLinearLayoutHeaderProgress.setVisibility(View.GONE);
					mButtonSalvarPerimetro.setVisibility(View.GONE);
					
				}else {
					mGoogleMap.setOnMapClickListener(new OnMapClickListener() {
							@Override
							public void onMapClick(LatLng latLng) {
								mIsClicked = true;
								mLatLngScope = latLng;
								
								updateMap(latLng,mSeekBarPerimetro.getProgress());
							}
						});
				}
				
				// Only a saved perimeter is drawn now. Without one, nothing is drawn until the
				// user taps the map.
				if(mPerimetro != null){
					updateMap(latLng,mPerimetro.getRaioPerimetro());
				}
			}
		}, 1000);
	}
	
	/**
	 * The first call builds the marker and circle options and reveals the editing controls unless
	 * the perimeter is back-office. Later calls change the same options, clear the map and add
	 * both again.
	 */
	private void updateMap(LatLng latLng,int progress) {
		mRadiosAtual = progress;
		
		if(mMarkerOptions == null && mCircleOptions == null){
	        mMarkerOptions = new MarkerOptions()
	        .position(latLng)
	        .icon(BitmapDescriptorFactory.
	        fromResource(R.drawable.img_mapa_ponto))
	        .title(UtilString.getText(this, R.string.text_mapsPerimeter_pontoReferenciaPerimetro))
	        .snippet(UtilString.getText(this, R.string.text_mapsPerimeter_raioPerimetro )+" "
	        		+	progress+" "+UtilString.getText(this, R.string.text_mapsPerimeter_mts));

			mCircleOptions = new CircleOptions()
	          .center(latLng)
	          .radius(progress)
	          .strokeWidth(3)
	          .strokeColor(Color.parseColor("#700000FF"))
	          .fillColor(Color.parseColor("#300000FF"));
			
			if((mPerimetro == null) || (!mPerimetro.isBackOfice())){
				mLinearLayoutHeaderProgress.setVisibility(View.VISIBLE);
				mButtonSalvarPerimetro.setVisibility(View.VISIBLE);
			}
			
		}else{
			mMarkerOptions.position(latLng);
			mMarkerOptions.snippet(UtilString.getText(this, R.string.text_mapsPerimeter_raioPerimetro ) +" "
								   +progress+" "+UtilString.getText(this, R.string.text_mapsPerimeter_mts));
			
			mCircleOptions.center(latLng);
			mCircleOptions.radius(progress);
			
			// Without clearing first, each slider step would leave an earlier marker and circle on
			// the map.
			mGoogleMap.clear();
		}
		// Opening the info window keeps the radius snippet visible after each redraw.
		mGoogleMap.addMarker(mMarkerOptions).showInfoWindow();
		mGoogleMap.addCircle(mCircleOptions);
		
		if(progress != mRadiosAtual){
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if(isConnected){
			FlexUser flexUser = FlexUser.getInstance();
			Maquineta maquineta = flexUser.getMaquineta();
			// Builds a new map fragment and restarts the polling in configuraPosicao, just as the
			// first load does.
			getMapsPerimeter(maquineta);
			
			mImagenViewSemConexao.setVisibility(View.GONE);
			mLinearLayoutMap.setVisibility(View.VISIBLE);
			
			// Once the user has tapped the map, the radius header stays hidden after a reconnect.
			if(mIsClicked){
				mLinearLayoutHeaderProgress.setVisibility(View.GONE);
			}else{
				mLinearLayoutHeaderProgress.setVisibility(View.VISIBLE);
			}
			
		} else {
			mImagenViewSemConexao.setVisibility(View.VISIBLE);
			mLinearLayoutMap.setVisibility(View.GONE);
			mLinearLayoutHeaderProgress.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mapsPerimeter_button_salvarPerimetro:
			
			// Validation reads the text field, while the saved radius is mRadiosAtual, the value
			// last drawn.
			if( isRaioValido() ) {
				OnClickListener NO = new OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();					
					}
				};
				OnClickListener YES = new OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
						
						// A new Perimetro is built from the current center and radius, so fields
						// of the previous object are not carried over.
						mPerimetro = new Perimetro();
						mPerimetro.setLatitude(mLatLngScope.latitude);
						mPerimetro.setLongitude(mLatLngScope.longitude);
						mPerimetro.setRaioPerimetro(mRadiosAtual);
						mPerimetro.setPerimetro(true);
						
						doRequest(mMaquineta, mPerimetro);
					}
				};
				
				UtilToast.showAlert(this, R.string.text_attention,
									R.string.text_mapsPerimeter_desejaSalvarPerimetro,
									R.string.text_yes, YES, R.string.text_no, NO);
			} else {
				OnClickListener ERRO = new OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();					
					}
				};
				UtilToast.showAlert(this, R.string.text_attention,
									R.string.text_mapsPerimeter_perimetroForaPermitido, R.string.text_ok, ERRO);
			}

			break;

		case R.id.mapsPerimeter_button_Back:
			onBackPressed();
        break;
		}
    }
	
	/**
	 * Shows a wait dialog and sends the ATIVAR_PERIMETRO request with the perimeter first and the
	 * machine second. The answer comes back through onRequestFinished or onRequestError.
	 */
	private void doRequest(Maquineta maquineta, Perimetro perimetro) {
		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);
		
		RequestFactory requestFactory = RequestFactory.getInstance(this);
		Request<Object[], Boolean> request = requestFactory.get(RequestType.ATIVAR_PERIMETRO);
		request.setOnRequestListener(this);
		request.doRequest(new Object[]{perimetro, maquineta});
	}
	
	@Override
	public void onRequestFinished(Boolean data) {
		// The dialog is dismissed only if it is still showing.
		if((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		
		// The returned Boolean is not read. The FlexUser machine gets the new perimeter only when
		// its logical number matches the machine being edited.
		Maquineta maquineta = FlexUser.getInstance().getMaquineta();
		if(maquineta.getNumeroLogico().equals(mMaquineta.getNumeroLogico())) {
			maquineta.setPerimetro(mPerimetro);
		}

		mMaquineta.setPerimetro(mPerimetro);
		
		OnClickListener viewOK = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilToast.dismissAlert();
				// Closing the alert with OK also closes this screen.
				finish();
			}
		};
		UtilToast.showAlert(this, R.string.text_attention, R.string.text_mapsPerimeter_perimetroSalvo,
							R.string.text_ok, viewOK);
	}
	
	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		if((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		
		// The screen stays open on error, so the user can try saving again.
		UtilToast.showAlert(this, e.getMessage());
	}
	
	/**
	 * Returns true only for an integer from 50 to 100000 inclusive. For example, "49" and "100001"
	 * fail, "50" passes, and empty or non-numeric text fails.
	 */
	private Boolean isRaioValido() {
		int raio = 0;
		
		String text = mEditTextProgress.getText().toString();
		
		try {
			raio = Integer.parseInt(text);
			
		} catch(Exception e) {
			return new Boolean(false);
		}
		
		if((raio >= 50) && (raio <= 100000)) {
			return new Boolean(true);
		}
		return new Boolean(false);
	}
}
