/*
 * Runs as its own thread. It posts the system code and the stored token to the getPushInfo method,
 * splits the XML answer at each pushInfo opening tag and notifies each message whose id is new.
 * The list of received ids lives in the application, so later runs skip ids that are already
 * shown.
 */
package com.minotec.client3g.notification;

import android.content.Context;

import com.minotec.client3g.util.DataApplication;
import com.minotec.client3g.webservices.WebServicesUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches this device's push messages and shows each new one once.
 */
public class ServiceTool extends Thread {

	private DataApplication dataApplication;

	public ServiceTool(Context context) {
		dataApplication = (DataApplication) context.getApplicationContext();
	}

	@Override
	public void run() {
		ServiceManager serviceManager = dataApplication.getServiceManager();
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("systemCode", dataApplication.getPushInfoSystemCode());
		param.put("token", serviceManager.getToken());
		String result = WebServicesUtils.executeMethod("getPushInfo", param);
		if (result == null) {
			return;
		}
		List<String> received = dataApplication.getReceivePushinfoList();
		for (String item : result.split("<pushInfo>")) {
			String id = WebServicesUtils.getXmlStringValue(item, "id");
			// The check and the add sit under one lock, so two runs at once cannot both claim an
			// id. The text before the first tag has no id and is skipped.
			synchronized (received) {
				if (id.length() == 0 || received.contains(id)) {
					continue;
				}
				received.add(id);
			}
			serviceManager.notify(id, WebServicesUtils.getXmlStringValue(item, "title"),
					WebServicesUtils.getXmlStringValue(item, "content"));
		}
	}
}
