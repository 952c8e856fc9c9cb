/*
 * Lists one directory's subdirectories and its files that carry a given extension, showing each as
 * a row with its name minus the extension, a size label, its modification time and a descending
 * number. scanFiles clears and refills the public list, sorts the entries with SortUtils, keeps
 * those whose names contain an optional keyword, notifies the view and then records the path in
 * currPath. getView inflates a new row on every call instead of reusing convertView.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensarel.itrack.utils.SortUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FileListAdapter extends BaseAdapter {
	
	/**
	 * Filled only by scanFiles, which clears it first; getView indexes it directly.
	 */
	public List<File> list = new LinkedList<File>();
	public Activity activity;
	public String currPath;
	public DateFormat df5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public FileListAdapter(Activity activity){
		this.activity=activity;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, which the ViewHolder lint suppression allows.
		View v = View.inflate(activity, R.layout.filelist_items, null);
		
		TextView Txt_Name=(TextView)v.findViewById(R.id.items_name);
		
		TextView Txt_Size=(TextView)v.findViewById(R.id.items_fileinfo);
		
		TextView Txt_Date=(TextView)v.findViewById(R.id.items_date);
		
		TextView Txt_sn=(TextView)v.findViewById(R.id.items_filesn);
		
		File f = list.get(position);
		
		// names without an extension (e.g. directories) are shown whole
		String name = f.getName();
		int dot = name.lastIndexOf(".");
		Txt_Name.setText(dot >= 0 ? name.substring(0, dot) : name);
		
		Txt_Size.setText(getFilesSize(f));
		
		Txt_Date.setText(df5.format(f.lastModified()));
		
		// Rows count down: with 5 files, position 0 shows #5 and position 4 shows #1.
		Txt_sn.setText("#"+(list.size()-position));
		
		return v;
	}
	
	public void scanFiles(String path,String flag){
		scanFiles(path, flag, null);
	}
	
	@SuppressLint("DefaultLocale")
	public void scanFiles(String path,String flag,final String keyword){
		list.clear();
		
		final String aflag = flag.toLowerCase();
		final String bflag = flag.toUpperCase();
		
		File dir = new File(path);
		
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				// flag is placed inside a regex group, so it may hold alternatives such as a|b;
				// only its all-lowercase or all-uppercase form matches, so a mixed-case suffix is
				// rejected, and directories pass whatever their name.
				return f.isDirectory() || f.getName().matches("^.*?\\.("+aflag+")$") || f.getName().matches("^.*?\\.("+bflag+")$"); 
			}
		};
		
		File[] subFiles = dir.listFiles(filter);
		
		SortUtils.sort(subFiles);
		
		if(subFiles!=null)
			for(File f : subFiles){
				// A null keyword keeps every entry; otherwise the name must contain it, matched
				// case-sensitively.
				if(keyword==null||f.getName().indexOf(keyword)>=0)
					list.add(f);
			}
		
		notifyDataSetChanged();
		currPath = path;
	}
	
	/**
	 * 返回文件的大小（单位：B/KB/MB/GB）
	 */
	public static String getFilesSize(File f) {
		String show = "";
        long size = 0;
        int sumIndex;
        // Directories and other non-file entries get an empty string.
        if (f.isFile()) {
        	
            size = f.length();
            
            if (f.isFile() && size >= 1000000000L){
            	// The cut point comes from the binary quotient while the shown digits come from
            	// the decimal one, e.g. 1,500,000 bytes: 1500000/1048576 is 1.43..., so the dot is
            	// at 1, and "1.5000" is cut to 4 characters, giving "1.50 MB".
            	sumIndex = String.valueOf(size / (float) (1024 * 1024 * 1024)).indexOf(".");
            	show = ((size / (float) 1000000000) + "000").substring(0, sumIndex + 3) + " GB";
            }
            else if (f.isFile() && size >= 1000000L){
            	sumIndex = String.valueOf(size / (float) (1024 * 1024)).indexOf(".");
            	show = ((size / (float) 1000000) + "000").substring(0, sumIndex + 3) + " MB";
            }
            else if (f.isFile() && size >= 1000L){
            	sumIndex = String.valueOf(size / (float) (1024)).indexOf(".");
            	// Appending "000" pads short results such as "1.5" so the substring has enough
            	// characters.
            	show = ((size / (float) 1000) + "000").substring(0, sumIndex + 3) + " KB";
            }
            else if(f.isFile() && size < 1000L)
                show = String.valueOf(size) + " B";
        }

        return show;
    }	
}
