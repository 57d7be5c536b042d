/*
 * Uploads local files one after another through ApiClient.post, each as a raw octet-stream body
 * named after the file. uploadNext is re-entered from each upload's callback. The growing URL list
 * is both the result and the index of the next file. The chain stops at the first error, so the
 * listener gets exactly one of onSuccess or onFailure.
 */
package common;

import android.net.Uri;

import com.garsavex.questionlibrary.api.OssUploadParam;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the app's server one after another. The listener hears, on the main thread,
 * the progress in percent after each file, then either all the files' URLs in their order or,
 * at the first file that can't be read or uploaded, one failure.
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();

    public interface UploadListener {
        void onSuccess(List<String> urls);

        void onFailure();

        void onProgress(int percent);
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public void upload(List<OssUploadParam> params, UploadListener listener) {
        // A fresh list per call, so two upload runs keep separate results.
        uploadNext(params, new ArrayList<>(), listener);
    }

    private void uploadNext(List<OssUploadParam> params, List<String> urls, UploadListener listener) {
        // An empty params list succeeds at once, synchronously on the caller's thread, with an
        // empty list. The list filled here is the very object handed to onSuccess.
        if (urls.size() == params.size()) {
            listener.onSuccess(urls);
            return;
        }
        File file = new File(params.get(urls.size()).filePath);
        byte[] bytes;
        try {
            // The whole file is read into memory on the current thread: the caller's thread for
            // the first file, the main thread for the rest. A read failure likewise reaches
            // onFailure on that thread.
            bytes = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            listener.onFailure();
            return;
        }
        ApiClient.post("/upload?name=" + Uri.encode(file.getName()), "application/octet-stream", bytes,
                response -> {
                    if (response.code != 0 || response.data == null) {
                        listener.onFailure();
                        return;
                    }
                    urls.add(response.data);
                    // Integer percent after each file: with 3 files it reports 1*100/3 = 33, then
                    // 66, then 100.
                    listener.onProgress(urls.size() * 100 / params.size());
                    uploadNext(params, urls, listener);
                });
    }
}
