/*
 * Stand-in for the qqtheme picker library's AddressPicker (not served by any registry), as
 * cn.weldaren.app.util.AddressPickTask uses it: a LinkagePicker of province, city and county built
 * from the given provinces. The province column can be hidden (the picked province stays as
 * setSelectedItem chose it, else the first); with the county column hidden the pick reports a null
 * county.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the province tree into the LinkagePicker's column lists and maps the three picked
 * positions back to objects: onSubmit indexes the provinces, then that province's cities, then
 * that city's counties, so the listener gets entities rather than names. setHideProvince only sets
 * the first width to 0, which show() turns into a hidden column; setHideCounty makes the provider
 * answer two columns, so the third is hidden too.
 */
public class AddressPicker extends LinkagePicker {
    private AddressProvider provider;
    private boolean hideProvince;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this(activity, new AddressProvider(provinces));
    }

    private AddressPicker(Activity activity, AddressProvider provider) {
        super(activity, provider);
        this.provider = provider;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        provider.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener onAddressPickListener) {
        this.onAddressPickListener = onAddressPickListener;
    }

    @Override
    protected int[] a(boolean onlyTwoColumns) {
        return new int[]{hideProvince ? 0 : 1, 1, onlyTwoColumns ? 0 : 1};
    }

    @Override
    protected void onSubmit(int first, int second, int third) {
        Province province = provider.provinces.get(first);
        City city = province.getCities().get(second);
        County county = provider.hideCounty ? null : city.getCounties().get(third);
        if (onAddressPickListener != null)
            onAddressPickListener.onAddressPicked(province, city, county);
    }

    public interface OnAddressPickListener {

        void onAddressPicked(Province province, City city, County county);
    }

    private static class AddressProvider implements DataProvider {
        private ArrayList<Province> provinces;
        private boolean hideCounty;

        AddressProvider(ArrayList<Province> provinces) {
            this.provinces = provinces;
        }

        @Override
        public boolean a() {
            return hideCounty;
        }

        @Override
        public List<String> b() {
            List<String> names = new ArrayList<>();
            for (Province province : provinces)
                names.add(province.getAreaName());
            return names;
        }

        @Override
        public List<String> a(int firstIndex) {
            List<String> names = new ArrayList<>();
            for (City city : provinces.get(firstIndex).getCities())
                names.add(city.getAreaName());
            return names;
        }

        @Override
        public List<String> a(int firstIndex, int secondIndex) {
            List<String> names = new ArrayList<>();
            for (County county : provinces.get(firstIndex).getCities().get(secondIndex).getCounties())
                names.add(county.getAreaName());
            return names;
        }
    }
}
