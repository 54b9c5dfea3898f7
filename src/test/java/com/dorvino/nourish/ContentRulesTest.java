/*
 * Checks the arithmetic and rules behind the recipe gallery and the health calculators by driving
 * their screens and reading the Intent extras or texts they produce. The private helpers
 * calculators and idealWeightCalculator log in afresh in each test and open the health calculators
 * screen, then from it the ideal body weight screen. Most results are read straight from the
 * result Intent without building the result screen. The water test builds its result screen once,
 * to check the formatted text.
 */
package com.dorvino.nourish;

import static com.dorvino.nourish.ContentJobsTest.drawer;
import static com.dorvino.nourish.ContentJobsTest.shownDialog;
import static com.dorvino.nourish.ContentJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorvino.calculator.FoodCalcResultActivity;
import com.dorvino.calculator.HealthCalculatorMainActivty;
import com.dorvino.calculator.IdealBodyWeightCalculatorActivity;
import com.dorvino.calculator.WaterCalculatorResultActivity;
import com.dorvino.eatingin.EatingInGalleryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules under the recipes and the calculators: recipe paging, and the calculators' formulas and unit switches. */
public class ContentRulesTest extends AppTest {

    @Test
    public void unitSwitchesConvertTheShownWeightAndHeight() {
        IdealBodyWeightCalculatorActivity ibw = idealWeightCalculator();
        TextView weight = ibw.findViewById(R.id.ibw_user_weight);
        TextView height = ibw.findViewById(R.id.ibw_user_height);
        // Switching to lbs and cms converts the shown values. 50 kg × 2.2046 ≈ 110.23, shown as
        // 110.2, and 5' 0'' = 60 in × 2.54 = 152.4 cm, shown as 152.
        ibw.findViewById(R.id.ibw_lbs).performClick();
        ibw.findViewById(R.id.ibw_cms).performClick();
        assertEquals("110.2 152", weight.getText() + " " + height.getText());
        // Switching back, 110.2 lbs ÷ 2.2046 ≈ 49.99, shown as 50.0, and 152 cm ÷ 2.54 ≈ 59.8 in,
        // shown as 5' 0''.
        ibw.findViewById(R.id.ibw_kg).performClick();
        ibw.findViewById(R.id.ibw_feet).performClick();
        assertEquals("50.0 5' 0''", weight.getText() + " " + height.getText());
    }

    @Test
    public void idealWeightComesFromTheGendersTableInTheChosenUnit() {
        IdealBodyWeightCalculatorActivity ibw = idealWeightCalculator();
        ibw.findViewById(R.id.ibw_gender_female).performClick();
        ibw.findViewById(R.id.ibw_lbs).performClick();
        ibw.findViewById(R.id.ibw_cms).performClick();
        ibw.findViewById(R.id.calculate_ibw).performClick();
        // The range travels in the result Intent's WEIGHTRANGE extra, in the unit chosen, so here
        // it is in lbs.
        assertEquals("112.0 to 119.9 lbs", waitForStarted(ibw).getStringExtra(IdealBodyWeightCalculatorActivity.WEIGHTRANGE));

        // 4' 10'' is in the women's table only
        ibw.findViewById(R.id.ibw_gender_male).performClick();
        ibw.findViewById(R.id.ibw_feet).performClick();
        // Starting from 5' 0'', two decrements lower the height to 4' 10''.
        ibw.findViewById(R.id.ibw_decrement_height).performClick();
        ibw.findViewById(R.id.ibw_decrement_height).performClick();
        ibw.findViewById(R.id.calculate_ibw).performClick();
        // For a height with no table row, the calculator shows an AlertDialog instead of starting
        // the result screen, and its message begins with a space.
        Dialog apology = shownDialog(d -> d instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(" We have no reference ranges for your height", ((TextView) apology.findViewById(android.R.id.message)).getText().toString());

        // 6' 0'' for a woman goes on from her 5' 11'' row (67.1 to 71.7)
        ibw.findViewById(R.id.ibw_gender_female).performClick();
        ibw.findViewById(R.id.ibw_kg).performClick();
        ibw.findViewById(R.id.ibw_user_height).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The height sheet is found by the same fragment tag, after the idle lets it be added.
        Dialog sheet = ((DialogFragment) ibw.getSupportFragmentManager().findFragmentByTag("height_bottomsheet")).getDialog();
        ((NumberPicker) sheet.findViewById(R.id.feetpicker)).setValue(6);
        ((NumberPicker) sheet.findViewById(R.id.inchespicker)).setValue(0);
        sheet.findViewById(R.id.height_done).performClick();
        ibw.findViewById(R.id.calculate_ibw).performClick();
        // Each end of the range is above the 5' 11'' row's, by 1.4 and 2.2 kg.
        assertEquals("68.5 to 73.9 Kg", waitForStarted(ibw).getStringExtra(IdealBodyWeightCalculatorActivity.WEIGHTRANGE));
    }

    @Test
    public void dailyWaterFollowsTheAgeBracket() {
        AppCompatActivity calculators = calculators();
        ((EditText) calculators.findViewById(R.id.hc_water_weight)).setText("70");
        StringBuilder litres = new StringBuilder();
        Intent shown = null;
        // Ages 29, 30, 55 and 56 sit on both sides of the bracket edges at 30 and 55.
        for (int age : new int[]{29, 30, 55, 56}) {
            calculators.findViewById(R.id.hc_water_age).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The age picker is a fragment tagged IntegerPickerFragment. Idling before the lookup
            // lets it be added, and idling after done applies the chosen age before calculating.
            Dialog picker = ((DialogFragment) calculators.getSupportFragmentManager().findFragmentByTag("IntegerPickerFragment")).getDialog();
            ((NumberPicker) picker.findViewById(R.id.age_picker)).setValue(age);
            picker.findViewById(R.id.age_done).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            calculators.findViewById(R.id.hc_calculate_water).performClick();
            shown = waitForStarted(calculators);
            // The litres come back in the double extra named water, and the 0 default would show
            // the extra was absent.
            litres.append(shown.getDoubleExtra("water", 0)).append(' ');
        }
        // For the 70 kg weight these are 0.04, 0.035, 0.035 and 0.03 litres per kg. Age 30 already
        // uses the middle rate, and age 55 still uses it.
        assertEquals("2.8 2.45 2.45 2.1 ", litres.toString());

        // The last Intent, for age 56, builds the result screen. After two seconds of looper time
        // it shows 2.1 with two decimals and the unit L.
        Activity result = start(WaterCalculatorResultActivity.class, shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2.10 L", ((TextView) result.findViewById(R.id.waterResult)).getText().toString());
    }

    @Test
    public void foodIsLookedUpByNameAndShownPerPortion() {
        AppCompatActivity calculators = calculators();
        EditText food = calculators.findViewById(R.id.hc_food_name);
        food.setText("pizza");
        calculators.findViewById(R.id.hc_search_food).performClick();
        // An unknown food only raises a toast naming it and starts no screen.
        waitFor(() -> "No nutrition details found for \"pizza\".".equals(ShadowToast.getTextOfLatestToast()));

        food.setText("apple");
        calculators.findViewById(R.id.hc_search_food).performClick();
        // A known food starts the result screen with its heading and the values for one portion,
        // here one medium apple of 182 g.
        Activity result = start(FoodCalcResultActivity.class, waitForStarted(calculators));
        assertEquals("Apple\n", visibleText(result.findViewById(R.id.food_heading)));
        assertEquals("WEIGHT\n182g\nMEASURES\n1 medium\nCALORIES\n95Kcal\nCARBS\n25g\nPROTEIN\n0.5g\nFATS\n0.3g\nSODIUM\n2.00mg\n",
                visibleText(result.findViewById(R.id.food_bottom_layout)));
    }

    @Test
    public void recipePagingStopsAtTheOldestRecipe() {
        // The recipe gallery is reached from its drawer item, and start checks the started Intent.
        EatingInGalleryActivity gallery = start(EatingInGalleryActivity.class, drawer(loginToMainScreen(), R.id.nav_eating_in));
        GridView grid = gallery.findViewById(R.id.eating_in_gallery);
        // Pages load as the last shown item is selected. The second page brings only 2 recipes,
        // giving 12, and selecting position 11 asks for a third page, which comes back with no
        // record.
        waitFor(() -> grid.getCount() == 10);
        grid.setSelection(9);
        waitFor(() -> grid.getCount() == 12);
        grid.setSelection(11);
        waitFor(() -> "Error : No record found".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling away and back to the end does not raise the error again: after two more
        // seconds only one toast has been shown and the count is still 12.
        grid.setSelection(0);
        grid.setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(12, grid.getCount());
    }

    /**
     * Logs in and opens the health calculators from their drawer item.
     */
    private AppCompatActivity calculators() {
        return start(HealthCalculatorMainActivty.class, drawer(loginToMainScreen(), R.id.nav_health_calculators));
    }

    /**
     * From the calculators screen, its open button leads to the ideal body weight calculator,
     * which is built from the started Intent.
     */
    private IdealBodyWeightCalculatorActivity idealWeightCalculator() {
        AppCompatActivity calculators = calculators();
        calculators.findViewById(R.id.hc_open_ideal_weight).performClick();
        return start(IdealBodyWeightCalculatorActivity.class, waitForStarted(calculators));
    }
}
