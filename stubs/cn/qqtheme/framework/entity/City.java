/*
 * Stand-in for the qqtheme picker library's City (not served by any registry): a city and its counties,
 * filled by the caller.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class City {
    private String areaName;
    private List<County> counties = new ArrayList<>();

    public City(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<County> getCounties() {
        return counties;
    }
}
