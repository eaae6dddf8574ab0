/*
 * Runs one timed round of numeric questions, shown as a three-column grid of cards and answered
 * with an on-screen digit pad. After a short delay, rows are loaded from a local database using
 * the level and count stored in preferences. They are copied into display maps that carry answer,
 * status and highlight keys, and the inner adapter binds them; its bind step also wires the pad
 * and delete keys to whichever question the shared index points at. A countdown parsed from a
 * stored "m:ss" value runs on a Timer and posts each tick to the UI thread. Each answer advances
 * the index through _indexer, which ends the round with the win or lose dialog, or hands the score
 * to the match screen when a player extra is present.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * One Timer thread shared by every countdown task; it is cancelled only in onDestroy, while
     * single tasks are cancelled through time.
     */
    private Timer _timer = new Timer();

    private LinearLayout linear1;
    private LinearLayout linear11;
    private LinearLayout linear10;
    private LinearLayout linear2;
    private LinearLayout timer_pill_box;
    private LinearLayout linear12;
    private ImageView imageview4;
    private TextView textview1;
    private TextView textview16;
    private RecyclerView recyclerview1;
    private LinearLayout linear;
    private LinearLayout linear13;
    private LinearLayout linear18;
    private LinearLayout linear23;
    private LinearLayout linear17;
    private LinearLayout linear22;
    private LinearLayout btn1;
    private LinearLayout btn2;
    private LinearLayout btn3;
    private LinearLayout delete;
    private TextView textview2;
    private TextView textview3;
    private TextView textview4;
    private ImageView imageview2;
    private LinearLayout btn4;
    private LinearLayout btn5;
    private LinearLayout btn6;
    private LinearLayout del;
    private TextView textview6;
    private TextView textview7;
    private TextView textview8;
    private TextView textview14;
    private LinearLayout btn7;
    private LinearLayout btn8;
    private LinearLayout btn9;
    private LinearLayout btn0;
    private TextView textview10;
    private TextView textview11;
    private TextView textview12;
    private TextView textview15;
    private LinearLayout bointslinear;
    private TextView points;
    private TextView text;

    private HashMap<String, Object> map2 = new HashMap<>();

    /**
     * Position in newmap of the question taking input; it starts at 2 and moves as _indexer walks
     * each grid row from its right end to its left end.
     */
    private double index = 0;

    private HashMap<String, Object> map = new HashMap<>();

    /**
     * Remaining countdown minutes and, below, seconds, parsed from the stored "m:ss" value in
     * _timer and decremented once per tick; kept as doubles and cast for display.
     */
    private double minutes = 0;

    private double seconds = 0;

    /**
     * Step counter from 1 to 3 within the current row; _indexer steps one cell left while it is
     * below 3 and jumps to the next row when it reaches 3.
     */
    private double fixer = 0;

    private String jsons = "";

    private SoundPool soundPool;

    private double mapposi = 0;

    /**
     * Sample ids returned by SoundPool.load, kept as doubles and cast back to int when played.
     */
    private double pointsound = 0;

    private double clicksound = 0;

    /**
     * Round setup read by this screen: "time" as m:ss, and "count" and "level" as numeric strings.
     */
    private SharedPreferences jumper;

    private String jsons2 = "";

    /**
     * Becomes true only after the server confirms the result; the continue button of both dialogs
     * refuses to leave until then in exam mode.
     */
    private boolean send = false;

    private double numCount = 0;

    private HashMap<String, Object> send_result = new HashMap<>();

    /**
     * Posts the result to the server; every reply and failure goes to _r_request_listener.
     */
    private RequestNetwork r;

    private RequestNetwork.RequestListener _r_request_listener;

    private HashMap<String, Object> res_map = new HashMap<>();

    /**
     * Result text sent to the server, built by the win or lose dialog just before _send_data is
     * called.
     */
    private String str_result = "";

    private SharedPreferences settings;

    private double soundID2 = 0;

    /**
     * The currently scheduled countdown task; it is cancelled on timeout, at the end of the
     * questions and on back press.
     */
    private TimerTask time;

    private double streamId = 0;

    private Vibrator vibrator;

    /**
     * Player profile read and written here: "name" for the greeting, "id" for the upload and the
     * "points", "coins" and "mainpoints" totals.
     */
    private SharedPreferences user;

    /**
     * Headline for the lose dialog, set by whichever path ends the round before _lose runs.
     */
    private String losms = "";

    /**
     * Raw rows from the database, with any extra hard rows appended.
     */
    private ArrayList<HashMap<String, Object>> map1 = new ArrayList<>();

    /**
     * Display copies of the rows, each with "ans" (typed digits), "stat" ("r" until answered
     * correctly, then "g") and "start" ("g" for the active question, "false" after a wrong answer,
     * else empty); the adapter and the keypad both read this list.
     */
    private ArrayList<HashMap<String, Object>> newmap = new ArrayList<>();

    /**
     * Extra level-11 rows, filled only for level 5 in hard mode.
     */
    private ArrayList<HashMap<String, Object>> addermap = new ArrayList<>();

    /**
     * One Intent reused for every navigation; its class, flags and extras are set just before each
     * startActivity.
     */
    private Intent navIntent = new Intent();

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // initialize must run before initializeLogic, because the latter reads the views and
        // preferences it assigns.
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.main);
        initialize(_savedInstanceState);
        FirebaseApp.initializeApp(this);
        initializeLogic();
    }

    /**
     * Binds layout views, opens the three preference files and builds the network listener; no
     * game state is set here.
     */
    private void initialize(Bundle _savedInstanceState) {
        linear1 = findViewById(R.id.linear1);
        linear11 = findViewById(R.id.linear11);
        linear10 = findViewById(R.id.linear10);
        linear2 = findViewById(R.id.linear2);
        timer_pill_box = findViewById(R.id.timer_pill_box);
        linear12 = findViewById(R.id.linear12);
        imageview4 = findViewById(R.id.imageview4);
        textview1 = findViewById(R.id.textview1);
        textview16 = findViewById(R.id.textview16);
        recyclerview1 = findViewById(R.id.recyclerview1);
        linear = findViewById(R.id.linear);
        linear13 = findViewById(R.id.linear13);
        linear18 = findViewById(R.id.linear18);
        linear23 = findViewById(R.id.linear23);
        linear17 = findViewById(R.id.linear17);
        linear22 = findViewById(R.id.linear22);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        delete = findViewById(R.id.delete);
        textview2 = findViewById(R.id.textview2);
        textview3 = findViewById(R.id.textview3);
        textview4 = findViewById(R.id.textview4);
        imageview2 = findViewById(R.id.imageview2);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        del = findViewById(R.id.del);
        textview6 = findViewById(R.id.textview6);
        textview7 = findViewById(R.id.textview7);
        textview8 = findViewById(R.id.textview8);
        textview14 = findViewById(R.id.textview14);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btn0 = findViewById(R.id.btn0);
        textview10 = findViewById(R.id.textview10);
        textview11 = findViewById(R.id.textview11);
        textview12 = findViewById(R.id.textview12);
        textview15 = findViewById(R.id.textview15);
        bointslinear = findViewById(R.id.bointslinear);
        points = findViewById(R.id.points);
        text = findViewById(R.id.text);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        user = getSharedPreferences("user", Activity.MODE_PRIVATE);
        r = new RequestNetwork(this);
        jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
        settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

        recyclerview1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView _param1, final int _param2) {
                super.onScrollStateChanged(_param1, _param2);

            }

            @Override
            public void onScrolled(final RecyclerView _param1, final int _param2, final int _param3) {
                super.onScrolled(_param1, _param2, _param3);

            }
        });

        // This empty listener is replaced as soon as the adapter binds its first card, since
        // binding sets a digit listener on the same button.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {

            }
        });

        _r_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
                final String _response = _param2;
                try {
                    // Parses the reply into a map; a reply that is not a JSON object, or that
                    // lacks "success" or "message", throws and lands in the catch below.
                    res_map = new Gson().fromJson(
                            _response,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                    if (res_map.get("success").toString().equals("true")) {
                        // Only these two exact messages mark the result as sent; a successful
                        // reply with any other message leaves send false, so the dialog button
                        // keeps waiting.
                        if (res_map.get("message").toString().equals("Exam result submitted successfully") || res_map.get("message").toString().equals("Tournament result submitted successfully")) {
                            TastyToast.makeText(getApplicationContext(), "تم ارسال ناتج الإختبار" + " " + "بنجاح", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            send = true;
                        }
                    } else {
                        TastyToast.makeText(getApplicationContext(), res_map.get("message").toString(), TastyToast.LENGTH_LONG,
                                TastyToast.ERROR);
                    }
                } catch (Exception e) {
                    // Copies the raw reply to the clipboard and shows it, so an answer that could
                    // not be parsed can still be read.
                    ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = ClipData.newPlainText("clipboard", _response);
                    cb.setPrimaryClip(cd);
                    SketchwareUtil.showMessage(getApplicationContext(), _response);
                }
            }

            @Override
            public void onErrorResponse(String _param1, String _param2) {
                TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                // Sends again after a pause, so an offline device does not resend in a tight loop.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry rebuilds its parameters from the current fields, so it resends
                        // the same str_result and score.
                        _send_data();
                    }
                }, 3000);
            }
        };
    }

    /**
     * Styles the header, resets the lists and sound pool, sets the starting position, then loads
     * and binds the questions 300 ms later.
     */
    private void initializeLogic() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(0xFF5CCAF2);

        // Shows the starting time before the countdown's first tick, which only comes one second
        // after _timer schedules it.
        textview1.setText(jumper.getString("time", ""));
        try{
            // The greeting uses the name up to its first space, so a two-word name shows only its
            // first word; a name with no space gives indexOf -1, substring throws, and the catch
            // shows the whole name.
            textview16.setText("مرحباً بك يا ".concat(user.getString("name", "").substring(0, user.getString("name", "").indexOf(" ")
                    )));
        }catch(Exception e){
            textview16.setText("مرحباً بك يا ".concat(user.getString("name", "")));
        }

        // _ready runs before the questions load; with a player extra the countdown starts at once.
        _ready();

        int[] colors = {
                Color.parseColor("#0077b6"), Color.parseColor("#0077b6")
        };
        // The backgrounds set here for linear2 and linear11 are replaced in onStart, which runs
        // after onCreate.
        GradientDrawable linear2Bg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, in pixels.
        linear2Bg.setCornerRadii(new float[]{
                51, 51,
                51, 51,
                51, 51,
                51, 51
        });
        linear2Bg.setStroke(0, Color.parseColor("#000000"));
        linear2.setElevation(5);
        linear2.setBackground(linear2Bg);
        linear2.setTranslationZ(50);


        int[] colors1 = {
                Color.parseColor("#90E0EF"), Color.parseColor("#90E0EF")
        };
        GradientDrawable linear11Bg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors1);
        linear11Bg.setCornerRadii(new float[]{
                0, 0,
                0, 0,
                63, 63,
                62, 62
        });
        linear11Bg.setStroke(0, Color.parseColor("#000000"));
        linear11.setElevation(5);
        linear11.setBackground(linear11Bg);
        // Each list is replaced by a fresh empty one, so the delayed loader starts from nothing.
        if(newmap != null){
            newmap.clear();
            newmap = null;
        }
        newmap = new ArrayList<>();
        if(map1 != null){
            map1.clear();
            map1 = null;
        }
        map1 = new ArrayList<>();
        if(addermap != null){
            addermap.clear();
            addermap = null;
        }
        addermap = new ArrayList<>();
        // Up to three samples can play at once on the music stream; load returns each id at once
        // while the sample is prepared in the background.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        pointsound = soundPool.load(getApplicationContext(), R.raw.clime, 1);
        clicksound = soundPool.load(getApplicationContext(), R.raw.click, 2);
        soundID2 = soundPool.load(getApplicationContext(), R.raw.success, 2);
        // Index 2 with fixer 1 puts input on the rightmost cell of the first row of the
        // three-column grid, where the order in _indexer begins.
        index = 2;
        fixer = 1;
        send = false;
        // The load, the first highlight and the binding all run on the main looper after 300 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _dataGet();
                // Marks the first active question, which needs at least three rows.
                newmap.get(2).put("start", "g");
                recyclerview1.setAdapter(new Recyclerview1Adapter(newmap));
                // Three columns match the row-by-row walk in _indexer, where each step of 5 after
                // three cells lands on the next row's right end.
                recyclerview1.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
                recyclerview1.setVerticalScrollBarEnabled(false);

                recyclerview1.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view,  RecyclerView parent,  RecyclerView.State state) {
                        // The offset is in raw pixels and enlarges the scroll range, so the last
                        // card can be scrolled further up.
                        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() -1) {
                            // Add extra padding only to the last item
                            outRect.bottom = 950;
                        }
                    }
                });

            }
        }, 300);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The digit font is chosen by the stored language: "ar" picks num.ttf and any other value,
        // including empty, picks en_num.ttf.
        if(settings.getString("language", "").equals("ar")){
            textview1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview4.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview6.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview7.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview8.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview10.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview11.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview12.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            textview15.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
            points.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/num.ttf"), Typeface.NORMAL);
        }else{
            textview1.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview2.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview3.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview4.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview6.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview7.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview8.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview10.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview11.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview12.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            textview15.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
            points.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/en_num.ttf"), Typeface.NORMAL);
        }

        // Density turns dp into pixels here; for example at density 2.0, 20 * s gives a 40 px
        // radius.
        float s = getResources().getDisplayMetrics().density;

        // ===============================
        // ALARM BOX
        // ===============================
        GradientDrawable pill = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF0EA5E9, 0xFF2563EB}
        );

        // Keep top corners straight and round the bottom corners
        pill.setCornerRadii(new float[]{
                0 * s, 0 * s,
                0 * s, 0 * s,
                20 * s, 20 * s,
                20 * s, 20 * s
        });

        // Replaces the background set in initializeLogic with a horizontal blue gradient.
        linear11.setBackground(pill);
        linear11.setElevation(5 * s);


        // ===============================
        // TIMER PILL BOX
        // ===============================
        GradientDrawable box = new GradientDrawable();
        // Alpha 0x33 is 51 of 255, about 20 % opacity over the header gradient.
        box.setColor(0x33FFFFFF); // semi transparent
        box.setCornerRadius(12 * s);
        timer_pill_box.setBackground(box);


        // ===============================
        // QUESTION CARD
        // ===============================
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFE0F2FE);
        card.setCornerRadius(20 * s);
        // Replaces the rounded gradient set on linear2 in initializeLogic.
        linear2.setBackground(card);


        // ===============================
        // BUTTONS
        // ===============================
        LinearLayout[] buttons = {
                btn0, btn1, btn2,
                btn3, btn4, btn5,
                btn6, btn7, btn8,
                btn9
        };

        // Only the ten digit keys get this white style; the delete and del keys get their own
        // colors below.
        for (LinearLayout b : buttons) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0xFFFFFFFF);
            d.setCornerRadius(12 * s);

            b.setBackground(d);
            b.setElevation(2 * s);
        }


        // ===============================
        // DELETE BUTTON
        // ===============================
        GradientDrawable deleteBg = new GradientDrawable();
        deleteBg.setColor(0xFFFFE4E6);
        deleteBg.setCornerRadius(12 * s);
        delete.setBackground(deleteBg);


        // ===============================
        // DEL BUTTON
        // ===============================
        GradientDrawable delBg = new GradientDrawable();
        delBg.setColor(0xFFDBEAFE);
        delBg.setCornerRadius(12 * s);
        del.setBackground(delBg);


        GradientDrawable pointsBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF0EA5E9, 0xFF2563EB}
        );
        pointsBg.setCornerRadius(12 * s);
        bointslinear.setBackground(pointsBg);

        // Overrides the status bar color set in initializeLogic.
        getWindow().setStatusBarColor(0xFF0EA5E9);

    }

    @Override
    public void onBackPressed() {
        // Stops the countdown first, so no later tick can call _lose after the screen is left.
        if(time != null){
            time.cancel();
            time = null;
        }
        // The "id" extra marks an exam or tournament round and returns to StartActivity; otherwise
        // the challenge screen opens. The clear-top flags and finish replace this screen instead
        // of calling the superclass.
        if(getIntent().hasExtra("id")){
            navIntent.setClass(getApplicationContext(), StartActivity.class);
            navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(navIntent);
            finish();
        }else{
            navIntent.setClass(getApplicationContext(), ChalangeActivity.class);
            navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(navIntent);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // The whole Timer thread and the sound pool are released here; the lists are emptied and
        // set to null.
        super.onDestroy();
        _timer.cancel();
        soundPool.release();
        if(newmap != null){
            newmap.clear();
            newmap = null;
        }
        if(map1 != null){
            map1.clear();
            map1 = null;
        }
        if(addermap != null){
            addermap.clear();
            addermap = null;
        }

    }

    /**
     * Needs "time" to hold two numbers around a colon; for example "2:30" gives minutes 2 and
     * seconds 30.
     */
    public void _timer() {
        minutes = Double.parseDouble(jumper.getString("time", "").substring(0, jumper.getString("time", "").indexOf(":")
        ));
        seconds = Double.parseDouble(jumper.getString("time", "").substring(jumper.getString("time", "").indexOf(":") + 1, jumper.getString("time", "").length()
        ));
        time = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on a background thread, so each tick posts its view updates
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is shown before it is decremented, and DecimalFormat("00")
                        // pads seconds, so 5 shows as "05".
                        textview1.setText(String.valueOf((long)(minutes)).concat(":".concat(new DecimalFormat("00").format(seconds))));
                        // Trace from "1:00": it shows 1:00, seconds is 0 and minutes is 1, so
                        // seconds becomes 59 and minutes 0; the next tick shows 0:59. At 0:00 the
                        // task shows it, cancels itself and calls _lose.
                        if (seconds == 0) {
                            if (minutes == 0 && seconds == 0){
                                time.cancel();
                                losms = "إنتهى الوقت🥲بس انت حليت ";
                                _lose();
                            } else {
                                seconds = 59;
                                minutes--;
                            }
                        } else {
                            seconds--;
                        }
                    }
                });
            }
        };
        // First tick after one second, then every second at a fixed rate.
        _timer.scheduleAtFixedRate(time, 1000, 1000);
    }

    /**
     * Ends the round or moves to the next question after each answer. With 9 questions the order
     * is 2, 1, 0, 5, 4, 3, 8, 7, 6, and answering index 6 (size minus 3) ends it.
     */
    public void _indexer() {
        if(index == newmap.size() - 3){
            time.cancel();
            losms = "إنتهت المسائل🥲بس إنت حليت ";
            // A win needs the score to equal the number of questions, which means every question
            // answered correctly; otherwise the lose dialog shows losms.
            if(newmap.size() == Double.parseDouble(points.getText().toString())){
                _winerdialog();
            }else{
                _lose();
            }
        }else{
            // While fixer is 1 or 2, input moves one cell left; at 3 it jumps +5, from the left
            // end of one row to the right end of the next (0 to 5).
            if(fixer != 3){
                index--;
                fixer++;
            }else{
                index += 5;
                fixer = 1;
            }
            // Marks the new active question so its card is drawn highlighted.
            newmap.get((int) index).put("start", "g");
        }
    }

    /**
     * Drops the last character; null or empty input is returned unchanged, so delete on an empty
     * answer does nothing.
     */
    public String _eraser(final String _str) {
        if (_str != null && _str.length() > 0) {
            return _str.substring(0, _str.length() - 1);
        }
        return _str;
    }

    /**
     * Needs "count" and "level" to hold numeric text; "count" is the row limit passed to the
     * database.
     */
    public void _dataGet() {
        numCount = Double.parseDouble(jumper.getString("count", ""));
        // Instantiate the DBHelper
        DBHelper dbHelper = new DBHelper(this);
        int level = (int) Double.parseDouble(jumper.getString("level", ""));
        int limit = (int) numCount; // The number of questions requested

        // Get the data
        map1 = dbHelper.getLevelData(level, limit);
        // The string comparison only matches exactly "5", and only together with the "hard" extra.
        if(jumper.getString("level", "").equals("5") && getIntent().hasExtra("hard")){
            ArrayList<HashMap<String, Object>> dataList2 = dbHelper.getLevelData(11, limit);
            addermap = dataList2;
            // In hard mode map1 can then hold up to twice the limit, and the level-11 rows are
            // sorted in with the rest.
            map1.addAll(dataList2);
        }
        newmap = new ArrayList<>();
        for (HashMap<String, Object> row : map1) {
            // Each row is copied, so the added keys do not change the maps held in map1.
            HashMap<String, Object> question = new HashMap<>(row);
            question.put("ans", "");
            question.put("stat", "r");
            question.put("start", "");
            newmap.add(question);
        }
        // Sorting happens after all rows are copied, so newmap positions match the on-screen grid
        // order.
        _sortDataByNonZeroValues();

    }

    public void _clickAnimation(final View _view) {
        // Scales from 90 % to full size around a pivot at half the width and 70 % of the height.
        android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f);

        scale.setDuration(300);
        // fillAfter keeps the final full-size state applied once the 300 ms animation ends.
        scale.setFillAfter(true);
        _view.startAnimation(scale);
    }

    public void _addpoint() {
        // The score is kept only as the text of points and read back by parsing it.
        points.setText(String.valueOf((long)(Double.parseDouble(points.getText().toString()) + 1)));
        soundPool.play((int) (pointsound), 1, 1, 1, 0, 1);
        _clickAnimation(bointslinear);
    }

    public void _sortDataByNonZeroValues() {
        // Orders questions by how many of their cells are non-zero, fewest first; Collections.sort
        // is stable, so equal counts keep the database order.
        Collections.sort(newmap, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(final HashMap<String, Object> a, final HashMap<String, Object> b) {
                return Integer.compare((int) _getNonZeroCount(a),(int)_getNonZeroCount(b));
            }
        });
    }

    /**
     * Counts keys "1" to "6" whose value text is not exactly "0"; a missing key is not counted.
     * For example, a row with values 7, 5, 12, 0, 0, 0 counts 3.
     */
    public double _getNonZeroCount(final HashMap<String, Object> _map) {
        int k = 0;
        for(int i =1; i<=6; i++) {
            String _key = String.valueOf(i);
            if (_map.containsKey(_key) && !_map.get(_key).toString().equals("0")) {
                k++;
            }
        }
        return k;
    }

    public void _winerdialog() {
        // In a match, the score goes to MatchActivity with the match and player extras, and no
        // points are saved or dialog shown.
        if(getIntent().hasExtra("player")){
            navIntent.setClass(getApplicationContext(), MatchActivity.class);
            navIntent.putExtra("matchid", getIntent().getStringExtra("matchid"));
            navIntent.putExtra("player", getIntent().getStringExtra("player"));
            navIntent.putExtra("result", points.getText().toString());
            startActivity(navIntent);
            finish();
            return;
        }
        // The score is added to the stored totals before the dialog opens, so they update even if
        // the dialog is never closed.
        _savepoints();
        streamId = soundPool.play((int) (soundID2), 1, 1, 1, 0, 1);
        final android.app.AlertDialog win = new android.app.AlertDialog.Builder(MainActivity.this).create();
        android.view.View win_view = getLayoutInflater().inflate(R.layout.winer, null);
        win.setView(win_view);
        win.requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setCancelable(false);

        LinearLayout linear1 = win_view.findViewById(R.id.linear1);
        LinearLayout linear2 = win_view.findViewById(R.id.back);
        TextView textview1 = win_view.findViewById(R.id.textview1);
        TextView textview2 = win_view.findViewById(R.id.text);
        TextView textview3 = win_view.findViewById(R.id.coins);
        textview3.setText(points.getText().toString());
        if(getIntent().hasExtra("id")){
            textview1.setText("رائع جداً لقد تجاوزت اختبار تحدي الأرقام بنجاح تام🔥");
            // For a score of 9 this gives "win,9*" followed by the dialog's headline text.
            str_result = "win".concat(",".concat(points.getText().toString().concat("*".concat(textview1.getText().toString()))));
            _send_data();

            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    // Leaves only after the server has confirmed the result; otherwise it asks the
                    // user to wait.
                    if(send){
                        navIntent.setClass(getApplicationContext(), StartActivity.class);
                        navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(navIntent);
                        finish();
                    }else{
                        SketchwareUtil.showMessage(getApplicationContext(), "انتظر حتى يتم ارسال نتائج الاختبار");
                    }

                }
            });
        }else{
            // Outside exam mode nothing is uploaded, and the button simply closes the screen.
            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    finish();
                }
            });
        }

        float s = getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(28 * s);
        card.setStroke((int) (1.5f * s), 0xFFE2E8F0);
        linear1.setBackground(card);
        linear1.setElevation(12 * s);

        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFFFBEB);
        badge.setCornerRadius(36 * s);
        win_view.findViewById(R.id.linear4).setBackground(badge);

        GradientDrawable winBadge = new GradientDrawable();
        winBadge.setColor(0xFFECFDF5);
        winBadge.setCornerRadius(12 * s);
        win_view.findViewById(R.id.tv_win_badge).setBackground(winBadge);

        GradientDrawable coinsBox = new GradientDrawable();
        coinsBox.setColor(0xFFFEF3C7);
        coinsBox.setCornerRadius(16 * s);
        coinsBox.setStroke((int) (1.5f * s), 0xFFFDE68A);
        win_view.findViewById(R.id.linear8).setBackground(coinsBox);

        GradientDrawable back = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF10B981, 0xFF059669}
        );
        back.setCornerRadius(16 * s);
        linear2.setBackground(back);
        linear2.setElevation(4 * s);
        textview1.setTextColor(0xFF0F172A);     // text-slate-900
        textview2.setTextColor(0xFFFFFFFF);

        final com.airbnb.lottie.LottieAnimationView lottie1 = win_view.findViewById(R.id.lottie1);

        _ready();

        // Plays the asset animation once, as set up by playAnimation with the view's default
        // repeat setting.
        lottie1.setAnimation("1st.json");
        lottie1.playAnimation();

        win.show();
    }

    public void _ready() {
        // A match skips the confirmation and starts the countdown at once; otherwise the countdown
        // waits for the dialog button.
        if (getIntent().hasExtra("player")){
            _timer();
        }else {
            final android.app.AlertDialog d2d = new android.app.AlertDialog.Builder(MainActivity.this).create();
            android.view.View d2_view = getLayoutInflater().inflate(R.layout.readydialog, null);
            d2d.setView(d2_view);

            d2d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d2d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back or an outside tap cannot dismiss it without starting the
            // countdown.
            d2d.setCancelable(false);

            LinearLayout linear1 = d2_view.findViewById(R.id.linear1);
            LinearLayout linear2 = d2_view.findViewById(R.id.back);
            TextView textview1 = d2_view.findViewById(R.id.textview1);
            TextView textview2 = d2_view.findViewById(R.id.text);

            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    _timer();
                    d2d.dismiss();
                }
            });

            // The question text changes only for exam or tournament rounds; other rounds keep the
            // layout's own text.
            if (getIntent().hasExtra("id")) {
                textview1.setText("هل انت مستعد لإختبار تحدي الأرقام 🔥");
            }

            float s = getResources().getDisplayMetrics().density;
            GradientDrawable card = new GradientDrawable();
            card.setColor(0xFFFFFFFF);
            card.setCornerRadius(26 * s);
            card.setStroke((int) (1.5f * s), 0xFFE2E8F0);
            linear1.setBackground(card);
            linear1.setElevation(12 * s);

            GradientDrawable timerBox = new GradientDrawable();
            timerBox.setColor(0xFFEFF6FF);
            timerBox.setCornerRadius(28 * s);
            d2_view.findViewById(R.id.linear4).setBackground(timerBox);

            GradientDrawable back = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFF3B82F6, 0xFF4F46E5}
            );
            back.setCornerRadius(16 * s);
            linear2.setBackground(back);
            linear2.setElevation(4 * s);
            textview1.setTextColor(0xFF0F172A);     // text-slate-900
            textview2.setTextColor(0xFFFFFFFF);
            d2d.show();
        }



    }

    public double _getNextrandom() {
        // The list is created on each call, so every call shuffles afresh and returns one index
        // from 0 to map1.size() - 2.
        ArrayList<Integer> shuffledindexes = new ArrayList<>();
        if (shuffledindexes.isEmpty()) {
            shuffledindexes.clear();

            for (int i = 0;i < map1.size() - 1; i++) {
                shuffledindexes.add(i);
            }
            Collections.shuffle(shuffledindexes);
        }
        return shuffledindexes.remove(0);
    }

    /**
     * Counts items from _data but reads cells from newmap, so the two must be the same list, as
     * the single construction in initializeLogic passes newmap.
     */
    public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {

        ArrayList<HashMap<String, Object>> _data;

        public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
            _data = _arr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater _inflater = getLayoutInflater();
            // Inflated without a parent, so the layout params are set explicitly to fill the
            // column width.
            View _v = _inflater.inflate(R.layout.qusetions, null);
            RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _v.setLayoutParams(_lp);
            return new ViewHolder(_v);
        }

        @Override
        public void onBindViewHolder(ViewHolder _holder, int _position) {
            View _view = _holder.itemView;

            final LinearLayout linear1 = _view.findViewById(R.id.linear1);

            final TextView textview1 = _view.findViewById(R.id.textview1);
            final TextView textview2 = _view.findViewById(R.id.textview2);
            final TextView textview3 = _view.findViewById(R.id.textview3);
            final TextView textview4 = _view.findViewById(R.id.textview4);
            final TextView textview5 = _view.findViewById(R.id.textview5);
            final TextView textview6 = _view.findViewById(R.id.textview6);
            LinearLayout divider_line = _view.findViewById(R.id.divider_line);
            LinearLayout linear2 = _view.findViewById(R.id.linear2);
            TextView ans = _view.findViewById(R.id.ans);
            float s = getResources().getDisplayMetrics().density;
            // The answer box shows the digits typed so far for this question.
            ans.setText(newmap.get(_position).get("ans").toString());
            Typeface tp;
            if(settings.getString("language", "").equals("ar")){
                tp = Typeface.createFromAsset(getAssets(),"fonts/num.ttf");
                ans.setTypeface(tp, Typeface.BOLD);
            }else{
                tp = Typeface.createFromAsset(getAssets(),"fonts/enum.ttf");
                ans.setTypeface(tp, Typeface.BOLD);
            }

            TextView[] cells = {
                    textview1, textview2, textview3,
                    textview4, textview5, textview6
            };

            // Cells 1 to 6 come from keys "1" to "6", which every row must contain.
            for(int i = 0; i < cells.length; i++){
                cells[i].setTypeface(tp, Typeface.BOLD);
                cells[i].setText(newmap.get(_position).get(String.valueOf(i+1)).toString());
                cells[i].setTextColor(0xFF0F172A); // text-slate-900

            }

            // Green for a correct answer takes precedence, then red for a wrong one, then blue for
            // the active question, then the neutral style.
            String _stat = newmap.get(_position).get("stat").toString();
            String start = newmap.get(_position).get("start").toString();

            int cardBg, cardStroke, ansBg, ansStroke, ansText, w;

            // Default stroke is 1.5 dp; the three marked states use 2.5 dp.
            w = (int)(1.5f * s);

            if(_stat.equals("g")){
                cardBg = 0xFFECFDF5;
                cardStroke = 0xFF10B981;
                w = (int)(2.5f * s);
                ansBg = 0xFF10B981;
                ansStroke = 0xFF059669;
                ansText = 0xFFFFFFFF;
            }else{
                if(start.equals("false")){
                    cardBg = 0xFFFFF1F2;
                    cardStroke = 0xFFF43F5E;
                    w = (int)(2.5f * s);
                    ansBg = 0xFFFFE4E6;
                    ansStroke = 0xFFF43F5E;
                    ansText = 0xFFE11D48;
                } else {
                    if (start.equals("g")) {
                        // Highlighted question: the one currently being answered
                        cardBg = 0xFFEFF6FF;
                        cardStroke = 0xFF3B82F6;
                        w = (int)(2.5f * s);
                        ansBg = 0xFFFFFFFF;
                        ansStroke = 0xFF3B82F6;
                        ansText = 0xFF2563EB;
                    } else {
                        cardBg = 0xFFFFFFFF;
                        cardStroke = 0xFFE2E8F0;
                        ansBg = 0xFFF0F9FF;
                        ansStroke = 0xFFBAE6FD;
                        ansText = 0xFF0284C7;
                    }
                }
            }

            // Question card background
            GradientDrawable qCard = new GradientDrawable();
            qCard.setColor(cardBg);
            qCard.setCornerRadius(18 * s);
            qCard.setStroke(w, cardStroke);
            linear1.setBackground(qCard);
            // The active card is raised to 6 dp so it stands out from the others at 2 dp.
            linear1.setElevation(start.equals("g") ? 6 * s : 2 * s);

            // Answer display box
            GradientDrawable ansCard = new GradientDrawable();
            ansCard.setColor(ansBg);
            ansCard.setCornerRadius(12 * s);
            ansCard.setStroke((int)(1.5f * s), ansStroke);
            linear2.setBackground(ansCard);
            ans.setTextColor(ansText);


            // Every bind resets the activity's delete key; each call replaces the last, and all
            // act on index rather than _position, so they edit the active question whichever card
            // bound last.
            findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    _clickAnimation(findViewById(R.id.delete));
                    newmap.get((int) index).put("ans", _eraser(newmap.get((int) index).get("ans").toString()));
                    notifyItemChanged((int) index);
                }
            });

            // Array position equals the digit, so j is the digit each key appends.
            int[] digitButtonIds = {R.id.btn0,R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btn7,R.id.btn8,R.id.btn9};

            for (int j = 0; j < 10; j++) {
                // A fresh local per iteration lets each listener capture its own digit.
                int digit = j;
                findViewById(digitButtonIds[j]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        _clickAnimation(_view);
                        // Position of the question being answered before _indexer moves on
                        final int current = (int) index;
                        // Appends the digit to the active answer and redraws that card.
                        newmap.get(current).put("ans", newmap.get(current).get("ans").toString().concat(String.valueOf(digit)));
                        notifyItemChanged(current);
                        // Answers compare as numbers. For result "12", typing "1" waits; then "2"
                        // makes 12 and is correct, while "3" makes "13", which has the result's
                        // length and is marked wrong.
                        if(Double.parseDouble(newmap.get((int)index).get("ans").toString()) == Double.parseDouble(newmap.get((int)index).get("result").toString())){
                            newmap.get((int) index).put("stat", "g");
                            newmap.get((int) index).put("start", "");
                            notifyItemChanged(current);
                            // The point is added before _indexer, because its end check compares
                            // the score with the number of questions.
                            _addpoint();
                            _indexer();
                            notifyItemChanged(current);
                            vibrator.vibrate(150);
                        }else{
                            // A wrong answer is settled once it has as many digits as the result
                            // or more; shorter input keeps waiting for digits.
                            if(newmap.get((int)index).get("ans").toString().length() == newmap.get((int)index).get("result").toString().length() || newmap.get((int)index).get("ans").toString().length() > newmap.get((int)index).get("result").toString().length())
                            {
                                vibrator.vibrate(370);
                                newmap.get((int)index).put("start", "false");
                                notifyItemChanged(current);
                                _indexer();
                                notifyItemChanged(current);

                            }
                        }
                        // Redraws the card at the new index so the next active question shows its
                        // highlight.
                        notifyItemChanged((int) index);
                    }
                });
            }
            // Cells 5 and 6 are hidden when their value is "0", so shorter rows show fewer cells;
            // cells 1 to 4 always show.
            if(newmap.get(_position).get("6").toString().equals("0")){
                textview6.setVisibility(View.GONE);
            }else{
                textview6.setVisibility(View.VISIBLE);
            }
            if(newmap.get(_position).get("5").toString().equals("0")){
                textview5.setVisibility(View.GONE);
            }else{
                textview5.setVisibility(View.VISIBLE);
            }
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
     * Adds the round's score to three stored totals; each key must already hold numeric text, and
     * commit writes each change before returning.
     */
    public void _savepoints() {
        user.edit().putString("points", String.valueOf((long)(Double.parseDouble(user.getString("points", "")) + Double.parseDouble(points.getText().toString())))).commit();
        user.edit().putString("coins", String.valueOf((long)(Double.parseDouble(user.getString("coins", "")) + Double.parseDouble(points.getText().toString())))).commit();
        user.edit().putString("mainpoints", String.valueOf((long)(Double.parseDouble(user.getString("mainpoints", "")) + Double.parseDouble(points.getText().toString())))).commit();
    }

    public void _send_data() {
        // The "tournament" extra chooses the tournament endpoint; in both branches the "id" extra
        // is the exam or tournament id sent to the server.
        if(getIntent().hasExtra("tournament")){
            send_result = new HashMap<>();
            send_result.put("user_custom_id", user.getString("id", ""));
            send_result.put("tournament_custom_id", getIntent().getStringExtra("id"));
            send_result.put("result", str_result);
            // trim removes the line break that Base64.DEFAULT adds at the end of the encoding.
            send_result.put("points", _enc(points.getText().toString()).trim());

            r.setParams(send_result, RequestNetworkController.REQUEST_PARAM);
            r.startRequestNetwork("POST", "https://results.example/add_tournament_result.php", "", _r_request_listener);
        }else{
            send_result = new HashMap<>();
            send_result.put("user_custom_id", user.getString("id", ""));
            send_result.put("exam_custom_id", getIntent().getStringExtra("id"));
            send_result.put("result", str_result);
            send_result.put("points", _enc(points.getText().toString()).trim());

            r.setParams(send_result, RequestNetworkController.REQUEST_PARAM);
            r.startRequestNetwork("POST", "https://results.example/add_exam_result.php", "", _r_request_listener);
        }

    }

    /**
     * Sums each character code times its 1-based position, takes the sum modulo 11 (0 to 10) and
     * adds 4, so the key lies from 4 to 14 and is the same on every call.
     */
    public double _key() {
        String s = "com.sample.quizzy";
        int n = s.length();
        int seed = 0;
        for (int i = 0; i < n; i++) {
            seed += s.charAt(i) * (i + 1);
        }
        int mod = seed % 11;
        return mod + 4; // 4-14
    }
    /**
     * Shifts each character up by the key plus its position modulo 5, then Base64-encodes the
     * bytes in the platform default charset. With key k, "12" becomes '1'+k followed by '2'+k+1,
     * and the extra shift repeats every five characters.
     */
    public String _enc(String data) {
        final int key = (int) _key();
        String result = "";
        for (int i = 0; i < data.length(); i++) {
            char c = (char) (data.charAt(i) + key + (i % 5));
            result += c;
        }
        return Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
    }

    public void _lose() {
        // In a match, the score goes to MatchActivity exactly as in the win path, with no saving
        // or dialog.
        if(getIntent().hasExtra("player")){
            navIntent.setClass(getApplicationContext(), MatchActivity.class);
            navIntent.putExtra("matchid", getIntent().getStringExtra("matchid"));
            navIntent.putExtra("player", getIntent().getStringExtra("player"));
            navIntent.putExtra("result", points.getText().toString());
            startActivity(navIntent);
            finish();
            return;
        }
        _savepoints();
        AlertDialog.Builder n = new AlertDialog.Builder(this);
        View n_custom = getLayoutInflater().inflate(R.layout.losdialog, null);
        n.setView(n_custom);
        final android.app.AlertDialog nn = n.create();
        nn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        nn.setCancelable(false);

        LinearLayout linear1 = n_custom.findViewById(R.id.linear1);
        LinearLayout linear2 = n_custom.findViewById(R.id.back);
        TextView textview1 = n_custom.findViewById(R.id.textview1);
        TextView textview2 = n_custom.findViewById(R.id.textview3);
        TextView textview3 = n_custom.findViewById(R.id.text);
        TextView textview4 = n_custom.findViewById(R.id.num);
        TextView textview5 = n_custom.findViewById(R.id.coins);

        // losms was set by the caller: the timeout text from the countdown or the end-of-questions
        // text from _indexer.
        textview1.setText(losms);

        textview5.setText(points.getText().toString());

        if(getIntent().hasExtra("id")){
            // For a score of 4 this gives "lose,4"; unlike the win result, no headline is
            // appended.
            str_result = "lose".concat(",".concat(points.getText().toString()));
            _send_data();
            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    // The same wait rule as the win dialog: leave only after the server has
                    // confirmed the result.
                    if(send){
                        navIntent.setClass(getApplicationContext(), StartActivity.class);

                        navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(navIntent);
                        finish();
                    }else{
                        SketchwareUtil.showMessage(getApplicationContext(), "انتظر حتى يتم ارسال نتائج الاختبار");
                    }

                }
            });
        }else{
            linear2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    finish();
                }
            });
        }

        float s = getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(28 * s);
        card.setStroke((int) (1.5f * s), 0xFFE2E8F0);
        linear1.setBackground(card);
        linear1.setElevation(12 * s);

        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFFF1F2);
        badge.setCornerRadius(36 * s);
        n_custom.findViewById(R.id.linear4).setBackground(badge);

        GradientDrawable btnBadge = new GradientDrawable();
        btnBadge.setColor(0xFFFFE4E6);
        btnBadge.setCornerRadius(12 * s);
        n_custom.findViewById(R.id.tv_timeup_badge).setBackground(btnBadge);

        GradientDrawable num = new GradientDrawable();
        num.setColor(0xFFEFF6FF);
        num.setCornerRadius(10 * s);
        textview4.setBackground(num);
        textview4.setTextColor(0xFF2563EB);

        GradientDrawable coinsBox = new GradientDrawable();
        coinsBox.setColor(0xFFFEF3C7);
        coinsBox.setCornerRadius(16 * s);
        coinsBox.setStroke((int) (1.5f * s), 0xFFFDE68A);
        n_custom.findViewById(R.id.linear8).setBackground(coinsBox);

        GradientDrawable back = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF3B82F6, 0xFF4F46E5}
        );
        back.setCornerRadius(16 * s);
        linear2.setBackground(back);
        linear2.setElevation(4 * s);

        textview1.setTextColor(0xFF0F172A);     // text-slate-900
        textview2.setTextColor(0xFF1E293B);     // text-slate-800
        textview3.setTextColor(0xFFFFFFFF);

        final com.airbnb.lottie.LottieAnimationView lottie1 = n_custom.findViewById(R.id.lottie1);
        lottie1.setAnimation("alarm1.json");
        lottie1.playAnimation();

        // The dialog shows the score both here and in the coins box above.
        textview4.setText(points.getText().toString());
        nn.show();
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
        // The range includes both ends; for example (1, 6) gives nextInt(6) + 1, so 1 to 6.
        return random.nextInt(_max - _min + 1) + _min;
    }

    @Deprecated
    public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
        ArrayList<Double> _result = new ArrayList<Double>();
        SparseBooleanArray _arr = _list.getCheckedItemPositions() ;
        // Keeps only the positions whose checked flag is true, in the order the sparse array holds
        // them.
        for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
            if (_arr.valueAt(_iIdx))
            _result.add((double)_arr.keyAt(_iIdx));
        }
        return _result;
    }

    @Deprecated
    public float getDip(int _input) {
        // Converts dp to pixels with the screen density; 16 at density 2.0 gives 32.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
    }

    @Deprecated
    public int getDisplayWidthPixels() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Deprecated
    public int getDisplayHeightPixels() {
        return getResources().getDisplayMetrics().heightPixels;
    }

}
