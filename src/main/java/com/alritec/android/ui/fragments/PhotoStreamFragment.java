package com.alritec.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallafen.AsyncTasks.AsyncPhotoTask;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.Services.PhotoSyncIntentService;
import com.rallafen.Services.PhotosUpdaterService;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.R;
import com.alritec.android.ui.adapters.PhotoStreamAdapter;

import org.codehaus.jackson.map.ObjectMapper;

import roboguice.fragment.RoboListFragment;
import roboguice.inject.InjectView;

/**
 * Shows the photo stream from the injected "photos" cursor, or from the ids passed in the
 * arguments. It requeries on local broadcasts, shows a ribbon counting hidden photos, and shows a
 * tooltip overlay while the list is empty.
 */
public class PhotoStreamFragment extends RoboListFragment {

	private static String IDS = "ids";
	
	public boolean endOfData = false;	
	public boolean waitingForData = false;

	@Inject private PhotoDAO photoDAO;
	@Inject LruCache lruCache;	
	@Inject ObjectMapper objectMapper;
	@Inject @Named("photos") private Cursor cursor;
	@Inject @Named("current") private User currentUser;	
	@Inject private LocalBroadcastManager localBroadcastManager;
	
	@InjectView(R.id.newPhotoTv) private TextView newPhotoTv;
	
	public PhotoStreamAdapter photoStreamAdapter;
	private ListView listView;
	private ProgressBar progressBar;	
	private FrameLayout opacity;
	private RelativeLayout tooltip;
	
	private boolean tooltipShown = false;
	private boolean ribbonShown = false;	
	private boolean scroll = false;

	/**
	 * Clears waitingForData before refreshing. A broadcast without the "delete" extra only
	 * requeries and never forces the adapter to redraw rows.
	 */
	private BroadcastReceiver requeryBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean delete = intent.getBooleanExtra("delete", false);
			waitingForData = false;
			refreshView(delete);
		}
	};
	
	public static PhotoStreamFragment newInstance(){
		return newInstance(null);
	}

	/**
	 * With null ids no arguments are set, so setListView keeps the injected "photos" cursor.
	 */
	public static PhotoStreamFragment newInstance(String[] ids){
		PhotoStreamFragment photoFragment = new PhotoStreamFragment();
		if (ids!=null){
			Bundle bundle = new Bundle();
			bundle.putStringArray(IDS, ids);
			photoFragment.setArguments(bundle);
		}
		return photoFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.photostreamfragment, null);
		return v;
	}

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState){
		//You have to bind views here
		super.onViewCreated(v, savedInstanceState);
		// This must run before the receiver is registered, because onReceive calls refreshView,
		// which needs photoStreamAdapter.
		setListView();
		
		//Register receivers
		localBroadcastManager.registerReceiver(requeryBroadcastReceiver, createIntentFilter());
		
		//Start photo sync service
		Activity activity = getActivity();
		activity.startService(new Intent(activity, PhotoSyncIntentService.class));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refreshView();
		
		//Implements Ribbon onclick
		newPhotoTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
		
		//Implement scroll request
		if(scroll){
			scrollToTop();
			scroll = false;
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		//Add scroll listener to listview to trigger future update
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips callbacks from an empty list. Reaching the top while the ribbon is shown
				// refreshes, which marks hidden photos visible, then jumps to the top so they are
				// seen.
				if(totalItemCount > 0){
					if(ribbonShown && firstVisibleItem == 0){
						refreshView();
						scrollToTop();
					}
				}
			}
		});
	}
	
	public void scrollToTop(){
		listView.setSelectionAfterHeaderView();		
	}
	
	public void requestScroll(){
		scroll = true;
	}
	
	//Only show tooltip if no more item in list and tooltip not already shown 
	private void toggleTooltip(){
		// The overlays go in at child indexes 1 and 2 of the root's first child, so the root must
		// be a FrameLayout whose first child is a RelativeLayout. After that they are only hidden,
		// because tooltipShown never returns to false.
		if(photoStreamAdapter.getCount() == 0){
			if(tooltipShown == false){
				FrameLayout mainlyt = (FrameLayout) getView();
				RelativeLayout lyt = (RelativeLayout) mainlyt.getChildAt(0);
				opacity = (FrameLayout) getLayoutInflater(null).inflate(R.layout.opacity_lyt, lyt, false);
				lyt.addView(opacity, 1);
				tooltip = (RelativeLayout) getLayoutInflater(null).inflate(R.layout.tooltip1, lyt, false);
				lyt.addView(tooltip, 2);
				tooltipShown = true;
			}
		}else{
			if(tooltipShown){
				opacity.setVisibility(View.INVISIBLE);
				tooltip.setVisibility(View.INVISIBLE);				
			}
		}

	}
	
	//Always toggle ribbon, to make sure it has the up-to-date number of new photos. 
	//Returns true if photos were set as visible and the cursor needs a requery
	private boolean toggleRibbon(){
		boolean refetch = false;
		//Always set photos as visible if at top of list
		if(topOfList()){
			photoDAO.setAllAsVisible();
			refetch = true;
		}
		
		// A count of 0 hides the ribbon, 1 uses the singular, and for example 5 gives "5 new
		// photos".
		int hiddenRows = photoDAO.getHidden();
		//If number of new photos is 0, do not display ribbon
		switch(hiddenRows){
			case 0:
				newPhotoTv.setVisibility(View.GONE);
				ribbonShown = false;
				break;
			
			case 1:
				newPhotoTv.setVisibility(View.VISIBLE);
				newPhotoTv.setText("1 new photo");
				ribbonShown = true;
				break;
				
			default:
				newPhotoTv.setVisibility(View.VISIBLE);
				newPhotoTv.setText(String.format("%d new photos", hiddenRows));
				ribbonShown = true;				
		}
		return refetch;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each view lifetime registers the
		// receiver exactly once.
		localBroadcastManager.unregisterReceiver(requeryBroadcastReceiver);
	}

    
    private void setListView(){
    	setListView(null);
    }
    
    /**
     * Explicit ids win, then ids from the arguments. With neither, the injected cursor is used
     * unchanged.
     */
    public void setListView(String[] ids){
    	if (ids == null){
    		Bundle bundle = getArguments();
    		if(bundle != null){
    			ids = getArguments().getStringArray(IDS);
    		}
    	}
    	if(ids != null){
    		cursor = photoDAO.getIds(ids);
    	}
    	
    	photoStreamAdapter = new PhotoStreamAdapter(getActivity(), cursor, currentUser, objectMapper, lruCache);
    	
    	//ListView related
    	listView = getListView(); 
    	listView.setAdapter(photoStreamAdapter);
    	listView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.LightestGrey));
    	progressBar = new ProgressBar(getActivity());
    	progressBar.setVisibility(View.GONE);
    	listView.addFooterView(progressBar);
        listView.setItemsCanFocus(false);
    }
    
    private boolean topOfList(){
    	// An empty list counts as being at the top.
    	return listView.getCount()==0 || listView.getFirstVisiblePosition() == 0 ;
    }
    
    /* Refresh the view by requerying the cursor.
     * 
     * This method will not force the list to redraw all its rows. 
     */
    public void refreshView(){
    	refreshView(false);
    	
    }
    
    /* Refresh the view by requerying the cursor.
     * 
     * @param  delete whether this method should visually remove any deleted
     *         row off the list.
     */
    public void refreshView(boolean delete){

		//Always requery cursor to make sure its structure is valid 
		//(CursorAdapter only provides notifyDataSetInvalidated() which has 
		//restriction itself)
    	photoStreamAdapter.getCursor().requery();
		
    	//If there was at least 1 deletion, notify the adapter
    	if(delete){
    		photoStreamAdapter.notifyDataSetChanged();
    	}
    	
    	//Show/hide tooltip if needed
    	toggleTooltip();    	
    	
		//If photos were set as visible, requery cursor
		if(toggleRibbon()){
			// The first requery ran before setAllAsVisible changed the rows, so the cursor must be
			// read again to include them.
			photoStreamAdapter.getCursor().requery();	
		}
    }
    
	private IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PhotosUpdaterService.UPDATED);
		filter.addAction(AsyncPhotoTask.UPDATED);
		filter.addAction(PhotoSyncIntentService.NEW_CONTENT);
		filter.setPriority(2);
		
		return filter;
	}
}
