/*
 * Stand-in for the qqtheme picker library's County (not served by any registry): a county or district.
 */
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public County(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }
}
