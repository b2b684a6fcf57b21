package br.com.pellelio.flexpag.models.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Quadro de assinatura: desenha o trajeto do dedo sobre fundo branco, com uma linha guia e o nome
 * do titular abaixo dela. A imagem da assinatura (sem a guia) pode ser gravada no cache e lida de
 * volta.
 */
public class DrawingBoard extends View {

	private static final String CACHE_FILE = "signature.png";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	private Bitmap mBitmap;
	private Canvas mCanvas;

	private String mFullName;
	private boolean mEnabled = true;
	private boolean mIsSigned = false;
	private float mLastX, mLastY;

	public DrawingBoard(Context context, AttributeSet attrs) {
		super(context, attrs);

		float density = getResources().getDisplayMetrics().density;

		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3 * density);

		mGuidePaint.setColor(Color.GRAY);
		mGuidePaint.setStrokeWidth(density);
		mGuidePaint.setTextAlign(Paint.Align.CENTER);
		mGuidePaint.setTextSize(14 * density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			Bitmap old = mBitmap;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(Color.WHITE);
			mCanvas = new Canvas(mBitmap);
			// Keeps what was drawn when the view is resized
			if (old != null) {
				mCanvas.drawBitmap(old, 0, 0, null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		canvas.drawPath(mPath, mPaint);

		// Linha guia a 3/4 da altura, com o nome do titular abaixo
		float lineY = getHeight() * 0.75f;
		float margin = getWidth() * 0.05f;
		canvas.drawLine(margin, lineY, getWidth() - margin, lineY, mGuidePaint);
		if (mFullName != null) {
			canvas.drawText(mFullName, getWidth() / 2f, lineY + mGuidePaint.getTextSize() * 1.5f, mGuidePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled || mCanvas == null) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			mIsSigned = true;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		default:
			return false;
		}

		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	public void setFullName(String fullName) {
		mFullName = fullName;
		invalidate();
	}

	/**
	 * True once the finger has drawn a stroke since the last clearBoard().
	 */
	public boolean isSigned() {
		return mIsSigned;
	}

	/**
	 * Apaga a assinatura do quadro e do cache.
	 */
	public void clearBoard() {
		mPath.reset();
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.WHITE);
		}
		mIsSigned = false;
		getCacheFile().delete();
		invalidate();
	}

	/**
	 * Limpa e bloqueia o quadro (cliente dispensou a assinatura).
	 */
	public void disable() {
		clearBoard();
		mEnabled = false;
		setAlpha(0.5f);
	}

	public void enable() {
		mEnabled = true;
		setAlpha(1f);
	}

	/**
	 * Grava a assinatura (PNG) no cache do aplicativo.
	 */
	public void persistsSignatureAtCache() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile());
			getBoardBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			getCacheFile().delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The signature stored by persistsSignatureAtCache(), or the board itself when none is stored.
	 */
	public Bitmap getSignature() {
		File file = getCacheFile();
		Bitmap signature = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		return signature != null ? signature : getBoardBitmap();
	}

	private Bitmap getBoardBitmap() {
		if (mBitmap == null) {
			onSizeChanged(Math.max(getWidth(), 1), Math.max(getHeight(), 1), 0, 0);
		}
		return mBitmap;
	}

	private File getCacheFile() {
		return new File(getContext().getCacheDir(), CACHE_FILE);
	}
}
