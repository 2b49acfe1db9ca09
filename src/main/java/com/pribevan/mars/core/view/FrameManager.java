/*
 * Base for a navigator that shows one Frame at a time inside a single full-screen Dialog, with
 * frames keyed by integer id and built by the subclass's createFrame. Public calls go through
 * postShowFrame onto the UI thread; showFrame either reuses a stored frame or marks the others for
 * pause or destroy, pauses and destroys the marked ones, and attaches a newly created frame.
 * previousFrames is a stack of visited ids for goBack and backToFrame, currentFrame is 0 when
 * nothing is shown, and FrameHandler routes messages to the callbacks table by Message.what.
 */
package com.pribevan.mars.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 視窗管理呼叫 ,Frame 與 Frame 之間導引控制
 * 創建新 Frame 時請繼承此物件
 */
public abstract class FrameManager {

    public interface FrameCallback
    {
        void onCallback(FrameMessage data);
    }

    /** 預設callback */
    protected FrameCallback callback = new DefaultFrameCallback(this);

    /** UI執行緒回呼橋接, 以 Message.what 為索引 */
    protected FrameCallback[] callbacks;

    /** 根dialog */
    private Dialog dialog;

    /** 歷史訪問過的畫面紀錄 */
    private Deque<Integer> previousFrames = null;

    /** 訪問過的畫面紀錄 */
    private Map<Integer, Frame> frames = null;

    /** 待移除的畫面紀錄 */
    private List<Integer> pendingRemoval = null;

    /** 當前畫面ID */
    private int currentFrame = 0;

    private Map<Integer, Object> frameData = null;

    private Map<Integer, Integer> frameVersions = null;

    /** UI執行緒 回呼橋接 */
    private final FrameHandler handler;

    /**
     * 建構
     */
    public FrameManager()
    {
        frames = new HashMap<>();
        pendingRemoval = new ArrayList<>();
        frameData = new HashMap<>();
        frameVersions = new HashMap<>();
        previousFrames = new ArrayDeque<Integer>();

        handler = new FrameHandler(this);

        // 256 slots, all sharing the default callback until a subclass replaces one; FrameHandler
        // indexes this by Message.what, so what must lie in 0 to 255.
        callbacks = new FrameCallback[256];
        for(int i=0;i<256;i++){
            callbacks[i] = callback;
        }
    }

    /**
     * 銷毀可關閉的畫面
     * */
    private void destroyClosableFrames()
    {
        Frame          _frame;
        int            _k;
        int            _id;
        Map.Entry<Integer,Frame>  _entry;
        Iterator<Map.Entry<Integer, Frame>> _it = frames.entrySet().iterator();

        if(frames == null || frames.size() <= 0)
            return;

        if(pendingRemoval.size() > 0)
            pendingRemoval.clear();

        // Ids are collected first and removed afterwards, because removing from the HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        while (_it.hasNext())
        {
            _entry = _it.next();

            if(_entry != null)
            {
                _frame = _entry.getValue();

                if(_frame != null && _frame.isDestroyMarked())
                    pendingRemoval.add(_entry.getKey());
            }
            else
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
        }

        if(pendingRemoval.size() <= 0)
            return;

        for(_k = 0; _k < pendingRemoval.size(); _k++)
        {
            _entry = null;
            _frame = null;
            _id = pendingRemoval.get(_k);
            _frame = frames.get(_id);

            if(_frame != null)
                _frame.destroy();

            // Removed after destroy so the map no longer hands out the destroyed frame.
            removeFrame(_id);
            _entry = null;
            _frame = null;
        }

        pendingRemoval.clear();
        // Reached only when at least one frame was destroyed; the early return above skips the
        // dismiss otherwise.
        getDialog().dismiss();
    }


    /**
     * 刷新現有畫面資料
     * */
    private void refreshFrames()
    {
        Frame    _frame;
        Map.Entry<Integer,Frame>  _entry;
        Iterator<Map.Entry<Integer, Frame>> _it = frames.entrySet().iterator();

        if(frames == null || frames.size() <= 0)
            return;

        while (_it.hasNext()) {

            _entry = _it.next();

            if(_entry != null)
            {
                _frame = _entry.getValue();

                if(_frame != null)
                {
                    // Destroy-marked frames are paused too, so calling refreshFrames before
                    // destroyClosableFrames pauses each frame before destroying it.
                    if(_frame.isPauseMarked() || _frame.isDestroyMarked())
                        _frame.pause();
                }
            }
            else
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
        }
    }

    /**
     * 顯示畫面，您可以控制用這個 method 顯示頁面
     * @param _targetFrame   欲到達的頁面
     * @param _bResume   此物件是否需要暫停/恢復
     * @param _bDestroy  此物件是否需要destroy
     * @param _bPrevious   此物件是否需要記錄至 stack
     * @param obj   Frame參數物件
     * */
    final void showFrame(int _targetFrame, boolean _bResume, boolean _bDestroy, boolean _bPrevious, Object[] obj)
    {
        Frame    _frame = null;
        boolean  _bClear = false;
        int      _curLanguage = UjTools.GetSDKLanguage();
        UjTools.SetSDKLanguage(_curLanguage, false);

        // Showing the frame already on screen is a rebuild: it skips history and the reuse branch
        // and recreates the frame below.
        if(_targetFrame == currentFrame)
            _bClear = true;

        // Id 0 means nothing is shown, so it is never pushed.
        if(_bPrevious && currentFrame != 0 && !_bClear)
            previousFrames.push(currentFrame);

        if(containsFrame(_targetFrame) && !_bClear)
        {
            // Without recording (the goBack path), the history head is the frame being returned
            // to, so it is popped; an empty history has nothing to pop.
            if(!_bPrevious && !previousFrames.isEmpty())
                previousFrames.removeFirst();

            _frame = frames.get(_targetFrame);
            // The dialog may have been dismissed by destroyClosableFrames or closeAll, so it is
            // shown again before the content swap.
            if(!getDialog().isShowing())
            {
                getDialog().show();
                WaitProgressManager.Instance().CheckCurrentProgress();
            }
            _frame.resume();
            _frame.setArgs(obj);
            getDialog().setContentView(_frame.getView());

            // Only the outgoing frame is handled here, and destroy takes precedence over pause.
            if(_bDestroy && frames.containsKey(currentFrame))
            {
                _frame = frames.get(currentFrame);
                if(_frame != null)
                {
                    frames.remove(currentFrame);
                    _frame.destroy();
                }
            }
            else if(_bResume && frames.containsKey(currentFrame))
            {
                _frame = frames.get(currentFrame);

                if(_frame != null)
                    _frame.pause();
            }
            currentFrame = _targetFrame;
        }
        else
        {
            Map.Entry<Integer,Frame>  _entry;
            Iterator<Map.Entry<Integer, Frame>> _it = frames.entrySet().iterator();

            if(frames != null && frames.size() > 0)
            {
                while (_it.hasNext())
                {
                    _entry = _it.next();

                    if(_entry != null)
                    {
                        _frame = _entry.getValue();

                        if(_frame != null)
                        {
                            // With _bDestroy, every non-persistent frame is marked for destroy;
                            // otherwise, or for persistent frames, _bResume marks for pause.
                            // Example: flags (true, false) mark every frame for pause only.
                            if(!_frame.isPersistent() & _bDestroy == true)
                            {
                                _frame.markDestroy();
                            }
                            else if(_bResume)
                                _frame.markPause();
                        }
                    }
                    else
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                    _frame = null;
                }
            }

            try {
                // Rebuilding marks the current frame for destroy and drops the dialog, so the next
                // getDialog call makes a fresh one.
                if (_bClear && frames.containsKey(_targetFrame))
                {
                    if(null != frames.get(_targetFrame))
                    {
                        frames.get(_targetFrame).markDestroy();

                        if (null != dialog) {
                            dialog.cancel();
                            dialog = null;
                        }
                    }
                }
                refreshFrames();
                destroyClosableFrames();
                // A null from createFrame attaches nothing and leaves currentFrame unchanged.
                _frame = createFrame(_targetFrame, obj);
                if (_frame != null)
                {
                    // The new frame is marked by the same flags, which the next refreshFrames and
                    // destroyClosableFrames pass acts on.
                    if(_bResume)
                        _frame.markPause();
                    if(_bDestroy)
                        _frame.markDestroy();
                    attachFrame(_targetFrame, _frame);
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * 取得dialog，你可以用來屬性改變
     * @return Dialog
     * */
    public Dialog getDialog()
    {
        if(dialog == null)
        {
            // Created on first use and again after a rebuild in showFrame sets it to null; it
            // cannot be cancelled by the user, fills the screen, and on API 28 and later reaches
            // into the display cutout.
            dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // set a custom semi-transparent background
            ColorDrawable viewColor = new ColorDrawable(Color.BLACK);
            // Alpha 150 of 255 gives a black backdrop about 59 percent opaque.
            viewColor.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(viewColor);
        }

        // Copied on every call so the dialog's system bars follow the activity's current
        // visibility flags.
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        return dialog;
    }

    /**
     * 取得handler
     * */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     *   Subject中需實作的method,設定建立frame物件
     * @param iTargetFrame   建立frame的ID
     * @param obj    其它參數
     * @return   Frame
     */
    public abstract Frame createFrame(int iTargetFrame, Object[] obj);

    /**
     * 返回到指定頁面
     * @param _target    如果有找到會顯示指定吸面, 沒有會被動作
     * @return  Boolean    是否成功
     * */
    public Boolean backToFrame(Integer _target)
    {
        // Returns false without navigating when the target is not in history or was never created.
        if(previousFrames.contains(_target) && containsFrame(_target))
        {
            // On the UI thread each goBack shows its frame at once, so currentFrame moves each step.
            MarsMain.Instance().GetActivity().runOnUiThread(() -> {
                while(currentFrame != _target) {
                    goBack();
                }
            });
            return true;
        }
        return false;
    }

    public void goBack()
    {
        // History must not be empty, as ArrayDeque.getFirst throws NoSuchElementException; the
        // head is not popped here, because showFrame pops it when recording is off and destroys
        // the frame being left.
        int _m = previousFrames.getFirst();
        postShowFrame(_m, false, true, false, null);
    }

    /**
     * 加入Frame到系統中，呼叫時會給予CurrentFrame
     * */
    public void attachFrame(int target, Frame frame)
    {
        if(frame != null)
        {
            // Listeners are installed before show so the show listener sees this showing.
            getDialog().setContentView(frame.getView());
            getDialog().setOnShowListener(new FrameShowListener(this, frame));
            getDialog().setOnDismissListener(new FrameDismissListener(this, frame));
            getDialog().show();
            WaitProgressManager.Instance().CheckCurrentProgress();
            // Registered only after showing, replacing any frame already stored under the same id.
            currentFrame = target;
            frames.put(target, frame);
        }
    }

    /**
     * 在主UI執行緒上顯示指定畫面
     * @param _target    如果有找到會顯示指定吸面, 沒有會被動作
     * @param _resume    顯示後是否繼續frame
     * @param _destroy   顯示後是否銷毀frame
     * @param _need   若為一般顯示後是否加到history queue中
     * */
    public void postShowFrame(int _target, boolean _resume, boolean _destroy, boolean _need, Object[] _data)
    {
        Activity _atv = MarsMain.Instance().GetActivity();
        // Called from the UI thread, Activity.runOnUiThread runs the runnable at once; from any
        // other thread it is posted.
        FrameRunnable _runFrame = new FrameRunnable(this, _target, _resume, _destroy, _need, _data);
        _atv.runOnUiThread(_runFrame);
    }

    /**
     *   顯示指定畫面，且這畫面為當前畫面
     * @param _data     指定參數
     */
    public void refreshCurrentFrame(Object[] _data)
    {
        // Targeting the current id makes showFrame rebuild the frame with the new data.
        int _target = getCurrentFrameId();
        postShowFrame(_target, true, false, false, _data);
        UjMaterialAlertDialog.getInstance().recreate();
    }

    /**
     * 查找是否有這個Frame物件
     * @param   _targetFrame   查找ID
     * @return  Boolean    是否找到
     */
    public boolean containsFrame(int _targetFrame)
    {
        return frames.containsKey(_targetFrame);
    }

    /**
     * 取得現在的Frame
     * @return  Frame物件
     */
    public Frame getCurrentFrame()
    {
        return frames.get(currentFrame);
    }

    /**
     * 移除指定Frame
     * @param    _targetFrame   指定ID
     */
    public void removeFrame(int _targetFrame)
    {
        // Only unregisters the id; the frame is neither paused nor destroyed here.
        frames.remove(_targetFrame);
    }
    /**
     * 是否有之前的歷史訪問紀錄
     * @return  Boolean
     */
    public boolean hasPreviousFrames()
    {
        return (previousFrames.size() > 0);
    }

    /**
     * 印出之前頁面訪問紀錄
     */
    public void printPreviousFrames()
    {
        Object[]    _entry = previousFrames.toArray();
        UjLog.LogErr("!!!!! [PrintCurrentPreviousFrames]");
        UjLog.LogErr("!!!!! ===================");

        for(Object i : _entry)
        {
            UjLog.LogErr("!!!!! "+ i.toString());
        }

        UjLog.LogErr("!!!!! ===================");
    }

    /**
     * 取得現在訪問的畫面ID
     * @return   現在ID
     */
    public int getCurrentFrameId()
    {
        return currentFrame;
    }

    /**
     * 關閉所有 Frame
     */
    public void closeAll() {
        Frame    _frame;
        Map.Entry<Integer,Frame>  _entry;
        Iterator<Map.Entry<Integer, Frame>> _it;

        // History is emptied first, so no closed frame id stays in it.
        clearPreviousFrames();
        if(frames != null && frames.size() > 0)
        {
            _it = frames.entrySet().iterator();
            while (_it.hasNext())
            {
                _entry = _it.next();

                if(_entry != null)
                {
                    _frame = _entry.getValue();

                    if(_frame != null && !_frame.isPersistent())
                    {
                        // Persistent frames stay in frames even though the dialog is dismissed
                        // below.
                        _frame.markDestroy();
                    }
                }
                else
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }

            try {
                refreshFrames();
                destroyClosableFrames();
                // 0 means no current frame. Persistent frames alone do not keep the dialog up.
                currentFrame = 0;
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }
        // The sync and the login-view-close message happen even when there were no frames to
        // close.
        new FrameStateSync().sync();

        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
    }

    /**
     * 走訪現有 Frames 更新資料
     */
    public void refreshAllFrames() {
        Frame    _frame;
        Map.Entry<Integer,Frame>  _entry;
        Iterator<Map.Entry<Integer, Frame>> _it = frames.entrySet().iterator();

        if(frames != null && frames.size() > 0)
        {
            while (_it.hasNext())
            {
                _entry = _it.next();

                if(_entry != null)
                {
                    _frame = _entry.getValue();

                    if(_frame != null)
                    {
                        // Each frame refreshes from its own getRefreshData, so no outside data is
                        // needed.
                        _frame.refresh(_frame.getRefreshData());
                    }
                }
                else
                    System.out.println("!!!Update frame error, _registerFrame has null data.");
            }
        }
        new FrameStateSync().sync();
    }
    /**
     * 清除所有先前訪問過的頁面記錄
     * */
    public void clearPreviousFrames()
    {
        previousFrames.clear();
    }

    /**
     * 跳轉介面
     * @param _target    欲跳轉的介面ID
     */
    public void showFrameWithoutHistory(int _target)
    {
        // Passes _need as true, so showFrame pushes the current frame onto history before
        // switching.
        postShowFrame(_target, true, false, true,null);
    }

    /**
     * 跳轉介面並帶入資料
     * @param _target    欲跳轉的介面ID
     */
    public void showFrameWithData(int _target, Object[] _data)
    {
        // Same flags as showFrameWithoutHistory, with _data handed to the frame.
        postShowFrame(_target, true, false, true, _data);
    }

    public void resetAndShow(Integer view_id)
    {
        // goBack goes first, so the previous frame is restored and the current one destroyed; then
        // view_id is shown and the restored frame is pushed back onto history.
        goBack();
        showFrameWithoutHistory(view_id);
    }

    private static class FrameHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the manager alive; messages arriving after
         * it is collected are dropped.
         */
        private final WeakReference<FrameManager> owner;

        public FrameHandler(FrameManager owner0) {
            owner = new WeakReference<>(owner0);
        }

        @Override
        public void handleMessage(Message msg) {
            FrameManager _owner = owner.get();
            if (_owner != null) {
                FrameMessage _data = (FrameMessage)msg.obj;
                // msg.obj must be a FrameMessage or null for the cast, and msg.what must index one
                // of the 256 callbacks.
                _owner.callbacks[msg.what].onCallback(_data);
            }
        }
    }
}
