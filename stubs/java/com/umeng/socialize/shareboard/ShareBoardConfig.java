/*
 * Stand-in for Umeng share's com.umeng.socialize.shareboard.ShareBoardConfig, which no registry
 * serves. The look of the share board ShareAction.open shows: title text and colour, the shape
 * behind each platform button, and the cancel button's text.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    private static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;

    public String titleText = "选择要分享到的平台";
    public int titleTextColor = 0xFF575A5C;
    public int menuItemBackgroundShape = BG_SHAPE_NONE;
    public String cancelButtonText = "取消分享";

    public ShareBoardConfig setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        this.titleTextColor = color;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        this.menuItemBackgroundShape = shape;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        this.cancelButtonText = text;
        return this;
    }
}
