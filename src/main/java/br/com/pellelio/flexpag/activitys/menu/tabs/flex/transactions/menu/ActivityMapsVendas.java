/*
 * Shows the sales of one chosen month as pins on a Google map and opens a sale's receipt screen
 * when its card-sale pin is tapped. When online at start, or when the filter button is pressed, a
 * month/year dialog runs; its listener turns the month into a first-day/last-day range and calls
 * doRequest. The asynchronous reply comes back in onRequestFinished, which keeps the list in mData
 * and rebuilds the map fragment. About a second later configuraPosicao draws the pins and wires
 * info-window taps to getTransacao, which reads the tapped sale from mData. Connectivity changes
 * only swap the map for the no-connection image.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.GeolocalizacaoVenda;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.PaymentStatusRequest;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard.ConfirmationActivity;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.MesAnoDialog;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ActivityMapsVendas extends FragmentActivity implements ConnectivityReceiver.OnConnectivityListener, View.OnClickListener,
		OnRequestListener<List<GeolocalizacaoVenda>> {

	/**
	 * Fragment tag under which the map fragment is added, so each new filter result replaces the
	 * previous map.
	 */
	private static final String MAPA = "MAPA2";
	
	private Button mButtonBack;
	
	private Connectivity mConnectivity;

	private LinearLayout mLinearLayoutMap;

	private ImageView mImagenViewSemConexao;
	
	private ImageView mImageViewLegenda;

	private ImageButton mButtonFiltrar;
	
	private GoogleMap mGoogleMap;
	
	/**
	 * Camera centre from the last query, which is the last sale's position or (0, 0) when the list
	 * was empty.
	 */
	private LatLng mLatLngScope;
	
	private ProcessingDialog mProgressDialog;
	
	/**
	 * Latest query result. Info-window taps look sales up here by marker index, so it must stay in
	 * the same order as the markers.
	 */
	List<GeolocalizacaoVenda> mData;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendas_maps);


		mLinearLayoutMap = (LinearLayout) findViewById(R.id.mapsVendas_linearLayout_maps);

		mImagenViewSemConexao = (ImageView) findViewById(R.id.mapsVendas_imageView_semConexao);
		
		mImageViewLegenda = (ImageView) findViewById(R.id.imageViewLegenda);

		mButtonBack = (Button) findViewById(R.id.mapsVendas_button_Back);

		mButtonFiltrar = (ImageButton) findViewById(R.id.mapsVendas_imageButton_filtrar);

		mButtonBack.setOnClickListener(this);

		mButtonFiltrar.setOnClickListener(this);

		mConnectivity = Connectivity.getInstance();

		// Offline at start, no dialog or request is made, and the map stays hidden until the
		// filter button is pressed.
		if (mConnectivity.isConnected()) {

			showDialogMesAno();

		} else {

			mImagenViewSemConexao.setVisibility(View.VISIBLE);

			mLinearLayoutMap.setVisibility(View.GONE);
			
			mImageViewLegenda.setVisibility(View.GONE);

			
		}
	}

	/**
	 * Builds a new hybrid map fragment centred on the last sale, swaps it into the map container
	 * and schedules the drawing of markers. With an empty list the loop never runs, so the camera
	 * targets (0, 0).
	 */
	private void getMaps(List<GeolocalizacaoVenda> geo) {
		Double latitude = 0.0;
		Double longitude = 0.0;

		// the camera is centered on the last sale in the list
		for (GeolocalizacaoVenda geolocalizacaoVenda : geo) {

			latitude = geolocalizacaoVenda.getLatitude();
			longitude = geolocalizacaoVenda.getLongitude();

		}

		mLatLngScope =new LatLng(latitude, longitude);

		GoogleMapOptions _googleMapOptions = new GoogleMapOptions();

		_googleMapOptions.mapType(GoogleMap.MAP_TYPE_HYBRID);


		_googleMapOptions.camera(new CameraPosition.Builder()
		.target(mLatLngScope).zoom(50).build());

		_googleMapOptions.useViewLifecycleInFragment(true); 
		_googleMapOptions.zoomControlsEnabled(true);
		_googleMapOptions.zoomGesturesEnabled(true);

		SupportMapFragment _mapsSupportFragment = SupportMapFragment.newInstance(_googleMapOptions);

		// The zoom of 50 here and in configuraPosicao asks for the closest view the map allows.
		_mapsSupportFragment.setRetainInstance(true);

		// replace() drops any map added by an earlier filter, so markers never pile up across
		// months.
		getSupportFragmentManager().beginTransaction().replace(R.id.mapsVendas_linearLayout_maps, _mapsSupportFragment, MAPA).commit();

		configuraPosicao(_mapsSupportFragment, mLatLngScope, geo);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mConnectivity.addObserver(this);
	}



	@Override
	protected void onPause() {
		super.onPause();

		mConnectivity.removeObserver(this);
	}

	/**
	 * Runs on the UI thread one second after getMaps. If the fragment still has no map by then, it
	 * returns without drawing markers or setting the tap listener.
	 */
	private void configuraPosicao(final SupportMapFragment _mapsSupportFragment, final LatLng latLng, final List<GeolocalizacaoVenda> geo) {

		// waits for the map fragment to be ready before drawing on it
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mGoogleMap = _mapsSupportFragment.getMap();

				if (mGoogleMap == null) {
					return;
				}

				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 50));

				mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						// Any exception, such as a marker id that is not a number or an index past
						// mData, is printed and the tap ignored.
						try {

							// marker ids are "m<index>", matching the position in mData
							int pos = Integer.parseInt((marker.getId().replaceAll("m", "")));
							
							
							GeolocalizacaoVenda geolocalizacaoVenda = mData.get(pos);
							
							
							// Only ordinals 0 and 1, the kinds drawn with the card pin, open the
							// receipt. Their origin must carry a card record with a request id, or
							// the exception path is taken.
							switch (geolocalizacaoVenda.getTipo().ordinal()) {
							case 0:
							case 1:
								
								getTransacao(geolocalizacaoVenda.getCodAutorizacao(),geolocalizacaoVenda.getOrigem().getGeolocalizacaoVendaCartao().getIdRequest().toString());
								break;	
								
							default:
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

				});

				// Markers are added after the tap listener is set, in list order, so marker i
				// belongs to mData.get(i) only while geo and mData are the same list.
				updateMap(latLng, geo);	
				
				
			}
		}, 1000L);


	}


	/**
	 * Adds one marker per sale, titled "login - date/time". The icon and snippet depend on the
	 * kind's ordinal: 0–1 card, 2 cash, 3 recharge (value only), 90–91 chip with no snippet,
	 * anything else the default pin with no snippet.
	 */
	private void updateMap(LatLng latLng, List<GeolocalizacaoVenda> geo){

				
				for(int i = 0 ; i < geo.size(); i++){

					MarkerOptions _markerOptions = new MarkerOptions();

					_markerOptions.position(new LatLng(geo.get(i).getLatitude(), geo.get(i).getLongitude()));

					_markerOptions.title(geo.get(i).getLogin()+" - "+geo.get(i).getDataHora());
					
					

							switch (geo.get(i).getTipo().ordinal()) {
							case 0:
							case 1:
								
								_markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_cartao)).snippet("Descri\u00e7\u00e3o: "+geo.get(i).getDescricao()+" Valor: "+Utils.currencyFormatToDouble(geo.get(i).getValor())+".");
								
								break;

							case 2:
								
								_markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_dinheiro)).snippet("Descri\u00e7\u00e3o: "+geo.get(i).getDescricao()+" Valor: "+Utils.currencyFormatToDouble(geo.get(i).getValor())+".");

								break;
								
							case 3:
								
								_markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_recarga)).snippet("Valor: "+Utils.currencyFormatToDouble(geo.get(i).getValor())+".");

								break;	

							case 90:
							case 91:
								
								_markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_chipsenha));
								break;

							default:
								break;
							}
							
							// The map keeps only one info window open at a time, so after the loop
							// only the last sale's window stays visible. The legend appears only
							// if at least one marker was added.
							mGoogleMap.addMarker(_markerOptions).showInfoWindow();
							mImageViewLegenda.setVisibility(View.VISIBLE);
				
		}

	}

	/**
	 * Only toggles visibility. Coming back online does not re-run the query, and a map that was
	 * never loaded stays empty.
	 */
	@Override
	public void onConnectivityChanged(boolean isConnected) {

		if (isConnected) {

			mImagenViewSemConexao.setVisibility(View.GONE);

			mLinearLayoutMap.setVisibility(View.VISIBLE);
			
			mImageViewLegenda.setVisibility(View.VISIBLE);


		} else {

			mImagenViewSemConexao.setVisibility(View.VISIBLE);

			mLinearLayoutMap.setVisibility(View.GONE);
			
			mImageViewLegenda.setVisibility(View.GONE);


		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mapsVendas_imageButton_filtrar:
			showDialogMesAno();
			break;
		case R.id.mapsVendas_button_Back:

			onBackPressed();

			break;
		default:
			break;
		}
	}

	/**
	 * Each confirmed choice starts a new query. The dialog itself does nothing to the map.
	 */
	private void showDialogMesAno() {

		MesAnoDialog.OnMonthListener listener = new MesAnoDialog.OnMonthListener() {

			@Override
			public void onMonthSet(  String m, String y) {

				// DAY_OF_MONTH is set to 1 so that today's day number cannot push a short month
				// into the next one before the last day is read. For example, with "m"="2" in a
				// non-leap year this yields "1/2/<year>" and "28/2/<year>". Month and day are not
				// zero-padded.
				Calendar calendar = new GregorianCalendar();

				calendar.set(Calendar.YEAR   , Integer.parseInt(y));
				calendar.set(Calendar.MONTH, (Integer.parseInt(m))-1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);

				int diaInicioMes = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				int diaFimMes = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				int ano =calendar.get(Calendar.YEAR);

				String inicio = diaInicioMes+"/"+Integer.parseInt(m)+"/"+ano; 
				String fim = diaFimMes+"/"+Integer.parseInt(m)+"/"+ano;


				doRequest(inicio, fim);

			}
		}; 

		MesAnoDialog mesAnoDialog;

		mesAnoDialog = new MesAnoDialog(this, listener);
		
		mesAnoDialog.show();

	}

	/**
	 * Shows the wait dialog and sends the date range as the request parameters. The result arrives
	 * in onRequestFinished or onRequestError, and both dismiss the dialog.
	 */
	@SuppressWarnings("unchecked")
	private void doRequest(String ... params) {

		mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);

		RequestFactory rf = RequestFactory.getInstance(this);

		Request<Object[], List<GeolocalizacaoVenda>> request = (Request<Object[], List<GeolocalizacaoVenda>>) rf
				.get(RequestType.GEOLOCALIZACAO_VENDA);

		request.setOnRequestListener(this);

		request.doRequest(params);

	}

	@Override
	public void onRequestFinished(List<GeolocalizacaoVenda> data) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Stored before drawing because the info-window listener reads sales from this field.
		mData = data;
		
		getMaps(mData);

	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		UtilToast.showAlert(this, e.getMessage());
	}
	

	/**
	 * When offline, nothing happens and no message is shown.
	 */
	public void getTransacao(String codigoAutorizacao, String requestId) {

		if (Connectivity.getInstance().isConnected()) {

			mProgressDialog = ProcessingDialog.show(this, R.string.text_wait);

			requestTransaction(codigoAutorizacao, requestId);

		}


	}
	
	private void requestTransaction(String codigoAutorizacao, String requestId) {
		PaymentStatusRequest r = (PaymentStatusRequest) RequestFactory
				.getInstance(this).get(RequestType.PAYMENT_STATUS);

		// On success it opens ConfirmationActivity with the sale. "reemissao" is added only when
		// the receipt status is DISPONIVEL. On error the wait dialog is closed and no message is
		// shown.
		r.setOnRequestListener(new OnRequestListener<Venda>() {

			@Override
			public void onRequestFinished(Venda data) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Intent dispatcher = new Intent(ActivityMapsVendas.this,   ConfirmationActivity.class);

				if (data.getComprovante().getStatus() == ComprovanteStatus.DISPONIVEL) {

					dispatcher.putExtra("reemissao", true);
				}

				dispatcher.putExtra( "extra_venda", data);

				dispatcher.putExtra("STATUS_HEADER", true);
				
				
				
				startActivity(dispatcher);

			}

			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

			}
		});

		r.setRequestId(requestId);
		r.setAuthorizationCode(codigoAutorizacao);
		

		// Inputs travel through the two setters above, so no parameters are passed here.
		r.doRequest(null);
	}

}
