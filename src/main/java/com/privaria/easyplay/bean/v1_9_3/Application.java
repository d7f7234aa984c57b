/*
 * Data holder for one game entry, with getters and setters and no validation or logic. Every field
 * is a reference type, so any of them can be null when unset; versionCode, price and the counters
 * need a null check before unboxing. pics and uploadTime are stored and returned by reference.
 */
package com.privaria.easyplay.bean.v1_9_3;

import java.util.Date;
import java.util.List;

/**
 * 游戏应用
 */
@SuppressWarnings("unused")
public class Application {

    /**
     * 应用id
     */
    private Integer id;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用类型名称
     */
    private String appTypeName;

    /**
     * 图标文件名
     */
    private String icon;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 版本名
     */
    private String version;

    /**
     * 版本号
     */
    private Long versionCode;

    /**
     * 安装包大小（M）
     */
    private String size;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * 应用简介
     */
    private String description;

    /**
     * 简介页地址
     */
    private String descriptionUrl;

    /**
     * 存档
     */
    private String archive;

    /**
     * 攻略
     */
    private String strategy;

    /**
     * 评测
     */
    private String evaluation;

    /**
     * 下载次数
     */
    private Integer downloadNum;

    /**
     * 评论数
     */
    private Integer commentNum;

    /**
     * 顶的次数
     */
    private Integer dingNum;

    /**
     * 左上角标记（1-5）
     */
    private Integer leftUpIcon;

    /**
     * 价格
     */
    private Float price;

    /**
     * 折后价格
     */
    private Float priceAfterDiscount;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 截图
     */
    private List<OnlinePicture> pics;


    /**
     * null on a newly built Application until set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * versionCode is the numeric Long kept apart from the text name in version; only it can be
     * compared numerically.
     */
    public Long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * size is text, and the field comment gives its unit as M, so any arithmetic on it needs
     * parsing first.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public Integer getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(Integer downloadNum) {
        this.downloadNum = downloadNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getDingNum() {
        return dingNum;
    }

    public void setDingNum(Integer dingNum) {
        this.dingNum = dingNum;
    }

    /**
     * The field comment gives 1 to 5 as the range, but the setter stores any Integer without
     * checking.
     */
    public Integer getLeftUpIcon() {
        return leftUpIcon;
    }

    public void setLeftUpIcon(Integer leftUpIcon) {
        this.leftUpIcon = leftUpIcon;
    }

    /**
     * price and priceAfterDiscount are separate Floats that may each be null; nothing here ties
     * the discounted price to the full one.
     */
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public void setPriceAfterDiscount(Float priceAfterDiscount) {
        this.priceAfterDiscount = priceAfterDiscount;
    }

    /**
     * Returns the stored Date itself, so changing it changes this entry.
     */
    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this entry.
     */
    public List<OnlinePicture> getPics() {
        return pics;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * here.
     */
    public void setPics(List<OnlinePicture> pics) {
        this.pics = pics;
    }
}
