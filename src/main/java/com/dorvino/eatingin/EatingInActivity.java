/*
 * Reads the item from the intent and closes at once if it is missing. Otherwise it creates one
 * ImageView per URL, and Glide loads each picture in the background.
 */
package com.dorvino.eatingin;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.bumptech.glide.Glide;
import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.HomeUpActivity;

/**
 * One eating-in recipe, the EatingInItem that EatingInGalleryActivity sends in
 * "EXTRA_EATING_IN_ITEM": its title, then each of its images, one under the other at full width.
 */
public class EatingInActivity extends HomeUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eating_in);

        showHomeUp("  Eating In");

        EatingInItem item = (EatingInItem) getIntent().getSerializableExtra("EXTRA_EATING_IN_ITEM");
        // Without an item there is nothing to show, so the screen closes instead of failing on a
        // null item.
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
                // With adjustViewBounds and a wrap-content height, each view takes the height that
                // keeps the image's proportions at full width.
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                images.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Glide ties each load to this activity's lifecycle and shows empty_photo until
                // the image arrives.
                Glide.with(this).load(url).placeholder(R.drawable.empty_photo).into(imageView);
            }
        }
    }
}
