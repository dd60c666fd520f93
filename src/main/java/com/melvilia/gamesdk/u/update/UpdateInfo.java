/*
 * Data holder for an update check; it only stores values, so choosing between no, optional and
 * forced update from update_status is left to its callers.
 */
package com.melvilia.gamesdk.u.update;

/**
 * 更新信息（/app/upgrade 返回的 data）
 */
public class UpdateInfo {

    /** 0：无更新  1：可选更新  其他：强制更新 **/
    private int update_status;
    /** 更新内容，html **/
    private String update_content;
    /** 安装包地址 **/
    private String file_url;
    private String version_name;

    public UpdateInfo() {
    }

    /**
     * Defaults to 0, no update, when never set, because int fields start at zero.
     */
    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    /**
     * The String fields, unlike update_status, stay null until set, so callers must handle a
     * missing URL, content or version name.
     */
    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
