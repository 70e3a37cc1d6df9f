/*
 * Downloads a GIF over HTTP into the SD-card image cache and reports the cached path back through
 * a listener. run holds the entity's lock while downGif sends the request through the HttpWorker
 * and, on status 200, streams the body through write2SDFromInput into a file named by the MD5 of
 * the URI. The resulting path, which may be empty, is posted to the engine as a DispalyTask. That
 * task calls onSuccess for a non-empty path and onError otherwise.
 */
package com.solmelor.ad.image;

import android.graphics.Bitmap;

import com.solmelor.ad.network.HttpWorker;
import com.solmelor.ad.network.Request;
import com.solmelor.ad.util.CacheSdcard;
import com.solmelor.ad.util.EncryptionUtil;
import com.solmelor.ad.widget.BoyaaGifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class GifLoadTask implements Runnable{
    final HttpWorker mHttpWorker;
    ImageLoaderEngine mEngine;
    GifLoadingEntity mGifLoadingEntity;
    String mUrl;
    ReentrantLock mLock;
    ImageLoader.GifLoadListener mGifLoadListener;
    public GifLoadTask(GifLoadingEntity gifLoadingEntity,ImageLoader.GifLoadListener gifLoadListener,ImageLoaderEngine engine,HttpWorker worker){
        mEngine = engine;
        mGifLoadingEntity = gifLoadingEntity;
        mHttpWorker = worker;
        mGifLoadListener = gifLoadListener;
    }
    @Override
    public void run() {
        // The lock comes from the entity, so tasks given the same lock download one at a time;
        // finally releases it even when downGif throws.
        ReentrantLock reentrantLock = mGifLoadingEntity.mLock;
        String cacheFileName = "";
        try {
            reentrantLock.lock();
            // Any exception here leaves cacheFileName empty, which DispalyTask reports as an
            // error.
            cacheFileName = downGif();
        } catch (Exception e) {
           
        }finally{
            reentrantLock.unlock();
        }
        // Posting happens after the unlock, so the listener is not called while the lock is held.
        mEngine.post(new DispalyTask(cacheFileName));
    }
    public String downGif() throws IOException {
        String result = "";
        String uri = mGifLoadingEntity.uri;
        Request<Bitmap> req = new BitmapRequest(uri);
        HttpResponse response = mHttpWorker.doHttpRquest(req);
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();

        // Any other status skips the download and returns the empty string, which means failure.
        if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            try {
                String outMd5FileName = "";
                InputStream in = entity.getContent();
                if (in == null) {
                    throw new IOException("gif inputstream is null");
                }
                // Naming the file by the URI's MD5 makes repeated downloads of the same URI
                // overwrite one cache file.
                outMd5FileName = EncryptionUtil.md5(mGifLoadingEntity.uri);
                String cacheFileName = CacheSdcard.IMAGE_PATH;
                File cacheFile = write2SDFromInput(cacheFileName, outMd5FileName, in);
                if (cacheFile != null) {
                    // This is the same path + fileName concatenation used to create the file, so
                    // the returned string names exactly that file.
                    result = cacheFileName + outMd5FileName;
                }

            } finally {
                try {
                    // This runs whether or not writing succeeded, so the response body is always
                    // consumed; a failure here is ignored.
                    entity.consumeContent();
                } catch (Exception e) {
                }
            }
        }
        return result;

    }
    /**
     * 将一个InputStream写入到sd卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            file = new File(path + fileName);
            file.createNewFile();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int temp;
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((temp = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        }
        catch (Exception e) {
            e.printStackTrace();
            // a file that was not fully written is no result
            file = null;
        }
        finally {
            try {
                output.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    private class DispalyTask implements Runnable{
        private String path ;
        public DispalyTask(String path){
            this.path = path;
        }
        @Override
        public void run() {
            // An empty path stands for any failure in run or downGif. A non-empty path is passed
            // on with the view cast to BoyaaGifImageView, so the entity's view must be one.
            if(!path.equals("")){
                mGifLoadingEntity.listener.onSuccess(mGifLoadingEntity.uri, (BoyaaGifImageView)mGifLoadingEntity.imageWrapper, path,mGifLoadingEntity.mImageType);
            }else{
                mGifLoadingEntity.listener.onError(new com.solmelor.ad.network.Error(4));
            }
        }
        
    }

  
}
