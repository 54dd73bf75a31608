/*
 * A template that shows the current time, date, weekday, weather, temperature and address, and
 * keeps the time text current with a periodic task from ThreadUtils. display fills all the text
 * and reschedules the clock task. Detaching from the window cancels the task, and reattaching runs
 * display again when the task was cancelled. Each tick posts its text change through
 * ThreadUtils.runOnUIThread.
 */
package com.solbedor.watermark.template;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.solbedor.watermark.DataUtil;
import com.solbedor.watermark.DateTimeUtil;
import com.solbedor.watermark.ThreadUtils;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;

import me.bzcoder.mediapicker.R;

public class WatermarkWeatherView extends WatermarkTemplateView {

    private AppCompatTextView time;
    private AppCompatTextView date;
    private AppCompatTextView weekday;
    private AppCompatTextView weatherView;
    private AppCompatTextView temperatureView;
    private AppCompatTextView address;
    // Set by display(), which runs from the superclass constructor, so it has no initializer.
    private ScheduledFuture<?> clock;

    public WatermarkWeatherView(Context context, TemplateBean bean) {
        super(context, bean);

    }

    @Override
    protected void loadView() {
        View inflate = View.inflate(context, R.layout.template_weather, this);
        time = inflate.findViewById(R.id.time);
        date = inflate.findViewById(R.id.date);
        weekday = inflate.findViewById(R.id.weekday);
        weatherView = inflate.findViewById(R.id.weather);
        temperatureView = inflate.findViewById(R.id.temperature);
        address = inflate.findViewById(R.id.address);

    }

    @Override
    protected void updateView() {
        // At scale 1 the time is 40 sp, the date 18 sp and the rest 15 sp; each multiplies by
        // scale.
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 40);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 18);
        weekday.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        weatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale * 15);
    }

    @Override
    protected void display() {
        temperatureView.setText(weather.getTemperature());
        weatherView.setText(weather.getWeather());
        time.setText(DateTimeUtil.getDateTimeString(new Date(), "HH:mm"));
        weekday.setText(DataUtil.getWeekOfDate(new Date()));
        date.setText(DateTimeUtil.getDateString(new Date()));
        address.setText(weather.getAddress());
        // refresh the clock at the start of each minute, then every 60 seconds; a new display
        // replaces the previous task
        if (clock != null) clock.cancel(false);
        // The first delay is the seconds left in the current minute; for example, at 12:30:45 it
        // is 60 − 45 = 15, so the first tick lands at 12:31:00 and later ticks follow every 60.
        clock = ThreadUtils.runPeriodTask(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        time.setText(DateTimeUtil.getDateTimeString(new Date(), "HH:mm"));
                    }
                });
            }
        },60-Integer.parseInt(DateTimeUtil.getDateTimeString(new Date(), "ss")),60);

    }

    /**
     * clock is never null here, because display already ran during construction.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // restarts the clock stopped by onDetachedFromWindow
        if (clock.isCancelled()) display();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel(false) lets a tick already running finish but stops later ones, and sets the
        // isCancelled state that onAttachedToWindow checks.
        clock.cancel(false);
    }

    @Override
    protected void onClick() {

    }
}
