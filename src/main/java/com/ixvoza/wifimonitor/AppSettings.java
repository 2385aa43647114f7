package com.ixvoza.wifimonitor;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {
	//a SkewSettings class, when present, overrides the default LAN domains
	public static List<String> defaultLanDomains() {
		List<String> result = new ArrayList<String>();
		try {
			result.addAll((List<String>) callSkuSettingsMethod("lanDomains"));
		}
		catch (Exception e) {
			result.add("corelib1.wifi");
			result.add("corelib2.wifi");
		}
		
		return result;
	}
	

	//calls SkewSettings through reflection so this class works whether or not SkewSettings is present
	static Object callSkuSettingsMethod(String methodName) throws Exception {
		Class skewSettingsClass ;
		try {
			skewSettingsClass = Class.forName("com.ixvoza.wifimonitor.SkewSettings");
			@SuppressWarnings("rawtypes")
			java.lang.reflect.Method method = skewSettingsClass.getDeclaredMethod(methodName);
			return method.invoke((Object[])null,(Object[])null);
		}
		catch (Exception e) {
			throw e;
		}
	}
}
