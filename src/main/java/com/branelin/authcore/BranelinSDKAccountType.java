/*
 * Defines a fixed set of account-type constants, each wrapping the string name used in server
 * payloads; the private constructor means no other instances exist. parse maps a name back to its
 * constant by reflecting over the public fields and falls back to Unknow. Because it returns the
 * shared constants, callers can compare results with ==.
 */
package com.branelin.authcore;

import com.IPublic;

import java.lang.reflect.Field;

public class BranelinSDKAccountType implements IPublic {

    /**
     * Set only by the private constructor, and also returned by toString.
     */
    String name;

    private BranelinSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static final BranelinSDKAccountType Google = new BranelinSDKAccountType("GOOGLE_PLAY_GAME"); //Google
    public static final BranelinSDKAccountType Device = new BranelinSDKAccountType("DEVICE");            //设备
    public static final BranelinSDKAccountType WeChat = new BranelinSDKAccountType("WECHAT");            //微信
    public static final BranelinSDKAccountType Facebook = new BranelinSDKAccountType("FACEBOOK");        //脸书
    public static final BranelinSDKAccountType TapTap = new BranelinSDKAccountType("TAP_TAP");          //TapTap
    public static final BranelinSDKAccountType Mobile = new BranelinSDKAccountType("MOBILE");            //手机
    public static final BranelinSDKAccountType MobileOneKey = new BranelinSDKAccountType("MOBILE_ONE_KEY");    //一键登录
    public static final BranelinSDKAccountType Email = new BranelinSDKAccountType("EMAIL");                //邮箱
    public static final BranelinSDKAccountType Unknow = new BranelinSDKAccountType("UNKNOW");                //未知
    public static final BranelinSDKAccountType Visitor = new BranelinSDKAccountType("TOURIST");             //游客
    public static final BranelinSDKAccountType Twitter = new BranelinSDKAccountType("TWITTER");             //推特
    public static final BranelinSDKAccountType Account = new BranelinSDKAccountType("ACCOUNT");             //账号登录
    public static final BranelinSDKAccountType HUAWEI = new BranelinSDKAccountType("HUAWEI");              //华为登录
    public static final BranelinSDKAccountType OPPO_NET = new BranelinSDKAccountType("OPPO_NET");          //OPPO 登录
    public static final BranelinSDKAccountType CUSTOM_SVC = new BranelinSDKAccountType("CUSTOM_SVC");          //客服账号登录

    /**
     * 按名称查找账号类型，找不到时返回 Unknow
     */
    public static BranelinSDKAccountType parse(String str) {
        // getFields returns only public fields, so the constants are found, and the type check
        // below skips any public field of another type. The scan runs on every call and returns
        // the existing instance, never a new one.
        Field[] fields = BranelinSDKAccountType.class.getFields();
        if (fields != null) {
            for (Field f : fields) {
                try {
                    Class<?> cl = f.getType();
                    if (cl == BranelinSDKAccountType.class) {
                        // Static fields are read with a null receiver.
                        BranelinSDKAccountType type = (BranelinSDKAccountType) f.get((Object) null);
                        // Matching is exact and case-sensitive: "TOURIST" gives Visitor, but
                        // "tourist" gives Unknow. A null str also ends in Unknow.
                        if (type != null && type.getName().equals(str)) {
                            return type;
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return Unknow;
    }

    @Override
    public String toString() {
        return getName();
    }
}
