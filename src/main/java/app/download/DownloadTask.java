/*
 * Downloads one zipped item over HTTP into a private app directory chosen by the item's type,
 * reports progress and the result to the UI, and unpacks types 1 and 2 when the download
 * completes. The constructor chooses targetDir, empties the .tmp file and builds two Handlers
 * bound to the constructing thread's Looper. It must therefore run on a Looper thread, normally
 * the main thread, because both handlers touch views. run executes on DownloadRegistry's executor:
 * it streams the response into .tmp, sends percentages to progressHandler and sends a final
 * message to completionHandler.
 */
package app.download;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import app.model.DownloadItem;
import app.util.DownloadUtils;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DownloadTask implements Runnable {

    public final DownloadItem download;
    public final Context context;
    /**
     * The constructor reads this reference once into progressBar and holds the bar strongly from
     * then on. The bar may already be null at that point.
     */
    public final WeakReference<ProgressBar> progressBarRef;
    public final ProgressBar progressBar;
    public final Handler completionHandler;
    public final Handler progressHandler;
    /**
     * An empty string means no error so far; run sends a success message only while this is still
     * empty.
     */
    public String errorMessage = "";
    /**
     * Set when run begins. cancel(false) shows its error toast only when this is true.
     */
    public boolean started = false;
    /**
     * Stays null for a type ordinal other than 0, 1 or 2, because the switch has no default case.
     */
    public File targetDir;
    /**
     * volatile because cancel may set it on any thread, while the download loop reads it on the
     * executor thread.
     */
    public volatile boolean cancelled;

    public DownloadTask(DownloadItem download, Context context, WeakReference<ProgressBar> progressBarRef) {

        this.download = download;
        this.context = context;
        this.progressBarRef = progressBarRef;

        ContextWrapper contextWrapper = new ContextWrapper(context);
        cancelled = false;

        // Ordinals 0, 1 and 2 map to the private directories Vols, Films and Objects. getDir
        // creates a directory that does not exist yet.
        switch (DownloadUtils.ordinal(download.type)) {
            case 0:
                targetDir = contextWrapper.getDir("Vols", android.content.Context.MODE_PRIVATE);
                break;
            case 1:
                targetDir = contextWrapper.getDir("Films", Context.MODE_PRIVATE);
                break;
            case 2:
                targetDir = contextWrapper.getDir("Objects", Context.MODE_PRIVATE);
        }
        File tempFile = new File(targetDir, download.name + ".tmp");
        try {
            // Opening a FileOutputStream creates the .tmp file or truncates an old one to zero
            // bytes, so an empty file exists before run starts. Any failure here is ignored.
            FileOutputStream flusher = new FileOutputStream(tempFile);
            flusher.flush();
            flusher.close();
        } catch (Exception e) {}

        progressBar = this.progressBarRef.get();

        // Runs on the Looper of the thread that constructed this task. arg1 1 means run finished
        // with an empty errorMessage. arg1 0 is ignored, so after a caught exception the registry
        // entry, the progress bar and the stop button stay as they were.
        completionHandler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {

                if (msg.arg1 != 0) {

                    final DownloadItem download = DownloadTask.this.download;

                    Log.d("THREADD", "Runnable " + download.name + " got finished inside");
                    // The entry is removed first, so a later cancel for this name finds nothing to
                    // stop.
                    DownloadRegistry.activeTasks.remove(download.name);

                    // The row is the progress bar's parent view, and the stop button is looked up
                    // inside that row.
                    final View itemView = (ViewGroup) progressBar.getParent();
                    progressBar.setVisibility(View.GONE);
                    itemView.findViewById(R.id.stop_download).setVisibility(View.GONE);

                    File downloadedFile = new File(targetDir, download.name + ".tmp");
                    File newName = new File(targetDir, download.name + ".zip");
                    // Only a complete download reaches this handler with arg1 1, so the .zip name
                    // marks a finished file.
                    downloadedFile.renameTo(newName);

                    final Context context = DownloadTask.this.context;
                    switch (DownloadUtils.ordinal(download.type)) {
                        // Type 0 only reveals the open button; nothing is extracted.
                        case 0:
                            ((Button) itemView.findViewById(R.id.open)).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            ContextWrapper contextWrapper = new ContextWrapper(context);
                            File targetDir = contextWrapper.getDir("Films", Context.MODE_PRIVATE);
                            // The archive opened is always films.zip in the Films directory,
                            // whatever the item is named.
                            String zipFile = targetDir.getPath() + "/films.zip";
                            ZipFile aZip = new ZipFile(zipFile);
                            try {
                                for (FileHeader e : aZip.getFileHeaders()) {
                                    Log.d("Filllllms", e.getFileName());
                                    // Entries whose names end in .DS_Store are skipped.
                                    if (e.getFileName().endsWith(".DS_Store"))
                                        continue;
                                    String path = targetDir.getPath() + "/films/";
                                    // Entries that would resolve outside films/, such as a name
                                    // beginning with ../, are skipped rather than extracted.
                                    if (!isInsideFolder(new File(path), e.getFileName()))
                                        continue;
                                    // extractFile writes the entry under path and keeps the
                                    // entry's own relative folders.
                                    aZip.extractFile(e, path);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // A failed extraction is reported, and the play button stays hidden.
                                Toast.makeText(context, R.string.downloadError, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // This loop only logs the names in the Films directory after
                            // extraction.
                            for (String i : Arrays.asList(contextWrapper.getDir(
                                    "Films", Context.MODE_PRIVATE).list()))
                                Log.d("Filllllms", i);
                            // The static hasFilms flag is set only after every entry was handled
                            // without an exception.
                            MainActivity.hasFilms = true;
                            ((CardView) itemView.findViewById(R.id.videoPlay)).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ContextWrapper contextWrapper2 = new ContextWrapper(context);
                            File targetDir2 = contextWrapper2.getDir("Objects", Context.MODE_PRIVATE);
                            // Same steps as type 1, but with the fixed archive
                            // finalObjectsAndroid.zip, and .DS_Store entries are not skipped here.
                            String zipFile2 = targetDir2.getPath() + "/finalObjectsAndroid.zip";
                            ZipFile aZip2 = new ZipFile(zipFile2);
                            try {
                                for (FileHeader e : aZip2.getFileHeaders()) {
                                    Log.d("Objeccccts", e.getFileName());
                                    String path2 = targetDir2.getPath() + "/finalObjectsAndroid/";
                                    if (!isInsideFolder(new File(path2), e.getFileName()))
                                        continue;
                                    aZip2.extractFile(e, path2);
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                                // A failed extraction is reported, and the start button stays hidden.
                                Toast.makeText(context, R.string.downloadError, Toast.LENGTH_LONG).show();
                                break;
                            }
                            for (String i : Arrays.asList(contextWrapper2.getDir(
                                    "Objects", Context.MODE_PRIVATE).list()))
                                Log.d("Objeccccts", i);
                            // hasObjects is set only when the extraction loop finished without an
                            // exception.
                            MainActivity.hasObjects = true;
                            ((CardView) itemView.findViewById(R.id.start3d)).setVisibility(View.VISIBLE);
                            break;
                    }
                }
                return true;
            }
        });

        progressHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {

                // arg1 carries the whole-number percentage computed in run, from 0 to 100 when the
                // server's reported length is accurate.
                int percentage = msg.arg1;

                // Only a value of 0 switches the bar out of indeterminate mode. If the first chunk
                // already reaches 1% or more, for example when the file is smaller than 100 reads,
                // the bar keeps its indeterminate style.
                if (percentage == 0) {
                    if (progressBar != null)
                        progressBar.setIndeterminate(false);
                }

                // Many reads map to the same percentage: a 10 MB file takes about 25 full
                // 4096-byte reads per percent. Repeated values return early without touching the
                // bar.
                if (progressBar != null && progressBar.getProgress() == percentage)
                    return true;

                if (progressBar != null)
                    progressBar.setProgress(percentage);

                return true;
            }
        });
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. With folder
     * /d/films, the entry a/b.mp4 gives /d/films/a/b.mp4 and passes, while ../x gives /d/x and
     * fails. Appending the separator keeps /d/films2/x from passing as a bare prefix match. A
     * canonicalisation IOException ends the caller's extraction loop in its catch block.
     */
    private static boolean isInsideFolder(File folder, String entryName) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String entryPath = new File(folder, entryName).getCanonicalPath();
        return entryPath.equals(folderPath) || entryPath.startsWith(folderPath + File.separator);
    }

    /**
     * DownloadRegistry.cancel passes true and removes the registry entry itself. run passes false
     * on HTTP or disk errors; this method then removes the entry and, once started, posts the
     * error toast. Either way, only the cancelled flag stops a loop that is still reading.
     */
    public void cancel(boolean intentional) {

        final DownloadItem download = DownloadTask.this.download;

        Log.d("THREADD", "Runnable " + download.name + " got intentionally?: " + intentional + " cancelled inside");
        cancelled = true;
        if (started && !intentional && context != null) {
            // Toasts need a looper thread; this may be called from the download thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.downloadError, Toast.LENGTH_LONG).show();
                }
            });
        }

        if (!intentional)
            DownloadRegistry.activeTasks.remove(download.name);
    }

    @Override
    public void run() {

        File destinationFolder = targetDir;
        final DownloadItem download = DownloadTask.this.download;

        Log.d("THREADD", "Runnable " + download.name + " started executing");
        // Set before any network work, so a cancel(false) from later in this method shows its
        // toast.
        started = true;

        String user = "APP_USER";
        String password = "APP_PASSWORD";
        // The Basic auth value is base64 of "user:password", without a line break, which is not
        // allowed in a header value.
        String encoded = Base64.encodeToString(("" + user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // Percent-encode umlauts for the URL
        String title = download.name.replace("ä", "%C3%A4");
        title = title.replace("Ä", "%C3%84");
        title = title.replace("ö", "%C3%B6");
        title = title.replace("Ö", "%C3%96");
        title = title.replace("ü", "%C3%BC");
        title = title.replace("Ü", "%C3%9C");

        // The base URL comes from the system property scanbaby.volumes.url, or from the built-in
        // default, followed by the name and .zip. For example, Bär gives base + B%C3%A4r.zip. Only
        // the six umlauts are replaced; spaces and other characters go into the URL unchanged.
        String urlName = System.getProperty("scanbaby.volumes.url", "https://volumes.example/sb/") + title + ".zip";

        HttpURLConnection connection = null;
        int fileLength;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Reads use this 4096-byte buffer, and count holds how many bytes the last read filled.
        byte[] data = new byte[4096];
        long total;
        int count;

        try {
            File tempFile = new File(destinationFolder, download.name + ".tmp");

            Log.d("Asynccer", "" + title);
            Log.d("Asynccer", "" + destinationFolder);
            // StatFs is opened on targetDir before connecting. A null targetDir fails here and
            // ends in the catch block below.
            StatFs filesystemInfo = new StatFs(destinationFolder.getPath());
            URL url = new URL(urlName);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Basic " + encoded);
            connection.connect();

            Log.d("Asynccer", "" + connection.getResponseCode());

            // Any status other than 200, such as 206 or 404, is an error. errorMessage gets the
            // code and reason, and cancel(false) reports it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorMessage = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                cancel(false);
                return;
            } else {
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                fileLength = connection.getContentLength();
                // Both factors are long, so the product does not overflow. For example, 4096-byte
                // blocks × 1,000,000 free blocks gives 4,096,000,000 bytes, which is beyond the
                // int range.
                final long freeBytes = filesystemInfo.getBlockSizeLong() * filesystemInfo.getAvailableBlocksLong();

                // With an unknown length of -1, this check always passes. diskERR fails like an HTTP
                // error: cancel(false) shows the toast and drops the registry entry.
                if (freeBytes <= fileLength) {

                    errorMessage = "diskERR";
                    cancel(false);
                    return;
                } else {

                    // download the file
                    inputStream = connection.getInputStream();

                    // A new FileOutputStream truncates the .tmp file, so each run writes from byte
                    // 0.
                    outputStream = new FileOutputStream(tempFile);
                    total = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        // The check runs after each read and before that chunk is written, so the
                        // chunk just read is dropped. Returning here sends no completion message,
                        // but the finally block still closes the streams and disconnects.
                        if (cancelled || Thread.currentThread().isInterrupted()) {
                            errorMessage = "cancelled";
                            Log.d("Asynccer", "Thread got cancelled!");
                            return;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) {
                            // total is a long, so total * 100 cannot overflow past about 21 MB,
                            // which an int product would. For example, 5,000,000 of 20,000,000
                            // bytes gives 25. An unknown length skips the progress message
                            // entirely.
                            int percentage = (int) (total * 100 / fileLength);
                            Message msgObj = Message.obtain(null, 0, percentage, 0);
                            progressHandler.sendMessage(msgObj);
                        }
                        outputStream.write(data, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // toString() is never null, even for an exception without a message.
            errorMessage = e.toString();
        } finally {
            // This runs on every exit path, including the early returns. A failing flush or close
            // is ignored, and the connection is still disconnected afterwards.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This is sent when the try ends without a return, that is after a whole download or an
        // exception; the returns above (HTTP and disk errors, cancel) skip it.
        Message completed;
        // arg1 1 tells completionHandler the download succeeded. A caught exception leaves
        // errorMessage non-empty and sends arg1 0.
        if (errorMessage.equals(""))
            completed = Message.obtain(null, 0, 1, 0);
        else
            completed = Message.obtain(null, 0, 0, 0);
        completionHandler.sendMessage(completed);
    }
}
