/*
 * Shows a user's total and last score. onCreate reads the UserId extra and fetches the score
 * string on a worker thread through GetHtmlResult.GetScoreRecord. It then posts runnableUi to a
 * Handler created on the UI thread, because only that thread may touch the TextViews.
 */
package com.evrirel.list;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirel.GetHtmlResult;
import com.evrirel.R;

public class Score_Record extends Activity {

	private String userId;
	private TextView tvTotalScore;
	private TextView tvLastScore;
	private String fResult;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_record);

		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Score_Record.this.finish();
			}
		});

		userId = getIntent().getStringExtra("UserId");
		tvLastScore = (TextView) findViewById(R.id.tvLastScoreValue);
		tvTotalScore = (TextView) findViewById(R.id.tvTotalScoreValue);
		mHandler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					GetHtmlResult getHtmlResult = new GetHtmlResult();
					fResult = getHtmlResult.GetScoreRecord(userId);
				} catch (Exception e) {
					e.printStackTrace();
					// An empty string is the failure signal that runnableUi checks for.
					fResult = "";
				}
				mHandler.post(runnableUi);
			}

		}.start();

	}

	/**
	 * Expects "total,last", so "120,15" shows 120 as the total and 15 as the last score. With
	 * fewer than two parts the index throws, the error is printed and both labels stay unchanged.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			if (fResult.equals("")) {
				Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT).show();
			} else {
				try {

					String spResult[] = fResult.split(",");
					tvLastScore.setText(spResult[1]);
					tvTotalScore.setText(spResult[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
}
