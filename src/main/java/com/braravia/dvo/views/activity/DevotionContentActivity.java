package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.widget.DialogShare;
import com.braravia.dvo.viewmodels.model.Devotion;

/**
 * Full text of the devotion stored in DataController by saveSelectedDevotion: the four sermon
 * labels, then the details. Each label keeps its own font size, which the user changes with the
 * font buttons; the details follow the size of the last label. RESULT_OK tells the caller that
 * the favourite state changed and its menu needs rebuilding.
 */
public class DevotionContentActivity extends BaseActivity {

    /**
     * One entry per sermon label, in the same order as DEFAULT_FONT_SIZES and contentTextViews.
     */
    private static final CacheManager.DevotionContentTypeFontSize[] FONT_SIZE_TYPES = {
            CacheManager.DevotionContentTypeFontSize.SERMON0_SIZE,
            CacheManager.DevotionContentTypeFontSize.SERMON1_SIZE,
            CacheManager.DevotionContentTypeFontSize.SERMON2_SIZE,
            CacheManager.DevotionContentTypeFontSize.SERMON3_SIZE};
    private static final float[] DEFAULT_FONT_SIZES = {
            CacheManager.SERMON0_DEFAULT_FONT_SIZE_SP,
            CacheManager.SERMON1_DEFAULT_FONT_SIZE_SP,
            CacheManager.SERMON2_DEFAULT_FONT_SIZE_SP,
            CacheManager.SERMON3_DEFAULT_FONT_SIZE_SP};

    private Devotion activeDevotion;
    private TextView[] contentTextViews;
    private TextView detailsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callers put nothing on the intent; the devotion is handed over through
        // DataController just before the launch.
        activeDevotion = DataController.getInstance().getSelectedDevotion();
        if (activeDevotion == null) {
            finish();
            return;
        }

        //Inflate the layout for this activity
        setContentView(R.layout.devotion_content_activity);

        setupToolbar("", false);
        setupBackMenu();

        initializeComponents();
        applyFontSizes();
    }

    private void initializeComponents() {
        contentTextViews = new TextView[]{
                findViewById(R.id.txt_sermon_label_0),
                findViewById(R.id.txt_sermon_label_1),
                findViewById(R.id.txt_sermon_label_2),
                findViewById(R.id.txt_sermon_label_3)};

        contentTextViews[0].setText(activeDevotion.getSermonLabel0());
        contentTextViews[1].setText(activeDevotion.getSermonLabel1());
        contentTextViews[2].setText(activeDevotion.getSermonLabel2());
        contentTextViews[3].setText(activeDevotion.getSermonLabel3());

        detailsTextView = findViewById(R.id.txt_devotion_details);
        detailsTextView.setText(activeDevotion.getDetails());

        Button decreaseFontBtn = findViewById(R.id.btn_font_size_decrease);
        Button increaseFontBtn = findViewById(R.id.btn_font_size_increase);
        decreaseFontBtn.setOnClickListener(v -> changeFontSize(false));
        increaseFontBtn.setOnClickListener(v -> changeFontSize(true));
    }

    /**
     * Sets every label to the size kept in CacheManager, or to its default when none is kept.
     */
    private void applyFontSizes() {
        for (int i = 0; i < FONT_SIZE_TYPES.length; i++) {
            float size = CacheManager.getDevotionContentFontSizeInSP(this, FONT_SIZE_TYPES[i]);
            contentTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                CacheManager.getDevotionContentFontSizeInSP(this, CacheManager.DevotionContentTypeFontSize.SERMON3_SIZE));
    }

    /**
     * Each step multiplies or divides every label's size by FONT_SIZE_TO_INCREMENT. A size stays
     * between its default and INCREMENT_MAX_RATE times its default, and is kept in CacheManager.
     */
    private void changeFontSize(boolean increase) {
        for (int i = 0; i < FONT_SIZE_TYPES.length; i++) {
            float size = CacheManager.getDevotionContentFontSizeInSP(this, FONT_SIZE_TYPES[i]);
            size = increase ? size * CacheManager.FONT_SIZE_TO_INCREMENT : size / CacheManager.FONT_SIZE_TO_INCREMENT;
            size = Math.max(DEFAULT_FONT_SIZES[i], Math.min(size, DEFAULT_FONT_SIZES[i] * CacheManager.INCREMENT_MAX_RATE));
            CacheManager.configureDevotionContentFontSizeInSP(this, size, FONT_SIZE_TYPES[i]);
        }
        applyFontSizes();

        ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_HOME,
                String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, Constant.HOME_FONT_SIZE),
                DateTimeHelper.getddMMyyyyDateDisplay(activeDevotion.getDate()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_devotion_main, menu);

        MenuItem item = menu.findItem(R.id.action_favourite);
        // Same key as DataController uses: objectId, or the numeric id when objectId is null.
        String activeDevotionKey = activeDevotion.getObjectId();
        if (activeDevotionKey == null) {
            activeDevotionKey = String.valueOf(activeDevotion.getId());
        }
        if (DataController.getInstance().getFavouriteDevotionMap(this).containsKey(activeDevotionKey)) {
            item.setIcon(R.drawable.img_icon_favourite_active);
        } else {
            item.setIcon(R.drawable.img_icon_favourite_inactive);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_favourite) {
            DataController.getInstance().saveDevotionToFavourite(this, activeDevotion);
            // The caller rebuilds its own menu on RESULT_OK, so its favourite icon follows.
            setResult(RESULT_OK);
            invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.action_share) {
            DialogShare dialogShare = new DialogShare(this
                    , getString(R.string.base_share_url) + (activeDevotion.isFreeDevotion() ? activeDevotion.getObjectId() : activeDevotion.getId())
                    , DateTimeHelper.getddMMyyyyDateDisplay(activeDevotion.getDate()), activeDevotion.getImageUrl());
            dialogShare.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
