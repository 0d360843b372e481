/*
 * Fastjson bean that the login code fills and the pages read back as JSON. The getters' JSONField
 * names make the written keys snake_case, so user_json round-trips through parse and toJSONString.
 * Primitive fields read 0 when the reply omits them. Birthday, sex and status are boxed and stay
 * null instead, and fastjson drops null fields from what it writes.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The logged-in user, built from the login reply's user_info. Not a table: UserInfo keeps it as
 * fastjson text in user_json, and the pages get and set it as JSON. Multi-word keys are written
 * with the server's snake_case names; either spelling is read.
 */
public class User {
    /**
     * Stays 0 if the reply has no uid.
     */
    private long uid;
    private String loginName;
    private String nickname;
    private String avatar;
    private String signature;
    private String email;
    /**
     * Kept as text exactly as received.
     */
    private String iv;
    /**
     * Boxed so that a missing value can be told apart from 0. Callers must check for null before
     * unboxing.
     */
    private Long birthday;
    /**
     * Null when absent, and auto-unboxing a null into an int throws NullPointerException.
     */
    private Integer sex;
    private Integer status;
    /**
     * Primitive, so a missing id reads 0, the same as an id of 0.
     */
    private long privateGroupId;
    private long publicGroupId;
    private long provinceId;
    private String provinceName;
    /**
     * Each place has an id and a name as separate keys, and nothing here keeps them consistent.
     */
    private long countryId;
    private String countryName;
    private long cityId;
    private String cityName;
    /**
     * Written as upload_type; 0 unless the reply sets it.
     */
    private int uploadType;
    /**
     * The decrypted A part of the login reply (holds session_key).
     */
    private JSONObject a;
    /**
     * The B part of the login reply, kept as it came.
     */
    private JSONObject b;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Written as login_name; the place and group ids below follow the same rule.
     */
    @JSONField(name = "login_name")
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Written as private_group_id. As a long it reads 0 when absent.
     */
    @JSONField(name = "private_group_id")
    public long getPrivateGroupId() {
        return privateGroupId;
    }

    public void setPrivateGroupId(long privateGroupId) {
        this.privateGroupId = privateGroupId;
    }

    @JSONField(name = "public_group_id")
    public long getPublicGroupId() {
        return publicGroupId;
    }

    public void setPublicGroupId(long publicGroupId) {
        this.publicGroupId = publicGroupId;
    }

    @JSONField(name = "province_id")
    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    @JSONField(name = "province_name")
    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @JSONField(name = "country_id")
    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    @JSONField(name = "country_name")
    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @JSONField(name = "city_id")
    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    @JSONField(name = "city_name")
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @JSONField(name = "upload_type")
    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Written under the key a as a nested object. The returned JSONObject is the stored one, so
     * edits through it change this user.
     */
    public JSONObject getA() {
        return a;
    }

    public void setA(JSONObject a) {
        this.a = a;
    }

    /**
     * Likewise nested under b and returned without a copy.
     */
    public JSONObject getB() {
        return b;
    }

    public void setB(JSONObject b) {
        this.b = b;
    }
}
