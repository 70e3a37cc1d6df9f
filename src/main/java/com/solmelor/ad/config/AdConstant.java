/*
 * Holds shared ad settings in three groups: the floating ball type codes, values that
 * JsonParseUtil.parseInitinfo overwrites from the init reply, and per-language download and
 * no-network messages. The mutable fields are plain statics with no synchronization. They keep
 * their empty or zero defaults until something assigns them.
 */
package com.solmelor.ad.config;

/**
 * 广告常量：悬浮球类型（与初始化数据的 floatState 比较）、初始化下发的配置、各语言提示语
 */
public class AdConstant {
	// 悬浮球类型
	public static final String AD_TYPE_SQUARES = "1";
	/**
	 * The codes are strings, so they must be compared with equals against the string float_state,
	 * not with ==.
	 */
	public static final String AD_TYPE_TABLE_SCREEN = "2";
	public static final String AD_TYPE_SPECIAL_POSTER = "3";
	public static final String AD_TYPE_CIRCLE = "4";
	public static final String AD_TYPE_ACTIVITY = "5";
	public static final String AD_TYPE_H5 = "6";

	// 初始化下发
	public static String serverIconUrl = "";
	/**
	 * Set from icon_press_url. It is reset to empty when the init reply lacks that key.
	 */
	public static String serverPressIconUrl = "";
	/**
	 * Overwritten with an empty string when the init data lacks h5_url, because optString defaults
	 * to empty.
	 */
	public static String h5Url = "";
	/** "common" 全屏活动，"custom_right_bar" 侧滑栏活动 */
	public static String AD_ACTIVITY_TYPE = "common";
	/**
	 * Set from dialog_width, dialog_height and is_full_screen. A missing key sets the value to 0,
	 * not back to a default.
	 */
	public static int dialogWidth = 0;
	public static int dialogHeight = 0;
	public static int isFullScreen = 0;

	// 下载中提示（接在应用名后）
	public static String netDowning_zh = " 正在下载中...";
	public static String netDowning_zhtw = " 正在下載中...";
	public static String netDowning_ar = " قيد التنزيل...";
	public static String netDowning_th = " กำลังดาวน์โหลด...";
	public static String netDowning_vi = " đang tải xuống...";
	public static String netDowning_in = " sedang diunduh...";
	public static String netDowning_en = " is downloading...";

	// 无网络提示
	public static String netWorkString_zh = "网络不可用，请检查网络设置";
	public static String netWorkString_zhtw = "網路不可用，請檢查網路設定";
	public static String netWorkString_ar = "الشبكة غير متاحة، يرجى التحقق من إعدادات الشبكة";
	public static String netWorkString_th = "ไม่มีเครือข่าย โปรดตรวจสอบการตั้งค่าเครือข่าย";
	public static String netWorkString_vi = "Không có mạng, vui lòng kiểm tra cài đặt mạng";
	public static String netWorkString_in = "Jaringan tidak tersedia, periksa pengaturan jaringan";
	public static String netWorkString_en = "Network unavailable, please check your network settings";
}
