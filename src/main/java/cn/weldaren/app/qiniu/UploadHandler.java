package cn.weldaren.app.qiniu;

// this interface is used to report upload progress from QiniuUploader
public interface UploadHandler {
    // called when a photo is uploaded successfully
    void onPhotoUploaded();

    // current process of upload
    void onProgress(int uploadedNumber, int failedNumber, int totalNumber);

    // called when a photo is uploaded failed
    void onPhotoFailed();
}
