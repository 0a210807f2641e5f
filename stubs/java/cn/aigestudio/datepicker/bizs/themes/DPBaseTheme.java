// Stand-in for AigeStudio DatePicker's DPBaseTheme (cn.aigestudio.datepicker): the calendar's colours (ARGB),
// which an app theme overrides.
package cn.aigestudio.datepicker.bizs.themes;

public class DPBaseTheme {

    public int colorBG() {
        return 0xFFFFFFFF;
    }

    public int colorBGCircle() {
        return 0x44000000;
    }

    public int colorTitleBG() {
        return 0xFFF37B7A;
    }

    public int colorTitle() {
        return 0xFFFFFFFF;
    }

    public int colorG() {
        return 0xFF333333;
    }
}
