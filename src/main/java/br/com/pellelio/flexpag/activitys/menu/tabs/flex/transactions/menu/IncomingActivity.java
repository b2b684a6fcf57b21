/*
 * Sets up a screen built from a document list, a total, a payment date, a filter button and
 * buttons to step the date back and forward, with a back button that closes it. onCreate inflates
 * the layout, looks up each view once and registers the activity as click listener for all four
 * buttons, so onClick tells them apart by view id. The options menu inflates R.menu.activity_main
 * and opens the support, about or FAQ activity through an explicit Intent.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.FaqActivity;

public class IncomingActivity extends Activity implements View.OnClickListener{

	/**
	 * View references are filled by findViewById in onCreate, after setContentView, so they are
	 * null before onCreate runs.
	 */
	private ListView mListViewNumeroDocumento;
	private TextView mTextViewValorTotal;
	private TextView mTextViewDataPagamento;
	private Button mButtonBackDataPagamento;
	private Button mButtonNextDataPagamento;
	private ImageButton mButtonFiltrar;	
	private Button mButtonBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recebiveis);
		
		mListViewNumeroDocumento = (ListView) findViewById(R.id.recebiveis_listView_documentosPagamento);
		mTextViewValorTotal = (TextView) findViewById(R.id.recebiveis_textView_valorTotal);
		mTextViewDataPagamento = (TextView) findViewById(R.id.recebiveis_textView_dataPagamento);
		mButtonBack = (Button) findViewById(R.id.recebiveis_button_back);		
		mButtonFiltrar = (ImageButton) findViewById(R.id.recebiveis_imageButton_filtrar);
		mButtonBackDataPagamento = (Button) findViewById(R.id.recebiveis_button_backDataPagamento);
		mButtonNextDataPagamento = (Button) findViewById(R.id.recebiveis_button_nextDataPagamento);
		
		// One listener serves all four buttons, so each click arrives in onClick and is routed by
		// the clicked view's id.
		mButtonBack.setOnClickListener(this);
		mButtonFiltrar.setOnClickListener(this);
		mButtonBackDataPagamento.setOnClickListener(this);
		mButtonNextDataPagamento.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		return true;
	}
	
	
	  
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // A single Intent is reused; only the matching case sets its target class and starts
            // it, and an unknown id starts nothing.
            Intent it = new Intent();
            switch (item.getItemId()) {
            case R.id.support:
                    it.setClass(this, SupportActivity.class);
                    startActivity(it);
                    break;
            case R.id.about:
                    it.setClass(this, AboutActivity.class);
                    startActivity(it);
                    break;
            case R.id.faq:
                    it.setClass(this, FaqActivity.class);
                    startActivity(it);
                    break;
            }
            
            // The superclass result is returned in every case, including after an activity was
            // started.
            return super.onOptionsItemSelected(item);
    }
	
	
	

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.recebiveis_button_back:
			{
				// finish closes this activity and returns to the one beneath it on the back stack.
				finish();
				break;
			}
		}
	}
}
