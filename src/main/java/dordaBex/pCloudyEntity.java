/*
 * Settings for a pCloudy device session: account email and auth key, the target platform, version
 * and device, the session duration, and the uploaded application file. The constructor fills the
 * account and device fields. The auth token, browser, unique name and application are set
 * afterwards through setters. getUniqueName builds a device label from brand, model, platform and
 * version unless an explicit name has been stored.
 */
package dordaBex;

import com.ssts.pcloudy.dto.file.PDriveFileDTO;

public class pCloudyEntity {
    String authToken = "";
    String email = "";
    String authKey = "";
    String platform = "";
    /**
     * Defaults to "Android"; no constructor argument sets it.
     */
    String driverMobileType = "Android";
    /**
     * An empty value means no explicit name is stored, so getUniqueName derives one on each call.
     */
    String uniqueName = "";
    PDriveFileDTO application;

    /**
     * Field initializers, including those declared further down, run before this body, so the
     * arguments passed here override their empty defaults. Browser, authToken, uniqueName and
     * application keep their defaults.
     */
    public pCloudyEntity(String email, String authKey, String PlatformName, String version, int duration, String DeviceName, String DeviceBrand, String location) {
        this.authKey = authKey;
        this.email = email;
        this.platform = PlatformName;
        this.version = version;
        this.duration = duration;
        this.deviceName = DeviceName;
        this.deviceBrand = DeviceBrand;
        this.location = location;

    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    String version = "";

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    int duration = 0;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    String browser = "";

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getBrowser() {
        return browser;
    }


    String deviceName = "";

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    String deviceBrand = "";

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    String location = "";

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }


    /**
     * An empty argument stores a name derived from the current fields, so later changes to the
     * device or version do not alter it. For brand "Samsung", device "Galaxy S10", platform
     * "Android" and version "10" it stores "Samsung_GalaxyS10_Android_10". A null argument throws
     * NullPointerException at isEmpty.
     */
    public void setUniqueName(String uniqueName) {
        if (uniqueName.isEmpty()) {
            String deviceModel = deviceName.replaceAll("\\s+", "");
            // An "ios" platform in any letter case uses the fixed prefix "Apple" in place of
            // deviceBrand, for example "Apple_iPhone11_iOS_14".
            this.uniqueName = platform.equalsIgnoreCase("ios") ?
                    "Apple_" + deviceModel + "_" + platform + "_" + version :
                    deviceBrand + "_" + deviceModel + "_" + platform + "_" + version;
        } else
            this.uniqueName = uniqueName;
    }

    public String getUniqueName() {

        // Derived from current field values at call time when nothing is stored, so it tracks
        // later setter calls, unlike a name stored by setUniqueName.
        if (uniqueName.isEmpty())
            return platform.equalsIgnoreCase("ios") ?
                    "Apple_" + getDeviceModel() + "_" + platform + "_" + version :
                    this.deviceBrand + "_" + getDeviceModel() + "_" + platform + "_" + version;
        else
            return uniqueName;
    }

    public PDriveFileDTO getApplication() {
        return application;
    }

    public void setApplication(PDriveFileDTO app) {
        this.application = app;
    }

    /**
     * Removes every whitespace run, so "Galaxy S10 Plus" becomes "GalaxyS10Plus"; throws
     * NullPointerException if deviceName was set to null.
     */
    public String getDeviceModel() {
        return this.deviceName.replaceAll("\\s+", "");
    }


}
