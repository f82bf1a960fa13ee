package com.bririvan.sdk.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bririvan.sdk.helper.Logger;

/**
 * 摇一摇检测: 监听加速度传感器, 加速度超过阈值时回调, 两次回调至少间隔1秒.
 */
public class ShakeController implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    public final SensorManager sensorManager;
    public final String tag;
    public final ShakeListener listener;
    /**
     * 加速度阈值(m/s²) = 灵敏度 / 5, 灵敏度80即16 m/s², 静止时约9.8.
     */
    public float threshold;
    public long lastShakeTime;

    public ShakeController(Context context, int level, String tag, ShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.tag = tag;
        this.listener = listener;
        setShakeLevel(level, tag);
    }

    public void setShakeLevel(int level, String tag) {
        threshold = level / 5f;
        Logger.debug(tag + "摇一摇灵敏度 : " + level);
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        if (Math.sqrt(x * x + y * y + z * z) > threshold && now - lastShakeTime > 1000) {
            lastShakeTime = now;
            Logger.info(tag + "检测到摇一摇");
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 暂停监听(页面不可见时), start 恢复.
     */
    public void pause() {
        sensorManager.unregisterListener(this);
    }
}
