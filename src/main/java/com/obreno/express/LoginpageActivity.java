/*
 * Signs a user in. The code field is checked before the password field, and the first empty one
 * gets an error that stops the tap. With both filled, r sends them as custom_id and password. On a
 * successful reply, the data fields are written into the "user" preferences, two local values are
 * reset, and StartActivity starts in a cleared task while this screen finishes. A failed reply
 * shows its message in a toast, and a failed request shows a connection toast.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

public class LoginpageActivity extends AppCompatActivity {
	
	/**
	 * Request parameters, rebuilt on each valid tap.
	 */
	private HashMap<String, Object> remap = new HashMap<>();
	private HashMap<String, Object> mapstate = new HashMap<>();
	/**
	 * The reply's data object, read only by the success branch.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout header;
	private LinearLayout linear2;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private EditText code;
	private TextView textview4;
	private EditText password;
	private LinearLayout login;
	private TextView textview5;
	
	/**
	 * Reused intent; its class and flags are set just before StartActivity is launched.
	 */
	private Intent intent = new Intent();
	private SharedPreferences user;
	private RequestNetwork r;
	private RequestNetwork.RequestListener _r_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.loginpage);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		header = findViewById(R.id.header);
		linear2 = findViewById(R.id.linear2);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		code = findViewById(R.id.code);
		textview4 = findViewById(R.id.textview4);
		password = findViewById(R.id.password);
		login = findViewById(R.id.login);
		textview5 = findViewById(R.id.textview5);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		r = new RequestNetwork(this);
		
		// Reads _r_request_listener at tap time, after initialize has assigned it below.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(login);
				if (code.getText().toString().equals("")) {
					code.setError("اكتب كود الحساب");
				}
				else {
					if (password.getText().toString().equals("")) {
						password.setError("اكتب كلمة المرور");
					}
					else {
						SketchwareUtil.hideKeyboard(getApplicationContext());
						remap = new HashMap<>();
						remap.put("custom_id", code.getText().toString());
						remap.put("password", password.getText().toString());
						r.setParams(remap, RequestNetworkController.REQUEST_PARAM);
						r.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/login.php", "", _r_request_listener);
					}
				}
			}
		});
		
		_r_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// Nested JSON objects come back as maps, which the cast of data relies on. success
				// is compared as text, so a boolean true and the string "true" both pass.
				mapstate = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				if (mapstate.get("success").toString().equals("true")) {
					map = new HashMap<>((Map<String, Object>) mapstate.get("data"));
					// Every value goes through _text, so whole numbers are stored without ".0",
					// and a field absent from data is stored as an empty string.
					user.edit().putString("id", _text(map.get("custom_id"))).commit();
					user.edit().putString("name", _text(map.get("name"))).commit();
					user.edit().putString("en_name", _text(map.get("en_name"))).commit();
					user.edit().putString("caracter", _text(map.get("caracter"))).commit();
					user.edit().putString("points", _text(map.get("points"))).commit();
					user.edit().putString("coins", _text(map.get("coins"))).commit();
					user.edit().putString("admin", _text(map.get("admin"))).commit();
					// These two values are not taken from the reply; every login resets mainpoints
					// to "0" and titlenamepos to "-1".
					user.edit().putString("mainpoints", "0").commit();
					user.edit().putString("titlenamepos", "-1").commit();
					intent.setClass(getApplicationContext(), StartActivity.class);
					// CLEAR_TASK with NEW_TASK clears the task before StartActivity starts, so
					// back from it does not return to an old screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				else {
					TastyToast.makeText(getApplicationContext(), mapstate.get("message").toString(), TastyToast.LENGTH_LONG, TastyToast.ERROR);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
	}
	
	private void initializeLogic() {
		float d = getResources().getDisplayMetrics().density;
		
		GradientDrawable hdr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF0EA5E9, 0xFF2563EB});
		// x,y radius pairs run top-left, top-right, bottom-right, bottom-left, so only the bottom
		// corners are rounded, by 32 dp.
		hdr.setCornerRadii(new float[]{0,0, 0,0, 32*d,32*d, 32*d,32*d});
		header.setBackground(hdr);
		
		GradientDrawable card = new GradientDrawable();
		card.setColor(0xFFFFFFFF);
		card.setCornerRadius(24 * d);
		linear2.setBackground(card);
		linear2.setElevation(10 * d);
		
		GradientDrawable codeBg = new GradientDrawable();
		codeBg.setColor(0xFFF8FAFC);
		codeBg.setCornerRadius(16 * d);
		codeBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		// The code and password fields get the same look from two separate drawables, so the two
		// views share no background object.
		code.setBackground(codeBg);
		
		GradientDrawable passBg = new GradientDrawable();
		passBg.setColor(0xFFF8FAFC);
		passBg.setCornerRadius(16 * d);
		passBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		password.setBackground(passBg);
		
		GradientDrawable loginBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF0EA5E9, 0xFF2563EB});
		loginBg.setCornerRadius(16 * d);
		login.setBackground(loginBg);
		login.setElevation(6 * d);
		
		getWindow().setStatusBarColor(0xFF0EA5E9);
	}
	
	/**
	 * Scales the view from 90% to full size in 300 ms, around half its width and 70% of its
	 * height, and keeps the end state.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	/**
	 * null gives "", a fraction such as 2.5 keeps "2.5", and other values use toString.
	 */
	public String _text(final Object _value) {
		// Gson reads JSON numbers as Double: a whole 120.0 is stored as "120".
		if (_value == null) {
			return "";
		}
		if (_value instanceof Double && ((Double) _value) == Math.floor((Double) _value)) {
			return String.valueOf(((Double) _value).longValue());
		}
		return _value.toString();
	}
}
