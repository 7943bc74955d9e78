// Stand-in for the app-update library (packages update/updater), not served on Maven Central:
// only the members the app calls. Plain bean: the look of an update dialog; the stand-in's
// AlertDialog uses the logo and the cancel text.
package update;

/** The look of the update dialog (the stand-in's AlertDialog uses the logo and the cancel text). */
public class UpdateUiOptions {
    private String uiType;
    private String cancelText;
    private Integer logoRes;
    private Integer updateButtonBackground;
    private Integer cancelButtonBackground;
    private Integer titleColor;
    private Float titleSize;
    private Integer cancelTextColor;

    public UpdateUiOptions() {
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public Integer getLogoRes() {
        return logoRes;
    }

    public void setLogoRes(Integer logoRes) {
        this.logoRes = logoRes;
    }

    public Integer getUpdateButtonBackground() {
        return updateButtonBackground;
    }

    public void setUpdateButtonBackground(Integer updateButtonBackground) {
        this.updateButtonBackground = updateButtonBackground;
    }

    public Integer getCancelButtonBackground() {
        return cancelButtonBackground;
    }

    public void setCancelButtonBackground(Integer cancelButtonBackground) {
        this.cancelButtonBackground = cancelButtonBackground;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }

    public Float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(Float titleSize) {
        this.titleSize = titleSize;
    }

    public Integer getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(Integer cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }
}
