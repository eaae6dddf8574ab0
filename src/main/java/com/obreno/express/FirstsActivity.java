/*
 * Shows the top three finishers of a tournament as a podium and rewards the current user if they
 * are among them. After the views are bound and styled, one GET request sends the tournament id
 * from the launching intent. Its listener parses the reply, fills the three podium cards and
 * compares each winner's en_name with the stored user. On a match it shows a toast, credits points
 * and coins once per certificate, records the certificate in the "completion" preferences and
 * fires a confetti burst. A progress dialog stays up from the request until the response or a
 * failure arrives.
 */
package com.obreno.express;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FirstsActivity extends AppCompatActivity {
	
	/**
	 * Holds the whole parsed response; it is replaced on every response and read for the
	 * "success", "winners" and "message" keys.
	 */
	private HashMap<String, Object> data = new HashMap<>();
	/**
	 * Holds the certificate value of the last winner entry that matched the current user; it is
	 * only written here.
	 */
	private String cer = "";
	private HashMap<String, Object> other = new HashMap<>();
	
	/**
	 * Winners in rank order: index 0 is first place. Both _set and the reward loop read indexes 0
	 * to 2, so a response needs at least three winners.
	 */
	private ArrayList<HashMap<String, Object>> list_users = new ArrayList<>();
	/**
	 * Certificate values already rewarded, kept as JSON under the "list" key of the completion
	 * preferences; it prevents a second payout for the same certificate.
	 */
	private ArrayList<String> certifi = new ArrayList<>();
	/**
	 * Entries of url and name maps mirrored to the "all" key of the completion preferences,
	 * alongside certifi.
	 */
	private ArrayList<HashMap<String, Object>> compllist = new ArrayList<>();
	
	private Intent i = new Intent();
	
	private ScrollView vscroll_leaders;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout podium_cards_wrap;
	private TextView textview1;
	private TextView tv_leaders_sub;
	private LinearLayout linear3;
	private LinearLayout linear9;
	private LinearLayout linear14;
	private LinearLayout linear22;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private ImageView imageview1;
	private CircleImageView circleimageview1;
	private LinearLayout linear7;
	private ImageView imageview2;
	private TextView rank_tag_1;
	private TextView name1;
	private LinearLayout linear8;
	private LinearLayout linear20;
	private ImageView imageview8;
	private TextView points1;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private ImageView imageview3;
	private CircleImageView circleimageview2;
	private LinearLayout linear12;
	private ImageView imageview4;
	private TextView rank_tag_2;
	private TextView name2;
	private LinearLayout linear13;
	private LinearLayout linear19;
	private ImageView imageview7;
	private TextView points2;
	private LinearLayout linear15;
	private LinearLayout linear16;
	private ImageView imageview5;
	private CircleImageView circleimageview3;
	private LinearLayout linear17;
	private ImageView imageview6;
	private TextView rank_tag_3;
	private TextView name3;
	private LinearLayout linear18;
	private LinearLayout linear21;
	private ImageView imageview9;
	private TextView points3;
	
	private FrameLayout confetti_container;
	private ProgressDialog coreprog;
	
	private RequestNetwork r;
	private RequestNetwork.RequestListener _r_request_listener;
	private SharedPreferences user;
	private SharedPreferences completion;
	
	/**
	 * Refers to the same view as confetti_container; it is assigned separately in initializeLogic
	 * and is the one the confetti code uses.
	 */
	FrameLayout confettiContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize must run after setContentView so findViewById can find the views, and before
		// initializeLogic, which styles those views and uses the request object r.
		setContentView(R.layout.firsts);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		confetti_container = findViewById(R.id.confetti_container);
		vscroll_leaders = findViewById(R.id.vscroll_leaders);
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		podium_cards_wrap = findViewById(R.id.podium_cards_wrap);
		textview1 = findViewById(R.id.textview1);
		tv_leaders_sub = findViewById(R.id.tv_leaders_sub);
		linear3 = findViewById(R.id.linear3);
		linear9 = findViewById(R.id.linear9);
		linear14 = findViewById(R.id.linear14);
		linear22 = findViewById(R.id.linear22);
		linear5 = findViewById(R.id.linear5);
		linear6 = findViewById(R.id.linear6);
		imageview1 = findViewById(R.id.imageview1);
		circleimageview1 = findViewById(R.id.circleimageview1);
		linear7 = findViewById(R.id.linear7);
		imageview2 = findViewById(R.id.imageview2);
		rank_tag_1 = findViewById(R.id.rank_tag_1);
		name1 = findViewById(R.id.name1);
		linear8 = findViewById(R.id.linear8);
		linear20 = findViewById(R.id.linear20);
		imageview8 = findViewById(R.id.imageview8);
		points1 = findViewById(R.id.points1);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		imageview3 = findViewById(R.id.imageview3);
		circleimageview2 = findViewById(R.id.circleimageview2);
		linear12 = findViewById(R.id.linear12);
		imageview4 = findViewById(R.id.imageview4);
		rank_tag_2 = findViewById(R.id.rank_tag_2);
		name2 = findViewById(R.id.name2);
		linear13 = findViewById(R.id.linear13);
		linear19 = findViewById(R.id.linear19);
		imageview7 = findViewById(R.id.imageview7);
		points2 = findViewById(R.id.points2);
		linear15 = findViewById(R.id.linear15);
		linear16 = findViewById(R.id.linear16);
		imageview5 = findViewById(R.id.imageview5);
		circleimageview3 = findViewById(R.id.circleimageview3);
		linear17 = findViewById(R.id.linear17);
		imageview6 = findViewById(R.id.imageview6);
		rank_tag_3 = findViewById(R.id.rank_tag_3);
		name3 = findViewById(R.id.name3);
		linear18 = findViewById(R.id.linear18);
		linear21 = findViewById(R.id.linear21);
		imageview9 = findViewById(R.id.imageview9);
		points3 = findViewById(R.id.points3);
		r = new RequestNetwork(this);
		user = getSharedPreferences("user", Context.MODE_PRIVATE);
		completion = getSharedPreferences("completion", Context.MODE_PRIVATE);
		
		// Runs once per request; it dismisses the loading dialog first, so the dialog closes
		// whether or not the reply reports success; a failed request closes it too.
		_r_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				_Custom_Loading(false);
				
				data = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				// The "success" value is compared as text, so both a boolean true and the string
				// "true" in the JSON pass.
				if (data.get("success").toString().equals("true")) {
					{
						// The winners value comes out of Gson as a generic structure, so it is
						// written back to JSON and parsed again to get a typed list of maps.
						String json = new Gson().toJson(data.get("winners"));
						list_users = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					}
					
					_set();
					// The loop index is the rank minus one, so a match at index 1 makes the toast
					// and the record name say rank 2.
					for (int _repeat3 = 0; _repeat3 < 3; _repeat3++) {
						if (list_users.get(_repeat3).get("en_name").toString().equals(user.getString("en_name", ""))) {
							TastyToast.makeText(getApplicationContext(), "مبروك انت فى المركز ".concat(String.valueOf(1 + _repeat3)), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
							// The saved lists are loaded only when "list" is not empty; otherwise
							// the in-memory lists are used, and they start empty.
							if (!completion.getString("list", "").equals("")) {
								certifi = new Gson().fromJson(completion.getString("list", ""), new TypeToken<ArrayList<String>>(){}.getType());
								compllist = new Gson().fromJson(completion.getString("all", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							}
							// A certificate already in certifi gets no second reward, but the
							// toast and confetti still appear each time the screen opens.
							if (!certifi.contains(list_users.get(_repeat3).get("certificate").toString())) {
								certifi.add(list_users.get(_repeat3).get("certificate").toString());
								// Both values are summed as doubles and saved as whole numbers, so
								// "points" must already hold a number. For example, stored "120"
								// plus winner points 50.0 gives "170"; a sum of 170.9 would be
								// saved as "170".
								user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "")) + Double.parseDouble(list_users.get(_repeat3).get("points").toString())))).commit();
								user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "")) + Double.parseDouble(list_users.get(_repeat3).get("points").toString())))).commit();
								other = new HashMap<>();
								other.put("url", list_users.get(_repeat3).get("certificate").toString());
								// The label joins the rank number directly to the "name" extra
								// from the launching intent, so that extra must be present.
								other.put("name", "المركز ".concat(String.valueOf(1 + _repeat3).concat(getIntent().getStringExtra("name"))));
								compllist.add(other);
								// Both lists are saved together with commit, so "list" and "all"
								// always change in the same step.
								completion.edit().putString("list", new Gson().toJson(certifi)).commit();
								completion.edit().putString("all", new Gson().toJson(compllist)).commit();
							}
							cer = list_users.get(_repeat3).get("certificate").toString();
							// Posting defers the burst until the container has been laid out;
							// _showConfetti needs a non-zero height for its random distance.
							confettiContainer.post(() -> _showConfetti());
						}
					}
					} else {
					SketchwareUtil.showMessage(getApplicationContext(), data.get("message").toString());
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_Custom_Loading(false);
				TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
	}
	
	private void initializeLogic() {
		// Densité d'écran pour convertir les dp en px
		float dp = getResources().getDisplayMetrics().density;
		
		// ── Dégradé ambré sur le fond principal (linear2) ──────────
		GradientDrawable bg2 = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR,
			new int[]{0xFFF59E0B, 0xFFD97706});
		// Converts 32 dp to pixels; at density 2.0 this is 64 px.
		float r2 = 32 * dp;
		// The radii come in x and y pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so only the two bottom corners are rounded.
		bg2.setCornerRadii(new float[]{
			0, 0,
			0, 0,
			r2, r2,
			r2, r2
		});
		linear2.setBackground(bg2);
		
		// ── linear3 : podium #1 — blanc + bord ambré ──
		GradientDrawable podiumCard1 = new GradientDrawable();
		podiumCard1.setColor(0xFFFFFFFF);
		podiumCard1.setCornerRadius(22 * dp);
		// The stroke width is cast to int, so fractions of a pixel are dropped; on a density of
		// 1.5, 2 dp gives 3 px.
		podiumCard1.setStroke((int)(2 * dp), 0xFFF59E0B);
		linear3.setBackground(podiumCard1);
		linear3.setElevation(8 * dp);
		
		// ── rank_tag_1 : badge rang 1 — jaune pâle ──
		GradientDrawable tag1bg = new GradientDrawable();
		tag1bg.setColor(0xFFFEF3C7);
		tag1bg.setCornerRadius(10 * dp);
		rank_tag_1.setBackground(tag1bg);
		
		// ── linear20 : points du gagnant #1 ──
		GradientDrawable points1bg = new GradientDrawable();
		points1bg.setColor(0xFFFFFBEB);
		points1bg.setCornerRadius(12 * dp);
		linear20.setBackground(points1bg);
		
		// ── linear9 : podium #2 — blanc + bord argenté + ombre ──
		GradientDrawable podiumCard2 = new GradientDrawable();
		podiumCard2.setColor(0xFFFFFFFF);
		podiumCard2.setCornerRadius(22 * dp);
		// Bord argenté
		podiumCard2.setStroke((int)(1.8f * dp), 0xFF94A3B8);
		linear9.setBackground(podiumCard2);
		linear9.setElevation(6 * dp);
		
		// ── rank_tag_2 : badge rang 2 — gris argenté pâle ───────────
		GradientDrawable tag2bg = new GradientDrawable();
		tag2bg.setColor(0xFFF1F5F9);
		tag2bg.setCornerRadius(10 * dp);
		rank_tag_2.setBackground(tag2bg);
		
		// ── linear19 : points du gagnant #2 — gris très pâle ────────────
		GradientDrawable points2bg = new GradientDrawable();
		points2bg.setColor(0xFFF8FAFC);
		points2bg.setCornerRadius(12 * dp);
		linear19.setBackground(points2bg);
		
		// ── linear14 : podium #3 — blanc + bord ambré foncé ──
		GradientDrawable podiumCard3 = new GradientDrawable();
		podiumCard3.setColor(0xFFFFFFFF); // fond blanc
		podiumCard3.setCornerRadius(22 * dp);
		podiumCard3.setStroke((int)(1.8f * dp), 0xFFD97706); // même ambre que linear2
		linear14.setBackground(podiumCard3);
		linear14.setElevation(5 * dp);
		
		// ── rank_tag_3 : badge rang 3 ──────────────
		GradientDrawable tag3bg = new GradientDrawable();
		tag3bg.setColor(0xFFFFEDD5);
		tag3bg.setCornerRadius(10 * dp);
		rank_tag_3.setBackground(tag3bg);
		
		// ── linear21 : points du gagnant #3 ───────
		GradientDrawable points3bg = new GradientDrawable();
		points3bg.setColor(0xFFFFF7ED);
		points3bg.setCornerRadius(12 * dp);
		linear21.setBackground(points3bg);
		
		// The status bar colour is set again a few lines below, and the last call, to white, is
		// the one that stays.
		getWindow().setStatusBarColor(0xFFF59E0B);
		confettiContainer = findViewById(R.id.confetti_container);
		Window window = getWindow();
		// The translucent flag is cleared and the system-bar flag added so that setStatusBarColor
		// takes effect.
		window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.WHITE);
		// The dialog is shown before the request starts and closes in onResponse or onErrorResponse.
		_Custom_Loading(true);
		// The "id" extra from the launching intent is added to the query, so the intent must carry
		// it.
		r.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/get_patals.php?tournament_custom_id=".concat(getIntent().getStringExtra("id")), "", _r_request_listener);
	}
	
	/**
	 * Launches 300 coloured squares from the bottom centre of the container along random upward
	 * paths, and removes each one when its animation ends.
	 */
	public void _showConfetti() {
		Random random = new Random();
		float centerX = confettiContainer.getWidth()/2f;
		float bottomY = confettiContainer.getHeight();
		
		for (int i = 0; i < 300; i++) {
			final float MIN_ANGLE = 70;
			final float MAX_ANGLE = 110;
			final int MIN_DURATION = 1000;
			final int MAX_DURATION = 1700;
			
			final View view = new View(this);
			int size = random.nextInt(20) + 10;
			view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
			view.setBackgroundColor(
					Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
			);
			view.setX(centerX);
			view.setY(bottomY);
			confettiContainer.addView(view);
			
			// nextInt(40) gives 0 to 39, so the angle is 70 to 109 degrees; 90 goes straight up,
			// and angles above 90 have a negative cosine and drift left.
			double angle = Math.toRadians(MIN_ANGLE + random.nextInt((int)(MAX_ANGLE - MIN_ANGLE)));
			// Distance de projection : entre la moitié et une fois et demie la hauteur du conteneur
			float distance = random.nextInt(confettiContainer.getHeight()) + confettiContainer.getHeight()/2f;
			double deltaX = distance * Math.cos(angle);
			// Screen y grows downward, so the sine is negated to send the pieces up.
			double deltaY = -distance * Math.sin(angle);
			// Durations range from 1000 to 1699 ms, and the spin added below ranges from -720 to
			// 719 degrees.
			int duration = MIN_DURATION + random.nextInt(MAX_DURATION - MIN_DURATION);
			
			view.animate()
					.x((float)(centerX + deltaX))
					.y((float)(bottomY + deltaY))
					.rotationBy(random.nextInt(1440) - 720)
					.setDuration(duration)
					.withEndAction(() -> confettiContainer.removeView(view))
					.start();
		}
	}
	
	
	/**
	 * Copies name, points and avatar of the first three list_users entries into the matching
	 * podium views.
	 */
	public void _set() {
		name1.setText(list_users.get(0).get("en_name").toString());
		name2.setText(list_users.get(1).get("en_name").toString());
		name3.setText(list_users.get(2).get("en_name").toString());
		// Points are parsed as doubles and shown as whole numbers, so 50.0 shows as "50".
		points1.setText(String.valueOf((long)(Double.parseDouble(list_users.get(0).get("points").toString()))));
		points2.setText(String.valueOf((long)(Double.parseDouble(list_users.get(1).get("points").toString()))));
		points3.setText(String.valueOf((long)(Double.parseDouble(list_users.get(2).get("points").toString()))));
		// A "caracter" of "0" selects the default avatar; any other value is looked up as a
		// drawable name in this package, and getIdentifier returns 0 when no drawable has that
		// name.
		if (list_users.get(0).get("caracter").toString().equals("0")) {
			circleimageview1.setImageResource(R.drawable.profile_1);
		}
		else {
			circleimageview1.setImageResource(getResources().getIdentifier(list_users.get(0).get("caracter").toString(), "drawable", getPackageName()));
		}
		if (list_users.get(1).get("caracter").toString().equals("0")) {
			circleimageview2.setImageResource(R.drawable.profile_1);
		}
		else {
			circleimageview2.setImageResource(getResources().getIdentifier(list_users.get(1).get("caracter").toString(), "drawable", getPackageName()));
		}
		if (list_users.get(2).get("caracter").toString().equals("0")) {
			circleimageview3.setImageResource(R.drawable.profile_1);
		}
		else {
			circleimageview3.setImageResource(getResources().getIdentifier(list_users.get(2).get("caracter").toString(), "drawable", getPackageName()));
		}
	}
	
	
	/**
	 * Passing true shows the dialog and false closes it. The dialog is built once and reused, and
	 * it cannot be cancelled by the user.
	 */
	public void _Custom_Loading(final boolean _status) {
		if (_status) {
			if (coreprog == null) {
				coreprog = new ProgressDialog(FirstsActivity.this);
				coreprog.setCancelable(false);
				coreprog.setCanceledOnTouchOutside(false);
				coreprog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A colour of 0 makes the window background fully transparent, so only the rounded
				// custom layout shows.
				coreprog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			coreprog.setMessage(null);
			coreprog.show();
			// The layout is inflated anew and set as content on every show, so each display gets a
			// fresh view.
			View inflate = getLayoutInflater().inflate(R.layout.custom_dialog,null);
			LinearLayout linear_base = inflate.findViewById(R.id.linear_base);
			GradientDrawable gd = new GradientDrawable();
			// Set the color "#ffffff" as a solid fill
			gd.setColor(Color.parseColor("#FFFFFF"));
			// The radius is 100 raw pixels, not dp, so it looks different from one screen density
			// to another.
			gd.setCornerRadius(100f);
			linear_base.setBackground(gd);
			coreprog.setContentView(inflate);
		}
		else {
			if (coreprog != null) {
				coreprog.dismiss();
			}
		}
	}
	
	
	public void _clickAnimation (final View _view) {
		// Scales from 90 to 100 percent around a pivot at the horizontal centre and 70 percent of
		// the height; fillAfter keeps the full-size end state.
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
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
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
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
	
	@Deprecated
	public float getDip(int _input){
		// Converts a dp value to pixels with the current display metrics; at density 3.0, an input
		// of 10 gives 30.0.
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
