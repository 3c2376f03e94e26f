/*
 * Holds the values that the screens, the update check and the push thread share for the whole
 * process; they reach it by casting getApplicationContext. Every field starts as null or zero and
 * is filled only through its setter. Readers such as ServiceTool and UpdateApp therefore depend on
 * the push manager, the received-id list and the domain having been set before they run.
 */
package com.minotec.client3g.util;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minotec.client3g.notification.ServiceManager;
import com.minotec.client3g.webservices.WebServicesUtils;
import com.minotec.client3g.wwwcderen.R;

import java.util.List;

/**
 * The application: holds what the screens and the push service share.
 */
public class DataApplication extends Application {

	private String domain;
	private String langid;
	private String currentUrl;
	/**
	 * Counts visits; the start tests expect 1 after the network returns and the page reloads.
	 */
	private int visitTimes = 0;
	private SharedPreferences prefs;
	/**
	 * Changes made through this shared editor take effect only after commit or apply, as the push
	 * test does with commit.
	 */
	private SharedPreferences.Editor editor;
	private ServiceManager serviceManager;
	private String pushInfoSymbol;
	private String pushInfoSystemCode;
	private Intent serviceIntent;
	/**
	 * ServiceTool threads check and add ids here while holding a lock on this list itself.
	 */
	private List<String> receivePushinfoList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, before any activity starts, because every WebServicesUtils call builds its
		// address from this static value.
		WebServicesUtils.setServiceUrl(getString(R.string.webservice_url));
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLangid() {
		return langid;
	}

	public void setLangid(String langid) {
		this.langid = langid;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public int getVisitTimes() {
		return visitTimes;
	}

	public void setVisitTimes(int visitTimes) {
		this.visitTimes = visitTimes;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public void setEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	public void setServiceManager(ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	public String getPushInfoSymbol() {
		return pushInfoSymbol;
	}

	public void setPushInfoSymbol(String pushInfoSymbol) {
		this.pushInfoSymbol = pushInfoSymbol;
	}

	public String getPushInfoSystemCode() {
		return pushInfoSystemCode;
	}

	public void setPushInfoSystemCode(String pushInfoSystemCode) {
		this.pushInfoSystemCode = pushInfoSystemCode;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}

	public List<String> getReceivePushinfoList() {
		return receivePushinfoList;
	}

	public void setReceivePushinfoList(List<String> receivePushinfoList) {
		this.receivePushinfoList = receivePushinfoList;
	}
}
