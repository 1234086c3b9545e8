/*
 * Bridges a Cocos2d-x JavaScript game to the SDKManager platform SDK on Android. Static entry
 * points start SDK actions (init, login, pay, event reporting, account switch, exit), most of them
 * posted to mainActive's UI thread. SDK callbacks are turned into calls to the global notifier
 * function, with an event name from PlatformNtf and, where present, a JSON or message string.
 * runJavaScriptFunc builds that call as source text and evalString queues it on the GL surface
 * view for the JavaScript bridge. mainActive is shared static state and has to be set before any
 * method that reads it.
 */
package com.dratemex.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.ewan.supersdk.openapi.ErrorInfo;
import cn.ewan.supersdk.openapi.ExitCallback;
import cn.ewan.supersdk.openapi.GameInfo;
import cn.ewan.supersdk.openapi.InitCallback;
import cn.ewan.supersdk.openapi.InitConfig;
import cn.ewan.supersdk.openapi.InitData;
import cn.ewan.supersdk.openapi.LoginCallback;
import cn.ewan.supersdk.openapi.OrderInfo;
import cn.ewan.supersdk.openapi.PaymentCallback;
import cn.ewan.supersdk.openapi.RoleInfo;
import cn.ewan.supersdk.openapi.SDKManager;
import cn.ewan.supersdk.openapi.UserData;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class PlatformTools {
    public static final String GameTag = "Game2Tag";
    /**
     * Global JavaScript function that receives each event sent from this class; runJavaScriptFunc
     * writes it as a bare identifier followed by the quoted arguments.
     */
    public static final String SendNotificationGlobal = "lets.notifier.sendNotification";


    /**
     * Activity used as SDK host, UI-thread target, clipboard context and meta-data source; nothing
     * in this class assigns it.
     */
    public static Activity mainActive;


    /***
     ***游戏开始时需要调用初始化
     */
    public static void initSdk() {
        // All three InitConfig values come from manifest meta-data, and a missing key reaches
        // InitConfig as null from getMetaData.
        InitConfig config = new InitConfig(getMetaData("APP_ID"), getMetaData("SIGN_KEY"), getMetaData("PACKET_ID"));
        SDKManager.getInstance().init(mainActive, config, new InitCallback() {
            @Override
            public void onInitSuccess(InitData initData) {
                //初始化成功
                runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_INIT_SUC));
                // Here the ids are sent only after init has succeeded, right after the init event.
                getAppId();
            }

            @Override
            public void onInitFailed(ErrorInfo init_error) {
                init_error.getErrorCode();//错误码
                //初始化失败
                runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_INIT_FAIL, init_error.getErrorMsg()));
            }
        });
    }

    /**
     * ***用户选择游戏登录
     ***/
    public static void login() {
        // The SDK login call runs on the UI thread; an exception it throws is only logged, so the
        // script then receives no event at all.
        mainActive.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SDKManager.getInstance().login(mainActive, new LoginCallback() {
                        // Login success and account switch both send packLoginData output as a
                        // string, so the script sees the same fields for either.
                        @Override
                        public void onLoginSuccess(UserData userData) {
                            //登录成功
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_LOGIN_SUC, packLoginData(userData).toString()));
                        }

                        @Override
                        public void onLoginCancel() {
                            //取消登录
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_LOGIN_CANCEL));
                        }

                        // Failure forwards the SDK error message as the second argument; the error
                        // code is not sent.
                        @Override
                        public void onLoinFailed(ErrorInfo errorInfo) {
                            errorInfo.getErrorCode();
                            //登录失败
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_LOGIN_FAIL, errorInfo.getErrorMsg()));
                        }

                        @Override
                        public void onLogout() {
                            //退出游戏登录
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_LOGOUT));
                        }

                        @Override
                        public void onSwitchAccountSuccess(UserData userData) {
                            //切换账号成功
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_SWITCH_SUC, packLoginData(userData).toString()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(GameTag, e.getMessage(), e);
                }
            }
        });

    }




    /***
     * ***用户发起支付
     ***/

    public static void pay(String order, String productId, String productName, String serverId,
                           String serverName, String roleId, String roleName, int roleLevel, int vipLevel, final String sign, final String price) {
        // Runs on the UI thread. price becomes the amount string unchanged, the product count is
        // fixed at 1, and the order number is also put in the extend field.
        mainActive.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.e(GameTag, "pay, productName: " + productName);
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setAmount(price);
                    orderInfo.setProductName(productName);
                    orderInfo.setProductCount(1L);
                    orderInfo.setProductId(productId);
                    orderInfo.setOrderNo(order);
                    orderInfo.setSign(sign);
                    orderInfo.setExtend(order);
                    RoleInfo roleInfo = getRoleInfo(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
                    orderInfo.setRoleInfo(roleInfo);

                    // Completion sends only the event name, without the order number, so the
                    // script has to match the result to the order it started.
                    SDKManager.getInstance().pay(mainActive, orderInfo, new PaymentCallback() {
                        @Override
                        public void onPaymentCompleted() {
                            //支付完成
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_PAY_SUC));

                        }

                        @Override
                        public void onPaymentCanceled() {
                            //支付取消
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_PAY_CANCEL));
                        }

                        @Override
                        public void onPaymentFailed(ErrorInfo errorInfo) {
                            errorInfo.getErrorCode();
                            //支付失败
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_PAY_FAIL, errorInfo.getErrorMsg()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(GameTag, e.getMessage(), e);
                }
            }
        });
    }


    /**
     * ***上报游戏运营数据
     ***/
    public static void reportGameInfo(final int eventType, final String serverId, final String serverName, final String roleId, final String roleName, final int roleLevel, final int vipLevel, final String extend) {
        // eventType is forwarded as given, and extend travels beside the role info as an opaque
        // string.
        mainActive.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.setEventType(eventType);
                    RoleInfo roleInfo = getRoleInfo(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
                    gameInfo.setRoleInfo(roleInfo);
                    gameInfo.setExtend(extend);
                    SDKManager.getInstance().reportGameInfo(mainActive, gameInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(GameTag, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * ***进入用户中心
     ***/
    private static void gotoUserCenter(String serverId, String serverName, String roleId, String roleName, int roleLevel, int vipLevel) {
        // Does nothing when the SDK reports no user-center support; it is not posted to the UI
        // thread and runs on the caller's thread.
        if (SDKManager.getInstance().isUserCenterSupported(mainActive)) { //1. 开发者可以调用本方法，判断用户中心是否支持
            RoleInfo roleInfo = getRoleInfo(serverId, serverName, roleId, roleName, roleLevel, vipLevel);
            SDKManager.getInstance().enterUserCenter(mainActive, roleInfo); //2. 调用本方法进入用户中心界面
        }
    }

    /**
     * ***用户切换账号
     */
    public static void switchAccount() {
        // When switching is unsupported nothing is called and no event is sent.
        if (SDKManager.getInstance().isSwitchAccountSupported(mainActive)) { //1. 开发者可以调用本方法，判断是否支持切换账号
            SDKManager.getInstance().logout(mainActive); //2. 调用 logout() 方法，执行注销操作
        }
    }


    /**
     * ***请求游戏退出，显示退出对话框
     */
    public static void reqShowExitDialog() {
        mainActive.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SDKManager.getInstance().exit(mainActive, new ExitCallback() {
                        // onShowExitDialog only notifies the script with ON_GAME_EXIT, while
                        // onExitGame skips the script and calls exitGame directly.
                        @Override
                        public void onShowExitDialog() {
                            //退出确认框显示
                            runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_GAME_EXIT));
                        }

                        @Override
                        public void onExitGame() {
                            exitGame();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(GameTag, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * ***用户选择游戏退出
     */
    public static void exitGame() {
        // The SDK is released while mainActive is still a live activity; System.exit(0) then ends
        // the process, so nothing after a call to exitGame runs.
        SDKManager.getInstance().releaseSDK(mainActive);//释放SDK
        mainActive.finish();
        System.exit(0);
    }

    public static void setClipboardData(final String strText) {
        mainActive.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ClipboardManager cmb = (ClipboardManager) mainActive.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Fixed label "text"; the copy runs on the UI thread and any failure is only
                    // logged.
                    ClipData clip = ClipData.newPlainText("text", strText);
                    cmb.setPrimaryClip(clip);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(GameTag, e.getMessage(), e);
                }
            }
        });
    }


    /**
     * Builds the device JSON on the caller's thread and sends it under APP_INFO; ip and appId stay
     * empty strings, and the real appId goes out separately through getAppId. The send is outside
     * the try, so if a put throws, the fields added so far are still sent.
     */
    public static void getAppInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            mainActive.getApplication();
            jsonObject.put("ip", "");
            jsonObject.put("mac", DeviceInfo.getMacAddress(mainActive));//mac地址
            jsonObject.put("device_model", DeviceInfo.getDeviceModel(mainActive));//设备id号
            jsonObject.put("phone_model", DeviceInfo.getModel());//型号
            jsonObject.put("client_version", DeviceInfo.getClientVersion(mainActive));//版本号
            jsonObject.put("network_type", DeviceInfo.getNetType(mainActive));//网络类型
            jsonObject.put("platform", DeviceInfo.getPlatForm());//平台
            jsonObject.put("appId", "");
            // getMetaData gives null for an absent key, and JSONObject.put with a null value
            // leaves that field out of the sent JSON.
            jsonObject.put("packet_id", getMetaData("PACKET_ID"));//商户平台申请的文件包
            jsonObject.put("app_init_version", getMetaData("APP_INIT_VERSION"));//项目初始化版本
            jsonObject.put("shushu_app_id", getMetaData("SHUSHU_APP_ID"));//数数appid
        } catch (Exception e) {
            Log.e(GameTag,"getAppInfo error");
        }
        runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.APP_INFO, jsonObject.toString()));
    }

    public static void getAppId(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", SDKManager.getInstance().getAppId());//商户平台申请的appId
            jsonObject.put("sdk_channel_id", SDKManager.getInstance().getChannelId());//渠道id
        } catch (Exception e) {

        }
        runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.APP_ID, jsonObject.toString()));
    }


    /**
     * Returns toString() of the manifest meta-data value, so an integer value 1001 comes back as
     * "1001"; the result is null when the bundle or the key is absent or the lookup throws.
     */
    public static String getMetaData(String name){
        String val=null;
        try{
            ApplicationInfo ai = mainActive.getPackageManager().getApplicationInfo(mainActive.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData==null){
                return val;
            }
            if(ai.metaData.get(name)==null){
                return val;
            }
            val=ai.metaData.get(name).toString();
        }catch(Exception e){

        }
        return val;
    }

    /**
     * timestamp is sent as a string, isauthoriza as 1 or 0, and sdkUid comes from SDKManager
     * rather than userData; any put failure returns null instead of a partial object.
     */
    private static JSONObject packLoginData(UserData userData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", userData.getOpenId());
            jsonObject.put("token", userData.getToken());
            jsonObject.put("timestamp", String.valueOf(userData.getTimestamp()));
            jsonObject.put("sign", userData.getSign());
            jsonObject.put("isauthoriza", userData.isAuth() ? 1 : 0);   //isAuth()  true 实名  false 非实名
            jsonObject.put("areaid", userData.getAreaId());
            jsonObject.put("sdkUid",SDKManager.getInstance().getSdkUniqueId());
        } catch (Exception e) {
            return null;
        }
        return jsonObject;
    }

    private static RoleInfo getRoleInfo(String serverId, String serverName,
                                        String roleId, String roleName,
                                        int roleLevel, int vipLevel) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        // Levels are passed to RoleInfo as decimal strings, so roleLevel 35 becomes "35".
        roleInfo.setRoleLevel(String.valueOf(roleLevel));
        roleInfo.setRoleVipLevel(String.valueOf(vipLevel));
        return roleInfo;
    }

    /**
     * Builds a call expression with each parameter single-quoted and comma-joined: funcName "f"
     * with params [onLoginFail, it's] gives f('onLoginFail','it\'s'), and an empty list gives f().
     */
    public static void runJavaScriptFunc(String funcName, List<String> params) {
        String evalString = funcName + "(";
        // Backslashes are escaped before quotes and line breaks, so the backslashes added for
        // those are not doubled again; a null element becomes the text null through
        // String.valueOf.
        for (int i = 0; i < params.size(); i++) {
            // 转义参数，避免破坏单引号包裹的JS字符串
            String param = String.valueOf(params.get(i)).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            if (i == 0) {
                evalString = evalString + "'" + param + "'";
            } else {
                evalString = evalString + ",'" + param + "'";
            }
        }
        evalString = evalString + ")";
        evalString(evalString);
    }

    public static void evalString(final String evalString) {
        // Queued on the Cocos2d-x GL surface view instead of running on the caller's thread, so
        // evalString returns at once and successive scripts run in queue order.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                // 只记录函数名，参数中可能含登录凭证
                int paramsStart = evalString != null ? evalString.indexOf('(') : -1;
                // "f('onLoginSuc','{...}')" is logged as just "f", while a string without "(" is
                // logged whole.
                Log.e(GameTag, "runJavaScriptFunc  " + (paramsStart >= 0 ? evalString.substring(0, paramsStart) : evalString));
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        });
    }

    public static void onBackPressed(){
        // Forwards the back key to the script as an event; no other back handling happens here.
        runJavaScriptFunc(SendNotificationGlobal, Arrays.asList(PlatformNtf.ON_BACKPRESSED));
    }



}
