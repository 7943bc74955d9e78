// Stand-in for citypicker (com.lljjcoder), not served on Maven Central: only the members the app
// calls. The picker's configuration, made with CustomConfig.Builder. The stand-in picker is a list
// dialog, so the wheel-drawing options (visible items, cyclic, shadows, line) are accepted and
// have nothing to draw.
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

public class CustomConfig {

    /** How many levels the picker asks for. */
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private final String title;
    private final String titleBackgroundColor;
    private final String confirmTextColor;
    private final String cancelTextColor;
    private final List<CustomCityData> cityDataList;
    private final String defaultProvinceName;
    private final String defaultCityName;
    private final Integer customItemLayout;
    private final Integer customItemTextViewId;
    private final WheelType wheelType;

    private CustomConfig(Builder builder) {
        title = builder.title;
        titleBackgroundColor = builder.titleBackgroundColor;
        confirmTextColor = builder.confirmTextColor;
        cancelTextColor = builder.cancelTextColor;
        cityDataList = builder.cityDataList;
        defaultProvinceName = builder.defaultProvinceName;
        defaultCityName = builder.defaultCityName;
        customItemLayout = builder.customItemLayout;
        customItemTextViewId = builder.customItemTextViewId;
        wheelType = builder.wheelType;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleBackgroundColorStr() {
        return titleBackgroundColor;
    }

    public String getConfirmTextColorStr() {
        return confirmTextColor;
    }

    public String getCancelTextColorStr() {
        return cancelTextColor;
    }

    public List<CustomCityData> getCityDataList() {
        return cityDataList;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public Integer getCustomItemLayout() {
        return customItemLayout;
    }

    public Integer getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public static class Builder {
        private String title = "";
        private String titleBackgroundColor;
        private String confirmTextColor;
        private String cancelTextColor;
        private List<CustomCityData> cityDataList = new ArrayList<>();
        private String defaultProvinceName;
        private String defaultCityName;
        private Integer customItemLayout;
        private Integer customItemTextViewId;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A colour such as "#FFEEF6F5". */
        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder visibleItemsCount(int visibleItems) {
            return this;
        }

        public Builder setCityData(List<CustomCityData> data) {
            this.cityDataList = data;
            return this;
        }

        public Builder province(String province) {
            this.defaultProvinceName = province;
            return this;
        }

        public Builder city(String city) {
            this.defaultCityName = city;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        /** The layout of one row; used with setCustomItemTextViewId. */
        public Builder setCustomItemLayout(Integer layoutId) {
            this.customItemLayout = layoutId;
            return this;
        }

        public Builder setCustomItemTextViewId(Integer textViewId) {
            this.customItemTextViewId = textViewId;
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            return this;
        }

        public Builder setLineColor(String lineColor) {
            return this;
        }

        public Builder setLineHeigh(int lineHeigh) {
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        public CustomConfig build() {
            return new CustomConfig(this);
        }
    }
}
