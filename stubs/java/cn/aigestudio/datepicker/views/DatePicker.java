// Stand-in for AigeStudio DatePicker's DatePicker view (cn.aigestudio.datepicker): a month calendar with a title
// ("yyyy-M"; a tap on its left or right end goes to the previous or next month), a weekday row and the days;
// in SINGLE mode a tap on a day reports it as "yyyy-M-d". Festival names (a lunar calendar) are not drawn.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends View {

    private static final int ROWS = 8; // title, weekdays, six weeks

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();
    private int year;
    private int month; // 1-12
    private DPMode mode = DPMode.NONE;
    private DPDecor decor;
    private OnDatePickedListener listener;
    private boolean todayDisplay = true;

    public DatePicker(Context context) {
        super(context);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    /** No festival names are drawn here, so there is nothing to switch. */
    public void setFestivalDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (7 * 48 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width / 7 * ROWS);
    }

    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void cellAt(int row, int column) {
        int size = getWidth() / 7;
        cell.set(column * size, row * size, (column + 1) * size, (row + 1) * size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPBaseTheme theme = DPTManager.getInstance().theme();
        int size = getWidth() / 7;
        canvas.drawColor(theme.colorBG());
        paint.setColor(theme.colorTitleBG());
        canvas.drawRect(0, 0, getWidth(), size, paint);
        paint.setTextSize(size * 0.4f);
        paint.setColor(theme.colorTitle());
        canvas.drawText("<", size / 2f, size * 0.65f, paint);
        canvas.drawText(year + "-" + month, getWidth() / 2f, size * 0.65f, paint);
        canvas.drawText(">", getWidth() - size / 2f, size * 0.65f, paint);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        Calendar today = Calendar.getInstance();
        int first = firstColumn();
        for (int i = 0; i < 7; i++) {
            cellAt(1, i);
            paint.setColor(theme.colorG());
            canvas.drawText(weekdays[Calendar.SUNDAY + i], cell.exactCenterX(), cell.top + size * 0.65f, paint);
        }
        for (int day = 1, days = daysInMonth(); day <= days; day++) {
            int index = first + day - 1;
            cellAt(2 + index / 7, index % 7);
            if (decor != null && DPCManager.getInstance().isDecorBG(year + "-" + month + "-" + day)) {
                decor.drawDecorBG(canvas, cell, paint);
            }
            if (todayDisplay && today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month
                    && today.get(Calendar.DATE) == day) {
                paint.setColor(theme.colorBGCircle());
                canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), size * 0.4f, paint);
            }
            paint.setColor(theme.colorG());
            canvas.drawText(String.valueOf(day), cell.exactCenterX(), cell.top + size * 0.65f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int size = getWidth() / 7;
        if (size == 0) {
            return true;
        }
        int row = (int) event.getY() / size;
        int column = Math.min(6, (int) event.getX() / size);
        if (row == 0 && column < 2) {
            setDate(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
        } else if (row == 0 && column > 4) {
            setDate(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
        } else if (row >= 2) {
            int day = (row - 2) * 7 + column - firstColumn() + 1;
            // In this stub only SINGLE mode reports a tapped day, and a tap in any other mode does
            // nothing. In the library, MULTIPLE mode lets the user select several days and reports
            // them together as a list.
            if (day >= 1 && day <= daysInMonth() && mode == DPMode.SINGLE && listener != null) {
                listener.onDatePicked(year + "-" + month + "-" + day);
            }
        }
        return true;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
