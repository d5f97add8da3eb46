/*
 * Shows one devotion full screen: a Devotion is parsed from JSON in the launching intent, its
 * background image is loaded, and the toolbar title, favourite and share menu items and a floating
 * action button are built from it. The parsed devotion is kept in activeDevotion, which the menu,
 * share dialog and toolbar all read. Tapping the image toggles the action bar and the button. The
 * button stores the devotion in DataController and opens DevotionContentActivity, whose OK result
 * rebuilds the menu so the favourite icon is read again.
 */
package com.braravia.dvo.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.DialogShare;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class DevotionSelectedContentActivity extends BaseActivity{

	private final String TAG = DevotionSelectedContentActivity.class.getSimpleName()+"123";

    /**
     * Set once in onCreate from the intent JSON; the menu, share and toolbar code all dereference
     * it, so they rely on onCreate having parsed a devotion.
     */
    private Devotion activeDevotion;

    private ImageView bgImageView;
    private ProgressBar progressBar;

    private ActivityResultLauncher<Intent> devotionContentLauncher;

    /**
     * Picasso holds its Target only weakly, so it is kept in a final field to stay reachable for
     * the whole load; both image requests in this class deliver into it.
     */
    private final Target target = new Target() {

        //here, we are getting the bitmap when it's ready
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Views are looked up again on each callback, and the null checks make the callback do
            // nothing if the layout has no such view.
            bgImageView = (ImageView) findViewById(R.id.devotion_img);
            progressBar = (ProgressBar) findViewById(R.id.devotionProgress);

            if(bgImageView !=null) {
                    bgImageView.setImageBitmap(bitmap);
            }
            if(progressBar !=null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Runs before the load starts: the splashscreen placeholder set on each request is shown
        // and the progress bar made visible until onBitmapLoaded hides it.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // showing a placeholder when there is a tiny loading time and before loading image
            bgImageView = (ImageView) findViewById(R.id.devotion_img);
            progressBar = (ProgressBar) findViewById(R.id.devotionProgress);
            if(bgImageView !=null) {
                bgImageView.setImageDrawable(placeHolderDrawable);

            }
            if(progressBar !=null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBitmapFailed(Exception exception, Drawable errorDrawable) {
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        //Request the action bar to overlay the content
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// super.onCreate comes after the window feature request because window features can only
		// be requested before any content is added.
		super.onCreate(savedInstanceState);

		// The launcher is registered during onCreate, as androidx requires registration before the
		// activity starts; the action button in loadDevotion launches it.
		devotionContentLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// Only an OK result rebuilds the menu, making onCreateOptionsMenu check the
					// favourite map again; any other result leaves the icon as it was.
					if (result.getResultCode() == Activity.RESULT_OK) {
						// Refresh your options menu
						invalidateOptionsMenu();
					}
				}
		);

		//Inflate the layout for this activity
		setContentView(R.layout.devotion_selected_content_activity);

        Bundle extras = getIntent().getExtras();
		String devotionJsonStr = "";
		// The "devotion" extra wins when both keys are present; both hold the same Devotion JSON,
		// and with neither the string stays empty and the activity closes below.
		if(extras!=null && extras.containsKey("devotion")){
            devotionJsonStr = extras.getString("devotion");
        }
        else if(extras!=null && extras.containsKey("devotion_category")){
            devotionJsonStr = extras.getString("devotion_category");
        }

		if(!StringUtil.isNullOrEmpty(devotionJsonStr)) {
            Gson gson = new Gson();

            Devotion devotion = gson.fromJson(devotionJsonStr, Devotion.class);
            activeDevotion = devotion;

            bgImageView = (ImageView)findViewById(R.id.devotion_img);
            progressBar =(ProgressBar) findViewById(R.id.devotionProgress);
            // The spinner shows from the start; the Target's onBitmapLoaded hides it.
            progressBar.setVisibility(View.VISIBLE);


            // A background image with a non-empty URL is preferred; otherwise the devotion's image
            // URL is loaded. loadDevotion makes the same choice again.
            if(devotion.getBackgroundImage()!=null && !StringUtil.isNullOrEmpty(devotion.getBackgroundImage().getUrl()))
                Picasso.get().load(devotion.getBackgroundImage().getUrl()).placeholder(R.drawable.splashscreen).into(target);
            else
                Picasso.get().load(devotion.getImageUrl()).placeholder(R.drawable.splashscreen).into(target);


            //add event for long click
            bgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The share link is base_share_url followed by objectId for free devotions and
                    // by the numeric id otherwise; the date is passed as formatted by
                    // getddMMyyyyDateDisplay.
                    DialogShare dialogShare = new DialogShare(DevotionSelectedContentActivity.this
                            , getString(R.string.base_share_url) + (activeDevotion.isFreeDevotion() ? activeDevotion.getObjectId() : activeDevotion.getId())
                            ,DateTimeHelper.getddMMyyyyDateDisplay(activeDevotion.getDate()), activeDevotion.getImageUrl());

                    dialogShare.show();
                    // Returning false leaves the long press unconsumed, so the click listener set
                    // below can still fire on release and toggle the bars.
                    return false;
                }
            });


			// Also wires the action button, so it must run after setContentView.
			loadDevotion(devotion);

			//Setup toolbar, title bar and background
			setupToolbar();
			setupBackMenu();
		}
		else{
			//Close current activity
			finish();
			// The early return keeps the click listener below from being set on a null
			// bgImageView.
			return;
		}
        bgImageView.setOnClickListener(view->{
            toggleLocalSystemUI();
        });
	}

    /**
     * Chooses the branch from the inherited systemUIHidden flag; each branch updates that flag
     * itself, so repeated taps alternate.
     */
    private void toggleLocalSystemUI(){
        if (systemUIHidden) {
            showLocalNavigationBarAndStatusBar();
        } else {
            hideLocalNavigationBarAndStatusBar();
        }
    }


    private void showLocalNavigationBarAndStatusBar() {

        //Show action bar
        getSupportActionBar().show();

        controlFloatingActionBtnVisiblity(true,true);
        systemUIHidden = false;

    }

    private void hideLocalNavigationBarAndStatusBar() {
        getSupportActionBar().hide();

        controlFloatingActionBtnVisiblity(true,false);
        systemUIHidden = true;
    }
	@Override
	public void setupToolbar() {
		// The base toolbar starts with an empty title, which is then replaced by the devotion's
		// first sermon label in upper case; this requires getSermonLabel0 to be non-null.
		setupToolbar("",true);
		String sermonCategoryStr = activeDevotion.getSermonLabel0().toUpperCase();
		setToolbarTitle(toolbar, sermonCategoryStr);
	}
	
	/**
	 * Loads the background image into the shared Target again and makes the action button open
	 * DevotionContentActivity for this devotion.
	 */
	private void loadDevotion(final Devotion devotion){

        viewDevotionActionBtn = (FloatingActionButton) findViewById(R.id.action_btn);

		if(devotion.getBackgroundImage()!=null && !StringUtil.isNullOrEmpty(devotion.getBackgroundImage().getUrl()))
			Picasso.get().load(devotion.getBackgroundImage().getUrl()).placeholder(R.drawable.splashscreen).into(target);
		else
			Picasso.get().load(devotion.getImageUrl()).placeholder(R.drawable.splashscreen).into(target);
		viewDevotionActionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

		    	// The tracked event uses the display date as its label and again as the single
		    	// "Devotion" property.
		    	String devotionDateStr = DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate());

				Map<String,String> propertyValues = new HashMap<String,String>();
				propertyValues.put("Devotion",devotionDateStr);
				
				//Tracking devotion
				((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_HOME,
						String.format(Constant.EVENT_NAME,Constant.CATEGORY_HOME,Constant.HOME_READ_DEVOTIONAL), devotionDateStr, propertyValues);
				
				Intent devotionIntent = new Intent(DevotionSelectedContentActivity.this, DevotionContentActivity.class);
		    	
				// The devotion reaches the next screen through the DataController singleton, not
				// the intent, which carries no extras, so it must be saved before the launch.
				DataController.getInstance().saveSelectedDevotion(devotion);
				
				//Open devotion content activity
				devotionContentLauncher.launch(devotionIntent);
				// Applies the enter/exit animations to the transition just started.
				overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_devotion_main, menu);


		MenuItem item = menu.findItem(R.id.action_favourite);
        // The favourite key is objectId, or the numeric id as text when objectId is null; for
        // example, a null objectId with id 42 gives the key "42".
        String activeDevotionKey = activeDevotion.getObjectId();
        if(activeDevotionKey==null){
            activeDevotionKey = String.valueOf(activeDevotion.getId());
        }
        // The icon follows whether that key is in the stored favourite map; this method runs again
        // on each invalidateOptionsMenu.
        if (DataController.getInstance().getFavouriteDevotionMap(this).containsKey(activeDevotionKey)) {
            item.setIcon(R.drawable.img_icon_favourite_active);
        } else {
            item.setIcon(R.drawable.img_icon_favourite_inactive);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/* Handle click event for action items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int itemId = item.getItemId();
		if (itemId == R.id.action_favourite) {
			DataController.getInstance().saveDevotionToFavourite(this,activeDevotion);
            // Invalidating after the save makes onCreateOptionsMenu re-read the map and swap the
            // icon.
            invalidateOptionsMenu();
            return true;
		} else if(itemId == R.id.action_share){
            // Builds the same link and date as the long-press share on the image.
            DialogShare dialogShare = new DialogShare(this
                    , getString(R.string.base_share_url) + (activeDevotion.isFreeDevotion() ? activeDevotion.getObjectId() : activeDevotion.getId())
                    ,DateTimeHelper.getddMMyyyyDateDisplay(activeDevotion.getDate()), activeDevotion.getImageUrl());

            dialogShare.show();
            return true;
        } else {
			// Items other than favourite and share go to BaseActivity.
			return super.onOptionsItemSelected(item);
		}
	}
	

}
