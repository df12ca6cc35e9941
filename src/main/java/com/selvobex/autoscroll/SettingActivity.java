/*
 * Collects the scroll settings from a form and launches MainActivity with them. The start time is
 * prefilled with the next five-minute mark, and the "now" button clears it so the run starts as
 * soon as the page loads. The direction label toggles between MainActivity's two direction
 * constants. The page defaults to a downloaded file if one exists, otherwise to a bundled asset.
 * Storage permission is requested when the screen opens.
 */
package com.selvobex.autoscroll;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends Activity {

    private TextView intro_button, now_button, direction;
    private EditText defaultStartTime, default_distance, end_distance, shift_time, default_interval;
    private TextView default_path;
    private CheckBox manual_speed;
    /**
     * Evaluated once per instance; the file is used only if it already exists when the screen
     * starts.
     */
    private String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/cat.html";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int INTERVAL = 5;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        verifyStoragePermissions(this);
    }

    /**
     * An empty or null path counts as missing without touching the file system.
     */
    private boolean fileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static void verifyStoragePermissions(Activity activity) {

        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only write access is checked, but read and write are requested together.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        default_distance = findViewById(R.id.default_distance);
        end_distance = findViewById(R.id.end_distance);
        shift_time = findViewById(R.id.shift_time);
        defaultStartTime = findViewById(R.id.default_start_time);
        // Prefilled in Scheduler's time format, so the text parses without being edited.
        defaultStartTime.setText(getNextDefaultTime());
        intro_button = findViewById(R.id.intro_button);
        intro_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail();
            }
        });
        now_button = findViewById(R.id.now_button);
        now_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty time fails to parse in Scheduler, which then fires with no delay, so
                // the run starts when the page loads.
                defaultStartTime.setText("");
                gotoDetail();
            }
        });

        default_path = findViewById(R.id.default_path);
        initDefaultPath();
        direction = findViewById(R.id.direction);
        direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label shown is itself the value sent as the direction extra; any text other
                // than DIRECTION_UP flips to DIRECTION_UP.
                String now = direction.getText().toString();
                if (now.equals(MainActivity.DIRECTION_UP)) {
                    direction.setText(MainActivity.DIRECTION_DOWN);
                } else {
                    direction.setText(MainActivity.DIRECTION_UP);
                }
            }
        });
        default_interval = findViewById(R.id.default_interval);
        manual_speed = findViewById(R.id.manual_speed);

    }

    private void initDefaultPath() {
        if (fileExist(DEFAULT_PATH)) {
            // A file URL is built from the absolute path; otherwise the page bundled in the app's
            // assets is used.
            default_path.setText("file://" + DEFAULT_PATH);
        } else {
            default_path.setText("file:///android_asset/cat.html");
        }

    }

    private void gotoDetail() {
        Intent intent = new Intent(this, MainActivity.class);

        // Every setting except the two booleans travels as raw field text, for MainActivity to
        // parse.
        intent.putExtra(MainActivity.PARAM_BEGIN_TIME, defaultStartTime.getText().toString());
        intent.putExtra(MainActivity.PARAM_INIT_DISTANCE, default_distance.getText().toString());
        intent.putExtra(MainActivity.PARAM_END_DISTANCE, end_distance.getText().toString());
        intent.putExtra(MainActivity.PARAM_SHIFT_TIME, shift_time.getText().toString());
        intent.putExtra(MainActivity.PARAM_FILE_PATH, default_path.getText().toString());
        intent.putExtra(MainActivity.PARAM_DIRECTION, direction.getText().toString());
        intent.putExtra(MainActivity.PARAM_INIT_INTERVAL, default_interval.getText().toString());
        intent.putExtra(MainActivity.PARAM_MANUAL_SPEED, manual_speed.isChecked());
        // The speed text is always shown when launched from here.
        intent.putExtra(MainActivity.PARAM_SHOW_SPEED, true);
        startActivity(intent);
    }


    /**
     * Rounds the current time up to the next multiple of INTERVAL minutes, always strictly later:
     * 10:07 becomes 10:10, and 10:10:30 becomes 10:15. At 10:58 the minutes reach 60, and Date
     * rolls that over to 11:00.
     */
    private String getNextDefaultTime() {
        Date date = new Date(System.currentTimeMillis());
        int minutes = date.getMinutes();
        int diff = minutes % INTERVAL;
        if (diff > 0) {
            minutes += INTERVAL - diff;
        } else {
            minutes += INTERVAL;
        }
        date.setMinutes(minutes);
        // Seconds are zeroed; any leftover milliseconds are dropped by the format.
        date.setSeconds(0);
        SimpleDateFormat formatter = new SimpleDateFormat(Scheduler.TIME_FORMAT);
        return formatter.format(date);
    }

}
