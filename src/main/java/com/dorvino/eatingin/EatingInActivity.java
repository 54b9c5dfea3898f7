package com.dorvino.eatingin;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dorvino.nourish.R;

/**
 * One eating-in recipe, the EatingInItem that EatingInGalleryActivity sends in
 * "EXTRA_EATING_IN_ITEM": its title, then each of its images, one under the other at full width.
 */
public class EatingInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eating_in);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("  Eating In");
        }

        EatingInItem item = (EatingInItem) getIntent().getSerializableExtra("EXTRA_EATING_IN_ITEM");
        if (item == null) {
            finish();
            return;
        }

        TextView title = findViewById(R.id.eating_in_title);
        title.setText(item.getTitle());

        LinearLayout images = findViewById(R.id.eating_in_images);
        if (item.getUrls() != null) {
            for (String url : item.getUrls()) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                images.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Glide.with(this).load(url).placeholder(R.drawable.empty_photo).into(imageView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
