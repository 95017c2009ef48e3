package com.android.arsnova.utils.model;

/**
 * The data of one URL check against the filter service: the page URL, its host, the process
 * asking, the filter version and the user's exe id.
 */
public class Host {

    private String url;
    private String host;
    private String process;
    private int fv;
    private String exe_id;

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public void setExe_id(String exe_id) {
        this.exe_id = exe_id;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
