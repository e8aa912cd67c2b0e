/*
 * Shows an online high-score table, loaded from Firebase Realtime Database, for a mode made of a
 * scope (network country or global) and a period (week, month or all time). onResume reads the
 * player's stored high score, labels the local button with the country name and loads the
 * country-weekly list; taps on the period or scope controls go through readHS, which encodes the
 * choice as a two-digit mode. getHighScoresFromDB signs in to Firebase Auth, builds a query for
 * that mode and keeps one live value listener on it, whose callbacks refill mFeedList and rebuild
 * the list adapter. The listener is detached in onPause and replaced on each new query.
 */
package com.galriria.getfourteen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class HighScoresActivity extends AppCompatActivity {
    /**
     * Rows for the list adapter, each keyed by "HSPlayer", "HSPosition" and "HSPoints"; cleared
     * and refilled in place by every database callback, best place first.
     */
    private ArrayList<HashMap<String, String>> mFeedList = new ArrayList<>();
    private ProgressBar mLoading;
    private FirebaseAuth mAuth;
    private ListView mHSListView;
    /**
     * Last requested mode: the tens digit is the scope (1 country, 2 global), the ones digit the
     * period (1 week, 2 month, 3 all time).
     */
    private int mLastMode = 11;
    private String mPlayerId;
    private String mPlayerName;
    /** The query whose listener fills the list now; the listener is removed on pause or on the next query. */
    private Query mHSQuery;
    /**
     * The listener attached to mHSQuery, kept so that same instance can be passed to
     * removeEventListener.
     */
    private ValueEventListener mHSListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hiding title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //setting up layout
        setContentView(R.layout.activity_high_scores);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // First load preferences
        Context context = getApplicationContext();
        // Read on every resume, so a score saved by another screen shows as soon as this one comes
        // back to the front.
        SharedPreferences prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        mPlayerId = prefs.getString("playerId", "");
        mPlayerName = prefs.getString("playerName", "");
        // A score of 0 is shown when none is stored.
        int highScore = prefs.getInt("highScore", 0);
        TextView txtHighScore = findViewById(R.id.hsTxtHighScore);
        txtHighScore.setText(getString(R.string.achievementsHighScore)+String.valueOf(highScore));

        // Get local country
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tManager.getNetworkCountryIso();
        Locale locale = new Locale("", countryCode);
        String localCountry = locale.getDisplayCountry();

        //set names based on locale
        RadioButton rbLocal = findViewById(R.id.hsRBLocal);
        // When no country name comes back, the button keeps the text from the layout.
        if(localCountry != null && !localCountry.isEmpty())
            rbLocal.setText(localCountry);

        //Progress bar and ListView
        mLoading = findViewById(R.id.hsLoading);
        mHSListView = findViewById(R.id.hsListResultListView);

        // Now load all the high scores from Firebase for the default (weekly + country) option
        getHighScoresFromDB(11);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops live updates while the screen is not in front; onResume attaches a fresh query and
        // listener.
        if (mHSQuery != null) {
            mHSQuery.removeEventListener(mHSListener);
        }
    }

    private void showToast(String message)
    {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }

    /**
     * Closes the screen; the View parameter gives it the signature of a click handler.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Builds a new adapter over mFeedList on each call and hides the spinner; also called after a
     * cancelled load, so an empty list replaces the spinner.
     */
    private void showHighScores(){
        showLoading(false);
        ListView listView = findViewById(R.id.hsListResultListView);
        HighScoreListViewAdapter listViewAdapter = new HighScoreListViewAdapter(this, mFeedList);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Exactly one of the spinner and the list is visible at a time.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            mLoading.setVisibility(View.VISIBLE);
            mHSListView.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mHSListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from 10, adds 10 if global is checked, then adds the period: 3 all time, 2 month, 1
     * week. For example, global checked and the monthly button tapped gives 10 + 10 + 2 = 22. The
     * tapped period button is highlighted and the other two reset to white.
     */
    public void readHS(View v) {
        showLoading(true);
        int mode = 10;
        RadioButton rbGlobal = findViewById(R.id.hsRBGlobal);
        if(rbGlobal.isChecked()) {
            mode += 10;
        }

        if(v.getId()==R.id.hsAllTime){
            v.setBackgroundResource(R.drawable.shape_square_corner);
            findViewById(R.id.hsWeekly).setBackgroundResource(R.drawable.shape_square_corner_white);
            findViewById(R.id.hsMonthly).setBackgroundResource(R.drawable.shape_square_corner_white);
            mode += 3;
        }
        else if(v.getId()==R.id.hsMonthly){
            v.setBackgroundResource(R.drawable.shape_square_corner);
            findViewById(R.id.hsWeekly).setBackgroundResource(R.drawable.shape_square_corner_white);
            findViewById(R.id.hsAllTime).setBackgroundResource(R.drawable.shape_square_corner_white);
            mode += 2;
        }
        else if(v.getId()==R.id.hsWeekly){
            v.setBackgroundResource(R.drawable.shape_square_corner);
            findViewById(R.id.hsMonthly).setBackgroundResource(R.drawable.shape_square_corner_white);
            findViewById(R.id.hsAllTime).setBackgroundResource(R.drawable.shape_square_corner_white);
            mode += 1;
        }
        else if(v.getId()==R.id.hsRBGlobal || v.getId()==R.id.hsRBLocal) {
            // The checked button gives the scope, the last mode the period.
            mode += mLastMode % 10;
        }
        // Stored so a later scope tap can recover the period from the ones digit: after all time
        // (13), tapping global gives 10 + 10 + 13 % 10 = 23.
        mLastMode = mode;
        getHighScoresFromDB(mode);
    }

    /**
     * Everything after sign-in runs in callbacks, so the list fills asynchronously after this
     * method returns. Modes not listed in the branches below, such as 23, fall through to ordering
     * all entries by "points".
     */
    private void getHighScoresFromDB(final int mode) {
        /*
        * 1. Login to firebase
        * 2. get the highestscore + playername
        * 3. QUERY: from database  */

        mAuth = FirebaseAuth.getInstance();

        // Get local country
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        final String countryCodeValue = tManager.getNetworkCountryIso();

        //get week and month numbers
        final Calendar c =  Calendar.getInstance(TimeZone.getDefault());
        final int currentYear = c.get(Calendar.YEAR);
        final int currentMonth = c.get(Calendar.MONTH)+1; // months count from 0 in java so + 1
        // WEEK_OF_YEAR follows the default locale's week rules. In the last days of December it
        // can already be 1 while YEAR is still the old year, so week keys take the week's year.
        final int currentWeek = c.get(Calendar.WEEK_OF_YEAR);
        final int currentWeekYear = HighScore.getWeekYear(c);

        Log.i("Get 14!","**************************** Get high scores: "+mode);
        //first sign in
        mAuth.signInWithEmailAndPassword("highscores@mail.example", "FIREBASE_PASSWORD").addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A sign-in failure is logged and shown as a long toast with the exception text.
                Log.v("Get 14!",e.toString());
                Toast.makeText(getApplicationContext(),"Loading failed: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Runs when sign-in finishes, successful or not; only success builds a query,
                // otherwise the else branch shows a generic failure toast.
                if (task.isSuccessful()) {
                    //get list of highscores
                    DatabaseReference hsRef = FirebaseDatabase.getInstance().getReference().child("highScores");

                    //QUERY
                    // Country modes prefix the key with the network country code, e.g.
                    // "de_2024_15" for week 15 in mode 11. Mode 13 uses the bare code.
                    String key = countryCodeValue;
                    String queryChild;
                    Query searchHS;

                    // Each branch picks the child to order by and the key prefix to match: modes
                    // 11 to 13 start the key with the country code, 21 and 22 use the period
                    // alone.
                    if (mode == 11) {
                        queryChild = "countryWeekPoints";
                        key += "_" + String.valueOf(currentWeekYear) + "_" + String.valueOf(currentWeek);
                        // orderByChild plus startAt and endAt keeps children whose value starts
                        // with the key. limitToLast(100) then keeps the last 100 of those,
                        // delivered in ascending order.
                        searchHS = hsRef.orderByChild(queryChild).startAt(key).endAt(key + "\uf8ff").limitToLast(100);
                    } else if (mode == 12) {
                        queryChild = "countryMonthPoints";
                        key += "_" + String.valueOf(currentYear) + "_" + String.valueOf(currentMonth);
                        searchHS = hsRef.orderByChild(queryChild).startAt(key).endAt(key + "\uf8ff").limitToLast(100);
                    } else if (mode == 13) {
                        queryChild = "countryPoints";
                        searchHS = hsRef.orderByChild(queryChild).startAt(key).endAt(key + "\uf8ff").limitToLast(100);
                    } else if (mode == 21) {
                        queryChild = "weekPoints";
                        // Global keys drop the country prefix: week-year and week joined by an
                        // underscore.
                        key = String.valueOf(currentWeekYear) + "_" + String.valueOf(currentWeek);
                        searchHS = hsRef.orderByChild(queryChild).startAt(key).endAt(key + "\uf8ff").limitToLast(100);
                    } else if (mode == 22) {
                        queryChild = "monthPoints";
                        key = String.valueOf(currentYear) + "_" + String.valueOf(currentMonth);
                        searchHS = hsRef.orderByChild(queryChild).startAt(key).endAt(key + "\uf8ff").limitToLast(100);
                    } else {
                        queryChild = "points";
                        // The all-time global query has no prefix filter, so it takes the last 100
                        // entries by "points" over the whole "highScores" node.
                        searchHS = hsRef.orderByChild(queryChild).limitToLast(100);
                    }

                    // Attach a listener to read the data at query, in place of the last one
                    if (mHSQuery != null) {
                        // The old listener is removed before the new one is attached so a single
                        // listener fills mFeedList; otherwise every earlier mode would keep
                        // clearing and refilling it whenever its data changed.
                        mHSQuery.removeEventListener(mHSListener);
                    }
                    mHSQuery = searchHS;
                    mHSListener = searchHS.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Cleared at the start of each callback because a value listener fires
                            // again on every change under the query, not only once.
                            mFeedList.clear();

                            // Results come in ascending order, so places count down from the number of children
                            long currentPlace = dataSnapshot.getChildrenCount();
                            // Rows are collected lowest place first and reversed after the loop.
                            // For example, three children arriving as A, B, C get places 3, 2, 1,
                            // and the list then shows C (1), B (2), A (3).
                            ArrayList<HashMap<String, String>> tempFeedList = new ArrayList<>();
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                HighScore hs = child.getValue(HighScore.class);

                                //Get points and place
                                HashMap<String, String> row = new HashMap<>();
                                row.put("HSPlayer", hs.getUserName());
                                row.put("HSPosition", String.valueOf(currentPlace));
                                // The mode picks the score field for the row: week points via
                                // getPeriodPoints(1), month via getPeriodPoints(2), total via
                                // getPoints(); any other mode leaves "HSPoints" out of the row.
                                if (mode==11 || mode==21) {
                                    row.put("HSPoints", String.valueOf(hs.getPeriodPoints(1)));
                                }
                                else if (mode==12 || mode==22) {
                                    row.put("HSPoints", String.valueOf(hs.getPeriodPoints(2)));
                                }
                                else if (mode==13 || mode==23) {
                                    row.put("HSPoints", String.valueOf(hs.getPoints()));
                                }
                                currentPlace--;
                                tempFeedList.add(row);
                                Log.i("Get 14!", "++++++++++++++++++++++++++++++++ High scores: "+hs.getUserName());

                            }
                            // Reversal puts place 1 at the top of the shown list.
                            for (int i =  tempFeedList.size()-1; i >= 0; i--) {
                                mFeedList.add(tempFeedList.get(i));
                            }
                            showHighScores();
                        }
                        // On cancellation the list is emptied and shown, so the spinner does not
                        // stay up.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.i("Get 14!", "++++++++++++++++++++++++++++++++ Error: "+databaseError.getMessage());
                            Toast.makeText(getApplicationContext(),"Loading failed: " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                            mFeedList.clear();
                            showHighScores();
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(),"Loading failed! Please try again later", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
