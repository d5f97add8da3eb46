/*
 * Shows one page of launch-screen promo content: a title, a description, an icon looked up by
 * drawable name, and a background image wrapped in a ParallaxViewHolder and set as the view's tag.
 * newInstance keeps the content both in a field and as JSON in the arguments. onCreate rebuilds it
 * from that JSON when the field is empty, as in a fragment the system has recreated.
 */
package com.braravia.dvo.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AssetUtils;
import com.braravia.dvo.helpers.widget.ParallaxViewHolder;
import com.braravia.dvo.viewmodels.model.LaunchScreenPromoContent;
import com.google.gson.Gson;

public class LaunchScreenPromoContentFragment extends Fragment {

    private static final String ARG_CONTENT = "launch_screen_promo_content";
    private LaunchScreenPromoContent launchScreenPromoContent;

    /**
     * The content is also kept in the arguments bundle, as JSON, so that a page recreated by the
     * system gets it back in onCreate.
     */
    public static Fragment newInstance(LaunchScreenPromoContent launchScreenPromoContent) {
        LaunchScreenPromoContentFragment launchScreenPromoContentFragment = new LaunchScreenPromoContentFragment();
        launchScreenPromoContentFragment.launchScreenPromoContent = launchScreenPromoContent;
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, new Gson().toJson(launchScreenPromoContent));
        launchScreenPromoContentFragment.setArguments(args);
        return launchScreenPromoContentFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment whose field is unset decodes the arguments; one made by newInstance in
        // this process keeps the object it was given.
        if (launchScreenPromoContent == null && getArguments() != null) {
            launchScreenPromoContent = new Gson().fromJson(getArguments().getString(ARG_CONTENT), LaunchScreenPromoContent.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.launch_promo_content_fragment, container, false);

        // populate launch screen promo content
        populateLaunchScreenContent(view);

        return view;
    }

    private void populateLaunchScreenContent(View view) {
        // A detached fragment has no activity to look up the drawable with, so nothing is filled
        // in.
        if (!isAdded()) {
            return;
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_launch_screen_title);
        TextView txtDesc = (TextView) view.findViewById(R.id.txt_launch_screen_desc);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_launch_content_icon);
        ImageView imgBg = (ImageView) view.findViewById(R.id.launch_bg_img);
        // With no content, the texts, icon and tag stay as the layout left them.
        if (launchScreenPromoContent != null) {
            txtTitle.setText(launchScreenPromoContent.getTitle());
            txtDesc.setText(launchScreenPromoContent.getDescription());
            int drawableResourceId = AssetUtils.loadResourceIdBasedOnDrawableName(getActivity(), launchScreenPromoContent.getImageResourceName());
            // Only a positive id is applied; otherwise the icon keeps whatever the layout set.
            if (drawableResourceId > 0) {
                imgIcon.setImageResource(drawableResourceId);
            }

            // The tag holds the background image view for code that reads the page's tag. It is
            // set only when content exists.
            view.setTag(new ParallaxViewHolder(imgBg));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

}
