/*
 * Runs blocking HTTP transfers. upload POSTs a stream to an API URL built by UriRouter and returns
 * the raw response for the caller to decode. download GETs a URL into a file with retries and
 * progress callbacks: it opens the file, hands the stream to transfer, and deletes the file when
 * transfer reports failure. transfer closes the file stream before returning, except when no
 * stream was opened.
 */
package cn.ralnodor.footballD.remote.transfer;

import cn.ralnodor.footballD.persis.file.FileUtil;
import cn.ralnodor.footballD.remote.UriRouter;
import cn.ralnodor.footballD.util.IoUtils;
import cn.ralnodor.footballD.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileTransfer {

    public static HttpResponse upload(String url, InputStream input)
            throws Exception {
        InputStreamEntity inputStreamEntity = new InputStreamEntity(
                input, input.available());
        inputStreamEntity.setContentType("binary/octet-stream");
        inputStreamEntity.setChunked(true);
        // Send it as a POST request.
        BufferedHttpEntity bfentity = new BufferedHttpEntity(inputStreamEntity);
        HttpPost httppost = new HttpPost(UriRouter.buildApiUrl(url));
        httppost.setEntity(bfentity);
        // Send request.
        String apiUrl = UriRouter.buildApiUrl(url);
        Logger.logVerbose("ing have send upload req" + apiUrl);
        // Each upload makes a new client, while download uses the client from HttpClientHolder.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httppost);
        Logger.logVerbose("ing have recieve upload response");
        return httpResponse;
    }

    /**
     * Returns true only when one attempt got HTTP 200 and copied the whole body, and on false the
     * file is deleted, including when it could not be opened.
     */
    public static boolean download(String url, File outFile, int retries, TransferListener transferListener) {
        //noinspection IOResourceOpenedButNotSafelyClosed
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logVerbose("create file-output-stream failed");
        }

        boolean result = transfer(url, output, retries, transferListener);
        if (!result) {
            FileUtil.deleteFile(outFile);
        }

        return result;
    }

    private static boolean transfer(String url, FileOutputStream output, int retries, TransferListener transferListener) {
        // A file that failed to open is reported as an error with a null exception, and no request
        // is made.
        if (output == null) {
            if (transferListener != null) transferListener.onError(null);
            return false;
        }

        boolean result = false;
        // Zero or negative retries still make one attempt; e.g. retries 3 runs the loop with 2, 1
        // and 0 left, which is three attempts in all.
        if (retries <= 0) {
            retries = 1;
        }
        while (--retries >= 0) {
            InputStream input = null;
            HttpEntity entity = null;
            try {
                HttpGet get = new HttpGet(URI.create(url));
                HttpResponse response = HttpClientHolder.getClient().execute(get);
                // A null response or a status other than 200 skips the copy, and the next attempt
                // follows.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    entity = response.getEntity();
                    input = entity.getContent();
                    // A retry starts the file again.
                    output.getChannel().truncate(0);
                    byte[] buffer = new byte[8192];
                    long totalBytes = 0;
                    long processBytes = 0;
                    Header contentLength = response.getFirstHeader("Content-Length");
                    String cl = contentLength != null ? contentLength.getValue() : null;
                    if (cl != null) {
                        // totalBytes stays 0 when there is no Content-Length header, so listeners
                        // may see a total of 0, and a length beyond int range makes parseInt
                        // throw, which counts as a failed attempt.
                        totalBytes = Integer.parseInt(cl);
                    }
                    int bytes;
                    while ((bytes = input.read(buffer)) != -1) {
                        processBytes += bytes;
                        if (transferListener != null) {
                            // Progress is reported before the chunk is written; e.g. after two
                            // full 8192-byte reads it reports 16384.
                            transferListener.onProgress(processBytes, totalBytes);
                        }
                        output.write(buffer, 0, bytes);
                    }
                    result = true;
                    Logger.logVerbose("download file(" + url + ") success");
                    if (transferListener != null) {
                        transferListener.onFinish();
                    }
                    break;
                }
                // onError is called only when the attempt that just failed was the last one, that
                // is, when retries has reached 0.
                if (retries == 0 && transferListener != null) {
                    transferListener.onError(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (retries == 0 && transferListener != null) {
                    transferListener.onError(e);
                }
            } finally {
                // Input and entity are released after every attempt, successful or not, while
                // output stays open across retries.
                IoUtils.closeQuietly(input);
                IoUtils.consumeQuietly(entity);
            }
        }
        IoUtils.closeQuietly(output);
        if (!result) {
            Logger.logVerbose("download file(" + url + ") failed");
        }
        return result;
    }

    /**
     * Every callback runs synchronously on the thread that called download.
     */
    public interface TransferListener {
        void onFinish();

        void onProgress(long progress, long total);

        void onError(Exception e);
    }
}
