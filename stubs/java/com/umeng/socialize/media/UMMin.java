/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMMin, which no registry serves.
 * A WeChat mini program to share: a web page (the fallback URL, title, description, thumbnail)
 * plus the mini program's user name and page path.
 */
package com.umeng.socialize.media;

public class UMMin extends UMWeb {

    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
