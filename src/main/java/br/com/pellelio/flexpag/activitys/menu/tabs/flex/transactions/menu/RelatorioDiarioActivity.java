/*
 * Shows a summary of today's approved sales. onCreate computes the first and last millisecond of
 * the current local day, queries the DAOVenda and DAOVendaChipSenha stores with the same requestId
 * range and isApproved filter, and fills three text views with the formatted date, the combined
 * count and the combined value. All work happens once in onCreate; the back button finishes the
 * activity.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.transactions.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVenda;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;
import br.com.pellelio.flexpag.utils.UtilDates;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class RelatorioDiarioActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relatorio_diario);
		
		Button button = (Button) findViewById(R.id.relatorioDiario_button_back);
		button.setOnClickListener(this);
		
		TextView mText1 = (TextView) findViewById(R.id.relatorioDiario_text_1_1);
		TextView mText2 = (TextView) findViewById(R.id.relatorioDiario_text_2_1);
		TextView mText3 = (TextView) findViewById(R.id.relatorioDiario_text_3_1);
		
		// Start of today in local time: a call at 14:35:10.250 becomes 00:00:00.000 of the same
		// day.
		Calendar dataInicio = Calendar.getInstance();
		dataInicio.set(Calendar.HOUR_OF_DAY, 0);
		dataInicio.set(Calendar.MINUTE,0);
		dataInicio.set(Calendar.SECOND, 0);
		dataInicio.set(Calendar.MILLISECOND, 0);
		

		// End of today, 23:59:59.999, so the inclusive between range covers every millisecond of
		// the day.
		Calendar dataFim = Calendar.getInstance();
		dataFim.set(Calendar.HOUR_OF_DAY, 23);
		dataFim.set(Calendar.MINUTE, 59);
		dataFim.set(Calendar.SECOND, 59);
		dataFim.set(Calendar.MILLISECOND, 999);
		
		String data = UtilDates.formatData(dataInicio.getTime(), "dd/MM/yyyy");
		
		mText1.setText(data);
		
		DAOVenda daoVenda =(DAOVenda) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_RECEIPT);
		DAOVendaChipSenha daoVendaCS = (DAOVendaChipSenha) DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_CHIPSENHA);
		
		// requestId is compared with the day's bounds in epoch milliseconds passed as strings, so
		// the query treats it as a creation timestamp; both stores use the same filter.
		List<Venda> lVenda = daoVenda.getFromAll("requestId between ? and ? and isApproved = 1", new String[]{String.valueOf(dataInicio.getTimeInMillis()), String.valueOf(dataFim.getTimeInMillis())});
		List<VendaChipSenha> lVendaChipSenha = daoVendaCS.getFromAll("requestId between ? and ? and isApproved = 1", new String[]{String.valueOf(dataInicio.getTimeInMillis()), String.valueOf(dataFim.getTimeInMillis())});
		// A null list counts as empty, so the count only adds what each DAO returned: 3 sales plus
		// 2 chip-and-password sales show 5.
		long quantidade = 0;
		if(lVenda != null)
		{
			quantidade += lVenda.size();
		}
		if(lVendaChipSenha != null)
		{
			quantidade += lVendaChipSenha.size();
		}
		mText2.setText(String.valueOf(quantidade));
		
		// Values of both lists are summed into one double, again skipping a null list.
		double valorTotal = 0;
		if(lVenda != null)
		{
			for(Venda v: lVenda)
			{
				valorTotal += v.getValorTotal();
			}
		}
		if(lVendaChipSenha != null)
		{
			for(VendaChipSenha v: lVendaChipSenha)
			{
				valorTotal += v.getValorTotal();
			}
		}
		
		// Pattern 0.00## always prints two decimals and at most four: 12.5 shows 12.50, 12.3456
		// stays 12.3456, and 12.34567 rounds to 12.3457; the separator follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.00##");
		mText3.setText(String.format("R$ %s", decimalFormat.format(valorTotal)));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.relatorioDiario_button_back:
			{
				finish();
				break;
			}
		}
	}
}
