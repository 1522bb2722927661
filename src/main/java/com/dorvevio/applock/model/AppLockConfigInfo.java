/*
 * Holds a serializable set of ad and lock settings: int timings and counts, boolean switches, ad
 * placement ID strings and a country list, each int, boolean and ID starting from the value given
 * at its declaration. Every field has one getter and one setter that return or store it as is,
 * with no range check, conversion or copy, so keeping values sensible is up to the callers. Only
 * latestVersion and the country list start null, and they stay null until their setters run.
 */
package com.dorvevio.applock.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppLockConfigInfo implements Serializable{

	/**
	 * Fixed so that serialized instances still load after compatible field changes; if it is
	 * altered, reading data written with the old value throws InvalidClassException.
	 */
	private static final long serialVersionUID = 8394908213058971501L;
	/**
	 * No default, so getLatestVersion returns null until setLatestVersion runs.
	 */
	private String latestVersion;//最新版本
	/**
	 * The class fixes no unit for this or any other int timing below; each value is read in
	 * whatever unit the code calling its getter applies, and nothing here bounds it.
	 */
	private int aWallCacheTime = 30;//广告库墙广告缓存时间
	private int showFBNum = 5;//多少次后才显示FB广告
	private int aHomeCacheTime = 30;//首页广告缓存时间
	private int aThemeCacheTime = 30;//自定义主题缓存时间
	private int aDuCacheTime = 30;//应用仓库缓存时间
	/**
	 * Defaults to -1, as does aThemeNumber on the next line; every other int field starts
	 * positive, so code reading these two getters must be ready for a negative value rather than a
	 * count.
	 */
	private int aGiftNumber = -1;//查看多少个礼物时展示广告
	private int aThemeNumber = -1;//查看多少个主题时展示广告
	private int aFBCgCacheTime = 10;//fb
	private int aBDCgCacheTime = 10;//baidu广告缓存时间
	private int aFBSavePowerCacheTime = 10;//耗电保护FB广告缓存时间
	private int aBDSavePowerCacheTime = 10;//耗电保护百度广告缓存时间

	private int admobWallCacheTime = 30;//admob广告缓存时间
	/**
	 * Null until set3GAdCountry runs.
	 */
	private ArrayList<String> country;
	private int admobChargingCacheTime = 10;
	/**
	 * Same 1440 default as lockBackAppTime two lines below; the two are separate fields, so
	 * changing one leaves the other as it is.
	 */
	private int aCleanMemoryTip = 1440;//清理内存
	private int newUserCount = 3;//新用户加载多少次广告
	private int lockBackAppTime = 1440;//应用加锁多长时间后再次加锁
	private int showBDWallNum = 5;//baidu广告展示多少次后启用
	private int showFBForCharing = 10;//小于多少展示FB
	private int showFBForExitApp = 5;
	private int chargingAdmob2Solo = 10;
	private int chargingFB2Solo = 10;
	private int appLockViewFb2Solo = 30;//加锁再次加载广告的间隔时间 涉及加锁,锁主题
	private int chargingSoloCache = 10;//每隔多长时间缓存广告
	private int applockViewSoloCache = 30;//每隔多长时间缓存广告 涉及加锁,锁主题

	private int chargingAd2Local = 5;//隔多长时间后加载本地广告
	private int showInterAdForExitApp = 10;//退出应用弹出广告时机
	private int chargingViewCache = 10;
	private int applockFBEcmpCache = 30;//Facebook广告缓存
	private int chargingUserTime = 2880;//活跃用户时间
	private int chargingGroupNum = 10;//老用户观看多少组后
	private int showOverDaysToAdmob = 7200;
	private int applockAdmob2Fb = 10;
	private int applockAdmob2Solo = 30;//锁屏界面 多少时间后 加载同业服广告
	private int applockSolo2Kika = 10;//锁屏界面 多少时间后 加载Kika广告
	private int applockKikaCacheTime = 30;//锁屏界面 Kika广告缓存时间

	/**
	 * Unlike every other field, this name starts with a capital letter; setLoadOtherAdFirst
	 * assigns it by bare name, which works only because its parameter differs in that first
	 * letter.
	 */
	private boolean LoadOtherAdFirst = false;//是否优先加载其他厂商的广告(比如 百度)

	/**
	 * All four switches from here down default to true; LoadOtherAdFirst above is the only boolean
	 * that defaults to false.
	 */
	private boolean lockappBackAdSwitch = true;//加锁后退应用时显示广告的开关
	private boolean showAppLockVIPRecomm = true;//加锁界面显示vip会员

	private boolean openChargingKikaAd = true;//充电广告位kika广告位开关,true为打开
	private boolean openAppLockKikaAd = true;//应用加锁使用kika广告位开关，true为打开



	/**
	 * Every ad ID string starts as a non-null literal, so unlike latestVersion these getters
	 * return text before any setter runs; their setters still accept null without a check and hand
	 * it back unchanged.
	 */
	private String appLockViewAdID = "YOUR_APP_LOCK_VIEW_PLACEMENT_ID";//加锁、安全密码广告位ID
	private String mainWallAdID = "YOUR_MAIN_WALL_PLACEMENT_ID";//礼物墙、大厅推荐、主题墙、内容推荐、首页树广告位ID
	private String themeListAdID = "YOUR_THEME_LIST_PLACEMENT_ID";//主题列表广告位ID
	private String themeDetailAdID = "YOUR_THEME_DETAIL_PLACEMENT_ID";//主题详情广告位ID
	private String chargingAdID = "YOUR_CHARGING_PLACEMENT_ID";//充电锁屏广告位ID
	private String cleanMemoryAdID = "YOUR_CLEAN_MEMORY_PLACEMENT_ID";//清理内存广告位ID
	private String themeListBannerAdID = "YOUR_THEME_LIST_BANNER_PLACEMENT_ID";//主题列表banner广告位ID
	private String mainGiftWall = "YOUR_MAIN_GIFT_WALL_PLACEMENT_ID";//主页广告的库墙
	private String chargingNewUserAdID = "YOUR_CHARGING_NEW_USER_PLACEMENT_ID";//充电新用户广告id
	/**
	 * Starts with the same literal as chargingAdID, so both getters return equal IDs until a
	 * setter changes one of them.
	 */
	private String chargingOldUserGroupAdID = "YOUR_CHARGING_PLACEMENT_ID";




	/**
	 * The getter name does not follow the field name country; set3GAdCountry is its paired setter.
	 */
	public ArrayList<String> get3GAdCountry() {
		return country;
	}

	public int getAdmobChargingCacheTime() {
		return admobChargingCacheTime;
	}

	public int getAdmobWallCacheTime() {
		return admobWallCacheTime;
	}

	public String getAppLockViewAdID() {
		return appLockViewAdID;
	}

	public int getAppLockViewFb2Solo() {
		return appLockViewFb2Solo;
	}

	public int getApplockAdmob2Fb() {
		return applockAdmob2Fb;
	}

	public int getApplockAdmob2Solo() {
		return applockAdmob2Solo;
	}

	public int getApplockFBEcmpCache() {
		return applockFBEcmpCache;
	}

	public int getApplockKikaCacheTime() {
		return applockKikaCacheTime;
	}

	public int getApplockSolo2Kika() {
		return applockSolo2Kika;
	}

	public int getApplockViewSoloCache() {
		return applockViewSoloCache;
	}

	public int getChargingAd2Local() {
		return chargingAd2Local;
	}

	public String getChargingAdID() {
		return chargingAdID;
	}

	public int getChargingAdmob2Solo() {
		return chargingAdmob2Solo;
	}

	public int getChargingFB2Solo() {
		return chargingFB2Solo;
	}

	public int getChargingGroupNum() {
		return chargingGroupNum;
	}

	public String getChargingNewUserAdID() {
		return chargingNewUserAdID;
	}

	public String getChargingOldUserGroupAdID() {
		return chargingOldUserGroupAdID;
	}

	public int getChargingSoloCache() {
		return chargingSoloCache;
	}

	public int getChargingUserTime() {
		return chargingUserTime;
	}

	public int getChargingViewCache() {
		return chargingViewCache;
	}

	public String getCleanMemoryAdID() {
		return cleanMemoryAdID;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public int getLockBackAppTime() {
		return lockBackAppTime;
	}

	public String getMainGiftWall() {
		return mainGiftWall;
	}

	public String getMainWallAdID() {
		return mainWallAdID;
	}

	public int getNewUserCount() {
		return newUserCount;
	}

	public int getShowBDWallNum() {
		return showBDWallNum;
	}

	public int getShowFBForCharing() {
		return showFBForCharing;
	}

	public int getShowFBForExitApp() {
		return showFBForExitApp;
	}

	public int getShowFBNum() {
		return showFBNum;
	}

	public int getShowInterAdForExitApp() {
		return showInterAdForExitApp;
	}

	public int getShowOverDaysToAdmob() {
		return showOverDaysToAdmob;
	}

	public String getThemeDetailAdID() {
		return themeDetailAdID;
	}

	public String getThemeListAdID() {
		return themeListAdID;
	}

	public String getThemeListBannerAdID() {
		return themeListBannerAdID;
	}

	/**
	 * For fields that begin with a lower-case a followed by a capital, such as aBDCgCacheTime, the
	 * accessors keep that a in lower case: getaBDCgCacheTime and setaBDCgCacheTime.
	 */
	public int getaBDCgCacheTime() {
		return aBDCgCacheTime;
	}

	public int getaBDSavePowerCacheTime() {
		return aBDSavePowerCacheTime;
	}

	public int getaCleanMemoryTip() {
		return aCleanMemoryTip;
	}

	public int getaDuCacheTime() {
		return aDuCacheTime;
	}

	public int getaFBCgCacheTime() {
		return aFBCgCacheTime;
	}

	public int getaFBSavePowerCacheTime() {
		return aFBSavePowerCacheTime;
	}

	public int getaGiftNumber() {
		return aGiftNumber;
	}

	public int getaHomeCacheTime() {
		return aHomeCacheTime;
	}

	public int getaThemeCacheTime() {
		return aThemeCacheTime;
	}

	public int getaThemeNumber() {
		return aThemeNumber;
	}

	public int getaWallCacheTime() {
		return aWallCacheTime;
	}

	/**
	 * Reads the capitalised LoadOtherAdFirst field, which stays false unless
	 * setLoadOtherAdFirst(true) has been called.
	 */
	public boolean isLoadOtherAdFirst() {
		return LoadOtherAdFirst;
	}

	public boolean isLockappBackAdSwitch() {
		return lockappBackAdSwitch;
	}

	public boolean isOpenAppLockKikaAd() {
		return openAppLockKikaAd;
	}

	public boolean isOpenChargingKikaAd() {
		return openChargingKikaAd;
	}

	public boolean isShowAppLockVIPRecomm() {
		return showAppLockVIPRecomm;
	}

	/**
	 * Stores the reference as given, null included, with no copy, so the caller and this object
	 * share one list and edits through either show in get3GAdCountry.
	 */
	public void set3GAdCountry(ArrayList<String> country) {
		this.country = country;
	}

	public void setAdmobChargingCacheTime(int admobChargingCacheTime) {
		this.admobChargingCacheTime = admobChargingCacheTime;
	}

	public void setAdmobWallCacheTime(int admobWallCacheTime) {
		this.admobWallCacheTime = admobWallCacheTime;
	}

	public void setAppLockViewAdID(String appLockViewAdID) {
		this.appLockViewAdID = appLockViewAdID;
	}

	public void setAppLockViewFb2Solo(int appLockViewFb2Solo) {
		this.appLockViewFb2Solo = appLockViewFb2Solo;
	}

	public void setApplockAdmob2Fb(int applockAdmob2Fb) {
		this.applockAdmob2Fb = applockAdmob2Fb;
	}

	public void setApplockAdmob2Solo(int applockAdmob2Solo) {
		this.applockAdmob2Solo = applockAdmob2Solo;
	}

	public void setApplockFBEcmpCache(int applockFBEcmpCache) {
		this.applockFBEcmpCache = applockFBEcmpCache;
	}

	public void setApplockKikaCacheTime(int applockKikaCacheTime) {
		this.applockKikaCacheTime = applockKikaCacheTime;
	}

	public void setApplockSolo2Kika(int applockSolo2Kika) {
		this.applockSolo2Kika = applockSolo2Kika;
	}

	public void setApplockViewSoloCache(int applockViewSoloCache) {
		this.applockViewSoloCache = applockViewSoloCache;
	}

	public void setChargingAd2Local(int chargingAd2Local) {
		this.chargingAd2Local = chargingAd2Local;
	}

	/**
	 * Changes only chargingAdID; chargingOldUserGroupAdID keeps its own value even though both
	 * start equal.
	 */
	public void setChargingAdID(String chargingAdID) {
		this.chargingAdID = chargingAdID;
	}

	public void setChargingAdmob2Solo(int chargingAdmob2Solo) {
		this.chargingAdmob2Solo = chargingAdmob2Solo;
	}

	public void setChargingFB2Solo(int chargingFB2Solo) {
		this.chargingFB2Solo = chargingFB2Solo;
	}

	public void setChargingGroupNum(int chargingGroupNum) {
		this.chargingGroupNum = chargingGroupNum;
	}

	public void setChargingNewUserAdID(String chargingNewUserAdID) {
		this.chargingNewUserAdID = chargingNewUserAdID;
	}

	public void setChargingOldUserGroupAdID(String chargingOldUserGroupAdID) {
		this.chargingOldUserGroupAdID = chargingOldUserGroupAdID;
	}

	public void setChargingSoloCache(int chargingSoloCache) {
		this.chargingSoloCache = chargingSoloCache;
	}

	public void setChargingUserTime(int chargingUserTime) {
		this.chargingUserTime = chargingUserTime;
	}

	public void setChargingViewCache(int chargingViewCache) {
		this.chargingViewCache = chargingViewCache;
	}

	public void setCleanMemoryAdID(String cleanMemoryAdID) {
		this.cleanMemoryAdID = cleanMemoryAdID;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	/**
	 * Assigns by bare field name; a parameter spelled LoadOtherAdFirst would shadow the field and
	 * turn this into a self-assignment that leaves the setting unchanged.
	 */
	public void setLoadOtherAdFirst(boolean loadOtherAdFirst) {
		LoadOtherAdFirst = loadOtherAdFirst;
	}

	public void setLockBackAppTime(int lockBackAppTime) {
		this.lockBackAppTime = lockBackAppTime;
	}

	public void setLockappBackAdSwitch(boolean lockappBackAdSwitch) {
		this.lockappBackAdSwitch = lockappBackAdSwitch;
	}

	public void setMainGiftWall(String mainGiftWall) {
		this.mainGiftWall = mainGiftWall;
	}

	public void setMainWallAdID(String mainWallAdID) {
		this.mainWallAdID = mainWallAdID;
	}

	public void setNewUserCount(int newUserCount) {
		this.newUserCount = newUserCount;
	}

	public void setOpenAppLockKikaAd(boolean openAppLockKikaAd) {
		this.openAppLockKikaAd = openAppLockKikaAd;
	}

	public void setOpenChargingKikaAd(boolean openChargingKikaAd) {
		this.openChargingKikaAd = openChargingKikaAd;
	}

	public void setShowAppLockVIPRecomm(boolean showAppLockVIPRecomm) {
		this.showAppLockVIPRecomm = showAppLockVIPRecomm;
	}

	public void setShowBDWallNum(int showBDWallNum) {
		this.showBDWallNum = showBDWallNum;
	}

	public void setShowFBForCharing(int showFBForCharing) {
		this.showFBForCharing = showFBForCharing;
	}

	public void setShowFBForExitApp(int showFBForExitApp) {
		this.showFBForExitApp = showFBForExitApp;
	}

	public void setShowFBNum(int showFBNum) {
		this.showFBNum = showFBNum;
	}

	public void setShowInterAdForExitApp(int showInterAdForExitApp) {
		this.showInterAdForExitApp = showInterAdForExitApp;
	}

	public void setShowOverDaysToAdmob(int showOverDaysToAdmob) {
		this.showOverDaysToAdmob = showOverDaysToAdmob;
	}

	public void setThemeDetailAdID(String themeDetailAdID) {
		this.themeDetailAdID = themeDetailAdID;
	}

	public void setThemeListAdID(String themeListAdID) {
		this.themeListAdID = themeListAdID;
	}

	public void setThemeListBannerAdID(String themeListBannerAdID) {
		this.themeListBannerAdID = themeListBannerAdID;
	}

	public void setaBDCgCacheTime(int aBDCgCacheTime) {
		this.aBDCgCacheTime = aBDCgCacheTime;
	}

	public void setaBDSavePowerCacheTime(int aBDSavePowerCacheTime) {
		this.aBDSavePowerCacheTime = aBDSavePowerCacheTime;
	}

	public void setaCleanMemoryTip(int aCleanMemoryTip) {
		this.aCleanMemoryTip = aCleanMemoryTip;
	}

	public void setaDuCacheTime(int aDuCacheTime) {
		this.aDuCacheTime = aDuCacheTime;
	}

	public void setaFBCgCacheTime(int aFBCgCacheTime) {
		this.aFBCgCacheTime = aFBCgCacheTime;
	}

	public void setaFBSavePowerCacheTime(int aFBSavePowerCacheTime) {
		this.aFBSavePowerCacheTime = aFBSavePowerCacheTime;
	}

	/**
	 * Accepts any int, including -1 or other negatives; nothing clamps it to a count.
	 */
	public void setaGiftNumber(int aGiftNumber) {
		this.aGiftNumber = aGiftNumber;
	}

	public void setaHomeCacheTime(int aHomeCacheTime) {
		this.aHomeCacheTime = aHomeCacheTime;
	}

	public void setaThemeCacheTime(int aThemeCacheTime) {
		this.aThemeCacheTime = aThemeCacheTime;
	}

	public void setaThemeNumber(int aThemeNumber) {
		this.aThemeNumber = aThemeNumber;
	}

	/**
	 * Like every int setter here, stores zero or a negative value unchanged, so getaWallCacheTime
	 * gives back exactly what was set.
	 */
	public void setaWallCacheTime(int aWallCacheTime) {
		this.aWallCacheTime = aWallCacheTime;
	}
	
}
