/*
 * Robolectric tests that drive the watermark views through their public calls and check what they
 * show. The views covered are the project, weather and custom templates, the item rows and their
 * edit popup, the wrapping title, the draggable view, the date helpers and the square layout. Each
 * test builds its own views on an activity that setUp creates fresh. Most template tests go
 * through the template helper, which gives every bean the same weather, so address, weather and
 * temperature fields can be checked against fixed text.
 */
package com.solbedor.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dmcbig.mediapicker.view.SquareFrameLayout;
import com.solbedor.watermark.item.WatermarkBean;
import com.solbedor.watermark.item.WatermarkItemView;
import com.solbedor.watermark.template.TemplateBean;
import com.solbedor.watermark.template.TemplateView;
import com.solbedor.watermark.template.WatermarkWeatherView;
import com.solbedor.watermark.template.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import me.bzcoder.mediapicker.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * Recreated before every test, so no view or dialog state carries over between tests.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume, so views built on it have a
        // live, themed context.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The type selects the layout; the tests use 0 for project, 1 for weather and 5 for custom.
     * The varargs are copied into an ArrayList, so the bean holds a resizable list rather than the
     * fixed-size Arrays.asList view.
     */
    private TemplateView template(int type, int size, WatermarkBean... items) {
        TemplateBean bean = new TemplateBean();
        bean.setType(type);
        bean.setSize(size);
        bean.setList(new ArrayList<>(Arrays.asList(items)));
        bean.setWeather(new Weather("成都市武侯区", "21℃", "多云"));
        TemplateView view = new TemplateView(activity);
        view.setViews(bean);
        return view;
    }

    /**
     * Throws if the id is absent, since findViewById then returns null, or if the view is not a
     * TextView.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void projectTemplateShowsNameAndOnlyRowsSwitchedOn() {
        WatermarkBean build = new WatermarkBean("建设单位", "甲公司");
        build.setShow(false);
        TemplateView view = template(0, 15, new WatermarkBean("工程", ""), build,
                new WatermarkBean("监理", "乙公司"), new WatermarkBean("施工", "丙公司"),
                new WatermarkBean("区域", "一区"), new WatermarkBean("地址", "不用"));
        // The project name comes from the string resource, not from the first bean's content,
        // which is empty here.
        assertEquals(activity.getString(R.string.title), text(view, R.id.project_name));
        // The build row is gone because its bean was switched off, while the supervisor row stays
        // visible.
        assertEquals(View.GONE, view.findViewById(R.id.ll_build).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_supervisor).getVisibility());
        assertEquals("乙公司", text(view, R.id.supervisor_company));
        // The address comes from the weather, not from the "地址" bean, whose "不用" is never shown.
        assertEquals("成都市武侯区", text(view, R.id.address));
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the table;
     * for example, Wednesday is 4, which gives index 3 and "三".
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    @Test
    public void weatherTemplateShowsClockDateWeekdayAndWeather() {
        // The expected text is captured both before and after the view is built, so either day the
        // view read is accepted.
        String before = day(Calendar.getInstance());
        TemplateView view = template(1, 15);
        String after = day(Calendar.getInstance());
        // Only the HH:mm shape is checked, for example "08:05", because the exact value follows
        // the clock.
        assertTrue(text(view, R.id.time).matches("\\d{2}:\\d{2}"));
        String shown = text(view, R.id.date) + " " + text(view, R.id.weekday);
        // The call may run across midnight.
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals("多云", text(view, R.id.weather));
        assertEquals("21℃", text(view, R.id.temperature));
        assertEquals("成都市武侯区", text(view, R.id.address));
    }

    @Test
    public void customTemplateListsOnlyShownItems() {
        WatermarkBean hidden = new WatermarkBean("天气", "晴");
        hidden.setShow(false);
        TemplateView view = template(5, 15, new WatermarkBean("部位", "三层"), hidden, new WatermarkBean("班组", "二班"));
        // Measuring and laying out are needed because RecyclerView creates its row views only
        // during layout; without them the child count would be 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Three beans go in but only two rows come out, because the hidden bean is filtered.
        assertEquals(2, list.getChildCount());
        assertEquals("部位", text(list.getChildAt(0), R.id.title));
        // The second row holds the third bean, so the hidden one leaves no gap.
        assertEquals("二班", text(list.getChildAt(1), R.id.content));
    }

    @Test
    public void updateViewsScalesTextWithSize() {
        TemplateBean bean = new TemplateBean();
        bean.setType(1);
        TemplateView view = new TemplateView(activity);
        view.setViews(bean);
        float time = ((TextView) view.findViewById(R.id.time)).getTextSize();
        float address = ((TextView) view.findViewById(R.id.address)).getTextSize();
        bean.setSize(30);
        view.updateViews(bean);
        // Setting size 30 must give exactly twice the earlier text sizes, with a 0.01 tolerance
        // for float rounding.
        assertEquals(2 * time, ((TextView) view.findViewById(R.id.time)).getTextSize(), 0.01);
        assertEquals(2 * address, ((TextView) view.findViewById(R.id.address)).getTextSize(), 0.01);
    }

    /**
     * Reads the private "clock" field of the container's first child by reflection. Field.get
     * throws if that child is not a WatermarkWeatherView, so this helper only works for type 1
     * templates.
     */
    private Future<?> clock(TemplateView view) throws Exception {
        java.lang.reflect.Field f = WatermarkWeatherView.class.getDeclaredField("clock");
        f.setAccessible(true);
        return (Future<?>) f.get(((ViewGroup) view.findViewById(R.id.container)).getChildAt(0));
    }

    @Test
    public void weatherClockStopsWhenReplacedOrDetachedAndRestartsOnAttach() throws Exception {
        TemplateBean bean = new TemplateBean();
        bean.setType(1);
        TemplateView view = new TemplateView(activity);
        view.setViews(bean);
        // Attaching the view to the window lets attach and detach hooks run, which the rest of the
        // test relies on.
        activity.setContentView(view);
        Future<?> first = clock(view);
        view.updateViews(bean);
        // updateViews replaces the weather child, and the old child's clock future must be
        // cancelled.
        assertTrue(first.isCancelled());
        Future<?> second = clock(view);
        ((ViewGroup) view.getParent()).removeView(view);
        // Detaching from the parent must cancel the current clock.
        assertTrue(second.isCancelled());
        activity.setContentView(view);
        // After reattaching, the child holds a clock that is still running.
        assertFalse(clock(view).isDone());
    }

    @Test
    public void itemSwitchesOffAndEditsThroughThePopup() {
        WatermarkBean bean = new WatermarkBean("备注", "旧内容", false, true, true, true);
        WatermarkItemView item = new WatermarkItemView(activity);
        item.setViews(bean);
        // The first click turns the bean off, and the row then shows "已隐藏" in place of the
        // content.
        item.findViewById(R.id.switchBtn).performClick();
        assertFalse(bean.isShow());
        assertEquals("已隐藏", text(item, R.id.content));
        item.findViewById(R.id.switchBtn).performClick();
        // The second click restores the stored content.
        assertEquals("旧内容", text(item, R.id.content));

        ((ViewGroup) item.findViewById(R.id.container)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.et_title);
        TextView content = dialog.findViewById(R.id.et_content);
        // The title "很长的标题" has 5 characters, one over the 4-character limit.
        title.setText("很长的标题");
        content.setText("新内容");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("标题不能多于4个字，以免影响展示", ShadowToast.getTextOfLatestToast());
        // A rejected title shows a toast, keeps the dialog open and leaves the row's title
        // unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("备注", text(item, R.id.title));

        title.setText("部位");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Runs whatever the confirm click posted to the main looper before the row and dialog are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("部位", text(item, R.id.title));
        assertEquals("新内容", text(item, R.id.content));
    }

    @Test
    public void requiredItemSwitchIsLockedOn() {
        WatermarkItemView item = new WatermarkItemView(activity);
        item.setViews(new WatermarkBean("时间", "08:00", true, false, true, false));
        CompoundButton switchBtn = item.findViewById(R.id.switchBtn);
        assertTrue(switchBtn.isChecked());
        // The switch is on and disabled, so a required item cannot be turned off.
        assertFalse(switchBtn.isEnabled());
    }

    @Test
    public void reusedRowTakesTheNewBeanWithoutOldListenerFiring() {
        WatermarkBean hidden = new WatermarkBean("天气", "晴");
        hidden.setShow(false);
        WatermarkItemView item = new WatermarkItemView(activity);
        item.setViews(hidden);
        WatermarkBean required = new WatermarkBean("时间", "", true, false, true, false);
        item.setViews(required);
        // After rebinding, the new bean reads show false and no dialog was ever created.
        assertFalse(required.isShow());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrapTextTooWideIsDrawnOnTheNextPass() {
        // Inflating the item_custom row yields the title as a real WrapTextView with that layout's
        // attributes.
        WrapTextView title = View.inflate(activity, R.layout.item_custom, null).findViewById(R.id.title);
        title.setText("很长很长的标题");
        // A 3-pixel width is too narrow for even one character.
        title.measure(View.MeasureSpec.makeMeasureSpec(3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        List<String> drawn = new ArrayList<>();
        // Records each drawText(String, …) call instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        title.onDraw(canvas);
        title.onDraw(canvas);
        // Across the two passes, exactly one string is drawn: the text with a full-width colon
        // appended.
        assertEquals(Arrays.asList("很长很长的标题："), drawn);
    }

    @Test
    public void dragStaysInsideParentAndStillTapClicks() {
        WatermarkView view = new WatermarkView(activity);
        view.layout(0, 0, 300, 200);
        // The view is 300×200, inside a parent of 1000×800.
        view.setParentWH(1000, 800);
        List<int[]> moves = new ArrayList<>();
        view.setOnPositionChangeListener((l, t, r, b) -> moves.add(new int[]{l, t, r, b}));
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A move from (100,100) to (1600,1600) shifts the view by 1500 each way. It is clamped so
        // the right edge stays at 1000, giving left 700, and the bottom at 800, giving top 600.
        touch(view, MotionEvent.ACTION_MOVE, 1600, 1600);
        assertEquals(700, view.getLeft());
        assertEquals(1000, view.getRight());
        assertEquals(600, view.getTop());
        assertEquals(800, view.getBottom());
        touch(view, MotionEvent.ACTION_MOVE, -2000, -2000);
        touch(view, MotionEvent.ACTION_UP, -2000, -2000);
        // A move of −2100 from there clamps the left and top edges at 0.
        assertEquals(0, view.getLeft());
        assertEquals(0, view.getTop());
        // Two entries follow the two MOVE events plus one UP.
        assertEquals(2, moves.size());
        // A drag does not count as a click.
        assertFalse(clicked[0]);

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        // Down and up at the same point count as a tap, so the click listener runs.
        assertTrue(clicked[0]);
    }

    private void touch(View view, int action, float x, float y) {
        // The event and down times are both 0, and the metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dateTimeRoundTripAndWeekday() {
        Date date = DateTimeUtil.parseDateTime("2024-03-06 08:30:15");
        assertEquals("2024-03-06 08:30:15", DateTimeUtil.getDateTimeString(date));
        assertEquals("2024-03-06", DateTimeUtil.getDateString(date));
        // 2024-03-06 is a Wednesday. 2024-03-10 is a Sunday, which checks the first entry of the
        // weekday table.
        assertEquals("周三", DateTimeUtil.getWeekOfDate("2024-03-06"));
        assertEquals("周日", DateTimeUtil.getWeekOfDate("2024-03-10"));
    }

    @Test
    public void dateStringsThatDoNotParseGiveEmptyText() {
        assertEquals("2024年03月06日", DateTimeUtil.getChinaDatetimeStr("2024-03-06 08:30:15"));
        // Only a full date-time converts; a date alone, or slashes in place of dashes, gives ""
        // rather than an exception.
        assertEquals("", DateTimeUtil.getChinaDatetimeStr("2024-03-06"));
        assertEquals("", DateTimeUtil.getDatetimeStr("2024-03-06"));
        assertEquals("", DateTimeUtil.formatYYYYMMDD2YYYYMMDDHHMMSS("2024/03/06"));
        assertEquals("", DateTimeUtil.getWeekOfDate("2024/03/06"));
    }

    @Test
    public void squareFrameLayoutMeasuresSquare() {
        SquareFrameLayout layout = new SquareFrameLayout(activity);
        View child = new View(activity);
        layout.addView(child, new FrameLayout.LayoutParams(-1, -1));
        layout.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(240, layout.getMeasuredWidth());
        // With an exact width of 240 and an exact height of 600, the layout takes the width for
        // both sides.
        assertEquals(240, layout.getMeasuredHeight());
        // The MATCH_PARENT child (−1) is measured to the square height too, not to 600.
        assertEquals(240, child.getMeasuredHeight());
    }
}
