/*
 * Shows Country entries as rows of the form "+isd country" and filters them by ISD code. The
 * constructor keeps the given list both as product_backup and as the shown isdcountry.
 * performFiltering builds a new list from the backup off the main thread, and publishResults swaps
 * isdcountry to it, or back to the backup, before refreshing. getView always takes its text from
 * isdcountry, which after filtering is the same list as FilteredList.
 */
package com.raldera.offshore.mobile.tracker.fragments.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.models.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter implements Filterable {
	Activity activity;
	Country product;
	Country detail;
	private LayoutInflater inflater;
	private LayoutInflater mInflater;
	/**
	 * Same reference as the constructor argument; every filter pass scans it in full.
	 */
	public ArrayList<Country> product_backup;
	ArrayList<Country> isdcountry;
	ArrayList<Country> FilteredList = new ArrayList<>();

	boolean isFilter = false;

	CountryAdapter(Activity activity, ArrayList<Country> isdcountry) {

		this.activity = activity;
		this.isdcountry = isdcountry;
		product_backup = isdcountry;
		mInflater = LayoutInflater.from(activity);
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Log.d("size", "msg" + this.isdcountry.size());
	}

	public int getCount() {
		return isdcountry.size();
	}

	public Country getItem(int position) {
		// Returns the whole Country entry at that position of the shown list.
		return isdcountry.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.text, null);
			try {
				product = getProduct(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}

		if (isFilter) {
			try {
				detail = FilteredList.get(position);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			detail = isdcountry.get(position);

		if (detail != null) {
			try {
				TextView i = (TextView) view.findViewById(R.id.iscount);
				// Builds '+', the code, a space and the name, so isd "44" with country "Spain"
				// shows "+44 Spain".
				i.setText("+" + isdcountry.get(position).isd + " "
						+ isdcountry.get(position).country);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return view;

	}

	public Country getProduct(int position) {

		Country product = isdcountry.get(position);

		return product;
	}

	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Shown, and isFilter set, here on the main thread, so getView never mixes lists.
				isdcountry = (ArrayList<Country>) results.values;
				FilteredList = isdcountry;
				// Reference comparison: an empty query hands back product_backup itself and clears
				// isFilter, while any non-empty query gives a new list and sets it.
				isFilter = isdcountry != product_backup;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				// ISD codes containing the typed text
				if (constraint != null && constraint.length() != 0) {
					// A new list on every pass, so the list shown is not changed off the main
					// thread.
					ArrayList<Country> FilteredList = new ArrayList<>();
					for (int i = 0; i < product_backup.size(); i++) {
						Country rest = product_backup.get(i);
						// Substring match on the code, so typing "4" keeps 44, 49 and 244.
						if (rest.isd
								.toString()
								.toLowerCase()
								.contains(
										constraint.toString().toLowerCase())) {

							FilteredList.add(rest);

						}
					}

					results.values = FilteredList;
					results.count = FilteredList.size();
				} else {
					// A null or empty query restores the full backup list.
					results.values = product_backup;
					results.count = product_backup.size();
				}
				return results;
			}
		};

		return filter;
	}
}
