// Stand-in for AigeStudio DatePicker's DPTManager (cn.aigestudio.datepicker): holds the theme that date pickers
// draw with.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();

    private DPBaseTheme theme = new DPBaseTheme();

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPBaseTheme theme) {
        this.theme = theme;
    }

    public DPBaseTheme theme() {
        return theme;
    }
}
