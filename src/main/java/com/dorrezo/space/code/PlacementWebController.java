/*
 * Wraps one placement's WebView. It loads the configured page, preferring a saved HTML file under
 * the configured file directory and otherwise the URL, retries failed page loads with growing
 * delays, and tracks page state in mStatus. The delegate held in callback, cast to
 * WebPageDelegate, is told about errors, close-button changes and a ready page script, and is
 * finished with its activity on close. Atomic flags record whether wv.resume was sent, whether an
 * app.fragment event waits for the script, and whether release has run. Unless isSilent, release
 * reports the close and asks PlacementControllerManager to refresh the placement.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.IOUtils;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.web.BaseWebController;
import com.dorrezo.space.web.ControllerStatus;
import com.dorrezo.space.web.GMFJsBridge;
import com.dorrezo.space.web.utils.WebUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlacementWebController extends BaseWebController {

    public final String placementId;
    public final FileChooserClient chromeClient;
    public final PlacementConfig placement;

    // adUrl加载次数,在onPageError中自增
    public int retryCount = 0;
    public boolean isDataLoaded = false;
    public String lastUrl;
    /**
     * When true, the next loadPlacement uses placement.altUrl instead of placement.url.
     */
    public boolean useAltUrl;
    /**
     * When true, release skips the close event and the manager refresh.
     */
    public boolean isSilent = false;

    @Override
    public void close() {
        // After the base close, a delegate that does not keep its activity finishes it and
        // destroys its session; a kept activity stays open.
        super.close();
        if (callback != null){
            WebPageDelegate delegate = (WebPageDelegate) callback;
            if (!delegate.keepActivity) {
                delegate.activity.finish();
                PlacementWebController session = delegate.webSession;
                if (session != null) {
                    session.destroySession();
                }
            }
        }
    }

    public TrackedAppList callback;
    /**
     * Set from the isRetry argument only when the page is loaded by URL; onPageError schedules
     * retries only while it is true.
     */
    public boolean isRetrying;

    public final AtomicBoolean resumeReported = new AtomicBoolean(false);
    public final AtomicBoolean fragmentReported = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);

    @Override
    public void onResume(Activity activity) {
        mStatus = ControllerStatus.RESUME;
        chromeClient.activityRef = new WeakReference<>(activity);
         // If the page script is not ready yet, the flag is cleared so that setJsLoaded(true)
         // sends wv.resume later.
         if (isJsLoaded){
             WebUtils.reportWvEvent(this, "wv.resume");
             resumeReported.set(true);
         }else resumeReported.set(false);
    }

    public void onPageError(WebResourceRequest request, WebResourceError error) {
         if (placement == null) return; // placement为空，直接忽略onPageError()
        String url = request.getUrl().toString();
        // Failures of subresources are ignored; only a failure of the page URL itself (mUrl)
        // changes the status.
        if (!TextUtils.equals(mUrl, url)) { // requestUrl非adUrl也忽略
            return;
        }
        mStatus = ControllerStatus.PAGER_ERROR;
        setCloseVisible(true);

        if (callback != null) {
            ((WebPageDelegate) callback).onReceivedError(error.toString());
        }

        // 重新加载的逻辑
        if (isRetrying &&
                placement.preload == 1){
                    retryCount += 1;//重试次数增加
            // Delays grow linearly: the first error waits 5000 ms, the second 10000 ms and the
            // third 15000 ms, and the fourth resets the count and stops retrying. The scheduled
            // reload passes isRetrying (true), so loadPlacement keeps retrying enabled.
            if (retryCount > 3) {
                retryCount = 0;
                isRetrying = false;
                return;
            }
            ThreadUtils.runOnUiThreadDelayed(() -> reload(isRetrying), retryCount * 5000L);
        }
    }

    public void reload(boolean isRetry) {
        if (placement == null) {
            return;
        }

        // Leaving PAGER_ERROR here makes isPagerError false while the new load runs.
        if (mStatus == ControllerStatus.PAGER_ERROR)
            mStatus = ControllerStatus.INVISIBLE;

        // 按需更新WebView背景色
        if (placement.pageType == 1)
            mWebView.setBackgroundColor(Color.TRANSPARENT);

        // 加载数据
        loadPlacementAsync(isRetry);
    }

    public void release() {
        // Repeat calls do nothing until released is cleared again, as
        // OpenStateCallback.createWebSession does.
        if (released.get()) {
            return;
        }
        mStatus = ControllerStatus.INVISIBLE;
        setJsLoaded(false);
        isDataLoaded = false;

        ShakeDetector.InstanceHolder.INSTANCE.unregister(this);
        // 非静默模式，广播关闭事件，清空控制器
        if(!isSilent){
            if (placement != null ){
                    EventDispatcher.callbackClosed(placement.placementId, placement.placementType);
                //非静默状态才会刷新
                PlacementControllerManager controllerManager = PlacementControllerManager.SingletonHolder.INSTANCE;
                String id = placement.placementId;
                // The refresh runs only if the manager still holds a non-null controller under
                // this placement id.
                if (controllerManager.controllers.containsKey(id) && controllerManager.controllers.get(id) != null) {
                    controllerManager.refresh(id, false);
                }
            
            }
        }
        released.set(true);
    }

    public void destroySession() {
        release();
        //避免重复报
        if (released.get()) {
            return;
        }

        if (placement != null ){
                EventDispatcher.callbackClosed(placement.placementId, placement.placementType);
        
        }
        released.set(true);
    }

    /**
     * Runs on the UI thread via loadPlacementAsync; useAltUrl picks altUrl instead of url as
     * the page URL.
     */
    public final void loadPlacement(boolean isRetry){
        try {
            String adUrl = useAltUrl ? placement.altUrl : placement.url;

            // 优先从本地加载
            String dir = DorrezoConfiguration.getFilePath();
            // For a url whose path is /ads/p1.html, the file checked is the configured directory
            // plus /ads/p1.html.
            String adFileName = TextUtils.isEmpty(adUrl) ? null : URI.create(adUrl).getPath();
            File file = new File(dir + File.separator + adFileName);
            // A file that exists but reads as empty falls through to loading by URL.
            if (file.exists()) {
                String adHtml = IOUtils.toString(file);
                if (!TextUtils.isEmpty(adHtml)) {
                    // Passing adUrl as the base URL makes relative links in the saved HTML resolve
                    // against the page URL.
                    mWebView.loadDataWithBaseURL(adUrl, adHtml, "text/html", "utf-8", null);
                    return;
                }
            }
            // 动态加载
            loadUrl(adUrl);
            isRetrying = isRetry;
        } catch (Exception e) {
            DevLog.logE("\u02bb\u02bc\u02bd\u02c9" + " loadPlacementInternal error ", e);
        }
    }

    /**
     * The placement config is looked up once here and may be null; reload and onPageError then do
     * nothing.
     */
    public PlacementWebController(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        placement = PlacementHelper.SingletonHolder.instance.getPlacement(placementId);
        setWebViewClient(new ExternalLinkWebViewClient(this));
        chromeClient = new FileChooserClient();
        this.setWebChromeClient(chromeClient);
         addJavascriptInterface(new GMFJsBridge(this));
    }

    @Override
    public void dataLoaded() {
        super.dataLoaded();
        isDataLoaded = true;
    }

    /**
     * @param visible 关闭按钮可见性
     */
    @Override
    public void setCloseVisible(boolean visible) {
        super.setCloseVisible(visible);
        if (callback != null) ((WebPageDelegate) callback).updateCloseButton();
    }

    @Override
    public void setJsLoaded(boolean jsLoaded) {
        super.setJsLoaded(jsLoaded);

        // When the page script becomes ready, this sends a pending wv.resume if the page is
        // resumed, and sends a waiting app.fragment event once. It also clears back history on the
        // UI thread and calls removeLoadingFailed on the delegate.
        if (jsLoaded) {
            if (mStatus == ControllerStatus.RESUME && !resumeReported.get()) {
                WebUtils.reportWvEvent(this, "wv.resume");
                resumeReported.set(true);
            }
             if (fragmentReported.get()){
                 WebUtils.reportWvEvent(this, "app.fragment");
                 fragmentReported.set(false);
             }
            ThreadUtils.runOnUiThread(mWebView::clearHistory);//去除 历史记录
            if (callback != null) {
                ((WebPageDelegate) callback).removeLoadingFailed();
            }
        }
    }

    public boolean isPagerError() {
        return mStatus == ControllerStatus.PAGER_ERROR;
    }

    public final void loadPlacementAsync(boolean isRetry) {
        // Posted to the UI thread because WebView calls must run there; reload can arrive from the
        // delayed retry.
        ThreadUtils.runOnUiThread(() -> loadPlacement(isRetry));
    }
}
