package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.braravia.dvo.R;
import com.braravia.dvo.views.fragment.base.BrowseFragment;

/**
 * Shown for a received gift. "View now" swaps the dashboard content for the Browse screen on its
 * Archives tab, where redeemed archives are listed; "Maybe later" only closes the dialog.
 */
public class DialogGiftInventoryRedemption extends Dialog {

    private static final int BROWSE_ARCHIVE_TAB = 2;

    /**
     * Held as a FragmentActivity whose layout has R.id.main_content, the dashboard that hosts the
     * gift inventory.
     */
    private final Activity context;

    public DialogGiftInventoryRedemption(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout's own title and description are the redemption texts.
        setContentView(R.layout.dialog_gift_inventory_redemption);
        setCanceledOnTouchOutside(true);
        initializeComponents();
    }

    private void initializeComponents() {
        final Button btnViewNow = findViewById(R.id.btn_view_now);
        btnViewNow.setOnClickListener(view -> {
            dismiss();
            ((FragmentActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content, BrowseFragment.newInstance(BROWSE_ARCHIVE_TAB))
                    .commit();
        });

        final Button btnLater = findViewById(R.id.btn_maybe_later);
        btnLater.setOnClickListener(view -> dismiss());
    }
}
