/*
 * Settings screen for the daydream: two radio groups toggle music playback and the clock display,
 * and a spinner picks the off-timer. Each control starts from the value held in PreferenceManager
 * and writes any change straight back, with no separate save step.
 */
package com.draratro.aclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.draratro.aclock.control.PreferenceManager;

public class DaydreamSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daydreamsettings);
        // The shared preference singleton needs a context before any of the reads below.
        PreferenceManager.getInstance().setContext(getApplicationContext());

        final PreferenceManager pm = PreferenceManager.getInstance();

        RadioGroup musicRadioGroup = (RadioGroup) findViewById(R.id.daydream_music_radio);
        RadioGroup clockRadioGroup = (RadioGroup) findViewById(R.id.daydream_clock_radio);
        // These values line up by index with the offtimer_items labels shown in the spinner, so a
        // spinner position is also an index into this array.
        final int[] offtimerValues = getResources().getIntArray(R.array.offtimer_value);

        if (pm.isPlayMusicOnDaydream()){musicRadioGroup.check(R.id.daydream_music_on);}else{musicRadioGroup.check(R.id.daydream_music_off);}
        musicRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.daydream_music_on){pm.setPlayMusicOnDaydream(true);}
                if (checkedId == R.id.daydream_music_off){pm.setPlayMusicOnDaydream(false);}
            }
        });

        if (pm.isDisplayClockOnDaydream()){clockRadioGroup.check(R.id.daydream_clock_on);}else{clockRadioGroup.check(R.id.daydream_clock_off);}
        clockRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The on state is read through isDisplayClockOnDaydream and written through
                // setDisplayClock.
                if (checkedId == R.id.daydream_clock_on){pm.setDisplayClock(true);}
                if (checkedId == R.id.daydream_clock_off){pm.setDisplayClock(false);}
            }
        });


        //オフタイマー関係の初期化
        Spinner spinner = (Spinner) this.findViewById(R.id.off_timer_spinner);

        ArrayAdapter<CharSequence> myAdapter = ArrayAdapter.createFromResource(this,R.array.offtimer_items,R.layout.spinner_item);

        myAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        spinner.setAdapter(myAdapter);

        //現在の設定をオフタイマーのデフォルトとして設定
        int currentMinutes = pm.getOffTimerOnDaydream();
        // Selects the entry whose value equals the saved minutes; for example, if it matches the
        // third value, position 2 is selected. With no match the spinner keeps position 0, and
        // with duplicate values the last match wins.
        for (int i = 0; i < offtimerValues.length; i++)
        {
            if (offtimerValues[i] == currentMinutes){
                spinner.setSelection(i);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // position indexes offtimerValues directly, which relies on both arrays having the
                // same length.
                Integer selectMinutes = offtimerValues[position];
                pm.setOfftimerOnDaydream(selectMinutes);
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent){
                // Do nothing.
            }
        });

    }

}
