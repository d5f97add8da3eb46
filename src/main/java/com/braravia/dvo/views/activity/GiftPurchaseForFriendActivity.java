/*
 * Builds a gift-purchase screen that holds a growing list of friend email rows. Setup clears the
 * list panel and adds one row. Each tap on the add link inflates and appends another row, and the
 * buy button opens the gifting variant of the purchase-success dialog.
 */
package com.braravia.dvo.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.helpers.widget.DialogSubscriptionPurchaseSuccess;

public class GiftPurchaseForFriendActivity extends BaseActivity {

    private LinearLayout friendEmailListPanel;

    private TextView addNewEmailTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_purchase_for_friend_activity);
        setupToolbar(getString(R.string.title_buy_as_a_gift), false);
        setupBackMenu();
        initializeComponents();
    }

    private void initializeComponents() {
        Button btnBuyGiftForFriend = (Button) findViewById(R.id.btn_buy_gift_for_friend);
        friendEmailListPanel = (LinearLayout) findViewById(R.id.panel_friend_email_list);
        addNewEmailTxtView = (TextView) findViewById(R.id.txt_add_another_email);

        // Clears any rows the layout may already hold, so the screen starts with exactly one email
        // row.
        friendEmailListPanel.removeAllViews();
        addSingleEmailItem();

        btnBuyGiftForFriend.setOnClickListener(v -> {
            // DISPLAY SUCCESS DIALOG
            DialogHelper.getInstance().showDialog(
                    DialogHelper.TYPE.PURCHASE_SUBSCRIPTION_SUCCESS, GiftPurchaseForFriendActivity.this, null, DialogSubscriptionPurchaseSuccess.DialogType.GIFTING_PURCHASE);

        });

        addNewEmailTxtView.setOnClickListener(v -> {
            addSingleEmailItem();
        });
    }

    private void addSingleEmailItem() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing the panel with attachToRoot false gives the row the panel's layout params
        // without attaching it; addView then appends it at the end.
        View emailItemView = layoutInflater.inflate(R.layout.gift_purchase_for_friend_email_item, friendEmailListPanel, false);
        friendEmailListPanel.addView(emailItemView);
    }
}
