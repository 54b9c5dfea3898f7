/*
 * Shows a water amount passed in the launching intent as animated text with an " L" suffix, and
 * lets the user tap the result area to show or hide the toolbar. onCreate sets the layout and then
 * calls init, which installs the toolbar and looks up the views. Only after that does it attach
 * the click handlers and read the extras, because both need the views that init bound. The "try
 * again" button leaves the screen through normal back navigation.
 */
package com.dorvino.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvino.nourish.R;
import com.dorvino.nourish.utils.PixelDensity;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.view.TypeWriter;

public class WaterCalculatorResultActivity extends AppCompatActivity {

    private Button tryAgain;
    private TypeWriter waterResultText;
    /**
     * True while the action bar is hidden. It starts false, so the first tap on the result area
     * hides the bar and the next tap shows it again.
     */
    private boolean hide;
    private RelativeLayout waterResultParent;
    private double waterInLiters=0.0;
    private PixelDensity px;
    private static final String waterCalcKey = "water";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_calculator_result);

        // Must run before handleUserClicks and before the text is animated, since both use the
        // view fields that init assigns; calling them first would throw a NullPointerException.
        init();

        handleUserClicks();
        px = new PixelDensity();
        Bundle extras = getIntent().getExtras();
        // With no extras the text keeps whatever the layout gives it. With extras but no "water"
        // key, getDouble returns 0.0, so the animated text is 0.0 after convertToTwoDigit,
        // followed by " L".
        if(extras!=null){
            waterInLiters = extras.getDouble(waterCalcKey);
            waterResultText.animateText(StringUtil.convertToTwoDigit(waterInLiters)+" L");
        }
    }

    private void handleUserClicks() {

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the screen that launched this activity rather than starting a new
                // one, so that screen's entered values are still there.
                onBackPressed();
            }
        });

        waterResultParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and the bar's visibility together, which keeps the flag
                // equal to the real state. The null checks cover the case where no support action
                // bar was installed.
                if(hide){
                    hide=false;
                    if(getSupportActionBar()!=null) {

                        getSupportActionBar().show();
                    }
                }else{
                    hide = true;
                    if(getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                }
            }
        });

    }

    private void init() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.calc_app_bar);
        // The toolbar has to be installed first; until then getSupportActionBar does not return
        // it, and the display options below would be skipped.
        setSupportActionBar(myToolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tryAgain = findViewById(R.id.water_tryagain);
        waterResultText = findViewById(R.id.waterResult);
        waterResultParent = findViewById(R.id.water_result_parent);
    }
}
