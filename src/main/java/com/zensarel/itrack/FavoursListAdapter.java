/*
 * Binds a list of PoiClass favourite places to rows of the favours_items layout and wires each
 * row's tap areas to dialogs. Row views are recycled through a ViewHolder kept in each view's tag.
 * Tapping the edit area opens a menu that either hands the place to the application object and
 * broadcasts an edit request, or runs a two-step confirmation that deletes it through mDBProvider
 * and broadcasts a list refresh. Tapping the summary shows a details dialog whose locate button
 * stamps the place's last-used time in the database, stores the place in the application object
 * and broadcasts a relocate request.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensarel.itrack.db.PoiClass;
import com.zensarel.itrack.db.mDBHelper;
import com.zensarel.itrack.db.mDBProvider;
import com.zensarel.itrack.utils.DataFormatUtils;
import com.zensarel.itrack.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class FavoursListAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
	 */
	private class ViewHolder
	{
		LinearLayout layout_icon,layout_summary,layout_edit;
		ImageView iv_icon, iv_icontask;
		TextView tv_name, tv_summary;
	}
	
	private Context mContext = null;
	private List<PoiClass> mData = null;

	/**
	 * Holds the row most recently bound and is reassigned on every getView call, so the click
	 * handlers work from the captured position rather than from this field.
	 */
	private ViewHolder viewHolder = null;
	private mDBProvider mDB = null;
	/**
	 * Shared application object that carries the chosen place (mPOI, geoMarkerPOI) alongside the
	 * broadcasts and supplies their action strings.
	 */
	private final mApplication mApp;
	
	/**
	 * The list is stored by reference, so items the caller changes in it show up after
	 * notifyDataSetChanged.
	 */
	public FavoursListAdapter(Context context, mDBProvider db, mApplication app, List<PoiClass> myItems) {
		mContext = context;
		mDB = db;
		mApp = app;
		mData = myItems;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return mData != null? mData.size() : 0;
	}

	public PoiClass getItem(int position) {
		// A null list yields null; with a list, an index out of range throws from List.get.
		return mData != null? mData.get(position) : null;
	}

	public long getItemId(int position) {

		// Ids are plain positions, so they change whenever items are inserted or removed ahead of
		// a row.
		return position;
	}
	
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {	
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// children are cached in a fresh holder; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, which the lint suppression above allows, so layout
			// parameters set on the XML root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favours_items, null);
			
			viewHolder.layout_icon = (LinearLayout) convertView
					.findViewById(R.id.items_favours_layout_icon);
			
			viewHolder.layout_summary = (LinearLayout) convertView
					.findViewById(R.id.items_favours_layout_summary);
			
			viewHolder.layout_edit = (LinearLayout) convertView
					.findViewById(R.id.items_favours_layout_edit);
			
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.poi_items_name);
			
			viewHolder.tv_summary = (TextView) convertView
					.findViewById(R.id.poi_items_summary);
			
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.poi_items_icon);
			
			viewHolder.iv_icontask = (ImageView) convertView
					.findViewById(R.id.poi_items_icontask);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PoiClass poi = getItem(position);
		
		viewHolder.tv_name.setText(poi.name);
		// The province, city and address are joined with no separator.
		viewHolder.tv_summary.setText(poi.province + poi.city + poi.address);
		// Picks the icon by exact match on the category string, and any category not listed falls
		// through to poi_001; the category must be non-null because equals is called on it.
		if(poi.category.equals("购物中心"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_008);
		else if(poi.category.equals("测速点"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_003);
		else if(poi.category.equals("酒店"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_009);
		else if(poi.category.equals("美食"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_017);
		else if(poi.category.equals("地铁站"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_022);
		else if(poi.category.equals("公交车站"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_023);
		else if(poi.category.equals("火车站"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_024);
		else if(poi.category.equals("银行"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_038);
		else if(poi.category.equals("公厕"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_053);
		else if(poi.category.equals("医院"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_063);
		else if(poi.category.equals("景点"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_084);
		else if(poi.category.equals("加油站"))
			viewHolder.iv_icon.setImageResource(R.drawable.poi_096);
		else 
			viewHolder.iv_icon.setImageResource(R.drawable.poi_001);
		
		// Returning false leaves the long press unconsumed, so this listener has no effect of its
		// own.
		viewHolder.layout_edit.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				
				return false;
			}
		});
		
		viewHolder.layout_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Handlers read mData at click time using the position captured when the row was
				// bound, so they act on whatever item sits at that index by then.
				new AlertDialog.Builder(mContext).setTitle(mData.get(position).name)
				.setIcon(R.drawable.ic_edit_1)
				.setItems(R.array.favours_list_edit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								String[] items = mContext
										.getResources()
										.getStringArray(
												R.array.favours_list_edit);
								
								// The choice is found by comparing the tapped label with entries
								// 0, 1 and 2 of the same array, so behaviour follows the array
								// order: 0 edits, 1 deletes, 2 does nothing.
								if (items[which].equals(mContext
										.getResources()
										.getStringArray(
												R.array.favours_list_edit)[0])) {
									
									// mPOI is assigned before the broadcast is sent, so it is
									// already set when any receiver runs.
									mApp.mPOI = mData.get(position);
									Intent intent = new Intent();
	        						intent.setAction(mApp.BROADCAST_MESSAGE_EDITFAVOUR);
	        						mContext.sendBroadcast(intent);
	        						
								} else if (items[which].equals(mContext
										.getResources()
										.getStringArray(
												R.array.favours_list_edit)[1])) {
									
						        	// Deletion needs two confirmations, and this dialog's yes
						        	// button only opens the second one.
						        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						        	builder.setTitle(mData.get(position).name)
						        		.setMessage(mContext.getResources().getString(R.string.str_areyousuredelete))
						        		.setIcon(R.drawable.ic_warning_no)
						        		.setNegativeButton(mContext.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dlg, int which) {
												
											}
										})
						        		.setPositiveButton(mContext.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dlg, int which) {
												AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
												// In this second dialog the negative button carries
												// str_yes and is the one that deletes, while the
												// positive button carries str_no and does nothing.
												builder.setTitle(mData.get(position).name)
										    		.setMessage(mContext.getResources().getString(R.string.str_areyousuredelete))
										    		.setIcon(R.drawable.ic_warning_no)
										    		.setNegativeButton(mContext.getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dlg, int which) {
															// Deletes the record by kcode and then broadcasts a
															// refresh; mData itself is not changed here.
															mDB.deletePOI(mData.get(position).kcode);
															Intent intent = new Intent();
				    										intent.setAction(mApp.BROADCAST_MESSAGE_REFRESH_LISTVIEW);
				    										mContext.sendBroadcast(intent);
														}
													})
													.setPositiveButton(mContext.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dlg, int which) {
														}
													}).show();
											}
										}).show();
									
								} else if (items[which].equals(mContext
										.getResources()
										.getStringArray(
												R.array.favours_list_edit)[2])) {
		
								}
							}
						}).show();
			}
		});
		
		viewHolder.layout_summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = mData.get(position).name;
		    	// The details text shows the kcode with the category in full-width brackets, then
		    	// the location, then three flags each shown as one of two fixed characters chosen
		    	// by its boolean, and last the creation time passed through DateUtils.str2date.
		    	String content = mData.get(position).kcode 
		    						+ "［" 
		    						+ mData.get(position).category
		    						+ "］ " + "\n"
		    						+ mData.get(position).province
		    						+ mData.get(position).city + "\n"
		    						+ mData.get(position).address + "\n"
		    						+ mContext.getResources().getString(R.string.str_isalert) 
		    						+ "（" 
		    						+ (mData.get(position).isalert?"是":"否") 
		    						+ "）" + "\n"
		    						+ mContext.getResources().getString(R.string.str_isusual) 
		    						+ "（" 
		    						+ (mData.get(position).isusual?"是":"否") 
		    						+ "）" + "\n"
		    						+ mContext.getResources().getString(R.string.str_istopset) 
		    						+ "（" 
		    						+ (mData.get(position).istopset?"是":"否") 
		    						+ "）" + "\n"
		    						+ DateUtils.str2date(mData.get(position).createtime);
		    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    	builder.setTitle(title);
		    	builder.setMessage(content);
		    	builder.setIcon(R.drawable.ic_star_2);
		    	builder.setPositiveButton(mContext.getResources().getString(R.string.str_locate), 
		    	new DialogInterface.OnClickListener() {
		    	
		    	 
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    			
		    			// Stamps the favourite's last-used column with the current time formatted
		    			// by df6, matching the row by kcode.
		    			mDB.updatePOI(mDBHelper.favours_lasttime, 
		    					DataFormatUtils.df6.format(new Date(System.currentTimeMillis())), 
								mDBHelper.favours_kcode + "=?", 
								new String[]{ mData.get(position).kcode });
		    			
		    			// The place to relocate to is stored in mApp.geoMarkerPOI before the
		    			// relocate broadcast goes out.
		    			mApp.geoMarkerPOI = mData.get(position);
		    			Intent intent = new Intent();
						intent.setAction(mApp.BROADCAST_MESSAGE_RELOCATE);
						mContext.sendBroadcast(intent);
		    		}
		    	});
		    	builder.setNegativeButton(mContext.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
		    	
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    			// Cancelling also redraws the list.
		    			notifyDataSetChanged();
		    		}
		    	});
		    	
		    	builder.create().show();
			}
		});
		
		return convertView;
	}
}
