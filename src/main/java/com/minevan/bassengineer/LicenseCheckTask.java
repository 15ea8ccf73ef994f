/*
 * Runs a Google Play license check for MainActivity and records the outcome in MainActivity's
 * static fields licensed and licenseStatus. The constructor builds a LicenseChecker with a
 * StrictPolicy and a callback. Executing the task calls checkAccess from doInBackground, and the
 * checker reports back through allow, dontAllow or applicationError. Each callback returns early
 * once the activity is finishing, so a closing screen gets no status and no dialog. A not-licensed
 * denial opens a dialog whose buttons retry the check, exit, or open the store page and then exit.
 */
package com.minevan.bassengineer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

class LicenseCheckTask extends AsyncTask <Void,Void,String>{

	private static final byte[] obfuscationSalt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private MainActivity activity = null;

	/**
	 * Both are created once in the constructor and reused by every check, including retries
	 * started from the dialog.
	 */
	LicenseCheckerCallback licenseCallback;
	LicenseChecker checker;

	public LicenseCheckTask(MainActivity activity){
		this.activity = activity;
		Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseCallback();
		checker = new LicenseChecker(this.activity, new StrictPolicy(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
	}

	// Reason codes: 256 = licensed, 561 = not licensed, 291 = retry
	class LicenseCallback implements LicenseCheckerCallback{	
		@Override
		public void allow(int reason) {
			String reas = "";
			if (activity.isFinishing()) { return;}
			// Only reason 256 sets licensed to YES; other allowed reasons still record a status,
			// e.g. 291 gives "ALLOW - RETRY [291]".
			if (reason == 256) {
				reas = "LICENSED";
				MainActivity.licensed = "YES";
			}else if (reason == 561) {
				reas = "NOT_LICENSED";
			}else if (reason == 291) {
				reas = "RETRY";
			}
			MainActivity.licenseStatus = "ALLOW " + "- " + reas + " [" + String.valueOf(reason) + "]";
		}

		@Override
		public void dontAllow(int reason) {
			String reas = "";
			if (activity.isFinishing()) { return;}
			// Only 561 sets licensed to NO and shows the dialog; the status line below is written
			// after the dialog call returns.
			if (reason == 561) {
				reas = "NOT_LICENSED";
				MainActivity.licensed = "NO";
				showUnlicensedDialog();
			}else if (reason == 291) {
				reas = "RETRY";
			}
			MainActivity.licenseStatus = "DON'T ALLOW " + "- " + reas + " [" + String.valueOf(reason) + "]";
		}		

		@Override
		public void applicationError(int errorCode) {
			String reas = "";
			if (activity.isFinishing()) { return;}
			// An unmatched code leaves reas empty, e.g. 9 gives "ERROR -  [9]"; licensed is never
			// changed here.
			if (errorCode == 4) 
				reas = "ERROR_CHECK_IN_PROGRESS";
			else if (errorCode == 1)
				reas = "ERROR_INVALID_PACKAGE_NAME";
			else if (errorCode == 5)
				reas = "ERROR_INVALID_PUBLIC_KEY";
			else if (errorCode == 6)
				reas = "ERROR_MISSING_PERMISSION";
			else if (errorCode == 2)
				reas = "ERROR_NON_MATCHING_UID";
			else if (errorCode == 3)
				reas = "ERROR_NOT_MARKET_MANAGED";
			MainActivity.licenseStatus = "ERROR " + "- " + reas + " [" + String.valueOf(errorCode) + "]";
		}
	}

	@Override
	protected void onPreExecute(){        
	}

	@Override
	protected void onPostExecute(String result){
		// The result is always null because doInBackground returns null; the real outcome arrives
		// through licenseCallback.
		onCheckResult(result);
	}

	protected void onCheckResult(String result){

	}

	@Override
	protected void onProgressUpdate(Void... values){
		onCheckProgress(values);
	}

	protected void onCheckProgress(Void... values){

	}

	private void checkLicense(){
		// This only starts the check; the answer comes later through licenseCallback.
		checker.checkAccess(licenseCallback);
	}

	@Override
	protected String doInBackground(Void... params) {
		checkLicense();
		return null;
	}

	public void showUnlicensedDialog(){
		// Any exception while building or showing the dialog is dropped, so dontAllow still goes
		// on to record its status.
		try{		
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Because the dialog is not cancelable, the back key cannot dismiss it and the user
			// must pick one of the three buttons.
			builder.setTitle(MainActivity.appName + " - LICENSE CHECK")
			.setMessage("This application is not licensed. Please buy it from Google Play store.")
			.setCancelable(false)
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// A retry that is denied again opens a new dialog.
					checkLicense();
				}
			})
			.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					activity.exitApp();
				}
			})
			.setNegativeButton("Update/Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
					activity.startActivity(intent);
					activity.exitApp();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
		}
	}
}
