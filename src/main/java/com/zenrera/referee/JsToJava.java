/*
 * Exposes native services to the page's JavaScript through the DWebView bridge. Most methods pass
 * the raw argument to the SnappyDbAdapter store and reply through the CompletionHandler, with
 * either the store's result or a fixed acknowledgement string. The others log, show toasts, exit
 * the process, hand a base64 image to MpPhotoTools, probe connectivity on a worker thread, report
 * the installed version code, and pass update requests to the listener the activity registers. The
 * Context given at construction is also cast to Activity for permission requests, so it must be
 * one.
 */
package com.zenrera.referee;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.zenrera.referee.utils.MpPhotoTools;
import com.zenrera.referee.utils.OnUpdateListenner;
import com.zenrera.referee.utils.SnappyDbAdapter;
import com.zenrera.referee.utils.ThreadPoolManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class JsToJava {
    private Context context;
    /**
     * Set through setOnUpdateListenner; updateVersion calls it, so it must be set before the page
     * asks for an update.
     */
    private OnUpdateListenner onUpdateListenner;
    private static String TAG = "JsToJava";
    /**
     * Fetched once at construction through SnappyDbAdapter.getInstance; every persistence method
     * delegates to it.
     */
    private SnappyDbAdapter snappyDbAdapter;

    JsToJava(Context context){
        this.context = context;
        this.snappyDbAdapter = SnappyDbAdapter.getInstance(context);
    }

    /**
     * Writes the page's message to Logcat under this class's tag; arg must be non-null because
     * toString is called on it.
     */
    @JavascriptInterface
    public void callNSLog(Object arg){
        Log.d(TAG, arg.toString());
    }

    public void setOnUpdateListenner(OnUpdateListenner onUpdateListenner){
        this.onUpdateListenner = onUpdateListenner;
    }

    /**
     * Methods taking a CompletionHandler are asynchronous bridge calls, and the JS side gets its
     * reply only when complete is called. Here the reply is a fixed string sent once the store
     * call returns without throwing.
     */
    @JavascriptInterface
    public void saveMatchListData(Object arg, CompletionHandler<String> handler){
        this.snappyDbAdapter.saveMatchListData(arg);
        handler.complete("save ok");
    }

    /**
     * Sends the store's string result straight back as the reply, with no conversion.
     */
    @JavascriptInterface
    public void getMatchListData(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getMatchListData(arg));
    }

    @JavascriptInterface
    public void saveCardReason(Object arg, CompletionHandler<String> handler){
        this.snappyDbAdapter.saveCardReason(arg);
        handler.complete("success");
    }

    @JavascriptInterface
    public void getCardReason(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getCardReason(arg));
    }

    @JavascriptInterface
    public void saveMatchData(Object arg, CompletionHandler<String> handler){
        this.snappyDbAdapter.saveMatchData(arg);
        handler.complete("success");
    }

    @JavascriptInterface
    public void updateScheduleData(Object arg, CompletionHandler<String> handler){
        this.snappyDbAdapter.updateScheduleData(arg);
        handler.complete("success");
    }

    @JavascriptInterface
    public void updateRefereeData(Object arg, CompletionHandler<String> handler){

        this.snappyDbAdapter.updateRefereeData(arg);
        handler.complete("success");
    }

    @JavascriptInterface
    public void getMatchInfo(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getMatchInfo(arg));
    }

    @JavascriptInterface
    public void getScheduleData(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getScheduleData(arg));
    }

    @JavascriptInterface
    public void getAllScheduleByMatchId(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getAllScheduleByMatchId(arg));
    }
    @JavascriptInterface
    public void getAllScheduleByUserId(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getAllScheduleByUserId(arg));
    }
    @JavascriptInterface
    public void removeAllObjectsByUserId(Object arg, CompletionHandler<String> handler){
        this.snappyDbAdapter.removeAllObjectsByUserId(arg);
        handler.complete("success");
    }
    @JavascriptInterface
    public void getAllPhaseList(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getAllPhaseList(arg));
    }

    /**
     * The store's boolean picks the reply text: true sends a "saved successfully" message, and
     * false sends a "parameters incomplete, please check" message that the page can show as it is.
     */
    @JavascriptInterface
    public void refereeSignImage(Object arg, CompletionHandler<String> handler){
        boolean result = this.snappyDbAdapter.refereeSignImage(arg);
        if (result){
            handler.complete("保存成功");
        }else {
            handler.complete("参数不完整，请检查");
        }
    }

    @JavascriptInterface
    public void getRefereeSignImageBase64(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.getRefereeSignImageBase64(arg));
    }
    /**
     * Maps the store's boolean to "YES" or "NO", because the reply type is String.
     */
    @JavascriptInterface
    public void removeRefereeSign(Object arg, CompletionHandler<String> handler){
        handler.complete(this.snappyDbAdapter.removeRefereeSign(arg) ? "YES" : "NO");
    }

    /**
     * Ends the whole process with status 0 rather than finishing one activity; arg is ignored.
     */
    @JavascriptInterface
    public void closeApp(Object arg){
        Log.i("close", "close app");
        System.exit(0);
    }

    /**
     * Shows arg's text as a short toast using the stored context.
     */
    @JavascriptInterface
    public void showToast(Object arg){
        String msg = arg.toString();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests storage permissions first, then parses arg as JSON and passes its base64Data field
     * to MpPhotoTools with the context. The reply is "生成成功" (generated) when the call returns, or
     * "生成失败" (failed) when a JSONException is caught.
     */
    @JavascriptInterface
    public void saveImageForBase64(Object arg, CompletionHandler<String> handler){
        checkPermissions();
        String argStr = arg.toString();
        JSONObject jsonObject = JSONObject.parseObject(argStr);
        String base64Data = jsonObject.getString("base64Data");
        try {
            MpPhotoTools.saveBase64ToPhoto(base64Data, context);
            handler.complete("生成成功");
        }catch (JSONException e){
            handler.complete("生成失败");
            e.printStackTrace();
        }

    }
    /**
     * Collects each storage permission that is not granted, or for which the system advises
     * showing a rationale, and requests them together with request code 0. Nothing is requested
     * when the list is empty. For example, with read granted and write denied and no rationale,
     * only write is requested. The grant result is not read here.
     */
    private void checkPermissions(){
        String[] neededPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> permissionsNeedToRequest = new ArrayList<>();
        for (String permission:neededPermissions){
            int permissionState = ContextCompat.checkSelfPermission(context, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)){
                permissionsNeedToRequest.add(permission);
            }
        }
        if (permissionsNeedToRequest.size()>0){
            String[] permissions = permissionsNeedToRequest.toArray(new String[permissionsNeedToRequest.size()]);
            ActivityCompat.requestPermissions((Activity)context, permissions, 0);
        }
    }

    /**
     * Runs on ThreadPoolManager's pool because the HTTP probe blocks, so the reply is sent from
     * that worker thread. It answers "YES" only when an active network exists, reports itself
     * available, and a GET to a fixed URL returns a status within the 3-second connect and read
     * timeouts. Every other case, including an IOException, answers "NO".
     */
    @JavascriptInterface
    public void checkNetworkState(Object arg, CompletionHandler<String> handler){
        ThreadPoolManager.getInstance().execute(()->{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null){
                if (networkInfo.isAvailable()){
                    try{

                        URL url = new URL("http://www.baidu.com");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        connection.disconnect();
                        // Any 2xx or 3xx status counts as reachable: 200 gives true, while 404 or
                        // 500 gives false.
                        boolean result = responseCode >= 200 && responseCode < 400;
                        System.out.println("YESYESYESYESYES->"+result);
                        if (result){
                            handler.complete("YES");
                        }else {
                            handler.complete("NO");
                        }
                    }catch (IOException exception){
                        exception.printStackTrace();
                        handler.complete("NO");
                    }
                }else {
                    handler.complete("NO");
                }
            }else {
                handler.complete("NO");
            }
        });
    }

    /**
     * Hands arg to the registered listener, which in MainActivity parses it and shows the update
     * dialog on the UI thread. The "success" reply only means the request was handed over.
     */
    @JavascriptInterface
    public void updateVersion(Object arg, CompletionHandler<String> handler){
        onUpdateListenner.benginUpdate(arg);
        handler.complete("success");
    }

    /**
     * Replies with the installed package's versionCode as text, and replies with "999" instead
     * when any exception is thrown.
     */
    @JavascriptInterface
    public void getVersionInt(Object arg, CompletionHandler<String> handler){
        try{
            Integer versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.i("VersionTools", versionCode.toString());
            handler.complete(""+versionCode);
        }catch (Exception e){
            e.printStackTrace();
            handler.complete("999");
        }
    }

    /**
     * Called from MainActivity.onDestroy, and currently does nothing.
     */
    public void onDestroy() {

    }
}
