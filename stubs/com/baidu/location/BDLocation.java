/*
 * Stand-in for Baidu's location SDK (com.baidu.location, not served by any registry): one location fix
 * with its address parts (null when no address was asked for or none is set).
 */
package com.baidu.location;

public class BDLocation {
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
