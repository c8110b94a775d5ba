package com.zallavia.client.model;

/**
 * The user's profile (USERINFO). withdraw_password is empty until a pay password is set.
 */
public class UserInfoModel {

    private String user_name;
    private String gender;
    private String mobile;
    private String withdraw_password;
    private String vip_level;

    public String getUser_name() {
        return user_name;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWithdraw_password() {
        return withdraw_password;
    }

    public String getVip_level() {
        return vip_level;
    }
}
