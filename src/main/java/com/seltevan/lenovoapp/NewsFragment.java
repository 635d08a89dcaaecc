/*
 * Shows the list of active news items in a vertical RecyclerView. onCreateView sets up the list
 * and calls loadRecords, which posts to the news REST endpoint. On success the handler refills the
 * news list held by the MyApp application object, sorts it newest first, records the refresh time
 * and attaches a NewsAdapter over a copy of that list. The adapter fills each card and picks the
 * Chinese texts when the device language is zh and they exist, while NewsViewHolder passes row
 * taps back to the adapter, which opens NewsDetailFragment for items that have a link.
 */
package com.seltevan.lenovoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.model.NewsFeed;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements View.OnClickListener {
	private final static String TAG = "NewsFragment";
	
	RecyclerView recList;

	private MainActivity mainActivity;

	private MyApp app;
	
	/**
	 * Used by onBindViewHolder to format each item's created date for the "updated" line.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Set once in onCreateView and read by the adapter on every bind to choose between the default
	 * and the zh texts.
	 */
	private String language;
	
	
	// one hour
	private final static long refreshTime = 1000 * 3600;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }
 
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		// Both casts assume the host activity is a MainActivity and the application is MyApp; any
		// other host throws ClassCastException here.
		this.mainActivity = (MainActivity) getActivity();
		this.app = (MyApp) getActivity().getApplication();
		
		language = Locale.getDefault().getLanguage();

		Logger.log(TAG, "onCreateView " + language);
		
		// Stores 0 under "newsFeed" and commits it synchronously before reloadMenu, so the rebuilt
		// menu reads the new value.
		app.getPrefs().edit().putInt("newsFeed", 0).commit();
		mainActivity.reloadMenu();
		
		
		recList = (RecyclerView) v.findViewById(R.id.news_card_list);
        recList.setHasFixedSize(false);
        
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        
        loadRecords();
		
		return v;
 
    }

	
	private void loadRecords() {
		mainActivity.showProgressDialog();
		
		JSONObject postParams = JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null));
		
		// The endpoint is the two string resources joined, so the base URL and the news path are
		// configured separately.
		RestClient.post(null, getString(R.string.rest_url) + getString(R.string.rest_url_get_news), postParams, 
				new HttpResponseHandler(mainActivity) {
			

			@Override
		    public void onSuccess(int statusCode, Header[] headers,
		                          JSONObject response) {
				// The base handler runs first, before the response is parsed.
				super.onSuccess(statusCode, headers, response);
				Logger.log(TAG, "1 " + statusCode + " " + response);
				
				if (response.has("newsFeed")) {
					
					try {
						JSONArray jsonArray = response.getJSONArray("newsFeed");
						
						// clear list
						app.getNewsFeedList().clear();
						
						// Each entry must have newsHeader, newsContent, newsTime and newsStatus;
						// if one is missing, getString or getLong throws and the catch below ends
						// the loop, leaving the already cleared list with only the entries added
						// before it.
						for (int ix = 0; ix < jsonArray.length(); ix++) {
							JSONObject resultObject = jsonArray.getJSONObject(ix);
							String header = resultObject.getString("newsHeader");
							String content = resultObject.getString("newsContent");
							long createdDate = resultObject.getLong("newsTime");
							String status = resultObject.getString("newsStatus");
							// The optional link and zh fields stay null when absent, and the
							// adapter's null checks then fall back to the default texts or hide
							// the link.
							String link = null;
							
							if (resultObject.has("newsLink")) {
								link = resultObject.getString("newsLink");
							}
							
							String headerZh = null;
							if (resultObject.has("newsHeaderZh")) {
								headerZh = resultObject.getString("newsHeaderZh");
							}
							
							String contentZh = null;
							if (resultObject.has("newsContentZh")) {
								contentZh = resultObject.getString("newsContentZh");
							}
							
							
							// The status check ignores case, so "active" and "Active" are kept
							// too; all other items are dropped.
							if ("ACTIVE".equalsIgnoreCase(status)) {
								NewsFeed newsFeed = new NewsFeed(header, headerZh, content, contentZh, createdDate, link, status);
								app.getNewsFeedList().add(newsFeed);
							}
						}
						
						
						// Sorts newest first: for items created at times 100 and 200,
						// r.compareTo(l) puts the 200 item before the 100 one.
						Collections.sort(app.getNewsFeedList(), new Comparator<NewsFeed>() {
							@Override
							public int compare(NewsFeed lhs, NewsFeed rhs) {
								// descending
								Long l = lhs.getCreatedDate().getTime();
								Long r = rhs.getCreatedDate().getTime();
								
								return r.compareTo(l);
							}
						});
						
						// Set only after a full successful parse, so a failed load keeps the
						// previous refresh time.
						app.setNewsRefreshDate(new Date());
						
						// The adapter gets a fresh copy from createList, so a later clear of the
						// shared app list does not empty the list on screen.
						recList.setAdapter(new NewsAdapter(createList()));
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
					}

				} 
				else {
					// A reply without a newsFeed key leaves the stored list and the current
					// adapter unchanged.
					Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show(); 
				}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
		                          JSONObject errorResponse) {
		    	Logger.log(TAG, "4 " + statusCode);
		        super.onFailure(statusCode, headers, throwable, errorResponse);
		        // Network or HTTP failures show a network-error toast, kept apart from the
		        // server-error toast used for bad content.
		        Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show(); 
		    }

		});
	}
	
	
	
	/**
	 * Builds a new list holding the same NewsFeed objects as the application's list, so the
	 * adapter's list has a different owner than the shared one.
	 */
	private List<NewsFeed> createList() {

        List<NewsFeed> result = new ArrayList<NewsFeed>();
        for (NewsFeed newsFeed : app.getNewsFeedList()) {
        	result.add(newsFeed);
        }
        
        return result;
    }

	
	
	/**
	 * It is an inner class, not a static one, so it reads the fragment's language, sdf and
	 * mainActivity directly.
	 */
	public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        private List<NewsFeed> newsList;
        private LayoutInflater inflater;
        
        public NewsAdapter(List<NewsFeed> newsList) {
            this.newsList = newsList;
        }

        public NewsAdapter(LayoutInflater inflater, List<NewsFeed> newsList) {
            this.inflater = inflater;
            this.newsList = newsList;
        }
        
        @Override
        public int getItemCount() {
            return newsList.size();
        }

        @Override
        public void onBindViewHolder(NewsViewHolder newsViewHolder, int i) {
            NewsFeed newsInfo = newsList.get(i);
            
            // The Chinese text is used only when the device language is zh and the item has it;
            // otherwise the default header is shown.
            if ("zh".equalsIgnoreCase(language) && newsInfo.getHeaderZh() != null) {
            	newsViewHolder.vHeader.setText(newsInfo.getHeaderZh());
            }
            else {
            	newsViewHolder.vHeader.setText(newsInfo.getHeader());
            }
            
            
            if ("zh".equalsIgnoreCase(language) && newsInfo.getContentZh() != null) {
            	newsViewHolder.vContent.setText(newsInfo.getContentZh());
            }
            else {
            	newsViewHolder.vContent.setText(newsInfo.getContent());
            }
            
            if (newsInfo.getLink() == null) {
            	newsViewHolder.vLink.setVisibility(View.GONE);
            }
            else {
            	// The link text is only a visual marker with an empty href; the tap itself is
            	// handled by the row's click listener set up in onCreateViewHolder.
            	newsViewHolder.vLink.setText(Html.fromHtml("<a href=''>More info here</a>"));
            	newsViewHolder.vLink.setVisibility(View.VISIBLE);            	
            }
            
            newsViewHolder.vUpdated.setText(getString(R.string.news_updated_on) + sdf.format(newsInfo.getCreatedDate()));
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.news_card, viewGroup, false);
			
			return new NewsViewHolder(itemView, new NewsViewHolder.MyViewHolderClicks() {
				@Override
				public void onViewHolderClick(View caller, int position) {
					Logger.log(TAG, " view holder " + position);
					
					// Tapping a row without a link does nothing apart from the log line.
					if (newsList.get(position).getLink() != null) {
						mainActivity.changeFragment(NewsDetailFragment.newInstance(newsList.get(position).getLink()), false);
					}
				}
			});
        }

    }
	
	/**
	 * It is static, so it reaches the adapter only through the MyViewHolderClicks listener passed
	 * to its constructor.
	 */
	public static class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		protected TextView vHeader;
        protected TextView vContent;
        protected TextView vLink;
        protected TextView vUpdated;
        public MyViewHolderClicks mListener;
       

        public NewsViewHolder(View v, MyViewHolderClicks listener) {
            super(v);
            mListener = listener;
            vHeader =  (TextView) v.findViewById(R.id.news_card_header);
            vContent = (TextView)  v.findViewById(R.id.news_card_content);
            vLink = (TextView)  v.findViewById(R.id.news_card_link);
            vUpdated = (TextView)  v.findViewById(R.id.news_card_updated);
            // The whole card is clickable, not just the link view.
            v.setOnClickListener(this);
        }

		@Override
		public void onClick(View v) {
			// getPosition gives the row's position at the moment of the tap, which the adapter
			// uses to look up the item in its own list.
			mListener.onViewHolderClick(v, getPosition());			
		}
		
		public static interface MyViewHolderClicks {
			public void onViewHolderClick(View caller, int position);
		}

	}
	
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {						
		   default: break;
		}
	}
	
	
	
	private void showDialogFragment() {
		
	}


	
	
}
