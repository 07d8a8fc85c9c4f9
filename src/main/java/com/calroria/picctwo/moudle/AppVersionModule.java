/*
 * Plain data holder for app version and update fields, all public and mutable.
 */
package com.calroria.picctwo.moudle;

public class AppVersionModule {
    public String update_url;
    public int versionCode;
    public String versionName;
    public String apK_downLoad;
}
