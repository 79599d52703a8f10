/*
 * Launch screen that holds the app until storage write permission is granted, then checks for a
 * network, fetches a small remote configuration and, when needed, refreshes the local sticker pack
 * list before opening MainActivity. onCreate calls checkPermissions, which either asks for the
 * permission, explains why it is needed, or sends the user to the app settings. The answers come
 * back through onRequestPermissionsResult (code 100) and onActivityResult (code 101), which loop
 * back into checkPermissions until the permission is granted and then call checkNetworkThenLoad.
 * That method calls fetchConfiguration, whose response handler runs the version check and optional
 * download on a worker thread and then schedules openMainActivity.
 */
package motivation.sticker.fizz.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import motivation.sticker.fizz.R;
import motivation.sticker.fizz.utlity.AdsHelper;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.MyApplication;
import motivation.sticker.fizz.utlity.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Milliseconds openMainActivity waits before starting MainActivity, so the splash stays on
     * screen for about a second after loading ends.
     */
    private static int splashDelay = 1000;

    /**
     * Only the first entry is checked and explained, but the whole array is passed to
     * requestPermissions, and the grant loop in onRequestPermissionsResult judges every entry.
     */
    String permissionList[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Private preferences that store, keyed by the permission name, that the permission has been
     * asked for once; checkPermissions reads this to tell a first request from a denial that has
     * no rationale, which it routes to the settings screen.
     */
    private SharedPreferences permissionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The title feature has to be requested before setContentView, or the platform throws;
            // the flags hide the status bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.fizz_activity_first_screen);
            try {
                // Must be set before checkPermissions, which reads it in its second branch and
                // writes it at the end.
                permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
                checkPermissions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkPermissions() {
        try {
            // When the permission is missing there are three branches: a rationale dialog if the
            // system says to explain, a settings dialog if it was asked before and no rationale is
            // offered, or else a plain request. When it is granted, loading starts and the method
            // returns before the flag is written.
            if (ActivityCompat.checkSelfPermission(SplashScreen.this, permissionList[0]) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionList[0])) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreen.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.app_name)+" Need Permissions");
                    alertDialogBuilder.setMessage("App Need to permissions Please Allow");
                    alertDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Request code 100 routes the answer to
                                    // onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(SplashScreen.this, permissionList, 100);
                                }
                            });

                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                } else if (permissionStatus.getBoolean(permissionList[0], false)) {

                    // Reached when the permission was asked before and the system no longer offers
                    // a rationale, so the code treats the system prompt as unavailable and points
                    // the user to the settings screen.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreen.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.app_name)+" Need Permissions");
                    alertDialogBuilder.setMessage("App Need to permissions \n Goto App Setting and Allow Permission All of them");
                    alertDialogBuilder.setPositiveButton("App Setting",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Request code 101 brings control back to onActivityResult,
                                    // which checks the permission again.
                                    startActivityForResult(intent, 101);
                                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant READ YOUR STORAGE Data", Toast.LENGTH_LONG).show();
                                }
                            });

                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                } else {
                    ActivityCompat.requestPermissions(this, permissionList, 100);
                }

            } else {
                checkNetworkThenLoad();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Marks the permission as asked after any of the three branches above, so a later call
        // that finds no rationale shows the settings dialog instead of requesting again; errors
        // while saving are ignored.
        try{
            if(permissionStatus!=null)
            {
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(permissionList[0],true);
                editor.commit();
            }
        }catch (Exception e)
        {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100)
        {
            try{
                // Starts false so that an empty grantResults (an interrupted request) counts as
                // not granted; the loop stops at the first denial, so one denied entry fails the
                // whole set.
                boolean allgranted = false;
                for(int i=0;i<grantResults.length;i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        allgranted = true;
                    }
                    else
                    {
                        allgranted = false;
                        break;
                    }

                }

                if (allgranted)
                {
                    checkNetworkThenLoad();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionList[0])) {

                    // Denied, but the system still allows asking, so checkPermissions takes its
                    // rationale branch.
                    Toast.makeText(getApplicationContext(), "Permission Required", Toast.LENGTH_SHORT).show();
                    checkPermissions();

                } else {
                    // No rationale after a denial; since the asked flag is already stored,
                    // checkPermissions shows the settings dialog.
                    checkPermissions();
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is back from the settings screen opened with code 101; resultCode is not used,
        // and the grant is read again directly.
        if (requestCode == 101)
        {
            try{
                if (ActivityCompat.checkSelfPermission(SplashScreen.this,permissionList[0]) == PackageManager.PERMISSION_GRANTED)
                {
                    checkNetworkThenLoad();
                }
                else
                {
                    checkPermissions();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests mcheck.json through Volley. The response listener, which Volley runs on the main
     * thread, hands the body to a new thread for the file and network work. A failed request shows
     * a dialog that cannot be cancelled, and its OK button closes the activity.
     */
    public void fetchConfiguration() {
        // Lets the current thread make disk and network calls without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        StringRequest request = new StringRequest(Request.Method.GET, ApiConstants.stickerFilesUrl + "mcheck.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String obj) {
                        // the pack list download runs off the main thread
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    try {
                                        // An empty body skips every update and goes straight on to
                                        // openMainActivity below.
                                        if (!obj.isEmpty()) {
                                            JSONObject jsonObject = new JSONObject(obj);

                                            // Each getString throws JSONException if its key is
                                            // missing, which skips the rest of this block but
                                            // still reaches openMainActivity.
                                            PrefsHelper.setFullscreenVisible(jsonObject.getString("full_screen"));
                                            String updated = jsonObject.getString("updated");

                                            // A stored 0 means no version has been saved yet.
                                            // Saving the remote number makes the next comparison
                                            // equal, so on a first run only a missing file
                                            // triggers a download. Example: stored 0, remote 7,
                                            // stored becomes 7, 7 < 7 is false, and the file check
                                            // decides.
                                            if (PrefsHelper.getDataUpdated() == 0) {
                                                PrefsHelper.setDataUpdated(Integer.parseInt(updated));
                                            }

                                            File directoryFile =new File(MyApplication.getInstance().getStickerDir().getAbsolutePath());
                                            if (!directoryFile.exists()) {
                                                directoryFile.mkdir();
                                            }

                                            // Example: stored 5 and remote 7 means
                                            // downloadStickerData fetches the list and stores 7. A
                                            // non-numeric value makes parseInt throw, and the
                                            // outer catch handles it.
                                            if (PrefsHelper.getDataUpdated() < Integer.parseInt(updated)) {
                                                downloadStickerData(updated);
                                            } else {
                                                File mJsonFile = new File(directoryFile + "/" + MyApplication.getInstance().getJsonFileName());
                                                if (mJsonFile.exists()) {
                                                    // kept: the trailing openMainActivity() below opens it
                                                } else {
                                                    downloadStickerData(updated);
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs whether or not the parsing and download succeeded, so the
                                // splash moves on once any response has arrived.
                                openMainActivity();
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Shown on any Volley error, such as no connection or an HTTP failure; there
                    // is no retry, only closing the screen.
                    AlertDialog dialog = new AlertDialog.Builder(SplashScreen.this).create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setTitle("Info");
                    dialog.setMessage("No Internet connection.Make Sure that Wi-Fi or mobile data is turned on.then try again");
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Log.d("", "Show Dialog: " + e.getMessage());
                }


            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body string is null, so getBody returns null and the GET sends no body; the
                // content type is only a header.
                String httpPostBody = null;
                try {
                    return httpPostBody == null ? null : httpPostBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", httpPostBody, "utf-8");
                    return null;
                }
            }
        };
        // Builds a new request queue on each call.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Streams motivationsticker.json into a .part file next to the pack list, renames it over the
     * list, and then stores the remote version number; it runs on the worker thread started by
     * fetchConfiguration.
     */
    private void downloadStickerData(String updated) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            File dirs = new File(MyApplication.getInstance().getStickerDir().getAbsolutePath());
            // mkdir creates only the last directory level and does nothing if the directory
            // already exists.
            dirs.mkdir();

            File jsonFile = new File(dirs, MyApplication.getInstance().getJsonFileName());
            // downloaded beside the pack list, which it replaces only once complete
            File partFile = new File(dirs, jsonFile.getName() + ".part");

            try {
                partFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream fos = new FileOutputStream(partFile);
            URL url = new URL(ApiConstants.stickerFilesUrl + "motivationsticker.json");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
            // read.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }

            fos.close();
            partFile.renameTo(jsonFile);

            // Stored only after the rename, so an IOException anywhere above keeps the old
            // version, and the next launch compares and downloads again.
            PrefsHelper.setDataUpdated(Integer.parseInt(updated));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main looper, so the worker thread can call it safely. MainActivity starts after
     * splashDelay, and finish removes the splash from the back stack.
     */
    public void openMainActivity() {
        try {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, splashDelay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only once the permission is granted. With no network it shows the same dialog as a
     * failed request, this time themed with R.style.AppTheme, and OK closes the activity.
     */
    private void checkNetworkThenLoad() {
        try {
            if (AdsHelper.isNetworkAvailable(getApplicationContext())) {
                fetchConfiguration();
            } else {
                try {
                    AlertDialog dialog = new AlertDialog.Builder(SplashScreen.this, R.style.AppTheme).create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setTitle("Info");
                    dialog.setMessage("No Internet connection.Make Sure that Wi-Fi or mobile data is turned on.then try again ");
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Log.d("", "Show Dialog: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
