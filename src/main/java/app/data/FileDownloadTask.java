/*
 * Downloads one URL on a background thread into the Download folder of external storage;
 * strings[0] is the URL and strings[1] the file name. The progress layout is shown before the work
 * starts. When the work ends, the layout is hidden and the supplied dialog is shown. Percentages
 * are published while bytes are copied.
 */
package app.data;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<String, String, String> {

    public LinearLayout progressView;
    public AlertDialog.Builder dialogBuilder;

    public FileDownloadTask(LinearLayout progressView, AlertDialog.Builder dialogBuilder) {
        this.progressView = progressView;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public String doInBackground(String... strings) {
        try {
            String fileLocation = Environment.getExternalStorageDirectory().toString() + "/Download";

            URL url = new URL(strings[0]);
            String fileName = strings[1];
            // The content length comes from this first connection, but the bytes are read below
            // through url.openStream(), which opens a second one.
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            //We can now create our streams
            InputStream inputStream = new BufferedInputStream(url.openStream());
            OutputStream outputStream = new FileOutputStream(fileLocation + "/" + fileName);

            byte[] b = new byte[1024];
            long total = 0;
            int count;

            while ((count = inputStream.read(b)) != -1) {
                total += count;
                // The percentage is the share of the reported length copied so far; for example,
                // 512 of 2048 bytes publishes "25". total is a long, so total * 100 is computed
                // without int overflow.
                publishProgress("" + (int) (total * 100 / fileLength));
                outputStream.write(b, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (Exception e) {

        }
        // Returns null on every path. Exceptions are swallowed above, so onPostExecute still shows
        // the dialog after a failed download.
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        showDialog(s);
    }

    public void showDialog(String s){
        try {
            dialogBuilder.show();
            progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    public void updateProgress(String... values){
        super.onProgressUpdate(values);
    }
}
