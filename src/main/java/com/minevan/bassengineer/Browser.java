/*
 * Lets the user browse folders and pick a .txt file, then returns its path to the calling
 * activity. onCreate opens the folder saved under "currentfolder" in the default shared
 * preferences, and listFolder fills the parallel labels and paths lists behind the rows. A click
 * opens a readable folder and saves it as "currentfolder", or confirms a file and finishes with
 * RESULT_OK and the path in the "selectedfile" extra. The back key moves myCurrentPath up one
 * segment at a time and leaves at "/".
 */
package com.minevan.bassengineer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Browser extends ListActivity {
	private List<String> labels = null;
	private List<String> paths = null;
	private String root="/";
	private TextView pathView;
	String myPendingPath="";
	/**
	 * Path of the last clicked row, also shortened by onBackPressed; the file dialog reads it when
	 * OK is pressed.
	 */
	String myCurrentPath="";
	String myPreviousPath="";
	String myCurrentFolder="/";
	String type="TYPE1";

/**
 * Lists the folders and .txt files in folder and shows them. labels holds the row texts and paths
 * the full paths, with one entry each per row, so the click position indexes both.
 */
void listFolder(final String folder) {
	pathView.setText("> "+folder);
	labels = new ArrayList<String>();
	paths = new ArrayList<String>();

	File f = new File(folder);
	File[] files = f.listFiles();
		try {
			// If the folder cannot be listed, root is tried, then MainActivity.mainFolder; f is
			// moved to root first, so "../" is then computed from root.
			if (files == null) {f = new File("/"); files = f.listFiles();}
			if (files == null) {files = MainActivity.mainFolder.listFiles();}
			Arrays.sort(files);
			// This sort is stable and orders by lower-cased name, so names equal apart from case
			// keep the order of the natural sort above.
			Arrays.sort(files, new Comparator<File>() {
				int compareNames(File f1, File f2) {
				    return f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
				}

				@Override
				public int compare(File f1, File f2) {
				    return compareNames(f1, f2);
				}
				});
		// Outside root two rows come first, one to root and "../" to the parent, e.g.
		// "/sdcard/music" gives "/" and "/sdcard".
		if (!folder.equals(root)) {
				labels.add(root);
				paths.add(root);
				labels.add("../");
				paths.add(f.getParent() == null ? root : f.getParent());
		}
			for (int i=0; i < files.length; i++) {
	        File file = files[i];
			// This must use the same test as the labels branch below, or the click positions stop
			// matching the files.
			if (file.isDirectory() || file.getName().endsWith(".txt")){
				paths.add(file.getPath());
				}
				if (file.isDirectory()){
	            labels.add(file.getName() + "/");
				}else {
					if (file.getName().endsWith(".txt")) {
						labels.add(file.getName());
					}
				}
			}
	        ArrayAdapter<String> fileList =
	                new ArrayAdapter<String>(this, R.layout.row, labels);

	        // If every listing fails, sorting null throws and the catch returns without setting a
	        // new adapter.
	        setListAdapter(fileList);
		}catch (Exception e){
		}
}

@Override
public void onBackPressed() {
		try {
			// Example: "/sdcard/music" steps to "/sdcard", then to "/" through the lastIndexOf
			// check, then the activity closes; a path with no "/", such as the initial empty one,
			// makes substring throw and the catch closes it too.
			if (myCurrentPath.equals("/")){
				super.onBackPressed();
				return;
			}
			if (myCurrentPath.lastIndexOf("/")==0){
				myCurrentPath="/";
				listFolder("/");
				return;
			}
			myCurrentPath=myCurrentPath.substring(0,myCurrentPath.lastIndexOf("/")) ;
			listFolder(myCurrentPath);
		}catch(Exception e){
			super.onBackPressed();
		}
}

@Override
public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.browser);
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    myCurrentFolder=prefs.getString("currentfolder", "/");
    // pathView must be set before listFolder, which writes the folder into it.
    pathView=(TextView)findViewById(R.id.path);
    listFolder(myCurrentFolder);
}

@Override
protected void onListItemClick(ListView l, View v, final int position, long id) {
	// The position indexes paths, which mirrors the rows in labels.
	File file = new File(paths.get(position));
		myPreviousPath=myCurrentPath;
		myCurrentPath=paths.get(position);
		if (file.isDirectory()){
		if (file.canRead()){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor myEdit = prefs.edit();
			myEdit.putString("currentfolder", paths.get(position));
	        myEdit.commit(); 
			listFolder(paths.get(position));
		}else{
			new AlertDialog.Builder(this)
			.setTitle("Can not open folder: ["+file.getName() +"]")
   			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		        public void onClick(DialogInterface dialog, int which) {
   		        	return;
   		        }
   		        })
   			.show();
		}
		}else {
			new AlertDialog.Builder(this)
			.setTitle("Select "+ file.getName()+"?")
   			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		        public void onClick(DialogInterface dialog, int which) {
   		        	Intent returnIntent = new Intent();
   		        	returnIntent.putExtra("selectedfile",myCurrentPath);
   		        	setResult(RESULT_OK,returnIntent);     
   		        	finish();
   		        }
   		        })
   			.show();
		}
}
}
