/*
 * Sample activity that shows its layout through view binding, asks the native detector whether the
 * device is an emulator, and reports the answer in the text view, in the log and in a toast.
 */
package com.torvoria.fpsecsdk;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvoria.fpsecsdk.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    // Used to load the 'fpsecsdk' library when this class is loaded.
    static {
        // Loads the native library when the class loads; TORVORIAEmulatorDetector loads the same
        // library in its own static block.
        System.loadLibrary("fpsecsdk");
    }

    private ActivityMainBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        TextView tv = binding.sampleText;
        
        // 测试 Native 层模拟器检测
        boolean isNativeEmulator = false;
        // Catching Throwable also covers link errors from the native side, in which case the flag
        // stays false and the screen reports a non-emulator.
        try {
            isNativeEmulator = TORVORIAEmulatorDetector.nativeIsEmulator();
        } catch (Throwable e) {
            Log.e(TAG, "Native 层检测出错", e);
        }
        
        String result = "Native 层检测结果: " + (isNativeEmulator ? "模拟器" : "非模拟器");
        tv.setText(result);
        Log.d(TAG, result);
        
        // 显示 Toast 提示
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

}
