/*
 * Stand-in for the qqtheme picker library's Province (not served by any registry): a province and its
 * cities, filled by the caller.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class Province {
    private String areaName;
    private List<City> cities = new ArrayList<>();

    public Province(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<City> getCities() {
        return cities;
    }
}
