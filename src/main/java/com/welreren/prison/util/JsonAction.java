/*
 * Maps integer action codes to the request URLs the client uses. Callers pass one of the constants
 * below, plus an optional string v1, to getURL, which picks the matching endpoint in a single
 * switch and returns it as a String. Most endpoints share one API base, and some of them append v1
 * as the final path segment. Two codes point at an external host, with v1 used as query text. Any
 * code without a case gives an empty string, and the class keeps no state between calls.
 */
package com.welreren.prison.util;

/**
 * Holds no instance state; every member is static, so callers use the class name directly.
 */
public class JsonAction {

    /**
     * Codes 0 to 84 run without gaps in declaration order. Each value must stay unique because
     * getURL uses these as switch case labels, and two labels with the same value in one switch
     * will not compile.
     */
    public static final int ACTION_LOGIN = 0; //登录
    public static final int ACTION_REG = 1; //注册
    /**
     * Belongs with ACTION_REG and ACTION_REG_CHECK: in getURL all three sit under the users signup
     * path, with this one ending in sms and the check one ending in check.
     */
    public static final int ACTION_REG_SMS = 2; //获取验证码
    public static final int ACTION_FORGET = 3; // 忘记密码
    /**
     * getURL maps this code to a users forget path, while ACTION_FORGET itself goes to the users
     * password reset path.
     */
    public static final int ACTION_FORGET_SMS = 4; //获取忘记密码验证码
    public static final int ACTION_REG_CHECK = 5; // 检测验证码

    /**
     * getURL returns a fixed list path for this code and does not use v1.
     */
    public static final int ACTION_PRISON_LIST = 6; // 监狱列表

    public static final int ACTION_MAIN = 7; // 主界面
    public static final int ACTION_GULI = 8; // 鼓励空间
    /**
     * Maps to the guli path ending in a slash with nothing appended, while ACTION_GULI above maps
     * to guli/guli.
     */
    public static final int ACTION_GULI_INFO = 9; // 鼓励内容

    public static final int ACTION_UPDATE_PASSWORD = 10; // 更新密码

    /**
     * getURL appends v1 after the info path, so v1 selects the item; for example, v1 "7" gives a
     * URL ending in info/7.
     */
    public static final int ACTION_GET_INFO = 11; // 获取资讯详情

    public static final int ACTION_ADD_CUSTOM = 12; // 新增自定义图库鼓厉

    public static final int ACTION_INFO_LIST = 13; // 政策资讯列表

    /**
     * getURL appends v1 after image/list/, so an empty v1 leaves the trailing slash with nothing
     * after it.
     */
    public static final int ACTION_IMAGE_LIST = 14; // 背景列表

    public static final int ACTION_IMAGE_USE = 15; // 使用背景

    public static final int ACTION_USER_INFO = 16; // 用户信息

    public static final int ACTION_MY = 17; // 个人中心

    public static final int ACTION_USER_SERVER = 18; // 用户帮助

    public static final int ACTION_MODIFY_PHONE = 19; // 修改手机号

    /**
     * Codes 20 to 22 map to the serverorder paths addpeople, addtime and newtime, each ending in a
     * slash with no v1. Codes 23 and 24 append v1 to serverorder/wxpay/ and serverorder/check/.
     */
    public static final int ACTION_SERVER_ADDPEOPLE = 20; // 增加人数

    public static final int ACTION_SERVER_ADDTIME = 21; // 增加时间

    public static final int ACTION_SERVER_NEWTIME = 22; // 选择时间

    /**
     * Same shape as the other pay codes: v1 becomes the last segment, so v1 "abc" gives a URL
     * ending in serverorder/wxpay/abc.
     */
    public static final int ACTION_SERVER_WXPAY = 23; // 微信支付

    public static final int ACTION_CHECK_SERVER_WXPAY = 24; // 检测支付状态

    public static final int ACTION_MODIFYP = 25; // 直接修改密码

    public static final int ACTION_MODIFYU = 26; // 直接修改用户名

    public static final int ACTION_FAMILY_LIST = 27; // 家属列表

    public static final int ACTION_FAMILY_EDIT = 28; // 添加编辑家属

    /**
     * getURL appends v1 to family/delete/, so the delete target is chosen only through v1.
     */
    public static final int ACTION_FAMILY_DELETE = 29; // 删除家属

    public static final int ACTION_VIDEO = 30; // 修改用户视频

    /**
     * getURL appends v1 to users/card/. A null v1 is turned into the text null by string
     * concatenation, giving a URL ending in users/card/null.
     */
    public static final int ACTION_FIND_BY_CARD = 31; // 根据身份证找监狱

    public static final int ACTION_ADD_MEETING = 32; // 申请会见

    public static final int ACTION_GET_MEETING = 33; // 获取会见

    /**
     * Codes 34 to 36 follow one pattern under imageorder/image/: the create code has no suffix,
     * and the pay and check codes append v1.
     */
    public static final int ACTION_PUT_IMAGE_ORDER = 34; // 新增图片会见

    public static final int ACTION_IMAGE_WXPAY = 35; // 微信支付

    public static final int ACTION_CHECK_IMAGE_WXPAY = 36; // 检查微信

    public static final int ACTION_USE_IMAGE = 37; // 使用图片

    public static final int ACTION_UNUSE_IMAGE = 38; // 不使用图片

    public static final int ACTION_REJECT_FINISH = 39; // 拒绝

    public static final int ACTION_GULI_STRING = 40; // 签名

    /**
     * Appends v1 to prison/, whereas ACTION_PRISON_LIST uses the fixed prison/list path.
     */
    public static final int ACTION_GET_PRISON = 41; // 获取监狱

    /**
     * getURL gives this code the same sifa list URL as ACTION_SIFA_LIST, so the two codes reach
     * one endpoint.
     */
    public static final int ACTION_GET_SIFA = 42; // 获取司法所

    public static final int ACTION_SIFA_LIST = 43; // 获取司法所列表

    public static final int ACTION_CHECK_VIDEO_FEI = 44; // 检查录像资格

    /**
     * Codes 45 to 47 use feiorder/fei/: create has no suffix, while pay and check append v1 to
     * wxpay/ and check/.
     */
    public static final int ACTION_PUT_FEI_ORDER = 45; // 新增录像

    public static final int ACTION_FEI_WXPAY = 46; // 录像微信支付

    public static final int ACTION_CHECK_FEI_WXPAY = 47; // 检测录像微信支付

    public static final int ACTION_GET_CHI = 48; // 获取录像协议

    public static final int ACTION_AGREE_CHI = 49; // 同意录像

    public static final int ACTION_SHIMING_INFO = 50; // 获取实名认证

    /**
     * getURL maps this code and ACTION_USER_SHIMING to the same users/shiming URL.
     */
    public static final int ACTION_SHIMING = 51; // 实名认证

    /**
     * Codes 52 to 54 use shimingorder/fei/ with the same create, pay and check pattern as the
     * other order codes.
     */
    public static final int ACTION_PUT_SHIMING_ORDER = 52; // 获取实名订单

    public static final int ACTION_SHIMING_WXPAY = 53; // 微信实名支付

    public static final int ACTION_CHECK_SHIMING_WXPAY = 54; // 检测实名认证微信支付

    public static final int ACTION_FAMILY_SHIMING = 55; // 家属实名认证

    public static final int ACTION_CHECK_QIANFEI = 56; // 判断欠费

    public static final int ACTION_SIGNUPEXIT = 57; // 退出登录

    /**
     * Unlike the other create codes, this one appends v1 to feiorderunsign/fei/. Codes 59 and 60
     * append v1 to its wxpay/ and check/ subpaths.
     */
    public static final int ACTION_PUT_UNSIGNFEI_ORDER = 58; // 新增

    public static final int ACTION_UNSIGNFEI_WXPAY = 59; // 微信支付

    public static final int ACTION_CHECK_UNSIGNFEI_WXPAY = 60; // 检查微信

    public static final int ACTION_FAMILY_LIST_FENSAN = 61; // 分散列表

    public static final int ACTION_FINISH_MEETING = 62; // 结束会见

    public static final int ACTION_FAMILY_SMS = 63; // 家属短信

    public static final int ACTION_FAMILY_CHECK = 64; // 家属结果

    public static final int ACTION_PRISONER_CHECK = 65; // 获取监狱和犯人列表

    public static final int ACTION_CHEXIAO_MEETING = 66; // 撤销会见

    public static final int ACTION_CHONGZHI_LIST = 67; // 充值列表

    public static final int ACTION_PRISONER_CHECK2 = 68; // 首页犯人

    public static final int ACTION_CHECK_PRISONER = 69; // 是否有犯人

    public static final int ACTION_CHECK_QIANGZHI = 70; // 检查强制修改密码

    public static final int ACTION_MODIFYP2 = 71; // 强制修改密码

    public static final int ACTION_USER_SHIMING = 72; // 我的实名认证

    public static final int ACTION_ABOUT = 73; // 关于

    public static final int ACTION_PRISON_DAY = 74; // 监狱开放时间

    public static final int ACTION_GET_XIEYI = 75; // 隐私协议

    /**
     * getURL maps this code to the svideo list path with no suffix.
     */
    public static final int ACTION_GET_SVIDEOS = 76;

    public static final int ACTION_GET_SVIDEOS_SEND_INFO = 77; // 寄出收件人信息

    /**
     * Codes 78 to 80 use svideoorder/fei/: 78 has no suffix, while 79 and 80 append v1 to wxpay/
     * and check/.
     */
    public static final int ACTION_PUT_SVIDEO_ORDER = 78;

    public static final int ACTION_SVIDEO_WXPAY = 79;

    public static final int ACTION_CHECK_SVIDEO_WXPAY = 80;

    /**
     * Maps to svideo/send with no suffix, while code 84 appends v1 to svideo/receive/.
     */
    public static final int ACTION_SEND_SVIDEO = 81;

    /**
     * getURL appends v1 to svideo/delete/.
     */
    public static final int ACTION_DELETE_SVIDEO = 82;

    /**
     * Pairs with code 77: this one maps to svideo/receiveinfo and that one to svideo/sendinfo,
     * both with no suffix.
     */
    public static final int ACTION_GET_SVIDEOS_RECEIVE_INFO = 83;

    public static final int ACTION_RECEIVE_SVIDEO = 84;

    /**
     * Values jump from 84 to 99 here. Codes 85 to 98 have no case in getURL and so return an empty
     * string.
     */
    public static final int ACTION_VERSION = 99; //版本更新

    /**
     * Maps to the fixed file/file path, while the version code above appends v1 to version/.
     */
    public static final int ACTION_UPLOAD_FILE = 100; //文件上传

    /**
     * This code and the next are the only ones whose URL leaves the shared API base; both point at
     * an external host and use v1 as query text.
     */
    public static final int ACTION_BAIDU_TOKEN = 200;

    /**
     * getURL appends v1 right after idcard with no separator, so v1 has to bring its own leading
     * question mark; for example, v1 "?a=1" gives idcard?a=1.
     */
    public static final int ACTION_BAIDU_CARD = 201;




    /**
     * 根据参数获取url
     */
    public static String getURL(int action, String v1, String v2) {
        // This initial empty string is the result for any action without a case, so an unknown
        // code yields "" rather than an exception.
        String url = "";
        // Case order has no effect: each case assigns url and breaks, so at most one assignment
        // runs.
        switch (action) {
            case ACTION_MAIN:
                url = "https://api.example/prison_web/api/v1/users/main";
                break;
            case ACTION_LOGIN:
                url = "https://api.example/prison_web/api/v1/users/login";
                break;
            case ACTION_SIFA_LIST:
                url = "https://api.example/prison_web/api/v1/sifa/list";
                break;
            case ACTION_CHECK_VIDEO_FEI:
                url = "https://api.example/prison_web/api/v1/users/checkfei";
                break;
            case ACTION_AGREE_CHI:
                url = "https://api.example/prison_web/api/v1/chi/agree";
                break;
            case ACTION_SHIMING:
                url = "https://api.example/prison_web/api/v1/users/shiming";
                break;
            case ACTION_GET_SVIDEOS_SEND_INFO:
                url = "https://api.example/prison_web/api/v1/svideo/sendinfo";
                break;
            case ACTION_GET_SVIDEOS_RECEIVE_INFO:
                url = "https://api.example/prison_web/api/v1/svideo/receiveinfo";
                break;


            case ACTION_FAMILY_CHECK:
                url = "https://api.example/prison_web/api/v1/family/signup/check";
                break;

            case ACTION_FAMILY_SMS:
                url = "https://api.example/prison_web/api/v1/family/signup/sms";
                break;

            case ACTION_FINISH_MEETING:
                // For example, getURL(ACTION_FINISH_MEETING, "15", x) returns the API base
                // followed by meeting/finish/15.
                url = "https://api.example/prison_web/api/v1/meeting/finish/" + v1;
                break;
            case ACTION_GET_XIEYI:
                // Ends with a slash and takes no v1, like the about and chi paths.
                url = "https://api.example/prison_web/api/v1/yinsi/";
                break;

            case ACTION_GET_SVIDEOS:
                url = "https://api.example/prison_web/api/v1/svideo/list";
                break;

            case ACTION_PRISONER_CHECK:
                url = "https://api.example/prison_web/api/v1/prisoner/list";
                break;
            case ACTION_CHEXIAO_MEETING:
                url = "https://api.example/prison_web/api/v1/meeting/chexiao/" + v1;
                break;
            case ACTION_CHONGZHI_LIST:
                url = "https://api.example/prison_web/api/v1/chongzhi/list";
                break;
            case ACTION_PRISONER_CHECK2:
                url = "https://api.example/prison_web/api/v1/prisoner/list2";
                break;
            case ACTION_CHECK_PRISONER:
                url = "https://api.example/prison_web/api/v1/users/checkPrisoner";
                break;
            case ACTION_CHECK_QIANGZHI:
                url = "https://api.example/prison_web/api/v1/users/checkQiangzhi";
                break;
            case ACTION_MODIFYP2:
                url = "https://api.example/prison_web/api/v1/users/modifyp2";
                break;
            case ACTION_USER_SHIMING:
                // Same string as the ACTION_SHIMING case above; editing one case does not change
                // the other.
                url = "https://api.example/prison_web/api/v1/users/shiming";
                break;
            case ACTION_ABOUT:
                url = "https://api.example/prison_web/api/v1/about/";
                break;
            case ACTION_PRISON_DAY:
                url = "https://api.example/prison_web/api/v1/users/day";
                break;
            case ACTION_SEND_SVIDEO:
                url = "https://api.example/prison_web/api/v1/svideo/send";
                break;
            case ACTION_RECEIVE_SVIDEO:
                url = "https://api.example/prison_web/api/v1/svideo/receive/" + v1;
                break;
            case ACTION_SIGNUPEXIT:
                url = "https://api.example/prison_web/api/v1/users/signupexit";
                break;
            case ACTION_CHECK_QIANFEI:
                url = "https://api.example/prison_web/api/v1/users/checkQianfei";
                break;
            case ACTION_FAMILY_SHIMING:
                url = "https://api.example/prison_web/api/v1/family/shiming";
                break;
            case ACTION_CHECK_SHIMING_WXPAY:
                url = "https://api.example/prison_web/api/v1/shimingorder/fei/check/" + v1;
                break;
            case ACTION_SHIMING_WXPAY:
                url = "https://api.example/prison_web/api/v1/shimingorder/fei/wxpay/" + v1;
                break;
            case ACTION_SHIMING_INFO:
                url = "https://api.example/prison_web/api/v1/users/shiminginfo";
                break;
            case ACTION_GET_CHI:
                url = "https://api.example/prison_web/api/v1/chi/";
                break;
            case ACTION_CHECK_FEI_WXPAY:
                url = "https://api.example/prison_web/api/v1/feiorder/fei/check/" + v1;
                break;
            case ACTION_FEI_WXPAY:
                url = "https://api.example/prison_web/api/v1/feiorder/fei/wxpay/" + v1;
                break;
            case ACTION_PUT_FEI_ORDER:
                url = "https://api.example/prison_web/api/v1/feiorder/fei/";
                break;
            case ACTION_GET_SIFA:
                // Same URL as the ACTION_SIFA_LIST case near the top of the switch.
                url = "https://api.example/prison_web/api/v1/sifa/list";
                break;
            case ACTION_GET_PRISON:
                url = "https://api.example/prison_web/api/v1/prison/" + v1;
                break;
            case ACTION_GULI_STRING:
                url = "https://api.example/prison_web/api/v1/guli/gulistring/" + v1;
                break;
            case ACTION_REJECT_FINISH:
                url = "https://api.example/prison_web/api/v1/meeting/rejectfinish/" + v1;
                break;
            case ACTION_UNUSE_IMAGE:
                url = "https://api.example/prison_web/api/v1/users/unuseimage/" + v1;
                break;

            case ACTION_USE_IMAGE:
                url = "https://api.example/prison_web/api/v1/users/useimage/" + v1;
                break;
            case ACTION_CHECK_IMAGE_WXPAY:
                url = "https://api.example/prison_web/api/v1/imageorder/image/check/" + v1;
                break;
            case ACTION_IMAGE_WXPAY:
                url = "https://api.example/prison_web/api/v1/imageorder/image/wxpay/" + v1;
                break;
            case ACTION_PUT_IMAGE_ORDER:
                url = "https://api.example/prison_web/api/v1/imageorder/image/";
                break;
            // Code 33 is meeting/ plus v1, while code 32 below is meeting/ alone, so an empty v1
            // makes the two URLs identical.
            case ACTION_GET_MEETING:
                url = "https://api.example/prison_web/api/v1/meeting/" + v1;
                break;
            case ACTION_ADD_MEETING:
                url = "https://api.example/prison_web/api/v1/meeting/";
                break;
            case ACTION_FIND_BY_CARD:
                url = "https://api.example/prison_web/api/v1/users/card/" + v1;
                break;
            case ACTION_VIDEO:
                url = "https://api.example/prison_web/api/v1/users/video";
                break;
            case ACTION_FAMILY_DELETE:
                url = "https://api.example/prison_web/api/v1/family/delete/" + v1;
                break;
            case ACTION_FAMILY_EDIT:
                url = "https://api.example/prison_web/api/v1/family/";
                break;
            case ACTION_FAMILY_LIST:
                url = "https://api.example/prison_web/api/v1/family/list";
                break;
            case ACTION_FAMILY_LIST_FENSAN:
                url = "https://api.example/prison_web/api/v1/family/listfensan";
                break;
            case ACTION_MODIFYP:
                url = "https://api.example/prison_web/api/v1/users/modifyp";
                break;
            case ACTION_MODIFYU:
                url = "https://api.example/prison_web/api/v1/users/modifyu";
                break;
            case ACTION_CHECK_SERVER_WXPAY:
                url = "https://api.example/prison_web/api/v1/serverorder/check/" + v1;
                break;
            case ACTION_SERVER_WXPAY:
                url = "https://api.example/prison_web/api/v1/serverorder/wxpay/" + v1;
                break;
            case ACTION_SERVER_ADDPEOPLE:
                url = "https://api.example/prison_web/api/v1/serverorder/addpeople/";
                break;
            case ACTION_SERVER_ADDTIME:
                url = "https://api.example/prison_web/api/v1/serverorder/addtime/";
                break;
            case ACTION_SERVER_NEWTIME:
                url = "https://api.example/prison_web/api/v1/serverorder/newtime/";
                break;
            case ACTION_MODIFY_PHONE:
                url = "https://api.example/prison_web/api/v1/users/modifyphone";
                break;
            case ACTION_USER_SERVER:
                url = "https://api.example/prison_web/api/v1/users/server";
                break;
            case ACTION_MY:
                url = "https://api.example/prison_web/api/v1/users/my";
                break;
            case ACTION_USER_INFO:
                url = "https://api.example/prison_web/api/v1/users/info";
                break;
            case ACTION_IMAGE_LIST:
                url = "https://api.example/prison_web/api/v1/image/list/" + v1;
                break;
            case ACTION_IMAGE_USE:
                url = "https://api.example/prison_web/api/v1/image/use";
                break;
            case ACTION_INFO_LIST:
                url = "https://api.example/prison_web/api/v1/info/list";
                break;
            case ACTION_ADD_CUSTOM:
                url = "https://api.example/prison_web/api/v1/custom/";
                break;
            case ACTION_GET_INFO:
                url = "https://api.example/prison_web/api/v1/info/" + v1;
                break;
            case ACTION_UPDATE_PASSWORD:
                url = "https://api.example/prison_web/api/v1/users/modify";
                break;
            case ACTION_REG:
                url = "https://api.example/prison_web/api/v1/users/signup";
                break;
            case ACTION_REG_SMS:
                url = "https://api.example/prison_web/api/v1/users/signup/sms";
                break;
            case ACTION_FORGET:
                url = "https://api.example/prison_web/api/v1/users/password/reset";
                break;
            case ACTION_FORGET_SMS:
                url = "https://api.example/prison_web/api/v1/users/forget/sms";
                break;
            case ACTION_REG_CHECK:
                url = "https://api.example/prison_web/api/v1/users/signup/check";
                break;
            case ACTION_PRISON_LIST:
                url = "https://api.example/prison_web/api/v1/prison/list";
                break;
            case ACTION_GULI:
                url = "https://api.example/prison_web/api/v1/guli/guli";
                break;
            case ACTION_GULI_INFO:
                url = "https://api.example/prison_web/api/v1/guli/";
                break;
            case ACTION_PUT_UNSIGNFEI_ORDER:
                url = "https://api.example/prison_web/api/v1/feiorderunsign/fei/" + v1;
                break;
            case ACTION_UNSIGNFEI_WXPAY:
                url = "https://api.example/prison_web/api/v1/feiorderunsign/fei/wxpay/" + v1;
                break;
            case ACTION_CHECK_UNSIGNFEI_WXPAY:
                url = "https://api.example/prison_web/api/v1/feiorderunsign/fei/check/" + v1;
                break;
            case ACTION_PUT_SHIMING_ORDER:
                url = "https://api.example/prison_web/api/v1/shimingorder/fei/";
                break;
            case ACTION_PUT_SVIDEO_ORDER:
                url = "https://api.example/prison_web/api/v1/svideoorder/fei/";
                break;
            case ACTION_SVIDEO_WXPAY:
                url = "https://api.example/prison_web/api/v1/svideoorder/fei/wxpay/" + v1;
                break;
            case ACTION_CHECK_SVIDEO_WXPAY:
                url = "https://api.example/prison_web/api/v1/svideoorder/fei/check/" + v1;
                break;
            case ACTION_DELETE_SVIDEO:
                url = "https://api.example/prison_web/api/v1/svideo/delete/" + v1;
                break;

            case ACTION_UPLOAD_FILE:
                url = "https://api.example/prison_web/api/v1/file/file";
                break;
            case ACTION_VERSION:
                url = "https://api.example/prison_web/api/v1/version/" + v1;
                break;
            case ACTION_BAIDU_TOKEN:
                // v1 follows the question mark directly, so it holds query parameters without a
                // leading one; for example, v1 "a=1&b=2" yields token?a=1&b=2.
                url = "https://aip.baidubce.com/oauth/2.0/token?" + v1;
                break;
            case ACTION_BAIDU_CARD:
                url = "https://aip.baidubce.com/rest/2.0/ocr/v1/idcard" + v1;
                break;
        }
        // Never null: url starts as "" and each case assigns a literal or a concatenation.
        return url;
    }

}
