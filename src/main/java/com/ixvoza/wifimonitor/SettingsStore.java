/*
 * Keeps per-device settings as one JSON object keyed by device id, with each value an object of
 * field-to-string pairs. It is loaded from the "routerSettings" file on construction and written
 * back whole after each change. Reads return null when something is missing, and writes create the
 * device object as needed.
 */
package com.ixvoza.wifimonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore
{
	private JSONObject json;
	final String SETTINGS_FILENAME = "routerSettings";
	FileLoader fileLoader;

	public SettingsStore()
	{
		fileLoader = AppFactory.instance().createFileLoader(SETTINGS_FILENAME);
		loadJson();
	}

	public SettingsStore(AppFactory appFactory)
	{
		fileLoader = appFactory.createFileLoader(SETTINGS_FILENAME);
		loadJson();
	}

	/**
	 * A null from load (no stored text) or text that will not parse both start from an empty
	 * object, so later reads return null instead of throwing.
	 */
	private void loadJson()
	{
		try
		{
			String jsonStr = fileLoader.load();
			if (jsonStr == null)
			{
				json = new JSONObject();
			}
			else
			{
				json = new JSONObject(jsonStr);
			}
		}
		catch (JSONException e)
		{
			json = new JSONObject();
		}
	}

	/**
	 * Returns null when either the device or the field is absent, because getJSONObject and
	 * getString throw JSONException in those cases.
	 */
	public String getSetting(String deviceId, String settingField)
	{
		JSONObject deviceSettings;
		try
		{
			deviceSettings = json.getJSONObject(deviceId);
			if (deviceSettings != null)
			{
				return deviceSettings.getString(settingField);
			}
		}
		catch (JSONException e)
		{
		}

		return null;
	}

	/**
	 * On an empty store, setSetting("a", "landomain", "x") saves {"a":{"landomain":"x"}}. If a put
	 * throws, nothing is saved.
	 */
	public void setSetting(String deviceId, String settingField, String settingValue)
	{
		JSONObject deviceSettings = getDeviceSettings(deviceId);
		try
		{
			deviceSettings.put(settingField, settingValue);
			// Needed when getDeviceSettings has just created the device object, because that
			// object is not yet inside json.
			json.put(deviceId, deviceSettings);
			fileLoader.save(json.toString());
		}
		catch (JSONException e)
		{
		}
	}

	private JSONObject getDeviceSettings(String deviceId)
	{
		JSONObject deviceSettings;
		try
		{
			deviceSettings = json.getJSONObject(deviceId);
		}
		catch (JSONException e)
		{
			deviceSettings = new JSONObject();
		}
		return deviceSettings;
	}

	/**
	 * Collects each device's "landomain" value, skips devices that lack one, and keeps the order
	 * of json.keys().
	 */
	public List<String> getAllLanDomains()
	{
		List<String> lanDomains = new ArrayList<String>();
		Iterator<String> devIdIterator = json.keys();
		while (devIdIterator.hasNext())
		{
			String devId = devIdIterator.next();
			String setting = getSetting(devId, "landomain");
			if (setting != null)
			{
				lanDomains.add(setting);
			}
		}
		return lanDomains;
	}

	/**
	 * Empties the in-memory object and overwrites the file with "{}".
	 */
	public void clear()
	{
		json = new JSONObject();
		fileLoader.save(json.toString());
	}
}
