/*
 * Application subclass that exposes itself through a static instance and, at startup, creates a
 * private sticker directory named by the sticker_folder string resource.
 */
package motivation.sticker.fizz.utlity;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

import motivation.sticker.fizz.R;

public class MyApplication extends Application {
    private static MyApplication sInstance;

    String jsonFileName = "motivationsticker.json";
    File stickerDir;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        sInstance = this;
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the directory when it does not exist, so after onCreate getStickerDir
        // points at an existing folder.
        stickerDir = cw.getDir(getApplicationContext().getString(R.string.sticker_folder), MODE_PRIVATE);
    }

    public static synchronized MyApplication getInstance() {
        return sInstance;
    }

    /**
     * Unlike getInstance this never returns null, but an instance created here has not gone
     * through onCreate, so its stickerDir stays null.
     */
    public static Context getAppContext() {
        if (sInstance == null)
            sInstance = new MyApplication();
        return sInstance;
    }

    public File getStickerDir() {
        return stickerDir;
    }

    public String getJsonFileName() {
        return jsonFileName;
    }
}
