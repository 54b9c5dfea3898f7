package com.dorvino.nourish.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorvino.nourish.R;

/**
 * The eating-out guide: one entry per kind of restaurant, and a tap shows what to choose there.
 * The guide is bundled with the app (arrays food_gallery_cuisines and food_gallery_tips, which
 * pair up by position).
 */
public class FoodGalleryActivity extends HomeUpActivity implements AdapterView.OnItemClickListener {

    private String[] mCuisines;
    private String[] mTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_gallery);

        showHomeUp("  Eating Out");

        mCuisines = getResources().getStringArray(R.array.food_gallery_cuisines);
        mTips = getResources().getStringArray(R.array.food_gallery_tips);

        ListView listView = findViewById(R.id.food_gallery_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCuisines));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new AlertDialog.Builder(this)
                .setTitle(mCuisines[position])
                .setMessage(mTips[position])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
