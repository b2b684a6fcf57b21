/*
 * Shows the logged-in user's plan fees per card brand as an expandable list with every group
 * opened, plus a back button that closes the screen.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.ExpandableMeiosPagamentosAdapter;

public class PaymentsActivity extends Activity implements View.OnClickListener {

    private ExpandableListView mExpandableListView;
    private Button mButtonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meios_pagamentos);

        Plano plano;

        FlexUser flexUser = FlexUser.getInstance();
        // Relies on a user instance being present, since getInstance is dereferenced directly.
        plano = flexUser.getPlano();

        mExpandableListView = (ExpandableListView) findViewById(R.id.meiosPagamentos_expandableListView_list);
        mExpandableListView.setGroupIndicator(null);

        // Without a plan or a per-brand rate list, no adapter is set and the list stays empty.
        if (plano != null) {
            if (plano.getTaxasPorBandeira() != null) {
                final ExpandableMeiosPagamentosAdapter adapter = new ExpandableMeiosPagamentosAdapter(plano, this);
                mExpandableListView.setAdapter(adapter);

                // Expands one group per rate entry, assuming the adapter exposes one group per
                // entry. For example, three entries expand groups 0, 1 and 2.
                for (int i = 0; i < plano.getTaxasPorBandeira().size(); i++) {
                    mExpandableListView.expandGroup(i);
                }
            }
        }

        mButtonBack = (Button) findViewById(R.id.meiosPagamentos_button_back);
        mButtonBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meiosPagamentos_button_back: {
                // finish ends this activity and returns to whichever screen started it.
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }
}
