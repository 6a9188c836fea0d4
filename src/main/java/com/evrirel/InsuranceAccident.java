/*
 * Lets the user pick an insurance option from one of two panels and, after a server check of the
 * current user, opens InsuranceAccidentExchange with that choice. Tapping a tab label sets fType
 * and collapses one panel while expanding the other. The confirm button calls IsXfbUser on a
 * worker thread, which fills fResult and fBuffer, and the Handler then runs runnableUi on the main
 * thread. runnableUi shows a toast for error codes; on "0" it parses the reply's <name> and <sfz>
 * fields, reads the checked radio button of the panel fType selects, and passes four extras to the
 * next screen.
 */
package com.evrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class InsuranceAccident extends Activity{
	Runnable runnableUi;
	private Handler mHandler;
	/**
	 * Selected panel: 1 means layPerson with radioGroup, 2 means laySjx with radioGroup1. onCreate
	 * sets it to 1, so the first panel is used if no tab is tapped.
	 */
	private Integer fType;
	String fResult,fScore,fInsurance,fString,fName;
	StringBuffer fBuffer;
	
	{
		runnableUi=new Runnable() {
			public void run() {
				// An empty string means the request threw (see the catch below), while -1 and -2
				// are server refusals. Any code other than these and 0 shows nothing.
				if(fResult.equals("")){
					Toast toast=Toast.makeText(getApplicationContext(), "请检查网络是否连通！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(fResult.equals("-1")){
					Toast toast=Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(fResult.equals("-2")){
					Toast toast=Toast.makeText(getApplicationContext(), "请先开通消费宝会员！", Toast.LENGTH_SHORT);
					toast.show();;
				}else if(fResult.equals("0")){
					String sResult=fBuffer.toString();
					// Takes the text between the first <name> and </name> tags. For example, a
					// reply containing <name>A</name><sfz>B</sfz> gives 姓名：A, two newlines, then
					// 身份证：B.
					fName="姓名："+sResult.substring(sResult.indexOf("<name>")+"<name>".length(), sResult.indexOf("</name>"))+"\n\n";
					fName +="身份证："+ sResult.substring(sResult.indexOf("<sfz>")+"<sfz>".length(), sResult.indexOf("</sfz>"));
					if(fType==1){
						RadioGroup rGroup=(RadioGroup)findViewById(R.id.radioGroup);
						// The checked button carries its own data: the hint holds the option's
						// description text and the tag holds the score value sent on as the
						// "score" extra.
						RadioButton rb=(RadioButton)findViewById(rGroup.getCheckedRadioButtonId()); 
						fInsurance= rb.getHint().toString();
						fScore=rb.getTag().toString();
					}
					if(fType==2){
						RadioGroup rGroup=(RadioGroup)findViewById(R.id.radioGroup1);
						RadioButton rb=(RadioButton)findViewById(rGroup.getCheckedRadioButtonId()); 
						fInsurance= rb.getHint().toString();
						fScore=rb.getTag().toString();
					}
					if(fType==2||fType==1){
						fInsurance="保险详情:"+fInsurance;
						Intent intent=new Intent(InsuranceAccident.this,InsuranceAccidentExchange.class);
						intent.putExtra("type",Integer.toString(fType));
						intent.putExtra("score", fScore);
						intent.putExtra("insurance",fInsurance);
						intent.putExtra("name",fName);
						startActivity(intent);
					}
				}
				  
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_accident);
		fBuffer=new StringBuffer();
		
		Button btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fType=1;
		mHandler = new Handler();
		
		TextView tvAccidentPerson=(TextView)findViewById(R.id.tvAccidentPerson);
		tvAccidentPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fType=1;
				LinearLayout layout1=(LinearLayout)findViewById(R.id.laySjx);
				LinearLayout.LayoutParams lParams1=(LinearLayout.LayoutParams) layout1.getLayoutParams();
				// Height 0 hides this panel but keeps it in the layout; the other panel gets
				// WRAP_CONTENT, so only one set of options shows at a time.
				lParams1.height=0;
				layout1.setLayoutParams(lParams1);
				
				LinearLayout layout=(LinearLayout)findViewById(R.id.layPerson);
				LinearLayout.LayoutParams lParams =(LinearLayout.LayoutParams) layout.getLayoutParams();
				lParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				layout.setLayoutParams(lParams);
			}
		});
		
		TextView tvAccidentSjx=(TextView)findViewById(R.id.tvAccidentSjx);
		tvAccidentSjx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fType=2;
				LinearLayout layout1=(LinearLayout)findViewById(R.id.layPerson);
				LinearLayout.LayoutParams lParams1=(LinearLayout.LayoutParams) layout1.getLayoutParams();
				lParams1.height=0;
				layout1.setLayoutParams(lParams1);
				
				LinearLayout layout=(LinearLayout)findViewById(R.id.laySjx);
				LinearLayout.LayoutParams lParams =(LinearLayout.LayoutParams) layout.getLayoutParams();
				lParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				layout.setLayoutParams(lParams);
			}
		});
		
		Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
				    public void run() {
				        try {
				        	GetHtmlResult getHtmlResult=new GetHtmlResult();
							// Each request fills its own buffer, so a new reply is not appended to
							// an earlier one or changed while runnableUi reads it.
							StringBuffer buffer=new StringBuffer();
				        	fResult=getHtmlResult.IsXfbUser(CommonHelper.UserId,buffer);
				        	fBuffer=buffer;
				        	
				        } catch (Exception e) {
				            e.printStackTrace();
				            fResult="";
				        }
				        // mHandler was created on the main thread in onCreate, so runnableUi runs
				        // there and may touch views and start the next activity.
				        mHandler.post(runnableUi);
				    }
				}.start();	
			}
		});
		
	}

}
