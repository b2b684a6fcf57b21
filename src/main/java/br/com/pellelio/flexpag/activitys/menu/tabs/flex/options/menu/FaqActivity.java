/*
 * Shows an FAQ screen that swaps between a questions fragment and an error-codes fragment in one
 * container, using a card-flip animation. The same search field is handed to each fragment.
 * mShowingBack records whether the errors fragment is on top. It is true exactly when the back
 * stack holds an entry, because only flipCard adds one. The flip button and the back key both go
 * through flipCard. The filter button toggles the header between the search field and a title
 * text, changing its background each time.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.utils.UtilString;

public class FaqActivity extends FragmentActivity implements View.OnClickListener {

	private Button mButtonFlip;
	private Button mButtonBack;
	private ImageButton mImageButtonFiltrar;

	private TextView mTextViewFaq;
	private LinearLayout mLinearLayoutFaq;

	private EditText mEditTextViewFaq;

	/**
	 * True while the error-codes fragment is showing. onCreate derives it from the back stack, and
	 * flipCard keeps it in step with each push and pop.
	 */
	private boolean mShowingBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		// Recuperando os objetos.
		mEditTextViewFaq = (EditText) findViewById(R.id.faq_editText_hintFaq);
		mEditTextViewFaq.setOnClickListener(this);

		// The questions fragment is added only on a fresh start. After recreation the fragment
		// manager restores it, so adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			FaqQuestionFragment faqQuestionFragment = new FaqQuestionFragment();
			faqQuestionFragment.setSearchEditText(mEditTextViewFaq);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.faq_frameLayout_container, faqQuestionFragment)
					.commit();
		}

		mImageButtonFiltrar = (ImageButton) findViewById(R.id.faq_button_filtrar);
		mImageButtonFiltrar.setOnClickListener(this);

		mTextViewFaq = (TextView) findViewById(R.id.faq_textView_faq);
		mTextViewFaq.setOnClickListener(this);

		mLinearLayoutFaq = (LinearLayout) findViewById(R.id.faq_linearLayout_faq);

		mButtonBack = (Button) findViewById(R.id.faq_button_back);
		mButtonBack.setOnClickListener(this);

		mButtonFlip = (Button) findViewById(R.id.faq_button_flip);
		mButtonFlip.setOnClickListener(this);

		// After recreation the restored back stack tells which fragment is shown.
		mShowingBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
		// The flip button's label names the fragment it leads to. When the errors fragment was
		// restored, the label offers the questions again.
		if (mShowingBack) {
			mButtonFlip.setText(UtilString.getText(FaqActivity.this,
					R.string.text_faq_perguntas));
		}
	}

	/**
	 * Flip's dos fragments
	 */
	private void flipCard() {
		if (mShowingBack) {
			// Front activated.
			mButtonFlip.setText(UtilString.getText(FaqActivity.this,
					R.string.text_faq_codErros));
			// Popping reverses the earlier replace, which brings the questions fragment back with
			// the pop animations (the left-flip pair).
			getSupportFragmentManager().popBackStack();
			mShowingBack = false;

		} else {
			// Back activated.
			mShowingBack = true;
			mButtonFlip.setText(UtilString.getText(FaqActivity.this,
					R.string.text_faq_perguntas));
			FaqErrorsFragment faqErrorsFragment = new FaqErrorsFragment();
			faqErrorsFragment.setSearchEditText(mEditTextViewFaq);
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.card_flip_right_in,
							R.anim.card_flip_right_out,
							R.anim.card_flip_left_in,
							R.anim.card_flip_left_out)
					.replace(R.id.faq_frameLayout_container, faqErrorsFragment)
					.addToBackStack(null)
					.commit();

		}
	}

	@Override
	public void onBackPressed() {
		// While the errors fragment is shown, the back key flips back to the questions instead of
		// leaving the screen.
		if (mShowingBack) {
			flipCard();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Implements para os Button's das Activity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.faq_button_filtrar:
			filtrar();
			break;
		// Fecha a Activity.
		case R.id.faq_button_back:
			finish();
			break;
		// Alterna os Fragments.
		case R.id.faq_button_flip:
			// The search text is cleared before every flip.
			mEditTextViewFaq.setText("");
			// If the filter had hidden the search field, it is shown again, repeating filtrar's
			// else branch. This way the search field is always visible after a flip.
			if (mEditTextViewFaq.getVisibility() != View.VISIBLE) {
				mLinearLayoutFaq.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.background));
				mEditTextViewFaq.setVisibility(View.VISIBLE);
				mTextViewFaq.setVisibility(View.GONE);
			}
			flipCard();
			break;
		}

	}

	private void filtrar() {

		// Hiding the search field also empties it and restores the title text. Showing the field
		// does the reverse and switches to the other header background.
		if (mEditTextViewFaq.getVisibility() == View.VISIBLE) {
			mLinearLayoutFaq.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.barra_sobre));
			mEditTextViewFaq.setVisibility(View.GONE);
			mEditTextViewFaq.setText("");
			mTextViewFaq.setVisibility(View.VISIBLE);
		} else {
			mLinearLayoutFaq.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background));
			mEditTextViewFaq.setVisibility(View.VISIBLE);
			mTextViewFaq.setVisibility(View.GONE);
		}
	}

	/*
	 * ActionBar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_faq, menu);
		return true;
	}

	/**
	 * Ação dos itens do Menu ActionBar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = new Intent();
		
		// This screen's menu handles only support and about. Other ids reach only the superclass.
		switch (item.getItemId()) {
		case R.id.support:
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
