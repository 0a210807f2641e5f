// Stand-in for AigeStudio DatePicker's DPDecor (cn.aigestudio.datepicker): the app's drawing under a decorated
// day.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class DPDecor {

    public abstract void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
