// Stand-in for com.uuch.adlibrary's AdInfo (an ad dialog library): one page of the ad dialog.
package com.uuch.adlibrary.bean;

public class AdInfo {
    private String activityImg;

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }
}
