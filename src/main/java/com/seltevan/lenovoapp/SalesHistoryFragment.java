/*
 * Shows one month of the user's sales, fetched from a REST endpoint, grouped by day under sticky
 * headers, with a per-model summary below. The month and year spinners set currentMonth and
 * currentYear, and each selection calls loadRecords, which posts to the server, refills
 * salesHistoryList and salesHistorySummaryList in place and refreshes every view. Tapping a row
 * stores its position and opens a confirm dialog that targets this fragment with request code
 * 5001. An OK result reaches onActivityResult, which calls deleteRecord with that row's id, and a
 * reply of "ok" reloads the same month. MyAdapter is handed the record list, while
 * SalesHistorySummaryAdapter reads the summary field directly.
 */
package com.seltevan.lenovoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.lenovoapp.dialog.ConfirmDialogWithString;
import com.seltevan.lenovoapp.model.SalesHistory;
import com.seltevan.lenovoapp.model.SalesHistorySummary;
import com.seltevan.lenovoapp.utils.HttpResponseHandler;
import com.seltevan.lenovoapp.utils.JSONHelper;
import com.seltevan.lenovoapp.utils.Logger;
import com.seltevan.lenovoapp.utils.RestClient;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SalesHistoryFragment extends BaseFragment implements View.OnClickListener {
	private final static String TAG = "SalesHistoryFragment";
	
	private StickyListHeadersListView stickyListSalesHistory;
	/**
	 * Cleared and refilled by loadRecords, never replaced; MyAdapter holds this same reference,
	 * and onActivityResult indexes it with deleteSalePosition.
	 */
	private List<SalesHistory> salesHistoryList;
	/**
	 * Holds only models that got a name from the reply's salesSummary array;
	 * SalesHistorySummaryAdapter reads this field directly.
	 */
	private List<SalesHistorySummary> salesHistorySummaryList;
	private MyAdapter adapter;
	private Spinner spinnerMonth;
	private Spinner spinnerYear;
	private TextView textTitle;
	private TextView textMonthTotal;
	private TextView textMatch;
	private TextView textNoSale;
	private LinearLayout layoutSummary;
	private ListView listSummary;
	
	/**
	 * Zero-based like Calendar.MONTH and the month spinner positions; sent to the server as month
	 * + 1, so March is 2 here and 3 on the wire.
	 */
	private int currentMonth;
	/**
	 * Full year; the year spinner position is currentYear - 2014, so 2016 sits at position 2.
	 */
	private int currentYear;
	/**
	 * List position of the row last tapped, read back in onActivityResult once the dialog
	 * confirms.
	 */
	private int deleteSalePosition;
	
	/**
	 * Default-locale formats: full date for headers, day of month for header ids, and time for
	 * each row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	private SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
	private SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
	
	private MyApp app;
	private MainActivity mainActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Logger.log(TAG, "onResume ");
		// The load check runs only while no progress dialog is up, so a pending request is not
		// doubled.
		if (!mainActivity.isProgressDialogShowing()) {
			checkFragmentToBeloaded(mainActivity, app);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sales_history, container, false);
		
		// Cached for the response callbacks, which use them for prefs, toasts and the progress
		// dialog.
		app = (MyApp) getActivity().getApplication();
		mainActivity = (MainActivity) getActivity();
		
		// get the views
		stickyListSalesHistory = (StickyListHeadersListView) view.findViewById(R.id.sales_history_list);
		textTitle = (TextView) view.findViewById(R.id.sales_history_title);
		textMonthTotal = (TextView) view.findViewById(R.id.sales_history_month_total);
		spinnerMonth = (Spinner) view.findViewById(R.id.sales_history_spinner_month);
		spinnerYear = (Spinner) view.findViewById(R.id.sales_history_spinner_year);
		textMatch = (TextView) view.findViewById(R.id.sales_history_match);
		textNoSale = (TextView) view.findViewById(R.id.sales_history_no_sale);
		layoutSummary = (LinearLayout) view.findViewById(R.id.sales_history_layout_summary);
		listSummary = (ListView) view.findViewById(R.id.sales_history_summary_list);
		
		// Both lists must exist before loadRecords runs below, since its callbacks clear and fill
		// them.
		salesHistoryList = new ArrayList<SalesHistory>();
		salesHistorySummaryList = new ArrayList<SalesHistorySummary>();
		
		// Match count reads zero until the first reply sets it.
		textMatch.setText(getString(R.string.sales_history_match, "0"));
		
		// set listener
		stickyListSalesHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SalesHistory salesHistory = (SalesHistory) parent.getItemAtPosition(position);
				
				Logger.log(TAG, "list item " + position + " " + salesHistory.getImei());
				// Kept so onActivityResult can find the record after the dialog returns; it is
				// used as an index into salesHistoryList.
				deleteSalePosition = position;
				// 5001 is the request code onActivityResult checks; the row's IMEI goes to the
				// dialog.
				showDialog(5001, salesHistory.getImei());
			}
		});
		
		// Month and year must be set before initializeAdapter, which uses them to preselect both
		// spinners.
		Calendar c = Calendar.getInstance();
        currentMonth = c.get(Calendar.MONTH);
        currentYear = c.get(Calendar.YEAR);
        
		initializeAdapter();
		// Explicit first load for the current month.
		loadRecords(currentMonth, currentYear);
		
		return view;
	}
	
	/**
	 * Removes any fragment tagged "dialog" first so only one is shown, wraps the IMEI in a
	 * one-element array for ConfirmDialogWithString, and sets this fragment as target with type as
	 * the request code so the answer arrives in onActivityResult.
	 */
	private void showDialog(int type, String imei) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		String[] imeiArray = new String[1];
		imeiArray[0] = imei;
		DialogFragment dialogFrag = ConfirmDialogWithString.newInstance(type, imeiArray);
		dialogFrag.setTargetFragment(this, type);
		dialogFrag.show(ft, "dialog");
	}
	
	private void initializeAdapter() {
		// month spinner 
		ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource(getActivity(),
		        R.array.sales_history_month, R.layout.spinner_text);
		adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMonth.setAdapter(adapterMonth);
		// Spinner positions are taken as month indexes, position 0 being Calendar.JANUARY.
		spinnerMonth.setSelection(currentMonth, false);
		spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Every selection reloads from the server using the year already chosen.
				currentMonth = pos;
				loadRecords(currentMonth, currentYear);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// year spinner 
		ArrayAdapter<CharSequence> adapterYear = ArrayAdapter.createFromResource(getActivity(),
		        R.array.sales_history_year, R.layout.spinner_text);
		adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(adapterYear);
		// Years outside 2014..the year array's last year fall back to 2014 so the selection index
		// computed below is never negative or past the last year the spinner holds.
		if (currentYear < 2014 || currentYear > 2014 + adapterYear.getCount() - 1) {
			currentYear = 2014;
		}
		// For example 2016 selects position 2; the fallback above keeps this index within the
		// spinner.
		spinnerYear.setSelection(currentYear - 2014, false);
		spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Inverse of the selection above: position 2 gives 2016.
				currentYear = 2014 + pos;
				loadRecords(currentMonth, currentYear);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the delete confirmation uses code 5001; on RESULT_OK the record at the stored
		// position is deleted by its server id.
		if (requestCode == 5001) {
			if (resultCode == Activity.RESULT_OK) {
				SalesHistory salesHistory = salesHistoryList.get(deleteSalePosition);
				deleteRecord(salesHistory.getId());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log(TAG, "RESULT_CANCELED");
			}
		}
	}
	
	/**
	 * Shows the progress dialog, then posts the uuid from prefs with a one-based month and the
	 * year; on success the lists are rebuilt from the reply and every view is refreshed.
	 */
	private void loadRecords(int month, int year) {
		mainActivity.showProgressDialog();
		
		RestClient.post(null, 
				getString(R.string.rest_url) + getString(R.string.rest_url_saleshistory), 
				JSONHelper.getSalesHistory(app.getPrefs().getString("uuid", null), month + 1, year), 	//	+ 1 because index start from 0
				new HttpResponseHandler(mainActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						Logger.log(TAG, "1 " + statusCode + " " + response);
						// A reply without salesHistory counts as a server error; the match count
						// is reset and the lists keep their old contents.
						if (response.has("salesHistory")) {
							try {
								JSONArray jsonArray = response.getJSONArray("salesHistory");
								// salesSummary is required too: if it is missing, getJSONArray
								// throws and the catch below shows the server error toast.
								JSONArray jsonArraySummary = response.getJSONArray("salesSummary");
								
								// Cleared before parsing, so a JSONException part way leaves the
								// lists holding only the records read so far.
								salesHistoryList.clear();
								salesHistorySummaryList.clear();
								// Keyed by model code; counts how many records each model has this
								// month.
								HashMap<String, SalesHistorySummary> summaryModelTotalMap = new HashMap<String, SalesHistorySummary>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject resultObject = jsonArray.getJSONObject(i);
									// Records without salesModel are still listed as "unknown" but
									// are kept out of the summary below.
									String model = "unknown", modelName = "unknown";
									if (resultObject.has("salesModel")) {
										System.out.println("sales model " + resultObject.getString("salesModelName"));
										model = resultObject.getString("salesModel");
										modelName = resultObject.getString("salesModelName");
									}
									String status = resultObject.getString("salesStatus");
									long salesTime= resultObject.getLong("salesDate");
									long salesId= resultObject.getLong("salesId");
									String imei = null;
									if (resultObject.has("salesImei")) {
										imei = resultObject.getString("salesImei");
									}
									
									SalesHistory salesHistory = new SalesHistory(salesId, model, modelName, status, salesTime, imei);
									salesHistoryList.add(salesHistory);
									
									// A model seen three times ends with submission 3: created at
									// 1, then raised twice.
									if (summaryModelTotalMap.get(model) != null) {
										SalesHistorySummary salesHistorySummary = summaryModelTotalMap.get(model);
										salesHistorySummary.setSubmission(salesHistorySummary.getSubmission() + 1);
									} else {
										if (!"unknown".equalsIgnoreCase(model)) {
											SalesHistorySummary salesHistorySummary = new SalesHistorySummary();
											salesHistorySummary.setModel(model);
											salesHistorySummary.setSubmission(1);
											summaryModelTotalMap.put(model, salesHistorySummary);
										}
									}
								}
								// Quantities are added only for models already seen among the
								// records, and each such model takes its display name here;
								// summary entries for other models are ignored.
								for (int i = 0; i < jsonArraySummary.length(); i++) {
									JSONObject resultObject = jsonArraySummary.getJSONObject(i);
									String model = resultObject.getString("salesModel");
									String modelName = resultObject.getString("salesModelName");
									int quantity = resultObject.getInt("quantity");
									
									if (summaryModelTotalMap.get(model) != null) {
										SalesHistorySummary salesHistorySummary = summaryModelTotalMap.get(model);
										salesHistorySummary.setModelName(modelName);
										// Quantity is added onto the existing total, so two
										// entries for one model with 2 and 5 raise it by 7.
										salesHistorySummary.setTotal(salesHistorySummary.getTotal() + quantity);
									}
								}

								// A model that got no name from salesSummary is left out; the list
								// order follows HashMap iteration, not the server order.
								for (SalesHistorySummary salesHistorySummary : summaryModelTotalMap.values()) {
									if (salesHistorySummary.getModelName() != null) {
										salesHistorySummaryList.add(salesHistorySummary);
									}
								}
								
								// A fresh MyAdapter is set on each load; an empty month hides the
								// list and shows the no-sale text instead.
								if (salesHistoryList.size() > 0) {
									textNoSale.setVisibility(View.INVISIBLE);
									stickyListSalesHistory.setVisibility(View.VISIBLE);
									adapter = new MyAdapter(getActivity(), salesHistoryList);
									stickyListSalesHistory.setAdapter(adapter);
								} else {
									textNoSale.setVisibility(View.VISIBLE);
									stickyListSalesHistory.setVisibility(View.INVISIBLE);
								}
								// salesTotalMatch is optional and defaults to 0.
								if (response.has("salesTotalMatch")) {
									textMatch.setText(getString(R.string.sales_history_match, response.getInt("salesTotalMatch") + ""));
								} else {
									textMatch.setText(getString(R.string.sales_history_match, "0"));
								}
								// Default-locale month name indexed by currentMonth, so 2 with
								// 2015 reads "March 2015" in English.
								textTitle.setText(new DateFormatSymbols().getMonths()[currentMonth] + " " + currentYear);
								// The month total is the number of records, not the summed
								// quantities.
								textMonthTotal.setText(getString(R.string.sales_history_total, salesHistoryList.size() + ""));
								// The summary block is GONE when no model got a name, so it takes
								// no space.
								if (salesHistorySummaryList.size() > 0) {
									layoutSummary.setVisibility(View.VISIBLE);
									SalesHistorySummaryAdapter summaryAdapter = new SalesHistorySummaryAdapter(getActivity());
									listSummary.setAdapter(summaryAdapter);
								} else {
									layoutSummary.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
							}
						} else {
							textMatch.setText(getString(R.string.sales_history_match, "0"));
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}
					}
					
					@Override 
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
						Logger.log(TAG, "4 " + statusCode);
						super.onFailure(statusCode, headers, throwable, jsonObject);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						textMatch.setText(getString(R.string.sales_history_match, "0"));
						Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Posts the uuid and the sale's id; on status "ok" it reloads the current month, which
	 * rebuilds both lists and the views.
	 */
	private void deleteRecord(long id) {
		mainActivity.showProgressDialog();
		
		RestClient.post(null, 
				getString(R.string.rest_url) + getString(R.string.rest_url_delete_sale), 
				JSONHelper.getDeleteSale(app.getPrefs().getString("uuid", null), id), 
				new HttpResponseHandler(mainActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The user may have left the screen, detaching this fragment, before the reply came.
						if (getActivity() == null) {
							return;
						}
						Logger.log(TAG, "1 " + statusCode + " " + response);
						// A missing status or any value other than "ok" shows a server error; a
						// JSONException here is only printed.
						if (response.has("status")) {
							try {
								String status = response.getString("status");
								if ("ok".equals(status)) {
									Toast.makeText(app, getString(R.string.sales_history_deleted), Toast.LENGTH_LONG).show();
									loadRecords(currentMonth, currentYear);
								} else {
									Toast.makeText(app, getString(R.string.toast_general_server_error), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(app, R.string.toast_general_server_error, Toast.LENGTH_LONG).show();
						}
					}
					
					@Override 
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
						Logger.log(TAG, "4 " + statusCode);
						super.onFailure(statusCode, headers, throwable, jsonObject);
						// Uses the application context, so the toast can be shown even when the
						// fragment is detached.
						Toast.makeText(app, R.string.toast_general_network_error, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Builds one row per record and groups rows under date headers through the
	 * StickyListHeadersAdapter methods.
	 */
	public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		private LayoutInflater inflater;
	    private List<SalesHistory> salesHistoryList;
	    
	    public MyAdapter(Context context, List<SalesHistory> salesHistoryList) {
	        inflater = LayoutInflater.from(context);
	        this.salesHistoryList = salesHistoryList;
	    }
		
		@Override
		public int getCount() {
			return salesHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return salesHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, as the rows have no stable id.
			return position;
		}

		/**
		 * Inflates a row only when there is nothing to recycle and caches its subviews in a
		 * ViewHolder stored as the view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.sales_history_row, parent, false);
	            
	            holder.imageStatus = (ImageView) convertView.findViewById(R.id.sales_history_image);
	            holder.textTitle = (TextView) convertView.findViewById(R.id.sales_history_row_title);
	            holder.textImei = (TextView) convertView.findViewById(R.id.sales_history_row_imei);
	            holder.textTime = (TextView) convertView.findViewById(R.id.sales_history_row_quantity);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // set data value
	        SalesHistory salesHistory = salesHistoryList.get(position);
	        // A recycled row may come from one whose icon was hidden or showed another status.
	        holder.imageStatus.setVisibility(View.VISIBLE);
	        // Status maps to the icon, case-insensitive: null hides it, ACTIVE shows green,
	        // CLAIMED red, NOTFOUND yellow, and anything else clears the image.
	        if (salesHistory.getStatus() == null) {
	        	holder.imageStatus.setVisibility(View.INVISIBLE);
	        } else if ("ACTIVE".equalsIgnoreCase(salesHistory.getStatus())) {
	        	holder.imageStatus.setImageResource(R.drawable.circle_green);
	        } else if ("CLAIMED".equalsIgnoreCase(salesHistory.getStatus())) {
	        	holder.imageStatus.setImageResource(R.drawable.circle_red);
	        } else if ("NOTFOUND".equalsIgnoreCase(salesHistory.getStatus())) {
	        	holder.imageStatus.setImageResource(R.drawable.circle_yellow);
	        } else {
	        	holder.imageStatus.setImageDrawable(null);
	        }
	        
	        holder.textTitle.setText(salesHistory.getModelName());
	        holder.textImei.setText(salesHistory.getImei());
	        // The view with the quantity id shows the sale time as HH:mm:ss.
	        holder.textTime.setText(dateFormatTime.format(salesHistory.getSalesDate()));
			return convertView;
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
		    HeaderViewHolder holder;
		    if (convertView == null) {
		        holder = new HeaderViewHolder();
		        convertView = inflater.inflate(R.layout.sales_history_row_header, parent, false);
		        
		        holder.textTitle = (TextView) convertView.findViewById(R.id.sales_history_row_header_title);
		        convertView.setTag(holder);
		    } else {
		        holder = (HeaderViewHolder) convertView.getTag();
		    }

		    // header text is the sale date
		    SalesHistory salesHistory = salesHistoryList.get(position);
		    // Full date such as "05 Mar 2015" in an English locale; the same holder reuse as
		    // getView applies.
		    holder.textTitle.setText(dateFormat.format(salesHistory.getSalesDate()));

		    return convertView;
		}

		@Override
		public long getHeaderId(int position) {
		    // rows are grouped under headers by day of month
			SalesHistory salesHistory = salesHistoryList.get(position);
			// The day of month parsed as a number, so "05" gives 5; rows of the month sharing a
			// day share an id, so they fall under one header when they are next to each other.
			return Long.parseLong(dateFormatDay.format(salesHistory.getSalesDate()));
		}

		/**
		 * Subviews of one row, found once and then reused through the view's tag.
		 */
		class ViewHolder {
			ImageView imageStatus;
			TextView textTitle;
			TextView textImei;
			TextView textTime;
		}

		class HeaderViewHolder {
			TextView textTitle;
		}
	}
	
	/**
	 * Resource 0 is passed to ArrayAdapter because getView inflates its own layout; getCount and
	 * getItem read the fragment's salesHistorySummaryList, not the ArrayAdapter's own items, so
	 * the rows follow that list.
	 */
	public class SalesHistorySummaryAdapter extends ArrayAdapter<SalesHistorySummary> {
		
		public SalesHistorySummaryAdapter (Context context) {
			super(context, 0);
		}
		
		@Override
		public int getCount() {		
			return salesHistorySummaryList.size();
		}
		
		@Override
	    public SalesHistorySummary getItem(int position) {
			return salesHistorySummaryList.get(position);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view;
	        if (convertView == null) {
	            // Inflated without a parent and looked up with findViewById on every call, since
	            // no holder is kept.
	            view = LayoutInflater.from(getContext()).inflate(R.layout.sales_history_summary_row, null);
	        } else {
	            view = convertView;
	        }
	        
	        TextView textModel = (TextView) view.findViewById(R.id.sales_history_summary_row_model);
	        TextView textSubmission = (TextView) view.findViewById(R.id.sales_history_summary_row_submission);
	        TextView textQuantity = (TextView) view.findViewById(R.id.sales_history_summary_row_quantity);

	        textModel.setText(this.getItem(position).getModelName());
	        // Submission is the count of records for the model this month; total is the summed
	        // quantity from salesSummary.
	        textSubmission.setText(this.getItem(position).getSubmission() + "");
	        textQuantity.setText(this.getItem(position).getTotal() + "");
	        
	        return view;
	    }
	}
}
