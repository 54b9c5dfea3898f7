/*
 * Supplies full-screen zoomable pages for a ViewPager gallery, choosing a fixed set of drawable
 * images from the menu title passed to the constructor. The title is first mapped to an option
 * number, and the option to an image array whose length is the page count. Each page is a
 * TouchImageView that is added to the container when created and removed when destroyed.
 */
package com.dorvino.nourish.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvino.nourish.R;
import com.dorvino.nourish.view.TouchImageView;

public class StartupKitGalleryAdapter extends PagerAdapter{

    private String mMenu;
    private Context context;
    private int[] urls;
    private DisplayMetrics metrics;


    public StartupKitGalleryAdapter(Context context, DisplayMetrics metrics, String menu) {
        this.context = context;
        this.metrics = metrics;
        this.mMenu = menu;


        // A title other than the five listed keeps option at -1, which matches no case in the
        // second switch.
        int option = -1;
        switch (mMenu){
            case "Sample Menu":
                option = 0;
                break;

            case "Veggie Juice List":
                option = 1;
                break;

            case "Roti Size":
                option = 2;
                break;

            case "List of Biscuit Permitted":
                option = 3;
                break;

            case "Fruit Portion Size":
                option = 4;
                break;

        }

        // Sample Menu and Roti Size give two pages each; the other three titles give one page.
        switch (option) {
            case 0:
                urls = new int[]{//arrays of sample images
                        R.drawable.sample_menu1,
                        R.drawable.sample_menu2
                };
                break;
            case 1:
                urls = new int[]{//arrays of sample images
                        R.drawable.veggie_juice
                };
                break;
            case 2:
                urls = new int[]{//arrays of sample images
                        R.drawable.roti_size1,
                        R.drawable.roti_size2
                };
                break;
            case 3:
                urls = new int[]{//arrays of sample images
                        R.drawable.permited_biscuit
                };
                break;
            case 4:
                urls = new int[]{//arrays of sample images
                        R.drawable.fruit_portion
                };
                break;
        }
    }

    @Override
    public int getCount() {
        return urls.length;
    }


    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Pages are created on demand. The empty_photo image is set and then at once replaced by
        // the page's own image.
        TouchImageView imageView  = new TouchImageView(container.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setImageResource(R.drawable.empty_photo);
        imageView.setImageResource(urls[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed back is the view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == o;
    }
}
