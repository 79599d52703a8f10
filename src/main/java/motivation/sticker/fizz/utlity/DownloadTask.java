/*
 * Downloads a sticker pack zip named by fileName from ApiConstants.stickerFilesUrl into the
 * sticker directory, shows a progress dialog that cannot be cancelled during the download, and
 * hands the resulting file to a DownloadListener. onPreExecute shows the dialog on the UI thread,
 * and doInBackground calls downloadZip. onPostExecute then calls onDownloadComplete, which passes
 * zipFile, or null after a failure, to the listener.
 */
package motivation.sticker.fizz.utlity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask {

    private ProgressDialog progressDialog;
    public String fileName;
    private String cachePath;
    private Context context;
    private DownloadListener listener;
    /**
     * Set by downloadZip and read by onDownloadComplete; it is null after a failed download.
     */
    private File zipFile;

    /**
     * The context must be able to host a dialog, because onPreExecute builds a ProgressDialog from
     * it; downloadZip ignores the arguments given to execute and uses fileName.
     */
    public DownloadTask(String fileName, String cachePath, Context context, DownloadListener listener) {
        super();
        this.fileName = fileName;
        this.context = context;
        this.listener = listener;
        this.cachePath = cachePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Sticker Downloading \n Please wait...");
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return downloadZip((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadComplete((String) o);
    }
    /**
     * Writes straight into fileName.zip. On any exception the partial file is deleted and zipFile
     * becomes null, and that null is what the listener receives. The return value is null in every
     * case, so onPostExecute's argument carries nothing.
     */
    protected String downloadZip(String... params) {
        try {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            File dirs = new File(MyApplication.getInstance().getStickerDir().getAbsolutePath());
            dirs.mkdir();
            zipFile = new File(dirs, fileName + ".zip");

            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream fos = new FileOutputStream(zipFile);
            URL url = new URL(ApiConstants.stickerFilesUrl + fileName + ".zip");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }

            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            zipFile.delete();
            zipFile = null;
        }
        // Dismissed after success or failure, before onPostExecute notifies the listener.
        progressDialog.dismiss();
        return null;
    }

    protected void onDownloadComplete(String s) {
        if (listener != null) {
            listener.onDownloaded(zipFile);
        }
    }

    /**
     * Does nothing; onProgressUpdate forwards its values here.
     */
    protected void updateProgress(String... values) {

    }

    /**
     * Receives the downloaded zip, or null when the download failed.
     */
    public interface DownloadListener {
        void onDownloaded(File file);
    }
}
