/*
 * Collects registration details from a form, checks that the account, password and real name are
 * filled in, and posts the data to a server on a background thread. The two radio buttons switch
 * which parts of the form are visible and set the sort value that goes into the request. NetRegist
 * reads every field again, wraps them in JSON and sends the result as one form parameter. A
 * non-empty first line of the reply is handed to RegistUserResult. An empty reply or any exception
 * brings back the original button label and re-enables the button on the UI thread.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RegistUser extends Activity {

	/**
	 * Starts as "1", the same value the sub-user radio sets, so a user who never taps either radio
	 * button is submitted with sort "1".
	 */
	String sort = "1";
	String loginname = "";
	String password = "";
	String realname = "";
	String mobile = "";
	String email = "";
	String organname = "";
	String organid = "";
	String empower = "";
	String line= "";
	RadioButton radioCompany;
	RadioButton radioSubuser; 
	String machno;
	Button regist;
	/**
	 * Holds the button's text from just before it is replaced during submission, so both failure
	 * paths in NetRegist can put it back.
	 */
	CharSequence registLabel;
	private String httpUrl;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_user);
        final LinearLayout companylayout = (LinearLayout)findViewById(R.id.companylayout);
        final LinearLayout organidlayout = (LinearLayout)findViewById(R.id.organidlayout);
        final LinearLayout empowerlayout = (LinearLayout)findViewById(R.id.empowerlayout);
        Button goback = (Button)findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistUser.this.finish();
			}
        });
        
        radioCompany = (RadioButton)findViewById(R.id.radioCompany);
    	// Company mode hides the organisation ID and authorisation rows, shows the company row and
    	// sends sort "0".
    	radioCompany.setOnClickListener(new RadioButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				organidlayout.setVisibility(View.GONE);
				empowerlayout.setVisibility(View.GONE);
				companylayout.setVisibility(View.VISIBLE);
				sort = "0";
			} 
    	});
    	
        radioSubuser = (RadioButton)findViewById(R.id.radioSubuser);
    	radioSubuser.setOnClickListener(new RadioButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				organidlayout.setVisibility(View.VISIBLE);
				empowerlayout.setVisibility(View.VISIBLE);
				companylayout.setVisibility(View.GONE);
				sort = "1";
			} 
    	});
    	
        machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	regist = (Button)findViewById(R.id.regist);
    	regist.setOnClickListener(new View.OnClickListener(){ 
	     public void onClick(View v){
	         EditText Eloginname = (EditText)findViewById(R.id.loginname);
	         EditText Epassword = (EditText)findViewById(R.id.password);
	         EditText Erealname = (EditText)findViewById(R.id.realname);
	         EditText text = (EditText)findViewById(R.id.organname);
	         loginname = Eloginname.getText().toString();
	         // The fields are checked in the order account, password, real name. Only the first
	         // empty one gets a toast, and the request is sent only when all three are non-empty.
	         if (loginname == null || loginname.equals("")) {
	        	 Toast.makeText(RegistUser.this, "账号不能为空！", Toast.LENGTH_SHORT).show();
	         } else {
	             password = Epassword.getText().toString();
	             if (password == null || password.equals("")) {
		        	 Toast.makeText(RegistUser.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		         } else {
		             realname = Erealname.getText().toString();
		             if (realname == null || realname.equals("")) {
			        	 Toast.makeText(RegistUser.this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
			         } else {
			        	 // NetRegist blocks on HTTP, and Android does not allow network calls on
			        	 // the main thread. Its exceptions are only printed here, and its own
			        	 // catch handles the UI reset.
			        	 Thread t = new Thread(){
			        		 public void run() {
			        			 try {
									NetRegist();
								} catch (Exception e) {
									e.printStackTrace();
								}
			        		 }
			        	 };
			        	 t.start();
			        	 // These run on the UI thread inside this click handler. The worker thread
			        	 // changes the button only through runOnUiThread, which queues behind this
			        	 // handler, so registLabel is set before either reset can read it.
			        	 registLabel = regist.getText();
			        	 regist.setEnabled(false);       
			        	 regist.setText("正在提交数据...");
			         }
		         }
	         }
	     }
    	});
    }
	
	public void NetRegist() throws Exception{
		EditText Eloginname = (EditText)findViewById(R.id.loginname);
	    EditText Epassword = (EditText)findViewById(R.id.password);
	    EditText Erealname = (EditText)findViewById(R.id.realname);
	    EditText Emobile = (EditText)findViewById(R.id.mobile);
	    EditText Eemail = (EditText)findViewById(R.id.email);
	    EditText Eorganname = (EditText)findViewById(R.id.organname);
	    EditText Eorganid = (EditText)findViewById(R.id.organid);
	    EditText Eempower = (EditText)findViewById(R.id.empower);
	        
		httpUrl = getString(R.string.httpUrl);
	 	loginname = Eloginname.getText().toString();
	 	password = Epassword.getText().toString();
		realname = Erealname.getText().toString();
	 	mobile = Emobile.getText().toString();
	 	email = Eemail.getText().toString();
	 	organname = Eorganname.getText().toString();
	 	// An empty company name is replaced with a fixed placeholder, so OrganName in the request
	 	// is never empty.
	 	if (organname == null || organname.equals("")) {
	 		organname = "企业名称";
	 	}
	    organid = Eorganid.getText().toString();
	    empower = Eempower.getText().toString();
	    JSONObject obj = new JSONObject();
	    try{
	    	obj.put("Sort", sort);
	    	obj.put("LoginName", loginname);
	    	obj.put("Password", password);
	    	obj.put("RealName", realname);
	    	obj.put("Mobile", mobile);
	    	obj.put("Email", email);
	    	obj.put("OrganName", organname);
	    	obj.put("OrganID", organid);
	    	obj.put("Empower", empower);
	    	// The flat object is nested under the key objuo, giving for example
	    	// {"objuo":{"Sort":"1","LoginName":"a",...}}. That whole string is then URL-encoded as
	    	// a single form field named objUO.
	    	String objUO = "{\"objuo\":" + obj.toString()+ "}";
	    	HttpPost httpPost = new HttpPost(httpUrl + "/registUserServlet");
			List <NameValuePair> nameValuePair = new ArrayList <NameValuePair>();  
			nameValuePair.add(new BasicNameValuePair("objUO", objUO));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connecting may take up to 5000 ms and each read may wait up to 7000 ms. Going over
			// either limit throws, which lands in the catch below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 7000);
	        HttpResponse response = client.execute(httpPost);
	        HttpEntity entity = response.getEntity();
	        if(entity != null) {
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
	        	// Only the first line of the body is read. That line is passed on unchanged as the
	        	// result code.
	        	line = reader.readLine();
		        if (line == null || line.equals("")) {
		        	// toasts must be shown from the UI thread
		        	runOnUiThread(new Runnable() {
		        		public void run() {
		        			Toast.makeText(RegistUser.this, "网络不通，请开启网络后再试。", Toast.LENGTH_SHORT).show();
		        			regist.setText(registLabel);
		        			regist.setEnabled(true);
		        		}
		        	});
		        } else {
			        // On a non-empty reply the result screen is started and this form is finished,
			        // so Back does not return to it.
			        Intent it = new Intent();
			        it.putExtra("Line", line);
			        it.setClass(RegistUser.this, RegistUserResult.class);	  		          
			        startActivity(it);
			        RegistUser.this.finish();
		        }
	        	reader.close();
	        }
	    } catch (Exception e) {
	    	// This is reached on any failure from JSON building, encoding, connecting or reading.
	    	// The toast and the button reset must run on the UI thread.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			Toast.makeText(RegistUser.this, "网络不通，请请检查网络状况。", Toast.LENGTH_SHORT).show();
	    			regist.setText(registLabel);
	    			regist.setEnabled(true);
	    		}
	    	});
	    	e.printStackTrace();
	    }
	}  
}
