package cn.weldaren.app.qiniu;

import android.content.Context;
import android.os.Looper;

import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderItem;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.ImageCropUtils;
import cn.weldaren.app.util.StringUtils;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads an order's not-yet-uploaded photos to Qiniu on a background thread, at most
 * UPLOAD_THREAD_COUNT at once. Each result is reported to the UploadHandler.
 */
public class QiniuUploader {

    // qiniu upload service
    private UploadManager uploadManager;
    private Configuration configuration;

    // qiniu upload token
    private String uploadToken;

    private UploadHandler uploadHandler;
    private Context context;

    // record upload process
    private int uploadedCount = 0;
    private int totalCount = 0;
    private int failedCount = 0;

    // 使用一个map而不是list，方便后面从中删除已经成功上传的图片
    private ConcurrentHashMap pendingPhotos;

    // semaphore is used to limit the number of concurrent uploads
    private Semaphore uploadSemaphore;
    /**
     * Number of semaphore permits. A sixth put blocks the loop thread until a completion callback
     * releases a permit.
     */
    private static final int UPLOAD_THREAD_COUNT = 5;

    // user cancel upload
    private volatile boolean cancelled = false;

    // upload options for qiniu upload
    private UpCompletionHandler completionHandler;
    private UpProgressHandler progressHandler;
    private UpCancellationSignal cancellationSignal;
    private UploadOptions uploadOptions;

    private static final String UPLOAD_LOG_TAG = "qiniu";

    public QiniuUploader(final UploadHandler uploadHandler, Context context) {
        pendingPhotos = new ConcurrentHashMap();
        this.uploadHandler = uploadHandler;
        this.context = context;

        // init qiniu upload service; the upload host setting, when given, replaces Qiniu's zones and its upload log
        String uploadHost = System.getProperty("weldaren.upload.host");
        Config.isUpload = uploadHost == null;
        configuration = new Configuration.Builder().zone(uploadHost == null ? null : new FixedZone(new String[]{uploadHost})).build();
        uploadManager = new UploadManager(configuration);

        // init qiniu upload options
        completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A bad argument, such as a photo file that is gone, is reported at once on the
                // upload thread; the progress and the client log belong on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    AsyncRun.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            complete(key, info, response);
                        }
                    });
                    return;
                }

                if (info.isOK()) {
                    AppLog.logInfoWithTag(UPLOAD_LOG_TAG, "Upload Success");
                    uploadHandler.onPhotoUploaded();

                    uploadedCount++;

                    // refresh the number of uploaded photos
                    uploadHandler.onProgress(uploadedCount, failedCount, totalCount);

                    // set this photo is uploaded
                    Photo uploadedPhoto = (Photo) pendingPhotos.remove(key);
                    // pendingPhotos is keyed by upload key, so the key reported back finds the
                    // photo. Marking it uploaded makes a later upload() of the same order skip it.
                    uploadedPhoto.setUploaded(true);
                } else {
                    // upload failed, notify the user program
                    failedCount++;
                    AppLog.logInfoWithTag(UPLOAD_LOG_TAG, "Upload Fail" + info.toString());
                    uploadHandler.onPhotoFailed();
                    uploadHandler.onProgress(uploadedCount, failedCount, totalCount);

                    // record error log for server if upload photo failed
                    ServerApi.uploadClientLog(QiniuUploader.this.context, "Qiniu upload photo failed: info = " + info.toString());
                }

                // always release the semaphore no matter the result is successful or fail
                uploadSemaphore.release();

                // response body
                AppLog.logInfoWithTag(UPLOAD_LOG_TAG, key + ",\r\n " + info + ",\r\n " + response);
            }
        };

        progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                AppLog.logInfoWithTag(UPLOAD_LOG_TAG, key + ": " + percent);
            }
        };

        cancellationSignal = new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };

        // The cancellation signal reads the volatile cancelled flag, so puts already handed to the
        // library also see cancel().
        uploadOptions = new UploadOptions(null, null, false, progressHandler,
                cancellationSignal);
    }

    public void upload(final Order order) {
        // Cleared so a new upload can run after an earlier cancel(); a cancel() while the token is
        // on its way stops this one.
        cancelled = false;
        ServerApi.getUploadToken(new HttpResponseHandler(200) {
            @Override
            protected void handleSuccess(JSONObject response) throws JSONException {
                // The token must be stored before uploadPhotos runs, because every put passes it.
                uploadToken = response.getString("uptoken");
                totalCount = order.getTotalPhotoNumber();
                failedCount = 0;
                // Progress starts from photos outside the upload count. For example, total 10 with
                // getUploadPhotoNumber 4 starts uploadedCount at 6.
                uploadedCount = totalCount - order.getUploadPhotoNumber();

                // when get the upload token, then begin to upload
                uploadPhotos(order);
            }
        });
    }

    private void uploadPhotos(Order order) {
        final int userId = AppContext.getInstance().getUserId();

        // A new semaphore with all five permits for each run.
        uploadSemaphore = new Semaphore(UPLOAD_THREAD_COUNT);


        // begin a thread to upload photo to qiniu
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // traverse the order
                for (OrderItem orderItem : order.getOrderItems()) {
                    String productName = orderItem.getProduct().getTypeName();
                    List<Photo> photoList = orderItem.getPhotoList();

                    // record the photo index in current order item
                    int photoIndexInProductType = 1;

                    // traverse photo list of current product type,
                    // set upload key to each photo,
                    // then use qiniu service to upload the photo
                    for (Photo photo : photoList) {

                        // if user cancel to upload case, then return immediately
                        if (cancelled) {
                            // Cancellation is checked once per photo, and returning ends the whole
                            // order, not just this item.
                            AppLog.logInfo("User cancel upload");
                            return;
                        }

                        // if the photo is uploaded already, then do not upload it again.
                        if (!photo.isUploaded()) {
                            // process the photo for the product before upload
                            ImageCropUtils.cropPhoto(photo, orderItem.getProduct());

                            // Cropping runs before the wait for a permit, so the next photo is
                            // prepared while earlier ones upload.
                            try {
                                uploadSemaphore.acquire();

                                // construct qiniu key and add it into pending photo list
                                String key = productName + "_" + photo.getBorder() + "/" + Integer.toString(userId) + "_" + StringUtils.formatCurrent("yyyyMMdd_HHmmss") + "_" + photoIndexInProductType++ + ".jpg";
                                photo.setUploadKey(key);
                                // in the map before the put, whose completion may come first
                                pendingPhotos.put(photo.getUploadKey(), photo);

                                uploadManager.put(photo.getPhotoPath(), photo.getUploadKey(), uploadToken, completionHandler, uploadOptions);

                                AppLog.logInfo("upload photo " + photo.getUploadKey());

                            } catch (InterruptedException e) {
                                // An interrupted wait skips this photo, and the loop goes on to
                                // the next one.
                                ServerApi.uploadClientLog(QiniuUploader.this.context, "Interrupted exception when try to get upload semaphore " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        uploadThread.start();
    }

    /**
     * Only sets the flag. The loop and the library's cancellation signal act on it.
     */
    public void cancel() {
        cancelled = true;
    }
}
