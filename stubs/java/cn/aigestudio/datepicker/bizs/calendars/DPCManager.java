// Stand-in for AigeStudio DatePicker's DPCManager (cn.aigestudio.datepicker): keeps the dates ("yyyy-M-d") whose
// cells get a background decoration.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {

    private static final DPCManager INSTANCE = new DPCManager();

    private final Set<String> decorBG = new HashSet<String>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the dates kept so far. */
    public void clearnDATE_CACHE() {
        decorBG.clear();
    }

    public void setDecorBG(List<String> dates) {
        decorBG.addAll(dates);
    }

    public boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}
