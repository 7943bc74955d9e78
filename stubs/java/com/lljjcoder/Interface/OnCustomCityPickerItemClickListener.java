// Stand-in for citypicker (com.lljjcoder), not served on Maven Central: only the members the app
// calls. Hears the choice made in a CustomCityPicker.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

public abstract class OnCustomCityPickerItemClickListener {

    /** The chosen nodes; levels below the picker's wheel type are null. */
    public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
    }

    public void onCancel() {
    }
}
