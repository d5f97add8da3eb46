/*
 * Builds the sent-gifts screen: a list of fixed gift entries behind an empty-state panel, plus an
 * underlined text link that swaps the main content for a ProductListFragment. The list is set gone
 * and the empty panel visible before the adapter with nine entries is attached.
 */
package com.braravia.dvo.views.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.viewmodels.data.GiftInventorySentAdapter;
import com.braravia.dvo.viewmodels.model.GiftInventory;
import com.braravia.dvo.views.fragment.base.ProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class GiftInventorySentListingFragment extends Fragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity parentActivity = getActivity();

        // get the rootview of layout
        View rootView = inflater.inflate(R.layout.gift_inventory_sent_listing_fragment, container, false);
        ToolbarOffsetHelper.applyToolbarOffset(rootView, parentActivity);

        ListView listView = (ListView) rootView.findViewById(R.id.gift_inventory_listing_listview);
        RelativeLayout emptySentGiftListingPanel = (RelativeLayout) rootView.findViewById(R.id.empty_sent_gift_listing_panel);
        TextView txtBuyGiftToday = (TextView) rootView.findViewById(R.id.txt_buy_gift_today);
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags adds the underline and keeps any paint
        // flags the layout already set.
        txtBuyGiftToday.setPaintFlags(txtBuyGiftToday.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Tapping the link replaces whatever fragment sits in main_content with a new
        // ProductListFragment. The transaction is not added to the back stack, so Back does not
        // return to this list through it.
        txtBuyGiftToday.setOnClickListener(view -> {
            ProductListFragment productListFragment = new ProductListFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content, productListFragment)
                    .commit();
        });

        // The list is hidden and the empty panel shown from the start; the adapter is still
        // attached below.
        listView.setVisibility(View.GONE);
        emptySentGiftListingPanel.setVisibility(View.VISIBLE);

        // Nine entries alternate between annual and monthly plan titles, all with the same image.
        // Every entry but the seventh also carries a sent-to description, so the adapter meets one
        // entry whose description was never set.
        List<GiftInventory> list = new ArrayList<GiftInventory>();

        GiftInventory g1 = new GiftInventory();
        g1.setTitle("Annual Plan");
        g1.setDescription("sent to someone@mail.example");
        g1.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g1);

        GiftInventory g2 = new GiftInventory();
        g2.setTitle("Monthly Plan");
        g2.setDescription("sent to someone@mail.example");
        g2.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g2);

        GiftInventory g3 = new GiftInventory();
        g3.setTitle("Annual Plan");
        g3.setDescription("sent to someone@mail.example");
        g3.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g3);

        GiftInventory g4 = new GiftInventory();
        g4.setTitle("Monthly Plan");
        g4.setDescription("sent to someone@mail.example");
        g4.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g4);

        GiftInventory g5 = new GiftInventory();
        g5.setTitle("Annual Plan");
        g5.setDescription("sent to someone@mail.example");
        g5.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g5);

        GiftInventory g6 = new GiftInventory();
        g6.setTitle("Monthly Plan");
        g6.setDescription("sent to someone@mail.example");
        g6.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g6);

        GiftInventory g7 = new GiftInventory();
        g7.setTitle("Monthly Plan");
        g7.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g7);

        GiftInventory g8 = new GiftInventory();
        g8.setTitle("Annual Plan");
        g8.setDescription("sent to someone@mail.example");
        g8.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g8);

        GiftInventory g9 = new GiftInventory();
        g9.setTitle("Annual Plan");
        g9.setDescription("sent to someone@mail.example");
        g9.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g9);

        // The adapter is built from the activity and the list, then notified, so the list view
        // reads all nine entries.
        final GiftInventorySentAdapter adapter = new GiftInventorySentAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return rootView;
    }
}
