/*
 * Supplies device, app and channel parameters to the rest of the SDK, mostly caching each value in
 * a static field after the first lookup. Game id, key, versions and the fallback channel come from
 * manifest meta-data via XmlUtil, while the package version code comes from PackageManager. The
 * channel is first parsed from an entry name inside the installed APK. A device id is kept in step
 * between a file on external storage and PreferenceUtil. The OAID arrives only through the
 * callback started by init. Login input is checked with regexes, and accounts are stored as an
 * encoded JSON array in preferences.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.mj.sdk.constants.SPConstants;
import com.mj.sdk.constants.XMLConstants;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtil {

    /**
     * Static caches that the getters below fill lazily; string caches count as unset while empty,
     * so a lookup that yields "" is repeated on the next call.
     */
    private static String sSdkVersion;
    private static String sGameId;
    private static String sGameKey;
    private static String sImei;
    private static int sPackageVersion;
    private static String MGPackageVersion;
    private static String sUUID;
    private static String sChannelName;
    private static String sChannelId;
    /**
     * Written only by the success callback registered in init, so it stays null until that
     * callback has run; the error callback leaves it unchanged.
     */
    private static String sOaid;//oaid

    /**
     * Starts the asynchronous OAID lookup; nothing else assigns sOaid, so getOaid returns "" until
     * this has been called and its callback has succeeded.
     */
    public static void init(Context context) {
        //初始化获取oaid
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                LogUtil.logD("oaid=>" + result);
                sOaid = result;
            }

            @Override
            public void onOAIDGetError(Exception error) {
                LogUtil.logD("oaid error=>" + error);
            }
        });
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Removes every whitespace character, not only the ends: "Pixel 7 Pro" becomes
            // "Pixel7Pro".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static String getSysVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getGameId(Context context) {
        if (TextUtils.isEmpty(sGameId)) {
            sGameId = XmlUtil.getStringValue(context, XMLConstants.MG_GAME_ID);
        }
        return sGameId;
    }

    public static String getGameKey(Context context) {
        if (TextUtils.isEmpty(sGameKey)) {
            sGameKey = XmlUtil.getStringValue(context, XMLConstants.MG_GAME_KEY);
        }
        return sGameKey;
    }

    public static int getPackageVersion(Context context) {
        // 0 doubles as the unset marker, so an app whose versionCode really is 0 queries
        // PackageManager on every call; a lookup failure is rethrown unchecked instead of
        // returning 0.
        if (sPackageVersion == 0) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                sPackageVersion = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return sPackageVersion;
    }

    public static String getMGPackageVersion(Context context) {
        if (TextUtils.isEmpty(MGPackageVersion)) {
            MGPackageVersion = XmlUtil.getStringValue(context, XMLConstants.MG_PACKAGE_VERSION);
        }
        return MGPackageVersion;
    }

    public static String getSdkVersion(Context context) {
        if (TextUtils.isEmpty(sSdkVersion)) {
            sSdkVersion = XmlUtil.getStringValue(context, XMLConstants.MG_SDK_VERSION);
        }
        return sSdkVersion;
    }

    //是否模拟器|机型|wifiname|wifimac|ip
    //|运营商|网络类型|安卓版本号|是否安装微信|是否安装支付宝|充电状态
    public static String getExtraData(Context context) {
        // Joins eleven fields with "|" in the fixed order listed above: emulator Y/N, model, wifi
        // name, wifi MAC, IP, operator, network type, OS release, then the tags wx, al and cg,
        // each followed by 1 or 0. For example, a plugged-in device with neither package installed
        // ends in "|wx0|al0|cg1". Only the last three fields are labelled, so the others get their
        // meaning from position alone.
        StringBuilder extraParams = new StringBuilder();
        String model = getModel();
        String wifiName = NetworkUtil.getWifiName(context);
        String wifiMac = NetworkUtil.getWifiMac();
        String iPAddress = NetworkUtil.getIPAddress(true);
        String networkOperatorName = NetworkUtil.getNetworkOperatorName(context);
        // Whenever is4G is false the field is empty rather than naming another network type.
        String networkType = NetworkUtil.is4G(context) ? "4G" : "";
        String sysVersion = getSysVersion();
        boolean isInstallWx = ApkUtil.isInstall(context, "com.tencent.mm");
        boolean isInstallAlipay = ApkUtil.isInstall(context, "com.eg.android.AlipayGphone");
        boolean isPlugged = DeviceUtil.isPlugged(context);

        extraParams.append(DeviceUtil.isEmulator(context) ? "Y" : "N").append("|").append(model).append("|")
                .append(wifiName).append("|").append(wifiMac).append("|").append(iPAddress).append("|")
                .append(networkOperatorName).append("|").append(networkType).append("|").append(sysVersion).append("|")
                .append("wx").append(isInstallWx ? 1 : 0).append("|").append("al").append(isInstallAlipay ? 1 : 0).append("|")
                .append("cg").append(isPlugged ? 1 : 0);

        return extraParams.toString();
    }

    /**
     * Resolves a persistent device id in priority order: memory cache, the file on external
     * storage, preferences, then a fresh random id. Whichever source supplies the value, the other
     * store is written with it, so both hold the same id on later runs.
     */
    public static String getUUID(Context context) {
        if (!TextUtils.isEmpty(sUUID)) {
            return sUUID;
        }
        // The file is read before preferences, so when both exist the file's value wins and
        // overwrites the stored preference.
        String filePath = FileUtil.getExternalStoragePath() + "/.mggame/mg.txt";
        sUUID = FileUtil.readFile(filePath);
        if (!TextUtils.isEmpty(sUUID)) {
            PreferenceUtil.putString(context, SPConstants.UUID_KEY, sUUID);
            return sUUID;
        }
        sUUID = PreferenceUtil.getString(context, SPConstants.UUID_KEY, "");
        if (!TextUtils.isEmpty(sUUID)) {
            FileUtil.saveInfoInFile(filePath, sUUID);
            return sUUID;
        } else {
            // After the hyphens are removed, the 36-character UUID text becomes 32 lowercase hex
            // digits.
            UUID uuid = UUID.randomUUID();
            String uuidStr = uuid.toString();
            uuidStr = uuidStr.replace("-", "");
            uuidStr = uuidStr.toLowerCase();
            sUUID = uuidStr;
            FileUtil.saveInfoInFile(filePath, sUUID);
            PreferenceUtil.putString(context, SPConstants.UUID_KEY, sUUID);
            return sUUID;
        }
    }

    public static String getOaid() {
        // Maps the not-yet-received null to "", so callers can't tell a pending lookup from an
        // empty result.
        return sOaid == null ? "" : sOaid;
    }

    /**
     * Tries the APK entry first and uses the manifest only when that leaves the id empty; once the
     * id is cached, neither source is read again.
     */
    public static String getChannelId(Context context) {
        if (TextUtils.isEmpty(sChannelId)) {
            getChannelForApk(context);
        }
        if (TextUtils.isEmpty(sChannelId)) {
            // getChannelForXml overwrites sChannelName as well, so after this fallback the name
            // and id both come from the manifest.
            getChannelForXml(context);
        }
        LogUtil.logD("channelId=" + sChannelId);
        return sChannelId;
    }

    //从apk中META-INF/channel开头的文件名读取渠道名和渠道id
    private static void getChannelForApk(Context context) {
        // Opens the installed APK as a zip and stops at the first entry whose path starts with
        // META-INF/channel. For example, "META-INF/channel_abc___123" splits on "___" into
        // "META-INF/channel_abc" and "123". The file part "channel_abc" then drops everything up
        // to and including its first "_", giving name "abc" and id "123".
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;

        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {

                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    String[] split = entryName.split("___");
                    if (split.length >= 2) {
                        String name = split[0].split("/")[1];
                        sChannelName = name.substring(name.split("_")[0].length() + 1);
                        sChannelId = split[1];
                    }
                    // The loop ends after the first matching entry even when that entry has no
                    // "___", so later channel entries are never read and both fields stay
                    // untouched.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The close sits in finally so the zip handle is released on both the success path and
            // the IOException path.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //读取xml文档数据，渠道相关配置
    private static void getChannelForXml(Context context) {
        // Reads both channel values from manifest meta-data; getStringValue turns an absent key
        // into "" rather than null.
        sChannelId = XmlUtil.getStringValue(context, XMLConstants.MG_CHANNEL_ID);
        sChannelName = XmlUtil.getStringValue(context, XMLConstants.MG_PACKAGE_NAME);
    }

    /**
     * Uses the same APK-then-manifest fallback as getChannelId but keys it on the name, so the APK
     * is rescanned whenever the name is empty, even if the id is already cached.
     */
    public static String getChannelName(Context context) {
        if (TextUtils.isEmpty(sChannelName)) {
            getChannelForApk(context);
        }
        LogUtil.logD("getChannelName1=" + sChannelName);
        if (TextUtils.isEmpty(sChannelName)) {
            getChannelForXml(context);
        }
        LogUtil.logD("getChannelName2=" + sChannelName);
        return sChannelName;
    }

    public static String getIMEI(Context context) {

        return "";
    }


    /**
     * 检查用户信息
     *
     * @param context
     * @param username
     * @param password
     * @return
     */
    public static boolean checkUserInfo(Context context, String username, String password) {
        // Checks run in order and stop at the first failure, showing exactly one short Toast, with
        // empty fields reported before format errors. Because it shows a Toast, call it on a
        // thread with a Looper, normally the main thread.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isUserNameCorrect(username)) {
            Toast.makeText(context, "用户名6-20位字母、数字、下划线", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isPasswordCorrect(password)) {
            Toast.makeText(context, "密码6-20位字母、数字、下划线", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 判断用户名是否符合规则
     *
     * @param username
     * @return
     */
    public static boolean isUserNameCorrect(String username) {
        // The pattern is anchored at both ends, so find() accepts only a whole string of 6 to 20
        // letters, digits or underscores: "abc_12" passes, while "abc-12" fails on the hyphen.
        String regex = "^[0-9a-zA-Z_]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(username);
        return m.find();
    }

    /**
     * 判断密码是否符合规则
     *
     * @param password
     * @return
     */
    public static boolean isPasswordCorrect(String password) {
        // Applies the same character and length rule as isUserNameCorrect.
        String regex = "^[0-9a-zA-Z_]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(password);
        return m.find();
    }

    /**
     * 判断手机号是否符合规则
     *
     * @param data
     * @return
     */
    public static boolean isMobile(String data) {
        // Matches eleven digits where the first is 1 and the second is 3 to 9: "13812345678"
        // passes, "12812345678" fails.
        String regex = "^1[3-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(data);
        return m.find();
    }

    public static void saveUserInfo(Context context, String username, String password) {
        // The stored value is a base64-encoded JSON array of objects keyed by SPConstants.USERNAME
        // and SPConstants.PASSWORD; a missing preference is read as "" before decoding.
        String accountInfo = EncryptUtil.base64Decode(PreferenceUtil.getString(context, SPConstants.ACCOUNT_INFO_KEY, ""));
        JSONArray array = null;
        try {
            // If the decoded text does not parse as a JSON array, the method starts over with an
            // empty array and discards whatever was stored.
            array = new JSONArray(accountInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        // Removes the first entry with the same username, so saving an account again replaces it
        // and moves it to the end instead of adding a duplicate.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (TextUtils.equals(username, obj.optString(SPConstants.USERNAME))) {
                array.remove(i);
                break;
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put(SPConstants.USERNAME, username);
            object.put(SPConstants.PASSWORD, password);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes the whole array back, re-encoded, through the overload below.
        ParamsUtil.saveUserInfo(context, array);
    }

    public static void saveUserInfo(Context context, JSONArray array) {
        PreferenceUtil.putString(context, SPConstants.ACCOUNT_INFO_KEY, EncryptUtil.base64Encode(array.toString()));
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public static boolean isEmail(String data) {
        String regex = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(data);
        return m.matches();
    }

    public static boolean isPassword(String data) {
        // Only the length is checked (6 to 12 inclusive), not the characters; a null argument
        // throws when length() is called.
        if (data.length() < 6 || data.length() > 12) {
            return false;
        }
        return true;
    }

    public static boolean isVerifyCode(String data) {
        // Accepts any string of exactly four characters; it does not require digits.
        if (data.length() != 4) {
            return false;
        }
        return true;
    }
}
