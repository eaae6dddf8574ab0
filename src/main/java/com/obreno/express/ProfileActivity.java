/*
 * Runs the player profile screen. It fills the header from the "user" preferences, picks the
 * player's title from the bundled titles.json by comparing stored points with each entry's
 * threshold, and switches between three panels: tournaments, achievements and title. The
 * tournament list comes from the backend on first use. The achievement list is parsed from JSON
 * kept in the "completion" preferences. Any pending "mainpoints" balance is sent to the points
 * endpoint and reset to "0" once the server confirms. Tapping a tournament row opens a dialog that
 * either starts MainActivity, after writing the round settings into "jumper" and marking the
 * tournament in "settings", or opens FirstsActivity to show its winners.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * The activity reuses the single Intent field i for every navigation, so extras put on it by an
 * earlier click are still present when it is reused.
 */
public class ProfileActivity extends AppCompatActivity {
	
	private HashMap<String, Object> tourparams = new HashMap<>();
	private HashMap<String, Object> tourres = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> k = new HashMap<>();
	/**
	 * Index into mapa of the title the player has reached. _gettitle resets it to -1, and -1 means
	 * no threshold was reached.
	 */
	private double postitle = 0;
	private String jsons = "";
	private HashMap<String, Object> mappoints = new HashMap<>();
	private HashMap<String, Object> pointsres = new HashMap<>();
	/**
	 * Holds the fetched tournaments. While it is empty, each tap on the tournaments tab sends the
	 * request again; once it has entries, the tab reuses them.
	 */
	private ArrayList<HashMap<String, Object>> toures = new ArrayList<>();
	private ArrayList<String> strcomp = new ArrayList<>();
	/**
	 * Holds the parsed achievements. While it is empty, the achievements tab parses the stored
	 * JSON again on each tap.
	 */
	private ArrayList<HashMap<String, Object>> complist = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> mapa = new ArrayList<>();
	private Intent i = new Intent();
	
	private LinearLayout linear5;
	private LinearLayout linear7;
	private CircleImageView circleimageview1;
	private LinearLayout linear1;
	private LinearLayout linear6;
	private ImageView imageview1;
	private LinearLayout linear8;
	private TextView coins;
	private ImageView imageview2;
	private TextView textview1;
	private LinearLayout linear9;
	private LinearLayout linear13;
	private LinearLayout wins;
	private LinearLayout tournament;
	private LinearLayout title;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private ImageView imageview3;
	private TextView textview4;
	private TextView coin;
	private ImageView imageview4;
	private TextView textview5;
	private TextView points;
	private ImageView imageview5;
	private TextView textview7;
	private TextView rank;
	private LinearLayout linear14;
	private LinearLayout linear15;
	private LinearLayout linear16;
	private TextView textview9;
	private TextView textview10;
	private TextView textview11;
	private RecyclerView recyclerview2;
	private RecyclerView recyclerview1;
	private ImageView titleimage;
	private TextView mytitle;
	private ImageView imageview7;
	private TextView textview13;
	
	private RequestNetwork tournaments;
	private RequestNetwork.RequestListener _tournaments_request_listener;
	private SharedPreferences user;
	private SharedPreferences jumper;
	private SharedPreferences completion;
	private SharedPreferences settings;
	private RequestNetwork addpoints;
	private RequestNetwork.RequestListener _addpoints_request_listener;
	/**
	 * Holds the sample id returned by SoundPool.load. It is cast back to int when played.
	 */
	private double winso = 0;
	private SoundPool sound;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.profile);
		// initialize must run before initializeLogic, because initializeLogic reads the views and
		// preference objects that initialize assigns.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear5 = findViewById(R.id.linear5);
		linear7 = findViewById(R.id.linear7);
		circleimageview1 = findViewById(R.id.circleimageview1);
		linear1 = findViewById(R.id.linear1);
		linear6 = findViewById(R.id.linear6);
		imageview1 = findViewById(R.id.imageview1);
		linear8 = findViewById(R.id.linear8);
		coins = findViewById(R.id.coins);
		imageview2 = findViewById(R.id.imageview2);
		textview1 = findViewById(R.id.textview1);
		linear9 = findViewById(R.id.linear9);
		linear13 = findViewById(R.id.linear13);
		wins = findViewById(R.id.wins);
		tournament = findViewById(R.id.tournament);
		title = findViewById(R.id.title);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		linear12 = findViewById(R.id.linear12);
		imageview3 = findViewById(R.id.imageview3);
		textview4 = findViewById(R.id.textview4);
		coin = findViewById(R.id.coin);
		imageview4 = findViewById(R.id.imageview4);
		textview5 = findViewById(R.id.textview5);
		points = findViewById(R.id.points);
		imageview5 = findViewById(R.id.imageview5);
		textview7 = findViewById(R.id.textview7);
		rank = findViewById(R.id.rank);
		linear14 = findViewById(R.id.linear14);
		linear15 = findViewById(R.id.linear15);
		linear16 = findViewById(R.id.linear16);
		textview9 = findViewById(R.id.textview9);
		textview10 = findViewById(R.id.textview10);
		textview11 = findViewById(R.id.textview11);
		recyclerview2 = findViewById(R.id.recyclerview2);
		recyclerview1 = findViewById(R.id.recyclerview1);
		titleimage = findViewById(R.id.titleimage);
		mytitle = findViewById(R.id.mytitle);
		imageview7 = findViewById(R.id.imageview7);
		textview13 = findViewById(R.id.textview13);
		// Each preference store is opened in private mode, so only this app can read it.
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		tournaments = new RequestNetwork(this);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		completion = getSharedPreferences("completion", Activity.MODE_PRIVATE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		addpoints = new RequestNetwork(this);
		
		// The avatar tap always plays the press animation, but it opens AdminActivity only when
		// the stored "admin" value is exactly "true".
		circleimageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(circleimageview1);
				if (user.getString("admin", "").equals("true")) {
					i.setClass(getApplicationContext(), AdminActivity.class);
					startActivity(i);
				}
			}
		});
		
		// Opens profile editing and adds the "settingss" extra to the shared Intent.
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				i.setClass(getApplicationContext(), UpdateProfileActivity.class);
				i.putExtra("settingss", "settingss");
				startActivity(i);
			}
		});
		
		// Each of the three tab handlers first greys all three labels and then colours only the
		// chosen one, so exactly one label stays highlighted. It also shows exactly one of the
		// tournament, wins and title containers.
		linear14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				textview9.setTextColor(0xFF90A4AE);
				textview10.setTextColor(0xFF90A4AE);
				textview11.setTextColor(0xFF90A4AE);
				textview9.setTextColor(0xFF645AED);
				tournament.setVisibility(View.VISIBLE);
				wins.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				// The request sends the stored user id as a query parameter. The reply is handled
				// asynchronously by _tournaments_request_listener, which is assigned further down
				// in initialize, before any click can fire.
				if (toures.size() == 0) {
					tourparams = new HashMap<>();
					tourparams.put("user_custom_id", user.getString("id", ""));
					tournaments.setParams(tourparams, RequestNetworkController.REQUEST_PARAM);
					tournaments.startRequestNetwork("GET", "https://app-backend.example/my_tournaments.php", "", _tournaments_request_listener);
				}
			}
		});
		
		linear15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				textview9.setTextColor(0xFF90A4AE);
				textview10.setTextColor(0xFF90A4AE);
				textview11.setTextColor(0xFF90A4AE);
				textview10.setTextColor(0xFF645AED);
				tournament.setVisibility(View.GONE);
				wins.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
				// When the "completion" preferences have no "all" entry, a message is shown and
				// complist stays empty, so the check runs again on the next tap.
				if (complist.size() == 0) {
					if (completion.getString("all", "").equals("")) {
						SketchwareUtil.showMessage(getApplicationContext(), "ليس لديك اي انجازات");
					}
					else {
						// The stored value must be a JSON array of objects. Each object needs
						// "name" and "url" keys for Recyclerview2Adapter.
						complist = new Gson().fromJson(completion.getString("all", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						recyclerview2.setAdapter(new Recyclerview2Adapter(complist));
						recyclerview2.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
					}
				}
			}
		});
		
		// The title panel needs no loading, because _gettitle already filled it during
		// initializeLogic.
		linear16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				textview9.setTextColor(0xFF90A4AE);
				textview10.setTextColor(0xFF90A4AE);
				textview11.setTextColor(0xFF90A4AE);
				textview11.setTextColor(0xFF645AED);
				tournament.setVisibility(View.GONE);
				wins.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
			}
		});
		
		// Builds a two-choice dialog from the settings layout. Both choices open MatchActivity and
		// finish this screen. The "en" choice also adds creat=true.
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(imageview7);
				final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();
				
				View sheet=getLayoutInflater().inflate(R.layout.settings, null);
				dialog.setView(sheet);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(true);
				
				LinearLayout box = sheet.findViewById(R.id.linear1);
				LinearLayout ar = sheet.findViewById(R.id.ar);
				LinearLayout en = sheet.findViewById(R.id.en);
				LinearLayout l = sheet.findViewById(R.id.linear2);
				TextView q = sheet.findViewById(R.id.textview1);
				TextView n = sheet.findViewById(R.id.textview4);
				TextView m = sheet.findViewById(R.id.textview9);
				
				q.setText("هل تريد إنشاء تحدي جديد ام الدخول لتحدي"); 
				m.setText("الدخول لتحدي");
				n.setText("إنشاء جديد");
				
				ar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						i.setClass(getApplicationContext(), MatchActivity.class);
						startActivity(i);
						finish();
					}
				});
				en.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						i.setClass(getApplicationContext(), MatchActivity.class);
						i.putExtra("creat", "true");
						startActivity(i);
						finish();
					}
				});
				// Sizes are given in dp and multiplied by the screen density. At density 2.0 the
				// 26dp corner becomes 52px, and the 1.5dp stroke becomes (int)3.0 = 3px. At
				// density 1.0 the cast truncates the stroke from 1.5 to 1px.
				float density = getResources().getDisplayMetrics().density;
				android.graphics.drawable.GradientDrawable boxbg = new android.graphics.drawable.GradientDrawable();
				boxbg.setColor(0xFFFFFFFF);
				boxbg.setCornerRadius(26 * density);
				boxbg.setStroke((int) (1.5f * density), 0xFFE2E8F0);
				box.setBackground(boxbg);
				box.setElevation(12 * density);
				
			View iconBox = sheet.findViewById(R.id.settings_icon_box);
			// The icon box is only styled when the inflated layout contains it. findViewById
			// returns null otherwise.
			if (iconBox != null) {
				android.graphics.drawable.GradientDrawable iconBg = new android.graphics.drawable.GradientDrawable();
				iconBg.setColor(0xFFF3E8FF);
				iconBg.setCornerRadius(24 * density);
				iconBox.setBackground(iconBg);
			}
			android.graphics.drawable.GradientDrawable enBg = new android.graphics.drawable.GradientDrawable();
			enBg.setColor(0xFFF3E8FF);
			enBg.setCornerRadius(16 * density);
			enBg.setStroke((int) (1.5f * density), 0xFFDDD6FE);
			en.setBackground(enBg);
			n.setTextColor(0xFF6D28D9);

			// The primary button gets a left-to-right gradient between two colours instead of a
			// flat fill.
			android.graphics.drawable.GradientDrawable arBg = new android.graphics.drawable.GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{0xFF8B5CF6, 0xFF6D28D9}
			);
			arBg.setCornerRadius(16 * density);
			ar.setBackground(arBg);
			ar.setElevation(4 * density);
			m.setTextColor(0xFFFFFFFF);
			q.setTextColor(0xFF0F172A);
			
				dialog.show();
				
			}
		});
		
		// The reply must be a JSON object with a "success" value. On success it also needs a
		// "tournaments" array; otherwise it needs a "message" to show.
		_tournaments_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				tourres = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				if (tourres.get("success").toString().equals("true")) {
					// Gson first parses the nested array as generic objects. Writing it back to
					// JSON and parsing it again turns it into a typed list of maps that the
					// adapter can index.
					String tournamentsJson = new Gson().toJson(tourres.get("tournaments"));
					toures = new Gson().fromJson(tournamentsJson, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					// The server's order is reversed before display, so the last entry returned
					// appears at the top.
					Collections.reverse(toures);
					recyclerview1.setAdapter(new Recyclerview1Adapter(toures));
					recyclerview1.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), tourres.get("message").toString());
				}
			}
			
			// A failed connection shows an error toast and leaves toures empty, so the next tab
			// tap retries.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				TastyToast.makeText(getApplicationContext(), "فشل اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
		
		// Confirms the upload of pending points. Resetting "mainpoints" to "0" on success stops
		// initializeLogic from sending the same amount again.
		_addpoints_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				pointsres = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				if (pointsres.get("success").toString().equals("true")) {
					user.edit().putString("mainpoints", "0").commit();
				}
			}
			
			// Failures are ignored, so "mainpoints" keeps its value and is sent again the next
			// time initializeLogic runs.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	/**
	 * Runs once per onCreate, after initialize has bound the views and preferences.
	 */
	private void initializeLogic() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(0xFF645AED);
		// A SoundPool with a maximum of one stream. Loading starts here, and _gettitle plays the
		// sample only once loading reports completion.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		winso = sound.load(getApplicationContext(), R.raw.winner, 1);
		GradientDrawable back5 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{
				Color.parseColor("#ffffff"),Color.parseColor("#ffffff")});
		// The radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left.
		// Only the two top corners are rounded, to 56px.
		back5.setCornerRadii(new float[]{56,56,56,56, 0,0,0,0});
		back5.setStroke(0, Color.parseColor("#000000"));
		linear6.setElevation(44);
		linear6.setBackground(back5);
		
		GradientDrawable b = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{
				Color.parseColor("#ffffff"),Color.parseColor("#ffffff")});
		b.setCornerRadii(new float[]{70,70,70,70, 0,0,0,0});
		b.setStroke(0, Color.parseColor("#000000"));
		linear1.setElevation(5);
		linear1.setBackground(b);
		// This anonymous GradientDrawable subclass sets corner radius a, stroke width b, stroke
		// colour c and fill colour d, then returns itself. The same helper is used throughout the
		// file.
		linear9.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
			setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(30, 1, 0xFF645AED, 0xFF645AED));
		
		textview11.setTextColor(0xFF645AED);
		circleimageview1.setTranslationZ(50);
		imageview7.setTranslationZ(50);
		coins.setText(user.getString("coins", ""));
		coin.setText(user.getString("coins", ""));
		points.setText(user.getString("points", ""));
		textview1.setText(user.getString("en_name", ""));
		// The avatar drawable is looked up by the name stored under "caracter". getIdentifier
		// returns 0 when no drawable has that name.
		circleimageview1.setImageResource(getResources().getIdentifier(user.getString("caracter", ""), "drawable", getPackageName()));
		tournament.setVisibility(View.GONE);
		wins.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		_gettitle();
		// Requires "mainpoints" to hold a numeric string. Only a positive balance is sent, as
		// "coins" together with the user's custom_id.
		if (Double.parseDouble(user.getString("mainpoints", "")) > 0) {
			mappoints = new HashMap<>();
			mappoints.put("custom_id", user.getString("id", ""));
			mappoints.put("coins", user.getString("mainpoints", ""));
			addpoints.setParams(mappoints, RequestNetworkController.REQUEST_PARAM);
			addpoints.startRequestNetwork("GET", "https://app-backend.example/points.php", "", _addpoints_request_listener);
		}
	}
	
	/**
	 * Releases the SoundPool created in initializeLogic, freeing its loaded sample.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	/**
	 * Scales the view from 90% to full size over 300 ms. The pivot is the horizontal centre and
	 * 70% of the height. fillAfter keeps the final full-size state once the animation ends.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scaleAnim = new android.view.animation.ScaleAnimation(
        0.9f, 1.0f, 0.9f, 1.0f,
        android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
        android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f); 
        scaleAnim.setDuration(300); 
        scaleAnim.setFillAfter(true);
        _view.startAnimation(scaleAnim);
	}
	
	
	/**
	 * Reads titles.json line by line into one string and parses it as an array of objects with
	 * "points", "title" and "img" keys. It then updates the title panel and, when the reached
	 * title changed, saves the new index and shows a congratulation dialog.
	 */
	public void _gettitle() {
		postitle = -1;
		StringBuilder sb = new StringBuilder();
		try {
			InputStream inputStream = getAssets().open("titles.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			inputStream.close();
		} catch (IOException e) {
			sb.append("خطأ في قراءة الملف: " + e.getMessage());
		}
		jsons = sb.toString();
		mapa = new Gson().fromJson(jsons, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		// Each entry whose threshold is at or below the player's points overwrites postitle, so
		// the last qualifying index wins. With thresholds 0, 100 and 500 and 250 points, indices 0
		// and 1 qualify, so postitle becomes 1.
		for(int i = 0; i < mapa.size(); i++) {
			if (Double.parseDouble(user.getString("points", "")) > Double.parseDouble(mapa.get(i).get("points").toString())|| Double.parseDouble(mapa.get(i).get("points").toString()) == Double.parseDouble(user.getString("points", ""))) {
				postitle = i;
			}
		}
		// With no qualifying entry, the title image is hidden and a prompt to play is shown
		// instead.
		if (postitle > -1) {
			mytitle.setText(mapa.get((int)postitle).get("title").toString());
			titleimage.setImageResource(getResources().getIdentifier(mapa.get((int)postitle).get("img").toString(), "drawable", getPackageName()));
		}
		else {
			titleimage.setVisibility(View.GONE);
			mytitle.setText("ليس لديك القاب العب واحصل على لقب ");
		}
		// Requires "titlenamepos" to hold a numeric string. The dialog and sound only fire when
		// the reached index differs from the saved one, and the new index is saved first, so each
		// new title is celebrated once.
		if (postitle > -1 && postitle != Double.parseDouble(user.getString("titlenamepos", ""))) {
			user.edit().putString("titlenamepos", String.valueOf((long)(postitle))).commit();
			// The sound was loaded just before this call, so it plays once its loading completes.
			sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool _soundPool, int _sampleId, int _status) {
					sound.play((int)winso, 1, 1, 1, 0, 1);
				}
			});
			final AlertDialog d = new AlertDialog.Builder(ProfileActivity.this).create();
			View dv = getLayoutInflater().inflate(R.layout.readydialog, null);
			
			d.setView(dv);
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
			// The celebration dialog cannot be cancelled with the back key or an outside tap. Only
			// its button dismisses it.
			d.setCancelable(false);
			LinearLayout box = dv.findViewById(R.id.linear1);
			LinearLayout back = dv.findViewById(R.id.back);
			TextView text=dv.findViewById(R.id.textview1);
			TextView text2=dv.findViewById(R.id.text);
			ImageView image = dv.findViewById(R.id.imageview1);
			image.setImageResource(getResources().getIdentifier(mapa.get((int)postitle).get("img").toString(), "drawable", getPackageName()));
			text.setText("مبروك لقد حصلت على لقب  ".concat(mapa.get((int)postitle).get("title").toString()));
			text2.setText("موافق");
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss(); 
				}
			});
			
			box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFFFFFFFF, 0xFFFFFFFF));
			
			back.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFF0077B6, 0xFF0077B6));
			d.show();
		}
	}
	
	
	/**
	 * Lists achievements from complist. Each row shows the entry's "name" with the status badge
	 * hidden, and a tap opens the entry's "url" with ACTION_VIEW.
	 */
	public class Recyclerview2Adapter extends RecyclerView.Adapter<Recyclerview2Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview2Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public Recyclerview2Adapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.exam_result, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout linear1 = _view.findViewById(R.id.linear1);
			LinearLayout linear3 = _view.findViewById(R.id.linear3);
			TextView textview2 = _view.findViewById(R.id.textview2);
			LinearLayout linear2 = _view.findViewById(R.id.linear2);
			TextView textview1 = _view.findViewById(R.id.textview1);
			TextView win = _view.findViewById(R.id.win);
			
			textview1.setText(_data.get(_position).get("name").toString());
			linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFF645AED, 0xFF645AED));
			textview1.setTextColor(0xFFFFFFFF);
			textview2.setVisibility(View.GONE);
			linear3.setVisibility(View.GONE);
			
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The URL passes through the shared Intent's "url" extra and is read straight
					// back to build the ACTION_VIEW intent.
					i.putExtra("url", _data.get(_position).get("url").toString());
					startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(i.getStringExtra("url"))));
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
	
	/**
	 * Lists tournaments from toures. Each item needs "name", "open" and "status"; the row's click
	 * dialog also reads "info", "time", "question_count", "level" and "tournament_custom_id".
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public Recyclerview1Adapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.exam_result, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout linear1 = _view.findViewById(R.id.linear1);
			LinearLayout linear3 = _view.findViewById(R.id.linear3);
			TextView textview2 = _view.findViewById(R.id.textview2);
			LinearLayout linear2 = _view.findViewById(R.id.linear2);
			TextView textview1 = _view.findViewById(R.id.textview1);
			TextView win = _view.findViewById(R.id.win);
			
			textview1.setText(_data.get(_position).get("name").toString());
			textview1.setTextColor(0xFFFFFFFF);
			win.setTextColor(0xFFFFFFFF);
			linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
				setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFF645AED, 0xFF645AED));
			textview2.setVisibility(View.GONE);
			// Badge states: open "true" with status "available" shows green "open", open "true"
			// with another status shows green "soon", and any other open value shows red "ended".
			if (_data.get(_position).get("open").toString().equals("true")) {
				linear3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
					setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFF7ED321, 0xFF7ED321));
				if (_data.get(_position).get("status").toString().equals("available")) {
					win.setText("مفتوحة");
				}
				else {
					win.setText("قريباً");
				}
			}
			else {
				linear3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
					setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFFD0021B, 0xFFD0021B));
				win.setText("انتهت");
			}
			
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_clickAnimation(linear1);
					final AlertDialog d = new AlertDialog.Builder(ProfileActivity.this).create();
					View dv = getLayoutInflater().inflate(R.layout.readydialog, null);
					
					d.setView(dv);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
					d.setCancelable(true);
					LinearLayout box = dv.findViewById(R.id.linear1);
					LinearLayout back = dv.findViewById(R.id.back);
					TextView text=dv.findViewById(R.id.textview1);
					TextView text2=dv.findViewById(R.id.text);
					ImageView image = dv.findViewById(R.id.imageview1);
					
					// The dialog text follows the same three states as the badge. An open
					// tournament that is not yet available shows the server's "info" text.
					if (_data.get(_position).get("open").toString().equals("true")) {
						if (_data.get(_position).get("status").toString().equals("available")) {
							text.setText("البطولة مفتوحة الأن هل تريد الدخول الأن ؟\n"
							+"اذا ضغط على موافق لن يمكنك الدخول مرة اخرى ");
						}
						else {
							text.setText(_data.get(_position).get("info").toString());
						}
						text2.setText("موافق");
					}
					else {
						text.setText("تم انتهاء هذه البطولة يمكنك رؤية الفائزين ");
						text2.setText("عرض الأوائل");
					}
					
					image.setImageResource(R.drawable.file_00000000b42c81f489b716650b750563);
					
					box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
						setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFFFFFFFF, 0xFFFFFFFF));
					
					back.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) {
						setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xFF645AED, 0xFF645AED));
					
					text2.setTextColor(0xFFFFFFFF);
					
					back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button repeats the state check. Available opens the round, an
							// open tournament that is not yet available just closes the dialog,
							// and an ended one opens FirstsActivity with the tournament's id and
							// name.
							if (_data.get(_position).get("open").toString().equals("true")) {
								if (_data.get(_position).get("status").toString().equals("available")) {
									// A tournament counts as entered once its custom id exists as
									// a key in "settings". The stored value is ignored, which is
									// why an empty string is enough.
									if (settings.contains(_data.get(_position).get("tournament_custom_id").toString())) {
										SketchwareUtil.showMessage(getApplicationContext(), "لا يمكنك دخول البطولة مرة اخرى ");
									}
									else{
										jumper.edit().putString("time", _data.get(_position).get("time").toString()).commit();
										jumper.edit().putString("count", _data.get(_position).get("question_count").toString()).commit();
										// The level is parsed as a double and cast to long, so a
										// value such as "3.0" is stored as "3".
										jumper.edit().putString("level", String.valueOf((long)(Double.parseDouble(_data.get(_position).get("level").toString())))).commit();
										i.setClass(getApplicationContext(), MainActivity.class);
										// The tournament is marked as entered before MainActivity
										// starts, so re-entry is blocked even if the round is left
										// early.
										settings.edit().putString(_data.get(_position).get("tournament_custom_id").toString(), "").commit();
										i.putExtra("id", _data.get(_position).get("tournament_custom_id").toString());
										i.putExtra("tournament", _data.get(_position).get("open").toString());
										startActivity(i);
										finish();
									}
								}
								else {
									d.dismiss();
								}
							}
							else {
								i.setClass(getApplicationContext(), FirstsActivity.class);
								i.putExtra("id", _data.get(_position).get("tournament_custom_id").toString());
								i.putExtra("name", _data.get(_position).get("name").toString());
								startActivity(i);
							}
						}
					});
					d.show();
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	
	/**
	 * Both bounds are included. For min 1 and max 6, nextInt(6) yields 0 to 5, and adding 1 gives
	 * 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	
	/**
	 * Returns only the positions whose checked flag is true, in the order the sparse array stores
	 * them, each converted to a double.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts a dp value to pixels using the current display metrics. For example, 10dp at
	 * density 2.0 gives 20.0.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
