/*
 * Runs in two phases. doInBackground reads and parses the region file into Province, City and
 * County objects off the main thread. onPostExecute, on the main thread, builds the AddressPicker,
 * applies the hide flags and starting names, and shows it. Any read or parse error yields null,
 * which, like an empty list, goes to the callback's onAddressInitFailed instead of a picker.
 */
package cn.weldaren.app.util;

import android.app.Activity;
import android.os.AsyncTask;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the region data of assets/city.json off the main thread, then opens the address picker on
 * the names given to execute(province, city, county).
 * city.json: [{"n":"省","c":[{"n":"市","c":["区",...]},...]},...], names only; a municipality has
 * itself as its one city.
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {

	private Activity activity;
	private Callback callback;
	private String selectedProvince, selectedCity, selectedCounty;
	private boolean hideProvince = false;
	private boolean hideCounty = false;

	public AddressPickTask(Activity activity) {
		this.activity = activity;
	}

	public void setHideProvince(boolean hideProvince) {
		this.hideProvince = hideProvince;
	}

	public void setHideCounty(boolean hideCounty) {
		this.hideCounty = hideCounty;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList<Province> doInBackground(String... params) {
		// execute needs three arguments in this order; fewer throws here.
		selectedProvince = params[0];
		selectedCity = params[1];
		selectedCounty = params[2];
		try {
			InputStream is = activity.getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The whole file is gathered before decoding, so a multi-byte character split between
			// two reads still decodes correctly.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			ArrayList<Province> data = new ArrayList<>();
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				Province province = new Province(p.getString("n"));
				JSONArray cities = p.getJSONArray("c");
				for (int j = 0; j < cities.length(); j++) {
					JSONObject c = cities.getJSONObject(j);
					City city = new City(c.getString("n"));
					// Each key must exist: a missing "n" or "c" throws JSONException, which ends
					// the whole load with null.
					JSONArray counties = c.getJSONArray("c");
					for (int k = 0; k < counties.length(); k++) {
						city.getCounties().add(new County(counties.getString(k)));
					}
					province.getCities().add(city);
				}
				data.add(province);
			}
			return data;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Province> result) {
		if (result == null || result.isEmpty()) {
			// setCallback must be called before execute, since both outcomes use the callback.
			callback.onAddressInitFailed();
			return;
		}
		AddressPicker picker = new AddressPicker(activity, result);
		// The hide flags and chosen names are applied only here, after loading.
		picker.setHideProvince(hideProvince);
		picker.setHideCounty(hideCounty);
		picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);
		picker.setOnAddressPickListener(callback);
		picker.show();
	}

	/**
	 * One object handles both the picked address and the failed load.
	 */
	public interface Callback extends AddressPicker.OnAddressPickListener {

		void onAddressInitFailed();

	}
}
