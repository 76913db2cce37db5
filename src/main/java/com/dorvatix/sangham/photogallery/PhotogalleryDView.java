/*
 * Shows the passed photos in a swipeable pager, opening at the tapped one. Resources are bound to
 * the saved language before creation. A granted storage permission is routed back to the pager
 * adapter to download the photo currently on screen.
 */
package com.dorvatix.sangham.photogallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.photogallery.PhotoItem;
import app.photogallery.PhotoPagerAdapter;

import com.dorvatix.sangham.R;
import com.dorvatix.sangham.blood_bank.static_methods;

import java.util.ArrayList;

/**
 * Full-screen photo viewer. PhotogalleryActivity passes the photos as "url_array" and the one
 * tapped as "img_position"; swiping moves between them.
 */
public class PhotogalleryDView extends AppCompatActivity {
    public ViewPager viewPager;
    public PhotoPagerAdapter adapter;

    @Override
    public void attachBaseContext(Context newBase) {
        // Reads the same "MyPrefsFile" that static_methods uses, with "en" when no language is
        // saved. This has to happen here because resources are bound before onCreate runs.
        SharedPreferences preferences = newBase.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String language = preferences.getString("language", "en");
        super.attachBaseContext(static_methods.createLocaleContext(newBase, language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogallery_dview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The extra is a Parcelable list; when it is missing, null is handed to the adapter as is.
        ArrayList<PhotoItem> items = getIntent().getParcelableArrayListExtra("url_array");
        viewPager = findViewById(R.id.viewPager);
        adapter = new PhotoPagerAdapter(items, this, this);
        viewPager.setAdapter(adapter);
        // The start page defaults to 0 and is set after setAdapter, so the pager already knows its
        // page count.
        viewPager.setCurrentItem(getIntent().getIntExtra("img_position", 0));
    }

    // The pager's download button asks for the storage permission with request code 333; once
    // granted, the photo on screen is downloaded.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 333) {
            // An empty results array, which occurs when the request is interrupted, is treated as
            // denied; other request codes are ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The page is read when the result arrives, so if the user swiped in the meantime,
                // the newly shown photo is the one downloaded.
                adapter.enqueueDownload(viewPager.getCurrentItem());
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whatever screen started this activity.
        finish();
        return true;
    }
}
