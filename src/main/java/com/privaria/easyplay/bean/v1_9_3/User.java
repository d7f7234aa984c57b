/*
 * Holds one user account: id, login name, password, nickname, age, sex, phone, email, head picture
 * and points. It is a plain mutable bean in which every field is null until set. No setter checks
 * format or range, so an age of -1 or an email without an @ is stored as given.
 */
package com.privaria.easyplay.bean.v1_9_3;

/**
 * 用户
 */
@SuppressWarnings("unused")
public class User {

    /**
     * 用户id
     */
    private Integer id;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 密码
     */
    private String userPwd;

    /**
     * 昵称
     */
    private String name;

    /**
     * 年龄
     */
    private Integer age;

    /**
     * 性别（0/1）
     */
    private String sex;

    /**
     * 手机号
     */
    private String tel;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 头像编号
     */
    private String headPic;

    /**
     * 积分
     */
    private Integer integralValue;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Sex is a String, not a number, so comparing it with the int 0 never matches; compare it with
     * the text "0" or "1".
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    /**
     * Current points total; only setIntegralValue changes it, so applying a change, e.g. 200 plus
     * a reward of 20, means reading it, adding, and setting 220.
     */
    public Integer getIntegralValue() {
        return integralValue;
    }

    public void setIntegralValue(Integer integralValue) {
        this.integralValue = integralValue;
    }
}
