/*
 * Builds the received-gifts screen. It inflates the layout, applies the toolbar offset for the
 * host activity, and attaches to the grid an adapter holding ten fixed entries, titled January to
 * October, that share one background image. When the view is returned, the grid is hidden and the
 * empty-received panel is shown.
 */
package com.braravia.dvo.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.viewmodels.data.GiftInventoryReceivedAdapter;
import com.braravia.dvo.viewmodels.model.GiftInventory;

import java.util.ArrayList;
import java.util.List;

public class GiftInventoryReceivedListingFragment extends Fragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity parentActivity = getActivity();

        // get the rootview of layout
        View rootView = inflater.inflate(R.layout.gift_inventory_received_listing_fragment, container, false);
        // The offset uses the parent activity fetched at the start of onCreateView.
        ToolbarOffsetHelper.applyToolbarOffset(rootView, parentActivity);

        GridView gridView = (GridView) rootView.findViewById(R.id.gift_inventory_listing_gridview);
        RelativeLayout emptyReceivedGiftListingPanel = (RelativeLayout) rootView.findViewById(R.id.empty_received_gift_listing_panel);

        // Visibility starts with the grid gone and the empty panel visible. The adapter below is
        // attached regardless, so its entries appear once the grid is made visible.
        gridView.setVisibility(View.GONE);
        emptyReceivedGiftListingPanel.setVisibility(View.VISIBLE);

        // Each entry sets only a title and a background image URL, one per month from January to
        // October.
        List<GiftInventory> list = new ArrayList<GiftInventory>();

        GiftInventory g1 = new GiftInventory();
        g1.setTitle("January");
        g1.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g1);

        GiftInventory g2 = new GiftInventory();
        g2.setTitle("February");
        g2.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g2);

        GiftInventory g3 = new GiftInventory();
        g3.setTitle("March");
        g3.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g3);

        GiftInventory g4 = new GiftInventory();
        g4.setTitle("April");
        g4.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g4);

        GiftInventory g5 = new GiftInventory();
        g5.setTitle("May");
        g5.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g5);

        GiftInventory g6 = new GiftInventory();
        g6.setTitle("June");
        g6.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g6);

        GiftInventory g7 = new GiftInventory();
        g7.setTitle("July");
        g7.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g7);

        GiftInventory g8 = new GiftInventory();
        g8.setTitle("August");
        g8.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g8);

        GiftInventory g9 = new GiftInventory();
        g9.setTitle("September");
        g9.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g9);

        GiftInventory g10 = new GiftInventory();
        g10.setTitle("October");
        g10.setBackgroundImageUrl("https://assets.example/images/sample_image.jpg");
        list.add(g10);


        // The adapter gets the activity and the list. Calling notifyDataSetChanged right after
        // setAdapter asks the grid to read all ten entries.
        final GiftInventoryReceivedAdapter adapter = new GiftInventoryReceivedAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return rootView;
    }
}
