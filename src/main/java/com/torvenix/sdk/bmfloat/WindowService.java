/*
 * Runs as a foreground service that hosts the floating button in a system window and keeps
 * announcement data in step with the server. onCreate uploads leftover crash logs, subscribes to
 * EventBus and adds the FloatViewUtil view to the WindowManager, and each onStartCommand triggers
 * syncMessages. A successful sync stores terminal positions, configuration, announcements and the
 * new sync time in the database, and opens AnnouncementActivity for new pop-up notices. It also
 * starts scheduleSync, which every 3 seconds checks whether the current minute falls on the
 * configured interval and, if so, syncs again. isRequestThrottled allows at most one request per
 * 30 seconds, and the float view's red-dot badge is refreshed from stored announcements after
 * syncs and on MessageEvent posts.
 */
package com.torvenix.sdk.bmfloat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torvenix.core.db.AnnouncementBeanDao;
import com.torvenix.core.db.DbManager;
import com.torvenix.core.db.SyncConfigurationBeanDao;
import com.torvenix.core.db.SyncTimeBeanDao;
import com.torvenix.core.db.provider.DatabaseProvider;
import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.event.MessageEvent;
import com.torvenix.sdk.exception.CrashHandlerUpload;
import com.torvenix.sdk.http.api.callback.ResponseCallback;
import com.torvenix.sdk.http.api.bmSdkApi.AppIdApi;
import com.torvenix.sdk.http.api.bmSdkApi.MessageApi;
import com.torvenix.sdk.http.api.bmSdkApi.SdkLoginService;
import com.torvenix.sdk.http.bean.MessageCenter.AnnouncementBean;
import com.torvenix.sdk.http.bean.MessageCenter.BamenAppIdBean;
import com.torvenix.sdk.http.bean.MessageCenter.MsgSyncContentBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncAnnouncementBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncConfigurationBean;
import com.torvenix.sdk.http.bean.MessageCenter.SyncTimeBean;
import com.torvenix.sdk.http.bean.MessageCenter.TerminalPositionsBean;
import com.torvenix.sdk.storage.BmUserPrefs;
import com.torvenix.sdk.ui.activity.AnnouncementActivity;
import com.torvenix.sdk.utils.DateUtil;
import com.torvenix.sdk.utils.ResourceUtils;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WindowService extends Service {

    /**
     * addFloatView sets this before createLayoutParams reads it, and onDestroy uses it again to
     * remove the view.
     */
    private WindowManager windowManager;

    private static final String LOG_TAG = "janus_test";

    /**
     * Static, so it is shared across service instances. It starts at 0 and onDestroy resets it, so
     * the first sync of an instance is never throttled.
     */
    private static long lastRequestTime;

    /**
     * Filled in onStartCommand, or in syncMessages if it is still null, and read later by the sync
     * response callbacks.
     */
    DbManager database;

    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //把错误日志文件上传给服务器
        String exceptionLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/exception_log.txt";

        File exceptionLogFile = new File(exceptionLogPath);
        String crashAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash.txt";

        File crashFile = new File(crashAbsolutePath);
        // Each log is uploaded only if its file exists, and both are fixed names in the external
        // storage root.
        if (crashFile.exists()) {
            SdkLoginService.uploadLog(crashAbsolutePath);
        }
        if (exceptionLogFile.exists()) {
            SdkLoginService.uploadLog(exceptionLogPath);
        }

        CrashHandlerUpload.getInstance().init(getApplicationContext());

        // Matched by the unregister in onDestroy. msgNumChange receives the posted events.
        EventBus.getDefault().register(this);

        startForeground(0, new Notification());

        // The view is added only if FloatViewUtil already holds one, that is, if register ran
        // before this service was created.
        addFloatView();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched again on every start command, before syncMessages uses it.
        database = DatabaseProvider.getInstance().getDbManager(this);

        // A throttled call returns at once, so repeated start commands within 30 seconds send no
        // new request.
        syncMessages();

        //浮窗只要存在就显示出来
        if (FloatViewUtil.getInstance().mFloatView != null) {
            FloatViewUtil.getInstance().mFloatView.show();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断是否在30秒之内请求过消息
     *
     * @return
     */
    private boolean isRequestThrottled() {
        // Example: with lastRequestTime at 0 the difference is the whole epoch time, so the
        // request passes and the time is stored. A call 10,000 ms later gets 10,000, which is not
        // over 30,000, so it returns true. Exactly 30,000 ms also counts as throttled.
        long time = System.currentTimeMillis() - lastRequestTime;
        Log.i(LOG_TAG, "delayReq: time " + time);
        if (time > 30 * 1000) {
            // The timestamp is stored only when a request is allowed, so throttled calls do not
            // extend the window.
            lastRequestTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    private void syncMessages() {

        // Every caller passes through this check, including the 3-second scheduler loop, which can
        // land on the same matching minute many times.
        if (isRequestThrottled()) {
            return;
        }

        Log.i(LOG_TAG, "messageSync: 发起消息同步请求 context");

        // Only the first stored app id row is used.
        BamenAppIdBean appIdBean = DatabaseProvider.getInstance().getDbManager(this).getBamenAppIdBeanDao().queryBuilder().limit(1).unique();

        //appid不存在
        if (appIdBean == null || appIdBean.getBamenAppId() == 0) {
            // The fetch is started but not awaited, so this sync still sends a game id of 0.
            AppIdApi.fetchAppId(this, String.valueOf(BMApi.getCpGameId()));
        }

        long userId = BmUserPrefs.getUserId(this);
        if (database == null) {
            database = DatabaseProvider.getInstance().getDbManager(this);
        }

        List<TerminalPositionsBean> terminalBeans = database.getTerminalPositionsBeanDao().queryBuilder().list();
        // With no stored terminal positions, the saved sync time is cleared before getSyncTime
        // reads it below, so the request carries the cleared value and not the old time.
        if (null == terminalBeans || terminalBeans.size() <= 0) {

            //清空游戏信息,同步时间
            BmUserPrefs.clearSyncAndGameInfo(this);
        }

        long bamenGameId = appIdBean == null ? 0 : appIdBean.getBamenAppId();
        String lastSyncTime = BmUserPrefs.getSyncTime(this, userId);

        // With no BMApi context, no request is sent and this call schedules nothing.
        if (BMApi.mContext == null) {
            Log.i(LOG_TAG, "messageSync: BMApi.mContext is null");
        } else {
            MessageApi.getInstance().syncMessages(userId, bamenGameId, "game",
                    "taurus_sdk",
                    lastSyncTime, new ResponseCallback<MsgSyncContentBean>() {
                        @Override
                        public void onSuccess(MsgSyncContentBean syncContent) {

                            if (syncContent.getTerminalPositions() != null) {
                                // greenDAO insert-or-replace overwrites rows with the same key, so
                                // repeated syncs update entries instead of duplicating them.
                                database.getTerminalPositionsBeanDao().insertOrReplaceInTx(syncContent.getTerminalPositions());
                            }
                            //数据拆解入库
                            SyncConfigurationBean syncConfiguration = syncContent.getSyncConfiguration();
                            if (syncConfiguration != null) {
                                SyncConfigurationBeanDao configDao = database.getSyncConfigurationBeanDao();
                                List<SyncConfigurationBean> configurationBeans = configDao.queryBuilder().list();
                                if (configurationBeans != null && configurationBeans.size() > 0) {
                                    configDao.deleteAll(); //先删除之前的配置数据，再保存
                                }

                                configDao.insertOrReplace(syncConfiguration);

                                // The interval is saved so that onFailure and onError can
                                // reschedule with it when a later sync fails. This branch also
                                // restarts the scheduler with the new interval.
                                int interval = syncConfiguration.getInterval();
                                Log.i(LOG_TAG, "onSuccess: interval " + interval);
                                BmUserPrefs.saveInterval(WindowService.this, interval);
                                // 安排下一次请求
                                scheduleSync(interval);
                            }
                            SyncAnnouncementBean syncAnnouncement = syncContent.getSyncAnnouncement();
                            if (syncAnnouncement != null) {
                                List<AnnouncementBean> announcements;
                                List<AnnouncementBean> popMsgs = null;
                                int count = 0;
                                // A missing or empty list skips the per-item work and only
                                // refreshes the badge from what is already stored.
                                if (syncAnnouncement.getAnnouncements() != null && syncAnnouncement.getAnnouncements().size() > 0) {
                                    announcements = syncAnnouncement.getAnnouncements();
                                    AnnouncementBeanDao announcementBeanDao = database.getAnnouncementBeanDao();
                                    popMsgs = new ArrayList<>();
                                    Iterator<AnnouncementBean> iteratorAll = announcements.iterator();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    while (iteratorAll.hasNext()) {
                                        AnnouncementBean announcement = iteratorAll.next();
                                        try {
                                            // Divided by 1000 because updateRedDot compares
                                            // ValidEndTimeNum with the current time in seconds. If
                                            // parsing fails, the field keeps the value it arrived
                                            // with.
                                            Date date = simpleDateFormat.parse(announcement.getValidEndTime());
                                            long validTimeNum = date.getTime() / 1000;//毫秒变成秒
                                            announcement.setValidEndTimeNum(validTimeNum);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // sysFlag 0 entries are taken out of the list, so they are
                                        // not re-inserted below, and are deleted from the
                                        // database. They are neither popped up nor counted.
                                        if (announcement.getSysFlag() == 0) {
                                            iteratorAll.remove();//把不显示在app的删掉
                                            announcementBeanDao.delete(announcement);
                                            continue;
                                        }
                                        try {
                                            // If either date fails to parse, the ParseException
                                            // skips the rest of this block. The announcement then
                                            // keeps its read flag as received and is neither
                                            // popped up nor counted.
                                            long lastModifyTime = DateUtil.parseDate(announcement.getLastModifiedTime()).getTime() / 1000;
                                            long publicationTime = DateUtil.parseDate(announcement.getPublicationTime()).getTime() / 1000;
                                            // Looked up by id to tell announcements not stored
                                            // before from known ones, so that only unseen pop-ups
                                            // open the activity.
                                            AnnouncementBean stored = announcementBeanDao.queryBuilder()
                                                    .where(AnnouncementBeanDao.Properties.Id.eq(announcement.getId()))
                                                    .unique();
                                            // 针对不存在的弹框消息修改isRead为true
                                            if (announcement.getDisplayWay().equals("pop") && stored == null) {
                                                announcement.setIsRead(true);
                                                popMsgs.add(announcement);
                                                // 修改时间晚于发布时间的公告计数
                                            } else if (lastModifyTime > publicationTime) {
                                                count += 1;
                                            } else {
                                                // 其他情况都修改为true
                                                announcement.setIsRead(true);
                                            }

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Saved after the loop so the isRead and ValidEndTimeNum
                                    // values set above are persisted. Removed sysFlag 0 entries
                                    // are no longer in the list.
                                    announcementBeanDao.insertOrReplaceInTx(announcements);
                                    // count holds the kept entries whose last modification is
                                    // later than their publication. Example: 4 kept entries with 1
                                    // counted gives 1 < 4, so the badge is refreshed and the view
                                    // is flagged unread. If every kept entry was counted, or all
                                    // were removed, nothing is refreshed here.
                                    if (count < announcements.size()) {
                                        updateRedDot();
                                        //更新悬浮窗 红点 状态
                                        if (FloatViewUtil.getInstance().mFloatView != null) {
                                            FloatViewUtil.getInstance().mFloatView.hasUnread = true;
                                            FloatViewUtil.getInstance().mFloatView.refreshRedDot();
                                        }
                                    }
                                    // All pop-ups from this sync go to the activity as one
                                    // serializable list. NEW_TASK is needed because the activity
                                    // is started from a service context.
                                    if (popMsgs.size() > 0) {
                                        Intent intent = new Intent(WindowService.this, AnnouncementActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("popMsgs", (Serializable) popMsgs);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else {
                                    updateRedDot();
                                }

                                if (syncAnnouncement.getAnnouncementRefPositions() != null) {
                                    database.getAnnouncementRefPositionsDao().insertOrReplaceInTx(syncAnnouncement.getAnnouncementRefPositions());
                                }
                                if (syncAnnouncement.getAnnouncementTypes() != null) {
                                    database.getAnnouncementTypesDao().insertOrReplaceInTx(syncAnnouncement.getAnnouncementTypes());
                                }
                            }

                            // 解析同步时间
                            String curSyncTime = syncContent.getSyncTime();
                            SyncTimeBean syncTimeBean = new SyncTimeBean();
                            syncTimeBean.setSyncTime(curSyncTime);
                            SyncTimeBeanDao syncTimeDao = database.getSyncTimeBeanDao();
                            // deleteAll before the insert keeps exactly one sync-time row.
                            syncTimeDao.deleteAll();
                            syncTimeDao.insertOrReplace(syncTimeBean);

                            // Saved under the current user id, read again here, and sent as
                            // lastSyncTime by the next sync for that user.
                            BmUserPrefs.saveSyncTime(WindowService.this, curSyncTime, BmUserPrefs.getUserId(WindowService.this));
                        }

                        @Override
                        public void onFailure() {
                            // On failure the badge is still refreshed from stored data and the
                            // loop is restarted with the last saved interval, and onError does the
                            // same.
                            updateRedDot();
                            int interval = BmUserPrefs.getInterval(WindowService.this);
                            scheduleSync(interval);
                        }

                        @Override
                        public void onError(String message) {
                            updateRedDot();
                            int interval = BmUserPrefs.getInterval(WindowService.this);
                            scheduleSync(interval);
                        }
                    });
        }

    }

    /**
     * 定时器
     *
     * @param delayReq 延时请求
     */
    @SuppressLint("CheckResult")
    private void scheduleSync(int delayReq) {
       // Removing any pending 1002 message first keeps a single 3-second loop, even when a
       // successful sync calls this while a loop is already queued.
       handler.removeMessages(1002);
        //根据间隔和当前分钟判断是否同步消息,3秒后再次检查
        doWork(delayReq);
        // The interval travels in arg1 so that handleMessage can pass it back into scheduleSync 3
        // seconds later.
        Message message = new Message();
        message.what = 1002;
        message.arg1 = delayReq;
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread constructing the
     * service. Its only message, 1002, re-enters scheduleSync, which posts the message again, so
     * the check repeats until onDestroy clears the queue.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    scheduleSync(msg.arg1);
                    break;
            }
        }
    };

    private void doWork(int delayReq) {

        // The current time is estimated as the stored currentTime plus the device-clock time
        // passed since phoneTime was saved. Example: currentTime 1,000,000 ms, phoneTime 500,000
        // ms and now 560,000 ms give 1,060,000 ms.
        long currentTime = BmUserPrefs.getCurrentTime(this);
        long saveTime = BmUserPrefs.getPhoneTime(this);
        long timeMillis = System.currentTimeMillis();
        long elapsed = timeMillis - saveTime;

        long currentTimeMillis = currentTime + elapsed;
        SimpleDateFormat format = new SimpleDateFormat("mm");
        // Only the minute of the hour is used, formatted in the device's default time zone.
        String date = format.format(new Date(currentTimeMillis));
        int minute = Integer.parseInt(date);

        // An interval up to 5 becomes 5, 6 to 10 becomes 10, 11 to 15 becomes 15, and any longer
        // one 30.
        if (delayReq <= 5) {
            delayReq = 5;
        } else if (delayReq <= 10) {
            delayReq = 10;
        } else if (delayReq <= 15) {
            delayReq = 15;
        } else {
            delayReq = 30;
        }

        Log.i(LOG_TAG, "doWork: delay " + delayReq + "   minute " + minute);

        // Each case syncs only when the minute is a multiple of the rounded interval. Example: an
        // interval of 7 rounds to 10, so minutes 0, 10, 20, 30, 40 and 50 match. Because this
        // check runs every 3 seconds, the throttle in syncMessages limits how often a matching
        // minute actually sends a request.
        switch (delayReq) {
            case 5:
                if (minute == 0 || minute == 5 || minute == 10 || minute == 15
                        || minute == 20 || minute == 25 || minute == 30
                        || minute == 35 || minute == 40 || minute == 45
                        || minute == 50 || minute == 55) {
                    //请求
                    syncMessages();
                }
                break;
            case 10:
                if (minute == 0 || minute == 10 || minute == 20 || minute == 30 || minute == 40 || minute == 50) {
                    syncMessages();
                }
                break;
            case 15:
                if (minute == 0 || minute == 15 || minute == 30 || minute == 45) {
                    syncMessages();
                }
                break;
            case 30:
                if (minute == 0 || minute == 30) {
                    syncMessages();
                }
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateRedDot() {

        // In seconds, to match the ValidEndTimeNum values stored during sync.
        long timestamp = System.currentTimeMillis() / 1000;

        // Counts stored announcements that are flagged isRead, still valid now and whose status is
        // not "2". The ordering does not change the count shown.
        List<AnnouncementBean> announcementBeans = DatabaseProvider.getInstance().getDbManager(this).getAnnouncementBeanDao().queryBuilder().where(AnnouncementBeanDao.Properties.IsRead.eq(true), AnnouncementBeanDao.Properties.ValidEndTimeNum.ge(timestamp), AnnouncementBeanDao.Properties.Status.notEq("2")).orderDesc(AnnouncementBeanDao.Properties.PublicationTime).list();
        // An empty result leaves the badge as it was, because this method never clears it.
        if (announcementBeans != null && announcementBeans.size() > 0) {
            if (FloatViewUtil.getInstance().mFloatView != null) {
                // Only msgCountView is checked, and msgCountViewAlt receives the same background
                // and count.
                if (FloatViewUtil.getInstance().mFloatView.msgCountView != null) {
                    FloatViewUtil.getInstance().mFloatView.msgCountView.setBackground(getResources().getDrawable(ResourceUtils.getDrawableResource("shape_red_circle")));
                    FloatViewUtil.getInstance().mFloatView.msgCountViewAlt.setBackground(getResources().getDrawable(ResourceUtils.getDrawableResource("shape_red_circle")));

                    FloatViewUtil.getInstance().mFloatView.msgCountView.setText(String.valueOf(announcementBeans.size()));
                    FloatViewUtil.getInstance().mFloatView.msgCountViewAlt.setText(String.valueOf(announcementBeans.size()));

                    FloatViewUtil.getInstance().mFloatView.hasUnread = true;
                    FloatViewUtil.getInstance().mFloatView.refreshRedDot();
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so the view updates below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgNumChange(MessageEvent messageEvent) {

        // Type -1 recounts without the expiry filter, and type -2 clears the badge. With no float
        // view there is no badge to change.
        if (FloatViewUtil.getInstance().mFloatView == null) {
            return;
        }
        if (messageEvent.getType() == -1) {
            List<AnnouncementBean> announcementBeans = DatabaseProvider.getInstance().getDbManager(this).getAnnouncementBeanDao().queryBuilder().where(AnnouncementBeanDao.Properties.IsRead.eq(true), AnnouncementBeanDao.Properties.Status.notEq("2")).list();
            // A zero count clears the badge. Otherwise only the text changes, not the background.
            if (announcementBeans.size() == 0) {
                FloatViewUtil.getInstance().mFloatView.clearRedDot();
            } else {
                FloatViewUtil.getInstance().mFloatView.msgCountView.setText(String.valueOf(announcementBeans.size()));
                FloatViewUtil.getInstance().mFloatView.msgCountViewAlt.setText(String.valueOf(announcementBeans.size()));
            }
        } else if (messageEvent.getType() == -2) {
            FloatViewUtil.getInstance().mFloatView.clearRedDot();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    public void addFloatView() {

        // Stored in the field before createLayoutParams runs, because that method reads it for the
        // display metrics.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params = createLayoutParams(WindowService.this);

        // Without a view from FloatViewUtil.register, nothing is added.
        if (FloatViewUtil.getInstance().mFloatView != null) {

            FloatViewUtil.getInstance().mFloatView.setParams(params);

            FloatViewUtil.getInstance().mFloatView.setWindow(windowManager);

            FloatViewUtil.getInstance().mFloatView.init(getApplicationContext());

            // UNSPECIFIED specs of size 0 let the view measure its natural size before it is added
            // with WRAP_CONTENT params.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);


            FloatViewUtil.getInstance().mFloatView.measure(w, h);
            windowManager.addView(FloatViewUtil.getInstance().mFloatView, params);
            //显示浮窗
            FloatViewUtil.getInstance().mFloatView.show();
        }

    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();


        // The window type depends on the API level. O and later use the overlay type, N and N_MR1
        // use the system alert type, and below N the type depends on the SYSTEM_ALERT_WINDOW grant
        // and on Build.MANUFACTURER.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(LOG_TAG, "createFloatWindow: TYPE_SYSTEM_ALERT");
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {

            int permission = context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName());
            boolean hasSystemAlertPermission = permission == PackageManager.PERMISSION_GRANTED;

            // The first match in this chain wins. Some manufacturers get a fixed type whatever the
            // permission, and an unmatched device without the permission gets the toast type.
            if ("Meizu".equals(Build.MANUFACTURER)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else if (hasSystemAlertPermission || "Xiaomi".equals(Build.MANUFACTURER) || "vivo".equals(Build.MANUFACTURER)) {
                Log.i(LOG_TAG, "createFloatWindow: TYPE_PHONE");
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if ("ZUK".equals(Build.MANUFACTURER)) {

                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                Log.i(LOG_TAG, "createFloatWindow: TYPE_TOAST");
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Anchored to the start edge and centred vertically.
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // 浮窗按钮的大小
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the 3-second sync loop with the service; the next instance syncs when it starts.
        handler.removeCallbacksAndMessages(null);
        lastRequestTime = 0;
        EventBus.getDefault().unregister(this);
        // The view is removed from the window and dropped from FloatViewUtil, so the next register
        // creates a new one for the next service to add.
        if (FloatViewUtil.getInstance().mFloatView != null) {
            windowManager.removeView(FloatViewUtil.getInstance().mFloatView);
            FloatViewUtil.getInstance().mFloatView = null;
            windowManager = null;
        }
    }
}
